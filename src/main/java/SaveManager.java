import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps one saved game in the first record of the "kingdom" store (MenuScreen.hasSavedGame looks
 * for any record there). save() writes the running game over the previous save; load() puts it
 * back into the GameScreen that showGame has just created, before reloadScene rebuilds the scene
 * from it. Any failure is printed and leaves the store or the game as far as it got.
 */
public class SaveManager {

	/** The codes of the item lists, as GameScreen.getItemList takes them. */
	static final int[] LISTS = {0, 2, 4, 6, 8, 10, 12, 14, 20, 50};

	GameCanvas canvas;

	public SaveManager(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public void save() {
		GameScreen game = (GameScreen) canvas.currentScene;
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The whole save is built in memory before the store opens, so an error while writing
			// the game leaves the old record as it was.
			writeGame(game, out);
			out.close();
			byte[] data = bytes.toByteArray();

			rs = RecordStore.openRecordStore("kingdom", true);
			// The enumeration order does not matter while the store holds a single record.
			RecordEnumeration records = rs.enumerateRecords(null, null, false);
			// Overwrites the saved game when there is one, so the store never holds more than one.
			if (records.hasNextElement()) {
				rs.setRecord(records.nextRecordId(), data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			records.destroy();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		// Runs after success and failure alike; close ignores its own errors.
		close(rs);
	}

	public void load() {
		GameScreen game = (GameScreen) canvas.currentScene;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("kingdom", true);
			RecordEnumeration records = rs.enumerateRecords(null, null, false);
			// An empty store leaves the game just as showGame made it.
			if (records.hasNextElement()) {
				byte[] data = records.nextRecord();
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				readGame(game, in);
				in.close();
			}
			records.destroy();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		close(rs);
	}

	void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The scene and the hero's place, coins and map point, the hero, then the quest, flag and
	 * record lists, the item lists (the ten lists GameScreen.getItemList names) and last the
	 * equipment, as places in those lists.
	 */
	void writeGame(GameScreen game, DataOutputStream out) throws IOException {
		MagicPlayer p = game.hero;
		// The layout carries no version mark. readGame must read the same fields in the same
		// order, and any change here makes older saves read wrongly.
		out.writeInt(game.currentSceneId);
		out.writeInt(p.posX);
		out.writeInt(p.posY);
		out.writeInt(p.direction);
		// coins is saved as a long, eight bytes.
		out.writeLong(game.coins);
		out.writeInt(game.battleState);

		out.writeInt(p.level);
		out.writeInt(p.expAccum);
		out.writeInt(p.expToNextLevel);
		out.writeInt(p.attack);
		out.writeInt(p.defense);
		out.writeInt(p.agility);
		out.writeInt(p.maxHp);
		out.writeInt(p.maxHealth);
		out.writeInt(p.health);
		out.writeInt(p.pendingStatA);
		out.writeInt(p.pendingStatB);
		out.writeInt(p.pendingStatC);
		out.writeInt(p.spellIndex);
		out.writeInt(p.fireLevel);
		out.writeInt(p.fireExp);
		out.writeInt(p.fireExpNeeded);
		out.writeInt(p.iceLevel);
		out.writeInt(p.iceExp);
		out.writeInt(p.iceExpNeeded);
		out.writeInt(p.thunderLevel);
		out.writeInt(p.thunderExp);
		out.writeInt(p.thunderExpNeeded);

		writeEntries(game.activeQuests, out);
		writeEntries(game.events, out);
		writeStrings(game.flagList, out);
		writeStrings(game.consoleLog, out);

		for (int i = 0; i < LISTS.length; i++) {
			writeItems(game.getItemList(LISTS[i]), out);
		}

		// The slots come after the lists because they are stored as places in them; readGame needs
		// the lists back before it can resolve them.
		writeSlot(game, p.itemSlot1, out);
		writeSlot(game, p.itemSlot2, out);
		writeSlot(game, p.itemSlot3, out);
		writeSlot(game, p.itemSlot4, out);
		writeSlot(game, p.itemSlot5, out);
		writeSlot(game, p.itemSlot6, out);
	}

	/**
	 * Reads in the order writeGame writes. The hero is made as startNewGame makes it; once the
	 * equipment is back, its working stats are rebuilt from the saved ones and the equipment by
	 * recalcStats, and the saved health is put back.
	 */
	void readGame(GameScreen game, DataInputStream in) throws IOException {
		game.currentSceneId = in.readInt();
		game.cursorX = in.readInt();
		game.cursorY = in.readInt();
		// The saved position is read into the cursor first, since the hero is only created here.
		MagicPlayer p = new MagicPlayer(game, game.cursorX, game.cursorY, 0, 4, 1, 1, 100, 50, 50, 2);
		game.hero = p;
		p.direction = in.readInt();
		game.coins = in.readLong();
		game.battleState = in.readInt();

		p.level = in.readInt();
		p.expAccum = in.readInt();
		p.expToNextLevel = in.readInt();
		p.attack = in.readInt();
		p.defense = in.readInt();
		p.agility = in.readInt();
		p.maxHp = in.readInt();
		p.maxHealth = in.readInt();
		// Kept aside until recalcStats has run, so recalcStats cannot replace the saved value.
		int health = in.readInt();
		p.pendingStatA = in.readInt();
		p.pendingStatB = in.readInt();
		p.pendingStatC = in.readInt();
		p.spellIndex = in.readInt();
		p.fireLevel = in.readInt();
		p.fireExp = in.readInt();
		p.fireExpNeeded = in.readInt();
		p.iceLevel = in.readInt();
		p.iceExp = in.readInt();
		p.iceExpNeeded = in.readInt();
		p.thunderLevel = in.readInt();
		p.thunderExp = in.readInt();
		p.thunderExpNeeded = in.readInt();

		readEntries(game, game.activeQuests, in);
		readEntries(game, game.events, in);
		readStrings(game.flagList, in);
		readStrings(game.consoleLog, in);

		for (int i = 0; i < LISTS.length; i++) {
			readItems(game, game.getItemList(LISTS[i]), in);
		}

		p.itemSlot1 = readSlot(game, in);
		p.itemSlot2 = readSlot(game, in);
		p.itemSlot3 = readSlot(game, in);
		p.itemSlot4 = readSlot(game, in);
		p.itemSlot5 = readSlot(game, in);
		p.itemSlot6 = readSlot(game, in);
		p.recalcStats();
		p.health = health;
	}

	/** An item is its id (col), its count or durability (row) and its wear counter (pixelSize). */
	void writeItem(ActorUtil item, DataOutputStream out) throws IOException {
		// The flag lets a list keep a null entry, and readItem puts a null back in its place.
		out.writeBoolean(item != null);
		if (item != null) {
			out.writeInt(item.col);
			out.writeInt(item.row);
			out.writeInt(item.pixelSize);
		}
	}

	ActorUtil readItem(GameScreen game, DataInputStream in) throws IOException {
		if (!in.readBoolean()) {
			return null;
		}
		// Arguments are evaluated left to right, so the first int read, the one written from col,
		// becomes the first argument.
		ActorUtil item = new ActorUtil(game, in.readInt(), in.readInt());
		item.pixelSize = in.readInt();
		return item;
	}

	/**
	 * An equipped item is one of the bag's items (ItemScreen.isEquipped compares them by
	 * reference), so a slot is kept as its item's kind and place in the list of that kind; an
	 * empty slot is kind -1.
	 */
	void writeSlot(GameScreen game, ActorUtil item, DataOutputStream out) throws IOException {
		int kind = item == null ? -1 : ActorUtil.getCategory(item.col, game);
		out.writeInt(kind);
		if (kind >= 0) {
			// The item must be in its kind's list. indexOf gives -1 otherwise, and elementAt(-1)
			// throws on load, leaving the game partly read. ActorUtil.getCategory must give the
			// code that getItemList is called with.
			out.writeInt(game.getItemList(kind).indexOf(item));
		}
	}

	ActorUtil readSlot(GameScreen game, DataInputStream in) throws IOException {
		int kind = in.readInt();
		// Returns the very object held in the list, so the equipped item and the bag entry stay
		// one object.
		return kind < 0 ? null : (ActorUtil) game.getItemList(kind).elementAt(in.readInt());
	}

	void writeItems(Vector list, DataOutputStream out) throws IOException {
		out.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			writeItem((ActorUtil) list.elementAt(i), out);
		}
	}

	void readItems(GameScreen game, Vector list, DataInputStream in) throws IOException {
		// Cleared first, here and in readEntries and readStrings, so a load replaces the lists
		// rather than adding to them.
		list.removeAllElements();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			list.addElement(readItem(game, in));
		}
	}

	/** Quests and events: the TableEntry index with its active and dead marks. */
	void writeEntries(Vector list, DataOutputStream out) throws IOException {
		out.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			TableEntry entry = (TableEntry) list.elementAt(i);
			out.writeInt(entry.index);
			out.writeBoolean(entry.active);
			out.writeBoolean(entry.dead);
		}
	}

	void readEntries(GameScreen game, Vector list, DataInputStream in) throws IOException {
		list.removeAllElements();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			// Only the index and the active and dead marks come from the save; everything else
			// comes from the TableEntry constructor.
			TableEntry entry = new TableEntry(game, in.readInt());
			entry.active = in.readBoolean();
			entry.dead = in.readBoolean();
			list.addElement(entry);
		}
	}

	void writeStrings(Vector list, DataOutputStream out) throws IOException {
		out.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			// writeUTF fails on a string whose encoding exceeds 65535 bytes, which ends the save
			// before the store is touched.
			out.writeUTF((String) list.elementAt(i));
		}
	}

	void readStrings(Vector list, DataInputStream in) throws IOException {
		list.removeAllElements();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			list.addElement(in.readUTF());
		}
	}
}
