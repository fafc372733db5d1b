public class MissTracker{

	public SpriteSet handler = null;
	private int frameCount = 0;
	private boolean active = false;
	public static int hits = 0;
	
	public void countFrame()
	{
	    if(!Julta.hidden)
	        frameCount++;
	    // Once more than five frames are counted, each further call asks for state 2 and
	    // the loading box; nothing is counted while the game is hidden.
	    if(frameCount > 5)
	    {
            GameCanvas.pendingState = 2;
            StageController.loadingShown = true;
	    }
	}

}
