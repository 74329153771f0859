/*
 * Recycled rows are found again through the fixed CARD and TEXT ids set when a row is first built.
 * Each call renders the card image at 80 dp high and reloads the card's meaning from CardMeanings,
 * so a row always reflects the stored note when it is drawn.
 */
package com.misatra.tarot;

import android.graphics.Bitmap;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misatra.util.DisplayUtil;

/**
 * Lists every card in activity.deckOrder with its image and user meaning. Rows are built in code
 * rather than inflated.
 */
public class UserMeaningAdapter extends BaseAdapter implements Filterable {

    // View ids of the parts of a list item
    private static final int CARD = 344865;
    private static final int TEXT = 74565;

    final UserMeaningAct activity;

    public UserMeaningAdapter(UserMeaningAct activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids hold because each id is the card index from deckOrder, not the row position.
        return true;
    }

    @Override
    public long getItemId(int position) {
        return activity.deckOrder[position];
    }

    public int getCount() {
        return activity.deckOrder.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item;
        ImageView card;
        TextView text;

        // The position maps to a card through deckOrder, so rows follow that order rather than
        // card index order.
        int cardID = activity.deckOrder[position];
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(activity);
            item = layout;
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dp(80)));

            card = new ImageView(activity);
            // The image width comes from activity.rowHeight, while the row height is 80 dp.
            card.setLayoutParams(new LinearLayout.LayoutParams(activity.rowHeight, DisplayUtil.dp(80)));
            card.setPadding(DisplayUtil.dp(8), 0, DisplayUtil.dp(8), 0);
            card.setScaleType(ImageView.ScaleType.FIT_CENTER);
            card.setId(CARD);
            layout.addView(card);

            text = new TextView(activity);
            // Width 1 with weight 1 lets the text take all the width left after the image.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, DisplayUtil.dp(80));
            lp.weight = 1;
            text.setLayoutParams(lp);
            // These settings let the text wrap over many lines instead of one scrolling line, and
            // the null transformation shows the stored characters unchanged.
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            text.setMaxLines(Integer.MAX_VALUE);
            text.setHorizontallyScrolling(false);
            text.setTransformationMethod(null);
            text.setId(TEXT);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            layout.addView(text);
        } else {
            item = convertView;
            card = ((ImageView) item.findViewById(CARD));
            text = (TextView) item.findViewById(TEXT);
        }

        Bitmap bitmap = activity.deck.renderCard(cardID, DisplayUtil.dp(80));
        card.setImageBitmap(bitmap);
        // The title serves as a hint, seen only when the meaning is empty, since getUserMeaning
        // returns an empty string for a card with no note.
        text.setHint(activity.deck.getCardTitle(cardID));
        // getUserMeaning decodes the stored HTML form, such as &lt; and <br />, back to plain
        // text.
        text.setText(CardMeanings.getUserMeaning(cardID));

        return item;
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
