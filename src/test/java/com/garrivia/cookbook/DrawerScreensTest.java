/*
 * Checks the phone app's drawer screens under Robolectric, each test starting through
 * Host.startHome() or building MainActivity itself. Helpers do the repeated steps: back sends a
 * back press and lets the main looper run after each half, loadedGrid waits for the shown
 * GridFragment's recipes, names reads every row's dish name, and say answers the speech request
 * the activity just started. The tests cover the drawer labels and back to home, favourites set
 * from a recipe's heart, explore tiles, typed and spoken ingredient search, both tutorials, and a
 * non-default language.
 */
package com.garrivia.cookbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** The drawer and the screens it opens: favourites, explore, what to cook, the tutorials. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

	/** One press of back, down and up, handed to the activity as Android hands it on. */
	static void back(Activity activity) {
		// Idling after each half runs whatever the key handling posted to the main thread before
		// the next step.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static GridView loadedGrid(MainActivity activity) {
		GridFragment grid = Host.shown(activity, GridFragment.class);
		final GridView recipes = (GridView) grid.getView().findViewById(R.id.related_grid);
		Host.waitFor("the recipes", () -> recipes.getAdapter() != null);
		return recipes;
	}

	static List<String> names(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each row is built fresh with a null convertView and its dishname text trimmed, so
			// the list follows the adapter's data, not what is on screen.
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.dishname)).getText().toString().trim());
		}
		return names;
	}

	/** Hands the recognizer's answer to the activity, as Android does after the speech prompt. */
	static void say(MainActivity activity, String phrase) {
		// Fails unless the last activity started for a result was a speech recognition request;
		// the reply carries the phrase as the only result.
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		ArrayList<String> results = new ArrayList<>(List.of(phrase));
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
	}

	@Test
	public void drawerOpensScreensAndBackReturnsHome() throws Exception {
		MainActivity activity = Host.startHome();
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		List<Object> entries = new ArrayList<>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			entries.add(drawer.getAdapter().getItem(i));
		}
		// The drawer offers seven entries, and the label at each index must match the screen
		// displayView opens there.
		assertEquals(List.of("Home", "Explore", "Favourites", "Shopping List", "What to Cook", "What to Cook by voice", "Tutorial"), entries);
		Host.tap(drawer, 4);
		Host.shown(activity, WhatToCook.class);
		assertEquals("What to Cook", activity.getTitle().toString());
		// reviewBool is set false before back, and the rate prompt is then checked to be absent on
		// the home screen.
		HomeFragment.reviewBool = false;
		back(activity);
		Host.shown(activity, HomeFragment.class);
		assertFalse(Host.showing(activity.getString(R.string.rate_love)));
		assertEquals("Home", activity.getTitle().toString());
		// Coming back home must also tick the home entry in the drawer.
		assertEquals(0, drawer.getCheckedItemPosition());

		// Both halves of the menu key go to the activity, whose onKeyUp passes the key to the
		// visible home screen; the dialog holding radioGroup1 must then be showing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup1) != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void favouritesShowWhatTheHeartSet() throws Exception {
		// Empties the server's favourites so the favourites entry starts with nothing to show.
		Host.server().favourites.clear();
		MainActivity activity = Host.startHome();
		activity.displayView(2);
		// With no favourites, an alert with favtext appears, and its positive button leads back to
		// home.
		Host.press(Host.alert(activity.getString(R.string.favtext)), AlertDialog.BUTTON_POSITIVE);
		ListView home = (ListView) Host.shown(activity, HomeFragment.class).getView().findViewById(R.id.mainListView);
		Host.waitFor("home", () -> home.getAdapter() != null);
		// The same alert must appear when the favourites are opened inside Host.outage, and it
		// must again lead home.
		Host.press(Host.outage(() -> {
			activity.displayView(2);
			return Host.alert(activity.getString(R.string.favtext));
		}), AlertDialog.BUTTON_POSITIVE);
		Host.shown(activity, HomeFragment.class);

		FinalPageFragment page = RecipeTest.openPasta(activity);
		// Taps the heart on the recipe's first row, then waits until some favourites entry on the
		// server holds tomato-pasta.
		page.Listview_1.getAdapter().getView(0, null, page.Listview_1).findViewById(R.id.imagefav1sd).performClick();
		Host.waitFor("the favourite", () -> Host.server().favourites.values().stream().anyMatch(c -> c.contains("tomato-pasta")));
		activity.displayView(2);
		FavouritesFragment favourites = Host.shown(activity, FavouritesFragment.class);
		final GridView grid = (GridView) favourites.getView().findViewById(R.id.related_grid);
		Host.waitFor("the favourites", () -> grid.getAdapter() != null);
		assertEquals(List.of("TOMATO PASTA"), names(grid));
		Host.tap(grid, 0);
		// Opening the favourite shows the full recipe page with its two nutrition values and one
		// related recipe.
		RecipeTest.nutritionAndRelated(RecipeTest.loaded(activity, FinalPageFragment.class), List.of("520", "2"), List.of("CHICKEN CURRY"));

		activity.displayView(2);
		// The fav_sugg button opens a grid of six recipes in a fixed order.
		Host.shown(activity, FavouritesFragment.class).getView().findViewById(R.id.fav_sugg).performClick();
		assertEquals(List.of("FLUFFY PANCAKES", "CHEESE OMELETTE", "TOMATO PASTA", "CHICKEN CURRY", "PAELLA VALENCIANA", "TORTILLA ESPAÑOLA"),
				names(loadedGrid(activity)));
	}

	/**
	 * Opens Explore by its drawer position and returns the tile names once the grid has an
	 * adapter.
	 */
	static List<String> explore(MainActivity activity) {
		activity.displayView(1);
		final GridView tiles = (GridView) Host.shown(activity, ExploreFragment.class).getView().findViewById(R.id.related_grid);
		Host.waitFor("the tiles", () -> tiles.getAdapter() != null);
		return names(tiles);
	}

	static List<String> favourites(MainActivity activity) {
		activity.displayView(2);
		final GridView grid = (GridView) Host.shown(activity, FavouritesFragment.class).getView().findViewById(R.id.related_grid);
		Host.waitFor("the favourites", () -> grid.getAdapter() != null);
		return names(grid);
	}

	@Test
	public void exploreTileOpensItsRecipes() throws Exception {
		MainActivity activity = Host.startHome();
		activity.displayView(1);
		ExploreFragment explore = Host.shown(activity, ExploreFragment.class);
		final GridView tiles = (GridView) explore.getView().findViewById(R.id.related_grid);
		Host.waitFor("the tiles", () -> tiles.getAdapter() != null);
		// Explore shows four tiles, and the first tile's grid holds two recipes.
		assertEquals(4, tiles.getAdapter().getCount());
		Host.tap(tiles, 0);
		assertEquals(List.of("FLUFFY PANCAKES", "CHEESE OMELETTE"), names(loadedGrid(activity)));
		back(activity);
		Host.shown(activity, ExploreFragment.class);

		// leaving a grid before its fetch ends
		Host.outage(() -> {
			// Inside Host.outage, a second tile is opened and its grid popped at once, before its
			// fetch ends. After the loading dialog closes, Explore must still be shown and
			// visible.
			tiles.performItemClick(tiles.getAdapter().getView(1, null, tiles), 1, 1);
			activity.getSupportFragmentManager().executePendingTransactions();
			activity.getSupportFragmentManager().popBackStackImmediate();
			Host.waitFor("the fetch", () -> !ShadowDialog.getLatestDialog().isShowing());
			return null;
		});
		assertTrue(Host.shown(activity, ExploreFragment.class).isVisible());
	}

	@Test
	public void whatToCookSearchesTypedThenSpokenIngredients() throws Exception {
		MainActivity activity = Host.startHome();
		activity.displayView(4);
		View screen = Host.shown(activity, WhatToCook.class).getView();
		final AutoCompleteTextView typed = (AutoCompleteTextView) screen.findViewById(R.id.what_edit_Text);
		Host.waitFor("the ingredient suggestions", () -> typed.getAdapter() != null);
		// More than ten suggestions must load before any typing.
		assertTrue(typed.getAdapter().getCount() > 10);
		typed.setText("tomatoes");
		screen.findViewById(R.id.addBut).performClick();
		typed.setText("garlic");
		screen.findViewById(R.id.addBut).performClick();
		// Each add appends the typed ingredient to directInput, separated by commas.
		assertEquals("tomatoes,garlic", ((TextView) screen.findViewById(R.id.directInput)).getText().toString());
		screen.findViewById(R.id.whatto_button).performClick();
		assertEquals(List.of("TOMATO PASTA"), names(loadedGrid(activity)));

		// Pops the result grid so that the What to Cook screen, whose views screen still holds, is
		// current again.
		activity.getSupportFragmentManager().popBackStackImmediate();
		screen.findViewById(R.id.voicebutton).performClick();
		say(activity, "chicken and tomatoes");
		// A spoken answer clears directInput, and the search that follows must list only chicken
		// curry.
		assertEquals("", ((TextView) screen.findViewById(R.id.directInput)).getText().toString());
		screen.findViewById(R.id.whatto_button).performClick();
		assertEquals(List.of("CHICKEN CURRY"), names(loadedGrid(activity)));

		// checkActivities(true) makes Robolectric refuse intents that no activity handles, so the
		// speech request fails and the screen shows its unsupported toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		screen.findViewById(R.id.voicebutton).performClick();
		assertEquals("Device donot support speech", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void spokenPhraseListsMatchingRecipes() throws Exception {
		MainActivity activity = Host.startHome();
		activity.displayView(5);
		// The microphone on the voice screen starts recognition, and the spoken phrase opens
		// WhatToCookResult with its matches listed.
		Host.shown(activity, WhatToCook_fragment.class).getView().findViewById(R.id.what_mic_1).performClick();
		say(activity, "chicken with rice");
		WhatToCookResult result = Host.shown(activity, WhatToCookResult.class);
		final ListView list = (ListView) result.getView().findViewById(R.id.whatList);
		Host.waitFor("the matches", () -> list.getAdapter() != null);
		assertEquals("chicken with rice", ((TextView) result.getView().findViewById(R.id.what_text)).getText().toString());
		assertEquals(List.of("Paella Valenciana"), Host.texts(list.getAdapter().getView(0, null, list)));

		result.getView().findViewById(R.id.what_mic).performClick();
		say(activity, "bananas");
		// A phrase with no matches brings the no-recipes alert, and the list keeps its earlier
		// match, which the tap below opens.
		Host.press(Host.alert("Sorry.. No Recipes! :("), AlertDialog.BUTTON_POSITIVE);

		Host.tap(list, 0);
		FinalPageFragment page = RecipeTest.loaded(activity, FinalPageFragment.class);
		assertTrue(Host.texts(page.Listview_1.getAdapter().getView(0, null, page.Listview_1)).contains("Paella Valenciana"));
	}

	@Test
	public void tutorialLastPageLeadsToTheImportTutorialOnce() throws Exception {
		MainActivity activity = Host.startHome();
		activity.displayView(6);
		View tutorial = Host.shown(activity, TutorialFragment.class).getView();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		// The tutorial has seven pages, and reaching the last stores tutorial = 1 in the
		// package-named preferences.
		assertEquals(7, pager.getAdapter().getCount());
		pager.setCurrentItem(6);
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(1, context.getSharedPreferences(context.getPackageName(), 0).getInt("tutorial", 0));
		// This pager builds views rather than fragments, so instantiateItem hands back the page
		// view itself.
		View last = (View) pager.getAdapter().instantiateItem(pager, 6);
		assertEquals(View.VISIBLE, last.findViewById(R.id.imageok).getVisibility());
		// imageDu1 finishes the activity and starts MainActivity again; building that restart must
		// lead on to Tutorial_Slider and move the stored value to 2.
		last.findViewById(R.id.imageDu1).performClick();
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

		MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		// Looks at the restarted activity's next started intent without removing it.
		Host.waitFor("the import tutorial", () -> {
			Intent next = shadowOf(again).peekNextStartedActivity();
			return next != null && Tutorial_Slider.class.getName().equals(next.getComponent().getClassName());
		});
		assertEquals(2, context.getSharedPreferences(context.getPackageName(), 0).getInt("tutorial", 0));

		Tutorial_Slider slider = Robolectric.buildActivity(Tutorial_Slider.class).setup().get();
		ViewPager pages = (ViewPager) slider.findViewById(R.id.pager);
		assertEquals(3, pages.getAdapter().getCount());
		assertTrue(Host.texts(slider).containsAll(List.of("Find a recipe on the web", "Open any recipe page in your browser.")));
		pages.setCurrentItem(2);
		slider.onBackPressed();
		// Back on the slider's third page turns to the second page instead of leaving.
		assertEquals(1, pages.getCurrentItem());
	}

	@Test
	public void otherLanguagesGoThroughTheTranslationPage() throws Exception {
		Host.server();
		// Marks the first run as done with tl as the language, so no language dialog appears.
		// Clearing the requests afterwards leaves only this run's requests for the checks below.
		Host.pastFirstRun("tl");
		Host.server().requests.clear();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView home = (ListView) activity.findViewById(R.id.mainListView);
		Host.waitFor("home", () -> home.getAdapter() != null);
		Host.tap(home, 3);
		assertEquals(List.of("TOMATO PASTA", "CHICKEN CURRY"), names(loadedGrid(activity)).subList(0, 2));
		// The home row's recipe titles must have been sent to /m with tl=tl.
		assertTrue(Host.server().requests("/m").stream().anyMatch(r -> r.contains("tl=tl") && r.contains("Tomato+Pasta")));

		assertEquals(List.of("BREAKFAST", "DINNER", "COCINA ESPAÑOLA", "DESSERTS"), explore(activity));
		assertTrue(Host.server().requests("/m").stream().anyMatch(r -> r.contains("Cocina")));
		// Inside Host.translationDown, Explore must still show the same names.
		assertEquals(List.of("BREAKFAST", "DINNER", "COCINA ESPAÑOLA", "DESSERTS"), Host.translationDown(() -> explore(activity)));
		final GridView tiles = (GridView) Host.shown(activity, ExploreFragment.class).getView().findViewById(R.id.related_grid);
		Host.tap(tiles, 2);
		assertEquals(List.of("PAELLA VALENCIANA", "TORTILLA ESPAÑOLA"), names(loadedGrid(activity)));

		String device = String.valueOf(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
		// The favourites map is keyed by the device's ANDROID_ID, and the stored order, tortilla
		// then paella, is the order shown.
		Host.server().favourites.put(device, new LinkedHashSet<>(List.of("tortilla", "paella")));
		assertEquals(List.of("TORTILLA ESPAÑOLA", "PAELLA VALENCIANA"), favourites(activity));
		// The favourites are stored again inside Host.translationDown, and the names must come
		// back in the same order.
		assertEquals(List.of("TORTILLA ESPAÑOLA", "PAELLA VALENCIANA"), Host.translationDown(() -> {
			Host.server().favourites.put(device, new LinkedHashSet<>(List.of("tortilla", "paella")));
			return favourites(activity);
		}));
	}
}
