/*
 * Presents a full-screen, title-less tutorial that the user swipes through in a ViewPager. The
 * image, title and detail arrays are loaded from resources into fields before TutorialPagerAdapter
 * and TutorialPageChangeListener are created with this activity. Back walks one page at a time
 * toward the first page and leaves the activity only from there.
 */
package com.garrivia.cookbook;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.flurry.android.FlurryAgent;

public class Tutorial_Slider extends FragmentActivity {
	TypedArray tutorialImages;
	String[] tutorialTitles;
	String[] tutorialDetails;
	private ViewPager pager;
	private PagerAdapter pagerAdapter;

	
	@Override
	public void onBackPressed() {
		// From page 0 Back leaves the activity; from any other page it steps back one, so page 2
		// goes to page 1.
		if (pager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			{
				// These calls must precede setContentView, because window features cannot be
				// requested once content is set.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(
						android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
						android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_tutorial__slider);

		// All three arrays are loaded before the adapter exists, so they are filled before the
		// pager first asks for pages.
		tutorialImages = getResources().obtainTypedArray(R.array.tutorial_weps);
		tutorialTitles = getResources().getStringArray(R.array.tutorials_title);
		tutorialDetails = getResources().getStringArray(
				R.array.tutorials_details);
		
		try {
			FlurryAgent.logEvent("Import tutorial");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Initiate the Views
		pager = (ViewPager) findViewById(R.id.pager);

		// Creating an Adapter
		pagerAdapter = new TutorialPagerAdapter(this,
				getSupportFragmentManager());
		// The adapter is attached before the listener, so the pager has pages when page changes
		// start being reported.
		pager.setAdapter(pagerAdapter);

		// Assign PageChangeListener to Tutorials_View_Pager
		pager.setOnPageChangeListener(new TutorialPageChangeListener(this));
	}

}
