/*
 * Keeps one static MediaPlayer for the whole app. play releases any earlier player, opens the
 * asset through TarotApp's resources and starts it at once; pause and resume toggle it, and stop
 * releases it.
 */
package com.misatra.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.misatra.tarot.TarotApp;

/**
 * Plays one .mp3 asset at a time; a new play stops the one before.
 */
public class AudioPlayer {
	private static MediaPlayer player;
	private static boolean paused;

	public static void play(String assetPath) {
		stop();
		try (AssetFileDescriptor afd = TarotApp.getAppResources().getAssets().openFd(assetPath)) {
			player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			player.prepare();
			player.start();
		} catch (Exception ex) {
			// A failure while opening or preparing releases the half-built player, so player is
			// null again afterwards.
			stop();
		}
	}

	public static void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public static void resume() {
		// paused is set only by pause and cleared by stop, so resume acts only after a pause.
		if (player != null && paused) {
			player.start();
			paused = false;
		}
	}

	public static void stop() {
		paused = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
