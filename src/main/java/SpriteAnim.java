/**
 * Playback state of one animation, stepped by PzxSpriteLoader: the animation index, how many
 * passes to play (0 or 96 loop forever), the passes done so far, the current step and the ticks
 * left on it. A one-shot sets repeatCount to 1 when it ends.
 */
public class SpriteAnim {
    public int sequence;
    /**
     * A byte, so a pass count must lie in -128..127.
     */
    public byte loopCount;
    public int repeatCount;
    public int frameIndex;
    public int timer;
}
