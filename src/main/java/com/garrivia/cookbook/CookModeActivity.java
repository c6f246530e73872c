/*
 * Hosts CookModeFragment and maps D-pad keys onto it. Right and left step through the directions,
 * and the search key opens SearchActivity.
 */
package com.garrivia.cookbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;

public class CookModeActivity extends Activity {

  CookModeFragment my_finalfragment;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cookmode);

    my_finalfragment = (CookModeFragment) getFragmentManager().findFragmentById(R.id.final_fragment);
  }

  /**
   * Arrow presses are forwarded to the fragment, but the method still returns the default
   * handler's result for them. Only the search key is consumed by returning true.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean superret = false;
    if ((event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
      if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        my_finalfragment.next_button_action();
        superret = true;
      } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
        my_finalfragment.previous_button_action();
        superret = true;
      }

      if (keyCode == KeyEvent.KEYCODE_SEARCH) {
        Intent intent = new Intent(this, SearchActivity.class);

        this.startActivity(intent);
        return true;
      }
    }

    return super.onKeyDown(keyCode, event);
  }
}
