/*
 * Exercises a running stage of card 0 in the emulator; the tests run in name order and share the
 * game's state, so each starts with inPlay, which reuses the stage left by the test before. The
 * card test drives keys through death and relive, the score test pauses and then calls
 * StageController.updateScore and updateComboReset directly, the hide test calls pauseApp and
 * startApp through MIDletBridge, and the last test walks the pause menu and its confirmation
 * states 102 and 103.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * In a stage (repair, card 0): the skill and relive cards, the score and combo rules, the pause
 * menu and hiding the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StagePauseAndItemsTest {

    /**
     * Three cases: after a death (sceneState 4 or more) it waits for the result screen and retries
     * with the default choice; outside a playing stage it starts a new one; already playing, it
     * does nothing.
     */
    static void inPlay() {
        if (GameCanvas.state == 5 && StageController.sceneState >= 4) {
            Phone.waitFor("result screen", () -> StageController.sceneState == 8);
            Phone.press(Phone.SELECT); // retry
            Phone.waitFor("play", () -> StageController.sceneState == 2);
        } else if (GameCanvas.state != 5 || StageController.sceneState != 2) {
            StageFrameTest.toPlay(0);
        }
    }

    static void pause() {
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(3, StageController.sceneState);
    }

    @Test
    public void a_skillCardOnLeftAndReliveCardOnRightAreUsedOncePerRun() {
        // Counts are set before inPlay so the run starts with no skill card and two relive cards.
        MenuScreen.skillCardCount = 0;
        MenuScreen.reliveCardCount = 2;
        inPlay();
        Phone.press(Phone.LEFT);
        assertFalse("no skill card held", StageController.skillCardUsed);

        MenuScreen.skillCardCount = 2;
        // The first press spends one card (2 to 1) and saves; the second press in the same run
        // spends none.
        Phone.press(Phone.LEFT);
        assertEquals(1, MenuScreen.skillCardCount);
        Phone.press(Phone.LEFT);
        assertEquals(1, MenuScreen.skillCardCount);
        // Offset 20 of the saved record holds skillCardCount.
        assertEquals(1, StageFrameTest.savedInt(20));

        StageController.score = 10;
        StageController.deathCountdown = StageController.deathTimeout;
        Phone.waitFor("death", () -> StageController.sceneState == 4);
        // RIGHT during the death animation spends a relive card, returns to scene 1 and keeps the
        // score; offset 24 holds reliveCardCount.
        Phone.press(Phone.RIGHT);
        Phone.waitFor("relive", () -> StageController.sceneState == 1);
        assertEquals(1, MenuScreen.reliveCardCount);
        assertEquals(1, StageFrameTest.savedInt(24));
        assertEquals("the run goes on", 10, StageController.score);
        Phone.waitFor("play again", () -> StageController.sceneState == 2);

        StageController.deathCountdown = StageController.deathTimeout;
        Phone.waitFor("death", () -> StageController.sceneState == 4);
        // A second death in the same run gets no relive, so the stage goes on to game over with
        // the count still at 1.
        Phone.press(Phone.RIGHT);
        Phone.waitFor("game over", () -> StageController.sceneState == 6);
        assertEquals(1, MenuScreen.reliveCardCount);
    }

    @Test
    public void b_scoreAndComboRules() {
        inPlay();
        pause(); // the loop leaves the score rules alone while the pause menu is up
        StageController.score = 0;
        StageController.scoreMultiplier = 1;
        StageController.comboTimer = 0;
        // A best score of 4 is passed on the second step, so the check that it follows can see it
        // move.
        MenuScreen.scores[0] = 4;

        // A combo step raises the multiplier first and then scores gain x multiplier.
        StageController.scorePending = true;
        StageController.updateScore();
        assertEquals(2, StageController.scoreMultiplier);
        // Trace: multiplier 1 becomes 2, score 0 + 2 = 2; then 3, score 2 + 3 = 5.
        assertEquals(2, StageController.score);
        StageController.scorePending = true;
        StageController.updateScore();
        assertEquals(3, StageController.scoreMultiplier);
        assertEquals(5, StageController.score);
        assertEquals("best score follows", 5, MenuScreen.scores[0]);

        // A plain pass scores the gain alone; crossing a multiple of 50 fires the hit effect.
        StageController.score = 49;
        StageController.hitEffect = false;
        StageController.scoreAdded = true;
        StageController.updateScore();
        // 49 + 1 = 50 crosses a multiple of 50; a plain pass leaves the multiplier at 3.
        assertEquals(50, StageController.score);
        assertTrue(StageController.hitEffect);
        assertEquals(3, StageController.scoreMultiplier);

        // The combo reward is hits x multiplier.
        StageController.comboCount = 4;
        StageController.pendingReward = true;
        StageController.updateScore();
        // 4 hits times multiplier 3 gives 12, and the hit count resets.
        assertEquals(12, StageController.rewardAmount);
        assertEquals(0, StageController.comboCount);

        // Without a new step the multiplier drops back to 1 on the 41st frame in this mode.
        for (int i = 0; i < 40; i++) {
            StageController.updateComboReset();
        }
        assertEquals(3, StageController.scoreMultiplier);
        StageController.updateComboReset();
        assertEquals(1, StageController.scoreMultiplier);

        // Character 6 steps the multiplier by 2 (1 -> 4 -> 6).
        GameFlow.selectedCharacter = 6;
        StageController.scorePending = true;
        StageController.updateScore();
        assertEquals(4, StageController.scoreMultiplier);
        StageController.scorePending = true;
        StageController.updateScore();
        assertEquals(6, StageController.scoreMultiplier);
        // Restored so later tests and the running loop use character 0 again.
        GameFlow.selectedCharacter = 0;

        // The cursor is still on the first item, resume.
        Phone.press(Phone.SELECT); // resume
        assertEquals(2, StageController.sceneState);
    }

    @Test
    public void c_hidingTheMidletOpensThePauseMenu() {
        inPlay();
        // pauseApp is what the platform calls when hiding the MIDlet; it opens the pause menu and
        // sets hidden.
        MIDletBridge.getMIDletAccess(Julta.instance).pauseApp();
        assertEquals(3, StageController.sceneState);
        assertTrue(Julta.hidden);
        Phone.frames(5); // hidden for a while
        try {
            // startApp declares a checked exception, wrapped so the test fails with its cause.
            MIDletBridge.getMIDletAccess(Julta.instance).startApp();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertFalse(Julta.hidden);
        // Showing the MIDlet again keeps the pause menu up until the player resumes.
        assertEquals(3, StageController.sceneState);
        Phone.press(Phone.SELECT);
        assertEquals("resumed", 2, StageController.sceneState);
    }

    @Test
    public void d_pauseMenuResumesShowsHelpSetsVolumeAndLeaves() {
        inPlay();
        pause();
        Phone.press(Phone.SELECT);
        assertEquals("resume", 2, StageController.sceneState);

        pause();
        // DOWN moves to the second item, help.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertTrue("help open", StageController.helpOpen);
        assertEquals(1, MenuScreen.helpIndex); // the repair page
        Phone.press(Phone.RIGHT);
        assertEquals(2, MenuScreen.helpIndex);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(StageController.helpOpen);

        // The cursor is still on help after closing it, so DOWN reaches the volume row.
        Phone.press(Phone.DOWN);
        int volume = MenuScreen.volume;
        Phone.press(Phone.RIGHT);
        // Volume wraps over six levels, e.g. 5 goes to 0.
        assertEquals((volume + 1) % 6, MenuScreen.volume);

        Phone.press('5'); // main menu?
        Phone.waitForState(102);
        Phone.press(Phone.SOFT_RIGHT); // no
        Phone.waitForState(5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT); // quit?
        Phone.waitForState(103);
        // In the quit dialog SOFT_LEFT declines, while in the main-menu dialog SOFT_RIGHT does.
        Phone.press(Phone.SOFT_LEFT); // no
        Phone.waitForState(5);
        Phone.press('4'); // go to the lab
        Phone.waitForState(4);

        StageFrameTest.toPlay(0);
        pause();
        Phone.press('5');
        Phone.waitForState(102);
        // Confirming the main-menu dialog leaves the stage for state 3.
        Phone.press(Phone.SOFT_LEFT); // yes
        Phone.waitForState(3);
    }
}
