/*
 * Shows a feedback screen with three pages: 0 is the opening choice, 1 is for a happy user and 2
 * is for a user with a problem. onCreate picks the page from the launching intent or from saved
 * state, lays out the three buttons and calls updateContent to fill in the labels for that page.
 * Separate listener objects handle the button clicks. When another activity returns comments,
 * onActivityResult builds a query from the deck path, the app version and the URL-encoded text. It
 * sends that query on a background thread and closes the screen. The page number is saved and
 * restored across recreation.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.misatra.util.DisplayUtil;
import com.misatra.common.HttpGetTask;

import java.net.URLEncoder;

public class FeedbackAct extends Activity {

    final int padding = DisplayUtil.dp(10);
    private LinearLayout buttonContainer;
    private TextView text;
    private Button buttonOne;
    private Button buttonTwo;
    private Button buttonThree;
    private View footer;
    /**
     * Index of the page that updateContent shows. onCreate keeps an intent value in the range 0 to
     * 2.
     */
    int page;

    /**
     * Returns the default deck's "deckName", falls back to "title" only when deckName is null, and
     * uses "Unknown" for null or empty. For example, a deckName of "" is not null, so title is
     * skipped and the result is "Unknown".
     */
    public static String getDeckName() {
        String deckName = (String) AssetLoader.getEntry(AssetLoader
                .getDefaultId("DECK")).get("deckName");
        if (deckName == null) {
            deckName = (String) AssetLoader.getEntry(
                    AssetLoader.getDefaultId("DECK")).get("title");
        }
        if (deckName == null || deckName.length() < 1) {
            deckName = "Unknown";
        }
        return deckName;
    }

    public static String getAppVersion(Context con) {
        // Returned unchanged when the package lookup throws NameNotFoundException.
        String value = "X.X";
        try {
            value = con.getPackageManager().getPackageInfo(con.getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // ignore
        }
        return value;
    }

    /**
     * Sets the body text and button labels for the current page. A page outside 0 to 2 leaves all
     * labels as they were.
     */
    final void updateContent() {
        switch (page) {
            case 0:
                text.setText("We want to hear from you! Help us improve the "
                        + "app with your comments, or email us "
                        + "with a problem.");
                buttonOne.setText("I love it!");
                buttonTwo.setText("Comments");
                buttonThree.setText("Help me!");
                break;
            case 1:
                text.setText("Card Studio is happy!  Please share your "
                        + "excitement! Your Google Play ratings and reviews "
                        + "help us update and improve the app.");
                buttonOne.setText("Rate/review the App");
                buttonTwo.setText("Email your friends");
                buttonThree.setText("Tweet");
                break;
            case 2:
                text.setText("We\u2019re sorry there is a problem. Take a look "
                        + "at the manual, or send us an email and we will help "
                        + "you.");
                buttonOne.setText("Check the manual");
                buttonTwo.setText("Check online FAQ");
                buttonThree.setText("Email tech support");
                break;
        }
        // Page 1 sets the third button to GONE, so it takes no space and no layout weight; every
        // other page shows it.
        buttonThree.setVisibility(page == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode,
                                    Intent data) {
        if (resCode == RESULT_OK && data != null) {
            String key = data.getStringExtra("com.misatra.tarot.key");
            // Only a result tagged "comments" is handled; any other key is ignored.
            if (key.equals("comments")) {
                String comments = data.getStringExtra("com.misatra.tarot.text");
                if (comments != null && comments.length() > 0) {
                    try {
                        // If encoding throws, the text is sent as entered.
                        comments = URLEncoder.encode(comments, "utf-8");
                    } catch (Exception e) {
                    }
                    String query = Deck.getInstance().path;
                    if (query == null || query.length() < 1) {
                        query = "Unknown";
                    }
                    // The deck path is cut to 15 characters and the version is added after "-A".
                    // For example, path "MyDeck" with the fallback version gives
                    // "overall=MyDeck-AX.X&comments=Hi+there" for the comment "Hi there".
                    query = query.length() > 15 ? query.substring(0, 15) : query;
                    query = query + "-A" + getAppVersion(this);
                    query = "overall=" + query;
                    query = query + "&comments=" + comments;
                    query = "http://www.cardstudio.example/iphone/thanks.txt?"
                            + query;
                    // The request runs on its own thread so the UI thread does not wait for the
                    // network; the activity finishes at once without waiting for a reply.
                    new Thread(new HttpGetTask(query, null)).start();
                    // Finishing happens only after non-empty comments were sent. An empty result
                    // leaves the screen open.
                    this.finish();
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        DisplayUtil.init(this);
        Intent intent = getIntent();
        page = intent.getIntExtra("com.misatra.tarot.page", 0);
        // An out-of-range intent value falls back to page 0 before any saved state is read.
        if (!(page >= 0 && page < 3)) {
            page = 0;
        }
        if (icicle != null) {
            // A saved page overrides the intent value. This runs after the range check, so the
            // saved value is not clamped.
            page = icicle.getInt("page", page);
        }
        this.setContentView(LayoutIds.feedback);
        final LinearLayout rootview = (LinearLayout) this.findViewById(
                ViewIds.rootview);
        text = (TextView) this.findViewById(ViewIds.text_view);
        buttonContainer = (LinearLayout) this.findViewById(
                ViewIds.button_container);
        buttonOne = (Button) this.findViewById(ViewIds.button_one);
        buttonTwo = (Button) this.findViewById(ViewIds.button_two);
        buttonThree = (Button) this.findViewById(ViewIds.button_three);
        footer = this.findViewById(ViewIds.footer);
        int lp_width;
        int lp_height;
        float lp_weight = 0;
        // Tablets in any orientation and phones in portrait stack the buttons vertically at a
        // fixed 320 by 44 dp.
        if (DisplayUtil.isTablet ||
                this.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {
            buttonContainer.setOrientation(LinearLayout.VERTICAL);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            buttonContainer.setLayoutParams(params);
            lp_width = DisplayUtil.dp(320);
            lp_height = DisplayUtil.dp(44);
            if (DisplayUtil.isTablet) {
                text.setLayoutParams(new LayoutParams(
                        DisplayUtil.dp(400),
                        DisplayUtil.dp(160)));
                // On tablets the footer gets zero size with weight 2, so it takes a share of the
                // leftover height in the root layout.
                LayoutParams lp = new LayoutParams(0, 0);
                lp.weight = 2;
                footer.setLayoutParams(lp);
            }
        } else {
            // Phone in landscape: buttons share one row with equal weight
            buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
            buttonContainer.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    DisplayUtil.dp(44)));
            // Zero width with weight 1 splits the row equally: thirds on pages 0 and 2, halves on
            // page 1 where the third button is gone.
            lp_width = 0;
            lp_height = LinearLayout.LayoutParams.MATCH_PARENT;
            lp_weight = 1;
        }

        // Each button gets its own LayoutParams instance, built from the width, height and weight
        // chosen above.
        LayoutParams lp = new LayoutParams(lp_width, lp_height);
        lp.weight = lp_weight;
        buttonOne.setLayoutParams(lp);
        lp = new LayoutParams(lp_width, lp_height);
        lp.weight = lp_weight;
        buttonTwo.setLayoutParams(lp);
        lp = new LayoutParams(lp_width, lp_height);
        lp.weight = lp_weight;
        buttonThree.setLayoutParams(lp);

        // Labels are set before the listeners are attached and before the first layout pass.
        updateContent();
        this.buttonOne.setOnClickListener(new FeedbackButtonOneListener(
                this));
        this.buttonTwo.setOnClickListener(new FeedbackButtonTwoListener(
                this));
        this.buttonThree.setOnClickListener(new FeedbackButtonThreeListener(
                this));

        rootview.getViewTreeObserver()
                .addOnGlobalLayoutListener(new FeedbackLayoutListener(
                        this, rootview));
        ActionBar actionBar = getActionBar();
        // The home arrow is handled in onOptionsItemSelected, which finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Feedback");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(
                MiscResourceIds.plain, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same "page" key.
        outState.putInt("page", page);
    }
}
