/*
 * Shows the voice-search entry screen. Tapping the microphone launches the speech recognizer, and
 * the first recognized phrase opens a WhatToCookResult page for that query. The back key instead
 * clears the back stack and returns to HomeFragment, resetting the activity title and the selected
 * home tile in MainActivity.
 */
package com.garrivia.cookbook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class WhatToCook_fragment extends SherlockFragment {
	String voice_query = new String();

	public static Typeface typeface;

	/**
	 * The same code is checked in onActivityResult to pick out the recognizer's reply.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;

	public WhatToCook_fragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.what_to_cook, container,
				false);

		ImageView what_mic = (ImageView) rootView.findViewById(R.id.what_mic_1);
		TextView fridge_text = (TextView) rootView
				.findViewById(R.id.fridge_text);

		what_mic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				promptSpeechInput();

			}
		});

		// This class caches its own static typeface, separate from WhatToCookResult's, though both
		// load the same asset.
		fridge_text.setTypeface(getTypeface(getActivity()));

		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// The back stack is emptied before the replace, so HomeFragment becomes the only
				// screen, with no older entries left for back to return to.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

					Fragment fragment = new HomeFragment();
					FragmentManager fragmentManager = getFragmentManager();
					getFragmentManager().popBackStack(null,
							FragmentManager.POP_BACK_STACK_INCLUSIVE);

					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, fragment).commit();

					getActivity()
							.setTitle(((MainActivity) getActivity()).navMenuTitles[0]);
					((MainActivity) getActivity()).setHomeTileChecked();
					return true;
				}
				return false;
			}
		});

		return rootView;
	}

	private void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString());
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 20000000);
		// All three length extras are passed in milliseconds.
		intent.putExtra(
			    RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS,
			    20000000);
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 20000000);
		Log.e("cook", "working");
		
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				"Tell us what you have in your fridge..?");

		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			// On a device with no speech recognizer the launch throws, and only a toast is shown.
			Toast.makeText(getActivity(), "Device donot support speech",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			if (resultCode == Activity.RESULT_OK && null != data) {

				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				voice_query = result.get(0);

				if (!voice_query.equals(null)) {

					Fragment frag = new WhatToCookResult();
					Bundle args = new Bundle();

					// Builds the same voice-recipe URL and encoded cat that WhatToCookResult
					// builds for a spoken query.
					args.putString(
							"url",
							"http://" + CommonUtilities.SERVER_IP + "/cookbook/voice_reverserecipe.php?input="
									+ URLEncoder.encode(voice_query)
									+ MainActivity
											.append_UrlParameters(getActivity()));

					args.putString("cat", URLEncoder.encode(voice_query));

					frag.setArguments(args);

					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.setCustomAnimations(R.layout.slide_in_left,
							R.layout.slide_out_right);
					// The result page is added and this screen hidden, not replaced, so popping
					// that back-stack entry makes this screen visible again.
					ft.add(R.id.frame_container, frag);
					ft.hide(WhatToCook_fragment.this);
					ft.addToBackStack(null);
					ft.commit();

				}
			}
			break;
		}

		}
	}

	/**
	 * Loads the font once; later calls return the cached instance and ignore mContext.
	 */
	public static Typeface getTypeface(Context mContext) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(mContext.getAssets(),
					"helveticalight.ttf");
		}
		return typeface;
	}
}
