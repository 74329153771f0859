/*
 * Drives the feedback screen under Robolectric. Each test builds the activity, drains the main
 * looper, clicks buttons by their ViewIds and then checks the started intents, toasts and
 * finishing state. The first test walks the button pages. The second catches the comment upload on
 * a local socket that serves as the HTTP proxy. The third reads the frame drawable's private
 * bounds by reflection.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Runs the activity through create, start and resume, then idles the main looper so that
	 * anything posted during setup has run before a test clicks.
	 */
	private static FeedbackAct start() {
		FeedbackAct act = Robolectric.buildActivity(FeedbackAct.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	/**
	 * The pages reuse the same three button ids with different captions, so the caption tells
	 * which page is showing.
	 */
	private static String label(Activity act, int id) {
		return ((Button) act.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesOfferTheirChoices() {
		FeedbackAct act = start();
		assertEquals("Comments", label(act, ViewIds.button_two));
		// On the first page, button_one opens the rating page, where button_one becomes the store
		// link and the third button is hidden.
		act.findViewById(ViewIds.button_one).performClick();
		assertEquals("Rate/review the App", label(act, ViewIds.button_one));
		assertEquals(android.view.View.GONE, act.findViewById(ViewIds.button_three).getVisibility());
		// With no store on the device the page stays open
		shadowOf(act.getApplication()).checkActivities(true);
		act.findViewById(ViewIds.button_one).performClick();
		assertEquals("Unable to open the store!", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());

		// A new activity is built because the store attempt leaves the first one on the rating
		// page; button_three opens the help page, whose button_one starts the manual in the book
		// reader.
		act = start();
		act.findViewById(ViewIds.button_three).performClick();
		assertEquals("Email tech support", label(act, ViewIds.button_three));
		act.findViewById(ViewIds.button_one).performClick();
		Intent manual = shadowOf(act).getNextStartedActivity();
		assertEquals(BookReaderAct.class.getName(), manual.getComponent().getClassName());
		assertEquals("Manual-BOOK", manual.getStringExtra("com.misatra.tarot.assetid"));
	}

	// Hands the comment screen's result back as EditTextAct does
	private static void comment(FeedbackAct act, String text) {
		// button_two starts the comment editor, and the test hands back the result that screen
		// would return, keyed "comments", which triggers the send path.
		act.findViewById(ViewIds.button_two).performClick();
		Intent edit = shadowOf(act).getNextStartedActivity();
		assertEquals("comments", edit.getStringExtra("com.misatra.tarot.key"));
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, new Intent()
				.putExtra("com.misatra.tarot.key", "comments").putExtra("com.misatra.tarot.text", text));
	}

	// The JVM's proxy settings send the code's own URL to a server on this machine
	@Test
	public void commentsAreSentAsAnHttpGet() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + server.getLocalPort());
			// Port 0 lets the OS pick a free port, and the 5 s timeout makes accept fail rather
			// than hang if no request arrives.
			server.setSoTimeout(5000);
			try {
				FeedbackAct act = start();
				// An empty comment keeps the screen open and, as checked below, sends nothing; a
				// non-empty comment finishes the activity.
				comment(act, "");
				assertFalse(act.isFinishing());
				comment(act, "Nice cards & more");
				assertTrue(act.isFinishing());
				try (Socket client = server.accept()) {
					// Only the request line is read, and the canned reply lets the client's read
					// of the response complete.
					String request = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
					OutputStream out = client.getOutputStream();
					out.write("HTTP/1.0 200 OK\r\n\r\nthanks".getBytes());
					// The expected query joins the deck path, "-A" and the app version, then adds
					// the URL-encoded comment, so "&" becomes %26 and spaces become "+", which
					// keeps the comment from splitting the query.
					String query = "overall=" + Deck.getInstance().path + "-A" + FeedbackAct.getAppVersion(act)
							+ "&comments=" + URLEncoder.encode("Nice cards & more", "utf-8");
					assertEquals("GET http://www.cardstudio.example/iphone/thanks.txt?" + query + " HTTP/1.1", request);
				}
				// The empty comment sent nothing: no second request comes
				server.setSoTimeout(300);
				// Under the short timeout, a missing second connection raises
				// SocketTimeoutException, and that exception is the passing case.
				try {
					server.accept().close();
					throw new AssertionError("a second request was sent");
				} catch (SocketTimeoutException expected) {
				}
			} finally {
				// Clearing the proxy keeps later tests in this JVM from sending HTTP to a closed
				// port.
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
			}
		}
	}

	@Test
	public void frameIsDrawnFromTheSvgBounds() throws Exception {
		FeedbackAct act = start();
		// The root background is a layer list; layer 1 is the frame drawn over layer 0, and its
		// private bounds field is expected to be the 320 x 480 rectangle.
		LayerDrawable background = (LayerDrawable) act.findViewById(ViewIds.rootview).getBackground();
		FrameDrawable frame = (FrameDrawable) background.getDrawable(1);
		java.lang.reflect.Field bounds = FrameDrawable.class.getDeclaredField("bounds");
		bounds.setAccessible(true);
		assertEquals(new android.graphics.RectF(0, 0, 320, 480), bounds.get(frame));
		// A missing vector asset yields null instead of throwing.
		assertNull(AssetLoader.loadVector("Common", "missing.svg"));
	}
}
