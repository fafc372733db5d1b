/**
 * Runs a side-scrolling stage on seven recycled blocks held in parallel static arrays and used as
 * a ring, where slot i sits left of slot i-1. reset rebuilds the ring when StageController asks.
 * update runs once per frame: it applies any pending shift, chooses the scroll step, moves and
 * recycles blocks, then moves the player and tests for landing or falling. render draws the
 * blocks, their columns and the player. Player position, landing flags and miracle state live in
 * StageController and are read and written here throughout.
 */
public class StackLogic
{
    public static int round = 0;
    /**
     * Pixels that every block, and the player when not running, move right per frame; 0 stops the
     * scrolling.
     */
    public static int scrollStep = 0;
    /**
     * Neither targetBlock nor startBlock is assigned in this class; both are read to place the
     * player during a landing.
     */
    public static int targetBlock = 0;
    public static int startBlock = 0;
    /**
     * Set to 0 on each landing; while it is below 1, drawBlocks also shows the perfect hint.
     */
    public static int landedCount = 0;
    public static int stopCount = 0;
    public static int bonusCount = 0;
    /**
     * Per-slot ring state; blockStyle 0 to 2 picks a sprite frame and sets the width to (3 +
     * style) * 15, i.e. 45, 60 or 75 pixels.
     */
    public static int[] blockStyle = new int[7];
    public static int[] blockWidth = new int[7];
    public static int[] blockSpeed = new int[7];
    public static int[] blockX = new int[7];
    public static int[] blockY = new int[7];
    public static boolean[] movingUp = new boolean[7];
    public static int currentBlock = 0;
    public static int runSpeed = 0;
    public static boolean running = false;
    public static boolean failed = false;
    /**
     * While set, shiftAll moves everything by shiftAmount, and scrolling, block motion and input
     * handling skip their work.
     */
    public static boolean paused = false;
    public static int shiftAmount = 0;
    public static int shiftFrames = 0;

    /**
     * Acts once per stackReset request, because the flag is cleared at the end.
     */
    public static void reset()
    {
        if(StageController.stackReset)
        {
            initBlocks();
            alignFirst();
            bonusCount = 0;
            paused = false;
            shiftAmount = 0;
            shiftFrames = 0;
            StageController.stackReset = false;
        }
    }

    /**
     * Blocks move by the new step before the player moves, so both use the same step within a
     * frame; while landingLocked, fallOff is called every frame to finish the fall.
     */
    public static void update()
    {
        shiftAll();
        chooseScrollStep();
        updateBlocks();
        handleInput();
        if(StageController.landingLocked)
            fallOff();
        if(GameCanvas.gridAnims[0][1].frameIndex != 0 || GameCanvas.gridAnims[0][1].repeatCount == 1)
            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][1], GameCanvas.landSprites, 0, true, 1);
    }

    public static void render()
    {
        drawBlocks();
        drawPlayer();
    }

    public static void initBlocks()
    {
        for(int i = 0; i < 7; i++)
        {
            movingUp[i] = false;
            blockStyle[i] = 0;
            blockWidth[i] = 0;
            blockSpeed[i] = 0;
            blockX[i] = 0;
            blockY[i] = 0;
        }

        // Seeds slot 6 so that slot 0 is placed from it (index (0 - 1 + 7) % 7 = 6). With every
        // width 75 in early rounds: blockX[0] = 165, blockX[1] = 90, blockX[2] = 15, and slot 6 is
        // then recomputed to -285.
        blockX[6] = 240;
        for(int i = 0; i < 7; i++)
        {
            initVertical(i);
            initWidth(i);
            initSpeed(i);
            initX(i);
        }
    }

    public static void initVertical(int i)
    {
        blockY[i] = 31 + ScreenLayout.fieldHeight - 50 - DrawUtil.randomInt(5) * 10;
        movingUp[i] = false;
        // direction is taken over from the previous block
        if(movingUp[i] = movingUp[(i - 1 + 7) % 7])
            movingUp[i] = true;
        // In round 0 the first three slots sit level at two thirds of fieldHeight, and initSpeed
        // makes them still, so the start is flat.
        if(round < 1 && i < 3)
        {
            blockY[i] = 31 + ScreenLayout.fieldHeight * 2 / 3;
            movingUp[i] = false;
        }
    }

    /**
     * Up to round 10 every block gets style 2, the 75-pixel width; after that the style comes from
     * randomInt, shifted up by 1 until round 25.
     */
    public static void initWidth(int i)
    {
        if(round <= 10)
            blockStyle[i] = 2;
        else
        if(round <= 25)
            blockStyle[i] = DrawUtil.randomInt(2) + 1;
        else
            blockStyle[i] = DrawUtil.randomInt(3);
        blockWidth[i] = (3 + blockStyle[i]) * 15;
    }

    public static void initSpeed(int i)
    {
        // Speeds are 1 to 3. When the previous slot has the same speed it is stepped on cyclically
        // (1 to 2, 2 to 3, 3 to 1), so neighbours differ, though the step may bring back a 3 after
        // the selectedCharacter cap.
        blockSpeed[i] = DrawUtil.randomInt(3) + 1;
        if(GameFlow.selectedCharacter == 4 && blockSpeed[i] == 3)
            blockSpeed[i] = 2;
        if(blockSpeed[i] == blockSpeed[(i - 1 + 7) % 7])
            blockSpeed[i] = blockSpeed[i] % 3 + 1 ;
        if(round < 1 && i < 3)
            blockSpeed[i] = 0;
    }

    /**
     * Puts this slot's right edge at the left edge of slot i-1, so the ring stays contiguous and a
     * recycled slot reappears just left of slot i-1.
     */
    public static void initX(int i)
    {
        blockX[i] = blockX[(i - 1 + 7) % 7] - blockWidth[i];
    }

    /**
     * Stands the player on slot 1, centred and 15 px above its top; with blockX[1] = 90 and width
     * 75 that gives playerX 127.
     */
    public static void alignFirst()
    {
        currentBlock = 1;
        StageController.playerX = blockX[currentBlock] + blockWidth[currentBlock] / 2;
        StageController.playerY = blockY[currentBlock] - 15;
    }

    /**
     * During a normal landing, or once a perfect landing's animation reaches repeatCount 1, the
     * step is a third of the gap between the player and the target block's centre. A normal
     * landing keeps the first value, while a perfect one recomputes it every frame. Example:
     * playerX 120 and target centre 60 give a step of 20.
     */
    public static void chooseScrollStep()
    {
        if(!paused)
        {
            if(StageController.landingInProgress && !StageController.perfectLanding || StageController.perfectLanding && GameCanvas.playerAnim.repeatCount == 1)
            {
                if(scrollStep == 0 || StageController.perfectLanding)
                    scrollStep = (StageController.playerX - (blockX[targetBlock] + blockWidth[targetBlock] / 2)) / 3;
            } else
            {
                if(StageController.miracleState == 1)
                {
                    scrollStep = 0;
                } else
                {
                    // Otherwise the step and run speed rise with round: 3 and 6 up to round 6, 4
                    // and 8 up to round 25, then 5 and 10. Running sets the step to 0, so only the
                    // player moves.
                    if(round <= 6)
                    {
                        scrollStep = 3;
                        runSpeed = 6;
                    } else
                    if(round <= 25)
                    {
                        scrollStep = 4;
                        runSpeed = 8;
                    } else
                    {
                        scrollStep = 5;
                        runSpeed = 10;
                    }
                    if(running)
                        scrollStep = 0;
                }
            }
        }
    }

    /**
     * Recycling happens after all slots have moved, so every slot moves by the same step. A slot
     * is recycled once it lies a full width past 240; a 60-wide slot is recycled at blockX 300.
     */
    public static void updateBlocks()
    {
        for(int i = 0; i < 7; i++)
            moveBlock(i);

        for(int i = 0; i < 7; i++)
            if(blockX[i] >= 240 + blockWidth[i])
            {
                initVertical(i);
                initWidth(i);
                initSpeed(i);
                initX(i);
            }
    }

    public static void moveBlock(int i)
    {
        if(!paused)
        {
            blockX[i] += scrollStep;
            if(movingUp[i])
            {
                blockY[i] -= blockSpeed[i];
                // Vertical motion bounces between fieldHeight - 69 and fieldHeight - 19 (top bound
                // 31 + fieldHeight - 100, bottom bound 31 + fieldHeight - 50), reversing at each
                // end.
                if(blockY[i] < 31 + ScreenLayout.fieldHeight - 100)
                {
                    blockY[i] = 31 + ScreenLayout.fieldHeight - 100;
                    movingUp[i] = false;
                }
            } else
            {
                blockY[i] += blockSpeed[i];
                if(blockY[i] > 31 + ScreenLayout.fieldHeight - 50)
                {
                    blockY[i] = 31 + ScreenLayout.fieldHeight - 50;
                    movingUp[i] = true;
                }
            }
        }
    }

    /**
     * Moves blocks and player together for at most three frames, stopping early when playerX is
     * exactly 120. Clearing paused here lets the rest of the same update run.
     */
    public static void shiftAll()
    {
        if(paused)
        {
            if(StageController.playerX != 120)
            {
                for(int i = 0; i < 7; i++)
                    blockX[i] += shiftAmount;

                StageController.playerX += shiftAmount;
                shiftFrames++;
                if(shiftFrames >= 3)
                {
                    paused = false;
                    shiftAmount = 0;
                    shiftFrames = 0;
                }
            } else
            {
                paused = false;
                shiftAmount = 0;
                shiftFrames = 0;
            }
        }
    }

    /**
     * When the landing animation finishes, a perfect landing goes on into the miracle with
     * animation 10. Otherwise the landing ends, the player adopts targetBlock and animation 0
     * restarts. stageFrames falls by one per frame while running.
     */
    public static void handleInput()
    {
        if(!paused)
        {
            if(StageController.landingInProgress)
            {
                if(GameCanvas.playerAnim.repeatCount == 1)
                {
                    if(StageController.perfectLanding)
                    {
                        StageController.perfectLanding = false;
                        StageController.startPlayerAnim(10, true, 1);
                        StageController.startMiracle();
                    } else
                    {
                        StageController.landingInProgress = false;
                        // The first landing end without perfectLanding sets miracleState to 1; a
                        // landing end when it is already 1 starts the hit instead.
                        if(StageController.miracleState != 1)
                        {
                            StageController.miracleState = 1;
                        } else
                        if(StageController.miracleState == 1)
                        {
                            StageController.addComboHit();
                            StageController.landCalled = false;
                        }
                        currentBlock = targetBlock;
                        StageController.startPlayerAnim(0, true, 96);
                    }
                }
            } else
            if(failed && GameCanvas.playerAnim.repeatCount == 1)
            {
                failed = false;
                StageController.startPlayerAnim(0, true, 96);
            }
            movePlayer();
            checkFall();
            if(running)
                StageController.stageFrames--;
        }
    }

    public static void movePlayer()
    {
        if(StageController.landingInProgress && !StageController.perfectLanding && !failed)
        {
            // During a normal landing the player hovers 40 px above the higher of the start and
            // target blocks, the one with the smaller y.
            if(StageController.landingInProgress)
                if(blockY[targetBlock] < blockY[startBlock])
                    StageController.playerY = blockY[targetBlock] - 40;
                else
                    StageController.playerY = blockY[startBlock] - 40;
        } else
        {
            if(StageController.miracleState != 1)
                if(running && !StageController.perfectLanding && !failed)
                {
                    // Running moves the player left by runSpeed each frame and tests for a
                    // landing every time.
                    StageController.playerX -= runSpeed;
                    checkLanding();
                } else
                {
                    StageController.playerX += scrollStep;
                    if(StageController.playerX > GameCanvas.screenWidth + blockWidth[currentBlock])
                        StageController.killPlayer();
                }
            // The player rides 13 px above the current block, which drawBlocks draws 2 px lower,
            // so the player stays 15 px above the drawn top.
            if(!StageController.landingLocked)
                StageController.playerY = blockY[currentBlock] - 15 + 2;
        }
    }

    /**
     * A block counts when playerX lies in (blockX, blockX + width] and its top is from 12 px above
     * to 6 px below the current block's top; any other block overlapped this way starts a fall.
     * Example: with the current top at 200, a block at 190 is landed on and one at 210 is not.
     */
    public static void checkLanding()
    {
        for(int i = 0; i < 7; i++)
            if(currentBlock != i && !StageController.landingInProgress && StageController.miracleState != 1 && StageController.playerX > blockX[i] && StageController.playerX <= blockX[i] + blockWidth[i])
                if(blockY[i] >= blockY[currentBlock] - 12 && blockY[i] <= blockY[currentBlock] + 6)
                {
                    currentBlock = i;
                    landedCount = 0;
                    StageController.normalHit();
                    round++;
                } else
                {
                    fallOff();
                }

    }

    /**
     * At x 21 or less, outside a landing and outside the miracle, the player dies unless
     * TowerLevel.collided is set.
     */
    public static void checkFall()
    {
        if(!TowerLevel.collided && !StageController.landingInProgress && StageController.miracleState != 1 && StageController.playerX <= 21)
        {
            running = false;
            StageController.killPlayer();
        }
    }

    /**
     * The first call pins the player to the current block's left edge, stops running, locks
     * landing and starts animation 29. Later calls wait for repeatCount 1, then place the player
     * 59 px above the bottom when x is at most 84, or otherwise 43 px above it with x raised to
     * 118 when it was from 85 to 117.
     */
    public static void fallOff()
    {
        if(!StageController.landingLocked)
        {
            StageController.playerX = blockX[currentBlock];
            StageController.playerY = blockY[currentBlock] - 15;
            running = false;
            StageController.landingLocked = true;
            StageController.startPlayerAnim(29, true, 1);
        } else
        if(GameCanvas.playerAnim.repeatCount == 1)
        {
            if(StageController.playerX <= 84)
                StageController.playerY = GameCanvas.screenHeight - 59;
            else
            {
                StageController.playerY = GameCanvas.screenHeight - 43;
                if(StageController.playerX > 84 && StageController.playerX < 118)
                    StageController.playerX = 118;
            }
            StageController.killPlayer();
        }
    }

    public static void drawBlocks()
    {
        for(int i = 0; i < 7; i++)
        {
            int yOffset;
            if(i == currentBlock)
                yOffset = 2;
            else
                yOffset = 0;
            // A slot at (0, 0) is treated as empty and not drawn.
            if(blockX[i] == 0 && blockY[i] == 0)
                continue;
            // Outside the miracle, slot currentBlock + 1, the one the player runs onto, shows
            // frame 12 + style when its height is outside the window checkLanding accepts and 0 +
            // style when it is inside; other slots except the current one use 12 + style.
            if(StageController.miracleState == 1)
            {
                if(StageController.miracleTimer > 40 && StageController.miracleTimer % 2 == 0)
                    PzxSpriteLoader.drawFrame(GameCanvas.landSprites, blockX[i], blockY[i] + yOffset, 0 + blockStyle[i]);
                else
                    PzxSpriteLoader.drawFrame(GameCanvas.landSprites, blockX[i], blockY[i] + yOffset, 4 + blockStyle[i]);
            } else
            if(i == (currentBlock + 1) % 7 && blockX[currentBlock] > blockX[(currentBlock + 1) % 7] && (blockY[currentBlock] < blockY[(currentBlock + 1) % 7] - 6 || blockY[currentBlock] > blockY[(currentBlock + 1) % 7] + 12))
                PzxSpriteLoader.drawFrame(GameCanvas.landSprites, blockX[i], blockY[i] + yOffset, 12 + blockStyle[i]);
            else
            if(i != (currentBlock + 1) % 7 && i != currentBlock)
                PzxSpriteLoader.drawFrame(GameCanvas.landSprites, blockX[i], blockY[i] + yOffset, 12 + blockStyle[i]);
            else
                PzxSpriteLoader.drawFrame(GameCanvas.landSprites, blockX[i], blockY[i] + yOffset, 0 + blockStyle[i]);
            // Each block stands on a column of 15-px pieces drawn downward from its top, at most
            // fieldHeight / 3 of them, stopping after the first piece below 31 + fieldHeight.
            for(int k = 0; k < ScreenLayout.fieldHeight / 3; k++)
            {
                if(StageController.miracleState == 1 && (StageController.miracleTimer <= 40 || StageController.miracleTimer % 2 != 0))
                    PzxSpriteLoader.drawFrame(GameCanvas.landSprites, blockX[i] + blockWidth[i] / 2, blockY[i] + k * 15 + yOffset, 7);
                else
                    PzxSpriteLoader.drawFrame(GameCanvas.landSprites, blockX[i] + blockWidth[i] / 2, blockY[i] + k * 15 + yOffset, 3);
                if(blockY[i] + k * 15 > 31 + ScreenLayout.fieldHeight)
                    break;
            }

        }

        if(StageController.miracleState != 1 && landedCount < 1)
            StageController.drawPerfectHint();
    }

    /**
     * Draws nothing for sceneState 1 or 4 and above; otherwise the animation follows the flags in
     * priority order: landing (3 perfect, 10 normal), running 1, failed 2, locked fall 29, and 0
     * otherwise.
     */
    public static void drawPlayer()
    {
        if(StageController.sceneState >= 4 || StageController.sceneState == 1)
            return;
        if(StageController.landingInProgress)
        {
            if(StageController.perfectLanding)
                StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 3, 1);
            else
                StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 10, 1);
        } else
        if(running)
            StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 1, 96);
        else
        if(failed)
            StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 2, 1);
        else
        if(StageController.landingLocked)
            StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 29, 1);
        else
            StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 0, 96);
    }
}
