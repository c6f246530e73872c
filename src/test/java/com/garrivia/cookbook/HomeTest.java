/*
 * Covers MainActivity from a cold start: the first-run language dialog and the registrations it
 * triggers, the home list of category rows, the flash entry, the network-failure and offline
 * alerts, and opening a category's grid. Each test first sets shared state, either statics such as
 * HomeFragment.firstRun or the preferences through Host.pastFirstRun, then builds the activity and
 * waits on the main looper with Host.waitFor. Home is expected to hold six rows; row 3 is a
 * category with two recipes and row 5 one with none.
 */
package com.garrivia.cookbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** First run, the home screen and its dialogs, and a category's grid. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void startsOnHomeWithTheCategoryRows() throws Exception {
		// Statics outlive a test in the same JVM, so firstRun is reset before the activity is
		// built.
		HomeFragment.firstRun = 0;
		MainActivity activity = Host.startHome();
		ListView home = (ListView) activity.findViewById(R.id.mainListView);
		// Six rows: the ad row and favourites, leaving four category rows from the server data.
		assertEquals(6, home.getAdapter().getCount());
		assertEquals("Home", activity.getTitle().toString());
		// the ad row, the favourites row, then the categories; a native-language one is featured
		assertTrue(Host.texts(home.getAdapter().getView(0, null, home)).contains("COOKBOOK PRO"));
		assertTrue(Host.texts(home.getAdapter().getView(1, null, home)).contains("MY FAVOURITES"));
		assertTrue(Host.texts(home.getAdapter().getView(2, null, home)).contains("BREAKFAST"));
		// With the language set to "en", row 2 keeps its badge hidden while row 4 shows it.
		assertEquals(View.GONE, home.getAdapter().getView(2, null, home).findViewById(R.id.featured_in).getVisibility());
		View paella = home.getAdapter().getView(4, null, home);
		assertTrue(Host.texts(paella).contains("COCINA ESPAÑOLA"));
		assertEquals(View.VISIBLE, paella.findViewById(R.id.featured_in).getVisibility());
	}

	@Test
	public void firstRunAsksTheLanguageOnceAndRegistersTheUser() throws Exception {
		// Clears recorded requests so only this run's registrations count; no preferences are
		// preset, so the language dialog shows.
		Host.server().requests.clear();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog languages = ShadowDialog.getLatestDialog();
		assertTrue(languages.isShowing());
		((RadioButton) languages.findViewById(R.id.lang_de)).setChecked(true);
		// Done with German checked must close the dialog and store "de" under lang.
		languages.findViewById(R.id.buttondone).performClick();
		assertFalse(languages.isShowing());
		final ListView home = (ListView) activity.findViewById(R.id.mainListView);
		Host.waitFor("home", () -> home.getAdapter() != null);
		// Both registration requests must arrive; their order is not assumed.
		Host.waitFor("the registrations", () -> !Host.server().requests("/app/recipe/username.php").isEmpty()
				&& !Host.server().requests("/app/recipe/credentials.php").isEmpty());
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("de", context.getSharedPreferences(context.getPackageName(), 0).getString("lang", null));

		// Counting the dialogs shown before the second build limits the check to dialogs that
		// build opened: none may hold the language choices.
		int before = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		List<Dialog> after = ShadowDialog.getShownDialogs();
		assertTrue(after.subList(before, after.size()).stream().noneMatch(d -> d.findViewById(R.id.lang_de) != null));
	}

	@Test
	public void flashEntryShowsOnceAndItsButtonOpensExplore() throws Exception {
		HomeFragment.firstRun = 0;
		// The flag makes the server offer the flash entry; the finally turns it off so later tests
		// sharing the server never see it.
		Host.server().setFlash(true);
		try {
			MainActivity activity = Host.buildHome();
			Host.waitFor("the flash entry", () -> ShadowDialog.getLatestDialog().findViewById(R.id.textFlash) != null);
			Dialog flash = ShadowDialog.getLatestDialog();
			assertTrue(Host.texts(flash.getWindow().getDecorView()).contains("New: a week of quick dinners!"));
			flash.findViewById(R.id.flashButton).performClick();
			Host.shown(activity, ExploreFragment.class);
			// The static splash id must read 7 after the button opened Explore.
			assertEquals(7, MainActivity.getsplashid());
		} finally {
			Host.server().setFlash(false);
		}
	}

	@Test
	public void serverDownShowsNetworkIssueWhoseRetryLoadsAgain() throws Exception {
		// With no server running the first load fails; the server is restarted before Retry is
		// pressed so the reload succeeds.
		Host.stopServer();
		Host.pastFirstRun("en");
		MainActivity activity;
		try {
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			AlertDialog issue = Host.alert("Network Issue");
			Host.server();
			issue.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} finally {
			// Brings the server back even if the alert never showed; server() does nothing when
			// one already runs.
			Host.server();
		}
		final ListView home = (ListView) activity.findViewById(R.id.mainListView);
		Host.waitFor("home after retry", () -> home.getAdapter() != null && home.getAdapter().getCount() == 6);
	}

	@Test
	public void noNetworkOffersRetryExitAndShoppingList() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network makes the app see itself offline before any request.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity activity = Host.buildHome();
		AlertDialog offline = Host.alert(context.getString(R.string.no_internet));
		assertEquals("Retry", offline.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Exit", offline.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The neutral button, beside Retry and Exit, leads to the shopping list.
		offline.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.shown(activity, ShoppingList.class);
	}

	@Test
	public void categoryOpensItsRecipes() throws Exception {
		MainActivity activity = Host.startHome();
		Host.tap((ListView) activity.findViewById(R.id.mainListView), 3);
		GridFragment grid = Host.shown(activity, GridFragment.class);
		// The category grid reuses the related_grid id, and its adapter appears only once the
		// recipes load.
		final GridView recipes = (GridView) grid.getView().findViewById(R.id.related_grid);
		Host.waitFor("the dinner recipes", () -> recipes.getAdapter() != null);
		assertEquals(2, recipes.getAdapter().getCount());
		assertTrue(Host.texts(recipes.getAdapter().getView(0, null, recipes)).contains("TOMATO PASTA"));
		assertTrue(Host.texts(recipes.getAdapter().getView(1, null, recipes)).contains("CHICKEN CURRY"));
	}

	@Test
	public void emptyCategorySaysSoAndGoesBack() throws Exception {
		MainActivity activity = Host.startHome();
		Host.tap((ListView) activity.findViewById(R.id.mainListView), 5);
		Host.shown(activity, GridFragment.class);
		// Pressing the alert's positive button pops back to home, after which no visible
		// GridFragment remains.
		Host.press(Host.alert("Sorry.. No Recipes! :("), AlertDialog.BUTTON_POSITIVE);
		Host.shown(activity, HomeFragment.class);
		assertNull(Host.visible(activity, GridFragment.class));
	}
}
