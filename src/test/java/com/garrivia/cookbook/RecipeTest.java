/*
 * Robolectric tests that drive the recipe page on the phone screens. openPasta goes from the home
 * list through a category grid to the first recipe. The helpers row, adapter and
 * nutritionAndRelated then read the page's ListView by position. The list carries a header, so
 * every position a test passes to row is shifted by the header count before the adapter builds the
 * view. The tests check the header texts, the ingredient and direction rows, the nutrition dialog,
 * related recipes, the favourite, share and wear buttons, and the shopping-list toggle against
 * fixed recipe data such as Tomato Pasta.
 */
package com.garrivia.cookbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nirhart.parallaxscroll.views.ParallaxListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The recipe page, opened from a category's grid. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

	/** Opens the first recipe of the dinner category: Tomato Pasta. */
	static FinalPageFragment openPasta(MainActivity activity) {
		// Position 3 of the home list is taken as the dinner category. The tap needs the
		// categories' adapter, so the wait comes first.
		final ListView home = (ListView) Host.shown(activity, HomeFragment.class).getView().findViewById(R.id.mainListView);
		Host.waitFor("the categories", () -> home.getAdapter() != null);
		Host.tap(home, 3);
		GridFragment grid = Host.shown(activity, GridFragment.class);
		final GridView recipes = (GridView) grid.getView().findViewById(R.id.related_grid);
		Host.waitFor("the dinner recipes", () -> recipes.getAdapter() != null);
		// Position 0 of the grid is the first recipe, which is Tomato Pasta in this data.
		Host.tap(recipes, 0);
		return loaded(activity, FinalPageFragment.class);
	}

	/**
	 * Waits for the page's list adapter as well as the fragment, so callers can read rows at once.
	 * ShoppingListTest also uses it after reopening a recipe page.
	 */
	static FinalPageFragment loaded(MainActivity activity, Class<FinalPageFragment> type) {
		final FinalPageFragment page = Host.shown(activity, type);
		Host.waitFor("the recipe", () -> page.Listview_1.getAdapter() != null);
		return page;
	}

	/** The page's row for the list position, with the header counted out. */
	static View row(FinalPageFragment page, int position) {
		// The adapter is asked directly for a freshly built row. For example, with one header
		// view, ingredient position 1 becomes adapter position 2.
		return page.Listview_1.getAdapter().getView(position + page.Listview_1.getHeaderViewsCount(), null, page.Listview_1);
	}

	/**
	 * Once a ListView has header views it wraps its adapter in a HeaderViewListAdapter. The
	 * wrapper is unwrapped here to reach MainListAdapter and its fields; without a header the
	 * adapter is cast as it is.
	 */
	static MainListAdapter adapter(FinalPageFragment page) {
		ListAdapter adapter = page.Listview_1.getAdapter();
		return (MainListAdapter) (adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	/** The page's nutrition row shows those values, and its related row those recipes; gives the related grid. */
	static GridView nutritionAndRelated(final FinalPageFragment page, List<String> nutrition, List<String> related) {
		// Rows are counted from the end of the unwrapped adapter: count - 7 is the nutrition row
		// and count - 2 the related row. These offsets must change if rows are added after them.
		final int count = adapter(page).getCount();
		Host.waitFor("the nutrition row", () -> row(page, count - 7).getVisibility() == View.VISIBLE);
		assertTrue(Host.texts(row(page, count - 7)).containsAll(nutrition));
		// related_async_complete equal to 1 is read as the related recipes having loaded, and the
		// grid is read only after that.
		Host.waitFor("the related recipes", () -> adapter(page).related_async_complete == 1);
		GridView grid = (GridView) row(page, count - 2).findViewById(R.id.related_grid);
		List<String> names = new ArrayList<>();
		// Each grid cell is built through the grid's adapter and its texts are appended. The
		// result must therefore equal related in order, for example just CHICKEN CURRY.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.addAll(Host.texts(grid.getAdapter().getView(i, null, grid)));
		}
		assertEquals(related, names);
		return grid;
	}

	@Test
	public void pageShowsTheRecipeAndItsNutrition() throws Exception {
		final FinalPageFragment page = openPasta(Host.startHome());
		// Position 0 of the header-wrapped adapter is the header itself, so it is read without
		// row(), which would skip it.
		View header = page.Listview_1.getAdapter().getView(0, null, page.Listview_1);
		assertTrue(Host.texts(header).contains("Tomato Pasta"));
		assertTrue(Host.texts(header).contains("25 mins"));
		// In row() terms, ingredients start at position 1, and position 4 holds the olive oil
		// line.
		assertEquals(List.of("200 g pasta"), Host.texts(row(page, 1)));
		assertEquals(List.of("2 tbsp olive oil"), Host.texts(row(page, 4)));
		final int count = adapter(page).getCount();
		// Directions are also counted from the end: count - 4 is the directions row, matched by
		// the start of its first text.
		assertTrue(Host.texts(row(page, count - 4)).get(0).startsWith("Boil the pasta in salted water."));

		nutritionAndRelated(page, List.of("520", "2"), List.of("CHICKEN CURRY"));
		// A click on the nutrition row opens a dialog whose listView_nutrition shows one name and
		// amount per row, such as Fat and 14 g.
		row(page, count - 7).performClick();
		Host.waitFor("the full nutrition", () -> ShadowDialog.getLatestDialog().findViewById(R.id.listView_nutrition) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		ListView nutrition = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_nutrition);
		assertEquals(List.of("Fat", "14 g"), Host.texts(nutrition.getAdapter().getView(0, null, nutrition)));
		assertEquals(List.of("Carbohydrates", "80 g"), Host.texts(nutrition.getAdapter().getView(1, null, nutrition)));
		// the servings stay the recipe's own once the full data came
		assertTrue(Host.texts(row(page, count - 7)).containsAll(List.of("520", "2")));
	}

	@Test
	public void relatedRecipeOpensItsPage() throws Exception {
		MainActivity activity = Host.startHome();
		final FinalPageFragment page = openPasta(activity);
		// The related grid returned by nutritionAndRelated is tapped at its only cell, Chicken
		// Curry.
		Host.tap(nutritionAndRelated(page, List.of("520", "2"), List.of("CHICKEN CURRY")), 0);
		// The related recipe opens as a new FinalPageFragment instance, so an identity comparison
		// with the old page tells when it is shown.
		Host.waitFor("the related page", () -> Host.visible(activity, FinalPageFragment.class) != page);
		FinalPageFragment curry = loaded(activity, FinalPageFragment.class);
		assertTrue(Host.texts(curry.Listview_1.getAdapter().getView(0, null, curry.Listview_1)).contains("Chicken Curry"));
	}

	@Test
	public void heartShareAndWatch() throws Exception {
		MainActivity activity = Host.startHome();
		FinalPageFragment page = openPasta(activity);
		View header = page.Listview_1.getAdapter().getView(0, null, page.Listview_1);

		// The heart is clicked twice. First the server's favourites must gain a value containing
		// tomato-pasta, then lose it again.
		header.findViewById(R.id.imagefav1sd).performClick();
		Host.waitFor("the favourite", () -> Host.server().favourites.values().stream().anyMatch(c -> c.contains("tomato-pasta")));
		header.findViewById(R.id.imagefav1sd).performClick();
		Host.waitFor("the favourite removed", () -> Host.server().favourites.values().stream().noneMatch(c -> c.contains("tomato-pasta")));

		// Sharing goes through a chooser, so the actual share intent is read from its
		// EXTRA_INTENT. Its text is the link preceded by a newline and a carriage return.
		header.findViewById(R.id.recipeshareimg).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("\n\rhttp://share-link.example/tomato-pasta", share.getStringExtra(Intent.EXTRA_TEXT));

		// The wear button posts notification id 1, titled with the recipe name.
		header.findViewById(R.id.wearButton).performClick();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Tomato Pasta", shadowOf(notifications).getNotification(1).extras.getString("android.title"));
	}

	@Test
	public void ingredientTapTogglesItInTheShoppingList() throws Exception {
		MainActivity activity = Host.startHome();
		FinalPageFragment page = openPasta(activity);
		// Row 1 is the pasta ingredient. A click adds it to the shopping list, shows a toast
		// naming it and swaps the plus image for the tick drawable.
		View pasta = row(page, 1);
		pasta.performClick();
		assertEquals("pasta added to Shopping List.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.tick, shadowOf(((ImageView) pasta.findViewById(R.id.imagePlus)).getDrawable()).getCreatedFromResId());

		// the state holds when the page opens again
		activity.getSupportFragmentManager().popBackStackImmediate();
		// Popping the back stack returns to the category grid. Tapping cell 0 then opens the same
		// recipe again as a new page, whose pasta row must still show the tick.
		GridFragment grid = Host.shown(activity, GridFragment.class);
		Host.tap((GridView) grid.getView().findViewById(R.id.related_grid), 0);
		Host.waitFor("the page again", () -> Host.visible(activity, FinalPageFragment.class) != page);
		View again = row(loaded(activity, FinalPageFragment.class), 1);
		assertEquals(R.drawable.tick, shadowOf(((ImageView) again.findViewById(R.id.imagePlus)).getDrawable()).getCreatedFromResId());
		// A second click removes the item. A fresh CommentsDataSource then finds the list empty,
		// because this test added only that one item.
		again.performClick();
		assertEquals("Item removed from shopping list", ShadowToast.getTextOfLatestToast());
		CommentsDataSource shoppingList = new CommentsDataSource(activity);
		shoppingList.open();
		assertTrue(shoppingList.getAllComments().isEmpty());
	}
}
