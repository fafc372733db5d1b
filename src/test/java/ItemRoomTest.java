import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The spaceship item room (state 8, MainScreen), reached from the lab's completed-cards view.
 * Saved progress: cards finished, zone 1's five items owned with item 1 placed, hat 34 placed in
 * zone 9, zone 1 marked new.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemRoomTest {

    /** Searches a zone with its digit key and waits until the search has played out. */
    static void search(char zone) {
        EarthFlightTest.key(zone);
        // menuStage 5 is reached once the search has played out.
        Phone.waitFor("search over", () -> MainScreen.menuStage == 5);
    }

    /** Picks the item at slot of zone in the item list, as select there does. */
    static void choose(int zone, int slot) {
        MainScreen.zoneIndex = zone;
        MainScreen.cursorRow = 0;
        MainScreen.cursorSlots[0][0] = slot;
        // cursorSlots[0][2] holds the item id: the zone's first id plus the slot, e.g. zone 4 slot
        // 1 is 12 + 1 = 13.
        MainScreen.cursorSlots[0][2] = MainScreen.ZONE_SLOT_OFFSETS[zone - 1] + slot;
        // Sets what select sets, then commits at once without going through the frame loop.
        MainScreen.selectPending = true;
        MainScreen.commitChoice();
    }

    @Test
    public void a_searchZonesPickAndPlaceItemsWearAHatAndGoBack() {
        Phone.toTitle();
        EarthFlightTest.finishedCards();
        for (int item = 0; item < 5; item++) {
            MenuScreen.itemStates[item] = 1;
            MenuScreen.itemCounts[item] = 1;
        }
        // State 2 is placed, 1 is owned but not placed.
        MenuScreen.itemStates[1] = 2;
        MenuScreen.itemStates[34] = 2;
        MenuScreen.itemCounts[34] = 1;
        MenuScreen.zoneNewFlags[0] = 1;
        EarthFlightTest.toLab();
        Phone.press(Phone.DOWN);
        // Down in the lab switches to the completed-cards view, whose select opens the item room.
        assertTrue(GameFlow.completedView);
        Phone.press(Phone.SELECT);
        Phone.waitForState(8);
        assertTrue("help first", MainScreen.dialogVisible);
        EarthFlightTest.key(Phone.SELECT);
        assertFalse(MainScreen.dialogVisible);

        // Searching zone 1 finds its placed item 1 (slot 2), whose event is line 0 of spaceship_item.
        search('1');
        assertEquals(2, MainScreen.chosenCandidate);
        assertTrue(GameFlow.dialogActive);
        assertEquals(21, GameFlow.stage);
        assertEquals("spaceship_item.txt", GameCanvas.textFile);
        assertEquals(1, GameFlow.textSection);

        // Zone picker, zone 1's list: two items a page, each with its item_zone_1 description.
        EarthFlightTest.key(Phone.SELECT);
        assertEquals(2, MainScreen.screenState);
        EarthFlightTest.key('1');
        assertEquals(3, MainScreen.screenState);
        assertEquals(5, MainScreen.itemCount);
        assertEquals("opening clears the zone's new mark", 0, MenuScreen.zoneNewFlags[0]);
        assertEquals("item_zone_1.txt", GameCanvas.textFile);
        String first = StageController.textLines[0];
        assertFalse(first.equals(""));
        assertNotEquals(first, StageController.textLines[3]);
        EarthFlightTest.key(Phone.RIGHT);
        // Right shows the next page, slots 2 and 3.
        assertEquals(2, MainScreen.cursorSlots[0][2]);
        assertEquals(3, MainScreen.cursorSlots[1][2]);
        assertNotEquals(first, StageController.textLines[0]);
        EarthFlightTest.key(Phone.LEFT);
        assertEquals(first, StageController.textLines[0]);

        // Placing item 0 takes item 1 out (zone 1 holds one); choosing it again removes it.
        EarthFlightTest.key(Phone.SELECT);
        Phone.waitFor("placed", () -> !MainScreen.selectPending);
        // Bytes 44 and 46 are the states of items 0 and 1 (44 + 2i).
        assertEquals(2, MenuScreen.itemStates[0]);
        assertEquals(1, MenuScreen.itemStates[1]);
        assertEquals(2, Phone.saved()[44]);
        assertEquals(1, Phone.saved()[46]);
        // Reopens zone 1's list, whose cursor is on item 0 again.
        EarthFlightTest.key('1');
        EarthFlightTest.key(Phone.SELECT);
        Phone.waitFor("removed", () -> !MainScreen.selectPending);
        assertEquals(1, MenuScreen.itemStates[0]);
        assertEquals(1, Phone.saved()[44]);

        // Zone 9: the hat placed there is found and put on the character.
        EarthFlightTest.key(Phone.SOFT_RIGHT);
        assertEquals(0, MainScreen.screenState);
        Object head = GameCanvas.headSprites;
        search('9');
        // headIndex 2 is hat 34; putting it on returns the item to state 1.
        assertEquals(2, MenuScreen.headIndex);
        assertEquals(1, MenuScreen.itemStates[34]);
        // Putting the hat on loads new head sprites.
        assertNotSame(head, GameCanvas.headSprites);

        EarthFlightTest.key(Phone.SOFT_RIGHT);
        Phone.waitForState(4);
        // headIndex is saved at record byte 2030.
        assertEquals(2, Phone.saved()[2030]);
    }

    @Test
    public void b_zoneRulesDecideWhatPlacingTakesOut() {
        // All 41 items owned and none placed, so each choose starts from a known state.
        for (int item = 0; item < 41; item++) {
            MenuScreen.itemStates[item] = 1;
        }
        // Zone 1 (items 0-4) holds one item; choosing a placed item takes it out.
        choose(1, 0);
        // Placing item 3 takes item 0 out.
        choose(1, 3);
        assertEquals(1, MenuScreen.itemStates[0]);
        assertEquals(2, MenuScreen.itemStates[3]);
        choose(1, 3);
        assertEquals(1, MenuScreen.itemStates[3]);

        // Zone 5 (16-20) holds any number.
        choose(5, 0);
        choose(5, 2);
        assertEquals(2, MenuScreen.itemStates[16]);
        assertEquals(2, MenuScreen.itemStates[18]);

        // Zone 4 (12-15): its first and last slot take out the whole zone, the middle two only 12 and 15.
        choose(4, 0);
        // Slot 3 (item 15) takes out item 12 along with the rest of the zone.
        choose(4, 3);
        assertEquals(1, MenuScreen.itemStates[12]);
        assertEquals(2, MenuScreen.itemStates[15]);
        // Item 14 takes out 15 but leaves 13 placed.
        choose(4, 1);
        choose(4, 2);
        assertEquals(1, MenuScreen.itemStates[15]);
        assertEquals(2, MenuScreen.itemStates[13]);
        assertEquals(2, MenuScreen.itemStates[14]);

        // Zone 7 (23-28, wallpapers and floors): one of each parity.
        choose(7, 0);
        choose(7, 1);
        choose(7, 2);
        assertEquals(1, MenuScreen.itemStates[23]);
        assertEquals(2, MenuScreen.itemStates[24]);
        assertEquals(2, MenuScreen.itemStates[25]);

        // Zone 9 (hats 33-40): the hat being worn (headIndex 2, item 34) can't be placed.
        MenuScreen.headIndex = 2;
        // Slot 1 is item 34, the hat being worn, so it stays at 1.
        choose(9, 1);
        assertEquals(1, MenuScreen.itemStates[34]);
        choose(9, 0);
        assertEquals(2, MenuScreen.itemStates[33]);

        byte[] record = Phone.saved();
        assertEquals(2, record[44 + 2 * 33]);
        assertEquals(2, record[44 + 2 * 25]);
    }
}
