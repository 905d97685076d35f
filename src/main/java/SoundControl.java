/*
 * Plays MIDI resources through one MMAPI player at a time. playSound closes the player it started
 * earlier and builds a new one from ResourceLoader.getMID bytes, at volume 50 with the given loop
 * count. playRequested marks a player started by playSound: stopPlayer closes only such a player,
 * and closeIdlePlayer closes one that is not. Turning sound off through setSoundState calls
 * stopSound, which does both.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundControl implements PlayerListener, SoundInterface {

	private Player sPlayer = null;

	/**
	 * 是否启用音乐及音效
	 */
	private boolean soundEnable = true;

	private boolean playRequested = false;

	public void setVolume(int vol) {

	}

	public void setSoundState(boolean state) {
		soundEnable = state;

		if (!soundEnable) {
			stopSound();
		}
	}

	public void playSound(int soundID, int playCount) {
		if (soundEnable && soundID != -1) {
			stopPlayer();
			playRequested = true;
			startPlayer(soundID, playCount);
		}
	}

	public void closeIdlePlayer() {
		if (sPlayer != null && !playRequested) {
			closePlayer();
		}
	}

	public void stopPlayer() {
		if (sPlayer != null && playRequested) {
			closePlayer();
		}
		playRequested = false;
	}

	public void stopSound() {
		stopPlayer();

		closeIdlePlayer();
	}

	public void playerUpdate(Player player, String event, Object eventData) {

	}

	private void startPlayer(int soundID, int playCount) {
		try {
			sPlayer = Manager.createPlayer(
					new ByteArrayInputStream(ResourceLoader.getMID(soundID)),
					"audio/midi");
			sPlayer.addPlayerListener(this);
			// Prefetching first makes the volume control available before playback starts.
			sPlayer.prefetch();
			VolumeControl vc = (VolumeControl) sPlayer
					.getControl("VolumeControl");
			// 音量设为50
			if (vc != null) {
				vc.setLevel(50);
			}
			// In MMAPI, -1 loops indefinitely and 0 is rejected; an exception here is caught and
			// no sound plays.
			sPlayer.setLoopCount(playCount);
			sPlayer.start();
		} catch (Exception ex) {
		}
	}

	private void closePlayer() {
		sPlayer.close();
		sPlayer = null;
	}

}
