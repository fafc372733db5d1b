public class MissTracker{

	public SpriteSet handler = null;
	private int missCount = 0;
	private boolean active = false;
	public static int hits = 0;
	
	public void recordMiss()
	{
	    if(!Julta.debugFlag)
	        missCount++;
	    // Once more than five misses are counted, each further call asks for state 2 and
	    // confirmation; debug mode stops the counting.
	    if(missCount > 5)
	    {
            GameCanvas.pendingState = 2;
            StageController.confirmPending = true;
	    }
	}

}
