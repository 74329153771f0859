package com.misatra.tarot;

import android.util.Log;

import java.util.ArrayList;

import com.misatra.util.DisplayUtil;
import com.misatra.util.HtmlTokenizer;

/**
 * class CardMeanings -- access to the card meaning pages
 */
class CardMeanings {

    private ArrayList shortMeanings;
    private ArrayList longMeanings;
    private boolean hasLongMeanings;
    private String key;
    private String path;
    private int paperColor;
    private static ArrayList userMeanings;
    private static boolean userMeaningsChanged;

    /**
     * CardMeanings
     *
     * @param key Key to card meanings array
     */
    CardMeanings(String key) {
        super();
        // A null key falls back to the default "DESC" entry.
        this.key = key != null ? key : AssetLoader.getDefaultId("DESC");
        path = (String) AssetLoader.getEntry(this.key).get("path");
        loadCards(new HtmlTokenizer(AssetLoader.readAssetText(AssetLoader.getFileName(this.key))));
        String paperKey = (String) AssetLoader.getEntry(this.key).get("paperColorKey");
        // The entry's own paperColorKey wins over the app-wide paperColor setting.
        paperColor = DisplayUtil.parseColor(paperKey != null ? paperKey : TarotApp.getSetting("paperColor"));
    }

    /**
     * Get the user meaning for a card.
     */
    public static String getUserMeaning(int cardIndex) {
        loadUserMeanings();

        String meaning = null;
        // An index outside the list returns null, while a stored empty string returns "".
        if (cardIndex >= 0 && cardIndex < userMeanings.size()) {
            // Pull card meaning and remove any HTML formatting
            meaning = (String) userMeanings.get(cardIndex);

            if (meaning.length() <= 0) {
                meaning = "";
            } else {
                // Remove final line break
                if (meaning.endsWith("<br />&nbsp;<br />")) {
                    meaning = meaning.substring(0,
                            meaning.length() - "<br />&nbsp;<br />".length());
                }

                // Convert HTML formatting of user note to plain text
                meaning = meaning.replace("&nbsp;", " "); // unbreakable space
                meaning = meaning.replace("<br />\n", "\n"); // line break
                meaning = meaning.replace("&gt;", ">");
                meaning = meaning.replace("&lt;", "<");
                // &amp; is decoded last so that stored "&amp;lt;" yields "&lt;" and not "<".
                meaning = meaning.replace("&amp;", "&");
            }
        }

        return meaning;
    }

    /**
     * Load the array of user meanings for cards
     */
    public static void loadUserMeanings() {
        // Loaded once and then cached. The file must hold exactly one String per card. Otherwise,
        // or when nothing is read, count empty strings are used, and only a wrong file is logged.
        if (userMeanings == null) {
            int count = Deck.getInstance().getCardCount();

            // Read the array list
            ArrayList lst = (ArrayList) DisplayUtil.readObject(TarotApp.openInput("UserCardDesc.dat"));
            if (lst == null || !(lst instanceof ArrayList) || lst.size() != count) {
                if (lst != null) {
                    Log.e("CardMeanings", "Problem loading user card meanings (not array or count wrong)!");
                    lst = null;
                }
            } else {
                for (int i = 0; i < count; i++) {
                    Object o = lst.get(i);
                    if (!(o instanceof String)) {
                        Log.e("CardMeanings", "Problem loading user card meanings (not string)!");
                        lst = null;
                        break;
                    }
                }
            }

            if (lst == null) {
                lst = new ArrayList(count);
                for (int i = 0; i < count; i++) {
                    lst.add("");
                }
            }
            userMeanings = lst;
            // A freshly defaulted list is not marked changed, so saveUserMeanings writes nothing
            // until a meaning is actually set.
            userMeaningsChanged = false;
        }
    }

    /**
     * Set the user note for a card.
     */
    public static void setUserMeaning(String newMeaning, int cardIndex) {
        loadUserMeanings();
        if (!(cardIndex >= 0 && cardIndex < userMeanings.size())) {
            Log.e("CardMeanings", "setUserMeaning cardID invalid (" + cardIndex + "/" + userMeanings.size() + "!");
        } else {
            // An empty meaning is stored as "" with no suffix, which matches the empty check in
            // getUserMeaning.
            if (newMeaning.length() > 0) {
                // & is escaped first so the & of the entities added next is not escaped again. For
                // example, "a<b" becomes "a&lt;b".
                newMeaning = newMeaning.replace("&", "&amp;");
                newMeaning = newMeaning.replace("<", "&lt;");
                newMeaning = newMeaning.replace(">", "&gt;");
                newMeaning = newMeaning.replace("\n", "<br />\n");
                // Each pair of spaces becomes " &nbsp;" so HTML does not collapse them. "a  b"
                // becomes "a &nbsp;b".
                newMeaning = newMeaning.replace("  ", " &nbsp;");
                newMeaning += "<br />&nbsp;<br />";
            }
            // The changed flag is set only on a real difference, so saveUserMeanings skips writing
            // otherwise.
            if (!userMeanings.get(cardIndex).equals(newMeaning)) {
                userMeanings.set(cardIndex, newMeaning);
                userMeaningsChanged = true;
            }
        }
    }

    /**
     * Save the array of user meanings for cards
     */
    public static void saveUserMeanings() {
        if (userMeaningsChanged) {
            DisplayUtil.writeObject(userMeanings, TarotApp.openOutput("UserCardDesc.dat"));
            userMeaningsChanged = false;
        }
    }

    /**
     * Load the card meanings file into memory
     */
    public void loadCards(HtmlTokenizer tokenizer) {
        if (tokenizer == null) {
            Log.e("CardMeanings", "tok is null in loadCards!\n");
        } else {
            // Header order is CARD-MEANINGS, TITLE, AUTHOR, CARDS count, an optional false-LONG
            // marker, then </h2>. The cards and a FOOTER follow.
            tokenizer.expect("<h2>");
            if (tokenizer.expectOneOf(new String[]{"CARD-MEANINGS"}) != 0) {
                Log.e("CardMeanings", "Expected 'CARD-MEANINGS' on line " + tokenizer.lineNumber());
            }
            tokenizer.skipLine();

            // Skip the title
            tokenizer.skipField("TITLE");

            // Skip the author
            tokenizer.skipField("AUTHOR");

            // Get the number of cards
            int cnt = tokenizer.expectInt("CARDS");

            // Get whether or not there are longer expositions
            hasLongMeanings = true;
            // Only "false-LONG" marks a file with short meanings alone. Otherwise each card has a
            // dashed line, a short text and a long text.
            if (tokenizer.expectOneOf(new String[]{"false-LONG"}) == 0) {
                hasLongMeanings = false;
            }
            tokenizer.expect("</h2>");

            // Create the array lists
            shortMeanings = new ArrayList();
            if (hasLongMeanings) {
                longMeanings = new ArrayList();
            }

            // Loop till they are all read
            for (int i = 0; i < cnt; i++) {
                tokenizer.expect("<h2>");
                // A file that ends early stops the loop, leaving fewer than cnt meanings.
                if (tokenizer.atEnd()) {
                    Log.e("CardMeanings", "End of file trying to read card " + i + "/" + cnt + "!\n");
                    break;
                }

                // Find the card number
                int n = tokenizer.expectInt("CARD");
                // A mismatched card number is only logged, and meanings stay in read order.
                if (n != i) {
                    Log.e("CardMeanings", "Card numbers inconsistent " + i + "/" + n + " on line " + tokenizer.lineNumber() + "!\n");
                }
                tokenizer.skipLine();

                String text;
                if (hasLongMeanings) {
                    // Find and skip the line of dash characters
                    tokenizer.expect("----------");
                    tokenizer.skipLine();

                    // Find the short exposition
                    text = tokenizer.readText();
                    // A null text is not added, so every later meaning shifts down one index.
                    if (text != null) {
                        shortMeanings.add(text);
                    } else {
                        Log.e("CardMeanings", "Short meaning is null on line " + tokenizer.lineNumber() + "!");
                    }

                    // Find the long exposition
                    text = tokenizer.readText();
                    if (text != null) {
                        longMeanings.add(text);
                    } else {
                        Log.e("CardMeanings", "Long meaning is null on line " + tokenizer.lineNumber() + "!");
                    }
                } else {
                    // Find the short exposition
                    text = tokenizer.readText();
                    if (text != null) {
                        shortMeanings.add(text);
                    } else {
                        Log.e("CardMeanings", "Meaning is null on line " + tokenizer.lineNumber() + "!");
                    }
                }
            }

            tokenizer.expect("<h2>");
            if (tokenizer.expectOneOf(new String[]{"FOOTER"}) != 0) {
                Log.e("CardMeanings", "Expected 'FOOTER' on line " + tokenizer.lineNumber() + "\n");
            }
        }
    }

    /**
     * Get the meaning text according to the meaning preference.
     */
    public String getMeaning(int slotNumber) {
        loadUserMeanings();

        int card = Prefs.getCardOfSlot(slotNumber);
        String meaning = "";
        String s = "";

        // When the slot's card has no standard meaning, the stored user meaning is returned as-is,
        // without getUserMeaning's conversion, or "" if there is none.
        if (!(card >= 0 && card < shortMeanings.size())) {
            if (!(slotNumber >= 0 && slotNumber < userMeanings.size()) || userMeanings.get(slotNumber) == null) {
            } else {
                meaning = (String) userMeanings.get(slotNumber);
            }
        } else {
            // Determine user meaning
            String user = userMeanings.get(slotNumber) != null ? (String) userMeanings.get(slotNumber) : "";

            // Determine original meaning
            if (Prefs.whichMeaning == 5 && hasLongMeaning(slotNumber)) {
                s = (String) longMeanings.get(card);
            } else {
                s = (String) shortMeanings.get(card);
            }
            if (s == null) {
                s = "";
            }

            // A whichMeaning outside 0 to 5 leaves the result "".
            switch (Prefs.whichMeaning) {
                case 1: // User meanings override standard meanings
                    meaning = user.length() > 0 ? user : s;
                    break;
                case 2: // User meanings concatenated before standard meanings
                    meaning = user + s;
                    break;
                case 3: // User meanings concatenated after standard meanings
                    meaning = s + user;
                    break;
                case 4: // User meanings only
                    meaning = user;
                    break;
                case 0: // Standard meanings only
                case 5: // Long standard meanings where available
                    meaning = s;
                    break;
                default:
                    break;
            }
        }

        return meaning;
    }

    //
    //    getKey     Get the card meaning key
    //
    public String getKey() {
        return key;
    }

    /**
     * Get whether there is a long meaning.
     */
    public boolean hasLongMeaning(int slotNumber) {
        // The slot is mapped to a card through Prefs.getCardOfSlot before indexing.
        int card = Prefs.getCardOfSlot(slotNumber);
        if (hasLongMeanings && (card >= 0 && card < longMeanings.size())) {
            String s = (String) longMeanings.get(card);
            if (s != null && s.length() > 0) {
                return true;
            }
        }
        return false;
    }

    public String getPath() {
        return path;
    }

    /**
     * Get the long meaning for the specified slot.
     */
    public String getLongMeaning(int slotNumber) {
        int card = Prefs.getCardOfSlot(slotNumber);
        if (hasLongMeanings && (card >= 0 && card < longMeanings.size())) {
            String s = (String) longMeanings.get(card);
            if (s != null && s.length() > 0) {
                return s;
            }
        }
        // "" is returned when the file has no long meanings, the card is out of range, or the text
        // is empty.
        return "";
    }
}
