/*
 * Builds item maps for every card in deck order, plus a second id list sorted by title, and shows
 * them in a grid under a search field. Each text change runs the shared filter, which sets
 * adapter.filtered. The sort menu toggles mode and either swaps the unsearched list directly or
 * runs the search again. A tap hands CardDetailAct every id currently shown, together with the
 * tapped position.
 */
package com.misatra.tarot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.misatra.util.DisplayUtil;

/**
 * The card browser: the deck's cards as a grid, in deck order (mode 0) or by title (mode 1),
 * narrowed by the search field through EntryFilter. A card opens CardDetailAct with the cards
 * shown.
 */
public class PickACardAct extends Activity implements AdapterView.OnItemClickListener, TextWatcher {
	/**
	 * 0 shows deck order and 1 shows title order; the sort menu flips between them.
	 */
	int mode;
	/**
	 * Built once in onCreate, ordered case-insensitively by title.
	 */
	ArrayList<Integer> sortedIds;
	ArrayList<Integer> defaultIds;
	/**
	 * Card id to item map holding kind, title and keywords; title() reads titles from here when
	 * sorting.
	 */
	HashMap itemsById;
	EntryAdapter adapter;
	// One filter for every search, so its results arrive in the order typed
	private Filter filter;
	private EditText searchField;

	private static final int MENU_SORT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.init(this);

		Deck deck = Deck.getInstance();
		itemsById = new HashMap();
		defaultIds = new ArrayList<Integer>();
		for (int card : deck.getDeckOrder()) {
			HashMap item = new HashMap();
			item.put("kind", "CARD");
			item.put("title", deck.getCardTitle(card));
			item.put("keywords", deck.getCardKeyword(card));
			itemsById.put(card, item);
			defaultIds.add(card);
		}
		// Sorting a copy keeps defaultIds in deck order.
		sortedIds = new ArrayList<Integer>(defaultIds);
		Collections.sort(sortedIds, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return title(a).compareToIgnoreCase(title(b));
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(TarotApp.getIntSetting("paperColor"));

		searchField = new EditText(this);
		searchField.setMinHeight(DisplayUtil.dp(40));
		searchField.setBackgroundColor(Color.WHITE);
		searchField.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.magglass, 0, 0, 0);
		searchField.setCompoundDrawablePadding(DisplayUtil.dp(15));
		searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		layout.addView(searchField);

		GridView grid = (GridView)getLayoutInflater().inflate(LayoutIds.activity_pick_a_card, layout, false);
		adapter = new EntryAdapter(this);
		// adapter.filtered is the list the grid shows; it starts as deck order.
		adapter.filtered = defaultIds;
		filter = adapter.getFilter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);

		// Added last, so the filter and adapter exist before the first text change arrives.
		searchField.addTextChangedListener(this);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Cards");
	}

	private String title(Integer card) {
		return (String)((HashMap)itemsById.get(card)).get("title");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SORT, 0, "Sort by Title");
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The title names the order a tap will switch to, not the one currently shown.
		menu.findItem(MENU_SORT).setTitle(mode == 1 ? "Deck Order" : "Sort by Title");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (item.getItemId() == MENU_SORT) {
			// 1 - mode toggles between 0 and 1.
			mode = 1 - mode;
			// EntryFilter gives defaultIds for an empty search, so the unsearched order is set here.
			if (searchField.getText().length() == 0) {
				adapter.filtered = mode == 1 ? sortedIds : defaultIds;
				adapter.notifyDataSetChanged();
			} else
				filter.filter(searchField.getText());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position indexes this same list. For example, if a search leaves 3 cards and
		// the second is tapped, CardDetailAct gets those 3 ids with offset 1.
		int[] cards = new int[adapter.filtered.size()];
		for (int i = 0; i < cards.length; i++)
			cards[i] = adapter.filtered.get(i);
		Intent intent = new Intent(this, CardDetailAct.class);
		intent.putExtra("com.misatra.tarot.offset", position);
		intent.putExtra("com.misatra.tarot.index", cards);
		startActivity(intent);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// EntryFilter shows deck order for an empty search, and the sort mode follows
		if (s.length() == 0 && mode != 0) {
			mode = 0;
			// Rebuilds the menu so the sort item's title goes back to "Sort by Title".
			invalidateOptionsMenu();
		}
		filter.filter(s);
	}
}
