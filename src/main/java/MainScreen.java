/**
 * Runs a screen built around a 3x3 grid of nine zones whose items share one table,
 * MenuScreen.itemStates, where 2 marks a selected item, 1 an owned but unselected one and 0 one
 * left out of the lists. screenState picks the mode: 0 lets keys move the player between zones,
 * after which update walks menuStage from 1 to 5 through two move sequences, a random pick among
 * the zone's selected items, a reaction and possibly a GameFlow text event; 2 shows the zone list;
 * 3 pages through one zone's owned items two at a time. handleKey only changes fields and sets
 * flags, and update or refreshCursor act on them, so a choice confirmed in mode 3 is written by
 * commitChoice on the next update in mode 2. render redraws the tile layers and selected items
 * every frame before the mode's own layers, popup and softkey hints.
 */
public class MainScreen {
    // Number of item slots in each of the nine zones
    public static final byte ZONE_SLOT_COUNTS[] = {5, 5, 2, 4, 5, 2, 6, 4, 8};
    // Index of each zone's first slot in the item table
    public static final byte ZONE_SLOT_OFFSETS[] = {0, 5, 10, 12, 16, 21, 23, 29, 33};
    /**
     * Counted up once per update call while Julta.hidden is false; the first update resets it to
     * 0.
     */
    public static int tickCount = 0;
    /**
     * While set, drawDialog shows five StageController text lines, drawPlayer hides the player,
     * and the next key in mode 0 does nothing but clear it.
     */
    public static boolean dialogVisible = false;
    public static int subStep = 1;
    /**
     * Screen mode: 0 zone grid with the player, 2 zone list, 3 item pages; update, render,
     * handleKey and drawHints each switch on it, and none of them has a branch for 1.
     */
    public static int screenState = 0;
    /**
     * Absolute item-table indexes of the owned items in the zone open in mode 3, packed from entry
     * 0 by loadSlots with -1 after the last one.
     */
    public static int slotIndexes[] = new int[9];
    /**
     * Number of owned items loadSlots found in the open zone; pages hold two each, so (itemCount +
     * 1) / 2 is the page count, e.g. 5 items give 3 pages.
     */
    public static int itemCount = 0;
    /**
     * 1-based zone open in mode 3, set from digit keys 1 to 9 in mode 2, so zoneIndex - 1 indexes
     * the zone tables.
     */
    public static int zoneIndex = 0;
    /**
     * One entry per row of the current page: [0] the item's index within its zone, [1] 1 when that
     * row holds the cursor, [2] the item's absolute table index. refreshCursor rebuilds it.
     */
    public static int cursorSlots[][] = new int[2][3];
    /**
     * Position, among the zone's owned items, of the item in the top row; it moves in steps of two
     * and so stays even.
     */
    public static int cursorOffset = 0;
    /**
     * One-shot page-turn request set by handleKey; refreshCursor consumes it, reloads the page
     * text and clears it.
     */
    public static boolean scrollForward = false;
    /**
     * Counterpart of scrollForward that turns one page back, wrapping to the last page.
     */
    public static boolean scrollBackward = false;
    public static boolean unusedFlagC = false;
    public static boolean unusedFlagI = false;
    /**
     * Page row, 0 or 1, holding the cursor; commitChoice acts on the item in this row.
     */
    public static int cursorRow = 0;
    /**
     * Set by the confirm key in mode 3; commitChoice applies the choice on the next update in mode
     * 2 and clears it.
     */
    public static boolean selectPending = false;
    /**
     * Makes the first update reset the counters and start the idle sequence 0 in loop mode.
     */
    public static boolean firstRun = true;
    /**
     * Player animation sequence last started through StageController.startPlayerAnim; drawPlayer
     * draws it and the loop check in updateStage restarts it.
     */
    public static int playerSeq = 0;
    /**
     * When set, updateStage restarts playerSeq each time its single pass ends, so the sequence
     * keeps repeating until stage 1 of the next search clears the flag.
     */
    public static boolean loopPlayerSeq = false;
    /**
     * 1-based zone where the player stands, used by drawPlayer to pick its ScreenLayout position;
     * updateStage copies menuSelection into it once sequence 23 ends.
     */
    public static int playerZone = 3;
    /**
     * 1-based zone chosen in mode 0, numbered row by row across the 3x3 grid (1 to 3 in the top
     * row); arrow keys wrap within a row or a column.
     */
    public static int menuSelection = 3;
    /**
     * Search progress: 0 idle, 1 requested by a key, 2 and 3 waiting for the two move sequences, 4
     * waiting for the reaction, 5 finished. Keys in mode 0 are taken only at 0 or 5.
     */
    public static int menuStage = 0;
    /**
     * 1-based slot numbers of the zone's selected items gathered by collectCandidates; only the
     * first candidateCount entries are valid.
     */
    public static int candidateList[] = new int[5];
    public static int candidateCount = 0;
    /**
     * 1-based slot number within the searched zone, picked at random from candidateList; 0 when
     * the zone has no selected item.
     */
    public static int chosenCandidate = 0;
    /**
     * Item-sheet sequence played on gridAnims[0][0] as the search result, 0 for none; during
     * menuStage 5 drawItems also hides the table item whose index equals it.
     */
    public static int resultAnim = 0;
    /**
     * Pass count for resultAnim: 0 means no result animation is started or drawn, 1 plays it once,
     * 60 gives many passes.
     */
    public static int resultAnimLoops = 0;
    /**
     * Progress of the doctor animation, see updateStage; drawResultAnims draws it only while this
     * is 1.
     */
    public static int animStage = 0;
    /**
     * 1-based page shown in mode 3, kept in step with cursorOffset: page p starts at cursorOffset
     * 2 * (p - 1).
     */
    public static int pageNumber = 1;

    /**
     * Per-tick logic: mode 0 advances the search and lets GameFlow handle its confirm step, mode 2
     * applies any pending choice, and mode 3 has no per-tick work because its keys act at once in
     * handleKey.
     */
    public static void update() {
        // Runs once: the idle sequence 0 loops until a search replaces it.
        if (firstRun) {
            tickCount = 0;
            subStep = 0;
            playerSeq = 0;
            loopPlayerSeq = true;
            StageController.startPlayerAnim(playerSeq, true, 1);
            firstRun = false;
        }
        if (!Julta.hidden) {
            tickCount++;
        }
        switch (screenState) {
            case 0:
                updateStage();
                GameFlow.handleConfirmAdvance();
                break;

            case 2:
                commitChoice();
                break;
        }
    }

    /**
     * Draws back to front: the zone-7 tile layers, the selected items, the current mode's layers,
     * then the popup and the softkey hints on top.
     */
    public static void render() {
        drawTiles();
        drawItems();
        // Modes 2 and 3 both start with drawHeader, so the item page of mode 3 lies over the same
        // zone list that mode 2 shows.
        switch (screenState) {
            case 0:
                drawResultAnims();
                drawPlayer();
                drawDialog();
                // The text boxes of an event started by updateStage are drawn only while
                // GameFlow.dialogActive holds.
                if (GameFlow.dialogActive) {
                    StageController.drawTextBoxes();
                }
                break;

            case 2:
                drawHeader();
                break;

            case 3:
                drawHeader();
                drawPage();
                MainLogic.drawPopupMessage();
                break;
        }
        MainLogic.drawPopupMessage();
        drawHints();
    }

    /**
     * Advances the search one step at a time; every step after stage 1 waits until the player
     * animation reports repeatCount 1, meaning its single pass has ended, so each sequence plays
     * fully before the next one is chosen. The loop and doctor checks at the end run on every
     * tick, whatever the stage.
     */
    public static void updateStage() {
        // The result is picked at once, before any animation, so chosenCandidate is already fixed
        // while sequence 23 plays.
        if (menuStage == 1) {
            collectCandidates();
            playerSeq = 23;
            loopPlayerSeq = false;
            StageController.startPlayerAnim(playerSeq, true, 1);
            menuStage = 2;
        } else if (menuStage == 2 && GameCanvas.playerAnim.repeatCount == 1) {
            // The player's drawn position changes only here, between move sequences 23 and 24.
            playerZone = menuSelection;
            playerSeq = 24;
            loopPlayerSeq = false;
            StageController.startPlayerAnim(playerSeq, true, 1);
            menuStage = 3;
        } else if (menuStage == 3 && GameCanvas.playerAnim.repeatCount == 1) {
            loopPlayerSeq = false;
            // Empty zone: the player returns to idle, and applyCandidateAction below sets text
            // section 19.
            if (candidateCount == 0) {
                playerSeq = 0;
                // Searching zone 9 with nothing selected gives back the remembered extra slot:
                // e.g. headIndex 3 sets itemStates[33 + 2], entry 35, to 2, clears headIndex and
                // saves, so the zone has a selected item again.
                if (playerZone == 9 && MenuScreen.headIndex > 0) {
                    MenuScreen.itemStates[ZONE_SLOT_OFFSETS[8] + MenuScreen.headIndex - 1] = 2;
                    MenuScreen.headIndex = 0;
                    Julta.saveSettings();
                    GameCanvas.loadHeadSprite();
                }
                StageController.startPlayerAnim(playerSeq, true, 1);
                // Skips stage 4: an empty search has no reaction sequence.
                menuStage = 5;
            } else {
                // Picks the reaction sequence by zone, and in zones 1, 3 and 5 also by the slot
                // found; zone 9 additionally swaps which extra slot is remembered.
                switch (playerZone) {
                    case 1:
                        if (chosenCandidate == 5) {
                            playerSeq = 13;
                        } else {
                            playerSeq = 15;
                        }
                        break;

                    case 5:
                        if (chosenCandidate == 3) {
                            playerSeq = 14;
                        } else {
                            playerSeq = 13;
                        }
                        break;

                    case 3:
                        if (chosenCandidate == 1) {
                            playerSeq = 19;
                        } else {
                            playerSeq = 15;
                        }
                        break;

                    case 2:
                        playerSeq = 15;
                        break;

                    case 4:
                        playerSeq = 13;
                        break;

                    case 7:
                        playerSeq = 19;
                        break;

                    case 6:
                        playerSeq = 14;
                        break;

                    case 8:
                        playerSeq = 14;
                        break;

                    case 9:
                        playerSeq = 14;
                        if (MenuScreen.headIndex > 0) {
                            // Zone 9 holds a single selected extra slot: the old one goes back to
                            // 2 before the new candidate is marked 1 and remembered;
                            // headIndex is 1-based, hence the -1.
                            MenuScreen.itemStates[ZONE_SLOT_OFFSETS[8] + MenuScreen.headIndex - 1] = 2;
                        }
                        MenuScreen.itemStates[ZONE_SLOT_OFFSETS[8] + chosenCandidate - 1] = 1;
                        // headIndex now names the found slot, e.g. candidate 4 marks entry 36 as 1
                        // and stores 4, and loadHeadSprite reloads the sprite to match.
                        MenuScreen.headIndex = (byte) chosenCandidate;
                        GameCanvas.loadHeadSprite();
                        break;
                }
                StageController.startPlayerAnim(playerSeq, true, 1);
                menuStage = 4;
            }
            // textSection is reset to -1 so that the check below only fires when applyCandidateAction
            // actually assigned an event.
            GameFlow.textSection = -1;
            applyCandidateAction();
            if (GameFlow.textSection != -1) {
                // Any event, including section 19 for an empty zone, moves GameFlow to stage 21
                // and loads its text; render then draws the text boxes while dialogActive holds.
                GameFlow.dialogActive = true;
                GameFlow.stage = 21;
                StageController.loadTextFile();
            }
        } else if (menuStage == 4 && GameCanvas.playerAnim.repeatCount == 1) {
            // Stage 4 picks the follow-up sequence and an optional result animation; both result
            // fields are cleared first, so zones with no result animation, such as 6 and 9, start
            // none.
            loopPlayerSeq = false;
            resultAnim = 0;
            resultAnimLoops = 0;
            // Zone 7 has no case here, so its stage-3 sequence 19 is simply started again.
            switch (playerZone) {
                // Zone 3 slot 1 is the only case that resets animStage, and resultAnim 10 is what
                // the doctor check below waits for.
                case 3:
                    if (chosenCandidate == 1) {
                        playerSeq = 0;
                        resultAnim = 10;
                        resultAnimLoops = 1;
                        animStage = 0;
                    } else {
                        playerSeq = 8;
                        resultAnim = 11;
                        resultAnimLoops = 1;
                    }
                    break;

                case 2:
                    if (chosenCandidate == 1) {
                        playerSeq = 8;
                        resultAnim = 5;
                        resultAnimLoops = 60;
                    } else if (chosenCandidate == 2) {
                        playerSeq = 11;
                    } else if (chosenCandidate == 3) {
                        // Reactions that set loopPlayerSeq keep repeating after menuStage reaches
                        // 5, until the next search clears the flag in stage 1.
                        playerSeq = 15;
                        loopPlayerSeq = true;
                        resultAnim = 7;
                        resultAnimLoops = 60;
                    } else if (chosenCandidate == 4) {
                        playerSeq = 1;
                        loopPlayerSeq = true;
                        resultAnim = 8;
                        resultAnimLoops = 60;
                    } else {
                        playerSeq = 19;
                    }
                    break;

                case 6:
                    playerSeq = 17;
                    loopPlayerSeq = true;
                    break;

                case 9:
                    playerSeq = 19;
                    break;

                case 8:
                    if (chosenCandidate == 1 || chosenCandidate == 2) {
                        playerSeq = 18;
                        loopPlayerSeq = true;
                    } else {
                        playerSeq = 19;
                    }
                    break;

                case 5:
                    if (chosenCandidate == 1 || chosenCandidate == 2 || chosenCandidate == 5) {
                        playerSeq = 8;
                    } else {
                        playerSeq = 19;
                        if (chosenCandidate == 3) {
                            resultAnim = 18;
                            resultAnimLoops = 60;
                        }
                    }
                    break;

                case 1:
                    if (chosenCandidate != 1) {
                        if (chosenCandidate == 2) {
                            playerSeq = 13;
                            loopPlayerSeq = true;
                        } else {
                            playerSeq = 19;
                            if (chosenCandidate == 3) {
                                resultAnim = 2;
                                resultAnimLoops = 60;
                            }
                        }
                    } else {
                        playerSeq = 11;
                        resultAnim = 0;
                        resultAnimLoops = 1;
                    }
                    break;

                case 4:
                    if (chosenCandidate == 1 || chosenCandidate == 4) {
                        playerSeq = 19;
                        if (chosenCandidate == 1) {
                            resultAnim = 12;
                            resultAnimLoops = 60;
                        }
                    } else {
                        playerSeq = 0;
                        if (chosenCandidate == 2) {
                            resultAnim = 13;
                            resultAnimLoops = 60;
                        }
                    }
                    break;
            }
            // The result animation runs on gridAnims[0][0] at the screen origin; drawResultAnims
            // draws it each frame while resultAnimLoops is non-zero.
            if (resultAnimLoops != 0) {
                PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.itemSprites, resultAnim, true, resultAnimLoops);
                // A 60-pass animation that finished at once is restarted a second time so it
                // still plays.
                if (resultAnimLoops == 60 && GameCanvas.gridAnims[0][0].repeatCount == 1) {
                    PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.itemSprites, resultAnim, true, resultAnimLoops);
                }
            }
            // Once at stage 5 no stage branch matches, so only the loop and doctor checks below
            // keep acting until a key starts the next search.
            StageController.startPlayerAnim(playerSeq, true, 1);
            menuStage = 5;
        }
        // Replays the current player sequence each time the player animation finishes while
        // loopPlayerSeq is set, keeping some reactions looping.
        if (loopPlayerSeq && GameCanvas.playerAnim.repeatCount == 1) {
            StageController.startPlayerAnim(playerSeq, true, 1);
        }
        // animStage runs 0 → 1 → 2: stage 1 starts the doctor animation only for resultAnim 10
        // once the player animation is done, stage 2 is reached when the doctor's finishes.
        if (animStage == 0) {
            if (GameCanvas.playerAnim.repeatCount == 1 && resultAnim == 10) {
                PzxSpriteLoader.startSequence(GameCanvas.doctorAnim, GameCanvas.doctorSprites, 8, true, 1);
                animStage = 1;
            }
        } else if (GameCanvas.doctorAnim.repeatCount == 1 && animStage == 1) {
            animStage = 2;
        }
    }

    /**
     * Lists the selected (state 2) slots of zone menuSelection as 1-based numbers and picks one at
     * random. E.g. zone 2 spans table entries 5 to 9; if entries 6 and 9 are 2, candidateList
     * starts {2, 5}, candidateCount is 2 and chosenCandidate becomes 2 or 5.
     */
    public static void collectCandidates() {
        candidateCount = 0;
        chosenCandidate = 0;
        for (int idx = 0; idx < ZONE_SLOT_COUNTS[menuSelection - 1]; idx++) {
            if (MenuScreen.itemStates[ZONE_SLOT_OFFSETS[menuSelection - 1] + idx] == 2) {
                candidateList[candidateCount] = idx + 1;
                candidateCount++;
            }
        }
        // With no candidate, chosenCandidate stays 0 and updateStage takes the empty path through
        // candidateCount == 0.
        if (candidateCount > 0) {
            chosenCandidate = candidateList[DrawUtil.randomInt(candidateCount)];
        }
    }

    /**
     * Applies a pending choice to the item in the cursor row: a selected item is just deselected;
     * otherwise, after the zone's rules deselect the items it may not be selected beside, it
     * becomes selected. The table is saved at once through Julta.saveSettings.
     */
    public static void commitChoice() {
        if (selectPending) {
            // A slot value of 2 marks the selected item, 1 an available one
            if (MenuScreen.itemStates[cursorSlots[cursorRow][2]] == 2) {
                MenuScreen.itemStates[cursorSlots[cursorRow][2]] = 1;
            } else {
                // In zone 9 the slot matching headIndex is not toggled; offset 33 minus 32
                // gives the 1-based slot number.
                if (zoneIndex != 9 || cursorSlots[cursorRow][2] - 32 != MenuScreen.headIndex) {
                    // Zone 4 spans entries 12 to 15: choosing slot 1 or 2 (entry 13 or 14) clears
                    // only 12 and 15, so 13 and 14 may be selected together; choosing 0 or 3
                    // clears the whole zone.
                    if (zoneIndex == 4) {
                        if (cursorSlots[cursorRow][0] == 1 || cursorSlots[cursorRow][0] == 2) {
                            if (MenuScreen.itemStates[12] == 2) {
                                MenuScreen.itemStates[12] = 1;
                            }
                            if (MenuScreen.itemStates[15] == 2) {
                                MenuScreen.itemStates[15] = 1;
                            }
                        } else {
                            for (int idx = 0; idx < ZONE_SLOT_COUNTS[zoneIndex - 1]; idx++) {
                                if (MenuScreen.itemStates[ZONE_SLOT_OFFSETS[zoneIndex - 1] + idx] == 2) {
                                    MenuScreen.itemStates[ZONE_SLOT_OFFSETS[zoneIndex - 1] + idx] = 1;
                                }
                            }
                        }
                    } else if (zoneIndex != 5) {
                        for (int idx = 0; idx < ZONE_SLOT_COUNTS[zoneIndex - 1]; idx++) {
                            // Zone 7 (entries 23 to 28) holds two groups by parity, even slots 23,
                            // 25, 27 and odd slots 24, 26, 28; a choice clears only its own group,
                            // so one of each can be selected, matching the two tile passes of
                            // drawTiles.
                            if (zoneIndex == 7) {
                                if (cursorSlots[cursorRow][0] % 2 == 0) {
                                    if ((idx % 2 == 0) && MenuScreen.itemStates[ZONE_SLOT_OFFSETS[zoneIndex - 1] + idx] == 2) {
                                        MenuScreen.itemStates[ZONE_SLOT_OFFSETS[zoneIndex - 1] + idx] = 1;
                                    }
                                } else if ((idx % 2 == 1) && MenuScreen.itemStates[ZONE_SLOT_OFFSETS[zoneIndex - 1] + idx] == 2) {
                                    MenuScreen.itemStates[ZONE_SLOT_OFFSETS[zoneIndex - 1] + idx] = 1;
                                }
                            } else if (MenuScreen.itemStates[ZONE_SLOT_OFFSETS[zoneIndex - 1] + idx] == 2) {
                                MenuScreen.itemStates[ZONE_SLOT_OFFSETS[zoneIndex - 1] + idx] = 1;
                            }
                        }
                    }
                    // Set after the clearing loops, so they can't undo the new choice.
                    MenuScreen.itemStates[cursorSlots[cursorRow][2]] = 2;
                }
            }
            // Saves even when the zone 9 check left the table unchanged.
            Julta.saveSettings();
            selectPending = false;
        }
    }

    /**
     * Rebuilds cursorSlots for the current page, first applying a pending page turn and reloading
     * its text. Rows are found by walking the zone's owned items in table order, the order
     * loadSlots uses, so row r shows the item at slotIndexes[cursorOffset + r].
     */
    public static void refreshCursor(byte counts[], byte offsets[]) {
        // Both rows start cleared, so a row past the last item keeps index 0 and no highlight.
        cursorSlots[0][0] = 0;
        cursorSlots[0][1] = 0;
        cursorSlots[0][2] = 0;

        cursorSlots[1][0] = 0;
        cursorSlots[1][1] = 0;
        cursorSlots[1][2] = 0;

        if (scrollForward) {
            cursorOffset += 2;
            // Wraps to the first page: with 5 items, offset 4 + 2 = 6 reaches itemCount and
            // becomes 0.
            if (cursorOffset >= itemCount) {
                cursorOffset = 0;
            }
            cursorRow = 0;
            loadZoneFile();
            scrollForward = false;
        } else if (scrollBackward) {
            cursorOffset -= 2;
            if (cursorOffset < 0) {
                // Wraps to the last page's first item: 4 items give offset 2, 5 items give 4,
                // keeping the offset even.
                if (itemCount % 2 == 0) {
                    cursorOffset = itemCount - 2;
                } else {
                    cursorOffset = itemCount - 1;
                }
            }
            cursorRow = 0;
            loadZoneFile();
            scrollBackward = false;
        }
        // The highlight follows cursorRow; a page turn sets row 0 here, and handleKey may move the
        // highlight afterwards.
        if (cursorRow == 0) {
            cursorSlots[0][1] = 1;
        } else {
            cursorSlots[1][1] = 1;
        }
        int visible = 0;
        // visible counts the owned items met so far; only those at positions cursorOffset and
        // cursorOffset + 1 are recorded.
        for (int idx = 0; idx < ZONE_SLOT_COUNTS[zoneIndex - 1]; idx++) {
            if (MenuScreen.itemStates[ZONE_SLOT_OFFSETS[zoneIndex - 1] + idx] > 0) {
                if (visible == cursorOffset) {
                    cursorSlots[0][0] = idx;
                    cursorSlots[0][2] = ZONE_SLOT_OFFSETS[zoneIndex - 1] + idx;
                } else if (visible == cursorOffset + 1) {
                    cursorSlots[1][0] = idx;
                    cursorSlots[1][2] = ZONE_SLOT_OFFSETS[zoneIndex - 1] + idx;
                }
                visible++;
            }
        }
    }

    /**
     * Draws the two zone-7 tile layers, the odd-slot layer below y = 80 and the even-slot layer
     * above it with two side pieces, tiling each image over its area. It also writes to the item
     * table, so each parity group falls back to its first slot when neither other slot in it is
     * selected.
     */
    public static void drawTiles() {
        // If neither 25 nor 27 is selected, 23 becomes selected, and 24 likewise for 26 and 28; so
        // deselecting 25 in commitChoice makes 23 selected again on the next frame.
        if (MenuScreen.itemStates[25] != 2 && MenuScreen.itemStates[27] != 2) {
            MenuScreen.itemStates[23] = 2;
        }

        if (MenuScreen.itemStates[26] != 2 && MenuScreen.itemStates[28] != 2) {
            MenuScreen.itemStates[24] = 2;
        }

        // Odd layers (24, 26, 28) are drawn first, filling from y = 80 down; the column and row
        // counts add 1 so a partial tile reaches the edge, e.g. a 40-pixel image on a 240-pixel
        // width gives 7 columns.
        for (int layer = 0; layer < 6; layer++) {
            if (MenuScreen.itemStates[ZONE_SLOT_OFFSETS[6] + layer] == 2 && layer % 2 == 1) {
                for (int col = 0; col < GameCanvas.screenWidth / GameCanvas.itemSprites.images[23 + layer].getWidth() + 1; col++) {
                    for (int row = 0; row < (GameCanvas.screenHeight - 80) / GameCanvas.itemSprites.images[23 + layer].getHeight() + 1; row++) {
                        PzxSpriteLoader.drawImage(GameCanvas.itemSprites, col * GameCanvas.itemSprites.images[23 + layer].getWidth(), 80 + row * GameCanvas.itemSprites.images[23 + layer].getHeight(), 23 + layer);
                    }
                }
            }
        }

        // Even layers (23, 25, 27) are drawn second, stacking rows upward so the lowest ends at y
        // = 80; images 41 + layer and 42 + layer then go at the left and right edges, e.g. layer 2
        // uses 43 and 44.
        for (int layer = 0; layer < 6; layer++) {
            if (MenuScreen.itemStates[ZONE_SLOT_OFFSETS[6] + layer] == 2 && layer % 2 == 0) {
                for (int col = 0; col < GameCanvas.screenWidth / GameCanvas.itemSprites.images[23 + layer].getWidth() + 1; col++) {
                    for (int row = 0; row < GameCanvas.screenHeight / GameCanvas.itemSprites.images[23 + layer].getHeight(); row++) {
                        PzxSpriteLoader.drawImage(GameCanvas.itemSprites, col * GameCanvas.itemSprites.images[23 + layer].getWidth(), 80 - (row + 1) * GameCanvas.itemSprites.images[23 + layer].getHeight(), 23 + layer);
                    }
                }
                PzxSpriteLoader.drawImage(GameCanvas.itemSprites, 0, 80, 41 + layer);
                PzxSpriteLoader.drawImage(GameCanvas.itemSprites, GameCanvas.screenWidth - GameCanvas.itemSprites.images[41 + layer + 1].getWidth(), 80, 41 + layer + 1);
            }
        }
    }

    /**
     * Draws every selected item in the table except slot 13, which is drawn last so it lies on
     * top. While a result animation plays (menuStage 5), the item whose index equals resultAnim is
     * hidden.
     */
    public static void drawItems() {
        int renderIndex = 0;
        // slot walks 35 item-sheet sequences while renderIndex is its table entry, e.g. slot 23
        // reads entry 29 and slot 34 reads entry 40.
        for (int slot = 0; slot < 35; slot++) {
            if (slot != 13) {
                // Slots from 23 on skip the six tile layers in the item table
                if (slot >= 23) {
                    renderIndex = slot + 6;
                } else {
                    renderIndex = slot;
                }

                if (MenuScreen.itemStates[renderIndex] == 2) {
                    // Table entries from 33 on use the animation one past their loop slot; each
                    // item is drawn as the first step of its animation.
                    if (renderIndex >= 33) {
                        PzxSpriteLoader.drawFrame(GameCanvas.itemSprites, GameCanvas.itemSprites.frames[slot + 1].offsetsX[0], GameCanvas.itemSprites.frames[slot + 1].offsetsY[0], GameCanvas.itemSprites.frames[slot + 1].frameIndices[0]);
                    } else {
                        if (menuStage < 5) {
                            PzxSpriteLoader.drawFrame(GameCanvas.itemSprites, GameCanvas.itemSprites.frames[slot].offsetsX[0], GameCanvas.itemSprites.frames[slot].offsetsY[0], GameCanvas.itemSprites.frames[slot].frameIndices[0]);
                        } else if (renderIndex != resultAnim || resultAnim == 0) {
                            PzxSpriteLoader.drawFrame(GameCanvas.itemSprites, GameCanvas.itemSprites.frames[slot].offsetsX[0], GameCanvas.itemSprites.frames[slot].offsetsY[0], GameCanvas.itemSprites.frames[slot].frameIndices[0]);
                        }
                    }
                }
            }
        }

        // Slot 13 gets the same test as the loop, only drawn after the others.
        if (MenuScreen.itemStates[13] == 2) {
            if (menuStage < 5) {
                PzxSpriteLoader.drawFrame(GameCanvas.itemSprites, GameCanvas.itemSprites.frames[13].offsetsX[0], GameCanvas.itemSprites.frames[13].offsetsY[0], GameCanvas.itemSprites.frames[13].frameIndices[0]);
            } else if (resultAnim != 13 || resultAnim == 0) {
                PzxSpriteLoader.drawFrame(GameCanvas.itemSprites, GameCanvas.itemSprites.frames[13].offsetsX[0], GameCanvas.itemSprites.frames[13].offsetsY[0], GameCanvas.itemSprites.frames[13].frameIndices[0]);
            }
        }

        // Draws anim 27 (first step) when an extra slot is remembered but none of the eight
        // zone-9 slots is currently selected.
        if (MenuScreen.headIndex > 0 && MenuScreen.itemStates[ZONE_SLOT_OFFSETS[8] + 0] < 2 && MenuScreen.itemStates[ZONE_SLOT_OFFSETS[8] + 1] < 2 && MenuScreen.itemStates[ZONE_SLOT_OFFSETS[8] + 2] < 2 && MenuScreen.itemStates[ZONE_SLOT_OFFSETS[8] + 3] < 2 && MenuScreen.itemStates[ZONE_SLOT_OFFSETS[8] + 4] < 2 && MenuScreen.itemStates[ZONE_SLOT_OFFSETS[8] + 5] < 2 && MenuScreen.itemStates[ZONE_SLOT_OFFSETS[8] + 6] < 2 && MenuScreen.itemStates[ZONE_SLOT_OFFSETS[8] + 7] < 2) {
            PzxSpriteLoader.drawFrame(GameCanvas.itemSprites, GameCanvas.itemSprites.frames[27].offsetsX[0], GameCanvas.itemSprites.frames[27].offsetsY[0], GameCanvas.itemSprites.frames[27].frameIndices[0]);
        }
    }

    /**
     * Draws the search result at the screen origin while it has passes set, and the doctor
     * animation at (190, 100) during animStage 1, using the same sequence numbers updateStage
     * started.
     */
    public static void drawResultAnims() {
        if (resultAnimLoops != 0) {
            StageController.drawSprite(GameCanvas.gridAnims[0][0], GameCanvas.itemSprites, 0, 0, resultAnim, resultAnimLoops);
        }
        if (animStage == 1) {
            StageController.drawSprite(GameCanvas.doctorAnim, GameCanvas.doctorSprites, 190, 100, 8, 1);
        }
    }

    /**
     * Draws the player at its zone's ScreenLayout position unless the dialog is showing.
     */
    public static void drawPlayer() {
        if (!dialogVisible) {
            // playerZone is used 1-based here, so it must stay in 1..9 for the layout
            // tables.
            StageController.drawPlayerAt(ScreenLayout.offsetTableX[playerZone - 1], ScreenLayout.offsetTableY[playerZone - 1], playerSeq, 1);
        }
    }

    public static void drawDialog() {
        if (dialogVisible) {
            StageController.drawFrame((GameCanvas.screenWidth - 170) / 2, 100, 170, 95);
            for (int line = 0; line < 5; line++) {
                DrawUtil.drawCenteredText(StageController.textLines[line], GameCanvas.screenWidth / 2, 110 + line * 20, 0xffffff);
            }
        }
    }

    /**
     * Draws the zone list used by modes 2 and 3: a black top bar with a banded panel, black side
     * lines, the item UI backdrop, a black strip from y = 266 down and the zone numbers 1 to 9 in
     * a 3x3 grid.
     */
    public static void drawHeader() {
        DrawUtil.fillRect(0, 0, GameCanvas.screenWidth, 30, 0);
        // Seven bands of widths 17, 14, 10, 108, 10, 14, 17 mirror each other around the wide
        // middle one, with a 2-pixel gap each side of it, spanning panelX to panelX + 194.
        DrawUtil.fillRect(ScreenLayout.panelX, 3, 17, 24, 4395804);
        DrawUtil.fillRect(ScreenLayout.panelX + 17, 3, 14, 24, 7020590);
        DrawUtil.fillRect(ScreenLayout.panelX + 17 + 14, 3, 10, 24, 9380151);
        DrawUtil.fillRect(ScreenLayout.panelX + 17 + 14 + 10 + 2, 3, 108, 24, 11873130);
        DrawUtil.fillRect(ScreenLayout.panelX + 17 + 14 + 10 + 4 + 108, 3, 10, 24, 9380151);
        DrawUtil.fillRect(ScreenLayout.panelX + 17 + 14 + 20 + 4 + 108, 3, 14, 24, 7020590);
        DrawUtil.fillRect(ScreenLayout.panelX + 17 + 28 + 20 + 4 + 108, 3, 17, 24, 4395804);
        DrawUtil.drawVLine(0, 30, 236, 0);
        DrawUtil.drawVLine(GameCanvas.screenWidth - 1, 30, 236, 0);
        PzxSpriteLoader.drawFrame(GameCanvas.itemUiSprites, 1, 0, 0);
        DrawUtil.fillRect(0, 266, GameCanvas.screenWidth, GameCanvas.screenHeight - 266, 0);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Zone number row * 3 + col + 1 sits in an 80 by 79 cell, e.g. row 1, col 2 writes
                // 6 at (176, 115).
                DrawUtil.drawText(new StringBuffer().append(row * 3 + col + 1).toString(), 16 + col * 80, 36 + row * 79, 0);
                int count = 0;
                for (int idx = 0; idx < ZONE_SLOT_COUNTS[row * 3 + col]; idx++) {
                    if (MenuScreen.itemStates[ZONE_SLOT_OFFSETS[row * 3 + col] + idx] > 0) {
                        count++;
                    }
                }
            }
        }
    }

    /**
     * Draws the two-item page: slot cards first, then the fills that frame them, then the text
     * cards on top, and the page arrows and counter when there is more than one page.
     */
    public static void drawPage() {
        drawSlotCard(0, cursorSlots[0][1]);
        // cursorOffset + 1 equal to itemCount means the page holds one item (an odd count on its
        // last page), so row 1 is filled blank.
        if (cursorOffset + 1 != itemCount) {
            drawSlotCard(1, cursorSlots[1][1]);
        } else {
            DrawUtil.fillRect(28, 158, 72, 72, 16631664);
        }
        DrawUtil.fillRect(20, 44, 8, 210, 16631664);
        DrawUtil.fillRect(100, 44, 119, 210, 16631664);
        DrawUtil.fillRect(28, 44, 72, 27, 16631664);
        DrawUtil.fillRect(28, 143, 72, 15, 16631664);
        DrawUtil.fillRect(28, 230, 72, 24, 16631664);
        drawItemCard(0, cursorSlots[0][1]);
        if (cursorOffset + 1 != itemCount) {
            drawItemCard(1, cursorSlots[1][1]);
        }
        if (itemCount > 2) {
            PzxSpriteLoader.drawFrame(GameCanvas.itemUiSprites, 0, 0, 2);
            PzxSpriteLoader.drawFrame(GameCanvas.itemUiSprites, 0, 0, 3);
            // Shows e.g. 2 / 3 for page 2 of 5 items.
            DrawUtil.drawCenteredText(new StringBuffer().append(pageNumber).append(" / ").append((itemCount + 1) / 2).toString(), GameCanvas.screenWidth / 2, 240, 0);
        }
    }

    /**
     * Draws a row's name and three description lines, read from textLines[row * 3] to
     * textLines[row * 3 + 2]; rows are 87 pixels apart. State 1, the cursor row, uses a light
     * panel with a white name box and black name; otherwise the name box is darker and the name
     * white.
     */
    public static void drawItemCard(int row, int state) {
        if (state == 1) {
            DrawUtil.fillRect(25, row * 87 + 68, 3, 78, 16774076);
            DrawUtil.fillRect(28, row * 87 + 68, 72, 3, 16774076);
            DrawUtil.fillRect(28, row * 87 + 143, 72, 3, 16774076);
            DrawUtil.fillRect(100, row * 87 + 68, 115, 78, 16774076);
            DrawUtil.fillRect(109, row * 87 + 71, MainLogic.ITEM_NAMES[cursorSlots[row][2]].length() * DrawUtil.charWidth, 19, 0xffffff);
            // Separators sit at 19-pixel steps from y = 91 + row * 87, and each text line is drawn
            // 3 pixels below one of them.
            for (int line = 0; line < 4; line++) {
                DrawUtil.drawHLine(109, line * 19 + 91 + row * 87, 101, 16631664);
                if (line > 0) {
                    DrawUtil.drawText(StageController.textLines[line - 1 + row * 3], 109, (line - 1) * 19 + 94 + row * 87, 0);
                }
            }
            // The name is drawn only when the row's first text line is non-empty, so a row with no
            // loaded text shows just its name box.
            if (!StageController.textLines[row * 3].equals("")) {
                DrawUtil.drawText(MainLogic.ITEM_NAMES[cursorSlots[row][2]], 109, row * 87 + 71, 0);
            }
        } else {
            DrawUtil.fillRect(109, row * 87 + 71, MainLogic.ITEM_NAMES[cursorSlots[row][2]].length() * DrawUtil.charWidth, 19, 11873130);
            for (int line = 1; line < 4; line++) {
                DrawUtil.drawHLine(109, (line - 1) * 19 + 91 + row * 87, 101, 0xffffff);
                DrawUtil.drawText(StageController.textLines[line - 1 + row * 3], 109, (line - 1) * 19 + 94 + row * 87, 0);
            }
            if (!StageController.textLines[row * 3].equals("")) {
                DrawUtil.drawText(MainLogic.ITEM_NAMES[cursorSlots[row][2]], 109, row * 87 + 71, 0xffffff);
            }
        }
    }

    /**
     * Draws a row's 72-pixel square with the item's image centred in it and its count, plus a
     * fixed suffix, right-aligned at x = 95; e.g. a 40-pixel-wide image starts at x = 28 + 16 =
     * 44.
     */
    public static void drawSlotCard(int row, int state) {
        DrawUtil.fillRect(28, row * 87 + 71, 72, 72, 11873130);
        // slotIndexes and cursorSlots list the same items in the same order, so this tests whether
        // the row has an item before drawing cursorSlots' image.
        if (slotIndexes[cursorOffset + row] != -1) {
            PzxSpriteLoader.drawImage(GameCanvas.itemSprites, 28 + (72 - GameCanvas.itemSprites.images[cursorSlots[row][2]].getWidth()) / 2, (72 - GameCanvas.itemSprites.images[cursorSlots[row][2]].getHeight()) / 2 + row * 87 + 71, cursorSlots[row][2]);
            DrawUtil.drawRightText(new StringBuffer().append(MenuScreen.itemCounts[cursorSlots[row][2]]).append("\u4e2a").toString(), 95, row * 87 + 128, 0xffffff);
        }
    }

    /**
     * Handles one key press for the current mode; it only changes fields, which update,
     * refreshCursor and render then act on. An open popup takes the key, which just closes it.
     */
    public static void handleKey(int keyCode) {
        if (MainLogic.popupType > 0) {
            MainLogic.popupType = 0;
            return;
        }
        switch (screenState) {
            case 0:
                if (dialogVisible) {
                    dialogVisible = false;
                } else if (menuStage == 0 || menuStage == 5) {
                    // -5 opens the zone list and -8 asks GameCanvas for state 4; the result fields
                    // are cleared so no result animation or hidden item carries over.
                    if (keyCode == -5) {
                        menuStage = 0;
                        resultAnimLoops = 0;
                        resultAnim = 0;
                        screenState = 2;
                    } else if (keyCode == -8) {
                        GameCanvas.pendingState = 4;
                        GameFlow.dialogActive = false;
                        StageController.loadingShown = true;
                    } else {
                        // Digit keys pick a zone directly, arrow keys move across the 3x3 grid
                        if (keyCode >= 49 && keyCode <= 57) {
                            menuSelection = keyCode - 0x30;
                        } else if (keyCode == -3) {
                            // Left wraps within the row: from 4, (2 + 3) % 3 + 1 + 3 = 6; right
                            // from 6 gives (2 + 7) % 3 + 1 + 3 = 4.
                            menuSelection = (2 + menuSelection - 1) % 3 + 1 + ((menuSelection - 1) / 3) * 3;
                        } else if (keyCode == -4) {
                            menuSelection = (2 + menuSelection + 1) % 3 + 1 + ((menuSelection - 1) / 3) * 3;
                        } else if (keyCode == -1) {
                            // Up and down wrap within the column in steps of 3: up from 2 gives (8
                            // - 1) % 9 + 1 = 8, down from 8 gives (8 + 11) % 9 + 1 = 2.
                            menuSelection = (8 + menuSelection - 3) % 9 + 1;
                        } else if (keyCode == -2) {
                            menuSelection = (8 + menuSelection + 3) % 9 + 1;
                        }
                        // Any key other than -5 and -8 starts a search, even one that left
                        // menuSelection unchanged, which repeats the search in the current zone.
                        menuStage = 1;
                        resultAnimLoops = 0;
                        resultAnim = 0;
                        GameFlow.dialogActive = false;
                    }
                }
                break;

            case 2:
                // Digits 1 to 9 open that zone at its first page; an empty zone shows popup 4 and
                // stays in mode 2.
                if (keyCode >= 49 && keyCode <= 57) {
                    zoneIndex = keyCode - 48;
                    cursorOffset = 0;
                    cursorRow = 0;
                    pageNumber = 1;
                    loadSlots(zoneIndex - 1);
                    if (itemCount != 0) {
                        // Text is loaded here because refreshCursor reloads it only on a page
                        // turn.
                        loadZoneFile();
                        screenState = 3;
                        refreshCursor(ZONE_SLOT_COUNTS, Offsets.offsets);
                        if (MenuScreen.zoneNewFlags[zoneIndex - 1] == 1) {
                            MenuScreen.zoneNewFlags[zoneIndex - 1] = 0;
                        }
                    } else {
                        MainLogic.popupType = 4;
                    }
                    break;
                }
                // Back returns to mode 0 with the idle sequence; loopPlayerSeq keeps whatever the
                // last search left.
                if (keyCode == -8) {
                    playerSeq = 0;
                    StageController.startPlayerAnim(playerSeq, true, 1);
                    screenState = 0;
                    GameFlow.dialogActive = false;
                    break;
                }
                break;

            case 3:
                // An empty zone has no page, so any key returns to the list.
                if (itemCount == 0) {
                    screenState = 2;
                } else if (keyCode == -4 && itemCount > 2) {
                    pageNumber++;
                    if (pageNumber > (itemCount + 1) / 2) {
                        pageNumber = 1;
                    }
                    cursorRow = 0;
                    scrollForward = true;
                    refreshCursor(ZONE_SLOT_COUNTS, Offsets.offsets);
                } else if (keyCode == -3 && itemCount > 2) {
                    pageNumber--;
                    if (pageNumber < 1) {
                        pageNumber = (itemCount + 1) / 2;
                    }
                    cursorRow = 0;
                    scrollBackward = true;
                    refreshCursor(ZONE_SLOT_COUNTS, Offsets.offsets);
                } else if (keyCode == -2) {
                    // Down moves to row 1 unless the top item is the last one; otherwise it turns
                    // the page like right.
                    if (cursorRow == 0 && cursorOffset != itemCount - 1) {
                        cursorRow = 1;
                        cursorSlots[0][1] = 0;
                        cursorSlots[1][1] = 1;
                    } else if (itemCount > 2) {
                        pageNumber++;
                        if (pageNumber > (itemCount + 1) / 2) {
                            pageNumber = 1;
                        }
                        cursorRow = 0;
                        scrollForward = true;
                        refreshCursor(ZONE_SLOT_COUNTS, Offsets.offsets);
                    }
                } else if (keyCode == -1) {
                    if (cursorRow == 1) {
                        cursorRow = 0;
                        cursorSlots[0][1] = 1;
                        cursorSlots[1][1] = 0;
                    } else if (itemCount > 2) {
                        scrollBackward = true;
                        refreshCursor(ZONE_SLOT_COUNTS, Offsets.offsets);
                        pageNumber--;
                        if (pageNumber < 1) {
                            pageNumber = (itemCount + 1) / 2;
                        }
                        if (pageNumber != (itemCount + 1) / 2 || itemCount % 2 != 1) {
                            cursorRow = 1;
                            cursorSlots[0][1] = 0;
                            cursorSlots[1][1] = 1;
                        } else {
                            cursorRow = 0;
                        }
                    }
                } else if (keyCode == -5 || keyCode == 53) {
                    selectPending = true;
                    screenState = 2;
                    GameFlow.dialogActive = false;
                } else if (keyCode == -8) {
                    cursorRow = 0;
                    screenState = 2;
                    GameFlow.dialogActive = false;
                }
                break;
        }
    }

    /**
     * Loads the description text for the item at cursorOffset. lineCount is the number of lines to
     * scan: 0 when neither visible row has an item, 1 when only one has, and when both have, the
     * lines from the first item's up to the second's, which need not be adjacent in the zone.
     */
    public static void loadZoneFile() {
        GameCanvas.textOffset = 0;
        int lineCount;
        if (slotIndexes[cursorOffset] == -1 || slotIndexes[cursorOffset + 1] == -1) {
            if (slotIndexes[cursorOffset] == -1 && slotIndexes[cursorOffset + 1] == -1) {
                lineCount = 0;
            } else {
                lineCount = 1;
            }
        } else {
            // E.g. items at entries 6 and 9 give 9 - 6 + 1 = 4 lines.
            lineCount = slotIndexes[cursorOffset + 1] - slotIndexes[cursorOffset] + 1;
        }
        // The start line is the top item's position within its zone, e.g. entry 9 in zone 2 gives
        // 9 - 5 = 4; the nine branches differ only in the file name and offset.
        if (zoneIndex == 1) {
            GameCanvas.showText("item_zone_1.txt", slotIndexes[cursorOffset] - ZONE_SLOT_OFFSETS[0], lineCount, 14, 0, 3);
        } else if (zoneIndex == 2) {
            GameCanvas.showText("item_zone_2.txt", slotIndexes[cursorOffset] - ZONE_SLOT_OFFSETS[1], lineCount, 14, 0, 3);
        } else if (zoneIndex == 3) {
            GameCanvas.showText("item_zone_3.txt", slotIndexes[cursorOffset] - ZONE_SLOT_OFFSETS[2], lineCount, 14, 0, 3);
        } else if (zoneIndex == 4) {
            GameCanvas.showText("item_zone_4.txt", slotIndexes[cursorOffset] - ZONE_SLOT_OFFSETS[3], lineCount, 14, 0, 3);
        } else if (zoneIndex == 5) {
            GameCanvas.showText("item_zone_5.txt", slotIndexes[cursorOffset] - ZONE_SLOT_OFFSETS[4], lineCount, 14, 0, 3);
        } else if (zoneIndex == 6) {
            GameCanvas.showText("item_zone_6.txt", slotIndexes[cursorOffset] - ZONE_SLOT_OFFSETS[5], lineCount, 14, 0, 3);
        } else if (zoneIndex == 7) {
            GameCanvas.showText("item_zone_7.txt", slotIndexes[cursorOffset] - ZONE_SLOT_OFFSETS[6], lineCount, 14, 0, 3);
        } else if (zoneIndex == 8) {
            GameCanvas.showText("item_zone_8.txt", slotIndexes[cursorOffset] - ZONE_SLOT_OFFSETS[7], lineCount, 14, 0, 3);
        } else if (zoneIndex == 9) {
            GameCanvas.showText("item_zone_9.txt", slotIndexes[cursorOffset] - ZONE_SLOT_OFFSETS[8], lineCount, 14, 0, 3);
        }
    }

    /**
     * Maps the randomly found slot in the searched zone to an event sub-state; combinations not
     * listed leave textSection at -1, so no event starts.
     */
    public static void applyCandidateAction() {
        if (candidateCount == 0) {
            GameFlow.textSection = 19;
        } else {
            // Keyed on menuSelection, which equals playerZone by stage 3; zones 6 and 9 have no
            // case and never start an event, while zone 7 gives 17 whatever slot was found.
            switch (menuSelection) {
                case 7:
                    GameFlow.textSection = 17;
                    break;

                case 1:
                    if (chosenCandidate == 2) {
                        GameFlow.textSection = 0;
                    } else if (chosenCandidate == 3) {
                        GameFlow.textSection = 1;
                    } else if (chosenCandidate == 4) {
                        GameFlow.textSection = 2;
                    } else if (chosenCandidate == 5) {
                        GameFlow.textSection = 3;
                    }
                    break;

                case 2:
                    if (chosenCandidate == 2) {
                        GameFlow.textSection = 4;
                    } else if (chosenCandidate == 4) {
                        GameFlow.textSection = 5;
                    } else if (chosenCandidate == 5) {
                        GameFlow.textSection = 6;
                    }
                    break;

                case 3:
                    if (chosenCandidate == 1) {
                        GameFlow.textSection = 18;
                    }
                    break;

                case 4:
                    if (chosenCandidate == 1) {
                        GameFlow.textSection = 7;
                    } else if (chosenCandidate == 2) {
                        GameFlow.textSection = 8;
                    } else if (chosenCandidate == 3) {
                        GameFlow.textSection = 9;
                    }
                    break;

                case 5:
                    if (chosenCandidate == 1) {
                        GameFlow.textSection = 10;
                    } else if (chosenCandidate == 3) {
                        GameFlow.textSection = 11;
                    } else if (chosenCandidate == 4) {
                        GameFlow.textSection = 12;
                    } else if (chosenCandidate == 5) {
                        GameFlow.textSection = 13;
                    }
                    break;

                case 8:
                    if (chosenCandidate == 1) {
                        GameFlow.textSection = 14;
                    } else if (chosenCandidate == 3) {
                        GameFlow.textSection = 15;
                    } else if (chosenCandidate == 4) {
                        GameFlow.textSection = 16;
                    }
                    break;
            }
        }
    }

    /**
     * Collects the absolute table indexes of visible items of the 0-based zone into
     * slotIndexes and counts them. Only the first eight entries are reset to -1; the ninth keeps
     * any earlier value.
     */
    public static void loadSlots(int zone) {
        for (int i = 0; i < 8; i++) {
            slotIndexes[i] = -1;
        }
        itemCount = 0;
        // E.g. zone 2 with entries 6 and 9 owned gives slotIndexes {6, 9, -1, ...} and itemCount
        // 2.
        for (int idx = 0; idx < ZONE_SLOT_COUNTS[zone]; idx++) {
            if (MenuScreen.itemStates[ZONE_SLOT_OFFSETS[zone] + idx] > 0) {
                slotIndexes[itemCount] = ZONE_SLOT_OFFSETS[zone] + idx;
                itemCount++;
            }
        }
    }

    /**
     * Sets the softkey hints for the current mode; in mode 0 they are set only while keys are
     * taken, at menuStage 0 or 5 with no dialog.
     */
    public static void drawHints() {
        switch (screenState) {
            case 0:
                if (!dialogVisible && (menuStage == 0 || menuStage == 5)) {
                    MenuScreen.setSoftkeyHints(-1, 0, 5);
                }
                break;

            case 2:
                MenuScreen.setSoftkeyHints(-1, -1, 7);
                break;

            case 3:
                MenuScreen.setSoftkeyHints(-1, 2, 7);
                break;
        }
    }
}
