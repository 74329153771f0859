/*
 * A mutable pair that is equal to another by both fields, so it is a sound map key only while its
 * fields stay unchanged. setBookmark copies in place, so one instance can be kept and updated.
 */
package com.misatra.text;

/**
 * A place in a book: a chapter and a character offset in that chapter's text. It stays valid
 * when the pages are laid out again at another size.
 */
public class Bookmark {
	public int chapter;
	public int offset;

	public Bookmark() {
	}

	public Bookmark(int chapter, int offset) {
		this.chapter = chapter;
		this.offset = offset;
	}

	// Copies mark into this one
	public void setBookmark(Bookmark mark) {
		chapter = mark.chapter;
		offset = mark.offset;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Bookmark && ((Bookmark) o).chapter == chapter && ((Bookmark) o).offset == offset;
	}

	@Override
	public int hashCode() {
		// Example: chapter 2, offset 5 hashes to 67.
		return chapter * 31 + offset;
	}

	@Override
	public String toString() {
		return chapter + ":" + offset;
	}
}
