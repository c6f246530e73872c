/*
 * Shows a grid of recipe category tiles fetched from the explore endpoint. onCreateView builds
 * post_url from the device id, locale country, package name and SIM country, shows a progress
 * dialog and starts json_async. Its doInBackground fills thumburl, url_array and desc from the
 * "tiles" array, translating the names when the saved language is not "en". onPostExecute then
 * binds an ExploreAdapter, dismisses the dialog and opens a GridFragment for a tapped tile. With
 * no tiles, a dialog returns to HomeFragment, as the back key does. The arrays are written in
 * doInBackground and read afterwards on the UI thread.
 */
package com.garrivia.cookbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreFragment extends SherlockFragment {

	 /**
	  * Static, so it is shared by every instance. It is set in onCreateView before the task that
	  * reads it starts.
	  */
	 private static String post_url = new String();
	/**
	 * Static, and holds the activity of the most recently created view. The background task and
	 * the adapter use it.
	 */
	static Context activity_context;
	GridView gridView;

	ProgressDialog pd = null;

	JSONArray jarray = null;
	/**
	 * Fixed capacity. doInBackground never writes past the smallest of these arrays and engtemp.
	 */
	String[] thumburl = new String[550];
	String[] url_array = new String[550];
	String[] desc = new String[550];
	String headerT = new String();

	String[] orginal_desc = new String[550];
	String ret_string;
	/**
	 * Twenty-one slots of tile names joined with " | ", each sent as one translation request. Each
	 * slot starts empty so appending works.
	 */
	String[] name_split = { "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "" };

	/**
	 * The number of tiles filled, passed to the adapter as its count.
	 */
	int img_count = 0;

	SharedPreferences prefs;
	String selected_language = "en";
	String android_id, locale;

	/**
	 * Set to 1 once the response has at least one tile. If it is still 0 after the task, the "no
	 * favourites" dialog appears.
	 */
	int markerjarray=0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_explore, container,
				false);

		prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		activity_context = getActivity();
		prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),
				Context.MODE_PRIVATE);
		
		// The "lang" preference, defaulting to "en", decides whether the tile names are
		// translated.
		selected_language = prefs.getString("lang", "en");
			

		android_id = Settings.Secure.getString(getActivity().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		FlurryAgent.logEvent("Explore Fragment");

		locale = getActivity().getResources().getConfiguration().locale.getCountry();
	
		
		
		
		try {

				// If building the URL throws, post_url keeps its previous value: empty at first,
				// or the value set by an earlier instance.
				post_url ="http://recipes-api.example/appl/recipe/explore.php?devid="+android_id+"&country="+locale+"&appname="+getActivity().getPackageName()+"&simcountry="+MainActivity.getUserCountry(getActivity());
			

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		 
		// Indeterminate and not cancelable. headerT is empty, so the message ends in " :- ".
		// onPostExecute dismisses it.
		pd = ProgressDialog.show(activity_context, null, getString(R.string.loading_cat) + " :- " + headerT , true, false);
		
		// gridView and pd are assigned before the task starts, because onPostExecute uses both.
		gridView = (GridView) rootView.findViewById(R.id.related_grid);

		new json_async().execute();

		
		
		
		
		AdView adView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest2 = new AdRequest.Builder().build();
		adView.loadAd(adRequest2);
		
	
	
		
		// The root view must hold focus to receive the back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener( new View.OnKeyListener()
	    {
	        @Override
	        public boolean onKey( View v, int keyCode, KeyEvent event )
	        {
	            // Acts only on key release, so the down event returns false and each press is
	            // handled once.
	            if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
	            {
	            	// Create new fragment and transaction
	            	
	            	Fragment fragment = new HomeFragment();
	            	FragmentManager fragmentManager = getFragmentManager();
					

	            	 // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so HomeFragment
	            	 // replaces a cleared stack.
	            	 getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

	            	// Replacing back pressed fragment with home fragment.
	            	
	                // replacing the fragment
		                fragmentManager.beginTransaction()
		               .replace(R.id.frame_container, fragment).commit();
	                
	                
	                // update title and selected home tile
	            	getActivity().setTitle(((MainActivity)getActivity()).navMenuTitles[0]);	            		
	            	((MainActivity)getActivity()).setHomeTileChecked();
		
	                return true;
	            }
	            else
	                return false;
	        }
	    } );

		return rootView;
	}

	public class json_async extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {

			
			try {
				// A failure here is only printed, so the progress dialog below is still dismissed.
				gridView.setAdapter(new ExploreAdapter(activity_context,thumburl,desc,img_count));
				} catch (Exception e) {
				e.printStackTrace();
			}
			
			pd.dismiss();
			
			gridView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,  long id) {
					
					Map<String,String> articleParams = new HashMap<String, String>();
				    
				    
					// desc may be the translated list, kept only when it has an entry for every
					// tile.
					articleParams.put("Category", desc[position]);
					
	
					FlurryAgent.logEvent("Home Category Load", articleParams);
					
					
					
					
			
					// The fragment is added over this one and this one is hidden, not replaced, so
					// this grid keeps its state. addToBackStack lets back return to it.
					Fragment frag = new GridFragment();
					Bundle args = new Bundle();
					args.putString("url", url_array[position]);
					
					
					frag.setArguments(args);

					// Create new transaction
					FragmentTransaction transaction = getFragmentManager().beginTransaction();

					transaction.setCustomAnimations(R.layout.slide_in_left, R.layout.slide_out_right);
					transaction.add(R.id.frame_container, frag);
					transaction.hide(ExploreFragment.this);
					
					
					transaction.addToBackStack(null);						
					transaction.commit();
					
				
				
				
				}
			});
			
			
			
			
			// Reached with zero tiles and also when the response failed to parse, since
			// markerjarray then stays 0.
			if(markerjarray==0){
				new AlertDialog.Builder(activity_context)
				.setTitle("Favourites Feature")
				.setMessage(R.string.favtext)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
				
				// Create new fragment and transaction
            	
            	Fragment fragment = new HomeFragment();
            	FragmentManager fragmentManager = getFragmentManager();
				

            	 getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            	// Replacing back pressed fragment with home fragment.
            	
                // replacing the fragment
	                fragmentManager.beginTransaction()
	               .replace(R.id.frame_container, fragment).commit();
                
            	getActivity().setTitle(((MainActivity)getActivity()).navMenuTitles[0]);
                	
				
				}})
				.show();
				}
			
			

		
		}

		@Override
		protected void onPreExecute() {
			

		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// If the request throws, is stays null. Reading it then fails in the next block, json
			// stays "", the parse fails, and jObj is null.
			InputStream is = null;
			JSONObject jObj = null;
			String json = "";

			try {

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet http_get = new HttpGet(post_url);

				HttpResponse httpResponse = httpClient.execute(http_get);

				HttpEntity httpEntity = httpResponse.getEntity();

				is = httpEntity.getContent();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				// The response is decoded as ISO-8859-1 with an 8-character buffer.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);

				StringBuilder sb = new StringBuilder();

				String line = null;

				while ((line = reader.readLine()) != null) {

					sb.append(line + "\n");
				}

				is.close();

				json = sb.toString();

			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			}

			try {
				jObj = new JSONObject(json);
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			}

			// nothing to show when the response could not be parsed
			if (jObj == null) {
				return null;
			}

			try {
				// Holds the English names, one per tile. It is also the fallback when translation
				// loses entries.
				String[] engtemp = new String[500];

				jarray = jObj.getJSONArray("tiles");
				int listcount = 0;
				
				if(jarray.length()>0){
					
					markerjarray=1;
				}
				
				// Caps the loop at the smallest of the response length, 500, 550 and 550. For
				// example, 620 tiles give 500.
				int tileCount = Math.min(jarray.length(),
						Math.min(engtemp.length, Math.min(thumburl.length, url_array.length)));

				for (int i = 0; i < tileCount; i++) {
					JSONObject c = jarray.getJSONObject(i);

					thumburl[i] = c.getString("thumb");
					// The tile link is URL-encoded into the lurl parameter of main_url, followed
					// by the same device, locale, package and SIM-country fields as post_url.
					url_array[i] = activity_context.getString(R.string.main_url) + "?lurl="
							+ URLEncoder.encode((c.getString("url")))
							+ "&devid=" + android_id + "&country=" + locale
							+ "&appname="+ activity_context.getPackageName() + "&simcountry="+MainActivity.getUserCountry(activity_context);

					engtemp[i] = c.getString("name");

					//code for making chunks of 30 each
					if (i > (listcount+1) * 30 && listcount + 1 < name_split.length) {

						listcount++;
					}

					name_split[listcount] += c.getString("name") + " | ";

				
					img_count++;
				}

				// Set to the exact tile count, whatever the increments above produced.
				img_count = tileCount;

				if (!selected_language.equals("en")) {

					String combinedString="";
					// Covers chunks 0 to listcount inclusive, one request per chunk.
					for (int newi = 0; newi <= listcount; newi++) {
						
						
						
						String ret_string = FileGetContents("https://translate.google.com/m?hl=en&sl=auto&tl="
										+ selected_language
										+ "&ie=UTF-8&prev=_m&q="
										+ URLEncoder.encode(name_split[newi]));

						
						// The translation is taken from after the first class="t0"> marker up to
						// the next </div>. A page without the marker adds nothing for that chunk.
						String[] split_string = ret_string.split("class=\"t0\">");

						if(split_string.length > 1){

							split_string = split_string[1].split("</div>");
	
							// Unescaped twice, so doubly escaped entities such as "&amp;amp;" end
							// as plain characters.
							split_string[0] = Html.fromHtml(split_string[0]).toString();
							
							split_string[0] = Html.fromHtml(split_string[0]).toString();
							// Replaces U+FFFD replacement characters left by decoding with spaces.
							split_string[0]=split_string[0].replaceAll("\ufffd"," ");
							combinedString=combinedString+" "+split_string[0];
							
							
						}
					}

					// Splitting on "|" restores one entry per tile, each with surrounding spaces. When a chunk
					// or a separator was lost, the English names are kept.
					String[] split_string = combinedString.split("\\|");

					// For example, 40 tiles with only 35 translated pieces fall back to engtemp.
					desc = split_string.length < img_count ? engtemp : split_string;
					// Both fields then point at the same array.
					orginal_desc = desc;

				} else {

				
					desc = engtemp;
					orginal_desc = desc;
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

			return null;
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Downloads the URL and joins its lines with no separator between them. On an I/O error it
	 * returns whatever was read so far, "" if nothing. In that case the split above yields one
	 * piece and the chunk is skipped.
	 */
	public String FileGetContents(String url) {

		String return_string = "";

		ArrayList<String> lan_names = new ArrayList<String>();
		ArrayList<String> lan_list = new ArrayList<String>();

		// Language codes and charset names are paired by index across the two lists, so they must
		// be added in step.
		lan_names.add("en");
		lan_list.add("UTF-8");

		lan_names.add("ar");
		lan_list.add("iso-8859-6");

		lan_names.add("pt");
		lan_list.add("ISO-8859-1");

		lan_names.add("es");
		lan_list.add("ISO-8859-1");

		lan_names.add("it");
		lan_list.add("ISO-8859-1");

		lan_names.add("ga");
		lan_list.add("ISO-8859-1");

		lan_names.add("tl");
		lan_list.add("ISO-8859-1");

		lan_names.add("id");
		lan_list.add("ISO-8859-1");

		lan_names.add("de");
		lan_list.add("ISO-8859-1");

		lan_names.add("fr");
		lan_list.add("ISO-8859-1");

		lan_names.add("zh-CN");
		lan_list.add("ISO-8859-1");

		lan_names.add("ru");
		lan_list.add("ISO-8859-1");

		int index_lan;

		// Only Arabic is read as ISO-8859-6. Every other language, listed or not, uses the "en"
		// entry, UTF-8.
		if (selected_language.equals("ar"))
			index_lan = lan_names.indexOf(selected_language);
		else
			index_lan = lan_names.indexOf("en");

		try {
			URL my_url = new URL(url);

			String inputLine;

			BufferedReader in = new BufferedReader(new InputStreamReader(
					my_url.openStream(), lan_list.get(index_lan)));

			while ((inputLine = in.readLine()) != null) {
				return_string += inputLine;
			}

			in.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return return_string;
	}

}
