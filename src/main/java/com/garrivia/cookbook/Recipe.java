/*
 * Plain holder for one recipe's texts, picture addresses, step and ingredient lists and favourite
 * fields. Because it is Serializable with a fixed serialVersionUID, it can be put into Intents and
 * bundles whole. Some fields have only a setter here, and getBackgroundImageURI parses the stored
 * background address into a new URI on each call.
 */
package com.garrivia.cookbook;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/** One recipe as the TV screens pass it between activities. */
public class Recipe implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String duration;
	private String servings;
	private String calorieValue;
	private String backgroundImageUrl;
	private String cardImageUrl;
	private String recipeUrl;
	private String short_code;
	/**
	 * Both lists start empty, so a new recipe returns empty lists rather than null. The getters
	 * hand out these same lists, so changes made through them change the recipe.
	 */
	private ArrayList<String> directions = new ArrayList<String>();
	private ArrayList<String> ingredients = new ArrayList<String>();
	/**
	 * incrFavCount and decrFavCount move this by one with no bounds, so decrementing at 0 gives
	 * -1.
	 */
	private int favCount;
	private int fav_check;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getServings() {
		return servings;
	}

	public void setServings(String servings) {
		this.servings = servings;
	}

	public void setCalorieValue(String calorieValue) {
		this.calorieValue = calorieValue;
	}

	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}

	/** null when the address is not a valid URI. */
	public URI getBackgroundImageURI() {
		try {
			return new URI(backgroundImageUrl);
		} catch (URISyntaxException e) {
			return null;
		}
	}

	public String getCardImageUrl() {
		return cardImageUrl;
	}

	public void setCardImageUrl(String cardImageUrl) {
		this.cardImageUrl = cardImageUrl;
	}

	public String getRecipeUrl() {
		return recipeUrl;
	}

	public void setRecipeUrl(String recipeUrl) {
		this.recipeUrl = recipeUrl;
	}

	public String getShort_code() {
		return short_code;
	}

	public void setShort_code(String short_code) {
		this.short_code = short_code;
	}

	public ArrayList<String> getDirections() {
		return directions;
	}

	public void setDirections(ArrayList<String> directions) {
		this.directions = directions;
	}

	public ArrayList<String> getIngredients() {
		return ingredients;
	}

	public void setIngredients(ArrayList<String> ingredients) {
		this.ingredients = ingredients;
	}

	public void setFavCount(int favCount) {
		this.favCount = favCount;
	}

	public void incrFavCount() {
		favCount++;
	}

	public void decrFavCount() {
		favCount--;
	}

	public int getFav_check() {
		return fav_check;
	}

	public void setFav_check(int fav_check) {
		this.fav_check = fav_check;
	}
}
