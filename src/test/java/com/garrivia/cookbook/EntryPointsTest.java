/*
 * Drives each of the app's intent entry points under Robolectric: share links opened through
 * URL_Intent_Activity, send and view intents into ImportActivity, the feedback chat, push
 * registration and messages, and the two intent services. The tests rely on Host for the one
 * shared CookbookServer and for waitFor, which idles the main looper until a condition holds. They
 * borrow RecipeTest and DrawerScreensTest helpers to check the screens once loaded. Push tests go
 * through push, which broadcasts the receive action and then calls runPushService to run the
 * service the receiver queued, so a message must be sent before its service can be found.
 */
package com.garrivia.cookbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** The app's entry points, started by intents as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

	/**
	 * Starts the server before building the activity, so the screen the link opens has something
	 * to load. setup runs create through resume, so the returned activity has already acted on the
	 * intent's URI.
	 */
	static URL_Intent_Activity link(String address) {
		Host.server();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
		return Robolectric.buildActivity(URL_Intent_Activity.class, view).setup().get();
	}

	/**
	 * Builds row 0 fresh through the adapter, with no recycled view, and returns its first shown
	 * text, where the recipe heading is expected.
	 */
	static String title(FinalPageFragment page) {
		return Host.texts(page.Listview_1.getAdapter().getView(0, null, page.Listview_1)).get(0);
	}

	@Test
	public void deepLinksOpenTheScreenTheyName() throws Exception {
		// rurl names the recipe to load and title its heading; %20 decodes to the space in the
		// expected title.
		URL_Intent_Activity recipe = link("http://share-link.example/recipe?rurl=tomato-pasta&title=Tomato%20Pasta");
		FinalPageFragment pasta = RecipeTest.loaded(recipe, FinalPageFragment.class);
		assertEquals("Tomato Pasta", title(pasta));
		RecipeTest.nutritionAndRelated(pasta, List.of("520", "2"), List.of("CHICKEN CURRY"));
		// A deep-linked recipe has no home list of its own, so pressing back must start
		// MainActivity with target "none".
		assertNull(recipe.findViewById(R.id.mainListView));
		recipe.onBackPressed();
		Intent main = shadowOf(recipe).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("none", main.getStringExtra("target"));
		// A recipe link without rurl and a category link without lurl have nothing to load, so
		// each activity finishes at once and falls back to MainActivity.
		for (String noPage : List.of("recipe?title=Soup", "category?title=Soups")) {
			URL_Intent_Activity broken = link("http://share-link.example/" + noPage);
			assertTrue(broken.isFinishing());
			assertEquals(MainActivity.class.getName(), shadowOf(broken).getNextStartedActivity().getComponent().getClassName());
		}

		// lurl names the category; its two recipes are expected in this order.
		URL_Intent_Activity category = link("http://share-link.example/category?lurl=breakfast&title=Breakfast");
		assertEquals(List.of("FLUFFY PANCAKES", "CHEESE OMELETTE"), DrawerScreensTest.names(DrawerScreensTest.loadedGrid(category)));

		// The shoppinglist path needs no query at all to open ShoppingList.
		URL_Intent_Activity shopping = link("http://share-link.example/shoppinglist");
		Host.shown(shopping, ShoppingList.class);

		// A path that is neither recipe, category nor shoppinglist is taken as the rurl itself,
		// which the recorded request confirms.
		URL_Intent_Activity direct = link("http://share-link.example/chicken-curry?title=Chicken%20Curry");
		FinalPageFragment curry = RecipeTest.loaded(direct, FinalPageFragment.class);
		assertEquals("Chicken Curry", title(curry));
		// requests(path) lists what the server recorded for that path; the prefix check pins rurl
		// as the first parameter and leaves the rest open.
		assertTrue(Host.server().requests("/app/recipe/main.php").stream().anyMatch(r -> r.startsWith("/app/recipe/main.php?rurl=chicken-curry&")));
		RecipeTest.nutritionAndRelated(curry, List.of("610", "4"), List.of("TOMATO PASTA"));
	}

	@Test
	public void importLoadsTheSharedPageWithProgressAndFailure() throws Exception {
		// The shared URL carries its own & and =, so it must reach the import page percent-encoded
		// inside the u parameter.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "http://recipes.example/soup?id=3&lang=en");
		ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, send).setup().get();
		WebView page = (WebView) activity.findViewById(R.id.webView_main);
		String loaded = shadowOf(page).getLastLoadedUrl();
		// The message argument shows the loaded URL when the prefix fails; the email value between
		// prefix and suffix is not checked.
		assertTrue(loaded, loaded.startsWith("http://127.0.0.1/cookbookpro/super/web.php?u=http%3A%2F%2Frecipes.example%2Fsoup%3Fid%3D3%26lang%3Den&email="));
		assertTrue(loaded.endsWith("&source=browserShare"));
		assertEquals("Import Recipe", activity.getTitle().toString());
		View progress = activity.findViewById(R.id.progressBarCircularIndetermininate);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Calls the WebViewClient the activity installed, as the WebView would when the page ends:
		// the spinner must hide, and a later error must show the failure panel.
		shadowOf(page).getWebViewClient().onPageFinished(page, loaded);
		assertEquals(View.GONE, progress.getVisibility());
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "unreachable", loaded);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_import_failed).getVisibility());

		// An https URL with a non-default port must come back unchanged from u, and the title
		// extra becomes the screen title.
		Intent viewed = new Intent(Intent.ACTION_VIEW, Uri.parse("https://recipes.example:8443/stew?id=4")).putExtra("title", "Stew");
		ImportActivity fromLink = Robolectric.buildActivity(ImportActivity.class, viewed).setup().get();
		assertEquals("https://recipes.example:8443/stew?id=4",
				Uri.parse(shadowOf((WebView) fromLink.findViewById(R.id.webView_main)).getLastLoadedUrl()).getQueryParameter("u"));
		assertEquals("Stew", fromLink.getTitle().toString());
		// The Up item is built without a real menu; selecting it finishes the import screen.
		fromLink.onOptionsItemSelected(new ActionMenuItem(fromLink, 0, android.R.id.home, 0, 0, "Up"));
		assertTrue(fromLink.isFinishing());

		Context context = RuntimeEnvironment.getApplication();
		// With no data, no text and no url extra there is nothing to import: the activity finishes
		// and loads no page.
		ImportActivity noLink = Robolectric.buildActivity(ImportActivity.class, new Intent(context, ImportActivity.class)).setup().get();
		assertTrue(noLink.isFinishing());
		assertNull(shadowOf((WebView) noLink.findViewById(R.id.webView_main)).getLastLoadedUrl());
		// Removing the active network makes even a url extra end in the no-internet alert with
		// Retry and Exit.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent extra = new Intent(context, ImportActivity.class).putExtra("url", "http://recipes.example/cake");
		Robolectric.buildActivity(ImportActivity.class, extra).setup();
		AlertDialog offline = Host.alert(context.getString(R.string.no_internet));
		assertEquals("Retry", offline.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Exit", offline.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void chatLoadsTheFeedbackPageForThisDevice() {
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
		assertEquals("Feedback", activity.getTitle().toString());
		// DISPLAY_HOME_AS_UP is one bit among the display options, so it is masked rather than
		// compared.
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		WebView chat = (WebView) Host.shown(activity, ChatFragment.class).getView();
		// BaseValues built from the same activity gives the android_id the chat URL must carry as
		// sender.
		BaseValues values = new BaseValues(activity);
		assertTrue(shadowOf(chat).getLastLoadedUrl().startsWith("http://127.0.0.1/cookbookpro/chat.php?sender=" + values.android_id + "&email="));
	}

	/** Runs the push service that the app's receiver started, as Android runs it. */
	static void runPushService() {
		// Started services queue on the application and are only recorded, not run; each pass
		// drains the queue, and any service other than GCMIntentService taken from it is dropped.
		Host.waitFor("the push service started", () -> {
			Intent started;
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (started.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
					// Creates the service and delivers the intent with flags 0 and start id 1, as
					// for a first start.
					Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
					return true;
				}
			}
			return false;
		});
	}

	/** A message as the push service broadcasts it to the app. */
	static void push(String message, String category, String title) {
		// The receive action is limited to the app's package; the category and title extras travel
		// with the message.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setPackage("com.garrivia.cookbook").putExtra(CommonUtilities.EXTRA_MESSAGE, message)
				.putExtra("p_push_cat", category).putExtra("title", title));
		runPushService();
	}

	@Test
	public void firstStartRegistersThePushIdAndMessagesClearTheNotification() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Statics outlive a single test in the same JVM, so gcm_bool is reset before startHome.
		HomeFragment.gcm_bool = 0;
		Host.startHome();
		// Registration runs through the push service the receiver started, which must be run by
		// hand.
		runPushService();
		Host.waitFor("the push registration", () -> GCMRegistrar.isRegisteredOnServer(context));
		String regId = GCMRegistrar.getRegistrationId(context);
		assertFalse(regId.isEmpty());
		// The id the registrar stored must be the one sent to the register page.
		assertTrue(Host.server().requests("/cookbook/gcm/register.php").stream().anyMatch(r -> r.contains("regId=" + regId)));

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		push("New recipes", "dinner", "Dinner");
		// Both the handed-on broadcast and the cleared notification come from the service, so each
		// is awaited through the looper.
		Host.waitFor("the message handed on", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(sent -> "New recipes".equals(sent.getStringExtra(CommonUtilities.EXTRA_MESSAGE))));
		Host.waitFor("the notification cleared", () -> shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void pushedMessageNotifiesAndItsTapOpensTheCategoryOnceHomeHasLoaded() throws Exception {
		Host.server();
		// Marks first run done so MainActivity goes straight to home without the language dialog.
		Host.pastFirstRun("en");
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		push("New dinners", "dinner", "Dinner");
		Host.waitFor("notification 0", () -> shadowOf(notifications).getNotification(0) != null);
		// The notification posted with id 0 holds a PendingIntent; building MainActivity with its
		// saved intent replays the tap.
		Intent tapped = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		GridView grid = DrawerScreensTest.loadedGrid(activity);
		assertEquals(List.of("TOMATO PASTA", "CHICKEN CURRY"), DrawerScreensTest.names(grid));
		// The flag reads false once the pushed category has opened.
		assertFalse(activity.p_push_cat);
	}

	@Test
	public void intentServicesPostAndAskForAuthAndBroadcastTheAnswers() throws Exception {
		Host.server();
		HashMap<String, String> params = new HashMap<>();
		params.put("feature", "import");
		// method carries the full URL to post to and params the form fields; onHandleIntent is
		// called directly on the test thread.
		Intent post = new Intent().putExtra("method", "http://usagelog.example/recipe/usage_data.php").putExtra("params", params);
		Robolectric.buildService(HttpPostService.class, post).create().get().onHandleIntent(post);
		assertTrue(Host.server().requests("/recipe/usage_data.php").contains("/recipe/usage_data.php?feature=import"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast is the service's answer, carrying the HTTP status and the response
		// body.
		Intent answer = sent.get(sent.size() - 1);
		assertEquals(200, answer.getIntExtra("statusCode", 0));
		assertEquals("{\"success\":1}", answer.getStringExtra("responseText"));

		Intent ask = new Intent();
		// With nothing in the intent, the service still broadcasts its action to the app, only
		// without an authCode extra.
		Robolectric.buildService(GetAuthCodeService.class, ask).create().get().onHandleIntent(ask);
		sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent refused = sent.get(sent.size() - 1);
		assertEquals("com.google.api.services.samples.now.nowsampleclient.BROADCAST", refused.getAction());
		assertEquals("com.garrivia.cookbook", refused.getPackage());
		assertFalse(refused.hasExtra("authCode"));
	}
}
