/**
 * Each call returns a new instance; nothing is cached or shared.
 */
public final class GameFactory {

	/**
	 * 创建、返回画布控制器
	 * 
	 * @return 画布控制器
	 */
	public static CanvasInterface newCanvas() {
		return new GameCanvas();
	}

	/**
	 * 返回、创建声音控制器
	 * 
	 * @return 声音控制器
	 */
	public static SoundInterface newSound() {
		return new SoundControl();
	}
}
