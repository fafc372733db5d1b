/**
 * Runs a scrolling flight mini-game held entirely in static state. The ship sprite stays fixed at
 * the screen centre, and each frame the earth, 40 planets and 10 meteors are shifted opposite to
 * its heading. paint() is the per-frame entry point: it draws the background, picks a phase from
 * starting, finished, earthReached and landed, calls update() unless the flight is paused, and
 * then draws planets, ship, meteors, radar and HUD. update() runs spawning, planet capture, meteor
 * hits and the earth test in that order, then either turns the ship around a captured planet or
 * applies the current heading, and finally scrolls the background and moves the objects.
 * placeInSector and placeMeteor return positions through the shared spawnX and spawnY fields,
 * which each caller copies at once. keyPressed changes heading, speed, orbit, energy and the
 * game-over choice, and reset() restores the per-run values so that the next update re-rolls the
 * earth and planets.
 */
public class GameState {
    /**
     * These sizes are read when the class first loads, so GameCanvas.earthSprites must already hold
     * its images before any GameState member is touched.
     */
    public static final int earthWidth = GameCanvas.earthSprites.images[2].getWidth();
    public static final int earthHeight = GameCanvas.earthSprites.images[2].getHeight();
    public static final int meteorWidth = GameCanvas.earthSprites.images[13].getWidth();
    public static final int meteorHeight = GameCanvas.earthSprites.images[13].getHeight();
    public static final int shipWidth = GameCanvas.earthSprites.images[1].getWidth();
    public static final int shipHeight = GameCanvas.earthSprites.images[1].getHeight();
    /**
     * shipX and shipY centre the ship sprite on screen, e.g. screenWidth 240 and shipWidth 30 give
     * shipX 105.
     */
    public static final int shipX = (GameCanvas.screenWidth - shipWidth) / 2;
    public static final int shipY = (GameCanvas.screenHeight - shipHeight) / 2;
    
    /**
     * Ship travel for one frame at speed 1. applyDirection sets it from the heading, and moveWorld
     * subtracts moveX * speed from the objects. While orbiting, rotateAround instead stores the
     * whole offset between the ship's fixed spot and its rotated orbit position, which moveWorld
     * adds to the saved planet positions.
     */
    public static int moveX = 0;
    public static int moveY = 0;
    /**
     * Background scroll offset, kept between -63 and 63 by the % 64 in scrollBackground;
     * drawBackground draws the space frame at its negation.
     */
    public static int bgOffsetX = 0;
    public static int bgOffsetY = 0;
    /**
     * Top-left corner that centres the wheel sprite on screen, written by drawShip and used as the
     * anchor for the pointer and the heading sequences.
     */
    public static int wheelX = 0;
    public static int wheelY = 0;
    
    /**
     * Ship's top-left on its orbit path, in screen space. advanceOrbit resets it to shipX/shipY at
     * each orbitStep 1, and each rotateAround call turns it 22.5 degrees about the orbited
     * planet's centre.
     */
    public static int orbitX = 0;
    public static int orbitY = 0;
    
    /**
     * Planet positions captured at orbitStep 1. During an orbit, each frame draws the planets at
     * this snapshot plus the current offset, so rounding does not build up over a revolution.
     */
    public static int[] savedPlanetX = new int[40];
    public static int[] savedPlanetY = new int[40];
    
    /**
     * Top-left of the captured planet after checkPlanetCapture has moved it next to the ship.
     * rotateAround uses it, together with orbitPlanetSprite, as the fixed centre for the whole
     * orbit.
     */
    public static int orbitPlanetX = 0;
    public static int orbitPlanetY = 0;
    
    /**
     * Planet top-left corners in screen pixels, drawn directly by drawPlanets. placeInSector seeds
     * them within about 3000 of the screen origin, and moveWorld shifts them every update.
     */
    public static int[] planetX = new int[40];
    public static int[] planetY = new int[40];
    /**
     * Meteor top-left corners in screen pixels. spawnObjects respawns a meteor once its x passes
     * 2000 either way, and moveMeteors moves it along its own diagonal on each update.
     */
    public static int[] meteorX = new int[10];
    public static int[] meteorY = new int[10];
    
    /**
     * Earth's top-left relative to the ship's top-left, not to the screen: (0, 0) puts both
     * corners together. checkEarthReached and drawEarthArrow test this offset, and
     * earthScreenX/earthScreenY add shipX/shipY back for drawing.
     */
    public static int earthX;
    public static int earthY;
    public static int earthScreenX;
    public static int earthScreenY;
    public static int spawnX;
    /**
     * Set by drawHud once energy is 0 or below, and cleared by update once energy is back at 50.
     * While it is set, action presses neither boost the ship nor release an orbit.
     */
    public static boolean energyDepleted;
    /**
     * Set by checkEarthReached. From then on, update skips collision checks and eases the earth
     * onto the ship, and keyPressed ignores all unpaused keys.
     */
    public static boolean earthReached = false;
    /**
     * True once the earth is reached or the countdown runs out; paint tells the two endings apart
     * by earthReached.
     */
    public static boolean finished = false;
    /**
     * earthPlaced and planetsPlaced make spawnObjects place the earth and the planets once per
     * run. reset clears both, so the next update picks new sectors.
     */
    public static boolean earthPlaced = false;
    /**
     * A false entry makes spawnObjects give that meteor a new direction and position on its next
     * pass. Entries start false, so all ten meteors spawn on the first update.
     */
    public static boolean[] meteorActive = new boolean[10];
    public static boolean planetsPlaced = false;
    /**
     * True from a planet capture until a release by key press, a meteor hit or reaching the earth.
     * It switches update to advanceOrbit/orbit and switches moveWorld to snapshot-based planet
     * positions.
     */
    public static boolean orbiting = false;
    /**
     * Counts down before planets can act on the ship. scrollBackground decrements it on every
     * free-flight update; capture needs 0 or below and gravity needs -6 or below. Starting from 2,
     * capture is possible once two updates have counted it down, and gravity once eight have.
     */
    public static int cooldown = 2;
    /**
     * Grid cell numbers passed to placeInSector. Entries 0 to 39 hold the planets' cells and entry
     * 40 holds the earth's; spawnObjects keeps all 41 different.
     */
    public static int[] sectors = new int[41];
    /**
     * Sprite index per planet, 11 + DrawUtil.randomInt(2). It sets the planet's size for capture,
     * radar and the orbit ring, and drawPlanets picks ring 54 for sprite 11 and ring 55 otherwise.
     */
    public static int[] planetSprite = new int[40];
    /**
     * Meteor travel pattern 0 to 3, chosen by spawnObjects. It fixes the spawn quadrant in
     * placeMeteor, the per-frame step in moveMeteors and the knockback heading in checkMeteorHits.
     */
    public static int[] meteorDirection = new int[10];
    public static int orbitPlanetSprite = 0;
    /**
     * Heading 1 to 16, with 0 meaning none: 1 is up, 5 left, 9 down and 13 right, and each step
     * turns 22.5 degrees anticlockwise on screen. Outside an orbit, update applies it through
     * applyDirection; during one, advanceOrbit turns it and chooseExitDirection resets it.
     */
    public static int direction = 0;
    /**
     * Multiplier on moveX/moveY for world movement. It is 15 after a boost or a meteor hit and
     * decays by one per free-flight update down to 1. It stays 0 while orbiting, and gravity near
     * a planet raises it.
     */
    public static int speed = 0;
    /**
     * Position in the current revolution: 0 right after capture or release, then 1 to 16. Step 1
     * starts a revolution by snapshotting the planets and resetting the orbit point, and step 16
     * puts the planets back to the snapshot.
     */
    public static int orbitStep = 0;
    public static int orbitPlanetIndex = 0;
    /**
     * Scratch half-width that drawRadar reuses for each planet in turn.
     */
    public static int planetHalfWidth = 0;
    /**
     * Countdown shown on the HUD. update reduces it once per 10 ticks, and drawHud ends the run
     * when it reaches 0.
     */
    public static int timeLeft;
    /**
     * Visible-frame counter. It drives the countdown, the background frame alternation, the radar
     * sweep window and the energy warning blink.
     */
    public static int tick = 0;
    /**
     * Boost energy. update adds 2 per call while it is below 120, and each action press takes 50,
     * or drops it to -10 when it is below 50. Starting at 120 and changing only by these steps, it
     * stays even, so the refill lands exactly on 120.
     */
    public static int energy;
    /**
     * Set to 4 by each action press and counted down by drawShip while energy is not depleted.
     */
    public static int boostTimer = 4;
    public static int boostPointerFrame = 0;
    /**
     * True while playExplosion steps through its frames. A meteor hit sets it; it is cleared when
     * the frames run out or when an action key is pressed.
     */
    public static boolean exploding = false;
    /**
     * A value of 3 makes the next playExplosion call restart at frame 109. checkMeteorHits sets it
     * on every hit, so a second hit restarts the animation.
     */
    public static int explosionStage = 3;
    /**
     * Screen position of the last meteor that hit the ship, where the explosion is drawn.
     */
    public static int explosionX;
    public static int explosionY;
    /**
     * Set once the earth has been snapped onto the ship; paint then runs the landing sequence.
     */
    public static boolean landed = false;
    /**
     * True from an action press until drawShip sees the one-shot boost sequence finish, at which
     * point drawShip swaps in the looping cruise sequence.
     */
    public static boolean boostPlaying = false;
    public static int spawnY;
    /**
     * Rotated offset from the planet centre, an intermediate result in rotateAround.
     */
    public static int rotatedX = 0;
    public static int rotatedY = 0;
    /**
     * Shared scratch anchor. chooseExitDirection stores the orbited planet's centre here, drawHud
     * the margin corner, and drawRadar the radar's top-left, which drawEarthArrow then reads. Each
     * writer sets it right before its own use, so the call order within a frame decides what it
     * holds.
     */
    public static int hudX = 0;
    public static int hudY = 0;
    /**
     * Landing countdown: 5 after reset, stepped to 0 by drawLanding while the touchdown animation
     * plays, then stepped on down to -20 by paint while the closing sequence runs.
     */
    public static int landingTimer;
    public static int spareCounter;
    public static int spareLimit;
    /**
     * Frames of the start animation left; drawStart counts it from 4 down to 0.
     */
    public static int startTimer;
    /**
     * Frames of the time-out animation, counted down from 5 by paint. keyPressed allows pausing
     * only while it still holds 5.
     */
    public static int failTimer;
    /**
     * Counted down by paint on every game-over frame; the value 3 starts the game-over sequence,
     * so it starts once.
     */
    public static int gameOverTimer;
    /**
     * Set once the time-out animation is done; action and arrow keys then drive the menu instead
     * of the ship.
     */
    public static boolean gameOverMenu;
    /**
     * Game-over choice: 0 restarts through reset, and 1 requests pendingState 4.
     */
    public static int menuSelection;
    /**
     * Where the captured planet stood before checkPlanetCapture moved it next to the ship.
     * moveWorld shifts it along with the world during the orbit, and a release or a meteor hit
     * puts the planet back there.
     */
    public static int capturedX;
    public static int capturedY;
    /**
     * capturedX/capturedY as they were at orbitStep 1, the base for their per-frame shift in
     * moveWorld.
     */
    public static int savedCapturedX;
    public static int savedCapturedY;
    public static int capturedIndex;
    /**
     * Wheel pointer frame, cycling from 4 to 19 one step per unpaused drawPointer call. An action
     * press turns the frame currently on screen into a heading.
     */
    public static int pointerFrame = 4;
    /**
     * Radar sweep frame, 0 to 3, advanced by drawRadarSweep.
     */
    public static int radarFrame = 0;
    /**
     * Explosion frame index, running from 109 to 112; reaching 113 ends the explosion.
     */
    public static int explosionFrame = 109;
    /**
     * True while the start animation plays; paint skips update until drawStart clears it.
     */
    public static boolean starting = true;
    
    /**
     * Restores the per-run counters and flags for a new attempt. Earth and planet positions are
     * not cleared here: clearing earthPlaced and planetsPlaced makes the next spawnObjects call
     * pick new sectors and positions. The meteor arrays keep their values, and clearing
     * StageController.flightPaused lets paint run update again.
     */
    public static void reset() {
        pointerFrame = 4;
        radarFrame = 0;
        explosionFrame = 109;
        menuSelection = 0;
        gameOverMenu = false;
        // failTimer has to return to 5, because keyPressed permits pausing only at that value.
        failTimer = 5;
        gameOverTimer = 4;
        startTimer = 4;
        spareLimit = 50;
        spareCounter = 30;
        tick = 0;
        timeLeft = 45;
        starting = true;
        exploding = false;
        energy = 120;
        boostPointerFrame = 0;
        boostTimer = 4;
        energyDepleted = false;
        orbiting = false;
        cooldown = 2;
        landingTimer = 5;
        earthPlaced = false;
        planetsPlaced = false;
        orbitStep = 0;
        speed = 0;
        direction = 0;
        landed = false;
        earthReached = false;
        finished = false;
        moveX = 0;
        moveY = 0;
        bgOffsetX = 0;
        bgOffsetY = 0;
        wheelX = 0;
        wheelY = 0;
        orbitX = 0;
        orbitY = 0;
        orbitPlanetX = 0;
        orbitPlanetY = 0;
        earthX = 0;
        earthY = 0;
        earthScreenX = 0;
        earthScreenY = 0;
        // Marks planet sectors 0 to 39 as unassigned with -1 until spawnObjects fills them.
        for (int i = 0; i < 40; ++i) {
            sectors[i] = -1;
        }
        StageController.flightPaused = false;
    }
    
    /**
     * Advances one frame of game logic; paint calls it each frame in the playing phases unless the
     * flight is paused. Energy and the countdown are updated first, then one of two pipelines
     * runs, chosen by earthReached.
     */
    public static void update() {
        // While the game is hidden tick stays put, which also freezes the countdown and the background frame
        // alternation.
        if (!Julta.hidden) {
            ++tick;
        }
        // Energy regains 2 per call, so a bar left at 70 by one press is full again after 25
        // calls.
        if (energy < 120) {
            energy += 2;
        }
        // Depletion clears at 50, the cost of one press, rather than at any positive value.
        if (energy >= 50) {
            energyDepleted = false;
        }
        // Starting from timeLeft 45, the countdown reaches 0 after 450 counted ticks.
        if (tick % 10 == 0 && timeLeft > 0) {
            --timeLeft;
        }
        // Order in free flight: objects are spawned before any test, so respawned meteors are
        // checked this frame. Capture runs before the heading is applied, so a new orbit starts on
        // the same frame. The meteor test can then cancel that orbit, and the earth test runs last
        // so it overrides both.
        if (!earthReached) {
            spawnObjects();
            checkPlanetCapture();
            checkMeteorHits();
            checkEarthReached();
            // advanceOrbit has to come first: at step 1 it resets the orbit point to the ship
            // before rotateAround turns it.
            if (orbiting) {
                advanceOrbit();
                orbit();
            }
            else {
                applyDirection();
            }
            // scrollBackground runs before moveWorld and lowers a boost by one, so moveWorld moves
            // the objects at the reduced speed. A press that sets 15 scrolls the background at 15
            // but moves the world at 14 on that frame.
            scrollBackground();
            moveWorld();
            // Meteors get both the world shift from moveWorld and their own drift from
            // moveMeteors.
            moveMeteors();
        }
        else {
            // After the earth is reached, collisions and meteor drift stop. The heading still
            // moves the earth by one step, then speed is forced to 1 and the earth's offset
            // shrinks by a tenth per frame.
            spawnObjects();
            applyDirection();
            scrollBackground();
            moveWorld();
            speed = 1;
            // Integer division truncates toward zero, so the easing stalls once an offset is
            // within 9 of zero: -100 becomes -90, then -81, but -9 stays -9 because -9 / 10 is 0.
            earthX -= earthX / 10;
            earthY -= earthY / 10;
            // Once the earth is within this window around the ship, the offset is snapped so the
            // earth sprite is centred on the ship sprite, which the easing alone cannot reach
            // exactly. With earthWidth 120 and shipWidth 24, earthX becomes -60 + 12 = -48.
            if (earthX + GameState.earthWidth / 2 >= -10 && earthX <= 10 && earthY + GameState.earthHeight >= -10 && earthY <= 10) {
                earthX = 0;
                earthY = 0;
                earthX = -GameState.earthWidth / 2 + GameState.shipWidth / 2;
                earthY = -GameState.earthHeight / 2 + GameState.shipHeight / 2;
            }
            // Setting landed switches paint to the landing branch from the next frame; both
            // offsets must equal these literal values exactly.
            if (earthX == -40 && earthY == -42) {
                landed = true;
            }
        }
    }
    
    /**
     * Places the earth and the planets once per run and keeps all ten meteors in play, taking each
     * position from placeInSector or placeMeteor through spawnX/spawnY.
     */
    public static void spawnObjects() {
        // compareIndex is the index of the earlier planet to check next. -2 marks a clash with the
        // earth's cell and -1 a clash with an earlier planet; both restart the checks.
        int compareIndex = 0;
        if (!GameState.earthPlaced) {
            GameState.earthPlaced = true;
            // The sector comes from DrawUtil.randomInt(28) + 1. placeInSector's cases 1 to 28 form
            // the outer ring of its grid, each at least 2250 from the origin on one axis.
            GameState.sectors[40] = DrawUtil.randomInt(28) + 1;
            placeInSector(GameState.sectors[40]);
            // spawnX/spawnY are copied at once, before the next placement overwrites them. For the
            // earth they become an offset from the ship rather than a screen position.
            GameState.earthX = GameState.spawnX;
            GameState.earthY = GameState.spawnY;
        }
        if (!GameState.planetsPlaced) {
            GameState.planetsPlaced = true;
            int i = 0;
            // Forty planets fit in the 63 cells left after the earth's, so each redraw loop ends
            // once an unused cell comes up.
            while (i < 40) {
                GameState.planetSprite[i] = 11 + DrawUtil.randomInt(2);
                compareIndex = 0;
                // Each pass redraws the cell while regenerate is true. Negative compareIndex
                // values count back up to 0 with one redraw per pass, so the checks against
                // earlier planets start from planet 0 on the latest draw. After the first
                // comparison passes, regenerate goes false and that same value is checked against
                // the remaining earlier planets.
                boolean regenerate = true;
                // pick a sector not used by the earth or by an earlier planet
                do {
                    if (regenerate) {
                        GameState.sectors[i] = DrawUtil.randomInt(64) + 1;
                    }
                    // A clash with the earth can only follow a fresh draw, since a kept value has
                    // already passed this test. regenerate is still true then, so the next pass
                    // redraws.
                    if (GameState.sectors[i] == GameState.sectors[40]) {
                        compareIndex = -2;
                    }
                    else {
                        if (i > 0 && compareIndex >= 0) {
                            // Example with planets 0 and 1 in cells 5 and 9: a draw of 9 for
                            // planet 2 passes planet 0, fails against planet 1 and sets
                            // compareIndex to -1, so new cells are drawn and the last one is
                            // checked from planet 0 again.
                            if (GameState.sectors[i] == GameState.sectors[compareIndex]) {
                                compareIndex = -1;
                                regenerate = true;
                                continue;
                            }
                            regenerate = false;
                        }
                        ++compareIndex;
                    }
                } while (compareIndex < i);
                // Each planet's screen position is a random point in its own cell, read from
                // spawnX/spawnY right after placement.
                placeInSector(GameState.sectors[i]);
                GameState.planetX[i] = GameState.spawnX;
                GameState.planetY[i] = GameState.spawnY;
                ++i;
            }
        }
        // Runs on every update, so each meteor that leaves the field is replaced on the same
        // frame.
        int i = 0;
        while (i < 10) {
            // Only x decides when a meteor has left the field: beyond 2000 either way it is
            // dropped and respawned in this same pass. checkMeteorHits parks a meteor that hit the
            // ship at 5000 to trigger this.
            if (GameState.meteorX[i] > 2000) {
                GameState.meteorActive[i] = false;
            }
            if (GameState.meteorX[i] < -2000) {
                GameState.meteorActive[i] = false;
            }
            if (!GameState.meteorActive[i]) {
                GameState.meteorActive[i] = true;
                // The new direction picks both the spawn quadrant and the path, so the meteor
                // heads back across the field toward the opposite corner.
                GameState.meteorDirection[i] = DrawUtil.randomInt(4);
                placeMeteor(GameState.meteorDirection[i]);
                GameState.meteorX[i] = GameState.spawnX;
                GameState.meteorY[i] = GameState.spawnY;
            }
            ++i;
        }
    }
    
    /**
     * Maps a cell number to a random point inside one cell of an 8 by 8 grid of 750-pixel cells
     * spanning -3000 to 3000 on both axes, and writes it to spawnX/spawnY. A number outside 1 to
     * 64 matches no case and leaves both fields as the previous placement set them.
     */
    public static void placeInSector(final int sector) {
        // Cells 1 to 28 run clockwise round the outer ring from its top-left corner, 29 to 48
        // round the next ring from its top-left, and 49 to 60 round the third ring. Cells 61 to 64
        // are the four cells touching the origin, clockwise from the top-left one.
        switch (sector) {
            // Each case draws an offset within its cell, then moves any value lying within 100 of
            // an inner cell border 100 further into the cell. Corner cell 1 only pushes away from
            // the inner borders: with randomInt 20 the x value -2270 is above -2350 and becomes
            // -2370.
            case 1: {
                GameState.spawnX = -2250 - DrawUtil.randomInt(750);
                GameState.spawnY = -2250 - DrawUtil.randomInt(750);
                if (GameState.spawnX > -2350) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -2350) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            // Cells along a ring row check both x borders. randomInt 720 gives -2220, which is
            // under -2150 and rises to -2120; randomInt 30 gives -1530, which is over -1600 and
            // drops to -1630.
            case 2: {
                GameState.spawnX = -1500 - DrawUtil.randomInt(750);
                GameState.spawnY = -2250 - DrawUtil.randomInt(750);
                if (GameState.spawnX < -2150) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -1600) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -2350) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 3: {
                GameState.spawnX = -750 - DrawUtil.randomInt(750);
                GameState.spawnY = -2250 - DrawUtil.randomInt(750);
                if (GameState.spawnX < -1400) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -850) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -2350) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 4: {
                GameState.spawnX = 0 - DrawUtil.randomInt(750);
                GameState.spawnY = -2250 - DrawUtil.randomInt(750);
                if (GameState.spawnX < -650) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -100) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -2350) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 5: {
                GameState.spawnX = 0 + DrawUtil.randomInt(750);
                GameState.spawnY = -2250 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 100) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 650) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -2350) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 6: {
                GameState.spawnX = 750 + DrawUtil.randomInt(750);
                GameState.spawnY = -2250 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 850) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 1400) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -2350) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 7: {
                GameState.spawnX = 1500 + DrawUtil.randomInt(750);
                GameState.spawnY = -2250 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 1600) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 2150) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -2350) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 8: {
                GameState.spawnX = 2250 + DrawUtil.randomInt(750);
                GameState.spawnY = -2250 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 2350) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnY > -2350) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            // From cell 9 down the right column the roles swap: x is pushed only away from the
            // inner border at 2250, and y is kept 100 clear of both row borders.
            case 9: {
                GameState.spawnX = 2250 + DrawUtil.randomInt(750);
                GameState.spawnY = -1500 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 2350) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnY > -1600) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -2150) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 10: {
                GameState.spawnX = 2250 + DrawUtil.randomInt(750);
                GameState.spawnY = -750 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 2350) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnY > -850) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -1400) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 11: {
                GameState.spawnX = 2250 + DrawUtil.randomInt(750);
                GameState.spawnY = 0 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 2350) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnY > -100) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -650) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 12: {
                GameState.spawnX = 2250 + DrawUtil.randomInt(750);
                GameState.spawnY = 0 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 2350) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnY < 100) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 650) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 13: {
                GameState.spawnX = 2250 + DrawUtil.randomInt(750);
                GameState.spawnY = 750 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 2350) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnY < 850) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 1400) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 14: {
                GameState.spawnX = 2250 + DrawUtil.randomInt(750);
                GameState.spawnY = 1500 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 2350) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnY < 1600) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 2150) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 15: {
                GameState.spawnX = 2250 + DrawUtil.randomInt(750);
                GameState.spawnY = 2250 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 2350) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnY < 2350) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 16: {
                GameState.spawnX = 1500 + DrawUtil.randomInt(750);
                GameState.spawnY = 2250 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 1600) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 2150) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 2350) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 17: {
                GameState.spawnX = 750 + DrawUtil.randomInt(750);
                GameState.spawnY = 2250 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 850) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 1400) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 2350) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 18: {
                GameState.spawnX = 0 + DrawUtil.randomInt(750);
                GameState.spawnY = 2250 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 100) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 650) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 2350) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 19: {
                GameState.spawnX = 0 - DrawUtil.randomInt(750);
                GameState.spawnY = 2250 + DrawUtil.randomInt(750);
                if (GameState.spawnX < -650) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -100) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 2350) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 20: {
                GameState.spawnX = -750 - DrawUtil.randomInt(750);
                GameState.spawnY = 2250 + DrawUtil.randomInt(750);
                if (GameState.spawnX < -1400) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -850) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 2350) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 21: {
                GameState.spawnX = -1500 - DrawUtil.randomInt(750);
                GameState.spawnY = 2250 + DrawUtil.randomInt(750);
                if (GameState.spawnX < -2150) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -1600) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 2350) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 22: {
                GameState.spawnX = -2250 - DrawUtil.randomInt(750);
                GameState.spawnY = 2250 + DrawUtil.randomInt(750);
                if (GameState.spawnX > -2350) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 2350) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 23: {
                GameState.spawnX = -2250 - DrawUtil.randomInt(750);
                GameState.spawnY = 1500 + DrawUtil.randomInt(750);
                if (GameState.spawnX > -2350) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 1600) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 2150) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 24: {
                GameState.spawnX = -2250 - DrawUtil.randomInt(750);
                GameState.spawnY = 750 + DrawUtil.randomInt(750);
                if (GameState.spawnX > -2350) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 850) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 1400) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 25: {
                GameState.spawnX = -2250 - DrawUtil.randomInt(750);
                GameState.spawnY = 0 + DrawUtil.randomInt(750);
                if (GameState.spawnX > -2350) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 100) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 650) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 26: {
                GameState.spawnX = -2250 - DrawUtil.randomInt(750);
                GameState.spawnY = 0 - DrawUtil.randomInt(750);
                if (GameState.spawnX > -2350) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -100) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -650) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 27: {
                GameState.spawnX = -2250 - DrawUtil.randomInt(750);
                GameState.spawnY = -750 - DrawUtil.randomInt(750);
                if (GameState.spawnX > -2350) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -850) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -1400) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 28: {
                GameState.spawnX = -2250 - DrawUtil.randomInt(750);
                GameState.spawnY = -1500 - DrawUtil.randomInt(750);
                if (GameState.spawnX > -2350) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -1600) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -2150) {
                    GameState.spawnY += 100;
                }
                break;
            }
            // The second ring keeps both coordinates 100 clear of both borders of the cell, since
            // none of its cells touches the grid edge.
            case 29: {
                GameState.spawnX = -1500 - DrawUtil.randomInt(750);
                GameState.spawnY = -1500 - DrawUtil.randomInt(750);
                if (GameState.spawnX < -2150) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -1600) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -1600) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -2150) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 30: {
                GameState.spawnX = -750 - DrawUtil.randomInt(750);
                GameState.spawnY = -1500 - DrawUtil.randomInt(750);
                if (GameState.spawnX < -1400) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -850) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -1600) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -2150) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 31: {
                GameState.spawnX = 0 - DrawUtil.randomInt(750);
                GameState.spawnY = -1500 - DrawUtil.randomInt(750);
                if (GameState.spawnX < -650) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -100) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -1600) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -2150) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 32: {
                GameState.spawnX = 0 + DrawUtil.randomInt(750);
                GameState.spawnY = -1500 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 100) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 650) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -1600) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -2150) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 33: {
                GameState.spawnX = 750 + DrawUtil.randomInt(750);
                GameState.spawnY = -1500 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 850) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 1400) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -1600) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -2150) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 34: {
                GameState.spawnX = 1500 + DrawUtil.randomInt(750);
                GameState.spawnY = -1500 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 1600) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 2150) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -1600) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -2150) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 35: {
                GameState.spawnX = 1500 + DrawUtil.randomInt(750);
                GameState.spawnY = -750 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 1600) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 2150) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -850) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -1400) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 36: {
                GameState.spawnX = 1500 + DrawUtil.randomInt(750);
                GameState.spawnY = 0 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 1600) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 2150) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -100) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -650) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 37: {
                GameState.spawnX = 1500 + DrawUtil.randomInt(750);
                GameState.spawnY = 0 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 1600) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 2150) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 100) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 650) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 38: {
                GameState.spawnX = 1500 + DrawUtil.randomInt(750);
                GameState.spawnY = 750 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 1600) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 2150) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 850) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 1400) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 39: {
                GameState.spawnX = 1500 + DrawUtil.randomInt(750);
                GameState.spawnY = 1500 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 1600) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 2150) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 1600) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 2150) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 40: {
                GameState.spawnX = 750 + DrawUtil.randomInt(750);
                GameState.spawnY = 1500 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 850) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 1400) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 1600) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 2150) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 41: {
                GameState.spawnX = 0 + DrawUtil.randomInt(750);
                GameState.spawnY = 1500 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 100) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 650) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 1600) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 2150) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 42: {
                GameState.spawnX = 0 - DrawUtil.randomInt(750);
                GameState.spawnY = 1500 + DrawUtil.randomInt(750);
                if (GameState.spawnX < -650) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -100) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 1600) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 2150) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 43: {
                GameState.spawnX = -750 - DrawUtil.randomInt(750);
                GameState.spawnY = 1500 + DrawUtil.randomInt(750);
                if (GameState.spawnX < -1400) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -850) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 1600) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 2150) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 44: {
                GameState.spawnX = -1500 - DrawUtil.randomInt(750);
                GameState.spawnY = 1500 + DrawUtil.randomInt(750);
                if (GameState.spawnX < -2150) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -1600) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 1600) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 2150) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 45: {
                GameState.spawnX = -1500 - DrawUtil.randomInt(750);
                GameState.spawnY = 750 + DrawUtil.randomInt(750);
                if (GameState.spawnX < -2150) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -1600) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 850) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 1400) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 46: {
                GameState.spawnX = -1500 - DrawUtil.randomInt(750);
                GameState.spawnY = 0 + DrawUtil.randomInt(750);
                if (GameState.spawnX < -2150) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -1600) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 100) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 650) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 47: {
                GameState.spawnX = -1500 - DrawUtil.randomInt(750);
                GameState.spawnY = 0 - DrawUtil.randomInt(750);
                if (GameState.spawnX < -2150) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -1600) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -100) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -650) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 48: {
                GameState.spawnX = -1500 - DrawUtil.randomInt(750);
                GameState.spawnY = -750 - DrawUtil.randomInt(750);
                if (GameState.spawnX < -2150) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -1600) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -850) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -1400) {
                    GameState.spawnY += 100;
                }
                break;
            }
            // Cells 49 to 60 follow the same pattern one ring further in, with borders at 750 and
            // 1500 on each side of the origin.
            case 49: {
                GameState.spawnX = -750 - DrawUtil.randomInt(750);
                GameState.spawnY = -750 - DrawUtil.randomInt(750);
                if (GameState.spawnX < -1400) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -850) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -850) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -1400) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 50: {
                GameState.spawnX = 0 - DrawUtil.randomInt(750);
                GameState.spawnY = -750 - DrawUtil.randomInt(750);
                if (GameState.spawnX < -650) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -100) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -850) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -1400) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 51: {
                GameState.spawnX = 0 + DrawUtil.randomInt(750);
                GameState.spawnY = -750 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 100) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 650) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -850) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -1400) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 52: {
                GameState.spawnX = 750 + DrawUtil.randomInt(750);
                GameState.spawnY = -750 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 850) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 1400) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -850) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -1400) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 53: {
                GameState.spawnX = 750 + DrawUtil.randomInt(750);
                GameState.spawnY = 0 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 850) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 1400) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -100) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -650) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 54: {
                GameState.spawnX = 750 + DrawUtil.randomInt(750);
                GameState.spawnY = 0 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 850) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 1400) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 100) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 650) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 55: {
                GameState.spawnX = 750 + DrawUtil.randomInt(750);
                GameState.spawnY = 750 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 850) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 1400) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 850) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 1400) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 56: {
                GameState.spawnX = 0 + DrawUtil.randomInt(750);
                GameState.spawnY = 750 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 100) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > 650) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 850) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 1400) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 57: {
                GameState.spawnX = 0 - DrawUtil.randomInt(750);
                GameState.spawnY = 750 + DrawUtil.randomInt(750);
                if (GameState.spawnX < -650) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -100) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 850) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 1400) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 58: {
                GameState.spawnX = -750 - DrawUtil.randomInt(750);
                GameState.spawnY = 750 + DrawUtil.randomInt(750);
                if (GameState.spawnX < -1400) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -850) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 850) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 1400) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 59: {
                GameState.spawnX = -750 - DrawUtil.randomInt(750);
                GameState.spawnY = 0 + DrawUtil.randomInt(750);
                if (GameState.spawnX < -1400) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -850) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 100) {
                    GameState.spawnY += 100;
                }
                if (GameState.spawnY > 650) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 60: {
                GameState.spawnX = -750 - DrawUtil.randomInt(750);
                GameState.spawnY = 0 - DrawUtil.randomInt(750);
                if (GameState.spawnX < -1400) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -850) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -100) {
                    GameState.spawnY -= 100;
                }
                if (GameState.spawnY < -650) {
                    GameState.spawnY += 100;
                }
                break;
            }
            // The four cells beside the origin push any value within 300 of an axis out by 300
            // instead of 100, which leaves every point at least 300 from both axes. For example,
            // randomInt 120 gives -120, which becomes -420.
            case 61: {
                GameState.spawnX = 0 - DrawUtil.randomInt(750);
                GameState.spawnY = 0 - DrawUtil.randomInt(750);
                if (GameState.spawnX < -650) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -300) {
                    GameState.spawnX -= 300;
                }
                if (GameState.spawnY > -300) {
                    GameState.spawnY -= 300;
                }
                if (GameState.spawnY < -650) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 62: {
                GameState.spawnX = 0 + DrawUtil.randomInt(750);
                GameState.spawnY = 0 - DrawUtil.randomInt(750);
                if (GameState.spawnX < 300) {
                    GameState.spawnX += 300;
                }
                if (GameState.spawnX > 650) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY > -300) {
                    GameState.spawnY -= 300;
                }
                if (GameState.spawnY < -650) {
                    GameState.spawnY += 100;
                }
                break;
            }
            case 63: {
                GameState.spawnX = 0 + DrawUtil.randomInt(750);
                GameState.spawnY = 0 + DrawUtil.randomInt(750);
                if (GameState.spawnX < 300) {
                    GameState.spawnX += 300;
                }
                if (GameState.spawnX > 650) {
                    GameState.spawnX -= 100;
                }
                if (GameState.spawnY < 300) {
                    GameState.spawnY += 300;
                }
                if (GameState.spawnY > 650) {
                    GameState.spawnY -= 100;
                }
                break;
            }
            case 64: {
                GameState.spawnX = 0 - DrawUtil.randomInt(750);
                GameState.spawnY = 0 + DrawUtil.randomInt(750);
                if (GameState.spawnX < -650) {
                    GameState.spawnX += 100;
                }
                if (GameState.spawnX > -300) {
                    GameState.spawnX -= 300;
                }
                if (GameState.spawnY < 300) {
                    GameState.spawnY += 300;
                }
                if (GameState.spawnY > 650) {
                    GameState.spawnY -= 100;
                }
                break;
            }
        }
    }
    
    /**
     * Writes a random meteor start point in one of four corner regions, 1500 plus
     * DrawUtil.randomInt(1500) out on each axis: 0 bottom-left, 1 bottom-right, 2 top-right, 3
     * top-left. Each corner lies opposite the way moveMeteors sends that direction; any other
     * value leaves spawnX/spawnY unchanged.
     */
    public static void placeMeteor(final int meteorDir) {
        switch (meteorDir) {
            case 0: {
                GameState.spawnX = -1500 - DrawUtil.randomInt(1500);
                GameState.spawnY = 1500 + DrawUtil.randomInt(1500);
                break;
            }
            case 1: {
                GameState.spawnX = 1500 + DrawUtil.randomInt(1500);
                GameState.spawnY = 1500 + DrawUtil.randomInt(1500);
                break;
            }
            case 2: {
                GameState.spawnX = 1500 + DrawUtil.randomInt(1500);
                GameState.spawnY = -1500 - DrawUtil.randomInt(1500);
                break;
            }
            case 3: {
                GameState.spawnX = -1500 - DrawUtil.randomInt(1500);
                GameState.spawnY = -1500 - DrawUtil.randomInt(1500);
                break;
            }
        }
    }
    
    /**
     * Checks each planet against the ship during free flight. A planet whose enlarged box meets
     * the ship is moved beside it and becomes the orbit centre; a planet inside a wider box
     * instead adds speed and may be shifted. The first capture returns at once, so at most one
     * planet is captured per update.
     */
    public static void checkPlanetCapture() {
        for (int i = 0; i < 40; ++i) {
            if (!GameState.orbiting) {
                final int halfWidth = GameCanvas.earthSprites.images[GameState.planetSprite[i]].getWidth() / 2;
                // The capture box is the planet sprite grown by halfWidth / 2 * 3 on each side,
                // tested for overlap with a ship window offset by 15. With halfWidth 20, the x
                // range is planetX - 30 to planetX + 70. The division comes first, so halfWidth 21
                // also gives 30. cooldown must have reached 0.
                if (GameState.planetX[i] + halfWidth - (halfWidth + halfWidth / 2 * 3) <= GameState.shipX + GameState.shipWidth / 2 + 15 && GameState.planetX[i] + halfWidth + (halfWidth + halfWidth / 2 * 3) >= GameState.shipX + 15 && GameState.planetY[i] + halfWidth - (halfWidth + halfWidth / 2 * 3) <= GameState.shipY + GameState.shipWidth / 2 + 15 && GameState.planetY[i] + halfWidth + (halfWidth + halfWidth / 2 * 3) >= GameState.shipY + 15 && GameState.cooldown <= 0) {
                    // The pre-capture position is kept so that a release or a meteor hit can put
                    // the planet back.
                    GameState.capturedX = GameState.planetX[i];
                    GameState.capturedY = GameState.planetY[i];
                    GameState.capturedIndex = i;
                    // move the planet so the ship enters its orbit from the current heading
                    switch (GameState.direction) {
                        case 1: {
                            // Heading up: a planet within a fifth of its half-width of the ship's
                            // centre line goes above, one centred to the left goes left, and any
                            // other goes above.
                            if (GameState.shipX + GameState.shipWidth / 2 > GameState.planetX[i] + halfWidth - halfWidth / 5 && GameState.shipX + GameState.shipWidth / 2 < GameState.planetX[i] + halfWidth + halfWidth / 5) {
                                GameState.planetX[i] = GameState.shipX + GameState.shipWidth / 2 - halfWidth;
                                GameState.planetY[i] = GameState.shipY - halfWidth / 2 * 3 - halfWidth * 2;
                                break;
                            }
                            if (GameState.planetX[i] + halfWidth < GameState.shipX + GameState.shipWidth / 2) {
                                GameState.planetX[i] = GameState.shipX - halfWidth / 2 * 3 - halfWidth * 2;
                                GameState.planetY[i] = GameState.shipY + GameState.shipWidth / 2 - halfWidth;
                                break;
                            }
                            GameState.planetX[i] = GameState.shipX + GameState.shipWidth / 2 - halfWidth;
                            GameState.planetY[i] = GameState.shipY - halfWidth / 2 * 3 - halfWidth * 2;
                            break;
                        }
                        case 2:
                        case 3:
                        case 4: {
                            // Up-left headings: a planet centred above the ship's top goes above
                            // if it is not left of the ship and goes left if it is; any other
                            // planet goes below.
                            if (GameState.planetY[i] + halfWidth < GameState.shipY && GameState.planetX[i] + halfWidth >= GameState.shipX) {
                                GameState.planetX[i] = GameState.shipX + GameState.shipWidth / 2 - halfWidth;
                                GameState.planetY[i] = GameState.shipY - halfWidth / 2 * 3 - halfWidth * 2;
                                break;
                            }
                            if (GameState.planetY[i] + halfWidth < GameState.shipY && GameState.planetX[i] + halfWidth < GameState.shipX) {
                                GameState.planetX[i] = GameState.shipX - halfWidth / 2 * 3 - halfWidth * 2;
                                GameState.planetY[i] = GameState.shipY + GameState.shipWidth / 2 - halfWidth;
                                break;
                            }
                            GameState.planetX[i] = GameState.shipX + GameState.shipWidth / 2 - halfWidth;
                            GameState.planetY[i] = GameState.shipY + GameState.shipWidth + halfWidth / 2 * 3;
                            break;
                        }
                        case 5: {
                            // Heading left: an aligned planet goes left, one centred above the
                            // ship's centre goes below, and any other goes left.
                            if (GameState.shipY + GameState.shipWidth / 2 > GameState.planetY[i] + halfWidth - halfWidth / 5 && GameState.shipY + GameState.shipWidth / 2 < GameState.planetY[i] + halfWidth + halfWidth / 5) {
                                GameState.planetX[i] = GameState.shipX - halfWidth / 2 * 3 - halfWidth * 2;
                                GameState.planetY[i] = GameState.shipY + GameState.shipWidth / 2 - halfWidth;
                                break;
                            }
                            if (GameState.planetY[i] + halfWidth < GameState.shipY + GameState.shipWidth / 2) {
                                GameState.planetX[i] = GameState.shipX + GameState.shipWidth / 2 - halfWidth;
                                GameState.planetY[i] = GameState.shipY + GameState.shipWidth + halfWidth / 2 * 3;
                                break;
                            }
                            GameState.planetX[i] = GameState.shipX - halfWidth / 2 * 3 - halfWidth * 2;
                            GameState.planetY[i] = GameState.shipY + GameState.shipWidth / 2 - halfWidth;
                            break;
                        }
                        case 6:
                        case 7:
                        case 8: {
                            // Down-left headings: a planet above and to the left goes left, one
                            // level or below and to the left goes below, and one to the right goes
                            // right.
                            if (GameState.planetY[i] + halfWidth < GameState.shipY && GameState.planetX[i] + halfWidth <= GameState.shipX) {
                                GameState.planetX[i] = GameState.shipX - halfWidth / 2 * 3 - halfWidth * 2;
                                GameState.planetY[i] = GameState.shipY + GameState.shipWidth / 2 - halfWidth;
                                break;
                            }
                            if (GameState.planetY[i] + halfWidth >= GameState.shipY && GameState.planetX[i] + halfWidth <= GameState.shipX) {
                                GameState.planetX[i] = GameState.shipX + GameState.shipWidth / 2 - halfWidth;
                                GameState.planetY[i] = GameState.shipY + GameState.shipWidth + halfWidth / 2 * 3;
                                break;
                            }
                            GameState.planetX[i] = GameState.shipX + GameState.shipWidth + halfWidth / 2 * 3;
                            GameState.planetY[i] = GameState.shipY - GameState.shipWidth / 2 - halfWidth;
                            break;
                        }
                        case 9: {
                            // Heading down: an aligned planet goes below, one centred above the
                            // ship's centre goes right, and any other goes below.
                            if (GameState.shipX + GameState.shipWidth / 2 > GameState.planetX[i] + halfWidth - halfWidth / 5 && GameState.shipX + GameState.shipWidth / 2 < GameState.planetX[i] + halfWidth + halfWidth / 5) {
                                GameState.planetX[i] = GameState.shipX + GameState.shipWidth / 2 - halfWidth;
                                GameState.planetY[i] = GameState.shipY + GameState.shipWidth + halfWidth / 2 * 3;
                                break;
                            }
                            if (GameState.planetY[i] + halfWidth < GameState.shipY + GameState.shipWidth / 2) {
                                GameState.planetX[i] = GameState.shipX + GameState.shipWidth + halfWidth / 2 * 3;
                                GameState.planetY[i] = GameState.shipY - GameState.shipWidth / 2 - halfWidth;
                                break;
                            }
                            GameState.planetX[i] = GameState.shipX + GameState.shipWidth / 2 - halfWidth;
                            GameState.planetY[i] = GameState.shipY + GameState.shipWidth + halfWidth / 2 * 3;
                            break;
                        }
                        case 10:
                        case 11:
                        case 12: {
                            // Down-right headings: a planet lower and to the left goes below, any
                            // other lower planet goes right, and a higher one goes above.
                            if (GameState.planetY[i] + halfWidth > GameState.shipY && GameState.planetX[i] + halfWidth <= GameState.shipX) {
                                GameState.planetX[i] = GameState.shipX + GameState.shipWidth / 2 - halfWidth;
                                GameState.planetY[i] = GameState.shipY + GameState.shipWidth + halfWidth / 2 * 3;
                                break;
                            }
                            if (GameState.planetY[i] + halfWidth > GameState.shipY) {
                                GameState.planetX[i] = GameState.shipX + GameState.shipWidth + halfWidth / 2 * 3;
                                GameState.planetY[i] = GameState.shipY - GameState.shipWidth / 2 - halfWidth;
                                break;
                            }
                            GameState.planetX[i] = GameState.shipX + GameState.shipWidth / 2 - halfWidth;
                            GameState.planetY[i] = GameState.shipY - halfWidth / 2 * 3 - halfWidth * 2;
                            break;
                        }
                        case 13: {
                            // Heading right: an aligned planet goes right, one centred left of the
                            // ship's centre goes above, and any other goes right.
                            if (GameState.shipY + GameState.shipWidth / 2 > GameState.planetY[i] + halfWidth - halfWidth / 5 && GameState.shipY + GameState.shipWidth / 2 < GameState.planetY[i] + halfWidth + halfWidth / 5) {
                                GameState.planetX[i] = GameState.shipX + GameState.shipWidth + halfWidth / 2 * 3;
                                GameState.planetY[i] = GameState.shipY - GameState.shipWidth / 2 - halfWidth;
                                break;
                            }
                            if (GameState.planetX[i] + halfWidth < GameState.shipX + GameState.shipWidth / 2) {
                                GameState.planetX[i] = GameState.shipX + GameState.shipWidth / 2 - halfWidth;
                                GameState.planetY[i] = GameState.shipY - halfWidth / 2 * 3 - halfWidth * 2;
                                break;
                            }
                            GameState.planetX[i] = GameState.shipX + GameState.shipWidth + halfWidth / 2 * 3;
                            GameState.planetY[i] = GameState.shipY - GameState.shipWidth / 2 - halfWidth;
                            break;
                        }
                        case 14:
                        case 15:
                        case 16: {
                            // Up-right headings: a planet level or lower and not to the left goes
                            // right, a higher one not to the left goes above, and one to the left
                            // goes left.
                            if (GameState.planetY[i] + halfWidth >= GameState.shipY && GameState.planetX[i] + halfWidth >= GameState.shipX) {
                                GameState.planetX[i] = GameState.shipX + GameState.shipWidth + halfWidth / 2 * 3;
                                GameState.planetY[i] = GameState.shipY - GameState.shipWidth / 2 - halfWidth;
                                break;
                            }
                            if (GameState.planetY[i] + halfWidth < GameState.shipY && GameState.planetX[i] + halfWidth >= GameState.shipX) {
                                GameState.planetX[i] = GameState.shipX + GameState.shipWidth / 2 - halfWidth;
                                GameState.planetY[i] = GameState.shipY - halfWidth / 2 * 3 - halfWidth * 2;
                                break;
                            }
                            GameState.planetX[i] = GameState.shipX - halfWidth / 2 * 3 - halfWidth * 2;
                            GameState.planetY[i] = GameState.shipY + GameState.shipWidth / 2 - halfWidth;
                            break;
                        }
                    }
                    // Entering orbit: speed 0 stops moveWorld shifting the earth, and orbitStep 0
                    // lets the orbit code start a fresh revolution on this same update. direction
                    // 0 leaves the exit heading unset until chooseExitDirection picks one.
                    GameState.orbiting = true;
                    GameState.speed = 0;
                    GameState.orbitStep = 0;
                    GameCanvas.inputTicks = 0;
                    // The orbit centre is copied from the relocated position, so moveWorld's later
                    // changes to planetX do not move it.
                    GameState.orbitPlanetSprite = GameState.planetSprite[i];
                    GameState.orbitPlanetX = GameState.planetX[i];
                    GameState.orbitPlanetY = GameState.planetY[i];
                    GameState.orbitPlanetIndex = i;
                    GameState.direction = 0;
                    return;
                }
                // near a planet: its gravity pulls it toward the ship
                if (GameState.planetX[i] + halfWidth - (halfWidth + halfWidth * 5) <= GameState.shipX + GameState.shipWidth / 2 + 5 && GameState.planetX[i] + halfWidth + (halfWidth + halfWidth * 5) >= GameState.shipX + 5 && GameState.planetY[i] + halfWidth - (halfWidth + halfWidth * 5) <= GameState.shipY + GameState.shipWidth / 2 + 5 && GameState.planetY[i] + halfWidth + (halfWidth + halfWidth * 5) >= GameState.shipY + 5 && GameState.cooldown <= -6) {
                    if (GameState.planetX[i] + halfWidth - (halfWidth + halfWidth * 7) <= GameState.shipX + GameState.shipWidth / 2 + 5 && GameState.planetX[i] + halfWidth - (halfWidth + halfWidth * 4) > GameState.shipX - halfWidth * 3 && GameState.planetY[i] + halfWidth - (halfWidth + halfWidth * 7) <= GameState.shipY + GameState.shipWidth / 2 + 5 && GameState.planetY[i] + halfWidth - (halfWidth + halfWidth * 4) > GameState.shipY - halfWidth * 3) {
                        GameState.planetX[i] -= 10;
                        GameState.planetY[i] -= 10;
                        ++GameState.speed;
                    }
                    else if (GameState.planetX[i] + halfWidth - (halfWidth + halfWidth * 7) <= GameState.shipX + GameState.shipWidth / 2 + 5 && GameState.planetX[i] + halfWidth - (halfWidth + halfWidth * 4) > GameState.shipX - halfWidth * 3 && GameState.planetY[i] + halfWidth + (halfWidth + halfWidth * 7) >= GameState.shipY - GameState.shipWidth / 2 + 5 && GameState.planetY[i] + halfWidth + (halfWidth + halfWidth * 4) < GameState.shipY + halfWidth * 3) {
                        GameState.planetX[i] -= 10;
                        GameState.planetY[i] += 10;
                        ++GameState.speed;
                    }
                    else if (GameState.planetX[i] + halfWidth + (halfWidth + halfWidth * 7) <= GameState.shipX - GameState.shipWidth / 2 + 5 && GameState.planetX[i] + halfWidth + (halfWidth + halfWidth * 4) > GameState.shipX + halfWidth * 3 && GameState.planetY[i] + halfWidth - (halfWidth + halfWidth * 7) <= GameState.shipY + GameState.shipWidth / 2 + 5 && GameState.planetY[i] + halfWidth - (halfWidth + halfWidth * 4) > GameState.shipY - halfWidth * 3) {
                        GameState.planetX[i] += 10;
                        GameState.planetY[i] -= 10;
                        ++GameState.speed;
                    }
                    else if (GameState.planetX[i] + halfWidth + (halfWidth + halfWidth * 7) <= GameState.shipX - GameState.shipWidth / 2 + 5 && GameState.planetX[i] + halfWidth + (halfWidth + halfWidth * 4) > GameState.shipX + halfWidth * 3 && GameState.planetY[i] + halfWidth + (halfWidth + halfWidth * 7) >= GameState.shipY - GameState.shipWidth / 2 + 5 && GameState.planetY[i] + halfWidth + (halfWidth + halfWidth * 4) < GameState.shipY + halfWidth * 3) {
                        GameState.planetX[i] += 10;
                        GameState.planetY[i] += 10;
                        ++GameState.speed;
                    }
                    else {
                        GameState.speed += 2;
                    }
                }
            }
        }
    }
    
    /**
     * Tests every meteor against a 60-pixel box at the screen centre. A hit starts the explosion,
     * knocks the ship along the meteor's diagonal at speed 15 and breaks any orbit. Every meteor
     * is checked, so with two hits in one update the later one sets the explosion point.
     */
    public static void checkMeteorHits() {
        for (int i = 0; i < 10; ++i) {
            // The x test uses meteorX + 15 and the y test uses the top edge: on a 240 by 320
            // screen, a hit needs meteorX from 75 to 135 and meteorY from 130 to 190.
            if (GameState.meteorX[i] + 15 >= GameCanvas.screenWidth / 2 - 30 && GameState.meteorX[i] + 15 <= GameCanvas.screenWidth / 2 + 30 && GameState.meteorY[i] >= GameCanvas.screenHeight / 2 - 30 && GameState.meteorY[i] <= GameCanvas.screenHeight / 2 + 30) {
                GameState.exploding = true;
                GameState.explosionStage = 3;
                GameState.explosionX = GameState.meteorX[i];
                GameState.explosionY = GameState.meteorY[i];
                // The heading matches the meteor's own travel in moveMeteors: direction 0 moves
                // right and up, so the ship gets heading 15, step (3, -3).
                if (GameState.meteorDirection[i] == 0) {
                    GameState.direction = 15;
                }
                else if (GameState.meteorDirection[i] == 1) {
                    GameState.direction = 3;
                }
                else if (GameState.meteorDirection[i] == 2) {
                    GameState.direction = 7;
                }
                else if (GameState.meteorDirection[i] == 3) {
                    GameState.direction = 11;
                }
                // Breaking an orbit puts the captured planet back at its world-shifted pre-capture
                // spot. Cooldown 3 blocks capture until scrollBackground has counted it down three
                // times.
                if (GameState.orbiting) {
                    GameState.cooldown = 3;
                    GameState.orbiting = false;
                    GameState.orbitStep = 0;
                    GameState.planetX[GameState.capturedIndex] = GameState.capturedX;
                    GameState.planetY[GameState.capturedIndex] = GameState.capturedY;
                }
                GameState.speed = 15;
                // Parking the meteor at x 5000 takes it out of the hit box at once and makes the
                // next spawnObjects respawn it.
                GameState.meteorX[i] = 5000;
                if (StageController.sceneState != 3) {
                    MusicPlayer.play("earth_crash");
                }
            }
        }
        // The explosion advances once per update and is drawn from inside update, before paint
        // draws the rest of the scene over it.
        if (GameState.exploding) {
            playExplosion(GameState.explosionX, GameState.explosionY);
        }
    }
    
    /**
     * Arrival is when the ship's top-left lies within the earth sprite, with earthX between
     * -earthWidth and 0 and earthY between -earthHeight and 0. Setting finished together with
     * earthReached sends paint into its arrival branch, and speed 0 stops this frame's scroll.
     */
    public static void checkEarthReached() {
        if (GameState.earthX >= -GameState.earthWidth && GameState.earthX <= 0 && GameState.earthY >= -GameState.earthHeight && GameState.earthY <= 0) {
            GameState.finished = true;
            GameState.earthReached = true;
            GameState.speed = 0;
            // Ending the orbit returns moveWorld to plain translation for the arrival frames.
            if (GameState.orbiting) {
                GameState.cooldown = 2;
                GameState.orbiting = false;
                GameState.orbitStep = 0;
            }
        }
    }
    
    /**
     * orbitStep cycles from 1 to 16, one rotation step per frame. While the game is hidden the step freezes,
     * so the ship stays put while orbiting.
     */
    public static void advanceOrbit() {
        if (GameState.orbiting) {
            if (!Julta.hidden) {
                ++GameState.orbitStep;
            }
            if (GameState.orbitStep > 16) {
                GameState.orbitStep = 1;
            }
            // Once chooseExitDirection has set a heading, it turns one step per orbit step, the
            // same 22.5 degrees and the same turning sense as rotateAround. A heading that pointed
            // away from the planet therefore keeps doing so as the ship goes round.
            if (GameState.direction != 0) {
                ++GameState.direction;
                if (GameState.direction > 16) {
                    GameState.direction = 1;
                }
            }
            // Resetting the orbit point once per revolution discards the rounding drift left by 16
            // truncating rotations.
            if (GameState.orbitStep == 1) {
                GameState.orbitX = GameState.shipX;
                GameState.orbitY = GameState.shipY;
            }
        }
    }
    
    /**
     * Rotates the orbit point around the captured planet; it does nothing outside an orbit.
     */
    public static void orbit() {
        if (GameState.orbiting) {
            rotateAround(GameState.orbitPlanetX, GameState.orbitPlanetY, GameState.orbitPlanetSprite);
        }
    }
    
    /**
     * planetLeft and planetTop are the planet's top-left corner, and sprite sets the sprite whose
     * size defines its centre.
     */
    public static void rotateAround(final int planetLeft, final int planetTop, final int sprite) {
        // Converts the orbit point into an offset of the ship's centre from the planet's centre,
        // using half the sizes of both sprites.
        GameState.orbitX = GameState.orbitX + GameState.shipWidth / 2 - (planetLeft + GameCanvas.earthSprites.images[sprite].getWidth() / 2);
        GameState.orbitY = GameState.orbitY + GameState.shipHeight / 2 - (planetTop + GameCanvas.earthSprites.images[sprite].getHeight() / 2);
        // fixed-point rotation by 22.5 degrees (cos = 0.92388, sin = 0.38268)
        GameState.rotatedX = (92388 * GameState.orbitX + 38268 * GameState.orbitY) / 100000;
        // The vector (100, 0) becomes (92, -38). On screen, where y grows downward, the point
        // turns anticlockwise, the same sense as headings 1 to 16. The products stay within int
        // range while both offset parts are under 16,000.
        GameState.rotatedY = (-38268 * GameState.orbitX + 92388 * GameState.orbitY) / 100000;
        GameState.orbitX = GameState.rotatedX - GameState.shipWidth / 2 + (planetLeft + GameCanvas.earthSprites.images[sprite].getWidth() / 2);
        GameState.orbitY = GameState.rotatedY - GameState.shipHeight / 2 + (planetTop + GameCanvas.earthSprites.images[sprite].getHeight() / 2);
        // moveX/moveY become the full offset from the ship's fixed spot to its orbit position.
        // moveWorld adds this offset to the planet snapshot, so the world is drawn as if the ship
        // sat at the orbit point.
        GameState.moveX = GameState.shipX - GameState.orbitX;
        GameState.moveY = GameState.shipY - GameState.orbitY;
    }
    
    public static void scrollBackground() {
        if (GameState.orbiting) {
            // In orbit the offset follows the whole orbit offset instead of accumulating. Java's %
            // keeps the sign of the dividend, so moveX 70 gives -70 % 64 = -6.
            GameState.bgOffsetX = -GameState.moveX % 64;
            GameState.bgOffsetY = -GameState.moveY % 64;
        }
        else {
            // cooldown runs down only in free flight, so time spent orbiting does not use it up.
            --GameState.cooldown;
            if (GameState.speed > 1) {
                // speed above 1 is a boost that decays by one per frame. A boost of 15 scrolls 14
                // frames before speed settles at 1.
                GameState.bgOffsetX = (GameState.bgOffsetX + GameState.moveX * GameState.speed) % 64;
                GameState.bgOffsetY = (GameState.bgOffsetY + GameState.moveY * GameState.speed) % 64;
                --GameState.speed;
            }
            else {
                // Speeds 0 and 1 land here. The arrival frame, at speed 0, scrolls nothing and
                // then sets the cruising speed of 1.
                GameState.bgOffsetX = (GameState.bgOffsetX + GameState.moveX * GameState.speed) % 64;
                GameState.bgOffsetY = (GameState.bgOffsetY + GameState.moveY * GameState.speed) % 64;
                GameState.speed = 1;
            }
        }
    }
    
    public static void applyDirection() {
        // Table of 16 headings, each step about 4 pixels long: 1 is (0, -4), straight up, and the
        // sequence turns anticlockwise through diagonals such as (3, 3) and off-axis steps such as
        // (2, 4). Heading 0 matches no case, so the previous moveX/moveY stay in force; before the
        // first press both are 0 and the ship stands still.
        switch (GameState.direction) {
            case 1: {
                GameState.moveX = 0;
                GameState.moveY = -4;
                break;
            }
            case 2: {
                GameState.moveX = -2;
                GameState.moveY = -4;
                break;
            }
            case 3: {
                GameState.moveX = -3;
                GameState.moveY = -3;
                break;
            }
            case 4: {
                GameState.moveX = -4;
                GameState.moveY = -2;
                break;
            }
            case 5: {
                GameState.moveX = -4;
                GameState.moveY = 0;
                break;
            }
            case 6: {
                GameState.moveX = -4;
                GameState.moveY = 2;
                break;
            }
            case 7: {
                GameState.moveX = -3;
                GameState.moveY = 3;
                break;
            }
            case 8: {
                GameState.moveX = -2;
                GameState.moveY = 4;
                break;
            }
            case 9: {
                GameState.moveX = 0;
                GameState.moveY = 4;
                break;
            }
            case 10: {
                GameState.moveX = 2;
                GameState.moveY = 4;
                break;
            }
            case 11: {
                GameState.moveX = 3;
                GameState.moveY = 3;
                break;
            }
            case 12: {
                GameState.moveX = 4;
                GameState.moveY = 2;
                break;
            }
            case 13: {
                GameState.moveX = 4;
                GameState.moveY = 0;
                break;
            }
            case 14: {
                GameState.moveX = 4;
                GameState.moveY = -2;
                break;
            }
            case 15: {
                GameState.moveX = 3;
                GameState.moveY = -3;
                break;
            }
            case 16: {
                GameState.moveX = 2;
                GameState.moveY = -4;
                break;
            }
        }
    }
    
    /**
     * Shifts the earth, meteors and planets for one update. In free flight each object moves by
     * -move * speed, so heading 13, step (4, 0), at speed 14 moves everything 56 pixels left. In
     * orbit speed is 0, so the earth does not move, meteors are not shifted, and planets are
     * placed from their snapshot plus the orbit offset.
     */
    public static void moveWorld() {
        GameState.earthX -= GameState.moveX * GameState.speed;
        GameState.earthY -= GameState.moveY * GameState.speed;
        // earthScreenX/earthScreenY turn the ship-relative offset into the drawing position.
        GameState.earthScreenX = GameState.earthX + GameState.shipX;
        GameState.earthScreenY = GameState.earthY + GameState.shipY;
        if (!GameState.orbiting) {
            for (int i = 0; i < 10; ++i) {
                GameState.meteorX[i] -= GameState.moveX * GameState.speed;
                GameState.meteorY[i] -= GameState.moveY * GameState.speed;
            }
        }
        for (int j = 0; j < 40; ++j) {
            if (GameState.orbiting) {
                // Covers an orbit whose step is still 0, which happens when advanceOrbit skipped
                // its increment because Julta.hidden was set.
                if (GameState.orbitStep == 0) {
                    GameState.orbitStep = 1;
                }
                // At the start of each revolution every planet, and the captured planet's home
                // spot, is snapshotted.
                if (GameState.orbitStep == 1) {
                    GameState.savedPlanetX[j] = GameState.planetX[j];
                    GameState.savedPlanetY[j] = GameState.planetY[j];
                    if (j == GameState.capturedIndex) {
                        GameState.savedCapturedX = GameState.capturedX;
                        GameState.savedCapturedY = GameState.capturedY;
                    }
                }
                // Positions are rebuilt from the snapshot each frame rather than accumulated,
                // because moveX here holds the whole offset.
                GameState.planetX[j] = GameState.savedPlanetX[j] + GameState.moveX;
                GameState.planetY[j] = GameState.savedPlanetY[j] + GameState.moveY;
                if (j == GameState.capturedIndex) {
                    GameState.capturedX = GameState.savedCapturedX + GameState.moveX;
                    GameState.capturedY = GameState.savedCapturedY + GameState.moveY;
                }
                // At step 16 the revolution is complete: planets go back to the snapshot and the
                // offset is zeroed, so the next revolution snapshots the same places.
                if (GameState.orbitStep == 16) {
                    GameState.planetX[j] = GameState.savedPlanetX[j];
                    GameState.planetY[j] = GameState.savedPlanetY[j];
                    GameState.moveX = 0;
                    GameState.moveY = 0;
                    if (j == GameState.capturedIndex) {
                        GameState.capturedX = GameState.savedCapturedX;
                        GameState.capturedY = GameState.savedCapturedY;
                    }
                }
                // The exit heading is recomputed once per update, when the loop reaches the
                // orbited planet, after its new position has been set.
                if (j == GameState.orbitPlanetIndex) {
                    chooseExitDirection();
                }
            }
            else {
                GameState.planetX[j] -= GameState.moveX * GameState.speed;
                GameState.planetY[j] -= GameState.moveY * GameState.speed;
            }
        }
    }
    
    /**
     * Picks a release heading pointing away from the orbited planet whenever the planet's centre
     * is nearly straight above, below, left or right of the screen centre. Between those windows,
     * advanceOrbit keeps turning the existing heading.
     */
    public static void chooseExitDirection() {
        final int centerX = GameCanvas.screenWidth / 2;
        final int centerY = GameCanvas.screenHeight / 2;
        // hudX/hudY hold the planet's centre here; drawRadar and drawHud overwrite them later in
        // the frame.
        GameState.hudX = GameState.planetX[GameState.orbitPlanetIndex] + GameCanvas.earthSprites.images[GameState.planetSprite[GameState.orbitPlanetIndex]].getWidth() / 2;
        GameState.hudY = GameState.planetY[GameState.orbitPlanetIndex] + GameCanvas.earthSprites.images[GameState.planetSprite[GameState.orbitPlanetIndex]].getHeight() / 2;
        // A window holds while dx * 4 / dy truncates to 0, roughly when |dx| is under a quarter of
        // |dy|: dx 10 with dy 50 gives 40 / 50 = 0 and matches, while dx 13 gives 52 / 50 = 1 and
        // does not. The sign test runs first, so no division by zero is reached.
        if (centerY - GameState.hudY > 0 && (centerX - GameState.hudX) * 4 / (centerY - GameState.hudY) > -1 && (centerX - GameState.hudX) * 4 / (centerY - GameState.hudY) < 1) {
            GameState.direction = 9;
        }
        else if (centerY - GameState.hudY < 0 && (centerX - GameState.hudX) * 4 / (centerY - GameState.hudY) > -1 && (centerX - GameState.hudX) * 4 / (centerY - GameState.hudY) < 1) {
            GameState.direction = 1;
        }
        else if (centerX - GameState.hudX > 0 && (centerY - GameState.hudY) * 4 / (centerX - GameState.hudX) > -1 && (centerY - GameState.hudY) * 4 / (centerX - GameState.hudX) < 1) {
            GameState.direction = 13;
        }
        else if (centerX - GameState.hudX < 0 && (centerY - GameState.hudY) * 4 / (centerX - GameState.hudX) > -1 && (centerY - GameState.hudY) * 4 / (centerX - GameState.hudX) < 1) {
            GameState.direction = 5;
        }
        // Cooldown 2 is reapplied on every orbit frame once a heading exists, so a release made
        // after a heading was chosen starts free flight from 2.
        if (GameState.direction != 0) {
            GameState.cooldown = 2;
        }
    }
    
    /**
     * Moves each meteor along its fixed diagonal at its own pace, apart from the world shift: 40,
     * 20, 30 and 35 pixels per axis for directions 0 to 3. A direction-0 meteor starting at x
     * -2000 passes the 2000 limit after just over 100 updates.
     */
    public static void moveMeteors() {
        for (int i = 0; i < 10; ++i) {
            if (GameState.meteorDirection[i] == 0) {
                GameState.meteorX[i] += 40;
                GameState.meteorY[i] -= 40;
            }
            else if (GameState.meteorDirection[i] == 1) {
                GameState.meteorX[i] -= 20;
                GameState.meteorY[i] -= 20;
            }
            else if (GameState.meteorDirection[i] == 2) {
                GameState.meteorX[i] -= 30;
                GameState.meteorY[i] += 30;
            }
            if (GameState.meteorDirection[i] == 3) {
                GameState.meteorX[i] += 35;
                GameState.meteorY[i] += 35;
            }
        }
    }
    
    /**
     * Draws one frame and, in playing phases, runs update() as part of drawing, so the game
     * advances once per paint. The branch is chosen from finished, earthReached and landed: start
     * intro and play, approach to the earth, landing, time-out animation and game-over menu. While
     * flightPaused is set, updateMenuSelection replaces update and the pause menu is drawn last,
     * over everything.
     */
    public static void paint() {
        drawBackground();
        if (GameState.finished) {
            if (GameState.earthReached) {
                if (GameState.landed) {
                    if (StageController.flightPaused) {
                        StageController.updateMenuSelection();
                    }
                    else {
                        update();
                    }
                    PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.earthScreenX, GameState.earthScreenY, 2);
                    // Only the first landing frame still draws the ship; drawLanding drops
                    // landingTimer below 5 on that frame, and its animation takes the ship's
                    // place.
                    if (GameState.landingTimer >= 5) {
                        drawShip();
                    }
                    drawLanding();
                    // As soon as drawLanding reaches 0, in that same frame, the closing sequence
                    // and its sound start. Values 0 to -19 keep drawing it, and landingTimer does
                    // not step while paused.
                    if (GameState.landingTimer <= 0 && GameState.landingTimer > -20) {
                        if (GameState.landingTimer == 0) {
                            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.fireSprites, 0, true, 1);
                            if (StageController.sceneState != 3) {
                                MusicPlayer.play("earth_ok");
                            }
                        }
                        StageController.drawSprite(GameCanvas.gridAnims[0][0], GameCanvas.fireSprites, 0, 0, 0, 1);
                        if (!StageController.flightPaused) {
                            --GameState.landingTimer;
                        }
                    }
                    else if (GameState.landingTimer < 0 && GameCanvas.gridAnims[0][0].repeatCount == 1) {
                        // Only a landingTimer of -20 reaches here, since it stops stepping there,
                        // and the hand-off also waits for the sequence's repeatCount to read 1.
                        // arrivalSeen decides between pendingState 6 and pendingState 7.
                        MenuScreen.checkAchievement(1);
                        if (MenuScreen.arrivalSeen == 0) {
                            GameCanvas.pendingState = 6;
                        }
                        else {
                            GameCanvas.pendingState = 7;
                            StageController.loadingShown = true;
                        }
                    }
                }
                else {
                    // The approach runs update's arrival pipeline, which eases the earth onto the
                    // ship until landed is set.
                    if (StageController.flightPaused) {
                        StageController.updateMenuSelection();
                    }
                    else {
                        update();
                    }
                    if (!GameState.earthReached) {
                        drawPlanets();
                        drawShip();
                        drawMeteors();
                        drawRadar();
                        drawHud();
                    }
                    else {
                        PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.earthScreenX, GameState.earthScreenY, 2);
                        drawShip();
                        drawRadar();
                        drawHud();
                    }
                }
            }
            else if (GameState.failTimer > 0) {
                // Time-out, meaning finished without earthReached. failTimer steps from 5 to 0,
                // starting the failure sequence on the first frame; update no longer runs, so the
                // world stops moving.
                --GameState.failTimer;
                if (GameState.failTimer == 4) {
                    PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][3], GameCanvas.gameCommonSprites, 3, true, 1);
                }
                StageController.drawSprite(GameCanvas.gridAnims[0][3], GameCanvas.gameCommonSprites, 0, 40, 3, 1);
            }
            else {
                // With failTimer spent, every frame keeps gameOverMenu set and counts
                // gameOverTimer down without a floor; only the value 3 starts the sequence.
                GameState.gameOverMenu = true;
                --GameState.gameOverTimer;
                if (GameState.gameOverTimer == 3) {
                    PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][3], GameCanvas.gameCommonSprites, 4, true, 96);
                }
                StageController.drawSprite(GameCanvas.gridAnims[0][3], GameCanvas.gameCommonSprites, 0, 40, 4, 96);
                // The current choice is drawn with the bold or red call, and its colour is swapped
                // with the other option's; any value other than 0 or 1 draws neither.
                switch (GameState.menuSelection) {
                    case 0: {
                        DrawUtil.drawBoldText("\u91cd\u65b0\u5f00\u59cb", 40, GameCanvas.screenHeight - 40, 16777215);
                        DrawUtil.drawRightText("\u53bb\u7814\u7a76\u5ba4", GameCanvas.screenWidth - 40, GameCanvas.screenHeight - 40, 5592405);
                        break;
                    }
                    case 1: {
                        DrawUtil.drawText("\u91cd\u65b0\u5f00\u59cb", 40, GameCanvas.screenHeight - 40, 5592405);
                        DrawUtil.drawRedText("\u53bb\u7814\u7a76\u5ba4", GameCanvas.screenWidth - 40, GameCanvas.screenHeight - 40, 16777215);
                        break;
                    }
                }
            }
        }
        else {
            // drawStart plays four intro frames. On the fifth paint it clears starting, and update
            // runs in that same frame.
            drawStart();
            if (!GameState.starting) {
                if (StageController.flightPaused) {
                    StageController.updateMenuSelection();
                }
                else {
                    update();
                }
                // earthReached can turn true inside this update; for that frame only the earth,
                // ship, radar and HUD are drawn.
                if (!GameState.earthReached) {
                    drawPlanets();
                    drawShip();
                    drawMeteors();
                    drawRadar();
                    drawHud();
                }
                else {
                    PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.earthScreenX, GameState.earthScreenY, 2);
                    drawShip();
                    drawRadar();
                    drawHud();
                }
            }
        }
        if (StageController.flightPaused) {
            StageController.drawPauseMenu();
        }
    }
    
    /**
     * Plays the touchdown animation at the ship's centre for five frames, counting landingTimer
     * from 5 to 0 and starting the sequence on the first frame.
     */
    public static void drawLanding() {
        if (GameState.landingTimer > 0) {
            if (GameState.landingTimer == 5) {
                PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][2], GameCanvas.earthSprites, 35, true, 1);
            }
            --GameState.landingTimer;
            StageController.drawSprite(GameCanvas.gridAnims[0][2], GameCanvas.earthSprites, GameState.shipX + GameState.shipWidth / 2, GameState.shipY + GameState.shipHeight / 2, 35, 1);
        }
    }
    
    /**
     * Counts startTimer from 4 to 0, starting the intro sequence and its sound on the first frame,
     * then clears starting on the next call.
     */
    public static void drawStart() {
        if (GameState.startTimer > 0) {
            if (GameState.startTimer == 4) {
                PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.gameCommonSprites, 2, true, 1);
                MusicPlayer.play("start");
            }
            StageController.drawSprite(GameCanvas.gridAnims[0][0], GameCanvas.gameCommonSprites, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 2, 1);
            --GameState.startTimer;
        }
        else {
            GameState.starting = false;
        }
    }
    
    /**
     * Steps one frame per call from 109 to 112 and skips drawing 110, so a hit shows three frames
     * over four calls and the fifth call ends the explosion. explosionStage 3 forces a restart at
     * 109, so a new hit mid-explosion starts the animation over.
     */
    public static void playExplosion(final int x, final int y) {
        if (GameState.explosionFrame < 113) {
            if (GameState.explosionStage == 3) {
                GameState.explosionFrame = 109;
                --GameState.explosionStage;
            }
            if (GameState.explosionFrame != 110) {
                PzxSpriteLoader.drawFrame(GameCanvas.earthSprites, x, y, GameState.explosionFrame);
            }
            ++GameState.explosionFrame;
        }
        else {
            GameState.explosionFrame = 109;
            GameState.exploding = false;
        }
    }
    
    /**
     * tick % 2 alternates frames 0 and 1 of spaceSprites on each counted tick. The negated offset
     * moves the backdrop the same way as the world objects.
     */
    public static void drawBackground() {
        PzxSpriteLoader.drawFrame(GameCanvas.spaceSprites, -GameState.bgOffsetX, -GameState.bgOffsetY, GameState.tick % 2);
    }
    
    /**
     * Draws the earth first so planets overlap it, then marks the orbited planet with a ring
     * placed halfWidth * 3 / 2 up and left of it. Here the multiplication comes first, so
     * halfWidth 21 gives 31, one more than capture's halfWidth / 2 * 3.
     */
    public static void drawPlanets() {
        PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.earthScreenX, GameState.earthScreenY, 2);
        for (int i = 0; i < 40; ++i) {
            PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.planetX[i], GameState.planetY[i], GameState.planetSprite[i]);
            if (GameState.orbitPlanetIndex == i && GameState.orbiting) {
                final int halfWidth = GameCanvas.earthSprites.images[GameState.planetSprite[i]].getWidth() / 2;
                DrawUtil.setColor(11184810);
                if (GameState.planetSprite[i] == 11) {
                    PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.planetX[i] - halfWidth * 3 / 2, GameState.planetY[i] - halfWidth * 3 / 2, 54);
                }
                else {
                    PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.planetX[i] - halfWidth * 3 / 2, GameState.planetY[i] - halfWidth * 3 / 2, 55);
                }
            }
        }
    }
    
    /**
     * Draws the fixed ship, and outside an orbit the wheel with its cycling pointer, then the
     * heading sprite over the wheel while the ship moves. The frame index (direction + 7) % 16 + 2
     * maps heading 9 to frame 2 and heading 1 to frame 10, spanning 2 to 17; the cruise sequence
     * uses the same mapping starting from 19.
     */
    public static void drawShip() {
        // wheelX and wheelY are recomputed every frame because drawPointer and the boost/cruise
        // sequence use them as anchors.
        GameState.wheelX = (GameCanvas.screenWidth - GameCanvas.earthSprites.images[9].getWidth()) / 2;
        GameState.wheelY = (GameCanvas.screenHeight - GameCanvas.earthSprites.images[9].getHeight()) / 2;
        PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.shipX, GameState.shipY, 1);
        if (!GameState.orbiting) {
            PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.wheelX, GameState.wheelY, 9);
            drawPointer(GameState.wheelX, GameState.wheelY + 61);
        }
        if (GameState.boostTimer > 0 && !GameState.energyDepleted) {
            --GameState.boostTimer;
        }
        // No heading sprite is drawn while orbiting or exploding, or before any heading has moved
        // the ship.
        if (!GameState.orbiting && !GameState.exploding && (GameState.moveX != 0 || GameState.moveY != 0)) {
            if (GameState.boostPlaying) {
                StageController.drawSprite(GameCanvas.hintAnim, GameCanvas.earthSprites, GameState.wheelX, GameState.wheelY, (GameState.direction + 7) % 16 + 2, 1);
            }
            else {
                StageController.drawSprite(GameCanvas.hintAnim, GameCanvas.earthSprites, GameState.wheelX, GameState.wheelY, (GameState.direction + 7) % 16 + 19, 96);
            }
        }
        // When the one-shot boost sequence reports repeatCount 1, the cruise sequence for the same
        // heading replaces it, started with 96 instead of 1 as its last argument.
        if (GameState.boostPlaying && GameCanvas.hintAnim.repeatCount == 1) {
            PzxSpriteLoader.startSequence(GameCanvas.hintAnim, GameCanvas.earthSprites, (GameState.direction + 7) % 16 + 19, true, 96);
            GameState.boostPlaying = false;
        }
    }
    
    /**
     * Draws the current pointer frame and advances it from 4 to 19 and back to 4, one step per
     * unpaused call. A press picks whichever heading frame is showing, and pausing holds it.
     */
    public static void drawPointer(final int x, final int y) {
        PzxSpriteLoader.drawFrame(GameCanvas.earthSprites, x, y, GameState.pointerFrame);
        if (!StageController.flightPaused) {
            ++GameState.pointerFrame;
            if (GameState.pointerFrame > 19) {
                GameState.pointerFrame = 4;
            }
        }
    }
    
    /**
     * All ten meteors are drawn every frame, whether active or not and however far off screen.
     */
    public static void drawMeteors() {
        for (int i = 0; i < 10; ++i) {
            PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.meteorX[i], GameState.meteorY[i], 13);
        }
    }
    
    /**
     * Draws the countdown, the energy bar and its fill. It also ends a timed-out run and sets
     * energy depletion, so both depend on the HUD being drawn each frame.
     */
    public static void drawHud() {
        // timeLeft 0 sets finished while earthReached is false, so the next paint takes the
        // time-out branch.
        if (GameState.timeLeft == 0) {
            GameState.finished = true;
        }
        else if (GameState.timeLeft / 10 > 0) {
            // Digit frames start at 47 in gameCommonSprites. Two digits are drawn around the screen centre,
            // e.g. 37 draws frames 50 and 54.
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, GameCanvas.screenWidth / 2 - GameCanvas.gameCommonSprites.images[47].getWidth(), ScreenLayout.margin, 47 + GameState.timeLeft / 10);
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, GameCanvas.screenWidth / 2 + 1, ScreenLayout.margin, 47 + GameState.timeLeft % 10);
        }
        else {
            // A single digit is centred using the width of digit frame 47.
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, (GameCanvas.screenWidth - GameCanvas.gameCommonSprites.images[47].getWidth()) / 2, ScreenLayout.margin, 47 + GameState.timeLeft % 10);
        }
        GameState.hudX = ScreenLayout.margin;
        GameState.hudY = ScreenLayout.margin;
        drawEnergyBar();
        // While energy is depleted, the warning overlay blinks, drawn on even ticks only.
        if (GameState.energyDepleted && GameState.tick % 2 == 0) {
            drawEnergyWarning();
        }
        // Depletion is decided here in drawing rather than in update, from any energy at or below
        // 0. When update ran earlier in this paint, its +2 has already applied, so energy left at
        // -10 by a press reads -8 here.
        if (GameState.energy <= 0) {
            GameState.energyDepleted = true;
        }
        // One fill sprite is drawn per energy unit, stacked upward from the bar's bottom by height
        // * 30 / 120 per unit, so 120 units span 30 sprite heights; with height 4, each unit rises
        // 1 pixel. Energy of 0 or less draws no fill.
        for (int i = 0; i < GameState.energy; ++i) {
            PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameCanvas.screenWidth - GameCanvas.earthSprites.images[43].getWidth() * 2, GameCanvas.screenHeight / 2 + GameCanvas.earthSprites.images[43].getHeight() * 15 - i * GameCanvas.earthSprites.images[43].getHeight() * 30 / 120 - ScreenLayout.margin * 3, 47);
        }
    }
    
    /**
     * Draws the empty bar two sprite widths in from the right edge: cap 43 at 16 heights above the
     * centre, cap 44 at 16 below, and 31 middle pieces between, everything raised by three
     * margins.
     */
    public static void drawEnergyBar() {
        PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameCanvas.screenWidth - GameCanvas.earthSprites.images[43].getWidth() * 2, GameCanvas.screenHeight / 2 - GameCanvas.earthSprites.images[43].getHeight() * 16 - ScreenLayout.margin * 3, 43);
        PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameCanvas.screenWidth - GameCanvas.earthSprites.images[43].getWidth() * 2, GameCanvas.screenHeight / 2 + GameCanvas.earthSprites.images[43].getHeight() * 16 - ScreenLayout.margin * 3, 44);
        for (int i = 0; i < 31; ++i) {
            PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameCanvas.screenWidth - GameCanvas.earthSprites.images[43].getWidth() * 2, GameCanvas.screenHeight / 2 - GameCanvas.earthSprites.images[43].getHeight() * (15 - i) - ScreenLayout.margin * 3, 45);
        }
    }
    
    /**
     * Redraws the same 31 middle pieces with sprite 46. drawHud draws the fill after this, so the
     * fill stays visible over the warning.
     */
    public static void drawEnergyWarning() {
        for (int i = 0; i < 31; ++i) {
            PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameCanvas.screenWidth - GameCanvas.earthSprites.images[43].getWidth() * 2, GameCanvas.screenHeight / 2 - GameCanvas.earthSprites.images[43].getHeight() * (15 - i) - ScreenLayout.margin * 3, 46);
        }
    }
    
    /**
     * Places the radar panel in the bottom-right corner, inset by the margin, and plots objects
     * within 600 of the screen centre at 1/30 scale around the panel centre. A planet centred 300
     * right of the screen centre appears 10 pixels right of the panel centre.
     */
    public static void drawRadar() {
        GameState.hudX = GameCanvas.screenWidth - ScreenLayout.margin - GameCanvas.earthSprites.images[0].getWidth();
        GameState.hudY = GameCanvas.screenHeight - ScreenLayout.margin - GameCanvas.earthSprites.images[0].getHeight();
        PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.hudX, GameState.hudY, 0);
        if (GameState.earthX + GameState.earthWidth / 2 > GameCanvas.screenWidth / 2 - 600 && GameState.earthX + GameState.earthWidth / 2 < GameCanvas.screenWidth / 2 + 600 && GameState.earthY + GameState.earthWidth / 2 > GameCanvas.screenHeight / 2 - 600 && GameState.earthY + GameState.earthWidth / 2 < GameCanvas.screenHeight / 2 + 600) {
            PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.hudX + GameCanvas.earthSprites.images[0].getWidth() / 2 + (GameState.earthX + GameState.earthWidth / 2 - GameCanvas.screenWidth / 2) / 30 - GameCanvas.earthSprites.images[5].getWidth() / 2, GameState.hudY + GameCanvas.earthSprites.images[0].getHeight() / 2 + (GameState.earthY + GameState.earthHeight / 2 - GameCanvas.screenHeight / 2) / 30 - GameCanvas.earthSprites.images[5].getHeight() / 2, 6);
        }
        for (int i = 0; i < 10; ++i) {
            if (GameState.meteorX[i] + GameState.meteorWidth / 2 > GameCanvas.screenWidth / 2 - 590 && GameState.meteorX[i] + GameState.meteorWidth / 2 < GameCanvas.screenWidth / 2 + 610 && GameState.meteorY[i] + GameState.meteorWidth / 2 > GameCanvas.screenHeight / 2 - 590 && GameState.meteorY[i] + GameState.meteorWidth / 2 < GameCanvas.screenHeight / 2 + 610) {
                PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.hudX + GameCanvas.earthSprites.images[0].getWidth() / 2 + (GameState.meteorX[i] + GameState.meteorWidth / 2 - GameCanvas.screenWidth / 2) / 30 - GameCanvas.earthSprites.images[5].getWidth() / 2, GameState.hudY + GameCanvas.earthSprites.images[0].getHeight() / 2 + (GameState.meteorY[i] + GameState.meteorHeight / 2 - GameCanvas.screenHeight / 2) / 30 - GameCanvas.earthSprites.images[5].getHeight() / 2, 7);
            }
        }
        // planetHalfWidth is recomputed for each planet from its own sprite before the window
        // test.
        for (int j = 0; j < 40; ++j) {
            GameState.planetHalfWidth = GameCanvas.earthSprites.images[GameState.planetSprite[j]].getWidth() / 2;
            if (GameState.planetX[j] + GameState.planetHalfWidth > GameCanvas.screenWidth / 2 - 600 && GameState.planetX[j] + GameState.planetHalfWidth < GameCanvas.screenWidth / 2 + 600 && GameState.planetY[j] + GameState.planetHalfWidth > GameCanvas.screenHeight / 2 - 600 && GameState.planetY[j] + GameState.planetHalfWidth < GameCanvas.screenHeight / 2 + 600) {
                PzxSpriteLoader.drawImage(GameCanvas.earthSprites, GameState.hudX + GameCanvas.earthSprites.images[0].getWidth() / 2 + (GameState.planetX[j] + GameCanvas.earthSprites.images[GameState.planetSprite[j]].getWidth() / 2 - GameCanvas.screenWidth / 2) / 30 - GameCanvas.earthSprites.images[8].getWidth() / 2, GameState.hudY + GameCanvas.earthSprites.images[0].getHeight() / 2 + (GameState.planetY[j] + GameCanvas.earthSprites.images[GameState.planetSprite[j]].getHeight() / 2 - GameCanvas.screenHeight / 2) / 30 - GameCanvas.earthSprites.images[8].getHeight() / 2, 5);
            }
        }
        // The sweep shows on 5 of every 10 ticks.
        if (GameState.tick % 10 < 5) {
            drawRadarSweep(GameState.hudX + GameCanvas.earthSprites.images[0].getWidth() / 2, GameState.hudY + GameCanvas.earthSprites.images[0].getHeight() / 2);
        }
        // The earth arrow stays on while timeLeft is 37 or more, and after that shows only while
        // timeLeft is a multiple of 10. drawEarthArrow relies on hudX/hudY still holding the
        // radar's corner.
        if (GameState.timeLeft >= 37) {
            drawEarthArrow();
        }
        else if (GameState.timeLeft % 10 == 0) {
            drawEarthArrow();
        }
    }
    
    /**
     * Draws frames 0 to 3, one per unpaused call. The call that finds 4 resets to 0 and draws it
     * without advancing, so frame 0 shows on two calls in a row.
     */
    public static void drawRadarSweep(final int x, final int y) {
        if (GameState.radarFrame < 4) {
            PzxSpriteLoader.drawFrame(GameCanvas.earthSprites, x, y, GameState.radarFrame);
            if (!StageController.flightPaused) {
                ++GameState.radarFrame;
            }
        }
        else {
            GameState.radarFrame = 0;
            PzxSpriteLoader.drawFrame(GameCanvas.earthSprites, x, y, GameState.radarFrame);
        }
    }
    
    /**
     * Picks one of eight arrow frames, drawn at the radar centre, from the signs of the earth's
     * offset. Within 50 of an axis counts as straight and is checked before the diagonals: 21 up,
     * 23 left, 25 down, 27 right, and 22, 24, 26, 28 for up-left, down-left, down-right and
     * up-right. An offset of (0, 0) matches none and draws no arrow.
     */
    public static void drawEarthArrow() {
        if (GameState.earthY < 0 && GameState.earthX >= -50 && GameState.earthX <= 50) {
            PzxSpriteLoader.drawFrame(GameCanvas.earthSprites, GameState.hudX + GameCanvas.earthSprites.images[0].getWidth() / 2, GameState.hudY + GameCanvas.earthSprites.images[0].getHeight() / 2, 21);
        }
        else if (GameState.earthX < 0 && GameState.earthY >= -50 && GameState.earthY <= 50) {
            PzxSpriteLoader.drawFrame(GameCanvas.earthSprites, GameState.hudX + GameCanvas.earthSprites.images[0].getWidth() / 2, GameState.hudY + GameCanvas.earthSprites.images[0].getHeight() / 2, 23);
        }
        else if (GameState.earthY > 0 && GameState.earthX >= -50 && GameState.earthX <= 50) {
            PzxSpriteLoader.drawFrame(GameCanvas.earthSprites, GameState.hudX + GameCanvas.earthSprites.images[0].getWidth() / 2, GameState.hudY + GameCanvas.earthSprites.images[0].getHeight() / 2, 25);
        }
        else if (GameState.earthX > 0 && GameState.earthY >= -50 && GameState.earthY <= 50) {
            PzxSpriteLoader.drawFrame(GameCanvas.earthSprites, GameState.hudX + GameCanvas.earthSprites.images[0].getWidth() / 2, GameState.hudY + GameCanvas.earthSprites.images[0].getHeight() / 2, 27);
        }
        else if (GameState.earthY < 0 && GameState.earthX < 0) {
            PzxSpriteLoader.drawFrame(GameCanvas.earthSprites, GameState.hudX + GameCanvas.earthSprites.images[0].getWidth() / 2, GameState.hudY + GameCanvas.earthSprites.images[0].getHeight() / 2, 22);
        }
        else if (GameState.earthX < 0 && GameState.earthY > 0) {
            PzxSpriteLoader.drawFrame(GameCanvas.earthSprites, GameState.hudX + GameCanvas.earthSprites.images[0].getWidth() / 2, GameState.hudY + GameCanvas.earthSprites.images[0].getHeight() / 2, 24);
        }
        else if (GameState.earthX > 0 && GameState.earthY > 0) {
            PzxSpriteLoader.drawFrame(GameCanvas.earthSprites, GameState.hudX + GameCanvas.earthSprites.images[0].getWidth() / 2, GameState.hudY + GameCanvas.earthSprites.images[0].getHeight() / 2, 26);
        }
        else if (GameState.earthX > 0 && GameState.earthY < 0) {
            PzxSpriteLoader.drawFrame(GameCanvas.earthSprites, GameState.hudX + GameCanvas.earthSprites.images[0].getWidth() / 2, GameState.hudY + GameCanvas.earthSprites.images[0].getHeight() / 2, 28);
        }
    }
    
    /**
     * Routes keys by state: while paused they go to the pause menu, and once the earth is reached
     * they are ignored. Otherwise key -6 pauses, keys -4 and -3 toggle the game-over choice, and
     * key -5 or 53 either confirms the game-over menu or acts on the ship.
     */
    public static void keyPressed(final int key) {
        if (StageController.flightPaused) {
            StageController.onMenuKey(key);
        }
        else if (!GameState.earthReached) {
            switch (key) {
                case -6: {
                    // Pausing needs failTimer still at 5 and the intro finished, so it is refused
                    // during the intro, the time-out animation and the game-over menu.
                    if (!StageController.flightPaused && GameState.failTimer == 5 && !GameState.starting) {
                        StageController.flightPaused = true;
                    }
                    break;
                }
                case -5:
                case 53: {
                    // The menu confirm breaks out before the energy code below, so it costs no
                    // energy.
                    if (GameState.gameOverMenu) {
                        if (GameState.menuSelection == 0) {
                            // Choice 0 restarts in place: the intro plays again and the earth and
                            // planets are re-rolled on the next update.
                            reset();
                        }
                        else {
                            GameCanvas.pendingState = 4;
                            MusicPlayer.play("menu_ok_press");
                            StageController.loadingShown = true;
                        }
                        break;
                    }
                    else {
                        // Any ship press cancels a running explosion at once.
                        GameState.exploding = false;
                        // A release keeps the heading built up during the orbit and boosts at
                        // speed 15. capturedX/capturedY moved with the world during the orbit, so
                        // the planet returns to its pre-capture place relative to the other
                        // planets.
                        if (GameState.orbiting) {
                            if (!GameState.energyDepleted) {
                                GameState.orbiting = false;
                                GameState.orbitStep = 0;
                                GameState.speed = 15;
                                MusicPlayer.play("wheel_ok");
                                GameState.planetX[GameState.capturedIndex] = GameState.capturedX;
                                GameState.planetY[GameState.capturedIndex] = GameState.capturedY;
                            }
                        }
                        else if (!GameState.energyDepleted) {
                            // pointerFrame 5 to 19 gives directions 1 to 15, and frame 4 gives 16.
                            GameState.direction = (GameState.pointerFrame + 11) % 16 + 1;
                            // Example: pointerFrame 10 gives (10 + 11) % 16 + 1 = 6, step (-4, 2);
                            // the boost of 15 then decays through scrollBackground.
                            GameState.speed = 15;
                            MusicPlayer.play("wheel_ok");
                        }
                    }
                    // Each flight press costs 50 energy even when it does nothing. Below 50, energy
                    // drops to -10, which forces depletion on the next HUD frame and a 30-update
                    // refill before the next boost.
                    if (GameState.energy < 50) {
                        GameState.energy = -10;
                    }
                    else {
                        GameState.energy -= 50;
                    }
                    // boostTimer has just been set to 4, so whether the boost sequence starts
                    // depends on energyDepleted as it stood before this press.
                    GameState.boostTimer = 4;
                    GameState.boostPointerFrame = GameState.pointerFrame;
                    if (GameState.boostTimer > 0 && !GameState.energyDepleted) {
                        // The one-shot sequence uses the same heading-to-frame mapping as
                        // drawShip, and boostPlaying tells drawShip to swap in the cruise loop
                        // when the sequence ends.
                        PzxSpriteLoader.startSequence(GameCanvas.hintAnim, GameCanvas.earthSprites, (GameState.direction + 7) % 16 + 2, true, 1);
                        GameState.boostPlaying = true;
                    }
                    break;
                }
                case -4:
                case -3: {
                    // Outside the game-over menu these keys do nothing; inside it, they flip the
                    // choice between 0 and 1.
                    if (GameState.gameOverMenu) {
                        if (GameState.menuSelection == 0) {
                            GameState.menuSelection = 1;
                            break;
                        }
                        GameState.menuSelection = 0;
                    }
                    break;
                }
            }
        }
    }
}
