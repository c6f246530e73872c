/*
 * Fills a grid with cards that pair an image, fetched through ImageLoader from resource_array,
 * with a description from desc_values in a shared typeface. Each position reads the same index in
 * both arrays, and the reported size is the count passed in.
 */
package com.garrivia.cookbook;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class WhatImageAdapter extends BaseAdapter {
	private Context context;
	private final String[] desc_values;
	private final String[] resource_array;
	private final int count;


	public WhatImageAdapter(Context context, String[] resource_array, String[] desc_values, int count) {
		this.context = context;
		// count must not exceed either array's length.
		this.desc_values = desc_values;
		this.resource_array = resource_array;
		this.count = count;

	}

	/**
	 * Created on the first getView call and reused for every later card.
	 */
	ImageLoader imgLoader;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (imgLoader == null){

			imgLoader  = new ImageLoader(context);
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Each call inflates a fresh card; convertView is not reused.
		View gridView = inflater.inflate(R.layout.what_to_card, null);

		// set value into textview
		TextView desc_text = (TextView) gridView
				.findViewById(R.id.what_text_res);

		ImageView imageView = (ImageView) gridView.findViewById(R.id.what_img_res);

		// Hands this position's path to ImageLoader together with a drawable resource id and the
		// target view.
		imgLoader.DisplayImage(resource_array[position], R.drawable.arabic, imageView);

		desc_text.setText(desc_values[position]);

		desc_text.setTypeface(getTypeface(context));

		return gridView;
	}

	/**
	 * Static, so one Typeface is loaded from the asset on first use and shared by all instances.
	 */
	public static Typeface typeface;

	public static Typeface getTypeface(Context mContext) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(mContext.getAssets(),
					"helveticalight.ttf");
		}
		return typeface;
	}
	
	private Drawable LoadImageFromURL(String url) {
		Drawable d = null;
		try {

			InputStream is = (InputStream) new URL(url).getContent();
			d = Drawable.createFromStream(is, "src");

		} catch (Exception e) {
			System.out.println(e);
		}
		return d;
	}

	@Override
	public int getCount() {
		return this.count;
	}

	/**
	 * Returns no item and id 0, so callers must read card data from the arrays by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
