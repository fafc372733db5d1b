/**
 * Runs a stage in which three columns of animated blocks scroll right past the player during a
 * jump, and the outcome depends on which animation frames the blocks show. The columns form a ring
 * of three slots: placeBehind chains each slot 50 pixels plus its own span to the left of the
 * previous one. recycleColumns rebuilds whichever slot passes x 240, makes the next slot current
 * and moves the rebuilt one to the back. init builds the ring only while
 * StageController.towerReset is set. Each tick, update checks the perfect window, scrolls, tests
 * collision, judges the landing and recycles, while draw renders the ground, columns and player;
 * towerCount decides column types and heights.
 */
public class TowerLevel {
	/**
	 * Tile tables for columns of one to five blocks: row j holds the choices for block j, and each
	 * of the ten entries belongs to one pattern index; assignTiles adds one to the entry to get a
	 * sprite sequence.
	 */
	public static final byte[][] singleTiles;
	public static final byte[][] doubleTiles;
	public static final byte[][] tripleTiles;
	public static final byte[][] quadTiles;
	public static final byte[][] quintTiles;
	public static int towerCount;
	public static int scrollTicks;
	public static int scrollSpeed;
	public static int currentType;
	public static int currentColumn;
	public static int patternIndex;
	public static int lastHeight;
	public static int pressCount;
	public static int groundOffset;
	public static int[] columnType;
	public static int[] columnHeight;
	public static int[] columnX;
	public static int[] blockWidth;
	public static int[][] blockTiles;
	/**
	 * Set each tick by checkPerfect, and true only while every block of the current column shows
	 * frame 10 or 11.
	 */
	public static boolean perfectWindow;
	public static boolean collided;
	public static boolean jumping;
	
	static {
		singleTiles = new byte[][] { { 44, 43, 44, 43, 44, 43, 44, 43, 44, 43 } };
		doubleTiles = new byte[][] { { 6, 11, 6, 12, 26, 29, 14, 34, 3, 23 }, 
									 { 11, 6, 26, 7, 6, 4, 34, 14, 23, 3 } };
		tripleTiles = new byte[][] { { 8, 13, 20, 21, 21, 16, 6, 30, 24, 14 }, 
                                     { 13, 20, 13, 16, 19, 19, 35, 25, 9, 30 }, 
                                     { 20, 8, 8, 12, 16, 21, 18, 14, 4, 14 } };
		quadTiles = new byte[][] { { 22, 13, 33, 33, 32, 3, 38, 14, 4, 35 }, 
                                   { 20, 17, 8, 8, 36, 3, 26, 10, 24, 15 }, 
                                   { 17, 20, 33, 8, 39, 23, 15, 34, 9, 26 }, 
                                   { 13, 22, 8, 33, 7, 23, 35, 25, 29, 38 } };
		quintTiles = new byte[][] { { 4, 8, 13, 19, 18, 10, 4, 9, 9, 18 }, 
                                      { 29, 22, 17, 39, 38, 25, 4, 24, 29, 38 }, 
                                      { 9, 20, 20, 27, 15, 14, 24, 4, 4, 15 }, 
                                      { 29, 17, 22, 39, 38, 25, 24, 24, 29, 38 }, 
                                      { 4, 13, 8, 19, 18, 5, 9, 4, 9, 18 } };
		TowerLevel.towerCount = 0;
		TowerLevel.scrollTicks = 0;
		TowerLevel.scrollSpeed = 0;
		TowerLevel.currentType = 0;
		TowerLevel.currentColumn = 0;
		TowerLevel.patternIndex = 0;
		TowerLevel.lastHeight = 0;
		TowerLevel.pressCount = 0;
		TowerLevel.groundOffset = 0;
		TowerLevel.columnType = new int[3];
		TowerLevel.columnHeight = new int[3];
		TowerLevel.columnX = new int[3];
		TowerLevel.blockWidth = new int[3];
		// Five block slots per column, the most that any height choice gives.
		TowerLevel.blockTiles = new int[3][5];
		TowerLevel.perfectWindow = false;
		TowerLevel.collided = false;
		TowerLevel.jumping = false;
	}
	
	public static void init() {
		if (StageController.towerReset) {
			// Seeding slot 2 at 240 makes placeBehind(0) put slot 0 at 240 - 50 - height * width,
			// so its right edge is at 190; slots 1 and 2 then chain behind it and overwrite this
			// seed.
			TowerLevel.columnX[2] = 240;
			for (int i = 0; i < 3; ++i) {
				chooseColumnType(i);
				chooseColumnHeight(i);
				assignTiles(i);
				placeBehind(i);
			}
			TowerLevel.currentType = TowerLevel.columnType[0];
			TowerLevel.currentColumn = 0;
			// The speed covers the span S = width * height + 50 in two ticks, because two steps of
			// S / 2 + 1 move the column at least S + 1 from 240 - S; a width of 30 and height 2
			// give S = 110 and speed 56, so the column moves from 130 to 186 to 242.
			TowerLevel.scrollSpeed = (TowerLevel.blockWidth[0] * TowerLevel.columnHeight[0] + 50) / 2 + 1;
			TowerLevel.perfectWindow = false;
			placePlayer();
			StageController.deathCountdown = 0;
			StageController.towerReset = false;
			TowerLevel.scrollTicks = 0;
		}
	}
	
	public static void update() {
		StageController.updateDeathCountdown();
		checkPerfect();
		// Columns move only during a jump that has not collided; once collided is set, all
		// scrolling stops.
		if (TowerLevel.jumping && !TowerLevel.collided) {
			if (!Julta.hidden) {
				++TowerLevel.scrollTicks;
			}
			for (int i = 0; i < 3; ++i) {
				TowerLevel.columnX[i] += TowerLevel.scrollSpeed;
			}
			checkCollision();
			// On the first jump tick a one-block column is nudged one more step to test for a hit;
			// the nudge is undone if there is no collision, and otherwise checkCollision has
			// already snapped the column into place.
			if (TowerLevel.scrollTicks == 1 && TowerLevel.columnHeight[TowerLevel.currentColumn] == 1) {
				TowerLevel.columnX[TowerLevel.currentColumn] += TowerLevel.scrollSpeed;
				checkCollision();
				if (!TowerLevel.collided) {
					TowerLevel.columnX[TowerLevel.currentColumn] -= TowerLevel.scrollSpeed;
				}
			}
			// The landing is judged once per jump, on its first scrolled tick, from the frames the
			// blocks show at that moment.
			if (TowerLevel.scrollTicks == 1) {
				judgeLanding();
			}
			// recycleColumns may end the jump and reset scrollTicks, so it runs after the judging
			// above.
			recycleColumns();
			scrollGround();
		}
		updatePlayer();
	}
	
	public static void draw() {
		drawGround();
		drawColumns();
		drawPlayer();
		StageController.drawTimeoutWarning();
	}
	
	public static void chooseColumnType(final int i) {
		// Type 2 columns appear only from tower 6: until tower 25 a draw of 90 or more gives type
		// 2, and after that a draw of 80 or more does.
		if (TowerLevel.towerCount < 6) {
			TowerLevel.columnType[i] = 1;
		}
		else if (TowerLevel.towerCount < 25) {
			if (DrawUtil.randomInt(100) < 90) {
				TowerLevel.columnType[i] = 1;
			}
			else {
				TowerLevel.columnType[i] = 2;
			}
		}
		else if (DrawUtil.randomInt(100) < 80) {
			TowerLevel.columnType[i] = 1;
		}
		else {
			TowerLevel.columnType[i] = 2;
		}
		// blockWidth feeds placement, scroll speed and collision, so it must be set before
		// placeBehind or the speed formula runs.
		if (TowerLevel.columnType[i] == 1) {
			TowerLevel.blockWidth[i] = GameCanvas.skySprites.images[26].getWidth();
		}
		else {
			TowerLevel.blockWidth[i] = GameCanvas.skySprites.images[25].getWidth();
		}
	}
	
	public static void chooseColumnHeight(final int i) {
		// At tower count 0 slots 0 and 1 get one block, so init's first two columns are single and
		// slot 2 has two; later heights grow with towerCount, while type 2 columns stay fixed at
		// 2, 3 or 4.
		if (TowerLevel.towerCount < 1 && i < 2) {
			TowerLevel.columnHeight[i] = 1;
		}
		else if (TowerLevel.towerCount < 6) {
			TowerLevel.columnHeight[i] = 2;
		}
		else if (TowerLevel.towerCount < 10) {
			if (TowerLevel.columnType[i] == 1) {
				TowerLevel.columnHeight[i] = DrawUtil.randomInt(2) + 2;
			}
			else {
				TowerLevel.columnHeight[i] = 2;
			}
		}
		else if (TowerLevel.towerCount < 25) {
			if (TowerLevel.columnType[i] == 1) {
				TowerLevel.columnHeight[i] = DrawUtil.randomInt(3) + 2;
			}
			else {
				TowerLevel.columnHeight[i] = 3;
			}
		}
		else if (TowerLevel.columnType[i] == 1) {
			// Type 1 heights reach 5 here, and only this case uses quintTiles.
			TowerLevel.columnHeight[i] = DrawUtil.randomInt(3) + 3;
		}
		else {
			TowerLevel.columnHeight[i] = 4;
		}
	}
	
	public static void assignTiles(final int i) {
		if (TowerLevel.columnType[i] == 1) {
			// One pattern index serves every block of the column, so all rows of a table are read
			// at the same index; a height 3 column at pattern 4 reads rows 0, 1 and 2 of
			// tripleTiles at index 4.
			TowerLevel.patternIndex = DrawUtil.randomInt(10);
			for (int j = 0; j < TowerLevel.columnHeight[i]; ++j) {
				if (TowerLevel.columnHeight[i] == 1) {
					TowerLevel.blockTiles[i][j] = TowerLevel.singleTiles[j][TowerLevel.patternIndex] + 1;
				}
				else if (TowerLevel.columnHeight[i] == 2) {
					TowerLevel.blockTiles[i][j] = TowerLevel.doubleTiles[j][TowerLevel.patternIndex] + 1;
				}
				else if (TowerLevel.columnHeight[i] == 3) {
					TowerLevel.blockTiles[i][j] = TowerLevel.tripleTiles[j][TowerLevel.patternIndex] + 1;
				}
				else if (TowerLevel.columnHeight[i] == 4) {
					TowerLevel.blockTiles[i][j] = TowerLevel.quadTiles[j][TowerLevel.patternIndex] + 1;
				}
				else {
					TowerLevel.blockTiles[i][j] = TowerLevel.quintTiles[j][TowerLevel.patternIndex] + 1;
				}
				PzxSpriteLoader.startSequence(GameCanvas.gridAnims[i][j], GameCanvas.skySprites, TowerLevel.blockTiles[i][j], true, 96);
			}
		}
		else {
			// Type 2 blocks use sequence j, their own position, which checkCollision relies on
			// when it reads frames[i] for type 2.
			for (int j = 0; j < TowerLevel.columnHeight[i]; ++j) {
				PzxSpriteLoader.startSequence(GameCanvas.gridAnims[i][j], GameCanvas.skySprites, j, true, 96);
			}
		}
	}
	
	// Places column i directly to the left of the previous column.
	public static void placeBehind(final int i) {
		// Indices are taken mod 3 so callers may pass currentColumn + 1 or + 2; with currentColumn
		// 2 these become slots 0 and 1, each placed 50 pixels plus its own span left of the slot
		// before it.
		TowerLevel.columnX[i % 3] = TowerLevel.columnX[(i - 1 + 3) % 3] - 50 - TowerLevel.columnHeight[i % 3] * TowerLevel.blockWidth[i % 3];
	}
	
	public static void placePlayer() {
		// The player's y is the ground line also used by drawGround and by collision: 31 plus the
		// height of sky image 23 plus 164.
		StageController.playerX = 215;
		StageController.playerY = 31 + GameCanvas.skySprites.images[23].getHeight() + 164;
		StageController.playStartAnim();
	}
	
	public static void checkPerfect() {
		int result = 0;
		// The window is checked only while standing on a multi-block type 1 column outside miracle
		// mode. result becomes 1 only if every block's current frame is 10 or 11; the first block
		// outside that range sets 2 and stops the loop, so perfectWindow stays false.
		if (StageController.miracleState != 1 && !TowerLevel.jumping && TowerLevel.columnType[TowerLevel.currentColumn] == 1 && TowerLevel.columnHeight[TowerLevel.currentColumn] > 1) {
			for (int i = 0; i < TowerLevel.columnHeight[TowerLevel.currentColumn]; ++i) {
				if (GameCanvas.skySprites.frames[TowerLevel.blockTiles[TowerLevel.currentColumn][i]].frameIndices[GameCanvas.gridAnims[TowerLevel.currentColumn][i].frameIndex] >= 10 && GameCanvas.skySprites.frames[TowerLevel.blockTiles[TowerLevel.currentColumn][i]].frameIndices[GameCanvas.gridAnims[TowerLevel.currentColumn][i].frameIndex] <= 11) {
					result = 1;
				}
				else {
					result = 2;
					break;
				}
			}
		}
		TowerLevel.perfectWindow = false;
		if (result == 1) {
			TowerLevel.perfectWindow = true;
		}
	}
	
	public static void checkCollision() {
		if (StageController.miracleState != 1 && StageController.landResult != 3) {
			// Blocks are scanned from the rightmost down, and block i counts as reached when its
			// span, from columnX + i * width to columnX + (i + 1) * width, touches the range from
			// playerX to playerX + scrollSpeed.
			for (int i = TowerLevel.columnHeight[TowerLevel.currentColumn] - 1; i > -1; --i) {
				if (TowerLevel.columnX[TowerLevel.currentColumn] + (i + 1) * TowerLevel.blockWidth[TowerLevel.currentColumn] >= StageController.playerX && TowerLevel.columnX[TowerLevel.currentColumn] + i * TowerLevel.blockWidth[TowerLevel.currentColumn] <= StageController.playerX + TowerLevel.scrollSpeed) {
					// A reached block stops the column if it is a type 1 block showing frame 13 to
					// 16 or a type 2 block showing frame 7 or 8; type 2 looks up frames by block
					// position because assignTiles gave it sequence j.
					if ((TowerLevel.columnType[TowerLevel.currentColumn] == 1 && GameCanvas.skySprites.frames[TowerLevel.blockTiles[TowerLevel.currentColumn][i]].frameIndices[GameCanvas.gridAnims[TowerLevel.currentColumn][i].frameIndex] >= 13 && GameCanvas.skySprites.frames[TowerLevel.blockTiles[TowerLevel.currentColumn][i]].frameIndices[GameCanvas.gridAnims[TowerLevel.currentColumn][i].frameIndex] <= 16) || (TowerLevel.columnType[TowerLevel.currentColumn] == 2 && (GameCanvas.skySprites.frames[i].frameIndices[GameCanvas.gridAnims[TowerLevel.currentColumn][i].frameIndex] == 7 || GameCanvas.skySprites.frames[i].frameIndices[GameCanvas.gridAnims[TowerLevel.currentColumn][i].frameIndex] == 8))) {
						TowerLevel.collided = true;
						StageController.playerY = 31 + GameCanvas.skySprites.images[23].getHeight() + 164;
						// The column is snapped so the hit block's right edge meets playerX
						// (playerX 215, block 1 and width 30 give 155), and the other two slots
						// are re-chained behind it so the gaps stay at 50.
						TowerLevel.columnX[TowerLevel.currentColumn] = StageController.playerX - (i + 1) * TowerLevel.blockWidth[TowerLevel.currentColumn];
						placeBehind(TowerLevel.currentColumn + 1);
						placeBehind(TowerLevel.currentColumn + 2);
						break;
					}
				}
			}
		}
	}
	
	public static void judgeLanding() {
		if (StageController.miracleState != 1 && StageController.landResult != 3 && TowerLevel.columnType[TowerLevel.currentColumn] == 1 && TowerLevel.columnHeight[TowerLevel.currentColumn] > 1) {
			for (int i = 0; i < TowerLevel.columnHeight[TowerLevel.currentColumn]; ++i) {
				// Once any block fails, landResult stays 2, because the success branch requires it
				// not to be 2 already; 1 survives only if every block shows frame 10 or 11.
				if (GameCanvas.skySprites.frames[TowerLevel.blockTiles[TowerLevel.currentColumn][i]].frameIndices[GameCanvas.gridAnims[TowerLevel.currentColumn][i].frameIndex] >= 10 && GameCanvas.skySprites.frames[TowerLevel.blockTiles[TowerLevel.currentColumn][i]].frameIndices[GameCanvas.gridAnims[TowerLevel.currentColumn][i].frameIndex] <= 11 && StageController.landResult != 2) {
					StageController.landResult = 1;
				}
				else {
					StageController.landResult = 2;
				}
			}
		}
	}
	
	// A column that has scrolled off the right edge is rebuilt and the next one becomes current.
	public static void recycleColumns() {
		for (int i = 0; i < 3; ++i) {
			if (TowerLevel.columnX[i] >= 240) {
				TowerLevel.lastHeight = TowerLevel.columnHeight[i];
				// The slot after i becomes current, and through placeBehind(currentColumn + 2)
				// below, the rebuilt slot i goes to the back of the ring.
				if (i == 2) {
					TowerLevel.currentType = TowerLevel.columnType[0];
					TowerLevel.currentColumn = 0;
				}
				else {
					TowerLevel.currentType = TowerLevel.columnType[i + 1];
					TowerLevel.currentColumn = i + 1;
				}
				if (StageController.miracleState != 1) {
					// towerCount drives the type and height choices, and it does not grow in
					// miracle mode.
					++TowerLevel.towerCount;
				}
				chooseColumnType(i);
				chooseColumnHeight(i);
				assignTiles(i);
				// Same rule as in init, taken from the new current column's own height and width.
				TowerLevel.scrollSpeed = (TowerLevel.columnHeight[TowerLevel.currentColumn] * TowerLevel.blockWidth[TowerLevel.currentColumn] + 50) / 2 + 1;
				// The new current column ends 50 pixels left of 240, so the two-tick rule from
				// init holds again.
				TowerLevel.columnX[TowerLevel.currentColumn] = 240 - (TowerLevel.columnHeight[TowerLevel.currentColumn] * TowerLevel.blockWidth[TowerLevel.currentColumn] + 50);
				placeBehind(TowerLevel.currentColumn + 1);
				placeBehind(TowerLevel.currentColumn + 2);
				// Ending the jump and zeroing animTicks means updatePlayer, called later this
				// tick, sees animTicks 1 and starts the idle pose; zeroing scrollTicks lets the
				// next jump be judged on its first tick.
				TowerLevel.jumping = false;
				StageController.animTicks = 0;
				TowerLevel.scrollTicks = 0;
				StageController.stageFrames = 0;
				// A perfect landing (1) or result 3 outside miracle mode begins miracle mode, as
				// StageController.startMiracle does; any other result outside it scores a normal
				// hit, as StageController.normalHit does.
				if ((StageController.landResult != 1 && StageController.landResult != 3) || StageController.miracleState == 1) {
					if (StageController.miracleState != 1) {
						StageController.scorePending = false;
						StageController.perfectPose = false;
						StageController.scoreAdded = true;
						StageController.gainShown = true;
					}
				}
				else {
					StageController.scoreAdded = false;
					StageController.gainShown = false;
					StageController.scorePending = true;
					StageController.perfectPose = true;
					StageController.miracleState = 1;
					StageController.miracleTimer = 0;
				}
				// landResult is cleared only after it has decided the outcome above.
				StageController.landResult = 0;
				if (StageController.miracleState == 1) {
					StageController.addComboHit();
				}
				placePlayer();
				StageController.deathCountdown = 0;
				// At most one column is recycled per tick.
				break;
			}
		}
	}
	
	public static void scrollGround() {
		// Adding speed % W - W shifts a ground pattern of period W by the same amount as speed,
		// but always as a negative step; with W 20 and speed 56 the step is 16 - 20 = -4.
		TowerLevel.groundOffset += TowerLevel.scrollSpeed % GameCanvas.skySprites.images[2].getWidth() - GameCanvas.skySprites.images[2].getWidth();
		// Java's remainder keeps the sign, so -22 % 20 gives -2 and the offset stays within one
		// tile width of 0.
		if (TowerLevel.groundOffset < -GameCanvas.skySprites.images[2].getWidth()) {
			TowerLevel.groundOffset = TowerLevel.groundOffset % GameCanvas.skySprites.images[2].getWidth();
		}
	}
	
	public static void updatePlayer() {
		if (!Julta.hidden) {
			++StageController.animTicks;
		}
		// animTicks is 1 on the first counted tick after recycleColumns clears it, so each pose
		// starts once: 10 or 21 while jumping depending on perfectPose, and 0 when idle.
		if (StageController.animTicks == 1) {
			if (TowerLevel.jumping) {
				if (StageController.perfectPose) {
					StageController.startPlayerAnim(10, true, 1);
				}
				else {
					StageController.startPlayerAnim(21, true, 1);
				}
			}
			else {
				StageController.startPlayerAnim(0, true, 96);
			}
		}
		if (TowerLevel.jumping) {
			// While jumping, y is 31 + fieldHeight - 43, or 31 + fieldHeight - 86 over a type 2
			// column outside miracle mode.
			if (TowerLevel.currentType == 2 && StageController.miracleState != 1) {
				StageController.playerY = 31 + ScreenLayout.fieldHeight - 86;
			}
			else {
				StageController.playerY = 31 + ScreenLayout.fieldHeight - 43;
			}
		}
	}
	
	public static void drawGround() {
		if (StageController.miracleState != 1) {
			// 240 / W + 2 tiles cover a 240 pixel span even when groundOffset shifts the row up to
			// one tile left, and each tile is raised by its own height to sit on the ground line.
			for (int i = 0; i < 240 / GameCanvas.skySprites.images[2].getWidth() + 2; ++i) {
				PzxSpriteLoader.drawImage(GameCanvas.skySprites, TowerLevel.groundOffset + i * GameCanvas.skySprites.images[2].getWidth(), 31 + GameCanvas.skySprites.images[23].getHeight() + 164 - GameCanvas.skySprites.images[2].getHeight(), 2);
			}
		}
	}
	
	public static void drawColumns() {
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < TowerLevel.columnHeight[i]; ++j) {
				// In miracle mode blocks are still frames that blink on even miracleTimer values
				// above 40: type 1 uses 20 and 22, type 2 uses 21 and 2.
				if (StageController.miracleState == 1) {
					if (TowerLevel.columnType[i] == 1) {
						if (StageController.miracleTimer > 40 && StageController.miracleTimer % 2 == 0) {
							PzxSpriteLoader.drawFrame(GameCanvas.skySprites, TowerLevel.columnX[i] + TowerLevel.blockWidth[i] * j, 31 + GameCanvas.skySprites.images[23].getHeight(), 22);
						}
						else {
							PzxSpriteLoader.drawFrame(GameCanvas.skySprites, TowerLevel.columnX[i] + TowerLevel.blockWidth[i] * j, 31 + GameCanvas.skySprites.images[23].getHeight(), 20);
						}
					}
					else if (StageController.miracleTimer > 40 && StageController.miracleTimer % 2 == 0) {
						PzxSpriteLoader.drawFrame(GameCanvas.skySprites, TowerLevel.columnX[i] + TowerLevel.blockWidth[i] * j, 31, 2);
					}
					else {
						PzxSpriteLoader.drawFrame(GameCanvas.skySprites, TowerLevel.columnX[i] + TowerLevel.blockWidth[i] * j, 31, 21);
					}
				}
				else if (TowerLevel.columnType[i] == 1) {
					StageController.drawSprite(GameCanvas.gridAnims[i][j], GameCanvas.skySprites, TowerLevel.columnX[i] + TowerLevel.blockWidth[i] * j, 31 + GameCanvas.skySprites.images[23].getHeight(), TowerLevel.blockTiles[i][j], 96);
					// Sounds play only for the current column in scene state 2 outside miracle
					// mode, and play is called on every draw in which the frame condition holds.
					if (i == TowerLevel.currentColumn && GameCanvas.skySprites.frames[TowerLevel.blockTiles[i][j]].frameIndices[GameCanvas.gridAnims[i][j].frameIndex] == 14 && StageController.miracleState != 1 && StageController.sceneState == 2) {
						MusicPlayer.play("block_crash");
					}
				}
				else {
					StageController.drawSprite(GameCanvas.gridAnims[i][j], GameCanvas.skySprites, TowerLevel.columnX[i] + TowerLevel.blockWidth[i] * j, 31, j, 96);
					if (i == TowerLevel.currentColumn && GameCanvas.gridAnims[i][j].frameIndex == 3 && StageController.miracleState != 1 && StageController.sceneState == 2) {
						MusicPlayer.play("block_long");
					}
				}
			}
			// drawPerfectHint sits inside the column loop, so it is called three times per draw.
			StageController.drawPerfectHint();
		}
	}
	
	public static void drawPlayer() {
		// Same scene-state rule as the obstacle stage; the pose here follows jumping and
		// perfectPose rather than animTicks.
		if (StageController.sceneState < 4 && StageController.sceneState != 1) {
			if (TowerLevel.jumping) {
				if (StageController.perfectPose) {
					StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 10, 1);
				}
				else {
					StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 21, 1);
				}
			}
			else {
				StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 0, 96);
			}
		}
	}
}
