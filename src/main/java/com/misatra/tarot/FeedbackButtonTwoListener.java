/*
 * Handles the feedback screen's second button according to the current page. Page 0 opens a text
 * editor for a comment, page 1 starts an e-mail recommending the app, and page 2 opens the support
 * web page.
 */
package com.misatra.tarot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class FeedbackButtonTwoListener implements View.OnClickListener {
  
  final FeedbackAct activity;
  
  FeedbackButtonTwoListener(FeedbackAct a) {
    activity = a;
  }
  
  @Override
  public void onClick(View v) {
    switch (activity.page) {
    case 0:
      Intent intent = new Intent(activity, EditTextAct.class);
      intent.putExtra("com.misatra.tarot.key",   "comments");
      intent.putExtra("com.misatra.tarot.title", "Comment");
      intent.putExtra("com.misatra.tarot.hint",  "Help us improve the app with your comments and suggestions! If you\u2019d like an answer from us, send an email to <support@studio.example>.");
      // Started for a result with request code 0, so the activity can receive what EditTextAct
      // returns; the key, title and hint extras are passed to it.
      activity.startActivityForResult(intent, 0);
      break;
    case 1: {
        try {
          Intent emailIntent = new Intent(Intent.ACTION_SEND);  
          emailIntent.setType("message/rfc822");
          emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
          emailIntent.putExtra(Intent.EXTRA_SUBJECT, "I am really enjoying " + FeedbackAct.getDeckName());
          emailIntent.putExtra(Intent.EXTRA_TEXT, "I am enjoying using " + FeedbackAct.getDeckName() + 
                                                " app for Android, by Example Studio. You might like it, too! " +
                                                "Their web site is <http://www.studio.example/" + Deck.getInstance().path + "/>.");
          activity.startActivity(Intent.createChooser(emailIntent, "Send e-mail..."));
          // The screen closes only after the chooser has started; if no activity can handle the
          // intent, a toast shows and the screen stays open.
          activity.finish();
        }
        catch (ActivityNotFoundException ex) {
          Toast.makeText(activity, "Unable to send e-mail!", Toast.LENGTH_LONG).show();
        }
      }
      break;
    case 2: {
      Intent faqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/support.html"));
      // Unlike the e-mail cases, the feedback screen is not finished, so the user returns to it
      // after browsing.
      activity.startActivity(faqIntent);
      }
      break;
    }
  }
  
}
