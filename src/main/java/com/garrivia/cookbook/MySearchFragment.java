/*
 * Runs recipe searches on a Leanback search screen: a submitted query becomes a GET request, the
 * JSON reply is parsed on a background thread into up to ten Recipe objects, and the first result
 * opens the details screen along with the whole list. The fragment and its inner AsyncTask share
 * state through plain fields: the request URL, the result list, the first recipe and several
 * integer flags. doInBackground sets the flags and onPostExecute reads them to choose between
 * opening the details screen and showing a "no recipes" dialog. The host activity must be a
 * SearchActivity, since progress is shown and hidden through its my_progress view.
 */
package com.garrivia.cookbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.SearchFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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
 * Acts as its own SearchResultProvider, registered in onCreate, so the query callbacks below come
 * from the SearchFragment to this same object.
 */
public class MySearchFragment extends SearchFragment
        implements SearchFragment.SearchResultProvider {
    private static final int SEARCH_DELAY_MS = 300;
    private Handler mHandler = new Handler();
    /**
     * Results adapter handed to the SearchFragment; it is cleared on every text change and submit
     * and never filled, so matches appear only on the details screen.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Full request URL, written on the UI thread in onQueryTextSubmit and then read by
     * doInBackground of the task started right after.
     */
    String post_url;
    /**
     * First recipe of the latest parse (index 0), passed to DetailsActivity as the selected item.
     */
    Recipe search_recipe;
    Context activity_context;
    /**
     * Parsed recipes for the current search; onPreExecute replaces it with a new list before each
     * request, and it holds at most ten entries.
     */
    ArrayList<Recipe> list;
    String searched_keyword = "";
    /**
     * Most recent search task, kept so a new submit can cancel the one still running.
     */
    json_async my_json_obj;
    /**
     * Kept as a field, so it still holds the previous search's array until a new "recipes" array
     * is parsed; the JSONException handler relies on this by testing it for null.
     */
    JSONArray jarray;
    /**
     * Set to 1 on network, parse or other errors; onPostExecute shows the dialog and resets it to
     * 0.
     */
    int nullpointer_ex = 0;
    /**
     * Set to 1 once a reply carries a non-empty recipes array; while it is 0, onPostExecute shows
     * the "no recipes" dialog even after the list branch.
     */
    int markerjarray = 0;
    /**
     * Set to 1 when an exception gets past the inner handlers; onPostExecute then only hides the
     * progress view.
     */
    int fatalerror_ex = 0;
    /**
     * Set to 1 when JSON parsing fails before any recipes array was ever stored; onPreExecute
     * resets it to 0 for each search.
     */
    int jsonempty = 0;
    /**
     * One entry per parsed recipe, in list order, with an empty string when "tags" is absent; it
     * is public and grows across searches.
     */
    public ArrayList<String> tags = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for building dialogs later, in onPostExecute, which runs after the request
        // finishes.
        activity_context = getActivity();
        list = new ArrayList<Recipe>();
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setBadgeDrawable(getActivity().getResources().
                getDrawable(R.mipmap.ic_launcher));
        setTitle(getString(R.string.search_title));

    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }


    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Any edit clears the results; the keyword is kept only for non-empty text, so clearing
        // the box leaves the last keyword in place.
        mRowsAdapter.clear();
        if (!TextUtils.isEmpty(newQuery)) {
            searched_keyword = newQuery;
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mRowsAdapter.clear();
        if (!TextUtils.isEmpty(query)) {
            Log.e("Search query", query);
            BaseValues mBaseValues = new BaseValues(getActivity());
            // The query is URL-encoded, so "pasta salad" is sent as page=pasta+salad, followed by
            // the parameters from BaseValues.
            post_url="http://" + CommonUtilities.SERVER_IP + "/app/grid.php?page="+ URLEncoder.encode(query)+"&type=search"+mBaseValues.append_UrlParameters();
            // Cancelling the earlier task makes its parse loop stop at the next isCancelled check,
            // and AsyncTask skips onPostExecute for a cancelled task, so only the newest search
            // reaches the UI.
            if (my_json_obj!=null){
                my_json_obj.cancel(true);
            }
            my_json_obj = new json_async();
            // Runs on the thread pool, so this task does not wait behind other AsyncTasks on the
            // serial executor.
            my_json_obj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return true;
    }

    public class json_async extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            try {
                // Branch order matters: a fatal error hides the progress view only; then
                // jsonempty, then nullpointer_ex, and only then the results list is used.
                if (fatalerror_ex == 0) {
                    ((SearchActivity)getActivity()).my_progress.setVisibility(View.INVISIBLE);
                    if (jsonempty == 1) {
                        ((SearchActivity)getActivity()).my_progress.setVisibility(View.INVISIBLE);
                        new AlertDialog.Builder(activity_context)
                                .setTitle("Oooops")
                                .setCancelable(true)
                                .setMessage("Sorry.. No Recipes! :(")                                  .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Every "no recipes" dialog leaves the search screen when OK is
                                // pressed.
                                getActivity().onBackPressed();
                            }
                        })
                                .show();
                    } else {
                        // The flag is reset to 0 here because it is not cleared in onPreExecute;
                        // without the reset the next search would show this dialog again.
                        if (nullpointer_ex == 1) {
                            nullpointer_ex = 0;
                            new AlertDialog.Builder(activity_context)
                                    .setTitle("Oooops")
                                    .setCancelable(true)
                                    .setMessage("Sorry.. No Recipes! :(")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().onBackPressed();
                                        }
                                    })
                                    .show();
                            Log.e("Sorry", "No results Found");
                        } else {
                            try {
                                // An empty list here means the reply parsed without error but held
                                // no recipes.
                                if (list.size() > 0) {
                                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                                    intent.putExtra(DetailsActivity.RECIPE, search_recipe);
                                    // Sends the whole list with the first recipe, so the details
                                    // screen has both the current recipe and the others.
                                    intent.putExtra(DetailsActivity.RECIPE_LIST, list);
                                    intent.putExtra("from_search", "1");
                                    Log.e("MainFragment", search_recipe.getTitle() + " selected recipe");
                                    getActivity().startActivity(intent);
                                } else {
                                    new AlertDialog.Builder(activity_context)
                                            .setTitle("Oooops")
                                            .setCancelable(true)
                                            .setMessage("Sorry.. No Recipes! :(")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getActivity().onBackPressed();
                                                }
                                            })
                                            .show();
                                }
                                Log.e("Results", "Working");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((SearchActivity)getActivity()).my_progress.setVisibility(View.INVISIBLE);
                            // Tested after the list branch, so it can show its dialog in addition
                            // to the one above when no non-empty recipes array has been seen.
                            if (markerjarray==0){
                                new AlertDialog.Builder(activity_context)
                                        .setTitle("Oooops")
                                        .setCancelable(true)
                                        .setMessage("Sorry.. No Recipes! :(")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                getActivity().onBackPressed();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                } else {
                    // Hiding the progress view is wrapped so that a missing activity or view at
                    // this point is ignored quietly.
                    try {
                        ((SearchActivity)getActivity()).my_progress.setVisibility(View.INVISIBLE);
                    }catch (Exception e){

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            ((SearchActivity)getActivity()).my_progress.setVisibility(View.VISIBLE);
            // A new list per search keeps the Intent from an earlier search from sharing the list
            // this parse fills.
            list=new ArrayList<Recipe>();
            jsonempty = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                HttpResponse httpResponse;
                String json;
                JSONObject jObj;
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpGet http_get = new HttpGet(post_url);
                    httpResponse = httpClient.execute(http_get);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    InputStream is = httpEntity.getContent();
                    // The reply is decoded as ISO-8859-1 line by line, with a newline added back
                    // after each line; a buffer of 8 characters is used.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    json = sb.toString();
                    jObj = new JSONObject(json);
                    // Throws JSONException if the key is missing, leaving jarray at its earlier
                    // value for the handler below.
                    jarray = jObj.getJSONArray("recipes");
                    if (jarray.length() > 0){
                        markerjarray=1;
                    }

                    // Caps the parse at ten recipes, e.g. 25 results give 10 and 4 results give 4.
                    int max_result = 10;
                    if (jarray.length()<max_result){
                        max_result=jarray.length();
                    }
                    // isCancelled is checked on each pass so that a newer submit stops this parse
                    // early.
                    for (int i = 0; i < max_result && !isCancelled(); i++) {
                        JSONObject c = jarray.getJSONObject(i);
                        Recipe mRecipe = new Recipe();
                        mRecipe.setBackgroundImageUrl(c.getString("img"));
                        mRecipe.setCardImageUrl(c.getString("img"));
                        mRecipe.setRecipeUrl(c.getString("code"));
                        mRecipe.setShort_code(c.getString("code"));
                        // Single quotes are removed from the name, e.g. "Mom's Pie" becomes "Moms
                        // Pie".
                        mRecipe.setTitle(c.getString("name").replaceAll("'", ""));
                        try {
                            tags.add(c.getString("tags"));
                        } catch (Exception e) {
                            tags.add("");
                        }
// Load directions
                        try {
                            // A missing "directions" array skips setDirections; a bad single entry
                            // is skipped while the rest are kept.
                            ArrayList<String> mDiArrayList = new ArrayList<String>();
                            JSONArray mDirectionsArray = c.getJSONArray("directions");
                            for (int zz = 0; zz < mDirectionsArray.length(); zz++) {
                                try {
                                    mDiArrayList.add(mDirectionsArray.getString(zz));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mRecipe.setDirections(mDiArrayList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

// load Ingredients
                        try {
                            JSONArray mIngredientsArray = c.getJSONArray("ingredients");
                            ArrayList<String> mDiArrayList = new ArrayList<String>();
                            for (int zz = 0; zz < mIngredientsArray.length(); zz++) {
                                try {
                                    mDiArrayList.add(mIngredientsArray.getString(zz));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mRecipe.setIngredients(mDiArrayList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

// load Duration
                        try {
                            // Missing duration becomes "unknown" so the recipe is still added.
                            mRecipe.setDuration(c.getString("duration"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            mRecipe.setDuration("unknown");
                        }

// load Serves
                        try {
                            // "0" and missing values both become "- servings"; "4" becomes "4
                            // servings". Calories below follow the same rule.
                            if (c.getString("serves").equals("0")) {
                                mRecipe.setServings("- servings");
                            } else {
                                mRecipe.setServings(c.getString("serves") + " servings");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mRecipe.setServings("- servings");
                        }

// Load Calories
                        try {
                            if (c.getString("calorie").equals("0")) {
                                mRecipe.setCalorieValue("- calories");
                            } else {
                                mRecipe.setCalorieValue(c.getString("calorie") + " calories");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mRecipe.setCalorieValue("- calories");
                        }

// Load Favorite count
                        try {
                            // A missing or non-numeric favcount falls back to 0.
                            mRecipe.setFavCount(Integer.parseInt(c.getString("favcount")));
                        } catch (Exception e) {
                            e.printStackTrace();
                            mRecipe.setFavCount(0);
                        }
                        // Only the first recipe is kept as the one opened on the details screen.
                        if (i == 0) {
                            search_recipe = mRecipe;
                        }
                        list.add(mRecipe);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    nullpointer_ex = 1;
                    return null;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                } catch (ClientProtocolException e) {
                    nullpointer_ex = 1;
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    nullpointer_ex = 1;
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                    // A null jarray means no recipes array was ever stored, and this is reported
                    // as an empty result rather than as an error.
                    if (jarray == null) {
                        jsonempty = 1;
                        return null;
                    }
                    nullpointer_ex = 1;
                    return null;
                } catch (Exception e) {
                    nullpointer_ex = 1;
                    return null;
                }

            }catch (Exception e) {
                // Reached only when an exception escapes the inner catch blocks; the flag routes
                // onPostExecute to its hide-progress-only branch.
                fatalerror_ex = 1;
                Log.e("Error","Error");
                e.printStackTrace();
                return null;
            }
            return null;
        }
    }
}
