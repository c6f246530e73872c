/*
 * Opens a chat screen: builds a chat.php URL that identifies this device, passes it to a
 * ChatFragment as its "url" argument, and adds the fragment to the frame container.
 */
package com.garrivia.cookbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ChatActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		BaseValues params = new BaseValues(getApplicationContext());
		// The sender value is android_id followed directly by whatever append_UrlParameters
		// returns, so those extra parameters ride in the same query string.
		String senderId = params.android_id + params.append_UrlParameters();
		Fragment fragment = new ChatFragment();
		Bundle bundle = new Bundle();
		bundle.putString(
				"url",
				"http://" + CommonUtilities.SERVER_IP + "/cookbookpro/chat.php?sender="
						+ senderId);
		fragment.setArguments(bundle);

		setTitle(getString(R.string.feedback));

		getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment,
				getString(R.string.feedback)).commit();

	}

}
