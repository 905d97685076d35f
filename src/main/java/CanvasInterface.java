import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * The game's screen as GameMIDlet, MenuGUI and EvilKing see it; GameCanvas implements it.
 */
public interface CanvasInterface {

	public void getMIDletHandle(GameMIDlet midlet);

	public void showCanvas(boolean show);

	public void createCommand(Command cmd, Image image);

	public void destroyCommand(Command cmd);

	public void setFontColor(int color);

	public int getGameAction(int keyCode);

}
