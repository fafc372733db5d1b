/*
 * Runs the title screen, the main menu and the challenge and score sub-menus as one static state
 * machine keyed by screenState. The tick methods (tickTitle, tickMenu) advance tickCounter and
 * restart sprite sequences in GameCanvas.gridAnims whenever a slot reports repeatCount 1. The
 * paint methods (paintTitle, paintScreen) choose what to draw from screenState and the popup
 * flags. Keys arrive through onTitleKey or onKey, which routes them by screenState range to
 * handlers that change screenState, cursor indices and flags; the next paint shows the result.
 * moveCursor does the wrap-around navigation and back-key exits for most handlers, and all state
 * is public static, shared with code that also reads and writes StageController, GameCanvas and
 * ReaderHolder fields.
 */
import javax.microedition.lcdui.Graphics;

public class MenuScreen
{

    /**
     * Advances the title one tick. On the first tick it starts three looping sequences. Once slot
     * 1 reports repeatCount 1, it restarts slot 1 on frame 5 with 96 as the last argument. Each
     * time the fire slot 2 reports repeatCount 1, it restarts that slot and picks a new
     * backdropOffset.
     */
    public static void tickTitle()
    {
        if(!Julta.hidden)
            tickCounter++;
        // The counter starts at 0 and is incremented before this check, so these sequences start
        // exactly once, on the first tick after a reset. While the game is hidden the counter is frozen.
        if(tickCounter == 1)
        {
            MusicPlayer.play("title");
            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.labTitleSprites, 0, true, 1);
            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][1], GameCanvas.labTitleSprites, 4, true, 1);
            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][2], GameCanvas.fireSprites, 0, true, 1);
        }
        // This check runs on every tick, not only the first. Setting introDrawn here is what lets
        // paintTitle blink image 19 and lets onTitleKey accept a key.
        if(GameCanvas.gridAnims[0][1].repeatCount == 1)
        {
            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][1], GameCanvas.labTitleSprites, 5, true, 96);
            introDrawn = true;
        }
        if(GameCanvas.gridAnims[0][2].repeatCount == 1)
        {
            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][2], GameCanvas.fireSprites, 0, true, 1);
            // The random draw moves the fire sprite sideways in steps of 5 pixels; for example, a
            // draw of 7 gives (7 - 4) * 5 = 15, which paintTitle passes as the sprite's x.
            backdropOffset = (DrawUtil.randomInt(9) - 4) * 5;
        }
    }

    /**
     * State 0 runs the intro hand-off to the main menu, and states 3 and up keep the banner
     * sequence looping. States 1 and 2 only count ticks here, and counting stops while
     * Julta.hidden is set.
     */
    public static void tickMenu()
    {
        if(!Julta.hidden)
            tickCounter++;
        if(screenState == 0)
            advanceIntro();
        else
        if(screenState >= 3)
            drawPromptBlink();
    }

    /**
     * Moves from the intro to the main menu once the slot 0 sequence reports repeatCount 1, but
     * only while no achievement flag 1..7 equals 1. A pending unlock therefore holds the intro
     * until handleMenuKey acknowledges it.
     */
    public static void advanceIntro()
    {
        // A flag value of 1 marks an unlock that the popup has not yet had acknowledged; index 0
        // is not checked.
        if(achievementFlags[1] != 1 && achievementFlags[2] != 1 && achievementFlags[5] != 1 && achievementFlags[4] != 1 && achievementFlags[3] != 1 && achievementFlags[7] != 1 && achievementFlags[6] != 1)
        {
            // When the intro sequence is done, both slots switch to their menu sequences and
            // screenState becomes 1. Otherwise only the slot 1 banner is restarted, so it keeps
            // cycling while the intro plays.
            if(GameCanvas.gridAnims[0][0].repeatCount == 1)
            {
                PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.labTitleSprites, 2, true, 96);
                PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][1], GameCanvas.commonSprites, 1, true, 96);
                screenState = 1;
            } else
            if(GameCanvas.gridAnims[0][1].repeatCount == 1)
                PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][1], GameCanvas.commonSprites, 1, true, 96);
        }
    }

    /**
     * Moves the lowest-numbered pending unlock from 1 to 2. Setting i to 8 ends the loop, so each
     * key press clears exactly one. With flags 3 and 6 both pending, the first press clears 3 and
     * the second clears 6.
     */
    public static void acknowledgeUnlock()
    {
        for(int i = 1; i < 8; i++)
            if(achievementFlags[i] == 1)
            {
                achievementFlags[i] = 2;
                i = 8;
            }

    }

    /**
     * Finds the same lowest-index pending unlock that acknowledgeUnlock will clear, so the popup
     * always names the entry the next key dismisses. With nothing pending, name stays empty and no
     * popup is drawn.
     */
    public static void drawUnlockPopup()
    {
        String name = "";
        for(int i = 1; i < 8; i++)
            if(achievementFlags[i] == 1)
            {
                name = achievementNames[i];
                i = 8;
            }

        if(!name.equals(""))
        {
            StageController.drawFrame((GameCanvas.screenWidth - 170) / 2, (GameCanvas.screenHeight - 80) / 2, 170, 80);
            // The character name starts the first of three centred lines. The lines sit 10, 30 and
            // 50 pixels below the top of the 170x80 frame.
            DrawUtil.drawCenteredText((new StringBuffer(String.valueOf(name))).append(" 可以从").toString(), GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 80) / 2 + 10, 0xffffff);
            DrawUtil.drawCenteredText("地球的胶囊玩具机器上", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 80) / 2 + 30, 0xffffff);
            DrawUtil.drawCenteredText("抽了..", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 80) / 2 + 50, 0xffffff);
        }
    }

    /**
     * Restarts the slot 1 banner on the first tick after tickCounter is reset, and again each time
     * it reports repeatCount 1. This keeps the banner drawn by drawTitleBanner animating on
     * screens 3 and up.
     */
    public static void drawPromptBlink()
    {
        if(tickCounter == 1)
            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][1], GameCanvas.commonSprites, 1, true, 96);
        else
        if(GameCanvas.gridAnims[0][1].repeatCount == 1)
            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][1], GameCanvas.commonSprites, 1, true, 96);
    }

    /**
     * Draws back to front: the space backdrop (frame 0 or 1 by tickCounter parity), the fire
     * sprite shifted by backdropOffset, slot 0, the earth, then the logo and overlays. Reordering
     * these calls changes which layer covers which.
     */
    public static void paintTitle(Graphics g)
    {
        PzxSpriteLoader.drawFrame(GameCanvas.spaceSprites, 0, 0, tickCounter % 2);
        StageController.drawSprite(GameCanvas.gridAnims[0][2], GameCanvas.fireSprites, backdropOffset, 21, 0, 1);
        StageController.drawSprite(GameCanvas.gridAnims[0][0], GameCanvas.labTitleSprites, 0, 21, 0, 1);
        PzxSpriteLoader.drawFrame(GameCanvas.menuEarthSprites, 0, 21, 0);
        if(introDrawn)
        {
            // The logo is anchored by its centre near the bottom of the screen.
            g.drawImage(GameCanvas.logoImage, GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - GameCanvas.logoImage.getHeight() / 2) - 10, Graphics.HCENTER | Graphics.VCENTER);
            // tickCounter % 4 is 2 or 3 on half the ticks, so image 19 shows for two ticks and
            // hides for two. It is centred horizontally at 19/20 of the free height; for example,
            // screenHeight 320 and an image 20 high give y = 300 * 19 / 20 = 285.
            if(tickCounter % 4 > 1)
                PzxSpriteLoader.drawImage(GameCanvas.labTitleSprites, (GameCanvas.screenWidth - GameCanvas.labTitleSprites.images[19].getWidth()) / 2, ((GameCanvas.screenHeight - GameCanvas.labTitleSprites.images[19].getHeight()) * 19) / 20, 19);
        } else
        {
            // On a paint before introDrawn is set, only the logo appears; introDrawn is then set
            // here, so the blinking prompt and onTitleKey's handling start from the next frame.
            g.drawImage(GameCanvas.logoImage, GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - GameCanvas.logoImage.getHeight() / 2) - 10, Graphics.HCENTER | Graphics.VCENTER);
            introDrawn = true;
        }
        int margin = 10;
        if(extraMode == 0)
            DrawUtil.drawText("v.1.0.0", margin, margin, 0xffffff);
        else
            DrawUtil.drawText("v.1.0.0", margin, margin, 0xffffff);
        // Image 18 is anchored to the top-right corner, margin pixels in from the right edge and
        // the top.
        PzxSpriteLoader.drawImage(GameCanvas.labTitleSprites, (GameCanvas.screenWidth - GameCanvas.labTitleSprites.images[18].getWidth()) - margin, margin, 18);
        // Cheat mode overlays a red centred line on top of everything else on the title.
        if(GameCanvas.cheatMode == 1)
            DrawUtil.drawRedCenteredText("------欺骗模式------", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0xff0000);
    }

    /**
     * Draws the intro: the backdrop, then a white rectangle whose fourth argument grows with slot
     * 0's frameIndex (16, 82, 216, 266 for frames 0 to 3), then the slot 0 sprite and the earth
     * over it.
     */
    public static void paintIntro()
    {
        PzxSpriteLoader.drawFrame(GameCanvas.spaceSprites, 0, 0, tickCounter % 2);

        if(GameCanvas.gridAnims[0][0].frameIndex == 0){
        	
        DrawUtil.fillRect(108,15,30,16,0xffffff);
        } else if(GameCanvas.gridAnims[0][0].frameIndex == 1){
        DrawUtil.fillRect(108,15,30,82,0xffffff);
        } else if(GameCanvas.gridAnims[0][0].frameIndex == 2){
        DrawUtil.fillRect(108,15,30,216,0xffffff);
        } else if(GameCanvas.gridAnims[0][0].frameIndex == 3){
        DrawUtil.fillRect(108,15,30,266,0xffffff);
        } else if(GameCanvas.gridAnims[0][0].frameIndex > 3){
        // From frame 4 on, this is the same 72, 9, 99, 266 rectangle that paintMenuBackground
        // draws in state 1, so the panel does not jump when the menu takes over.
        DrawUtil.fillRect(72, 9, 99, 266, 0xffffff);
        }

        
        
        StageController.drawSprite(GameCanvas.gridAnims[0][0], GameCanvas.labTitleSprites, 0, 0, 1, 1);
        PzxSpriteLoader.drawFrame(GameCanvas.menuEarthSprites, 0, 11, 1);
    }

    public static void paintMenuBackground()
    {
        PzxSpriteLoader.drawFrame(GameCanvas.spaceSprites, 0, 0, tickCounter % 2);
        // State 1 repeats the white panel and slot 0 sprite from the end of the intro, with the
        // menu sequence's last argument 96.
        if(screenState == 1)
        {
            DrawUtil.fillRect(72, 9, 99, 266, 0xffffff);
            StageController.drawSprite(GameCanvas.gridAnims[0][0], GameCanvas.labTitleSprites, 0, 0, 2, 96);
        }
        PzxSpriteLoader.drawFrame(GameCanvas.menuEarthSprites, 0, 11, 1);
        // The framed panel is drawn for every state above 1 except 10..17; for those, paintScores
        // draws its own drawFrame background instead.
        if(screenState > 1 && (screenState < 10 || screenState > 17))
            StageController.drawFrame(10, 40, GameCanvas.screenWidth - 20, 220);
    }

    /**
     * Draws the highlight for the selected slot; rows are 28 pixels apart from baseY, so slot 2 at
     * baseY 63 lands at y 119. On the main menu, a cursor move shows static frame 3 for one paint
     * and clears cursorMoved, and the animated slot 1 sprite then takes over; other screens always
     * use static frame 8.
     */
    public static void drawMenuSlot(int slot, int baseY)
    {
        if(screenState == 1)
            if(cursorMoved)
            {
                PzxSpriteLoader.drawFrame(GameCanvas.commonSprites, 73, baseY + slot * 28, 3);
                cursorMoved = false;
            } else
            {
                StageController.drawSprite(GameCanvas.gridAnims[0][1], GameCanvas.commonSprites, 73, baseY + slot * 28, 1, 96);
            }
        else
            PzxSpriteLoader.drawFrame(GameCanvas.commonSprites, 73, baseY + slot * 28, 8);
    }

    /**
     * State 0 paints the intro and any unlock popup, and every other state goes through
     * paintSubScreen. Softkey hints and the pendingAction overlay come last, so they sit on top of
     * the screen.
     */
    public static void paintScreen()
    {
        if(screenState == 0)
        {
            paintIntro();
            drawUnlockPopup();
        } else
        {
            paintSubScreen();
        }
        updateSoftkeyHints();
        paintStage();
    }

    /**
     * Layers each sub-screen as background, header banner, option list, then page content. Each
     * helper checks screenState itself and draws nothing for states it does not handle, so all of
     * them can be called every frame.
     */
    public static void paintSubScreen()
    {
        paintMenuBackground();
        drawHeader();
        drawMenuOptions();
        // Help (4) and screen 7 show text loaded into StageController.textLines.
        if(screenState == 4 || screenState == 7)
            drawHelpText();
        paintScores();
        drawScoreScreens();
    }

    /**
     * Draws up to ten non-empty lines from StageController.textLines, starting at y 60 and 20
     * pixels apart, with the first line in bold. On help (4), the page number helpIndex + 1 and
     * its two arrow images are drawn inside the loop, so they appear only when at least one line
     * is non-empty.
     */
    public static void drawHelpText()
    {
        if(screenState == 7)
        {
            for (int i = 0; i < 10; i++) {
            	// equals is called on each of the ten entries, so textLines must hold ten non-null
            	// strings before a paint in state 4 or 7.
            	if(!StageController.textLines[i].equals(""))
            	{
	            	if(i== 0){
	            		DrawUtil.drawBoldText(StageController.textLines[i], 20, (60 + 20 * i), 0xffffff);
	            	} else {
	            		DrawUtil.drawText(StageController.textLines[i], 20, (60 + 20 * i), 0xffffff);
	            	}
            	}
			}
        } else
        {
        	for (int i = 0; i < 10; i++) {
            	if(!StageController.textLines[i].equals("")){
            		if(i== 0){
            			DrawUtil.drawBoldText(StageController.textLines[i], 20, 60 + 20 * i, 0xffffff);
            		} else {
            			DrawUtil.drawText(StageController.textLines[i], 20, 60 + 20 * i, 0xffffff);
            		}
            		// arrowGap, half the width of about five digit characters, is the gap from the
            		// page number to each arrow icon.
            		int arrowGap = DrawUtil.graphics.getFont().charWidth('0') * 5 / 2;
            		// The page number is centred at screenWidth - 40; for example, a width of 240
            		// centres it at x 200.
            		DrawUtil.drawCenteredText(new StringBuffer().append(helpIndex + 1).toString(), (GameCanvas.screenWidth - 10 - 60+30), 60, 0xffffff);
            		// The left arrow (image 10) ends arrowGap left of the number's centre, and the
            		// right arrow (image 11) starts arrowGap - 10 to its right. With a
            		// 6-pixel-wide digit, arrowGap is 6 * 5 / 2 = 15.
            		PzxSpriteLoader.drawImage(GameCanvas.popupSprites, ((GameCanvas.screenWidth - 10 - 60+30) - arrowGap) - GameCanvas.popupSprites.images[10].getWidth(), 63, 10);
                    PzxSpriteLoader.drawImage(GameCanvas.popupSprites, (GameCanvas.screenWidth - 10 - 60+30) + arrowGap - 10, 63, 11);
            	}
			}

        }
    }

    /**
     * Draws screen 3's fixed text and the challenge screens 10..17 by screenState; for 10..17 it
     * first draws the drawFrame parchment background. Popup flags set by handleChallengeKey add
     * their confirmation boxes on top of the screen's content.
     */
    public static void paintScores()
    {
        if(screenState >= 10 && screenState <= 17)
            drawFrame();
        switch(screenState)
        {
        case 3:
            DrawUtil.drawBoldText("示例数码娱乐", 40, 70, 0xffffff);
            DrawUtil.drawBoldText("开发工作室", 40, 90, 0xffffff);
            DrawUtil.drawText("客服电话:", 40, 130, 0xffffff);
            DrawUtil.drawText("000-00000000", 40, 150, 0xffffff);
            DrawUtil.drawText("E_mail:", 40, 170, 0xffffff);
            DrawUtil.drawText("support@mail.example", 40, 190, 0xffffff);
            break;

        case 10:
            DrawUtil.drawText("请选择游戏分数.", 40, 80, 0x000000);
            // Lists the five category scores, with the row at scoreSelect drawn bold in red; rows
            // start at y 110 and step by 20.
            for(int j = 0; j < 5; j++)
                if(scoreSelect == j)
                    DrawUtil.drawBoldText((new StringBuffer()).append(categoryNames[j]).append(" : ").append(scores[j]).toString(), 40, 110 + 20 * j, 0xff0000);
                else
                    DrawUtil.drawText((new StringBuffer()).append(categoryNames[j]).append(" : ").append(scores[j]).toString(), 40, 110 + 20 * j, 0x000000);

            break;

        case 11:
            DrawUtil.drawText((new StringBuffer()).append(categoryNames[scoreSelect]).append(":").append(scores[scoreSelect]).toString(), 40, 80, 0x000000);
            DrawUtil.drawText("挑衅书内容:(20字以内)", 40, 110, 0x555555);
            // inputOpen shows the confirmation box for the typed challenge message.
            // handleChallengeKey answers it with 49 (digit 1) to go on to screen 12, or with 50 or
            // -8 to ask for the text again.
            if(inputOpen)
            {
                StageController.drawFrame((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 130) / 2, 160, 130);
                DrawUtil.drawCenteredText((new StringBuffer()).append(ReaderHolder.challengeMessage).append("往").toString(), GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 20, 0xffffff);
                DrawUtil.drawCenteredText("输入.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 40, 0xffffff);
                DrawUtil.drawCenteredText("您觉得可以吗?", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 60, 0xffffff);
                DrawUtil.drawCenteredText("1.是的 2.不可以", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 100, 0xffffff);
            }
            break;

        case 12:
            DrawUtil.drawText((new StringBuffer()).append(categoryNames[scoreSelect]).append(" : ").append(scores[scoreSelect]).toString(), 40, 80, 0x000000);
            // Messages longer than 10 characters are split at character 10 over two lines; a
            // 14-character message shows 10 characters, then 4.
            if(ReaderHolder.challengeMessage.length() > 10)
            {
                DrawUtil.drawText(ReaderHolder.challengeMessage.substring(0, 10), 40, 110, 0x000000);
                DrawUtil.drawText(ReaderHolder.challengeMessage.substring(10), 40, 130, 0x000000);
            } else
            {
                DrawUtil.drawText(ReaderHolder.challengeMessage, 40, 110, 0x000000);
            }
            DrawUtil.drawText("传送人的名字(六字以内)", 40, 150, 0x555555);
            if(inputOpen)
            {
                StageController.drawFrame((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 130) / 2, 160, 130);
                DrawUtil.drawCenteredText((new StringBuffer()).append(senderName).append("往").toString(), GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 20, 0xffffff);
                DrawUtil.drawCenteredText("输入.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 40, 0xffffff);
                DrawUtil.drawCenteredText("您觉得可以吗?", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 60, 0xffffff);
                DrawUtil.drawCenteredText("1.是的 2.不可以", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 100, 0xffffff);
            }
            break;

        case 13:
            DrawUtil.drawText((new StringBuffer()).append(categoryNames[scoreSelect]).append(" : ").append(scores[scoreSelect]).toString(), 40, 80, 0x000000);
            if(ReaderHolder.challengeMessage.length() > 10)
            {
                DrawUtil.drawText(ReaderHolder.challengeMessage.substring(0, 10), 40, 110, 0x000000);
                DrawUtil.drawText(ReaderHolder.challengeMessage.substring(10), 40, 130, 0x000000);
            } else
            {
                DrawUtil.drawText(ReaderHolder.challengeMessage, 40, 110, 0x000000);
            }
            DrawUtil.drawRedText((new StringBuffer()).append(senderName).append(" 传送").toString(), GameCanvas.screenWidth - 40, 150, 0x000000);
            DrawUtil.drawText("接收人号码:", 40, 170, 0x555555);
            // Once numberEntered is set, the cannot-send popup replaces the confirmation box. The
            // next key in handleChallengeKey clears both and requests entry again.
            if(inputOpen)
                if(numberEntered)
                {
                    drawSendFailed();
                } else
                {
                    StageController.drawFrame((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 130) / 2, 160, 130);
                    DrawUtil.drawCenteredText((new StringBuffer()).append(ReaderHolder.recipientNumber).append("往").toString(), GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 20, 0xffffff);
                    DrawUtil.drawCenteredText("输入.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 40, 0xffffff);
                    DrawUtil.drawCenteredText("您觉得可以吗?", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 60, 0xffffff);
                    DrawUtil.drawCenteredText("1.是的 2.不可以", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 100, 0xffffff);
                }
            // showNote prints the confirmed number under its label. When it is unset,
            // showEmptyPopup, set when the challenge score was 0, shows the no-records box
            // instead.
            if(showNote)
                DrawUtil.drawText(ReaderHolder.recipientNumber, 40, 190, 0x000000);
            else
            if(showEmptyPopup)
                drawNoRecords();
            break;

        case 14:
            // The empty-list text is offset by pageOffset like the rows, giving y 90 and 110 when
            // pageOffset is 0.
            if(receivedCount == 0)
            {
                DrawUtil.drawCenteredText("没有", GameCanvas.screenWidth / 2, 70 + 20 * (1 - pageOffset), 0x000000);
                DrawUtil.drawCenteredText("接收的挑战书", GameCanvas.screenWidth / 2, 70 + 20 * (2 - pageOffset), 0x000000);
            } else
            {
                byte visibleRows;
                // At most five entries show, starting at pageOffset, each at y 70 + 20 * (row +
                // 2). cursorIndex counts rows within the page, so the highlighted entry is
                // pageOffset + cursorIndex. For example, pageOffset 3 with cursorIndex 1
                // highlights entry 4 at y 130.
                if(receivedCount > 5)
                    visibleRows = 5;
                else
                    visibleRows = receivedCount;
                for(int entry = pageOffset; entry < pageOffset + visibleRows; entry++)
                    if(cursorIndex == entry - pageOffset)
                    {
                        DrawUtil.drawBoldText(cardSenders[entry], 40, 70 + 20 * ((entry + 2) - pageOffset), 0x000000);
                        DrawUtil.drawRedText(categoryNames[receivedCategories[entry]], GameCanvas.screenWidth - 40, 70 + 20 * ((entry + 2) - pageOffset), 0x000000);
                    } else
                    {
                        DrawUtil.drawText(cardSenders[entry], 40, 70 + 20 * ((entry + 2) - pageOffset), 0x000000);
                        DrawUtil.drawRightText(categoryNames[receivedCategories[entry]], GameCanvas.screenWidth - 40, 70 + 20 * ((entry + 2) - pageOffset), 0x000000);
                    }

                // On even ticks the up arrow blinks while earlier entries exist. The down arrow
                // blinks while pageOffset < receivedCount - 5, that is, while entries remain below
                // the page.
                if(pageOffset > 0 && tickCounter % 2 == 0)
                    PzxSpriteLoader.drawImage(GameCanvas.popupSprites, (GameCanvas.screenWidth - GameCanvas.popupSprites.images[8].getWidth()) / 2, 100, 8);
                if(pageOffset < receivedCount - 5 && tickCounter % 2 == 0)
                    PzxSpriteLoader.drawImage(GameCanvas.popupSprites, (GameCanvas.screenWidth - GameCanvas.popupSprites.images[9].getWidth()) / 2, 210, 9);
            }
            // The discount-card count is shown at y 230 whether or not the list is empty.
            DrawUtil.drawCenteredText((new StringBuffer("10% 下载 卡片  : ")).append(discountCardCount).append("张").toString(), GameCanvas.screenWidth / 2, 230, 0x000000);
            break;

        case 15:
            // Every detail line reads the entry at cursorIndex + pageOffset, the same index that
            // handleChallengeKey uses for discarding and for using a card.
            DrawUtil.drawText((new StringBuffer()).append(categoryNames[receivedCategories[cursorIndex + pageOffset]]).append("  ").append(receivedScores[cursorIndex + pageOffset]).toString(), 40, 90, 0x000000);
            // The message uses the same 10-character split as on screens 12 and 13, here at y 130
            // and 150.
            if(receivedMessages[cursorIndex + pageOffset].length() > 10)
            {
                DrawUtil.drawText(receivedMessages[cursorIndex + pageOffset].substring(0, 10), 40, 130, 0x000000);
                DrawUtil.drawText(receivedMessages[cursorIndex + pageOffset].substring(10), 40, 150, 0x000000);
            } else
            {
                DrawUtil.drawText(receivedMessages[cursorIndex + pageOffset], 40, 130, 0x000000);
            }
            DrawUtil.drawText((new StringBuffer()).append(cardSenders[cursorIndex + pageOffset]).append(" 正在发送..").toString(), 40, 170, 0x000000);
            DrawUtil.drawCenteredText("* 使用卡片 #放弃", GameCanvas.screenWidth / 2, 210, 0x000000);
            DrawUtil.drawCenteredText((new StringBuffer("10% 下载 卡片 :")).append(discountCardCount).append("张").toString(), GameCanvas.screenWidth / 2, 230, 0x000000);
            // Only one confirmation box is drawn; discard takes precedence if both flags are set.
            if(confirmDiscard)
                drawDiscardPrompt();
            else
            if(confirmUse)
                drawUsePrompt();
            // penaltyShown plays the slot 4 sequence started when a card is used; the flag clears
            // once that sequence reports repeatCount 1, which hides the sprite on the following
            // paints.
            if(penaltyShown)
                StageController.drawSprite(GameCanvas.gridAnims[0][4], GameCanvas.commonSprites, 105, 80, 0, 1);
            if(GameCanvas.gridAnims[0][4].repeatCount == 1)
                penaltyShown = false;
            break;

        case 16:
            // Same layout and paging rules as screen 14, over the failedNames and failedCategories
            // lists counted by failedCount.
            if(failedCount == 0)
            {
                DrawUtil.drawCenteredText("没有被击破的", GameCanvas.screenWidth / 2, 70 + 20 * (1 - pageOffset), 0x000000);
                DrawUtil.drawCenteredText("挑战书.", GameCanvas.screenWidth / 2, 70 + 20 * (2 - pageOffset), 0x000000);
            } else
            {
                int visibleRows;
                if(failedCount > 5)
                    visibleRows = 5;
                else
                    visibleRows = failedCount;
                for(int entry = pageOffset; entry < pageOffset + visibleRows; entry++)
                    if(cursorIndex == entry - pageOffset)
                    {
                        DrawUtil.drawBoldText(failedNames[entry], 40, 70 + 20 * ((entry + 2) - pageOffset), 0x000000);
                        DrawUtil.drawRedText(categoryNames[failedCategories[entry]], GameCanvas.screenWidth - 40, 70 + 20 * ((entry + 2) - pageOffset), 0x000000);
                    } else
                    {
                        DrawUtil.drawText(failedNames[entry], 40, 70 + 20 * ((entry + 2) - pageOffset), 0x000000);
                        DrawUtil.drawRightText(categoryNames[failedCategories[entry]], GameCanvas.screenWidth - 40, 70 + 20 * ((entry + 2) - pageOffset), 0x000000);
                    }

                if(pageOffset > 0 && tickCounter % 2 == 0)
                    PzxSpriteLoader.drawImage(GameCanvas.popupSprites, (GameCanvas.screenWidth - GameCanvas.popupSprites.images[8].getWidth()) / 2, 100, 8);
                if(pageOffset < failedCount - 5 && tickCounter % 2 == 0)
                    PzxSpriteLoader.drawImage(GameCanvas.popupSprites, (GameCanvas.screenWidth - GameCanvas.popupSprites.images[9].getWidth()) / 2, 210, 9);
            }
            break;

        case 17:
            DrawUtil.drawText((new StringBuffer()).append(failedNames[cursorIndex + pageOffset]).append(" 先生 ").toString(), 40, 90, 0x000000);
            DrawUtil.drawText((new StringBuffer()).append(categoryNames[failedCategories[cursorIndex + pageOffset]]).append(" ").append(failedPoints[cursorIndex + pageOffset]).append("点").toString(), 40, 130, 0x000000);
            // failedStatus selects the closing sentence. The values 3, 2 and 9 each have their own
            // wording with failedDays, and any other value leaves that line blank.
            if(failedStatus[cursorIndex + pageOffset] == 3)
                DrawUtil.drawText((new StringBuffer()).append(failedDays[cursorIndex + pageOffset]).append("日内击破了.").toString(), 40, 170, 0x000000);
            else
            if(failedStatus[cursorIndex + pageOffset] == 2)
                DrawUtil.drawText((new StringBuffer()).append(failedDays[cursorIndex + pageOffset]).append("日内放弃了.").toString(), 40, 170, 0x000000);
            else
            if(failedStatus[cursorIndex + pageOffset] == 9)
                DrawUtil.drawText((new StringBuffer()).append(failedDays[cursorIndex + pageOffset]).append("日内已经自动放弃了.").toString(), 40, 170, 0x000000);
            break;

        default:
            break;
        }
        if(inDialog)
            drawHook();
    }

    /**
     * The frame is centred as a 106x65 box, while the text is placed from a 130-high box. At
     * screenHeight 320 the frame spans y 127 to 192, and the lines fall at 145 and 165, inside it.
     */
    public static void drawSendFailed()
    {
        StageController.drawFrame((GameCanvas.screenWidth - 106) / 2, (GameCanvas.screenHeight - 65) / 2, 106, 65);
        DrawUtil.drawCenteredText("不能发送的", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 50, 0xffffff);
        DrawUtil.drawCenteredText("号码.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 70, 0xffffff);
    }

    /**
     * Draws screens 20..40: the score summary, name entry, the name list, ranking pages 31..37 and
     * the text page 40.
     */
    public static void drawScoreScreens()
    {
        switch(screenState)
        {
        case 20:
            DrawUtil.drawBoldText("我的分数", 40, 70, 0xffffff);
            DrawUtil.drawText((new StringBuffer()).append("绝妙的修理 : ").append(scores[0]).toString(), 40, 110, 0xffffff);
            DrawUtil.drawText((new StringBuffer()).append("绝妙的诱惑 : ").append(scores[1]).toString(), 40, 130, 0xffffff);
            DrawUtil.drawText((new StringBuffer()).append("绝妙的回避 : ").append(scores[2]).toString(), 40, 150, 0xffffff);
            DrawUtil.drawText((new StringBuffer()).append("绝妙的攻击 : ").append(scores[3]).toString(), 40, 170, 0xffffff);
            DrawUtil.drawText((new StringBuffer()).append("绝妙的横跨 : ").append(scores[4]).toString(), 40, 190, 0xffffff);
            // The total is the sum of all five categories, the same sum that ranking page 32
            // compares against.
            DrawUtil.drawText((new StringBuffer()).append("总 分 : ").append(scores[0] + scores[1] + scores[2] + scores[3] + scores[4]).toString(), 40, 220, 0xffffff);
            if(inDialog)
                drawHook();
            break;

        case 21:
            DrawUtil.drawBoldText("输入信息", 40, 70, 0xffffff);
            DrawUtil.drawText("名字 : (六字以内)", 40, 110, 0xffffff);
            // The confirmation box for the typed player name; handleScoreKey case 21 answers it.
            if(inputOpen)
            {
                StageController.drawFrame((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 130) / 2, 160, 130);
                DrawUtil.drawCenteredText((new StringBuffer()).append(playerName).append("往").toString(), GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 20, 0xffffff);
                DrawUtil.drawCenteredText("录入.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 40, 0xffffff);
                DrawUtil.drawCenteredText("您觉得可以吗?", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 60, 0xffffff);
                DrawUtil.drawCenteredText("1.是的 2.不可以", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 100, 0xffffff);
            }
            // After the name is accepted, showNote prints playerName under its label.
            if(showNote)
                DrawUtil.drawText(playerName, 40, 150, 0xffffff);
            break;

        case 22:
            drawAllNames();
            if(showStatus)
                resetCursor();
            else
            if(pageCount > 0)
                resetSelection();
            break;

        case 31:
            // Page 31 ranks table 6 against the player's bestScore and ReaderHolder.overallRank,
            // not against a category score.
            drawScoreTable(6, 0, ReaderHolder.overallRank, bestScore);
            break;

        case 32:
            // Ranking page 32 compares the total of all five scores. Each later page pairs one
            // ReaderHolder list with one category score in its own order.
            drawScoreTable(0, ReaderHolder.rankOffsets[0], ReaderHolder.ranks[0], scores[0] + scores[1] + scores[2] + scores[3] + scores[4]);
            break;

        case 33:
            drawScoreTable(5, ReaderHolder.rankOffsets[5], ReaderHolder.ranks[5], scores[0]);
            break;

        case 34:
            drawScoreTable(4, ReaderHolder.rankOffsets[4], ReaderHolder.ranks[4], scores[1]);
            break;

        case 35:
            drawScoreTable(1, ReaderHolder.rankOffsets[1], ReaderHolder.ranks[1], scores[2]);
            break;

        case 36:
            drawScoreTable(3, ReaderHolder.rankOffsets[3], ReaderHolder.ranks[3], scores[3]);
            break;

        case 37:
            drawScoreTable(2, ReaderHolder.rankOffsets[2], ReaderHolder.ranks[2], scores[4]);
            break;

        case 38:
        case 39:
        default:
            break;

        case 40:
            // Page 40 draws the loaded text lines, all in the plain font, skipping empty ones.
            for (int i = 0; i < 10; i++) {
            	if(!StageController.textLines[i].equals("")){
            		DrawUtil.drawText(StageController.textLines[i], 20, 60 + 20 * i, 0xffffff);
            	}
			}
            
            break;
        }
    }

    /**
     * Draws all ten textLines from y 60, 20 pixels apart, including empty ones; drawHelpText skips
     * empty ones instead.
     */
    public static void drawAllNames()
    {
        for(int i = 0; i < 10; i++)
            DrawUtil.drawText(StageController.textLines[i], 40, 60 + 20 * i, 0xffffff);

    }

    /**
     * table selects which ranking list in ReaderHolder to draw. playerRank and playerScore are
     * shown below the table. rankOffset is not used here.
     */
    public static void drawScoreTable(int table, int rankOffset, int playerRank, int playerScore)
    {
        // The first pass shades every row band, lighter for even rows and darker for odd, before
        // any text is drawn, so no band covers text. Each band starts 2 pixels above its text
        // line.
        for(int row = 0; row < ReaderHolder.rowCounts[table]; row++)
            if(row % 2 == 0)
                DrawUtil.fillRect(10, 70 + 20 * row - 2, GameCanvas.screenWidth - 20, 20, 0x999999);
            else
                DrawUtil.fillRect(10, 70 + 20 * row - 2, GameCanvas.screenWidth - 20, 20, 0x555555);

        for(int row = 0; row < ReaderHolder.rowCounts[table]; row++)
        {
            // Empty ranking slots are filled in ReaderHolder itself, not just for drawing, so the
            // placeholder stays after the first paint.
            if(ReaderHolder.rankNames[table][row] == null || ReaderHolder.rankNames[table][row].equals(""))
                ReaderHolder.rankNames[table][row] = "player";
            if(ReaderHolder.rankNumbers[table][row] == null || ReaderHolder.rankNumbers[table][row].equals(""))
                ReaderHolder.rankNumbers[table][row] = "1111";
            // tickCounter % 20 < 10 switches between the name and the number every 10 ticks.
            if(tickCounter % 20 < 10)
                DrawUtil.drawText((new StringBuffer()).append(row + 1).append(".").append(ReaderHolder.rankNames[table][row]).toString(), 40, 70 + 20 * row, 0xffffff);
            else
                DrawUtil.drawText((new StringBuffer()).append(row + 1).append(".").append(ReaderHolder.rankNumbers[table][row]).toString(), 40, 70 + 20 * row, 0xffffff);
            // Scores above 10000 are shown divided by 1000 with the other suffix, so 25000 shows
            // 25. A score of exactly 10000 keeps the plain form.
            if(ReaderHolder.rankScores[table][row] > 10000)
                DrawUtil.drawRightText((new StringBuffer()).append(ReaderHolder.rankScores[table][row] / 1000).append("满分").toString(), GameCanvas.screenWidth - 40, 70 + 20 * row, 0xffffff);
            else
                DrawUtil.drawRightText((new StringBuffer()).append(ReaderHolder.rankScores[table][row]).append("分").toString(), GameCanvas.screenWidth - 40, 70 + 20 * row, 0xffffff);
        }

        // Below the table, the player's rank and name share y 180, and the score goes at y 200.
        DrawUtil.drawText((new StringBuffer()).append(playerRank).append("等").toString(), 40, 180, 0xffffff);
        DrawUtil.drawRightText(playerName, GameCanvas.screenWidth - 40, 180, 0xffffff);
        DrawUtil.drawRightText((new StringBuffer()).append(playerScore).append("分").toString(), GameCanvas.screenWidth - 40, 200, 0xffffff);
    }

    public static void drawMenuOptions()
    {
        // Only the main menu (1), settings (5) and score menu (6) have option lists, each with
        // its slot count, base y and label offset.
        if(screenState == 1 || screenState == 5 || screenState == 6)
        {
            int selected = 0;
            int slotCount = 0;
            int labelOffset = 0;
            int baseY = 0;
            switch(screenState)
            {
            case 5:
                selected = settingsIndex;
                slotCount = 2;
                labelOffset = 9;
                baseY = 110;
                break;

            case 3:
                selected = rankIndex;
                slotCount = 3;
                labelOffset = 6;
                baseY = 164;
                break;

            case 1:
                selected = mainIndex;
                slotCount = 7;
                labelOffset = 0;
                baseY = 63;
                break;

            case 6:
                selected = scoreMenuIndex;
                slotCount = 2;
                labelOffset = 23;
                baseY = 110;
                break;

            default:
                break;
            }
            // Unselected slots get plain frame 7 first, then drawMenuSlot draws the selected
            // highlight, and the last loop adds labels on top. This order decides which layer is
            // visible.
            for(int slot = 0; slot < slotCount; slot++)
                if(slot != selected)
                    PzxSpriteLoader.drawFrame(GameCanvas.commonSprites, 73, baseY + slot * 28, 7);

            drawMenuSlot(selected, baseY);
            for(int slot = 0; slot < slotCount; slot++)
                if(slot == selected)
                {
                    // On settings, the selected row's label frame encodes its value: 12 + volume
                    // for row 0 (12..17 for volume 0..5), and 17 + difficultyIndex for row 1
                    // (18..20 for levels 1..3).
                    if(screenState == 5)
                    {
                        if(slot == 0)
                            PzxSpriteLoader.drawFrame(GameCanvas.menuTextSprites, 73, baseY + slot * 28, 12 + volume);
                        else
                        if(slot == 1)
                            PzxSpriteLoader.drawFrame(GameCanvas.menuTextSprites, 73, baseY + slot * 28, 17 + difficultyIndex);
                    } else
                    if(extraMode == 1 && slot == 1)
                        PzxSpriteLoader.drawFrame(GameCanvas.menuTextSprites, 73, baseY + slot * 28, 39);
                } else
                if(screenState == 1 && extraMode == 1 && slot == 1)
                    PzxSpriteLoader.drawFrame(GameCanvas.menuTextSprites2, 73, baseY + slot * 28, 39);
                else
                if(screenState == 1)
                {
                    // On the main menu, each unselected slot that reaches this branch redraws all
                    // seven captions, 28 pixels apart from y 65. They are centred in a fixed width
                    // of 240, not screenWidth, and the sixth caption is red.
                    int captionY = 65;
                    DrawUtil.graphics.setFont(GameCanvas.plainFont);
                    DrawUtil.graphics.setColor(0, 100, 255);
                    DrawUtil.graphics.drawString("游戏开始", (240 - GameCanvas.plainFont.stringWidth("游戏开始")) / 2, captionY, 0);
                    DrawUtil.graphics.drawString("关于", (240 - GameCanvas.plainFont.stringWidth("关于")) / 2, captionY + 28, 0);
                    DrawUtil.graphics.drawString("帮助", (240 - GameCanvas.plainFont.stringWidth("帮助")) / 2, captionY + 56, 0);
                    DrawUtil.graphics.drawString("环境设定", (240 - GameCanvas.plainFont.stringWidth("环境设定")) / 2, captionY + 84, 0);
                    DrawUtil.graphics.drawString("查看分数", (240 - GameCanvas.plainFont.stringWidth("查看分数")) / 2, captionY + 112, 0);
                    DrawUtil.graphics.setColor(0xff0000);
                    DrawUtil.graphics.drawString("更多游戏", (240 - GameCanvas.plainFont.stringWidth("更多游戏")) / 2, captionY + 140, 0);
                    DrawUtil.graphics.setColor(0, 100, 255);
                    DrawUtil.graphics.drawString("游戏终止", (240 - GameCanvas.plainFont.stringWidth("游戏终止")) / 2, captionY + 168, 0);
                }

        }
    }

    /**
     * Picks the banner label frame by screenState. Screens 3..6 use mainIndex, so the banner
     * matches the entry that opened them; later screens use fixed frames 23..32. States not listed
     * here get no banner.
     */
    public static void drawHeader()
    {
        if(screenState == 7)
            drawTitleBanner(5);
        else
        if(screenState >= 3 && screenState <= 6)
            drawTitleBanner(mainIndex);
        else
        if(screenState >= 20 && screenState <= 21)
            drawTitleBanner(23);
        else
        if(screenState == 22)
            drawTitleBanner(25);
        else
        if(screenState == 31)
            drawTitleBanner(26);
        else
        if(screenState == 32)
            drawTitleBanner(27);
        else
        if(screenState == 33)
            drawTitleBanner(28);
        else
        if(screenState == 34)
            drawTitleBanner(29);
        else
        if(screenState == 35)
            drawTitleBanner(30);
        else
        if(screenState == 36)
            drawTitleBanner(31);
        else
        if(screenState == 37)
            drawTitleBanner(32);
        else
        if(screenState == 40)
            drawTitleBanner(24);
    }

    /**
     * The banner reuses slot 1, the sequence that tickMenu keeps restarting, and draws the label
     * frame over it at y 30.
     */
    public static void drawTitleBanner(int labelFrame)
    {
        StageController.drawSprite(GameCanvas.gridAnims[0][1], GameCanvas.commonSprites, 73, 30, 1, 96);
        PzxSpriteLoader.drawFrame(GameCanvas.menuTextSprites, 73, 30, labelFrame);
    }

    /**
     * Any key leaves the title, but only after introDrawn is set. The key stops the title music,
     * plays the confirm sound and requests GameCanvas state 3 with the loading overlay shown.
     */
    public static void onTitleKey(int key)
    {
        if(introDrawn)
        {
            MusicPlayer.stopPlayer();
            MusicPlayer.play("menu_ok_press");
            GameCanvas.pendingState = 3;
            StageController.loadingShown = true;
        }
    }

    /**
     * While pendingAction is set, keys only answer that overlay. For action 2, key 49 sets
     * showNote and 50 clears the action; any key clears the other actions. Otherwise screens 0..8
     * go to handleMenuKey, 9..17 to handleChallengeKey and 18..40 to handleScoreKey.
     */
    public static void onKey(int key)
    {
        if(pendingAction > 0)
        {
            if(pendingAction == 2)
            {
                if(key == 49)
                    showNote = true;
                else
                if(key == 50)
                    pendingAction = 0;
            } else
            {
                pendingAction = 0;
            }
        } else
        if(screenState <= 8)
            handleMenuKey(key);
        else
        if(screenState <= 17)
            handleChallengeKey(key);
        else
        if(screenState <= 40)
            handleScoreKey(key);
    }

    public static void handleMenuKey(int key)
    {
        switch(screenState)
        {
        case 0:
            // On the intro, a key first acknowledges one pending unlock. Only when none are
            // pending can it skip the intro, and only while slot 0 has not already reached
            // repeatCount 1, the point where advanceIntro makes the same switch.
            if(achievementFlags[1] == 1 || achievementFlags[2] == 1 || achievementFlags[5] == 1 || achievementFlags[4] == 1 || achievementFlags[3] == 1 || achievementFlags[7] == 1 || achievementFlags[6] == 1)
                acknowledgeUnlock();
            else
            if(GameCanvas.gridAnims[0][0].repeatCount != 1)
            {
                PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.labTitleSprites, 2, true, 96);
                PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][1], GameCanvas.commonSprites, 1, true, 96);
                screenState = 1;
                MusicPlayer.play("menu_ok_press");
            }
            break;

        case 1:
            // Digit keys 1..6 (49..54) pick main-menu entries 0..5 directly. key is then rewritten
            // to the select code so the same press also activates the entry.
            if(key >= 49 && key <= 54)
            {
                mainIndex = key - 49;
                key = -5;
            }
            if(key == -5)
            {
                MusicPlayer.play("menu_ok_press");
                if(mainIndex == 0)
                {
                    // New game resets the menu id, the selected character and the score before
                    // asking GameCanvas for state 4 behind the loading overlay.
                    GameFlow.menuId = 0;
                    GameFlow.selectedCharacter = 0;
                    StageController.score = 0;
                    GameCanvas.pendingState = 4;
                    StageController.loadingShown = true;
                } else
                if(mainIndex == 1)
                {
                    // With extraMode 1, this entry and the score entry open a pendingAction
                    // overlay instead of a sub-screen.
                    if(extraMode == 1)
                        pendingAction = 2;
                    else
                    {
                        rankIndex = 0;
                        screenState = 3;
                    }
                } else
                if(mainIndex == 2)
                {
                    helpIndex = 0;
                    // showHelp loads page 1 into textLines before the screen changes, so the first
                    // help paint already has its text.
                    showHelp();
                    screenState = 4;
                } else
                if(mainIndex == 3)
                {
                    settingsIndex = 0;
                    screenState = 5;
                } else
                if(mainIndex == 4)
                {
                    scoreMenuIndex = 0;
                    if(extraMode == 1)
                        pendingAction = 1;
                    else
                        screenState = 20;
                } else
                if(mainIndex == 5)
                    Julta.instance.openGameSite();
                else
                if(mainIndex == 6)
                    GameCanvas.pendingState = 100;
                // tickCounter is reset after every selection, so the next screen's first-tick
                // setup runs; for example, drawPromptBlink restarts the banner at tick 1.
                tickCounter = 0;
            } else
            {
                // Any key other than select or a digit 1..6 goes to moveCursor, which moves over
                // the seven entries; back is ignored on screen 1.
                mainIndex = moveCursor(key, mainIndex, 7);
            }
            break;

        case 3:
            moveCursor(key, rankIndex, 3);
            break;

        case 4:
            // Select or 5 act as right and step to the next of three pages, wrapping from page 3
            // to page 1. showHelp reloads text only when moveCursor reports a move, so back
            // returns to the intro without loading a page.
            if(key == -5 || key == 53)
                helpIndex = moveCursor(-4, helpIndex, 3);
            else
                helpIndex = moveCursor(key, helpIndex, 3);
            if(cursorMoved)
                showHelp();
            break;

        case 5:
            // Left or 4 lowers the selected setting; right, 6, select or 5 raise it, and both
            // directions wrap. Volume runs 0..5, or 0..1 with GameCanvas.limitedSound, and
            // difficultyIndex runs 1..3. For example, lowering volume 0 gives 5, or 1 on limited
            // sound.
            if(key == -3 || key == 52)
            {
                if(settingsIndex == 0)
                {
                    volume--;
                    if(GameCanvas.limitedSound)
                    {
                    	if(volume < 0) volume = 1;
                    } else if(volume < 0)
                        volume = 5;
                    // The new volume is applied before the move sound plays.
                    MusicPlayer.setVolume(volume);
                    MusicPlayer.play("menu_move");
                } else
                if(settingsIndex == 1)
                {
                	difficultyIndex --;
                	
                	if(difficultyIndex < 1){
                    	difficultyIndex = 3;
                    }
                }
            } else
            if(key == -4 || key == 54 || key == -5 || key == 53)
            {
                if(settingsIndex == 0)
                {
                    volume++;
                    if(GameCanvas.limitedSound)
                    {
                    	if(volume>1)  volume = 0;
                    } else  if(volume > 5)
                        volume = 0;
                    MusicPlayer.setVolume(volume);
                    MusicPlayer.play("menu_move");
                } else
                if(settingsIndex == 1)
                {
                	difficultyIndex++;
                	if(difficultyIndex > 3){
                		difficultyIndex = 1;
                	}
                }
            } else
            {
                // Back saves the settings before moveCursor sends the screen back to the intro.
                if(key == -8)
                    Julta.saveSettings();
                settingsIndex = moveCursor(key, settingsIndex, 2);
            }
            break;

        case 6:
            if(key == -5 || key == 53)
            {
                if(scoreMenuIndex == 0)
                    screenState = 20;
                else
                if(scoreMenuIndex == 1)
                {
                    // Loads the text into StageController.textLines, which screen 40 then draws.
                    GameCanvas.showText("money_info.txt", 0, 1, 22, 0, 10);
                    screenState = 40;
                }
            } else
            {
                scoreMenuIndex = moveCursor(key, scoreMenuIndex, 2);
            }
            break;

        case 7:
            // Screen 7 passes fixed values and drops the result; moveCursor ignores up and down
            // there, so only back does anything.
            moveCursor(key, 10, 11);
            break;

        case 2:
        default:
            break;
        }
    }

    public static void handleChallengeKey(int key)
    {
        switch(screenState)
        {
        case 10:
            // Without the dialog, select or 5 opens the confirmation and sets
            // StageController.popupOpen, which also stops updateSoftkeyHints from changing hints.
            // Other keys move scoreSelect over the five categories.
            if(!inDialog)
            {
                if(key == -5 || key == 53)
                {
                    inDialog = true;
                    StageController.popupOpen = true;
                } else
                {
                    scoreSelect = moveCursor(key, scoreSelect, 5);
                }
            } else
            if(key == 49)
            {
                inDialog = false;
                StageController.popupOpen = false;
                // Confirming copies the chosen category and its score into ReaderHolder, then
                // moves to message entry by setting textEntryRequested.
                ReaderHolder.challengeCategory = (byte)scoreSelect;
                ReaderHolder.challengeScore = scores[scoreSelect];
                screenState = 11;
                GameCanvas.textEntryRequested = true;
            } else
            if(key == 50 || key == -8)
            {
                inDialog = false;
                StageController.popupOpen = false;
            }
            break;

        case 11:
        	// Keys count only while the confirmation for the typed message is open. 49 accepts and
        	// moves on to sender entry (12); 50 or -8 closes the box and requests the text again.
        	if (inputOpen) {
				if (key == 49) {
					inputOpen = false;
					StageController.popupOpen = false;
	                screenState = 12;
	                GameCanvas.textEntryRequested = true;
				} else if (key == 50 || key == -8) {
					inputOpen = false;
					StageController.popupOpen = false;
					GameCanvas.textEntryRequested = true;
				}
			}
            break;

        case 12:
         	// The same confirm-or-retry rule as screen 11, for the sender name; accepting moves on
         	// to recipient entry (13).
         	if (inputOpen) {
				if (key == 49) {
					inputOpen = false;
					StageController.popupOpen = false;
	                screenState = 13;
	                GameCanvas.textEntryRequested = true;
				} else if (key == 50 || key == -8) {
					inputOpen = false;
					StageController.popupOpen = false;
					GameCanvas.textEntryRequested = true;
				}
			}
            break;

        case 13:
            // The no-records popup takes the key first: any key closes it and returns to screen 3.
            if(showEmptyPopup)
            {
                showEmptyPopup = false;
                screenState = 3;
            } else
            if(inputOpen)
            {
                // After a rejected number, any key clears the error and opens entry again.
                if(numberEntered)
                {
                    numberEntered = false;
                    inputOpen = false;
                    StageController.popupOpen = false;
                    GameCanvas.textEntryRequested = true;
                } else
                if(key == 49)
                {
                    inputOpen = false;
                    StageController.popupOpen = false;
                    // A challenge score of 0 shows the no-records popup. Otherwise showNote is set
                    // only once, with noteTick restarted at 0.
                    if(ReaderHolder.challengeScore == 0)
                        showEmptyPopup = true;
                    else
                    if(!showNote)
                    {
                        showNote = true;
                        noteTick = 0;
                    }
                } else
                if(key == 50 || key == -8)
                {
                    inputOpen = false;
                    StageController.popupOpen = false;
                    GameCanvas.textEntryRequested = true;
                }
            }
            break;

        case 14:
            // Back resets both paging values, so reopening the list starts from its first entry.
            if(key == -8)
            {
                cursorIndex = 0;
                pageOffset = 0;
                screenState = 3;
            } else
            if(receivedCount > 0)
                if(key == -5)
                {
                    screenState = 15;
                } else
                if(key == -2)
                {
                    // Down moves within the page up to row 4, then scrolls pageOffset instead,
                    // clamped so the page never runs past the last entry. With 7 entries at
                    // cursorIndex 4 and pageOffset 2, down gives cursorIndex 5, then 4, and
                    // pageOffset 3, clamped to 7 - 5 = 2. With five or fewer entries the cursor
                    // stops before row 5, so the list never scrolls.
                    if(cursorIndex < receivedCount - 1)
                        cursorIndex++;
                    if(cursorIndex > 4)
                    {
                        cursorIndex = 4;
                        pageOffset++;
                        if(receivedCount - pageOffset - 5 < 0)
                            pageOffset = receivedCount - 5;
                    }
                } else
                if(key == -1)
                {
                    // Up at row 0 scrolls the page back one entry instead, stopping at pageOffset
                    // 0.
                    cursorIndex--;
                    if(cursorIndex < 0)
                    {
                        cursorIndex = 0;
                        if(pageOffset > 0)
                            pageOffset--;
                    }
                }
            break;

        case 15:
            // An open confirmation takes the key first. Otherwise select or back return to the
            // list, # (35) asks to discard, and * (42) asks to use a card, the last only with a
            // card left and a positive score.
            if(confirmDiscard)
            {
                if(key == 49)
                {
                    confirmDiscard = false;
                    StageController.popupOpen = false;
                    // Discarding records the entry's id at archiveCount, removes the entry through
                    // StageController.removeChallengerAt and saves. The list is then reopened from
                    // the top, since indices after the removed entry shift.
                    archivedIds[archiveCount] = receivedIds[cursorIndex + pageOffset];
                    archiveCount++;
                    StageController.removeChallengerAt(cursorIndex + pageOffset);
                    Julta.saveSettings();
                    cursorIndex = 0;
                    pageOffset = 0;
                    screenState = 14;
                } else
                if(key == 50 || key == -8)
                {
                    confirmDiscard = false;
                    StageController.popupOpen = false;
                }
            } else
            if(confirmUse)
            {
                if(key == 49)
                {
                    confirmUse = false;
                    StageController.popupOpen = false;
                    // Using a card cuts the entry's score to 90% with integer division; for
                    // example, 1234 becomes 11106 / 10 = 1110.
                    receivedScores[cursorIndex + pageOffset] = receivedScores[cursorIndex + pageOffset] * 9 / 10;
                    discountCardCount--;
                    Julta.saveSettings();
                    // Starts the slot 4 sequence that paintScores plays while penaltyShown stays
                    // set.
                    PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][4], GameCanvas.commonSprites, 0, true, 1);
                    penaltyShown = true;
                } else
                if(key == 50 || key == -8)
                {
                    confirmUse = false;
                    StageController.popupOpen = false;
                }
            } else
            if(key == -5)
                screenState = 14;
            else
            if(key == -8)
                screenState = 14;
            else
            if(key == 35)
            {
                confirmDiscard = true;
                StageController.popupOpen = true;
            } else
            if(key == 42 && discountCardCount > 0 && receivedScores[cursorIndex + pageOffset] > 0)
            {
                confirmUse = true;
                StageController.popupOpen = true;
            }
            break;

        case 16:
            if(key == -8)
            {
                cursorIndex = 0;
                pageOffset = 0;
                screenState = 3;
            }
            // The same paging rules as screen 14, over failedCount entries, with select opening
            // details (17).
            if(failedCount > 0)
                if(key == -5)
                {
                    screenState = 17;
                } else
                if(key == -2)
                {
                    if(cursorIndex < failedCount - 1)
                        cursorIndex++;
                    if(cursorIndex > 4)
                    {
                        cursorIndex = 4;
                        pageOffset++;
                        if(failedCount - pageOffset - 5 < 0)
                            pageOffset = failedCount - 5;
                    }
                } else
                if(key == -1)
                {
                    cursorIndex--;
                    if(cursorIndex < 0)
                    {
                        cursorIndex = 0;
                        if(pageOffset > 0)
                            pageOffset--;
                    }
                }
            break;

        case 17:
            // Select and back both return from the detail page to the list without changing the
            // paging.
            if(key == -5)
                screenState = 16;
            else
            if(key == -8)
                screenState = 16;
            break;

        case 8:
        case 9:
        default:
            break;
        }
    }

    public static void handleScoreKey(int key)
    {
        switch(screenState)
        {
        case 20:
            // With no dialog open, select or 5 do nothing here, and back restarts slot 0's
            // sequence and returns to the intro with tickCounter reset. With inDialog set, 49
            // moves to name entry (21), and 50 or back closes the dialog.
            if(!inDialog)
            {
                if(key == -5 || key == 53)
                    ;
                else
                if(key == -8)
                {
                    PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.labTitleSprites, 1, true, 1);
                    screenState = 0;
                    tickCounter = 0;
                }
            } else
            if(key == 49)
            {
                inDialog = false;
                StageController.popupOpen = false;
                screenState = 21;
                GameCanvas.textEntryRequested = true;
            } else
            if(key == 50 || key == -8)
            {
                inDialog = false;
                StageController.popupOpen = false;
            }
            break;

        case 22:
            // A status overlay or pending pages absorb keys first: each key clears the overlay or
            // counts pageCount down by one. Only after that does select open ranking page 31 and
            // back return to 20.
            if(showStatus)
            {
                showStatus = false;
            } else
            if(pageCount > 0)
            {
                pageCount--;
            } else
            if(key == -5)
                screenState = 31;
            else
            if(key == -8)
                screenState = 20;
            break;

        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
            // Right or select step forward through ranking pages 31..37, with 37 wrapping to 31;
            // left steps back, with 31 wrapping to 37. Back returns to the summary.
            if(key == -4 || key == -5)
            {
                screenState++;
                if(screenState > 37)
                    screenState = 31;
            } else
            if(key == -3)
            {
                screenState--;
                if(screenState < 31)
                    screenState = 37;
            } else
            if(key == -8)
                screenState = 20;
            break;

        case 38:
        case 39:
        default:
            break;

        case 21:
        {
        	// Accepting the name sets showNote only once, restarting noteTick; rejecting it
        	// requests text entry again.
        	if (inputOpen) {
				if (key == 49) {
					inputOpen = false;
					StageController.popupOpen = false;
					if(!showNote)
	                {
	                    showNote = true;
	                    noteTick = 0;
	                }
				} else if (key == 50 || key == -8) {
					inputOpen = false;
					StageController.popupOpen = false;
					GameCanvas.textEntryRequested = true;
				}
			}
        }
            

        // Screen 21's block has no break of its own and ends at the break below; these states take
        // no keys.
        case 18:
        case 19:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
            break;

        case 40:
            // Select or back leave the text page for the score summary.
            if(key == -5 || key == -8)
                screenState = 20;
            break;
        }
    }

    public static int moveCursor(int key, int index, int count)
    {
        // cursorMoved is cleared on entry, so handleMenuKey's help case and drawMenuSlot see true
        // only after a real move.
        cursorMoved = false;
        // Up/down keys (-1/-2, or 2/8 as 50/56) move the cursor on most screens. The help screen
        // (4) uses left/right (-3/-4, or 4/6 as 52/54) instead, and screen 7 ignores both. The
        // index wraps within 0..count-1, so with count = 7, going up from 0 lands on 6.
        if((screenState != 4 && screenState != 7 && (key == -1 || key == 50)) || (screenState == 4 && (key == -3 || key == 52)))
        {
            MusicPlayer.play("menu_move");
            index--;
            if(index < 0)
                index = count - 1;
            cursorMoved = true;
        } else
        if((screenState != 4 && screenState != 7 && (key == -2 || key == 56)) || (screenState == 4 && (key == -4 || key == 54)))
        {
        	MusicPlayer.play("menu_move");

            index++;
            if(index > count - 1)
                index = 0;
            cursorMoved = true;
        } else
        if(key == -8 && screenState != 1)
            if(screenState == 10)
            {
                screenState = 3;
                StageController.removeDefeatedChallengers();
                index = 0;
            } else
            {
                PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][0], GameCanvas.labTitleSprites, 1, true, 1);
                screenState = 0;
                tickCounter = 0;
            }
        // Callers that ignore the returned index keep their old index, even when the key moved it.
        return index;
    }

    public static void updateSoftkeyHints()
    {
        // Softkey hints are refreshed only when no confirmation popup owns the keys (popupOpen clear).
        // Each screen passes its own hint codes.
        if(!StageController.popupOpen)
            switch(screenState)
            {
            case 1:
                setSoftkeyHints(-1, 2, -1);
                break;

            case 6:
            case 10:
            case 5:
                setSoftkeyHints(-1, 2, 5);
                break;

            case 3:
            case 7:
                setSoftkeyHints(-1, -1, 5);
                break;

            case 4:
                setSoftkeyHints(-1, 3, 5);
                break;

            default:
                break;

            case 11:
            case 12:
            case 13:
            case 21:
                setSoftkeyHints(-1, 3, 7);
                break;

            case 15:
            case 17:
            case 40:
                setSoftkeyHints(-1, -1, 5);
                break;

            case 16:
                // Lists 14 and 16 drop the middle hint when they are empty, matching the select
                // key doing nothing then.
                if(failedCount == 0)
                    setSoftkeyHints(-1, -1, 5);
                else
                    setSoftkeyHints(-1, 2, 5);
                break;

            case 14:
                if(receivedCount == 0)
                    setSoftkeyHints(-1, -1, 5);
                else
                    setSoftkeyHints(-1, 2, 5);
                break;

            case 20:
                setSoftkeyHints(-1, -1, 5);
                break;

            case 37:
            case 36:
            case 35:
            case 34:
            case 33:
            case 32:
            case 31:
            case 22:
                setSoftkeyHints(-1, 3, 5);
                break;
            }
    }

    public static void onPause()
    {
    }

    public static void onResume()
    {
    }

    public static void drawNoRecords()
    {
        StageController.drawFrame((GameCanvas.screenWidth - 100) / 2, (GameCanvas.screenHeight - 70) / 2, 100, 70);
        DrawUtil.drawCenteredText("没有", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 70) / 2 + 20, 0xffffff);
        DrawUtil.drawCenteredText("记录的分数.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 70) / 2 + 40, 0xffffff);
    }

    public static void drawHook()
    {
    }

    /**
     * The same 160x110 layout as drawUsePrompt; handleChallengeKey case 15 reads the answer as 49,
     * or 50 or -8.
     */
    public static void drawDiscardPrompt()
    {
        StageController.drawFrame((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 110) / 2, 160, 110);
        DrawUtil.drawCenteredText("您真的要", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 110) / 2 + 20, 0xffffff);
        DrawUtil.drawCenteredText("抛弃吗?", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 110) / 2 + 40, 0xffffff);
        DrawUtil.drawCenteredText("1.是的 2.不是", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 110) / 2 + 80, 0xffffff);
    }

    public static void drawUsePrompt()
    {
        StageController.drawFrame((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 110) / 2, 160, 110);
        DrawUtil.drawCenteredText("您真的要", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 110) / 2 + 20, 0xffffff);
        DrawUtil.drawCenteredText("您要使用吗?", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 110) / 2 + 40, 0xffffff);
        DrawUtil.drawCenteredText("1.是的 2.不是", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 110) / 2 + 80, 0xffffff);
    }

    /**
     * The fill is drawn before sprite frame 0 and inset by 17 pixels, so the frame's border covers
     * the fill's edges. At a width of 240, the frame starts at x 14 and the fill at x 31.
     */
    public static void drawFrame()
    {		
        DrawUtil.fillRect((GameCanvas.screenWidth - 212) / 2+17, (GameCanvas.screenHeight - 214) / 2+17, 180, 182, 0xf7e08c);
        PzxSpriteLoader.drawFrame(GameCanvas.commonSprites, (GameCanvas.screenWidth - 212) / 2, (GameCanvas.screenHeight - 214) / 2 , 0);
    }

    public static void showHelp()
    {
        // Builds menu_help_N.txt with N = helpIndex + 1, from 1 to 3, and loads it into
        // StageController.textLines for drawHelpText.
        GameCanvas.showText((new StringBuffer()).append("menu_help_").append(helpIndex + 1).append(".txt").toString(), 0, 1, 22, 0, 10);
    }

    // Softkey hint hook; has no effect in this build
    public static void setSoftkeyHints(int i, int j, int k)
    {
        if(i != -1 || j != -1 || k != -1)
            return;
        if(i != -1)
            if(GameCanvas.state == 8);
        if(k != -1)
            if(GameCanvas.state == 8);
    }

    /**
     * Updates one achievement by number. Counters accumulate across calls, and once a threshold is
     * met while the flag is still 0, the flag becomes 1 (pending) and the settings are saved. A
     * flag already at 1 or 2 is never changed here.
     */
    public static void checkAchievement(int achievement)
    {
        switch(achievement)
        {
        case 1:
            if(achievementFlags[1] == 0)
            {
                achievementFlags[1] = 1;
                Julta.saveSettings();
            }
            break;

        case 2:
            // Counts only the calls where ReaderHolder.resultFlag is 1; the tenth such call
            // unlocks flag 2.
            if(ReaderHolder.resultFlag == 1)
                hitCount++;
            if(hitCount >= 10 && achievementFlags[2] == 0)
            {
                achievementFlags[2] = 1;
                Julta.saveSettings();
            }
            break;

        case 3:
            if(achievementFlags[3] == 0)
            {
                achievementFlags[3] = 1;
                Julta.saveSettings();
            }
            break;

        case 4:
            // Every call counts. gameOverCount is a byte, and the threshold of 100 lies within its
            // range, so the 100th call unlocks flag 4.
            gameOverCount++;
            if(gameOverCount >= 100 && achievementFlags[4] == 0)
            {
                achievementFlags[4] = 1;
                Julta.saveSettings();
            }
            break;

        case 5:
            // Adds ReaderHolder.coinsEarned only when it is positive; a running total of 10 or
            // more unlocks flag 5.
            if(ReaderHolder.coinsEarned > 0)
                coinTotal += ReaderHolder.coinsEarned;
            if(coinTotal >= 10 && achievementFlags[5] == 0)
            {
                achievementFlags[5] = 1;
                Julta.saveSettings();
            }
            break;

        case 6:
            // No counter is kept here: the current bestScore is compared directly with 300.
            if(bestScore >= 300 && achievementFlags[6] == 0)
            {
                achievementFlags[6] = 1;
                Julta.saveSettings();
            }
            break;

        case 7:
            // The 20th call unlocks flag 7.
            capsuleDrawCount++;
            if(capsuleDrawCount >= 20 && achievementFlags[7] == 0)
            {
                achievementFlags[7] = 1;
                Julta.saveSettings();
            }
            break;

        default:
            break;
        }
    }

    public static void resetCursor()
    {
    }

    public static void resetSelection()
    {
    }

    /**
     * Picks the overlay matching pendingAction, the same value that onKey lets claim the next key;
     * 0 and values above 6 draw nothing.
     */
    public static void paintStage()
    {
        switch(pendingAction)
        {
        case 1:
            drawStageOne();
            break;

        case 2:
            drawStageTwo();
            break;

        case 3:
            drawStageThree();
            break;

        case 4:
            drawStageFourPopup();
            break;

        case 5:
            drawStageFive();
            break;

        case 6:
            drawStageSix();
            break;

        default:
            break;
        }
    }

    public static void drawStageOne()
    {
    }

    public static void drawStageTwo()
    {
    }

    public static void drawStageThree()
    {
    }

    public static void drawStageFourPopup()
    {
    }

    public static void drawStageFive()
    {
    }

    public static void drawStageSix()
    {
    }

    /**
     * Set once the title opening has been shown; gates onTitleKey and the blinking prompt in
     * paintTitle.
     */
    public static boolean introDrawn = false;
    public static boolean titleReady = false;
    public static boolean inDialog = false;
    public static boolean inputOpen = false;
    public static boolean confirmDiscard = false;
    public static boolean confirmUse = false;
    public static boolean penaltyShown = false;
    public static boolean numberEntered = false;
    /**
     * Per-screen tick count, frozen while Julta.hidden is set. It is reset to 0 on screen changes,
     * so the value 1 marks a screen's first tick, and its parity and modulo drive the blinking
     * here.
     */
    public static int tickCounter = 0;
    /**
     * 0 is the intro and 1 the main menu; 3..7 are menu pages (4 help, 5 settings, 6 score menu);
     * 10..17 are challenge screens; 20..22 are the summary, name entry and name list; 31..37 are
     * ranking pages; 40 is a text page.
     */
    public static int screenState = 0;
    /**
     * Main menu entry, 0..6, set by moveCursor or directly by digit keys 1..6.
     */
    public static int mainIndex = 0;
    public static int helpIndex = 0;
    public static int rankIndex = 0;
    public static int settingsIndex = 0;
    public static int scoreMenuIndex = 0;
    public static int scoreSelect = 0;
    public static boolean menuActive = false;
    /**
     * Five category scores, in the same order as categoryNames.
     */
    public static int[] scores = new int[5];
    public static int skillCardCount = 0;
    public static int reliveCardCount = 0;
    /**
     * Lowered by one each time a card cuts a received score on screen 15.
     */
    public static int discountCardCount = 0;
    public static int coins = 0;
    /**
     * Per achievement: 0 locked, 1 unlocked and awaiting acknowledgement in the popup, 2
     * acknowledged. Only indices 1..7 are read or written here.
     */
    public static byte[] achievementFlags = new byte[8];
    public static byte[] itemStates = new byte[41];
    public static byte[] itemCounts = new byte[41];
    public static int bufferLength = 0;
    public static byte[] cardStates = new byte[6];
    public static byte labProgress = 0;
    public static byte roomVisits = 0;
    /**
     * Runs 0..5, or 0..1 with GameCanvas.limitedSound; also selects the settings label frame 12 +
     * volume.
     */
    public static byte volume = 4;
    /**
     * Runs 1..3 with wrap-around on screen 5.
     */
    public static byte difficultyIndex = 3;
    public static byte arrivalSeen = 0;
    public static String playerName = "";
    public static String senderName = "";
    /**
     * Number of valid entries in the parallel received arrays below. Those arrays are sized 20 and
     * indexed by list entry, which on screens 14 and 15 is pageOffset + cursorIndex.
     */
    public static byte receivedCount = 0;
    public static int[] receivedIds = new int[20];
    public static String[] receivedTitles = new String[20];
    public static byte[] receivedCategories = new byte[20];
    public static int[] receivedScores = new int[20];
    public static String[] cardSenders = new String[20];
    public static String[] receivedMessages = new String[20];
    public static int[] archivedIds = new int[20];
    public static int[] defeatedIds = new int[20];
    public static int archiveCount = 0;
    public static int defeatedIdCount = 0;
    /**
     * Number of valid entries in the parallel failed arrays below, each sized 10.
     */
    public static int failedCount = 0;
    public static String[] failedNames = new String[10];
    public static byte[] failedCategories = new byte[10];
    public static int[] failedDays = new int[10];
    public static int[] failedPoints = new int[10];
    public static byte[] failedStatus = new byte[10];
    public static int bestScore = 0;
    public static int challengersBeaten = 0;
    public static int clearCount = 0;
    public static byte headIndex = 0;
    public static byte[] zoneNewFlags = new byte[9];
    public static byte freeDrawCount = 0;
    public static byte hitCount = 0;
    public static byte coinTotal = 0;
    public static byte gameOverCount = 0;
    public static byte capsuleDrawCount = 0;
    public static byte bonusFlag = 0;
    public static byte extraMode = 0;
    public static byte menuMode = 0;
    /**
     * Set by moveCursor after a real move; drawMenuSlot consumes it on the main menu.
     */
    public static boolean cursorMoved = false;
    /**
     * Set after a confirmed entry so the entered value is printed under its label.
     */
    public static boolean showNote = false;
    public static boolean soundReady = false;
    public static boolean musicReady = false;
    /**
     * Set on screen 13 when the challenge score is 0; the next key clears it and returns to screen
     * 3.
     */
    public static boolean showEmptyPopup = false;
    // Unsaved run-time flags, used by GameCanvas only: a pause that back or hiding ends, the
    // swallowing of the first key after it, and the request that makes the loop exit.
    public static boolean paused = false;
    public static boolean resumePending = false;
    public static boolean exitRequested = false;

    public static String[] categoryNames = {
        "绝妙的修理", "绝妙的诱惑", "绝妙的回避", "绝妙的攻击", "绝妙的横跨"
    };

    /**
     * Horizontal shift of the title fire sprite, chosen anew each time its sequence completes.
     */
    public static int backdropOffset = 0;
    public static boolean hintShown = false;
    public static boolean showStatus = false;
    /**
     * Counted down by one per key on screen 22 before select or back take effect.
     */
    public static int pageCount = 0;

    public static String[] achievementNames = {
        "淘淘", "博士", "童童", "坏淘淘", "喵喵", "胖胖", "马虎拉", "前辈"
    };

    /**
     * Index of the first list entry shown on screens 14 and 16; cursorIndex is the row within that
     * page, 0..4.
     */
    public static int pageOffset = 0;
    public static int cursorIndex = 0;
    /**
     * Reset to 0 whenever showNote is set on screens 13 and 21.
     */
    public static int noteTick = 0;
    /**
     * Non-zero values claim the next key in onKey and pick the overlay in paintStage; the main
     * menu sets 1 or 2 when extraMode is 1.
     */
    public static byte pendingAction = 0;
}
