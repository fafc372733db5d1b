/*
 * Holds one loaded sprite archive: animations in frames, sequences, and decoded images. Its field
 * initializers read the counts from PzxSpriteLoader's current section readers, so it is built
 * right after loadArchive sets them up. frames is filled by loadFrame through createFrame, and
 * sequences stays null until loadSequences finds sequences.
 */
import javax.microedition.lcdui.Image;

public class SpriteSet {
    public short frameCount = PzxSpriteLoader.getFrameCount();
    public short sequenceCount = PzxSpriteLoader.getSequenceCount();
    public short imageCount = PzxSpriteLoader.getImageCount();
    public Image[] images = new Image[this.imageCount];
    public FrameData[] frames = new FrameData[this.frameCount];
    public SpriteSheet[] sequences;

    public void createFrame(int index, int size) {
        this.frames[index] = new FrameData(size);
    }

    /**
     * Playback data of one animation: for each step, a frame index (into sequences), a delay in
     * ticks and draw offsets.
     */
    public class FrameData {
        public short frameCount;
        public byte[] delays;
        public short[] frameIndices;
        public boolean looping;
        public short[] offsetsX;
        public short[] offsetsY;

        public FrameData(int size) {
            this.frameIndices = new short[size];
            this.delays = new byte[size];
            this.offsetsX = new short[size];
            this.offsetsY = new short[size];
            this.looping = true;
        }
    }
}
