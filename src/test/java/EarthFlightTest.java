import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Earth flight (card 5, GameState), the arrival cut-scene (state 6) and the first visit to the
 * Earth room. The saved progress has cards 0-4 finished and the lab tutorial done.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EarthFlightTest {

    /** Sets the saved progress that opens card 5: cards 0-4 finished, its intro and the tutorial seen. */
    static void finishedCards() {
        for (int card = 0; card < 5; card++) {
            // 2 is finished and 1 is open; only card 5 is left to play.
            MenuScreen.cardStates[card] = 2;
        }
        MenuScreen.cardStates[5] = 1;
        MenuScreen.labProgress = 4;
    }

    /** From the title or the main menu: start, into the lab's card menu. */
    static void toLab() {
        // On the title screen (state 2), select leads on to the main menu (state 3).
        if (GameCanvas.state == 2) {
            Phone.press(Phone.SELECT);
            Phone.waitForState(3);
        }
        Phone.waitFor("main menu", () -> MenuScreen.screenState == 1);
        Phone.press(Phone.SELECT);
        Phone.waitForState(4);
        Phone.frames(2);
    }

    /** A key for the states that take one only every second update (5 to 8). */
    static void key(int key) {
        // States 5 to 8 take a key only every second update; pressing before inputTicks passes 1
        // could lose it.
        Phone.waitFor("input ready", () -> GameCanvas.inputTicks > 1);
        Phone.press(key);
    }

    /** From the lab's card menu: card 5, its tip card, then the flight. */
    static void startFlight() {
        while (GameFlow.menuId != 5) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.SELECT);
        // Select is pressed only after the tip card has run past its first frames.
        Phone.waitFor("tip card", () -> GameFlow.state == 3 && GameFlow.frameCounter > 2);
        Phone.press(Phone.SELECT);
        Phone.waitForState(5);
    }

    /** Puts the Earth over the ship, as steering there would, and waits for the landing to end. */
    static void land() {
        Phone.waitFor("start banner over", () -> !GameState.starting);
        // This puts the Earth's corner within one sprite size above-left of the ship, which counts
        // as reached (see test d).
        GameState.earthY = -60;
        GameState.earthX = -60;
        Phone.waitFor("Earth reached", () -> GameState.earthReached);
        Phone.waitFor("landing over", () -> GameCanvas.state != 5);
    }

    @Test
    public void a_flightStartsWithBannerSteersBoostsAndEndsInGameOverOrLanding() {
        Phone.toTitle();
        finishedCards();
        toLab();
        startFlight();
        assertTrue("start banner first", GameState.starting);
        Phone.waitFor("banner over", () -> !GameState.starting);
        // The banner does not use up any of the 45 time units.
        assertEquals(45, GameState.timeLeft);

        // Fire takes the pointer's heading at boost speed and costs 50 of the 120 energy.
        key(Phone.SELECT);
        assertTrue(GameState.speed > 1);
        // 120 - 50 = 70, plus whatever refilled since, stays at most 80.
        assertTrue(GameState.energy <= 80);
        key(Phone.SELECT);
        key(Phone.SELECT);
        Phone.waitFor("energy used up", () -> GameState.energyDepleted);
        key(Phone.SELECT);
        // While depleted, fire neither boosts nor spends: energy stays under 10.
        assertTrue("no boost while depleted", GameState.energy < 10 && GameState.energyDepleted);
        Phone.waitFor("refilled to 50", () -> !GameState.energyDepleted);
        // Depletion ends at 50, and energy never goes above its cap of 120.
        assertTrue(GameState.energy >= 50 && GameState.energy <= 120);

        // The pause menu (left soft key) freezes the run; its first entry resumes.
        key(Phone.SOFT_LEFT);
        assertTrue(StageController.flightPaused);
        // An unchanged tick after three frames shows the pause froze the run.
        int tick = GameState.tick;
        // A meteor flying up-left (set 2) put on the ship while paused.
        GameState.meteorDirection[0] = 2;
        GameState.meteorY[0] = GameCanvas.screenHeight / 2;
        GameState.meteorX[0] = GameCanvas.screenWidth / 2 - 15;
        Phone.frames(3);
        assertEquals(tick, GameState.tick);
        key(Phone.SELECT);
        assertFalse(StageController.flightPaused);
        Phone.waitFor("meteor hit", () -> GameState.exploding);
        assertEquals("knocked onto heading 7", 7, GameState.direction);

        // Time runs out: the fail animation, then game over with its two options.
        GameState.timeLeft = 1;
        Phone.waitFor("game over menu", () -> GameState.gameOverMenu);
        assertFalse(GameState.earthReached);
        key(Phone.RIGHT);
        assertEquals(1, GameState.menuSelection);
        key(Phone.LEFT);
        assertEquals(0, GameState.menuSelection);
        key(Phone.SELECT);
        // Option 0 restarts the flight with the full 45.
        assertEquals("restarted", 45, GameState.timeLeft);
        assertFalse(GameState.finished);

        land();
        assertTrue(GameState.landed);
        // The first clear goes to the cut-scene (state 6), not straight to the room.
        assertEquals("first clear: the cut-scene", 6, GameCanvas.state);
        assertEquals("the doctor unlocked", 1, MenuScreen.achievementFlags[1]);
        assertEquals(1, Phone.saved()[37]);
    }

    @Test
    public void b_arrivalCutScenePlaysSkipsBlocksAndEndsInTheRoomWithIntroSeenSaved() {
        assertEquals(6, GameCanvas.state);
        assertEquals(0, MenuScreen.arrivalSeen);
        // A select during the second block jumps to the block that starts at frame 60.
        Phone.waitFor("second text block", () -> StageController.frameTick > 32);
        key(Phone.SELECT);
        int tick = StageController.frameTick;
        assertTrue("skipped to the block at 60, was at " + tick, tick >= 60 && tick < 70);
        while (GameCanvas.state == 6) {
            key(Phone.SELECT);
        }
        Phone.waitForState(7);
        assertEquals(1, MenuScreen.arrivalSeen);
        // arrivalSeen is saved at record byte 140.
        assertEquals(1, Phone.saved()[140]);
    }

    @Test
    public void c_firstRoomVisitPlaysEarthroom1ThenOpensTheCapsuleMenu() {
        assertEquals(7, GameCanvas.state);
        assertEquals(1, MenuScreen.roomVisits);
        // roomVisits is saved at record byte 137; stage 19 is the room's dialog, 20 its capsule
        // menu.
        assertEquals(1, Phone.saved()[137]);
        assertEquals(19, GameFlow.stage);
        assertEquals("earthroom_1.txt", GameCanvas.textFile);
        while (GameFlow.stage == 19) {
            key(Phone.SELECT);
        }
        assertEquals(20, GameFlow.stage);
        assertEquals(1, MainLogic.menuState);
        assertEquals("earthroom_item.txt", GameCanvas.textFile);
    }

    @Test
    public void d_landingIsTheEarthSnappedOntoTheShip() {
        // The Earth counts as reached once its corner is within one sprite size above-left of the ship.
        GameState.earthReached = false;
        // The bound is inclusive: one past -earthWidth is not reached, -earthWidth itself is.
        GameState.earthX = -GameState.earthWidth - 1;
        GameState.earthY = -20;
        GameState.checkEarthReached();
        assertFalse(GameState.earthReached);
        GameState.earthX = -GameState.earthWidth;
        GameState.checkEarthReached();
        assertTrue(GameState.earthReached);

        // It then closes in a tenth a frame and snaps to the spot where it centres on the ship.
        GameState.landed = false;
        // With the ship's heading and movement at zero, only the landing moves the Earth.
        GameState.direction = 0;
        GameState.moveX = 0;
        GameState.moveY = 0;
        int frames = 0;
        // Capped at 100 frames, so a landing that never ends fails the test instead of hanging it.
        while (!GameState.landed && frames < 100) {
            GameState.update();
            frames++;
        }
        assertTrue(GameState.landed);
        assertEquals(-GameState.earthWidth / 2 + GameState.shipWidth / 2, GameState.earthX);
        assertEquals(-GameState.earthHeight / 2 + GameState.shipHeight / 2, GameState.earthY);
        // With these sprites the centred spot works out to (-40, -42).
        assertEquals(-40, GameState.earthX);
        assertEquals(-42, GameState.earthY);
    }

    @Test
    public void e_fireTakesEachOfTheSixteenHeadingsThePointerShows() {
        // Back in the room the flight's sprites are released; the boost animation needs them.
        GameCanvas.earthSprites = PzxSpriteLoader.loadSprites("game_earth.pzx");
        GameState.earthReached = false;
        GameState.gameOverMenu = false;
        GameState.orbiting = false;
        GameState.energyDepleted = false;
        // Frame 4 is heading 16 (up and a little right), frames 5 to 19 headings 1 to 15.
        GameState.pointerFrame = 4;
        GameState.keyPressed(Phone.SELECT);
        assertEquals(16, GameState.direction);
        GameState.applyDirection();
        // Heading 16 moves 2 right and 4 up per step.
        assertEquals(2, GameState.moveX);
        assertEquals(-4, GameState.moveY);
        GameState.pointerFrame = 5;
        GameState.keyPressed(Phone.SELECT);
        assertEquals(1, GameState.direction);
        GameState.pointerFrame = 19;
        GameState.keyPressed(Phone.SELECT);
        assertEquals(15, GameState.direction);
        // Released again, as leaving the flight does.
        GameCanvas.earthSprites = null;
    }
}
