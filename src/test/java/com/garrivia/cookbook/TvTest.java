/*
 * Robolectric tests for the TV screens: the search activity, the details activity with its
 * overview and rows, the recipe page and cook mode. The helpers find views by walking the window's
 * view tree, drive the search box as a user would, and build D-pad key events for the key
 * handlers. Most tests start from a search and take the Recipe carried by the details intent it
 * started. Because Robolectric only records started activities, each next activity is then built
 * from that intent by hand.
 */
package com.garrivia.cookbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The TV screens: search, details, the recipe and cook mode. */
@RunWith(RobolectricTestRunner.class)
public class TvTest {

	/**
	 * Depth-first, with the root before its children, so the list follows layout order. The first
	 * match is the one nearest the top of the tree.
	 */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/**
	 * Returns the first Button whose text equals label exactly, or null. Callers use this both to
	 * wait for a button to appear and to check that one exists.
	 */
	static Button button(Activity activity, String label) {
		for (Button button : views(activity.getWindow().getDecorView(), Button.class)) {
			if (button.getText().toString().equals(label)) {
				return button;
			}
		}
		return null;
	}

	/** Searches as a user types on the search screen; returns the activity it then starts. */
	static Intent search(SearchActivity activity, String query) {
		// The first EditText in the window is taken as the search box. That holds for the search
		// fragment's column of badge, title, box and rows.
		EditText box = views(activity.getWindow().getDecorView(), EditText.class).get(0);
		box.setText(query);
		// Setting the text sends each change to onQueryTextChange through the text watcher, and
		// the editor action then submits. The progress bar must be visible right after the submit
		// and invisible once the search is done.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.VISIBLE, activity.my_progress.getVisibility());
		Host.waitFor("the search", () -> activity.my_progress.getVisibility() == View.INVISIBLE);
		// This is null when the search started nothing, as after the outage or an unmatched query.
		return shadowOf(activity).getNextStartedActivity();
	}

	static KeyEvent dpad(int keyCode) {
		// Only the action and key code are set, and the source is marked as D-pad, as for a key
		// from a TV remote.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		event.setSource(InputDevice.SOURCE_DPAD);
		return event;
	}

	@Test
	public void tvLauncherStartsSearchWhichOpensDetailsOrSaysNothingMatched() throws Exception {
		Host.server();
		Context context = RuntimeEnvironment.getApplication();
		// Resolving the leanback launcher intent checks that the manifest names SearchActivity as
		// the TV entry point. That activity is then started with the same intent.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(context.getPackageName());
		ActivityInfo tvStart = context.getPackageManager().resolveActivity(launcher, 0).activityInfo;
		assertEquals(SearchActivity.class.getName(), tvStart.name);
		launcher.setClassName(context, tvStart.name);
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, launcher).setup().get();
		Intent details = search(activity, "pasta");
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		// from_search is the string 1 when the details come from a search, and the Recipe extra
		// carries the found recipe.
		assertEquals("1", details.getStringExtra("from_search"));
		assertEquals("Tomato Pasta", ((Recipe) details.getSerializableExtra("Recipe")).getTitle());

		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// During an outage the search ends in the no-recipes alert. Cancelling that alert leaves
		// the activity usable, so the same query then succeeds. Confirming the alert after an
		// unmatched query finishes the activity.
		Host.outage(() -> search(again, "pasta"));
		Host.alert("Sorry.. No Recipes! :(").cancel();
		assertEquals(DetailsActivity.class.getName(), search(again, "pasta").getComponent().getClassName());
		search(again, "marshmallow");
		Host.press(Host.alert("Sorry.. No Recipes! :("), AlertDialog.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());

		DetailsActivity shown = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
		// The search key on the details screen starts SearchActivity again.
		shown.onKeyDown(KeyEvent.KEYCODE_SEARCH, dpad(KeyEvent.KEYCODE_SEARCH));
		assertEquals(SearchActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchResultsRowOpensTheRecipe() throws Exception {
		Host.server();
		Intent details = search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "tomatoes");
		DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
		// The results row appears only after loading. A card is found by its title text, and the
		// click goes to the card's parent view.
		Host.waitFor("the results row", () -> Host.texts(activity).contains("Search results"));
		assertTrue(Host.texts(activity).containsAll(List.of("Tomato Pasta", "Chicken Curry")));
		View card = views(activity.getWindow().getDecorView(), TextView.class).stream()
				.filter(t -> t.getText().toString().equals("Chicken Curry")).findFirst().get();
		((View) card.getParent()).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(FinalPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("Chicken Curry", ((Recipe) page.getSerializableExtra("Recipe")).getTitle());
	}

	@Test
	public void recipeDetailsViewAndFavourite() throws Exception {
		Host.server().favourites.clear();
		Intent details = search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "chicken");
		// Without from_search, the details screen builds the recipe overview with its View Recipe
		// and favourite buttons.
		details.removeExtra("from_search");
		DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
		Host.waitFor("the overview", () -> button(activity, "View Recipe") != null);
		assertTrue(Host.texts(activity).containsAll(List.of("Chicken Curry", "45 mins", "4 servings\n5 ingredients required",
				"Related Recipes", "Paella Valenciana")));
		assertEquals(1, Host.texts(activity).stream().filter("Chicken Curry"::equals).count());

		button(activity, "View Recipe").performClick();
		assertEquals(FinalPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The favourite button's label follows the state. It reads Remove once the server holds
		// the chicken-curry favourite and Add again after the favourite is removed.
		button(activity, "Add to favourites").performClick();
		Host.waitFor("the favourite", () -> Host.server().favourites.values().stream().anyMatch(c -> c.contains("chicken-curry")));
		button(activity, "Remove from favourites").performClick();
		Host.waitFor("the favourite removed", () -> Host.server().favourites.values().stream().noneMatch(c -> c.contains("chicken-curry")));
		assertTrue(button(activity, "Add to favourites") != null);

		// leaving before the overview is built, then coming back
		PausedExecutorService tasks = new PausedExecutorService();
		// With a paused executor, the new activity's async tasks run only at runAll, which comes
		// after pause and stop. The overview is therefore built while the activity is stopped, and
		// it must still show once the activity restarts.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ActivityController<DetailsActivity> left = Robolectric.buildActivity(DetailsActivity.class, details).setup().pause().stop();
		tasks.runAll();
		DetailsActivity back = left.restart().resume().get();
		Host.waitFor("the overview once back", () -> button(back, "View Recipe") != null);
	}

	@Test
	public void recipePageSortsIngredientsAndOpensCookMode() throws Exception {
		Host.server();
		Intent details = search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "curry");
		// A fresh intent carrying only the Recipe extra starts the recipe page, without
		// from_search.
		Intent page = new Intent().putExtra("Recipe", details.getSerializableExtra("Recipe"));
		FinalPageActivity activity = Robolectric.buildActivity(FinalPageActivity.class, page).setup().get();
		// The expected texts put the ingredients in alphabetical order, between the time and the
		// Cook mode button.
		assertEquals(List.of("Chicken Curry", "45 mins", "Chicken", "Coconut milk", "Curry paste", "Onion", "Tomatoes", "Cook mode"),
				Host.texts(activity.findViewById(R.id.final_fragment)));
		activity.findViewById(R.id.cook_mode_button).performClick();
		Intent cook = shadowOf(activity).getNextStartedActivity();
		assertEquals(CookModeActivity.class.getName(), cook.getComponent().getClassName());
	}

	@Test
	public void cookModeFlipsThroughTheFetchedSteps() throws Exception {
		Host.server();
		Intent details = search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "omelette");
		Recipe omelette = (Recipe) details.getSerializableExtra("Recipe");
		// With the directions emptied, cook mode fetches the steps itself. Three are expected,
		// each shown as STEP n/3 followed by its text.
		omelette.setDirections(new ArrayList<String>());
		CookModeActivity activity = Robolectric.buildActivity(CookModeActivity.class, new Intent().putExtra("Recipe", omelette)).setup().get();
		ViewFlipper steps = (ViewFlipper) activity.findViewById(R.id.viewFlipper_directions);
		Host.waitFor("the steps", () -> steps.getChildCount() == 3);
		assertEquals(List.of("STEP 1/3", "Beat the eggs with a pinch of salt."), Host.texts(steps.getCurrentView()));
		activity.findViewById(R.id.next_button).performClick();
		assertEquals(1, steps.getDisplayedChild());
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, dpad(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(2, steps.getDisplayedChild());
		// Next, D-pad right, D-pad left and Previous each move one step, so the flipper goes 0, 1,
		// 2, 1 and back to 0.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, dpad(KeyEvent.KEYCODE_DPAD_LEFT));
		activity.findViewById(R.id.previous_button).performClick();
		assertEquals(0, steps.getDisplayedChild());

		// An unknown short code makes the fetch fail, and cook mode then finishes.
		omelette.setShort_code("no-such-recipe");
		CookModeActivity failed = Robolectric.buildActivity(CookModeActivity.class, new Intent().putExtra("Recipe", omelette)).setup().get();
		Host.waitFor("going back", failed::isFinishing);
	}
}
