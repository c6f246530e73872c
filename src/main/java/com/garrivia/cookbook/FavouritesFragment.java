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
import android.widget.ImageView;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's favourite recipes from the server in a grid. Entry i of thumburl, url_array,
 * desc and orginal_desc all belong to the same item.
 */
public class FavouritesFragment extends SherlockFragment {
	static Context activity_context;
	GridView gridView;
	String android_id,locale;
	ProgressDialog pd = null;
	 JSONArray jarray = null;
	 	String[] thumburl = new String[550]; // images and links array
		String[] url_array = new String[550];
		String[] realurl = new String[550];
		String[] desc = new String[550];
		String ret_string,headerT = new String();
		String[] orginal_desc = new String[550]; // description
		/**
		 * Names joined with " | " in chunks, one translation request per chunk. The first chunk
		 * holds indexes 0..30 and each later one holds 30, so 21 slots cover indexes up to 630.
		 */
		String[] name_split = {"","","","","","","","","","","","","","","","","","","","",""};
		int img_count = 0; // total loaded images
		String selected_language = "en";
		/**
		 * Stays 0 unless the response has a non-empty "list" array. onPostExecute shows the "no
		 * favourites" dialog while it is 0.
		 */
		int markerjarray=0;
		private String post_url = new String();
		SharedPreferences prefs;
	// inflater 
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_fav_grid, container, false);
			prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			activity_context = getActivity();
			//get preference for selected Language
			prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			selected_language = prefs.getString("lang", "en"); // load language from preference
			android_id = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
			
			//Favourite suggestion click 
			ImageView fav_sugg = (ImageView) rootView.findViewById(R.id.fav_sugg);
			fav_sugg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Favourites Suggestion Page");
					
					Fragment frag = new GridFragment();
					Bundle args = new Bundle();
		            // Adding and hiding this fragment, rather than replacing it, keeps the loaded
		            // grid for when the back stack returns here.
		            args.putString("url","http://" + CommonUtilities.SERVER_IP + "/cookbook/recipe_suggestion.php"+MainActivity.getUrlParameters(activity_context));
		            args.putString("cat", "2");
		            frag.setArguments(args);
					
					FragmentTransaction ft = getFragmentManager().beginTransaction();
			        ft.setCustomAnimations(R.layout.slide_in_left, R.layout.slide_out_right);
			        ft.add(R.id.frame_container, frag);
			        ft.hide(FavouritesFragment.this);	
			        ft.addToBackStack(null);
			        ft.commit();
			        
				}
				 
			});
			
			// Timed event, ended in onPause and on the back key.
			FlurryAgent.logEvent("Favourites Fragment", true);
			// locale and country parameter
			locale = getActivity().getResources().getConfiguration().locale.getCountry();
			 // build the favourites request url
			  try {
					// If building the URL throws, post_url stays empty and the request in
					// doInBackground fails.
					post_url = getActivity().getString(R.string.fav_receive)
							+ android_id
							+"&country="
							+locale
							+"&appname="
							+getActivity().getPackageName()+"&simcountry="+MainActivity.getUserCountry(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Not cancelable; onPostExecute dismisses it.
				pd = ProgressDialog.show(activity_context, null,
						getString(R.string.loading_cat)+" :- " +headerT , true,
						false); // progressbar
				
				gridView = (GridView) rootView.findViewById(R.id.related_grid);
				// gridView must be assigned before this, because onPostExecute sets its adapter.
				new json_async().execute(); // load favourites
				
				//ADS DISPLAY 
				AdView adView = (AdView)rootView.findViewById(R.id.adView);
	  		    AdRequest adRequest2 = new AdRequest.Builder().build();
	  		    adView.loadAd(adRequest2);
	  		  
		      	// override back button
				rootView.setFocusableInTouchMode(true);
				rootView.requestFocus();
				rootView.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							
							Fragment fragment = new HomeFragment(); // New Fragment object    
				    		FragmentManager fragmentManager = getFragmentManager();
				    		
				    		FlurryAgent.endTimedEvent("Favourites Fragment");
				    		// Pops every back-stack entry, including the pages opened from this
				    		// grid, before Home replaces the container.
				    		getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
							// Inserting Fragment
							fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
							getActivity().setTitle(((MainActivity) getActivity()).navMenuTitles[0]); // set title to home
							((MainActivity) getActivity()).setHomeTileChecked(); // mark home as checked	
							// Consuming the key stops the activity's default back handling.
							return true;
						} else {
							return false;
						}
		            }
		    	});
				return rootView;
			}
		
		@Override
		public void onPause() {
			FlurryAgent.endTimedEvent("Favourites Fragment");
		    super.onPause();
		}
		// This function read the url passed as value by make http call
		public String FileGetContents(String url) {
			String return_string = "";
			
			// un optimised list of language character encoding
			ArrayList<String> lan_names = new ArrayList<String>();
			ArrayList<String> lan_list = new ArrayList<String>();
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
			
	        // Only "ar" selects its own charset. Every other language, listed or not, is decoded
	        // as UTF-8.
	        int index_lan = 0;
	        if(selected_language.equals("ar"))
	        {
	        	index_lan = lan_names.indexOf(selected_language);
	        }
	        else
	        {
	        	index_lan = lan_names.indexOf("en");
	        }

			 try {
				 URL my_url = new URL(url);
		         BufferedReader in = new BufferedReader(
		        		 new InputStreamReader(
		        				 my_url.openStream(), lan_list.get(index_lan) ));
		         String inputLine;
		         while ((inputLine = in.readLine()) != null)
		        	 return_string += inputLine;
		         in.close();
		    } catch (MalformedURLException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
			
			return return_string;
		}
		/**
		 * Fetches the favourites list off the main thread and fills the shared arrays.
		 * onPostExecute then binds them to the grid.
		 */
		public class json_async extends AsyncTask<Void, Void, Void> {
			@Override
			protected void onPreExecute() {
				
			}
	       @Override
			protected void onPostExecute(Void result) {
	    	   try {
	    		    // img_count limits the adapter to the slots filled by doInBackground.
	    		    gridView.setAdapter(new ImageAdapter(activity_context, thumburl, desc, img_count)); // Image Download Process
	    		    
	    		} catch (Exception e) {
	    	            e.printStackTrace();
	    	    }
	    	   
	           pd.dismiss();
	           gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			@Override
	    			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    				                	
						   // position indexes url_array, thumburl and orginal_desc in the same
						   // slot.
						   Log.w("url", url_array[position]);
						   
						   Fragment frag = new FinalPageFragment();
						   Bundle args = new Bundle();
			               args.putString("url", url_array[position]);
			               args.putString("realurl", realurl[position]);
			               args.putString("cat", URLEncoder.encode(((MainActivity) getActivity()).navMenuTitles[2]));
			               args.putString("rel", "1");
			               args.putString("img_url", thumburl[position]);
			               args.putString("header", orginal_desc[position]);
			               frag.setArguments(args);
			                    
			                FragmentTransaction ft = getFragmentManager().beginTransaction();
			                ft.add(R.id.frame_container, frag);
			                ft.hide(FavouritesFragment.this);			                
			                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			                ft.addToBackStack(null);
			                ft.commit();
			                // passing url and description to new fragment
			                
			        }
			     });
	           
	           // if no favourites available show a dialog
	           if(markerjarray==0)
	           {
	        	   // Same navigation as the back key: clear the back stack and show Home.
	        	   new AlertDialog.Builder(activity_context)
       		    	.setTitle("Favourites Feature")
       		    	.setMessage(R.string.favtext)
       		        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
  		                        public void onClick(DialogInterface dialog, int which) {
  		                        	//Similar to homefragment open
  		                        	Fragment fragment = new HomeFragment(); // New Fragment object    
  		                    		FragmentManager fragmentManager = getFragmentManager();
  		                    		
  		                    		getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
  									// Inserting Fragment
  									fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
  									getActivity().setTitle(((MainActivity) getActivity()).navMenuTitles[0]); // set title to home
  									((MainActivity) getActivity()).setHomeTileChecked(); // mark home as checked
  		                        }
       		        	}).show();
        	   } // end of if
	       } // end of post execute 

			/**
			 * Steps run in order: HTTP GET, read the body, parse JSON, fill the arrays, then
			 * translate names when the language needs it.
			 */
			protected Void doInBackground(Void... params) {
				InputStream is = null;
				JSONObject jObj = null;
				 String json = "";
					
				 
				// get server response and json parse it
					try { 
		                DefaultHttpClient httpClient = new DefaultHttpClient();
		                HttpGet http_get = new HttpGet(post_url);
		                
		                HttpResponse httpResponse = httpClient.execute(http_get);
		                HttpEntity httpEntity = httpResponse.getEntity();
		                is = httpEntity.getContent();            
		            } catch (UnsupportedEncodingException e1) {
		                e1.printStackTrace();
		            } catch (ClientProtocolException e2) {
		                e2.printStackTrace();
		            } catch (IOException e3) {
		                e3.printStackTrace();
		            }
		            try { // parse json 
		                // read server response as JSON 
		                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
		                StringBuilder sb = new StringBuilder(); 
		                String line = null;
		                while ((line = reader.readLine()) != null) {
		                    sb.append(line + "\n");
		                }
		                is.close();
		                json = sb.toString();
		            } catch (Exception e) {
		                Log.e("Buffer Error", "Error converting result "+ e.toString());
		            }
		 
		            // try parse the string to a JSON object
		            try {
		                // An empty or partial json string throws here, leaving jObj null.
		                jObj = new JSONObject(json);
		            } catch (JSONException e) {
		                Log.e("JSON Parser", "Error parsing data "+ e.toString());
		            }
		 
					try {
						String[] engtemp = new String[500]; // set english desc
						// A missing "list" key, or no parsed body, throws. It is caught below, so no
						// array is filled and markerjarray stays 0.
						jarray = jObj.getJSONArray("list");
						int i = 0;
						int listcount = 0;
						 if(jarray.length()>0)
						 {
							 markerjarray=1;
						 }
						for (i = 0; i < jarray.length() && i < engtemp.length; i++) {
							JSONObject c = jarray.getJSONObject(i);
							
							// following arrays are parsed as follows
							// c.getString("img") = image url
							// c.getString("url") = page url
							// c.getString("name") = page name
							
							thumburl[i] = c.getString("img");// image url
							realurl[i] = c.getString("url");
							// append parameters for landing page
							url_array[i] = activity_context.getString(R.string.main_url) + "?rurl="
									+ URLEncoder.encode(c.getString("url"))
									+
									"&devid=" + android_id + "&country="
									+ locale + "&appname="
									+activity_context.getPackageName()+"&simcountry="+MainActivity.getUserCountry(activity_context);
									
							engtemp[i] = c
									.getString("name");
							// Moves to the next chunk once i passes the current chunk's limit,
							// e.g. i=31 goes to chunk 1 and i=61 to chunk 2.
							if(i>(listcount+1)*30)
								listcount++; // move to the next chunk after every 30 names
								// Runs for every item, not only when the chunk changes. Each name
								// ends with " | ".
								name_split[listcount]+=c
								.getString("name")+" | "; // concat the name for single call description
							img_count++;
						}
						// Overwrites the running count with the array length, at most engtemp's size,
						// so both always agree after the loop.
						img_count = Math.min(jarray.length(), engtemp.length); // array count is all image count
						
						//selected
		        		if(selected_language.equals("en") || selected_language.equals("zh-CN") || selected_language.equals("ru") || selected_language.equals("ja") || selected_language.equals("pt") || selected_language.equals("fr") || selected_language.equals("de") || selected_language.equals("ar") || selected_language.equals("nl") || selected_language.equals("it") || selected_language.equals("es"))
						{
		        			
		        			// These languages show the server's names unchanged.
		        			desc = engtemp;
		    				orginal_desc = desc;
		        		}
		        		else // translate english to selected language
		        		{
		        			// Every other language translates each chunk via the Google Translate
		        			// mobile page. The text is taken between class="t0"> and the next
		        			// </div>.
		        			String combinedString = ""; // store the final combined string
		        			for(int newi = 0;newi<=listcount;newi++)
		        			{
			    				// translate call
			    				String ret_string = FileGetContents("https://translate.google.com/m?hl=en&sl=auto&tl="+selected_language+"&ie=UTF-8&prev=_m"+"&q="+URLEncoder.encode(name_split[newi]));
			    				
			    				String[] split_string = ret_string.split("class=\"t0\">"); // split based on html identifier
			    				// With fewer than two parts the marker is absent. That chunk's
			    				// names are left out of combinedString, so too few pieces come back
			    				// and the English names are kept.
			    				if(split_string.length < 2 || split_string[1].equals(null))// if no data go no next loop
			    				{
			    					// do nothing
			    				}
			    				else// concat the global string
			    				{
			    					split_string = split_string[1].split("</div>"); // split based on html identifier to remove the </div>
				    				// Decoded twice so doubly escaped entities resolve, e.g.
				    				// "&amp;amp;" becomes "&amp;" and then "&".
				    				split_string[0] = Html.fromHtml(split_string[0]).toString(); // form html
			    					split_string[0] = Html.fromHtml(split_string[0]).toString();
			    					// U+FFFD marks characters that could not be decoded in the
			    					// chosen charset.
			    					split_string[0] = split_string[0].replaceAll("\ufffd", " ");
			    					
			    					combinedString =combinedString +" "+ split_string[0];
			    				}
		        			 }
		        			// "|" is a regex metacharacter, hence the escape. Pieces keep their
		        			// spaces, and the trailing separator leaves a last piece, e.g. "a | b
		        			// | " gives ["a ", " b ", " "]. When the translation lost a "|", the
		        			// English names are kept, so positions line up with the grid.
		        			String[] split_string = combinedString.split("\\|");
		        			desc = split_string.length < img_count ? engtemp : split_string;
		    				orginal_desc = desc;
		        		}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				return null;
				
	       }
	
		} // end of json asnc task function
}
