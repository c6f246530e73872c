package com.garrivia.cookbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garrivia.cookbook.util.AppParams;

public class ChatActivity extends android.support.v7.app.e {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		getSupportActionBar().a(true);

		AppParams params = new AppParams(getApplicationContext());
		String senderId = params.getUserId() + params.getUrlParams();
		Fragment fragment = new ChatFragment();
		Bundle bundle = new Bundle();
		bundle.putString(
				"url",
				"http://203.0.113.10/cookbookpro/chat.php?sender="
						+ senderId);
		fragment.setArguments(bundle);

		setTitle(getString(R.string.feedback));

		getSupportFragmentManager().a().a(R.id.frame_container, fragment,
				getString(R.string.feedback)).a();

	}

}
