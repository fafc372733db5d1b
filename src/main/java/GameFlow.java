/**
 * Drives the lab menu as a static state machine. tick runs per-frame logic and render draws the
 * screen for state 1 (main menu with dialog), state 2 (slot grid) or state 3 (mode card).
 * onKeyPressed moves between these screens by setting state, menuId, selectedCharacter, stage and
 * textSection, then loading text; it also resets frameCounter so the next tick's frameCounter == 1
 * branch redoes the screen's setup. stage and textSection together choose what
 * StageController.loadTextFile loads. startNextLabStage calls refreshFinishedCardCount before
 * startCompletionDialog, because the second only acts on the finishedCardCount that the first
 * leaves behind.
 */
public class GameFlow {

	// selected card on the main menu (5 is the combined card)
	public static int menuId;
	// selected slot on the slot selection screen
	public static int selectedCharacter;
	// slot to restore when leaving the slot selection screen
	public static int savedSlot;

	/**
	 * Screen selector for tick, render, drawFooterButtons and onKeyPressed: 1 main menu, 2 slot
	 * selection, 3 mode card; any other value draws and updates nothing here.
	 */
	public static int state = 1;

	/**
	 * Frames since the last screen change; key handlers set it to 0, so the next visible tick
	 * makes it 1 and triggers first-frame setup.
	 */
	public static int frameCounter;
	/**
	 * Incremented once per visit to state 3, on its second frame; its parity picks the mode card
	 * text when a slot is confirmed.
	 */
	public static int actionCounter;

	/**
	 * One-frame key highlights set by onKeyPressed and cleared by drawMainMenu after drawing;
	 * preSel and preCancel also change the main menu colours while set.
	 */
	public static boolean prePrev;
	public static boolean preNext;
	public static boolean preSel;
	public static boolean preCancel;

	// blocks slot selection input until the screen has been redrawn
	public static boolean redrawPending;

	/**
	 * While true, main menu keys advance text instead of navigating, and the text boxes replace
	 * the footer hints.
	 */
	public static boolean dialogActive;

	/**
	 * Set when an unplayed card's intro dialog starts and cleared when handleConfirmAdvance
	 * finishes that dialog.
	 */
	public static boolean isTransition;

	/**
	 * Current player and doctor sequence indexes; playerSeq 0 is drawn as a still frame, not
	 * stepped.
	 */
	public static int playerSeq;
	public static int doctorSeq;
	public static int textBoxWidth;

	/**
	 * Text-box height in pixels (19 per line), set by StageController.measureTextBox. It is also
	 * compared with 15, 30 and 45 against textProgress to decide when an unfinished dialog reloads
	 * its text.
	 */
	public static int textBoxHeight;

	public static byte finishedCardCount;

	/**
	 * Selects the text group: 1 to 4 lab dialogs, 5 to 10 card intros (5 + menuId), 11 to 15
	 * completion dialogs, 16 slot text, 17 mode card text, 18 text set on game start.
	 */
	public static int stage = 1;
	/**
	 * Section within the stage's text; stage 16 uses selectedCharacter and stage 17 uses menuId or
	 * 6.
	 */
	public static int textSection;
	public static int textProgress;

	public static String[] OP1 = new String[6];

	public static boolean tipPending;

	// main menu shows the completed cards view
	public static boolean completedView;

	/**
	 * Per-frame update; frameCounter does not advance while the game is hidden, so first-frame
	 * setup then never fires.
	 */
	public static void tick() {
		if (!Julta.hidden) {
			frameCounter++;
		}
		// Only states 1 to 3 have update logic; other values just count frames.
		switch (state) {
		case 1:
			updateTitleMenuState();

			break;

		case 2:
			tickSlotSelectionState();

			break;

		case 3:
			updateModeMenuState();
			break;
		}
	}

	/**
	 * On the first frame starts the player and doctor animations; stage 1 swaps in player
	 * sequence 25 immediately.
	 */
	public static void updateTitleMenuState() {
		if (frameCounter == 1) {
			playerSeq = 0;
			doctorSeq = 13;

			StageController.startPlayerAnim(playerSeq, true, 1);
			PzxSpriteLoader.startSequence(GameCanvas.doctorAnim, GameCanvas.doctorSprites, doctorSeq, true, 1);
			if (stage == 1) {
				playerSeq = 25;

				StageController.startPlayerAnim(playerSeq, true, 96);
			}
		}

		// Both updates run every frame, but each restarts its animation only while textProgress
		// shows the start of a section.
		updatePlayerSeq();

		updateDoctorSeq();

		// Must run after the player and doctor updates, since it can change stage and
		// textSection for the next frame.
		handleConfirmAdvance();
	}

	/**
	 * Maps the current stage and dialog section to a player animation sequence; any unlisted
	 * section falls back to 0.
	 */
	public static void updatePlayerSeq() {
		switch (stage) {
		case 1: {
			if (textSection == 1) {
				playerSeq = 25;

			} else if (textSection == 2) {
				playerSeq = 28;

			} else {
				if (textSection == 4) {
					playerSeq = 2;

				} else {
					if (textSection == 5 || textSection == 17) {
						playerSeq = 26;

					} else {
						if (textSection == 9) {
							playerSeq = 5;

						} else {
							if (textSection == 10) {
								playerSeq = 27;

							} else {
								playerSeq = 0;

							}
						}
					}
				}
			}
			break;
		}

		case 2: {
			if (textSection == 2) {
				playerSeq = 3;

			} else {
				if (textSection == 3) {
					playerSeq = 26;

				} else {
					if (textSection == 10) {
						playerSeq = 26;

					} else {
						if (textSection == 9) {
							playerSeq = 28;

						} else {
							if (textSection == 21) {
								playerSeq = 28;

							} else {
								playerSeq = 0;

							}
						}
					}
				}
			}

			break;
		}

		case 3: {
			if (textSection == 3) {
				playerSeq = 26;

			} else {
				if (textSection == 6) {
					playerSeq = 27;

				} else {
					if (textSection == 9) {
						playerSeq = 27;

					} else {
						playerSeq = 0;

					}
				}
			}
			break;
		}

		case 4: {
			if (textSection == 4) {
				playerSeq = 26;

			} else {
				if (textSection == 6) {
					playerSeq = 26;

				} else {
					if (textSection == 8) {
						playerSeq = 2;

						// Stage 4, section 8 uses sequence 2 until the player animation has played
						// once, then switches to 26 and restarts it right away.
						if (GameCanvas.playerAnim.repeatCount == 1) {
							playerSeq = 26;

							StageController.startPlayerAnim(playerSeq, true, 96);
						}
					} else {
						playerSeq = 0;

					}
				}
			}
			break;
		}

		// Stages 5 to 9 and 11 to 15 always use the idle sequence 0.
		case 5:
		case 6:
		case 7:
		case 8:
			playerSeq = 0;
			break;

		case 9:
			playerSeq = 0;
			break;

		case 10: {
			if (textSection == 9) {
				playerSeq = 26;

			} else {
				playerSeq = 0;

			}
			break;
		}

		case 11:
			playerSeq = 0;
			break;

		case 12:
			playerSeq = 0;
			break;

		case 13:
			playerSeq = 0;
			break;

		case 14:
			playerSeq = 0;
			break;

		case 15:
			playerSeq = 0;
			break;

		// Stages outside 1 to 15, such as 16 to 20, leave playerSeq unchanged.
		default:
			break;
		}

		// Restarts only at the start of a section (textProgress 0 or 1), so the sequence is not
		// restarted on every frame; sequences 2 and 3 pass 1 as the last argument, all others 96.
		if (textProgress <= 1) {
			if (playerSeq == 2 || playerSeq == 3) {
				StageController.startPlayerAnim(playerSeq, true, 1);
			} else {
				StageController.startPlayerAnim(playerSeq, true, 96);
			}
		}
	}

	/**
	 * Chooses doctor sequence 13 or 14 by stage and section; stages 11 to 14 use 15 or 16.
	 */
	public static void updateDoctorSeq() {
		switch (stage) {
		case 1:

			if (textSection == 1 || textSection == 2 || textSection == 4 || textSection == 5 || textSection == 10
					|| textSection == 11 || textSection == 17 || textSection == 18) {
				doctorSeq = 13;
			} else {
				doctorSeq = 14;
			}

			break;

		case 2:
			if (textSection == 2 || textSection == 3 || textSection == 8 || textSection == 9 || textSection == 10
					|| textSection == 11 || textSection == 21 || textSection == 22) {
				doctorSeq = 13;
			} else {
				doctorSeq = 14;
			}

			break;

		case 3:
			if (textSection == 2 || textSection == 3 || textSection == 4 || textSection == 6 || textSection == 7
					|| textSection == 9 || textSection == 10) {
				doctorSeq = 13;
			} else {
				doctorSeq = 14;
			}

			break;

		case 4:
			if (textSection == 3 || textSection == 4 || textSection == 6 || textSection == 8) {
				doctorSeq = 13;
			} else {
				doctorSeq = 14;
			}

			break;

		case 5:

			doctorSeq = 14;

			break;

		case 6:

			doctorSeq = 14;

			break;

		case 7:

			doctorSeq = 14;

			break;

		case 8:

			doctorSeq = 14;

			break;

		case 9:

			doctorSeq = 14;

			break;

		case 10:
			if (textSection == 9) {

				doctorSeq = 13;
			} else {
				doctorSeq = 14;

			}
			break;

		case 11:

			doctorSeq = 16;

			break;

		case 12:
			doctorSeq = 15;

			break;

		case 13:

			doctorSeq = 15;

			break;

		case 14:

			doctorSeq = 16;

			break;

		case 15:

			doctorSeq = 14;

			break;

		// Stages outside 1 to 15 keep the previous doctorSeq.
		default:
			break;
		}

		// Tests for exactly 0, which is narrower than the player's textProgress <= 1.
		if (textProgress == 0) {
			PzxSpriteLoader.startSequence(GameCanvas.doctorAnim, GameCanvas.doctorSprites, doctorSeq, true, 96);
		}
	}

	/**
	 * Counts chars below 255 as one width unit and all others as two, so 'A' gives 1 and '最' gives
	 * 2; char 255 itself counts as two.
	 */
	public static int getCharWidthUnits(char c) {
		return (c < 255) ? 1 : 2;
	}

	/**
	 * Runs once per main menu frame. A first text line equal to "0" ends the dialog, and the stage
	 * decides what follows. Stages 1 to 4 add to labProgress and save. Stages 1 to 3 move straight
	 * on to the next stage at section 0. Stages 5 to 10 mark the card as played and leave the
	 * menu. Stage 19 moves to stage 20.
	 */
	public static void handleConfirmAdvance() {
		if (dialogActive) {
			if (StageController.textLines[0].equals("0")) {
				dialogActive = false;

				// Stage 4 counts here too but does not change stage, so its dialog just closes.
				if (stage <= 4) {
					MenuScreen.labProgress++;

					Julta.saveSettings();
				}
				if (stage < 4) {
					stage++;
					textSection = 0;
				} else {
					// Card intro stages are started by onKeyPressed as 5 + menuId, so stage 10
					// belongs to the combined card.
					if (stage >= 5 && stage <= 10) {
						MusicPlayer.play("menu_ok_press");
						MenuScreen.cardStates[menuId] = 1;

						Julta.saveSettings();
						isTransition = false;

						frameCounter = 0;
						// The combined card skips slot selection and goes straight to the mode
						// card, loading the game_common sprites that drawModeMenuCard draws from.
						if (menuId == 5) {
							MusicPlayer.play("menu_ok_press");
							state = 3;
							stage = 17;
							textSection = menuId;
							StageController.loadTextFile();
							GameCanvas.gameCommonSprites = PzxSpriteLoader.loadSprites("game_common.pzx");
						} else {
							// Cards 0 to 4 open slot selection with the current slot's text, the
							// same path a played card takes in onKeyPressed.
							stage = 16;
							textSection = selectedCharacter;
							StageController.loadTextFile();
							GameCanvas.loadTitleLabSprites();
							state = 2;
						}
					} else {
						if (stage == 19) {
							MainLogic.menuState = 1;
							stage = 20;

							// With bonusFlag 1 an item is granted instead of loading section 0 of
							// stage 20.
							if (MenuScreen.bonusFlag == 1) {
								MainLogic.machineRequested = true;
								MainLogic.grantItem(1);
							} else {
								textSection = 0;
								StageController.loadTextFile();
							}
						}
					}
				}
			} else {
				// While the dialog is still running, text reloads only past a progress threshold
				// tied to textBoxHeight, for example 30 needs textProgress above 20.
				if (MainLogic.menuCursor == 0) {
					if (textBoxHeight == 15 && textProgress > 10 || textBoxHeight == 30 && textProgress > 20
							|| textBoxHeight >= 45 && textProgress > 30) {
						// In GameCanvas state 7 actionDone is cleared first; stage 21 never
						// reloads text here.
						if (GameCanvas.state == 7) {
							MainLogic.actionDone = false;
						}
						if (stage != 21) {
							StageController.loadTextFile();
						}
					}
				}
			}
		}
	}

	/**
	 * Promotes at most one card per call and leaves the resulting finished total in
	 * finishedCardCount, or 0 if nothing was promoted. Example: cards 0 and 1 finished, card 2
	 * played with best 600: the first loop counts 2, the second promotes card 2 to 3, and
	 * startCompletionDialog then opens stage 13. A score of exactly 555 does not promote.
	 */
	public static void refreshFinishedCardCount() {
		boolean promoted = false;
		finishedCardCount = 0;
		for (int i = 0; i < 5; i++) {
			if (MenuScreen.cardStates[i] == 2) {
				finishedCardCount++;
			}
			// Count 5 can only be reached on the last pass, when all five cards are already
			// finished; the second loop then finds no played card either.
			if (finishedCardCount == 5) {
				finishedCardCount = 0;
			}
		}

		// a played card whose best score passes 555 becomes finished
		for (int j = 0; j < 5; j++) {
			if (MenuScreen.cardStates[j] == 1 && MenuScreen.scores[j] > 555) {
				finishedCardCount++;
				MenuScreen.cardStates[j] = 2;
				promoted = true;
				break;
			}
		}
		// finishedCardCount stays non-zero only if a card was promoted on this pass; it then holds the
		// finished total, including the new one.
		if (!promoted) {
			finishedCardCount = 0;
		}
	}

	/**
	 * Opens the completion dialog for the nth finished card, stages 11 to 15, and updates the
	 * itemStates entries it unlocks.
	 */
	public static void startCompletionDialog() {
		// Does nothing when no card was promoted, so startNextLabStage can call it on every pass.
		if (finishedCardCount > 0) {
			dialogActive = true;
			switch (finishedCardCount) {
			case 1:
				stage = 11;
				MenuScreen.itemStates[10] = 2;
				MenuScreen.itemCounts[10] = 1;

				// Newly unlocked items are set to state 2, and any listed item already at 2 is
				// lowered to 1.
				if (MenuScreen.itemStates[11] == 2) {
					MenuScreen.itemStates[11] = 1;
				}
				MenuScreen.itemStates[23] = 2;
				MenuScreen.itemCounts[23] = 1;

				MenuScreen.itemStates[24] = 2;
				MenuScreen.itemCounts[24] = 1;

				break;

			case 2:
				stage = 12;
				MenuScreen.itemStates[25] = 2;
				MenuScreen.itemCounts[25] = 1;

				break;

			case 3:
				stage = 13;
				MenuScreen.itemStates[6] = 2;
				MenuScreen.itemCounts[6] = 1;

				if (MenuScreen.itemStates[5] == 2) {
					MenuScreen.itemStates[5] = 1;
				}

				if (MenuScreen.itemStates[7] == 2) {
					MenuScreen.itemStates[7] = 1;
				}

				if (MenuScreen.itemStates[8] == 2) {
					MenuScreen.itemStates[8] = 1;
				}

				if (MenuScreen.itemStates[9] == 2) {
					MenuScreen.itemStates[9] = 1;
				}

				break;

			case 4:
				stage = 14;

				MenuScreen.itemStates[26] = 2;
				MenuScreen.itemCounts[26] = 1;

				break;

			case 5:
				stage = 15;

				MenuScreen.itemStates[29] = 2;
				MenuScreen.itemCounts[29] = 1;

				if (MenuScreen.itemStates[30] == 2) {
					MenuScreen.itemStates[30] = 1;
				}
				if (MenuScreen.itemStates[31] == 2) {
					MenuScreen.itemStates[31] = 1;
				}

				if (MenuScreen.itemStates[32] == 2) {
					MenuScreen.itemStates[32] = 1;
				}
				break;

			default:
				break;
			}

			// Item changes are saved before the dialog text is loaded.
			Julta.saveSettings();

			textSection = 0;
			StageController.loadTextFile();
			GameCanvas.inputTicks = 0;
			// Cleared so a later call without a new promotion opens nothing.
			finishedCardCount = 0;
		}
	}

	/**
	 * Opens the next main menu dialog. A completion dialog takes priority. Otherwise, while
	 * labProgress is below 4, it opens lab stage labProgress + 1 at section 0. Example:
	 * labProgress 2 with no promotion gives stage 3 and lab_3.txt.
	 */
	public static void startNextLabStage() {
		refreshFinishedCardCount();
		startCompletionDialog();
		// dialogActive, whether set by startCompletionDialog or already open, blocks a lab dialog
		// on this call.
		if (MenuScreen.labProgress < 4 && !dialogActive) {
			dialogActive = true;

			textSection = 0;

			switch (MenuScreen.labProgress) {
			case 0:
				stage = 1;
				GameCanvas.showText("lab_1.txt", textSection, 1, 15, 0, 4);
				break;

			case 1:
				stage = 2;
				GameCanvas.showText("lab_2.txt", textSection, 1, 15, 0, 4);
				break;

			case 2:
				stage = 3;
				GameCanvas.showText("lab_3.txt", textSection, 1, 15, 0, 4);
				break;

			case 3:
				stage = 4;

				GameCanvas.showText("lab_4.txt", textSection, 1, 15, 0, 4);
				break;

			default:
				break;
			}

			// onKeyPressed advances dialog text only when inputTicks > 1, so this reset delays the
			// first advance.
			GameCanvas.inputTicks = 0;
		}
	}

	public static void tickSlotSelectionState() {
		// Starts the sequence on gridAnims[0][1] that drawSlotSelectionMenu steps for a selected
		// unlocked slot.
		if (frameCounter == 1) {
			PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][1], GameCanvas.labTitleSprites, 3, true, 96);
		}
	}

	public static void updateModeMenuState() {
		// First frame loads stage sprites with the loading flag set; frameCounter reaches 2 once
		// per visit, so actionCounter alternates parity between visits.
		if (frameCounter == 1) {
			StageController.loadingShown = true;
			GameCanvas.loadStageSprites();
		}

		if (frameCounter == 2) {
			actionCounter++;
		}
	}

	/**
	 * State 1 also calls MenuScreen.paintStage after drawing the menu itself.
	 */
	public static void render() {
		switch (state) {
		case 1:
			drawMainMenu();
			MenuScreen.paintStage();

			break;

		case 2:
			drawSlotSelectionMenu();
			break;

		case 3:
			drawModeMenuCard();
			break;
		}
	}

	/**
	 * Layers the background, lab frames, card title and score, key highlight, doctor and player,
	 * then either the text boxes or the footer hints; the coin total is drawn last.
	 */
	public static void drawMainMenu() {
		// Dim colour while the stage 1 dialog is open, or while the completed view or cancel
		// highlight shows without a pending select highlight.
		if ((stage == 1) && dialogActive || (completedView || preCancel) && !preSel) {
			DrawUtil.fillRect(52, 57, 134, 84, 4535877);
		} else {
			DrawUtil.fillRect(52, 57, 134, 84, 10847669);
		}

		DrawUtil.fillRect(0, 170, GameCanvas.screenWidth, 0, 2963025);
		DrawUtil.fillRect(0, 170, GameCanvas.screenWidth, 34, 3555934);
		DrawUtil.fillRect(0, 204, GameCanvas.screenWidth, 47, 4476785);
		DrawUtil.fillRect(0, 251, GameCanvas.screenWidth, GameCanvas.screenHeight - 251, 5596302);

		PzxSpriteLoader.drawFrame(GameCanvas.labSprites, 0, 0, 6);

		// Drawn only once some card is finished; in the completed view the frame alternates
		// between 0 and 1 each frame by frameCounter parity.
		if (MenuScreen.cardStates[0] == 2 || MenuScreen.cardStates[1] == 2 || MenuScreen.cardStates[2] == 2
				|| MenuScreen.cardStates[3] == 2 || MenuScreen.cardStates[4] == 2) {
			if (completedView) {
				PzxSpriteLoader.drawFrame(GameCanvas.labSprites, 0, 0, frameCounter % 2);
			} else {
				PzxSpriteLoader.drawFrame(GameCanvas.labSprites, 0, 0, 0);
			}
		}

		// The score is hidden during the stage 1 dialog, on the combined card and in the completed
		// view; the 最高 label appears only for scores below 10000.
		if ((stage != 1 || !dialogActive) && menuId != 5 && !completedView) {
			if (MenuScreen.scores[menuId] < 10000) {
				DrawUtil.drawBoldText("最高", 80, 127, 16777215);
			}
			DrawUtil.drawRightText(new StringBuffer().append(" ").append(MenuScreen.scores[menuId]).toString(), 158,
					127, 16777215);
		}

		if (!dialogActive || stage != 1) {
			if (!completedView && !preCancel || preSel) {
				// The combined card shows frame 33 only when all five cards are finished and 34
				// otherwise; cards 0 to 4 use frames 28 to 32.
				if (menuId == 5) {
					if (MenuScreen.cardStates[0] == 2 && MenuScreen.cardStates[1] == 2
							&& MenuScreen.cardStates[2] == 2 && MenuScreen.cardStates[3] == 2
							&& MenuScreen.cardStates[4] == 2) {
						PzxSpriteLoader.drawFrame(GameCanvas.menuTextSprites, 70, 6, 33);
					} else {
						PzxSpriteLoader.drawFrame(GameCanvas.menuTextSprites, 70, 6, 34);
					}
				} else {
					PzxSpriteLoader.drawFrame(GameCanvas.menuTextSprites, 70, 6, 28 + menuId);
				}

				PzxSpriteLoader.drawFrame(GameCanvas.labSprites, 0, 0, 1);

				if (MenuScreen.cardStates[0] == 2 || MenuScreen.cardStates[1] == 2 || MenuScreen.cardStates[2] == 2
						|| MenuScreen.cardStates[3] == 2 || MenuScreen.cardStates[4] == 2) {
					PzxSpriteLoader.drawFrame(GameCanvas.labSprites, 0, 0, 4);
				}
			} else {
				PzxSpriteLoader.drawFrame(GameCanvas.menuTextSprites, 70, 6, 35);
				PzxSpriteLoader.drawFrame(GameCanvas.labSprites, 0, 0, 7);
			}

			// one-frame highlight of the key that was just pressed
			if (preSel) {
				PzxSpriteLoader.drawFrame(GameCanvas.labSprites, 0, 0, 5);
				preSel = false;
			} else if (prePrev) {
				PzxSpriteLoader.drawFrame(GameCanvas.labSprites, 0, 0, 2);
				prePrev = false;
			} else if (preNext) {
				PzxSpriteLoader.drawFrame(GameCanvas.labSprites, 0, 0, 3);
				preNext = false;
			} else if (preCancel) {
				PzxSpriteLoader.drawFrame(GameCanvas.labSprites, 0, 0, 8);
				preCancel = false;
			}
		}

		// Doctor at (40, 250), player at (200, 250).
		PzxSpriteLoader.stepSequence(GameCanvas.doctorAnim, GameCanvas.doctorSprites, 40, 250, doctorSeq);

		// Stage 1 section 9 shows still frame 3 even though updatePlayerSeq picks sequence 5
		// there.
		if (stage == 1 && textSection == 9) {
			StageController.drawPlayerFrame(200, 250, 3);
		} else if (playerSeq == 0) {
			StageController.drawPlayerFrame(200, 250, 4);
		} else {
			StageController.stepPlayerAnim(200, 250, playerSeq);
		}

		// The two checks are complementary, so exactly one of the text boxes or the footer hints
		// is drawn.
		if (dialogActive) {
			StageController.drawTextBoxes();
		}

		if (!dialogActive) {
			drawFooterButtons();
		}

		StageController.drawCoinTotal(GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5);
	}

	public static void drawSlotSelectionMenu() {
		DrawUtil.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);

		PzxSpriteLoader.drawFrame(GameCanvas.labTitleSprites, 0, 0, 0);

		StageController.drawPanel((GameCanvas.screenWidth - 190) / 2, 130, 190, 130, 4);

		DrawUtil.drawRect(30, 130, 90, 80, 12839423);

		DrawUtil.fillRect(30, 216, 180, 40, 12839423);

		DrawUtil.drawBoldText(StageController.textLines[0], 130, 130, 5024996);

		for (int i = 0; i < 3; i++) {
			DrawUtil.drawText(StageController.textLines[i + 1], 130, 150 + (i * 19), 5024996);
		}

		if (MenuScreen.achievementFlags[selectedCharacter] != 3) {
			DrawUtil.drawText(StageController.textLines[4], 40, 226, 0);
		} else {
			DrawUtil.drawText(StageController.textLines[5], 40, 226, 0);
		}

		// Eight slots in four columns and two rows, 40 pixels apart from (42, 40); slot 5 is
		// column 1, row 1, at (82, 80). The highlight image 8 sits 4 pixels up and left of the
		// slot.
		for (int j = 0; j < 8; j++) {

			if (MenuScreen.achievementFlags[j] == 3) {
				PzxSpriteLoader.drawImage(GameCanvas.labTitleSprites, (42 + ((j % 4) * 40)), (40 + ((j / 4) * 40)),
						j);
			}
			if (selectedCharacter == j) {
				PzxSpriteLoader.drawImage(GameCanvas.labTitleSprites, 42 + ((j % 4) * 40) - 4,
						40 + ((j / 4) * 40) - 4, 8);
				if (MenuScreen.achievementFlags[j] == 3) {
					PzxSpriteLoader.advanceSequence(GameCanvas.gridAnims[0][1], GameCanvas.labTitleSprites, 0, 0, 3, 96);

					PzxSpriteLoader.drawFrame(GameCanvas.labTitleSprites, 0, 0, 1 + selectedCharacter);
				} else {
					PzxSpriteLoader.drawFrame(GameCanvas.labTitleSprites, 0, 0, 9);
				}
			}
		}

		drawFooterButtons();
		// Clearing after the draw re-enables the slot input that onKeyPressed blocked when it
		// reloaded text.
		redrawPending = false;
	}

	public static void drawModeMenuCard() {
		DrawUtil.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);

		DrawUtil.drawCenteredText(StageController.textLines[0], GameCanvas.screenWidth / 2,
				GameCanvas.screenHeight / 2 - 57, 0xFFFFFF);
		DrawUtil.drawCenteredText(StageController.textLines[1], GameCanvas.screenWidth / 2,
				GameCanvas.screenHeight / 2 - 38, 0xFFFFFF);
		DrawUtil.drawCenteredText(StageController.textLines[2], GameCanvas.screenWidth / 2,
				GameCanvas.screenHeight / 2 - 19, 0xFFFFFF);

		// Cards 0 to 4 also show skill and relive card counts; the combined card does not.
		if (menuId != 5) {
			DrawUtil.drawCenteredText("<卡片>", GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 26 - 80, 16777215);
			PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, (GameCanvas.screenWidth / 2) - 70,
					(GameCanvas.screenHeight - 26 - 60), 131);
			DrawUtil.drawText(MenuScreen.skillCardCount + "个", (GameCanvas.screenWidth / 2) - 40,
					(GameCanvas.screenHeight - 26 - 50), 16777215);
			PzxSpriteLoader.drawImage(GameCanvas.gameCommonSprites, (GameCanvas.screenWidth / 2) + 20,
					(GameCanvas.screenHeight - 26 - 60), 132);
			DrawUtil.drawText(MenuScreen.reliveCardCount + "个", (GameCanvas.screenWidth / 2) + 50,
					(GameCanvas.screenHeight - 26 - 50), 16777215);
			DrawUtil.drawCenteredText("每个游戏限使用一个", GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 26 - 20,
					16777215);
		}

		// The soft key frame is drawn only while a command is set.
		if (GameCanvas.activeCommand != null) {
			PzxSpriteLoader.drawFrame(GameCanvas.gameCommonSprites, 0, GameCanvas.screenHeight - 26, 42);
		}
	}

	/**
	 * States 1 and 2 differ only in the last hint argument; state 3 sets none.
	 */
	public static void drawFooterButtons() {
		switch (state) {
		case 1: {
			MenuScreen.setSoftkeyHints(-1, 2, 6);

			break;
		}

		case 2:
			MenuScreen.setSoftkeyHints(-1, 2, 5);
			break;

		default:
			break;
		}
	}

	/**
	 * A pending MenuScreen action takes the key first; otherwise handling depends on state. Digit
	 * keys (KEY_NUM codes 48 to 57) are paired with negative codes: 53/-5 select, 52/-3 and 54/-4
	 * step sideways, 56/-2 and 50/-1 move vertically or toggle the view, and -8 goes back.
	 */
	public static void onKeyPressed(int keyCode) {
		if (MenuScreen.pendingAction > 0) {
			// Action 5 shows the note on 49, clears on 50 and ignores other keys; any other
			// pending action is cleared by any key.
			if (MenuScreen.pendingAction == 5) {
				if (keyCode == 49) {
					MenuScreen.showNote = true;
				} else if (keyCode == 50) {
					MenuScreen.pendingAction = 0;
				}
			} else {
				MenuScreen.pendingAction = 0;
			}

		} else {
			switch (state) {
			case 1: {
				// During a dialog any key advances text, but only once inputTicks exceeds 1, and
				// each advance resets it.
				if (dialogActive) {
					if (GameCanvas.inputTicks > 1) {
						StageController.loadTextFile();

						GameCanvas.inputTicks = 0;
					}

				} else {
					switch (keyCode) {
					case -8: {
						GameCanvas.pendingState = 104;

						break;
					}

					case 53:
					case -5: {
						// In extraMode 1, cards 2 and 4 raise pending action 5 instead of
						// starting.
						if (MenuScreen.extraMode == 1 && (menuId == 4 || menuId == 2)) {
							MenuScreen.pendingAction = 5;

							break;
						}

						if (!completedView) {
							if (menuId != 5) {
								// An unplayed card first plays its intro at stage 5 + menuId
								// (menuId 3 gives stage 8); handleConfirmAdvance continues once
								// that dialog ends.
								if (MenuScreen.cardStates[menuId] == 0) {
									dialogActive = true;

									isTransition = true;

									stage = 5 + menuId;

									textSection = 0;

									StageController.loadTextFile();

								} else {
									MusicPlayer.play("menu_ok_press");

									frameCounter = 0;

									stage = 16;
									textSection = selectedCharacter;

									StageController.loadTextFile();

									GameCanvas.loadTitleLabSprites();

									// Remembered so back from slot selection restores this slot.
									savedSlot = selectedCharacter;
									state = 2;
								}

							} else if (MenuScreen.cardStates[0] == 2 && MenuScreen.cardStates[1] == 2
									&& MenuScreen.cardStates[2] == 2 && MenuScreen.cardStates[3] == 2
									&& MenuScreen.cardStates[4] == 2) {
								// The combined card reacts only when all five cards are finished;
								// if played, it goes straight to the mode card, skipping slot
								// selection.
								if (MenuScreen.cardStates[menuId] == 0) {
									dialogActive = true;

									isTransition = true;

									stage = 5 + menuId;

									textSection = 0;

									StageController.loadTextFile();

								} else {
									System.out.println(new StringBuffer().append("nState = ").append(state).toString());

									frameCounter = 0;

									MusicPlayer.play("menu_ok_press");
									state = 3;

									stage = 17;
									textSection = menuId;

									StageController.loadTextFile();
								}
							}

						} else if (completedView) {
							// In the completed view, select requests GameCanvas state 8 behind the
							// loading flag.
							GameCanvas.pendingState = 8;

							StageController.loadingShown = true;
						}

						break;
					}

					case 54:
					case -4: {
						if (!completedView) {
							MusicPlayer.play("menu_move");

							menuId++;
							// menuId cycles through six positions, 0 to 5, wrapping at both ends.
							if (menuId > 5) {

								menuId = 0;
							}

							frameCounter = 0;
							preNext = true;
						}

						break;
					}

					case 52:
					case -3: {
						if (!completedView) {
							MusicPlayer.play("menu_move");

							menuId--;
							if (menuId < 0) {

								menuId = 5;
							}

							frameCounter = 0;
							prePrev = true;
						}

						break;
					}

					case 56:
					case -2: {
						// The completed view opens only when at least one card is finished.
						if ((MenuScreen.cardStates[0] == 2 || MenuScreen.cardStates[1] == 2
								|| MenuScreen.cardStates[2] == 2 || MenuScreen.cardStates[3] == 2
								|| MenuScreen.cardStates[4] == 2) && !completedView) {

							MusicPlayer.play("menu_move");

							frameCounter = 0;

							completedView = true;

							preSel = true;
						}

						break;
					}

					case 50:
					case -1: {
						if (completedView) {
							MusicPlayer.play("menu_move");
							frameCounter = 0;

							completedView = false;
							preCancel = true;
						}

						break;
					}

					}
				}

				break;
			}

			case 2: {
				// Blocked until drawSlotSelectionMenu has drawn the text loaded by the previous
				// move.
				if (!redrawPending) {
					System.out.println("1");
					switch (keyCode) {
					// Left and right step through all eight slots, wrapping 0 to 7.
					case -3: {
						selectedCharacter--;
						if (selectedCharacter < 0) {

							selectedCharacter = 7;
						}

						break;
					}

					case -4: {
						selectedCharacter++;
						if (selectedCharacter > 7) {

							selectedCharacter = 0;
						}

						break;
					}

					case 52: {
						selectedCharacter--;
						if (selectedCharacter < 0) {

							selectedCharacter = 7;
						}

						break;
					}

					case 54: {
						selectedCharacter++;
						if (selectedCharacter > 7) {

							selectedCharacter = 0;
						}

						break;
					}

					case 56:
					case -2: {
						// Vertical keys switch rows by 4: slot 6 goes to 2 and slot 1 to 5.
						if (selectedCharacter >= 4) {

							selectedCharacter -= 4;
						} else {
							selectedCharacter += 4;
						}
						break;
					}

					case 50:
					case -1: {
						if (selectedCharacter >= 4) {

							selectedCharacter -= 4;
						} else {
							selectedCharacter += 4;
						}
						break;
					}

					case 53:
					case -5: {
						System.out.println("2");

						// Only unlocked slots start, and not on the first frame after a move
						// (frameCounter must exceed 1).
						if (MenuScreen.achievementFlags[selectedCharacter] == 3 && frameCounter > 1) {
							System.out.println("3");

							MusicPlayer.play("menu_ok_press");

							frameCounter = 0;
							state = 3;

							stage = 17;
							// Even actionCounter shows the card's own text and odd shows section
							// 6.
							if (actionCounter % 2 == 0) {
								System.out.println("4");

								textSection = menuId;
							} else {
								System.out.println("5");

								textSection = 6;
							}

							StageController.loadTextFile();
						}
						break;
					}

					case -8: {
						selectedCharacter = savedSlot;

						state = 1;

						StageController.loadingShown = true;
						GameCanvas.loadLabSprites();
						frameCounter = 0;
						break;
					}
					}

					// Only movement keys reload the slot text and block input until redrawn;
					// select and back are not listed.
					if (keyCode == -4 || keyCode == -3 || keyCode == -1 || keyCode == -2 || keyCode == 50
							|| keyCode == 52 || keyCode == 54 || keyCode == 56) {
						MusicPlayer.play("menu_move");

						frameCounter = 0;
						stage = 16;
						textSection = selectedCharacter;
						StageController.loadTextFile();
						redrawPending = true;
					}
				}
				break;
			}

			case 3:
				// Back returns to the main menu from the combined card and to slot selection from
				// the others.
				if (keyCode == -8) {
					System.out.println("1");

					if (menuId == 5) {
						System.out.println("2");

						state = 1;

						StageController.loadingShown = true;
						GameCanvas.loadLabSprites();
						frameCounter = 0;

					} else {
						System.out.println("3");

						stage = 16;
						textSection = selectedCharacter;

						StageController.loadTextFile();

						GameCanvas.loadTitleLabSprites();
						state = 2;
					}

				} else if (frameCounter > 2) {
					System.out.println("4");

					// Any other key after frame 2 starts play in GameCanvas state 5. The combined
					// card resets GameState. The other cards clear card-usage flags, reset the
					// game and load stage 18 text.
					if (menuId == 5) {
						System.out.println("5");

						GameCanvas.state = 5;

						GameState.reset();

					} else {
						System.out.println("6");

						StageController.skillCardUsed = false;
						StageController.reliveCardUsed = false;
						StageController.tipFrames = 0;

						GameCanvas.state = 5;

						StageController.resetGame();

						stage = 18;
						textSection = menuId;

						StageController.loadTextFile();
					}
				}
				break;
			}

		}
	}
}
