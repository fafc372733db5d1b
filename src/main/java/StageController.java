public class StageController {
    /**
     * Scene of the stage loop: updateGame handles values 0 to 6, render draws overlays for 0 to 8,
     * and 7 and 8 advance only from drawFinalScoreAnim and onKeyPressed. killPlayer sets 4,
     * updateGameOver moves to 5 or 6, updateEnding to 7, and choosing retry on the results screen
     * returns to 0.
     */
    public static int sceneState = 0;
    /**
     * Frames elapsed in the current scene, advanced at the top of updateGame and updateIntro while
     * the game is visible. resetGame and updateEnding set it back to 0, so the start banner sees 1
     * on its first visible frame and drawFinalScoreAnim counts from the ending hand-off; the intro
     * scene uses it as its timeline.
     */
    public static int frameTick = 0;
    /**
     * Visible frames spent in play (sceneState 2), counted in updateGame.
     */
    public static int stageFrames = 0;
    /**
     * Frames the tip box has been drawn; drawTipBox shows the box while this is under 70, and
     * nothing in this class sets it back.
     */
    public static int tipFrames = 0;
    /**
     * Frame limit for updateDeathCountdown, recomputed on each of its calls: 80 for two
     * character-and-mode pairs, 60 otherwise.
     */
    public static int deathTimeout = 60;
    /**
     * Play frames counted by updateDeathCountdown towards deathTimeout; cleared by resetGame and
     * checkMiracleEnd.
     */
    public static int deathCountdown = 0;
    /**
     * Revive counter shared by several scenes. A key press on the death screen sets it to 1 and
     * updateRevive counts it to 6; because resetGame then sees a value over 5, the run keeps its
     * score. updateRelive carries it on from 6 and clears it to 0 when the relive animation ends.
     */
    public static int reliveTimer = 0;
    /**
     * In menuId 4 this hides the HUD indicator and the tip box and blocks both the action key and
     * the skill item; resetGame clears it for that mode.
     */
    public static boolean landingLocked = false;
    /**
     * Frames since a miracle began, set to 0 by startMiracle. updateMiracle does its first-frame
     * setup at 1, drawSceneBanner starts its banner at 35 (30 in menuId 3), and checkMiracleEnd
     * ends the miracle above 50 (45 in menuId 3).
     */
    public static int miracleTimer = 0;
    /**
     * Landing outcome code; forcePerfect writes 3 in menuId 2, and resetGame and checkMiracleEnd
     * clear it to 0.
     */
    public static int landResult = 0;
    /**
     * Miracle phase: 0 none, 1 running (set by startMiracle or the menuId 1 skill key), 2 set by
     * checkMiracleEnd and returned to 0 by the next updateMiracle call. While it is 1 the combo
     * does not decay, the background is black and updateDeathCountdown holds.
     */
    public static int miracleState = 0;
    /**
     * Score multiplier, starting at 1. It rises on each perfect scored by updateScore and drops
     * back to 1 when updateComboReset's timer runs out or resetGame does a full reset; while it is
     * above 1 the combo bar is drawn.
     */
    public static int scoreMultiplier = 1;
    /**
     * Incremented by addComboHit; updateScore multiplies it by scoreMultiplier into rewardAmount
     * and clears it.
     */
    public static int comboCount = 0;
    /**
     * Frames since the last perfect while scoreMultiplier is above 1; updateComboReset resets the
     * multiplier when this reaches 41 in menuId 0 or 71 elsewhere, and drawComboBar draws the time
     * left.
     */
    public static int comboTimer = 0;
    /**
     * Picked with DrawUtil.randomInt(2) plus one on a miracle's first frame.
     */
    public static int messageIndex = 0;
    /**
     * True while the miracle bonus sprite on effectAnims[2] is shown; updateMiracle turns it on
     * when effectAnims[1] finishes and off when effectAnims[2] finishes.
     */
    public static boolean bonusVisible = false;
    /**
     * Raised by checkMiracleEnd so that the next updateScore turns comboCount into rewardAmount.
     */
    public static boolean pendingReward = false;
    public static int score = 0;
    /**
     * One counter shared by the gain popup, the floating multiplier and the reward number; each
     * effect advances it and resets it when done, so two effects running at once advance the same
     * count.
     */
    public static int effectTimer = 0;
    /**
     * Points of the last score event, chosen per mode in updateScore: BattleController.laneCount
     * in menuId 3 and 1 in the other modes.
     */
    public static int scoreGain = 0;
    public static int rewardAmount = 0;
    /**
     * scoreAdded marks a normal hit (normalHit) and scorePending a perfect (startMiracle);
     * updateScore consumes one of them per frame and checks scorePending first.
     */
    public static boolean scoreAdded = false;
    public static boolean scorePending = false;
    /**
     * Shows the score gain popup; normalHit sets it and updateEffectTimer clears it once its
     * counter passes 5.
     */
    public static boolean gainShown = false;
    public static boolean perfectPose = false;
    /**
     * Set by addComboHit; drawFloatingScore adds the multiplier to the score once and clears this
     * after its counter passes 3.
     */
    public static boolean scoreFloatActive = false;
    /**
     * Set by checkMiracleEnd to show rewardAmount; a tower jump press or the end of
     * drawRewardAmount's count clears it.
     */
    public static boolean rewardShown = false;
    /**
     * Set whenever a score update lifts MenuScreen.scores for this mode; it picks the results pose
     * and headline and is cleared by a full resetGame.
     */
    public static boolean newRecord = false;
    /**
     * Coins earned by the run: score / 50, doubled for selectedCharacter 7. The value is set when
     * the results screen opens and added to MenuScreen.coins.
     */
    public static int coinAward = 0;
    /**
     * Raised by triggerHit each time the score crosses a multiple of 50 and cleared by
     * drawHitMarker when its icon animation ends.
     */
    public static boolean hitEffect = false;
    /**
     * Each item can be used once per run; choosing retry on the results screen clears both flags.
     */
    public static boolean reliveCardUsed = false;
    public static boolean skillCardUsed = false;
    /**
     * resetGame raises the flag for the current menuId. checkDeath reads battleReset, and
     * forcePerfect also sets it.
     */
    public static boolean towerReset = false;
    public static boolean stackReset = false;
    public static boolean puzzleReset = false;
    public static boolean battleReset = false;
    public static boolean obstacleReset = false;
    /**
     * Filled by countChallengers: how many received challenges for this mode still score at least
     * the current score, the lowest of those scores, and that entry's index in the MenuScreen
     * received arrays.
     */
    public static int challengeCount = 0;
    public static int minChallengeScore = 0;
    public static int challengeIndex = 0;
    /**
     * challengeActive is true while the defeat animation on iconAnims[1] plays; challengeWon is
     * set once it finishes and is cleared by a full resetGame.
     */
    public static boolean challengeActive = false;
    public static boolean challengeWon = false;
    /**
     * Pause menu entry, 0 to 5; onMenuKey wraps it and drawPauseMenu highlights it.
     */
    public static int menuIndex = 0;
    /**
     * Image index for the highlighted pause entry, derived by updateMenuSelection; 28 to 33 encode
     * the volume.
     */
    public static int menuY = 0;
    public static boolean helpOpen = false;
    public static int playerX;
    public static int playerY;
    public static int animTicks = 0;
    /**
     * Scratch copies of an animation frame, kept across a step so that drawing while paused or
     * hidden does not advance the animation.
     */
    public static int savedPlayerFrame = 0;
    /**
     * landingInProgress holds back checkMiracleEnd and blocks a second landing in menuId 4;
     * landCalled marks that the miracle landing has begun. resetGame clears both.
     */
    public static boolean landingInProgress = false;
    public static boolean perfectLanding = false;
    public static boolean landCalled = false;
    public static boolean stageFlag = false;
    public static int savedFrame = 0;
    public static boolean popupOpen = false;
    /**
     * Miracles started in extraMode 1; once this passes 5, updateMiracle raises pendingAction 5
     * instead of running the miracle.
     */
    public static int trialMiracleCount = 0;
    /**
     * Results screen choice: 0 retry, 1 leave through GameCanvas pendingState 4.
     */
    public static int resultChoice = 0;
    /**
     * When either flag is true the results screen shows the challenge dialog, and onKeyPressed
     * answers it with '1' or '2'; updateGameOver sets replyOffered when the player beat a
     * challenge.
     */
    public static boolean sendOffered = false;
    public static boolean replyOffered = false;
    /**
     * For menuId 5 the pause menu clears this instead of changing sceneState, and drawSprite
     * freezes animation frames while it is set.
     */
    public static boolean flightPaused = false;
    /**
     * Text lines filled by fillTextLines and read by the tip box and the text boxes; there are 11
     * slots, so startLine plus lineLimit must stay within 11.
     */
    public static String[] textLines = new String[11];
    /**
     * Shows drawLoadingBox; set together with a pendingState change.
     */
    public static boolean loadingShown = false;
    /**
     * The loading bar fill is progressFrame / loadSteps, and loadSteps 0 hides the box.
     */
    public static int progressFrame = 0;
    public static int loadSteps = 0;
    /**
     * One logic tick. During play the mode's update runs first, so any flag it raises this frame
     * is scored by updateScore before checkChallenge compares the new score; death, combo decay,
     * the miracle and the popup timer follow.
     */
    public static void updateGame() {
        // While the game is hidden the frame counters in this class stop, so timers that wait on
        // them stall until it is shown again.
        if (!Julta.hidden) {
            frameTick++;
        }

        switch (sceneState) {
        // While the start banner plays, the mode's init or reset and the start pose are re-applied
        // every frame, the challenge offers are cleared, and challengers are recounted against the
        // current score.
        case 0:
            updateStageScene();
            playStartAnim();
            challengeIndex = 0;
            sendOffered = false;
            replyOffered = false;
            countChallengers();
            updateStartBanner();
            break;
        case 1:
            updateStageScene();
            updateRelive();
            break;
        case 2:
            if (!Julta.hidden) {
                stageFrames++;
            }
            // menuId values above 4 get no mode update here.
            switch (GameFlow.menuId) {
            case 0:
                PuzzleLogic.refresh();
                break;
            case 1:
                ObstacleStage.update();
                break;
            case 2:
                TowerLevel.update();
                break;
            case 3:
                BattleController.update();
                break;
            case 4:
                StackLogic.update();
                break;
            }
            updateScore();
            checkChallenge();
            // checkDeath may switch sceneState to 4 partway through this case; the remaining steps
            // still run for this frame.
            checkDeath();
            updateComboReset();
            updateMiracle();
            updateEffectTimer();
            break;
        // While paused nothing of the mode runs and only the highlighted menu image is derived, so
        // mode timers and the combo and miracle counters stop; frameTick still advances above.
        case 3:
            updateMenuSelection();
            break;
        case 4:
            updateGameOver();
            break;
        case 5:
            updateRevive();
            break;
        case 6:
            updateEnding();
            break;
        }
    }

    /**
     * Draws back to front: background and miracle layer, the mode's sprites, scene overlays, HUD
     * and scores, score popups, the pause menu, end-of-run screens, and MenuScreen.paintStage on
     * top. Some draw methods also change score, sceneState or effect counters, so render must be
     * called each frame for those to advance.
     */
    public static void render() {
        drawStage();

        switch (GameFlow.menuId) {
        case 0:
            PuzzleLogic.draw();
            break;
        case 1:
            ObstacleStage.draw();
            break;
        case 2:
            TowerLevel.draw();
            break;
        case 3:
            BattleController.render();
            break;
        case 4:
            StackLogic.render();
            break;
        }

        if (sceneState == 0) {
            drawStartBanner();
        }
        if (sceneState == 1) {
            drawRelive();
        }
        if (sceneState == 0 || sceneState == 2 || sceneState == 3) {
            drawHitMarker();
        }

        drawMultiplierBanner();
        drawSceneBanner();
        drawHudFrame();
        drawComboBar();
        drawChallengeCount();
        drawLandingBanner();
        drawItemIcons();
        drawChallengeStatus();
        drawTipBox();
        drawScores();

        // These three draw methods also advance effectTimer, and drawFloatingScore adds to score,
        // so those effects progress only during play.
        if (sceneState == 2) {
            drawScoreGain();
            drawFloatingScore();
            drawRewardAmount();
        }
        if (sceneState == 3) {
            drawPauseMenu();
        }

        // States 7 and 8 appear only here; updateGame has no case for them.
        switch (sceneState) {
        case 4:
            drawDeath();
            break;
        case 5:
            drawRevive();
            break;
        case 6:
            drawEndingBanner();
            break;
        case 7:
            drawFinalScoreAnim();
            break;
        case 8:
            drawResultScreen();
            break;
        }

        MenuScreen.paintStage();
    }

    /**
     * Re-initialises the current mode's own state; other menuId values do nothing.
     */
    public static void updateStageScene() {
        switch (GameFlow.menuId) {
        case 0:
            PuzzleLogic.init();
            break;
        case 1:
            ObstacleStage.init();
            break;
        case 2:
            TowerLevel.init();
            break;
        case 3:
            BattleController.reset();
            break;
        case 4:
            StackLogic.reset();
            break;
        }
    }

    /**
     * Start pose for each mode with loop count 96; modes 2 to 4 share sequence 0.
     */
    public static void playStartAnim() {
        switch (GameFlow.menuId) {
        case 0:
            startPlayerAnim(11, true, 96);
            break;
        case 1:
            startPlayerAnim(5, true, 96);
            break;
        case 2:
        case 3:
        case 4:
            startPlayerAnim(0, true, 96);
            break;
        }
    }

    /**
     * Example: with a current score of 15 and entries for this mode scoring 40, 18 and 10,
     * challengeCount becomes 2 (10 is skipped), minChallengeScore 18, and challengeIndex points at
     * the 18 entry. With no qualifying entry both counts stay 0 and challengeIndex keeps its
     * previous value.
     */
    public static void countChallengers() {
        challengeCount = 0;
        minChallengeScore = 0;

        for (int index = 0; index < MenuScreen.receivedCount; index++) {
            if (MenuScreen.receivedCategories[index] == GameFlow.menuId && MenuScreen.receivedScores[index] >= score) {
                challengeCount++;
                if (minChallengeScore == 0) {
                    minChallengeScore = MenuScreen.receivedScores[index];
                    challengeIndex = index;
                } else if (minChallengeScore > MenuScreen.receivedScores[index]) {
                    minChallengeScore = MenuScreen.receivedScores[index];
                    challengeIndex = index;
                }
            }
        }
    }

    public static void updateStartBanner() {
        // frameTick is 1 on the first visible frame after resetGame zeroes it, so the jingle and
        // the banner start once.
        if (frameTick == 1) {
            MusicPlayer.play("start");
            PzxSpriteLoader.startSequence(GameCanvas.iconAnims[0], GameCanvas.gameCommonSprites, 2, true, 1);
        } else if (GameCanvas.iconAnims[0].repeatCount == 1) {
            // In extraMode 1, menuMode counts starts; from 10 on the start is refused with
            // pendingAction 5 and the scene stays at 0. Example: at menuMode 9 play begins and
            // menuMode becomes 10, so the next start is refused.
            if (MenuScreen.extraMode == 1 && MenuScreen.menuMode >= 10) {
                MenuScreen.pendingAction = 5;
            } else {
                if (MenuScreen.extraMode == 1) {
                    MenuScreen.menuMode++;
                }
                sceneState = 2;
            }
        }
    }

    /**
     * After updateRevive, the timer arrives here at 6. Frames up to 15 flash the field through
     * drawRelive, 9 plays the sound, and 15 starts relive sequence 24 once. When that sequence
     * finishes, play resumes with the start pose and the timer at 0; the timer does not advance
     * while hidden.
     */
    public static void updateRelive() {
        if (reliveTimer > 0) {
            if (!Julta.hidden) {
                reliveTimer++;
            }
            if (reliveTimer == 9) {
                MusicPlayer.play("relive");
            }
            if (reliveTimer >= 15) {
                if (reliveTimer == 15) {
                    startPlayerAnim(24, true, 1);
                }
                if (GameCanvas.playerAnim.repeatCount == 1) {
                    reliveTimer = 0;
                    sceneState = 2;
                    playStartAnim();
                }
            }
        }
    }

    /**
     * Handles at most one score event per frame, in this order of priority: a perfect
     * (scorePending), a normal hit (scoreAdded), then the post-miracle reward (pendingReward).
     * Flags raised together are consumed over successive frames.
     */
    public static void updateScore() {
        if (scorePending) {
            switch (GameFlow.menuId) {
            case 0:
                scoreGain = 1;
                break;
            case 1:
                scoreGain = 1;
                break;
            case 2:
                scoreGain = 1;
                break;
            case 3:
                scoreGain = BattleController.laneCount;
                break;
            case 4:
                scoreGain = 1;
                break;
            }

            // Character 6, and character 5 in menuId 1, step the multiplier by 2 and first jump
            // from 1 straight to 2, so it goes 1, 4, 6, 8; other characters go 1, 2, 3.
            if (GameFlow.selectedCharacter == 6 || (GameFlow.selectedCharacter == 5 && GameFlow.menuId == 1)) {
                if (scoreMultiplier == 1) {
                    scoreMultiplier = 2;
                }
                scoreMultiplier += 2;
            } else {
                scoreMultiplier++;
            }

            // Example: score 48, gain 1, and a multiplier going from 1 to 4 for character 6 give
            // 52; 52/50 = 1 differs from 48/50 = 0, so triggerHit fires.
            score += scoreGain * scoreMultiplier;
            if (score / 50 != (score - scoreGain * scoreMultiplier) / 50) {
                triggerHit();
            }
            // A new best is written straight into MenuScreen.scores for this mode.
            if (score > MenuScreen.scores[GameFlow.menuId]) {
                MenuScreen.scores[GameFlow.menuId] = score;
                newRecord = true;
            }

            // Restarts the combo bar sprite and the decay timer, so each perfect gives the full
            // decay window again.
            PzxSpriteLoader.startSequence(GameCanvas.effectAnims[4], GameCanvas.gameCommonSprites, 6, true, 96);
            comboTimer = 0;
            scorePending = false;
        } else if (scoreAdded) {
            switch (GameFlow.menuId) {
            case 0:
                scoreGain = 1;
                break;
            case 1:
                scoreGain = 1;
                break;
            case 2:
                scoreGain = 1;
                break;
            case 3:
                scoreGain = BattleController.laneCount;
                break;
            case 4:
                scoreGain = 1;
                break;
            }

            // drawScoreGain halves this doubling again and draws two numbers of scoreGain / 2.
            if (GameFlow.selectedCharacter == 5 && GameFlow.menuId == 1) {
                scoreGain *= 2;
            }

            // Normal hits add scoreGain without the multiplier; for example, menuId 3 with
            // laneCount 3 adds 3.
            score += scoreGain;
            if (score / 50 != (score - scoreGain) / 50) {
                triggerHit();
            }
            if (score > MenuScreen.scores[GameFlow.menuId]) {
                MenuScreen.scores[GameFlow.menuId] = score;
                newRecord = true;
            }
            scoreAdded = false;
        } else if (pendingReward) {
            // Every mode uses the same formula. Example: comboCount 5 with multiplier 4 gives
            // rewardAmount 20, shown by drawRewardAmount.
            switch (GameFlow.menuId) {
            case 0:
                rewardAmount = comboCount * scoreMultiplier;
                break;
            case 1:
                rewardAmount = comboCount * scoreMultiplier;
                break;
            case 2:
                rewardAmount = comboCount * scoreMultiplier;
                break;
            case 3:
                rewardAmount = comboCount * scoreMultiplier;
                break;
            case 4:
                rewardAmount = comboCount * scoreMultiplier;
                break;
            }
            comboCount = 0;
            pendingReward = false;
        }
    }

    /**
     * Runs each play frame. Passing minChallengeScore starts the defeat animation once; the
     * recount then drops that challenger, whose score is now below the player's, so the next
     * lowest becomes the target. Example: with challengers at 18 and 40 and the score reaching 19,
     * the count goes to 1 and minChallengeScore to 40.
     */
    public static void checkChallenge() {
        if (score > minChallengeScore && !challengeActive && challengeCount > 0) {
            PzxSpriteLoader.startSequence(GameCanvas.iconAnims[1], GameCanvas.gameCommonSprites, 7, true, 1);
            challengeActive = true;
            if (miracleState != 1 && sceneState != 3) {
                MusicPlayer.play("challenge_defeat");
            }
            MenuScreen.challengersBeaten++;
            countChallengers();
        } else if (GameCanvas.iconAnims[1].repeatCount == 1 && challengeActive) {
            challengeActive = false;
            challengeWon = true;
        }
    }

    /**
     * Removes every received entry for this mode that the score beat, recording its id in
     * MenuScreen.defeatedIds. Called before a revive and before a retry.
     */
    public static void removeDefeatedChallengers() {
        for (int index = 0; index < MenuScreen.receivedCount; index++) {
            if (MenuScreen.receivedCategories[index] == GameFlow.menuId && MenuScreen.receivedScores[index] < score) {
                // defeatedIdCount is incremented with no bound check here, so defeatedIds must
                // have room for every entry removed.
                MenuScreen.defeatedIds[MenuScreen.defeatedIdCount] = MenuScreen.receivedIds[index];
                MenuScreen.defeatedIdCount++;
                removeChallengerAt(index);
                // removeChallengerAt shifted the next entry into this index, so the loop steps
                // back to test it. Example: scores 5, 7 and 30 against a score of 10: 5 is
                // removed, 7 moves to index 0, is tested and is removed too.
                index--;
            }
        }
    }

    /**
     * Removes one entry by shifting the six parallel MenuScreen arrays left and blanking the last
     * slot; all six must stay in step. Requires 0 <= index < receivedCount.
     */
    public static void removeChallengerAt(int index) {
        for (int next = index + 1; next < MenuScreen.receivedCount; next++) {
            MenuScreen.receivedIds[next - 1] = MenuScreen.receivedIds[next];
            MenuScreen.receivedTitles[next - 1] = MenuScreen.receivedTitles[next];
            MenuScreen.receivedCategories[next - 1] = MenuScreen.receivedCategories[next];
            MenuScreen.receivedScores[next - 1] = MenuScreen.receivedScores[next];
            MenuScreen.cardSenders[next - 1] = MenuScreen.cardSenders[next];
            MenuScreen.receivedMessages[next - 1] = MenuScreen.receivedMessages[next];
        }

        MenuScreen.receivedIds[MenuScreen.receivedCount - 1] = 0;
        MenuScreen.receivedTitles[MenuScreen.receivedCount - 1] = "";
        MenuScreen.receivedCategories[MenuScreen.receivedCount - 1] = 0;
        MenuScreen.receivedScores[MenuScreen.receivedCount - 1] = 0;
        MenuScreen.cardSenders[MenuScreen.receivedCount - 1] = "";
        MenuScreen.receivedMessages[MenuScreen.receivedCount - 1] = "";
        MenuScreen.receivedCount--;
    }

    /**
     * Only menuId 2 and 3 have a death test here. menuId 1 dies from a mistimed key in
     * onKeyPressed, and updateDeathCountdown handles the timeout.
     */
    public static void checkDeath() {
        switch (GameFlow.menuId) {
        case 2:
            if (TowerLevel.collided) {
                killPlayer();
            }
            break;
        case 3:
            // The battle player dies once posX plus 23 passes x = 213, unless battleReset is set
            // or the lead lane is type 3.
            if (BattleController.posX + 23 > 213 && !battleReset && BattleController.laneType[0] != 3) {
                killPlayer();
            }
            break;
        }
    }

    public static void updateComboReset() {
        // Decay pauses during a miracle and while menuId 3 has hits pending.
        if (scoreMultiplier > 1 && miracleState != 1 && !(GameFlow.menuId == 3 && BattleController.hitCount > 0)) {
            if (!Julta.hidden) {
                comboTimer++;
            }
            if (GameFlow.menuId == 0) {
                // Example: a multiplier of 4 in menuId 0 with no new perfect drops to 1 after 41
                // visible frames.
                if (comboTimer >= 41) {
                    comboTimer = 0;
                    scoreMultiplier = 1;
                }
            } else if (comboTimer >= 71) {
                comboTimer = 0;
                scoreMultiplier = 1;
            }
        }
    }

    /**
     * Runs the miracle timeline while miracleState is 1, and clears state 2 on the next call.
     */
    public static void updateMiracle() {
        if (miracleState == 1) {
            // A miracle is counted on its first call, while the timer is still 0.
            if (MenuScreen.extraMode == 1 && miracleTimer == 0) {
                trialMiracleCount++;
            }

            if (MenuScreen.extraMode == 1 && trialMiracleCount > 5) {
                MenuScreen.pendingAction = 5;
            } else {
                if (!Julta.hidden) {
                    miracleTimer++;
                }
                // On the first frame this starts the banner and bonus sprites, the speed layer for
                // menuId 1, 2 and 4, a random message, and the music unless paused.
                if (miracleTimer == 1) {
                    PzxSpriteLoader.startSequence(GameCanvas.effectAnims[1], GameCanvas.gameCommonSprites, 0, true, 1);
                    PzxSpriteLoader.startSequence(GameCanvas.effectAnims[2], GameCanvas.gameCommonSprites, 5, true, 1);
                    if (GameFlow.menuId == 2 || GameFlow.menuId == 4) {
                        PzxSpriteLoader.startSequence(GameCanvas.effectAnims[0], GameCanvas.gameCommonSprites, 0, true, 96);
                    } else if (GameFlow.menuId == 1) {
                        PzxSpriteLoader.startSequence(GameCanvas.effectAnims[0], GameCanvas.gameCommonSprites, 1, true, 96);
                    }
                    messageIndex = DrawUtil.randomInt(2) + 1;
                    if (sceneState != 3) {
                        MusicPlayer.play("miracle");
                    }
                }

                // checkMiracleEnd may set miracleState to 2 here; the bonusVisible toggle below
                // still runs this frame.
                checkMiracleEnd();
                if (GameCanvas.effectAnims[1].repeatCount == 1 && !bonusVisible && GameCanvas.effectAnims[2].repeatCount != 1) {
                    bonusVisible = true;
                } else if (GameCanvas.effectAnims[2].repeatCount == 1 && bonusVisible) {
                    bonusVisible = false;
                }
            }
        } else if (miracleState == 2) {
            if (GameCanvas.effectAnims[5].repeatCount == 1) {
                miracleState = 0;
                miracleTimer = 0;
            }
            miracleState = 0;
            miracleTimer = 0;
        }
    }

    /**
     * Popup lifetime: with gainShown set, the counter runs from 1 to 6 and the popup is cleared at
     * 6; drawScoreGain draws on ticks 2 to 5.
     */
    public static void updateEffectTimer() {
        if (gainShown) {
            if (!Julta.hidden) {
                effectTimer++;
            }
            if (effectTimer > 5) {
                effectTimer = 0;
                gainShown = false;
            }
        }
    }

    /**
     * Maps the pause entry to an image index. Entry 2 encodes volume: with limitedSound it is 28
     * for off and 29 for on, otherwise 28 plus volume, so volume 3 gives 31. Entry 5 leaves menuY
     * unchanged.
     */
    public static void updateMenuSelection() {
        switch (menuIndex) {
        case 0:
            menuY = 26;
            break;
        case 1:
            menuY = 27;
            break;
        case 2:
            if (GameCanvas.limitedSound) {
                if (MenuScreen.volume == 0) {
                    menuY = 28;
                } else {
                    menuY = 29;
                }
            } else {
                menuY = 28 + MenuScreen.volume;
            }
            break;
        case 3:
            menuY = 34;
            break;
        case 4:
            menuY = 35;
            break;
        }
    }

    /**
     * Waits on the death animation that killPlayer started with loop count 1.
     */
    public static void updateGameOver() {
        // A revive request (reliveTimer 1 from onKeyPressed) is taken only when the death
        // animation reaches frame 11.
        if (reliveTimer == 1 && GameCanvas.playerAnim.frameIndex == 11) {
            startPlayerAnim(12, true, 96);
            sceneState = 5;
        }
        // The game-over sound is keyed to death animation frame 7.
        if (GameCanvas.playerAnim.frameIndex == 7) {
            MusicPlayer.play("gameover");
        }
        // Once the animation has finished past frame 14, this starts the ending banner and picks
        // the results pose in the same priority order drawResultScreen uses for its headline.
        if (GameCanvas.playerAnim.repeatCount == 1 && GameCanvas.playerAnim.frameIndex > 14) {
            PzxSpriteLoader.startSequence(GameCanvas.iconAnims[2], GameCanvas.gameCommonSprites, 3, true, 1);
            sceneState = 6;
            MenuScreen.checkAchievement(4);
            if (challengeCount > 0) {
                startPlayerAnim(11, true, 96);
            } else if (challengeWon) {
                startPlayerAnim(21, true, 96);
                replyOffered = true;
            } else if (newRecord) {
                startPlayerAnim(1, true, 96);
            } else {
                startPlayerAnim(2, true, 96);
            }
        }
    }

    /**
     * Trace from 1: the sound plays on the first call, the timer steps to 6 over five calls, and
     * the sixth call consumes the item.
     */
    public static void updateRevive() {
        if (reliveTimer == 1) {
            MusicPlayer.play("relive_ing");
        }
        if (reliveTimer <= 5) {
            if (!Julta.hidden) {
                reliveTimer++;
            }
        } else if (reliveTimer > 5) {
            // A revive consumes one relive item. reliveCardUsed then blocks a second revive in the
            // same run until the player retries from the results screen.
            MenuScreen.reliveCardCount--;
            reliveCardUsed = true;
            // resetGame sees reliveTimer 6, so score, multiplier, levels, newRecord and
            // challengeWon survive; only per-attempt flags are cleared before scene 1.
            removeDefeatedChallengers();
            Julta.saveSettings();
            resetGame();
            sceneState = 1;
        }
    }

    /**
     * Ending banner sequence 3 was started with loop count 1. When it ends, sequence 4 loops,
     * frameTick restarts and drawFinalScoreAnim takes over.
     */
    public static void updateEnding() {
        if (GameCanvas.iconAnims[2].repeatCount == 1) {
            PzxSpriteLoader.startSequence(GameCanvas.iconAnims[2], GameCanvas.gameCommonSprites, 4, true, 96);
            sceneState = 7;
            frameTick = 0;
        }
    }

    /**
     * Paints the background for each mode, or a black screen during a miracle, then the miracle
     * layer, then the mode's foreground strip.
     */
    public static void drawStage() {
        if (miracleState != 1) {
            switch (GameFlow.menuId) {
            case 0:
                DrawUtil.fillRect(0, 31, GameCanvas.screenWidth, ScreenLayout.fieldHeight - GameCanvas.repairSprites.images[0].getHeight(), 7999);
                PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, 0, 31, 7);
                break;
            case 1:
                DrawUtil.fillRect(0, 31, GameCanvas.screenWidth, GameCanvas.screenHeight, 5474036);
                // The earth image slides down 4 px per level and is no longer drawn once level * 4
                // reaches its height; for a 100 px image that is level 25.
                if (ObstacleStage.level * 4 < GameCanvas.menuEarthSprites.images[0].getHeight()) {
                    PzxSpriteLoader.drawImage(GameCanvas.menuEarthSprites, 0, 31 + ScreenLayout.fieldHeight - GameCanvas.menuEarthSprites.images[0].getHeight() + ObstacleStage.level * 4, 0);
                }
                break;
            case 2:
                // Sky image 23's height is the top band, and the 164 px playfield sits below it.
                PzxSpriteLoader.drawImage(GameCanvas.landSkySprites, 0, 31 + GameCanvas.skySprites.images[23].getHeight(), 0);
                PzxSpriteLoader.drawImage(GameCanvas.skySprites, 0, 31 + GameCanvas.skySprites.images[23].getHeight() + 164 - GameCanvas.skySprites.images[3].getHeight(), 3);
                PzxSpriteLoader.drawImage(GameCanvas.landSkySprites, 0, 31 + GameCanvas.skySprites.images[23].getHeight() + 164 - GameCanvas.landSkySprites.images[1].getHeight(), 1);
                break;
            case 3:
                PzxSpriteLoader.drawFrame(GameCanvas.landSkySprites, 0, 31, 0);
                // The fill starts at y 182 and is fieldHeight - 151 tall, so it ends at 31 +
                // fieldHeight, the bottom of the field; menuId 4 below uses 155 and 124 to end on
                // the same line.
                DrawUtil.fillRect(0, 182, 240, ScreenLayout.fieldHeight - 151, 16777215);
                break;
            case 4:
                PzxSpriteLoader.drawFrame(GameCanvas.landSkySprites, 0, 31, 0);
                DrawUtil.fillRect(0, 155, 240, ScreenLayout.fieldHeight - 124, 0);
                if (GameCanvas.screenWidth > 300) {
                    PzxSpriteLoader.drawFrame(GameCanvas.landSprites, 0, 31, 15);
                } else {
                    PzxSpriteLoader.drawFrame(GameCanvas.landSprites, 0, 31, 15);
                }
                break;
            }
        } else {
            DrawUtil.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
        }

        drawMiracleLayer();

        switch (GameFlow.menuId) {
        case 0:
            PzxSpriteLoader.drawFrame(GameCanvas.repairSprites, 0, 31 + ScreenLayout.fieldHeight - GameCanvas.repairSprites.images[0].getHeight(), 0);
            break;
        case 2:
            PzxSpriteLoader.drawFrame(GameCanvas.skySprites, 0, 31, 0);
            PzxSpriteLoader.drawFrame(GameCanvas.skySprites, 0, 31 + GameCanvas.skySprites.images[23].getHeight() + 164, 1);
            break;
        case 3:
            PzxSpriteLoader.drawFrame(GameCanvas.attackSprites, 0, 31 + ScreenLayout.fieldHeight - GameCanvas.attackSprites.images[10].getHeight(), 0);
            break;
        }
    }

    /**
     * Draws the speed lines on effectAnims[0] with the same sequence updateMiracle started for the
     * mode.
     */
    public static void drawMiracleLayer() {
        if (miracleState == 1) {
            if (GameFlow.menuId == 2 || GameFlow.menuId == 4) {
                drawSprite(GameCanvas.effectAnims[0], GameCanvas.speedSprites, 0, 0, 0, 96);
            } else if (GameFlow.menuId == 1) {
                drawSprite(GameCanvas.effectAnims[0], GameCanvas.speedSprites, 0, 0, 1, 96);
            }
        } else if (miracleState == 2) {
        }
    }

    public static void drawStartBanner() {
        drawSprite(GameCanvas.iconAnims[0], GameCanvas.gameCommonSprites, 120, 31 + ScreenLayout.fieldHeight / 2, 2, 1);
    }

    /**
     * Up to tick 15, even and odd ticks alternate two fills over the field; from 16 on, the relive
     * pose is drawn 20 px above the player.
     */
    public static void drawRelive() {
        if (reliveTimer > 15) {
            drawPlayerAt(playerX, playerY - 20, 24, 1);
        } else if (reliveTimer % 2 == 0) {
            DrawUtil.fillRect(0, 31, 240, ScreenLayout.fieldHeight, 16777215);
        } else {
            DrawUtil.fillRect(0, 31, 240, ScreenLayout.fieldHeight, 0);
        }
    }

    /**
     * Draws the score milestone marker above the player while hitEffect is set, and clears the
     * flag once the marker's single loop ends.
     */
    public static void drawHitMarker() {
        if (hitEffect) {
            if (GameFlow.selectedCharacter == 7) {
                drawSprite(GameCanvas.iconAnims[3], GameCanvas.gameCommonSprites, playerX, playerY - 43, 10, 1);
                drawSprite(GameCanvas.iconAnims[0], GameCanvas.gameCommonSprites, playerX, playerY - 20 - 43, 10, 1);
            } else {
                drawSprite(GameCanvas.iconAnims[3], GameCanvas.gameCommonSprites, playerX, playerY - 43, 10, 1);
            }
            if (GameCanvas.iconAnims[3].repeatCount == 1) {
                hitEffect = false;
            }
        }
    }

    /**
     * Shown during a miracle until effectAnims[1] finishes. From a multiplier of 6 the wide sprite
     * is used and the number moves 82 px left, to x -1; the number appears from animation frame 3.
     */
    public static void drawMultiplierBanner() {
        int spriteY = 56;
        int numberX = 81;
        int numberY = spriteY + 35;

        if (miracleState == 1 && GameCanvas.effectAnims[1].repeatCount != 1) {
            if (scoreMultiplier < 6) {
                drawSprite(GameCanvas.effectAnims[1], GameCanvas.gameCommonSprites, 240, spriteY, 0, 1);
            } else {
                drawSprite(GameCanvas.effectAnims[1], GameCanvas.gameCommonSprites, 240, spriteY, 1, 1);
                numberX -= 82;
            }

            if (GameCanvas.effectAnims[1].frameIndex >= 3) {
                drawNumber(numberX, numberY, scoreMultiplier, 1);
            }
        }
    }

    /**
     * The banner starts on the exact frame (35, or 30 in menuId 3) and shows until checkMiracleEnd
     * clears the timer after 50 (45).
     */
    public static void drawSceneBanner() {
        if ((GameFlow.menuId != 3 && miracleTimer >= 35) || (GameFlow.menuId == 3 && miracleTimer >= 30)) {
            if ((GameFlow.menuId != 3 && miracleTimer == 35) || (GameFlow.menuId == 3 && miracleTimer == 30)) {
                PzxSpriteLoader.startSequence(GameCanvas.effectAnims[3], GameCanvas.gameCommonSprites, 8, true, 1);
            }
            drawSprite(GameCanvas.effectAnims[3], GameCanvas.gameCommonSprites, 120, 31, 8, 1);
        }
    }

    public static void drawHudFrame() {
        switch (GameFlow.menuId) {
        case 4:
            if (miracleState != 1 && !landingLocked && sceneState == 2) {
                drawSprite(GameCanvas.gridAnims[0][1], GameCanvas.landSprites, 7, 35, 0, 1);
            }
            break;
        }

        PzxSpriteLoader.drawFrame(GameCanvas.gameCommonSprites, 0, 0, 50);
        // The bottom frame is placed by the height of image 135 so it sits flush with the screen
        // bottom.
        PzxSpriteLoader.drawFrame(GameCanvas.gameCommonSprites, 0, GameCanvas.screenHeight - GameCanvas.gameCommonSprites.images[135].getHeight(), 51);
    }

    /**
     * The bar image is clipped to the decay time left. Example: menuId 0 with comboTimer 30 gives
     * width * (40 - 30) / 40, a quarter; other modes use 70, and during a miracle the bar is full.
     */
    public static void drawComboBar() {
        if (scoreMultiplier > 1) {
            drawSprite(GameCanvas.effectAnims[4], GameCanvas.gameCommonSprites, 127, ScreenLayout.comboIconY, 6, 96);

            if (miracleState == 1) {
                DrawUtil.drawClippedImage(GameCanvas.gameCommonSprites.images[94], 110, ScreenLayout.comboBarY, GameCanvas.gameCommonSprites.images[94].getWidth(), GameCanvas.gameCommonSprites.images[94].getHeight(), 0, 0);
            } else if (comboTimer < 71) {
                if (GameFlow.menuId == 0) {
                    DrawUtil.drawClippedImage(GameCanvas.gameCommonSprites.images[94], 110, ScreenLayout.comboBarY, GameCanvas.gameCommonSprites.images[94].getWidth() * (40 - comboTimer) / 40, GameCanvas.gameCommonSprites.images[94].getHeight(), 0, 0);
                } else {
                    DrawUtil.drawClippedImage(GameCanvas.gameCommonSprites.images[94], 110, ScreenLayout.comboBarY, GameCanvas.gameCommonSprites.images[94].getWidth() * (70 - comboTimer) / 70, GameCanvas.gameCommonSprites.images[94].getHeight(), 0, 0);
                }
            }
        }
    }

    public static void drawChallengeCount() {
        if (challengeCount > 0) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, 4, ScreenLayout.challengeIconY, 0);
            // A single-digit count gets a leading zero digit drawn 5 px to the left, so 3 shows as
            // two digits.
            if (challengeCount < 10) {
                drawRightNumber(59, ScreenLayout.challengeCountY, 0, 84);
            }
            drawRightNumber(64, ScreenLayout.challengeCountY, challengeCount, 84);
            drawRightNumber(65, ScreenLayout.challengeScoreY, minChallengeScore, 12);
        }
    }

    public static void drawLandingBanner() {
        if (bonusVisible) {
            drawSprite(GameCanvas.effectAnims[2], GameCanvas.gameCommonSprites, 120 - GameCanvas.gameCommonSprites.images[40].getWidth() / 2, 31, 5, 1);
        }
    }

    /**
     * tipFrames advances on each draw, so the first three textLines show for 69 drawn frames and
     * then stay hidden.
     */
    public static void drawTipBox() {
        if (sceneState != 3 && !(GameFlow.menuId == 4 && landingLocked)) {
            tipFrames++;
            if (tipFrames < 70) {
                drawFrame(95, ScreenLayout.tipBoxY, 142, 56);
                DrawUtil.drawText(textLines[0], 105, ScreenLayout.tipBoxY + 15, 0xFFFFFF);
                DrawUtil.drawText(textLines[1], 105, ScreenLayout.tipBoxY + 15 + 15, 0xFFFFFF);
                DrawUtil.drawText(textLines[2], 105, ScreenLayout.tipBoxY + 15 + 30, 0xFFFFFF);
            }
        }
    }

    public static void drawItemIcons() {
        // Item icons hide during the relive flash (before reliveTimer 15) and during a miracle;
        // each icon shows while its item is held and unused this run.
        if ((sceneState != 1 || reliveTimer >= 15) && miracleState != 1) {
            if (MenuScreen.skillCardCount > 0 && !skillCardUsed) {
                PzxSpriteLoader.drawFrame(GameCanvas.gameCommonSprites, 0, 0, 46);
            }
            if (MenuScreen.reliveCardCount > 0 && !reliveCardUsed) {
                PzxSpriteLoader.drawFrame(GameCanvas.gameCommonSprites, 0, 0, 47);
            }
        }
    }

    /**
     * Shows the live defeat animation, or a still badge once the last challenger for this mode is
     * beaten.
     */
    public static void drawChallengeStatus() {
        if (challengeActive) {
            drawSprite(GameCanvas.iconAnims[1], GameCanvas.gameCommonSprites, 7, ScreenLayout.margin, 7, 1);
        } else if (challengeWon && challengeCount == 0) {
            PzxSpriteLoader.drawFrame(GameCanvas.gameCommonSprites, 7, ScreenLayout.margin, 38);
        }
    }

    /**
     * The current score is right-aligned at 191 with digit base 2, and the best at 189 with base
     * 12.
     */
    public static void drawScores() {
        drawRightNumber(191, 20, score, 2);
        drawRightNumber(189, 4, MenuScreen.scores[GameFlow.menuId], 12);
    }

    public static void drawScoreGain() {
        // Rises 5 px per tick; for example, effectTimer 3 draws at playerY - 63.
        if (gainShown && effectTimer > 1 && effectTimer <= 5) {
            // updateScore doubled scoreGain for this pair, so two halves are drawn 20 px apart.
            if (GameFlow.selectedCharacter == 5 && GameFlow.menuId == 1) {
                drawNumber(playerX - 5, playerY - 43 - 5 - effectTimer * 5, scoreGain / 2, 3);
                drawNumber(playerX - 5, playerY - 43 + 15 - effectTimer * 5, scoreGain / 2, 3);
            } else {
                drawNumber(playerX - 5, playerY - 43 - 5 - effectTimer * 5, scoreGain, 3);
            }
        }
    }

    /**
     * The floating number is the multiplier each miracle hit is worth. This draw method also owns
     * the effect's timeline and adds the points to score on tick 1.
     */
    public static void drawFloatingScore() {
        if (scoreFloatActive) {
            int digits = 0;
            int baseX;
            int baseY;

            if (GameFlow.menuId == 3) {
                baseX = BattleController.posX;
                baseY = BattleController.laneY[0] - 28;
            } else if (GameFlow.menuId == 1) {
                baseX = ObstacleStage.obstacleX[0];
                baseY = ObstacleStage.obstacleY[0] - 29;
            } else {
                baseX = playerX;
                baseY = playerY - 43;
            }

            int value = scoreMultiplier;
            if (value > 99999999) {
                value = 99999999;
            }

            // digits counts the digits beyond the first; the start moves left by that many digit
            // widths so longer numbers grow leftward. For example, value 12 gives 1.
            if (value > 9999999) {
                digits = 7;
            } else if (value > 999999) {
                digits = 6;
            } else if (value > 99999) {
                digits = 5;
            } else if (value > 9999) {
                digits = 4;
            } else if (value > 999) {
                digits = 3;
            } else if (value > 99) {
                digits = 2;
            } else if (value > 9) {
                digits = 1;
            }

            int startX = baseX - GameCanvas.gameCommonSprites.images[67].getWidth() * digits;
            if (!Julta.hidden) {
                effectTimer++;
            }

            // The first hit of a combo shows on ticks 2 and 3 only, and later hits also show on
            // tick 1; the number rises 10 px per tick.
            if (comboCount == 1) {
                if (effectTimer > 1 && effectTimer <= 3) {
                    drawNumber(startX, baseY - effectTimer * 10, value, 2);
                }
            } else if (effectTimer <= 3) {
                drawNumber(startX, baseY - effectTimer * 10, value, 2);
            }

            // Score is added once per hit, on tick 1. Example: multiplier 6 and score 47 give 53,
            // crossing 50, so triggerHit fires.
            if (effectTimer == 1) {
                score += value;
                if (score / 50 != (score - value) / 50) {
                    triggerHit();
                }
                if (score > MenuScreen.scores[GameFlow.menuId]) {
                    MenuScreen.scores[GameFlow.menuId] = score;
                    newRecord = true;
                }
            } else if (effectTimer > 3) {
                effectTimer = 0;
                scoreFloatActive = false;
            }
        }
    }

    /**
     * Shows rewardAmount after a miracle, except while a tower jump runs. Ticks 3 to 5 are drawn
     * once effectAnims[1] has finished, and the effect ends at 5.
     */
    public static void drawRewardAmount() {
        if (rewardShown && miracleState != 1 && !TowerLevel.jumping) {
            if (!Julta.hidden) {
                effectTimer++;
            }
            if (effectTimer > 2 && effectTimer <= 5 && GameCanvas.effectAnims[1].repeatCount == 1) {
                drawNumber(95, 31 + ScreenLayout.fieldHeight / 2 - 20, rewardAmount, 4);
            }
            if (effectTimer >= 5) {
                effectTimer = 0;
                rewardShown = false;
            }
        }
    }

    /**
     * Shows either the help panel or six entries 20 px apart from y 190, centred on a 240 px
     * width. The menu frame is 139 px tall, with its bottom 6 px above the screen edge.
     */
    public static void drawPauseMenu() {
        if (helpOpen) {
            drawFrame(10, 40, GameCanvas.screenWidth - 20, 220);
            MenuScreen.drawHelpText();
        } else {
            drawFrame(57, GameCanvas.screenHeight - 6 - 139, 125, 139);
            int top = 190;
            int width = 240;
            DrawUtil.graphics.setFont(GameCanvas.plainFont);
            DrawUtil.graphics.setColor(255, 255, 255);
            DrawUtil.graphics.drawString("\u6e38\u620f\u5f00\u59cb", (width - GameCanvas.plainFont.stringWidth("\u6e38\u620f\u5f00\u59cb")) / 2, top, 0);
            DrawUtil.graphics.drawString("\u5e2e\u52a9\u8bed", (width - GameCanvas.plainFont.stringWidth("\u5e2e\u52a9\u8bed")) / 2, top + 20, 0);
            // The sound entry has one label at volume 0 and shows the level number otherwise.
            if (MenuScreen.volume == 0) {
                DrawUtil.graphics.drawString("\u58f0\u97f3 \u5173", (width - GameCanvas.plainFont.stringWidth("\u58f0\u97f3 \u5173")) / 2, top + 40, 0);
            } else {
                DrawUtil.graphics.drawString("\u58f0\u97f3 " + MenuScreen.volume, (width - GameCanvas.plainFont.stringWidth("\u58f0\u97f3 off")) / 2, top + 40, 0);
            }
            DrawUtil.graphics.drawString("\u53bb\u7814\u7a76\u5ba4", (width - GameCanvas.plainFont.stringWidth("\u53bb\u7814\u7a76\u5ba4")) / 2, top + 60, 0);
            DrawUtil.graphics.drawString("\u56de\u4e3b\u83dc\u5355", (width - GameCanvas.plainFont.stringWidth("\u56de\u4e3b\u83dc\u5355")) / 2, top + 80, 0);
            DrawUtil.graphics.drawString("\u6e38\u620f\u7ec8\u6b62", (width - GameCanvas.plainFont.stringWidth("\u6e38\u620f\u7ec8\u6b62")) / 2, top + 100, 0);

            // Redraw the selected entry highlighted
            DrawUtil.graphics.setColor(255, 0, 255);
            switch (menuIndex) {
            case 0:
                DrawUtil.graphics.drawString("\u6e38\u620f\u5f00\u59cb", (width - GameCanvas.plainFont.stringWidth("\u6e38\u620f\u5f00\u59cb")) / 2, top, 0);
                break;
            case 1:
                DrawUtil.graphics.drawString("\u5e2e\u52a9\u8bed", (width - GameCanvas.plainFont.stringWidth("\u5e2e\u52a9\u8bed")) / 2, top + 20, 0);
                break;
            case 2:
                if (MenuScreen.volume == 0) {
                    DrawUtil.graphics.drawString("\u58f0\u97f3 OFF", (width - GameCanvas.plainFont.stringWidth("\u58f0\u97f3 OFF")) / 2, top + 40, 0);
                    break;
                }
                DrawUtil.graphics.drawString("\u58f0\u97f3 " + MenuScreen.volume, (width - GameCanvas.plainFont.stringWidth("\u58f0\u97f3 off")) / 2, top + 40, 0);
                break;
            case 3:
                DrawUtil.graphics.drawString("\u53bb\u7814\u7a76\u5ba4", (width - GameCanvas.plainFont.stringWidth("\u53bb\u7814\u7a76\u5ba4")) / 2, top + 60, 0);
                break;
            case 4:
                DrawUtil.graphics.drawString("\u56de\u4e3b\u83dc\u5355", (width - GameCanvas.plainFont.stringWidth("\u56de\u4e3b\u83dc\u5355")) / 2, top + 80, 0);
                break;
            case 5:
                DrawUtil.graphics.drawString("\u6e38\u620f\u7ec8\u6b62", (width - GameCanvas.plainFont.stringWidth("\u6e38\u620f\u7ec8\u6b62")) / 2, top + 100, 0);
                break;
            }
        }
    }

    /**
     * Called for each hit during a miracle; it restarts the shared effect counter so
     * drawFloatingScore scores this hit on its next tick.
     */
    public static void addComboHit() {
        comboCount++;
        scoreFloatActive = true;
        effectTimer = 0;
    }

    /**
     * In menuId 3 the death pose is hidden when BattleController.endingStep is 5.
     */
    public static void drawDeath() {
        if (GameFlow.menuId != 3 || BattleController.endingStep != 5) {
            drawPlayerAt(playerX, playerY, 7, 1);
        }
    }

    public static void drawRevive() {
        drawPlayerAt(playerX, playerY, 12, 96);
    }

    public static void drawEndingBanner() {
        drawSprite(GameCanvas.iconAnims[2], GameCanvas.gameCommonSprites, 0, 31, 3, 1);
    }

    /**
     * After more than 10 frames of the final animation the results open and coins are paid.
     * onKeyPressed does the same on a key press in scene 7; both test for scene 7 and leave it, so
     * coins are paid once.
     */
    public static void drawFinalScoreAnim() {
        drawSprite(GameCanvas.iconAnims[2], GameCanvas.gameCommonSprites, 0, 31, 4, 96);
        if (frameTick > 10) {
            sceneState = 8;
            if (GameFlow.selectedCharacter == 7) {
                // Coins are score/50, doubled when selectedCharacter is 7. The division happens first, so
                // a score of 237 gives 4 coins, or 8 when doubled.
                coinAward = score / 50 * 2;
            } else {
                coinAward = score / 50;
            }
            MenuScreen.coins += coinAward;
            Julta.saveSettings();
        }
    }

    /**
     * Uses the same priority as updateGameOver: challengers left, challenge beaten, new record,
     * otherwise. The new-record line cycles through three colours, one per frameTick.
     */
    public static void drawResultScreen() {
        DrawUtil.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0x032C);
        DrawUtil.fillRect(69, 53, 110, 139, 1382754);
        PzxSpriteLoader.drawFrame(GameCanvas.gameCommonSprites, 0, 31, 45);

        if (challengeCount > 0) {
            DrawUtil.drawCenteredText(challengeCount + "\u5269\u4E86", GameCanvas.screenWidth / 2, 15, 0xFFFFFF);
            DrawUtil.drawCenteredText("\u540D\u6311\u8845\u8005.", GameCanvas.screenWidth / 2, 35, 0xFFFFFF);
            drawPlayerAt(125, 195, 11, 96);
        } else if (challengeWon) {
            DrawUtil.drawCenteredText(MenuScreen.cardSenders[challengeIndex] + "\u7684\u6311\u8845\u51FB\u7834!!!", GameCanvas.screenWidth / 2, 15, 0xFFFFFF);
            drawPlayerAt(125, 195, 21, 96);
        } else if (newRecord) {
            if (frameTick % 3 == 0) {
                DrawUtil.drawCenteredText("\u7834\u6700\u9AD8\u7EAA\u5F55\u4E86.", GameCanvas.screenWidth / 2, 15, 0xFF0000);
            } else if (frameTick % 3 == 1) {
                DrawUtil.drawCenteredText("\u7834\u6700\u9AD8\u7EAA\u5F55\u4E86.", GameCanvas.screenWidth / 2, 15, 0x00FF00);
            } else {
                DrawUtil.drawCenteredText("\u7834\u6700\u9AD8\u7EAA\u5F55\u4E86.", GameCanvas.screenWidth / 2, 15, 0x0000FF);
            }
            drawPlayerAt(125, 195, 1, 96);
        } else {
            DrawUtil.drawCenteredText("\u518D\u6765\u4E00\u6B21!!!", GameCanvas.screenWidth / 2, 15, 0xFFFFFF);
            drawPlayerAt(125, 195, 2, 96);
        }

        drawCoinAward(35, 75);
        drawRightNumber(189, 247, score, 2);
        drawRightNumber(187, 230, MenuScreen.scores[GameFlow.menuId], 12);

        // The chosen option is drawn bright and the other grey.
        if (resultChoice == 0) {
            DrawUtil.drawBoldText("\u91CD\u6765", 45, 265, 0xFFFFFF);
            DrawUtil.drawRightText("\u53BB\u7814\u7A76\u5BA4", GameCanvas.screenWidth - 45, 265, 0x555555);
        } else {
            DrawUtil.drawText("\u91CD\u6765", 45, 265, 0x555555);
            DrawUtil.drawRedText("\u53BB\u7814\u7A76\u5BA4", GameCanvas.screenWidth - 45, 265, 0xFFFFFF);
        }

        if (sendOffered || replyOffered) {
            drawResultDialog();
        }
    }

    /**
     * sendOffered shows the short box; the reply box is 20 px taller and adds a line naming the
     * sender at challengeIndex.
     */
    public static void drawResultDialog() {
        if (sendOffered) {
            drawFrame((GameCanvas.screenWidth - 120) / 2, (GameCanvas.screenHeight - 80) / 2, 120, 80);
        } else {
            drawFrame((GameCanvas.screenWidth - 120) / 2, (GameCanvas.screenHeight - 80) / 2 - 20, 120, 100);
            DrawUtil.drawCenteredText(MenuScreen.cardSenders[challengeIndex] + "\u7ED9", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 80) / 2 - 10, 0xFFFFFF);
        }

        DrawUtil.drawCenteredText("\u53D1", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 80) / 2 + 10, 0xFFFFFF);
        DrawUtil.drawCenteredText("\u6311\u8845\u4E66\u5417?", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 80) / 2 + 30, 0xFFFFFF);
        DrawUtil.drawCenteredText("1.\u662F\u7684 2.\u4E0D,\u4E0D\u53D1", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 80) / 2 + 55, 0xFFFFFF);
    }

    /**
     * Called when the score crosses a multiple of 50. Character 7 also restarts iconAnims[0] on
     * the same sequence, which drawHitMarker draws 20 px higher.
     */
    public static void triggerHit() {
        hitEffect = true;
        if (GameFlow.selectedCharacter == 7) {
            PzxSpriteLoader.startSequence(GameCanvas.iconAnims[3], GameCanvas.gameCommonSprites, 10, true, 1);
            PzxSpriteLoader.startSequence(GameCanvas.iconAnims[0], GameCanvas.gameCommonSprites, 10, true, 1);
        } else {
            PzxSpriteLoader.startSequence(GameCanvas.iconAnims[3], GameCanvas.gameCommonSprites, 10, true, 1);
        }
    }

    /**
     * Starts the death pose with loop count 1, which updateGameOver waits on, sets scene 4, and
     * for menuId 0 to 2 puts the player on the floor line.
     */
    public static void killPlayer() {
        MusicPlayer.play("player_die");
        startPlayerAnim(7, true, 1);
        sceneState = 4;

        switch (GameFlow.menuId) {
        case 0:
            // Puts the player on top of the repair strip that drawStage draws at the same height.
            playerY = 31 + ScreenLayout.fieldHeight - GameCanvas.repairSprites.images[0].getHeight();
            break;
        case 1:
            ObstacleStage.playerY = ObstacleStage.floorY + ObstacleStage.floorHeight * 2;
            ObstacleStage.shakeStep = 0;
            break;
        case 2:
            // Clearing collided keeps checkDeath from firing again when play resumes after a
            // revive.
            playerY = 31 + GameCanvas.skySprites.images[23].getHeight() + 164;
            TowerLevel.collided = false;
            break;
        }
    }

    /**
     * Ends the miracle after more than 50 frames (45 in menuId 3), but not while a landing is in
     * progress, so the timer can run past the limit. Resets the miracle counters and queues the
     * reward for the next updateScore.
     */
    public static void checkMiracleEnd() {
        if (((GameFlow.menuId != 3 && miracleTimer > 50) || (GameFlow.menuId == 3 && miracleTimer > 45)) && !landingInProgress) {
            miracleState = 2;
            miracleTimer = 0;
            landResult = 0;
            deathCountdown = 0;
            effectTimer = 0;
            scoreFloatActive = false;
            perfectPose = false;
            pendingReward = true;
            rewardShown = true;
            StackLogic.bonusCount++;

            if (GameFlow.menuId == 4) {
                StackLogic.landedCount = 1;
                StackLogic.paused = true;
                // The stack scrolls a third of the gap per step; with a 240 px screen and playerX
                // 60 that is (120 - 60) / 3 = 20.
                StackLogic.shiftAmount = (GameCanvas.screenWidth / 2 - playerX) / 3;
                StackLogic.shiftFrames = 0;
                StackLogic.running = false;
            } else if (GameFlow.menuId == 1) {
                ObstacleStage.sequence[0] = 4;
                PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.catSprites, ObstacleStage.sequence[0], true, 1);
                ObstacleStage.phase = 2;
                ObstacleStage.shakeStep = 0;
            } else if (GameFlow.menuId == 3) {
                BattleController.attacking = true;
                BattleController.cancelled = false;
                BattleController.laneDone[0] = 1;
                startPlayerAnim(0, true, 96);
            }

            // effectAnims[5] is the animation updateMiracle checks in miracleState 2.
            PzxSpriteLoader.startSequence(GameCanvas.effectAnims[5], GameCanvas.fireSprites, 0, true, 1);
            MusicPlayer.stopPlayer();
        }
    }

    /**
     * Counts play frames outside a miracle: at timeout - 50 the warning starts, and past the
     * timeout the player dies. Example: a timeout of 60 warns at 10 and kills at 61; with 80 it
     * warns at 30 and kills at 81.
     */
    public static void updateDeathCountdown() {
        if (sceneState == 2 && miracleState != 1) {
            if (GameFlow.menuId == 2 && GameFlow.selectedCharacter == 3) {
                deathTimeout = 80;
            } else if (GameFlow.menuId == 0 && GameFlow.selectedCharacter == 1) {
                deathTimeout = 80;
            } else {
                deathTimeout = 60;
            }

            if (!Julta.hidden) {
                deathCountdown++;
            }

            if (deathCountdown > deathTimeout) {
                killPlayer();
            } else if (deathCountdown == deathTimeout - 50) {
                PzxSpriteLoader.startSequence(GameCanvas.effectAnims[3], GameCanvas.gameCommonSprites, 9, true, 1);
            }
        }
    }

    /**
     * Draws value left to right from posX. Styles 1 and 4 use digit images from 47, styles 2 and 3
     * from 67; styles 1 to 3 first draw the image at base + 10 as a prefix, which style 1 aligns
     * to the digits' bottom. Each digit advances by its own width plus 1.
     */
    public static void drawNumber(int posX, int posY, int value, int style) {
        int spriteOffset = 0;
        if (style == 1) {
            spriteOffset = 47;
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, posX, posY + GameCanvas.gameCommonSprites.images[spriteOffset].getHeight() - GameCanvas.gameCommonSprites.images[spriteOffset + 10].getHeight(), spriteOffset + 10);
        } else if (style == 2 || style == 3) {
            spriteOffset = 67;
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, posX, posY + 1, spriteOffset + 10);
        } else if (style == 4) {
            spriteOffset = 47;
        }

        if (style != 4) {
            posX = posX + GameCanvas.gameCommonSprites.images[spriteOffset + 10].getWidth() + 1;
        }

        // Capped at eight digits, and thresholds skip leading digits, so 305 draws 3, 0, 5.
        if (value > 99999999) {
            value = 99999999;
        }
        if (value > 9999999) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, posX, posY, spriteOffset + (value / 10000000) % 10);
            posX = posX + GameCanvas.gameCommonSprites.images[spriteOffset + (value / 10000000) % 10].getWidth() + 1;
        }
        if (value > 999999) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, posX, posY, spriteOffset + (value / 1000000) % 10);
            posX = posX + GameCanvas.gameCommonSprites.images[spriteOffset + (value / 1000000) % 10].getWidth() + 1;
        }
        if (value > 99999) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, posX, posY, spriteOffset + (value / 100000) % 10);
            posX = posX + GameCanvas.gameCommonSprites.images[spriteOffset + (value / 100000) % 10].getWidth() + 1;
        }
        if (value > 9999) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, posX, posY, spriteOffset + (value / 10000) % 10);
            posX = posX + GameCanvas.gameCommonSprites.images[spriteOffset + (value / 10000) % 10].getWidth() + 1;
        }
        if (value > 999) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, posX, posY, spriteOffset + (value / 1000) % 10);
            posX = posX + GameCanvas.gameCommonSprites.images[spriteOffset + (value / 1000) % 10].getWidth() + 1;
        }
        if (value > 99) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, posX, posY, spriteOffset + (value / 100) % 10);
            posX = posX + GameCanvas.gameCommonSprites.images[spriteOffset + (value / 100) % 10].getWidth() + 1;
        }
        if (value > 9) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, posX, posY, spriteOffset + (value / 10) % 10);
            posX = posX + GameCanvas.gameCommonSprites.images[spriteOffset + (value / 10) % 10].getWidth() + 1;
        }
        PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, posX, posY, spriteOffset + value % 10);
    }

    /**
     * Draws value right-aligned with its ones digit at rightX. The k-th digit to the left sits k
     * times (the width of the next lower digit's image + 1) from rightX, which lines up when all
     * digit images share one width; up to eight digits.
     */
    public static void drawRightNumber(int rightX, int posY, int value, int spriteBase) {
        PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, rightX, posY, spriteBase + value % 10);

        if (value > 99999999) {
            value = 99999999;
        }
        if (value > 9) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, rightX - (GameCanvas.gameCommonSprites.images[spriteBase + value % 10].getWidth() + 1), posY, spriteBase + (value / 10) % 10);
        }
        if (value > 99) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, rightX - (GameCanvas.gameCommonSprites.images[spriteBase + (value / 10) % 10].getWidth() + 1) * 2, posY, spriteBase + (value / 100) % 10);
        }
        if (value > 999) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, rightX - (GameCanvas.gameCommonSprites.images[spriteBase + (value / 100) % 10].getWidth() + 1) * 3, posY, spriteBase + (value / 1000) % 10);
        }
        if (value > 9999) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, rightX - (GameCanvas.gameCommonSprites.images[spriteBase + (value / 1000) % 10].getWidth() + 1) * 4, posY, spriteBase + (value / 10000) % 10);
        }
        if (value > 99999) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, rightX - (GameCanvas.gameCommonSprites.images[spriteBase + (value / 10000) % 10].getWidth() + 1) * 5, posY, spriteBase + (value / 100000) % 10);
        }
        if (value > 999999) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, rightX - (GameCanvas.gameCommonSprites.images[spriteBase + (value / 100000) % 10].getWidth() + 1) * 6, posY, spriteBase + (value / 1000000) % 10);
        }
        if (value > 9999999) {
            PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, rightX - (GameCanvas.gameCommonSprites.images[spriteBase + (value / 1000000) % 10].getWidth() + 1) * 7, posY, spriteBase + (value / 10000000) % 10);
        }
    }

    /**
     * Two kinds of reset. With reliveTimer 0 to 5 (a new run or a retry) it clears score, levels,
     * combo and run results; above 5 (a revive from updateRevive) it keeps them and in menuId 4
     * sets landedCount to 1. The per-attempt state below is cleared either way.
     */
    public static void resetGame() {
        if (reliveTimer <= 5) {
            score = 0;
            coinAward = 0;
            reliveTimer = 0;
            TowerLevel.towerCount = 0;
            StackLogic.round = 0;
            PuzzleLogic.level = 0;
            ObstacleStage.level = 0;
            BattleController.wave = 0;
            comboTimer = 0;
            scoreMultiplier = 1;
            newRecord = false;
            challengeWon = false;
        } else if (GameFlow.menuId == 4) {
            StackLogic.landedCount = 1;
        }

        landResult = 0;
        frameTick = 0;
        deathCountdown = 0;
        TowerLevel.jumping = false;
        scorePending = false;
        gainShown = false;
        scoreFloatActive = false;
        rewardShown = false;
        bonusVisible = false;
        comboCount = 0;
        miracleTimer = 0;
        miracleState = 0;
        resultChoice = 0;
        hitEffect = false;
        landingInProgress = false;
        perfectLanding = false;
        landCalled = false;

        // Raises the reset flag for the current mode.
        switch (GameFlow.menuId) {
        case 0:
            puzzleReset = true;
            PuzzleLogic.checking = false;
            PuzzleLogic.frame = 0;
            break;
        case 1:
            obstacleReset = true;
            break;
        case 2:
            towerReset = true;
            break;
        case 3:
            battleReset = true;
            break;
        case 4:
            stackReset = true;
            StackLogic.running = false;
            landingLocked = false;
            break;
        }

        // Runs last, so for character 6 the starting level of 20 replaces the counters set above.
        applyStageLimits();
    }

    /**
     * Draws timing hints outside a miracle. menuId 1 marks the attacker in levels below 4 while
     * its frame is at most 2; menuId 2 marks each block of the current column while the perfect
     * window is open; menuId 4 marks the current block from round 2 while bonusCount is under 6.
     */
    public static void drawPerfectHint() {
        if (miracleState != 1) {
            switch (GameFlow.menuId) {
            case 1:
                if (ObstacleStage.level < 4 && ObstacleStage.attacking && GameCanvas.gridAnims[0][ObstacleStage.attackerIndex].frameIndex <= 2 && ObstacleStage.phase == 0) {
                    PzxSpriteLoader.drawFrame(GameCanvas.avoidSprites, ObstacleStage.obstacleX[ObstacleStage.attackerIndex], ObstacleStage.obstacleY[ObstacleStage.attackerIndex] - GameCanvas.catSprites.images[6].getHeight(), 2);
                }
                break;
            case 2:
                for (int index = 0; index < TowerLevel.columnHeight[TowerLevel.currentColumn]; index++) {
                    if (TowerLevel.columnType[TowerLevel.currentColumn] == 1 && TowerLevel.perfectWindow) {
                        if (index == TowerLevel.columnHeight[TowerLevel.currentColumn] - 1) {
                            // The column's last block uses frame 24 and the others frame 23.
                            PzxSpriteLoader.drawFrame(GameCanvas.skySprites, TowerLevel.columnX[TowerLevel.currentColumn] + TowerLevel.blockWidth[TowerLevel.currentColumn] * index, 31 + GameCanvas.skySprites.images[23].getHeight(), 24);
                        } else {
                            PzxSpriteLoader.drawFrame(GameCanvas.skySprites, TowerLevel.columnX[TowerLevel.currentColumn] + TowerLevel.blockWidth[TowerLevel.currentColumn] * index, 31 + GameCanvas.skySprites.images[23].getHeight(), 23);
                        }
                    }
                }
                break;
            case 4:
                if (StackLogic.round >= 2 && StackLogic.bonusCount < 6 && StackLogic.blockX[StackLogic.currentBlock] + 10 < playerX) {
                    PzxSpriteLoader.drawFrame(GameCanvas.landSprites, StackLogic.blockX[StackLogic.currentBlock], StackLogic.blockY[StackLogic.currentBlock], 11);
                }
                break;
            }
        }
    }

    /**
     * Draws the warning while deathCountdown is between timeout - 50 and the kill.
     */
    public static void drawTimeoutWarning() {
        if (deathCountdown > deathTimeout - 50 && sceneState == 2) {
            drawSprite(GameCanvas.effectAnims[3], GameCanvas.gameCommonSprites, 120, 31, 9, 1);
        }
    }

    /**
     * Character 6 starts every mode at level 20.
     */
    public static void applyStageLimits() {
        if (GameFlow.selectedCharacter == 6) {
            switch (GameFlow.menuId) {
            case 0:
                PuzzleLogic.level = 20;
                break;
            case 1:
                ObstacleStage.level = 20;
                break;
            case 2:
                TowerLevel.towerCount = 20;
                break;
            case 3:
                BattleController.wave = 20;
                break;
            case 4:
                StackLogic.round = 20;
                break;
            }
        }
    }

    /**
     * Scores a perfect for the current mode; the normal-hit flags are cleared first so the same
     * press is not also counted as a normal hit.
     */
    public static void forcePerfect() {
        scoreAdded = false;
        gainShown = false;

        switch (GameFlow.menuId) {
        case 0:
            PuzzleLogic.tick = 0;
            // Makes the bottom colour match the middle one and restarts the puzzle tick.
            PuzzleLogic.bottomColor = PuzzleLogic.middleColor;
            break;
        case 1:
            // The miracle starts now and is advanced once straight away, so its first-frame setup
            // happens on this key press.
            startMiracle();
            updateMiracle();
            ObstacleStage.rewardState = 1;
            break;
        case 2:
            landResult = 3;
            break;
        case 3:
            startMiracle();
            updateMiracle();
            battleReset = true;
            break;
        case 4:
            // A perfect in menuId 4 jumps two blocks ahead with sequence 3.
            StackLogic.startBlock = StackLogic.currentBlock;
            // Block indices wrap over 7 slots. For currentBlock 6, targetBlock is (6+2)%7 = 1.
            StackLogic.targetBlock = (StackLogic.currentBlock + 2) % 7;
            landingInProgress = true;
            perfectLanding = true;
            startPlayerAnim(3, true, 1);
            StackLogic.round++;
            break;
        }
    }

    /**
     * Begins a miracle and queues a perfect: the next updateScore raises the multiplier and
     * scores, and the next updateMiracle does the first-frame setup.
     */
    public static void startMiracle() {
        scoreAdded = false;
        gainShown = false;
        scorePending = true;
        perfectPose = true;
        miracleState = 1;
        miracleTimer = 0;
    }

    /**
     * Queues a normal hit for updateScore and starts the gain popup.
     */
    public static void normalHit() {
        scorePending = false;
        perfectPose = false;
        scoreAdded = true;
        gainShown = true;
        if (GameFlow.menuId == 4 && sceneState != 3) {
            MusicPlayer.play("land_pass");
        }
    }

    /**
     * Keeps the body, head and effect layers on the same sequence so drawPlayerAt and
     * stepPlayerAnim step them together.
     */
    public static void startPlayerAnim(int seq, boolean loop, int loopCount) {
        PzxSpriteLoader.startSequence(GameCanvas.playerAnim, GameCanvas.playerSprites, seq, loop, loopCount);
        // The head and effect layers are skipped when canvas state is 5 unless selectedCharacter is 0.
        // The effect layer exists only for sequences 3, 4, 7, 9 and 17.
        if (GameCanvas.state != 5 || GameFlow.selectedCharacter == 0) {
            PzxSpriteLoader.startSequence(GameCanvas.headAnim, GameCanvas.headSprites, seq, loop, loopCount);
            if (seq == 3 || seq == 4 || seq == 7 || seq == 9 || seq == 17) {
                PzxSpriteLoader.startSequence(GameCanvas.hintAnim, GameCanvas.playerEffectSprites, seq, loop, loopCount);
            }
        }
    }

    /**
     * Steps the three player layers at x, y without touching their loop counts, unlike
     * drawPlayerAt.
     */
    public static void stepPlayerAnim(int x, int y, int seq) {
        if (sceneState == 3) {
            // The frame is kept across the step in the menu scene for the same reason as in
            // drawSprite. Only the body and effect layers are restored, not the head.
            savedPlayerFrame = GameCanvas.playerAnim.frameIndex;
        }

        PzxSpriteLoader.stepSequence(GameCanvas.playerAnim, GameCanvas.playerSprites, x, y, seq);
        if (GameCanvas.state != 5 || GameFlow.selectedCharacter == 0) {
            PzxSpriteLoader.stepSequence(GameCanvas.headAnim, GameCanvas.headSprites, x, y, seq);
            if (seq == 3 || seq == 4 || seq == 7 || seq == 9 || seq == 17) {
                PzxSpriteLoader.stepSequence(GameCanvas.hintAnim, GameCanvas.playerEffectSprites, x, y, seq);
            }
        }

        if (sceneState == 3) {
            GameCanvas.playerAnim.frameIndex = savedPlayerFrame;
            if (GameCanvas.state != 5 || GameFlow.selectedCharacter == 0) {
                if (seq == 3 || seq == 4 || seq == 7 || seq == 9 || seq == 17) {
                    GameCanvas.hintAnim.frameIndex = savedPlayerFrame;
                }
            }
        }
    }

    /**
     * Draws the three player layers through drawSprite, which sets each loop count and freezes
     * frames while paused or hidden. In the pause menu, the body and effect layers end on the
     * body's frame from before the draw.
     */
    public static void drawPlayerAt(int x, int y, int seq, int loopCount) {
        if (sceneState == 3) {
            savedPlayerFrame = GameCanvas.playerAnim.frameIndex;
        }

        drawSprite(GameCanvas.playerAnim, GameCanvas.playerSprites, x, y, seq, loopCount);
        if (GameCanvas.state != 5 || GameFlow.selectedCharacter == 0) {
            drawSprite(GameCanvas.headAnim, GameCanvas.headSprites, x, y, seq, loopCount);
            if (seq == 3 || seq == 4 || seq == 7 || seq == 9 || seq == 17) {
                drawSprite(GameCanvas.hintAnim, GameCanvas.playerEffectSprites, x, y, seq, loopCount);
            }
        }

        if (sceneState == 3) {
            GameCanvas.playerAnim.frameIndex = savedPlayerFrame;
            if (GameCanvas.state != 5 || GameFlow.selectedCharacter == 0) {
                if (seq == 3 || seq == 4 || seq == 7 || seq == 9 || seq == 17) {
                    GameCanvas.hintAnim.frameIndex = savedPlayerFrame;
                }
            }
        }
    }

    /**
     * Keys are handled in this order: a pending MenuScreen action takes the key first, then
     * end-of-run scenes (4 and up), then the pause menu, then play. Digit keys arrive as character
     * codes, so 49 is '1' and 53 is '5'; negative codes are device keys, most handled alongside a
     * digit key, such as -5 with '5'.
     */
    public static void onKeyPressed(int key) {
        if (MenuScreen.pendingAction > 0) {
            // pendingAction 5 is answered with '1' (MenuScreen.showNote) or '2' (pendingState 4
            // with loading shown); any other pending action is dismissed by any key.
            if (MenuScreen.pendingAction == 5) {
                if (key == 49) {
                    MenuScreen.showNote = true;
                } else if (key == 50) {
                    GameCanvas.pendingState = 4;
                    loadingShown = true;
                }
            } else {
                MenuScreen.pendingAction = 0;
            }
        } else if (sceneState >= 4) {
            if (sceneState == 8) {
                if (!sendOffered && !replyOffered) {
                    // On the results screen, left or right (or '4' and '6') toggle resultChoice,
                    // and select confirms.
                    if (key == -4 || key == -3 || key == 52 || key == 54) {
                        if (resultChoice == 0) {
                            resultChoice = 1;
                        } else {
                            resultChoice = 0;
                        }
                    } else if (key == -5 || key == 53) {
                        // Retry: beaten challengers are removed, the run is fully reset because
                        // reliveTimer is back at 0 or 1 here, both items become usable again, and
                        // the start banner runs.
                        if (resultChoice == 0) {
                            removeDefeatedChallengers();
                            resetGame();
                            skillCardUsed = false;
                            reliveCardUsed = false;
                            sceneState = 0;
                        } else {
                            MusicPlayer.play("menu_ok_press");
                            GameCanvas.pendingState = 4;
                            loadingShown = true;
                        }
                    } else if (key == -8) {
                        MusicPlayer.play("menu_ok_press");
                        GameCanvas.pendingState = 4;
                    }
                } else if (key == 49) {
                    GameCanvas.pendingState = 3;
                    loadingShown = true;
                } else if (key == 50 || key == -8) {
                    sendOffered = false;
                    replyOffered = false;
                }
            } else if (sceneState == 7) {
                // Any key skips the final animation, and coins are paid as in drawFinalScoreAnim.
                sceneState = 8;
                if (GameFlow.selectedCharacter == 7) {
                    coinAward = score / 50 * 2;
                } else {
                    coinAward = score / 50;
                }
                MenuScreen.coins += coinAward;
                Julta.saveSettings();
                startPlayerAnim(1, true, 96);
            } else if (sceneState == 4 && key == -4 && !reliveCardUsed && MenuScreen.reliveCardCount > 0) {
                // Right on the game-over screen starts the revive, which updateGameOver picks up on
                // scene frame 11.
                reliveTimer = 1;
            }
        } else if (sceneState == 3) {
            onMenuKey(key);
        } else if (sceneState == 2) {
            // -6 pauses: the menu opens on entry 0 and the music stops.
            if (key == -6) {
                menuIndex = 0;
                MusicPlayer.stopPlayer();
                sceneState = 3;
            } else if (key == -5 || key == 53 || (key == -3 && MenuScreen.skillCardCount > 0 && !skillCardUsed && miracleState != 1)) {
                switch (GameFlow.menuId) {
                case 0:
                    if (!PuzzleLogic.landed && !PuzzleLogic.checking) {
                        PuzzleLogic.checking = true;
                    }
                    break;
                case 1:
                    // The skill key starts a miracle directly and clears the jump, so the jump
                    // below runs.
                    if (key == -3) {
                        miracleState = 1;
                        startPlayerAnim(6, true, 1);
                        ObstacleStage.jumping = false;
                        ObstacleStage.phase = 0;
                    }

                    // A jump needs no jump running and phase 0. Outside a miracle it also needs
                    // ObstacleStage.attacking; otherwise the press kills the player.
                    if (!ObstacleStage.jumping && ObstacleStage.phase == 0) {
                        if ((miracleState != 1 && ObstacleStage.attacking) || miracleState == 1) {
                            ObstacleStage.jumping = true;
                            if (miracleState != 1) {
                                MusicPlayer.play("avoid_jump");
                                ObstacleStage.level++;
                            }
                            ObstacleStage.attackTimer = 0;

                            // The level is raised before this test. Even levels take a perfect on
                            // attacker frames 1 to 2 and odd levels on 1 to 3; for example, level
                            // 3 becomes 4, so only frames 1 and 2 count.
                            if (ObstacleStage.level % 2 == 0 && GameCanvas.gridAnims[0][ObstacleStage.attackerIndex].frameIndex >= 1 && GameCanvas.gridAnims[0][ObstacleStage.attackerIndex].frameIndex <= 2 && miracleState != 1 && ObstacleStage.attacking) {
                                forcePerfect();
                            } else if (ObstacleStage.level % 2 == 1 && GameCanvas.gridAnims[0][ObstacleStage.attackerIndex].frameIndex >= 1 && GameCanvas.gridAnims[0][ObstacleStage.attackerIndex].frameIndex <= 3 && miracleState != 1 && ObstacleStage.attacking) {
                                forcePerfect();
                            } else if (miracleState == 1) {
                                addComboHit();
                            } else {
                                normalHit();
                            }

                            startPlayerAnim(5, true, 0);
                            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.catSprites, 2, true, 1);
                        } else if (miracleState != 1) {
                            killPlayer();
                        }
                    }
                    break;
                case 2:
                    // Starts a tower jump, counts the press outside a miracle, and hides the
                    // reward number.
                    TowerLevel.jumping = true;
                    animTicks = 0;
                    TowerLevel.perfectWindow = false;
                    if (miracleState != 1) {
                        TowerLevel.pressCount++;
                    }
                    rewardShown = false;
                    break;
                case 3:
                    // menuId 3 ignores the press during an attack outside a miracle, while hits
                    // are pending, or while the battle is ending; character 2 with pending hits
                    // starts the ending sequence instead.
                    if (BattleController.attacking && miracleState != 1) {
                        break;
                    }

                    if (GameFlow.selectedCharacter == 2 && BattleController.hitCount > 0) {
                        PzxSpriteLoader.startSequence(GameCanvas.gridAnims[2][1], GameCanvas.attackSprites, 6, true, 1);
                        BattleController.showEnding = true;
                        break;
                    }

                    if (BattleController.laneCount == 0 || BattleController.hitCount != 0 || BattleController.endingStep != 0) {
                        break;
                    }

                    // Applies when the last lane is in state 1 or 2 and not done. Together, the
                    // break tests let the press through only when that state is 1 and, if the next
                    // lead type is 3, the grid animation has reached frame 6.
                    if ((BattleController.laneState[BattleController.laneCount - 1] == 1 || BattleController.laneState[BattleController.laneCount - 1] == 2) && BattleController.laneDone[BattleController.laneCount - 1] == 0) {
                        if ((BattleController.laneTypeNext[0] == 3 && GameCanvas.gridAnims[1][0].frameIndex < 6) || (BattleController.laneState[BattleController.laneCount - 1] != 1 && miracleState != 1) || BattleController.laneState[BattleController.laneCount - 1] != 1) {
                            break;
                        }
                        if (miracleState != 1) {
                            TowerLevel.pressCount++;
                        }
                        BattleController.attacking = true;
                        BattleController.cancelRequest++;
                        animTicks = 0;
                    } else if (miracleState != 1 && (comboTimer == 0 || comboTimer > 5)) {
                        TowerLevel.pressCount++;
                        BattleController.attacking = true;
                        animTicks = 0;
                        BattleController.paused = true;
                    }
                    break;
                case 4:
                    // In menuId 4 the first press starts running and the next press stops and
                    // lands.
                    if (!landingLocked && !StackLogic.failed && !StackLogic.paused) {
                        if (!StackLogic.running && miracleState != 1) {
                            if (!landingInProgress && miracleState != 1) {
                                StackLogic.running = true;
                                startPlayerAnim(1, true, 96);
                            }
                            break;
                        }

                        StackLogic.running = false;
                        if (miracleState != 1) {
                            // The stop point is clamped to 2 px inside the current block before
                            // the landing is judged; for example, blockX 100 and width 40 clamp
                            // playerX to 102..138.
                            if (playerX > StackLogic.blockX[StackLogic.currentBlock] + StackLogic.blockWidth[StackLogic.currentBlock] - 2) {
                                playerX = StackLogic.blockX[StackLogic.currentBlock] + StackLogic.blockWidth[StackLogic.currentBlock] - 2;
                            } else if (playerX < StackLogic.blockX[StackLogic.currentBlock] + 2) {
                                playerX = StackLogic.blockX[StackLogic.currentBlock] + 2;
                            }
                        }

                        if (miracleState == 1) {
                            if (!landCalled && !landingInProgress) {
                                StackLogic.startBlock = StackLogic.currentBlock;
                                StackLogic.targetBlock = (StackLogic.currentBlock + 1) % 7;
                                StackLogic.scrollStep = 0;
                                landingInProgress = true;
                                landCalled = true;
                                startPlayerAnim(10, true, 1);
                            }
                        } else if (!landingInProgress && StackLogic.landedCount < 1 && StackLogic.round >= 2 && playerX >= StackLogic.blockX[StackLogic.currentBlock] && playerX <= StackLogic.blockX[StackLogic.currentBlock] + 10) {
                            forcePerfect();
                        } else {
                            StackLogic.failed = true;
                            startPlayerAnim(2, true, 1);
                            StackLogic.landedCount++;
                        }

                        if (miracleState != 1) {
                            MusicPlayer.play("land_stop_" + (DrawUtil.randomInt(2) + 1));
                            StackLogic.stopCount++;
                        }
                    }
                    break;
                }

                // The skill item runs after the mode handling above and is consumed only once per
                // run, because skillCardUsed is set.
                if (key == -3 && MenuScreen.skillCardCount > 0 && !skillCardUsed && !(GameFlow.menuId == 4 && landingLocked)) {
                    forcePerfect();
                    MenuScreen.skillCardCount--;
                    Julta.saveSettings();
                    skillCardUsed = true;
                }
            }
        }
    }

    /**
     * With help open, keys page through the help; otherwise they move between and act on the six
     * pause entries.
     */
    public static void onMenuKey(int key) {
        if (helpOpen) {
            // -8 closes help and returns MenuScreen to screenState 1; outside menuId 5 it also
            // loads the stage 18 text for this mode's section.
            if (key == -8) {
                helpOpen = false;
                MenuScreen.screenState = 1;
                MenuScreen.helpIndex = 0;
                if (GameFlow.menuId != 5) {
                    GameFlow.stage = 18;
                    GameFlow.textSection = GameFlow.menuId;
                    loadTextFile();
                }
            } else {
                // Select acts as right, so it turns the page forward; showHelp redraws only when
                // the cursor moved.
                if (key != -5 && key != 53) {
                    MenuScreen.helpIndex = MenuScreen.moveCursor(key, MenuScreen.helpIndex, 3);
                } else {
                    MenuScreen.helpIndex = MenuScreen.moveCursor(-4, MenuScreen.helpIndex, 3);
                }
                if (MenuScreen.cursorMoved) {
                    MenuScreen.showHelp();
                }
            }
        } else {
            // Digits '1' to '5' pick entries 0 to 4 and act as select; entry 5 is reached only by
            // moving.
            if (key >= 49 && key <= 53) {
                menuIndex = key - 49;
                key = -5;
            }

            // Down wraps from 5 to 0, and up from 0 to 5.
            if (key == -2 || key == 56) {
                menuIndex++;
                if (menuIndex > 5) {
                    menuIndex = 0;
                }
                MusicPlayer.play("menu_move");
            } else if (key == -1 || key == 50) {
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 5;
                }
                MusicPlayer.play("menu_move");
            } else if (key == -4 || key == 54) {
                // Right on the sound entry raises the volume, wrapping from 1 to 0 with
                // limitedSound and from 5 to 0 otherwise; left wraps the other way. The new level
                // goes to MusicPlayer at once.
                if (menuIndex == 2) {
                    MenuScreen.volume++;
                    if (GameCanvas.limitedSound) {
                        if (MenuScreen.volume > 1) {
                            MenuScreen.volume = 0;
                        }
                    } else if (MenuScreen.volume > 5) {
                        MenuScreen.volume = 0;
                    }
                    MusicPlayer.setVolume(MenuScreen.volume);
                    MusicPlayer.play("menu_move");
                }
            } else if (key == -3 || key == 52) {
                if (menuIndex == 2) {
                    MenuScreen.volume--;
                    if (GameCanvas.limitedSound) {
                        if (MenuScreen.volume < 0) {
                            MenuScreen.volume = 1;
                        }
                    } else if (MenuScreen.volume < 0) {
                        MenuScreen.volume = 5;
                    }
                    MusicPlayer.setVolume(MenuScreen.volume);
                    MusicPlayer.play("menu_move");
                }
            } else if (key == -5 || key == 53) {
                switch (menuIndex) {
                case 0:
                    // Resume: menuId 5 clears flightPaused and stays in this scene; other modes
                    // return to play and restart the miracle music if a miracle is running.
                    if (GameFlow.menuId == 5) {
                        flightPaused = false;
                        break;
                    }
                    sceneState = 2;
                    if (miracleState == 1) {
                        MusicPlayer.play("miracle");
                    }
                    break;
                case 1:
                    helpOpen = true;
                    MenuScreen.screenState = 4;
                    MenuScreen.helpIndex = GameFlow.menuId + 1;
                    MenuScreen.showHelp();
                    break;
                case 2:
                    MenuScreen.volume++;
                    if (GameCanvas.limitedSound) {
                        if (MenuScreen.volume > 1) {
                            MenuScreen.volume = 0;
                        }
                    } else if (MenuScreen.volume > 5) {
                        MenuScreen.volume = 0;
                    }
                    MusicPlayer.setVolume(MenuScreen.volume);
                    MusicPlayer.play("menu_move");
                    break;
                // Entries 3 to 5 hand off through GameCanvas.pendingState (4, 102, 103); only
                // entry 3 shows the loading box.
                case 3:
                    GameCanvas.pendingState = 4;
                    MusicPlayer.play("menu_ok_press");
                    loadingShown = true;
                    break;
                case 4:
                    GameCanvas.pendingState = 102;
                    break;
                case 5:
                    GameCanvas.pendingState = 103;
                    break;
                }
            } else if (key == -8 || key == -6) {
                menuIndex = 0;
                if (GameFlow.menuId == 5) {
                    flightPaused = false;
                } else {
                    sceneState = 2;
                    if (miracleState == 1) {
                        MusicPlayer.play("miracle");
                    }
                }
            }
        }
    }

    /**
     * Draws a nine-slice popup from popupSprites 0 to 7: corners 0, 2, 5 and 7, top and bottom
     * edges 1 and 6, sides 3 and 4, with a fill between. Each edge draws (span - 2 * corner) /
     * tile + 1 tiles, so at least one; for example, width 142 with 8 px corners and 10 px tiles
     * gives 13 top tiles, and the right corner is drawn over them.
     */
    public static void drawFrame(int x, int y, int width, int height) {
        PzxSpriteLoader.drawImage(GameCanvas.popupSprites, x, y, 0);
        for (int step = 0; step < (width - GameCanvas.popupSprites.images[0].getWidth() * 2) / GameCanvas.popupSprites.images[1].getWidth() + 1; step++) {
            PzxSpriteLoader.drawImage(GameCanvas.popupSprites, x + GameCanvas.popupSprites.images[0].getWidth() + step * GameCanvas.popupSprites.images[1].getWidth(), y, 1);
        }
        PzxSpriteLoader.drawImage(GameCanvas.popupSprites, x + width - GameCanvas.popupSprites.images[2].getWidth(), y, 2);
        for (int step = 0; step < (height - GameCanvas.popupSprites.images[0].getWidth() * 2) / GameCanvas.popupSprites.images[3].getHeight() + 1; step++) {
            PzxSpriteLoader.drawImage(GameCanvas.popupSprites, x, y + GameCanvas.popupSprites.images[0].getHeight() + step * GameCanvas.popupSprites.images[3].getHeight(), 3);
        }
        // The fill is drawn after the left side and before the right side.
        DrawUtil.fillRect(x + GameCanvas.popupSprites.images[0].getWidth(), y + GameCanvas.popupSprites.images[0].getHeight(), width - GameCanvas.popupSprites.images[0].getWidth() * 2, height - GameCanvas.popupSprites.images[0].getHeight() * 2, 0);
        for (int step = 0; step < (height - GameCanvas.popupSprites.images[0].getWidth() * 2) / GameCanvas.popupSprites.images[4].getHeight() + 1; step++) {
            PzxSpriteLoader.drawImage(GameCanvas.popupSprites, x + width - GameCanvas.popupSprites.images[2].getWidth(), y + GameCanvas.popupSprites.images[2].getHeight() + step * GameCanvas.popupSprites.images[4].getHeight(), 4);
        }
        PzxSpriteLoader.drawImage(GameCanvas.popupSprites, x, y + height - GameCanvas.popupSprites.images[5].getHeight(), 5);
        for (int step = 0; step < (width - GameCanvas.popupSprites.images[5].getWidth() * 2) / GameCanvas.popupSprites.images[6].getWidth() + 1; step++) {
            PzxSpriteLoader.drawImage(GameCanvas.popupSprites, x + GameCanvas.popupSprites.images[5].getWidth() + step * GameCanvas.popupSprites.images[6].getWidth(), y + height - GameCanvas.popupSprites.images[5].getHeight(), 6);
        }
        PzxSpriteLoader.drawImage(GameCanvas.popupSprites, x + width - GameCanvas.popupSprites.images[5].getWidth(), y + height - GameCanvas.popupSprites.images[5].getHeight(), 7);
    }

    /**
     * Draws a static frame kind for body and head, plus the effect layer only for kind 2.
     */
    public static void drawPlayerFrame(int x, int y, int kind) {
        PzxSpriteLoader.drawFrame(GameCanvas.playerSprites, x, y, kind);
        if (GameCanvas.state != 5 || GameFlow.selectedCharacter == 0) {
            PzxSpriteLoader.drawFrame(GameCanvas.headSprites, x, y, kind);
            if (kind == 2) {
                PzxSpriteLoader.drawFrame(GameCanvas.playerEffectSprites, x, y, kind);
            }
        }
    }

    /**
     * Steps one animation and draws it at x, y with the given loop count.
     */
    public static void drawSprite(SpriteAnim anim, SpriteSet sprites, int x, int y, int seq, int loopCount) {
        // The loop count is stored before stepping so that it applies to this draw.
        anim.loopCount = (byte) loopCount;
        // While paused the animation frame is restored after drawing
        if (sceneState == 3 || (GameFlow.menuId == 5 && flightPaused) || Julta.hidden) {
            savedFrame = anim.frameIndex;
        }

        PzxSpriteLoader.stepSequence(anim, sprites, x, y, seq);
        if (sceneState == 3 || (GameFlow.menuId == 5 && flightPaused) || Julta.hidden) {
            anim.frameIndex = savedFrame;
        }
    }

    /**
     * Intro timeline in frameTick: the intro animation starts at 75, and at 186 the intro is
     * marked seen, settings are saved and pendingState 7 is requested.
     */
    public static void updateIntro() {
        if (!Julta.hidden) {
            frameTick++;
        }

        if (frameTick == 75) {
            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.endingSprites, 0, true, 1);
        } else if (frameTick >= 186) {
            MenuScreen.arrivalSeen = 1;
            Julta.saveSettings();
            GameCanvas.pendingState = 7;
            loadingShown = true;
        }
    }

    /**
     * Each text block shows during a frameTick window: 0-59, 15-59, 60-140, the animation 75-140,
     * 126-140, 141-185, 156-185 and 171-185.
     */
    public static void drawIntroScene() {
        DrawUtil.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);

        if (frameTick < 60) {
            DrawUtil.drawCenteredText("\u4F11\u4E4C\u2026.", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 3, 0xFFFFFF);
        }
        if (frameTick >= 15 && frameTick < 60) {
            DrawUtil.drawCenteredText("\u6DD8\u6DD8\u6765\u5230\u4E86\u5730\u7403", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0xFFFFFF);
            DrawUtil.drawCenteredText("\u624D\u610F\u8BC6\u5230\u6709\u7684\u4E1C\u897F\u4ED6\u8FD8\u6CA1\u6709", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 20, 0xFFFFFF);
            DrawUtil.drawCenteredText("\u8C03\u67E5\u6E05\u695A.", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 40, 0xFFFFFF);
        }
        if (frameTick >= 60 && frameTick < 141) {
            DrawUtil.drawCenteredText("\u5730\u7403\u4EBA..", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 4, 0xFFFFFF);
        }
        if (frameTick >= 75 && frameTick < 141) {
            PzxSpriteLoader.advanceSequence(GameCanvas.gridAnims[0][0], GameCanvas.endingSprites, 0, GameCanvas.screenHeight * 2 / 5, 0, 1);
        }
        if (frameTick >= 126 && frameTick < 141) {
            DrawUtil.drawCenteredText("\u592A\u5DE8\u5927\u4E86.", GameCanvas.screenWidth / 2, GameCanvas.screenHeight * 3 / 4, 0xFFFFFF);
        }
        if (frameTick >= 141 && frameTick < 186) {
            DrawUtil.drawCenteredText("'\u5509!'", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 30, 0xFFFFFF);
        }
        if (frameTick >= 156 && frameTick < 186) {
            DrawUtil.drawCenteredText("'\u5FEB\u8D77\u6765\u5427'", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0xFFFFFF);
        }
        if (frameTick >= 171 && frameTick < 186) {
            DrawUtil.drawCenteredText("'\u5509!!'", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 30, 0xFFFFFF);
        }
    }

    /**
     * A key press jumps to the start of the next window; for example, frameTick 40 becomes 60. The
     * 66-74 range goes to 74, not 75, so updateIntro's next increment still lands on 75 and starts
     * the animation.
     */
    public static void skipDialogue(int key) {
        if (frameTick > 5 && frameTick < 15) {
            frameTick = 15;
        } else if (frameTick > 30 && frameTick < 60) {
            frameTick = 60;
        } else if (frameTick > 65 && frameTick < 75) {
            frameTick = 74;
        } else if (frameTick > 131 && frameTick < 141) {
            frameTick = 141;
        } else if (frameTick > 146 && frameTick < 156) {
            frameTick = 156;
        } else if (frameTick > 161 && frameTick < 171) {
            frameTick = 171;
        } else if (frameTick > 176 && frameTick < 186) {
            frameTick = 186;
        }
    }

    /**
     * Chooses box position and style per stage and section: in the lab stages, style 1 boxes sit
     * at x 100 and style 2 at x 40. Stage 19 depends on MenuScreen.roomVisits and stage 21 on the
     * player's zone; nothing is drawn while textSection is 0.
     */
    public static void drawTextBoxes() {
        if (GameFlow.textSection > 0) {
            switch (GameFlow.stage) {
            case 1:
                if (GameFlow.textSection == 1 || GameFlow.textSection == 4 || GameFlow.textSection == 5 || GameFlow.textSection == 11 || GameFlow.textSection == 17) {
                    drawTextBox(100, 150, 1);
                } else {
                    drawTextBox(40, 150, 2);
                }
                break;
            case 2:
                if (GameFlow.textSection == 2 || GameFlow.textSection == 3 || GameFlow.textSection == 8 || GameFlow.textSection == 9 || GameFlow.textSection == 10 || GameFlow.textSection == 21) {
                    drawTextBox(100, 150, 1);
                } else {
                    drawTextBox(40, 150, 2);
                }
                break;
            case 3:
                if (GameFlow.textSection == 2 || GameFlow.textSection == 3 || GameFlow.textSection == 6 || GameFlow.textSection == 9) {
                    drawTextBox(100, 150, 1);
                } else {
                    drawTextBox(40, 150, 2);
                }
                break;
            case 4:
                if (GameFlow.textSection == 3 || GameFlow.textSection == 4 || GameFlow.textSection == 6 || GameFlow.textSection == 8) {
                    drawTextBox(100, 150, 1);
                } else {
                    drawTextBox(40, 150, 2);
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                drawTextBox(40, 150, 2);
                break;
            case 10:
                if (GameFlow.textSection == 9) {
                    drawTextBox(100, 150, 1);
                } else {
                    drawTextBox(40, 150, 2);
                }
                break;
            case 19:
                if (MenuScreen.roomVisits == 1) {
                    if (GameFlow.textSection == 1 || GameFlow.textSection == 2 || GameFlow.textSection == 4 || GameFlow.textSection == 6 || GameFlow.textSection == 7 || GameFlow.textSection == 11 || GameFlow.textSection == 13 || GameFlow.textSection == 16 || GameFlow.textSection == 18 || GameFlow.textSection == 21 || GameFlow.textSection == 24) {
                        drawTextBox(ScreenLayout.rightColumnX - 100, ScreenLayout.centerY - 100, 1);
                    } else if (GameFlow.textSection == 8 || GameFlow.textSection == 14) {
                        drawTextBox(80, 85, 3);
                    } else {
                        drawTextBox(80, 85, 2);
                    }
                } else if (MenuScreen.roomVisits == 2) {
                    if (GameFlow.textSection == 1 || GameFlow.textSection == 5) {
                        drawTextBox(ScreenLayout.rightColumnX - 100, ScreenLayout.centerY - 100, 1);
                    } else if (GameFlow.textSection == 2 || GameFlow.textSection == 7) {
                        drawTextBox(80, 85, 2);
                    } else {
                        drawTextBox(40, 150, 2);
                    }
                }
                break;
            case 20:
                drawTextBox(80, 85, 2);
                break;
            case 21:
                if (MainScreen.playerZone == 3 && MainScreen.chosenCandidate == 1) {
                    if (MainScreen.animStage == 1) {
                        drawTextBox(90, 0, 1);
                    }
                } else if (MainScreen.playerZone == 1 || MainScreen.playerZone == 4 || MainScreen.playerZone == 7) {
                    // Zones are 1-based indexes into the offset tables; zones 1, 4 and 7 put a
                    // style 2 box at the zone, and the others a style 1 box 120 px to its left.
                    drawTextBox(ScreenLayout.offsetTableX[MainScreen.playerZone - 1], ScreenLayout.offsetTableY[MainScreen.playerZone - 1] - 100 + 5, 2);
                } else {
                    drawTextBox(ScreenLayout.offsetTableX[MainScreen.playerZone - 1] - 100 - 20, ScreenLayout.offsetTableY[MainScreen.playerZone - 1] - 100 + 5, 1);
                }
                break;
            }
        }
    }

    public static void drawTextBox(int x, int y, int style) {
        if (!Julta.hidden) {
            GameFlow.textProgress++;
        }

        // Style 1 boxes right-align to x + 120, or move 60 for boxes under 60 px; for example,
        // width 90 shifts x by 30.
        if (style == 1) {
            if (GameFlow.textBoxWidth < 60) {
                x += 60;
            } else {
                x += 120 - GameFlow.textBoxWidth;
            }
        }

        // The box grows upward so its bottom stays at y + 45.
        int top = y + 45 - GameFlow.textBoxHeight;
        drawPanel(x, top, GameFlow.textBoxWidth, GameFlow.textBoxHeight, style);

        // Stage 20 lists options from MainLogic.firstOptionLine, where 0 means none. The line at
        // firstOptionLine + menuCursor - 1 is bold black and the other options grey, except in
        // sections 1 and 10.
        if (GameFlow.stage == 20) {
            for (int line = 0; line < 6; line++) {
                if (line >= MainLogic.firstOptionLine && MainLogic.firstOptionLine != 0) {
                    if (line == MainLogic.firstOptionLine + MainLogic.menuCursor - 1 && MainLogic.menuCursor > 0 && GameFlow.textSection != 1 && GameFlow.textSection != 10) {
                        DrawUtil.drawBoldText(textLines[line], x, top + 19 * line, 0x000000);
                    } else {
                        DrawUtil.drawText(textLines[line], x, top + 19 * line, 0xAAAAAA);
                    }
                } else {
                    DrawUtil.drawText(textLines[line], x, top + 19 * line, 0x000000);
                }
            }
        } else {
            for (int line = 0; line < 6; line++) {
                if (style == 3) {
                    DrawUtil.drawText(textLines[line], x, top + 19 * line, 0xAAAAAA);
                } else {
                    DrawUtil.drawText(textLines[line], x, top + 19 * line, 0x000000);
                }
            }
        }
    }

    /**
     * Sizes a text box from textLines: the width is the widest line in half-character units times
     * DrawUtil.charWidth / 2, and the height is 19 px per line. Example: a line of 6 units with
     * charWidth 12 is 36 px wide.
     */
    public static void measureTextBox(int firstLine, int lineCount) {
        int line = firstLine;
        GameFlow.textBoxWidth = 0;
        GameFlow.textBoxHeight = lineCount * 19;

        for (int i = firstLine; i < firstLine + lineCount; i++) {
            if (!textLines[line].equals("")) {
                for (int c = 0; c < textLines[line].length(); c++) {
                    // textProgress serves as the unit accumulator and is zeroed after each line.
                    GameFlow.textProgress += GameFlow.getCharWidthUnits(textLines[line].charAt(c));
                }

                if (GameFlow.textBoxWidth < GameFlow.textProgress * DrawUtil.charWidth / 2) {
                    GameFlow.textBoxWidth = GameFlow.textProgress * DrawUtil.charWidth / 2;
                }

                GameFlow.textProgress = 0;
                line++;
            } else {
                GameFlow.textBoxHeight = 19 * line;
                i = firstLine + lineCount;
            }
        }
    }

    /**
     * Draws a white panel starting one pixel up and left of the text and 5 px wider, framed with
     * commonSprites 5 to 13, plus a tail image per style (15, 14, 16). Drawing any style clears
     * GameFlow.tipPending.
     */
    public static void drawPanel(int x, int y, int width, int height, int style) {
        int left = x - 1;
        int top = y - 1;
        int w = width + 5;

        DrawUtil.fillRect(left, top, w, height, 0xFFFFFF);
        for (int step = 0; step < (w - GameCanvas.commonSprites.images[5].getWidth()) / GameCanvas.commonSprites.images[5].getWidth(); step++) {
            PzxSpriteLoader.drawImage(GameCanvas.commonSprites, left + GameCanvas.commonSprites.images[5].getWidth() / 2 + GameCanvas.commonSprites.images[5].getWidth() * step, top - GameCanvas.commonSprites.images[5].getHeight() / 2, 6);
            PzxSpriteLoader.drawImage(GameCanvas.commonSprites, left + GameCanvas.commonSprites.images[5].getWidth() / 2 + GameCanvas.commonSprites.images[5].getWidth() * step, height + top - GameCanvas.commonSprites.images[5].getHeight() / 2, 12);
        }

        PzxSpriteLoader.drawImage(GameCanvas.commonSprites, w + left - GameCanvas.commonSprites.images[5].getWidth() / 2 - GameCanvas.commonSprites.images[5].getWidth(), top - GameCanvas.commonSprites.images[5].getHeight() / 2, 6);
        PzxSpriteLoader.drawImage(GameCanvas.commonSprites, w + left - GameCanvas.commonSprites.images[5].getWidth() / 2 - GameCanvas.commonSprites.images[5].getWidth(), height + top - GameCanvas.commonSprites.images[5].getHeight() / 2, 12);

        for (int step = 0; step < (height - GameCanvas.commonSprites.images[5].getHeight()) / GameCanvas.commonSprites.images[5].getHeight(); step++) {
            PzxSpriteLoader.drawImage(GameCanvas.commonSprites, left - GameCanvas.commonSprites.images[5].getWidth() / 2, top + GameCanvas.commonSprites.images[5].getHeight() / 2 + GameCanvas.commonSprites.images[5].getHeight() * step, 8);
            PzxSpriteLoader.drawImage(GameCanvas.commonSprites, w + left - GameCanvas.commonSprites.images[5].getWidth() / 2, top + GameCanvas.commonSprites.images[5].getHeight() / 2 + GameCanvas.commonSprites.images[5].getHeight() * step, 10);
        }

        PzxSpriteLoader.drawImage(GameCanvas.commonSprites, left - GameCanvas.commonSprites.images[5].getWidth() / 2, height + top - GameCanvas.commonSprites.images[5].getHeight() / 2 - GameCanvas.commonSprites.images[5].getHeight(), 8);
        PzxSpriteLoader.drawImage(GameCanvas.commonSprites, w + left - GameCanvas.commonSprites.images[5].getWidth() / 2, height + top - GameCanvas.commonSprites.images[5].getHeight() / 2 - GameCanvas.commonSprites.images[5].getHeight(), 10);
        PzxSpriteLoader.drawImage(GameCanvas.commonSprites, left - GameCanvas.commonSprites.images[5].getWidth() / 2, top - GameCanvas.commonSprites.images[5].getHeight() / 2, 5);
        PzxSpriteLoader.drawImage(GameCanvas.commonSprites, w + left - GameCanvas.commonSprites.images[7].getWidth() / 2, top - GameCanvas.commonSprites.images[7].getHeight() / 2, 7);
        PzxSpriteLoader.drawImage(GameCanvas.commonSprites, left - GameCanvas.commonSprites.images[11].getWidth() / 2, height + top - GameCanvas.commonSprites.images[11].getHeight() / 2, 11);
        PzxSpriteLoader.drawImage(GameCanvas.commonSprites, w + left - GameCanvas.commonSprites.images[13].getWidth() / 2, height + top - GameCanvas.commonSprites.images[13].getHeight() / 2, 13);

        // Style 1 puts its tail 40 px plus one tile in from the right edge, or at the left for
        // panels under 40 px wide.
        if (style == 1) {
            if (w < 40) {
                PzxSpriteLoader.drawImage(GameCanvas.commonSprites, left, height + top + GameCanvas.commonSprites.images[5].getHeight() / 2 - 1, 15);
            } else {
                PzxSpriteLoader.drawImage(GameCanvas.commonSprites, left + w - 40 - GameCanvas.commonSprites.images[5].getWidth(), height + top + GameCanvas.commonSprites.images[5].getHeight() / 2 - 1, 15);
            }

            if (GameFlow.tipPending) {
                GameFlow.tipPending = false;
            }
        } else if (style == 2) {
            PzxSpriteLoader.drawImage(GameCanvas.commonSprites, left + 20, height + top + GameCanvas.commonSprites.images[5].getHeight() / 2 - 1, 14);

            if (GameFlow.tipPending) {
                GameFlow.tipPending = false;
            }
        } else if (style == 3) {
            PzxSpriteLoader.drawImage(GameCanvas.commonSprites, left + 20, height + top + GameCanvas.commonSprites.images[5].getHeight() / 2 - 1, 16);

            if (GameFlow.tipPending) {
                GameFlow.tipPending = false;
            }
        }
    }

    /**
     * Flags GameFlow.tipPending for the listed stage and section pairs; the flag holds until the
     * next drawPanel.
     */
    public static void checkHintItems() {
        switch (GameFlow.stage) {
        case 1:
            if (GameFlow.textSection == 1 || GameFlow.textSection == 3 || GameFlow.textSection == 4 || GameFlow.textSection == 6 || GameFlow.textSection == 10 || GameFlow.textSection == 12 || GameFlow.textSection == 17 || GameFlow.textSection == 19) {
                GameFlow.tipPending = true;
            }
            break;
        case 2:
            if (GameFlow.textSection == 1 || GameFlow.textSection == 2 || GameFlow.textSection == 4 || GameFlow.textSection == 8 || GameFlow.textSection == 12 || GameFlow.textSection == 21) {
                GameFlow.tipPending = true;
            }
            break;
        case 3:
            if (GameFlow.textSection == 1 || GameFlow.textSection == 3 || GameFlow.textSection == 4 || GameFlow.textSection == 5 || GameFlow.textSection == 6 || GameFlow.textSection == 8 || GameFlow.textSection == 9) {
                GameFlow.tipPending = true;
            }
            break;
        case 4:
            if (GameFlow.textSection == 1 || GameFlow.textSection == 4 || GameFlow.textSection == 5 || GameFlow.textSection == 7 || GameFlow.textSection == 8 || GameFlow.textSection == 9) {
                GameFlow.tipPending = true;
            }
            break;
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
            if (GameFlow.textSection == 1) {
                GameFlow.tipPending = true;
            }
            break;
        case 10:
            if (GameFlow.textSection == 1 || GameFlow.textSection == 9) {
                GameFlow.tipPending = true;
            }
            break;
        case 19:
            if (MenuScreen.roomVisits == 1) {
                if (GameFlow.textSection == 1 || GameFlow.textSection == 3 || GameFlow.textSection == 4 || GameFlow.textSection == 5 || GameFlow.textSection == 6 || GameFlow.textSection == 9 || GameFlow.textSection == 11 || GameFlow.textSection == 12 || GameFlow.textSection == 13 || GameFlow.textSection == 15 || GameFlow.textSection == 17 || GameFlow.textSection == 18 || GameFlow.textSection == 19 || GameFlow.textSection == 21 || GameFlow.textSection == 22 || GameFlow.textSection == 24) {
                    GameFlow.tipPending = true;
                }
            } else if (MenuScreen.roomVisits == 2) {
                if (GameFlow.textSection == 1 || GameFlow.textSection == 2 || GameFlow.textSection == 3 || GameFlow.textSection == 5 || GameFlow.textSection == 6 || GameFlow.textSection == 7) {
                    GameFlow.tipPending = true;
                }
            }
            break;
        }
    }

    /**
     * Loads the text file for GameFlow.stage and section; stages 16 to 21 pass different numeric
     * arguments to showText, and stage 19 picks its file by MenuScreen.roomVisits.
     * handleConfirmAdvance runs after any stage, including unlisted ones.
     */
    public static void loadTextFile() {
        if (GameFlow.stage == 1) {
            GameCanvas.showText("lab_1.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 2) {
            GameCanvas.showText("lab_2.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 3) {
            GameCanvas.showText("lab_3.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 4) {
            GameCanvas.showText("lab_4.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 5) {
            GameCanvas.showText("first_repair.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 7) {
            GameCanvas.showText("first_sky.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 9) {
            GameCanvas.showText("first_land.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 6) {
            GameCanvas.showText("first_avoid.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 8) {
            GameCanvas.showText("first_attack.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 10) {
            GameCanvas.showText("first_earth.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 11) {
            GameCanvas.showText("over_score_1.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 12) {
            GameCanvas.showText("over_score_2.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 13) {
            GameCanvas.showText("over_score_3.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 14) {
            GameCanvas.showText("over_score_4.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 15) {
            GameCanvas.showText("over_score_5.txt", GameFlow.textSection, 1, 15, 0, 4);
        } else if (GameFlow.stage == 16) {
            GameCanvas.showText("character.txt", GameFlow.textSection, 1, 24, 0, 8);
        } else if (GameFlow.stage == 17) {
            GameCanvas.showText("tutorial_tip.txt", GameFlow.textSection, 1, 15, 0, 6);
        } else if (GameFlow.stage == 18) {
            GameCanvas.showText("one_line_tip.txt", GameFlow.textSection, 1, 14, 0, 6);
        } else if (GameFlow.stage == 19) {
            if (MenuScreen.roomVisits == 1) {
                GameCanvas.showText("earthroom_1.txt", GameFlow.textSection, 1, 18, 0, 6);
            } else {
                GameCanvas.showText("earthroom_2.txt", GameFlow.textSection, 1, 18, 0, 6);
            }
        } else if (GameFlow.stage == 20) {
            GameCanvas.showText("earthroom_item.txt", GameFlow.textSection, 1, 20, 0, 6);
        } else if (GameFlow.stage == 21) {
            GameCanvas.showText("spaceship_item.txt", GameFlow.textSection, 1, 14, 0, 6);
        }

        GameFlow.handleConfirmAdvance();
    }

    public static void fillTextLines(int maxWidth, int startLine, int lineLimit) {
        int width = 0;
        int line = startLine;
        int start = 0;

        // Starting from line 0 clears the first 10 lines. Otherwise only the lineLimit lines from
        // startLine on are cleared.
        if (startLine == 0) {
            for (int i = 0; i < 10; i++) {
                textLines[i] = "";
            }
        } else {
            for (int i = startLine; i < startLine + lineLimit; i++) {
                textLines[i] = "";
            }
        }

        // Split the source text at '$' markers or when the line gets too wide
        for (int pos = 0; pos < GameCanvas.currentText.length(); pos++) {
            width += GameFlow.getCharWidthUnits(GameCanvas.currentText.charAt(pos));
            // A zero character ends the text early.
            if (GameCanvas.currentText.charAt(pos) == 0) {
                break;
            }

            if (GameCanvas.currentText.charAt(pos) == '$' || width >= maxWidth) {
                textLines[line] = GameCanvas.currentText.substring(start, pos);
                textLines[line] = textLines[line].trim();

                if (GameCanvas.currentText.charAt(pos) == '$') {
                    pos++;
                }
                if (pos + 1 < GameCanvas.currentText.length() && GameCanvas.currentText.charAt(pos) == ' ') {
                    pos++;
                }

                start = pos;
                width = 0;
                line++;
            }

            // The last allowed line, startLine + lineLimit - 1, takes the rest of the text
            // unsplit.
            if (line == startLine + lineLimit - 1) {
                break;
            }
        }
        textLines[line] = GameCanvas.currentText.substring(start);
    }

    /**
     * Draws the coin icon, the label, then the award's digits left to right from x, with y as the
     * digits' bottom; digits use a fixed step of image 2's width plus 1.
     */
    public static void drawCoinAward(int x, int y) {
        int digitBase = 2;
        int value = coinAward;
        int labelY = y - GameCanvas.coinSprites.images[digitBase].getHeight();

        PzxSpriteLoader.drawImage(GameCanvas.coinSprites, x, labelY - 1, 0);
        int digitX = x + (GameCanvas.coinSprites.images[0].getWidth() + 2);

        PzxSpriteLoader.drawImage(GameCanvas.coinSprites, digitX, labelY, 1);
        int cursorX = digitX + (GameCanvas.coinSprites.images[1].getWidth() + 2);

        if (value > 9999999) {
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, cursorX, labelY, digitBase + (value / 10000000) % 10);
            cursorX += GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
        }
        if (value > 999999) {
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, cursorX, labelY, digitBase + (value / 1000000) % 10);
            cursorX += GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
        }
        if (value > 99999) {
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, cursorX, labelY, digitBase + (value / 100000) % 10);
            cursorX += GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
        }
        if (value > 9999) {
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, cursorX, labelY, digitBase + (value / 10000) % 10);
            cursorX += GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
        }
        if (value > 999) {
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, cursorX, labelY, digitBase + (value / 1000) % 10);
            cursorX += GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
        }
        if (value > 99) {
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, cursorX, labelY, digitBase + (value / 100) % 10);
            cursorX += GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
        }
        if (value > 9) {
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, cursorX, labelY, digitBase + (value / 10) % 10);
            cursorX += GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
        }
        PzxSpriteLoader.drawImage(GameCanvas.coinSprites, cursorX, labelY, digitBase + value % 10);
    }

    public static void drawCoinTotal(int x, int y) {
        drawRightAlignedNumber(x, y, MenuScreen.coins);
    }

    /**
     * Mirror of drawCoinAward that ends just left of x: digits right to left from the ones digit,
     * then the label and icon to the left of the highest digit.
     */
    public static void drawRightAlignedNumber(int x, int y, int value) {
        int digitBase = 2;
        int labelY = y - GameCanvas.coinSprites.images[digitBase].getHeight();

        int digitX = x - (GameCanvas.coinSprites.images[digitBase].getWidth() + 1);
        PzxSpriteLoader.drawImage(GameCanvas.coinSprites, digitX, labelY, digitBase + value % 10);

        if (value > 9) {
            digitX -= GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, digitX, labelY, digitBase + (value / 10) % 10);
        }
        if (value > 99) {
            digitX -= GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, digitX, labelY, digitBase + (value / 100) % 10);
        }
        if (value > 999) {
            digitX -= GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, digitX, labelY, digitBase + (value / 1000) % 10);
        }
        if (value > 9999) {
            digitX -= GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, digitX, labelY, digitBase + (value / 10000) % 10);
        }
        if (value > 99999) {
            digitX -= GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, digitX, labelY, digitBase + (value / 100000) % 10);
        }
        if (value > 999999) {
            digitX -= GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, digitX, labelY, digitBase + (value / 1000000) % 10);
        }
        if (value > 9999999) {
            digitX -= GameCanvas.coinSprites.images[digitBase].getWidth() + 1;
            PzxSpriteLoader.drawImage(GameCanvas.coinSprites, digitX, labelY, digitBase + (value / 10000000) % 10);
        }

        int labelX = digitX - (GameCanvas.coinSprites.images[1].getWidth() + 2);
        PzxSpriteLoader.drawImage(GameCanvas.coinSprites, labelX, labelY, 1);

        int iconX = labelX - (GameCanvas.coinSprites.images[0].getWidth() + 2);
        PzxSpriteLoader.drawImage(GameCanvas.coinSprites, iconX, labelY - 1, 0);
    }

    /**
     * Draws a centred frame 1.5 times image 12's width and twice its height, with the bar image 13
     * clipped to progressFrame / loadSteps; for example, 3 of 4 fills 75 %.
     */
    public static void drawLoadingBox() {
        if (loadingShown && loadSteps != 0) {
            // The fill width is proportional to progressFrame/loadSteps. The loadSteps check
            // also prevents division by zero.
            drawFrame((GameCanvas.screenWidth - GameCanvas.popupSprites.images[12].getWidth() * 3 / 2) / 2, (GameCanvas.screenHeight - GameCanvas.popupSprites.images[12].getHeight() * 2) / 2, GameCanvas.popupSprites.images[12].getWidth() * 3 / 2, GameCanvas.popupSprites.images[12].getHeight() * 2);
            PzxSpriteLoader.drawImage(GameCanvas.popupSprites, (GameCanvas.screenWidth - GameCanvas.popupSprites.images[12].getWidth()) / 2, (GameCanvas.screenHeight - GameCanvas.popupSprites.images[12].getHeight()) / 2, 12);
            DrawUtil.drawClippedImage(GameCanvas.popupSprites.images[13], (GameCanvas.screenWidth - GameCanvas.popupSprites.images[13].getWidth()) / 2, (GameCanvas.screenHeight - GameCanvas.popupSprites.images[13].getHeight()) / 2, GameCanvas.popupSprites.images[13].getWidth() * progressFrame / loadSteps, GameCanvas.popupSprites.images[13].getHeight(), 0, 0);
        }
    }
}
