/*
 * Shows one tarot spread as a diagram of card outlines next to an HTML page. The page describes
 * either the whole spread or the selected position. onCreate builds the outer layout, the card
 * layer, the page view and the small-screen arrows, and registers layout listeners. layoutSpread
 * is given the card area's size, places one TextView per slot with id 100 plus slot, and ends by
 * calling showCard. The selection is kept in selected, where -1 means the spread description.
 * Taps, swipes and menu picks all change it through showCard, which moves the highlight and
 * reloads the page. getZone turns a touch point into the zone number that onZoneTap acts on.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misatra.text.LinkListener;
import com.misatra.text.PageView;
import com.misatra.util.DisplayUtil;
import com.misatra.util.TouchDispatcher;
import com.misatra.util.TouchZoneListener;

// Combined cards don't increment the number label
//

public class SpreadDetailAct extends Activity
    implements TouchZoneListener
    	     , LinkListener
{
    /**
     * The spread being shown, looked up in onCreate from the id passed in the intent extra.
     */
    private Spread spread;
    /**
     * Selected slot index, or -1 for the spread description page.
     */
    private int selected;

    AbsoluteLayout cardLayer;
    PageView pageView;
    int width, height;
    boolean stacked;
    /**
     * Heights of the page viewport and of its rendered content. onDrag3D scrolls only when the
     * content is taller, and showCard remeasures contentHeight for each page.
     */
    int visibleHeight, contentHeight;
    private float scrollOffset;
    /**
     * Card size in pixels after layoutSpread scales it. getZone and hitsCard measure touches
     * against it.
     */
    private android.graphics.Point cardSize;
    /**
     * Pixel shift that moves the centre of the spread's bounds onto the centre of the card area.
     * It is applied to every slot position.
     */
    private float offsetX, offsetY;
    

    /**
     * Builds the card diagram for a card area of w by h pixels. The spread is measured in card
     * units, centred and scaled to fit the area. Each slot then gets a rounded, outlined TextView
     * at its scaled position and angle.
     */
    final void layoutSpread(int w,int h)
    {
	
	// Set up the rounded-rect background of the card layer
	//
	
	final float cornerRadius = DisplayUtil.dp(20);
	float cr[] = { cornerRadius, cornerRadius,
		       cornerRadius, cornerRadius,
		       cornerRadius, cornerRadius,
		       cornerRadius, cornerRadius };
	
	ShapeDrawable d = new ShapeDrawable
	    (new RoundRectShape(cr, null, null));
	d.getPaint().setColor(Color.DKGRAY);
	cardLayer.setBackgroundDrawable(d);
	
	// Measure
	//
	
	android.graphics.Point rs = Deck.getInstance().getSmallSize
	    (100);
	// A separate Point, because cardSize is scaled in place below while rs is left as the deck
	// returned it.
	cardSize = new android.graphics.Point(rs.x, rs.y);
	
	android.graphics.RectF r =
	    spread.computeBounds(cardSize.x,cardSize.y);
	
	// The centre of the bounds, negated. For example, bounds 0..400 by 0..300 give offsets -200
	// and -150, and the shifted bounds become -200..200 by -150..150.
	offsetX = -(r.left + r.right)/2;
	offsetY = -(r.top + r.bottom)/2;
	
	r.left += offsetX;
	r.right += offsetX;
	
	r.top += offsetY;
	r.bottom += offsetY;
	    
	android.graphics.Point nsize
	    = new android.graphics.Point((int)(r.right - r.left),
					 (int)(r.bottom - r.top));
	android.graphics.Point screenSize
	    = new android.graphics.Point(w, h);
	// A single factor is used for both axes, so the card proportions and the shape of the spread
	// are kept.
	float scale = DisplayUtil.fitScale(nsize,screenSize);
	
	cardSize.x *= scale;
	cardSize.y *= scale;
	
	offsetX *= scale;
	offsetY *= scale;
	
	android.graphics.PointF pos = new android.graphics.PointF();
	
	int number = 1;
	
	// The outline corner radius is scaled along with the cards, so small diagrams keep
	// proportional corners.
	float scaledCR = DisplayUtil.dp(30) * scale;
	
	float scaledRadii[] = { scaledCR, scaledCR,
			      scaledCR, scaledCR,
			      scaledCR, scaledCR,
			      scaledCR, scaledCR };
	
	for (int i = 0; i < spread.getSlotCount(); i++)
	{
	    spread.getPosition(i, pos);
	    // Slot positions are in card units. Multiplying by the scaled card size turns them into
	    // pixels measured from the area's centre.
	    pos.x = pos.x * cardSize.x + offsetX;
	    pos.y = pos.y * cardSize.y + offsetY;
	    
	    float angle = spread.getAngle(i);
	    
	    // A reversed card turns another 180 degrees and is kept within -180..180. For example, 90
	    // becomes 270 and then -90, while 0 becomes 180 and stays there.
	    if (spread.isReversed(i))
		if ((angle += 180) > 180)
		    angle -= 360;
	    
	    TextView cardView = new TextView(this);
	    // The id 100 plus slot lets highlightSlot find this view again with findViewById.
	    cardView.setId(100 + i);
	    cardView.setGravity(android.view.Gravity.CENTER);
	    // The text is half the card height, or a third once the number shown passes 9, so that
	    // two digits fit.
	    cardView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
			   cardSize.y / ((spread.hasNumber(i) ? spread.getNumber(i) : number) > 9 ? 3 : 2));
	    
	    // The same label rule is used for the description page list. Fixed-position slots show *,
	    // significators show S, and other slots show the running number; a slot's own number
	    // replaces the counter.
	    if (spread.hasFixedPosition(i))
		cardView.setText("*");
	    else
	    {
		if (spread.isSignificator(i))
		    cardView.setText("S");
		else
		{
		    if (spread.hasNumber(i))
			number = spread.getNumber(i);
		    
		    cardView.setText("" + number);
		}
	    }
	    
	    // Fill and outline are separate layers, so highlightSlot can recolour only layer 0, the
	    // fill.
	    ShapeDrawable fill = new ShapeDrawable
		(new RoundRectShape(scaledRadii, null, null));
	    
	    fill.getPaint().setColor(Color.WHITE);
	    
	    ShapeDrawable outline = new ShapeDrawable
		(new RoundRectShape(scaledRadii, null, null));
	    
	    outline.getPaint().setStrokeWidth(DisplayUtil.dp(2));
	    outline.getPaint().setColor(Color.BLACK);
	    outline.getPaint().setStyle(android.graphics.Paint.Style.STROKE);
	    
	    Drawable[] layers = new Drawable[] { fill, outline };
	    LayerDrawable ld = new LayerDrawable(layers);
	    
	    cardView.setBackgroundDrawable(ld);
	    cardView.setRotation(angle);
	    
	    AbsoluteLayout.LayoutParams params =
		new AbsoluteLayout.LayoutParams
		(cardSize.x, cardSize.y,
		 w/2 + (int)pos.x -
		 cardSize.x/2,
		 h/2 + (int)pos.y -
		 cardSize.y/2);
	    
	    cardView.setLayoutParams(params);
	    cardLayer.addView(cardView);
	    
	    // Example: for slots plain, combine, plain the labels are 1, 2, 2, because the combine
	    // slot does not advance the counter for the slot after it.
	    if (!spread.isCombine(i) && !spread.isSignificator(i) &&
		!spread.hasFixedPosition(i))
		number++;
	}
	
	// Applies the highlight and page for the current selection now that the card views exist.
	showCard(selected);
    }
    
    /**
     * Tests a point against a card rectangle centred at pos and rotated by angle. The point is
     * turned back by -angle, then compared with half the card size on each axis.
     */
    private boolean hitsCard(int x,int y,android.graphics.PointF pos,
			     float angle)
    {
	float[] pts = { x - pos.x, y - pos.y };
	
	if (angle != 0)
	{
	    android.graphics.Matrix m = new android.graphics.Matrix();
	    m.setRotate(-angle);
	    m.mapPoints(pts);
	}
	
	float dx = cardSize.x / 2,
	    dy = cardSize.y / 2;
	
	if (pts[0] < -dx || pts[0] > dx || pts[1] < -dy || pts[1] > dy)
	    return false;
	
	return true;
    }
    
    /**
     * Moves to the slot after the current group. It skips forward over combine slots starting at
     * selected, then steps one past the first non-combine slot. Past the last slot it wraps to -1,
     * and from -1 it goes to slot 0.
     */
    private void selectNext()
    {
	int compos;
	
	for (compos = selected;
	     compos >= 0 && compos < spread.getSlotCount();
	     compos++)
	{
	    if (!spread.isCombine(compos))
		break;
	}
	
	if (++compos >= spread.getSlotCount())
	    compos = -1;
	
	showCard(compos);
    }
	    
    /**
     * Moves to the head of the previous group. From slot 0 it goes to -1, and from -1 it wraps to
     * the last slot. It then steps back while a slot is combined with the one before it.
     */
    private void selectPrevious()
    {
	int compos = selected - 1;
	
	if (compos < -1)
	    compos = spread.getSlotCount() - 1;
	
	while (compos > 0 && spread.isCombinedWithPrevious(compos))
	    compos--;
	
	showCard(compos);
    }

    private void showCard(int slot)
    {
	// The old highlight is cleared before selected changes, because highlightSlot works from
	// selected.
	highlightSlot(false);

	// An out-of-range slot leaves the selection as it was, but the page is still rebuilt.
	if (slot >= -1 && slot < spread.getSlotCount())
	    selected = slot;
	
	highlightSlot(true);
	
	String html;
	
	// The description page gets a list of group heads appended, one line per slot not combined
	// with the previous slot.
	if (selected < 0 || selected >= spread.getSlotCount())
        {
            html = spread.getDescriptionHtml();
            
            if (spread.getSlotCount() > 1)
            {
                html += "<p>";
                
                int ordinal = 1;
                
                for (int i = 0; i < spread.getSlotCount(); i++)
                {
                    if (spread.isCombinedWithPrevious(i))
                        continue;
                    
                    String label;
                    
                    if (spread.hasFixedPosition(i))
                        label = "*:";
                    else
                    {
                        if (spread.isSignificator(i))
                            label = "S.";
                        else
                        {
                            if (spread.hasNumber(i))
                                ordinal =
                                    spread.getNumber(i);
                            
                            label = (ordinal++) + ".";
                        }
                    }
                    
                    html += label + " " + spread.getCardName(i)
                        + "<br>\n";
                }
                
                html += "</p>\n";
            }
        }
	else
            html = spread.getCardPageHtml(selected);

        pageView.setHtml
            (html,
	     (String)AssetLoader.getEntry(spread.getId()).get
	     	("path"));
	
	// Each new page starts at the top. contentHeight is remeasured so onDrag3D clamps against the
	// new page.
	scrollOffset = 0;
	pageView.setScrollY(0);
	contentHeight = pageView.getTotalHeight();
    }
    
//  ################################################## TouchZoneListener

    @Override
    public int getZone(int x, int y)
    {
	// Zone 1 is the text and zone 6 is the card area; 60dp at the left edge adds 1 and at the
	// right edge adds 2. A card hit returns 9 + slot. The card area is the top 240dp when stacked
	// and the left 240dp otherwise. Local coordinates are taken from the area's centre, 118dp in.
	int zone = -1;
	int localX = 0, localY = 0;
	
	if (stacked)
	{
	    if (y < DisplayUtil.dp(240))
	    {
		zone = 6;
		localX = x - width/2;
		localY = y - DisplayUtil.dp(118);
	    }
	    else
		zone = 1;
	}
	else
	{
	    if (x < DisplayUtil.dp(240))
	    {
		zone = 6;
		localX = x - DisplayUtil.dp(118);
		localY = y - height/2;
	    }
	    else
		zone = 1;
	}
	
	if (zone == 6)
	{
	    // A quick square check before the exact test: half the card height times 1.4, rounded. For
	    // example, a 100 px card gives 50 * 1.4 + 0.5 = 70.5, which truncates to 70.
	    int hitRadius = (int)(cardSize.y/2*1.4+0.5);
	    
	    android.graphics.PointF pos = new android.graphics.PointF();
	    
	    // Searches from the last slot down. Later cards were added later and are drawn over
	    // earlier ones, so the topmost card under the point wins.
	    for (int i = spread.getSlotCount() - 1; i >= 0; i--)
	    {
		spread.getPosition(i, pos);
		
		pos.x = pos.x * cardSize.x + offsetX;
		pos.y = pos.y * cardSize.y + offsetY;
		
		if (Math.abs((int)(pos.x + 0.5) - localX) < hitRadius &&
		    Math.abs((int)(pos.y + 0.5) - localY) < hitRadius)
		    if (hitsCard(localX, localY, pos,
				 spread.getAngle(i)))
			return 9 + i;
	    }
	}
	
	// Determine area
	
	if (zone == 1 || zone == 6)
	    if (x < DisplayUtil.dp(60))
		zone++;
	    else if (x >= width - DisplayUtil.dp(60))
		zone += 2;
	
	return zone;
    }

    @Override
    public void onZoneTap(int zone)
    {
	// Zones 2, 5 and 7 page back, and zones 3, 4 and 8 page forward. Zones 1 and 6 do nothing.
	if (zone < 9)
	    switch (zone)
	    {
	    case 2:
	    case 5:
	    case 7:
		selectPrevious();
		break;
		
	    case 3:
	    case 4:
	    case 8:
		selectNext();
		break;
	    }
	else
	{
	    int compos;
	    
	    // A tapped card selects the head of its group, walking back over slots combined with the
	    // previous one.
	    for (compos = zone - 9;
		 compos > 0 && spread.isCombinedWithPrevious(compos);
		 compos--)
		;
	    
	    showCard(compos);
	}
    }
    @Override
    public void onZoneDown(int zone) {}
    @Override
    public boolean onZoneLongPress(int zone) { return false; }
    @Override
    public void onZoneUp(int zone) {}

    @Override
    public void onZonePressure(int zone, float pressure) {}

    @Override
    public void onDrag(int direction,float xAmount,float yAmount)
    {
	onDrag3D(direction,xAmount,yAmount,0);
    }

    @Override
    public void onDrag3D(int direction,
		  float xAmount,float yAmount,float zAmount)
    {
	// Only drag directions 1 to 3 scroll, and only when the content is taller than the viewport.
	if (direction < 1 || direction > 3 || contentHeight <= visibleHeight)
	    return;
	
	// The offset moves against yAmount and is clamped to 0..contentHeight - visibleHeight. For
	// example, 1500 px of content in a 1000 px view allows 0..500.
	scrollOffset -= yAmount;
	
	if (scrollOffset < 0)
	    scrollOffset = 0;
	
	final int overlap = contentHeight - visibleHeight;
	
	if (scrollOffset > overlap)
	    scrollOffset = overlap;
	
	pageView.setScrollY((int)(scrollOffset + 0.5f));
    }

    @Override
    public void onSwipe(int pointerCount, int direction)
    {
	// Direction 1 goes to the next group and direction 3 to the previous one. Other directions are
	// ignored.
	switch (direction)
	{
	case 1:
	    selectNext();
	    break;
	    
	case 3:
	    selectPrevious();
	    break;
	}
    }
    
//  ################################################## Layout

    @Override
    protected void onCreate(android.os.Bundle savedState)
    {
	super.onCreate(savedState);
	
	DisplayUtil.init(this);
	
	String spreadId = getIntent().getStringExtra
	    ("com.misatra.tarot.spread");
	
	spread = Spread.forId(spreadId);
	
	// Without saved state the activity opens on the description page.
	if (savedState != null)
	    selected = savedState.getInt("slot", -1);
	else
	    selected = -1;
	
	// Create outer layout
	
	LinearLayout layout = new LinearLayout(this);
	layout.setBackgroundColor(Color.BLACK);
	
	layout.setOnTouchListener(new TouchDispatcher(this));
	
	setContentView(layout);
	
	cardLayer = new AbsoluteLayout(this);
	layout.addView(cardLayer);
	
	pageView = new PageView(this, this);
	final int MARGIN = DisplayUtil.dp(10);
	pageView.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
	pageView.setRadius(DisplayUtil.dp(20));
	
	pageView.addOnLayoutChangeListener(new SpreadLayoutChangeListener(this));
	
	int paperColor = TarotApp.getIntSetting("paperColor");
	String spreadHTML = spread.getDescriptionHtml();
	// A chapter tag in the description can override the paper colour. The search string is 21
	// characters long, so start ends up on the six hex digits; a tag at index 0 puts them at
	// 21..26. The check needs at least one more character after the digits.
	int start = spreadHTML.indexOf
	    ("<chapter paperColor=#");
	
	if (start >= 0 && (start += 21) + 6 < spreadHTML.length())
	    paperColor = DisplayUtil.parseHexColor(spreadHTML.substring(start, start + 6));
	
	pageView.setPaperColor(paperColor);
	
	layout.addView(pageView);
	
	// Add left/right arrows for small screens
	
	if (DisplayUtil.isSmallScreen)
	{
	    // A 44dp row holding left and right icons, pushed apart by a spacer with weight 1.
	    LinearLayout btnBk = new LinearLayout(this);
	    
	    btnBk.setLayoutParams(new LinearLayout.LayoutParams
				  (LinearLayout.LayoutParams.FILL_PARENT,
				   DisplayUtil.dp(44)));
	    btnBk.setOrientation(LinearLayout.HORIZONTAL);
	    
	    ImageView iv = new ImageView(this);
	    iv.setImageResource(DrawableIds.icon_left);
	    iv.setScaleType(ImageView.ScaleType.CENTER);
	    
	    int sq = DisplayUtil.dp(44);
	    
	    iv.setLayoutParams
		(new LinearLayout.LayoutParams(sq, sq));
	    
	    btnBk.addView(iv);
	    
	    View spacer = new View(this);
	    
	    LinearLayout.LayoutParams lp =
		new LinearLayout.LayoutParams(0, 0);
	    
	    lp.weight = 1;
	    
	    spacer.setLayoutParams(lp);
	    btnBk.addView(spacer);
	    
	    iv = new ImageView(this);
	    iv.setImageResource(DrawableIds.icon_right);
	    iv.setScaleType(ImageView.ScaleType.CENTER);
	    
	    iv.setLayoutParams
		(new LinearLayout.LayoutParams(sq, sq));
	    
	    btnBk.addView(iv);
	    layout.addView(btnBk);
	}
	
	layout.getViewTreeObserver().addOnGlobalLayoutListener
	    (new SpreadLayoutListener(this, layout));
	
	final ActionBar actionBar = getActionBar();
	
	actionBar.setDisplayHomeAsUpEnabled(true);
	
	String shortTitle = (String)AssetLoader.getEntry(spreadId).get
	    ("shortTitle");
	
	// The short title is used only on larger screens. Small screens, or a missing short title, use
	// the full title.
	if (shortTitle == null || DisplayUtil.isSmallScreen)
	    shortTitle = (String)AssetLoader.getEntry(spreadId).get(
		"title");
	
	actionBar.setTitle(shortTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
	// Item 9000 is the description, and each group head gets 9001 plus its slot, ordered by slot.
	// onOptionsItemSelected maps these ids back to showCard.
	menu.add(0, 9000, 0, "Spread Description");
	
	for (int ms = 0; ms < spread.getSlotCount(); ms++)
        {
            if (spread.isCombinedWithPrevious(ms))
                continue;
            
	    menu.add(0, ms + 9001,
		      ms * 10 + 10,
		      spread.getCardName(ms));
        }
	
	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
	int id = item.getItemId();
	
	// Ids 9001 to 9100 cover slots 0 to 99.
	if (id >= 9001 && id < 9101)
	    showCard(id - 9001);
	else
	    switch (id)
	    {
	    case android.R.id.home:
		finish();
		break;
		
	    case 9000:
		showCard(-1);
		break;
	    
	    default:
		return super.onOptionsItemSelected(item);
	    }
	
	return true;
    }
    
    @Override
    public void onSaveInstanceState(android.os.Bundle savedState)
    {
	super.onSaveInstanceState(savedState);
	savedState.putSerializable("slot", selected);
    }

    /**
     * Recolours the fill of the selected card and of each following slot combined with the
     * previous one. It stops at the first slot that is not combined, or at a missing view, and
     * does nothing while selected is -1.
     */
    private void highlightSlot(boolean on)
    {
	for (int i = selected;
	     i >= 0 &&
	     i < spread.getSlotCount() &&
	     (i == selected || spread.isCombinedWithPrevious(i));
	     i++)
	{
	    View cardView = cardLayer.findViewById(100 + i);
	    
	    if (cardView == null)
		break;
	    
	    LayerDrawable d = (LayerDrawable)cardView.getBackground();

	    ShapeDrawable sd =
		(ShapeDrawable)d.getDrawable(0);
	    
            // The highlight colour is an opaque ARGB value packed from its components; switching
            // off restores white.
            sd.getPaint().setColor
		(on ? ((255 << 24) | (172 << 16) | (79 << 8) | 198) :
		      Color.WHITE);
		 
            cardView.invalidate();
	}
    }
    
    // LinkListener methods
    
    @Override
    public void onLinkClicked(String linkURL)
    {
	// Only http and https links open in a viewer; any other link is ignored here.
	if (linkURL.startsWith("http://") || linkURL.startsWith("https://"))
	{
	    android.content.Intent intent =
		new android.content.Intent(android.content.Intent.ACTION_VIEW,
					   android.net.Uri.parse(linkURL));
	    startActivity(intent);
	}
    }
}
