import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The lab (state 4): its tutorial dialogs, the card carousel, the character screen, the tip card
 * and the way back to the main menu. The game is entered title -> main menu -> start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LabTest {

    /** From the title, the main menu or the lab, brings the game to the lab's card menu. */
    static void toLabMenu() {
        // Start is guarded inside Phone, so calling it again from a later test only waits for the
        // loop.
        Phone.start();
        // Below state 4 the game is on the title or the main menu. Select leaves the title for
        // state 3, a second select opens the entry list, and a third picks the first entry, which
        // starts the lab.
        if (GameCanvas.state < 4) {
            Phone.toTitle();
            Phone.press(Phone.SELECT);
            Phone.waitForState(3);
            Phone.frames(2);
            Phone.press(Phone.SELECT);
            Phone.waitFor("main menu open", () -> MenuScreen.screenState == 1);
            Phone.press(Phone.SELECT);
            Phone.waitForState(4);
        }
        // State 5 is a stage left over from an earlier test. In play (scene 2), the left soft key
        // opens the pause menu (scene 3). Otherwise the stage is let run to its result screen
        // (scene 8), whose right soft key leads back to the lab.
        if (GameCanvas.state == 5) {
            if (StageController.sceneState == 2) {
                Phone.press(Phone.SOFT_LEFT);
            }
            if (StageController.sceneState == 3) {
                Phone.press('4'); // pause menu: go to the lab
            } else {
                Phone.waitFor("result screen", () -> StageController.sceneState == 8);
                Phone.press(Phone.SOFT_RIGHT);
            }
            Phone.waitForState(4);
        }
        // Each right soft key steps back one screen toward the card menu. The loop stops at state
        // 1, because there the same key would ask to leave the lab.
        while (GameFlow.state != 1) {
            Phone.press(Phone.SOFT_RIGHT);
            Phone.frames(1);
        }
        Phone.frames(2);
    }

    /** Pages through the open dialog with select until it ends. */
    static void readDialogToEnd() {
        // Each select turns a page or closes the last one, so this ends only once dialogActive
        // clears.
        while (GameFlow.dialogActive) {
            Phone.press(Phone.SELECT);
        }
    }

    /** The character screen takes a confirm once it has drawn and run two frames. */
    static void characterScreenReady() {
        Phone.waitFor("character screen", () -> GameFlow.state == 2 && GameFlow.frameCounter > 1
                && !GameFlow.redrawPending);
    }

    /** The tip card takes a key from its third frame on, after its sprites are loaded. */
    static void tipCardReady() {
        Phone.waitFor("tip card", () -> GameFlow.state == 3 && GameFlow.frameCounter > 2);
    }

    /** Leaves the lab through the back confirmation and comes in again. */
    static void reenterLab() {
        // From the card menu, back opens the leave confirmation (state 104), and a second right
        // soft key stays. Every entry counts as a lab visit for the tutorial.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(104);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(4);
        Phone.frames(2);
    }

    /**
     * Named to run first, on the fresh record whose lab progress is 0.
     */
    @Test
    public void a_labTutorialDialogsAdvanceWithSelectAndEnd() {
        toLabMenu();
        // A fresh record: the first lab entry opens lab_1.
        assertTrue(GameFlow.dialogActive);
        assertEquals(1, GameFlow.stage);
        // The section is taken before the key, so the wait sees the page advance and not the page
        // already shown.
        int section = GameFlow.textSection;
        Phone.press(Phone.SELECT);
        Phone.waitFor("next page", () -> GameFlow.textSection > section);
        readDialogToEnd();
        assertEquals(1, MenuScreen.labProgress);
        // Byte 136 of the saved record is the lab progress, so reading the dialog to its end also
        // saves it.
        assertEquals(1, Phone.saved()[136]);

        // The next entry opens the next dialog; lab_2 and lab_3 go the same way, so the
        // progress is set ahead to the last one.
        MenuScreen.labProgress = 3;
        reenterLab();
        assertTrue(GameFlow.dialogActive);
        // The dialog opened is one past the progress: progress 0 opens 1, progress 3 opens 4.
        assertEquals(4, GameFlow.stage);
        readDialogToEnd();
        assertEquals(4, MenuScreen.labProgress);
        assertEquals(4, Phone.saved()[136]);
        reenterLab();
        // At progress 4 no tutorial dialog is left to open.
        assertFalse("the tutorial is over", GameFlow.dialogActive);
    }

    @Test
    public void b_cardMenuShowsSixCardsAndTheSixthOpensOnlyWhenCardsZeroToFourAreFinished() {
        // Progress 4 skips the tutorial dialogs, so the card menu takes keys at once.
        MenuScreen.labProgress = 4;
        toLabMenu();
        for (int card = 1; card <= 6; card++) {
            Phone.press(Phone.RIGHT);
            // Six right presses from card 0 read 1 to 5 and then wrap to 0.
            assertEquals(card % 6, GameFlow.menuId);
        }
        // Left from card 0 wraps to the last card, 5.
        Phone.press(Phone.LEFT);
        assertEquals(5, GameFlow.menuId);

        // Cards 0 to 3 are set finished (2) and card 4 left unfinished, so the sixth card must
        // refuse.
        for (int card = 0; card < 4; card++) {
            MenuScreen.cardStates[card] = 2;
        }
        Phone.press(Phone.SELECT);
        Phone.frames(2);
        assertEquals("locked while card 4 is unfinished", 1, GameFlow.state);
        assertFalse(GameFlow.dialogActive);

        MenuScreen.cardStates[4] = 2;
        Phone.press(Phone.SELECT);
        Phone.waitFor("first_earth dialog", () -> GameFlow.dialogActive && GameFlow.stage == 10);
        readDialogToEnd();
        Phone.waitFor("its mode card", () -> GameFlow.state == 3);
        assertEquals(1, MenuScreen.cardStates[5]);
        // Byte 135 is the saved state of card 5.
        assertEquals(1, Phone.saved()[135]);

        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("card menu", () -> GameFlow.state == 1);
        // The card states are statics shared by every later test in the JVM, so they are cleared
        // here.
        for (int card = 0; card < 6; card++) {
            MenuScreen.cardStates[card] = 0;
        }
    }

    @Test
    public void c_characterScreenLetsOnlyUnlockedCharactersBeChosen() {
        MenuScreen.labProgress = 4;
        toLabMenu();
        while (GameFlow.menuId != 0) {
            Phone.press(Phone.RIGHT);
        }
        // State 1 opens card 0, so select leads to the character screen.
        MenuScreen.cardStates[0] = 1;
        Phone.press(Phone.SELECT);
        characterScreenReady();
        assertEquals(0, GameFlow.selectedCharacter);

        Phone.press(Phone.RIGHT);
        assertEquals(1, GameFlow.selectedCharacter);
        // A character can be chosen only while its achievement flag is 3.
        assertTrue(MenuScreen.achievementFlags[1] != 3);
        characterScreenReady();
        Phone.press(Phone.SELECT);
        Phone.frames(2);
        assertEquals("locked character", 2, GameFlow.state);

        MenuScreen.achievementFlags[1] = 3;
        Phone.press(Phone.SELECT);
        tipCardReady();
        Phone.press(Phone.SOFT_RIGHT);
        characterScreenReady();
        // The flag is cleared again before going back, so later tests see character 1 locked.
        MenuScreen.achievementFlags[1] = 0;
        Phone.press(Phone.LEFT);
        characterScreenReady();
        Phone.press(Phone.SELECT);
        tipCardReady();
        assertEquals(0, GameFlow.selectedCharacter);
    }

    @Test
    public void d_tipCardStartsTheChosenMode() {
        MenuScreen.labProgress = 4;
        toLabMenu();
        while (GameFlow.menuId != 1) {
            Phone.press(Phone.RIGHT);
        }
        MenuScreen.cardStates[1] = 1;
        Phone.press(Phone.SELECT);
        characterScreenReady();
        Phone.press(Phone.SELECT);
        tipCardReady();
        Phone.press(Phone.SELECT);
        Phone.waitForState(5);
        // The chosen card stays in menuId through the stage.
        assertEquals(1, GameFlow.menuId);
        Phone.waitFor("play", () -> StageController.sceneState == 2);

        // Back to the lab through the pause menu's fourth entry.
        Phone.press(Phone.SOFT_LEFT);
        Phone.press('4');
        Phone.waitForState(4);
    }

    @Test
    public void e_backAsksWhetherToReturnToTheMainMenu() {
        MenuScreen.labProgress = 4;
        toLabMenu();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(104);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(4);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(104);
        // Left soft key on the confirmation goes to the main menu (state 3), right soft key stays.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForState(3);
    }
}
