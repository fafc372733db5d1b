import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** Title, main menu and its entries, settings, the unlock popup and the challenge text entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    /** Runs first: the title screen exists only once per start. */
    @Test
    public void aTitleAsksForTitleMusicAndAnyKeyOpensTheMainMenu() {
        Phone.toTitle();
        Phone.waitFor("title music", () -> "title".equals(MusicPlayer.lastTrack));
        // Any key leaves the title; state 3 is the main menu, and screenState 1 is its entry list.
        Phone.press('7');
        Phone.waitForState(3);
        Phone.waitFor("main menu", () -> MenuScreen.screenState == 1);
        String screen = screenText();
        assertTrue(screen, screen.contains("游戏开始") && screen.contains("游戏终止"));
    }

    @Test
    public void cursorMovesAndEntriesOpenAndGoBack() {
        toMenu();
        // An earlier test can leave the cursor anywhere, so it is brought to entry 0 first.
        while (MenuScreen.mainIndex != 0) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, MenuScreen.mainIndex);
        // Up from 2 goes to 1, then 0, then wraps to 6, the last of the seven entries.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(6, MenuScreen.mainIndex);

        // Digit keys open entries directly, without moving the cursor.
        Phone.press('2');
        assertEquals(3, MenuScreen.screenState);
        assertTrue(screenText().contains("客服电话"));
        back();

        Phone.press('3');
        assertEquals(4, MenuScreen.screenState);
        // textLines[0] holds the first line of the shown page, so each page's line is kept to
        // check that the pages differ.
        String[] pages = new String[3];
        pages[0] = StageController.textLines[0];
        Phone.press(Phone.RIGHT);
        pages[1] = StageController.textLines[0];
        Phone.press(Phone.RIGHT);
        pages[2] = StageController.textLines[0];
        assertEquals(2, MenuScreen.helpIndex);
        // The page number drawn after the line is helpIndex + 1, so page 2 shows "3".
        assertTrue(screenText().contains(pages[2] + "\n3\n"));
        Phone.press(Phone.RIGHT);
        assertEquals(0, MenuScreen.helpIndex);
        Phone.press(Phone.LEFT);
        assertEquals(2, MenuScreen.helpIndex);
        assertNotEquals(pages[0], pages[1]);
        assertNotEquals(pages[1], pages[2]);
        back();

        // The scores are set directly; the screen lists each one and their sum, 120 + 80 + 45 +
        // 300 + 7 = 552.
        MenuScreen.scores = new int[] {120, 80, 45, 300, 7};
        Phone.press('5');
        assertEquals(20, MenuScreen.screenState);
        String screen = screenText();
        assertTrue(screen, screen.contains("绝妙的修理 : 120\n") && screen.contains("绝妙的横跨 : 7\n"));
        assertTrue(screen, screen.contains("总 分 : 552"));
        back();
    }

    @Test
    public void settingsChangeVolumeAndDifficultyWhichSetTheFrameDelayAndAreSaved() throws Exception {
        toMenu();
        Phone.press('4');
        assertEquals(5, MenuScreen.screenState);
        int volume = MenuScreen.volume;
        Phone.press(Phone.LEFT);
        assertEquals(volume - 1, MenuScreen.volume);
        // The player's level is volume times 20, so a drop from 4 to 3 gives 60.
        assertEquals((volume - 1) * 20, MusicPlayer.volumeLevel);

        Phone.press(Phone.DOWN);
        assertEquals(3, MenuScreen.difficultyIndex);
        Phone.press(Phone.RIGHT);
        assertEquals(1, MenuScreen.difficultyIndex);
        // A harder difficulty shortens the loop's delay, which is measured here at about 180 ms
        // and then about 160 ms, give or take 25 ms.
        assertEquals(180, longestFrameDelay(), 25);
        Phone.press(Phone.RIGHT);
        assertEquals(2, MenuScreen.difficultyIndex);
        assertEquals(160, longestFrameDelay(), 25);

        // Leaving the screen saves, so after the values are zeroed, loadSettings must bring back
        // the ones chosen above.
        back();
        MenuScreen.volume = 0;
        MenuScreen.difficultyIndex = 0;
        Julta.loadSettings();
        assertEquals(volume - 1, MenuScreen.volume);
        assertEquals(2, MenuScreen.difficultyIndex);
    }

    @Test
    public void moreGamesHandsItsUrlToThePlatformWhichOnlyShowsIt() {
        toMenu();
        final String[] shown = new String[1];
        // The headless emulator does not open the URL; it reports the request as a platform
        // message, which this listener catches.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                if (text.indexOf("URL") >= 0) {
                    shown[0] = text;
                }
            }
        });
        Phone.press('6');
        Phone.waitFor("platform message", () -> shown[0] != null);
        assertEquals("MIDlet requests that the device handle the following URL: http://portal.example/more/games",
                shown[0]);
        // The request leaves the game on the main menu's entry list.
        assertEquals(3, GameCanvas.state);
        assertEquals(1, MenuScreen.screenState);
    }

    @Test
    public void startGameOpensTheLab() {
        toMenu();
        // Lab progress past the intro talk, so the lab's back key answers at once.
        MenuScreen.labProgress = 4;
        Phone.press('1');
        Phone.waitForState(4);
        assertEquals(0, GameFlow.menuId);
        // In the lab, the right soft key asks for confirmation (state 104), and the left soft key
        // there goes back to the main menu.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(104);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForState(3);
    }

    @Test
    public void unlockPopupHoldsTheMenuUntilAKeyAcknowledgesIt() {
        toMenu();
        // checkAchievement sets the flag to 1, which marks a popup still to be shown.
        MenuScreen.checkAchievement(3);
        assertEquals(1, MenuScreen.achievementFlags[3]);
        Phone.press('2');
        // Backing out of an entry shows the popup (screen 0) instead of the list, and it stays
        // there for five frames until a key is pressed.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("screen 0", () -> MenuScreen.screenState == 0);
        Phone.frames(5);
        assertEquals(0, MenuScreen.screenState);
        String screen = screenText();
        assertTrue(screen, screen.contains("坏淘淘 可以从"));
        Phone.press('7');
        // Any key acknowledges the popup, which moves the flag to 2 and lets the menu return to
        // screen 1.
        assertEquals(2, MenuScreen.achievementFlags[3]);
        Phone.waitFor("main menu", () -> MenuScreen.screenState == 1);
    }

    @Test
    public void challengeScreensTakeTheirTextFromATextBoxAndTheSendIsRefused() {
        toMenu();
        // A won challenge on the result screen sets replyOffered; any way into state 3 then opens
        // screen 11, here the quit confirmation's back key.
        GameFlow.menuId = 0;
        MenuScreen.scores[0] = 120;
        while (MenuScreen.mainIndex != 6) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
        Phone.waitForState(100);
        // Declining the quit confirmation returns to state 3, which opens screen 11 and its
        // TextBox because replyOffered is set.
        StageController.replyOffered = true;
        Phone.press(Phone.SOFT_LEFT);
        enter(Command.OK, "beat me");
        assertEquals(11, MenuScreen.screenState);
        assertEquals("beat me", ReaderHolder.challengeMessage);
        assertEquals(120, ReaderHolder.challengeScore);
        Phone.press('1');
        enter(Command.OK, "Tao");
        assertEquals("Tao", MenuScreen.senderName);
        // The name and then the number are asked for in turn; the number moves the screen to 13.
        Phone.press('1');
        enter(Command.OK, "13800000000");
        assertEquals(13, MenuScreen.screenState);
        assertEquals("13800000000", ReaderHolder.recipientNumber);
        Phone.press('1');
        // The send fails, and the test treats numberEntered becoming true as the refusal.
        Phone.waitFor("send refused", () -> MenuScreen.numberEntered);
        Phone.press('1');
        // Backing out of the text box with empty text returns to the main menu and closes the
        // input.
        enter(Command.BACK, "");
        Phone.waitFor("main menu", () -> MenuScreen.screenState == 1);
        assertFalse(MenuScreen.inputOpen);
    }

    @Test
    public void moveCursorWrapsAroundBothWays() {
        toMenu();
        // moveCursor(key, index, count) wraps at both ends: up and '2' step back, down and '8'
        // step forward, and any other key leaves the index as it is.
        assertEquals(6, MenuScreen.moveCursor(Phone.UP, 0, 7));
        assertEquals(0, MenuScreen.moveCursor(Phone.DOWN, 6, 7));
        assertEquals(2, MenuScreen.moveCursor('2', 0, 3));
        assertEquals(0, MenuScreen.moveCursor('8', 2, 3));
        assertEquals(1, MenuScreen.moveCursor(Phone.RIGHT, 1, 3));
    }

    @Test
    public void volumeWrapsWithinZeroToFiveOrZeroToOneWithLimitColors() {
        toMenu();
        Phone.press('4');
        MenuScreen.volume = 5;
        // The full range is 0 to 5 and wraps, and 5 gives the level 100.
        Phone.press(Phone.RIGHT);
        assertEquals(0, MenuScreen.volume);
        Phone.press(Phone.LEFT);
        assertEquals(5, MenuScreen.volume);
        assertEquals(100, MusicPlayer.volumeLevel);
        // With limitedSound, the range becomes 0 to 1; the flag is reset at the end so later tests
        // get the full range.
        GameCanvas.limitedSound = true;
        Phone.press(Phone.RIGHT);
        assertEquals(0, MenuScreen.volume);
        Phone.press(Phone.LEFT);
        assertEquals(1, MenuScreen.volume);
        Phone.press(Phone.RIGHT);
        assertEquals(0, MenuScreen.volume);
        assertEquals(0, MusicPlayer.volumeLevel);
        GameCanvas.limitedSound = false;
        back();
    }

    /** Brings the game to the main menu's entry list. */
    static void toMenu() {
        // A missing canvas or a state below 3 means the game has not passed the title yet.
        if (GameCanvas.instance == null || GameCanvas.state < 3) {
            Phone.toTitle();
            Phone.press('7');
        }
        Phone.waitForState(3);
        Phone.waitFor("main menu", () -> MenuScreen.screenState == 1);
    }

    /** Back (the right soft key, read as -8) returns to the main menu. */
    static void back() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("main menu", () -> MenuScreen.screenState == 1);
    }

    /** Types into the TextBox the game shows and picks its OK or back command. */
    static void enter(int commandType, String text) {
        Phone.waitFor("text box", () -> Julta.instance.display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) Julta.instance.display.getCurrent();
        box.setString(text);
        // The command is passed straight to the MIDlet's handler; the test varies only its type.
        Julta.instance.commandAction(new Command("", commandType, 1), box);
        // The game shows the canvas again once the box is done, and two frames give it time to act
        // on the text.
        Phone.waitFor("canvas back", () -> Julta.instance.display.getCurrent() == GameCanvas.instance);
        Phone.frames(2);
    }

    /** The largest frame delay the loop computes over a few frames, that is with the least work. */
    static long longestFrameDelay() throws Exception {
        // frameDelay is private, so it is read by reflection 60 times, 25 ms apart, over about 1.5
        // s, and the largest value is kept.
        Field field = GameCanvas.class.getDeclaredField("frameDelay");
        field.setAccessible(true);
        long longest = 0;
        for (int i = 0; i < 60; i++) {
            longest = Math.max(longest, field.getLong(GameCanvas.instance));
            Phone.sleep(25);
        }
        return longest;
    }

    /** The strings that one paint of the canvas draws, one a line, painted between the loop's paints. */
    static String screenText() {
        final StringBuffer text = new StringBuffer();
        final boolean[] done = new boolean[1];
        final J2SEMutableImage image = new J2SEMutableImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        // callSerially runs the paint on the event thread, so it does not overlap the loop's own
        // paints; the done flag tells the caller when it has finished.
        Julta.instance.display.callSerially(new Runnable() {
            public void run() {
                GameCanvas.instance.paint(new J2SEDisplayGraphics(
                        (java.awt.Graphics2D) image.getImage().getGraphics(), image) {
                    public void drawString(String s, int x, int y, int anchor) {
                        text.append(s).append('\n');
                        super.drawString(s, x, y, anchor);
                    }
                });
                done[0] = true;
            }
        });
        Phone.waitFor("paint", () -> done[0]);
        return text.toString();
    }
}
