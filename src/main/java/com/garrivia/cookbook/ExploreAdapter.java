/*
 * Feeds a GridView with count tiles, each built from the image URL and caption at the same
 * position in the two arrays. Images are loaded through one ImageLoader per adapter, with
 * R.drawable.arabic shown as the placeholder. Captions are uppercased and set in a font shared by
 * all instances. Items expose no object or id, so clicks must be resolved by position.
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

public class ExploreAdapter extends BaseAdapter {
private Context context;
private final String[] desc_values;
private final String[] resource_array;
private final int count;
public static Typeface typeface;

/**
 * Loads the font from assets on the first call and caches it in the static field, so later
 * adapters reuse it.
 */
public static Typeface getTypeface(Context mContext) {
    if (typeface == null) {
        typeface = Typeface.createFromAsset( mContext.getAssets(), "Nexa_Bold.otf");
    }
    return typeface;
}


ImageLoader imgLoader;

/**
 * count bounds the positions getView receives, so both arrays need at least count entries.
 */
public ExploreAdapter(Context context, String[] resource_array,String[] desc_values,int count) {
this.context = context;
this.desc_values=desc_values;

this.resource_array = resource_array;
this.count=count;


}

@Override
public View getView(int position, View convertView, ViewGroup parent) {

	// Created lazily on the first getView, then reused for every tile.
	if(imgLoader==null){
		imgLoader=new ImageLoader(context);
	}

LayoutInflater inflater = (LayoutInflater) context
.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  // A fresh view is inflated on each call, and convertView is not reused.
  View gridView = inflater.inflate(R.layout.mobile, null);
 
  TextView desc_text = (TextView) gridView.findViewById(R.id.dishname);
  ImageView imageView = (ImageView)gridView.findViewById(R.id.thumb1);
  imgLoader.DisplayImage(resource_array[position], R.drawable.arabic, imageView);
  desc_text.setText(desc_values[position].toUpperCase());
  desc_text.setTypeface(ExploreAdapter.getTypeface(context));
  // The caption is filled in but left hidden, so only the image shows.
  desc_text.setVisibility(View.INVISIBLE);
  
 
return gridView;
}

@Override
public int getCount() {
return  count;
}

@Override
public Object getItem(int position) {
return null;
}

@Override
public long getItemId(int position) {
return 0;
}

/**
 * Returns null when fetching or decoding fails. The exception is only printed.
 */
private Drawable LoadImageFromURL(String url){
    Drawable d =null;
    try{
         InputStream is = (InputStream) new URL(url).getContent();
         d = Drawable.createFromStream(is, "src");

    }catch (Exception e) {
        System.out.println(e);
    }
    return d;
}
}
