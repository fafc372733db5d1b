import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hit/miss rule of each mini-game, calling the mode's update and StageController's key
 * handler the way StageController.updateGame and onKeyPressed join them. The game is started
 * and then hidden (hideNotify, as the phone does), which stops its loop, so only the test moves
 * the stage; frames are stepped by calling the update.
 */
public class MiniGameRulesTest {

    @BeforeClass
    public static void startAndHide() {
        Phone.toTitle();
        // Stopping the loop leaves the test as the only thing that moves the stage. The two frames
        // let a frame already running finish.
        GameCanvas.instance.hideNotify();
        Phone.frames(2);
        Julta.hidden = false; // hiding freezes the game's counters; the rules run with them
    }

    /** Enters mode m as the stage does: its sprite sets, resetGame, the start banner's init, play. */
    static void enter(int mode) {
        GameFlow.menuId = mode;
        GameFlow.selectedCharacter = 0;
        // Sprite sets come before resetGame. Scene 0 with updateStageScene runs the start banner's
        // setup, and scene 2 is play.
        GameCanvas.loadStageSprites();
        StageController.resetGame();
        StageController.sceneState = 0;
        StageController.updateStageScene();
        StageController.sceneState = 2;
    }

    static void select() {
        StageController.onKeyPressed(Phone.SELECT);
    }

    /** Mode 0: the check frame compares the two contact colours sampled by the last draw. */
    static void checkContacts(int bottom, int middle, int tick) {
        PuzzleLogic.bottomColor = bottom;
        PuzzleLogic.middleColor = middle;
        PuzzleLogic.tick = tick;
        PuzzleLogic.landed = false; // the landing pose is drawn once, then the key is taken
        select();
        // refresh is the check frame that reads the colours just set.
        PuzzleLogic.refresh();
    }

    @Test
    public void repairMatchScoresAPerfectInsideTheHintWindowAndAMismatchOrTimeoutKills() {
        enter(0);
        // The hint window is tick below 12: a match at 12 is a plain landing.
        checkContacts(2, 2, 12);
        assertEquals(1, PuzzleLogic.level);
        StageController.updateScore();
        // A plain landing at level 1 scores 1.
        assertEquals(1, StageController.score);
        assertEquals(0, StageController.miracleState);
        // Frames 2 to 4 of the check finish the stack shift, and checking then clears.
        for (int frame = 2; frame <= 4; frame++) {
            PuzzleLogic.refresh();
        }
        assertFalse("stack shifted", PuzzleLogic.checking);

        checkContacts(3, 3, 11);
        StageController.updateScore();
        assertEquals(2, PuzzleLogic.level);
        assertEquals("perfect: 1 x multiplier 2", 3, StageController.score);
        assertEquals(1, StageController.miracleState);

        enter(0);
        // Bottom 1 against middle 4 is a mismatch, and it moves the scene to death (4).
        checkContacts(1, 4, 20);
        assertEquals(4, StageController.sceneState);

        enter(0);
        // With the countdown at its timeout, the next frame kills without a key.
        StageController.deathCountdown = StageController.deathTimeout;
        PuzzleLogic.refresh();
        assertEquals("timeout", 4, StageController.sceneState);
    }

    @Test
    public void avoidJumpDuringAnAttackScoresInItsFirstFramesAPerfectAndOtherwiseKills() {
        enter(1);
        ObstacleStage.update(); // the first wave attacks at once
        assertTrue(ObstacleStage.attacking);
        // Frame 5 is past the attack's perfect frames, so the jump scores plainly.
        GameCanvas.gridAnims[0][ObstacleStage.attackerIndex].frameIndex = 5;
        select();
        assertTrue(ObstacleStage.jumping);
        assertEquals(1, ObstacleStage.level);
        assertTrue(StageController.scoreAdded);
        assertEquals(0, StageController.miracleState);

        enter(1);
        ObstacleStage.update();
        // Frame 1 is inside the perfect frames, so the score waits as pending with the perfect
        // state set.
        GameCanvas.gridAnims[0][ObstacleStage.attackerIndex].frameIndex = 1;
        select();
        assertTrue(StageController.scorePending);
        assertEquals("perfect", 1, StageController.miracleState);

        enter(1);
        select(); // no attack yet
        assertEquals(4, StageController.sceneState);

        enter(1);
        ObstacleStage.update();
        // Once the attack has played, the next two updates reach the death check.
        GameCanvas.gridAnims[0][ObstacleStage.attackerIndex].repeatCount = 1; // the attack played out
        ObstacleStage.update();
        ObstacleStage.update();
        assertEquals("unanswered attack", 4, StageController.sceneState);
    }

    /** Mode 2: shows frame f on every block of the current column, then jumps (key + updates). */
    static void jump(int frame) {
        // Every block up to the current column's height is set, so the jump check sees one frame
        // throughout.
        for (int block = 0; block < TowerLevel.columnHeight[TowerLevel.currentColumn]; block++) {
            GameCanvas.gridAnims[TowerLevel.currentColumn][block].frameIndex = frame;
        }
        TowerLevel.update();
        select();
        // At most three ticks, stopping once the jump ends or collides. Score and death are
        // checked as the stage frame does.
        for (int tick = 0; tick < 3 && TowerLevel.jumping && !TowerLevel.collided; tick++) {
            TowerLevel.update();
            StageController.updateScore();
            StageController.checkDeath();
        }
    }

    @Test
    public void skyJumpOverSafeFramesScoresAllBlocksInFrames10To11IsAPerfectAndDangerFramesOrTimeoutKill() {
        enter(2);
        jump(5);
        assertEquals(1, TowerLevel.towerCount);
        assertEquals(1, StageController.score);
        // Frame 8 still scores, and afterwards the current column is two blocks high.
        jump(8);
        assertEquals(2, StageController.score);
        assertEquals(2, TowerLevel.columnHeight[TowerLevel.currentColumn]);
        // Frame 10 is a perfect: score 2 plus 1 times multiplier 2 gives 4.
        jump(10);
        assertEquals("perfect: 1 x multiplier 2", 4, StageController.score);
        assertEquals(1, StageController.miracleState);

        enter(2);
        // Frame 14 is a danger frame, so the jump kills.
        jump(14);
        assertEquals(4, StageController.sceneState);

        enter(2);
        StageController.deathCountdown = StageController.deathTimeout;
        TowerLevel.update();
        assertEquals("timeout", 4, StageController.sceneState);
    }

    /** Mode 3: steps the stage until the front lane is ready (its start frame reached by the draw). */
    static void laneReady() {
        BattleController.update();
        // Frame 2 of this animation is the front lane's start frame; the next update marks lane 0
        // ready.
        GameCanvas.gridAnims[2][1].frameIndex = 2;
        BattleController.update();
        assertEquals(1, BattleController.laneState[0]);
    }

    @Test
    public void attackStrikeClearsAReadyLaneTypeTwoTakesTwoAndAnEarlyStrikeOrAMonsterReachingThePlayerKills() {
        enter(3);
        laneReady();
        select();
        for (int tick = 0; tick < 3; tick++) {
            BattleController.update();
        }
        assertEquals(1, BattleController.wave);
        StageController.updateScore();
        // One cleared lane scores 2.
        assertEquals(2, StageController.score);

        enter(3);
        BattleController.update();
        // A lane of type 2 takes two strikes. The first lowers it to type 1 without finishing it,
        // and the second sets it done.
        BattleController.laneType[0] = 2;
        laneReady();
        select();
        for (int tick = 0; tick < 3; tick++) {
            BattleController.update();
        }
        assertEquals(1, BattleController.laneType[0]);
        assertEquals(0, BattleController.laneDone[0]);
        select();
        BattleController.update();
        assertEquals("second strike", 1, BattleController.laneDone[0]);

        enter(3);
        BattleController.update();
        select(); // before the lane is ready
        // A strike before the lane is ready pauses the stage. Five ending steps then reach death.
        assertTrue(BattleController.paused);
        for (int step = 1; step <= 5; step++) {
            BattleController.updateEnding(); // one per draw while paused
        }
        assertEquals(4, StageController.sceneState);

        enter(3);
        laneReady();
        BattleController.posX = 191;
        StageController.checkDeath();
        assertEquals(4, StageController.sceneState);
    }

    /** Mode 4: runs the stage until the condition holds (at most 40 updates). */
    static void runUntil(Phone.Condition condition) {
        // The cap of 40 updates keeps a condition that never holds from looping. The asserts after
        // it then fail instead.
        for (int tick = 0; tick < 40 && !condition.holds(); tick++) {
            StackLogic.update();
        }
    }

    @Test
    public void landRunOntoALevelPlatformScoresAnotherHeightFallsAStopOnItsFirst10PxIsAPerfect() {
        enter(4);
        select(); // run
        runUntil(() -> StackLogic.round == 1 || StageController.sceneState == 4);
        assertEquals(2, StackLogic.currentBlock);
        assertTrue(StageController.scoreAdded);
        assertEquals(2, StageController.sceneState);

        enter(4);
        // The next platform is raised 30 above the current one, so the run falls instead of
        // landing.
        StackLogic.blockY[2] = StackLogic.blockY[1] - 30;
        select();
        runUntil(() -> StageController.landingLocked);
        assertEquals(0, StackLogic.round);
        GameCanvas.playerAnim.repeatCount = 1; // the fall played out
        StackLogic.update();
        assertEquals(4, StageController.sceneState);

        enter(4);
        // Round 2 with nothing landed is the stop round. The first select starts the run and the
        // second stops it.
        StackLogic.round = 2;
        StackLogic.landedCount = 0;
        select();
        // Stopping 5 px onto the block is within its first 10 px, a perfect that starts round 3.
        StageController.playerX = StackLogic.blockX[StackLogic.currentBlock] + 5;
        select(); // stop
        assertTrue("perfect", StageController.landingInProgress);
        assertEquals(3, StackLogic.round);

        enter(4);
        StackLogic.round = 2;
        StackLogic.landedCount = 0;
        select();
        // Stopping 40 px in is a stumble, which fails the round but leaves the player in play.
        StageController.playerX = StackLogic.blockX[StackLogic.currentBlock] + 40;
        select();
        assertTrue("stumble", StackLogic.failed);
        assertEquals(2, StageController.sceneState);
    }
}
