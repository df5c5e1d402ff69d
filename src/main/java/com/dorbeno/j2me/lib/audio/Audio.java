package com.dorbeno.j2me.lib.audio;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music (kind 0) and sounds (kind 1), played through the phone's media
 * players: .mid files as MIDI, the others as AMR.
 */
public final class Audio {
	// index of the music playing, -1 for none
	public static int currentMusic = -1;

	private static String[][] tracks = new String[2][];
	private static Player[] players = new Player[2];
	private static boolean enabled = true;

	public static void defineTracks(int kind, String[] names) {
		tracks[kind] = names;
	}

	public static void play(int kind, int index, boolean loop) {
		if (!enabled)
			return;
		stop(kind);
		if (kind == 0)
			currentMusic = index;
		String name = tracks[kind][index];
		try {
			players[kind] = Manager.createPlayer(Audio.class.getResourceAsStream(name), name.endsWith(".mid") ? "audio/midi"
					: "audio/amr");
			if (loop)
				players[kind].setLoopCount(-1);
			players[kind].start();
		} catch (Exception e) {
			// the phone cannot play this track: go on without it
		}
	}

	public static void stop() {
		stop(0);
		stop(1);
	}

	public static void stop(int kind) {
		if (kind == 0)
			currentMusic = -1;
		if (players[kind] != null) {
			players[kind].close();
			players[kind] = null;
		}
	}

	public static void setEnabled(boolean on) {
		enabled = on;
		if (!on)
			stop();
	}
}
