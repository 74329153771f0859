/*
 * Robolectric tests with native graphics. One test runs the launcher activity through setup and
 * renders its window into a PNG. The other checks that a string array, a layout and a menu resolve
 * through the PreferenceArrayIds, LayoutIds, ViewIds and MiscResourceIds classes.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	// Starts the launcher as Android does and writes what it shows to target/main-menu.png
	@Test
	public void launcherStartsAndShowsTheMainMenu() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TarotApp);
		ActivityController<MainMenuAct> controller = Robolectric.buildActivity(MainMenuAct.class).setup();
		// Runs the work still posted to the main looper after setup, so that views added by posts
		// are in place before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		MainMenuAct activity = controller.get();
		assertTrue(activity.getWindow().getDecorView().isShown());
		View root = activity.getWindow().getDecorView().getRootView();
		// Uses the decor view's laid-out size, which must not be zero, since createBitmap rejects
		// a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The target directory must already exist, because FileOutputStream does not create it.
		try (FileOutputStream out = new FileOutputStream(new File("target", "main-menu.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void resourcesResolveThroughTheIdClasses() {
		TarotApp app = (TarotApp) RuntimeEnvironment.getApplication();
		// Prefs.hasSinglePortion must agree with the array holding at most one entry.
		assertEquals(Prefs.hasSinglePortion,
				app.getResources().getStringArray(PreferenceArrayIds.portion_of_preference).length <= 1);
		View item = View.inflate(app, LayoutIds.explore_item, null);
		assertTrue(item.findViewById(ViewIds.explore_title) != null);
		PopupMenu popup = new PopupMenu(app, item);
		popup.inflate(MiscResourceIds.font_size);
		Menu menu = popup.getMenu();
		// The inflated font-size menu must hold an item under the ViewIds.action_medium id.
		assertTrue(menu.findItem(ViewIds.action_medium) != null);
	}
}
