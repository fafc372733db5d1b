import javax.microedition.lcdui.Image;

/**
 * The four arrays are parallel, one entry per part (placed image) of this frame, all of length
 * size.
 */
class SpriteSheet {
	public int count;
	public short[] imageIndices;
	public short[] offsetsX;
	public short[] offsetsY;
	public Image[] frames;
	
	public SpriteSheet(int size)
	{
		imageIndices = new short[size];
		offsetsX = new short[size];
		offsetsY = new short[size];
		frames = new Image[size];
	}
}
