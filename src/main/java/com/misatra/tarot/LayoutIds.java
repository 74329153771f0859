/*
 * Gives the layout resource IDs as static final ints, all assigned in the static block, so none of
 * them is a compile-time constant.
 */
package com.misatra.tarot;

/**
 * Resource IDs of View layout files
 *
 */
public final class LayoutIds {
	public static final int activity_pick_a_card;
	public static final int cloth_detail;
	public static final int detail_icons;
	public static final int explore_item;
	public static final int feedback;
	public static final int prefs;
	public static final int shuffle;
	public static final int widget_layout;

	static {
		activity_pick_a_card	=	2130903040		;
		cloth_detail			=	2130903041		;
		detail_icons			=	2130903042		;
		explore_item			=	2130903043		;
		// Assignment order in this block has no effect; prefs and feedback keep the same values
		// whichever is set first.
		prefs					=	2130903045		;
		feedback				=	2130903044		;
		shuffle					=	2130903046		;
		widget_layout			=	2130903047		;
	}
}
