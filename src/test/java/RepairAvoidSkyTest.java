import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Mini-games 0-2 (repair, avoid, sky tower) played from their lab cards through the stage frame:
 * the start banner, a good action with the key the mode reads scores, a miss kills the player.
 * AttackLandTest does the same for modes 3 and 4.
 */
public class RepairAvoidSkyTest {

    /**
     * From the title or the stage of an earlier test, goes title -> main menu -> lab (or result
     * screen -> "go to lab"), picks the card, reads its intro, takes character 0 and the tip card,
     * checks the start banner and waits for play.
     */
    static void toStage(int mode) {
        Phone.start();
        // From the title, the path is select, select, and select on the first entry, which opens
        // the lab.
        if (GameCanvas.state < 4) {
            Phone.toTitle();
            // The lab tutorial (lab_1..lab_4, one per lab visit) is LabTest's; taken as read here.
            MenuScreen.labProgress = 4;
            Phone.press(Phone.SELECT);
            Phone.waitForState(3);
            Phone.waitFor("main menu open", () -> MenuScreen.screenState == 1);
            Phone.press(Phone.SELECT);
        } else if (GameCanvas.state == 5) {
            Phone.waitFor("result screen", () -> StageController.sceneState == 8);
            // On the result screen, right moves to the entry that leads to the lab, and select
            // takes it.
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.SELECT);
        }
        Phone.waitForState(4);
        Phone.frames(2);
        // The cards wrap, so right presses reach any mode.
        while (GameFlow.menuId != mode) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        while (GameFlow.dialogActive) {
            Phone.press(Phone.SELECT);
        }
        // The screens take select only after their first frames; a key given earlier is not acted
        // on.
        Phone.waitFor("character screen", () -> GameFlow.state == 2 && GameFlow.frameCounter > 1);
        Phone.press(Phone.SELECT);
        Phone.waitFor("tip card", () -> GameFlow.state == 3 && GameFlow.frameCounter > 2);
        Phone.press(Phone.SELECT);
        Phone.waitForState(5);
        // The stage opens on its start banner (scene 0) and then moves to play by itself.
        assertEquals("start banner", 0, StageController.sceneState);
        Phone.waitFor("play", () -> StageController.sceneState == 2);
        assertEquals(0, StageController.score);
    }

    /** Presses select right after a frame in which the condition holds (keys act on the next frame). */
    static void selectWhen(String what, Phone.Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            final int tick = StageController.frameTick;
            // Waits for a new frame so the condition is read on state that frame has just set.
            Phone.waitFor("next frame", () -> StageController.frameTick != tick);
            // The short sleep lets the frame finish its update before the check.
            Phone.sleep(40);
            if (condition.holds()) {
                break;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
        Phone.press(Phone.SELECT);
    }

    static void waitForDeath() {
        Phone.waitFor("death", () -> StageController.sceneState == 4);
    }

    @Test
    public void repairScoresOnMatchingContactColoursAndDiesOnAMismatch() {
        toStage(0);
        // Sampled on the first tick of a colour band (tick % 3 == 1), so the colours hold while the key is taken.
        selectWhen("contact colours equal, outside the hint window", () -> PuzzleLogic.bottomColor == PuzzleLogic.middleColor
                && PuzzleLogic.tick > 12 && PuzzleLogic.tick % 3 == 1 && !PuzzleLogic.checking && !PuzzleLogic.landed);
        Phone.waitFor("stack shifted", () -> !PuzzleLogic.checking);
        assertEquals(1, PuzzleLogic.level);
        assertEquals(1, StageController.score);
        assertEquals(0, StageController.miracleState);

        selectWhen("contact colours differ", () -> PuzzleLogic.bottomColor != PuzzleLogic.middleColor
                && PuzzleLogic.tick % 3 == 1 && !PuzzleLogic.checking && !PuzzleLogic.landed);
        // Death stores the score reached, 1, as mode 0's best.
        waitForDeath();
        assertEquals(1, MenuScreen.scores[0]);
    }

    @Test
    public void avoidScoresOnAJumpDuringAnAttackAndDiesOnAJumpWithoutOne() {
        toStage(1);
        // Frames 4 to 12 are past the perfect frames, so the jump gives a plain score with no
        // perfect.
        selectWhen("attack past its perfect frames", () -> ObstacleStage.attacking && !ObstacleStage.jumping
                && ObstacleStage.phase == 0
                && GameCanvas.gridAnims[0][ObstacleStage.attackerIndex].frameIndex >= 4
                && GameCanvas.gridAnims[0][ObstacleStage.attackerIndex].frameIndex <= 12);
        assertEquals(1, ObstacleStage.level);
        assertEquals(1, StageController.score);
        assertEquals(0, StageController.miracleState);

        // A jump with no attack kills.
        selectWhen("no attack", () -> !ObstacleStage.attacking && !ObstacleStage.jumping && ObstacleStage.phase == 0);
        waitForDeath();
    }

    @Test
    public void skyScoresOnAJumpOverSafeBlocksAndDiesJumpingIntoDangerFrames() {
        toStage(2);
        // Blocks in frames 2 to 8 let the jump pass.
        selectWhen("blocks in safe frames", () -> !TowerLevel.jumping
                && GameCanvas.gridAnims[TowerLevel.currentColumn][0].frameIndex >= 2
                && GameCanvas.gridAnims[TowerLevel.currentColumn][0].frameIndex <= 8);
        Phone.waitFor("column passed", () -> TowerLevel.towerCount == 1);
        assertFalse(TowerLevel.collided);
        // The score is added a frame after the column is passed.
        Phone.frames(1);
        assertEquals(1, StageController.score);

        // Frames 13 and 14 are danger frames.
        selectWhen("blocks in danger frames", () -> !TowerLevel.jumping
                && GameCanvas.gridAnims[TowerLevel.currentColumn][0].frameIndex >= 13
                && GameCanvas.gridAnims[TowerLevel.currentColumn][0].frameIndex <= 14);
        waitForDeath();
        // The deadly jump passes no column.
        assertEquals(1, TowerLevel.towerCount);
    }
}
