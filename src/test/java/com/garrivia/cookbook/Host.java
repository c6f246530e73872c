/*
 * Holds what every test class shares: one CookbookServer started lazily on first use and kept for
 * the JVM, helpers that swap it for an outage or for a server started without its keystore, and
 * waitFor, which keeps idling the main looper so posted work and callbacks run. The screen helpers
 * build MainActivity after marking first run done, wait for fragments in R.id.frame_container or
 * for alert dialogs by message, and read the shown texts of a view tree. Code that stops the
 * server must call server() again afterwards, because other tests call it expecting a running one.
 */
package com.garrivia.cookbook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.ListView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import cookbook.stub.CookbookServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** What the runs share: the servers' stand-in, started once, and waiting while the main looper runs. */
final class Host {
	/**
	 * The recipe data file, resolved against the directory the tests run from.
	 */
	private static final Path DATA = Paths.get("stubs/server/recipes.txt");
	/**
	 * Null until the first server() call and after stopServer; read and written under the class
	 * lock by both.
	 */
	private static CookbookServer server;

	private Host() {
	}

	/**
	 * Starts the server once with the data file and the keystore named by the
	 * cookbook.stub.keystore property, then returns that same one; a failed start becomes an
	 * IllegalStateException carrying the cause.
	 */
	static synchronized CookbookServer server() {
		if (server == null) {
			try {
				server = CookbookServer.start(DATA, System.getProperty("cookbook.stub.keystore"));
			} catch (Exception e) {
				throw new IllegalStateException("The servers' stand-in did not start", e);
			}
		}
		return server;
	}

	/**
	 * Does nothing when no server runs; clearing the field makes the next server() start a new
	 * one.
	 */
	static synchronized void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the job while the servers answer every request with an empty error reply, then brings them back. */
	static <T> T outage(Callable<T> job) throws Exception {
		stopServer();
		// Binds port 80 itself, so the normal server must be stopped first; every path gets status
		// 503, and -1 tells HttpServer there is no body.
		HttpServer down = HttpServer.create(new InetSocketAddress(80), 0);
		down.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		down.start();
		try {
			return job.call();
		} finally {
			// Stops at once, with no delay, and restarts the normal server even when the job
			// threw.
			down.stop(0);
			server();
		}
	}

	/** Runs the job while the app's servers answer but the translation page can't be reached, then brings it back. */
	static <T> T translationDown(Callable<T> job) throws Exception {
		stopServer();
		// The server is stored in the field, so the stopServer in finally stops it before the
		// normal one is started again.
		server = CookbookServer.start(DATA, null);
		try {
			return job.call();
		} finally {
			stopServer();
			server();
		}
	}

	/** Runs the main looper until the condition holds, for up to 20 seconds. */
	static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is fixed at 20000 ms from the first call; each pass idles the looper before
		// checking, so work already posted can satisfy the condition without any sleep.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				// fail throws, which ends the loop.
				fail("Timed out waiting for " + what);
			}
			try {
				// The 20 ms pause gives background threads time to post results for the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of the shown text views under root, in layout order. */
	static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	/**
	 * A view that is not VISIBLE hides its whole subtree, so the walk stops there; empty texts are
	 * skipped, and children are visited in index order.
	 */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The app's state once the first-run dialog chose the language. */
	static void pastFirstRun(String language) {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so an activity built right after reads these values.
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
				.putBoolean("firstrun", false).putString("lang", language).commit();
	}

	/** MainActivity after its first run, in English. */
	static MainActivity buildHome() throws Exception {
		server();
		pastFirstRun("en");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** MainActivity after its first run, showing home once the categories have loaded. */
	static MainActivity startHome() throws Exception {
		MainActivity activity = buildHome();
		final ListView home = (ListView) activity.findViewById(R.id.mainListView);
		// Waits for at least one row only, not for the full count.
		waitFor("the home screen", () -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
		return activity;
	}

	/** The fragment of that class on top of the activity's frame, once it is there and shown. */
	static <T extends Fragment> T shown(final FragmentActivity activity, final Class<T> type) {
		// Needs both checks: another fragment may still sit in the frame while a transaction is
		// pending, and an added fragment is not visible until its view is attached and shown.
		waitFor(type.getSimpleName(), () -> type.isInstance(top(activity)) && top(activity).isVisible());
		return type.cast(top(activity));
	}

	private static Fragment top(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/**
	 * Walks the fragment list from newest to oldest and returns the first visible one of that
	 * type, or null; a null list starts the index at -1, which skips the loop.
	 */
	static <T extends Fragment> T visible(MainActivity activity, Class<T> type) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		for (int i = fragments == null ? -1 : fragments.size() - 1; i >= 0; i--) {
			if (type.isInstance(fragments.get(i)) && fragments.get(i).isVisible()) {
				return type.cast(fragments.get(i));
			}
		}
		return null;
	}

	/** Taps the item at position as a user does. */
	static void tap(AdapterView<?> list, int position) {
		// Builds a fresh row view for the click, passes the position as the id too, then idles so
		// work the listener posted runs.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the newest alert dialog shows with that message. */
	static boolean showing(String message) {
		// The message goes through String.valueOf, so a null message reads as "null" and matches
		// no real text.
		return ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/** The newest alert dialog, once one with that message shows. */
	static AlertDialog alert(final String message) {
		waitFor("a dialog saying " + message, () -> showing(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog's button; the dialog hands the press on through the main looper. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
