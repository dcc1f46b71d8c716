import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen implements Drawable {

	static GameCanvas canvas = null;
	int mapRows;
	static int tileWidth = 16;
	static String currentMessage = null;
	static int lastCommand2 = -1;
	static String[] labels = (String[]) null;
	static Vector eventList = null;
	static String currentText = null;
	boolean eventActive = false;
	static String[] hintLabels = (String[]) null;
	int messageOffset = 999;
	int moveDelay = 0;
	int moveCounter = 0;
	static Random random = new Random();
	static int frameCounter = 0;
	int colShift;
	static int state = 0;
	static Image arrowRight = (Image) null;
	Image frameImage = (Image) null;
	Image charImage = (Image) null;
	Image cornerImage = (Image) null;
	static Image buttonsImage = (Image) null;
	Image cursorImage3 = (Image) null;
	Image bubbleImage = (Image) null;
	Image beamImage = (Image) null;
	Vector messageLog = new Vector();
	Sprite[] sprites;
	Vector actionQueue = new Vector();
	Vector eventQueue = new Vector();
	MagicPlayer hero = null;
	Image imageByte = (Image) null;
	int[][] mainManPositions = (int[][]) null;
	Image cursorImage = (Image) null;
	int[][] lastPath = (int[][]) null;
	Image frameImage21 = (Image) null;
	int[][] frameTable01 = (int[][]) null;
	Image frameImage01 = (Image) null;
	int[][] frameTable02 = (int[][]) null;
	Image frameImage02 = (Image) null;
	int[][] frameTable03 = (int[][]) null;
	Image frameImage03 = (Image) null;
	int[][] frameTable04 = (int[][]) null;
	Image frameImage04 = (Image) null;
	int[][] frameTable05 = (int[][]) null;
	Image frameImage05 = (Image) null;
	int[][] frameTable06 = (int[][]) null;
	Image frameImage06 = (Image) null;
	int[][] frameTable07 = (int[][]) null;
	Image dogImage = (Image) null;
	int[][] dogPositions = (int[][]) null;
	Image frameImage08 = (Image) null;
	int[][] blockedCells = (int[][]) null;
	Image frameImage09 = (Image) null;
	int[][] frameTable10 = (int[][]) null;
	Image frameImage10 = (Image) null;
	int[][] tileMap = (int[][]) null;
	int[][] frameTable12 = (int[][]) null;
	Image frameImage12 = (Image) null;
	int[][] frameTable13 = (int[][]) null;
	Image frameImage13 = (Image) null;
	int[][] frameTable14 = (int[][]) null;
	Image frameImage14 = (Image) null;
	int[][] frameTable15 = (int[][]) null;
	Image frameImage15 = (Image) null;
	int[][] frameTable16 = (int[][]) null;
	Image ballImage = (Image) null;
	int[][] ballPositions = (int[][]) null;
	Image evilImage = (Image) null;
	int[][] evilPositions = (int[][]) null;
	Image faeryImage = (Image) null;
	int[][] faeryPositions = (int[][]) null;
	Image frameImage19 = (Image) null;
	int[][] frameTable20 = (int[][]) null;
	Image frameImage20 = (Image) null;
	int[][] collisionMap = (int[][]) null;
	Image fireImage = (Image) null;
	int[][] firePositions = (int[][]) null;
	Image bigBallImage = (Image) null;
	int[][] bigBallPositions = (int[][]) null;
	Image bulletImage = (Image) null;
	int[][] fireMagicPositions = (int[][]) null;
	Image fireArrowMagicImage = (Image) null;
	int[][] fireArrowMagicPositions = (int[][]) null;
	Image explosionImage = (Image) null;
	int[][] iceMagicPositions = (int[][]) null;
	Image iceArrowMagicImage = (Image) null;
	int[][] collisionMap2 = (int[][]) null;
	Image fireWaveMagicImage = (Image) null;
	int[][] fireWaveMagicPositions = (int[][]) null;
	Image fireBigMagicImage = (Image) null;
	int[][] fireBigMagicPositions = (int[][]) null;
	int[][] iceBigMagicPositions = (int[][]) null;
	Image iceBigMagicImage = (Image) null;
	Image iceEdgeMagicImage = (Image) null;
	int[][] dataGrid = (int[][]) null;
	Image fireBulletMagicImage = (Image) null;
	int[][] fireBulletMagicPositions = (int[][]) null;
	Image imageBn = (Image) null;
	int[][] mapLayer35 = (int[][]) null;
	Vector sprites2 = null;
	int selectedIndex = -1;
	Vector effects = new Vector();
	int introPhase = -1;
	Vector eventConditions = new Vector();
	Vector effectList = new Vector();
	Vector buffList = new Vector();
	Vector buttons = new Vector();
	Vector spriteList = new Vector();
	Vector nameList = new Vector();
	Vector dialogs = new Vector();
	Vector itemsC = new Vector();
	Vector reserveList = new Vector();
	Vector inventory = new Vector();
	boolean actionLocked = false;

	// Four-frame fight cycle per facing, stepped by the sprite's timer.
	int[] getKingFightFrame(Sprite paramSprite) {
		int[] arrayOfInt1 = null;
		int i = ((Mover) paramSprite).direction;
		int j = ((Mover) paramSprite).tickCounter;
		if (this.collisionMap == null)
			this.collisionMap = loadPositions("/kingfight.pos");
		switch (i) {
		case 0:
			arrayOfInt1 = this.collisionMap[4 + ((SearchEnemy) paramSprite).timer / 3 % 4];
			break;
		case 1:
			arrayOfInt1 = this.collisionMap[0 + ((SearchEnemy) paramSprite).timer / 3 % 4];
			break;
		case 2:
			arrayOfInt1 = this.collisionMap[8 + ((SearchEnemy) paramSprite).timer / 3 % 4];
			break;
		case 3:
			arrayOfInt1 = this.collisionMap[8 + ((SearchEnemy) paramSprite).timer / 3 % 4];
		}
		return arrayOfInt1;
	}

	int[] getMainManAttackFrame(Sprite paramSprite) {
		int[] arrayOfInt = null;
		int i = ((Mover) paramSprite).direction;
		int j = ((Mover) paramSprite).walkTicks;
		if (this.lastPath == null)
			this.lastPath = loadPositions("/mainmanattack.pos");
		// First frame of the swing for the first six ticks, then the second.
		int k = ((Mover) paramSprite).tickCounter < 6 ? 0 : 1;
		switch (i) {
		case 0:
			arrayOfInt = this.lastPath[2 + k];
			break;
		case 1:
			arrayOfInt = this.lastPath[0 + k];
			break;
		case 2:
			arrayOfInt = this.lastPath[6 + k];
			break;
		case 3:
			arrayOfInt = this.lastPath[4 + k];
		}
		return arrayOfInt;
	}

	int[] getKingFrame(Sprite paramSprite, String paramString,
			int[][] paramArrayOfInt) {
		int[] arrayOfInt = null;
		int i = ((Mover) paramSprite).direction;
		int j = ((SearchEnemy) paramSprite).waitTicks;
		if (paramArrayOfInt == null) {
			this.frameTable20 = getPositions(paramSprite.width,
					paramSprite);
			paramArrayOfInt = this.frameTable20;
		}
		switch (i) {
		case 0:
			if (j == 0)
				arrayOfInt = paramArrayOfInt[3];
			else if (j / 5 % 2 == 0)
				arrayOfInt = paramArrayOfInt[4];
			else
				arrayOfInt = paramArrayOfInt[5];
			break;
		case 1:
			if (j == 0)
				arrayOfInt = paramArrayOfInt[0];
			else if (j / 5 % 2 == 0)
				arrayOfInt = paramArrayOfInt[1];
			else
				arrayOfInt = paramArrayOfInt[2];
			break;
		case 2:
		case 3:
			if (j == 0)
				arrayOfInt = paramArrayOfInt[6];
			else if (j / 5 % 3 == 0)
				arrayOfInt = paramArrayOfInt[7];
			else if (j / 5 % 3 == 1)
				arrayOfInt = paramArrayOfInt[6];
			else if (j / 5 % 3 == 2)
				arrayOfInt = paramArrayOfInt[8];
			break;
		}
		return arrayOfInt;
	}

	int[] getSoldierFrame(Sprite paramSprite, String paramString,
			int[][] paramArrayOfInt) {
		int[] arrayOfInt = null;
		int i = ((Mover) paramSprite).direction;
		int j = ((Mover) paramSprite).walkTicks;
		if (paramArrayOfInt == null) {
			paramArrayOfInt = getPositions(paramSprite.width, paramSprite);
		}
		switch (i) {
		case 0:
			if (j == 0)
				arrayOfInt = paramArrayOfInt[3];
			else if (j / 5 % 2 == 0)
				arrayOfInt = paramArrayOfInt[4];
			else
				arrayOfInt = paramArrayOfInt[5];
			break;
		case 1:
			if (j == 0)
				arrayOfInt = paramArrayOfInt[0];
			else if (j / 5 % 2 == 0)
				arrayOfInt = paramArrayOfInt[1];
			else
				arrayOfInt = paramArrayOfInt[2];
			break;
		case 2:
			if (j == 0)
				arrayOfInt = paramArrayOfInt[9];
			else if (j / 5 % 3 == 0)
				arrayOfInt = paramArrayOfInt[10];
			else if (j / 5 % 3 == 1)
				arrayOfInt = paramArrayOfInt[9];
			else if (j / 5 % 3 == 2)
				arrayOfInt = paramArrayOfInt[11];
			break;
		case 3:
			if (j == 0)
				arrayOfInt = paramArrayOfInt[6];
			else if (j / 5 % 3 == 0)
				arrayOfInt = paramArrayOfInt[7];
			else if (j / 5 % 3 == 1)
				arrayOfInt = paramArrayOfInt[6];
			else if (j / 5 % 3 == 2)
				arrayOfInt = paramArrayOfInt[8];
			break;
		}
		return arrayOfInt;
	}

	int[] getFramesByType(int paramInt, Sprite paramSprite) {
		int[] arrayOfInt = null;
		switch (paramInt) {
		case 0:
			arrayOfInt = null;
			break;
		case 1:
			if (paramSprite != null) {
				switch (((Mover) paramSprite).state) {
				case 5:
					arrayOfInt = getMainManAttackFrame(paramSprite);
					break;
				default:
					arrayOfInt = getSoldierFrame(paramSprite,
							"/mainman.pos", this.mainManPositions);
					break;
				}
			} else
				arrayOfInt = getSoldierFrame(paramSprite,
						"/mainman.pos", this.mainManPositions);
			break;
		case 2:
			arrayOfInt = getHurtFrame(paramSprite, "/mainwoman.pos",
					this.frameTable01);
			break;
		case 3:
			arrayOfInt = getHurtFrame(paramSprite, "/npc1.pos", this.frameTable02);
			break;
		case 4:
			arrayOfInt = getHurtFrame(paramSprite, "/npc2.pos", this.frameTable03);
			break;
		case 5:
			arrayOfInt = getHurtFrame(paramSprite, "/npc2.pos", this.frameTable04);
			break;
		case 6:
			arrayOfInt = getHurtFrame(paramSprite, "/npc4.pos", this.frameTable05);
			break;
		case 7:
			arrayOfInt = getHurtFrame(paramSprite, "/npc4.pos", this.frameTable06);
			break;
		case 8:
			arrayOfInt = getHurtFrame(paramSprite, "/npc6.pos", this.frameTable07);
			break;
		case 10:
			arrayOfInt = getHurtFrame(paramSprite, "/dog.pos", this.dogPositions);
			break;
		case 50:
			if (paramSprite != null) {
				switch (((Mover) paramSprite).state) {
				case 5:
					arrayOfInt = getFrameByDirection((ReadyState) paramSprite,
							"/soldierfight.pos", this.frameTable10,
							((ReadyState) paramSprite).timer);
					break;
				default:
					arrayOfInt = getSpecialFrame(paramSprite, "/soldier.pos",
							this.blockedCells);
					break;
				}
			} else
				arrayOfInt = getSpecialFrame(paramSprite, "/soldier.pos",
						this.blockedCells);
			break;
		case 51:
			if (paramSprite != null) {
				switch (((Mover) paramSprite).state) {
				case 5:
					arrayOfInt = getFrameByDirection((Mover) paramSprite,
							"/sworderfight.pos", this.frameTable12,
							((ChaseEnemy) paramSprite).timer);
					break;
				default:
					arrayOfInt = getSoldierFrame(paramSprite,
							"/sworder.pos", this.tileMap);
					break;
				}
			} else
				arrayOfInt = getSpecialFrame(paramSprite, "/sworder.pos",
						this.tileMap);
			break;
		case 52:
			if (paramSprite != null) {
				switch (((Mover) paramSprite).state) {
				case 5:
					arrayOfInt = getDirectionalFrame((Mover) paramSprite,
							"/magicfight.pos", this.frameTable14,
							((Enemy) paramSprite).tickCounter);
					break;
				default:
					arrayOfInt = getHurtFrame(paramSprite, "/npc2.pos",
							this.frameTable13);
					break;
				}
			} else
				arrayOfInt = getHurtFrame(paramSprite, "/npc2.pos", this.frameTable13);
			break;
		case 53:
			arrayOfInt = pickAlternateFrame(paramSprite, "/mushroom.pos",
					this.frameTable15);
			break;
		case 54:
			arrayOfInt = pickAlternateFrame(paramSprite, "/monster.pos",
					this.frameTable16);
			break;
		case 55:
			arrayOfInt = pickAlternateFrame(paramSprite, "/ball.pos",
					this.ballPositions);
			break;
		case 56:
			arrayOfInt = pickAlternateFrame(paramSprite, "/fire.pos",
					this.firePositions);
			break;
		case 57:
			arrayOfInt = pickAlternateFrame(paramSprite, "/bigball.pos",
					this.bigBallPositions);
			break;
		case 58:
			arrayOfInt = getAttackFrame(paramSprite, "/evil.pos",
					this.evilPositions);
			break;
		case 59:
			arrayOfInt = getFrameForState(paramSprite, "/faery.pos",
					this.faeryPositions);
			break;
		case 60:
			if (paramSprite != null) {
				switch (((Mover) paramSprite).state) {
				case 5:
					arrayOfInt = getKingFightFrame(paramSprite);
					break;
				default:
					arrayOfInt = getKingFrame(paramSprite,
							"/king.pos", this.frameTable20);
					break;
				}
			} else
				arrayOfInt = getKingFrame(paramSprite, "/king.pos",
						this.frameTable20);
			break;
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
		case 107:
		case 109:
			if (paramSprite != null)
				arrayOfInt = ((SpriteAnimation) paramSprite).currentFrames();
			break;
		case 105:
			if (paramSprite != null)
				arrayOfInt = ((IdleSprite) paramSprite).getFrameIndices();
			break;
		case 106:
			if (paramSprite != null)
				arrayOfInt = ((AnimatedEnemy) paramSprite).selectFrames();
			break;
		case 108:
			if (paramSprite != null)
				arrayOfInt = ((WalkSprite) paramSprite).getFrameIndices();
		}
		return arrayOfInt;
	}

	// Scrolling two-colour checkerboard background.
	void drawCheckerboard(Graphics paramGraphics) {
		int i = 30;
		int j = 30;
		int k = canvas.getWidth() / i;
		if (canvas.getWidth() % i > 0)
			k++;
		k += 2;
		int l = canvas.getHeight() / j;
		if (canvas.getHeight() % j > 0)
			l++;
		l += 2;
		int i1 = 0;
		int i2 = frameCounter / 4 % i * -2;
		for (int i3 = 0; i3 < l; i3++) {
			int i4;
			if (i3 % 2 == 0)
				i4 = 4859164;
			else
				i4 = 8470576;
			for (int i5 = 0; i5 < k; i5++) {
				paramGraphics.setColor(i4);
				paramGraphics.fillRect(i2 + i5 * i, i2 + i3 * j, i, j);
				if (i4 == 8470576)
					i4 = 4859164;
				else
					i4 = 8470576;
			}
		}
	}

	void clearFrames(int paramInt) {
		switch (paramInt) {
		case 1:
			this.imageByte = ((Image) null);
			this.mainManPositions = ((int[][]) null);
			this.cursorImage = ((Image) null);
			this.lastPath = ((int[][]) null);
			break;
		case 2:
			this.frameImage21 = ((Image) null);
			this.frameTable01 = ((int[][]) null);
			break;
		case 3:
			this.frameImage01 = ((Image) null);
			this.frameTable02 = ((int[][]) null);
			break;
		case 4:
			this.frameImage02 = ((Image) null);
			this.frameTable03 = ((int[][]) null);
			break;
		case 5:
			this.frameImage03 = ((Image) null);
			this.frameTable04 = ((int[][]) null);
			break;
		case 6:
			this.frameImage04 = ((Image) null);
			this.frameTable05 = ((int[][]) null);
			break;
		case 7:
			this.frameImage05 = ((Image) null);
			this.frameTable06 = ((int[][]) null);
			break;
		case 8:
			this.frameImage06 = ((Image) null);
			this.frameTable07 = ((int[][]) null);
			break;
		case 10:
			this.dogImage = ((Image) null);
			this.dogPositions = ((int[][]) null);
			break;
		case 50:
			this.frameImage08 = ((Image) null);
			this.blockedCells = ((int[][]) null);
			this.frameImage09 = ((Image) null);
			this.frameTable10 = ((int[][]) null);
			break;
		case 51:
			this.frameImage10 = ((Image) null);
			this.blockedCells = ((int[][]) null);
			this.frameImage09 = ((Image) null);
			this.frameTable10 = ((int[][]) null);
			break;
		case 52:
			this.frameImage12 = ((Image) null);
			this.frameImage13 = ((Image) null);
			this.frameTable13 = ((int[][]) null);
			this.frameTable14 = ((int[][]) null);
			break;
		case 53:
			this.frameImage14 = ((Image) null);
			this.frameTable15 = ((int[][]) null);
			break;
		case 54:
			this.frameImage15 = ((Image) null);
			this.frameTable16 = ((int[][]) null);
			break;
		case 55:
			this.ballImage = ((Image) null);
			this.ballPositions = ((int[][]) null);
			break;
		case 56:
			this.fireImage = ((Image) null);
			this.firePositions = ((int[][]) null);
			break;
		case 57:
			this.bigBallImage = ((Image) null);
			this.bigBallPositions = ((int[][]) null);
			break;
		case 58:
			this.evilImage = ((Image) null);
			this.evilPositions = ((int[][]) null);
			break;
		case 59:
			this.faeryImage = ((Image) null);
			this.faeryPositions = ((int[][]) null);
			break;
		case 60:
			this.frameImage19 = ((Image) null);
			this.frameTable20 = ((int[][]) null);
			this.frameImage20 = ((Image) null);
			this.collisionMap = ((int[][]) null);
			break;
		case 100:
			this.bulletImage = ((Image) null);
			this.fireMagicPositions = ((int[][]) null);
			break;
		case 101:
			this.fireArrowMagicImage = ((Image) null);
			this.fireArrowMagicPositions = ((int[][]) null);
			break;
		case 102:
			this.explosionImage = ((Image) null);
			this.iceMagicPositions = ((int[][]) null);
			break;
		case 103:
			this.iceArrowMagicImage = ((Image) null);
			this.collisionMap2 = ((int[][]) null);
			break;
		case 104:
			this.fireWaveMagicImage = ((Image) null);
			this.fireWaveMagicPositions = ((int[][]) null);
			break;
		case 105:
			this.fireBigMagicImage = ((Image) null);
			this.fireBigMagicPositions = ((int[][]) null);
			break;
		case 106:
			this.iceBigMagicImage = ((Image) null);
			this.iceBigMagicPositions = ((int[][]) null);
			break;
		case 107:
			this.iceEdgeMagicImage = ((Image) null);
			this.dataGrid = ((int[][]) null);
			break;
		case 108:
			this.fireBulletMagicImage = ((Image) null);
			this.fireBulletMagicPositions = ((int[][]) null);
			break;
		case 109:
			this.imageBn = ((Image) null);
			this.mapLayer35 = ((int[][]) null);
			break;
		}
	}

	// Each cloud is {x, y, width, height, speed, variant}.
	void initClouds(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		this.sprites2 = new Vector();
		int i = paramInt4 / 10;
		for (int j = 1; j < i; j++) {
			int[] arrayOfInt = new int[6];
			arrayOfInt[0] = (paramInt1 + GameMidlet.nextRandom(this.random,
					paramInt3));
			arrayOfInt[1] = (j * 10 + paramInt2);
			arrayOfInt[2] = (GameMidlet.nextRandom(this.random, 20) + 10);
			arrayOfInt[3] = (2 + GameMidlet.nextRandom(this.random, 2));
			arrayOfInt[4] = (10 + GameMidlet.nextRandom(this.random, 10));
			arrayOfInt[5] = GameMidlet.nextRandom(this.random, 2);
			this.sprites2.addElement(arrayOfInt);
		}
	}

	void updateClouds() {
		int i = this.sprites2.size();
		for (int j = 0; j < i; j++) {
			int[] arrayOfInt = (int[]) this.sprites2.elementAt(j);
			arrayOfInt[0] -= arrayOfInt[4];
			if (arrayOfInt[0] + arrayOfInt[2] < 0) {
				arrayOfInt[0] = canvas.getWidth();
				arrayOfInt[2] = (GameMidlet.nextRandom(this.random, 20) + 10);
				arrayOfInt[3] = (2 + GameMidlet.nextRandom(this.random, 2));
				arrayOfInt[4] = (10 + GameMidlet.nextRandom(this.random, 10));
				arrayOfInt[5] = GameMidlet.nextRandom(this.random, 2);
			}
		}
	}

	static void drawScrollArrows(Graphics paramGraphics,
			boolean paramBoolean1, boolean paramBoolean2) {
		if (paramBoolean1)
			GameMidlet.drawTiled(paramGraphics, buttonsImage, 0,
					canvas.getHeight() - 8, 10, 8, 1);
		if (paramBoolean2)
			GameMidlet.drawTiled(paramGraphics, buttonsImage,
					canvas.getWidth() - 10, canvas.getHeight() - 8, 10, 8, 0);
		if (state == 2)
			GameMidlet.drawTiled(paramGraphics, buttonsImage,
					canvas.getWidth() - 10 - frameCounter / 3 % 2 * 2,
					canvas.getHeight() - 8, 10, 8, 2);
	}

	void drawLoadingScreen(Graphics paramGraphics) {
		int i = paramGraphics.getColor();
		paramGraphics.setColor(0, 0, 0);
		paramGraphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		int j = 30;
		int k = canvas.getWidth() - 6;
		drawFramedBox(paramGraphics, 3,
				(canvas.getHeight() - j >> 1) - 30, k, j, 100, 0, 0, 250, -1,
				-1, 5, 2, true);
		int l = canvas.getWidth() - 20;
		int i1 = 10;
		int i2 = 10;
		int i3 = (canvas.getHeight() - i2 >> 1) - 30;
		drawPanel(paramGraphics, i1, i3, l, i2, 0);
		paramGraphics.setColor(255, 255, 0);
		// Progress bar filled in proportion to moveCounter / moveDelay.
		paramGraphics.fillRect(i1 + 3, i3 + 3, (int) ((long) ((l - 6) * 100) * this.moveCounter / this.moveDelay / 100L), i2 - 4);
		paramGraphics.setColor(i);
	}

	void drawPanel(Graphics paramGraphics, int paramInt1, int paramInt2,
			int paramInt3, int paramInt4, int paramInt5) {
		int i = paramGraphics.getColor();
		paramGraphics.setColor(0, 0, 0);
		paramGraphics.drawRect(paramInt1, paramInt2, paramInt3, paramInt4);
		paramGraphics.setColor(0xFFFFFF);
		paramGraphics.drawRect(++paramInt1, ++paramInt2, paramInt3 -= 2, paramInt4 -= 2);
		paramGraphics.setColor(paramInt5);
		paramGraphics.fillRect(++paramInt1, ++paramInt2, --paramInt3, --paramInt4);
		paramGraphics.setColor(i);
	}

	void addProgress(int paramInt, boolean paramBoolean) {
		if (state != 15)
			beginFade();
		this.moveCounter += paramInt;
		if (paramBoolean)
			this.moveCounter = this.moveDelay;
		if (this.moveCounter > this.moveDelay)
			this.moveCounter = this.moveDelay;
		canvas.repaint();
		canvas.serviceRepaints();
	}

	void beginFade() {
		this.moveDelay = 100;
		this.moveCounter = 0;
		state = 15;
		canvas.repaint();
		canvas.serviceRepaints();
	}

	int distanceOutsideX(int paramInt1, int paramInt2, int paramInt3,
			int paramInt4) {
		int i = 0;
		if ((paramInt1 < paramInt3) || (paramInt1 > paramInt3))
			i += Math.abs(paramInt1 - paramInt3);
		return i;
	}

	int distanceOutsideY(int paramInt1, int paramInt2, int paramInt3,
			int paramInt4) {
		int i = 0;
		if ((paramInt2 < paramInt4) || (paramInt2 > paramInt4))
			i += Math.abs(paramInt2 - paramInt4);
		return i;
	}

	boolean withinRange(int paramInt1, int paramInt2, int paramInt3,
			int paramInt4, int paramInt5) {
		return (distanceOutsideX(paramInt2, paramInt3, paramInt4, paramInt5) <= paramInt1)
				&& (distanceOutsideY(paramInt2, paramInt3, paramInt4, paramInt5) <= paramInt1);
	}

	void onIdle(int paramInt) {
	}

	String getPlaceName(int paramInt) {
		String str = "";
		switch (paramInt) {
		case 0:
			str = "落霞港";
			break;
		case 1:
			str = "星光林地";
			break;
		case 2:
			str = "屠龙旷野";
			break;
		case 3:
			str = "恐惧森林";
			break;
		case 4:
			str = "炼金村庄";
			break;
		case 5:
			str = "遗忘村落";
			break;
		case 6:
			str = "埋骨山洞";
			break;
		case 7:
			str = "圣洛克";
			break;
		case 8:
			str = "隐秘林地";
			break;
		case 9:
			str = "暗潮林地";
			break;
		case 10:
			str = "暮光镇";
			break;
		case 11:
			str = "神喻森林";
			break;
		case 12:
			str = "风笛草原";
			break;
		case 13:
			str = "瑟木村";
			break;
		case 14:
			str = "失落洞穴";
			break;
		case 15:
			str = "萨斯兰";
			break;
		case 16:
			str = "恶魔熔岩";
			break;
		}
		return str;
	}

	void showTitle(String paramString) {
		setFadeColor(200, 0, 0);
		lastCommand2 = state;
		state = 8;
		labels = ((String[]) null);
		this.actionLocked = false;
		currentMessage = paramString;
	}

	Vector vectorByKind(int paramInt) {
		switch (paramInt) {
		case 0:
			return this.itemsC;
		case 2:
			return this.dialogs;
		case 4:
			return this.buffList;
		case 6:
			return this.effectList;
		case 8:
			return this.buttons;
		case 10:
			return this.nameList;
		case 12:
			return this.spriteList;
		case 14:
			return this.reserveList;
		case 20:
			return this.eventConditions;
		case 50:
			return this.inventory;
		default:
			return null;
		}
	}

	boolean hasEntryWithId(Vector paramVector, int paramInt) {
		if (paramVector == null)
			return false;
		int i = paramVector.size();
		for (int j = 0; j < i; j++)
			if (((ActorUtil) paramVector.elementAt(j)).col == paramInt)
				return true;
		return false;
	}

	void resetScene(int paramInt) {
		if (eventList != null) {
			eventList.removeAllElements();
			currentText = null;
			eventList = null;
			currentText = null;
			hintLabels = null;
			this.eventActive = false;
			this.messageOffset = 999;
		}
		if (this.effects == null)
			this.effects = new Vector();
		else
			this.effects.removeAllElements();
		this.sprites = ((Sprite[]) null);
		this.sprites = buildSprites(this.sprites, this.hero);
		this.actionQueue.removeAllElements();
		this.messageLog.removeAllElements();
		loadRoleScript(paramInt);
		loadEventScript(paramInt);
	}
}
