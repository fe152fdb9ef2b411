/*
 * play opens the track from the jar and loops it without end (loop count -1). Any failure,
 * including a missing file or no MIDI support, leaves player null, and stop then does nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one of the music tracks 0-3 (/0.mid to /3.mid) in a loop. Where the device has no sound
 * the game goes on silent.
 */
public class SoundPlayer {

	static Player player;

	public static void play(int track) {
		try {
			InputStream in = SoundPlayer.class.getResourceAsStream("/" + track + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.setLoopCount(-1);
			player.start();
		} catch (Throwable e) {
			player = null;
		}
	}

	public static void stop() {
		if (player != null) {
			try {
				player.close();
			} catch (Throwable e) {
			}
			player = null;
		}
	}
}
