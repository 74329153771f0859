package com.misatra.tarot;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the editor for the tapped card's user meaning. The item id is the card index, because the
 * adapter returns deckOrder[position] as the id.
 */
class UserMeaningItemListener implements AdapterView.OnItemClickListener {

    final UserMeaningAct activity;

    UserMeaningItemListener(UserMeaningAct activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        intent = new Intent(activity, EditTextAct.class);
        intent.putExtra("com.misatra.tarot.key", "user-meaning");
        intent.putExtra("com.misatra.tarot.title", activity.deck.getCardTitle((int) id));
        intent.putExtra("com.misatra.tarot.card", (int) id);
        String text = CardMeanings.getUserMeaning((int) id);
        // The text extra is left out only when the index is outside the user meaning list.
        if (text != null) {
            intent.putExtra("com.misatra.tarot.text", text);
        }
        activity.startActivityForResult(intent, 0);
    }
}
