/*
 * Hosts the recipe page through the fragment declared in its layout, and turns a search key press
 * from a D-pad source into a launch of SearchActivity.
 */
package com.garrivia.cookbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;

public class FinalPageActivity extends Activity {
	
	//fragment object
	FinalFragment my_finalfragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		 setContentView(R.layout.activity_final_page);
		 // Only keeps the fragment that the layout inflated; nothing here calls into it.
		 my_finalfragment = (FinalFragment)getFragmentManager().findFragmentById(R.id.final_fragment);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only events whose source bits include the D-pad are examined; all others go straight to
        // the default handling.
        if (((event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD)) {
            switch (keyCode) 
            {          
                case KeyEvent.KEYCODE_SEARCH:
                	Intent intent = new Intent(this,SearchActivity.class);
            		startActivity(intent);
                    handled = true;
                    break;
                default:
                    break;
        	}
        }

        // Short-circuits, so super runs only when the search key was not handled here.
        return handled || super.onKeyDown(keyCode, event);
   }

}
