/*
 * Shows the search layout and keeps its progress bar in a public field; a search key press from a
 * D-pad source starts another SearchActivity on top of this one.
 */
package com.garrivia.cookbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.ProgressBar;

public class SearchActivity extends Activity {
	public ProgressBar my_progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// A public field, so code holding this activity can reach the bar directly.
		my_progress = (ProgressBar) findViewById(R.id.my_progress);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The mask test passes only when every D-pad source bit is set in the event's source.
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

        // super is skipped whenever the search key was handled above.
        return handled || super.onKeyDown(keyCode, event);
   }	

}
