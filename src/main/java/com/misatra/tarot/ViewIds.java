/*
 * Lists View resource IDs as public static final ints, one per name. All but text_container are
 * blank finals assigned in the static block, so they are read at run time and cannot be used as
 * switch case labels. Fields are declared in alphabetical order, which does not follow their
 * values.
 */
package com.misatra.tarot;

/**
 * Resource IDs for Views
 *
 */
public final class ViewIds {
	/**
	 * The action_ fields are declared alphabetically, but their values run in another order, from
	 * action_toc as the lowest to action_user as the highest.
	 */
	public static final int action_addon							;
	public static final int action_cloth							;
	public static final int action_comments							;
	public static final int action_default							;
	public static final int action_delete							;
	public static final int action_done								;
	public static final int action_draw								;
	public static final int action_font								;
	public static final int action_info								;
	public static final int action_journal							;
	/**
	 * action_small, action_medium and action_large take consecutive values in that order.
	 */
	public static final int action_large							;
	public static final int action_meaning							;
	public static final int action_medium							;
	public static final int action_mute								;
	public static final int action_question							;
	public static final int action_reselect							;
	public static final int action_reveal							;
	public static final int action_share							;
	public static final int action_share_entry						;
	public static final int action_small							;
	public static final int action_sound							;
	/**
	 * action_sound_on is one below action_sound_off, though it is declared after it.
	 */
	public static final int action_sound_off						;
	public static final int action_sound_on							;
	public static final int action_specific							;
	public static final int action_toc								;
	public static final int action_user								;
	public static final int action_wisdom							;
	/**
	 * button_one, button_two and button_three take consecutive values in that order, although
	 * button_three is declared before button_two.
	 */
	public static final int button_container						;
	public static final int button_one								;
	public static final int button_three							;
	public static final int button_two								;
	/**
	 * card1 to card4 hold four consecutive values.
	 */
	public static final int card1									;
	public static final int card2									;
	public static final int card3									;
	public static final int card4									;
	public static final int clothview								;
	public static final int container								;
	public static final int cut										;
	public static final int draw									;
	/**
	 * explore_icon, explore_title, explore_tag_line and explore_accesory take consecutive values
	 * in that order.
	 */
	public static final int explore_accesory						;
	public static final int explore_icon							;
	public static final int explore_tag_line						;
	public static final int explore_title							;
	public static final int footer									;
	public static final int frame									;
	public static final int gridview								;
	public static final int icon_0									;
	public static final int icon_1									;
	public static final int icon_2									;
	public static final int icon_3									;
	public static final int icon_4									;
	public static final int riffle									;
	public static final int rootview								;
	/**
	 * The slot_, icon_ and text_ fields for one index sit together in value: slot_0, icon_0 and
	 * text_0 take three consecutive values, and slot_1 starts right after text_0, so each index
	 * advances by three.
	 */
	public static final int slot_0									;
	public static final int slot_1									;
	public static final int slot_2									;
	public static final int slot_3									;
	public static final int slot_4									;
	public static final int text_0									;
	public static final int text_1									;
	public static final int text_2									;
	public static final int text_3									;
	public static final int text_4									;
	/**
	 * Only text_container is set in its declaration, which makes it the only compile-time constant
	 * here; its value lies between explore_accesory and text_view.
	 */
	public static final int text_container							= 2131361818;
	public static final int text_view								;
	public static final int wash									;
	public static final int widget_card								;

	static {
		// Each blank final above must be assigned exactly once in this block or the class does not
		// compile, so a new field without an initializer needs a line here. Together the 67 values
		// form one unbroken run with no repeats.
		action_addon							= 2131361854						;
		action_cloth							= 2131361856						;
		action_comments							= 2131361843						;
		action_default							= 2131361857						;
		action_delete							= 2131361844						;
		action_done								= 2131361839						;
		action_draw								= 2131361848						;
		action_font								= 2131361833						;
		action_info								= 2131361849						;
		action_journal							= 2131361850						;
		action_large							= 2131361842						;
		action_meaning							= 2131361835						;
		action_medium							= 2131361841						;
		action_mute								= 2131361846						;
		action_question							= 2131361836						;
		action_reselect							= 2131361855						;
		action_reveal							= 2131361834						;
		action_share							= 2131361838						;
		action_share_entry						= 2131361845						;
		action_small							= 2131361840						;
		action_sound							= 2131361847						;
		action_sound_off						= 2131361852						;
		action_sound_on							= 2131361851						;
		action_specific							= 2131361853						;
		action_toc								= 2131361832						;
		action_user								= 2131361858						;
		action_wisdom							= 2131361837						;
		button_container						= 2131361820						;
		button_one								= 2131361821						;
		button_three							= 2131361823						;
		button_two								= 2131361822						;
		card1									= 2131361795						;
		card2									= 2131361796						;
		card3									= 2131361797						;
		card4									= 2131361798						;
		clothview								= 2131361794						;
		container								= 2131361825						;
		cut										= 2131361829						;
		draw									= 2131361830						;
		explore_accesory						= 2131361817						;
		explore_icon							= 2131361814						;
		explore_tag_line						= 2131361816						;
		explore_title							= 2131361815						;
		footer									= 2131361824						;
		frame									= 2131361826						;
		// gridview, rootview and clothview hold the three lowest values.
		gridview								= 2131361792						;
		icon_0									= 2131361800						;
		icon_1									= 2131361803						;
		icon_2									= 2131361806						;
		icon_3									= 2131361809						;
		icon_4									= 2131361812						;
		// riffle, wash, cut and draw take consecutive values in that order.
		riffle									= 2131361827						;
		rootview								= 2131361793						;
		slot_0									= 2131361799						;
		slot_1									= 2131361802						;
		slot_2									= 2131361805						;
		slot_3									= 2131361808						;
		slot_4									= 2131361811						;
		text_0									= 2131361801						;
		text_1									= 2131361804						;
		text_2									= 2131361807						;
		text_3									= 2131361810						;
		text_4									= 2131361813						;
		text_view								= 2131361819						;
		wash									= 2131361828						;
		widget_card								= 2131361831						;
	}
}
