/*
 * Shows the recipe details layout and, when a search key comes from a D-pad source, opens
 * SearchActivity.
 */
package com.garrivia.cookbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;

public class DetailsActivity extends Activity {

  public static final String SHARED_ELEMENT_NAME = "hero";
  public static final String RECIPE = "Recipe";
  public static final String RECIPE_LIST = "RecipeList";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_details);
    // Logs at error level each time the activity is created.
    Log.e("DetailsActivity","Delay over");
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean superret = false;
    // Only the search key from a D-pad source is consumed here; every other key goes to
    // default handling.
    if ((event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
      if (keyCode == KeyEvent.KEYCODE_SEARCH) {
      Intent intent = new Intent(this, SearchActivity.class);
      this.startActivity(intent);
      return true;
      }
    }

    // superret is assigned only once, as false, so this always returns the default handler's
    // result.
    return superret ? superret : super.onKeyDown(keyCode, event);
  }


}
