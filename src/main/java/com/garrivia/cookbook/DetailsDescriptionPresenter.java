/*
 * Fills a leanback details description with the recipe's title, its duration as subtitle, and a
 * body of servings plus ingredient count; a null item leaves the views untouched.
 */
package com.garrivia.cookbook;

import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;

public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

  @Override
  protected void onBindDescription(ViewHolder vh, Object item) {
    Recipe recipe = (Recipe) item;

    if (recipe != null) {
      vh.getTitle().setText(recipe.getTitle());
      vh.getSubtitle().setText(recipe.getDuration());

      String bodyText = recipe.getServings() + "\n" + recipe.getIngredients().size() + " ingredients required";
      vh.getBody().setText(bodyText);
    }
  }
}
