/*
 * Robolectric tests for the shopping list screen, the menu on its recipe title rows, going back to
 * home with the rate prompt, and the run count that brings up the share dialog. withPastaListed
 * writes two items for Tomato Pasta straight into CommentsDataSource. openList then shows them as
 * a title row followed by one row per ingredient. Struck-through text, read from the paint flags,
 * marks an item as checked off.
 */
package com.garrivia.cookbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The Shopping List screen, and going back and the run count on the phone screens. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

	static ListView openList(MainActivity activity) {
		// Drawer entry 3 opens the shopping list. Pending transactions run at once so that the
		// fragment and its view exist when Host.shown looks for them.
		activity.displayView(3);
		activity.getSupportFragmentManager().executePendingTransactions();
		ShoppingList list = Host.shown(activity, ShoppingList.class);
		return (ListView) list.getView().findViewById(R.id.shoppingListView);
	}

	static MainActivity withPastaListed() throws Exception {
		MainActivity activity = Host.startHome();
		CommentsDataSource shopping = new CommentsDataSource(activity);
		shopping.open();
		// Both items share the recipe name and link, so the screen groups them under one title
		// row, giving three rows in all.
		shopping.createComment("pasta", "Tomato Pasta", "http://backend.example/app/recipe/main.php?rurl=tomato-pasta");
		shopping.createComment("garlic", "Tomato Pasta", "http://backend.example/app/recipe/main.php?rurl=tomato-pasta");
		return activity;
	}

	static boolean struck(View row) {
		// Only the strike-through bit of the paint flags is tested; other flags are ignored.
		return (((TextView) row.findViewById(R.id.ingretextPOP)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
	}

	@Test
	public void strikesIngredientsAndDeletesThemAfterAsking() throws Exception {
		MainActivity activity = withPastaListed();
		ListView list = openList(activity);
		// Row 0 is the recipe title, and rows 1 and 2 are pasta and garlic.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(List.of("Tomato Pasta"), Host.texts(list.getAdapter().getView(0, null, list)));
		View pasta = list.getAdapter().getView(1, null, list);
		pasta.performClick();
		assertTrue(struck(pasta));
		// The strike must also show in a newly built row and after the list is reopened, so it has
		// to be stored and not only drawn on the clicked view.
		assertTrue(struck(list.getAdapter().getView(1, null, list)));
		assertTrue(struck(openList(activity).getAdapter().getView(1, null, list)));

		// a tap on a struck one asks: Cancel unstrikes it, Delete removes it
		ListView reopened = openList(activity);
		View again = reopened.getAdapter().getView(1, null, reopened);
		again.performClick();
		Host.press(Host.alert(activity.getString(R.string.delete_one_shoplist)), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(!struck(again));
		assertFalse(struck(reopened.getAdapter().getView(1, null, reopened)));
		// The first click strikes the row again and the second asks. There the positive button
		// deletes pasta, and garlic moves up to row 1 of the two rows left.
		again.performClick();
		again.performClick();
		Host.press(Host.alert(activity.getString(R.string.delete_one_shoplist)), AlertDialog.BUTTON_POSITIVE);
		ListView after = openList(activity);
		assertEquals(2, after.getAdapter().getCount());
		assertEquals(List.of("garlic"), Host.texts(after.getAdapter().getView(1, null, after)));
	}

	@Test
	public void recipeMenuSharesOpensAndDeletesAll() throws Exception {
		MainActivity activity = withPastaListed();
		ListView list = openList(activity);
		Spinner menu = (Spinner) list.getAdapter().getView(0, null, list).findViewById(R.id.spinner1);

		// The spinner listener is called directly with positions 1, 2 and 3: share, open the
		// recipe, and delete all. Position 0 is not used here.
		menu.getOnItemSelectedListener().onItemSelected(menu, null, 1, 1);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text gives the recipe name and then each item, with every line opened by a
		// newline and a carriage return.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("\n\rRecipe: Tomato Pasta\n\r -pasta\n\r -garlic"));

		menu.getOnItemSelectedListener().onItemSelected(menu, null, 2, 2);
		// Opening the recipe from the menu is checked with RecipeTest's helpers, so it must land
		// on the same page data as openPasta.
		FinalPageFragment page = RecipeTest.loaded(activity, FinalPageFragment.class);
		assertTrue(Host.texts(page.Listview_1.getAdapter().getView(0, null, page.Listview_1)).contains("Tomato Pasta"));
		RecipeTest.nutritionAndRelated(page, List.of("520", "2"), List.of("CHICKEN CURRY"));

		// The list is opened again and the spinner found anew, since the recipe page had replaced
		// the list.
		list = openList(activity);
		menu = (Spinner) list.getAdapter().getView(0, null, list).findViewById(R.id.spinner1);
		menu.getOnItemSelectedListener().onItemSelected(menu, null, 3, 3);
		// Deleting all asks twice. The first alert confirms the delete; the second is the shoplist
		// alert, which also shows when an empty list opens, and its positive button leads home.
		Host.press(Host.alert(activity.getString(R.string.delete_all_shoplist)), AlertDialog.BUTTON_POSITIVE);
		Host.press(Host.alert(activity.getString(R.string.shoplist)), AlertDialog.BUTTON_POSITIVE);
		Host.shown(activity, HomeFragment.class);
		assertEquals("Home", activity.getTitle().toString());
	}

	@Test
	public void backReturnsHomeAndHomeAsksToRateOnce() throws Exception {
		MainActivity activity = Host.startHome();
		openList(activity);
		Host.alert(activity.getString(R.string.shoplist)).dismiss();
		// reviewBool is a static field, so it is set here rather than left at whatever value it
		// already holds.
		HomeFragment.reviewBool = false;
		DrawerScreensTest.back(activity);
		Host.shown(activity, HomeFragment.class);
		assertEquals("Home", activity.getTitle().toString());
		// The first back only returns home from the list, without the rate prompt.
		assertFalse(Host.showing(activity.getString(R.string.rate_love)));

		// A back on home shows the rate prompt. Once it is dismissed, the next back finishes the
		// activity without asking again.
		DrawerScreensTest.back(activity);
		Host.alert(activity.getString(R.string.rate_love)).dismiss();
		DrawerScreensTest.back(activity);
		assertFalse(Host.showing(activity.getString(R.string.rate_love)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void runCountBringsTheShareDialogWhenDue() throws Exception {
		// The stored run count is set one below SHARE_DIALOG_RUNS, so this start reaches it, shows
		// the share dialog and resets the count to 0.
		Host.pastFirstRun("en");
		RuntimeEnvironment.getApplication().getSharedPreferences("com.garrivia.cookbook", 0).edit()
				.putInt("runcount", MainActivity.SHARE_DIALOG_RUNS - 1).commit();
		MainActivity activity = Host.startHome();
		Host.alert(activity.getString(R.string.share_app));
		assertEquals(0, activity.getruncount());
	}
}
