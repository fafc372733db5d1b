/**
 * Runs a dodging stage in which up to three obstacles idle, one of them is picked to attack after
 * a random delay, and a jump while that attack is active switches the wave to a counter animation
 * instead of letting the attack kill the player. init builds the stage only while
 * StageController.obstacleReset is set, then clears that flag. update advances clouds, floors, the
 * wave, the obstacles, the attack timer, the jump counter and the player in that fixed order each
 * tick, and draw renders the background, obstacles and player. All state lives in static fields
 * shared with StageController, so later steps read values that earlier steps of the same tick have
 * just written, such as playerY from updateFloors.
 */
public class ObstacleStage {
	public static int level;
	public static int[] obstacleX;
	public static int[] obstacleY;
	public static int obstacleCount;
	public static int savedCount;
	public static boolean[] started;
	/**
	 * Idle variant per slot, with 0 meaning none is chosen; updateObstacles picks 1 to 3 and
	 * clears it again after a finished loop.
	 */
	public static int[] variant;
	public static int[] waitTicks;
	public static boolean attacking;
	public static int attackerIndex;
	public static int attackDelay;
	public static int attackTimer;
	/**
	 * Wave phase: 0 while obstacles idle and attack, 1 while the counter animation set by
	 * checkJumpAttack plays, 2 once it has looped; updateWave turns 2 back into 0 with no
	 * obstacles so a new wave spawns.
	 */
	public static int phase;
	/**
	 * Animation sequence index per obstacle slot, passed both to PzxSpriteLoader.startSequence and
	 * to drawSprite, so the two must agree.
	 */
	public static int[] sequence;
	public static boolean jumping;
	public static int jumpProgress;
	public static int floorY;
	public static int baseOffset;
	public static int playerY;
	public static int bottomY;
	public static int floorHeight;
	/**
	 * 0 until updateFloors picks a floor geometry for the level; any nonzero value keeps that
	 * geometry until init sets it back to 0.
	 */
	public static int layout;
	/**
	 * Landing shake counter: 1 on the landing tick, then 2 to 5 on the following ticks, and 0 when
	 * idle.
	 */
	public static int shakeStep;
	public static int[] start_x;
	public static int[] cloudY;
	public static int[] speed;
	public static int[] drift;
	public static boolean airPose;
	// Set to 1 by StageController.forcePerfect on a perfect dodge; nothing reads it.
	public static int rewardState;
	
	public static void init() {
		// Nothing is rebuilt unless the reset flag is set, so init does nothing on later calls
		// until the flag is set again.
		if (StageController.obstacleReset) {
			initClouds();
			ObstacleStage.shakeStep = 0;
			ObstacleStage.jumping = false;
			ObstacleStage.jumpProgress = 0;
			// layout must be 0 before updateFloors so that it picks baseOffset and floorHeight
			// anew; the obstacle rows below are computed from them.
			ObstacleStage.layout = 0;
			updateFloors();
			for (int i = 0; i < 3; ++i) {
				// Obstacles sit three floors below the floor origin, the same value as bottomY;
				// with layout 1 this is 31 - 250 + 450 = 231.
				ObstacleStage.obstacleY[i] = 31 + ObstacleStage.baseOffset + ObstacleStage.floorHeight * 3;
				ObstacleStage.started[i] = false;
				ObstacleStage.variant[i] = 0;
				ObstacleStage.waitTicks[i] = 0;
			}
			// spawnObstacles below replaces this count according to the level.
			ObstacleStage.obstacleCount = 1;
			ObstacleStage.phase = 0;
			ObstacleStage.obstacleX[0] = 120;
			ObstacleStage.obstacleX[1] = 80;
			ObstacleStage.obstacleX[2] = 160;
			// Slot 0 starts out marked as started, so it picks its idle variant on the first
			// update instead of waiting for its first loop to end.
			ObstacleStage.started[0] = true;
			ObstacleStage.attacking = false;
			ObstacleStage.attackerIndex = 0;
			ObstacleStage.attackTimer = 0;
			// The idle animations restart here, and resetPlayer then places the player at the
			// playerY that updateFloors has just computed.
			spawnObstacles();
			resetPlayer();
			StageController.obstacleReset = false;
		}
	}
	
	public static void update() {
		// updateFloors sets playerY before updatePlayer copies it, and running checkJumpAttack
		// after updateAttackTimer lets a jump be caught on the same tick an attack starts.
		moveClouds();
		updateFloors();
		updateWave();
		updateObstacles();
		updateAttackTimer();
		checkJumpAttack();
		updatePlayer();
	}
	
	public static void draw() {
		drawBackground();
		drawObstacles();
		drawPlayer();
		StageController.drawPerfectHint();
	}
	
	public static void initClouds() {
		for (int i = 0; i < 5; ++i) {
			ObstacleStage.start_x[i] = DrawUtil.randomInt(2) + 2;
			ObstacleStage.cloudY[i] = DrawUtil.randomInt(240);
			ObstacleStage.speed[i] = DrawUtil.randomInt(100);
			ObstacleStage.drift[i] = DrawUtil.randomInt(3) + 1;
		}
	}
	
	public static void resetPlayer() {
		// Starts the idle animation and clears airPose and animTicks, so updatePlayer starts the
		// jump pose again on the first jumping tick.
		StageController.startPlayerAnim(5, true, 96);
		ObstacleStage.airPose = false;
		StageController.animTicks = 0;
		StageController.playerX = GameCanvas.screenWidth / 2;
		StageController.playerY = ObstacleStage.playerY;
	}
	
	public static void moveClouds() {
		for (int i = 0; i < 5; ++i) {
			// A cloud whose position plus the cloud image width falls below 0 has fully passed the
			// edge, so it re-enters at 240 with new random values before this tick's drift is
			// applied.
			if (ObstacleStage.cloudY[i] + GameCanvas.avoidSprites.images[2].getWidth() < 0) {
				ObstacleStage.start_x[i] = DrawUtil.randomInt(2) + 2;
				ObstacleStage.cloudY[i] = 240;
				ObstacleStage.speed[i] = DrawUtil.randomInt(140);
				ObstacleStage.drift[i] = DrawUtil.randomInt(3) + 1;
			}
			ObstacleStage.cloudY[i] -= ObstacleStage.drift[i];
		}
	}
	
	public static void updateFloors() {
		// The geometry is chosen once per init: levels below 4 use layout 1, levels 4 to 24 pick
		// layout 2 or 3 at random, and level 25 and above use layout 3.
		if (ObstacleStage.layout == 0) {
			if (ObstacleStage.level < 4) {
				ObstacleStage.baseOffset = -250;
				ObstacleStage.floorHeight = 150;
				ObstacleStage.layout = 1;
			}
			else if (ObstacleStage.level < 25) {
				if (DrawUtil.randomInt(2) == 0) {
					ObstacleStage.baseOffset = -130;
					ObstacleStage.floorHeight = 110;
					ObstacleStage.layout = 3;
				}
				else {
					ObstacleStage.baseOffset = -190;
					ObstacleStage.floorHeight = 130;
					ObstacleStage.layout = 2;
				}
			}
			else {
				ObstacleStage.baseOffset = -130;
				ObstacleStage.floorHeight = 110;
				ObstacleStage.layout = 3;
			}
		}
		if (ObstacleStage.jumping) {
			// The floors move down 40 per tick until jumpProgress reaches floorHeight; after that they
			// settle and shakeStep 1 starts the landing shake.
			ObstacleStage.jumpProgress += 40;
			ObstacleStage.floorY = 31 + ObstacleStage.baseOffset + ObstacleStage.jumpProgress;
			// With floorHeight 150 the progress runs 40, 80, 120, 160, so the fourth tick clamps
			// floorY to 31 - 250 + 150 = -69.
			if (ObstacleStage.jumpProgress >= ObstacleStage.floorHeight) {
				ObstacleStage.floorY = 31 + ObstacleStage.baseOffset + ObstacleStage.floorHeight;
				ObstacleStage.jumping = false;
				ObstacleStage.jumpProgress = 0;
				ObstacleStage.shakeStep = 1;
			}
		}
		else {
			// On the tick after landing, floorY drops back from 31 + baseOffset + floorHeight to
			// near 31 + baseOffset; because drawBackground draws four floors floorHeight apart,
			// each drawn floor then takes the place of its neighbour.
			if (ObstacleStage.shakeStep > 0) {
				++ObstacleStage.shakeStep;
			}
			// Steps 2 to 4 shake the floors down by 4, 8 and 4 pixels after a landing.
			if (ObstacleStage.shakeStep == 2 || ObstacleStage.shakeStep == 4) {
				ObstacleStage.floorY = 31 + ObstacleStage.baseOffset + 4;
			}
			else if (ObstacleStage.shakeStep == 3) {
				ObstacleStage.floorY = 31 + ObstacleStage.baseOffset + 8;
			}
			else {
				ObstacleStage.floorY = 31 + ObstacleStage.baseOffset;
			}
			if (ObstacleStage.shakeStep == 5) {
				ObstacleStage.shakeStep = 0;
			}
		}
		// playerY stands two floors below the floor origin and ignores jump progress, but shakes
		// with the floors: layout 1 gives 31 - 250 + 300 = 81, then 85, 89 and 85 during steps 2
		// to 4.
		if (ObstacleStage.shakeStep == 2 || ObstacleStage.shakeStep == 4) {
			ObstacleStage.playerY = 31 + ObstacleStage.baseOffset + ObstacleStage.floorHeight * 2 + 4;
		}
		else if (ObstacleStage.shakeStep == 3) {
			ObstacleStage.playerY = 31 + ObstacleStage.baseOffset + ObstacleStage.floorHeight * 2 + 8;
		}
		else {
			ObstacleStage.playerY = 31 + ObstacleStage.baseOffset + ObstacleStage.floorHeight * 2;
		}
		// bottomY is taken from the shaken floorY, three floors down.
		ObstacleStage.bottomY = ObstacleStage.floorY + ObstacleStage.floorHeight * 3;
	}
	
	public static void updateWave() {
		// Phase 2 means the counter animation has finished; dropping the count to 0 lets the block
		// below spawn a new wave on this same tick.
		if (ObstacleStage.phase == 2) {
			ObstacleStage.phase = 0;
			ObstacleStage.obstacleCount = 0;
		}
		// Only an empty wave is respawned, so the wave built by init keeps its obstacles.
		if (ObstacleStage.phase == 0 && ObstacleStage.obstacleCount == 0) {
			spawnObstacles();
			// The attacker is drawn from the new obstacles, and the delay is an even tick count,
			// (draw + 1) * 2, so a draw of 4 gives 10 ticks before the attack.
			ObstacleStage.attackerIndex = DrawUtil.randomInt(ObstacleStage.obstacleCount);
			ObstacleStage.attackDelay = (DrawUtil.randomInt(10) + 1) * 2;
			// From level 9 on, a low draw cancels the delay so the attack starts at the next timer
			// check: below 3 of 10 for levels 9 to 24, below 5 of 10 from level 25.
			if (ObstacleStage.level >= 9 && ObstacleStage.level < 25) {
				if (DrawUtil.randomInt(10) < 3) {
					ObstacleStage.attackDelay = 0;
				}
			}
			else if (ObstacleStage.level >= 25 && DrawUtil.randomInt(10) < 5) {
				ObstacleStage.attackDelay = 0;
			}
			// Clearing attacking lets updateAttackTimer count toward the new delay.
			ObstacleStage.attacking = false;
		}
	}
	
	public static void spawnObstacles() {
		// Level 0 and miracle mode get a single obstacle; levels 1, 2 and 3 get 2, 3 and 1, levels
		// 4 to 7 get one or two at random, and level 8 and above one to three.
		if (ObstacleStage.level >= 1 && StageController.miracleState != 1) {
			if (ObstacleStage.level < 2) {
				ObstacleStage.obstacleCount = 2;
			}
			else if (ObstacleStage.level < 3) {
				ObstacleStage.obstacleCount = 3;
			}
			else if (ObstacleStage.level < 4) {
				ObstacleStage.obstacleCount = 1;
			}
			else if (ObstacleStage.level < 8) {
				ObstacleStage.obstacleCount = DrawUtil.randomInt(2) + 1;
			}
			else {
				ObstacleStage.obstacleCount = DrawUtil.randomInt(3) + 1;
			}
		}
		else {
			ObstacleStage.obstacleCount = 1;
		}
		if (ObstacleStage.obstacleCount >= 1) {
			// Each slot starts on its own idle sequence: 2, 5 and 10 for slots 0, 1 and 2.
			ObstacleStage.sequence[0] = 2;
		}
		if (ObstacleStage.obstacleCount >= 2) {
			ObstacleStage.sequence[1] = 5;
		}
		if (ObstacleStage.obstacleCount == 3) {
			ObstacleStage.sequence[2] = 10;
		}
		// Only the slots in use are restarted; the others keep whatever animation they had.
		for (int i = 0; i < ObstacleStage.obstacleCount; ++i) {
			PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][i], GameCanvas.catSprites, ObstacleStage.sequence[i], true, 1);
		}
	}
	
	public static void updateObstacles() {
		for (int i = 0; i < ObstacleStage.obstacleCount; ++i) {
			// When a slot's animation reports repeatCount 1 in phase 0, the slot advances one
			// step: it first becomes started, then a finished variant is cleared for a new pick.
			// If neither applies while an attack is active outside miracle mode, the player is
			// killed.
			if (GameCanvas.gridAnims[0][i].repeatCount == 1 && ObstacleStage.phase == 0) {
				if (!ObstacleStage.started[i]) {
					ObstacleStage.started[i] = true;
				}
				else if (ObstacleStage.variant[i] != 0) {
					ObstacleStage.variant[i] = 0;
				}
				else if (ObstacleStage.attacking && StageController.miracleState != 1) {
					StageController.killPlayer();
				}
			}
			if (ObstacleStage.started[i] && (i != ObstacleStage.attackerIndex || !ObstacleStage.attacking)) {
				if (ObstacleStage.variant[i] == 0) {
					// The draw plus one is folded into 1 to 3: anything above 3, or any draw in
					// miracle mode, becomes 3, and below level 3 a 2 also becomes 3; a draw of 6
					// gives 7, which becomes 3.
					ObstacleStage.variant[i] = DrawUtil.randomInt(10) + 1;
					if (ObstacleStage.level < 3 && ObstacleStage.variant[i] == 2) {
						ObstacleStage.variant[i] = 3;
					}
					if (ObstacleStage.variant[i] > 3 || StageController.miracleState == 1) {
						ObstacleStage.variant[i] = 3;
					}
					// Each slot maps the variant into its own block of sequences: slot 0 uses
					// variant - 1 (0 to 2), slot 1 uses 5 + variant (6 to 8), and slot 2 uses 10 +
					// variant (11 to 13).
					if (i == 0) {
						ObstacleStage.sequence[i] = -1 + ObstacleStage.variant[i];
					}
					else if (i == 1) {
						ObstacleStage.sequence[i] = 5 + ObstacleStage.variant[i];
					}
					else {
						ObstacleStage.sequence[i] = 10 + ObstacleStage.variant[i];
					}
					PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][i], GameCanvas.catSprites, ObstacleStage.sequence[i], true, 1);
				}
			}
			else if (GameCanvas.gridAnims[0][i].repeatCount == 1 && i == 0 && ObstacleStage.phase == 1) {
				ObstacleStage.sequence[0] = 4;
				PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.catSprites, ObstacleStage.sequence[0], true, 1);
				ObstacleStage.phase = 2;
			}
		}
	}
	
	public static void updateAttackTimer() {
		if (!ObstacleStage.attacking) {
			// The timer pauses while Julta.hidden is set, and in miracle mode the attack never
			// starts.
			if (!Julta.hidden) {
				++ObstacleStage.attackTimer;
			}
			if (ObstacleStage.attackTimer >= ObstacleStage.attackDelay && StageController.miracleState != 1) {
				ObstacleStage.attacking = true;
				// chooseAttack must run before startSequence so that the attacker's slot already
				// holds the attack sequence.
				chooseAttack();
				PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][ObstacleStage.attackerIndex], GameCanvas.catSprites, ObstacleStage.sequence[ObstacleStage.attackerIndex], true, 1);
				ObstacleStage.attackTimer = 0;
			}
		}
	}
	
	public static void chooseAttack() {
		// Attack sequences sit eight apart per slot, base + 8 * attackerIndex. The base is 22
		// below level 4, 16 to 18 for levels 4 to 7 (17 or 18 only on layout 2), 15 to 17 for
		// levels 8 to 24, and 15 from level 25, so slot 2 at level 30 plays 15 + 16 = 31.
		if (ObstacleStage.level < 4) {
			ObstacleStage.sequence[ObstacleStage.attackerIndex] = 22 + 8 * ObstacleStage.attackerIndex;
		}
		else if (ObstacleStage.level < 8) {
			if (ObstacleStage.layout == 2) {
				if (DrawUtil.randomInt(100) < 50) {
					ObstacleStage.sequence[ObstacleStage.attackerIndex] = 18 + 8 * ObstacleStage.attackerIndex;
				}
				else {
					ObstacleStage.sequence[ObstacleStage.attackerIndex] = 17 + 8 * ObstacleStage.attackerIndex;
				}
			}
			else {
				ObstacleStage.sequence[ObstacleStage.attackerIndex] = 16 + 8 * ObstacleStage.attackerIndex;
			}
		}
		else if (ObstacleStage.level < 25) {
			if (ObstacleStage.layout == 2) {
				ObstacleStage.sequence[ObstacleStage.attackerIndex] = 17 + 8 * ObstacleStage.attackerIndex;
			}
			else if (DrawUtil.randomInt(100) < 70) {
				ObstacleStage.sequence[ObstacleStage.attackerIndex] = 16 + 8 * ObstacleStage.attackerIndex;
			}
			else {
				ObstacleStage.sequence[ObstacleStage.attackerIndex] = 15 + 8 * ObstacleStage.attackerIndex;
			}
		}
		else {
			ObstacleStage.sequence[ObstacleStage.attackerIndex] = 15 + 8 * ObstacleStage.attackerIndex;
		}
	}
	
	public static void checkJumpAttack() {
		// A jump during an active attack in phase 0 turns the wave into a counter: the sequence
		// for the attacking slot (3, 9 or 14 for slots 0, 1 and 2) moves into slot 0, the wave
		// shrinks to that one obstacle, and phase 1 blocks further kills.
		if (ObstacleStage.jumping && ObstacleStage.attacking && ObstacleStage.phase == 0 && StageController.miracleState != 1) {
			if (ObstacleStage.attackerIndex == 0) {
				ObstacleStage.sequence[0] = 3;
			}
			else if (ObstacleStage.attackerIndex == 1) {
				ObstacleStage.sequence[0] = 9;
			}
			else {
				ObstacleStage.sequence[0] = 14;
			}
			ObstacleStage.phase = 1;
			ObstacleStage.savedCount = ObstacleStage.obstacleCount;
			ObstacleStage.obstacleCount = 1;
			ObstacleStage.attackerIndex = 0;
			PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.catSprites, ObstacleStage.sequence[0], true, 1);
			// attackerIndex is already 0 here, so the single remaining obstacle is placed
			// floorHeight past playerY.
			ObstacleStage.obstacleY[ObstacleStage.attackerIndex] = ObstacleStage.playerY + ObstacleStage.floorHeight;
		}
	}
	
	public static void updatePlayer() {
		StageController.playerY = ObstacleStage.playerY;
		if (ObstacleStage.jumping) {
			if (!Julta.hidden) {
				++StageController.animTicks;
			}
			// animTicks reaches 1 only on the first counted jumping tick, so the jump pose starts
			// once per jump: sequence 6 with a perfect pose or in miracle mode, otherwise 22.
			if (StageController.animTicks == 1) {
				if (!StageController.perfectPose && StageController.miracleState != 1) {
					StageController.startPlayerAnim(22, true, 1);
				}
				else {
					StageController.startPlayerAnim(6, true, 1);
				}
				ObstacleStage.airPose = true;
			}
		}
		else if (GameCanvas.playerAnim.repeatCount == 1) {
			StageController.startPlayerAnim(5, true, 96);
			ObstacleStage.airPose = false;
			StageController.animTicks = 0;
		}
	}
	
	public static void drawBackground() {
		PzxSpriteLoader.drawFrame(GameCanvas.avoidSprites, 0, 31, 0);
		for (int i = 0; i < 4; ++i) {
			PzxSpriteLoader.drawFrame(GameCanvas.avoidSprites, 0, ObstacleStage.floorY + ObstacleStage.floorHeight * i, 1);
		}
	}
	
	public static void drawObstacles() {
		// These are the same 4, 8, 4 offsets that updateFloors applies to the floors and the
		// player during the landing shake.
		int shakeOffset = 0;
		if (ObstacleStage.shakeStep == 2 || ObstacleStage.shakeStep == 4) {
			shakeOffset = 4;
		}
		else if (ObstacleStage.shakeStep == 3) {
			shakeOffset = 8;
		}
		// In miracle mode only slot 0 is drawn, as a still frame: 33 or 32 depending on jumping,
		// switching to 8 or 9 on even miracleTimer values above 40 so that it blinks.
		if (StageController.miracleState == 1) {
			if (ObstacleStage.jumping) {
				if (StageController.miracleTimer > 40 && StageController.miracleTimer % 2 == 0) {
					PzxSpriteLoader.drawFrame(GameCanvas.catSprites, ObstacleStage.obstacleX[0], ObstacleStage.obstacleY[0] + shakeOffset, 8);
				}
				else {
					PzxSpriteLoader.drawFrame(GameCanvas.catSprites, ObstacleStage.obstacleX[0], ObstacleStage.obstacleY[0] + shakeOffset, 33);
				}
			}
			else if (StageController.miracleTimer > 40 && StageController.miracleTimer % 2 == 0) {
				PzxSpriteLoader.drawFrame(GameCanvas.catSprites, ObstacleStage.obstacleX[0], ObstacleStage.obstacleY[0] + shakeOffset, 9);
			}
			else {
				PzxSpriteLoader.drawFrame(GameCanvas.catSprites, ObstacleStage.obstacleX[0], ObstacleStage.obstacleY[0] + shakeOffset, 32);
			}
		}
		else {
			if (StageController.sceneState == 3 && !Julta.hidden) {
				// During scene state 3 the obstacle animation timers are raised by one here, so the
				// drawSprite step below leaves them unchanged and the animations hold.
				GameCanvas.gridAnims[0][0].timer++;
				GameCanvas.gridAnims[0][1].timer++;
				GameCanvas.gridAnims[0][2].timer++;
			}
			// Slot 1 is drawn before slot 0 and slot 2 last, so where they overlap, slot 0 covers
			// slot 1 and slot 2 covers both.
			if (ObstacleStage.obstacleCount == 1) {
				StageController.drawSprite(GameCanvas.gridAnims[0][0], GameCanvas.catSprites, ObstacleStage.obstacleX[0], ObstacleStage.obstacleY[0] + shakeOffset, ObstacleStage.sequence[0], 1);
			}
			else if (ObstacleStage.obstacleCount == 2) {
				StageController.drawSprite(GameCanvas.gridAnims[0][1], GameCanvas.catSprites, ObstacleStage.obstacleX[1], ObstacleStage.obstacleY[1] + shakeOffset, ObstacleStage.sequence[1], 1);
				StageController.drawSprite(GameCanvas.gridAnims[0][0], GameCanvas.catSprites, ObstacleStage.obstacleX[0], ObstacleStage.obstacleY[0] + shakeOffset, ObstacleStage.sequence[0], 1);
			}
			else if (ObstacleStage.obstacleCount == 3) {
				StageController.drawSprite(GameCanvas.gridAnims[0][1], GameCanvas.catSprites, ObstacleStage.obstacleX[1], ObstacleStage.obstacleY[1] + shakeOffset, ObstacleStage.sequence[1], 1);
				StageController.drawSprite(GameCanvas.gridAnims[0][0], GameCanvas.catSprites, ObstacleStage.obstacleX[0], ObstacleStage.obstacleY[0] + shakeOffset, ObstacleStage.sequence[0], 1);
				StageController.drawSprite(GameCanvas.gridAnims[0][2], GameCanvas.catSprites, ObstacleStage.obstacleX[2], ObstacleStage.obstacleY[2] + shakeOffset, ObstacleStage.sequence[2], 1);
			}
		}
	}
	
	public static void drawPlayer() {
		// The player is drawn only for scene states below 4 other than 1, using the same pose
		// rules as updatePlayer.
		if (StageController.sceneState < 4 && StageController.sceneState != 1) {
			if (ObstacleStage.airPose) {
				if (!StageController.perfectPose && StageController.miracleState != 1) {
					StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 22, 1);
				}
				else {
					StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 6, 1);
				}
			}
			else {
				StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 5, 96);
			}
		}
	}
	
	static {
		// Obstacle arrays hold three slots and cloud arrays five, matching the loop bounds used
		// throughout.
		ObstacleStage.level = 0;
		ObstacleStage.obstacleX = new int[3];
		ObstacleStage.obstacleY = new int[3];
		ObstacleStage.obstacleCount = 0;
		ObstacleStage.savedCount = 0;
		ObstacleStage.started = new boolean[3];
		ObstacleStage.variant = new int[3];
		ObstacleStage.waitTicks = new int[3];
		ObstacleStage.attacking = false;
		ObstacleStage.attackerIndex = 0;
		ObstacleStage.attackDelay = 0;
		ObstacleStage.attackTimer = 0;
		ObstacleStage.phase = 0;
		ObstacleStage.sequence = new int[3];
		ObstacleStage.jumping = false;
		ObstacleStage.jumpProgress = 0;
		ObstacleStage.floorY = 0;
		ObstacleStage.baseOffset = 0;
		ObstacleStage.playerY = 0;
		ObstacleStage.bottomY = 0;
		ObstacleStage.floorHeight = 0;
		ObstacleStage.layout = 0;
		ObstacleStage.shakeStep = 0;
		ObstacleStage.start_x = new int[5];
		ObstacleStage.cloudY = new int[5];
		ObstacleStage.speed = new int[5];
		ObstacleStage.drift = new int[5];
		ObstacleStage.airPose = false;
	}
}
