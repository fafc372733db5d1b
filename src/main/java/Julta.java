/*
 * Runs the game as a MIDlet and keeps its menu progress in a single fixed-layout record. The
 * constructor builds the canvas, and the first startApp loads the record before showing the canvas
 * and starting its thread. Text entry swaps the canvas for a TextBox chosen by
 * MenuScreen.screenState, and commandAction copies the typed text into static MenuScreen or
 * ReaderHolder fields before swapping back. saveSettings writes those shared static fields in one
 * fixed order to record 1 of the "i_im" store, and loadSettings must read them back in exactly
 * that order and at those widths.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Julta extends MIDlet implements CommandListener {

	/**
	 * Created once in the constructor; it is shown on first start and again after every text
	 * entry.
	 */
	private GameCanvas gameCanvas;
	public Display display;
	/**
	 * Static handle to the running MIDlet, assigned in the constructor.
	 */
	public static Julta instance;
	/**
	 * Holds the box that is currently open, so commandAction reads the text from the same box that
	 * openTextEntry created.
	 */
	private TextBox textBox;

	/**
	 * Set to false after the first startApp, so later calls (resumes after pauseApp) skip loading
	 * and thread start.
	 */
	private boolean firstStart = true;
	public static boolean hidden = false;
	/**
	 * Sized for the full settings record; the saved layout, each string at its fixed width, adds
	 * up to 2048 bytes.
	 */
	public static byte[] recordBuffer = new byte[2048];

	public Julta() {
		// Assigned before the GameCanvas is built, so the static handle is already set while the
		// canvas is being created.
		instance = this;

		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas(this);
	}

	public void startApp() {
		if (firstStart) {
			// Loading comes before setCurrent and startThread, so the canvas and its thread start
			// with the stored state already in place.
			Julta.loadSettings();
			display.setCurrent(gameCanvas);
			gameCanvas.startThread();
			GameCanvas.instance.onVisibilityChanged(true);
			firstStart = false;
		} else {
			// A resume only calls showNotify; onVisibilityChanged(true) is called on the first
			// start only.
			gameCanvas.showNotify();
		}
	}

	protected void destroyApp(boolean unconditional) {
		// Only the music player is stopped here; nothing is saved.
		MusicPlayer.stopPlayer();
	}

	/**
	 * Both this method and openChallengeEntry call the same method, which picks the box from
	 * MenuScreen.screenState.
	 */
	public void openRequestedEntry() {
		openTextEntry();
	}

	public void openChallengeEntry() {
		openTextEntry();
	}

	/**
	 * Opens the text entry of the menu's input screens: 11 the challenge text, 12 the sender's
	 * name, 13 the recipient's number, 21 the player's name. commandAction hands the text back.
	 */
	public void openTextEntry() {
		switch (MenuScreen.screenState) {
		// The second TextBox argument is the current value, so the box opens already filled; the
		// third is its maximum length (20 for the message and the number, 6 for the names).
		case 11: textBox = new TextBox("挑衅书内容", ReaderHolder.challengeMessage, 20, TextField.ANY); break;
		case 12: textBox = new TextBox("传送人的名字", MenuScreen.senderName, 6, TextField.ANY); break;
		// PHONENUMBER limits input to characters that can be dialled.
		case 13: textBox = new TextBox("接收人号码", ReaderHolder.recipientNumber, 20, TextField.PHONENUMBER); break;
		case 21: textBox = new TextBox("名字", MenuScreen.playerName, 6, TextField.ANY); break;
		// Any other state returns without changing the display, so the canvas stays current.
		default: return;
		}
		// Both commands share priority 1; commandAction branches on the command type, not on the
		// label.
		textBox.addCommand(new Command("确认", Command.OK, 1));
		textBox.addCommand(new Command("返回", Command.BACK, 1));
		textBox.setCommandListener(this);
		display.setCurrent(textBox);
	}

	/**
	 * OK stores the text and opens the screen's "1.是的 2.不可以" confirmation; back leaves the
	 * screen as the back key does.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.OK) {
			String text = textBox.getString();
			// Uses the same states as openTextEntry; an unexpected state stores nothing but still
			// sets inputOpen.
			switch (MenuScreen.screenState) {
			case 11: ReaderHolder.challengeMessage = text; break;
			case 12: MenuScreen.senderName = text; break;
			case 13: ReaderHolder.recipientNumber = text; break;
			case 21: MenuScreen.playerName = text; break;
			}
			MenuScreen.inputOpen = true;
		} else {
			MenuScreen.moveCursor(-8, 0, 0);
		}
		// Both branches hand the display back to the canvas.
		display.setCurrent(gameCanvas);
	}

	protected void pauseApp() {
		// Hides the canvas and reports it as invisible, the reverse of the first-start steps in
		// startApp.
		gameCanvas.hideNotify();
		GameCanvas.instance.onVisibilityChanged(false);
	}

	/**
	 * Each int takes 4 bytes and each string its stated width, so the offsets are fixed: scores
	 * fill bytes 0–19, the four card and coin counts fill 20–35, and the flags fill 36–43.
	 */
	public static void saveSettings() {
		ByteWriter writer = new ByteWriter();

		for (int i = 0; i < 5; i++) {
			writer.writeInt(MenuScreen.scores[i]);
		}

		writer.writeInt(MenuScreen.skillCardCount);
		writer.writeInt(MenuScreen.reliveCardCount);
		writer.writeInt(MenuScreen.discountCardCount);
		writer.writeInt(MenuScreen.coins);

		for (int i = 0; i < 8; i++) {
			writer.writeByte(MenuScreen.achievementFlags[i]);
		}

		// Each item is written as a state byte and then a count byte, so 41 items take 82 bytes,
		// starting at offset 44.
		for (int i = 0; i < 41; i++) {
			writer.writeByte(MenuScreen.itemStates[i]);
			writer.writeByte(MenuScreen.itemCounts[i]);
		}

		writer.writeInt(MenuScreen.bufferLength);

		for (int i = 0; i < 6; i++) {
			writer.writeByte(MenuScreen.cardStates[i]);
		}

		writer.writeByte(MenuScreen.labProgress);
		writer.writeByte(MenuScreen.roomVisits);
		writer.writeByte(MenuScreen.volume);
		writer.writeByte(MenuScreen.difficultyIndex);
		writer.writeByte(MenuScreen.arrivalSeen);
		writer.writeString(MenuScreen.playerName, 12);
		writer.writeString(MenuScreen.senderName, 12);
		writer.writeByte(MenuScreen.receivedCount);

		// Each entry spans 4+12+1+4+12+40+4+4 = 81 bytes; the loop starts at offset 166, so the 20
		// entries end at 1786.
		for (int i = 0; i < 20; i++) {
			writer.writeInt(MenuScreen.receivedIds[i]);
			writer.writeString(MenuScreen.receivedTitles[i], 12);
			writer.writeByte(MenuScreen.receivedCategories[i]);
			writer.writeInt(MenuScreen.receivedScores[i]);
			writer.writeString(MenuScreen.cardSenders[i], 12);
			writer.writeString(MenuScreen.receivedMessages[i], 40);
			writer.writeInt(MenuScreen.archivedIds[i]);
			writer.writeInt(MenuScreen.defeatedIds[i]);
		}

		writer.writeInt(MenuScreen.archiveCount);
		writer.writeInt(MenuScreen.defeatedIdCount);
		writer.writeInt(MenuScreen.failedCount);

		// Each failed entry spans 12+1+4+4+1 = 22 bytes, starting at offset 1798 and ending at
		// 2018.
		for (int i = 0; i < 10; i++) {
			writer.writeString(MenuScreen.failedNames[i], 12);
			writer.writeByte(MenuScreen.failedCategories[i]);
			writer.writeInt(MenuScreen.failedDays[i]);
			writer.writeInt(MenuScreen.failedPoints[i]);
			writer.writeByte(MenuScreen.failedStatus[i]);
		}

		writer.writeInt(MenuScreen.bestScore);
		writer.writeInt(MenuScreen.challengersBeaten);
		writer.writeInt(MenuScreen.clearCount);
		writer.writeByte(MenuScreen.headIndex);

		for (int i = 0; i < 9; i++) {
			writer.writeByte(MenuScreen.zoneNewFlags[i]);
		}

		writer.writeByte(MenuScreen.freeDrawCount);
		writer.writeByte(MenuScreen.hitCount);
		writer.writeByte(MenuScreen.coinTotal);
		writer.writeByte(MenuScreen.gameOverCount);
		writer.writeByte(MenuScreen.capsuleDrawCount);
		writer.writeByte(MenuScreen.bonusFlag);
		writer.writeByte(MenuScreen.extraMode);
		writer.writeByte(MenuScreen.menuMode);

		RecordStore recordStore = null;
		try {
			recordBuffer = writer.toByteArray();
			writer.reset();
			// Opened with create set to true, so the first save creates the store.
			recordStore = RecordStore.openRecordStore("i_im", true);

			// An empty store gets its first record (RMS numbers it 1); otherwise record 1 is
			// overwritten, so the store keeps a single record.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
			} else {
				recordStore.setRecord(1, recordBuffer, 0, recordBuffer.length);
			}

			recordStore.closeRecordStore();
		} catch (Exception ignored) {
			// A failed write still closes the store it opened.
			try {
				recordStore.closeRecordStore();
			} catch (Exception alsoIgnored) {
			}
		}

		writer = null;
		// recordBuffer is left null after each save; loadSettings fills it again with the record
		// it reads.
		recordBuffer = null;
	}

	public static void loadSettings() {
		int offset = 0;

		// Strings are reset to "" first, so if the store is missing or a read fails, these arrays
		// hold empty text rather than their earlier values.
		for (int i = 0; i < 20; i++) {
			MenuScreen.receivedIds[i] = 0;
			MenuScreen.receivedTitles[i] = "";
			MenuScreen.receivedCategories[i] = 0;
			MenuScreen.receivedScores[i] = 0;
			MenuScreen.cardSenders[i] = "";
			MenuScreen.receivedMessages[i] = "";
		}

		for (int i = 0; i < 10; i++) {
			MenuScreen.failedNames[i] = "";
		}

		// Fields are read in the order saveSettings writes them
		try {
			// With create set to false, a missing store throws; the catch then skips every read,
			// and the fields keep their current values.
			RecordStore recordStore = RecordStore.openRecordStore("i_im", false);
			recordBuffer = recordStore.getRecord(1);
			// The reader is kept in the static ReaderHolder.reader; each read takes an explicit
			// offset, and offset is advanced by hand after every call.
			ReaderHolder.reader = new ByteReader(recordBuffer);

			for (int j = 0; j < 5; j++) {
				MenuScreen.scores[j] = ReaderHolder.reader.readInt(offset);
				offset += 4;
			}

			MenuScreen.skillCardCount = ReaderHolder.reader.readInt(offset);
			offset += 4;
			MenuScreen.reliveCardCount = ReaderHolder.reader.readInt(offset);
			offset += 4;
			MenuScreen.discountCardCount = ReaderHolder.reader.readInt(offset);
			offset += 4;
			MenuScreen.coins = ReaderHolder.reader.readInt(offset);
			offset += 4;

			for (int i = 0; i < 8; i++) {
				MenuScreen.achievementFlags[i] = ReaderHolder.reader.byteAt(offset++);
			}

			for (int i = 0; i < 41; ++i) {
				MenuScreen.itemStates[i] = ReaderHolder.reader.byteAt(offset++);
				MenuScreen.itemCounts[i] = ReaderHolder.reader.byteAt(offset++);
			}

			MenuScreen.bufferLength = ReaderHolder.reader.readInt(offset);
			offset += 4;

			for (int i = 0; i < 6; i++) {
				MenuScreen.cardStates[i] = ReaderHolder.reader.byteAt(offset++);
			}

			MenuScreen.labProgress = ReaderHolder.reader.byteAt(offset++);
			MenuScreen.roomVisits = ReaderHolder.reader.byteAt(offset++);
			MenuScreen.volume = ReaderHolder.reader.byteAt(offset++);
			// The volume byte is also applied to the player.
			MusicPlayer.setVolume(MenuScreen.volume);
			MenuScreen.difficultyIndex = ReaderHolder.reader.byteAt(offset++);
			MenuScreen.arrivalSeen = ReaderHolder.reader.byteAt(offset++);
			MenuScreen.playerName = ReaderHolder.reader.readString(offset, 12);
			offset += 12;
			MenuScreen.senderName = ReaderHolder.reader.readString(offset, 12);
			offset += 12;
			// Read from offset 165, just before the 20 received entries that begin at 166.
			MenuScreen.receivedCount = ReaderHolder.reader.byteAt(offset++);

			for (int i = 0; i < 20; i++) {
				MenuScreen.receivedIds[i] = ReaderHolder.reader.readInt(offset);
				offset += 4;
				MenuScreen.receivedTitles[i] = ReaderHolder.reader.readString(offset, 12);
				offset += 12;
				MenuScreen.receivedCategories[i] = ReaderHolder.reader.byteAt(offset++);
				MenuScreen.receivedScores[i] = ReaderHolder.reader.readInt(offset);
				offset += 4;
				MenuScreen.cardSenders[i] = ReaderHolder.reader.readString(offset, 12);
				offset += 12;
				MenuScreen.receivedMessages[i] = ReaderHolder.reader.readString(offset, 40);
				offset += 40;
				MenuScreen.archivedIds[i] = ReaderHolder.reader.readInt(offset);
				offset += 4;
				MenuScreen.defeatedIds[i] = ReaderHolder.reader.readInt(offset);
				offset += 4;
			}

			MenuScreen.archiveCount = ReaderHolder.reader.readInt(offset);
			offset += 4;
			MenuScreen.defeatedIdCount = ReaderHolder.reader.readInt(offset);
			offset += 4;
			MenuScreen.failedCount = ReaderHolder.reader.readInt(offset);
			offset += 4;

			for (int i = 0; i < 10; i++) {
				MenuScreen.failedNames[i] = ReaderHolder.reader.readString(offset, 12);
				offset += 12;
				MenuScreen.failedCategories[i] = ReaderHolder.reader.byteAt(offset++);
				MenuScreen.failedDays[i] = ReaderHolder.reader.readInt(offset);
				offset += 4;
				MenuScreen.failedPoints[i] = ReaderHolder.reader.readInt(offset);
				offset += 4;
				MenuScreen.failedStatus[i] = ReaderHolder.reader.byteAt(offset++);
			}

			MenuScreen.bestScore = ReaderHolder.reader.readInt(offset);
			offset += 4;
			MenuScreen.challengersBeaten = ReaderHolder.reader.readInt(offset);
			offset += 4;
			MenuScreen.clearCount = ReaderHolder.reader.readInt(offset);
			offset += 4;
			MenuScreen.headIndex = ReaderHolder.reader.byteAt(offset++);

			for (int i = 0; i < 9; i++) {
				MenuScreen.zoneNewFlags[i] = ReaderHolder.reader.byteAt(offset++);
			}

			MenuScreen.freeDrawCount = ReaderHolder.reader.byteAt(offset++);
			MenuScreen.hitCount = ReaderHolder.reader.byteAt(offset++);
			MenuScreen.coinTotal = ReaderHolder.reader.byteAt(offset++);
			MenuScreen.gameOverCount = ReaderHolder.reader.byteAt(offset++);
			MenuScreen.capsuleDrawCount = ReaderHolder.reader.byteAt(offset++);
			MenuScreen.bonusFlag = ReaderHolder.reader.byteAt(offset++);
			// The stored extraMode byte is skipped and the mode reset
			MenuScreen.extraMode = 0;
			// Offset still moves past the skipped byte so that menuMode is read from its own
			// slot.
			++offset;
			MenuScreen.menuMode = ReaderHolder.reader.byteAt(offset++);
			recordStore.closeRecordStore();
		} catch (Exception ignored) {
		}

		// Runs whether the load succeeded or not, and saving right away writes a full record, so a
		// first launch creates the store from the current values.
		MenuScreen.achievementFlags[0] = 3;
		saveSettings();
	}

	public void openGameSite() {
		try {
			// platformRequest asks the device to open the address; any exception is only printed.
			platformRequest("http://portal.example/more/games");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
