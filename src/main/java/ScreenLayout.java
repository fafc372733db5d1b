/**
 * Holds fixed screen coordinates, mostly offsets up from the bottom edge; fieldHeight, for
 * example, is screenHeight - 74. The final values take whatever screen size GameCanvas holds when
 * this class first initializes. margin and both offset tables stay mutable, and the two tables
 * pair up by index into nine (x, y) points.
 */
public class ScreenLayout {

	public static final int fieldHeight = GameCanvas.screenHeight - 74;

	public static final int tipBoxY = GameCanvas.screenHeight - 60;

	public static final int comboIconY = GameCanvas.screenHeight - 37;

	public static final int comboBarY = GameCanvas.screenHeight - 25;

	public static final int challengeIconY = GameCanvas.screenHeight - 51;

	public static final int challengeCountY = GameCanvas.screenHeight - 51;

	public static final int challengeScoreY = GameCanvas.screenHeight - 37;

	public static final int buttonRowFiveY = GameCanvas.screenHeight - 68;
	public static int margin = 10;
	public static final int rightColumnX = GameCanvas.screenWidth - 30;
	public static final int centerY = (GameCanvas.screenHeight / 2) + 80;

	public static final int panelX = (GameCanvas.screenWidth - 108 - 86) / 2;

	public static int[] offsetTableX = { 60, 120, 220, 70, 140, 200, 40, 120, 180 };

	public static int[] offsetTableY = { 110, 110, 130, 190, 160, 170, 260, 245, 255 };

}
