/*
 * Drives the app's first launch end to end under Robolectric. Host.server() is called before
 * MainActivity is built and set up, and the first-run dialog is confirmed through its done button.
 * The test then waits for the home list, prints the window title and the texts Host.texts finds,
 * and writes the drawn decor view to target/home.png before Host.stopServer() is called.
 */
package com.garrivia.cookbook;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: Robolectric plays the device and starts the launcher activity against the servers'
 * stand-in, picks the default language on the first-run dialog as a user would, then prints the
 * texts the home screen shows and saves it as target/home.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The latest dialog must be the one setup() just showed and must contain buttondone, or
		// the click below fails with a NullPointerException.
		Dialog languages = ShadowDialog.getLatestDialog();
		languages.findViewById(R.id.buttondone).performClick();
		final ListView home = (ListView) activity.findViewById(R.id.mainListView);
		// Home counts as ready only once the list has an adapter and at least one laid-out row.
		Host.waitFor("the home screen", () -> home.getAdapter() != null && home.getChildCount() > 0);
		// the pictures arrive a moment later
		final long pictures = System.currentTimeMillis() + 1500;
		Host.waitFor("the pictures", () -> System.currentTimeMillis() > pictures);

		System.out.println("Title: " + activity.getTitle());
		for (String text : Host.texts(activity)) {
			System.out.println(text);
		}
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out width and height; the class's NATIVE graphics
		// mode lets draw() put real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved the screen as target/home.png");
		Host.stopServer();
	}
}
