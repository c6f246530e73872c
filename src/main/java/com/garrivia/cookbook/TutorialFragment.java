/*
 * Shows a swipeable tutorial of seven drawable images in a ViewPager through
 * FullScreenImageAdapter and records in shared preferences when the last page is selected. The
 * back key clears the back stack and returns to HomeFragment.
 */
package com.garrivia.cookbook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class TutorialFragment extends SherlockFragment {

	ProgressDialog pd;
	List<Integer> imagePaths = new ArrayList<Integer>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.tutorial, container, false);

		ViewPager myviewpager = (ViewPager) rootView.findViewById(R.id.pager);
		
		FlurryAgent.logEvent("Tutorial Page");

		// Insertion order is page order, so index 6 is the last image.
		imagePaths.add(R.drawable.cookbookguide);
		imagePaths.add(R.drawable.favs);
		imagePaths.add(R.drawable.sidebar);
		imagePaths.add(R.drawable.search);
		imagePaths.add(R.drawable.addfav);
		imagePaths.add(R.drawable.listshop);
		imagePaths.add(R.drawable.finals);

		
		myviewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {

				// Reaching the seventh page marks the tutorial as seen; the preferences file is
				// named after the package, and commit writes the value synchronously.
				if (position == 6) {

					SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
					prefs.edit().putInt("tutorial", 1).commit();
				}

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		myviewpager.setAdapter(new FullScreenImageAdapter(getActivity(),
				imagePaths));

		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Acting on ACTION_UP only runs this once per press; the back stack is cleared
				// before HomeFragment replaces the content, and the title and home tile are reset.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					// handle back button's click listener

					Fragment fragment = new HomeFragment();

					FragmentManager fragmentManager = getFragmentManager();

					getFragmentManager().popBackStack(null,
							FragmentManager.POP_BACK_STACK_INCLUSIVE);

					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, fragment).commit();

					getActivity()
							.setTitle(((MainActivity) getActivity())
									.navMenuTitles[0]);

					((MainActivity) getActivity()).setHomeTileChecked();

					return true;
				}
				return false;
			}
		});

		return rootView;

	}

	
}
