package com.misatra.tarot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class FeedbackButtonOneListener implements View.OnClickListener {
  
  final FeedbackAct activity;
  
  FeedbackButtonOneListener(FeedbackAct a) {
    activity = a;
  }
  
  @Override
  public void onClick(View v) {
    // Page 0 moves to page 1. Page 1 opens the store listing and closes the screen, or shows a
    // toast and stays open on a device with no store. Page 2 opens the manual book and keeps the
    // screen open.
    switch (activity.page) {
    case 0:
      activity.page = 1;
      activity.updateContent();
      break;
    case 1:
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
        activity.finish();
      }
      catch (ActivityNotFoundException ex) {
        Toast.makeText(activity, "Unable to open the store!", Toast.LENGTH_LONG).show();
      }
      break;
    case 2:
      Intent manualIntent = new Intent(activity, BookReaderAct.class);
      manualIntent.putExtra("com.misatra.tarot.assetid", "Manual-BOOK");
      activity.startActivity(manualIntent);
      break;
    }
  }
  
}
