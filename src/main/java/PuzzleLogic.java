public class PuzzleLogic {

    // --- Animation timer (incremented while drawing, reset on layout) ---
    public static int tick = 0;
    // --- Difficulty level (increments with each successful match) ---
    public static int level = 0;

    // --- Three stacked puzzle pieces ---
    public static int[] sizes = new int[3];    // piece size: 1=large, 2=medium, 3=small
    public static int[] patterns = new int[3];     // color pattern mode (1-6)
    public static int[][] colors = new int[3][4]; // per-piece color arrangement
    public static int[] puzX = new int[3];     // piece X position
    public static int[] puzY = new int[3];     // piece Y position

    // --- Currently rendering piece's colors (swapped per piece in draw) ---
    public static int[] palette = new int[4];

    // --- Piece just landed flag (controls drop offset in draw) ---
    public static boolean landed = false;

    // --- Match check active flag ---
    public static boolean checking = false;
    // --- Check frame counter (1..4, reset to 0 when the stack shift is done) ---
    public static int frame = 0;
    public static boolean needStack = false;
    // --- Color matching results (1-4 index, 0=none yet) ---
    public static int bottomColor = 0, middleColor = 0;

    // Builds a fresh set of three pieces when the stage requests it.
    public static void init() {
        if (StageController.puzzleReset) {
            for (int i = 0; i < 3; i++) {
                chooseSize(i);
                choosePattern(i);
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
        drawPlayer();
        if (!checking) {
            StageController.drawTimeoutWarning();
        }
    }

    // Random piece size in 1..3
    public static void chooseSize(int i) {
        sizes[i] = DrawUtil.randomInt(3) + 1;
    }
    // Pattern mode depends on the current level
    public static void choosePattern(int i) {
        if (level <= 4) {
            patterns[i] = 2;
        }
        else if (level <= 8) {
            patterns[i] = DrawUtil.randomInt(2) + 2;
        }
        else if (level <= 25) {
            if (DrawUtil.randomInt(2) == 0) patterns[i] = DrawUtil.randomInt(2) + 2;
            else                            patterns[i] = 4;
        }
        else {
            if (DrawUtil.randomInt(2) == 0) patterns[i] = 3;
            else                            patterns[i] = DrawUtil.randomInt(2) + 4;
        }

        // This stops both of the two lowest pieces from being blinking modes (4 to 6). Slot 0
        // drops back to its static counterpart, for example 5 becomes 2. It only sees the current
        // patterns[1], so in init() it compares with the value left over from the earlier set.
        if (patterns[1] > 3 && patterns[0] > 3) {
            patterns[0] -= 3;
        }
    }
    // Color slot 0 continues from slot 2 of the piece above (except the top piece)
    public static void chooseColors(int i) {
        switch(patterns[i]) {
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
            if (sizes[i] == 1 && sizes[i + 1] == 1) {
                puzX[i + 1] = puzX[i] - 94;
                puzY[i + 1] = puzY[i] - 47;
            }
            else if (sizes[i] == 1 && sizes[i + 1] == 2|| sizes[i] == 2 && sizes[i + 1] == 1) {
                puzX[i + 1] = puzX[i] - 82;
                puzY[i + 1] = puzY[i] - 41;
            }
            else if (sizes[i] == 1 && sizes[i + 1] == 3 || sizes[i] == 3 && sizes[i + 1] == 1) {
                puzX[i + 1] = puzX[i] - 72;
                puzY[i + 1] = puzY[i] - 36;
            }
            else if (sizes[i] == 2 && sizes[i + 1] == 2) {
                puzX[i + 1] = puzX[i] - 70;
                puzY[i + 1] = puzY[i] - 35;
            }
            else if (sizes[i] == 2 && sizes[i + 1] == 3 || sizes[i] == 3 && sizes[i + 1] == 2) {
                puzX[i + 1] =puzX[i] - 60;
                puzY[i + 1] =puzY[i] - 30;
            }
            else if (sizes[i] == 3 && sizes[i + 1] == 3) {
                puzX[i + 1] =puzX[i] - 50;
                puzY[i + 1] =puzY[i] - 25;
            }
        }

        // This applies only after the chain is built, so the upper pieces ignore it. The offset is
        // 50 for large, 35 for medium and 20 for small.
        puzX[0] += 65 - sizes[0] * 15;

        landed = true;
        // Resetting tick restarts the rotation phase, the hint window (tick < 12) and the "fast"
        // threshold in step().
        tick = 0;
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
                else if (bottomColor == middleColor) {
                    level++;

                    needStack = true;
                    // A match below tick 12, meaning inside the hint window, is a perfect and
                    // starts the miracle. A later match plays the sound and scores a normal hit.
                    if (tick < 12) {
                        StageController.startMiracle();
                    } else {
                        if (StageController.sceneState != 3) {
                            MusicPlayer.play("wheel_ok");
                        }
                        StageController.normalHit();
                    }
                }
                else {
                    StageController.playerY = 31 + ScreenLayout.fieldHeight - GameCanvas.repairSprites.images[0].getHeight();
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
                    // overwritten, so the old top piece drops out and every other piece moves
                    // up one index.
                    for (int i = 2; i > 0; i--) {
                        sizes[i]  = sizes[i - 1];
                        patterns[i] = patterns[i - 1];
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
                    chooseSize(0);
                    choosePattern(0);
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
            if (sizes[0] == 1) {
                StageController.playerY = 31 + ScreenLayout.fieldHeight - GameCanvas.repairSprites.images[0].getHeight();
            }
            else if (sizes[0] == 2) {
                StageController.playerY = 31 + ScreenLayout.fieldHeight - GameCanvas.repairSprites.images[0].getHeight() - GameCanvas.repairSprites.images[1].getHeight() / 2 - 1;
            }
            else {
                StageController.playerY = 31 + ScreenLayout.fieldHeight - GameCanvas.repairSprites.images[0].getHeight() - GameCanvas.repairSprites.images[1].getHeight();
            }
        }
    }

    public static void drawPieces() {
        if (landed) {
            // The landing offset of +30/+10 is applied to the bottom piece only for this draw and
            // is undone after the loop. Draw code running between the two sees the shifted value.
            puzX[0] += 30;
            puzY[0] += 10;
        }
        
        if (StageController.sceneState == 2 && !Julta.hidden) {
            tick++;
        }

        for (int i = 0; i < 3; i++) {
        // Palette

            if (StageController.miracleState == 1 && (StageController.miracleTimer <= 40 || StageController.miracleTimer % 2 != 0)) {
                for (int j = 0; j < 4; j++) {
                    palette[j] = 5;
                }
            }
            else if (patterns[i] <= 3) {
                for (int j = 0; j < 4; j++) {
                    palette[j] = colors[i][j];
                }

            }
            else if (patterns[i] == 4) {
                // Mode 4 alternates between slot 0 and slot 2 over an 8-tick cycle: slot 0 on
                // ticks 1 to 4, slot 2 on ticks 0 and 5 to 7.
                if (tick % 8 >= 1 && tick % 8 <= 4) {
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
                if (tick % 15 >= 1 && tick % 15 <= 5) {
                    for (int j = 0; j < 4; j++) {
                        palette[j] = colors[i][0];
                    }
                }
                else if (tick % 15 >= 6 && tick % 15 <= 10){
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
            // tick..tick+2 (mod 12) take palette[0], the next three take palette[1], and so on.
            for (int k = 0; k < 12; k++) {
                if (k != (0 + tick) % 12 && k != (1 + tick) % 12 && k != (2 + tick) % 12) {
                    if (k != (3 + tick) % 12 && k != (4 + tick) % 12 && k != (5 + tick) % 12) {
                        if (k != (6 + tick) % 12 && k != (7 + tick) % 12 && k != (8 + tick) % 12) {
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
                // points. The band covering each cell is derived from tick % 12 and its color is
                // recorded as 1 to 4. An override color of 5 matches nothing, so the hit values
                // keep their previous values.
                if (i == 0 && k == 9) {
                    int targetPart;

                    if (tick % 12 >= 1 && tick % 12 <= 3) {
                        targetPart = 2;
                    } else {
                        if (tick % 12 >= 4 && tick % 12 <= 6) {
                            targetPart = 1;
                        } else {
                            if (tick % 12 >= 7 && tick % 12 <= 9) {
                                targetPart = 0;
                            } else {
                                targetPart = 3;
                            }
                        }
                    }

                    for (int l = 0; l < 4; l++) {
                        if (palette[targetPart] == l) {
                            bottomColor = l + 1;
                        }
                    }
                } else if (i == 1 && k == 3) {
                    int targetPart;

                    if (tick % 12 >= 1 && tick % 12 <= 3) {
                        targetPart = 0;
                    } else {
                        if (tick % 12 >= 4 && tick % 12 <= 6) {
                            targetPart = 3;
                        } else {
                            if (tick % 12 >= 7 && tick % 12 <= 9) {
                                targetPart = 2;
                            } else {
                                targetPart = 1;
                            }
                        }
                    }

                    for (int l = 0; l < 4; l++) {
                        if (palette[targetPart] == l) {
                            middleColor = l + 1;
                        }
                    }
                }
            }

           // Frame

            if (sizes[i] == 1) {
                PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, puzX[i], puzY[i], 6);
            } else if (sizes[i] == 2) {
                PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, puzX[i], puzY[i], 5);
            } else {
                PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, puzX[i], puzY[i], 4);
            }

            PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, puzX[i], puzY[i], 1);
        }
        if (landed) {
            puzX[0] -= 30;
            puzY[0] -= 10;
        }
        if (tick < 12 && StageController.miracleState != 1 && StageController.sceneState == 2) {
            PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, (puzX[0] + puzX[1])/2, (puzY[0] + puzY[1])/2 , 3);
        }
    }
    // Draws one of the 12 rotating cells of piece i in the given color
    public static void drawCell(int piece, int cell, int colorIndex) {
        if (colorIndex == 0) {
            // The frame index is 24 per size, 12 for the tick parity (two animation frames) and then
            // the cell. For example, medium, odd tick, cell 5 gives 12 + 24 + 5 = 41.
            PzxSpriteLoader.drawImage(GameCanvas.circleSpritesA, puzX[piece], puzY[piece], (tick % 2) * 12 + (sizes[piece] - 1) *24 + cell);
        } else if (colorIndex == 1) {
            PzxSpriteLoader.drawImage(GameCanvas.circleSpritesB, puzX[piece], puzY[piece], (tick % 2) * 12 + (sizes[piece] - 1) *24 + cell);
        } else if (colorIndex == 2) {
            PzxSpriteLoader.drawImage(GameCanvas.circleSpritesC, puzX[piece], puzY[piece], (tick % 2) * 12 + (sizes[piece] - 1) *24 + cell);
        } else if (colorIndex == 3) {
            PzxSpriteLoader.drawImage(GameCanvas.circleSpritesD, puzX[piece], puzY[piece], (tick % 2) * 12 + (sizes[piece] - 1) *24 + cell);
        } else {
            PzxSpriteLoader.drawImage(GameCanvas.circleSpritesE, puzX[piece], puzY[piece], (tick % 2) * 12 + (sizes[piece] - 1) *24 + cell);
        }
    }
    public static void drawPlayer() {
        if (StageController.sceneState < 4 && StageController.sceneState != 1) {
            PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, 155, 31 + ScreenLayout.fieldHeight - GameCanvas.repairSprites.images[0].getHeight(), 2);

            if (checking) {
                StageController.drawPlayerFrame(StageController.playerX, StageController.playerY, 0);
            }
            else if (landed) {
                StageController.drawPlayerFrame(StageController.playerX, StageController.playerY, 1);
                // The landing banner is shown for one draw only. Clearing landed here also ends the
                // drawPieces offset.
                landed = false;
            }
            else {
                StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 11, 96);
            }
        }
    }
}
