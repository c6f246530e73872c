/*
 * Shows one recipe page. onCreateView reads the fragment arguments, opens a progress dialog and
 * starts json_async. json_async downloads the recipe JSON on a background thread, may translate
 * the directions and ingredients through the Google Translate mobile page, and then builds the
 * parallax header and the MainListAdapter on the UI thread. The background step writes instance
 * fields such as details, ingredients, ing_clear, time, favourite, short_code and count, and
 * onPostExecute reads them. After each load, notificationJson fetches the thumbnail bitmap that
 * createNotification later puts on a wearable notification paged by direction step. Most load
 * failures set nullpointer_ex, which turns the rendering step into a retry dialog that loops
 * through reloadIfConnected.
 */
package com.garrivia.cookbook;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nirhart.parallaxscroll.views.ParallaxListView;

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

public class FinalPageFragment extends SherlockFragment {
	
	/**
	 * Static, so it holds the activity of the most recently created instance and is shared by
	 * every instance and inner task.
	 */
	static Context activity_context;
	Bitmap img_bitmap;
	JSONArray jarray=null;
	JSONObject jsonstring;
	String[] directionlist;
	View rootView;
	SherlockFragment thisfragment;
	
	ParallaxListView Listview_1;
	
	String thumburl=new String();
	String details=new String();
	String headerT=new String();
	
	public static Typeface typeface;
	/**
	 * Fixed buffers of 1000: ingredients is later replaced as a whole by the English array or by
	 * the translated split, while ing_clear is filled by index and may then be replaced by the
	 * translated split.
	 */
	String[] ingredients=new String[1000];
	String[] ing_clear=new String[1000];
	
	String time=new String();
	String favourite=new String();
	String post_url;
	String short_code;
	String related_url;
	String post_real_url;
	String android_id;
	String locale;
	
	/**
	 * json_async sets this to 1 when loading or parsing fails; onPostExecute reads it, resets it
	 * to 0 and shows the retry dialog instead of the recipe.
	 */
	int nullpointer_ex=0;
	/**
	 * Length of the whole recipe array, including its four trailing non-ingredient entries; for
	 * example, 3 ingredients give 7.
	 */
	int count=0;
	int ingredients_count=0;
	private ProgressDialog pd = null;
	private NotificationManagerCompat mNotificationManager;
	AdView adView_banner;
	AdView adView_inter;
	private InterstitialAd interstitial;
	
	String appname;
	
	/**
	 * Static, so it counts recipe pages opened across all instances for the life of the process
	 * and drives the interstitial schedule.
	 */
	static int finalpage_run_count=0;
	
	 String selected_language="en";
	 SharedPreferences prefs;
	 int runcount=0;
	 String cat="";
	 String rel_from_url="";
	 GridView grid_related_view;
	 /**
	  * getInt yields 0 when the "native_lang" argument is missing; a value of 1 skips translation
	  * in json_async.
	  */
	 int native_lang=0;
	 ImageView imgShare;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.activity_recipe_final, container, false);
		activity_context=getActivity();
		thisfragment=this;
		
		// The device id and country code are sent as query parameters to the related and favourite
		// endpoints.
		android_id = Settings.Secure.getString(activity_context.getContentResolver(),   
                Settings.Secure.ANDROID_ID);  
		
		locale= activity_context.getResources().getConfiguration().locale.getCountry();
		
		((MainActivity) getActivity()).IncrRuncount();
		runcount=((MainActivity) getActivity()).getruncount();
		
		adView_banner = new AdView(activity_context);
		adView_banner.setAdUnitId(getString(R.string.admob_id));
		adView_banner.setAdSize(AdSize.BANNER);
		
		FlurryAgent.logEvent("Recipe Page Fragment",true);	
		
		prefs = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
		
		// The language stored under "lang" in the package-named preferences, "en" by default,
		// decides whether json_async translates.
		selected_language=prefs.getString("lang", "en");
		
		
		Listview_1 =(ParallaxListView)rootView.findViewById(R.id.list_view);
		
		/* Display Progress Dialog */
		pd = ProgressDialog.show(getActivity(), null, getString(R.string.loading_cat),true,false);
		
////////////////Get Arguments///////////////////////////
		try {
			// Any failure while reading the arguments is only logged, and the fields keep their
			// defaults.
			post_url=getArguments().getString("url");
			// Swapping "/thumbs/" for "/orig/" loads the full-size image into the header;
			// notificationJson swaps it back to fetch the small bitmap.
			thumburl=getArguments().getString("img_url").replace("/thumbs/", "/orig/");
			headerT=getArguments().getString("header");
			cat=getArguments().getString("cat");
			rel_from_url=getArguments().getString("rel");
			post_real_url=getArguments().getString("realurl");
			
			
			// The "from" and "rel" values carry the category and the previous page's real URL,
			// which reload_final_page passes in when one recipe opens another.
			related_url="http://" + CommonUtilities.SERVER_IP + "/cookbook/related_lang.php?url="+getArguments().getString("realurl")
					+"&from="+cat+"&rel="+rel_from_url+"&devid="+android_id+"&country="+locale+"&appname="+activity_context.getPackageName()
			+"&simcountry="+MainActivity.getUserCountry(getActivity());
			
			
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			native_lang=getArguments().getInt("native_lang");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Log.e("native flag", String.valueOf(native_lang));
		// The download runs while the ad setup below continues, and its results arrive in
		// onPostExecute on the UI thread.
		new json_async().execute();
		//////////load ad///////////////////////////////////
		
			AdView adView = (AdView)rootView.findViewById(R.id.adView);
		    //Initiate a general request to load it with an ad
		    AdRequest adRequest2 = new AdRequest.Builder().build();
		    // The layout banner loads independently of the recipe data.
		    adView.loadAd(adRequest2);
		    
		    // When the activity reports its condition, its run count is reset before the share
		    // dialog appears, so counting starts over.
		    if((((MainActivity) getActivity()).DialogCondition())){
		    	 ((MainActivity) getActivity()).ResetRuncount();
				((MainActivity) getActivity()).share_dialog();
			}
		    
		     // Show an interstitial on the 4th recipe page and on every 6th one after it
		     ++finalpage_run_count;
		     // The counter is incremented first, so page 4 matches the first test and pages 10, 16
		     // and 22 give (n-4)%6 == 0; pages 1 to 3 give -3, -2 and -1 and do not match.
		     if(finalpage_run_count==4 || (finalpage_run_count-4)%6==0){
		    	 interstitial = new InterstitialAd(activity_context);
			  interstitial.setAdUnitId(getString(R.string.inter_admob_id));
				AdRequest adRequest  = new AdRequest.Builder().build();
				 interstitial.loadAd(adRequest);
				 // The ad is shown as soon as it finishes loading, so it can appear after the
				 // recipe is already on screen.
				 interstitial.setAdListener(new AdListener() {
			          @Override
			          public void onAdLoaded() {
			            	displayInterstitial();
			           super.onAdLoaded();
			          }
			        });
		     }
		    
		return rootView;
	}

	
	@Override
	public void onPause() {
		// Closes the timed event that onCreateView opened with logEvent(..., true), so its
		// duration covers the time the page was in front.
		FlurryAgent.endTimedEvent("Recipe Page Fragment");
		super.onPause();
	}


	/**
	 * Downloads and parses the recipe off the UI thread; doInBackground fills the shared fields
	 * and onPostExecute renders them or shows the retry dialog.
	 */
	public class json_async extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Dismissed first so the spinner does not stay over the retry dialog or the recipe.
			if (pd != null) {
				pd.dismiss();
			}
			// The thumbnail fetch starts after every load, successful or not, so img_bitmap is
			// usually ready by the time the watch icon is tapped; createNotification checks it for
			// null anyway.
			new notificationJson().execute();
			if (nullpointer_ex==1){
				nullpointer_ex=0;
				// Retry goes through reloadIfConnected, exit finishes the activity, and cancelling
				// acts as a back press.
				AlertDialog myQuittingDialogBox = new AlertDialog.Builder(activity_context)
				.setCancelable(true)
				.setTitle(getString(R.string.no_connection))
				.setMessage("Network Issue")		      
				.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						// Reload current URL
						reloadIfConnected();        
					}
				}).setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						
						// Close the activity
						getActivity().finish();
					
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						getActivity().onBackPressed();
						
					}
				}).create();
				myQuittingDialogBox.show();
	            
				
			} else {

			try {
				
				// The header holds the title, the main image, the cooking time and the share,
				// watch and favourite buttons, and is added above the list rows.
				final LayoutInflater in=getActivity().getLayoutInflater(); 
				 View parallelView = in.inflate(R.layout.detailed_img_layout, null);
				 TextView title = (TextView)parallelView.findViewById(R.id.maintitle);
				 ImageView img_main=(ImageView)parallelView.findViewById(R.id.mainimg);
				 ImageView recipe_share_img=(ImageView)parallelView.findViewById(R.id.recipeshareimg);
				 ImageView wear_icon=(ImageView)parallelView.findViewById(R.id.wearButton);
				 
				 recipe_share_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The share link is built from short_code, which comes from the last entry
						// of the recipe array.
						shareImageText("http://share-link.example/"+short_code);
						
					}
				});
				 wear_icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The toast is shown before createNotification builds and posts the
						// notification.
						Toast.makeText(getActivity(), "Recipe is now available on your watch!", Toast.LENGTH_LONG).show();
					createNotification();	
						
					}
				});
				 ImageLoader imgLoader=new ImageLoader(activity_context);
				
				 imgLoader.DisplayImage(thumburl, R.drawable.arabic, img_main);
				 
				 title.setTypeface(getTypeface(activity_context));
				 title.setText(headerT);
				 TextView ingr = (TextView)parallelView.findViewById(R.id.timetext);
				 ingr.setText(time);
				 // A missing font asset only loses the custom typeface; the time text is already
				 // set.
				 try {
						Typeface tface = Typeface.createFromAsset(activity_context.getAssets(), "Nexa_Bold.otf");
						ingr.setTypeface(tface);
					} catch (Exception e) {
						e.printStackTrace();
					}
				 final ImageView imgheart= (ImageView)parallelView.findViewById(R.id.imagefav1sd);
				 // Each tap shows the liked image and sends the favourite request, then flips the
				 // local state: "1" becomes "0" with the normal image, and "0" becomes "1" with a
				 // toast and a raised favourite count. Any other value leaves the liked image.
				 imgheart.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						imgheart.setImageResource(R.drawable.likedfav);
						new json_post().execute();
						
						if(favourite.equals("1"))
			            {
							imgheart.setImageResource(R.drawable.normalfav);
			            	favourite="0";
			            	FlurryAgent.logEvent("Recipe Un-Favorited");
			            }
			            else if (favourite.equals("0"))
			            {
			            	Toast.makeText(activity_context, getString(R.string.fav_set_message), Toast.LENGTH_SHORT).show();
			            	imgheart.setImageResource(R.drawable.likedfav);
			            	favourite="1";
			            	((MainActivity) activity_context).IncrFavCount();
			            }          
						
					}
				});
				 
				 
				 // The initial heart follows the server's favourite flag; for any other value the
				 // layout's own image stays.
				 if(favourite.equals("1"))
				 {
				 imgheart.setImageResource(R.drawable.likedfav);
				 }
				// add ParallelView to List
	            Listview_1.addParallaxedHeaderView(parallelView);
	            
	            // The adapter receives every parsed field plus related_url and this fragment.
	            Listview_1.setAdapter(new MainListAdapter(getActivity(), thumburl, details,
		                ingredients, count, time, headerT,post_url,favourite,ing_clear,short_code,related_url,post_real_url
		                ,native_lang,thisfragment));
				
			}  catch (Exception e) {
				// A failure while building the header is only logged, so the page stays empty.
				e.printStackTrace();
			}
			}
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet http_get = new HttpGet(post_url);
				 Log.e("final url", post_url);
				HttpResponse httpResponse = httpClient.execute(http_get);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();

				// The body is decoded as ISO-8859-1 with an 8-character buffer, and each line gets
				// "\n" back.
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();


				// Results are obtained as json. Convert json to String.
				String json = sb.toString();
				
				// Wrapping the body under the "recipe" key lets JSONObject parse it, so the server
				// must return a bare JSON array; anything else throws JSONException and sets the
				// flag.
				json="{\"recipe\":" + json +"}";
			
				
				JSONObject jObj = new JSONObject(json);
				String ingred_string="";
				String ingclear_lang = "";
				String[] engtemp=new String[500];
				
				jsonstring=jObj;
				try{
					// Every entry except the last four is an ingredient with "ingredient" and
					// "ing_clear"; after them come "direction", "duration", "favourite" and
					// "short" in that order. With 7 entries, the ingredients are 0 to 2, then
					// direction 3, duration 4, favourite 5 and short 6.
					jarray=jsonstring.getJSONArray("recipe");
					JSONObject c;
					int i;
					int clearCount=0;
					count=jarray.length();
					for(i=0;i<jarray.length()-4;i++){
						
						c=jarray.getJSONObject(i);
						engtemp[i]=c.getString("ingredient").replaceAll("'", "");
						 // Apostrophes are stripped from each value, and the joined strings use "
						 // | " as a separator so each translated batch can be split back into
						 // items.
						 ingred_string+=c.getString("ingredient").replaceAll("'", "")+" | ";
						 ing_clear[i]=c.getString("ing_clear").replaceAll("'", "").trim();
						 ingclear_lang+=c.getString("ing_clear").replaceAll("'", "")+" | ";
						 // clearCount ends as the index of the last ingredient, so clearCount + 1
						 // is the count checked against the translated list; with no ingredients
						 // it stays 0.
						 clearCount=i;
					}
					
					// After the loop, i equals the length minus 4 and points at the direction
					// entry.
					c=jarray.getJSONObject(i);
					// Adding a space after every period but a decimal point lets the ". " replacements
					// below turn each sentence into its own line.
					details=c.getString("direction").replaceAll("\\.(?!\\d)", ". ").replaceAll("'", "");
					// Keeps the untranslated, period-spaced text for the fallback; for example,
					// "Bake 1.5 hours.Serve" has become "Bake 1.5 hours. Serve".
					String details_backup=details;
					i++;
					
					c=jarray.getJSONObject(i);
					time=c.getString("duration");
					i++;
					
					c=jarray.getJSONObject(i);
					favourite=c.getString("favourite");
					i++;
					
					c=jarray.getJSONObject(i);
					short_code=c.getString("short");
					
						
					// English, each listed language code, text of 1900 characters or more, and
					// native_lang 1 all take the else branch, which only adds sentence breaks and
					// uses the English ingredients.
					if (!selected_language.equals("en") && details.length()<1900 && native_lang!=1
							&& !selected_language.equals("zh-CN") && !selected_language.equals("ru") 
							&& !selected_language.equals("ja") && !selected_language.equals("pt")
							&& !selected_language.equals("fr") && !selected_language.equals("de")
							&& !selected_language.equals("ar") && !selected_language.equals("nl")
							&& !selected_language.equals("it") && !selected_language.equals("es")
							){
					try{
						// Three requests run in turn, for the directions, the joined ingredients
						// and the joined clear names. Each result is cut from the first
						// class="t0"> marker to the next </div>. If the marker is missing,
						// split_string[1] throws and the catch falls back to English.
						String ret_string = FileGetContents("https://translate.google.com/m?hl=en&sl=auto&tl="+selected_language+"&ie=UTF-8&prev=_m&q="+URLEncoder.encode(details));
						
						 String[] split_string = ret_string.split("class=\"t0\">");
		                 split_string = split_string[1].split("</div>");
		                 
		                 // Html.fromHtml decodes the markup and entities, and U+FFFD replacement
		                 // characters become spaces.
		                 details = Html.fromHtml(split_string[0]).toString();
		                 details=details.replaceAll("\uFFFD", " ");
		                  // Translated directions get one line break per sentence, while the
		                  // English paths add a blank line as well.
		                  details = details.replace(". ", ".\r\n");
		                  
		                  
		                  ret_string = FileGetContents("https://translate.google.com/m?hl=en&sl=auto&tl="+selected_language+"&ie=UTF-8&prev=_m&q="+URLEncoder.encode(ingred_string));
		                  
		                  split_string = ret_string.split("class=\"t0\">");
				                 split_string = split_string[1].split("</div>");
				                 split_string[0] = Html.fromHtml(split_string[0]).toString(); 
				                 split_string[0]=split_string[0].replaceAll("\uFFFD", " ");
				                 // ingredients takes as many items as the translated split yields.
				                 ingredients = split_string[0].split(" \\| ");
				                 
				                 ret_string = FileGetContents("https://translate.google.com/m?hl=en&sl=auto&tl="+selected_language+"&ie=UTF-8&prev=_m&q="+URLEncoder.encode(ingclear_lang));
				                 
				                 split_string = ret_string.split("class=\"t0\">");
				                 split_string = split_string[1].split("</div>");
				                 split_string[0] = Html.fromHtml(split_string[0]).toString(); 
				                 split_string[0]=split_string[0].replaceAll("\uFFFD", " ");
				                 split_string = split_string[0].split(" \\| ");
				                 int splitcount=split_string.length;
				                 // The translated clear names replace the English ones only when
				                 // the counts match; with 3 ingredients (clearCount 2), exactly 3
				                 // pieces are needed.
				                 if(splitcount==clearCount+1){
				                 ing_clear=split_string;
				                 }
				     		} catch (Exception e) {
				     			// Any translation failure restores the English directions with
				     			// English spacing and the English ingredients; ing_clear keeps its
				     			// English values unless they were already replaced.
				     			details = details_backup.replace(". ", ".\r\n\n");
				     			ingredients=engtemp;
				     			e.printStackTrace();
				     		}
				}else{
					details = details.replace(". ", ".\r\n\n");
					ingredients=engtemp;
				}

					

				} 
				catch(NullPointerException e){
					// Every parsing failure caught here sets the flag, so onPostExecute shows the
					// retry dialog.
					e.printStackTrace();
					nullpointer_ex=1;
				}
				catch (JSONException e) {
					nullpointer_ex=1;
					e.printStackTrace();
				}catch (Exception e) {
					nullpointer_ex=1;
					e.printStackTrace();
				}	
			}
			catch(NullPointerException e){
				e.printStackTrace();
				nullpointer_ex=1;
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				nullpointer_ex=1;
				e.printStackTrace();
			} catch (IOException e) {
				nullpointer_ex=1;
				e.printStackTrace();
			} catch (JSONException e) {
				nullpointer_ex=1;
				e.printStackTrace();
			} catch (Exception e) {
				nullpointer_ex=1;
				e.printStackTrace();
			}
			return null;
		}

	}

	
	
	/**
	 * Sends the favourite request for post_url with the device and country parameters; the
	 * response is ignored and nothing runs afterwards.
	 */
	public class json_post extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(Void result) {
		
		
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet http_get = new HttpGet("http://recipes-api.example/appl/recipe/fav.php?url="+post_url
						+"&devid="+android_id+"&country="+locale+"&appname="+activity_context.getPackageName()
				+"&simcountry="+MainActivity.getUserCountry(getActivity()));
				httpClient.execute(http_get);
				// Releases the client's connections after the single request.
				httpClient.getConnectionManager().shutdown();
			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			return null;
		}

	}
	
	/**
	 * Builds and posts a wearable notification whose main card shows the recipe title and, when
	 * loaded, the thumbnail, followed by pages of direction steps.
	 */
	public void createNotification() {
		 // The pattern is a regular expression applied at the line breaks that json_async put
		 // after each sentence.
		 directionlist = details.split(".\r\n");
		
		mNotificationManager = NotificationManagerCompat.from(getActivity());

			ArrayList<Notification> notificationPages = new ArrayList<Notification>();
			// One less than the number of pieces; for example, 5 pieces give pages "Step 1 of 4"
			// through "Step 4 of 4", and the last piece gets no page.
			final int no_of_pages = directionlist.length - 1;

			 Intent shareIntent = new Intent(Intent.ACTION_SEND);

		      shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      shareIntent.setType("text/plain");

		      shareIntent.putExtra(Intent.EXTRA_TEXT, "#cookbook https://share-link.example/app");
 
			PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
			NotificationCompat.Action.Builder action = new NotificationCompat.Action.Builder(R.drawable.wearicon, null, pendingIntent);
			action.build();
			
			for (int i = 0; i < no_of_pages; i++) {
				
				NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
				bigStyle.bigText(directionlist[i]);
				bigStyle.setBigContentTitle(String.format("Step %1$d of %2$d",i + 1, no_of_pages));
				bigStyle.setSummaryText("");
				
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						getActivity());
				builder.setStyle(bigStyle);
				
				Notification notification = builder.build();
				notificationPages.add(notification);
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					getActivity());
			// The pattern waits 0 ms and then vibrates once for 500 ms.
			builder.setVibrate(new long[]{0, 500});
			if (img_bitmap != null) {
				builder.setLargeIcon(img_bitmap);
			}

			builder.setContentTitle(headerT);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setPriority(Notification.PRIORITY_HIGH);
			
			Notification notification = builder
					.extend(
							new NotificationCompat.WearableExtender()
									.addPages(notificationPages))
					.build();

			// The id is fixed, so posting again replaces the earlier recipe's notification instead
			// of adding another.
			int notificationId = 1;
			mNotificationManager.notify(notificationId, notification);
		
	
	}
	
	/**
	 * Returns the dialog without showing it, and the caller calls show. Retry goes back into
	 * reloadIfConnected, so the dialog reappears until a network is active or the user exits or
	 * backs out.
	 */
	private AlertDialog makeAndShowDialogBox(String msg){
		 AlertDialog myQuittingDialogBox = new AlertDialog.Builder(activity_context)
	      //set message, title, and icon
		 .setCancelable(true)
	     .setTitle(getString(R.string.no_connection))
	     .setMessage(msg)
	     .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	            reloadIfConnected();        
	             }
	         })
	     .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	        	 getActivity().finish();
	         }
	     })
	     .setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().onBackPressed();
				
			}
		}).create();
	
	  return myQuittingDialogBox;
	}
	
	/**
	 * With no active network the dialog shows again; otherwise a new progress dialog and a fresh
	 * json_async repeat the whole load and render.
	 */
	void reloadIfConnected() {
		ConnectivityManager connectivityManager 
				  = (ConnectivityManager) activity_context.getSystemService(
				        Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetworkInfo == null){
					
					 AlertDialog myQuittingDialogBox =makeAndShowDialogBox(getString(R.string.no_internet));
					 myQuittingDialogBox.show();
				}else{
					
					try{
						/* Display Progress Dialog */
						pd = ProgressDialog.show(activity_context, null, getString(R.string.loading_cat),true,false);
						new json_async().execute();
					}catch(Exception e){
						e.printStackTrace();
					}
				}	
	}
	
	/**
	 * Returns the page body as one string with its lines joined without separators. If an
	 * IOException happens partway, the lines read so far are returned, or "" if none were read.
	 */
	public String FileGetContents(String URLs){
		
		String googleString="";
		String return_string="";
		final ArrayList<String> lan_names = new ArrayList<String>();
		final  ArrayList<String> lan_list = new ArrayList<String>();
		lan_names.add("en");
		lan_list.add("UTF-8");
		int index_lan;
		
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
				
				
		
		// Only "ar" selects its own entry (iso-8859-6); every other language reads through the
		// "en" entry as UTF-8.
		if (selected_language.equals("ar")){
			index_lan= lan_names.indexOf(selected_language);
		}    
		else{
			index_lan= lan_names.indexOf("en");
		}
		
		try {
			// Create a URL for the desired page
			URL url = new URL(URLs);
			
			
			// Read all the text returned by the server
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),lan_list.get(index_lan)));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				   googleString += inputLine;
				   return_string=googleString;
			  }
			  in.close();
			  return return_string;
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return return_string;
		
	}
	
	/**
	 * Loads the font asset on each call and also stores it in the static field.
	 */
	public static Typeface getTypeface(
			Context mContext) {
			   typeface = Typeface.createFromAsset(
			     mContext.getAssets(), "Nexa_Light.otf");
			   return typeface;
			  }
	
	/**
	 * Downloads the thumbnail version of the header image into img_bitmap for createNotification;
	 * failures are only logged and leave it null.
	 */
	public class notificationJson extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			
		
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL url = new URL(thumburl.replace("/orig/", "/thumbs/"));
				InputStream thumb = url.openConnection().getInputStream();
				img_bitmap = BitmapFactory.decodeStream(thumb);
				thumb.close();
				
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}

	}
	
	 /**
	  * Opens another recipe in a new instance on top of this one. This page's real URL becomes the
	  * new page's "rel", and the category and native_lang carry over.
	  */
	 public void reload_final_page(String url_parm, String real_url,
				String thumb_url, String desc) {
		 	
			Fragment frag = new FinalPageFragment();
			Bundle args = new Bundle();
			args.putString("url", url_parm);
			args.putString("realurl", real_url);
			args.putString("img_url", thumb_url);
			args.putString("header", desc);
			args.putString("cat",	cat);
			args.putString("rel", post_real_url);
			args.putInt("native_lang", native_lang);
			frag.setArguments(args);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Adding and hiding keeps this fragment and its state alive, and the back-stack entry
			// lets Back bring it forward again.
			ft.add(R.id.frame_container, frag);
			ft.hide(this);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();

	}
	 /**
	  * Shares "#CookBook: " plus the title as the subject and a line break plus the link as the
	  * text, through a chooser titled "send".
	  */
	 public void shareImageText(String url_send){
	    	
			FlurryAgent.logEvent("Recipe Share Invoke");
			FlurryAgent.logEvent("Recipe Share Top");
		    Intent shareIntent = new Intent();
		    shareIntent.setAction(Intent.ACTION_SEND);
		    String msg = "#CookBook: "+ headerT;
		    
		    shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
		    shareIntent.putExtra(Intent.EXTRA_TEXT,"\n\r"+url_send);
		    shareIntent.setType("text/plain");
		    activity_context.startActivity(Intent.createChooser(shareIntent,"send"));

		}
	 
	
	 /**
	  * Called from onAdLoaded; the isLoaded check keeps show from running before an ad is ready.
	  */
	 public void displayInterstitial() {
		    if (interstitial.isLoaded()) {
		      interstitial.show();
		    }
		  }
	


}
