/*
 * Shows a recipe's directions one step per page in a ViewFlipper, with a background image behind
 * them. onCreateView reads the Recipe from the host intent, starts json_async, and loads the
 * background through Picasso into a leanback BackgroundManager target. json_async fetches the
 * directions JSON on a worker thread, unless the intent marks the recipe as coming from search. It
 * then stores the list on the recipe and builds the pages on the UI thread. json_async2 follows
 * the same pattern from another endpoint, and both tasks report failure through the shared
 * nullpointer_ex flag, which closes the screen.
 */
package com.garrivia.cookbook;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.app.BackgroundManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookModeFragment extends Fragment {

  public ProgressBar my_progress;
  Recipe mSelectedRecipe;
  Target mBackgroundTarget;
  ImageButton next_button, prev_button;
  ViewFlipper directions_viewFlipper;
  BaseValues mBaseValues;
  /**
   * nullpointer_ex is the failure flag that the background tasks set to 1 and onPostExecute
   * checks. Step navigation runs only while block is 0.
   */
  int nullpointer_ex = 0, block = 0;
  /**
   * Set to "1" from the intent extra to use the directions already on the recipe instead of
   * fetching them.
   */
  String from_search = "0";

  public static Typeface ing_getTypeface(Context mContext) {
    return Typeface.createFromAsset(mContext.getAssets(), "RobotoCondensed-Light.ttf");
  }

  public static Typeface title_getTypeface(Context mContext) {
    return Typeface.createFromAsset(mContext.getAssets(), "RobotoCondensed-Regular.ttf");
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mBaseValues = new BaseValues(getActivity());
    View rootview = inflater.inflate(R.layout.cook_mode, container, false);
    // The recipe arrives serialized under the key held in R.string.recipe. If that extra is
    // missing, the value is null and the getTitle call below throws.
    mSelectedRecipe = (Recipe) getActivity().getIntent().getSerializableExtra(getResources().getString(R.string.recipe));

    if (getActivity().getIntent().hasExtra("from_search")) {
      from_search = getActivity().getIntent().getStringExtra("from_search");
    }

    next_button = (ImageButton) rootview.findViewById(R.id.next_button);
    prev_button = (ImageButton) rootview.findViewById(R.id.previous_button);
    TextView recipe_txt = (TextView) rootview.findViewById(R.id.title_recipe);
    my_progress = (ProgressBar) rootview.findViewById(R.id.my_progress);

    recipe_txt.setText(mSelectedRecipe.getTitle());
    recipe_txt.setTypeface(ing_getTypeface(getActivity()));

    directions_viewFlipper = (ViewFlipper) rootview.findViewById(R.id.viewFlipper_directions);
    // execute runs onPreExecute right away on the UI thread, so my_progress must already be bound
    // above.
    new json_async().execute();

    BackgroundManager backgroundManager = BackgroundManager.getInstance(getActivity());
    backgroundManager.attach(getActivity().getWindow());
    // updateBackground loads into this target, which wraps the BackgroundManager attached to the
    // window just above.
    mBackgroundTarget = new PicassoBackgroundManagerTarget(backgroundManager);
    updateBackground(mSelectedRecipe.getBackgroundImageURI());

    return rootview;
  }

  /**
   * Slides the next page in from the right. ViewFlipper wraps from the last step back to the
   * first. CookModeActivity also calls this for D-pad right.
   */
  public void next_button_action() {
    if (block == 0) {
      directions_viewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right);
      directions_viewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left);
      directions_viewFlipper.showNext();
    }
  }

  /**
   * Mirrors next_button_action: slides the previous page in from the left, wrapping from the first
   * step to the last.
   */
  public void previous_button_action() {
    if (block == 0) {
      directions_viewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_left);
      directions_viewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right);
      directions_viewFlipper.showPrevious();
    }
  }

  /**
   * Fetches directions for mSelectedRecipe on a worker thread, then builds the step pages. Each
   * run needs a new instance, since an AsyncTask executes only once.
   */
  public class json_async extends AsyncTask<Void, Void, Void> {

    @Override protected void onPreExecute() {
      my_progress.setVisibility(View.VISIBLE);
    }

    @Override protected void onPostExecute(Void as) {
      try {
        // On success, one page is built per direction, numbered from 1. When from_search is "1",
        // nothing was fetched and the recipe's existing directions are used.
        if (nullpointer_ex == 0) {
          int step_counter = 1;
          int step_total = mSelectedRecipe.getDirections().size();
          for (String dir_text : mSelectedRecipe.getDirections()) {
            // Upper-cases the first character. An empty direction throws here, and the catch below
            // then stops the remaining steps from being added.
            dir_text = dir_text.substring(0, 1).toUpperCase() + dir_text.substring(1);

            View cus_view = View.inflate(getActivity(), R.layout.directions_layout, null);
            TextView dir_single_text = (TextView) cus_view.findViewById(R.id.directions);
            TextView dir_step_count = (TextView) cus_view.findViewById(R.id.step_count);
            // Each !!!a! marker in the text becomes a line break followed by a blank line.
            dir_single_text.setText(dir_text.replace("!!!a!", "\r\n\n"));
            // Example: with 5 directions, the third page reads STEP 3/5.
            dir_step_count.setText("STEP " + step_counter + "/" + step_total);

            directions_viewFlipper.addView(cus_view);
            step_counter++;
          }

          // Listeners are attached here, after the pages exist, and only on the success path.
          next_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              next_button_action();
            }
          });

          prev_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              previous_button_action();
            }
          });

        } else {
          // On failure, the host screen is closed as if Back were pressed.
          getActivity().onBackPressed();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Runs on both paths, including after a caught exception, so the spinner is hidden and the
      // buttons are shown either way.
      my_progress.setVisibility(View.INVISIBLE);
      next_button.setVisibility(View.VISIBLE);
      prev_button.setVisibility(View.VISIBLE);
    }

    @Override protected Void doInBackground(Void... params) {

      // Directions are fetched from the API unless the recipe was opened from search
      if (!from_search.equals("1")) {

        try {
          // Builds type=tvDir&page=<short code>, followed by the &-prefixed string from
          // append_UrlParameters, which is why that variant is used here.
          String post_url = getString(R.string.main_url) + "?type=tvDir&" + "page=" + mSelectedRecipe.getShort_code() + mBaseValues.append_UrlParameters();
          Log.e("dir_url", post_url);
          try {
            URL url = new URL(post_url);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // An HTTP error status surfaces here as an IOException, which sets the failure flag.
            InputStream is = con.getInputStream();

            String json_string = readStream(is);

            JSONObject jObj = new JSONObject(json_string);

            ArrayList<String> dir_array_list = new ArrayList<String>();
            // The response must be an object holding a directions array of strings; a missing key
            // throws JSONException.
            JSONArray dir_jsonArray = jObj.getJSONArray("directions");

            for (int dir_i = 0; dir_i < dir_jsonArray.length(); dir_i++) {
              dir_array_list.add(dir_jsonArray.getString(dir_i));
            }

            // The recipe's directions are replaced only after the whole array is read, so a parse
            // error leaves the old list in place.
            mSelectedRecipe.setDirections(dir_array_list);
          } catch (NullPointerException e) {
            e.printStackTrace();
            nullpointer_ex = 1;
          } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException is the one branch that leaves nullpointer_ex at 0, so
            // onPostExecute still builds pages from whatever directions the recipe holds.
            e.printStackTrace();
          } catch (ClientProtocolException e) {
            nullpointer_ex = 1;
            e.printStackTrace();
          } catch (IOException e) {
            nullpointer_ex = 1;
            e.printStackTrace();
          } catch (JSONException e) {
            nullpointer_ex = 1;
            Log.e("JSON Parser", "Error parsing data " + e.toString());
          } catch (Exception e) {
            e.printStackTrace();
            nullpointer_ex = 1;
          }
        } catch (Exception e) {
          nullpointer_ex = 1;
          e.printStackTrace();
        }
      }

      return null;
    }
  }

  /**
   * Same UI-thread steps as json_async. The difference is that it always fetches, whatever
   * from_search says, and splits one direction text into pages itself.
   */
  public class json_async2 extends AsyncTask<Void, Void, Void> {

    @Override protected void onPreExecute() {
      my_progress.setVisibility(View.VISIBLE);
    }

    @Override protected void onPostExecute(Void as) {
      try {
        if (nullpointer_ex == 0) {
          int step_counter = 1;
          int step_total = mSelectedRecipe.getDirections().size();
          for (String dir_text : mSelectedRecipe.getDirections()) {
            dir_text = dir_text.substring(0, 1).toUpperCase() + dir_text.substring(1);

            View cus_view = View.inflate(getActivity(), R.layout.directions_layout, null);
            TextView dir_single_text = (TextView) cus_view.findViewById(R.id.directions);
            TextView dir_step_count = (TextView) cus_view.findViewById(R.id.step_count);
            dir_single_text.setText(dir_text.replace("!!!a!", "\r\n\n"));
            dir_step_count.setText("STEP " + step_counter + "/" + step_total);

            directions_viewFlipper.addView(cus_view);
            step_counter++;
          }

          next_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              next_button_action();
            }
          });

          prev_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              previous_button_action();
            }
          });

        } else {
          getActivity().onBackPressed();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      my_progress.setVisibility(View.INVISIBLE);
      next_button.setVisibility(View.VISIBLE);
      prev_button.setVisibility(View.VISIBLE);
    }

    @Override protected Void doInBackground(Void... params) {
      try {
        String post_url = getString(R.string.main_url_old) + "?rurl=" + mSelectedRecipe.getRecipeUrl() + mBaseValues.append_UrlParameters() +"&from=tvpageno=0&end=20";

        try {
          URL url = new URL(post_url);
          HttpURLConnection con = (HttpURLConnection) url.openConnection();

          InputStream is = con.getInputStream();

          String json_string = readStream(is);

          JSONObject jObj = new JSONObject(json_string);
          ArrayList<String> dir_array_list = new ArrayList<String>();
          JSONArray jarray = jObj.getJSONArray("recipe");
          // Takes the object fourth from the end of the recipe array. With fewer than four entries
          // this throws, and the catches set the failure flag.
          JSONObject c1 = jarray.getJSONObject(jarray.length() - 4);

          // Adding a break after every period lets the split below yield one sentence per element.
          String details = c1.getString("direction").replace(".", ".\r\n\n");

          // String.split drops trailing empty strings, so the break after the final period adds no
          // empty element.
          String[] mDirectionsArray = details.split("\r\n\n");

          // Pair up consecutive sentences into one step each
          int j = 0;
          for (int i = 0; i < mDirectionsArray.length; i++) {
            String temp = "";
            if (mDirectionsArray[i] != null) {
              temp = temp + mDirectionsArray[i];
            }
            // This second increment makes each pass consume two sentences. Example: [Mix., Bake.,
            // Serve.] gives Mix. plus Bake. as step 1 and Serve. alone as step 2.
            i++;
            // With an odd count, the last read runs past the end. The exception is caught and that
            // step keeps its single sentence.
            try {
              if (mDirectionsArray[i] != null) {
                temp = temp + "\r\n\n" + mDirectionsArray[i];
              }
            } catch (Exception e) {
              e.printStackTrace();
            }

            // j always equals the list size at this point, so add(j, temp) appends in order.
            dir_array_list.add(j, temp);
            j++;
          }

          mSelectedRecipe.setDirections(dir_array_list);
        } catch (NullPointerException e) {
          e.printStackTrace();
          nullpointer_ex = 1;
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        } catch (ClientProtocolException e) {
          nullpointer_ex = 1;
          e.printStackTrace();
        } catch (IOException e) {
          nullpointer_ex = 1;
          e.printStackTrace();
        } catch (JSONException e) {
          nullpointer_ex = 1;
          Log.e("JSON Parser", "Error parsing data " + e.toString());
        } catch (Exception e) {
          e.printStackTrace();
          nullpointer_ex = 1;
        }
      } catch (Exception e) {
        nullpointer_ex = 1;
        e.printStackTrace();
      }

      return null;
    }
  }

  /**
   * Reads the whole stream line by line, appending "\n" after each, using the platform's default
   * charset. It returns null if reading fails before the text is built, and closes the reader in
   * finally.
   */
  private String readStream(InputStream in) {
    BufferedReader reader = null;
    String json_string = null;
    try {

      reader = new BufferedReader(new InputStreamReader(in));
      StringBuilder sb = new StringBuilder();
      String line = "";
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
      json_string = sb.toString();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return json_string;
  }

  /**
   * Loads the image at uri, center-cropped to 450 by 600 pixels, into mBackgroundTarget. A null
   * uri throws inside the try and is only logged.
   */
  protected void updateBackground(URI uri) {

    DisplayMetrics mMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

    try {
      Picasso.with(getActivity()).load(uri.toString()).centerCrop().resize(450, 600).into(mBackgroundTarget);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
