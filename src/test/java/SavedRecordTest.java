/*
 * Checks that the settings record survives a save and load, and that its bytes sit at fixed
 * offsets. The first test gives every listed static MenuScreen field a distinct value by
 * reflection, snapshots it, saves, zeroes the fields, loads and compares the text form of before
 * and after. The second test sets a few fields to known values, saves, and reads record 1 of the
 * "i_im" store directly. fill and make build the values, copy keeps snapshots apart from arrays
 * that fill rewrites in place, and describe makes arrays comparable by content.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The one 2048-byte record "i_im" that Julta.saveSettings writes and loadSettings reads back. */
public class SavedRecordTest {

    /** MenuScreen's saved fields in record order; extraMode is written but not read back. */
    private static final String[] FIELDS = {
        "scores", "skillCardCount", "reliveCardCount", "discountCardCount", "coins", "achievementFlags",
        "itemStates", "itemCounts", "bufferLength", "cardStates", "labProgress", "roomVisits", "volume",
        "difficultyIndex", "arrivalSeen", "playerName", "senderName", "receivedCount", "receivedIds",
        "receivedTitles", "receivedCategories", "receivedScores", "cardSenders", "receivedMessages", "archivedIds",
        "defeatedIds", "archiveCount", "defeatedIdCount", "failedCount", "failedNames", "failedCategories",
        "failedDays", "failedPoints", "failedStatus", "bestScore", "challengersBeaten", "clearCount", "headIndex",
        "zoneNewFlags", "freeDrawCount", "hitCount", "coinTotal", "gameOverCount", "capsuleDrawCount", "bonusFlag",
        "menuMode"
    };

    /**
     * Every persisted value, the progress ones among them (cardStates, labProgress, roomVisits, headIndex,
     * skillCardCount/reliveCardCount, coins, zoneNewFlags, arrivalSeen, freeDrawCount, reward bonusFlag, trial
     * starts menuMode, challengersBeaten, defeatedIds/defeatedIdCount), comes back.
     */
    @Test
    public void everySavedValueComesBackThroughLoadSettings() throws Exception {
        Phone.toTitle();
        for (int i = 0; i < FIELDS.length; i++) {
            // Seed i + 1 keeps every seed non-zero and different, so two fields swapped in the
            // record would not compare equal; scores (seed 1) gets element j = (40 + j) * 70001.
            fill(FIELDS[i], i + 1);
        }
        // Flag 0 is set to 3 on every load; volume and difficulty stay in range for the running loop.
        MenuScreen.achievementFlags[0] = 3;
        MenuScreen.volume = 3;
        MenuScreen.difficultyIndex = 2;
        // extraMode is not in FIELDS, so fill never clears it; the later check expects 0 after
        // loading even though 1 was saved.
        MenuScreen.extraMode = 1;
        Object[] saved = new Object[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            // fill rewrites arrays in place, so without a copy each snapshot would be the live
            // array and the comparison would always pass.
            saved[i] = copy(MenuScreen.class.getField(FIELDS[i]).get(null));
        }
        Julta.saveSettings();

        for (int i = 0; i < FIELDS.length; i++) {
            fill(FIELDS[i], 0);
        }
        Julta.loadSettings();

        for (int i = 0; i < FIELDS.length; i++) {
            Object loaded = MenuScreen.class.getField(FIELDS[i]).get(null);
            // describe compares arrays element by element, since assertEquals on two arrays
            // compares only identity.
            assertEquals(FIELDS[i], describe(saved[i]), describe(loaded));
        }
        assertEquals(0, MenuScreen.extraMode);
    }

    @Test
    public void recordIs2048BytesWithEachFieldAtItsFixedOffset() throws Exception {
        Phone.toTitle();
        // Stored little-endian, so record[0] holds the low byte 4.
        MenuScreen.scores[0] = 0x01020304;
        MenuScreen.skillCardCount = 7;
        MenuScreen.itemCounts[40] = 9;
        MenuScreen.cardStates[0] = 2;
        MenuScreen.difficultyIndex = 2;
        MenuScreen.playerName = "Tao";
        MenuScreen.receivedScores[1] = 555;
        MenuScreen.archiveCount = 4;
        MenuScreen.failedStatus[9] = 3;
        MenuScreen.bestScore = 300;
        MenuScreen.menuMode = 6;
        Julta.saveSettings();

        // false means the store must already exist from saveSettings; the settings live in record
        // id 1.
        RecordStore store = RecordStore.openRecordStore("i_im", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(2048, record.length);
        assertEquals(0x01020304, intAt(record, 0));
        assertEquals(4, record[0]);
        assertEquals(7, intAt(record, 20));
        assertEquals(9, record[44 + 81]);
        assertEquals(2, record[130]);
        assertEquals(2, record[139]);
        assertEquals("Tao", new String(record, 141, 3));
        // The byte after the three-byte name is expected to be zero.
        assertEquals(0, record[144]);
        assertEquals(555, intAt(record, 166 + 81 + 17));
        assertEquals(4, intAt(record, 1786));
        // Base 1798, plus entry 9 at a stride of 22 bytes, plus 21 inside the entry.
        assertEquals(3, record[1798 + 9 * 22 + 21]);
        assertEquals(300, intAt(record, 2018));
        assertEquals(6, record[2047]);
    }

    /**
     * Little-endian read; the top byte is left unmasked so its sign carries into the int, e.g.
     * bytes 04 03 02 01 give 0x01020304.
     */
    private static int intAt(byte[] b, int offset) {
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16 | b[offset + 3] << 24;
    }

    /** Gives the field, or each of its elements, a value made from seed; seed 0 clears it. */
    private static void fill(String name, int seed) throws Exception {
        Field field = MenuScreen.class.getField(name);
        Object value = field.get(null);
        if (value != null && value.getClass().isArray()) {
            // Each element gets seed * 40 + i, so elements of one array differ; seed 0 zeroes
            // every element.
            for (int i = 0; i < Array.getLength(value); i++) {
                Array.set(value, i, make(value.getClass().getComponentType(), seed == 0 ? 0 : seed * 40 + i));
            }
        } else {
            field.set(null, make(field.getType(), seed));
        }
    }

    private static Object make(Class<?> type, int n) {
        if (type == int.class) {
            // Multiplying by 70001 (0x11171) spreads even small seeds over three bytes, so a wrong
            // byte order shows up.
            return Integer.valueOf(n == 0 ? 0 : n * 70001);
        }
        if (type == byte.class) {
            // Truncates to a byte, e.g. 300 becomes 44; the save only has to round-trip it.
            return Byte.valueOf((byte) n);
        }
        return n == 0 ? "" : "s" + n;
    }

    private static Object copy(Object value) {
        if (value == null || !value.getClass().isArray()) {
            return value;
        }
        // A shallow copy is enough for int, byte and String elements, which the save cannot change
        // in place.
        Object copy = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
        System.arraycopy(value, 0, copy, 0, Array.getLength(value));
        return copy;
    }

    private static String describe(Object value) {
        if (value == null || !value.getClass().isArray()) {
            return String.valueOf(value);
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < Array.getLength(value); i++) {
            text.append(Array.get(value, i)).append(',');
        }
        return text.toString();
    }
}
