/*
 * Shows one recipe taken from the hosting activity's intent: its title, its duration, a card image
 * loaded through Picasso, and its ingredients sorted alphabetically and laid out two to an
 * inflated row. The "from_search" string extra is copied into a field while the view is built, so
 * that the cook-mode button can pass it on to CookModeActivity together with the recipe and a true
 * start flag. Each typeface helper builds a new Typeface from an asset font on every call, so
 * every styled text view loads its font separately.
 */
package com.garrivia.cookbook;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class FinalFragment extends Fragment{
	
	/**
	 * Assigned in onCreateView from the extra keyed by the recipe string resource, and read again
	 * by the click listener, so the launching intent must always supply it.
	 */
	Recipe mSelectedRecipe;
	/**
	 * Stays "0" unless the intent carries a from_search extra; only the value "1" changes what the
	 * cook-mode button sends.
	 */
	String from_search = "0";
	
	public static Typeface ing_getTypeface(Context mContext)
	{
		return Typeface.createFromAsset(mContext.getAssets(), "RobotoCondensed-Light.ttf");
	}
	
	public static Typeface title_getTypeface(Context mContext)
	{
		return Typeface.createFromAsset(mContext.getAssets(), "RobotoCondensed-Regular.ttf");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootview = inflater.inflate(R.layout.fragment_final_new, container, false);
	    
	    mSelectedRecipe = (Recipe) getActivity().getIntent().getSerializableExtra(getResources().getString(R.string.recipe));
	    
	    if(getActivity().getIntent().hasExtra("from_search"))
	    {
	    	from_search = getActivity().getIntent().getStringExtra("from_search");
	    }
	    
	    TextView recipe_title = (TextView) rootview.findViewById(R.id.recipe_header);
	    recipe_title.setTypeface(title_getTypeface(getActivity()));
	    
	    TextView time_text = (TextView) rootview.findViewById(R.id.recipe_time);
	    time_text.setTypeface(ing_getTypeface(getActivity()));
	    
	    ImageView recipe_img = (ImageView) rootview.findViewById(R.id.recipe_img);
	    
	    LinearLayout ingredients_layout = (LinearLayout) rootview.findViewById(R.id.ingredients_list_1);
	    
	    Button cook_mode = (Button) rootview.findViewById(R.id.cook_mode_button);
	    
	    recipe_title.setText(mSelectedRecipe.getTitle());
	    
	    time_text.setText(mSelectedRecipe.getDuration());
	    
	    try
	    {
	    	// Resizes to 500 by 280 dp converted to pixels, then center-crops to fill that box,
	    	// and shows the error drawable if the load fails; the catch only covers exceptions
	    	// thrown while the request is being built.
	    	Picasso.with(getActivity()).load(mSelectedRecipe.getCardImageUrl()).resize(Utils.convertDpToPixel(getActivity(),500),Utils.convertDpToPixel(getActivity(),280)).centerCrop().error(R.drawable.app_icon_your_company).into(recipe_img);
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    
	    ArrayList<String> sortedArray = mSelectedRecipe.getIngredients();
	    
	    // Sorts in place by String natural order, so uppercase initials come before lowercase ones
	    // and the list returned by getIngredients is reordered too.
	    Collections.sort(sortedArray);
	    
	    int total_ingredients = sortedArray.size();
	    
	    //two ingredients per row
	    for(int i=0;i<total_ingredients;i++)
	    {
	    	View ingr_view = inflater.inflate(R.layout.ingredient_row, null);
	    	
	    	TextView txt = (TextView) ingr_view.findViewById(R.id.ingr_txt_1);
	    	txt.setTypeface(ing_getTypeface(getActivity()));
	    	
	    	TextView txt2 = (TextView) ingr_view.findViewById(R.id.ingr_txt_2);
	    	txt2.setTypeface(ing_getTypeface(getActivity()));
	    	
	    	String ingr_text = sortedArray.get(i);
	    	
	    	try
	    	{
	    		// Capitalizes the first character; an empty string makes substring(0,1) throw,
	    		// which is caught and leaves the text unchanged.
	    		ingr_text = ingr_text.substring(0,1).toUpperCase() + ingr_text.substring(1);
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    	txt.setText(ingr_text);
	    	// Each pass uses two items, this increment plus the loop's own. With 5 ingredients,
	    	// passes start at i = 0, 2 and 4; on the last pass i becomes 5, which is not below 5,
	    	// so the second field stays empty.
	    	i++;
	    	
	    	if(i<total_ingredients)
	    	{
	    		//consider the second field also
	    		String ingr_text2 = sortedArray.get(i);
	    		try
	    		{
	    			ingr_text2 = ingr_text2.substring(0,1).toUpperCase() + ingr_text2.substring(1);
	    		}
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    		txt2.setText(ingr_text2);
	    	}
	    	
	    	// Each pass adds exactly one row, so n ingredients give (n + 1) / 2 rows.
	    	ingredients_layout.addView(ingr_view);
	    }
	    
	    cook_mode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(),CookModeActivity.class);
				intent.putExtra(getResources().getString(R.string.recipe),mSelectedRecipe);
				intent.putExtra(getResources().getString(R.string.should_start), true);
				// Only "1" is forwarded; any other value sends no from_search extra at all.
				if(from_search.equals("1"))
			    {
					intent.putExtra("from_search", "1");
			    }	
				
				startActivity(intent);
			}
		});
	    	    
	    return rootview;
	}

}
