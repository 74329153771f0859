/*
 * Drives one list screen that serves several browse and pick flows, chosen by the "mode" intent
 * extra. It can act as a gateway menu, a spread browser, a chooser for card meanings or card
 * style, a card or significator picker for a reading, or a list of alternate cards. onCreate maps
 * the mode string to a MODE_ constant, reads an optional serialized reading and calls buildItems.
 * buildItems fills items with row maps, and fills selectableIndices, plus mainIndices in the
 * gateway, with positions in items. ItemAdapter, SearchWatcher and ExploreItemClickListener are
 * each given this activity. handleItemClick takes a tapped row map and then launches a screen,
 * stores a preference, or returns the pick as a result.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatra.util.AudioPlayer;
import com.misatra.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ExploreAct extends Activity
{
	/**
	 * Row maps keyed by "kind", "title" and more. The list starts as the loader's shared list and
	 * is replaced or copied in buildItems.
	 */
	ArrayList items;
	int mode;
	/**
	 * Filled only in gateway mode, where headers go here instead of into selectableIndices.
	 */
	ArrayList mainIndices;
	ArrayList selectableIndices;
	private Reading reading;
	/**
	 * The reading position being picked for; -1 when the intent gives none.
	 */
	private int slot;
	/**
	 * Set only in card-pick mode when the reading's "reversals" flag is true; it adds the
	 * reverse-toggle row.
	 */
	private boolean hasReversal;
	private EditText searchField;
	private ListView listView;

	ItemAdapter adapter;
	
	/**
	 * Flipped by the reverse-toggle row and returned with the picked card.
	 */
	boolean showReversed;
	
	/**
	 * The mode values are only compared for equality, so their order does not matter.
	 */
	private static final int MODE_GATEWAY = 1;
	private static final int MODE_SPREADS = 2;
	private static final int MODE_DESCS = 3;
	private static final int MODE_DECKS = 4;
	private static final int MODE_SIGNIFICATOR = 5;
	private static final int MODE_SR_SIGNIFICATOR = 7;
	private static final int MODE_CARD = 6;
	private static final int MODE_CARD_SIGNIFICATOR = 8;
	private static final int MODE_ALTERNATES = 9;
	
	/**
	 * Action codes are stored as strings under "action" in row maps and parsed back in
	 * handleItemClick.
	 */
	private static final int ACTION_ABOUT = 1;
	private static final int ACTION_CARDS = 2;
	private static final int ACTION_SPREADS = 3;
	private static final int ACTION_CLOTHS = 4;
	private static final int ACTION_DEVS = 5;
	private static final int ACTION_UNREVERSE = 6;
	

	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		DisplayUtil.init(this);
		
		items = AssetLoader.getEntries();
		
		Intent intent = getIntent();
		String modeString = intent.getStringExtra("com.misatra.tarot.mode");
		// A missing mode, "explore", or any unrecognized string all lead to the gateway.
		if(modeString != null && !modeString.equals("explore"))
		{
			if(modeString.equals("spreads"))
				mode = MODE_SPREADS;
			else if(modeString.equals("pick-card"))
			{
				mode = MODE_CARD;
				slot = intent.getIntExtra("com.misatra.tarot.slot", -1);
			}
			else if(modeString.equals("pick-significator"))
			{
				mode = MODE_CARD_SIGNIFICATOR;
				slot = intent.getIntExtra("com.misatra.tarot.slot", -1);
			}
			else if(modeString.equals("settings-significator"))
				mode = MODE_SIGNIFICATOR;
			else if(modeString.equals("reading-significator"))
				mode = MODE_SR_SIGNIFICATOR;
			else if(modeString.equals("deck"))
				mode = MODE_DECKS;
			else if(modeString.equals("wisdom"))
				mode = MODE_DESCS;
			else if(modeString.equals("alternates"))
				mode = MODE_ALTERNATES;
			else
				mode = MODE_GATEWAY;
		}
		else mode = MODE_GATEWAY;
		
		if(mode == MODE_CARD || mode == MODE_CARD_SIGNIFICATOR || mode == MODE_SR_SIGNIFICATOR)
		{
			// A reading is read only for the card and significator pickers and may stay null. The
			// significator branches of buildItems then create a blank Reading.
			HashMap readHash = (HashMap)intent.getSerializableExtra("com.misatra.tarot.reading");
			if(readHash != null) reading = new Reading(readHash);
			// "reversals" is held as a Boolean; checking for null first keeps the cast from
			// unboxing null.
			if(mode == MODE_CARD && reading != null &&
					reading.data.get("reversals") != null &&
					(Boolean)reading.data.get("reversals")) hasReversal = true;
		}
		
		// Builds the list data before the adapter below is created and attached.
		buildItems();
		
		searchField = new EditText(this);
		searchField.setMinHeight((int)(DisplayUtil.density * 40));
		searchField.setBackgroundColor(Color.WHITE);
		searchField.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.magglass, 0, 0, 0);
		searchField.setCompoundDrawablePadding((int)(DisplayUtil.density * 15));
		searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		listView = new ListView(this);
		// The search field sits above the rows as a non-selectable header, so ListView click
		// positions count it as position 0.
		listView.addHeaderView(searchField, null, false);
		
		adapter = new ItemAdapter(this);
		listView.setAdapter(adapter);

		listView.setBackgroundColor(TarotApp.getIntSetting("paperColor"));
		listView.setDivider(new ColorDrawable(Color.BLACK));
		listView.setDividerHeight((int)(DisplayUtil.density));
		
		listView.setOnItemClickListener(
				new ExploreItemClickListener(this)
		);

		setContentView(listView);
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
        // The significator modes have no case below and keep this default title.
        String title = "Pick a Significator";
        switch(mode)
        {
        case MODE_GATEWAY:
        	title = "Explore";
        	break;
        case MODE_CARD:
        	title = "Pick a Card";
        	break;
        case MODE_SPREADS:
        	title = "Spreads";
        	break;
        case MODE_DESCS:
        	title = "Source of Card Meanings";
        	break;
        case MODE_DECKS:
        	title = "Card Style";
        	break;
        case MODE_ALTERNATES:
        	title = "Alternate Cards";
        	break;
        default:
        	break;
        }
		ab.setTitle(title);
		
		// The watcher is attached before the restore below, so setting the saved search text fires
		// it just as typing would.
		searchField.addTextChangedListener(
				new SearchWatcher(this)
		);
		
		if(savedInstanceState != null)
		{
			Parcelable parc = savedInstanceState.getParcelable("listView");
			if(parc != null) listView.onRestoreInstanceState(parc);
			
			String searchText = savedInstanceState.getString("search");
			if(searchText != null && searchText.length() > 0)
			{
				searchField.setText(searchText, TextView.BufferType.EDITABLE);
			}
		}
	}

	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MiscResourceIds.plain, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
            	// Finishing here sets no result, so a caller waiting on a pick receives
            	// RESULT_CANCELED.
            	super.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
	}


	

	
	
	/**
	 * Fills items with row maps and records which positions can be picked. selectableIndices and
	 * mainIndices hold positions in items. Picker modes start from a fresh list, the spread mode
	 * from a copy of the loader's list, while the description and deck modes keep that list.
	 */
	private void buildItems()
	{
		int i;

		switch(mode)
		{
		case MODE_GATEWAY:
			items = (ArrayList)items.clone(); //gets altered, need a local copy
			
			// Action rows are appended after the copied loader entries; selectableIndices records
			// their positions in the order they are added.
			selectableIndices = new ArrayList();
			addAction("About This Deck", ACTION_ABOUT);
			addAction("Cards", ACTION_CARDS);
			addAction("Spreads", ACTION_SPREADS);
			addAction("Reading Cloths", ACTION_CLOTHS);
			
			HashMap results;
			
			//the main book and bonus book
			results = AssetLoader.getEntry(AssetLoader.getDefaultId("BOOK"));
			// The book is listed unless marked doNotList. Without "associated", the loader's own
			// row is reused; the shallow clone at 396 keeps the same map objects, so the == search
			// finds it. With "associated", a cloned row is appended under a fixed title, and the
			// original title moves to tagLine.
			if(results != null && results.get("doNotList") == null)
			{
				if(results.get("associated") == null)
				{
					for(i=0; i<items.size(); i++)
					{
						if(items.get(i) == results)
						{
							selectableIndices.add(i);
							break;
						}
					}
				}
				else
				{
					HashMap newBook = (HashMap)results.clone();
					newBook.put("tagLine", newBook.get("title"));
					newBook.put("title", "The Book");
					i = items.size();
					items.add(newBook);
					selectableIndices.add(i);
				}
				
				//bonus book
				results = AssetLoader.getEntry(AssetLoader.getSecondaryId("BOOK"));
				// The bonus book is considered only when the main book is listed.
				if(results != null)
				{
					if(results.get("associated") == null)
					{
						for(i=0; i<items.size(); i++)
						{
							if(items.get(i) == results)
							{
								selectableIndices.add(i);
								break;
							}
						}
					}
					else
					{			
						HashMap newBook = (HashMap)results.clone();
						newBook.put("tagLine", newBook.get("title"));
						newBook.put("title", "Bonus Book");
						i = items.size();
						items.add(newBook);
						selectableIndices.add(i);
					}
				}
			}
			
			//manual
			results = AssetLoader.getEntry("Manual-BOOK");
			if(results != null)
			{
				// The entry is cloned so that renaming it and dropping its tagLine leave the
				// loader's map unchanged.
				HashMap newManual = (HashMap)results.clone();
				newManual.put("title", "Using This App");
				newManual.remove("tagLine");
				i = items.size();
				items.add(newManual);
				selectableIndices.add(i);
			}
			
			addActionWithTagLine("Catalog of Decks", "Available from Example Publisher", ACTION_DEVS);
			
			// Created here because addHeader writes headers into mainIndices in this mode.
			mainIndices = new ArrayList();
			
			//cards
			addHeader("Cards");
			int a;
			Deck deck = Deck.getInstance();
			int[] cardSet = deck.getDeckOrder();
			for(a=0; a < cardSet.length; a++)
			{
				// The size is read before adding, so the index points at the new card row.
				i = items.size();
				mainIndices.add(i);
				addCardItem(cardSet[a], deck);
			}
			
			//spreads
			addHeader("Spreads");
			ArrayList spreadIndices = AssetLoader.getItemsOfKind("SPREAD");
			for(a=0; a < spreadIndices.size(); a++)
			{
				// Spread and cloth positions point at loader rows already in the copied list,
				// while the headers are appended at its end.
				i = ((Integer)spreadIndices.get(a)).intValue();
				mainIndices.add(i);
			}
			
			//cloths
			
			addHeader("Reading Cloths");
			ArrayList clothIndices = AssetLoader.getItemsOfKind("CLOTH");
			for(a=0; a < clothIndices.size(); a++)
			{
				i = ((Integer)clothIndices.get(a)).intValue();
				mainIndices.add(i);
			}
			break;
			
		case MODE_SIGNIFICATOR:
		case MODE_CARD_SIGNIFICATOR:
		case MODE_SR_SIGNIFICATOR:
			// The card already in the slot stays pickable even though it is no longer in the pool.
			int selectedSignificator;
			if(reading == null)
			{
				reading = new Reading();
				selectedSignificator = -1;
			}
			else selectedSignificator = reading.getSpread().getCardId(slot);
			
			items = new ArrayList();
			selectableIndices = new ArrayList();
			
			// Negative ids are special choices. -3 (None) appears in every significator mode, and
			// -2 appears except when picking for a slot. -1 appears only in settings, and -4 only
			// when the deck has a significator card.
			selectableIndices.add(items.size());
			addCardItem(-3, reading.getDeck());
			
			if(mode != MODE_CARD_SIGNIFICATOR)
			{
				selectableIndices.add(items.size());
				addCardItem(-2, reading.getDeck());
			}
			
			if(mode == MODE_SIGNIFICATOR)
			{
				selectableIndices.add(items.size());
				addCardItem(-1, reading.getDeck());
			}
			
			if(reading.getDeck().significatorCard >= 0)
			{
				selectableIndices.add(items.size());
				addCardItem(-4, reading.getDeck());
			}
			
			int f;
			int cs[] = reading.getDeck().getDealOrder();
			for(f=0; f < cs.length; f++)
			{
				// Only cards still in the reading's pool are offered, plus the current
				// significator.
				if(reading.getPool().contains(cs[f]) || cs[f] == selectedSignificator)
				{
					selectableIndices.add(items.size());
					addCardItem(cs[f], reading.getDeck());
				}
			}
			break;
			
		case MODE_CARD:
			items = new ArrayList();
			selectableIndices = new ArrayList();
			// The toggle row becomes row 0 and is tagged with "reverseCHECK".
			if(hasReversal)
			{
				addAction("This Card Reversed", ACTION_UNREVERSE);
				((HashMap)items.get(0)).put("reverseCHECK", "true");
			}
			int currentCard = reading.getSpread().getCardId(slot);
			//one header per group of the deck, followed by its pickable cards
			for(int group=0; group < reading.getDeck().suitCount; group++)
			{
				addHeader(reading.getDeck().getSuitName(group));
				int[] groupCards = reading.getDeck().getSuitCards(group);
				for(i=0; i < groupCards.length; i++)
				{
					// Cards still in the pool are listed under their group's header, plus the
					// slot's current card so it can be kept.
					if(reading.getPool().contains(groupCards[i]) || groupCards[i] == currentCard)
					{
						selectableIndices.add(items.size());
						addCardItem(groupCards[i], reading.getDeck());
					}
				}
			}
			break;
			
		case MODE_ALTERNATES:
			reading = new Reading();
			items = new ArrayList();
			selectableIndices = new ArrayList();
			// Each placed card id becomes a pick row, in stored order. The blank Reading only
			// supplies the deck used for titles.
			ArrayList alternates = Prefs.getPlacedList();
			for(i=0; i < alternates.size(); i++)
			{
				selectableIndices.add(items.size());
				addCardItem(((Integer)alternates.get(i)).intValue(), reading.getDeck());
			}
			break;
			
		case MODE_DESCS:
			// These two modes keep the loader's list unchanged and offer only rows of one kind.
			selectableIndices = AssetLoader.getItemsOfKind("DESC");
			break;
			
		case MODE_DECKS:
			selectableIndices = AssetLoader.getItemsOfKind("DECK");
			break;
			
		case MODE_SPREADS:
			items = (ArrayList)items.clone(); //gets altered, need a local copy
			selectableIndices = new ArrayList();
			ArrayList spreads = AssetLoader.getItemsOfKind("SPREAD");
			ArrayList folders = AssetLoader.getItemsOfKind("FOLDER");
			// Spreads and folders are walked in loader order, and a folder header is emitted once
			// a spread's sortOrder reaches the next folder's. For example, with folders at 10 and
			// 20 and spreads at 5, 12 and 25: 5 sets folderNest to 10 and gets no header. 12 moves
			// it to 20 and adds the first folder's title, and 25 runs past the last folder and
			// adds the second folder's title.
			int fi = -1, ii = 0;
			int folderNest = -1;
			for(ii=0; ii < spreads.size(); ii++)
			{
				int itemIndex = ((Integer)spreads.get(ii)).intValue();
				HashMap item = (HashMap) items.get(itemIndex);
				String so = (String)item.get("sortOrder");
				int intSO;
				// A missing sortOrder becomes MAX_VALUE - 1, which stays below the MAX_VALUE used
				// for a folder without one or past the last folder, so the while loop ends.
				if(so != null) intSO = Integer.parseInt(so);
				else intSO = Integer.MAX_VALUE - 1;
				
				//item sorts at or past the next folder
				if(intSO >= folderNest)
				{
					//advance to the first folder that sorts after this item
					while(intSO >= folderNest)
					{
						fi++;
						if(fi < folders.size())
						{
							int folderIndex = ((Integer)folders.get(fi)).intValue();
							HashMap fItem = (HashMap) items.get(folderIndex);
							String folderSO = (String)fItem.get("sortOrder");
							if(folderSO != null)
							{
								folderNest = Integer.parseInt(folderSO);
							}
							else folderNest = Integer.MAX_VALUE;
						}
						else folderNest = Integer.MAX_VALUE;
					}

					//only add the header if there will be something under it
					if(fi > 0)
					{
						int ofi = ((Integer)folders.get(fi - 1)).intValue();
						HashMap fItem = (HashMap) items.get(ofi);
						String folderName = (String)fItem.get("title");
						addHeader(folderName);
					}
				}
				selectableIndices.add(itemIndex);
			}
			
			if(ii < spreads.size())
			{	
				addHeader("Advanced Spreads");
				for(; ii < spreads.size(); ii++)
				{
					int itemIndex = ((Integer)spreads.get(ii)).intValue();
					selectableIndices.add(itemIndex);
				}
			}
			break;
		}
	}


	/**
	 * Any negative id other than -1 to -4 is labelled "None". cardID is stored as a string and
	 * parsed back in handleItemClick.
	 */
	private void addCardItem(int c, Deck d)
	{
		HashMap ih = new HashMap();	
		String text = "";

		ih.put("kind", "CARD");
		if(c >= 0)
		{
			ih.put("title", d.getCardTitle(c));
			ih.put("keywords", d.getCardKeyword(c));
		}
		else
		{
			text = "None";
			switch(c)
			{
			case -1:
				text = "Prompt at Start of Reading";
				break;
			case -2:
				text = "Drawn During Reading";
				break;
			case -3:
				text = "None";
				break;
			case -4:
				text = "Special Significator Card";
				break;
			}
			ih.put("title", text);
		}
		ih.put("cardID", ""+c);
		items.add(ih);
	}
	
	
	private void addHeader(String title)
	{	
		HashMap ih = new HashMap();	
		ih.put("kind", "header");
		ih.put("title", title);
		int i = items.size();
		items.add(ih);
		
		// In gateway mode mainIndices must already exist before the first header is added.
		if(mode == MODE_GATEWAY) mainIndices.add(i);
		else selectableIndices.add(i);
	}
	
	
	private void addAction(String title, int action)
	{
		addActionWithTagLine(title, null, action);
	}
	
	
	private void addActionWithTagLine(String title, String tagline, int action)
	{	
		HashMap ih = new HashMap();	
		ih.put("kind", "ACTION");
		ih.put("title", title);
		if(tagline != null) ih.put("tagLine", tagline);
		ih.put("action", ""+action);
		int i = items.size();
		items.add(ih);
		
		selectableIndices.add(i);
	}

	
	void handleItemClick(HashMap item)
	{
		// Rows are dispatched by "kind": ACTION rows by their action code, headers are ignored,
		// and all other kinds go through AssetLoader.kindToIndex.
		String kind = (String)item.get("kind");
		if(kind.equals("ACTION"))
		{
			int action = Integer.parseInt((String)item.get("action"));
			switch(action)
			{
			case ACTION_ABOUT: //about
				Intent aboutIntent = new Intent(ExploreAct.this, AboutAct.class);
				aboutIntent.putExtra("com.misatra.tarot.mode", "about");
				startActivity(aboutIntent);
				break;
			case ACTION_SPREADS: //shortcut for first browsing stage in building a reading
				Intent sprintent = new Intent(ExploreAct.this, ExploreAct.class);
				sprintent.putExtra("com.misatra.tarot.mode", "spreads");
				startActivity(sprintent);
				break;
			case ACTION_CARDS: //shortcut for browsing pieces of the deck
				startActivity(new Intent(ExploreAct.this, PickACardAct.class));
				break;
			case ACTION_CLOTHS: //cloths
				startActivity(new Intent(ExploreAct.this, PickAClothAct.class));
				break;
			case ACTION_DEVS: //publisher's catalog in the store
			{
				Intent intn = new Intent(Intent.ACTION_VIEW);        
				intn.setData(Uri.parse("market://search?q=pub:Example%20Publisher"));
				startActivity(intn);
			}
			break;
			case ACTION_UNREVERSE: //toggle card in card pick mode
				showReversed = !showReversed;
				adapter.notifyDataSetChanged(); //simplest way to invert text
				break;
			default:
				// An unknown action code only shows a toast.
				Toast.makeText(this, "Action " + action, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		else if(!kind.equals("header"))
		{
			int kindIndex = AssetLoader.kindToIndex(kind);
			// Depending on the index, a branch opens a detail or reader screen for the row's "id",
			// stores the id as a preference and closes, or, in case 5, acts on the row's "cardID"
			// by mode.
			switch(kindIndex)
			{
			case 3:
				Intent intent = new Intent(ExploreAct.this, ClothDetailAct.class);
				intent.putExtra("com.misatra.tarot.cloth", (String)item.get("id"));
				startActivity(intent);
				break;
			case 2:
				Intent spintent = new Intent(ExploreAct.this, SpreadDetailAct.class);
				spintent.putExtra("com.misatra.tarot.spread", (String)item.get("id"));
				startActivity(spintent);
				break;
			case 1:
				Intent bintent = new Intent(ExploreAct.this, BookReaderAct.class);
				bintent.putExtra("com.misatra.tarot.assetid", (String)item.get("id"));
				startActivity(bintent);
				break;
			case 0:
				Prefs.setCardStyle((String)item.get("id"));
				finish();
				break;
			case 4:
				Prefs.setDefaultMeanings((String)item.get("id"));
				finish();
				break;
			case 5:
				// In the gateway the card is located in the deck order, and the detail screen gets
				// the whole order plus that position. For example, a card found at position 7
				// opens with offset 7, while an id not in the order, such as a negative one, opens
				// at 0.
				int selectedCard = Integer.parseInt((String)item.get("cardID"));
				if(mode == MODE_GATEWAY)
				{
					int cardSet[];
					cardSet = Deck.getInstance().getDeckOrder();
					int i;
					for(i=0; i < cardSet.length; i++) if(selectedCard == cardSet[i]) break;

					int startingOffset;
					if(i < cardSet.length) startingOffset = i;
					else startingOffset = 0;
					Intent detailIntent = new Intent(ExploreAct.this, CardDetailAct.class);
					detailIntent.putExtra("com.misatra.tarot.offset", startingOffset);
					detailIntent.putExtra("com.misatra.tarot.index", cardSet);
					startActivity(detailIntent);
				}
				else if(mode == MODE_SIGNIFICATOR)
				{
					Prefs.setSignificator(selectedCard);
					finish();
				}
				else if(mode == MODE_SR_SIGNIFICATOR)
				{
					// The chosen significator is stored in the reading, the reading is started,
					// and this screen closes.
					reading.data.put("significator", selectedCard);
					NewReadingAct.startReading(this, reading);
					finish();
				}
				else if(mode == MODE_ALTERNATES)
				{
					Intent altIntent = new Intent(this, CardPrefsAct.class);
					altIntent.putExtra("com.misatra.tarot.mode", "alternates");
					altIntent.putExtra("com.misatra.tarot.slot", selectedCard);
					startActivity(altIntent);
				}
				else
				{
					// The card and slot-significator pickers return the slot, the card and the
					// reverse flag; the flag is false unless the toggle row was used.
					Intent result = new Intent();
					result.putExtra("com.misatra.tarot.slot", slot);
					result.putExtra("com.misatra.tarot.card", selectedCard);
					result.putExtra("com.misatra.tarot.reversed", showReversed);
					setResult(RESULT_OK, result);
					finish();
				}
				break;
			default:
				Toast.makeText(this, "Item " + item.get("id"), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	

	public void onPause()
	{
		// Audio is paused only in the reading-linked picker modes; onResume resumes it under the
		// same test.
		if(mode == MODE_CARD || mode == MODE_CARD_SIGNIFICATOR || mode == MODE_SR_SIGNIFICATOR)
			AudioPlayer.pause();
		super.onPause();
	}
	

	
	public void onResume()
	{
		super.onResume();
		if(mode == MODE_CARD || mode == MODE_CARD_SIGNIFICATOR || mode == MODE_SR_SIGNIFICATOR)
			AudioPlayer.resume();
	}
	

	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the list state and search text that onCreate restores.
		outState.putParcelable("listView", listView.onSaveInstanceState());
		outState.putString("search", searchField.getText().toString());
	}
}
