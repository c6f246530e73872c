/*
 * Converts dp to pixels by scaling with the display density and rounding: 176 dp at density 1.5
 * gives 264 px.
 */
package com.garrivia.cookbook;

import android.content.Context;

public class Utils {
	public static int convertDpToPixel(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
