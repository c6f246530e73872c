/*
 * Opens the screen a deep link asks for, choosing it by the last path segment of the incoming
 * intent's URI. A "recipe" or "category" link needs its page address in a query parameter, while
 * "shoppinglist" needs no parameters. Any other segment is itself taken as a recipe address. Each
 * branch builds a fragment with argument strings from the app's main URL plus encoded parameters,
 * adds it to the frame container and logs analytics events with FlurryAgent. Back navigation
 * starts MainActivity with the extra "target" set to "none" before the inherited back handling
 * runs.
 */
package com.garrivia.cookbook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class URL_Intent_Activity  extends MainActivity {
    /**
     * Built in onCreate; supplies the extra query string from append_UrlParameters() and the
     * country from getUserCountry().
     */
    BaseValues appParams;

    @Override
    public void onBackPressed() {
        //something like startactivity 'mainactivity'
        Intent in = new Intent(this,MainActivity.class);
        in.putExtra("target","none");
        startActivity(in);
        // MainActivity is started first, and only then does the inherited back handling run. The
        // early returns in onCreate reach the main screen through this same path.
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // The layout must hold frame_container, since every branch adds its fragment there.
        setContentView(R.layout.activity_url__intent_);

        // Needed before the branches, which all read append_UrlParameters() or getUserCountry().
        appParams = new BaseValues(getApplicationContext());

        // Logged for every opening, before the link type is known.
        FlurryAgent.logEvent("Deep linked url");

        // retrieve the data from the intent
        Intent intent = getIntent();
        Uri data = intent.getData();

        Log.d("intent values", data.getPath() + " " + data.getLastPathSegment() + "  " + data.getQueryParameter("rurl"));

        // The last path segment picks the branch. For example, a path ending in "/recipe" with
        // rurl and title parameters goes here, and one ending in "/shoppinglist" goes to the third
        // branch.
        if(data.getLastPathSegment().equals("recipe")) {
            String link_url;
            try {
                // getQueryParameter gives null when the parameter is absent and throws for a
                // non-hierarchical URI. The catch turns that throw into null so the check below
                // handles both cases.
                link_url = data.getQueryParameter("rurl");
            } catch (Exception e) {
                link_url = null;
                e.printStackTrace();
            }
            // A link without its page opens the main screen, as backing out of one does.
            if(link_url==null) {
                onBackPressed();
                return;
            }
            String title;
            try {
                title = data.getQueryParameter("title");
                if(title==null) {
                    title = "Recipe";
                }
            } catch (Exception e) {
                title="Recipe";
                e.printStackTrace();
            }

            Fragment recipeFragment = new FinalPageFragment();
            Bundle args = new Bundle();
            // The link is form-encoded into the backend address. For example, "a b/c" becomes
            // "a+b%2Fc", giving main_url?rurl=a+b%2Fc&imgandname=yes followed by the appended
            // parameters.
            args.putString("url", getString(R.string.main_url) +"?rurl="+ URLEncoder.encode(link_url) +"&imgandname=yes" + appParams.append_UrlParameters());
            // The raw link goes in as well, beside the encoded copy inside "url".
            args.putString("realurl",link_url);
            args.putString("cat", URLEncoder.encode(title));
            args.putString("img_url", "");
            // "cat" holds the encoded title and "header" the plain one.
            args.putString("header",title);
            args.putString("rel", "1");
            args.putString("imgandname", "yes");
            recipeFragment.setArguments(args);
            // show the fragment in the frame container
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, recipeFragment, title).commit();
            Map<String, String> params = new HashMap<String, String>();
            params.put("recipe", title);
            params.put("url", link_url);
            FlurryAgent.logEvent("Recipe deep link", params);
            // The same parameter map is logged under two event names.
            FlurryAgent.logEvent("Now Card Recipe", params);
        }else if(data.getLastPathSegment().equals("category")){
            String link_url;
            try {
                link_url = data.getQueryParameter("lurl");
            } catch (Exception e) {
                link_url = null;
                e.printStackTrace();
            }
            // A link without its page opens the main screen, as backing out of one does.
            if(link_url==null) {
                onBackPressed();
                return;
            }
            String title;
            try {
                title = data.getQueryParameter("title");
                if(title==null) {
                    title="Recipe Pack";
                }
            } catch (Exception e) {
                title = "Recipe Pack";
                e.printStackTrace();
            }
            Fragment categoryFragment = new GridFragment();
            Bundle args = new Bundle();
            // Asks for the first page, with pageno=1 and end=40, of the category listing.
            args.putString("url", getString(R.string.main_url) + "?lurl=" + URLEncoder.encode(link_url) + "&imgandname=yes&pageno=1&end=40" + appParams.append_UrlParameters());
            args.putString("cat", URLEncoder.encode(title));
            args.putInt("native_lang", 0);
            // The favourite-count address reuses the same encoded link with loadtype=categoryload.
            args.putString("global_fav_url", getString(R.string.main_url) + "?getfavcount=" + URLEncoder.encode(link_url) + "&loadtype=categoryload" + appParams.append_UrlParameters());
            args.putString("imgandname", "yes");
            categoryFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, categoryFragment, title).commit();
            Map<String, String> params = new HashMap<String, String>();
            params.put("category", title);
            params.put("url", link_url);
            FlurryAgent.logEvent("category deep link", params);
            FlurryAgent.logEvent("Now Card Category", params);

        }else if(data.getLastPathSegment().equals("shoppinglist")){
            ShoppingList shoppingListFragment = new ShoppingList();
            // Needs no query parameters. The fragment tag is the localized shopping-list title.
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, shoppingListFragment, getString(R.string.shop_list_title)).commit();
            Map<String, String> params = new HashMap<String, String>();
            params.put("country", appParams.getUserCountry());
            params.put("shopping list", getString(R.string.shop_list_title));
            FlurryAgent.logEvent("shopping list deep link", params);
            FlurryAgent.logEvent("Now Card Shopping List", params);

        }else{
            // any other last path segment is taken as the recipe url itself
            String link_url;
            try {
                // Uri decodes this segment, so the encode below re-escapes characters such as "/"
                // and spaces.
                link_url = data.getLastPathSegment();
            } catch (Exception e) {
                link_url = null;
                e.printStackTrace();
            }
            String title;
            try {
                title = data.getQueryParameter("title");
                if(title==null) {
                    title = "Recipe";
                }
            } catch (Exception e) {
                title ="Recipe";
                e.printStackTrace();
            }

            Fragment recipeFragment = new FinalPageFragment();
            Bundle args = new Bundle();
            args.putString("url", getString(R.string.main_url) +"?rurl="+ URLEncoder.encode(link_url) +"&imgandname=yes" + appParams.append_UrlParameters());
            args.putString("realurl",link_url);
            args.putString("cat", URLEncoder.encode(title));
            args.putString("img_url", "");
            args.putString("header",title);
            args.putString("rel", "1");
            args.putString("imgandname", "yes");
            recipeFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, recipeFragment, title).commit();
            Map<String, String> params = new HashMap<String, String>();
            // Only this branch and the shopping-list branch record the user's country.
            params.put("country", appParams.getUserCountry());
            params.put("recipe", title);
            params.put("url", link_url);
            // Logged under one event name only, unlike the other branches, which log two.
            FlurryAgent.logEvent("direct deep link", params);
        }
    }

}
