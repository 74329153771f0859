package com.misatra.tarot;

import static org.robolectric.Shadows.shadowOf;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpIssue5ShotTest {
	static void shot(android.app.Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
	@Test
	public void shots() throws Exception {
		Reading reading = new Reading();
		reading.data.put("reversals", true);
		reading.data.put("significator", 10);
		ReadingTableAct t = ReadingTableTest.open(ReadingTableTest.newReading("Self-SPREAD", reading)).get();
		ReadingTableTest.tap(t); ReadingTableTest.tap(t); ReadingTableTest.tap(t);
		shot(t, "table.png");
		t.table.getChildAt(1).performClick();
		android.content.Intent d = shadowOf(t).getNextStartedActivity();
		CardDetailAct c = Robolectric.buildActivity(CardDetailAct.class, d).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shot(c, "detail.png");
		t.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(ViewIds.action_addon));
	}
}
