/*
 * Goes to the quit entry twice: first the left soft key declines the confirmation (state 100) and
 * returns to the main menu, then the right soft key accepts and leads to state 101, where the
 * right soft key ends the MIDlet and sets exitRequested.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quit asks first (state 100), and its "more games" page (state 101) ends the MIDlet. */
public class QuitTest {

    @Test
    public void quitAsksFirstThenEndsTheMidletFromTheMoreGamesPage() {
        MainMenuTest.toMenu();
        // Up wraps around, so this reaches entry 6, the quit entry, from any starting cursor.
        while (MenuScreen.mainIndex != 6) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.SELECT);
        Phone.waitForState(100);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForState(3);

        Phone.waitFor("main menu", () -> MenuScreen.screenState == 1);
        while (MenuScreen.mainIndex != 6) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.SELECT);
        Phone.waitForState(100);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(101);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != Julta.instance);
        assertTrue(MenuScreen.exitRequested);
    }
}
