/*
 * A cursor over one string: every reader moves the shared pos, and most of them save it first and
 * put it back when nothing matches, so a caller can try one reader after another. Many public
 * names are aliases that delegate to a few readers. The KEY= readers are built from matchKeyword,
 * nextChar and readValue.
 */
package com.misatra.util;

/**
 * Reads the asset text files front to back: assets.list records ({ key=value ... }), deck specs,
 * spreads and card meanings. Those hold raw HTML split by "<h2>" headings, and inside a heading
 * KEY=value fields, flag words and "quoted strings". Every read skips blanks and line ends before
 * its token and leaves the rest of the line alone; nextLine moves past the line end. A failed read
 * consumes nothing and gives null, -1, NaN or 0. A null text is at its end from the start.
 */
public class HtmlTokenizer {
	private final String text;
	private int pos;

	public HtmlTokenizer(String text) {
		this.text = (text != null) ? text : "";
	}

	public boolean atEnd() {
		return pos >= text.length();
	}

	// 1-based line of the current position
	public int getLine() {
		int line = 1;
		// Counts the newlines before pos on each call, so the cost grows with the position.
		for (int i = 0; i < pos; i++)
			if (text.charAt(i) == '\n')
				line++;
		return line;
	}

	public int lineNumber() {
		return getLine();
	}

	public void skipWhitespace() {
		while (!atEnd() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	// Moves just past the next s, or to the end when there is none
	public boolean skipPast(String s) {
		int i = text.indexOf(s, pos);
		// On a miss pos goes to the end, so every later read fails; the return value tells a hit
		// from a miss.
		pos = (i < 0) ? text.length() : i + s.length();
		return i >= 0;
	}

	public boolean skipTo(String s) {
		return skipPast(s);
	}

	public boolean expect(String s) {
		return skipPast(s);
	}

	// Moves past the end of the current line
	public void nextLine() {
		skipPast("\n");
	}

	public void skipLine() {
		nextLine();
	}

	public void skipToNext() {
		nextLine();
	}

	// Raw text up to the next "<h2>", which is left for skipTo, or to the end; null at the end
	public String readHtml() {
		if (atEnd())
			return null;
		// The "<h2>" is not consumed. When pos already stands at a heading, this returns an empty
		// string and does not move.
		int i = text.indexOf("<h2>", pos);
		if (i < 0)
			i = text.length();
		String s = text.substring(pos, i);
		pos = i;
		return s;
	}

	// The rest of the line after blanks, trimmed: a meaning text; null at the end or at "<h2>"
	public String readText() {
		int mark = pos;
		skipWhitespace();
		if (atEnd() || text.startsWith("<h2>", pos)) {
			pos = mark;
			return null;
		}
		int i = text.indexOf('\n', pos);
		if (i < 0)
			i = text.length();
		// pos stops at the newline, not past it; the next read skips it as a blank.
		String s = text.substring(pos, i).trim();
		pos = i;
		return s;
	}

	// The next character after blanks, consumed; 0 at the end
	public char nextChar() {
		skipWhitespace();
		return atEnd() ? 0 : text.charAt(pos++);
	}

	public char readChar() {
		return nextChar();
	}

	// A word runs up to a blank or one of = " < > { }, e.g. "CARD-OF-THE-DAY" or "FF8800"
	public String nextWord() {
		int mark = pos;
		skipWhitespace();
		int start = pos;
		// For example, in TITLE="Two" the word ends at '=' and pos rests there, ready for
		// readKey's nextChar.
		while (!atEnd() && !Character.isWhitespace(text.charAt(pos)) && "=\"<>{}".indexOf(text.charAt(pos)) < 0)
			pos++;
		if (pos > start)
			return text.substring(start, pos);
		pos = mark;
		return null;
	}

	public String readName() {
		return nextWord();
	}

	// A "quoted string" without its quotes, or a bare value up to a blank, '}' or '<'
	public String readValue() {
		int mark = pos;
		skipWhitespace();
		int start = pos, end;
		// A quoted value may span blanks and lines, and "" gives an empty string. With no closing
		// quote, indexOf gives -1, so the read fails and pos is restored.
		if (!atEnd() && text.charAt(pos) == '"') {
			end = text.indexOf('"', ++start);
			pos = end + 1;
		} else {
			while (!atEnd() && !Character.isWhitespace(text.charAt(pos)) && "}<".indexOf(text.charAt(pos)) < 0)
				pos++;
			// A bare value stops at '<', so X=0</h2> yields "0"; an empty bare value counts as a
			// failure.
			end = (pos > start) ? pos : -1;
		}
		if (end >= 0)
			return text.substring(start, end);
		pos = mark;
		return null;
	}

	public String nextString() {
		return readValue();
	}

	public String readQuotedString() {
		return readValue();
	}

	// Sign and digits, with one point when fraction; null when there are none
	private String readNumber(boolean fraction) {
		int mark = pos;
		skipWhitespace();
		int start = pos, digits = 0;
		// The sign stays in the returned text, since Integer.parseInt and Float.parseFloat accept
		// both '-' and '+'.
		if (!atEnd() && (text.charAt(pos) == '-' || text.charAt(pos) == '+'))
			pos++;
		// fraction is cleared at the first point, so "1.5.2" reads as "1.5" and leaves ".2".
		for (; !atEnd(); pos++) {
			char c = text.charAt(pos);
			if (Character.isDigit(c))
				digits++;
			else if (c != '.' || !fraction)
				break;
			else
				fraction = false;
		}
		// At most nine digits are allowed, so Integer.parseInt cannot overflow. Ten or more
		// digits, or a lone sign, fail and restore pos.
		if (digits > 0 && digits < 10)
			return text.substring(start, pos);
		pos = mark;
		return null;
	}

	public int nextInt() {
		String s = readNumber(false);
		// -1 stands for no number, and a literal -1 in the text reads the same.
		return (s != null) ? Integer.parseInt(s) : -1;
	}

	/**
	 * If the next word is one of the keywords it is consumed and its index returned, e.g. "ALT"
	 * for ("ALT", "BASE") gives 0. Otherwise -1, and nothing is consumed.
	 */
	public int matchKeyword(String... keywords) {
		int mark = pos;
		String word = nextWord();
		// The comparison is exact and case-sensitive. When the word matches none of the keywords,
		// the word nextWord consumed is given back.
		for (int i = 0; word != null && i < keywords.length; i++)
			if (word.equals(keywords[i]))
				return i;
		pos = mark;
		return -1;
	}

	public int expectOneOf(String... keywords) {
		return matchKeyword(keywords);
	}

	// Consumes "key=" when it comes next
	private boolean readKey(String key) {
		int mark = pos;
		// nextChar skips blanks, so "SLOTS = 2" still matches. The key must be a whole word, so
		// "SLOTSX=" does not.
		if (matchKeyword(key) == 0 && nextChar() == '=')
			return true;
		pos = mark;
		return false;
	}

	// The value of KEY=value or KEY="value" coming next, else null
	public String readString(String key) {
		// When the key matches but no value follows, pos stays after the '=' and the result is
		// null.
		return readKey(key) ? readValue() : null;
	}

	public String readWord(String key) {
		return readString(key);
	}

	public String readTagValue(String key) {
		return readString(key);
	}

	// The number of KEY=n coming next, else -1
	public int readInt(String key) {
		return readKey(key) ? nextInt() : -1;
	}

	public int readIntTag(String key) {
		return readInt(key);
	}

	public int expectInt(String key) {
		return readInt(key);
	}

	// The number of KEY=1.5 coming next, else NaN
	public float readFloatTag(String key) {
		// Fraction mode lets one decimal point in: ANGLE=-12.5 gives -12.5.
		String s = readKey(key) ? readNumber(true) : null;
		return (s != null) ? Float.parseFloat(s) : Float.NaN;
	}

	// Skips the line of KEY=value when it comes next
	public boolean skipField(String key) {
		if (matchKeyword(key) != 0)
			return false;
		nextLine();
		return true;
	}
}
