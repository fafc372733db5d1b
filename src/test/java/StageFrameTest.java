import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The stage frame around a mini-game (repair, card 0): start banner, play, death animation, game
 * over, result screen with the coin award, retry and the way back to the lab; and a card that
 * passes its score is marked finished.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageFrameTest {

    /** From the lab (or the title) starts card 0 with the given character, up to play. */
    static void toPlay(int character) {
        startCard(character);
        Phone.waitFor("play", () -> StageController.sceneState == 2);
    }

    /** From the lab (or the title) starts card 0 with the given character. */
    static void startCard(int character) {
        // Lab progress 4 and a card state of at least 1 make card 0 selectable.
        MenuScreen.labProgress = 4;
        if (MenuScreen.cardStates[0] == 0) {
            MenuScreen.cardStates[0] = 1;
        }
        LabTest.toLabMenu();
        LabTest.readDialogToEnd();
        // Right is pressed until menu 0 is selected.
        while (GameFlow.menuId != 0) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        LabTest.characterScreenReady();
        while (GameFlow.selectedCharacter != character) {
            Phone.press(Phone.LEFT);
            LabTest.characterScreenReady();
        }
        Phone.press(Phone.SELECT);
        LabTest.tipCardReady();
        Phone.press(Phone.SELECT);
        Phone.waitForState(5);
    }

    /** Lets the mode's time limit run out, then waits for the result screen. */
    static void dieAndWaitForResult() {
        // Setting the countdown to its limit ends the time limit on the next frame.
        StageController.deathCountdown = StageController.deathTimeout;
        Phone.waitFor("death", () -> StageController.sceneState == 4);
        Phone.waitFor("result screen", () -> StageController.sceneState == 8);
    }

    static int savedInt(int offset) {
        return new ByteReader(Phone.saved()).readInt(offset);
    }

    @Test
    public void a_stageRunsFromBannerToResultWithCoinsAndBestScoreSaved() {
        startCard(0);
        assertEquals("start banner", 0, StageController.sceneState);
        Phone.waitFor("play", () -> StageController.sceneState == 2);

        int coins = MenuScreen.coins;
        StageController.score = 236;
        StageController.scoreAdded = true; // what a good action sets
        // Setting scoreAdded gives one point, so 236 becomes 237 and the best score follows.
        Phone.waitFor("score", () -> StageController.score == 237);
        assertEquals(237, MenuScreen.scores[0]);

        StageController.deathCountdown = StageController.deathTimeout;
        Phone.waitFor("death animation", () -> StageController.sceneState == 4);
        Phone.waitFor("game over", () -> StageController.sceneState == 6);
        Phone.waitFor("result screen", () -> StageController.sceneState == 8);
        // 237 / 50 = 4 coins, which are saved at once at offset 32.
        assertEquals(4, StageController.coinAward);
        assertEquals(coins + 4, MenuScreen.coins);
        assertEquals(coins + 4, savedInt(32));
        assertEquals(237, savedInt(0));
    }

    @Test
    public void b_retryRestartsTheStage() {
        // Relies on the name order: reuses the result screen that test a left if it is still
        // shown.
        if (GameCanvas.state != 5 || StageController.sceneState != 8) {
            toPlay(0);
            dieAndWaitForResult();
        }
        assertEquals(0, StageController.resultChoice);
        Phone.press(Phone.SELECT);
        // Retry goes straight back to the banner with the score reset, without waiting a frame.
        assertEquals(0, StageController.sceneState);
        assertEquals(0, StageController.score);
        Phone.waitFor("play", () -> StageController.sceneState == 2);
    }

    @Test
    public void c_goToLabReturnsToTheLab() {
        if (GameCanvas.state != 5 || StageController.sceneState != 2) {
            toPlay(0);
        }
        dieAndWaitForResult();
        // Right moves the result choice from retry (0) to the lab (1).
        Phone.press(Phone.RIGHT);
        assertEquals(1, StageController.resultChoice);
        Phone.press(Phone.SELECT);
        Phone.waitForState(4);
        assertEquals(1, GameFlow.state);
    }

    @Test
    public void d_cardWhoseBestScorePasses555IsMarkedFinishedAndSaved() {
        toPlay(0);
        StageController.score = 555;
        StageController.scoreAdded = true;
        // 556 is the first best score above 555.
        Phone.waitFor("best score", () -> MenuScreen.scores[0] == 556);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press('4'); // pause menu: go to the lab
        Phone.waitForState(4);
        assertEquals(2, MenuScreen.cardStates[0]);
        // Offset 130 holds cardStates[0]; 2 marks the card finished.
        assertEquals(2, Phone.saved()[130]);
        assertTrue("completion dialog", GameFlow.dialogActive);
        assertEquals(11, GameFlow.stage);
    }

    @Test
    public void e_coinAwardIsScoreOver50DoubledForCharacterSeven() {
        MenuScreen.achievementFlags[7] = 3;
        toPlay(7);
        int coins = MenuScreen.coins;
        StageController.score = 149;
        StageController.deathCountdown = StageController.deathTimeout;
        Phone.waitFor("final score", () -> StageController.sceneState == 7);
        // Select jumps from the count-up (7) straight to the result screen (8).
        Phone.press(Phone.SELECT); // skips the count-up
        assertEquals(8, StageController.sceneState);
        // 149 / 50 = 2, doubled for character 7 to 4.
        assertEquals(4, StageController.coinAward);
        assertEquals(coins + 4, MenuScreen.coins);
        assertEquals(coins + 4, savedInt(32));
    }
}
