/*
 * Collects miscellaneous resource IDs as static final ints. Every one is a blank final set in the
 * static block, so each must be assigned exactly once there or the class does not compile.
 */
package com.misatra.tarot;

/**
 * Resource constants for things which don't fit other categories
 *
 */
public final class MiscResourceIds {
	public static final int book_reader ;
	public static final int card_detail ;
	public static final int done ;
	public static final int font_size ;
	public static final int journal_detail ;
	public static final int new_reading ;
	public static final int pickbyslot ;
	public static final int plain ;
	public static final int reading_table ;
	public static final int shuffle ;
	public static final int user_cloth ;

	static {
		// Values rise by one in declaration order, from book_reader through user_cloth, with no
		// repeats.
		book_reader 			= 2131296256	;
		card_detail 			= 2131296257	;
		done 					= 2131296258	;
		font_size 				= 2131296259	;
		journal_detail 			= 2131296260	;
		new_reading 			= 2131296261	;
		pickbyslot				= 2131296262	;
		plain	 				= 2131296263	;
		reading_table			= 2131296264	;
		shuffle					= 2131296265	;
		user_cloth				= 2131296266	;
	}
}
