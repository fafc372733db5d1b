/**
 * Stand-in for the online ranking/challenge server, which cannot be reached here. It holds the
 * values the menus read and write: the challenge being sent, the ranking tables (all empty) and
 * the result of the last operation. Nothing is ever sent: a send that the menus start by setting
 * MenuScreen.showNote is refused on the next tick. The class also holds the reader that
 * Julta.loadSettings uses for the saved record.
 */
public class ReaderHolder {

    /**
     * Starts null; Julta.loadSettings reads the saved record through it once it is set.
     */
    public static ByteReader reader = null;

    // The challenge being sent: category (score index), score, message and recipient number.
    public static byte   challengeCategory = 0;
    public static int    challengeScore    = 0;
    public static String challengeMessage  = "";
    public static String recipientNumber   = "";

    // Result of the last operation; with no server these stay 0.
    public static int overallRank = 0;
    public static int resultFlag  = 0;
    public static int coinsEarned = 0;

    // Ranking tables for the seven ranking pages, up to five rows each; all empty.
    public static int[]      ranks       = new int[7];
    public static int[]      rankOffsets = new int[7];
    public static int[]      rowCounts   = new int[7];
    public static String[][] rankNames   = new String[7][5];
    public static String[][] rankNumbers = new String[7][5];
    public static int[][]    rankScores  = new int[7][5];

    static {
        // Every name and number starts as an empty string rather than null, so the empty tables
        // can be read as text.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 5; j++) {
                rankNames[i][j]   = "";
                rankNumbers[i][j] = "";
            }
        }
    }

    // Drops the result of the operation that was pending when the user cancelled it or the
    // game was hidden.
    public static void reset() {
        // overallRank is left as it is; only the pending result and its coins are dropped.
        resultFlag  = 0;
        coinsEarned = 0;
    }

    // Runs once per frame. A pending send (showNote) ends at once as refused; on the challenge
    // number screen (menu screen 13) the menu's "cannot send to this number" box is shown.
    public static void tick() {
        if (MenuScreen.showNote) {
            // Cleared before anything else, so each send is refused exactly once.
            MenuScreen.showNote = false;
            MenuScreen.noteTick = 0;
            reset();
            // Only the challenge number screen of the main menu (state 3) gets the box; anywhere
            // else the send just ends.
            if (GameCanvas.state == 3 && MenuScreen.screenState == 13) {
                MenuScreen.inputOpen     = true;
                MenuScreen.numberEntered = true;
            }
        }
    }
}
