import javax.microedition.lcdui.Image;

/**
 * The four arrays are parallel, one entry per frame, all of length c.
 */
class SpriteSheet {
	public int count;
	public short[] imageIndices;
	public short[] offsetsX;
	public short[] offsetsY;
	public Image[] frames;
	
	public SpriteSheet(int c)
	{
		imageIndices = new short[c];
		offsetsX = new short[c];
		offsetsY = new short[c];
		frames = new Image[c];
	}
}
