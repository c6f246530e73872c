/*
 * Feeds the import tutorial pager. The page count is the length of the slider's tutorialTitles,
 * and each page is a PageFragment that carries only its position. When its view is created, the
 * page reads the picture, title and details at that position from the hosting Tutorial_Slider, so
 * tutorialImages and tutorialDetails need at least as many entries as tutorialTitles.
 */
package com.garrivia.cookbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One page per import tutorial step: the step's picture, title and details. */
public class TutorialPagerAdapter extends FragmentStatePagerAdapter {
	private final Tutorial_Slider slider;

	public TutorialPagerAdapter(Tutorial_Slider slider, FragmentManager fm) {
		super(fm);
		this.slider = slider;
	}

	@Override
	public int getCount() {
		return slider.tutorialTitles.length;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment page = new PageFragment();
		Bundle args = new Bundle();
		// Only the position goes into the arguments, which are restored with the fragment; the
		// texts are read again from the activity each time.
		args.putInt("position", position);
		page.setArguments(args);
		return page;
	}

	public static class PageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The cast requires the page to be shown inside a Tutorial_Slider.
			Tutorial_Slider slider = (Tutorial_Slider) getActivity();
			int position = getArguments().getInt("position");
			LinearLayout page = new LinearLayout(slider);
			page.setOrientation(LinearLayout.VERTICAL);
			page.setGravity(Gravity.CENTER);
			ImageView picture = new ImageView(slider);
			picture.setImageResource(slider.tutorialImages.getResourceId(position, 0));
			TextView title = new TextView(slider);
			title.setTextSize(22);
			title.setGravity(Gravity.CENTER);
			title.setText(slider.tutorialTitles[position]);
			TextView details = new TextView(slider);
			details.setGravity(Gravity.CENTER);
			details.setText(slider.tutorialDetails[position]);
			page.addView(picture);
			page.addView(title);
			page.addView(details);
			return page;
		}
	}
}
