import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Mini-games 3 and 4 (attack, land) played from their lab cards through the stage frame, as in
 * RepairAvoidSkyTest: the start banner, a good action scores, a miss or timeout kills.
 */
public class AttackLandTest {

    @Test
    public void attackScoresOnAStrikeAtAReadyLaneAndDiesWhenAMonsterReachesThePlayer() {
        RepairAvoidSkyTest.toStage(3);
        // Select is pressed only at a ready front lane with no strike under way, so it lands as a
        // hit.
        RepairAvoidSkyTest.selectWhen("front lane ready", () -> BattleController.laneCount == 1
                && BattleController.laneState[0] == 1 && BattleController.laneDone[0] == 0
                && !BattleController.attacking && BattleController.hitCount == 0);
        Phone.waitFor("wave cleared", () -> BattleController.wave == 1);
        Phone.frames(1);
        // A cleared wave scores through the combo: gain 1 times the raised multiplier 2.
        assertEquals(2, StageController.score);
        assertEquals(2, MenuScreen.scores[3]);

        RepairAvoidSkyTest.waitForDeath();
        // Still 1: death ends the run before a second wave is cleared.
        assertEquals(1, BattleController.wave);
    }

    @Test
    public void landScoresOnRunningOntoALevelPlatformAndDiesRunningOffTheEdge() {
        RepairAvoidSkyTest.toStage(4);
        // One select sends the player onto the next platform, block 2, ending round 1.
        Phone.press(Phone.SELECT);
        Phone.waitFor("landed on the next platform", () -> StackLogic.round == 1);
        assertEquals(2, StackLogic.currentBlock);
        Phone.frames(1);
        // A landing scores 1.
        assertEquals(1, StageController.score);

        // Not stopping: the player runs on past the platforms.
        RepairAvoidSkyTest.waitForDeath();
        // Running off the edge adds nothing to the score.
        assertEquals(1, StageController.score);
    }
}
