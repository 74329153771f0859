/*
 * Implemented by whatever handles link taps; PageView calls it with the tapped link's URL.
 */
package com.misatra.text;

/**
 * Told when a link in a page is tapped.
 */
public interface LinkListener {
	void onLinkClicked(String url);
}
