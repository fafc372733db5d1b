import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Earth room (state 7, MainLogic): the second visit's dialog, the capsule machine, the item list
 * and its sales, the third visit. Saved progress: cards finished, intro seen, one visit made,
 * 150 coins, item 5 three times and item 38 once.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EarthRoomTest {

    /** Makes every DrawUtil.randomInt draw take the raw roll r. */
    static void roll(final int r) {
        // Only nextInt() is fixed; any other Random method still gives real values.
        DrawUtil.random = new Random() {
            public int nextInt() {
                return r;
            }
        };
    }

    /** Selects until the room's menu (section 1: draw, item list, lab, back) is shown. */
    static void toRoomMenu() {
        while (!(GameFlow.dialogActive && GameFlow.textSection == 2)) {
            EarthFlightTest.key(Phone.SELECT);
        }
    }

    @Test
    public void a_visitsDialogsCapsuleMachineItemListAndSales() {
        Phone.toTitle();
        EarthFlightTest.finishedCards();
        MenuScreen.arrivalSeen = 1;
        MenuScreen.roomVisits = 1;
        MenuScreen.coins = 150;
        MenuScreen.itemStates[5] = 1;
        MenuScreen.itemCounts[5] = 3;
        MenuScreen.itemStates[38] = 1;
        MenuScreen.itemCounts[38] = 1;
        EarthFlightTest.toLab();
        EarthFlightTest.startFlight();
        EarthFlightTest.land();

        // Second visit: earthroom_2, then the capsule menu.
        assertEquals(7, GameCanvas.state);
        // The second visit is saved before its dialog plays.
        assertEquals(2, Phone.saved()[137]);
        assertEquals("earthroom_2.txt", GameCanvas.textFile);
        while (GameFlow.stage == 19) {
            EarthFlightTest.key(Phone.SELECT);
        }
        toRoomMenu();

        // A draw takes 100 coins; the (fixed) roll gives item 0, new, and it is saved.
        EarthFlightTest.key(Phone.SELECT);
        // Set between opening the draw and confirming it, so only this draw is fixed.
        roll(0);
        EarthFlightTest.key(Phone.SELECT);
        DrawUtil.random = new Random();
        // 150 - 100 = 50.
        assertEquals(50, MenuScreen.coins);
        assertTrue(MainLogic.machineRequested || MainLogic.machineRunning);
        byte[] record = Phone.saved();
        // Coins are an int at byte 32; item i keeps its state at 44 + 2i and its count at 45 + 2i.
        assertEquals(50, new ByteReader(record).readInt(32));
        assertEquals(1, record[44]);
        assertEquals(1, record[45]);
        Phone.waitFor("card shown", () -> MainLogic.cardResultShown);
        EarthFlightTest.key(Phone.SELECT);
        assertFalse(MainLogic.showingCard);

        // The item list: three owned items at a time, paged with down and up.
        EarthFlightTest.key(Phone.DOWN);
        EarthFlightTest.key(Phone.SELECT);
        assertTrue(MainLogic.itemListOpen);
        // Owned items fill the slots in id order; down shifts the view by one and wraps back to
        // item 0.
        assertArrayEquals(new int[] {0, 5, 38}, MainLogic.itemSlots);
        EarthFlightTest.key(Phone.DOWN);
        assertArrayEquals(new int[] {5, 38, 0}, MainLogic.itemSlots);
        EarthFlightTest.key(Phone.UP);
        assertArrayEquals(new int[] {0, 5, 38}, MainLogic.itemSlots);
        // A single copy can't be sold (popup 3); a duplicate sells for 30.
        EarthFlightTest.key(Phone.SELECT);
        assertEquals(3, MainLogic.popupType);
        EarthFlightTest.key(Phone.SELECT);
        // Down to item 5, select to close the list, then select to confirm selling one copy.
        EarthFlightTest.key(Phone.DOWN);
        EarthFlightTest.key(Phone.SELECT);
        assertFalse(MainLogic.itemListOpen);
        EarthFlightTest.key(Phone.SELECT);
        // 50 + 30 = 80.
        assertEquals(80, MenuScreen.coins);
        assertEquals(2, MenuScreen.itemCounts[5]);
        record = Phone.saved();
        assertEquals(80, new ByteReader(record).readInt(32));
        // Item 5's count sits at 45 + 2 * 5 = 55.
        assertEquals(2, record[45 + 2 * 5]);

        // Back to the lab (third entry), and in again: from the third visit the menu opens at once.
        toRoomMenu();
        EarthFlightTest.key(Phone.DOWN);
        EarthFlightTest.key(Phone.DOWN);
        EarthFlightTest.key(Phone.SELECT);
        Phone.waitForState(4);
        EarthFlightTest.startFlight();
        EarthFlightTest.land();
        assertEquals(3, MenuScreen.roomVisits);
        // From the third visit the room opens on the capsule menu (stage 20) with no dialog.
        assertEquals(20, GameFlow.stage);
        assertEquals(1, MainLogic.menuState);
        toRoomMenu();
        // 80 coins: the draw is refused with section 4.
        EarthFlightTest.key(Phone.SELECT);
        // 80 is under the 100 a draw costs, so nothing is taken.
        EarthFlightTest.key(Phone.SELECT);
        assertEquals(80, MenuScreen.coins);
        assertFalse(MainLogic.machineRequested || MainLogic.machineRunning);
        assertEquals(5, GameFlow.textSection);
    }

    @Test
    public void b_aDrawNeedsAHundredCoins() {
        // The draw entry, read with text section 3, as the room's menu sets it.
        MainLogic.menuCursor = 1;
        MenuScreen.coins = 99;
        GameFlow.textSection = 3;
        MainLogic.applyMenuChoice();
        // 99 is refused and no coins are taken.
        assertEquals(99, MenuScreen.coins);
        assertFalse(MainLogic.machineRequested || MainLogic.machineRunning);

        MenuScreen.coins = 100;
        GameFlow.textSection = 3;
        MainLogic.applyMenuChoice();
        // Exactly 100 is enough and leaves 0.
        assertEquals(0, MenuScreen.coins);
        assertTrue(MainLogic.machineRequested || MainLogic.machineRunning);
    }

    @Test
    public void c_rollsSkipTheIdsNeverDrawnAndGiveItemsCardsOrAWaitingCharacter() {
        // Item 7 and all cards start unowned, and the doctor waits (flag 1).
        MenuScreen.itemStates[7] = 0;
        MenuScreen.itemCounts[7] = 0;
        MenuScreen.skillCardCount = 0;
        MenuScreen.reliveCardCount = 0;
        MenuScreen.discountCardCount = 0;
        MenuScreen.achievementFlags[1] = 1;
        // Raw 6 passes id 6 (a room fixture): item 7, new, then again as a repeat.
        roll(6);
        MainLogic.grantItem(1);
        assertEquals(7, MainLogic.pendingItem);
        assertFalse(MainLogic.alreadyOwned);
        // A repeat draw only raises the count: 1 to 2.
        MainLogic.grantItem(1);
        assertTrue(MainLogic.alreadyOwned);
        assertEquals(2, MenuScreen.itemCounts[7]);
        // Past the 34 items come the card groups 41-44, 45-48 and 49-52.
        roll(34);
        MainLogic.grantItem(1);
        assertEquals(41, MainLogic.pendingItem);
        roll(38);
        MainLogic.grantItem(1);
        assertEquals(45, MainLogic.pendingItem);
        roll(42);
        MainLogic.grantItem(1);
        assertEquals(49, MainLogic.pendingItem);
        // One more place per unlocked character: raw 46 is the doctor, who becomes selectable.
        roll(46);
        MainLogic.grantItem(1);
        DrawUtil.random = new Random();
        assertEquals(53, MainLogic.pendingItem);
        assertEquals(3, MenuScreen.achievementFlags[1]);

        byte[] record = Phone.saved();
        assertEquals(1, record[44 + 2 * 7]);
        assertEquals(2, record[45 + 2 * 7]);
        // The three card counts are ints at bytes 20, 24 and 28.
        assertEquals(1, new ByteReader(record).readInt(20));
        assertEquals(1, new ByteReader(record).readInt(24));
        assertEquals(1, new ByteReader(record).readInt(28));
        assertEquals(3, record[37]);
    }

    @Test
    public void d_theCapsuleDrawTakesTheRolledPlaceAmongItemsCardsAndWaitingCharacters() {
        // All card groups are owned, so past the unowned items come the waiting characters.
        MainLogic.countOwned();
        // ownedCount includes the three card groups, so subtracting 3 leaves the owned items among
        // the 34.
        int unownedItems = 34 - (MainLogic.ownedCount - 3);
        // Flags 2 to 7 are cleared, so only the characters set here are waiting.
        for (int i = 2; i < 8; i++) {
            MenuScreen.achievementFlags[i] = 0;
        }
        MenuScreen.achievementFlags[2] = 1;
        // Raw equal to the unowned-item count is the first place past the items: the waiting
        // character 2, id 54.
        roll(unownedItems);
        MainLogic.grantItem(2);
        assertEquals("the one waiting character", 54, MainLogic.pendingItem);
        assertEquals(3, MenuScreen.achievementFlags[2]);

        // With two waiting, the first place is still the first unowned item.
        MenuScreen.achievementFlags[3] = 1;
        MenuScreen.achievementFlags[4] = 1;
        // Raw 0 is the first unowned item, here item 1 since item 0 is owned; the waiting
        // characters keep flag 1.
        roll(0);
        MainLogic.grantItem(2);
        DrawUtil.random = new Random();
        assertEquals(1, MainLogic.pendingItem);
        assertEquals(1, MenuScreen.itemStates[1]);
        assertEquals(1, MenuScreen.achievementFlags[3]);
        assertEquals(1, MenuScreen.achievementFlags[4]);
    }
}
