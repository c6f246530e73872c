/*
 * Shows full-screen tutorial pages in a ViewPager, one per integer in the given list, each
 * inflated fresh from the same layout. Both buttons on a page write tutorial=1 to the app's
 * private preferences, then finish the activity and start it again with its own intent. Only the
 * page at position 6 makes the OK button visible.
 */
package com.garrivia.cookbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {
	 
	private Activity _activity;
	/**
	 * Each entry is handed to setImageResource, so it must be a drawable resource ID. The list's
	 * size sets the page count.
	 */
	private List<Integer> _imagePaths; // image path
	private LayoutInflater inflater;
	
	public FullScreenImageAdapter(Activity activity,
			List<Integer> imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;
	}
 
	@Override
	public int getCount() {
		return this._imagePaths.size();
	}
 
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated root, so the layout's root must be a RelativeLayout
		// for destroyItem's cast.
		return view == object;
	}
 // instintiate frames
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.image_tutorial, container,
				false);
 
		ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
		ImageView btnClose = (ImageView) viewLayout.findViewById(R.id.imageDu1);
		ImageView btnOk = (ImageView) viewLayout.findViewById(R.id.imageok);
 
		// loading tutorial image
		imgDisplay.setImageResource(this._imagePaths.get(position));
		
		// close button click event
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = _activity.getSharedPreferences(_activity.getPackageName(), Context.MODE_PRIVATE);
				// commit() writes synchronously, so the flag is stored before the activity
				// finishes and restarts.
				prefs.edit().putInt("tutorial", 1).commit();
				
				// The intent is read before finish() so the restart reuses the same intent the
				// activity was launched with.
				Intent intent = _activity.getIntent();
				_activity.finish();
				_activity.startActivity(intent);
				
			}
		});
		
		// ok button click event
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = _activity.getSharedPreferences(_activity.getPackageName(), Context.MODE_PRIVATE);
				prefs.edit().putInt("tutorial", 1).commit();
				
				Intent intent = _activity.getIntent();
				_activity.finish();
				_activity.startActivity(intent);
			}
		});
		// Position 6 is the seventh page. On every other page the OK button keeps the visibility
		// set in the layout.
		if(position==6)
			{
			btnOk.setVisibility(View.VISIBLE);
			}
		container.addView(viewLayout);
		
		
		return viewLayout;
	}
 
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}
 
}
