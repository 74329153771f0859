package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

	@Before
	public void freshIndex() throws Exception {
		// The singleton outlives the app between tests; the journal file does not.
		Field f = JournalManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	// Saves a Three Cards reading as the table does; returns its original date
	static Date save(String question, String journal, int... cards) throws Exception {
		Thread.sleep(3);
		Reading reading = new Reading();
		reading.setSpread("Three-SPREAD");
		for (int i = 0; i < cards.length; i++) {
			reading.getSpread().setCardId(cards[i], i);
			reading.getSpread().setShowing(true, i);
		}
		reading.data.put("question", question);
		reading.data.put("journalText", journal);
		reading.save();
		return (Date) reading.data.get("originalDate");
	}

	static void idle() {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(5); } catch (InterruptedException e) { }
		}
	}

	@Test
	public void probe() throws Exception {
		save("Love?", "dreams", 0, 1, 2);
		save("Work?", null, 3, 4, 5);
		JournalAct act = Robolectric.buildActivity(JournalAct.class).setup().get();
		idle();
		ListView list = (ListView) ((android.view.ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("count " + act.adapter.getCount() + " " + act.entries);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			TextView t = v.findViewById(ViewIds.explore_title);
			System.out.println(i + " " + (t == null ? v : t.getText()));
		}
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent next = shadowOf(act).getNextStartedActivity();
		System.out.println(next);
		JournalDetailAct detail = Robolectric.buildActivity(JournalDetailAct.class, next).setup().get();
		idle();
		System.out.println("rows " + detail.rows.size() + " views " + detail.container.getChildCount() + " " + detail.contentWidth + "x" + detail.scrollMin + " task " + detail.loadTask);
		for (int i = 0; i < detail.container.getChildCount(); i++) {
			View v = detail.container.getChildAt(i);
			System.out.println(v.getClass().getSimpleName() + " " + v.getTop() + " " + v.getHeight() + " " + (v instanceof TextView ? ((TextView) v).getText() : ""));
		}
	}
}
