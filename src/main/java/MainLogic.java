/**
 * Runs one room of the game in which the player spends coins on a draw machine and manages the
 * items it yields. updateEvents advances frameCount and starts player, doctor and machine
 * animations from MenuScreen.roomVisits, GameFlow.textSection and the shared flags. render then
 * draws the room and layers the text box and overlay boxes on top. handleKey sends each key to the
 * topmost active layer, and a menu confirm goes through applyMenuChoice, which can call grantItem
 * to pick a prize, update MenuScreen's counts and save before the machine and reveal animations
 * play. All state sits in static fields shared with GameFlow, MenuScreen and GameCanvas, and
 * resetState clears most of it and recounts owned items.
 */
public class MainLogic {

    /**
     * Five prices picked by priceIndex, which the purchase keys wrap within 0 to 4. The chosen
     * entry appears in both purchase boxes and in popup 5.
     */
    public static final int[] PRICES = {500, 1000, 2000, 3000, 5000};

    /**
     * Names for item ids 0 to 40, one per id, in id order. The same id also indexes itemSprites,
     * MenuScreen.itemStates and itemCounts, so this array must keep exactly 41 entries. Ids 6, 10,
     * 23 to 26 and 29 have names here, but the counting, listing and drawing code in this class
     * skips them.
     */
    public static final String[] ITEM_NAMES = {
        "橱柜", "电饭煲", "壁炉", "书柜", "冰箱",
        "棒棒音响", "宇宙窗户", "架子鼓", "跑步机", "爆米花机",
        "宇宙自动门", "猫咪阳毯子", "水族馆", "TV", "游戏机",
        "猫猫 玩具", "阳毯子", "小毯子", "玩具火车", "茶杯",
        "桌上游戏", "沙发", "床", "基本壁纸", "基本地板",
        "宇宙飞船壁纸", "宇宙飞船地板", "花纹壁纸", "木头地板", "操纵椅子",
        "蘑菇椅子", "咖啡壶", "花盆", "橡皮手套", "面具",
        "黄花", "西瓜帽子", "蜗牛头", "小熊帽子", "兔子耳朵", "宇宙勇士 头盔"
    };
    /**
     * Updates counted since resetState. handleTicketEvents keys the first-visit ticket animation
     * to the value 1, and drawBackground blinks on its parity.
     */
    public static int frameCount = 0;
    /**
     * 1 puts the player in the menu pose and lets the menu dialog take cursor keys. 0 runs the
     * scripted visit animations.
     */
    public static int menuState = 0;
    /**
     * A nonzero value selects one of the messages 1 to 9 in drawPopupMessage. While it is set, the
     * card preview, item list, purchase and gift boxes are not drawn, and the next key clears it.
     */
    public static int popupType = 0;
    /**
     * True while the ticket animation (sequence 3, one play) runs. drawPlayer shows that pose
     * instead of the section pose.
     */
    public static boolean ticketShown = false;
    /**
     * Set once the effect for the current visit and textSection has started. handleKey and
     * applyMenuChoice clear it next to each loadTextFile, so the following update starts the
     * effect for the new section.
     */
    public static boolean actionDone = false;
    /**
     * Asks the next updateMachineSpawn to start the machine animation. It is consumed on that
     * update.
     */
    public static boolean machineRequested = false;
    /**
     * Holds from the start of the machine animation until it has played once. It also keeps the
     * dialog text box hidden.
     */
    public static boolean machineRunning = false;
    /**
     * True from the end of the machine animation until a key is accepted after the result is
     * drawn. It gates drawCardPreview and makes handleKey swallow other input.
     */
    public static boolean showingCard = false;
    /**
     * Opened by the main menu's second option. Confirm, back or an empty list closes it, and while
     * it is set keys go to handleItemListKey.
     */
    public static boolean itemListOpen = false;
    /**
     * 0 is closed, 1 is picking a price, and 2 is confirming the chosen price.
     */
    public static int purchaseStage = 0;
    /**
     * In stage 2, 0 highlights the first answer, which confirms, and 1 the second, which cancels.
     */
    public static int purchaseChoice = 0;
    /**
     * 1 while the gift number prompt is up. It also makes drawHint pass the extra softkey 7.
     */
    public static int giftDialogOpen = 0;
    /**
     * Set by grantItem when the drawn item id was already owned. It selects the repeat text in
     * drawCardResult and textSection 5 after the reveal, and the sell choice reads it again.
     */
    public static boolean alreadyOwned = false;
    public static boolean cardResultShown = false;
    /**
     * Id of the last drawn or selected entry: 0 to 40 are items, 41 to 44, 45 to 48 and 49 to 52
     * are the three card groups, and anything above 52 is a character. Inside grantItem it first
     * holds a random position or raw number before it is mapped to such an id.
     */
    public static int pendingItem = 0;
    /**
     * Owned collectible ids plus one for each card group with a nonzero count, so at most 34 + 3 =
     * 37. grantItem keeps it in step as it grants.
     */
    public static int ownedCount = 0;
    public static int priceIndex = 0;
    public static String inputText = "";
    public static int menuCursor = 0;
    public static int firstOptionLine = 0;
    /**
     * Window of up to three owned item ids shown by the item list. Slot 0 is the selected one, and
     * the picture, the sell and the gift all act on it; itemSlotCount says how many slots are
     * filled.
     */
    public static int[] itemSlots = new int[3];
    public static int itemSlotCount = 0;

    /**
     * Clears the room's flags and dialogs so frameCount restarts at 0 and the visit-1 ticket
     * trigger can fire again. purchaseChoice, itemSlots and itemSlotCount keep their values.
     * countOwned runs last so ownedCount matches MenuScreen's current counts.
     */
    public static void resetState() {
        frameCount = 0;
        menuState = 0;
        popupType = 0;
        ticketShown = false;
        actionDone = false;
        machineRequested = false;
        machineRunning = false;
        showingCard = false;
        itemListOpen = false;
        purchaseStage = 0;
        giftDialogOpen = 0;
        alreadyOwned = false;
        cardResultShown = false;
        pendingItem = 0;
        priceIndex = 0;
        inputText = "";
        menuCursor = 0;
        firstOptionLine = 0;
        countOwned();
    }

    /**
     * The call order matters. handleTicketEvents sees frameCount already raised, so the first
     * counted update after resetState sees 1. startDoctorAnim runs after it and shares actionDone,
     * and updateMachineSpawn picks up a machineRequested set by an earlier applyMenuChoice.
     */
    public static void updateEvents() {
        // While the game is hidden, frameCount stops counting up. That freezes the blinking
        // background and the frameCount == 1 check.
        if (!Julta.hidden) {
            frameCount++;
        }
        handleTicketEvents();
        startDoctorAnim();
        updateMachineSpawn();
        GameFlow.handleConfirmAdvance();
    }

    /**
     * Draws back to front: room, player, HUD overlay, doctor and machine, then the text box and
     * coin total, then the overlay boxes. Each overlay draws only under its own flag, and most
     * also need popupType 0, so the popup message drawn near the end replaces them rather than
     * stacking.
     */
    public static void render() {
        drawBackground();
        drawPlayer();
        drawHud();
        drawDoctor();
        drawMachine();
        // The dialog text box is drawn only when no overlay, dialog or machine animation is active, so
        // it never shows through them.
        if (GameFlow.dialogActive && !showingCard && !MenuScreen.showNote
                && !itemListOpen && purchaseStage == 0 && giftDialogOpen == 0
                && popupType == 0 && !machineRunning && !machineRequested) {
            StageController.drawTextBoxes();
        }
        // The coin total is anchored 5 pixels in from the bottom-right corner. On a 240 by 320
        // screen that is (235, 315).
        StageController.drawCoinTotal(GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5);
        drawCardPreview();
        drawItemList();
        drawPurchase();
        drawGiftDialog();
        drawPopupMessage();
        drawHint();
    }

    /**
     * Rebuilds ownedCount from MenuScreen. Ids 0 to 40 minus the seven skipped give at most 34
     * items, and each card group with a positive count adds one, for a maximum of 37 that
     * grantItem tests for.
     */
    public static void countOwned() {
        ownedCount = 0;
        // indices 6, 10, 23-26 and 29 are not counted as collectible items
        for (int i = 0; i < 41; i++) {
            if (MenuScreen.itemStates[i] > 0 && i != 6 && i != 10 && i != 23 && i != 24 && i != 25 && i != 26 && i != 29) {
                ownedCount++;
            }
        }
        if (MenuScreen.skillCardCount > 0) {
            ownedCount++;
        }
        if (MenuScreen.reliveCardCount > 0) {
            ownedCount++;
        }
        if (MenuScreen.discountCardCount > 0) {
            ownedCount++;
        }
    }

    /**
     * Starts the player animation for the current visit and textSection. It only starts animations
     * and flips flags, and drawPlayer chooses what is shown. On visit 1, once the ticket has
     * played, the dialog opens and the section effect starts in the same update.
     */
    public static void handleTicketEvents() {
        // startPlayerAnim is called on every update while menuState is 1, and all of the visit
        // logic below is skipped.
        if (menuState == 1) {
            StageController.startPlayerAnim(0, true, 1);
            return;
        }
        if (MenuScreen.roomVisits == 1) {
            // Fires while frameCount equals 1, which is the first counted update after resetState.
            // Setting actionDone holds back the section effect until the ticket has played.
            if (frameCount == 1) {
                StageController.startPlayerAnim(3, true, 1);
                ticketShown = true;
                actionDone = true;
            } else if (ticketShown && GameCanvas.playerAnim.repeatCount == 1) {
                ticketShown = false;
                actionDone = false;
                GameFlow.dialogActive = true;
            }
            if (!actionDone) {
                // Since textSection 11 is already in this list, the branch for 11 below never
                // matches.
                if (GameFlow.textSection == 1 || GameFlow.textSection == 2 || GameFlow.textSection == 4 || GameFlow.textSection == 6 || GameFlow.textSection == 7 || GameFlow.textSection == 11 || GameFlow.textSection == 13 || GameFlow.textSection == 16 || GameFlow.textSection == 18 || GameFlow.textSection == 21 || GameFlow.textSection == 24) {
                    StageController.startPlayerAnim(26, true, 96);
                } else if (GameFlow.textSection == 11) {
                    StageController.startPlayerAnim(25, true, 96);
                } else {
                    StageController.startPlayerAnim(0, true, 96);
                }
                // actionDone stays set until a key reloads the text, so each section's effect is
                // started once rather than on every update.
                actionDone = true;
            }
            return;
        }
        // On visit 2 at textSection 5, the ticket animation plays first, and effect 26 only
        // starts after that animation has played once (repeatCount 1).
        if (MenuScreen.roomVisits == 2 && !actionDone) {
            if (GameFlow.textSection == 5) {
                if (!ticketShown) {
                    StageController.startPlayerAnim(3, true, 1);
                    ticketShown = true;
                } else if (ticketShown && GameCanvas.playerAnim.repeatCount == 1) {
                    StageController.startPlayerAnim(26, true, 96);
                    ticketShown = false;
                    actionDone = true;
                }
            } else if (GameFlow.textSection == 1) {
                StageController.startPlayerAnim(26, true, 96);
                actionDone = true;
            }
        }
    }

    /**
     * Starts the doctor sequence on visit 2 outside the menu: sequence 14 for sections 3, 4 and 6,
     * and 13 for section 5. drawDoctor steps the same sequence numbers for the same sections, so
     * both lists must change together.
     */
    public static void startDoctorAnim() {
        if (MenuScreen.roomVisits == 2 && menuState == 0 && !actionDone) {
            if (GameFlow.textSection == 3 || GameFlow.textSection == 4 || GameFlow.textSection == 6) {
                PzxSpriteLoader.startSequence(GameCanvas.doctorAnim, GameCanvas.doctorSprites, 14, true, 96);
            } else if (GameFlow.textSection == 5) {
                PzxSpriteLoader.startSequence(GameCanvas.doctorAnim, GameCanvas.doctorSprites, 13, true, 96);
            }
            actionDone = true;
        }
    }

    public static void updateMachineSpawn() {
        // This is a two-step handoff. The first update starts the machine animation. Once that
        // has played once, the same anim slot is restarted on the popup sprites for the card
        // reveal.
        if (machineRequested) {
            MusicPlayer.play("turnning_machine");
            // gridAnims[0][0] is started with a play count of 1 so that its repeatCount reaches 1
            // after a single pass, which the branch below waits for.
            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.earthRoomSprites, 0, true, 1);
            machineRequested = false;
            machineRunning = true;
        } else if (machineRunning && GameCanvas.gridAnims[0][0].repeatCount == 1) {
            machineRunning = false;
            // From here drawMachine returns to its static frame and drawCardPreview takes over.
            // drawCardPreview waits for this second sequence's repeatCount to reach 1 before it
            // shows the result.
            showingCard = true;
            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.popupSprites, 0, true, 1);
        }
    }

    public static void buildItemList() {
        // Fills at most the first three owned collectible ids among 0..40. Setting i = 41 ends the
        // scan once three are found.
        itemSlotCount = 0;
        itemSlots[0] = 0;
        itemSlots[1] = 0;
        itemSlots[2] = 0;
        for (int i = 0; i < 41; i++) {
            if (MenuScreen.itemStates[i] > 0 && i != 6 && i != 10 && i != 23 && i != 24 && i != 25 && i != 26 && i != 29) {
                itemSlots[itemSlotCount] = i;
                itemSlotCount++;
                if (itemSlotCount >= 3) {
                    i = 41;
                }
            }
        }
        // With nothing owned, the list closes again and popup 4 shows instead. This keeps
        // rotateItemSlots, which reads itemSlots[itemSlotCount - 1], from running on an empty
        // window.
        if (itemSlotCount == 0) {
            popupType = 4;
            itemListOpen = false;
        }
    }

    /**
     * Slides the window to the next owned collectible id when direction is 1 and to the previous
     * one for any other value, wrapping around 0 to 40. With owned ids 1, 3, 5 and 7 and slots [1,
     * 3, 5], forward finds 7 and gives [3, 5, 7]. A second forward step finds nothing after 7, so
     * the wrap scan takes 1 and gives [5, 7, 1]. Needs itemSlotCount of at least 1.
     */
    public static void rotateItemSlots(int direction) {
        boolean found = false;
        if (direction == 1) {
            for (int i = itemSlots[itemSlotCount - 1] + 1; i < 41; i++) {
                if (MenuScreen.itemStates[i] > 0 && i != 6 && i != 10 && i != 23 && i != 24 && i != 25 && i != 26 && i != 29) {
                    // Shifts every slot one place toward 0 before the new id goes into the last
                    // filled slot.
                    for (int j = 0; j < itemSlotCount - 1; j++) {
                        itemSlots[j] = itemSlots[j + 1];
                    }
                    itemSlots[itemSlotCount - 1] = i;
                    found = true;
                    i = 41;
                }
            }
            if (!found) {
                // The wrap scan takes the lowest owned id even if it is already in the window.
                // With only ids 1 and 3 owned, [1, 3] becomes [3, 1].
                for (int i = 0; i < 41; i++) {
                    if (MenuScreen.itemStates[i] > 0 && i != 6 && i != 10 && i != 23 && i != 24 && i != 25 && i != 26 && i != 29) {
                        for (int j = 0; j < itemSlotCount - 1; j++) {
                            itemSlots[j] = itemSlots[j + 1];
                        }
                        itemSlots[itemSlotCount - 1] = i;
                        i = 41;
                    }
                }
            }
        } else {
            // Backward mirror: searches below slot 0, shifts the slots toward the end and puts the
            // found id in slot 0. From [5, 7, 1] this gives [3, 5, 7].
            for (int i = itemSlots[0] - 1; i > -1; i--) {
                if (MenuScreen.itemStates[i] > 0 && i != 6 && i != 10 && i != 23 && i != 24 && i != 25 && i != 26 && i != 29) {
                    for (int j = itemSlotCount - 1; j > 0; j--) {
                        itemSlots[j] = itemSlots[j - 1];
                    }
                    itemSlots[0] = i;
                    found = true;
                    i = -1;
                }
            }
            if (!found) {
                // When nothing lies below slot 0, the highest owned id wraps into slot 0.
                for (int i = 40; i > -1; i--) {
                    if (MenuScreen.itemStates[i] > 0 && i != 6 && i != 10 && i != 23 && i != 24 && i != 25 && i != 26 && i != 29) {
                        for (int j = itemSlotCount - 1; j > 0; j--) {
                            itemSlots[j] = itemSlots[j - 1];
                        }
                        itemSlots[0] = i;
                        i = -1;
                    }
                }
            }
        }
    }

    /**
     * Draws one prize, records it in MenuScreen, then checks achievement 7 and saves. Mode 1 draws
     * from every id, and any other mode draws only from entries still missing. achCount counts
     * achievementFlags 1 to 7 whose value is 1 or 2, each a character still to unlock, and it
     * enlarges both pools.
     */
    public static void grantItem(int mode) {
        int achCount = 0;
        for (int i = 1; i < 8; i++) {
            if (MenuScreen.achievementFlags[i] == 1 || MenuScreen.achievementFlags[i] == 2) {
                achCount++;
            }
        }
        // Without the 37 check, a full collection with no waiting characters would give the other
        // branch a pool of 41 - 37 - 7 + 0 + 3 = 0 positions, so it falls back to the full draw
        // instead.
        if (mode == 1 || (ownedCount == 37 && achCount == 0)) {
            pendingItem = DrawUtil.randomInt(46 + achCount);
            // Each step adds one once the value has reached a skipped id, which maps raw numbers
            // past 6, 10, 23 to 26 and 29 in order. For example, 5 stays 5, 6 becomes 7, 22
            // becomes 28 and 23 becomes 30. Values that end above 40 land on card ids 41 to 52, or
            // above 52 when characters are waiting.
            if (pendingItem >= 6) {
                pendingItem++;
            }
            if (pendingItem >= 10) {
                pendingItem++;
            }
            if (pendingItem >= 23) {
                pendingItem++;
            }
            if (pendingItem >= 24) {
                pendingItem++;
            }
            if (pendingItem >= 25) {
                pendingItem++;
            }
            if (pendingItem >= 26) {
                pendingItem++;
            }
            if (pendingItem >= 29) {
                pendingItem++;
            }
        } else {
            // Counts positions in the missing-only pool: 34 collectible ids minus those owned,
            // plus achCount, plus three positions for each card group still at zero. Owned groups
            // net to nothing, because ownedCount already took one off for them and one is added
            // back. Example: with 9 items and the skill group owned and one waiting character, 41
            // - 10 - 7 + 1 = 25, then +1, +3 and +3 give 32.
            int candidateCount = 41 - ownedCount - 7 + achCount;
            if (MenuScreen.skillCardCount == 0) {
                candidateCount = candidateCount + 4 - 1;
            } else {
                candidateCount++;
            }
            if (MenuScreen.reliveCardCount == 0) {
                candidateCount = candidateCount + 4 - 1;
            } else {
                candidateCount++;
            }
            if (MenuScreen.discountCardCount == 0) {
                candidateCount = candidateCount + 4 - 1;
            } else {
                candidateCount++;
            }
            pendingItem = DrawUtil.randomInt(candidateCount);
            int index = 0;
            // Walks the candidates in order. Unowned collectible ids below 41 take positions 0, 1,
            // 2, ... If the random position lies past them, the loop reaches i = 41 and picks the
            // first card group still at zero, or, past the card places, a waiting character.
            // Setting i = 53 + achCount ends the loop.
            for (int i = 0; i < 53 + achCount; i++) {
                if (i < 41) {
                    if (MenuScreen.itemStates[i] == 0 && i != 6 && i != 10 && i != 23 && i != 24 && i != 25 && i != 26 && i != 29) {
                        if (index == pendingItem) {
                            pendingItem = i;
                            i = 53 + achCount;
                        } else {
                            index++;
                        }
                    }
                } else if (i < 53 && pendingItem < candidateCount - achCount) {
                    if (i < 45 && MenuScreen.skillCardCount == 0) {
                        pendingItem = 41;
                        i = 53 + achCount;
                    } else if (i < 49 && MenuScreen.reliveCardCount == 0) {
                        pendingItem = 45;
                        i = 53 + achCount;
                    } else {
                        pendingItem = 49;
                        i = 53 + achCount;
                    }
                } else {
                    // The last achCount positions pick a waiting character with a fresh random
                    // index counted from 53.
                    pendingItem = DrawUtil.randomInt(achCount) + 53;
                    i = 53 + achCount;
                }
            }
        }
        // Cleared first, so only a repeat item below sets it for this draw.
        alreadyOwned = false;
        // ids 41-52 are cards, ids above 52 unlock characters
        if (pendingItem >= 41 && pendingItem <= 44) {
            ownedCount++;
            MenuScreen.skillCardCount++;
        } else if (pendingItem >= 45 && pendingItem <= 48) {
            ownedCount++;
            MenuScreen.reliveCardCount++;
        } else if (pendingItem >= 49 && pendingItem <= 52) {
            ownedCount++;
            MenuScreen.discountCardCount++;
        } else if (pendingItem > 52) {
            // Turns 53 + n into the n-th waiting character in flag order 1 to 7, marks that flag 3
            // and stores 52 + j. drawCardResult can then index images and achievementNames by the
            // flag slot. Example: with flags 2 and 5 waiting, pendingItem 54 selects slot 5 and
            // stores 57.
            int waitingIndex = 0;
            for (int j = 1; j < 8; j++) {
                if (MenuScreen.achievementFlags[j] == 1 || MenuScreen.achievementFlags[j] == 2) {
                    if (pendingItem - 53 == waitingIndex) {
                        MenuScreen.achievementFlags[j] = 3;
                        pendingItem = 52 + j;
                        j = 8;
                    } else {
                        waitingIndex++;
                    }
                }
            }
        } else {
            // A first copy marks the item owned, flags its zone as new and raises ownedCount. The
            // zone is the k with ZONE_SLOT_OFFSETS[k] <= id < ZONE_SLOT_OFFSETS[k + 1], or zone 8
            // from ZONE_SLOT_OFFSETS[8] upward.
            if (MenuScreen.itemStates[pendingItem] == 0) {
                MenuScreen.itemStates[pendingItem] = 1;
                for (int k = 0; k < 8; k++) {
                    if (pendingItem >= MainScreen.ZONE_SLOT_OFFSETS[k] && pendingItem < MainScreen.ZONE_SLOT_OFFSETS[k + 1]) {
                        MenuScreen.zoneNewFlags[k] = 1;
                    } else if (pendingItem >= MainScreen.ZONE_SLOT_OFFSETS[8]) {
                        MenuScreen.zoneNewFlags[8] = 1;
                    }
                }
                ownedCount++;
            } else {
                alreadyOwned = true;
            }
            // itemStates only records that an item is owned, while itemCounts counts the
            // copies. A repeat therefore leaves ownedCount alone, raises the copy count and sets
            // alreadyOwned.
            MenuScreen.itemCounts[pendingItem]++;
        }
        // Because applyMenuChoice calls this before the machine starts, the prize is already saved
        // while the machine and reveal animations play.
        MenuScreen.checkAchievement(7);
        Julta.saveSettings();
    }

    /**
     * Grey fill, then room frame 7, with frame 1 layered on top only on even frameCount values, so
     * the overlay alternates between updates.
     */
    public static void drawBackground() {
        DrawUtil.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0x555555);
        PzxSpriteLoader.drawFrame(GameCanvas.earthRoomSprites, 0, 0, 7);
        if (frameCount % 2 == 0) {
            PzxSpriteLoader.drawFrame(GameCanvas.earthRoomSprites, 0, 0, 1);
        }
    }

    /**
     * Chooses the player pose from the same inputs handleTicketEvents uses, so keep the section
     * lists here in step with it when editing either. Sections without an animation draw a still
     * frame: 3 for section 17 on visit 1, and 4 otherwise.
     */
    public static void drawPlayer() {
        if (menuState == 1) {
            StageController.drawPlayerAt(ScreenLayout.rightColumnX, ScreenLayout.centerY, 0, 96);
        } else if (MenuScreen.roomVisits == 1) {
            if (ticketShown) {
                StageController.drawPlayerAt(ScreenLayout.rightColumnX, ScreenLayout.centerY, 3, 1);
            } else if (GameFlow.textSection == 1 || GameFlow.textSection == 6 || GameFlow.textSection == 7 || GameFlow.textSection == 16 || GameFlow.textSection == 20) {
                StageController.drawPlayerAt(ScreenLayout.rightColumnX, ScreenLayout.centerY, 26, 96);
            } else if (GameFlow.textSection == 11) {
                StageController.drawPlayerAt(ScreenLayout.rightColumnX, ScreenLayout.centerY, 25, 96);
            } else if (GameFlow.textSection == 17) {
                StageController.drawPlayerFrame(ScreenLayout.rightColumnX, ScreenLayout.centerY, 3);
            } else {
                StageController.drawPlayerFrame(ScreenLayout.rightColumnX, ScreenLayout.centerY, 4);
            }
        } else if (MenuScreen.roomVisits == 2) {
            if (ticketShown) {
                StageController.drawPlayerAt(ScreenLayout.rightColumnX, ScreenLayout.centerY, 3, 1);
            } else if (GameFlow.textSection == 1 || GameFlow.textSection == 5) {
                StageController.drawPlayerAt(ScreenLayout.rightColumnX, ScreenLayout.centerY, 26, 96);
            } else {
                StageController.drawPlayerFrame(ScreenLayout.rightColumnX, ScreenLayout.centerY, 4);
            }
        } else {
            StageController.drawPlayerFrame(ScreenLayout.rightColumnX, ScreenLayout.centerY, 4);
        }
    }

    /**
     * Draws room frame 6 instead of 5 on visit 1 sections 8 and 14 and on visit 2 section 2. It
     * comes after the player in render, so it is painted over them.
     */
    public static void drawHud() {
        if ((MenuScreen.roomVisits == 1 && (GameFlow.textSection == 8 || GameFlow.textSection == 14)) || (MenuScreen.roomVisits == 2 && GameFlow.textSection == 2)) {
            PzxSpriteLoader.drawFrame(GameCanvas.earthRoomSprites, 0, 0, 6);
        } else {
            PzxSpriteLoader.drawFrame(GameCanvas.earthRoomSprites, 0, 0, 5);
        }
    }

    /**
     * Steps the sequence that startDoctorAnim started, with the same section-to-sequence mapping.
     * Nothing is drawn outside visit 2 or while menuState is 1.
     */
    public static void drawDoctor() {
        if (MenuScreen.roomVisits == 2 && menuState == 0) {
            if (GameFlow.textSection == 3 || GameFlow.textSection == 4 || GameFlow.textSection == 6) {
                PzxSpriteLoader.stepSequence(GameCanvas.doctorAnim, GameCanvas.doctorSprites, 40, 250, 14);
            } else if (GameFlow.textSection == 5) {
                PzxSpriteLoader.stepSequence(GameCanvas.doctorAnim, GameCanvas.doctorSprites, 40, 250, 13);
            }
        }
    }

    /**
     * The machine is animated from gridAnims[0][0] only while machineRunning. At every other time,
     * including the card reveal that reuses that slot, the static frame 0 is drawn.
     */
    public static void drawMachine() {
        if (machineRunning) {
            StageController.drawSprite(GameCanvas.gridAnims[0][0], GameCanvas.earthRoomSprites, 0, 0, 0, 1);
        } else {
            PzxSpriteLoader.drawFrame(GameCanvas.earthRoomSprites, 0, 0, 0);
        }
    }

    /**
     * Needs popupType 0, so popup 1 raised by a free draw hides the reveal until a key dismisses
     * it.
     */
    public static void drawCardPreview() {
        if (popupType != 0 || !showingCard) {
            return;
        }
        // Centres a 160 by 180 frame. On a 240 by 320 screen its top-left is (40, 70), and
        // drawCardResult places its text relative to that top.
        StageController.drawFrame((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 180) / 2, 160, 180);
        // The result is shown only after the reveal animation has played once. Until then the
        // animation itself is drawn.
        if (GameCanvas.gridAnims[0][0].repeatCount == 1) {
            drawCardResult();
            return;
        }
        // Until the reveal has played once, the sequence is centred using the size of popup image
        // 0.
        StageController.drawSprite(GameCanvas.gridAnims[0][0], GameCanvas.popupSprites, (GameCanvas.screenWidth - GameCanvas.popupSprites.images[0].getWidth()) / 2, (GameCanvas.screenHeight - GameCanvas.popupSprites.images[0].getHeight()) / 2, 0, 1);
    }

    /**
     * Draws the prize by id range. Cards share base frame 9 with overlay 10, 12 or 11 per group. A
     * character uses image 9 + (id - 52) and achievementNames[id - 52], so id 53 uses image 10 and
     * name 1. An item uses its own id for the image and for ITEM_NAMES. Text sits 19, 38 and 150
     * pixels below the frame top.
     */
    public static void drawCardResult() {
        if (pendingItem >= 41 && pendingItem <= 52) {
            PzxSpriteLoader.drawFrame(GameCanvas.popupSprites, 0, 0, 9);
            if (pendingItem >= 41 && pendingItem <= 44) {
                PzxSpriteLoader.drawFrame(GameCanvas.popupSprites, 0, 0, 10);
                DrawUtil.drawCenteredText("绝妙卡片", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 150, 0xFFFFFF);
            } else if (pendingItem >= 45 && pendingItem <= 48) {
                PzxSpriteLoader.drawFrame(GameCanvas.popupSprites, 0, 0, 12);
                DrawUtil.drawCenteredText("复活卡片", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 150, 0xFFFFFF);
            } else {
                PzxSpriteLoader.drawFrame(GameCanvas.popupSprites, 0, 0, 11);
                DrawUtil.drawCenteredText("挑衅分数 减少10% 卡片", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 150, 0xFFFFFF);
            }
        } else if (pendingItem > 52) {
            PzxSpriteLoader.drawImage(GameCanvas.itemSprites, (GameCanvas.screenWidth - GameCanvas.itemSprites.images[9 + pendingItem - 52].getWidth()) / 2, (GameCanvas.screenHeight - GameCanvas.itemSprites.images[9 + pendingItem - 52].getHeight()) / 2 + 10, 9 + pendingItem - 52);
            DrawUtil.drawCenteredText(MenuScreen.achievementNames[pendingItem - 52], GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 150, 0xFFFFFF);
        } else {
            PzxSpriteLoader.drawImage(GameCanvas.itemSprites, (GameCanvas.screenWidth - GameCanvas.itemSprites.images[pendingItem].getWidth()) / 2, (GameCanvas.screenHeight - GameCanvas.itemSprites.images[pendingItem].getHeight()) / 2 + 10, pendingItem);
            DrawUtil.drawCenteredText(ITEM_NAMES[pendingItem], GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 150, 0xFFFFFF);
        }
        if (pendingItem >= 41 && pendingItem <= 52) {
            DrawUtil.drawCenteredText("获得", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 19, 0xFFFFFF);
            DrawUtil.drawCenteredText("卡片了.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 38, 0xFFFFFF);
        } else if (pendingItem > 52) {
            DrawUtil.drawCenteredText("获得", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 19, 0xFFFFFF);
            DrawUtil.drawCenteredText("新的人物了.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 38, 0xFFFFFF);
        } else if (alreadyOwned) {
            DrawUtil.drawCenteredText("现已持有的", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 19, 0xFFFFFF);
            DrawUtil.drawCenteredText("道具.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 38, 0xFFFFFF);
        } else {
            DrawUtil.drawCenteredText("获得新的", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 19, 0xFFFFFF);
            DrawUtil.drawCenteredText("道具了.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 38, 0xFFFFFF);
        }
        cardResultShown = true;
    }

    /**
     * Shows slot 0's picture 30 pixels above centre, then one row per filled slot, 20 pixels apart
     * from 110 below the frame top. Slot 0 is bold white with its count in red, and the other
     * slots are grey.
     */
    public static void drawItemList() {
        if (popupType != 0 || !itemListOpen) {
            return;
        }
        StageController.drawFrame((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 180) / 2, 160, 180);
        DrawUtil.drawCenteredText("[ ITEM LIST ]", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 10, 0xFFFFFF);
        PzxSpriteLoader.drawImage(GameCanvas.itemSprites, (GameCanvas.screenWidth - GameCanvas.itemSprites.images[itemSlots[0]].getWidth()) / 2, (GameCanvas.screenHeight - GameCanvas.itemSprites.images[itemSlots[0]].getHeight()) / 2 - 30, itemSlots[0]);
        for (int i = 0; i < itemSlotCount; i++) {
            if (MenuScreen.itemStates[itemSlots[i]] > 0) {
                if (i == 0) {
                    DrawUtil.drawBoldText(ITEM_NAMES[itemSlots[i]], (GameCanvas.screenWidth - 160) / 2 + 10, (GameCanvas.screenHeight - 180) / 2 + 110 + i * 20, 0xFFFFFF);
                    DrawUtil.drawRedText(MenuScreen.itemCounts[itemSlots[i]] + "个", (GameCanvas.screenWidth + 160) / 2 - 10, (GameCanvas.screenHeight - 180) / 2 + 110 + i * 20, 0xFFFFFF);
                } else {
                    DrawUtil.drawText(ITEM_NAMES[itemSlots[i]], (GameCanvas.screenWidth - 160) / 2 + 10, (GameCanvas.screenHeight - 180) / 2 + 110 + i * 20, 0x555555);
                    DrawUtil.drawRightText(MenuScreen.itemCounts[itemSlots[i]] + "个", (GameCanvas.screenWidth + 160) / 2 - 10, (GameCanvas.screenHeight - 180) / 2 + 110 + i * 20, 0x555555);
                }
            }
        }
        // The images 8 and 9 above and below the rows appear only when all three slots are filled.
        if (itemSlotCount >= 3) {
            PzxSpriteLoader.drawImage(GameCanvas.popupSprites, (GameCanvas.screenWidth - GameCanvas.popupSprites.images[8].getWidth()) / 2, (GameCanvas.screenHeight - 180) / 2 + 100, 8);
            PzxSpriteLoader.drawImage(GameCanvas.popupSprites, (GameCanvas.screenWidth - GameCanvas.popupSprites.images[9].getWidth()) / 2, (GameCanvas.screenHeight - 180) / 2 + 165, 9);
        }
    }

    /**
     * Stage 1 shows a 90-high box with the current price. Stage 2 shows a 120-high confirm box,
     * where purchaseChoice picks which answer is white and emphasised and which is grey.
     */
    public static void drawPurchase() {
        if (popupType != 0 || purchaseStage <= 0) {
            return;
        }
        if (purchaseStage == 1) {
            StageController.drawFrame((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 90) / 2, 160, 90);
            DrawUtil.drawCenteredText("您要购买铜钱吗?", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 90) / 2 + 10, 0xFFFFFF);
            DrawUtil.drawCenteredText("需要现金结算.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 90) / 2 + 30, 0xFFFFFF);
            DrawUtil.drawCenteredText(PRICES[priceIndex] + "元", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 90) / 2 + 60, 0xFFFFFF);
            PzxSpriteLoader.drawFrame(GameCanvas.popupSprites, GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 90) / 2 + 60, 0);
            return;
        }
        StageController.drawFrame((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 120) / 2, 160, 120);
        DrawUtil.drawCenteredText(PRICES[priceIndex] + "元购买.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 120) / 2 + 10, 0xFFFFFF);
        DrawUtil.drawCenteredText("购买当中", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 120) / 2 + 30, 0xFFFFFF);
        DrawUtil.drawCenteredText("会附加信息费.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 120) / 2 + 50, 0xFFFFFF);
        DrawUtil.drawCenteredText("请问您确实要使用吗?", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 120) / 2 + 70, 0xFFFFFF);
        if (purchaseChoice == 0) {
            DrawUtil.drawBoldText("是的", (GameCanvas.screenWidth - 160) / 2 + 30, (GameCanvas.screenHeight - 120) / 2 + 95, 0xFFFFFF);
            DrawUtil.drawRightText("不", (GameCanvas.screenWidth + 160) / 2 - 30, (GameCanvas.screenHeight - 120) / 2 + 95, 0x555555);
        } else {
            DrawUtil.drawText("是的", (GameCanvas.screenWidth - 160) / 2 + 30, (GameCanvas.screenHeight - 120) / 2 + 95, 0x555555);
            DrawUtil.drawRedText("不", (GameCanvas.screenWidth + 160) / 2 - 30, (GameCanvas.screenHeight - 120) / 2 + 95, 0xFFFFFF);
        }
    }

    public static void drawGiftDialog() {
        // While a refused number is shown, the "cannot send" box is drawn on every render, and no
        // gift dialog is drawn.
        if (MenuScreen.numberEntered) {
            MenuScreen.drawSendFailed();
            return;
        }
        if (popupType != 0 || giftDialogOpen != 1) {
            return;
        }
        StageController.drawFrame((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 120) / 2, 160, 120);
        DrawUtil.drawCenteredText("送礼物的话", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 120) / 2 + 10, 0xFFFFFF);
        DrawUtil.drawCenteredText("会附加通话费.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 120) / 2 + 30, 0xFFFFFF);
        DrawUtil.drawCenteredText("请输入", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 120) / 2 + 50, 0xFFFFFF);
        DrawUtil.drawCenteredText("收件人电话号码.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 120) / 2 + 70, 0xFFFFFF);
    }

    public static void drawPopupMessage() {
        if (popupType <= 0 || MenuScreen.showNote) {
            return;
        }
        String line1 = null;
        String line2 = null;
        String line3 = null;
        String line4 = null;
        String line5 = null;
        int width = 165;
        int height = 45;
        int step = 20;
        int lines = 0;
        switch (popupType) {
            case 1:
                line1 = "无条件抽新的道具!";
                line2 = "使用卡片.";
                lines = 1;
                break;
            case 2:
                line1 = "无条件抽新的道具!";
                line2 = "收到卡片了.";
                line3 = "(下次抽时";
                line4 = "会直接使用.)";
                lines = 3;
                break;
            case 3:
                line1 = "只持一个的道具";
                // GameCanvas.state 7 and 8 are the same two modes that handleItemListKey tells
                // apart when it sells or gives.
                if (GameCanvas.state == 7) {
                    line2 = "不能卖出.";
                } else if (GameCanvas.state == 8) {
                    line2 = "不能赠送.";
                }
                lines = 1;
                break;
            case 4:
                line1 = "没有相应的";
                line2 = "道具.";
                lines = 1;
                break;
            case 5:
                // Shows the current price. handleKey turns this popup into popup 2 when priceIndex
                // is 2 or more.
                line1 = PRICES[priceIndex] + "获得";
                line2 = "元了";
                lines = 1;
                break;
            case 6:
                line1 = "购买铜钱";
                line2 = "失败.";
                lines = 1;
                break;
            case 7:
                line1 = "成功";
                line2 = "赠送礼物.";
                lines = 1;
                break;
            case 8:
                line1 = "赠送礼物.";
                line2 = "失败.";
                lines = 1;
                break;
            case 9:
                line1 = "超过过劲限度";
                line2 = "疑问:0000-0000";
                lines = 1;
                break;
        }
        // The frame and every text line share the same centred top, so all five text positions
        // move together when lines changes.
        StageController.drawFrame((GameCanvas.screenWidth - width) / 2, (GameCanvas.screenHeight - (height + step * lines)) / 2, width, height + step * lines);
        DrawUtil.drawCenteredText(line1, GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - (height + step * lines)) / 2 + 15, 0xFFFFFF);
        if (lines > 0) {
            DrawUtil.drawCenteredText(line2, GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - (height + step * lines)) / 2 + 15 + step, 0xFFFFFF);
        }
        if (lines > 1) {
            DrawUtil.drawCenteredText(line3, GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - (height + step * lines)) / 2 + 15 + step * 2, 0xFFFFFF);
        }
        if (lines > 2) {
            DrawUtil.drawCenteredText(line4, GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - (height + step * lines)) / 2 + 15 + step * 3, 0xFFFFFF);
        }
        if (lines > 3) {
            DrawUtil.drawCenteredText(line5, GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - (height + step * lines)) / 2 + 15 + step * 4, 0xFFFFFF);
        }
    }

    public static void drawHint() {
        // The menu key hints are shown from textSection 2 on. While the gift dialog is open, the
        // extra 7 is passed.
        if (menuState == 1 && GameFlow.textSection > 1) {
            if (giftDialogOpen == 1) {
                MenuScreen.setSoftkeyHints(-1, 2, 7);
            } else {
                MenuScreen.setSoftkeyHints(-1, 2, -1);
            }
        }
    }

    /**
     * Sends one key to the topmost layer and returns, in this order: the entered-number notice, a
     * popup message, the card reveal, the item list, the purchase box, then the dialog or menu.
     * Throughout, -5 or 53 confirms and -8 backs out; -1/50 and -2/56 step through lists, and
     * -3/52 and -4/54 change the price.
     */
    public static void handleKey(int key) {
        // Any key after a refused number only clears the notice and asks GameCanvas to open text
        // entry again.
        if (MenuScreen.numberEntered) {
            MenuScreen.numberEntered = false;
            GameCanvas.textEntryRequested = true;
            return;
        }
        if (popupType > 0) {
            // Popup 5 at the three highest prices (indices 2 to 4) is followed by popup 2 instead
            // of closing. Every dismissal also returns the dialog to textSection 1.
            if (popupType == 5 && priceIndex >= 2) {
                popupType = 2;
            } else {
                popupType = 0;
            }
            GameFlow.textSection = 1;
            StageController.loadTextFile();
            return;
        }
        // Keys are ignored until drawCardResult has run at least once, so the result cannot be
        // skipped while the animation is still playing. A repeat item sends the flow to textSection
        // 5, and a new item sends it to textSection 1.
        if (showingCard) {
            if (cardResultShown) {
                cardResultShown = false;
                showingCard = false;
                GameFlow.dialogActive = true;
                GameFlow.stage = 20;
                if (alreadyOwned) {
                    GameFlow.textSection = 5;
                } else {
                    GameFlow.textSection = 1;
                }
                StageController.loadTextFile();
            }
            return;
        }
        if (itemListOpen) {
            handleItemListKey(key);
            return;
        }
        if (purchaseStage > 0) {
            // -8 always backs out, and so does a confirm on the second answer in stage 2.
            // purchaseChoice is set to 1, so stage 2 starts on the second answer next time.
            if (key == -8 || (purchaseStage == 2 && purchaseChoice == 1 && (key == -5 || key == 53))) {
                purchaseStage = 0;
                purchaseChoice = 1;
                GameFlow.textSection = 1;
                actionDone = false;
                StageController.loadTextFile();
                return;
            }
            if (purchaseStage == 1) {
                // The price index wraps: forward from 4 gives 0, and back from 0 gives 4.
                if (key == -4 || key == 54) {
                    priceIndex++;
                    if (priceIndex > 4) {
                        priceIndex = 0;
                    }
                } else if (key == -3 || key == 52) {
                    priceIndex--;
                    if (priceIndex < 0) {
                        priceIndex = 4;
                    }
                } else if (key == -5 || key == 53) {
                    purchaseStage = 2;
                }
            } else if (purchaseStage == 2) {
                if (key == -4 || key == 54 || key == -3 || key == 52) {
                    if (purchaseChoice == 0) {
                        purchaseChoice = 1;
                    } else {
                        purchaseChoice = 0;
                    }
                } else if ((key == -5 || key == 53) && purchaseChoice == 0) {
                    // Confirming the first answer closes the purchase and passes control to
                    // MenuScreen's note, starting at noteTick 0. No coins change here.
                    MenuScreen.showNote = true;
                    MenuScreen.noteTick = 0;
                    purchaseStage = 0;
                    GameFlow.textSection = 1;
                    actionDone = false;
                    StageController.loadTextFile();
                }
            }
            return;
        }
        if (GameFlow.dialogActive) {
            if (menuState == 1) {
                // Sets the number of options the cursor can move through for each textSection. The
                // cursor runs from 1 to count and wraps around; when count is 0 it does not move.
                int count = 0;
                if (GameFlow.textSection == 2) {
                    count = 4;
                } else if (GameFlow.textSection == 3 || GameFlow.textSection == 5 || GameFlow.textSection == 8) {
                    count = 2;
                } else if (GameFlow.textSection == 6) {
                    count = 2;
                }
                if (GameFlow.textSection == 2 || GameFlow.textSection == 3 || GameFlow.textSection == 5 || GameFlow.textSection == 6 || GameFlow.textSection == 8) {
                    // With count 4, a forward step from cursor 4 wraps to 1. From the reset value
                    // 0, a back step gives -1 and wraps to 4.
                    if (key == -2 || key == 56) {
                        menuCursor++;
                        if (menuCursor > count) {
                            menuCursor = 1;
                        }
                    } else if (key == -1 || key == 50) {
                        menuCursor--;
                        if (menuCursor < 1) {
                            menuCursor = count;
                        }
                    }
                }
                // Confirm calls applyMenuChoice in every section. Sections without a case there
                // only clear actionDone and reload the text.
                if (key == -5 || key == 53) {
                    applyMenuChoice();
                } else if (key == -8) {
                    // Back from textSection 1 or 2 returns to 0. Any deeper state returns to 1.
                    if (GameFlow.textSection <= 2) {
                        GameFlow.textSection = 0;
                    } else {
                        GameFlow.textSection = 1;
                    }
                    actionDone = false;
                    StageController.loadTextFile();
                }
            } else {
                // Outside the menu, any key reloads the text with actionDone cleared, so the next
                // update starts the effect for whatever section is loaded.
                actionDone = false;
                StageController.loadTextFile();
            }
        } else {
            // The first key press while idle only opens the dialog (dialogActive).
            GameFlow.dialogActive = true;
        }
    }

    /**
     * -2/56 rotates the window forward and -1/50 back. Confirm needs more than one copy of the
     * slot-0 item, so the last copy cannot be sold or given through this list, and popup 3 shows
     * instead. In GameCanvas.state 7 it continues to textSection 7, and in state 8 it opens number
     * entry for a gift.
     */
    public static void handleItemListKey(int key) {
        if (key == -2 || key == 56) {
            rotateItemSlots(1);
        } else if (key == -1 || key == 50) {
            rotateItemSlots(2);
        } else if (key == -5 || key == 53) {
            if (MenuScreen.itemCounts[itemSlots[0]] > 1) {
                itemListOpen = false;
                // pendingItem carries the selection into the sell choice in applyMenuChoice.
                pendingItem = itemSlots[0];
                if (GameCanvas.state == 7) {
                    GameFlow.textSection = 7;
                    actionDone = false;
                    StageController.loadTextFile();
                } else if (GameCanvas.state == 8) {
                    giftDialogOpen = 1;
                    GameCanvas.textEntryRequested = true;
                }
            } else {
                popupType = 3;
            }
        } else if (key == -8) {
            itemListOpen = false;
            GameFlow.textSection = 1;
            actionDone = false;
            StageController.loadTextFile();
        }
    }

    /**
     * Acts on menuCursor for the current section. The cursor is not reset here, so it keeps its
     * number into the next section.
     */
    public static void applyMenuChoice() {
        // The switch is on textSection - 1, so case 1 handles textSection 2, case 2 handles textSection 3,
        // and so on.
        switch (GameFlow.textSection - 1) {
            case 1:
                // Main menu: option 2 opens the item list, option 3 leaves for pending state 4
                // behind the loading screen, and option 4 returns to section 0.
                if (menuCursor == 1) {
                    GameFlow.textSection = 2;
                } else if (menuCursor == 2) {
                    itemListOpen = true;
                    buildItemList();
                } else if (menuCursor == 3) {
                    GameFlow.dialogActive = false;
                    GameCanvas.pendingState = 4;
                    StageController.loadingShown = true;
                } else if (menuCursor == 4) {
                    GameFlow.textSection = 0;
                }
                break;
            case 2:
                if (menuCursor == 1) {
                    // A draw costs 100 coins, so 250 coins leave 150. The prize is decided at once
                    // by grantItem, while machineRequested only schedules the animation for the
                    // next update. With fewer than 100 coins the dialog goes to section 4.
                    if (MenuScreen.coins >= 100) {
                        machineRequested = true;
                        GameFlow.dialogActive = false;
                        MenuScreen.coins -= 100;
                        // A free draw uses the missing-only pool and raises popup 1, which hides
                        // the reveal until it is dismissed. A paid draw uses mode 1 over every id.
                        if (MenuScreen.freeDrawCount > 0) {
                            MenuScreen.freeDrawCount--;
                            grantItem(2);
                            popupType = 1;
                        } else {
                            grantItem(1);
                        }
                    } else {
                        GameFlow.textSection = 4;
                    }
                } else if (menuCursor == 2) {
                    GameFlow.textSection = 3;
                }
                break;
            case 3:
                GameFlow.textSection = 1;
                break;
            case 4:
                if (menuCursor == 1) {
                    GameFlow.textSection = 2;
                } else if (menuCursor == 2) {
                    GameFlow.textSection = 1;
                }
                break;
            case 5:
                if (menuCursor == 1) {
                    GameFlow.textSection = 7;
                } else if (menuCursor == 2) {
                    GameFlow.textSection = 1;
                }
                break;
            case 6:
                // Opens the gift number entry and returns the menu to textSection 1.
                giftDialogOpen = 1;
                GameCanvas.textEntryRequested = true;
                GameFlow.textSection = 1;
                break;
            case 7:
                if (menuCursor == 1) {
                    // Selling pays 30 coins and removes one copy of the slot-0 item. itemStates is
                    // left set, so the item stays owned. When alreadyOwned is still set from the
                    // last draw, slot 0 is first replaced by pendingItem.
                    MenuScreen.coins += 30;
                    if (alreadyOwned) {
                        itemSlots[0] = pendingItem;
                    }
                    MenuScreen.itemCounts[itemSlots[0]]--;
                    Julta.saveSettings();
                    GameFlow.textSection = 8;
                } else if (menuCursor == 2) {
                    GameFlow.textSection = 3;
                }
                break;
            case 8:
                GameFlow.textSection = 1;
                break;
            default:
                break;
        }
        // Every choice clears actionDone and reloads the text, so the next update replays the
        // effect for the new textSection.
        actionDone = false;
        StageController.loadTextFile();
    }
}
