import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet Julta in MicroEmulator without a window (RMS in memory, the
 * game's classes on the system class loader so that a test reads the same statics the game
 * runs on), then hands keys to GameCanvas and waits on the game's own state.
 */
public class Phone {
    /**
     * The negative key codes the game's canvas reads for the arrows, select and the two soft keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public interface Condition {
        boolean holds();
    }

    private static boolean started;

    /** Starts the game once per test JVM and waits for the loop to run. */
    public static synchronized void start() {
        if (!started) {
            started = true;
            // The system class loader makes the test and the game share one set of statics. The
            // flag keeps a second test from starting another MIDlet.
            Headless.main(new String[] {"--appclassloader", "system", "Julta"});
        }
        waitFor("game canvas", new Condition() {
            public boolean holds() {
                return GameCanvas.instance != null && GameCanvas.state >= 1;
            }
        });
    }

    /** Starts the game and waits until the title screen (state 2) is up. */
    public static void toTitle() {
        start();
        waitForState(2);
        frames(3);
    }

    /** Gives one key to the canvas and waits for the loop to take it. */
    public static void press(int key) {
        waitFor("key slot free", new Condition() {
            public boolean holds() {
                // keyState 0 with pendingKey -9999 means no key is waiting. A key given earlier
                // would be lost or merged.
                return GameCanvas.keyState == 0 && GameCanvas.pendingKey == -9999;
            }
        });
        GameCanvas.instance.keyPressed(key);
        waitFor("key taken", new Condition() {
            public boolean holds() {
                // The loop moves keyState off 1 once it has taken the key.
                return GameCanvas.keyState != 1;
            }
        });
        frames(1);
    }

    public static void waitForState(final int state) {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                // pendingState -1 means no switch is queued, so a state that is about to be left
                // does not count.
                return GameCanvas.state == state && GameCanvas.pendingState == -1;
            }
        });
    }

    public static void waitFor(String what, Condition condition) {
        // Each wait gives up after 30 s. The message names the current state.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameCanvas.state + ")");
            }
            sleep(10);
        }
    }

    /**
     * The saved record as Julta.saveSettings last wrote it: scores at 0-19, skill cards at 20,
     * relive cards at 24, coins at 32, card states at 130-135, lab progress at 136.
     */
    public static byte[] saved() {
        try {
            // The store is opened without creating it, so a missing record fails the test.
            RecordStore store = RecordStore.openRecordStore("i_im", false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            return record;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits about n frames of the game loop. */
    public static void frames(int n) {
        // About 220 ms are taken as one frame of the loop.
        sleep(n * 220L);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
