/**
 * Sound operations the game uses: volume, on/off, play and stop.
 */
public interface SoundInterface {

	public void setVolume(int volume);

	public void setSoundState(boolean state);

	public void playSound(int soundID, int playCount);

	public void stopSound();

}
