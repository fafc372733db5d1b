/**
 * Start-up splash step, run once by the game loop before its first frame. The loop waits while
 * loading is true. The logo step is done at once here, so loading is cleared in the constructor
 * and the loop goes straight on to state 1.
 */
public class Splash {

    public static boolean loading = true;

    public Splash(Julta midlet, GameCanvas canvas) {
        // Cleared here, so the loop that waits while this is true moves on without drawing a
        // frame.
        loading = false;
    }
}
