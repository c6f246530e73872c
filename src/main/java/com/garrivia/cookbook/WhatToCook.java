/*
 * Lets the user collect ingredients by typing with autocomplete or by speaking, then opens a
 * recipe grid for them. When the view is created it shows a progress dialog and starts
 * json_whatto, which downloads suggestions into prediction_array in the background. The task's
 * onPostExecute dismisses the dialog and attaches the suggestions to the autocomplete field. The
 * add button and the speech result fill two separate text views, and each path clears the other.
 * The done button sends whichever is non-empty to a GridFragment, preferring the spoken text.
 */
package com.garrivia.cookbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class WhatToCook extends SherlockFragment{

	/**
	 * Passed to startActivityForResult and matched again in onActivityResult to pick out the
	 * speech recognizer's reply.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
	
	TextView txtSpeechInput,directInput;
	ImageView voiceButton;
	ArrayAdapter adapter;

	int img_count=0;
	AutoCompleteTextView auto_edittext;
	/**
	 * Filled only by json_whatto.doInBackground, and read once its onPostExecute builds the
	 * adapter.
	 */
	ArrayList<String> prediction_array=new ArrayList<String>(); //CREATE ARRAY put jason values in this array.
	ArrayList<String> selected_ingredients=new ArrayList<String>();
  
	
	public WhatToCook(){}

	private ProgressDialog pd = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.what_tocook, container, false);
		auto_edittext=(AutoCompleteTextView)rootView.findViewById(R.id.what_edit_Text);
		   // The dialog is indeterminate and cannot be cancelled, so it stays up until
		   // onPostExecute dismisses it. That happens even if the download failed, because
		   // doInBackground catches every exception.
		   pd = ProgressDialog.show(getActivity(), null, "Loading What To Cook..", true, false);
		    (new json_whatto()).execute();
		
		txtSpeechInput = (TextView)rootView.findViewById(R.id.speechresult);
		directInput = (TextView)rootView.findViewById(R.id.directInput);

		voiceButton=(ImageView)rootView.findViewById(R.id.voicebutton);
		
		Button done_button=(Button)rootView.findViewById(R.id.whatto_button);
		Button add_button=(Button)rootView.findViewById(R.id.addBut);
		done_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Spoken text wins over the typed list. Add clears the spoken text and a voice
				// result clears the typed list, so normally only one is set.
				if(!txtSpeechInput.getText().toString().equals("")) {
						Fragment frag = new GridFragment();
						
						Bundle args = new Bundle();
						// The input is URL-encoded for the query, and the same encoded text goes
						// into "cat" for the grid fragment.
						String url = "http://" + CommonUtilities.SERVER_IP + "/cookbook/voice_reverserecipe.php?input=" + URLEncoder.encode(txtSpeechInput.getText().toString()) + MainActivity.append_UrlParameters(getActivity());
						args.putString("url", url);
						args.putString("cat", URLEncoder.encode(txtSpeechInput.getText().toString()));
						
						frag.setArguments(args);
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.setCustomAnimations(R.layout.slide_in_left, R.layout.slide_out_right);
						ft.add(R.id.frame_container, frag);
						// Hiding this fragment instead of replacing it keeps its entered text, and
						// the back-stack entry lets back reveal it again.
						ft.hide(WhatToCook.this);
						
						ft.addToBackStack(null);
						ft.commit();
				}
				else {
					// If both inputs are empty the click does nothing.
					if(!directInput.getText().toString().equals("")) {
						Fragment frag = new GridFragment();
						
						Bundle args = new Bundle();
						String url = "http://" + CommonUtilities.SERVER_IP + "/cookbook/reverserecipe.php?ingredients=" + URLEncoder.encode(directInput.getText().toString()) + MainActivity.append_UrlParameters(getActivity());
						args.putString("url", url);
						args.putString("cat", URLEncoder.encode(directInput.getText().toString()));
						
						frag.setArguments(args);
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.setCustomAnimations(R.layout.slide_in_left, R.layout.slide_out_right);
						ft.add(R.id.frame_container, frag);
						ft.hide(WhatToCook.this);
						
						ft.addToBackStack(null);
						ft.commit();
						
						
					}
				}
			}
		});
		add_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the spoken text makes the done button fall through to the typed list.
				txtSpeechInput.setText("");
				if(directInput.getText().toString().equals("")) {
					directInput.setText(auto_edittext.getText());
				}
				else {
					// Builds a comma-separated list, e.g. "egg" plus autocomplete text "milk"
					// gives "egg,milk".
					directInput.setText(directInput.getText().toString() + "," + auto_edittext.getText());
				}
				auto_edittext.setText("");
			}
		});
		
		voiceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				promptSpeechInput();
			}
		});
		
		// The root view must hold focus for its key listener to receive the back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener( new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_UP is handled, so one press triggers a single navigation.
				if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
					Fragment fragment = new HomeFragment();
					FragmentManager fragmentManager = getFragmentManager();
					// Popping the whole back stack removes any GridFragment added above this
					// screen before Home replaces the container.
					getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					fragmentManager.beginTransaction().replace( R.id.frame_container, fragment ).commit();

					getActivity().setTitle(((MainActivity) getActivity()).navMenuTitles[0]);
					((MainActivity) getActivity()).setHomeTileChecked();
					return true;
				}
				
				return false;
			}
		});

		return rootView;
	}	

	/**
	 * Showing google speech input dialog
	 * */
	private void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString());
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 20000000);
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 20000000);	


		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				"Tell us what you have in your fridge..?");


		try {
			// Throws ActivityNotFoundException when no app handles speech recognition, which is
			// reported with a toast.
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getActivity(),
					"Device donot support speech",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Receiving speech input
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			// Cancelled recognition or a missing Intent is ignored. The first entry of
			// EXTRA_RESULTS is the recognizer's top match.
			if (resultCode == Activity.RESULT_OK && null != data) {

				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Clearing the typed list keeps the two inputs exclusive, matching the add button.
				directInput.setText("");
				txtSpeechInput.setText(result.get(0));

			}
			break;
		}

		}
	}
	// JSON parsing
	public class json_whatto extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null) {
				pd.dismiss();
			}
			// Runs on the main thread after doInBackground has finished filling prediction_array.
			// If the download failed, the adapter may be empty or only partly filled.
			adapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_list_item_1, prediction_array);
			auto_edittext.setAdapter(adapter);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet http_get = new HttpGet("http://recipes.example/appl/recipe/ingredient_suggestion_all.php");
				HttpResponse httpResponse = httpClient.execute(http_get);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent(); 
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,
						"iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				String json = sb.toString();

				// Expects an object like {"list":[{"ingredient":"egg"},{"ingredient":"milk"}]},
				// which adds "egg" and "milk" to the suggestions.
				JSONObject jObj = new JSONObject(json);
				JSONArray jarray = jObj.getJSONArray("list");// this is name of array..

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject c = jarray.getJSONObject(i);// this is variable that we need.

					prediction_array.add(c.getString("ingredient"));//CREATE ARRAY put jason values in this array.
				}

				// Records how many suggestions were parsed.
				img_count = jarray.length();

			}

			catch (Exception e) {
				// Network or JSON failures are only logged. Items added before the failure stay in
				// prediction_array.
				e.printStackTrace();
			}
			return null;
		}

	}
}
