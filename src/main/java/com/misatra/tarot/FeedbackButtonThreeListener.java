/*
 * Handles the feedback screen's third button according to the page the activity shows: page 0
 * switches to page 2, page 1 shows a placeholder toast, and page 2 starts an e-mail to support.
 */
package com.misatra.tarot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

class FeedbackButtonThreeListener implements View.OnClickListener {
  
  final FeedbackAct activity;
  
  FeedbackButtonThreeListener(FeedbackAct a) {
    activity = a;
  }
  
  @Override
  public void onClick(View v) {
    switch (activity.page) {
    case 0:
      activity.page = 2;
      // updateContent is called after the page changes so the screen redraws for page 2.
      activity.updateContent();
      break;
    case 1:
      Toast.makeText(activity, "Under Construction", Toast.LENGTH_LONG).show();
      break;
    case 2:
      try {
        Intent contact = new Intent(Intent.ACTION_SEND);  
        contact.setType("message/rfc822");
        contact.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@studio.example" });
        // The subject carries the deck name, app version and Android release so support can tell
        // what the user runs.
        contact.putExtra(Intent.EXTRA_SUBJECT, "Help with " + FeedbackAct.getDeckName() + " v "  + FeedbackAct.getAppVersion(activity) + " on Android " + Build.VERSION.RELEASE);
        activity.startActivity(Intent.createChooser(contact, "Send e-mail..."));
        // The screen closes only once the chooser has started; with no handler the toast shows and
        // the screen stays open.
        activity.finish();
      }
      catch (ActivityNotFoundException ex) {
        Toast.makeText(activity, "Unable to send e-mail!", Toast.LENGTH_LONG).show();
      }
      break;
    }
  }
  
}
