/*
 * Loads a JSON list of recipes from the URL passed in the fragment arguments, optionally
 * translates the recipe names, and shows them as a thumbnail grid; tapping a cell opens a
 * FinalPageFragment on top. onCreateView reads preferences and arguments, shows a progress dialog
 * and starts json_async. doInBackground fills parallel arrays indexed by list position and records
 * the outcome in the flags jsonempty, nullpointer_ex and markerjarray. onPostExecute reads those
 * flags on the UI thread to choose among a toast and back navigation, a retry dialog, or building
 * the grid. The retry paths call reloadIfConnected, which starts a new task against the same
 * fields.
 */
package com.garrivia.cookbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridFragment extends SherlockFragment{

	GridView gridView;
	SharedPreferences prefs;
	ProgressDialog pd=null;
	static Context activity_context;
	JSONArray jarray=null;
	/**
	 * Parallel arrays: slot i of each belongs to element i of the "list" array, and the grid click
	 * handler reads them by position.
	 */
	String[] thumburl=new String[1000],realurl=new String[1000],url_array=new String[1000];
	String[] desc=new String[1000];
	String headerT=new String();
	String[] orginal_desc=new String[1000];
	/**
	 * 21 batches of names joined by " | ", one translation request per batch; each slot starts as
	 * "" so the += in the task appends cleanly.
	 */
	String[] name_split={"","","","","","","","","","","","","","","","","","","","",""};
	/**
	 * Written by the background task and read in onPostExecute; nullpointer_ex is cleared after
	 * its dialog is shown, jsonempty is not.
	 */
	int nullpointer_ex=0,jsonempty=0;
	int img_count=0;
	/**
	 * selected_language comes from the "lang" preference with default "DEFAULT", which is not in
	 * the untranslated-language list, so that default takes the translation branch.
	 */
	String selected_language="en",android_id,locale,ret_string;
	int markerjarray=0;
	private String post_url=new String();
	private InterstitialAd interstitial;
	int runcount=0;

	/**
	 * Static, so it counts across every GridFragment in the process: the first view moves it 0 to
	 * 1 with no interstitial, the second loads one and moves it to 2, and later views load none.
	 */
	static int main_ad_bool_grid=0;
	
	String cat="";
	int native_lang=0;
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.activity_grid, container, false);	

		prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		activity_context=getActivity();

		((MainActivity) getActivity()).IncrRuncount();
		runcount=((MainActivity) getActivity()).getruncount();

		FlurryAgent.logEvent("Grid Fragment");

		prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		selected_language=prefs.getString("lang", "DEFAULT");		
		android_id = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
		locale=getActivity().getResources().getConfiguration().locale.getCountry();
		
		// Separate try blocks, so a missing native_lang does not stop url and cat from being read;
		// if getArguments() fails, post_url stays "" and the fetch fails into the retry dialog.
		try
		{
			post_url=getArguments().getString("url");
			cat=getArguments().getString("cat");
			
		}catch(Exception e)
		{
			e.printStackTrace();
			
		}
		
		try
		{
			native_lang=getArguments().getInt("native_lang");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		Log.e("native flag", native_lang+"");		
		
		// headerT is never assigned in this class, so the message ends right after the " :- "
		// separator.
		pd=ProgressDialog.show(activity_context, null, getString(R.string.loading_cat)+" :- "+headerT, true,false);

		gridView= (GridView) rootView.findViewById(R.id.related_grid);
		// Started only after gridView is assigned, because onPostExecute sets its adapter.
		new json_async().execute();

		//for banner Ad
		AdView adView = (AdView)rootView.findViewById(R.id.adView);		
		AdRequest adRequest2 = new AdRequest.Builder().build();
		adView.loadAd(adRequest2);

		if(((MainActivity) getActivity()).DialogCondition())
		{
						
				((MainActivity) getActivity()).ResetRuncount();
				((MainActivity) getActivity()).share_dialog();				
		}


		if(main_ad_bool_grid==0)
		{
			main_ad_bool_grid=1;
		}
		else if(main_ad_bool_grid==1)
		{
			interstitial = new InterstitialAd(activity_context);
			interstitial.setAdUnitId(getString(R.string.inter_admob_id));

			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);


			// The ad is shown as soon as it finishes loading, not at a later navigation point.
			interstitial.setAdListener(new AdListener() {
				public void onAdLoaded() 
				{
					displayInterstitial();
					super.onAdLoaded();
				}
			});

			main_ad_bool_grid=2;
		}


		// The root view must hold focus for the key listener to receive the back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener( new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey( View v, int keyCode, KeyEvent event ) 
		    {
		        if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
		        {
		        	// A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, not
		        	// just this fragment.
		        	getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		            return true;
		        }
		        else
		            return false;
		    }
		} );


		
		return rootView;

	}

	/**
	 * Builds the dialog without showing it; the caller calls show(). Retry rechecks connectivity,
	 * Exit finishes the activity, and cancelling acts as a back press.
	 */
	private AlertDialog makeAndShowDialogBox(String msg){

		AlertDialog myQuittingDialogBox = new AlertDialog.Builder(activity_context)
		.setCancelable(true)
		.setTitle(getString(R.string.no_connection))
		.setMessage(msg)
		.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				reloadIfConnected();
			}
		})
		.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				getActivity().finish();    
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				getActivity().onBackPressed();
			}
		}).
		create();
		return myQuittingDialogBox;
	}

	/**
	 * Either shows the no-internet dialog or starts a fresh fetch with its own progress dialog.
	 */
	void reloadIfConnected(){
		ConnectivityManager connectivityManager = (ConnectivityManager) activity_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();		
		// No active network yields the dialog; otherwise a new task is created, since an AsyncTask
		// instance can run only once.
		if(activeNetworkInfo==null){
			makeAndShowDialogBox(getString(R.string.no_internet)).show();
		}else{


			try
			{				
				pd=ProgressDialog.show(activity_context, null, getString(R.string.loading_cat), true,false);				
				new json_async().execute();

			}catch(Exception e){e.printStackTrace();}
		}
	}
	public class json_async extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet http_get = new HttpGet(post_url);
				
				// make GET request to the given URL

				HttpResponse httpResponse = httpClient.execute(http_get);

				// receive response as inputStream
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();


				// The body is decoded as ISO-8859-1 and each line gets "\n" appended back before
				// JSON parsing.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {

					sb.append(line + "\n");

				}
				is.close();
				String json = sb.toString();

				// try parse the string to a JSON object
				JSONObject jObj = new JSONObject(json);					
				String[] engtemp=new String[500];					
				// Throws JSONException when "list" is absent; the catch below treats a still-null
				// jarray as "no results" and an earlier-set jarray as a network issue.
				jarray = jObj.getJSONArray("list");
				int listcount=0;
				if(jarray.length()>0)
				{
					// An empty list leaves markerjarray at 0, which later shows the "No Recipes"
					// dialog over an empty grid.
					markerjarray=1;
				}				
				for(int i=0;i<jarray.length() && i<engtemp.length;i++){

					JSONObject c = jarray.getJSONObject(i);						
					thumburl[i]=	c.getString("img");						
					realurl[i]=	c.getString("url");							
					url_array[i]=getString(R.string.main_url)+"?rurl="+c.getString("url")+"&devid="+android_id+"&country="+locale+"&appname="+getActivity().getPackageName()+"&simcountry="+MainActivity.getUserCountry(getActivity())+"&from="+cat;					
					
					engtemp[i]=c.getString("name").replaceAll("'", "");	
					
					// names are batched into groups of about 30 for translation
					if((i)>((listcount+1)*30))
					{
						// Batch boundaries: listcount advances once i exceeds (listcount+1)*30, so
						// i=0..30 go to batch 0 (31 names), i=31..60 to batch 1 and i=61 starts
						// batch 2.
						listcount++;
					}							

					// The " | " separator lets the translated text be split back into one name per
					// grid position.
					name_split[listcount]+=	c.getString("name").replaceAll("'", "")+" | ";							
					img_count++;
				}

				// Later code uses img_count as the item count. It is set to the list length, at most
				// engtemp's size, regardless of the increments above.
				img_count=Math.min(jarray.length(), engtemp.length);



				// These languages show the names as received, without translation.
				if(selected_language.equals("en") || selected_language.equals("zh-CN") ||selected_language.equals("ru") ||selected_language.equals("ja") ||
						selected_language.equals("pt") ||selected_language.equals("fr") ||selected_language.equals("de") ||selected_language.equals("ar") || selected_language.equals("nl") 
						|| selected_language.equals("it") ||selected_language.equals("es") )
				{
					// desc and orginal_desc refer to the same array, so both carry the same names.
					desc=engtemp;
					orginal_desc=desc;

				}
				else {

					try{

						String combinedString="";
						for(int newi=0;newi<=listcount;newi++)
						{
							// FileGetContents returns "" on failure; the split then has one
							// element, split_string[1] throws, and the catch below falls back to
							// the untranslated names.
							String ret_string= FileGetContents("https://translate.google.com/m?hl=en&sl=auto&tl="+ selected_language+"&ie=UTF-8&prev=_m&q="+ URLEncoder.encode(name_split[newi]));
							String [] split_string=ret_string.split("class=\"t0\">");

							if(!split_string[1].equals(null))
							{
								// Keeps the text between the class="t0"> marker and the next
								// </div>, decodes HTML entities twice, and turns U+FFFD
								// replacement characters into spaces.
								split_string =split_string[1].split("</div>");
								split_string[0]=(Html.fromHtml(split_string[0])).toString();
								split_string[0]=(Html.fromHtml(split_string[0])).toString();
								split_string[0]=split_string[0].replaceAll("\ufffd", " ");				
								combinedString+=" "+split_string[0];			
							}					

						}

						// Grid positions stay aligned only while the translated text keeps one "|"
						// per name; each piece keeps the surrounding spaces.
						String [] split_string=combinedString.split("\\|");						
						desc=split_string;
						orginal_desc=desc;

					}
					catch (Exception e){

						desc=engtemp;
						orginal_desc=desc;


						e.printStackTrace();}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				nullpointer_ex=1;					
			}
			catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}catch(ClientProtocolException e){
				nullpointer_ex=1;
				e.printStackTrace();
			}catch(IOException e){
				nullpointer_ex=1;
				e.printStackTrace();
			}catch (JSONException e) {

				Log.e("JSON Parser", "Error parsing data " + e.toString());
				if(jarray==null){
					jsonempty=1;
				}
				else{
					nullpointer_ex=1;
				}

			}catch (Exception e) {

				nullpointer_ex=1;
			}				


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Dismissed before the isAdded check so the progress dialog does not stay up once the
			// user has left.
			if(pd!=null){
				pd.dismiss();
			}
			// A grid the user has already left has nothing to show the result on.
			if(!isAdded()){
				return;
			}
			
			if(jsonempty==1){
				if(pd!=null){
					pd.dismiss();
				}

				Toast.makeText(getActivity(), "No results Found", Toast.LENGTH_SHORT).show();
				getActivity().onBackPressed();				


			}else{

			// Cleared first so a retry triggered from this dialog starts with no leftover failure.
			if(nullpointer_ex==1){
				nullpointer_ex=0;

				AlertDialog myQuittingDialogBox = new AlertDialog.Builder(activity_context)
				.setCancelable(true)
				.setTitle(getString(R.string.no_connection))
				.setMessage("Network Issue")
				.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						reloadIfConnected();
					}
				})
				.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						getActivity().finish();    
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						getActivity().onBackPressed();
					}
				}).
				create();
				myQuittingDialogBox.show();
			}
			else {								

				try
				{
					// img_count fixes the number of cells; cells beyond it are never requested
					// from the arrays.
					gridView.setAdapter(new ImageAdapter(activity_context,thumburl,desc,img_count));
				}
				catch(Exception e){
					e.printStackTrace();
				}

				if(pd!=null){
					pd.dismiss();
				}

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

						Fragment frag= new FinalPageFragment();

						Bundle args = new Bundle();
						args.putString("url", url_array[position]);
						args.putString("realurl",realurl[position]);
						args.putString("img_url",thumburl[position]);
						// The header is the displayed, possibly translated, name for this
						// position.
						args.putString("header",orginal_desc[position]);
						args.putString("cat",cat);
						args.putString("rel","1");
						args.putInt("native_lang",native_lang);
						frag.setArguments(args);

						// The detail fragment is added and this one hidden rather than replaced,
						// so popping the back stack reveals the grid with its adapter intact.
						FragmentTransaction ft=getFragmentManager().beginTransaction();
						ft.add(R.id.frame_container, frag);							
						ft.hide(GridFragment.this);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack(null);
						ft.commit();						

					}
				});
				
				
								if(markerjarray==0){					
									new AlertDialog.Builder(GridFragment.activity_context)
								    .setTitle("Oooops")
								    .setCancelable(false)
								    .setMessage("Sorry.. No Recipes! :(")
								    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int which) { 
								        	

											// Pops only the most recent back-stack entry, leaving
											// this empty grid.
											getFragmentManager().popBackStack();
								            
								        }
								     })
								     .show();
								}
			}
		}
		}
	}
	/**
	 * Reads the whole response of url as one string, with lines joined without separators, and
	 * returns "" or a partial string when opening or reading fails.
	 */
	public String FileGetContents(String url){

		String return_string="";


		ArrayList<String> lan_names=new ArrayList<String>();
		ArrayList<String> lan_list=new ArrayList<String>();
		int index_lan=0;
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
		lan_names.add("ja");
		lan_list.add("ISO-8859-1");
		lan_names.add("nl");
		lan_list.add("ISO-8859-1");

		// Only "ar" selects its own charset entry; every other language reads with the "en" entry,
		// UTF-8.
		if(selected_language.equals("ar"))
		{
			index_lan=lan_names.indexOf(selected_language);
		}
		else {
			index_lan=lan_names.indexOf("en");
		}

		URL my_url;
		try {
			my_url = new URL(url);



			BufferedReader in = new BufferedReader(new InputStreamReader(my_url.openStream(),lan_list.get(index_lan)));

			String inputLine;
			while ((inputLine = in.readLine()) != null) 
				return_string+=inputLine;
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return return_string;


	}
	
	/**
	 * Called from onAdLoaded; the isLoaded check keeps show() from running on an ad that is not
	 * ready.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();

		}
	}

}
