/*
 * Holds the integer IDs of the app's drawable resources as public static final ints that other
 * code reads by name. Some fields get their value in the declaration and the rest get it in the
 * static block below. Either way, each one is final and is set once when the class initializes.
 * Values rise in the same order as the field declarations, and no two fields share a value.
 */
package com.misatra.tarot;

/**
 * Resource IDs of the drawable resources.
 *
 */
public final class DrawableIds {
	/**
	 * Blank finals such as this one are not compile-time constants, so other classes read them at
	 * run time and cannot use them as switch case labels; fields with an initializer, such as
	 * button_disable, can be used there.
	 */
	public static final int button					;
	public static final int button_disable			= 2130837505;
	public static final int button_down				= 2130837506;
	public static final int button_focus			= 2130837507;
	public static final int button_white			= 2130837508;
	public static final int check					;
	public static final int ic_launcher				= 2130837510;
	public static final int icon_close				;
	public static final int icon_cut				= 2130837513;
	public static final int icon_draw				= 2130837514;
	public static final int icon_flip_card			;
	public static final int icon_flip_meaning		;
	public static final int icon_journal			= 2130837517;
	public static final int icon_left				;
	public static final int icon_reveal_card		;
	public static final int icon_reverse_ccw		;
	public static final int icon_reverse_cw			;
	public static final int icon_riffle				= 2130837522;
	public static final int icon_right				;
	public static final int icon_wash				= 2130837524;
	public static final int info					;
	public static final int magglass				;
	public static final int purple_glow				;
	public static final int rounded_corner			= 2130837528;
	public static final int suit0					;
	public static final int suit1					;
	public static final int suit2					;
	public static final int suit3					;
	public static final int suit4					;
	public static final int texture					;
	public static final int widget_preview			= 2130837535;

	static {
		button				= 	2130837504	;
		check				= 	2130837509	;
		icon_close			= 	2130837512	;
		icon_flip_card		= 	2130837515	;
		icon_flip_meaning	= 	2130837516	;
		icon_left			= 	2130837518	;
		icon_reveal_card	= 	2130837519	;
		icon_reverse_ccw	= 	2130837520	;
		icon_reverse_cw		= 	2130837521	;
		icon_right			= 	2130837523	;
		info				= 	2130837525	;
		magglass			= 	2130837526	;
		purple_glow			= 	2130837527	;
		suit0				= 	2130837529	;
		suit1				= 	2130837530	;
		suit2				= 	2130837531	;
		suit3				= 	2130837532	;
		suit4				= 	2130837533	;
		texture				= 	2130837534	;
	}
}
