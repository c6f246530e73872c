/*
 * Builds a recipe detail page as one list, choosing each row's layout from its position. The rows
 * are an ingredient header, one tappable row per ingredient, a nutrition summary, a watch and
 * share bar, the directions header and text, a related-recipes header and grid, and an optional
 * share row. The constructor starts two background downloads, one for the nutrition summary and
 * one for related recipes. Each download writes its results into adapter fields and calls
 * notifyDataSetChanged, so getView rebuilds the affected rows from those fields. Ingredient taps
 * add or remove shopping-list entries through the CommentsDataSource opened in the constructor,
 * and other taps start detail downloads, shares or json_server_log usage events.
 */
package com.garrivia.cookbook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainListAdapter extends BaseAdapter{
	   private Context context;
	   public static Typeface typeface;
	   private final String detail;
	   private final String[] ingredients;
	   private final String title_img_url;
	   /**
	    * Holds the caller's count plus 4, and getView measures every row position against it.
	    * Ingredient rows run from row number 2 to count-7, so there are count-8 of them, which is
	    * the caller's count argument minus 4. The last seven rows follow in a fixed order.
	    */
	   private final int count;
	   private final String time;
	   private final String headerT;
	   private final String post_url;
	   private final String related_url;
	   private final String[] ing_clear;
	   SharedPreferences prefs;

	   ImageLoader imgLoader;
	   private CommentsDataSource datasource;
	   private String favourite;
	   private String short_code;
	   Toast toastcustom;
	   /**
	    * Nutrition summary text filled by nutritional_async. Both values stay empty until that
	    * task succeeds, which keeps the nutrition row hidden.
	    */
	   String calorie1="";
	   String serving1="";
	   /**
	    * Scratch fields that each download task reassigns in turn. Each task reads them only
	    * inside its own doInBackground, right after setting them.
	    */
	   JSONArray jarray=null;
	   /**
	    * Tick state per ingredient row, indexed by row number position+1. Null means the row was
	    * never toggled or found in the database. False means the row shows a tick because the item
	    * is on the list. True means the item was removed and the plus icon is back.
	    */
	   private Boolean[] added = new Boolean[100];
	   SherlockFragment thisfragment;
	   JSONObject jsonstring;
	   /**
	    * Set to 1 by related_async.onPostExecute whether or not the download succeeded.
	    * MyCustomAdapter uses it to switch from placeholder cells to real entries.
	    */
	   int related_async_complete=0;
	   String android_id;
	   String locale;
	   int nutritional_async_complete=0;
	   /**
	    * True when the shopping list already holds an entry for this recipe title, checked once in
	    * the constructor. Only then does getView query the database for each ingredient row.
	    */
	   Boolean rec_exist=false;
	   /**
	    * The four related_* lists are parallel: index i of each comes from entry i of the same
	    * related response, so they are always appended together.
	    */
	   ArrayList<String> related_imgs=new ArrayList<String>();
	   ArrayList<String> related_urls=new ArrayList<String>();
	   ArrayList<String> related_names=new ArrayList<String>();
	   ArrayList<String> related_real_urls=new ArrayList<String>();
	   /**
	    * Filled by full_nutritional_async and read by position in MyNutritionAdapter.
	    */
	   ArrayList<String> nutrition_name=new ArrayList<String>();
	   ArrayList<String> nutrition_value=new ArrayList<String>();
	   int relatedcount=0;
	   String post_real_url;
	   /**
	    * When this is 1, the nutrition row is replaced by an empty layout.
	    */
	   int native_lang=0;

	  
		/**
		 * Creates the font on first use and keeps it in a static field. Every instance and both
		 * inner adapters then share one Typeface instead of reloading the asset for each row.
		 */
		public static Typeface getTypeface(Context mContext) {
			if (typeface == null) {
				typeface = Typeface.createFromAsset(mContext.getAssets(),
						"Nexa_Light.otf");
			}
			return typeface;
		}
	  public MainListAdapter(Context context,String title_img_url,String desc_values,String[] ingredients,int count,String time,String headerT,String post_url,String favourite,String[] ing_clear,String short_code,String related_url,String post_real_url,int native_lang,SherlockFragment thisfragment)
	  {
		  this.context=context;
		  this.detail=desc_values;
		  this.ingredients=ingredients;
		  this.title_img_url=title_img_url;
		  this.count=count+4;
		  this.time=time;
		  this.headerT=headerT;
		  this.post_url=post_url;
		  this.favourite=favourite;
		  this.short_code=short_code;
		  this.ing_clear=ing_clear;
		  this.related_url=related_url;
		  this.thisfragment=thisfragment;
		  this.post_real_url=post_real_url;
		  this.native_lang =native_lang;
		  // Each task runs once per adapter. Its onPostExecute runs on the main thread and
		  // triggers a redraw of the list.
		  new nutritional_async().execute();
		  nutritional_async_complete=0;
		  new related_async().execute();
		  related_async_complete=0;
		  android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
		  locale=context.getResources().getConfiguration().locale.getCountry();
		  datasource = new CommentsDataSource(context);
		  // The data source stays open for the adapter's lifetime, because the ingredient click
		  // handlers built in getView call it directly.
		  datasource.open();
		  rec_exist=datasource.checkRecipeInShoppingList(headerT);
	  }
	@Override
	public int getCount() {
		// When short_code is the string "null", the last position is dropped, since the share row
		// there builds its link from short_code. For example, a count of 13 gives 12 rows at
		// positions 0 to 11, so getView's final else branch is never reached.
		if(short_code.equals("null"))
		return count-1;
		else 
		return count;	
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data, because getView builds every row from adapter
		// fields only.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

 
	/**
	 * Ignores the recycled view and inflates a fresh layout on every call, because each position
	 * maps to its own layout and a recycled view may belong to another row kind. The row kind
	 * comes from p = position+1 compared with count. For count 13, p 2 to 6 are ingredients, 7 is
	 * nutrition, 8 the watch bar, 9 and 10 directions, 11 and 12 related, and 13 share.
	 */
	@Override
	public View getView(int position, View convertView_dontuse, ViewGroup parent) {
		
		// The image loader is created on first use and shared with MyCustomAdapter, which makes
		// the same null check.
		if(imgLoader==null)
		imgLoader=new ImageLoader(context);
		
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View convertView;
		//Ingredient Title
		if(position+1==1)
		{
		convertView = inflater.inflate(R.layout.ingredients_list, null);
		TextView sub=(TextView)convertView.findViewById(R.id.subtitle);
		sub.setTypeface(getTypeface(context));
		}
		else if(position+1>1 && position+1<=count-7)
		{
			//Ingredient List
			convertView = inflater.inflate(R.layout.ingredient_text_layout, null);
			
            final ImageView shopping_but =(ImageView)convertView.findViewById(R.id.imagePlus);
       		
       		// An ingredient already saved for this recipe is marked false so its row draws a tick.
       		// An unsaved ingredient keeps whatever value it had before.
       		if(rec_exist)
       		{
       			// The ingredient index is position-1 because position 0 is the header. Apostrophes
       			// are stripped the same way in every database call, so lookups, inserts and
       			// deletes all use the same key.
       			if(datasource.checkDuplicate(ing_clear[position+1-2].replace("'", ""),headerT))
    				added[position+1]=false;
       		}
       		// A null slot leaves the plus icon that comes with the layout.
       		if(added[position+1]!=null)
       		{
       		if(!added[position+1])
       		shopping_but.setImageResource(R.drawable.tick);
       		
       	    }
			TextView ingr = (TextView)convertView.findViewById(R.id.ingretextPOP);
			ingr.setTypeface(getTypeface(context));
			ingr.setText(ingredients[position+1-2]);
			
			// Shades rows with an even row number, so the first ingredient (p=2) is shaded and
			// shading alternates from there.
			if((position+1)%2==0)
			convertView.setBackgroundColor(Color.parseColor("#e5e5e5"));
	
			// pos captures the row number for the click handler, since the position parameter is
			// not final.
			final int pos=position + 1;
			convertView.setOnClickListener(new OnClickListener() {
	
				public void onClick(View v) {
					
					
					// The toggle asks the database, not the added array, whether the item is
					// present. The action therefore matches the stored state even when the array
					// slot was never filled.
					if(datasource.checkDuplicate(ing_clear[pos-2].replace("'", ""),headerT))
					{
						
						// Cancelling the previous toast lets rapid taps replace the message
						// instead of queueing several.
						if(toastcustom!=null)
							toastcustom.cancel();
						toastcustom = Toast.makeText(context, "Item removed from shopping list", Toast.LENGTH_SHORT);
					    toastcustom.setGravity(Gravity.CENTER, 0, 0);
			            toastcustom.show();
						shopping_but.setImageResource(R.drawable.plus);
						datasource.deleteComment(headerT, ing_clear[pos-2].replace("'", ""));
						added[pos]=true;
						FlurryAgent.logEvent("Removed from ShoppingList");
					}
					else
					{
					
						// Inserts with the same recipe title that checkDuplicate and deleteComment
						// use, along with post_url.
						datasource.createComment(ing_clear[pos-2].replace("'", ""), headerT, post_url);
						
						
						if(toastcustom!=null)
							toastcustom.cancel();
						toastcustom = Toast.makeText(context, ing_clear[pos-2].replace("'", "") + " added to Shopping List.", Toast.LENGTH_SHORT);
					    toastcustom.setGravity(Gravity.CENTER, 0, 0);
			            toastcustom.show();
						shopping_but.setImageResource(R.drawable.tick);
						added[pos]=false;
						FlurryAgent.logEvent("Added to ShoppingList");
					}
				}
			});

		}
		//Nutritional info
		else if(position+1==count-6)
		{
			
			// The empty layout still occupies this position, so every row after it keeps its
			// position.
			if(native_lang==1)
			{
				convertView = inflater.inflate(R.layout.empty, null);
			}
			else
			{
				
				convertView = inflater.inflate(R.layout.nutritional_info, null);
			
			TextView nut_title=(TextView)convertView.findViewById(R.id.Nutrition_title);
			TextView serving_title=(TextView)convertView.findViewById(R.id.Servings_title);
			
			TextView calorie=(TextView)convertView.findViewById(R.id.calorie);
			calorie.setText(calorie1);
			TextView serving=(TextView)convertView.findViewById(R.id.servings);
			serving.setText(serving1);
			
			nut_title.setTypeface(getTypeface(context));
			serving_title.setTypeface(getTypeface(context));
			
			calorie.setTypeface(getTypeface(context));
			serving.setTypeface(getTypeface(context));
			// The row stays hidden while both values are empty, which is also the state left when
			// nutritional_async fails. nutritional_async redraws the list once it has the values.
			if(calorie1.equals("") && serving1.equals(""))
				convertView.setVisibility(View.GONE);
			else
				convertView.setVisibility(View.VISIBLE);
			
			// Each tap starts a new full_nutritional_async and logs one usage event. The detailed
			// data is fetched again on every tap.
			convertView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
                     new full_nutritional_async().execute();
					
					new json_server_log("Detail Nutrition Data","none").execute();
				}
			});
			}
		}
		
		//Watch
		else if(position+1==count-5)
		{
			
				convertView = inflater.inflate(R.layout.openonwatch, null);

				ImageView openonwatch=(ImageView)convertView.findViewById(R.id.openwear);
				openonwatch.setOnClickListener(new OnClickListener() {
					
					public void onClick(View arg0) {
						 
						 ((FinalPageFragment) thisfragment).createNotification();
						 Toast.makeText(context, "Recipe is now available on your watch!", Toast.LENGTH_LONG).show();
						 
						 new json_server_log("opened on watch", "none").execute();
					}
				});
				
				
				ImageView shareUI=(ImageView)convertView.findViewById(R.id.image_shareui); 
				shareUI.setOnClickListener(new OnClickListener() {

			        public void onClick(View v) {
						 
						 new json_server_log("new smaller share", "none").execute();
						 // Shares the same short link built from short_code that the final share
						 // row uses.
						 shareImageText("http://shortlinks.example/"+short_code);
					}
				});
		}
			
		//Directions Title
		else if(position+1==count-4)
		{
			convertView = inflater.inflate(R.layout.directions_list, null);
			TextView sub=(TextView)convertView.findViewById(R.id.subtitledir);
			
			sub.setText(context.getString(R.string.direrctions_list));
			sub.setTypeface(getTypeface(context));
		}
		//Directions position
		else if(position+1==count-3)
		{
			convertView = inflater.inflate(R.layout.directions_text_layout, null);

			TextView ingr = (TextView)convertView.findViewById(R.id.ingretextPOP1212);
			ingr.setText(detail);
			// The directions text uses its own asset, loaded from assets every time the row is
			// built rather than through the cached typeface.
			ingr.setTypeface(Typeface.createFromAsset(context.getAssets(),"iowan.ttf"));						

		}
		//Related Recipe title
		else if(position+1==count-2)
		{
			convertView = inflater.inflate(R.layout.directions_list, null);
			TextView sub=(TextView)convertView.findViewById(R.id.subtitledir);
			sub.setText(context.getString(R.string.related_title));
			sub.setTypeface(getTypeface(context));
						
		}
		//Scroll view for Related Recipe position
		else if(position+1==count-1)
		{
			
			convertView = inflater.inflate(R.layout.relatedscroll, null);
			GridView related_grid=(GridView)convertView.findViewById(R.id.related_grid);
			// related_names backs the grid, but MyCustomAdapter.getCount decides how many cells
			// appear.
			related_grid.setAdapter(new MyCustomAdapter(context,1, related_names));
			
			related_grid.setOnItemClickListener(new GridView.OnItemClickListener(){

			    @Override
			    public void onItemClick(AdapterView<?> parent, View v,
			            int position, long id) {
			    	// Before loading finishes, the grid shows four placeholder cells while the
			    	// lists are still empty. This size check keeps a tap on a placeholder from
			    	// reading past the lists. A valid tap reloads the page through the fragment,
			    	// using the four parallel values at that index.
			    	if(related_urls.size()>position) 
			    	( (FinalPageFragment) thisfragment).reload_final_page(related_urls.get(position),related_real_urls.get(position),related_imgs.get(position),related_names.get(position));
			    }

			});
			
		}		
		//Share recipe
		else
		{
			
			// Reached only when getCount includes the last position, which requires short_code to
			// be other than "null".
			convertView = inflater.inflate(R.layout.share_recipe, null);
			
			TextView ingr = (TextView)convertView.findViewById(R.id.sharerecipe_1);
			ingr.setTypeface(getTypeface(context));
			convertView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
					shareImageText("http://shortlinks.example/"+short_code);
					
				}
			});
		}

		
		return convertView;
	}
	
	/**
	 * Opens a chooser whose base target is an email send intent. It also adds chooser entries for
	 * installed plain-text send targets whose package names contain certain substrings. Each extra
	 * entry is a LabeledIntent aimed at one activity, so it appears with that app's own label and
	 * icon.
	 */
	public void onShareClick(String share_url,String share_message) {
	
    Intent emailIntent = new Intent();
	emailIntent.setAction(Intent.ACTION_SEND);
	
	emailIntent.putExtra(Intent.EXTRA_TEXT,share_message +" \n \r \n "+share_url);
	emailIntent.putExtra(Intent.EXTRA_SUBJECT,context.getString(R.string.app_name));
	emailIntent.setType("message/rfc822");

	PackageManager pm = context.getPackageManager();
	
	Intent sendIntent = new Intent(Intent.ACTION_SEND);         
	sendIntent.setType("text/plain");
	
	// The chooser wraps the email intent, and the extra intents are listed alongside it.
	Intent openInChooser = Intent.createChooser(emailIntent, "text");
	List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
	List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();        
	for (int i = 0; i < resInfo.size(); i++) {
	    // Repackage each matching target in a LabeledIntent
	    ResolveInfo ri = resInfo.get(i);
	    String packageName = ri.activityInfo.packageName;
	    // Email packages are not added as extra entries. Instead, the email intent itself is
	    // pinned to the matching package, and when several packages match, the last one found
	    // wins.
	    if(packageName.contains("android.email") || packageName.contains("gmail")) {
	        emailIntent.setPackage(packageName);
	    }
	    else if(packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {             
	        Intent intent = new Intent();
	        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
	        intent.setAction(Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        if(packageName.contains("facebook")){
	            intent.putExtra(Intent.EXTRA_TEXT, share_url);
	        } else if(packageName.contains("mms")){
	            intent.putExtra(Intent.EXTRA_TEXT,share_message +" \n \r \n "+share_url);
	        }

	        intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
	    }
	    
	}           
	// convert intentList to array
	LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

	openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
	context.startActivity(openInChooser);  

}
	
	/**
	 * Sends a plain-text share through the system chooser, with the recipe title as subject and
	 * the given link as body. Each call logs two analytics events.
	 */
	public void shareImageText(String url_send) {
		FlurryAgent.logEvent("Recipe Share Invoke");
		FlurryAgent.logEvent("Recipe Share Bottom");
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		String msg="CookBook: "+headerT;
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "\n\r"+url_send);
		shareIntent.setType("text/plain");
		context.startActivity(Intent.createChooser(shareIntent, "send"));
	}
	/**
	 * Sends one GET to the fav_url resource, with the post URL, device id, country, package name
	 * and SIM country as query values. The response is not read, and network errors are only
	 * printed.
	 */
	public class json_post extends AsyncTask<Void, Void, Void> 
	{
		
		protected void onPreExecute() {
		   
		}

		@Override
		protected void onPostExecute(Void result) 
		{
           
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			String URL=context.getString(R.string.fav_url);
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
	            HttpGet http_get = new HttpGet(URL+"?url="+post_url+"&devid="+android_id+"&country="+locale+"&appname="+context.getPackageName()+"&simcountry="+MainActivity.getUserCountry(context));
	           
	            HttpResponse response = httpClient.execute(http_get);
	      
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}  catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		
	}
	/**
	 * Fetches the detailed nutrition list for post_real_url while a cancelable progress dialog is
	 * shown, then shows the entries in a separate dialog.
	 */
	public class full_nutritional_async extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog progressDialog;
		int count_full=0;
		@Override
		protected void onPreExecute() {
			
			//Show Loading Alert
			progressDialog = ProgressDialog.show(context, null,context.getString(R.string.loading_full_nutrition), true, true);
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			Dialog dialog = new Dialog(context);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.full_nutrition);
			dialog.setTitle("Detailed Nutritional Data");
			
		    ListView full_list = (ListView) dialog.findViewById(R.id.listView_nutrition);
			// related_names is only the backing list. MyNutritionAdapter overrides getCount with
			// count_full and reads nutrition_name and nutrition_value instead.
			full_list.setAdapter(new MyNutritionAdapter(context,1, related_names,count_full));
			
			// The dialog is built every time but shown only when the response had at least one
			// tile. The progress dialog is cancelled in both cases.
			if(count_full!=0)
			dialog.show();
			
			//Cancel Progress Dialog
			if(progressDialog!=null)
				progressDialog.cancel();
		}
		@Override
		protected Void doInBackground(Void... params) {
			DefaultHttpClient httpClient;

			try {
			    httpClient = new DefaultHttpClient();
			    HttpGet http_get = new HttpGet(context.getString(R.string.full_nutritional_url)+post_real_url);
			    Log.e("nut url",context.getString(R.string.full_nutritional_url)+post_real_url);
			    HttpResponse httpResponse = httpClient.execute(http_get);
			    HttpEntity httpEntity = httpResponse.getEntity();
			    
			    // receive response as input stream

			    InputStream is = httpEntity.getContent();
			    // The body is read line by line as ISO-8859-1 and joined with newlines, then
			    // parsed as one JSON object.
			    BufferedReader reader = new BufferedReader(
		                new InputStreamReader(is, "iso-8859-1"),
		                8);
			    StringBuilder sb = new StringBuilder();
		        String line = null;
		        while ((line = reader.readLine()) != null)
		            sb.append(line + "\n");
		        is.close();
		        String json = sb.toString();
			    JSONObject jObj = new JSONObject(json);
				jsonstring=jObj;
							  
				// Expects a "tiles" array whose entries each carry "nutrition" and "value"
				// strings. If the request or the "tiles" lookup fails, count_full stays 0 and no
				// dialog appears.
				jarray = jsonstring.getJSONArray("tiles");
                count_full=jarray.length();
				for(int i=0;i<jarray.length();i++){
					JSONObject c = jarray.getJSONObject(i);
					nutrition_name.add(c.getString("nutrition"));
					nutrition_value.add(c.getString("value"));
				}
			}
			catch (Exception e) 
			{
			    e.printStackTrace();
			}
			return null;
		}
		
	}
	/**
	 * Reads the first entry of the "list" array and copies its "calorie" and "serving" strings
	 * into calorie1 and serving1 for the nutrition row.
	 */
	public class nutritional_async extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			
			// Runs on the main thread after doInBackground whether it succeeded or failed, so the
			// list always redraws once.
			nutritional_async_complete=1;
			notifyDataSetChanged();
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			DefaultHttpClient httpClient;

			try {
			    httpClient = new DefaultHttpClient();
			    HttpGet http_get = new HttpGet(context.getString(R.string.nutritional_url)+post_real_url);
			    HttpResponse httpResponse = httpClient.execute(http_get);
			    HttpEntity httpEntity = httpResponse.getEntity();
			    
			    // receive response as input stream

			    InputStream is = httpEntity.getContent();
			    BufferedReader reader = new BufferedReader(
		                new InputStreamReader(is, "iso-8859-1"),
		                8);
			    StringBuilder sb = new StringBuilder();
		        String line = null;
		        while ((line = reader.readLine()) != null)
		            sb.append(line + "\n");
		        is.close();
		        String json = sb.toString();
			    JSONObject jObj = new JSONObject(json);
				jsonstring=jObj;
							  
				jarray = jsonstring.getJSONArray("list");
				JSONObject c = jarray.getJSONObject(0);
				calorie1=c.getString("calorie");
				// A calorie value of "0" is shown as "-". Any other string is shown exactly as
				// received.
				if(calorie1.equals("0"))
					calorie1="-";
				
				serving1=c.getString("serving");
			}
			catch (Exception e) 
			{
			    e.printStackTrace();
			}
			

			return null;
		}

		
	}

		/**
		 * Sends one usage event as a GET. The base query comes from MainActivity.getUrlParameters,
		 * and the feature and value are appended after it. Any exception is caught and printed, so
		 * a failed log never reaches the caller.
		 */
		public class json_server_log extends AsyncTask<Void, Void, Void> 
		{
			String feature="";
			String value="";
			
		public json_server_log(String feature,String value) {
				super();
				// Encoding here lets names with spaces, such as "opened on watch", travel as
				// single query values.
				this.feature = URLEncoder.encode(feature);
				this.value = URLEncoder.encode(value);
			}
			protected void onPreExecute() {
			   
			}
	
			@Override
			protected void onPostExecute(Void result) 
			{
	           
			}
	
			@Override
			protected Void doInBackground(Void... params) {
				
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
		            HttpGet http_get = new HttpGet("http://usagelog.example/recipe/usage_data.php"+MainActivity.getUrlParameters(context)+"&feature="+feature+"&value="+value);
		            httpClient.execute(http_get);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}  catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
			    }
				catch (Exception e) {
					e.printStackTrace();
			    }
				return null;
			}
	
		}
		/**
		 * Downloads the related-recipes list from related_url and fills the four parallel lists
		 * from its "list" array, reading "name", "img" and "url" from each entry.
		 */
		public class related_async extends AsyncTask<Void, Void, Void>
		{
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(Void result) 
			{
				
				related_async_complete=1;
				notifyDataSetChanged();
				
			}
			@Override
			protected Void doInBackground(Void... params) {
				
				DefaultHttpClient httpClient;

				try {
				    httpClient = new DefaultHttpClient();
				    HttpGet http_get = new HttpGet(related_url);
				    HttpResponse httpResponse = httpClient.execute(http_get);
				    HttpEntity httpEntity = httpResponse.getEntity();
				    
				    // receive response as input stream

				    InputStream is = httpEntity.getContent();
				    BufferedReader reader = new BufferedReader(
				                new InputStreamReader(is, "iso-8859-1"),
				                8);
				    StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null)
					    sb.append(line + "\n");
					is.close();
					String json = sb.toString();
				    JSONObject jObj = new JSONObject(json);
					jsonstring=jObj;
								  
					jarray = jsonstring.getJSONArray("list");
					for(int i=0;i<jarray.length();i++){
						JSONObject c = jarray.getJSONObject(i);
						related_names.add(c.getString("name"));
						related_imgs.add(c.getString("img"));
						related_real_urls.add(c.getString("url"));
						// The link used when a related cell is tapped is built from main_url, with
						// the entry's url under rurl plus the device id, country, package name and
						// SIM country. The raw url is kept separately in related_real_urls.
						related_urls.add(context.getString(R.string.main_url)+"?rurl="+c.getString("url")+"&devid="+android_id+"&country="+locale+"&appname="+context.getPackageName()+"&simcountry="+MainActivity.getUserCountry(context));
					}
					relatedcount=jarray.length();
				}
				catch (Exception e) 
				{
				    e.printStackTrace();
				}
				

				return null;
			}

			
		}
		
		/**
		 * Grid adapter for related recipes. Each cell shows a blank label until
		 * related_async_complete is 1, then the uppercased name and the image loaded through the
		 * shared image loader, with a default drawable shown until the image arrives.
		 */
		public class MyCustomAdapter extends ArrayAdapter<String> {

			public MyCustomAdapter(Context context, int textViewResourceId,
					ArrayList<String> related_names) {
				super(context, textViewResourceId, related_names);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				if(imgLoader==null)
				imgLoader=new ImageLoader(context);
                
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View row=inflater.inflate(R.layout.related, null);
				
				TextView label=(TextView)row.findViewById(R.id.relatedname);
				// The bold font asset is loaded again for every cell.
				label.setTypeface(Typeface.createFromAsset(context.getAssets(),"Nexa_Bold.otf"));
				ImageView banner=(ImageView)row.findViewById(R.id.relatedimg);
					label.setText("");
					if(related_async_complete==1)
					{
					String image_url=related_imgs.get(position);
					label.setText(related_names.get(position).toUpperCase());
					imgLoader.DisplayImage(image_url,R.drawable.related_red_large, banner);
					}

				return row;
			}

			@Override
			public int getCount() {
				// Shows four placeholder cells until loading completes, then at most four real
				// ones: 2 results show 2, 7 results show 4. If the request or any entry fails,
				// relatedcount stays 0 and the grid becomes empty.
				if(related_async_complete==1 && relatedcount<4)
					return relatedcount;
				else
					return 4;
			}
			
			
		}
		/**
		 * Takes its row count from the count_full passed in, not from the backing list. Each row
		 * reads its name and value by position from the outer adapter's nutrition lists.
		 */
		public class MyNutritionAdapter extends ArrayAdapter<String> {

			int count_full;
			public MyNutritionAdapter(Context context, int textViewResourceId,
					ArrayList<String> related_names,int full_count) {
				super(context, textViewResourceId, related_names);
				count_full=full_count;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View convertView_new = inflater.inflate(R.layout.nutritional_text_layout, null);

				TextView ingr = (TextView)convertView_new.findViewById(R.id.nut_name_text);
				TextView ingr_val = (TextView)convertView_new.findViewById(R.id.nut_val_text);
				ingr.setTypeface(getTypeface(context));
				ingr.setText(nutrition_name.get(position));
				ingr_val.setTypeface(getTypeface(context));
				ingr_val.setText(nutrition_value.get(position));
					
				// Even positions are shaded.
				if(position%2==0)
				convertView_new.setBackgroundColor(Color.parseColor("#e5e5e5"));

				return convertView_new;
			}

			@Override
			public int getCount() {
				return count_full;
			}

		}

}
