import javax.microedition.lcdui.Image;

/**
 * The four arrays are parallel, one entry per frame, all of length c.
 */
class SpriteSheet {
	public int count;
	public short[] frameXs;
	public short[] frameYs;
	public short[] frameIds;
	public Image[] frames;
	
	public SpriteSheet(int c)
	{
		frameXs = new short[c];
		frameYs = new short[c];
		frameIds = new short[c];
		frames = new Image[c];
	}
}
