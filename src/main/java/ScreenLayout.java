/**
 * Fixed screen positions computed once from the screen size when the class loads.
 */
public class ScreenLayout {

	public static final int buttonRowOneY = GameCanvas.screenHeight - 74;

	public static final int buttonRowTwoY = GameCanvas.screenHeight - 60;

	public static final int buttonRowFourY = GameCanvas.screenHeight - 37;

	public static final int buttonRowBottomY = GameCanvas.screenHeight - 25;

	public static final int buttonRowThreeY = GameCanvas.screenHeight - 51;

	public static final int buttonRowThreeAltY = GameCanvas.screenHeight - 51;

	public static final int buttonRowThreeBY = GameCanvas.screenHeight - 37;

	public static final int buttonRowFiveY = GameCanvas.screenHeight - 68;
	public static int rowSpacing = 10;
	public static final int rightColumnX = GameCanvas.screenWidth - 30;
	/**
	 * Taken from the screen height, not the width, despite the name.
	 */
	public static final int centerX = (GameCanvas.screenHeight / 2) + 80;

	public static final int panelX = (GameCanvas.screenWidth - 0 - 108 - 86) / 2;

	/**
	 * Paired with offsetTableY by index; both tables must keep the same length of 9.
	 */
	public static int[] offsetTableX = { 60, 120, 220, 70, 140, 200, 40, 120, 180 };

	public static int[] offsetTableY = { 110, 110, 130, 190, 160, 170, 260, 245, 255 };

}
