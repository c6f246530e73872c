/*
 * Builds and fills the recipe cards of a Leanback row. onCreateViewHolder lays out a vertical card
 * with a fixed-size picture over two texts and keeps the three views in a CardViewHolder.
 * onBindViewHolder copies a Recipe's title and duration into it and has Picasso fetch the card
 * picture, and onUnbindViewHolder clears the picture when the card is recycled.
 */
package com.garrivia.cookbook;

import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/** A recipe card on the TV screens: picture, title and time. */
public class CardPresenter extends Presenter {
	/**
	 * These are the picture's size in dp. Both the image view and Picasso's resize convert them,
	 * so at density 2.0 the picture is 352 by 264 px.
	 */
	private static final int CARD_WIDTH = 176;
	private static final int CARD_HEIGHT = 132;

	/**
	 * Holds the card's views so that binding need not search the card for them.
	 */
	static class CardViewHolder extends Presenter.ViewHolder {
		final ImageView image;
		final TextView title;
		final TextView time;

		CardViewHolder(LinearLayout view, ImageView image, TextView title, TextView time) {
			super(view);
			this.image = image;
			this.title = title;
			this.time = time;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent) {
		LinearLayout card = new LinearLayout(parent.getContext());
		card.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(parent.getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		card.addView(image, new LinearLayout.LayoutParams(Utils.convertDpToPixel(parent.getContext(), CARD_WIDTH),
				Utils.convertDpToPixel(parent.getContext(), CARD_HEIGHT)));
		TextView title = new TextView(parent.getContext());
		TextView time = new TextView(parent.getContext());
		card.addView(title);
		card.addView(time);
		return new CardViewHolder(card, image, title, time);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, Object item) {
		// The item must be a Recipe and the holder one made by onCreateViewHolder, or the casts
		// throw.
		Recipe recipe = (Recipe) item;
		CardViewHolder holder = (CardViewHolder) viewHolder;
		holder.title.setText(recipe.getTitle());
		holder.time.setText(recipe.getDuration());
		// A picture that fails to load shows the app icon instead.
		Picasso.with(holder.view.getContext()).load(recipe.getCardImageUrl())
				.resize(Utils.convertDpToPixel(holder.view.getContext(), CARD_WIDTH),
						Utils.convertDpToPixel(holder.view.getContext(), CARD_HEIGHT))
				.centerCrop().error(R.drawable.app_icon_your_company).into(holder.image);
	}

	/**
	 * Dropping the drawable lets a recycled card let go of its picture.
	 */
	@Override
	public void onUnbindViewHolder(ViewHolder viewHolder) {
		((CardViewHolder) viewHolder).image.setImageDrawable(null);
	}
}
