import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen implements Drawable
{
	static GameScreen instance = null;
	static GameCanvas canvas = null;

	byte[][] baseTiles;
	byte[][] tileFlags;
	int mapCols;
	int mapRows;
	static int tileWidth = 16;
	static int tileHeight = 16;

	int battleState = 0;
	static int WHITE_COLOR = 0xFFFFFF;

	static String currentMessage = null;

	static int fadeRed = -1, currentPhase = -1, fadeBlue = -1;

	int collisionMode = 0;

	static String[] labels = null;

	static Random random = new Random();

	static int frameCounter = 0;
	int cursorX = 10;
	int cursorY = 10;

	static int	state = 0;
	int	lastCommand = -99;
	static Image arrowRight = null;
	static Image bannerImage2 = null;
	static Image arrowImage = null;
	Image frameImage = null;
	Image charImage = null;
	Image cornerImage = null;
	static Image cursorImage2 = null;
	Image imageState = null;
	Image imageMagic = null;
	Image bubbleImage = null;
	Image imageSelectBox = null;
	Image expImage = null;
	Image dustImage = null;
	Image coinImage = null;
	Vector messageLog = new Vector();
	Sprite[] sprites;
	Vector eventQueue = new Vector();
	Effect currentBattle = null;
	Vector activeDialogs = null;
	int nullCounter = 0;
	MagicPlayer hero = null;

	Image cursorImage = null;
	int[][] lastPath = null;
	Image frameImage05 = null;
	Image frameImage06 = null;

	int[][] blockedCells = null;
	int[][] tileMap = null;
	Image bigBallImage = null;
	int bannerY = 0;

	Vector events = new Vector();
	Vector consoleLog = new Vector();
	Vector sprites2 = null;
	String menuItems[] = null;
	int argIndex = 0;
	int selectedIndex = -1;
	Vector effects = new Vector(); 

	ItemScreen menuScreen = null;
	Vector buttons = new Vector();
	Vector nameList = new Vector();
	Vector dialogs = new Vector();

	void checkAttacks()
	{
		if (sprites == null || sprites.length <= 0)
			return;

		for (int ibgY=0; ibgY < sprites.length; ibgY++)
		{
			if (sprites[ibgY] == hero)
				continue;

			if (sprites[ibgY].group >= 3)
			{
				if (sprites[ibgY].group < 100)
				{
					if (((Actor)sprites[ibgY]).state == 7 ||
						((Actor)sprites[ibgY]).state == 6 ||
						((Actor)sprites[ibgY]).state == 9 ||
						((Actor)sprites[ibgY]).state == 8)
					{
						continue;
					}
				}
			}
			else
				continue;

			Sprite other = null;
			int[] otherDims = computeFrameSize(sprites[ibgY]);
			other = hero;
			int[] heroDims = computeFrameSize(other);
			int otherX = sprites[ibgY].posX;
			int otherY = sprites[ibgY].posY;
			if (sprites[ibgY].group < 100)
			{
				Actor monster1 = (Actor)sprites[ibgY];
				if (rectsOverlap(otherX, otherY, otherDims[0], otherDims[1], other.posX, other.posY + (getFrameHeight(hero) - heroDims[1]), heroDims[0], heroDims[1]))
				{
					monsterAttack(monster1, hero);

					return;
				}
			}
			else
			{
				Walker walker1 = (Walker)sprites[ibgY];
				Actor monster2 = walker1.owner;

				if (monster2.group >= 50 &&
					rectsOverlap(otherX, otherY, otherDims[0], otherDims[1], other.posX, other.posY+(getFrameHeight(hero)-heroDims[1]), heroDims[0], heroDims[1]))
				{
					monsterAttack(monster2, hero);

					return;
				}				
			}
		}
	}

	/**
	 * Returns 1 when the box x,y,w,h is blocked by a sprite or a tile and 0 when it is free; the
	 * collisionMode 1 and 3 checks may return other non-zero codes, and handleKey treats 99 as a
	 * hard stop with no sliding.
	 */
	int findBlocker(int x, int y, int w, int h, Sprite mover)
	{
		// Sprite-to-sprite checks run only for movers in group below 3 or at 100 and above; movers
		// in groups 3 to 99 are tested against tiles only.
		if(mover.group < 3 || mover.group >= 100)
		{
			if(sprites != null)
			{
				if(sprites.length > 0)
				{
					for (int i = 0; i < sprites.length; i ++)
					{
						// A group 2 mover is blocked only by sprites below group 3, so it passes
						// through everything from group 3 up.
						if(mover.group != 2 || sprites[i].group < 3)
						{
							if(sprites[i] != mover)
							{
								Sprite other = sprites[i];
								int ex = 0;
								int ey = 0;
								int[] dims = null;
								ex = other.posX;
								ey = other.posY;
								if(mover.group < 100)
								{
									dims = computeFrameSize(other);
								}
								else
								{
									// A walker ignores its own owner and sprites below group 3,
									// and it collides only when its owner is in group 2.
									if(((Walker)mover).owner == sprites[i] || sprites[i].group < 3 || ((Walker)mover).owner.group != 2)
										continue;
									// Sprites below group 100 are cast to Actor here, so any
									// sprite with group under 100 must be an Actor; actors in
									// states 6, 7 and 9 are skipped.
									if(sprites[i].group >= 100 || ((Actor)sprites[i]).state != 7 && ((Actor)sprites[i]).state != 6 && ((Actor)sprites[i]).state != 9)
									{
										dims = new int[2];
										dims [0] = getFrameWidth(other);
										dims [1] = getFrameHeight(other);
									}
									else
									{
										continue;
									}
								}
								// The box is aligned to the bottom-right corner of the other
								// sprite's frame, so a box smaller than the frame sits at the
								// frame's lower right.
								if(rectsOverlap(x, y, w, h, ex + (getFrameWidth(other) - dims[0]), ey + (getFrameHeight(other) - dims[1]), dims[0], dims[1]))
								{
									// A walker hitting a sprite in group 3 to 49 damages it before
									// the move is reported as blocked.
									if(mover.group >= 100 && sprites[i].group >= 3 && sprites[i].group < 50)
									{
										updateUnit((Actor)sprites[i], calcMonsterDamage(hero, (Actor)sprites[i]));
									}
									return 1;
								}
							}
						}
					}

				}
			}
		}
		int[][] cells = getTileCells(x, y, w, h);
		for(int i = 0; i < cells.length; i ++)
		{
			// Cells on the outer ring of the map, or outside it, always block, so movement keeps
			// one tile inside every edge.
			if(cells[i][0] < 1 || cells[i][0] >= mapCols - 1 || cells[i][1] < 1 || cells[i][1] >= mapRows - 1)
			{
				return 1;
			}
			// The flag layer is checked first with per-mode id thresholds; the base layer is
			// checked only if every cell passes here.
			byte tileId = tileFlags[cells[i][0]][cells[i][1]];
			switch (collisionMode)
			{
				case 0: // '\0'
				default:
					break;

				case 5: // '\005'
					if(tileId < 6)
						return 1;
					break;

				case 3: // '\003'
					if(tileId < 30)
						return 1;
					break;

				case 4: // '\004'
					if(tileId < 27 && tileId != 23 && tileId != 17 && tileId != 11 && tileId != 13)
						return 1;
					break;

				case 2: // '\002'
					if(tileId < 16)
						return 1;
					break;

				case 1: // '\001'
					if(tileId < 38 && tileId != 19 && tileId != 9 && tileId != 31)
						return 1;
					break;
			}
		}

		// The second pass repeats the bounds test so it is correct even if it is reached on its
		// own.
		for(int i = 0; i < cells.length; i ++)
		{
			if(cells[i][0] < 1 || cells[i][0] >= mapCols - 1 || cells[i][1] < 1 || cells[i][1] >= mapRows - 1)
			{
				return 1;
			}
			byte tileId = baseTiles[cells[i][0]][cells[i][1]];
			switch (collisionMode)
			{
				case 0: // '\0'
				default:
					break;

				case 5: // '\005'
					if(!isFreeKey(tileId))
						return 1;
					break;

				case 4: // '\004'
					if(!isWalkKey(tileId))
						return 1;
					break;

				case 1: // '\001'
				{
					int result = checkMoveBlocked(tileId, cells, i, mover);
					if(result != 0)
						return result;
					break;
				}

				case 2: // '\002'
					if(!isNavKey(tileId))
						return 1;
					break;

				case 3: // '\003'
				{
					int result = checkFallBlocked(tileId, cells, i, mover);
					if(result != 0)
						return result;
					break;
				}
			}
		}

		cells = (int[][])null;
		return 0;
	}
 
	/**
	 * Dirs 0 to 3 move up, down, left and right by speed pixels, and any other value tests the box
	 * in place; returns the findBlocker code for the moved box.
	 */
	int tryMove(int dir, int speed, int x, int y, Sprite mover)
	{
		int cursorX = x;
		int cursorY = y;
		switch(dir)
		{
			case 0: // '\0'
				cursorY -= speed;
				break;

			case 1: // '\001'
				cursorY += speed;
				break;

			case 2: // '\002'
				cursorX -= speed;
				break;

			case 3: // '\003'
				cursorX += speed;
				break;
		}
		int dims[] = computeFrameSize(mover);
		int newY;
		int newX;
		// Groups 100 to 109 are Walkers, and the cast below depends on that.
		if(mover.group == 100 || mover.group == 101 || mover.group == 102 || mover.group == 103 || mover.group == 104 || mover.group == 105 || mover.group == 106 || mover.group == 107 || mover.group == 108 || mover.group == 109)
		{
			// walkers centre their hit box; in states other than 2 and 3 width and height are swapped
			if(((Walker)mover).state == 2 || ((Walker)mover).state == 3)
			{
				newX = cursorX + (getFrameWidth(mover) - dims[0]) / 2;
				newY = cursorY + (getFrameHeight(mover) - dims[1]) / 2;
			}
			else
			{
				newX = cursorX + (getFrameHeight(mover) - dims[0]) / 2;
				newY = cursorY + (getFrameWidth(mover) - dims[1]) / 2;
			}
		}
		else
		{
			// Other sprites align their collision box to the bottom-right of the frame, as
			// findBlocker does for sprites it collides with.
			newX = (cursorX + (getFrameWidth(mover) - dims[0])) - 0;
			newY = (cursorY + (getFrameHeight(mover) - dims[1])) - 0;
		}
		return findBlocker(newX, newY, dims[0], dims[1], mover);
	}
 
	void handleKey(int key)
	{
		// Input is ignored while the hero is in state 5 with attacking set; resetInput sets that
		// flag.
		if(hero != null && hero.state == 5 && hero.attacking)
			return;
		int result = 0;
		int speed = 0;
		int speed2 = 0;
		switch(key)
		{
		
		case -1: // '\377'
		case 50: // '2'
			hero.facing = 0;
			result = tryMove(0, 4, hero.posX, hero.posY, hero);
			if (result == 99)
			{
				hero.blockedCount++;
				break;
			}
			if (result != 0)
			{
				// blocked: try to slide past the edge of the tile
				hero.blockedCount++;
				// After a blocked move, the same step is retried from the hero's column snapped to
				// a tile edge and then from the column under its right side, letting the hero
				// slide around corners.
				result = tryMove(0, 4, (hero.posX / tileWidth) * tileWidth, hero.posY, hero);
				if (result == 0)
				{
					// The field cursorX and cursorY are saved before the scroll call and the
					// change is applied to the hero, so the hero moves by however far the view
					// moved.
					speed = cursorX;
					speed2 = cursorY;
					scrollX(4);
					hero.posX -= speed - cursorX;
					hero.posY += cursorY - speed2;
					break;
				}
				result = tryMove(0, 4, ((hero.posX + getFrameWidth(hero)) / tileWidth) * tileWidth, hero.posY, hero);
				if (result == 0)
				{
					speed = cursorX;
					speed2 = cursorY;
					moveRight(4);
					hero.posX += cursorX - speed;
					hero.posY += cursorY - speed2;
				}
				break;
			}
			hero.blockedCount++;
			speed = cursorX;
			speed2 = cursorY;
			scrollY(4);
			hero.posX += speed - cursorX;
			hero.posY -= speed2 - cursorY;
			// The counter is reset past 1000 so it cannot grow without bound while the key is
			// held.
			if (hero.blockedCount > 1000)
				hero.blockedCount = 0;
			break;

		case -2: // '\376'
		case 56: // '8'
			hero.facing = 1;
			result = tryMove(1, 4, hero.posX, hero.posY, hero);
			if (result == 99)
			{
				hero.blockedCount++;
				break;
			}
			if (result != 0)
			{
				hero.blockedCount++;
				result = tryMove(1, 4, (hero.posX / tileWidth) * tileWidth, hero.posY, hero);
				if (result == 0)
				{
					speed = cursorX;
					speed2 = cursorY;
					scrollX(4);
					hero.posX -= speed - cursorX;
					hero.posY += cursorY - speed2;
					break;
				}
				result = tryMove(1, 4, ((hero.posX + getFrameWidth(hero)) / tileWidth) * tileWidth, hero.posY, hero);
				if (result == 0)
				{
					speed = cursorX;
					speed2 = cursorY;
					moveRight(4);
					hero.posX += cursorX - speed;
					hero.posY += cursorY - speed2;
				}
				break;
			}
			hero.blockedCount++;
			speed = cursorX;
			speed2 = cursorY;
			moveDown(4);
			hero.posX += speed - cursorX;
			hero.posY += cursorY - speed2;
			if (hero.blockedCount > 1000)
				hero.blockedCount = 0;
			break;

		case -3: // '\375'
		case 52: // '4'
		{
			hero.facing = 2;
			result = tryMove(2, 4, hero.posX, hero.posY, hero);
			if (result == 99)
			{
				hero.blockedCount++;
				break;
			}
			if (result != 0)
			{
				hero.blockedCount++;
				// Horizontal moves slide vertically: first from the row snapped to a tile edge,
				// then from the row under the bottom of the collision box.
				result = tryMove(2, 4, hero.posX, (hero.posY / tileHeight) * tileHeight, hero);
				if (result == 0)
				{
					speed = cursorX;
					speed2 = cursorY;
					scrollY(4);
					hero.posX += speed - cursorX;
					hero.posY -= speed2 - cursorY;
					break;
				}
				int dims[] = computeFrameSize(hero);
				result = tryMove(2, 4, hero.posX, ((hero.posY + dims[1]) / tileHeight) * tileHeight, hero);
				if (result == 0)
				{
					speed = cursorX;
					speed2 = cursorY;
					moveDown(4);
					hero.posX += speed - cursorX;
					hero.posY += cursorY - speed2;
				}
				break;
			}
			hero.blockedCount++;
			speed = cursorX;
			speed2 = cursorY;
			scrollX(4);
			hero.posX -= speed - cursorX;
			hero.posY += cursorY - speed2;
			if (hero.blockedCount > 1000)
				hero.blockedCount = 0;
			break;
		}

		case -4: // '\374'
		case 54: // '6'
		{
			hero.facing = 3;
			result = tryMove(3, 4, hero.posX, hero.posY, hero);
			if (result == 99)
			{
				hero.blockedCount++;
				break;
			}
			if (result != 0)
			{
				hero.blockedCount++;
				result = tryMove(3, 4, hero.posX, (hero.posY / tileHeight) * tileHeight, hero);
				if (result == 0)
				{
					speed = cursorX;
					speed2 = cursorY;
					scrollY(4);
					hero.posX += speed - cursorX;
					hero.posY -= speed2 - cursorY;
					break;
				}
				int dims[] = computeFrameSize(hero);
				result = tryMove(3, 4, hero.posX, ((hero.posY + dims[1]) / tileHeight) * tileHeight, hero);
				if (result == 0)
				{
					speed = cursorX;
					speed2 = cursorY;
					moveDown(4);
					hero.posX += speed - cursorX;
					hero.posY += cursorY - speed2;
				}
				break;
			}
			hero.blockedCount++;
			speed = cursorX;
			speed2 = cursorY;
			moveRight(4);
			hero.posX += cursorX - speed;
			hero.posY += cursorY - speed2;
			if (hero.blockedCount > 1000)
				hero.blockedCount = 0;
			break;
		}
		
		case -5: // '\373'
		case 53: // '5'
			// eventQueue is set when the field is created and is never cleared here, so the reward
			// and casting branches are reached only if it is set to null elsewhere.
			if (eventQueue != null)
			{
				startPendingTurn();
				resetInput(key);
			}
			else if (currentBattle != null)
			{
				grantReward(currentBattle);
				resetInput(key);
			}
			else
			{
				hero.beginCasting();
			}
			break;

		case -6: // '\372'
			enterMinigame();
			break;

		case -7: // '\371'
			ShopActions.markShopOpened(this);
			resetInput(0);
			break;

		case 49: // '1'
			enterMinigame();
			break;

		case 55: // '7'
			openDialogWithTimeout(null, battleState);
			break;
		case 48: //'0'
			if(hero !=null){
				hero.switchSpell();
			}
			resetInput(key);
			break;
		}
	}
 
	/**
	 * Gives the effect's target item to the hero's bag, or shows the nothing-found text when the
	 * target is null, then removes currentBattle and clears it; this always reads currentBattle,
	 * never the em argument.
	 */
	void grantReward(Effect em)
	{
		Item item = em.target;
		String text = "";
		if(item == null)
		{
			text = "\u4EC0\u4E48\u90FD\u6CA1\u6709";
		}
		else
		{
			text = (new StringBuffer()).append("得到 ").append(Item.getName(item.type, this)).append(" !").toString();
			Vector ble = bagOf(Item.getImage(item.type, this));
			ble.addElement(item);
			updateQuests(false, true, false);
		}
		queueText(text);
		// A maxLifetime of -1 means no value is logged to the console.
		if(currentBattle.maxLifetime != -1)
		{
			consoleLog.addElement((new StringBuffer()).append("").append(currentBattle.maxLifetime).toString());
		}
		effects.removeElement(currentBattle);
		currentBattle = null;
	}
 
	/**
	 * nullCounter is set to 2 before the next batch is read, so every press reads index 2 of the
	 * queue and then leaves the counter at 3.
	 */
	void startPendingTurn()
	{
		if (eventQueue == null || eventQueue.size() <= 0)
		{
			return;
		}
		nullCounter = 2;
		activeDialogs = nextPending();
		if (activeDialogs != null)
		{
			String rec = (new StringBuffer()).append(state).append("@0").toString();
			messageLog.addElement(rec);
			activateList(activeDialogs);
		}
	}
 
	void moveToNearest()
	{
		Mover mover = (Mover)findObject(2, 0);
		PathFinder finder = new PathFinder(this, mover);
		// The target is one tile right of the map's centre column, in the centre row.
		int[][] path = finder.findPath(mover.posX / tileWidth, mover.posY / tileHeight, mapCols / 2 + 1, mapRows / 2);
		finder = null;
		mover.setPath(path);
		if (mover.pathSteps != null && mover.pathSteps.size() > 0)
		{
			// each step is stored as "col&row"
			String cell = (String)mover.pathSteps.elementAt(0);
			mover.pathSteps.removeElementAt(0);
			int sp = cell.indexOf("&");
			String sx = cell.substring(0, sp);
			String sy = cell.substring(sp + 1, cell.length());
			mover.moveTo(Integer.parseInt(sx) * tileWidth, Integer.parseInt(sy) * tileHeight);
		}
	}
 
	/**
	 * Returns the batch at nullCounter and advances it; returns null once the counter reaches the
	 * queue size.
	 */
	Vector nextPending()
	{
		Vector _effects = null;
		if (eventQueue != null)
		{
			int count = eventQueue.size();
			if (nullCounter < count)
			{
				_effects = (Vector)eventQueue.elementAt(nullCounter);
				nullCounter++;
			}
		}
		return _effects;
	}
 
	/**
	 * Returns 0 or 1 when the vertical gap is larger and 2 or 3 otherwise; on a tie the horizontal
	 * result is used.
	 */
	int directionBetween(Sprite a, Sprite b)
	{
		if(Math.abs(a.posX - b.posX) < Math.abs(a.posY - b.posY))
		{
			if(b.posY - a.posY < 0)
				return 1;
			else
				return 0;
		}
		if(b.posX - a.posX < 0)
			return 3;
		else
			return 2;
	}
 
	void faceTarget(Mover mover)
	{
		if(mover == hero)
		{
			return;
		} else
		{
			mover.facing = directionBetween(hero, mover);
			return;
		}
	}
 
	void activateList(Vector eventList)
	{
		if(eventList == null)
		{
			return;
		}
		int count = eventList.size();
		for (int i = 0; i < count; i ++)
		{
			Dialog current = (Dialog)eventList.elementAt(i);
			current.shown = true;
			dispatchMessage(current);
		}
		return;
	}
 
	public void resetInput(int key)
	{
		lastCommand = -99;
		if (hero != null)
		{
			hero.blockedCount = 0;
			if (hero.state == 5)
			{
				hero.attacking = true;
			}
		}
	}
 
	static void drawMessage2(Graphics g)
	{
		if (currentMessage == null)
		{
			return;
		}
		int oldColor = g.getColor();
		int boxWidthLimit = canvas.getWidth();
		int m = GameCanvas.font.getHeight();
		if (labels == null)
		{
			// The wrapped lines are cached in the static labels field, so whoever changes
			// currentMessage must set labels to null for it to be wrapped again.
			labels = wrapText(currentMessage, boxWidthLimit - 30);
		}
		int totalTextHeight = labels.length * m;
		// Centres the box vertically; for example, on a 208-pixel screen with 3 lines of 12
		// pixels, boxY is (208 - 46) >> 1 = 81.
		int boxY = (canvas.getHeight() - (totalTextHeight + 10)) >> 1;
		int startY = boxY + 3;
		if(state == 8)
			drawFramedBox(g, 0, boxY, boxWidthLimit, totalTextHeight + 5, 100, 0, 0, 250, -1, -1, 5, 2, true);
		else
			drawFramedBox(g, 0, boxY, boxWidthLimit, totalTextHeight + 5, 0, 0, 100, -1, -1, 250, 5, 2, true);
		g.setColor(fadeRed, currentPhase, fadeBlue);
		for (int i = 0; i < labels.length; i++)
		{
			g.drawString(labels[i], (canvas.getWidth() - GameCanvas.font.stringWidth(labels[i])) >> 1, startY, 0);
			startY += m;
		}
	
		drawSoftKeys(g, true, true);
		g.setColor(oldColor);
	}
 
	void drawBackdrop(Graphics g)
	{
		int oldColor = g.getColor();
		if (GameMidlet.nextRandom(random, 2) == 0)
		{
			g.setColor(0, 0, 0);
		} else
		{
			g.setColor(255, 255, 255);
		}
		int rw = canvas.getWidth();
		int rh = canvas.getHeight() / 3 * 2;
		g.fillRect((canvas.getWidth() - rw) >> 1, (canvas.getHeight() - rh) >> 1, rw, rh);
		g.setColor(oldColor);
	}
 
	void drawOptionsMenu(Graphics g)
	{
		int boxWidthLimit = canvas.getWidth();
		int m = GameCanvas.font.getHeight();
		if (menuItems == null)
		{
			return;
		}
		if (labels == null)
		{
			if (currentMessage == null)
			{
				return;
			}
			labels = wrapText(currentMessage, boxWidthLimit - 10);
		}
		int textBlockHeight = labels.length * m + 10;
		int boxHeight = (5 + textBlockHeight) + menuItems.length * m;
		int boxX = (canvas.getWidth() - boxWidthLimit) >> 1;
		int startY = (canvas.getHeight() - boxHeight) >> 1;
		drawFramedBox(g, boxX, startY, boxWidthLimit, boxHeight, 0, 0, 100, -1, -1, 200, 3, 3, true);
		int cursor = startY;
		int oldColor = g.getColor();
		g.setColor(fadeRed, currentPhase, fadeBlue);
		cursor += 5;
		for (int i = 0; i < labels.length; i++)
		{
			g.drawString(labels[i], (canvas.getWidth() - GameCanvas.font.stringWidth(labels[i])) >> 1, cursor, 0);
			cursor += m;
		}
		cursor += 5;
		for (int i = 0; i < menuItems.length; i++)
		{
			// The item is centred as if it were 20 pixels narrower, which leaves room for the
			// 20-pixel cursor on its left.
			int itemX = (canvas.getWidth() - (GameCanvas.font.stringWidth(menuItems[i]) - 20)) >> 1;
			g.drawString(menuItems[i], itemX, cursor, 0);
			if (i == argIndex)
			{
				// Adding frameCounter / 3 % 2 moves the cursor by one pixel every three frames.
				g.drawImage(cursorImage2, (itemX - 20) + (frameCounter / 3 % 2), cursor, 0);
			}
			cursor += m;
		}
		g.setColor(oldColor);
	}
 
	void drawHitBoxes(Graphics g)
	{
		int count = sprites2.size();
		for(int i = 0; i < count; i ++)
		{
			// Each entry is an int array: x, y, width and height at 0 to 3, and index 5 chooses
			// blue for 0 and yellow otherwise.
			int data[] = (int[])sprites2.elementAt(i);
			if(data[5] == 0)
			{
				g.setColor(0, 0, 255);
			} else
			{
				g.setColor(255, 255, 0);
			}
			g.fillRect(data[0], data[1], data[2], data[3]);
		}
	}
 
	void drawProgress(Graphics g)
	{
		int w = canvas.getWidth();
		int h = bannerY;
		// The box grows with bannerY until it reaches 70 pixels, and the hit boxes are drawn only
		// once it is fully open.
		if(h > 70)
			h = 70;
		drawFramedBox(g, 0, (canvas.getHeight() - h) >> 1, w, h, 0, 0, 0, 255, 255, 255, 4, 2, false);
		if(bannerY >= 70)
			drawHitBoxes(g);
	}
 
	void drawHud(Graphics g, int x, int y)
	{
		int baseX = x;
		int baseY = y;
		// The icon is drawn only on screens wider than 128 pixels, and when it is, the rest of the
		// HUD moves 25 pixels to the right.
		if(canvas.getWidth() > 128)
		{
			drawIcon(g, baseX, baseY, 0);
			baseX += 25;
		}
		if(hero != null)
			drawRegion(g, imageState, baseX + 1, baseY + 11, 51, 24, hero.actionCount, 14);
		drawRegion(g, imageState, baseX, baseY, 0, 24, 51, 27);
		// low health makes the bar blink
		if(hero.health < hero.maxHealth / 3)
		{
			if(frameCounter / 3 % 2 == 0)
				drawBar(g, baseX + 4, baseY + 10, hero.health, hero.maxHealth);
		} else
		{
			drawBar(g, baseX + 4, baseY + 10, hero.health, hero.maxHealth);
		}
		drawRegion(g, imageState, canvas.getWidth() - 72, baseY, 32, 0, 72, 24);
		int mx = canvas.getWidth() - 68;
		for(int i = 0; i < 3; i ++)
		{
			if (hero != null && hero.spellIndex == i)
			{
				g.drawImage(imageSelectBox, mx + i * 16, baseY + 1, 0);
			} else
			{
				drawRegion(g, imageState, mx + i * 16, baseY + 1, 16, 0, 16, 16);
			}
			GameMidlet.drawTiled(g, imageMagic, mx + i * 16 + 2, baseY + 3, 12, 12, i);
		}

	}
 
	void drawBar(Graphics g, int x, int y, int value, int max)
	{
		// Scales value/max to a bar up to 32 pixels wide; for example, 50 of 200 gives
		// 3200*50/200/100 = 8. The long arithmetic keeps 3200*value from overflowing, and max must
		// not be 0.
		int barWidth = (int)(3200L * (long)value / (long)max / 100L);
		drawRegion(g, imageState, x, y, 0, 16, barWidth, 5);
	}
 
	void drawBackground(Graphics g)
	{
	}
 
	void drawForeground(Graphics g)
	{
	}
 
	void drawMarkers(Graphics g)
	{
		int count = sprites2.size();
		for(int i = 0; i < count; i ++)
		{
			int hitRect[] = (int[])sprites2.elementAt(i);
			// Entry width index 2 works as a countdown: entries above 10 are skipped, and smaller
			// values pick larger regions of expImage.
			if(hitRect[2] > 10)
			{
				continue;
			}
			if(hitRect[2] >= 8)
			{
				drawRegion(g, expImage, hitRect[0], hitRect[1] - 19, 0, 0, 44, 19);
			} else
			if(hitRect[2] >= 6)
			{
				drawRegion(g, expImage, hitRect[0] - 8, hitRect[1] - 39, 0, 19, 60, 39);
			} else
			if(hitRect[2] >= 3)
			{
				drawRegion(g, expImage, hitRect[0] - 15, hitRect[1] - 71, 60, 0, 75, 71);
			} else
			if(hitRect[2] >= 0)
			{
				drawRegion(g, expImage, (hitRect[0] - 32) - 3, hitRect[1] - 100, 0, 71, 121, 100);
			}
		}

	}
}
