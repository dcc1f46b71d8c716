import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameScreen implements Drawable {
	int gameState;
	static int tileWidth = 16;
	static int tileHeight = 16;
	static String[] fields = null;
	boolean differCode = true;
	static Random rand = new Random();
	int scrollX = 0;
	static Image sharedImage = null;
	static Image sharedIconImage = null;
	Image mapImage = null;
	Image tileImage = null;
	Image panelImage = null;
	Image roleImage = null;
	Image effectImage = null;
	Sprite[] sprites;
	Vector dialogQueue1 = new Vector();
	Vector npcGroups = new Vector();
	Dialog dialog = null;
	MagicPlayer magicPlayer = null;
	int[][] mapWidth2t = null;
	Vector npcRoles = new Vector();
	Vector dialogQueue2 = new Vector();
	Vector monsterRoles = new Vector();
	Vector removeIds = new Vector();
	int selectedSummon = -1;
	Vector messageQueue = new Vector();
	Vector buddies = new Vector();
	Vector smallRoles = new Vector();

	public String getTextByUTF(String path) {
		String text = "";
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		byte[] buff = new byte[1024];

		try {
			InputStream in = this.getClass().getResourceAsStream(path);
			if (in != null) {
				int read;
				// Reads until end of stream. A missing resource leaves the result as an empty
				// string, and so does any read or decode failure after it is logged.
				while ((read = in.read(buff)) > 0) {
					dataStream.write(buff, 0, read);
				}

				byte[] bytes = byteStream.toByteArray();
				text = new String(bytes, "UTF-8");
				in.close();
			}

			dataStream.close();
			byteStream.close();
		} catch (Exception ex) {
			System.out.println(new StringBuffer()
					.append("getTextByUTF Error:")
					.append(ex.toString()).toString());
		}

		return text;
	}

	/**
	 * Scene text is scanned in fixed order: roles, role events, areas, area events, boxes. Events
	 * resolve their targets through findObject, so roles and areas must already be registered
	 * before their event blocks are parsed.
	 */
	void parseScene(String description) {
		if (description.indexOf("@unRelive", 0) != -1) {
			this.differCode = false;
		}

		int end;
		// Each loop resumes its search from the previous block's end marker, so blocks are
		// consumed in order and never overlap.
		for (int idx = description.indexOf("@roleStart", 0); idx != -1; idx = description
				.indexOf("@roleStart", end)) {
			end = description.indexOf("@roleEnd", idx);
			// The substring starts one past the marker's '@', so the unit text begins with
			// "roleStart"; later lookups skip it because they search for other tags. A start
			// marker with no matching end marker makes end -1, and substring then throws.
			this.parseUnit(description.substring(idx + 1, end));
		}

		for (int idx = description.indexOf("@roleEventStart", 0); idx != -1; idx = description
				.indexOf("@roleEventStart", end)) {
			end = description.indexOf("@roleEventEnd", idx);
			// Publisher type 0 makes findObject search the player and the sprites array; 50
			// searches the area list in dialogQueue1.
			this.parseEvent(description.substring(idx + 1, end), 0);
		}

		for (int idx = description.indexOf("@areaStart", 0); idx != -1; idx = description
				.indexOf("@areaStart", end)) {
			end = description.indexOf("@areaEnd", idx);
			this.parseArea(description.substring(idx + 1, end));
		}

		for (int idx = description.indexOf("@areaEventStart", 0); idx != -1; idx = description
				.indexOf("@areaEventStart", end)) {
			end = description.indexOf("@areaEventEnd", idx);
			this.parseEvent(description.substring(idx + 1, end), 50);
		}

		for (int idx = description.indexOf("@boxStart", 0); idx != -1; idx = description
				.indexOf("@boxStart", end)) {
			end = description.indexOf("@boxEnd", idx);
			this.parseBox(description.substring(idx + 1, end));
		}

	}

	void parseBox(String description) {
		// Every field is read as "@tag=value" ended by CRLF. A value is taken from just after the
		// first '=' following the tag up to the next "\r\n", so each value line must end in CRLF
		// or substring throws.
		int pos = description.indexOf("=", description.indexOf("@boxID", 0));
		int boxListener = Integer.parseInt(description.substring(pos + 1,
				description.indexOf("\r\n", pos)));
		// A box whose id is listed in monsterRoles is skipped entirely, so nothing is created for
		// it.
		if (this.containsId(boxListener)) {
			return;
		}

		pos = description.indexOf("=", description.indexOf("@item", 0));
		int itemType = Integer.parseInt(description.substring(pos + 1,
				description.indexOf("\r\n", pos)));
		pos = description.indexOf("=", description.indexOf("@type", 0));
		int state = Integer.parseInt(description.substring(pos + 1,
				description.indexOf("\r\n", pos)));
		pos = description.indexOf("=", description.indexOf("@x", 0));
		int x = Integer.parseInt(description.substring(pos + 1,
				description.indexOf("\r\n", pos)));
		pos = description.indexOf("=", description.indexOf("@y", 0));
		int y = Integer.parseInt(description.substring(pos + 1,
				description.indexOf("\r\n", pos)));
		// When "@level" is present, the fixed "@item" value is replaced by a pick from the
		// "@itype" value, the level and the shared random source, so "@itype" becomes required.
		int levelPos = description.indexOf("@level", 0);
		if (levelPos != -1) {
			pos = description.indexOf("=", levelPos);
			int level = Integer.parseInt(description.substring(pos + 1,
					description.indexOf("\r\n", pos)));
			pos = description.indexOf("=", description.indexOf("@itype", 0));
			itemType = ActorUtil.pickItem(Integer.parseInt(description.substring(pos + 1,
					description.indexOf("\r\n", pos))), level, rand, this);
		}

		// Tile coordinates become pixels, so tile (3, 5) lands at (48, 80) with 16-pixel tiles.
		Effect box = this.createObject(itemType, boxListener, x
				* tileWidth, y * tileHeight, -1, state);
		this.messageQueue.addElement(box);
	}

	ActorUtil createUnit(int type) {
		return new ActorUtil(this, type, ActorUtil.getOwner(type, this));
	}

	Effect createObject(int itemType, int id, int x, int y, int targetId,
			int state) {
		ActorUtil item = null;
		// A negative item type creates the object with a null item.
		if (itemType >= 0) {
			item = this.createUnit(itemType);
		}

		return new Effect(this, x, y, state, item, targetId, id);
	}

	boolean containsId(int id) {
		int count = this.monsterRoles.size();

		for (int i = 0; i < count; ++i) {
			// monsterRoles and removeIds hold decimal id strings, not Integers; each lookup parses
			// them again and throws on a non-numeric entry.
			if (Integer.parseInt((String) this.monsterRoles.elementAt(i)) == id) {
				return true;
			}
		}

		return false;
	}

	boolean hasTask(int taskId) {
		int count = this.npcRoles.size();

		for (int i = 0; i < count; ++i) {
			if (((TableEntry) this.npcRoles.elementAt(i)).index == taskId) {
				return true;
			}
		}

		int count2 = this.dialogQueue2.size();

		for (int i = 0; i < count2; ++i) {
			if (((TableEntry) this.dialogQueue2.elementAt(i)).index == taskId) {
				return true;
			}
		}

		return false;
	}

	void parseEvent(String description, int publisherType) {
		int start = description.indexOf("@id", 0);
		if (start != -1) {
			int pos = description.indexOf("=", start);
			int objectId = Integer.parseInt(description.substring(pos + 1,
					description.indexOf("\r\n", pos)));
			// An event or area whose "noTaskID" names a task already present in npcRoles or
			// dialogQueue2 is skipped completely.
			int taskPos = description.indexOf("noTaskID", 0);
			if (taskPos != -1) {
				pos = description.indexOf("=", taskPos);
				if (this.hasTask(Integer.parseInt(description.substring(pos + 1,
						description.indexOf("\r\n", pos))))) {
					return;
				}
			}

			// The target is not checked for null. An unknown object id makes addEntry or setFrames
			// throw.
			Sprite target = this.findObject(objectId, publisherType);
			int blockStart = description.indexOf("@beS", 0);
			Vector entry = null;

			while (blockStart != -1) {
				int blockEnd = description.indexOf("@beE", blockStart);
				String applier = description.substring(blockStart, blockEnd);
				pos = description.indexOf("=",
						description.indexOf("@beid", blockStart));
				int eventId = Integer.parseInt(description.substring(pos + 1,
						description.indexOf("\r\n", pos)));
				// Blocks whose id is in removeIds are skipped, but the scan still advances past
				// them.
				if (!this.isRemoved(eventId)) {
					entry = this.parseEventBody(applier, target, eventId);
				}

				blockStart = description.indexOf("@beS", blockEnd);
				if (entry != null && entry.size() > 0) {
					target.addEntry(entry);
				}

				// entry is reset so that a skipped block cannot re-add the previous block's
				// entries.
				entry = null;
			}

			// The target starts on the first entry list whose event id is not removed, or null if
			// there is none.
			target.setFrames(this.findPendingEntry(target.entries));
		}

	}

	Vector findPendingEntry(Vector entries) {
		if (entries != null && entries.size() > 0) {
			int entryCount = entries.size();

			for (int i = 0; i < entryCount; ++i) {
				Vector entry = (Vector) entries.elementAt(i);
				// Each entry list begins with the event id string; see parseEventBody.
				if(entry!= null && entry.size()>0){
					if (!this.isRemoved(Integer.parseInt((String) entry
							.elementAt(0)))) {
						return entry;
					}
				}
				else{
					// An empty or null entry stops the search and returns null, even if later
					// entries would qualify.
					return null;
				}
			}
		}

		return null;
	}

	boolean isRemoved(int id) {
		int count = this.removeIds.size();

		for (int i = 0; i < count; ++i) {
			if (id == Integer.parseInt((String) this.removeIds.elementAt(i))) {
				return true;
			}
		}

		return false;
	}

	void parseArea(String description) {
		int startPos = 0;
		int endPos = 0;
		int width = 0;
		int height = 0;
		int pos = description.indexOf("=",
				description.indexOf("@objID", 0));
		int actorId = Integer.parseInt(description.substring(pos + 1,
				description.indexOf("\r\n", pos)));
		int idx = description.indexOf("@id", 0);
		if (idx != -1) {
			pos = description.indexOf("=", idx);
			int eventId = Integer.parseInt(description.substring(pos + 1,
					description.indexOf("\r\n", pos)));
			int attr = description.indexOf("noTaskID", 0);
			if (attr != -1) {
				pos = description.indexOf("=", attr);
				int taskId = Integer.parseInt(description.substring(pos + 1,
						description.indexOf("\r\n", pos)));
				if (this.hasTask(taskId)) {
					return;
				}
			}

			// Optional fields default to 0 or "" when their tag is absent. "@x" and "@y" are tile
			// positions, and width and height are in tiles.
			pos = description.indexOf("@x", 0);
			if (pos != -1) {
				pos = description.indexOf("=", pos);
				startPos = Integer.parseInt(description.substring(pos + 1,
						description.indexOf("\r\n", pos)));
			}

			pos = description.indexOf("@y", 0);
			if (pos != -1) {
				pos = description.indexOf("=", pos);
				endPos = Integer.parseInt(description.substring(pos + 1,
						description.indexOf("\r\n", pos)));
			}

			pos = description.indexOf("@width", 0);
			if (pos != -1) {
				pos = description.indexOf("=", pos);
				width = Integer.parseInt(description.substring(pos + 1,
						description.indexOf("\r\n", pos)));
			}

			pos = description.indexOf("@height", 0);
			if (pos != -1) {
				pos = description.indexOf("=", pos);
				height = Integer.parseInt(description.substring(pos + 1,
						description.indexOf("\r\n", pos)));
			}

			pos = description.indexOf("@dir", 0);
			String direction = "";
			if (pos != -1) {
				pos = description.indexOf("=", pos);
				direction = description.substring(pos + 1,
						description.indexOf("\r\n", pos));
			}

			TextSprite area = new TextSprite(this, startPos * tileWidth,
					endPos * tileHeight, width * tileWidth, height * tileHeight,
					actorId, eventId, 50, direction);
			this.dialogQueue1.addElement(area);
		}

	}

	void parseUnit(String description) {
		int startPos = 0;
		int endPos = 0;
		int pos = description.indexOf("=",
				description.indexOf("@objID", 0));
		int actorId = Integer.parseInt(description.substring(pos + 1,
				description.indexOf("\r\n", pos)));
		int idx = description.indexOf("@id", 0);
		if (idx != -1) {
			pos = description.indexOf("=", idx);
			int eventId = Integer.parseInt(description.substring(pos + 1,
					description.indexOf("\r\n", pos)));
			idx = description.indexOf("@x", 0);
			if (idx != -1) {
				pos = description.indexOf("=", idx);
				startPos = Integer.parseInt(description.substring(pos + 1,
						description.indexOf("\r\n", pos)));
			}

			idx = description.indexOf("@y", 0);
			if (idx != -1) {
				pos = description.indexOf("=", idx);
				endPos = Integer.parseInt(description.substring(pos + 1,
						description.indexOf("\r\n", pos)));
			}

			ReadyState sprite = null;
			// Typed roles read their fields in a fixed order, each ended by '|' and the last by
			// CRLF. Every search starts after the previous '|', so the order state, rate, speed,
			// life, attack, defend is required.
			idx = description.indexOf("@type=", 0);
			if (idx != -1) {
				pos = description.indexOf("=", idx);
				int bar = description.indexOf("|", pos);
				String type = description.substring(pos + 1, bar);
				pos = description.indexOf("=",
						description.indexOf("@state", bar));
				bar = description.indexOf("|", pos);
				String stateText = description.substring(pos + 1, bar);
				int state = 1;
				// the state value is read but not applied; typed roles always start in state 1
				if (stateText != null && !stateText.equals("")) {
				}

				pos = description.indexOf("=",
						description.indexOf("@rate", bar));
				bar = description.indexOf("|", pos);
				String rateText = description.substring(pos + 1, bar);
				int rate = 10;
				// An empty rate falls back to 10. Empty speed, life, attack or defend values throw
				// instead.
				if (rateText != null && !rateText.equals("")) {
					rate = Integer.parseInt(rateText);
				}

				pos = description.indexOf("=",
						description.indexOf("@speed", bar));
				bar = description.indexOf("|", pos);
				int speed = Integer.parseInt(description.substring(pos + 1,
						bar));
				pos = description.indexOf("=",
						description.indexOf("@life", bar));
				bar = description.indexOf("|", pos);
				int life = Integer.parseInt(description.substring(pos + 1,
						bar));
				pos = description.indexOf("=",
						description.indexOf("@attack", bar));
				bar = description.indexOf("|", pos);
				int attack = Integer.parseInt(description.substring(pos + 1, bar));
				pos = description.indexOf("=",
						description.indexOf("@defend", bar));
				int defend = Integer.parseInt(description.substring(pos + 1,
						description.indexOf("\r\n", pos)));
				// An unrecognised type leaves sprite null, and the direction assignment below then
				// throws.
				if (type.equals("soldier")) {
					sprite = new SoldierEnemy(this,
							startPos * tileWidth, endPos * tileHeight, state,
							speed, actorId, eventId, life, attack, defend, 3,
							rate);
				} else if (type.equals("sworder")) {
					sprite = new ChaseEnemy(this, startPos
							* tileWidth, endPos * tileHeight, state, speed,
							actorId, eventId, life, attack, defend, 4, rate);
				} else if (type.equals("small")) {
					sprite = new MovingSprite(this, startPos
							* tileWidth, endPos * tileHeight, state, speed,
							actorId, eventId, life, attack, defend, 5, rate);
				} else if (type.equals("magic")) {
					sprite = new Enemy(this, startPos * tileWidth, endPos
							* tileHeight, state, speed, actorId, eventId, life,
							attack, defend, 6, rate);
				} else if (type.equals("king")) {
					sprite = new SearchEnemy(this, startPos
							* tileWidth, endPos * tileHeight, state, speed,
							actorId, eventId, life, attack, defend, 7, rate);
				}
			} else {
				sprite = new ReadyState(this, startPos * tileWidth, endPos
						* tileHeight, 0, 4, actorId, eventId, 1);
			}

			// "@walk" overrides speed and sets state 1 with a period. The period value is the text
			// after the first '=' following the speed's '|'.
			idx = description.indexOf("@walk", 0);
			if (idx != -1) {
				pos = description.indexOf("=",
						description.indexOf("@speed", idx));
				int bar = description.indexOf("|", pos);
				sprite.speed = Integer.parseInt(description.substring(pos + 1, bar));
				pos = description.indexOf("=", bar);
				int period = Integer.parseInt(description.substring(pos + 1,
						description.indexOf("\r\n", pos)));
				sprite.state = 1;
				sprite.period = period;
			}

			idx = description.indexOf("@dir", 0);
			if (idx != -1) {
				pos = description.indexOf("=", idx);
				String direction = description.substring(pos + 1,
						description.indexOf("\r\n", pos));
				if (direction.equals("UP")) {
					sprite.direction = 0;
				} else if (direction.equals("DOWN")) {
					sprite.direction = 1;
				} else if (direction.equals("LEFT")) {
					sprite.direction = 2;
				} else if (direction.equals("RIGHT")) {
					sprite.direction = 3;
				}
			} else {
				// With no "@dir" tag, the role faces a random one of the four directions, 0 to 3.
				sprite.direction = GameMidlet.nextRandom(rand, 4);
			}

			this.getPositions(actorId, sprite);
			// addObject ignores a sprite whose height matches one already in the array, so the
			// first role with an id wins.
			this.sprites = this.addObject(this.sprites, sprite);
		}

	}

	Sprite findObject(int objectId, int objectType) {
		if (objectType == 0) {
			if (objectId == 1) {
				return this.magicPlayer;
			}
			if (this.sprites == null || this.sprites.length <= 0) {
				return null;
			}
			for (int i = 0; i < this.sprites.length; ++i) {
				Sprite obj = this.sprites[i];
				// Objects are matched on their height field, which holds the id here. Id 1 always
				// resolves to the magic player.
				if (obj.height == objectId) {
					return obj;
				}
			}
		} else if (objectType == 50) {
			int count = this.dialogQueue1.size();

			for (int i = 0; i < count; ++i) {
				Sprite obj = (Sprite) this.dialogQueue1.elementAt(i);
				if (obj.height == objectId) {
					return obj;
				}
			}
		}

		return null;
	}

	Sprite[] addObject(Sprite[] objectList, Sprite obj) {
		// The array grows by one copy on each add. That costs O(n) per add, which is acceptable
		// for the small scene lists.
		if (objectList != null && objectList.length > 0) {
			for (int i = 0; i < objectList.length; ++i) {
				if (objectList[i].height == obj.height) {
					return objectList;
				}
			}
		}

		int count = 0;
		if (objectList != null && objectList.length > 0) {
			count = objectList.length;
			++count;
			Sprite[] newList = new Sprite[count];
			newList[count - 1] = obj;

			for (int i = 0; i < count - 1; ++i) {
				newList[i] = objectList[i];
			}

			return newList;
		} else {
			count = 1;
			Sprite[] newList = new Sprite[count];
			newList[count - 1] = obj;
			return newList;
		}
	}

	void parseEventActions(String description, Vector targetList, Sprite target) {
		Dialog dialog = null;
		int endPos = description.indexOf("@eid", 0);
		int idx = 0;
		Vector actions = new Vector();

		// Each action spans from one "@eid" to the next, and the last one runs to the end of the
		// text. Actions that parse to null are dropped.
		while (endPos != -1) {
			idx = description.indexOf("@eid", endPos + 1);
			if (idx == -1) {
				dialog = this.parseAction(
						description.substring(endPos, description.length()),
						target);
				if (dialog != null) {
					actions.addElement(dialog);
				}
				break;
			}

			dialog = this.parseAction(description.substring(endPos, idx), target);
			if (dialog != null) {
				actions.addElement(dialog);
			}

			endPos = description.indexOf("@eid", idx);
		}

		int dialogCount = actions.size();
		// A single action is passed on its own; two or more are passed as an array.
		if (dialogCount == 1) {
			this.addActionGroup(
					(Dialog) actions.elementAt(0), null,
					targetList);
		} else if (dialogCount > 1) {
			Dialog[] dialogs = new Dialog[dialogCount];
			actions.copyInto(dialogs);
			this.addActionGroup(null, dialogs,
					targetList);
		}

	}

	Vector parseEventBody(String description, Sprite obj, int eventId) {
		int autoPos = description.indexOf("@auto", 0);
		int start = description.indexOf("@eid", 0);
		Vector entry = new Vector();
		// The entry layout is index 0 for the event id string and index 1 for "1" when "@auto" is
		// present, else "0". Action groups follow from index 2.
		entry.addElement(new StringBuffer().append("").append(eventId).toString());
		if (autoPos != -1) {
			entry.addElement("1");
		} else {
			entry.addElement("0");
		}

		while (start != -1) {
			// Each "@eid" line up to CRLF is handled by parseEventActions, so a block's last line
			// must still end in CRLF.
			int idx = description.indexOf("\r\n", start);
			String text = description.substring(start, idx);
			this.parseEventActions(text, entry, obj);
			start = description.indexOf("@eid", idx);
		}

		return entry;
	}

}
