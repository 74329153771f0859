/*
 * Resets the app's static caches by reflection and only then runs the normal startup, so every
 * Robolectric test starts from nothing; clear writes a static field whatever its access.
 */
package com.misatra.tarot;

import java.lang.reflect.Field;

/**
 * The app as each test starts it: its static state is cleared first, as in a new process, so no
 * test sees the settings, deck or journal index another test left behind.
 */
public class FreshTarotApp extends TarotApp {
	@Override
	public void onCreate() {
		try {
			clear(AssetLoader.class, "entries", null);
			clear(Prefs.class, "initialized", false);
			Prefs.cardStyle = Prefs.readingCloth = Prefs.defaultMeanings = null;
			clear(Deck.class, "instance", null);
			clear(JournalManager.class, "instance", null);
			clear(CardMeanings.class, "userMeanings", null);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
		// This runs after the reset, so everything super.onCreate builds starts from the cleared
		// fields.
		super.onCreate();
	}

	// Sets a static field, private or not
	static void clear(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// The null receiver makes set target the static field; given an instance field, it would
		// throw.
		field.set(null, value);
	}
}
