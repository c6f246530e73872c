/*
 * Adapter for the recipe grid: each cell inflates its own layout, asks ImageLoader to fill the
 * thumbnail from resource_array[position] and shows desc_values[position] in upper case with a
 * shared font. The cell count comes from the constructor rather than the array lengths, so both
 * arrays must hold at least that many entries.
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

public class ImageAdapter extends BaseAdapter  {

	private Context context;
	private final String[] desc_values,resource_array;
	private final int count;
	/**
	 * Shared by every adapter instance; created on the first getTypeface call and reused
	 * afterwards.
	 */
	public static Typeface typeface; 
	ImageLoader imgLoader;

	public static Typeface getTypeface(Context mContext){
		if(typeface == null){
			typeface = 
					Typeface.createFromAsset(mContext.getAssets(), "Nexa_Bold.otf");
		}
		return typeface;
	}




	public ImageAdapter(Context context, String[] resource_array,String[] desc_values,int img_count) {

		this.context = context;
		this.desc_values = desc_values;
		this.resource_array=resource_array;
		count=img_count;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// One ImageLoader per adapter, created on the first cell request and reused for later
		// cells.
		if(imgLoader==null)
		{
			imgLoader=new ImageLoader(context);
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new cell is inflated on every call; convertView is not reused.
		View gridView = inflater.inflate(R.layout.mobile, null);
		TextView desc_text = (TextView) gridView.findViewById(R.id.dishname);
		ImageView imageView = (ImageView)gridView.findViewById(R.id.thumb1);

		// Hands the thumbnail URL, R.drawable.arabic and the target view to ImageLoader.
		imgLoader.DisplayImage(resource_array[position],R.drawable.arabic, imageView);	


		desc_text.setText(desc_values[position].toUpperCase());

		desc_text.setTypeface(getTypeface(context));

		return gridView;
	}	

	/**
	 * Fetches the URL content and decodes it into a Drawable, returning null after printing any
	 * exception.
	 */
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
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		// Items are identified only by position: getItem returns null and getItemId returns 0.
		return null
				;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}	
}
