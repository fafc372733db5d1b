import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Achievements: reaching the Earth unlocks the doctor, the main menu announces him, the capsule
 * machine hands him out and the lab's character screen then lets him be chosen. Saved progress:
 * cards finished, intro seen, two room visits made, 100 coins.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AchievementTest {

    /** From the room's menu: its third entry, back to the lab. */
    static void roomToLab() {
        // Select on the menu's first entry draws, so two downs reach the third entry.
        EarthRoomTest.toRoomMenu();
        EarthFlightTest.key(Phone.DOWN);
        EarthFlightTest.key(Phone.DOWN);
        EarthFlightTest.key(Phone.SELECT);
        Phone.waitForState(4);
        Phone.frames(2);
    }

    @Test
    public void a_reachingTheEarthUnlocksTheDoctorWhoIsAnnouncedDrawnAndChosen() {
        Phone.toTitle();
        EarthFlightTest.finishedCards();
        MenuScreen.arrivalSeen = 1;
        MenuScreen.roomVisits = 2;
        MenuScreen.coins = 100;
        EarthFlightTest.toLab();
        EarthFlightTest.startFlight();
        EarthFlightTest.land();
        // 1 means unlocked; achievement i is saved at record byte 36 + i, here 37.
        assertEquals(1, MenuScreen.achievementFlags[1]);
        assertEquals(1, Phone.saved()[37]);

        // Lab, back, confirm: the main menu holds its first screen on the unlock popup until a key.
        roomToLab();
        // The right soft key opens the exit confirm (state 104), and the left soft key confirms
        // it, back to the main menu.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(104);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForState(3);
        Phone.frames(4);
        assertEquals(0, MenuScreen.screenState);
        assertTrue(MainMenuTest.screenText().contains("博士 可以从"));
        Phone.press(Phone.SELECT);
        // The key closing the popup moves the flag from 1 (unlocked) to 2 (announced).
        assertEquals(2, MenuScreen.achievementFlags[1]);

        // The capsule machine: with the doctor waiting, raw roll 46 is his capsule.
        EarthFlightTest.toLab();
        // The 2 reaches the record only when the lab is entered, not when the popup closes.
        assertEquals("seen, saved on entering the lab", 2, Phone.saved()[37]);
        EarthFlightTest.startFlight();
        EarthFlightTest.land();
        EarthRoomTest.toRoomMenu();
        EarthFlightTest.key(Phone.SELECT);
        EarthRoomTest.roll(46);
        EarthFlightTest.key(Phone.SELECT);
        // Drops the fixed roll so later draws are random again.
        DrawUtil.random = null;
        // 3 means handed out, which is what makes the doctor selectable.
        assertEquals(3, MenuScreen.achievementFlags[1]);
        assertEquals(3, Phone.saved()[37]);
        Phone.waitFor("card shown", () -> MainLogic.cardResultShown);
        assertTrue(MainMenuTest.screenText().contains("博士"));
        EarthFlightTest.key(Phone.SELECT);

        // The lab's character screen now takes slot 1.
        roomToLab();
        // Right until the card menu stands on entry 0, the character screen.
        while (GameFlow.menuId != 0) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        Phone.waitFor("character screen", () -> GameFlow.state == 2);
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameFlow.selectedCharacter);
        Phone.frames(2);
        Phone.press(Phone.SELECT);
        Phone.waitFor("tip card with the doctor", () -> GameFlow.state == 3);
        assertEquals(1, GameFlow.selectedCharacter);
    }

    @Test
    public void b_theOtherCheckedAchievementsUnlockAtTheirCounts() {
        // Achievement 4 (the cat) counts game overs, 7 (the senior) counts capsule draws.
        MenuScreen.capsuleDrawCount = 0;
        // Nineteen draws leave achievement 7 locked; the twentieth sets it.
        for (int i = 1; i < 20; i++) {
            MainLogic.grantItem(1);
        }
        assertEquals(0, MenuScreen.achievementFlags[7]);
        MainLogic.grantItem(1);
        assertEquals(1, MenuScreen.achievementFlags[7]);

        MenuScreen.gameOverCount = 0;
        // Ninety-nine checks leave achievement 4 locked; the hundredth sets it.
        for (int i = 1; i < 100; i++) {
            MenuScreen.checkAchievement(4);
        }
        assertEquals(0, MenuScreen.achievementFlags[4]);
        MenuScreen.checkAchievement(4);
        assertEquals(1, MenuScreen.achievementFlags[4]);
        byte[] record = Phone.saved();
        assertEquals(1, record[36 + 4]);
        assertEquals(1, record[36 + 7]);
    }
}
