/*
 * Logs a FlurryAgent event naming each selected page, reading its title from the slider's
 * tutorialTitles, so the position must index that array. The scrolling callbacks do nothing.
 */
package com.garrivia.cookbook;

import android.support.v4.view.ViewPager;

import com.flurry.android.FlurryAgent;

/** Logs each import tutorial page the user reaches. */
public class TutorialPageChangeListener implements ViewPager.OnPageChangeListener {
	private final Tutorial_Slider slider;

	public TutorialPageChangeListener(Tutorial_Slider slider) {
		this.slider = slider;
	}

	@Override
	public void onPageSelected(int position) {
		FlurryAgent.logEvent("Import tutorial: " + slider.tutorialTitles[position]);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
