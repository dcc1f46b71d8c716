import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen implements Drawable
{
	static GameScreen instance = null;
	static GameCanvas canvas = null;
	byte[][] tileIndex;
	byte[][] tileFlags;
	int mapCols;
	int mapRows;
	byte[] mapBlobData;
	Image mapTileImage = null;
	Image mapTileImage3 = null;
	Image mapTileImage4 = null;
	static int tileW = 16;
	static int tileH = 16;
	static String[] touchDpadLabels = null;
	static Vector cachedWhenFrozenVector = null;
	static String statusMessage = null;
	static String[] soundLabels = null;
	boolean bossEscapedBuilding = false;
	int shakeX = 0;
	int shakeY = 0;
	static Random random = new Random();
	int numTilesX = 10;
	int numTilesY = 11;
	static int viewTilesX = 8;
	static int viewTilesY = 9;
	int scrollOffsetX = 0;
	int scrollOffsetY = 0;
	static int animationCount = 0;
	int cameraX;
	int cameraY;
	int tilePaletteIndex;
	int x;
	static int gameState = 0;
	static Image me = null;
	Image fontCursorImage = null;
	static Image moonIconImage = null;
	Image textCursorImage2 = null;
	Image textCursorImage4 = null;
	Image iconD = null;
	Image cursorImage3 = null;
	Image imageCloud = null;
	Image alertImage = null;
	Image bubbleImage = null;
	Image dustImage = null;
	Image beamImage = null;
	Image coinImage = null;
	Sprite[] sprites;
	Vector shadowDepths = null;
	int spawnIndex = 0;
	Image imageByte = null;
	Image lilyPadImage = null;
	int[][] lilyPadCoords = (int[][]) null;
	Image bushImage = null;
	int[][] bushCoords = (int[][]) null;
	Image grass2Image = null;
	int[][] grass2Coords = (int[][]) null;
	Image bridge2Image = null;
	int[][] bridge2Coords = (int[][]) null;
	Image bridge1Image = null;
	int[][] bridge1Coords = (int[][]) null;
	Image grassImage = null;
	int[][] grassCoords = (int[][]) null;
	Image dogImage = null;
	int[][] bannerCoords7 = (int[][]) null;
	Image characterMenuImage = null;
	int[][] bannerCoords2 = (int[][]) null;
	Image healthLevelImage = null;
	int[][] bannerCordsLevel = (int[][]) null;
	Image armorLevelImage = null;
	int[][] bannerCordsAmorLevel = (int[][]) null;
	Image nextLevelImage = null;
	int[][] bannerCordsNextLevel = (int[][]) null;
	Image healthImage = null;
	int[][] bannerCordsHealth = (int[][]) null;
	Image iconStar = null;
	int[][] iconStarCoords = (int[][]) null;
	Image iconStar2 = null;
	int[][] roverCoords2 = (int[][]) null;
	Image ballImage = null;
	int[][] bannerCoords4 = (int[][]) null;
	Image pauseIconImage = null;
	int[][] roverCoords3 = (int[][]) null;
	Image faeryImage = null;
	int[][] roverCoords4 = (int[][]) null;
	Image frameImage19 = null;
	int[][] frameTable20 = (int[][]) null;
	Image frameImage20 = null;
	int[][] roverCoords6 = (int[][]) null;
	Image frameImage21 = null;
	int[][] frameTable21 = (int[][]) null;
	Image frameImage22 = null;
	int[][] frameTable22 = (int[][]) null;
	Vector arrowList = new Vector();
	int mapActivated = -1;
	Vector spawnArea = new Vector();
	ItemScreen mainScreen = null;
	Vector questComplete = new Vector();
	Vector pendingShopItems = new Vector();
	void drawSprites(Graphics g1)
	{
		// iMapX and iMapY centre the 8x9 tile view window on the canvas. With 16-pixel tiles and a
		// 120-pixel canvas width, iMapX is (128 - 120) / 2 = 4. These values are added to the
		// camera position in every visibility test and subtracted when converting to screen
		// coordinates.
		int iMapX = (GameScreen.viewTilesX * GameScreen.tileW - GameScreen.canvas.getWidth()) / 2;
		int iMapY = (GameScreen.viewTilesY * GameScreen.tileH - GameScreen.canvas.getHeight()) / 2;
		if (this.spawnArea != null)
        {
			int spawnCount = this.spawnArea.size();
			for (int j2 = 0; j2 < spawnCount; ++j2)
            {
				SpawnArea area = (SpawnArea) this.spawnArea.elementAt(j2);
				int spawnX = area.tiles;
				int spawnY = area.dist;

				// A spawn area is drawn only if its 16x16 box overlaps the visible rectangle and
				// its state is not 2. While damage is between 0 and 99 (and not -1), it blinks,
				// showing only on alternate 4-frame periods of animationCount.
				if (spawnX + 16 > GameScreen.instance.cameraX + iMapX
					&& spawnX < GameScreen.instance.cameraX + iMapX + GameScreen.canvas.getWidth()
					&& spawnY + 16 > GameScreen.instance.cameraY + iMapY
						&& spawnY < GameScreen.instance.cameraY + iMapY + GameScreen.canvas.getHeight()
							&& area.state != 2
                                && (area.damage >= 100 || area.damage == -1 || GameScreen.animationCount / 4 % 2 != 0))
									if (area.currentSprite == 0)
										GameMidlet.drawTiled(g1, this.iconD, spawnX - GameScreen.instance.cameraX - iMapX, spawnY - GameScreen.instance.cameraY - iMapY, 16, 16, 2);
									else
										GameMidlet.drawTiled(g1, this.iconD, spawnX - GameScreen.instance.cameraX - iMapX, spawnY - GameScreen.instance.cameraY - iMapY, 16, 16, GameScreen.animationCount / 5 % 2);
			}
		}
		if (this.sprites != null)
        {
			// Sorting happens before drawing so that sprites with a lower foot line (posY plus
			// frame height minus the computeFrameSize offset) are drawn first and appear behind
			// those further down the screen. The sorted array replaces this.sprites.
			this.sprites = this.sortSprites(this.sprites);
			for (int i2 = 0; i2 < this.sprites.length; ++i2)
            {
				Sprite sprite = this.sprites[i2];
				int localX = sprite.posX;
				int localY = sprite.posY;
				int[] w_h = this.getFrameRect(sprite.width, sprite);

				if (localX + w_h[2] > GameScreen.instance.cameraX + iMapX
					&& localX < GameScreen.instance.cameraX + iMapX + GameScreen.canvas.getWidth()
					&& localY + w_h[3] > GameScreen.instance.cameraY + iMapY
						&& localY < GameScreen.instance.cameraY + iMapY + GameScreen.canvas.getHeight())
                        {
							int localShakeX = 0;
							int localShakeY = 0;
							// Only sprites whose type value is above 100 take the screen-shake
							// offset. Type 1 and other types below 100 compute their own offsets
							// below.
							if (sprite.width > 100)
                            {
								localShakeX = this.shakeX;
								localShakeY = this.shakeY;
							}
							if (sprite.width == 1)
                            {
								// Type 1 is cast to MagicPlayer. While hitTimer is positive it is
								// drawn only on alternate 2-frame periods, which makes it flicker.
								// The overlay is drawn whether or not the body is visible.
								if (((MagicPlayer) sprite).hitTimer > 0)
                                {
									if (GameScreen.animationCount / 2 % 2 == 0)
										this.drawByType(g1, this.getSpriteImage(sprite.width, sprite), localX - GameScreen.instance.cameraX - iMapX + localShakeX, localY - GameScreen.instance.cameraY - iMapY + localShakeY, sprite.width, w_h[0], w_h[1], w_h[2], w_h[3], sprite);
								}
								else
									this.drawByType(g1, this.getSpriteImage(sprite.width, sprite), localX - GameScreen.instance.cameraX - iMapX + localShakeX, localY - GameScreen.instance.cameraY - iMapY + localShakeY, sprite.width, w_h[0], w_h[1], w_h[2], w_h[3], sprite);
								this.drawMoverOverlay(g1, (Mover) sprite, localX - GameScreen.instance.cameraX - iMapX + localShakeX, localY - GameScreen.instance.cameraY - iMapY + localShakeY - 16);
							}
							else
								if (sprite.width < 100)
                                {
									// Every sprite in this branch is cast to Mover, so any type
									// below 100 other than 1 must be a Mover. State 7 draws
									// nothing, and state 9 blinks on alternate 5-frame periods.
									if (((Mover) sprite).state == 6)
										((Actor) sprite).drawWhirl(g1, localX - GameScreen.instance.cameraX - iMapX + localShakeX, localY - GameScreen.instance.cameraY - iMapY + localShakeY);
									else
										if (((Mover) sprite).state == 7);
										else
											if (((Mover) sprite).state == 9)
                                            {
												if (GameScreen.animationCount / 5 % 2 == 0)
													this.drawByType(g1, this.getSpriteImage(sprite.width, sprite), localX - GameScreen.instance.cameraX - iMapX + localShakeX, localY - GameScreen.instance.cameraY - iMapY + localShakeY, sprite.width, w_h[0], w_h[1], w_h[2], w_h[3], sprite);
											}
											else
                                            {
												if (((Mover) sprite).state == 8)
                                                {
													// In state 8 each axis gets a random offset of ±1 or
													// ±2, so the sprite jitters. It also shows a number
													// from pendingState that rises by 2 pixels for each
													// hitTimer tick.
													localShakeX = (GameMidlet.nextRandom(GameScreen.random, 2) == 0 ? 1 : -1) * (GameMidlet.nextRandom(GameScreen.random, 2) + 1);
													localShakeY = (GameMidlet.nextRandom(GameScreen.random, 2) == 0 ? 1 : -1) * (GameMidlet.nextRandom(GameScreen.random, 2) + 1);
												}
												this.drawByType(g1, this.getSpriteImage(sprite.width, sprite), localX - GameScreen.instance.cameraX - iMapX + localShakeX, localY - GameScreen.instance.cameraY - iMapY + localShakeY, sprite.width, w_h[0], w_h[1], w_h[2], w_h[3], sprite);
												this.drawMoverOverlay(g1, (Mover) sprite, localX - GameScreen.instance.cameraX - iMapX + localShakeX, localY - GameScreen.instance.cameraY - iMapY + localShakeY - 16);
												if (((Mover) sprite).state == 8)
													this.drawNumber(g1, (long) ((Actor) sprite).pendingState, localX - GameScreen.instance.cameraX - iMapX + this.getFrameWidth(sprite) / 3, localY - GameScreen.instance.cameraY - iMapY - ((Actor) sprite).hitTimer * 2);
											}
									if (((Mover) sprite).state == 10)
										GameMidlet.drawTiled(g1, this.imageCloud, localX - GameScreen.instance.cameraX - iMapX + localShakeX - 5, localY - GameScreen.instance.cameraY - iMapY + localShakeY - 12, 21, 12, GameScreen.animationCount / 5 % 3);
									else
										if (((Mover) sprite).state == 11)
											GameMidlet.drawTiled(g1, this.alertImage, localX - GameScreen.instance.cameraX - iMapX + localShakeX - 5, localY - GameScreen.instance.cameraY - iMapY + localShakeY - 12, 18, 12, GameScreen.animationCount / 5 % 3);
								}
								else
									this.drawByType(g1, this.getSpriteImage(sprite.width, sprite), localX - GameScreen.instance.cameraX - iMapX + localShakeX, localY - GameScreen.instance.cameraY - iMapY + localShakeY, sprite.width, w_h[0], w_h[1], w_h[2], w_h[3], sprite);
						}
				char x1 = '\000';
				char x2 = '\000';
			}
		}
		// This second pass draws each Mover's units after all sprites. Units are therefore always
		// on top, regardless of depth order, and units in state 2 or 3 are skipped. Every element
		// of sprites is cast to Mover here.
		if (this.sprites != null)
        {
			for (int localX2 = 0; localX2 < this.sprites.length; ++localX2)
            {
				Mover ww = (Mover) this.sprites[localX2];
				if (ww.units != null)
                {
					int i3 = ww.units.size();
					for (int j3 = 0; j3 < i3; ++j3)
                    {
						Walker h = (Walker) ww.units.elementAt(j3);
						if (h.state != 3 && h.state != 2)
                        {
							int localX3 = h.posX;
							int localY3 = h.posY;
							int[] w_h3 = this.getFrameRect(h.width, h);

							if (localX3 + w_h3[2] > GameScreen.instance.cameraX + iMapX
								&& localX3 < GameScreen.instance.cameraX + iMapX + GameScreen.canvas.getWidth()
								&& localY3 + w_h3[3] > GameScreen.instance.cameraY + iMapY
									&& localY3 < GameScreen.instance.cameraY + iMapY + GameScreen.canvas.getHeight())
										h.draw(g1, localX3 - GameScreen.instance.cameraX - iMapX + 0, localY3 - GameScreen.instance.cameraY - iMapY + 0);
							char x3 = '\000';
							char x4 = '\000';
						}
					}
					char x5 = '\000';
				}
			}
		}
	}
	void drawAdjusted(Graphics g, Image image, int x, int y, int type, int srcX, int srcY, int width, int height, SearchEnemy searchenemy1)
	{
		if (searchenemy1.facing == 2)
			this.drawWithTransform(g, 2, image, x, y, srcX, srcY, width, height);
		else
			drawRegion(g, image, x, y, srcX, srcY, width, height);
	}
	void drawShifted(Graphics g, Image image, int x, int y, int type, int srcX, int srcY, int width, int height, ReadyState readystate)
	{
		switch (readystate.state)
        {
			case 5:
				// In state 5 the sprite is lifted 10 pixels during the first 10 ticks of its
				// timer.
				if (readystate.timer < 10)
					y -= 10;
				break;
		}
		drawRegion(g, image, x, y, srcX, srcY, width, height);
	}
	void drawWithShadow(Graphics g, Image image, int x, int y, int type, int srcX, int srcY, int width, int height, MagicPlayer myhero1)
	{
		// The aura under the hero shows when the hero is in state 5 with actionCount above 10, or
		// whenever gameState is between 18 and 39. It alternates between two 25-pixel frames every
		// 3 ticks.
		if ((myhero1.state == 5 || GameScreen.gameState == 18 || GameScreen.gameState == 19 || GameScreen.gameState == 20 || GameScreen.gameState == 21 || GameScreen.gameState == 22 || GameScreen.gameState == 23 || GameScreen.gameState == 24 || GameScreen.gameState == 25 || GameScreen.gameState == 26 || GameScreen.gameState == 27 || GameScreen.gameState == 28 || GameScreen.gameState == 29 || GameScreen.gameState == 30 || GameScreen.gameState == 31 || GameScreen.gameState == 32 || GameScreen.gameState == 33 || GameScreen.gameState == 34 || GameScreen.gameState == 35 || GameScreen.gameState == 36 || GameScreen.gameState == 37 || GameScreen.gameState == 38 || GameScreen.gameState == 39) && (myhero1.actionCount > 10 || GameScreen.gameState == 18 || GameScreen.gameState == 19 || GameScreen.gameState == 20 || GameScreen.gameState == 21 || GameScreen.gameState == 22 || GameScreen.gameState == 23 || GameScreen.gameState == 24 || GameScreen.gameState == 25 || GameScreen.gameState == 26 || GameScreen.gameState == 27 || GameScreen.gameState == 28 || GameScreen.gameState == 29 || GameScreen.gameState == 30 || GameScreen.gameState == 31 || GameScreen.gameState == 32 || GameScreen.gameState == 33 || GameScreen.gameState == 34 || GameScreen.gameState == 35 || GameScreen.gameState == 36 || GameScreen.gameState == 37 || GameScreen.gameState == 38 || GameScreen.gameState == 39))
			drawRegion(g, this.cursorImage3, x - (25 - width) / 2, y + 10, GameScreen.animationCount / 3 % 2 == 0 ? 0 : 25, 0, 25, 23);
		int k3 = 0;
		if (myhero1.facing == 2)
        {
			// When facing 2, the frame is nudged 2 pixels right during two of every three 5-tick
			// phases of animTick.
			int ii1 = myhero1.animTick;
			if (ii1 / 5 % 3 == 1 || ii1 / 5 % 3 == 2)
				k3 = -2;
		}
		drawRegion(g, image, x - k3, y, srcX, srcY, width, height);
		// Three rising strips, 5 pixels apart, scroll through the sprite height using
		// animationCount modulo height. height must therefore be non-zero.
		if (myhero1.actionCount >= 45 || GameScreen.gameState == 18 || GameScreen.gameState == 19 || GameScreen.gameState == 20 || GameScreen.gameState == 21 || GameScreen.gameState == 22 || GameScreen.gameState == 23 || GameScreen.gameState == 24 || GameScreen.gameState == 25 || GameScreen.gameState == 26 || GameScreen.gameState == 27 || GameScreen.gameState == 28 || GameScreen.gameState == 29 || GameScreen.gameState == 30 || GameScreen.gameState == 31 || GameScreen.gameState == 32 || GameScreen.gameState == 33 || GameScreen.gameState == 34 || GameScreen.gameState == 35 || GameScreen.gameState == 36 || GameScreen.gameState == 37 || GameScreen.gameState == 38 || GameScreen.gameState == 39)
        {
			drawRegion(g, this.cursorImage3, x - (23 - width) / 2, y + GameScreen.animationCount % height, 50, 0, 23, 7);
			drawRegion(g, this.cursorImage3, x - (23 - width) / 2, y - 5 + GameScreen.animationCount % height, 50, 0, 23, 7);
			drawRegion(g, this.cursorImage3, x - (23 - width) / 2, y - 10 + GameScreen.animationCount % height, 50, 0, 23, 7);
		}
	}
	void drawFlipped(Graphics g, Image image, int x, int y, int type, int srcX, int srcY, int width, int height, MovingSprite MS)
	{
		if (MS.facing == 3 || MS.facing == 1)
			this.drawWithTransform(g, 2, image, x, y, srcX, srcY, width, height);
		else
			drawRegion(g, image, x, y, srcX, srcY, width, height);
	}
	void drawByType(Graphics g, Image image, int x, int y, int type, int srcX, int srcY, int width, int height, Sprite ss1)
	{
		// The type value decides the mirroring rule. Types 2-8, 10, 52, 53, 55 and 57 mirror when
		// direction is 2, and type 58 mirrors when direction is 3. Types 53, 55 and 57 also bob 5
		// pixels up on alternate 7-frame periods.
		switch (type)
        {
			case 1:
				this.drawWithShadow(g, image, x, y, type, srcX, srcY, width, height, (MagicPlayer) ss1);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 10:
			case 52:
				if (((Mover) ss1).direction == 2)
					this.drawWithTransform(g, 2, image, x, y, srcX, srcY, width, height);
				else
					drawRegion(g, image, x, y, srcX, srcY, width, height);
				break;
			case 50:
				// For type 50, group 1 is drawn plainly and group 3 goes through drawShifted. Any
				// other group draws nothing.
				switch(ss1.group)
				{
					case 1:
						drawRegion(g, image, x, y, srcX, srcY, width, height);
						break;
					case 3:
						this.drawShifted(g, image, x, y, type, srcX, srcY, width, height, (ReadyState) ss1);
						break;
				}
				break;
			case 53:
			case 55:
			case 57:
				if (GameScreen.animationCount / 7 % 2 == 1)
					y -= 5;
				if (((Mover) ss1).direction == 2)
					this.drawWithTransform(g, 2, image, x, y, srcX, srcY, width, height);
				else
					drawRegion(g, image, x, y, srcX, srcY, width, height);
				break;
			case 58:
				if (((Mover) ss1).direction == 3)
					this.drawWithTransform(g, 2, image, x, y, srcX, srcY, width, height);
				else
					drawRegion(g, image, x, y, srcX, srcY, width, height);
				break;
			case 59:
				this.drawFlipped(g, image, x, y, type, srcX, srcY, width, height, (MovingSprite) ss1);
				break;
			case 60:
				this.drawAdjusted(g, image, x, y, type, srcX, srcY, width, height, (SearchEnemy) ss1);
				break;
			default:
				drawRegion(g, image, x, y, srcX, srcY, width, height);
				break;
		}
	}
	/**
	 * This is an insertion sort. Each sprite goes before the first already-placed sprite whose
	 * foot line is at or below its own, which keeps the order ascending by foot line. A null array
	 * is returned as is. The result is a new array, and the input is left unchanged.
	 */
	Sprite[] sortSprites(Sprite[] sa)
	{
		if (sa == null)
			return sa;
		Vector fv = new Vector();
		for (int i6 = 0; i6 < sa.length; ++i6)
        {
			Sprite s1 = sa[i6];
			boolean frl = false;
			int sz6 = fv.size();
			for (int j6 = 0; j6 < sz6; ++j6)
            {
				Sprite s2 = (Sprite) fv.elementAt(j6);
				int[] w_h1 = this.computeFrameSize(s1);
				int[] w_h2 = this.computeFrameSize(s2);
				if (s1.posY + (this.getFrameHeight(s1) - w_h1[1]) <= s2.posY + (this.getFrameHeight(s2) - w_h2[1]))
                {
					frl = true;
					fv.insertElementAt(s1, j6);
					char x10 = '\000';
					char x11 = '\000';
					break;
				}
				char x12 = '\000';
				char x13 = '\000';
			}
			if (!frl)
				fv.addElement(s1);
			char x14 = '\000';
		}
		Sprite[] ar = new Sprite[fv.size()];
		fv.copyInto(ar);
		return ar;
	}
	/**
	 * This applies the same foot-line insertion sort as sortSprites, to a Vector, and returns a
	 * new Vector. Elements must be Sprites.
	 */
	Vector sortByDepth(Vector v)
	{
		Vector fv = new Vector();
		int sz = v.size();
		for (int i = 0; i < sz; ++i)
        {
			Sprite s = (Sprite) v.elementAt(i);
			boolean frl = false;
			int sz2 = fv.size();
			for (int j = 0; j < sz2; ++j)
            {
				Sprite s2 = (Sprite) fv.elementAt(j);
				int[] w_h1 = this.computeFrameSize(s);
				int[] w_h2 = this.computeFrameSize(s2);
				if (s.posY + (this.getFrameHeight(s) - w_h1[1]) <= s2.posY + (this.getFrameHeight(s2) - w_h2[1]))
                {
					frl = true;
					fv.insertElementAt(s, j);
					char x = '\000';
					char x1 = '\000';
					break;
				}
				char x2 = '\000';
				char x3 = '\000';
			}
			if (!frl)
				fv.addElement(s);
			char x4 = '\000';
		}
		return fv;
	}
	void drawBackground2(Graphics gx)
	{
		int shakeOffsetX = 0;
		int shakeOffsetY = 0;
		// When the map is narrower or shorter than the canvas, it is centred by halving the spare
		// pixels. Otherwise the existing scroll offset is left untouched.
		if (this.mapCols * GameScreen.tileW <= GameScreen.canvas.getWidth())
			this.scrollOffsetX = GameScreen.canvas.getWidth() - this.mapCols * GameScreen.tileW >> 1;
		if (this.mapRows * GameScreen.tileH <= GameScreen.canvas.getHeight())
			this.scrollOffsetY = GameScreen.canvas.getHeight() - this.mapRows * GameScreen.tileH >> 1;
		if (this.bossEscapedBuilding)
        {
			this.shakeX = (GameMidlet.nextRandom(GameScreen.random, 2) == 0 ? 1 : -1) * GameMidlet.nextRandom(GameScreen.random, 3);
			this.shakeY = (GameMidlet.nextRandom(GameScreen.random, 2) == 0 ? 1 : -1) * GameMidlet.nextRandom(GameScreen.random, 3);
			shakeOffsetX = this.shakeX;
			shakeOffsetY = this.shakeY;
		}
		// The background image wraps around at the tile scroll offsets, so it is drawn in up to four pieces.
		if (this.tilePaletteIndex == 0 && this.x == 0)
			gx.drawImage(this.mapTileImage, this.scrollOffsetX + shakeOffsetX, this.scrollOffsetY + shakeOffsetY, 0);
		else
			if (this.tilePaletteIndex != 0 && this.x == 0)
            {
				// Horizontal wrap only: the strip from column tilePaletteIndex to the right edge
				// goes at the left of the screen, then columns 0 to tilePaletteIndex fill the
				// rest. For example, with numTilesX 10, tilePaletteIndex 3 and 16-pixel tiles, 112
				// pixels from source x 48 come first, then 48 pixels from source x 0 start at
				// screen x 112.
				drawRegion(gx, this.mapTileImage, this.scrollOffsetX + shakeOffsetX, this.scrollOffsetY + shakeOffsetY, this.tilePaletteIndex * GameScreen.tileW, 0, (this.numTilesX - this.tilePaletteIndex) * GameScreen.tileW, this.numTilesY * GameScreen.tileH);
				drawRegion(gx, this.mapTileImage, this.scrollOffsetX + shakeOffsetX + (this.numTilesX - this.tilePaletteIndex) * GameScreen.tileW, this.scrollOffsetY + shakeOffsetY, 0, 0, this.tilePaletteIndex * GameScreen.tileW, this.numTilesY * GameScreen.tileH);
			}
			else
				if (this.tilePaletteIndex == 0 && this.x != 0)
                {
					// Vertical wrap only: rows from x down to the bottom are drawn first, then
					// rows 0 to x below them. Here x is used as a row offset, in the same way
					// tilePaletteIndex is used as a column offset.
					drawRegion(gx, this.mapTileImage, this.scrollOffsetX + shakeOffsetX, this.scrollOffsetY + shakeOffsetY, 0, this.x * GameScreen.tileH, this.numTilesX * GameScreen.tileW, (this.numTilesY - this.x) * GameScreen.tileH);
					drawRegion(gx, this.mapTileImage, this.scrollOffsetX + shakeOffsetX, this.scrollOffsetY + shakeOffsetY + (this.numTilesY - this.x) * GameScreen.tileH, 0, 0, this.numTilesX * GameScreen.tileW, this.x * GameScreen.tileH);
				}
				else
                {
					// With both offsets non-zero the image splits into four quadrants. Each source
					// rectangle is placed so the wrapped seam falls at (numTilesX -
					// tilePaletteIndex, numTilesY - x) tiles on screen.
					drawRegion(gx, this.mapTileImage, this.scrollOffsetX + shakeOffsetX, this.scrollOffsetY + shakeOffsetY, this.tilePaletteIndex * GameScreen.tileW, this.x * GameScreen.tileH, (this.numTilesX - this.tilePaletteIndex) * GameScreen.tileW, (this.numTilesY - this.x) * GameScreen.tileH);
					drawRegion(gx, this.mapTileImage, this.scrollOffsetX + shakeOffsetX, this.scrollOffsetY + shakeOffsetY + (this.numTilesY - this.x) * GameScreen.tileH, this.tilePaletteIndex * GameScreen.tileW, 0, (this.numTilesX - this.tilePaletteIndex) * GameScreen.tileW, this.x * GameScreen.tileH);
					drawRegion(gx, this.mapTileImage, this.scrollOffsetX + shakeOffsetX + (this.numTilesX - this.tilePaletteIndex) * GameScreen.tileW, this.scrollOffsetY + shakeOffsetY, 0, this.x * GameScreen.tileH, this.tilePaletteIndex * GameScreen.tileW, (this.numTilesY - this.x) * GameScreen.tileH);
					drawRegion(gx, this.mapTileImage, this.scrollOffsetX + shakeOffsetX + (this.numTilesX - this.tilePaletteIndex) * GameScreen.tileW, this.scrollOffsetY + shakeOffsetY + (this.numTilesY - this.x) * GameScreen.tileH, 0, 0, this.tilePaletteIndex * GameScreen.tileW, this.x * GameScreen.tileH);
				}
	}
	public static void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height)
	{
		// The clip rectangle limits output to the destination region. The whole image is drawn
		// shifted by (-srcX, -srcY) so that only the source rectangle shows through. Afterwards
		// the clip is reset to the full canvas rather than restored, so any clip a caller set is
		// lost.
		g.setClip(x, y, width, height);
		g.drawImage(image, x - srcX, y - srcY, 0);
				g.setClip(0, 0, GameScreen.canvas.getWidth(), GameScreen.canvas.getHeight());
	}
	// Draws a region of the image with one of eight DirectGraphics transforms, then restores the previous clip.
	public static void drawTransformed(Graphics gg, Image cimg, int xsrc, int ysrc, int width, int height, int transform, int xd, int yd)
	{
		// The caller's clip is saved here and restored at the end, so this helper, unlike
		// drawRegion, does not disturb an enclosing clip.
		int oldclipx = gg.getClipX();
		int oldclipy = gg.getClipY();
		int oldclipw = gg.getClipWidth();
		int oldcliph = gg.getClipHeight();
		DirectGraphics directgraphics = DirectUtils.getDirectGraphics(gg);
		switch (transform)
        {
			case 0:
				gg.setClip(xd, yd, width, height);
				directgraphics.drawImage(cimg, xd - xsrc, yd - ysrc, 0, 0);
				break;
			case 1:
				gg.setClip(xd, yd, width, height);
				// The source origin is mirrored across the image height, because after a vertical
				// flip a region near the top of the image lands near the bottom. For example, a
				// 100-pixel-high image with ysrc 10 and height 20 is offset by 100 - 10 - 20 = 70.
				directgraphics.drawImage(cimg, xd - xsrc, yd - (cimg.getHeight() - ysrc - height), 0, 16384);
				break;
			case 2:
				gg.setClip(xd, yd, width, height);
				// The source origin is mirrored across the image width, for the same reason as the
				// vertical flip. Callers that request transform 2 get a horizontal mirror of the
				// sprite frame.
				directgraphics.drawImage(cimg, xd - (cimg.getWidth() - xsrc - width), yd - ysrc, 0, 8192);
				break;
			case 3:
				gg.setClip(xd, yd, width, height);
				directgraphics.drawImage(cimg, xd - (cimg.getWidth() - xsrc - width), yd - (cimg.getHeight() - ysrc - height), 0, 180);
				break;
			case 4:
				// For the quarter-turn cases the clip swaps width and height, because the rotated
				// region is height pixels wide on screen.
				gg.setClip(xd, yd, height, width);
				directgraphics.drawImage(cimg, yd - ysrc, xd - xsrc, 0, 8462);
				break;
			case 5:
				gg.setClip(xd, yd, height, width);
				directgraphics.drawImage(cimg, xd - (cimg.getHeight() - ysrc - height), yd - xsrc, 0, 270);
				break;
			case 6:
				gg.setClip(xd, yd, height, width);
				directgraphics.drawImage(cimg, xd - ysrc, yd - (cimg.getWidth() - xsrc - width), 0, 90);
				break;
			case 7:
				gg.setClip(xd, yd, height, width);
				directgraphics.drawImage(cimg, xd - (cimg.getHeight() - ysrc - height), yd - (cimg.getWidth() - xsrc - width), 0, 8282);
				break;
			default:
				gg.setClip(xd, yd, width, height);
				directgraphics.drawImage(cimg, xd - xsrc, yd - ysrc, 0, 0);
				break;
		}
		gg.setClip(oldclipx, oldclipy, oldclipw, oldcliph);
	}
	public void drawWithTransform(Graphics g, int transform, Image image, int x, int y, int srcX, int srcY, int width, int height)
	{
		GameScreen.drawTransformed(g, image, srcX, srcY, width, height, transform, x, y);
	}
	/**
	 * This drops references to the map data, images and coordinate tables, so they can be
	 * collected. Images for sprites, effects and the spawn icon are kept, so drawSprites can still
	 * run, but the background images are now null.
	 */
	public void releaseImages()
	{
		this.tileIndex = (byte[][]) null;
		this.tileFlags = (byte[][]) null;
		this.mapBlobData = null;
		this.mapTileImage = null;
		this.mapTileImage3 = null;
		this.mapTileImage4 = null;
		GameScreen.touchDpadLabels = null;
		GameScreen.cachedWhenFrozenVector = null;
		GameScreen.statusMessage = null;
		GameScreen.soundLabels = null;
		this.fontCursorImage = null;
		this.lilyPadImage = null;
		this.lilyPadCoords = (int[][]) null;
		this.bushImage = null;
		this.bushCoords = (int[][]) null;
		this.grass2Image = null;
		this.grass2Coords = (int[][]) null;
		this.bridge2Image = null;
		this.bridge2Coords = (int[][]) null;
		this.bridge1Image = null;
		this.bridge1Coords = (int[][]) null;
		this.grassImage = null;
		this.grassCoords = (int[][]) null;
		this.dogImage = null;
		this.bannerCoords7 = (int[][]) null;
		this.characterMenuImage = null;
		this.bannerCoords2 = (int[][]) null;
		this.healthLevelImage = null;
		this.bannerCordsLevel = (int[][]) null;
		this.armorLevelImage = null;
		this.bannerCordsAmorLevel = (int[][]) null;
		this.nextLevelImage = null;
		this.bannerCordsNextLevel = (int[][]) null;
		this.healthImage = null;
		this.bannerCordsHealth = (int[][]) null;
		this.iconStar = null;
		this.iconStarCoords = (int[][]) null;
		this.iconStar2 = null;
		this.roverCoords2 = (int[][]) null;
		this.ballImage = null;
		this.bannerCoords4 = (int[][]) null;
		this.pauseIconImage = null;
		this.roverCoords3 = (int[][]) null;
		this.faeryImage = null;
		this.roverCoords4 = (int[][]) null;
		this.frameImage19 = null;
		this.frameTable20 = (int[][]) null;
		this.frameImage20 = null;
		this.roverCoords6 = (int[][]) null;
		this.frameImage21 = null;
		this.frameTable21 = (int[][]) null;
		this.frameImage22 = null;
		this.frameTable22 = (int[][]) null;
	}
}
