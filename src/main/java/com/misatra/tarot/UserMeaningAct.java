/*
 * Lists the deck's cards with their user meanings in a ListView whose adapter and click listener
 * are given this activity. onCreate sets the deck, its order and the row height before creating
 * the adapter. An edit result coming back through onActivityResult stores the new text with
 * CardMeanings and refreshes the list. onPause saves all user meanings.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.misatra.util.DisplayUtil;

public class UserMeaningAct extends Activity
{
    private UserMeaningAdapter adapter;
    private ListView listView;
    Deck deck;
    int rowHeight;
    
    int[] deckOrder;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
				    android.content.Intent data)
    {
        // A result is used only when it is OK, has data and carries the key user-meaning. A
        // missing card index or missing text is ignored.
        if (resultCode != Activity.RESULT_OK || data == null ||
            !data.getStringExtra("com.misatra.tarot.key").equals
		("user-meaning"))
            return;
        
        int cardIndex = data.getIntExtra("com.misatra.tarot.card", -1);
        
        if (cardIndex < 0)
            return;
        
        String message = data.getStringExtra
            ("com.misatra.tarot.text");
        
        if (message != null)
        {
            CardMeanings.setUserMeaning(message, cardIndex);
            // Rebinds the visible rows so the new meaning is shown.
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	
	DisplayUtil.init(this);
	
	deck = Deck.getInstance();
	deckOrder = deck.getDeckOrder();
	
	android.graphics.Point cardSize = deck.getSmallSize
	    (DisplayUtil.dp(80));
	
	// The card's width-to-height ratio scaled to 80dp, rounded by adding cardSize.y/2, plus 8dp above
	// and below. For example, 60x100 at 80 px gives (4800+50)/100 = 48, plus 16, which is 64.
	rowHeight = (cardSize.x * DisplayUtil.dp(80) + cardSize.y / 2) / cardSize.y +
	    DisplayUtil.dp(8) * 2;
	
	listView = new ListView(this);
	adapter = new UserMeaningAdapter(this);
	listView.setAdapter(adapter);
	
	listView.setBackgroundColor
	    (DisplayUtil.parseColor(TarotApp.getSetting("paperColor")));
	
	listView.setDivider(new ColorDrawable(Color.BLACK));
	
	// One dp rounded to whole pixels; for example, density 1.5 gives 2.
	listView.setDividerHeight((int)
	    (1.0f * DisplayUtil.density + 0.5f));
	
	listView.setOnItemClickListener(new UserMeaningItemListener(this));
	
	setContentView(listView);
	
	final ActionBar actionBar = getActionBar();

	actionBar.setDisplayHomeAsUpEnabled(true);
	actionBar.setTitle("User Meanings");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
	getMenuInflater().inflate(MiscResourceIds.plain,
				  menu);
	
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
	switch (item.getItemId())
	{
	case android.R.id.home:
	    finish();
	    return true;
	    
	default:
	    return super.onOptionsItemSelected(item);
	}
    }

    @Override
    protected void onPause()
    {
	// Saved on every pause, so edits are kept even if the activity is later killed.
	CardMeanings.saveUserMeanings();
	super.onPause();
    }
    
    @Override
    public void onSaveInstanceState(android.os.Bundle savedInstanceState)
    {
	super.onSaveInstanceState(savedInstanceState);
    }
}
