/*
 * Lists the choices for one card preference chosen by activity.prefMode: 0 card backs, 1 the
 * optional cloth cards, 2 the man and woman cards, any other value the alternative cards for
 * activity.slot. Each row is an inflated explore_item with a rendered card image, a title and a
 * check mark, or a check box in mode 1. The marks read the current values in Prefs, which
 * CardPrefsItemListener changes on a tap.
 */
package com.misatra.tarot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misatra.util.DisplayUtil;

public class CardPrefsAdapter extends BaseAdapter implements Filterable {

    final CardPrefsAct activity;
    private LayoutInflater inflater;

    public CardPrefsAdapter(CardPrefsAct activity) {
        super();
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Mode 0 counts the card backs, mode 1 the suit at index deck.suitCount, mode 2
        // deck.getMaxSpreadSize(), and other modes one row per entry in slotOptions.
        return activity.prefMode == 0 ? activity.deck.getBackCount()
                : activity.prefMode == 1 ? activity.deck.getSuitSize(activity.deck.suitCount) :
                activity.prefMode == 2 ? activity.deck.getMaxSpreadSize() : activity.slotOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, which hasStableIds reports as stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.explore_item, parent, false);
        // Only freshly inflated rows get a check box, so a recycled row in mode 1 is expected to
        // have one already.
        if (convertView == null && activity.prefMode == 1) {
            CheckBox checkBox = new CheckBox(activity);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                    DisplayUtil.dp(44), LinearLayout.LayoutParams.MATCH_PARENT);
            checkBox.setLayoutParams(layout);
            checkBox.setPadding(0, 0, DisplayUtil.dp(10), 0);
            checkBox.setGravity(Gravity.CENTER);
            // Neither focusable nor clickable, so a tap reaches the list row and its item listener
            // toggles the option.
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
            ((LinearLayout) view).addView(checkBox);
        }
        view.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dp(120)));

        // Get the image
        ImageView image = (ImageView) view.findViewById(R.id.explore_icon);
        image.setPadding(DisplayUtil.dp(10), 0, 0, 0);

        Bitmap bitmap;
        String title;

        if (activity.prefMode == 0) { // Card back
            title = activity.deck.getCardBackTitle(position);
            // Prefs.cardBack holds this position only while renderCard(-1, ...) runs and is then
            // restored, so listing the backs leaves the saved choice unchanged.
            int savedCardBack = Prefs.cardBack;
            Prefs.cardBack = position;
            bitmap = activity.deck.renderCard(-1, DisplayUtil.dp(120));
            Prefs.cardBack = savedCardBack;
        } else if (activity.prefMode == 1) { // Cloth cards enabled
            int clothCard = activity.deck.cardAt(activity.deck.suitCount, position);
            title = activity.deck.getCardTitle(clothCard);
            bitmap = activity.deck.renderCard(clothCard, DisplayUtil.dp(120));
        } else if (activity.prefMode == 2) { // Man/woman
            title = activity.getResources().getStringArray(R.array.man_woman_preference)[position];
            int specialIndex = activity.deck.getSpecialCardIndex(position);
            Bitmap specialCard = activity.deck.renderCard(specialIndex, DisplayUtil.dp(120));
            // Gap between the two cards is 12 px per whole multiple of dp(120) in the card height;
            // e.g. a height of 240 with dp(120) = 240 gives 12, and a height below dp(120) gives
            // 0.
            int dist = specialCard.getHeight() / DisplayUtil.dp(120) * 12;
            try {
                // The special card and its fallback are shown side by side, so the bitmap is two
                // card widths plus the gap.
                bitmap = Bitmap.createBitmap(specialCard.getWidth() * 2 + dist,
                        specialCard.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // If memory runs out, the row shows the special card alone.
                bitmap = null;
            }
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(specialCard, 0, 0, null);
                int index = activity.deck.getFallbackCard(position);
                Bitmap fallbackCard = activity.deck.renderCard(index, DisplayUtil.dp(120));
                // The fallback card starts after one card width plus the gap, taken from its own
                // width.
                canvas.drawBitmap(fallbackCard, fallbackCard.getWidth() + dist, 0, null);
            } else {
                bitmap = specialCard;
            }
        } else { // Alternative slot card
            int index = (Integer) activity.slotOptions.get(position);
            title = activity.deck.getCardTitle(index);
            bitmap = activity.deck.renderCard(index, DisplayUtil.dp(120));
        }

        image.setImageBitmap(bitmap);
        // Keeps the bitmap's aspect at a height of dp(120); e.g. a 100 by 200 bitmap with dp(120)
        // = 240 gets width 120.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(bitmap.getWidth()
                * DisplayUtil.dp(120) / bitmap.getHeight(), LinearLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(layout);

        // Set the appropriate text fields
        TextView textView = (TextView) view.findViewById(R.id.explore_title);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        textView.setText(title);
        textView = (TextView) view.findViewById(R.id.explore_tag_line);
        textView.setVisibility(View.GONE);

        // Set the image based on what is currently being displayed
        if (activity.prefMode == 1) { // Cloth cards enabled
            // Index 4 is the check box appended after the inflated children, so the row layout
            // must keep that many children ahead of it.
            CheckBox cBox = (CheckBox) ((LinearLayout) view).getChildAt(4);
            // Bit number position of Prefs.optionalCards marks that cloth card as enabled; e.g.
            // position 2 reads bit value 4.
            boolean checked = (Prefs.optionalCards & (1 << position)) != 0;
            cBox.setChecked(checked);
            activity.optionAdapter.notifyDataSetChanged();
        } else {
            ImageView accessory = (ImageView) view.findViewById(R.id.explore_accesory);
            accessory.setPadding(0, 0, DisplayUtil.dp(10), 0);

            // Mode 0 marks the current back, mode 2 the current man/woman choice, and other modes
            // the option whose card index equals Prefs.getSlotOfCard(activity.slot).
            boolean checked = (activity.prefMode == 0 ? (position == Prefs.cardBack)
                    : activity.prefMode == 2 ? (position == Prefs.manWoman)
                    : (((Integer) activity.slotOptions.get(position)).intValue() == Prefs.getSlotOfCard(activity.slot)));

            if (checked) {
                accessory.setImageResource(R.drawable.check);
            } else {
                accessory.setImageDrawable(null);
            }
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
