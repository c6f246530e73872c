/*
 * Builds a leanback details screen for a recipe from the launching intent, in one of two modes
 * chosen by the "from_search" extra. In normal mode onCreate sets up the overview presenter and
 * the recipe's background; DetailRowBuilderTask then loads the poster and picks a view action plus
 * an add- or remove-favourite action on a worker thread, and its onPostExecute assembles the
 * overview row followed by a shuffled related-recipes row. In search mode no overview row is
 * built, a bundled background and the browse title are used, and the recipe list becomes the only
 * row. Clicking a card or the view action opens FinalPageActivity; the favourite actions update
 * the shared favClass list and the recipe's counters, and send a request through json_post.
 */
package com.garrivia.cookbook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.app.BackgroundManager;
import android.support.v17.leanback.app.DetailsFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.DetailsOverviewRow;
import android.support.v17.leanback.widget.DetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.util.DisplayMetrics;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VideoDetailsFragment extends DetailsFragment {
    private static final String TAG = "VideoDetailsFragment";

    /**
     * Intent extra key under which the launching activity supplies the selected recipe.
     */
    private static final String RECIPE = "Recipe";
    public static final String RECIPE_LIST = "RecipeList";

    /**
     * Action ids compared in onActionClicked; onCreate creates each action object once with one of
     * these ids.
     */
    private static final int ADD_TO_FAVS = 2;
    private static final int VIEW_RECIPE = 1;
    private static final int UN_FAVS = 3;

    ArrayObjectAdapter adapter;
    BaseValues mBaseValues;
    /**
     * Written on the worker thread in doInBackground and later changed by action clicks on the
     * main thread; it is only assigned in normal mode.
     */
    DetailsOverviewRow row;
    //actions
    Action view_action;
    Action fav_action;
    Action remove_action;
    
    /**
     * Upper bound on the number of related cards; onPostExecute lowers it to the list size when
     * fewer recipes exist.
     */
    private int NUM_COLS = 10;

    private Target mBackgroundTarget;
    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    private static final int DETAIL_THUMB_WIDTH = 274;
    private static final int DETAIL_THUMB_HEIGHT = 274;
    /**
     * "1" selects search mode throughout this class; any other value, including this default,
     * selects the normal details mode.
     */
    String from_search = "0";

    private Recipe mSelectedRecipe;
    /**
     * Related recipes, or search results in search mode, read from the intent under RECIPE_LIST.
     */
    private ArrayList<Recipe> relatedList;

    private DetailsOverviewRowPresenter mDorPresenter;
    private DetailRowBuilderTask mDetailRowBuilderTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate DetailsFragment");
        super.onCreate(savedInstanceState);

        //creating actions
        view_action = new Action(VIEW_RECIPE,getResources().getString(R.string.view_recipe));
        fav_action = new Action(ADD_TO_FAVS,getResources().getString(R.string.fav_button_title));
        remove_action = new Action(UN_FAVS,getResources().getString(R.string.un_fav_button_title));

        if(getActivity().getIntent().hasExtra("from_search"))
        {
            from_search = getActivity().getIntent().getStringExtra("from_search");
        }

        mBaseValues = new BaseValues(getActivity());

        //creating default recipe
        mSelectedRecipe = (Recipe) getActivity().getIntent().getSerializableExtra(RECIPE);

        // Sets background
        BackgroundManager bgManager = BackgroundManager.getInstance(getActivity());
        // The manager must be attached to the window before any background is set on it.
        bgManager.attach(getActivity().getWindow());

        mDefaultBackground = getResources().getDrawable(R.drawable.default_background);
        // Kept in a field because Picasso holds targets only weakly, so a local target could be
        // collected before the image arrives.
        mBackgroundTarget = new PicassoBackgroundManagerTarget(bgManager);

        mMetrics = new DisplayMetrics();
        // Screen size in pixels, used so that background images are resized to fill the whole
        // display.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        Log.e(TAG,"Details started");

        if(!from_search.equals("1"))
        {
            //presenters
            mDorPresenter = new DetailsOverviewRowPresenter(new DetailsDescriptionPresenter());

            // The name has to match the transition name of the shared view in the launching
            // activity.
            mDorPresenter.setSharedElementEnterTransition(getActivity(), DetailsActivity.SHARED_ELEMENT_NAME);

            // Updates background
            updateBackground(mSelectedRecipe.getBackgroundImageURI());
        }

        else
        {
            Log.e("details page", "from search");

            setBadgeDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_launcher));

            setTitle(getString(R.string.browse_title));

            // Search mode uses a bundled drawable instead of the recipe's own background URI.
            updateBackground_native();
        }

        //related posts
        try {
            // The cast checks only the raw ArrayList type and does not check the element types; if
            // it fails, the exception is logged and relatedList keeps its previous value.
            relatedList = (ArrayList<Recipe>) getActivity().getIntent().getSerializableExtra(RECIPE_LIST);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // execute returns the task as a plain AsyncTask, hence the cast; the task is kept so
        // onDestroy can cancel it.
        mDetailRowBuilderTask = (DetailRowBuilderTask) new DetailRowBuilderTask().execute(mSelectedRecipe);
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    @Override
    public void onDestroy() {
        // Cancelling means onPostExecute will not run after the fragment is destroyed. A stopped
        // fragment keeps its task, as onCreate does not run again when it comes back.
        mDetailRowBuilderTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Loads the image center-cropped to the full screen size into the background target, with the
     * default drawable as the error image; a null URI makes toString throw, and the catch logs
     * that.
     */
    protected void updateBackground(URI uri) {
        Log.d(TAG, "uri" + uri);
        Log.d(TAG, "metrics" + mMetrics.toString());
        try {
            Picasso.with(getActivity())
                    .load(uri.toString())
                    .centerCrop()
                    .resize(mMetrics.widthPixels, mMetrics.heightPixels)
                    .error(mDefaultBackground)
                    .into(mBackgroundTarget);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void updateBackground_native() {
        try {
            Picasso.with(getActivity())
                    .load(R.drawable.cookbook_background_white)
                    .centerCrop()
                    .resize(mMetrics.widthPixels, mMetrics.heightPixels)
                    .error(mDefaultBackground)
                    .into(mBackgroundTarget);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A one-way GET that reports a favourite toggle for a single recipe; the response is
     * discarded, and the pre- and post-execute hooks do nothing.
     */
    public class json_post extends AsyncTask<Void,Void,Void> {
        Recipe mSelectedRecipe;

        public json_post(Recipe mSelectedRecipe) {
            this.mSelectedRecipe = mSelectedRecipe;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void as) {

        }

        @Override
        protected Void doInBackground(Void... params) {

            HttpGet http_get;
            try
            {
                DefaultHttpClient mHttpClient = new DefaultHttpClient();
                // The URL is main_url, then "?type=favourite&page=" with the recipe's short code,
                // then whatever BaseValues appends; the same request is sent for both adding and
                // removing.
                http_get = new HttpGet(getString(R.string.main_url)+"?type=favourite&page="+mSelectedRecipe.getShort_code()+mBaseValues.append_UrlParameters());
                mHttpClient.execute(http_get);
                // Releases the client's connections, but only after a successful execute, since an
                // exception skips this line.
                mHttpClient.getConnectionManager().shutdown();
            }

            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            catch(Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Reacts only to Recipe items; clicks on anything else are ignored.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {

        //item click listener
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

            if(item instanceof Recipe)
            {
                Recipe recipe = (Recipe) item;

                Intent intent = new Intent(getActivity(),FinalPageActivity.class);
                intent.putExtra(getResources().getString(R.string.recipe),recipe);
                intent.putExtra(getResources().getString(R.string.should_start), true);

                if(from_search.equals("1"))
                {
                    intent.putExtra("from_search", "1");
                }

                startActivity(intent);
            }
        }
    }

    private class DetailRowBuilderTask extends AsyncTask<Recipe, Integer, DetailsOverviewRow> {
        @Override
        protected DetailsOverviewRow doInBackground(Recipe... recipes) {
            // Reassigns the fragment's field from the task argument, which onCreate passes in from
            // that same field.
            mSelectedRecipe = recipes[0];
            Log.e(TAG,"Details img load");

            try
            {
                // In search mode nothing is built here, and the field row is returned as it
                // stands.
                if(!from_search.equals("1"))
                {
                    row = new DetailsOverviewRow(mSelectedRecipe);
                    try {
                        // get() blocks until the image is ready, so it may only run on this worker
                        // thread; any failure falls back to the icon drawable.
                        Bitmap poster = Picasso.with(getActivity())
                                .load(mSelectedRecipe.getCardImageUrl())
                                .resize(Utils.convertDpToPixel(getActivity().getApplicationContext(), 500), Utils.convertDpToPixel(getActivity().getApplicationContext(), 500))
                                .centerCrop()
                                .error(R.drawable.app_icon_your_company)
                                .get();
                        row.setImageBitmap(getActivity(), poster);
                    } catch (Exception e1) {
                        row.setImageDrawable(getResources().getDrawable(R.drawable.app_icon_your_company));
                        e1.printStackTrace();
                    }
                    row.addAction(0, view_action);

                    //get favourites
                    boolean fav = false;
                    try {
                        // Looks for the recipe in the shared favourites list by short code; any
                        // exception during the scan leaves fav false.
                        for (Recipe mR : favClass.fav_list) {
                            if (mR.getShort_code().equals(mSelectedRecipe.getShort_code())) {
                                fav = true;
                                break;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    if(!from_search.equals("1")) {
                        // The add action appears only when both the recipe's own flag is 0 and the
                        // shared list lacks it; otherwise slot 1 holds the remove action.
                        if (mSelectedRecipe.getFav_check() == 0 && !fav)
                            row.addAction(1, fav_action);
                        else
                            row.addAction(1, remove_action);
                    }

                }
            }
            catch (OutOfMemoryError e1) {
                e1.printStackTrace();

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            Log.e(TAG,"Details img complete");
            return row;
        }

        @Override
        protected void onPostExecute(DetailsOverviewRow detailRow) {

            //ui part
            if(!from_search.equals("1"))
            {
                // Chooses a presenter by row class: the overview row gets mDorPresenter, and list
                // rows get a ListRowPresenter.
                ClassPresenterSelector ps = new ClassPresenterSelector();

                mDorPresenter.setBackgroundColor(getResources().getColor(R.color.detail_background));
                mDorPresenter.setStyleLarge(true);
                mDorPresenter.setOnActionClickedListener(new OnActionClickedListener() {
                    @Override
                    public void onActionClicked(Action action) {

                        //start view activity
                        if(action.getId() == VIEW_RECIPE)
                        {
                            Intent intent = new Intent(getActivity(),FinalPageActivity.class);
                            intent.putExtra(getResources().getString(R.string.recipe),mSelectedRecipe);
                            intent.putExtra(getResources().getString(R.string.should_start), true);

                            if(from_search.equals("1"))
                            {
                                intent.putExtra("from_search", "1");
                            }

                            startActivity(intent);
                        }

                        //add to favs
                        else if(action.getId() == ADD_TO_FAVS)
                        {
                            //add to favourites
                            mSelectedRecipe.setFav_check(1);

                            //send favourite request
                            new json_post(mSelectedRecipe).execute();

                            // Puts the recipe at the front of the shared list, then swaps the
                            // action in slot 1 so the button now offers removal.
                            favClass.fav_list.add(0, mSelectedRecipe);
                            mSelectedRecipe.incrFavCount();
                            row.removeAction(fav_action);
                            row.addAction(1,remove_action);
                            // Index 0 is the overview row, so only that row is rebound to show the
                            // swapped action.
                            adapter.notifyArrayItemRangeChanged(0, 1);
                        }

                        //unfav action
                        else if(action.getId() == UN_FAVS)
                        {
                            mSelectedRecipe.setFav_check(0);

                            //send favourite request
                            new json_post(mSelectedRecipe).execute();

                            try {
                                for (Recipe mR : favClass.fav_list) {
                                    if (mR.getShort_code().equals(mSelectedRecipe.getShort_code())) {
                                        favClass.fav_list.remove(mR);
                                        // Breaking right after remove stops the for-each from
                                        // advancing over a list that has just been changed, which
                                        // would otherwise throw ConcurrentModificationException.
                                        break;
                                    }
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }

                            mSelectedRecipe.decrFavCount();
                            row.removeAction(remove_action);
                            row.addAction(1,fav_action);
                            adapter.notifyArrayItemRangeChanged(0,1);
                        }
                    }
                });
                ps.addClassPresenter(DetailsOverviewRow.class, mDorPresenter);
                ps.addClassPresenter(ListRow.class, new ListRowPresenter());
                adapter = new ArrayObjectAdapter(ps);
                adapter.add(detailRow);

                String[] subcategories = {
                        getString(R.string.related_recipes)
                };
                // Shuffles in place, so a different subset and order can appear on each visit.
                Collections.shuffle(relatedList);

                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter());
                // With 4 related recipes NUM_COLS drops from 10 to 4; with 15 it stays 10, so only
                // the first ten after shuffling are considered.
                if(relatedList.size()<NUM_COLS)
                {
                    NUM_COLS = relatedList.size();
                }

                for (int j = 0; j < NUM_COLS; j++) {
                    //skip the selected recipe itself
                    if(!from_search.equals("1")) {
                        // Compares by short code, so the row shows one card fewer when the
                        // selected recipe falls among the first NUM_COLS.
                        if (!relatedList.get(j).getShort_code().equals(mSelectedRecipe.getShort_code()))
                            listRowAdapter.add(relatedList.get(j));
                    }
                    else
                        listRowAdapter.add(relatedList.get(j));
                }

                HeaderItem header = new HeaderItem(0, subcategories[0]);
                adapter.add(new ListRow(header, listRowAdapter));
                // The adapter is handed to the fragment only after both rows are added.
                setAdapter(adapter);

                //end ui part
            }

            else
            {
                //directly add things
                ArrayObjectAdapter adapter_1 = new ArrayObjectAdapter(new ListRowPresenter());
                // Search mode needs only a list row, so this adapter uses a plain ListRowPresenter
                // without the overview presenter.
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter());
                if(relatedList.size()<NUM_COLS)
                {
                    NUM_COLS = relatedList.size();
                }

                // Results keep their given order, with no shuffle and no filtering, capped at
                // NUM_COLS.
                for (int j = 0; j < NUM_COLS; j++) {
                    listRowAdapter.add(relatedList.get(j));
                }
                HeaderItem header = new HeaderItem(0, "Search results");
                adapter_1.add(new ListRow(header, listRowAdapter));
                setAdapter(adapter_1);
            }
        }
    }
}
