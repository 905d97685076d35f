/*
 * Contract every screen implements so it can be switched to, set up, advanced each tick, painted,
 * and fed key and command events.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface GUIInterface {
	// 切换界面
	void switchGUI();

	// 初始化界面
	void initGUI();

	// 引擎
	// tick
	void engine(int sysInterval, int sysCount);

	// 绘图
	// render
	void draw(Graphics g, boolean refresh);

	// 按键处理
	void keyPressed(int keyCode, int gameAction);

	void keyRepeated(int keyCode, int gameAction);

	void keyReleased(int keyCode, int gameAction);

	// 事件监听
	void commandAction(Command c);
}
