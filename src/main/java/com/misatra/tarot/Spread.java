/*
 * Models a card spread as two layers of string-keyed maps. The defaults layer is parsed from a
 * spread's asset text by loadDescription. The per-reading userState layer holds each slot's placed
 * card, angle, position, facing and reversal. Every getter reads userState first and falls back to
 * defaults, so user edits override the layout without changing it, and saveTo and the HashMap
 * constructor carry only the user layer. renderSpread and computeBounds turn slot positions, given
 * in card-size units, into a scaled bitmap of cards or empty placeholders, and the text getters
 * wrap slot descriptions in the spread's header and footer HTML.
 */
package com.misatra.tarot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.misatra.util.AudioPlayer;
import com.misatra.util.DisplayUtil;
import com.misatra.util.HtmlTokenizer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class Spread {
    /**
     * Indexed by slot number; getCardName uses these names for slots 0 to 35 and falls back to a
     * 1-based "Card N" past the end.
     */
    private static final String[] ordinalNames = {
        "First",
        "Second",
        "Third",
        "Fourth",
        "Fifth",
        "Sixth",
        "Seventh",
        "Eighth",
        "Ninth",
        "Tenth",
        "Eleventh",
        "Twelfth",
        "Thirteenth",
        "Fourteenth",
        "Fifteenth",
        "Sixteenth",
        "Seventeenth",
        "Eighteenth",
        "Nineteenth",
        "Twentieth",
        "Twenty-first",
        "Twenty-second",
        "Twenty-third",
        "Twenty-fourth",
        "Twenty-fifth",
        "Twenty-sixth",
        "Twenty-seventh",
        "Twenty-eighth",
        "Twenty-ninth",
        "Thirtieth",
        "Thirty-first",
        "Thirty-second",
        "Thirty-third",
        "Thirty-fourth",
        "Thirty-fifth",
        "Thirty-sixth",
    };

    /**
     * Spread-wide values parsed from the asset (id, header, title, tagLine, author, locked,
     * shuffleInfo, description, footer), plus slotArray, a list with one map per slot holding
     * title, flags, x, y, angle, voiceFile and description.
     */
    private HashMap defaults;
    /**
     * Per-reading overrides with the same shape; its slotArray holds maps keyed cardID, angle, x,
     * y, reversed and showing, and the size of that list is the spread's slot count.
     */
    private HashMap userState;

    /**
     * With no id, loads the asset for the free-form spread.
     */
    public Spread() {
        loadSpread("FreeForm-SPREAD");
    }

    public Spread(String id) {
        loadSpread(id);
    }

    public Spread(HashMap saveState) {
        // the string 'id' should be set in the save state
        HashMap state = (HashMap)saveState.get("spreadSave");
        // The entry is removed from the caller's map, and userState is replaced only after
        // loadSpread, because loadSpread resets userState to empty slots.
        saveState.remove("spreadSave");
        loadSpread((String)state.get("id"));
        userState = state;
    }

    public static Spread forId(String id) {
        return new Spread(id);
    }

    // ------------------------------------------------------------------------
    // user state first, then the spread's defaults
    private Object getSlotValue(String key, int which) {
        Object result = null;
        // A negative slot index returns null without touching either list. A null user value, or a
        // slot past the end of the user list, falls through to the defaults, and a slot past both
        // lists returns null.
        if (which >= 0) {
            ArrayList array = (ArrayList)userState.get("slotArray");
            if (which < array.size()) {
                result = ((HashMap)array.get(which)).get(key);
                if (result != null) {
                    return result;
                }
            }
            array = (ArrayList)defaults.get("slotArray");
            if (which < array.size()) {
                result = ((HashMap)array.get(which)).get(key);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------------
    private static void rotatePoint(PointF p, float angle) {
        // Multiplies by the matrix [cos sin; -sin cos], with the angle in radians; for example, a
        // quarter turn maps (1, 0) to (0, -1).
        float x = (float)(p.x * Math.cos(angle) + p.y * Math.sin(angle));
        float y = (float)(-p.x * Math.sin(angle) + p.y * Math.cos(angle));
        p.x = x;
        p.y = y;
    }

    // ------------------------------------------------------------------------
    private static void computeCardBounds(RectF out, float angle, float aspect) {
        // Fills out with the axis-aligned box of one card rotated by angle degrees, in units of
        // card height, with the card centred on the origin. The box is padded to 1.25 times the
        // card: the half-width is 0.625 times aspect and the half-height is 0.5 × 5/4 = 0.625.
        PointF p = new PointF();
        if (angle != 0.0f) {
            angle = (float)Math.toRadians(angle);

            // The extremes start at 0 rather than at the first corner; the corners are symmetric
            // about the origin, so the box always contains it and the result is the same.
            float lX = 0.0f, gX = 0.0f;
            float lY = 0.0f, gY = 0.0f;

            // UL
            p.x = -0.625f * aspect;
            p.y = -0.5f * 5.0f / 4.0f;
            rotatePoint(p, angle);
            lX = (p.x < 0.0f) ? p.x : 0.0f;
            gX = (p.x > 0.0f) ? p.x : 0.0f;
            lY = (p.y < 0.0f) ? p.y : 0.0f;
            gY = (p.y > 0.0f) ? p.y : 0.0f;

            // LL
            p.x = -0.625f * aspect;
            p.y = 0.5f * 5.0f / 4.0f;
            rotatePoint(p, angle);
            lX = (p.x < lX) ? p.x : lX;
            gX = (p.x > gX) ? p.x : gX;
            lY = (p.y < lY) ? p.y : lY;
            gY = (p.y > gY) ? p.y : gY;

            // UR
            p.x = 0.625f * aspect;
            p.y = -0.5f * 5.0f / 4.0f ;
            rotatePoint(p, angle);
            lX = (p.x < lX) ? p.x : lX;
            gX = (p.x > gX) ? p.x : gX;
            lY = (p.y < lY) ? p.y : lY;
            gY = (p.y > gY) ? p.y : gY;

            // LR
            p.x = 0.625f * aspect;
            p.y = 0.5f * 5.0f / 4.0f;
            rotatePoint(p, angle);
            lX = (p.x < lX) ? p.x : lX;
            gX = (p.x > gX) ? p.x : gX;
            lY = (p.y < lY) ? p.y : lY;
            gY = (p.y > gY) ? p.y : gY;

            // Example: aspect 0.6 at 90 degrees swaps the extents, giving x within ±0.625 and y
            // within ±0.375.
            out.left = lX;
            out.top = lY;
            out.right = gX;
            out.bottom = gY;
        }
        else {
            // Unrotated path: the same box the corner loop yields for angle 0.
            out.left = -0.625f * aspect;
            out.top = -1.0f / 2.0f * 5.0f / 4.0f;
            out.right = 0.625f * aspect;
            out.bottom = 1.0f / 2.0f * 5.0f / 4.0f;
        }
    }

    // ------------------------------------------------------------------------
    private void loadSpread(String id) {
        // Both layers are rebuilt from scratch, so any earlier userState is dropped; the id is put
        // in both so it survives even when the asset fails to load.
        defaults = new HashMap();
        defaults.put("slotArray", new ArrayList());
        userState = new HashMap();
        userState.put("slotArray", new ArrayList());
        defaults.put("id", id);
        userState.put("id", id);

        String desc = AssetLoader.readAssetText(AssetLoader.getFileName(id));
        HtmlTokenizer tok = new HtmlTokenizer(desc);
        // An empty or unreadable asset leaves both slot lists empty, so the spread reports zero
        // slots.
        if (tok.atEnd()) {
            Log.e("Spread", "Failed to load spread from '" + AssetLoader.getFileName(id) + "'");
            return;
        }
        loadDescription(tok);
        ArrayList defaultSlots = (ArrayList)defaults.get("slotArray");
        ArrayList userSlots = (ArrayList)userState.get("slotArray");
        // Pads the user list to one empty map per default slot so that the setters, which index
        // slotArray directly, have a map to write into; a longer list is left as it is.
        while (userSlots.size() < defaultSlots.size()) {
            userSlots.add(new HashMap());
        }
    }

    // ------------------------------------------------------------------------
    private Object getValue(String key) {
        // Spread-wide counterpart of getSlotValue: a key that is absent or null in userState falls
        // back to defaults.
        Object result = userState.get(key);
        if (result == null) {
            result = defaults.get(key);
        }
        return result;
    }

    // ------------------------------------------------------------------------
    public Bitmap renderSpread(Deck deck, int width, int height, int selectedSlot,
                               int bgColor, int outlineColor, boolean force) {

        // bgColor fills the background; outlineColor (bgColor if 0) draws the
        // rounded frame

        if (outlineColor == 0) {
            outlineColor = bgColor;
        }

        // Without a deck, the default deck's small size is fitted into 100x100 and rounded to the
        // nearest pixel.
        Point cardSize;
        if (deck != null) {
            cardSize = deck.getSmallSize(100);
        }
        else {
            Deck defaultDeck = Deck.getInstance();
            cardSize = defaultDeck.getSmallSize(100);
            float scale = DisplayUtil.fitScale(cardSize, new Point(100, 100));
            cardSize = new Point((int)(cardSize.x * scale + 0.5f),
                                 (int)(cardSize.y * scale + 0.5f));
        }

        // The bounds are the union of all counted slots, in pixel units of the card size; the
        // offsets move their centre to the origin, so the spread is centred once the canvas is
        // translated to the bitmap's middle.
        RectF bounds = computeBounds(cardSize.x, cardSize.y);
        float offX = -(bounds.left + bounds.right) / 2.0f;
        float offY = -(bounds.top + bounds.bottom) / 2.0f;
        bounds.left += offX;
        bounds.right += offX;
        bounds.top += offY;
        bounds.bottom += offY;

        // shrink the cards a little for short views
        if (height <= DisplayUtil.dp(60)) {
            // This runs after the bounds are computed, so the fit scale below still uses the
            // full-size layout, and the smaller cards keep their positions with more space around
            // them.
            cardSize = new Point((int)(cardSize.x * 0.9f), (int)(cardSize.y * 0.9f));
        }

        // The scale that fits the centred bounds into the requested view size.
        float scale = DisplayUtil.fitScale(
                new Point((int)(bounds.right - bounds.left),
                          (int)(bounds.bottom - bounds.top)),
                new Point(width, height));

        // With force, no card may exceed 190 pixels on screen, so the bitmap and the scale shrink
        // together by the tighter ratio. Example: a 60x100 card at scale 3 is 180x300, so s =
        // min(190/180, 190/300) ≈ 0.633, and width and height are truncated to ints by the
        // compound assignment.
        if (force && (cardSize.x * scale > 190 || cardSize.y * scale > 190)) {
            float xS = 190 / (cardSize.x * scale);
            float yS = 190 / (cardSize.y * scale);
            float s = (yS < xS) ? yS : xS;
            width *= s;
            height *= s;
            scale *= s;
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        Paint p = new Paint();

        p.setColor(bgColor);
        c.drawRect(new RectF(0, 0, width, height), p);
        // outlineColor was replaced by bgColor above when it was 0, so the frame is skipped only
        // when both colours are 0.
        if (outlineColor != 0) {
            p.setColor(outlineColor);
            c.drawRoundRect(new RectF(0, 0, width, height), DisplayUtil.dp(25), DisplayUtil.dp(25), p);
        }

        // Translating before scaling puts slot coordinates in unscaled card pixels around the
        // bitmap's centre.
        c.translate((float)width / 2.0f, (float)height / 2.0f);
        c.scale(scale, scale);

        PointF pos = new PointF();
        RectF r = new RectF();
        p.setColor(Color.BLACK);
        // Divided by scale so the placeholder outline stays 2 pixels wide after the canvas scale.
        p.setStrokeWidth(2.0f / scale);
        int rx = DisplayUtil.dp(10);

        for (int i = 0; i < getSlotCount(); ++i) {
            getPosition(i, pos);
            // Positions are stored in card-size units, so a slot at (1, 0) sits one card width to
            // the right of the layout origin.
            pos.x *= cardSize.x;
            pos.y *= cardSize.y;
            pos.x += offX;
            pos.y += offY;

            float angle = getAngle(i);
            // Reversal is drawn only with a real deck; adding 180 and wrapping keeps the angle in
            // (-180, 180], for example 90 becomes 270 and then -90.
            if (isReversed(i) && deck != null) {
                angle += 180.0f;
                if (angle > 180.0f) {
                    angle -= 360.0f;
                }
            }

            if (angle != 0.0f) {
                // Rotates around the card centre; each save is matched by a restore under the same
                // angle test, including on the early continue below.
                c.save();
                c.rotate(angle, pos.x, pos.y);
            }

            if (deck != null) {
                int id = getCardId(i);
                // Slots with an id below -1 are not drawn at all, and computeBounds likewise
                // leaves them out of the bounds.
                if (id < -1) {
                    if (angle != 0.0f) {
                        c.restore();
                    }
                    continue;
                }
                // An empty slot (-1) is passed to the deck as -2 and a placed but face-down card
                // as -1, so deck.renderCard gets either a card id, -1 or -2.
                if (id == -1) {
                    id = -2;
                }
                else if (!isShowing(i)) {
                    id = -1;
                }
                Bitmap cardSrc = deck.renderCard(id, 190);
                c.drawBitmap(cardSrc, pos.x - cardSize.x/2.0f, pos.y - cardSize.y/2.0f, null);
            }
            else {
                // The placeholder is 1/1.1 of the card size. selectedSlot is compared with the slot
                // index, and the matching slot gets the highlight fill.
                r.left = pos.x - cardSize.x/2.2f;
                r.right = pos.x + cardSize.x/2.2f;
                r.top = pos.y - cardSize.y/2.2f;
                r.bottom = pos.y + cardSize.y/2.2f;
                p.setStyle(Paint.Style.FILL);
                p.setColor((i == selectedSlot) ? 0xffac4fc6 : bgColor);
                c.drawRoundRect(r, rx, rx, p);
                p.setColor(Color.BLACK);
                p.setStyle(Paint.Style.STROKE);
                c.drawRoundRect(r, rx, rx, p);
            }

            if (angle != 0.0f) {
                c.restore();
            }
        }

        return result;
    }

    // ------------------------------------------------------------------------
    public String getId() {
        return (String)defaults.get("id");
    }

    // ------------------------------------------------------------------------
    public String getCardName(int which) {
        String retval = null;
        if (which < 0 || which >= getSlotCount()) {
            return "Invalid";
        }

        // if we're supposed to be left of combine, move there (considered
        // move left until not a combine -- the slot combined with)
        while (isCombinedWithPrevious(which)) {
            --which;
        }

        // The title is read from the first slot of a combined run, so combined slots share one
        // name.
        String title = (String)getSlotValue("title", which);
        if (title != null && title.length() > 0) {
            return title;
        }

        // Example: slot 2 with no title becomes "Third Card", and slot 36 becomes "Card 37".
        if (which >= 0 && which < ordinalNames.length) {
            retval = ordinalNames[which] + " Card";
        }
        else {
            retval = "Card " + (which + 1);
        }

        return retval;
    }

    // ------------------------------------------------------------------------
    public void setAngle(float angle, int slot) {
        ArrayList slots = (ArrayList)userState.get("slotArray");
        HashMap map = (HashMap)slots.get(slot);
        // Normalises into (-180, 180]: 270 becomes -90 and -180 becomes 180. Only userState is
        // written, and slot must index an existing user map, or ArrayList.get throws.
        while (angle <= -180) {
            angle += 360;
        }
        while (angle > 180) {
            angle -= 360;
        }
        map.put("angle", angle);
   }

    // ------------------------------------------------------------------------
    public void setCardId(int id, int slot) {
        ArrayList slots = (ArrayList)userState.get("slotArray");
        HashMap map = (HashMap)slots.get(slot);
        // Negative ids are stored as they are; renderSpread treats -1 as an empty slot and skips
        // anything below -1.
        map.put("cardID", id);
   }

    // ------------------------------------------------------------------------
    public void getPosition(int which, PointF out) {
        // Missing coordinates default to 0, the layout origin, and a negative slot gives (0, 0).
        Float x = (Float)getSlotValue("x", which);
        out.x = (x != null) ? x.floatValue() : 0.0f;
        Float y = (Float)getSlotValue("y", which);
        out.y = (y != null) ? y.floatValue() : 0.0f;
    }

    // ------------------------------------------------------------------------
    public void playVoice(Context context, int slot) {
        // Does nothing when card prompts are off or the slot has no voice file.
        if (!Prefs.cardPrompts) {
            return;
        }

        String path = (String)getSlotValue("voiceFile", slot);
        if (path == null || path.length() < 1) {
            return;
        }
        // A stored .caf extension is stripped and .mp3 appended, so "a.caf" and "a" both end as
        // "a.mp3".
        if (path.endsWith(".caf")) {
            path = path.substring(0, path.length() - 4);
        }
        // A name starting with ../../ is used from the asset root once those 6 characters are
        // dropped; any other name is resolved under the spread's asset path, in a folder named for
        // the chosen speaker.
        if (path.startsWith("../../")) {
            path = path.substring(6);
        }
        else {
            String spreadPath = (String)AssetLoader.getEntry((String)defaults.get("id")).get("path");
            path = spreadPath + File.separator + Prefs.speakerNames[Prefs.speakerIndex] + File.separator + path;
        }
        path += ".mp3";

        AudioPlayer.play(path);
    }

    // ------------------------------------------------------------------------
    public void setPosition(PointF pos, int slot) {
        ArrayList slots = (ArrayList)userState.get("slotArray");
        HashMap map = (HashMap)slots.get(slot);
        map.put("x", pos.x);
        map.put("y", pos.y);
    }

    // ------------------------------------------------------------------------
    public void loadDescription(HtmlTokenizer tok) {
        // Reads the spread text in a fixed order: the header HTML, then an <h2> block with
        // SPREAD-DESCRIPTION, TITLE, TAG-LINE, AUTHOR, any LOCKED or SHUFFLE flags and SLOTS. It
        // then reads the description HTML, one <h2> block plus HTML per slot, and finally the
        // FOOTER block and the footer HTML. Each failure is logged and parsing goes on, so a
        // missing field mostly just leaves its key absent.
        if (tok == null) {
            Log.e("Spread", "tok is null in loadSpreadDescription!\n");
        }

        // LOAD HEADER
        String str = tok.readHtml();
        if (str != null) {
            defaults.put("header", str);
        }
        else {
            Log.e("Spread", "Failed to load HTML header on line " + tok.lineNumber());
        }

        // LOAD SPREAD DESCRIPTION
        tok.skipTo("<h2>");
        int which = tok.expectOneOf("SPREAD-DESCRIPTION");
        if (which != 0) {
            Log.e("Spread", "Expected 'SPREAD-DESCRIPTION' on line " + tok.lineNumber());
        }
        tok.skipToNext();

        // TITLE
        if ((str = tok.readTagValue("TITLE")) != null) {
            defaults.put("title", str);
        }
        else {
            Log.e("Spread", "Failed to load Title on line " + tok.lineNumber());
        }

        // TAG-LINE
        if ((str = tok.readTagValue("TAG-LINE")) != null) {
            defaults.put("tagLine", str);
        }
        else {
            Log.e("Spread", "Failed to load Tag-Line on line " + tok.lineNumber());
        }

        // AUTHOR
        if ((str = tok.readTagValue("AUTHOR")) != null) {
            defaults.put("author", str);
        }
        else {
            Log.e("Spread", "Failed to load Author on line " + tok.lineNumber());
        }

        // LOCKED / SHUFFLE
        while (true) {
            which = tok.expectOneOf("LOCKED", "SHUFFLE");
            if (which < 0) {
                break;
            }
            switch (which) {
                case 0: // LOCKED
                    defaults.put("locked", Boolean.TRUE);
                    break;
                case 1: // SHUFFLE
                    if ((tok.readChar()) != '=') {
                        Log.e("Spread", "Expected '=' after 'SHUFFLE' on line " + tok.lineNumber());
                        break;
                    }
                    str = tok.readQuotedString();
                    if (str == null) {
                        Log.e("Spread", "Failed to get quoted string for 'SHUFFLE' on line " + tok.lineNumber());
                    }
                    defaults.put("shuffleInfo", str);
                    break;
            }
            tok.skipToNext();
        }

        // SLOTS
        int slotCount = tok.readIntTag("SLOTS");
        // A count outside 0..100 is logged and treated as 0, so the spread gets no default slots.
        if (slotCount < 0 || slotCount > 100) {
            Log.e("Spread", "Invalid number of slots (" + slotCount + "/100)");
            slotCount = 0;
        }

        // DESCRIPTION
        tok.skipTo("</h2>");
        str = tok.readHtml();
        if (str != null) {
            defaults.put("description", str);
        }
        else {
            Log.e("Spread", "About text is null on line " + tok.lineNumber());
        }

        // Load slots
        ArrayList slotArray = (ArrayList)defaults.get("slotArray");
        int slot = 0;
        // Slots are appended in file order, so the list index is the slot number; an early end of
        // file stops the loop and leaves fewer slots than SLOTS announced.
        for (; slot < slotCount; ++slot) {
            HashMap map = new HashMap();
            tok.skipTo("<h2>");
            if (tok.atEnd()) {
                Log.e("Spread", "End of file trying to read slot " + slot + "/" + slotCount + "!");
                break;
            }

            // A mismatched SLOT number is only logged, and the slot still takes the next index.
            if (tok.readIntTag("SLOT") != slot) {
                Log.e("Spread", "Slot numbers inconsistent " + slot + "/" + slotCount + "!");
            }

            if ((str = tok.readTagValue("TITLE")) != null) {
                map.put("title", str);
            }
            else {
                Log.e("Spread", "Slot TITLE is null on line " + tok.lineNumber());
            }

            // Slot flags, like the spread flags, are read until a token is not recognised; FIXED
            // and NUMBER take an =integer value, stored as an Integer.
            while (true) {
                int flag;
                flag = tok.expectOneOf("SIGNIFICATOR", "CARD-OF-THE-DAY", "COMBINE", "FIXED", "NUMBER");
                if (flag < 0) {
                    break;
                }
                switch (flag) {
                    case 0: // SIGNIFICATOR
                        map.put("significator", Boolean.TRUE);
                        break;
                    case 1: // CARD-OF-THE-DAY
                        map.put("cardOfTheDay", Boolean.TRUE);
                        break;
                    case 2: // COMBINE
                        map.put("combine", Boolean.TRUE);
                        break;
                    case 3: // FIXED
                        if (tok.readChar() != '=') {
                            Log.e("Spread", "Expected '=' after 'FIXED' on line " + tok.lineNumber());
                            break;
                        }
                        map.put("fixed", tok.nextInt());
                        break;
                    case 4: // NUMBER
                        if (tok.readChar() != '=') {
                            Log.e("Spread", "Expected '=' after 'NUMBER' on line " + tok.lineNumber());
                            break;
                        }
                        map.put("number", tok.nextInt());
                        break;
                }
                tok.skipToNext();

            }

            // A NaN coordinate or angle leaves its key absent, so the getters fall back to 0 for
            // it.
            float tmp = tok.readFloatTag("X");
            if (tmp == tmp) { // Comparison to handle NaN value
                map.put("x", Float.valueOf(tmp));
            }
            else {
                Log.e("Spread", "Slot X coord is NaN on line " + tok.lineNumber());
            }
            tmp = tok.readFloatTag("Y");
            if (tmp == tmp) { // Comparison to handle NaN value
                map.put("y", Float.valueOf(tmp));
            }
            else {
                Log.e("Spread", "Slot Y coord is NaN on line " + tok.lineNumber());
            }
            tmp = tok.readFloatTag("ANGLE");
            if (tmp == tmp) { // Comparison to handle NaN value
                map.put("angle", Float.valueOf(tmp));
            }
            else {
                Log.e("Spread", "Slot Angle is NaN on line " + tok.lineNumber());
            }

            // VOICE is optional; an empty or missing quoted name is logged and not stored.
            int voice = tok.expectOneOf("VOICE");
            if (voice == 0) {
                if ((tok.readChar()) != '=') {
                    Log.e("Spread", "Expected '=' after VOICE!");
                }
                str = tok.readQuotedString();
                if (str != null && str.length() > 0) {
                    map.put("voiceFile", str);
                }
                else {
                    Log.e("Spread", "VOICE is null!");
                }
                tok.skipToNext();
            }

            tok.skipTo("</h2>");
            str = tok.readHtml();
            if (str != null) {
                map.put("description", str);
            }
            else {
                Log.e("Spread", "Description is null on line " + tok.lineNumber());
            }
            slotArray.add(map);
        }

        // read footer
        tok.skipTo("<h2>");
        which = tok.expectOneOf("FOOTER");
        if (which != 0) {
            Log.e("Spread", "Expected 'FOOTER' on line " + tok.lineNumber());
        }
        tok.skipTo("</h2>");

        str = tok.readHtml();
        if (str == null) {
            Log.e("Spread", "Can't find footer HTML!\n");
        }
        else {
            defaults.put("footer", str);
        }
   }

    // ------------------------------------------------------------------------
    public void saveTo(HashMap out) {
        // Stores the live userState map, not a copy, so later changes to this spread also change
        // what out holds.
        out.put("spreadSave", userState);
    }

    // ------------------------------------------------------------------------
    public void setReversed(boolean isReversed, int slot) {
        ArrayList slots = (ArrayList)userState.get("slotArray");
        HashMap map = (HashMap)slots.get(slot);
        map.put("reversed", Boolean.valueOf(isReversed));
   }

    // ------------------------------------------------------------------------
    public RectF computeBounds(int cardWidth, int cardHeight) {
        // aspect lets computeCardBounds size the box in card-height units. The x extents are then
        // scaled by cardHeight and offset by the position times cardWidth, while y adds the
        // position before scaling by cardHeight. Example: a 60x100 card at (1, 0) with angle 0
        // gives left = -0.375*100 + 60 = 22.5, right 97.5, top -62.5 and bottom 62.5.
        float aspect = (float)cardWidth / (float)cardHeight;
        RectF totalBounds = new RectF();
        RectF cardBounds = new RectF();
        PointF cardPos = new PointF();
        // While setYet is true, no slot has been added: the first counted slot sets the box and
        // later ones are unioned into it. With no counted slot, the result stays an empty rect at
        // 0.
        boolean setYet = true;

        int size = getSlotCount();
        for (int i = 0; i < size; ++i) {
            int id = getCardId(i);
            // Ids below -1 are left out, matching renderSpread, which does not draw them.
            if (id < -1) {
                continue;
            }
            getPosition(i, cardPos);
            computeCardBounds(cardBounds, getAngle(i), aspect);
            // positions and scales cardBounds right here
            cardBounds.left *= cardHeight;
            cardBounds.left += cardPos.x * cardWidth;
            cardBounds.right *= cardHeight;
            cardBounds.right += cardPos.x * cardWidth;
            cardBounds.top += cardPos.y;
            cardBounds.top *= cardHeight;
            cardBounds.bottom += cardPos.y;
            cardBounds.bottom *= cardHeight;
            if (setYet) {
                totalBounds.set(cardBounds);
                setYet = false;
            }
            else {
                totalBounds.union(cardBounds);
            }
        }

        return totalBounds;
    }

    // ------------------------------------------------------------------------
    public String getTitle() {
        return (String)defaults.get("title");
    }

    // ------------------------------------------------------------------------
    public String getDescription(int slot) {
        if (slot < 0 || slot >= getSlotCount()) {
            return "Invalid";
        }

        // if we're supposed to be left of combine, move there
        // (considered move left until not a combine -- the slot combined with)
        while (isCombinedWithPrevious(slot)) {
            --slot;
        }

        String result = (String)getSlotValue("description", slot);
        // Only short texts of 1 to 8 characters are checked for a redirect; longer, empty or null
        // ones are returned as they are.
        if (result == null || result.length() == 0 || result.length() > 8) {
            return result;
        }

        int i = 0;
        while (i < result.length() && result.charAt(i) != '@') {
            ++i;
        }
        // An "@" followed by a digit redirects to that slot's description, so only slots 0 to 9
        // can be targets; for example, "@3" returns slot 3's text. The redirect is followed once,
        // and the target is read without walking back over combined slots.
        if (i < result.length() - 1 && Character.isDigit(result.charAt(i + 1))) {
            int newSlot = result.charAt(i + 1) - '0';
            if (newSlot >= 0 && newSlot < getSlotCount()) {
                result = (String)getSlotValue("description", newSlot);
            }
        }

        return result;
    }

    // ------------------------------------------------------------------------
    public void setShowing(boolean isShowing, int slot) {
        ArrayList slots = (ArrayList)userState.get("slotArray");
        HashMap map = (HashMap)slots.get(slot);
        map.put("showing", Boolean.valueOf(isShowing));
    }

    // ------------------------------------------------------------------------
    public int getSlotCount() {
        // Counts the user list, which can exceed the default count after addSlot.
        return ((ArrayList)userState.get("slotArray")).size();
    }

    // ------------------------------------------------------------------------
    public String getCardHtml(int which) {
        if (which < 0 || which >= getSlotCount()) {
            return "Invalid";
        }

        // getDescription already walks back over combined slots; a null description gives an empty
        // string rather than the header and footer alone.
        String str = getDescription(which);
        return (str == null) ? "" : ((String)getValue("header")).concat(str).concat((String)getValue("footer"));
    }

    // ------------------------------------------------------------------------
    public int getDrawnCount() {
        // Slots holding a card, face up or down
        int count = 0;
        for (int i = 0; i < getSlotCount(); ++i) {
            if (getCardId(i) >= 0) {
                ++count;
            }
        }
        return count;
    }

    // ------------------------------------------------------------------------
    public int getDefaultSlotCount() {
        // Slots defined by the asset, not counting any added with addSlot.
        return ((ArrayList)defaults.get("slotArray")).size();
    }

    // ------------------------------------------------------------------------
    public String getCardPageHtml(int slot) {
        if (slot < 0 || slot >= getSlotCount()) {
            return "Invalid";
        }

        // if we're supposed to be left of combine, move there
        // (considered move left until not a combine -- the slot combined with)
        while (isCombinedWithPrevious(slot)) {
            --slot;
        }

        // Unlike getCardHtml, a null description still yields a page with the header, the slot's
        // heading and the footer.
        String str = getDescription(slot);
        if (str == null) {
            str = "";
        }
        return (String)getValue("header") + "\n<h3>" + getCardName(slot)
                                           + "</h3>\n\n" + str
                                           + (String)getValue("footer");
    }

    // ------------------------------------------------------------------------
    public int getCardId(int which) {
        Integer i = (Integer)getSlotValue("cardID", which);
        // -1 means no card is placed; it is also the result for a negative slot.
        return (i != null) ? i.intValue() : -1;
    }

    // ------------------------------------------------------------------------
    public String getShuffleInfo() {
        // The quoted SHUFFLE value from the asset, or null if the spread has none.
        return (String)defaults.get("shuffleInfo");
    }

    // ------------------------------------------------------------------------
    public String getDescriptionHtml() {
        return ((String)getValue("header")).concat((String)getValue("description"))
                                            .concat((String)getValue("footer"));
    }

    // ------------------------------------------------------------------------
    public boolean isReversed(int slot) {
        Boolean tmp = (Boolean)getSlotValue("reversed", slot);
        return (tmp != null) ? tmp.booleanValue() : false;
    }

    // ------------------------------------------------------------------------
    public boolean isLocked() {
        Boolean tmp = (Boolean)getValue("locked");
        // An absent value counts as unlocked.
        return tmp != null && tmp.booleanValue();
    }

    // ------------------------------------------------------------------------
    public boolean isShowing(int slot) {
        Boolean tmp = (Boolean)getSlotValue("showing", slot);
        return (tmp != null) ? tmp.booleanValue() : false;
    }

    // ------------------------------------------------------------------------
    public float getAngle(int slot) {
        Float tmp = (Float)getSlotValue("angle", slot);
        return (tmp != null) ? tmp.floatValue() : 0.0f;
    }

    // ------------------------------------------------------------------------
    public int addSlot() {
        ArrayList slots = (ArrayList)userState.get("slotArray");
        // The new slot has no default entry, so its getters return fallbacks such as position (0,
        // 0) and card id -1; the method returns the new slot's index.
        HashMap slot = new HashMap();
        slots.add(slot);
        return slots.size() - 1;
    }

    // ------------------------------------------------------------------------
    // return -1 if no fixed position is set, otherwise the stored value
    public int getFixedPosition(int slot) {
        Integer tmp = (Integer)getSlotValue("fixed", slot);
        return (tmp != null) ? tmp.intValue() : -1;
    }

    // ------------------------------------------------------------------------
    public boolean hasFixedPosition(int slot) {
        Integer tmp = (Integer)getSlotValue("fixed", slot);
        // Unlike getFixedPosition, a stored negative value also counts here as not fixed.
        return (tmp != null && tmp.intValue() >= 0);
    }

    // ------------------------------------------------------------------------
    public boolean isSignificator(int slot) {
        Boolean tmp = (Boolean)getSlotValue("significator", slot);
        return (tmp != null) ? tmp.booleanValue() : false;
    }

    // ------------------------------------------------------------------------
    public boolean isCardOfTheDay(int slot) {
        Boolean tmp = (Boolean)getSlotValue("cardOfTheDay", slot);
        return (tmp != null) ? tmp.booleanValue() : false;
    }

    // ------------------------------------------------------------------------
    public boolean isCombine(int slot) {
        Boolean tmp = (Boolean)getSlotValue("combine", slot);
        return (tmp != null) ? tmp.booleanValue() : false;
    }

    // ------------------------------------------------------------------------
    public boolean isCombinedWithPrevious(int slot) {
        if (slot > 0) {
            // A COMBINE flag on a slot joins it to the next slot, so slot n is combined when slot
            // n-1 carries the flag; slot 0 never is.
            Boolean tmp = (Boolean)getSlotValue("combine", (slot - 1));
            return (tmp != null) ? tmp.booleanValue() : false;
        }
        return false;
    }

    // ------------------------------------------------------------------------
    public boolean hasNumber(int slot) {
        return getSlotValue("number", slot) != null;
    }

    // ------------------------------------------------------------------------
    public int getNumber(int slot) {
        Integer i = (Integer)getSlotValue("number", slot);
        // Defaults to 1 when the slot has no NUMBER value; hasNumber tells the two cases apart.
        return (i != null) ? i.intValue() : 1;
    }
}
