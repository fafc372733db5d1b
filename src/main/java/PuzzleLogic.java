public class PuzzleLogic {

    // --- Animation timer (incremented while drawing, reset on layout) ---
    public static int mW = 0;
    // --- Difficulty level (increments with each successful match) ---
    public static int lvl = 0;

    // --- Three stacked puzzle pieces ---
    public static int[] kinds = new int[3];    // piece size: 1=large, 2=medium, 3=small
    public static int[] dirs = new int[3];     // color pattern mode (1-6)
    public static int[][] colors = new int[3][4]; // per-piece color arrangement
    public static int[] puzX = new int[3];     // piece X position
    public static int[] puzY = new int[3];     // piece Y position

    // --- Currently rendering piece's colors (swapped per piece in draw) ---
    public static int[] palette = new int[4];

    // --- Piece just landed flag (controls drop offset in draw) ---
    public static boolean alive = false;

    // --- Match check active flag ---
    public static boolean checking = false;
    // --- Check frame counter (1..4, reset to 0 when the stack shift is done) ---
    public static int frame = 0;
    public static boolean needStack = false;
    // --- Color matching results (1-4 index, 0=none yet) ---
    public static int hit1 = 0, hit2 = 0;

    // Builds a fresh set of three pieces when the stage requests it.
    public static void advance() {
        if (StageController.puzzleReset) {
            for (int i = 0; i < 3; i++) {
                chooseKind(i);
                chooseShape(i);
            }
            // Colors are built from the top piece (2) down to the bottom piece (0). Each lower
            // piece copies colors[i+1][2] into slot 0, so the piece above must already be filled.
            for (int i = 2; i >= 0; i--) {
                chooseColors(i);
            }
            layoutPieces();
            alignToSurface();
            StageController.deathCountdown = 0;
            StageController.puzzleReset = false;
        }
    }

    // Per-tick update of the puzzle state.
    public static void refresh() {
        step();
        alignToSurface();
        if (!checking) {
            StageController.updateDeathCountdown();
        }
    }

    // Draws the puzzle pieces and the hint marker.
    public static void draw() {
        drawPieces();
        drawHint();
        if (!checking) {
            StageController.drawTimeoutWarning();
        }
    }

    // Random piece size in 1..3
    public static void chooseKind(int i) {
        kinds[i] = DrawUtil.randomInt(3) + 1;
    }
    // Pattern mode depends on the current level
    public static void chooseShape(int i) {
        if (lvl <= 4) {
            dirs[i] = 2;
        }
        else if (lvl <= 8) {
            dirs[i] = DrawUtil.randomInt(2) + 2;
        }
        else if (lvl <= 25) {
            if (DrawUtil.randomInt(2) == 0) dirs[i] = DrawUtil.randomInt(2) + 2;
            else                            dirs[i] = 4;
        }
        else {
            if (DrawUtil.randomInt(2) == 0) dirs[i] = 3;
            else                            dirs[i] = DrawUtil.randomInt(2) + 4;
        }

        // This stops both of the two lowest pieces from being blinking modes (4 to 6). Slot 0
        // drops back to its static counterpart, for example 5 becomes 2. It only sees the current
        // dirs[1], so in advance() it compares with the value left over from the earlier set.
        if (dirs[1] > 3 && dirs[0] > 3) {
            dirs[0] -= 3;
        }
    }
    // Color slot 0 continues from slot 2 of the piece above (except the top piece)
    public static void chooseColors(int i) {
        switch(dirs[i]) {
            case 1:
            case 4:
                if (i == 2) colors[i][0] = DrawUtil.randomInt(4);
                else        colors[i][0] = colors[i + 1][2];
                colors[i][1] = colors[i][0];
                colors[i][2] = DrawUtil.randomInt(4);
                // This keeps slot 2 different from slot 0. For example, if both are 3, slot 2
                // becomes (3+1)%4 = 0.
                if (colors[i][2] == colors[i][0]) {
                    colors[i][2] = (colors[i][0] + 1) % 4;
                }
                colors[i][3] = colors[i][2];
                break;
            case 2:
            case 5:
                if (i == 2) colors[i][0] = DrawUtil.randomInt(4);
                else        colors[i][0] = colors[i + 1][2];
                colors[i][1] = colors[i][0];
                colors[i][2] = DrawUtil.randomInt(4);
                if (colors[i][2] == colors[i][0]) {
                    colors[i][2] = (colors[i][0] + 1) % 4;
                }
                // Slot 3 must differ from both slot 0 and slot 2. Each branch bumps it by one,
                // then checks the other color again. For example, with slot 0 = 1, slot 2 = 2 and
                // a roll of 1, the value goes to 2 and then to 3.
                colors[i][3] = DrawUtil.randomInt(4);
                if (colors[i][3] == colors[i][0]) {
                    colors[i][3] = (colors[i][0] + 1) % 4;
                    if (colors[i][3] == colors[i][2]) {
                        colors[i][3] = (colors[i][2] + 1) % 4;
                    }
                }
                else if (colors[i][3] == colors[i][2]) {
                    colors[i][3] = (colors[i][2] + 1) % 4;
                    if (colors[i][3] == colors[i][0]) {
                        colors[i][3] = (colors[i][0] + 1) % 4;
                    }
                }
                break;
            case 3:
            case 6:
                if (i == 2) colors[i][0] = DrawUtil.randomInt(4);
                else        colors[i][0] = colors[i + 1][2];
                // Rotating mode uses all four colors in cyclic order. For example, starting at 2
                // gives 2, 3, 0, 1.
                colors[i][1] = (colors[i][0] + 1) % 4;
                colors[i][2] = (colors[i][1] + 1) % 4;
                colors[i][3] = (colors[i][2] + 1) % 4;
                break;
        }
    }
    
    // Positions each piece relative to the one below, spacing by their sizes
    public static void layoutPieces() {
        puzX[0] = 140;
        puzY[0] = 145;

        // Each step up moves left and up by a fixed 2:1 amount that depends only on the two sizes,
        // which makes the pair order-symmetric. For example, large over large gives -94/-47. All
        // size pairs from 1 to 3 are covered.
        for (int i = 0; i < 2; i++) {
            if (kinds[i] == 1 && kinds[i + 1] == 1) {
                puzX[i + 1] = puzX[i] - 94;
                puzY[i + 1] = puzY[i] - 47;
            }
            else if (kinds[i] == 1 && kinds[i + 1] == 2|| kinds[i] == 2 && kinds[i + 1] == 1) {
                puzX[i + 1] = puzX[i] - 82;
                puzY[i + 1] = puzY[i] - 41;
            }
            else if (kinds[i] == 1 && kinds[i + 1] == 3 || kinds[i] == 3 && kinds[i + 1] == 1) {
                puzX[i + 1] = puzX[i] - 72;
                puzY[i + 1] = puzY[i] - 36;
            }
            else if (kinds[i] == 2 && kinds[i + 1] == 2) {
                puzX[i + 1] = puzX[i] - 70;
                puzY[i + 1] = puzY[i] - 35;
            }
            else if (kinds[i] == 2 && kinds[i + 1] == 3 || kinds[i] == 3 && kinds[i + 1] == 2) {
                puzX[i + 1] =puzX[i] - 60;
                puzY[i + 1] =puzY[i] - 30;
            }
            else if (kinds[i] == 3 && kinds[i + 1] == 3) {
                puzX[i + 1] =puzX[i] - 50;
                puzY[i + 1] =puzY[i] - 25;
            }
        }

        // This applies only after the chain is built, so the upper pieces ignore it. The offset is
        // 50 for large, 35 for medium and 20 for small.
        puzX[0] += 65 - kinds[0] * 15;

        alive = true;
        // Resetting mW restarts the rotation phase, the hint window (mW < 12) and the "fast"
        // threshold in step().
        mW = 0;
    }
    // Runs the match check sequence, then shifts the stack down by one piece
    public static void step() {
        if (checking) {
            // While the game is hidden, frame stays put, so the check sequence halts on its current
            // frame.
            if (!Julta.hidden) {
                frame++;
            }

            // Frame 1 settles the result exactly once. An active miracle counts as a stack
            // advance, and equal sampled colors count as a match. Any other result leaves
            // needStack false, so frames 2 to 4 do nothing and checking is not cleared here.
            if (frame == 1) {
                if (StageController.miracleState == 1) {
                    StageController.addComboHit();
                    needStack = true;
                }
                else if (hit1 == hit2) {
                    lvl++;

                    needStack = true;
                    // A match below mW 12, meaning inside the hint window, resets the
                    // player. A later match plays the sound and launches the player.
                    if (mW < 12) {
                        StageController.startMiracle();
                    } else {
                        if (StageController.sceneState != 3) {
                            MusicPlayer.play("wheel_ok");
                        }
                        StageController.normalHit();
                    }
                }
                else {
                    StageController.playerY = 31 + ScreenLayout.buttonRowOneY - GameCanvas.repairSprites.images[0].getHeight();
                    StageController.killPlayer();
                }
                // Undoes the layoutPieces X offset before the slide, so frames 2 and 3 start from
                // the base position.
                puzX[0] = 140;
                StageController.deathCountdown = 0;
            }
            else if (needStack) {
                // Frames 2 and 3 slide the whole stack up and left, by 20/10 and then by 30/15.
                // layoutPieces rebuilds the real positions in frame 4.
                if (frame == 2) {
                    for (int i = 0; i < 3; i++) {
                        puzX[i] -= 20;
                        puzY[i] -= 10;
                    }
                }
                else if (frame == 3) {
                    for (int i = 0; i < 3; i++) {
                        puzX[i] -= 30;
                        puzY[i] -= 15;
                    }
                }
                else if (frame == 4) {
                    // Shift upward from the top: slot i takes slot i-1 before slot i-1 is
                    // overwritten, so the old bottom piece drops out and every other piece moves
                    // up one index.
                    for (int i = 2; i > 0; i--) {
                        kinds[i]  = kinds[i - 1];
                        dirs[i] = dirs[i - 1];
                        for (int c = 0; c < 4; c++) {
                            colors[i][c] = colors[i - 1][c];
                        }
                    }
                    // The new top piece becomes a single color equal to its old slot 2. This keeps
                    // the chain rule where the slot 0 color of the piece below comes from slot 2
                    // of the piece above.
                    for (int c = 0; c < 4; c++) {
                        colors[2][c] = colors[2][2];
                    }

                    // Only slot 0 is rebuilt. Its chooseColors call reads colors[1][2], so it has
                    // to run after the shift.
                    chooseKind(0);
                    chooseShape(0);
                    chooseColors(0);

                    layoutPieces();

                    checking  = false;
                    needStack = false;
                    frame = 0;
                }
            }
        }
    }

    // Places the player on top of the bottom piece
    public static void alignToSurface() {
        // During a check the player position is left to StageController. The player Y steps up by
        // the height of the bottom piece: 0 for large, half of sprite 1 for medium and all of it
        // for small.
        if (!checking) {
            StageController.playerX = puzX[0];
            if (kinds[0] == 1) {
                StageController.playerY = 31 + ScreenLayout.buttonRowOneY - GameCanvas.repairSprites.images[0].getHeight();
            }
            else if (kinds[0] == 2) {
                StageController.playerY = 31 + ScreenLayout.buttonRowOneY - GameCanvas.repairSprites.images[0].getHeight() - GameCanvas.repairSprites.images[1].getHeight() / 2 - 1;
            }
            else {
                StageController.playerY = 31 + ScreenLayout.buttonRowOneY - GameCanvas.repairSprites.images[0].getHeight() - GameCanvas.repairSprites.images[1].getHeight();
            }
        }
    }

    public static void drawPieces() {
        if (alive) {
            // The landing offset of +30/+10 is applied to the bottom piece only for this draw and
            // is undone after the loop. Draw code running between the two sees the shifted value.
            puzX[0] += 30;
            puzY[0] += 10;
        }
        
        if (StageController.sceneState == 2 && !Julta.hidden) {
            mW++;
        }

        for (int i = 0; i < 3; i++) {
        // Palette

            if (StageController.miracleState == 1 && (StageController.miracleTimer <= 40 || StageController.miracleTimer % 2 != 0)) {
                for (int j = 0; j < 4; j++) {
                    palette[j] = 5;
                }
            }
            else if (dirs[i] <= 3) {
                for (int j = 0; j < 4; j++) {
                    palette[j] = colors[i][j];
                }

            }
            else if (dirs[i] == 4) {
                // Mode 4 alternates between slot 0 and slot 2 over an 8-tick cycle: slot 0 on
                // ticks 1 to 4, slot 2 on ticks 0 and 5 to 7.
                if (mW % 8 >= 1 && mW % 8 <= 4) {
                    for (int j = 0; j < 4; j++) {
                        palette[j] = colors[i][0];
                    }
                }
                else {
                    for (int j = 0; j < 4; j++) {
                        palette[j] = colors[i][2];
                    }
                }
            }
            else {
                // Modes 5 and 6 cycle slots 0, 2 and 3 in 5-tick bands over 15 ticks. Tick 0 and
                // ticks 11 to 14 use slot 3.
                if (mW % 15 >= 1 && mW % 15 <= 5) {
                    for (int j = 0; j < 4; j++) {
                        palette[j] = colors[i][0];
                    }
                }
                else if (mW % 15 >= 6 && mW % 15 <= 10){
                    for (int j = 0; j < 4; j++) {
                        palette[j] = colors[i][2];
                    }
                }
                else {
                    for (int j = 0; j < 4; j++) {
                        palette[j] = colors[i][3];
                    }
                }
            }



            // The 12 cells form four 3-cell bands that rotate by one cell each tick. Cells
            // mW..mW+2 (mod 12) take palette[0], the next three take palette[1], and so on.
            for (int k = 0; k < 12; k++) {
                if (k != (0 + mW) % 12 && k != (1 + mW) % 12 && k != (2 + mW) % 12) {
                    if (k != (3 + mW) % 12 && k != (4 + mW) % 12 && k != (5 + mW) % 12) {
                        if (k != (6 + mW) % 12 && k != (7 + mW) % 12 && k != (8 + mW) % 12) {
                            drawCell(i, k, palette[3]);
                        } else {
                            drawCell(i, k, palette[2]);
                        }
                    } else {
                        drawCell(i, k, palette[1]);
                    }
                } else {
                    drawCell(i, k, palette[0]);
                }

                // Cell 9 of the bottom piece and cell 3 of the middle piece are the contact
                // points. The band covering each cell is derived from mW % 12 and its color is
                // recorded as 1 to 4. An override color of 5 matches nothing, so the hit values
                // keep their previous values.
                if (i == 0 && k == 9) {
                    int targetPart;

                    if (mW % 12 >= 1 && mW % 12 <= 3) {
                        targetPart = 2;
                    } else {
                        if (mW % 12 >= 4 && mW % 12 <= 6) {
                            targetPart = 1;
                        } else {
                            if (mW % 12 >= 7 && mW % 12 <= 9) {
                                targetPart = 0;
                            } else {
                                targetPart = 3;
                            }
                        }
                    }

                    for (int l = 0; l < 4; l++) {
                        if (palette[targetPart] == l) {
                            hit1 = l + 1;
                        }
                    }
                } else if (i == 1 && k == 3) {
                    int targetPart;

                    if (mW % 12 >= 1 && mW % 12 <= 3) {
                        targetPart = 0;
                    } else {
                        if (mW % 12 >= 4 && mW % 12 <= 6) {
                            targetPart = 3;
                        } else {
                            if (mW % 12 >= 7 && mW % 12 <= 9) {
                                targetPart = 2;
                            } else {
                                targetPart = 1;
                            }
                        }
                    }

                    for (int l = 0; l < 4; l++) {
                        if (palette[targetPart] == l) {
                            hit2 = l + 1;
                        }
                    }
                }
            }

           // Frame

            if (kinds[i] == 1) {
                PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, puzX[i], puzY[i], 6);
            } else if (kinds[i] == 2) {
                PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, puzX[i], puzY[i], 5);
            } else {
                PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, puzX[i], puzY[i], 4);
            }

            PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, puzX[i], puzY[i], 1);
        }
        if (alive) {
            puzX[0] -= 30;
            puzY[0] -= 10;
        }
        if (mW < 12 && StageController.miracleState != 1 && StageController.sceneState == 2) {
            PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, (puzX[0] + puzX[1])/2, (puzY[0] + puzY[1])/2 , 3);
        }
    }
    // Draws one of the 12 rotating cells of piece i in the given color
    public static void drawCell(int i, int k, int colorIndex) {
        if (colorIndex == 0) {
            // The frame index is 24 per size, 12 for the mW parity (two animation frames) and then
            // the cell k. For example, medium, odd tick, cell 5 gives 12 + 24 + 5 = 41.
            PzxSpriteLoader.drawSequenceFrame(GameCanvas.circleSpritesA, puzX[i], puzY[i], (mW % 2) * 12 + (kinds[i] - 1) *24 + k);
        } else if (colorIndex == 1) {
            PzxSpriteLoader.drawSequenceFrame(GameCanvas.circleSpritesB, puzX[i], puzY[i], (mW % 2) * 12 + (kinds[i] - 1) *24 + k);
        } else if (colorIndex == 2) {
            PzxSpriteLoader.drawSequenceFrame(GameCanvas.circleSpritesC, puzX[i], puzY[i], (mW % 2) * 12 + (kinds[i] - 1) *24 + k);
        } else if (colorIndex == 3) {
            PzxSpriteLoader.drawSequenceFrame(GameCanvas.circleSpritesD, puzX[i], puzY[i], (mW % 2) * 12 + (kinds[i] - 1) *24 + k);
        } else {
            PzxSpriteLoader.drawSequenceFrame(GameCanvas.circleSpritesE, puzX[i], puzY[i], (mW % 2) * 12 + (kinds[i] - 1) *24 + k);
        }
    }
    public static void drawHint() {
        if (StageController.sceneState < 4 && StageController.sceneState != 1) {
            PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, 155, 31 + ScreenLayout.buttonRowOneY - GameCanvas.repairSprites.images[0].getHeight(), 2);

            if (checking) {
                StageController.drawPlayerFrame(StageController.playerX, StageController.playerY, 0);
            }
            else if (alive) {
                StageController.drawPlayerFrame(StageController.playerX, StageController.playerY, 1);
                // The landing banner is shown for one draw only. Clearing alive here also ends the
                // drawPieces offset.
                alive = false;
            }
            else {
                StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 11, 96);
            }
        }
    }
}
