import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen implements Drawable {

	static GameCanvas canvas = null;

	static final int STATE_CHANGE_EFFECT = 2;
	static final int STATE_TITLE = 10;

	static final int STATE_MAP_A2 = 16;
	static final int STATE_MAP_B2 = 17;

	static final int STATE_EFFECT_PHOENIX = 18;
	static final int STATE_EFFECT_FIREKNIFE = 19;
	static final int STATE_EFFECT_FIRERAIN = 20;
	static final int STATE_EFFECT_TORTOISE = 21;
	static final int STATE_EFFECT_BEES = 22;
	static final int STATE_EFFECT_WIND = 23;
	static final int STATE_EFFECT_ICE = 24;
	static final int STATE_EFFECT_THUNDER = 25;
	static final int STATE_EFFECT_MAGICBALL = 26;
	static final int STATE_EFFECT_ZS = 27;
	static final int STATE_EFFECT_HITHIT = 28;
	static final int STATE_EFFECT_GHOSTFIRE = 29;
	static final int STATE_EFFECT_THUNDERBALL = 30;
	static final int STATE_EFFECT_THUNDERFIRE = 31;
	static final int STATE_EFFECT_SLEEP = 32;
	static final int STATE_EFFECT_STONEMAN = 33;
	static final int STATE_EFFECT_WATERDRAGON = 34;
	static final int STATE_EFFECT_CURE = 35;
	static final int STATE_EFFECT_DEADMAN = 36;
	static final int STATE_EFFECT_SPEEDUP = 37;
	static final int STATE_EFFECT_DEFENDUP = 38;
	static final int STATE_EFFECT_ATTACKUP = 39;

	Image frontImage = null;
	Image backImage = null;
	static int tileWidth = 16;

	ActorUtil backpackItem = null;
	int collisionMode = 0;

	static String[] labels = null;

	static Random random = new Random();
	int counter;
	static int state = 0;
	static String[] dialogLines = null;
	static Image bannerImage2 = null;
	static Image arrowImage = null;
	Image frameImage = null;
	Image charImage = null;
	Image cursorImage3 = null;
	Image imageBackground = null;
	Image bubbleImage = null;
	Image dragonImage = null;
	Image fireknifeImage = null;
	Image firerainImage = null;
	Image imageTile4 = null;
	Image hpBarImage = null;
	Image iconF = null;
	Image expImage = null;
	Image imageTile8 = null;
	Image imageTile9 = null;
	Image dustImage = null;
	Image imageTile12 = null;
	Image imageTile14 = null;
	Image imageTile15 = null;
	Image flashImage = null;
	Image beamImage = null;
	Image deadmanImage = null;
	Image coinImage = null;
	Image defendUpImage = null;
	Image attackUpImage = null;
	Vector messageLog = new Vector();

	Vector activeDialogs = null;
	Dialog currentScreen = null;
	int bannerTimer = 0;
	Image cursorImage = null;
	int[][] frameTable01 = null;

	Image frameImage04 = null;
	int[][] tileMap = null;
	Image ballImage = null;
	Image bulletImage = null;
	Image explosionImage = null;
	Image transitionImage = null;
	int[][] dataGrid = null;
	int bannerY = 0;

	static int selectedTab = 0;    // Current wipe stage
	static int drawMode = 0;   // Wipe pattern
	static int selectedPage = 0;
	Vector sprites2 = null;  // Effect particles
	int animFrame = 0;
	int selectedIndex = -1;
	int introPhase = -1;
	int introRounds = 0;

	Vector buttons = new Vector();
	Vector dialogs = new Vector();

	/**
	 * Effect entry pattern, shared by every enterXxx below. With no dialog, the current state is
	 * pushed onto messageLog as "state@0" for popState to return to. States 16 and 17 (the map
	 * transition states) are never pushed, so an effect started from dispatchPendingState returns
	 * to the state that was active before the transition. With a dialog, the dialog is kept
	 * instead, and the matching exit releases it and advances the queue.
	 */
	void enterSleep(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		// The map layers are dropped and collected before the effect image loads, so both are
		// never held in memory at once. The exit method reloads them with loadMapImages.
		backImage = null;
		frontImage = null;
		System.gc();
		imageTile14 = GameMidlet.loadImage(imageTile14, "/sleep.png");
		animFrame = 0;
		state = STATE_EFFECT_SLEEP;
		int row;
		// sprites2 is reused if an earlier effect left it allocated. Particles are appended, so
		// any leftover entries stay in the list.
		if (sprites2 == null) {
			sprites2 = new Vector();
		}

		// One particle per 20-pixel row. For example, a height of 320 gives 16 rows at y = 5, 25,
		// …, 305. Element 2 is a random value from 10 up to 10 plus the range passed to
		// nextRandom; element 3 is left at 0.
		for (row = 0; row < canvas.getHeight() / 20; ++row) {
			int[] array = new int[4];
			array[0] = GameMidlet.nextRandom(random, canvas.getWidth());
			array[1] = row * 20 + 5;
			array[2] = 10 + GameMidlet.nextRandom(random, 20);
			sprites2.addElement(array);
		}
	}

	/**
	 * Effect exit pattern. The effect image and particles are released before the map images are
	 * reloaded, to keep peak memory low. sprites2 must be non-null here, which holds only if the
	 * matching enter method ran.
	 */
	void exitSleep() {
		imageTile14 = null;
		sprites2.removeAllElements();
		sprites2 = null;
		System.gc();

		loadMapImages(collisionMode, false);
		// A dialog-driven effect hands control to the next queued screen. Otherwise the state
		// saved on entry is popped from messageLog.
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		// The backpack item, if any, is told the effect has finished, after the state has been
		// restored.
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
	}

	void enterCure(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		beamImage = GameMidlet.loadImage(beamImage, "/cure.png");
		animFrame = 0;
		state = STATE_EFFECT_CURE;
	}

	/**
	 * Cure allocates no particles, so this exit does not touch sprites2.
	 */
	void exitCure() {
		beamImage = null;
		System.gc();

		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
	}

	void enterWaterdragon(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		flashImage = GameMidlet.loadImage(flashImage, "/waterdragon.png");
		animFrame = 0;
		state = STATE_EFFECT_WATERDRAGON;
		int row;
		if (sprites2 == null) {
			sprites2 = new Vector();
		}

		for (row = 0; row < canvas.getHeight() / 20; ++row) {
			int[] array = new int[4];
			array[0] = GameMidlet.nextRandom(random, canvas.getWidth());
			array[1] = row * 20 + 5;
			array[2] = 10 + GameMidlet.nextRandom(random, 20);
			sprites2.addElement(array);
		}
	}

	void exitWaterdragon() {
		flashImage = null;
		sprites2.removeAllElements();
		sprites2 = null;
		System.gc();

		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
		// The waterdragon enter method does not pause. This exit still calls exitPause, like the
		// paused effects.
		exitPause((Dialog) null);
	}

	void enterSpeedup(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		coinImage = GameMidlet.loadImage(coinImage, "/speedup.png");
		animFrame = 0;
		state = STATE_EFFECT_SPEEDUP;
	}

	void enterDeadman(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		deadmanImage = GameMidlet.loadImage(deadmanImage, "/deadman.png");
		animFrame = 0;
		state = STATE_EFFECT_DEADMAN;
		int row;
		if (sprites2 == null) {
			sprites2 = new Vector();
		}

		for (row = 0; row < canvas.getHeight() / 20; ++row) {
			// Deadman particles have three elements, with speeds of 10 to 10 plus the range passed
			// to nextRandom(random, 30).
			int[] particle = new int[3];
			particle[0] = GameMidlet.nextRandom(random, canvas.getWidth());
			particle[1] = row * 20 + 5;
			particle[2] = 10 + GameMidlet.nextRandom(random, 30);
			sprites2.addElement(particle);
		}
	}

	/**
	 * Attack-up and defend-up use no particles, so their exits skip sprites2.
	 */
	void exitAttackUp() {
		attackUpImage = null;
		System.gc();
		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
	}

	void exitDefendUp() {
		defendUpImage = null;
		System.gc();
		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
	}

	void exitSpeedup() {
		coinImage = null;
		System.gc();
		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
	}

	void exitDeadman() {
		deadmanImage = null;
		sprites2.removeAllElements();
		sprites2 = null;
		System.gc();
		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
	}

	void enterStoneman(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		imageTile15 = GameMidlet.loadImage(imageTile15, "/stoneman.png");
		animFrame = 0;
		state = STATE_EFFECT_STONEMAN;
		int row;
		if (sprites2 == null) {
			sprites2 = new Vector();
		}

		for (row = 0; row < canvas.getHeight() / 20; ++row) {
			int[] array = new int[4];
			array[0] = GameMidlet.nextRandom(random, canvas.getWidth());
			array[1] = row * 20 + 5;
			array[2] = 10 + GameMidlet.nextRandom(random, 20);
			sprites2.addElement(array);
		}
	}

	void exitStoneman() {
		imageTile15 = null;
		sprites2.removeAllElements();
		sprites2 = null;
		System.gc();

		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
		exitPause((Dialog) null);
	}

	void enterThunderball(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		imageTile12 = GameMidlet.loadImage(imageTile12, "/thunderball.png");
		animFrame = 0;
		state = STATE_EFFECT_THUNDERBALL;
		// The pause starts after the state is set, so it sees the effect state. In the Hithit and
		// Firerain methods it is called only after the particles are built.
		enterPause((Dialog) null);
		int row;
		if (sprites2 == null) {
			sprites2 = new Vector();
		}

		for (row = 0; row < canvas.getHeight() / 30; ++row) {
			int[] particle = new int[3];
			// X starts up to 20 pixels left of the screen edge, so particles can enter from
			// off-screen. The 30-pixel row spacing gives height/30 particles.
			particle[0] = GameMidlet.nextRandom(random, canvas.getWidth()) - 20;
			particle[1] = row * 30 + 10;
			particle[2] = 10 + GameMidlet.nextRandom(random, 20);
			sprites2.addElement(particle);
		}
	}

	void exitThunderball() {
		imageTile12 = null;
		sprites2.removeAllElements();
		sprites2 = null;
		System.gc();

		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
		exitPause((Dialog) null);
	}

	void enterZs(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		imageTile9 = GameMidlet.loadImage(imageTile9, "/zs.png");
		// Zs starts at frame -74, which gives a lead-in before frame 0. introPhase and introRounds
		// are reset so a repeated Zs starts fresh. No particles are made, and exitZs skips both
		// sprites2 and System.gc.
		animFrame = -74;
		introPhase = -1;
		introRounds = 0;
		state = STATE_EFFECT_ZS;
	}

	void exitZs() {
		imageTile9 = null;

		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
		exitPause((Dialog) null);
	}

	void enterMagicball(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		expImage = GameMidlet.loadImage(expImage, "/magicball.png");
		animFrame = 0;
		state = STATE_EFFECT_MAGICBALL;
		enterPause((Dialog) null);
		int row;
		if (sprites2 == null) {
			sprites2 = new Vector();
		}

		// Only height/50 particles. A height under 50 gives none.
		for (row = 0; row < canvas.getHeight() / 50; ++row) {
			int[] particle = new int[3];
			particle[0] = GameMidlet.nextRandom(random, canvas.getWidth()) - 30;
			particle[1] = row * 50 + 30;
			particle[2] = 10 + GameMidlet.nextRandom(random, 10);
			sprites2.addElement(particle);
		}
	}

	void exitMagicball() {
		expImage = null;
		sprites2.removeAllElements();
		sprites2 = null;
		System.gc();

		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
				
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
		exitPause((Dialog) null);
	}

	void enterIce(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		hpBarImage = GameMidlet.loadImage(hpBarImage, "/ice.png");
		animFrame = 0;
		state = STATE_EFFECT_ICE;
		enterPause((Dialog) null);
		int row;
		if (sprites2 == null) {
			sprites2 = new Vector();
		}

		for (row = 0; row < canvas.getHeight() / 30; ++row) {
			int[] particle = new int[3];
			particle[0] = GameMidlet.nextRandom(random, canvas.getWidth());
			particle[1] = row * 30;
			particle[2] = 10 + GameMidlet.nextRandom(random, 20);
			sprites2.addElement(particle);
		}
	}

	void exitIce() {
		sprites2.removeAllElements();
		sprites2 = null;
		hpBarImage = null;
		System.gc();

		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
		exitPause((Dialog) null);
	}

	void enterThunder(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		iconF = GameMidlet.loadImage(iconF, "/thunder.png");
		animFrame = 0;
		state = STATE_EFFECT_THUNDER;
		enterPause((Dialog) null);
		int row;
		if (sprites2 == null) {
			sprites2 = new Vector();
		}

		for (row = 0; row < canvas.getHeight() / 45; ++row) {
			int[] particle = new int[3];
			particle[0] = GameMidlet.nextRandom(random, canvas.getWidth()) - 40;
			particle[1] = row * 45;
			particle[2] = 20 + GameMidlet.nextRandom(random, 20);
			sprites2.addElement(particle);
		}
	}

	void exitThunder() {
		sprites2.removeAllElements();
		sprites2 = null;
		iconF = null;
		System.gc();

		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
		exitPause((Dialog) null);
	}

	void enterWind(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		imageTile4 = GameMidlet.loadImage(imageTile4, "/wind.png");
		animFrame = 0;
		state = STATE_EFFECT_WIND;
		enterPause((Dialog) null);
		int row;
		if (sprites2 == null) {
			sprites2 = new Vector();
		}

		// Even rows blow in from the right edge, odd rows from the left
		for (row = 0; row < canvas.getHeight() / 60; ++row) {
			int[] particle = new int[3];
			if (row % 2 == 0) {
				particle[0] = canvas.getWidth();
				particle[1] = row * 60;
				particle[2] = -1 * (5 + GameMidlet.nextRandom(random, 5));
			} else {
				particle[0] = -50;
				particle[1] = row * 60;
				particle[2] = 5 + GameMidlet.nextRandom(random, 5);
			}
			sprites2.addElement(particle);
		}
	}

	void exitWind() {
		sprites2.removeAllElements();
		sprites2 = null;
		imageTile4 = null;
		System.gc();

		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
		exitPause((Dialog) null);
	}

	void enterHithit(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		dustImage = GameMidlet.loadImage(dustImage, "/hithit.png");
		animFrame = 0;
		state = STATE_EFFECT_HITHIT;
		int column;
		if (sprites2 == null) {
			sprites2 = new Vector();
		}

		// The count is width/40, but the spacing is 60, so columns can extend past the right edge.
		// For example, width 240 gives 6 columns, with x running up to 315. Element 2 is a target
		// y between half the height and five sixths of it.
		for (column = 0; column < canvas.getWidth() / 40; ++column) {
			int[] particle = new int[4];
			particle[0] = column * 60 + 15;
			particle[1] = 0;
			particle[2] = canvas.getHeight() / 2
					+ GameMidlet.nextRandom(random, canvas.getHeight() / 3);
			particle[3] = 10 + GameMidlet.nextRandom(random, 20);
			sprites2.addElement(particle);
		}
		enterPause((Dialog) null);
	}

	void exitHithit() {
		sprites2.removeAllElements();
		sprites2 = null;
		dustImage = null;
		System.gc();

		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
		exitPause((Dialog) null);
	}

	void enterFirerain(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		firerainImage = GameMidlet.loadImage(firerainImage, "/firerain.png");
		animFrame = 0;
		state = STATE_EFFECT_FIRERAIN;
		int column;
		if (sprites2 == null) {
			sprites2 = new Vector();
		}

		for (column = 0; column < canvas.getWidth() / 40; ++column) {
			int[] particle = new int[4];
			// Columns are spaced 40 pixels apart, starting above the screen at y = -20. For width
			// 240 that gives x = 15, 55, …, 215.
			particle[0] = column * 40 + 15;
			particle[1] = -20;
			particle[2] = canvas.getHeight() / 2
					+ GameMidlet.nextRandom(random, canvas.getHeight() / 3);
			particle[3] = 10 + GameMidlet.nextRandom(random, 20);
			sprites2.addElement(particle);
		}
		enterPause((Dialog) null);
	}

	void exitFirerain() {
		sprites2.removeAllElements();
		sprites2 = null;
		firerainImage = null;
		System.gc();

		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
		exitPause((Dialog) null);
	}

	void enterFireknife(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		dragonImage = GameMidlet.loadImage(dragonImage, "/dragon.png");
		fireknifeImage = GameMidlet.loadImage(fireknifeImage, "/fireknife.png");
		// Fireknife also starts at -74. There are always 5 particles, all starting at x = (width -
		// 25) / 2 and y = 60. Shift binds after the subtraction. Element 2 spreads the five from
		// -10 to 10 in steps of 5.
		animFrame = -74;
		state = STATE_EFFECT_FIREKNIFE;
		int index;
		if (sprites2 == null) {
			sprites2 = new Vector();
		}

		for (index = 0; index < 5; ++index) {
			int[] particle = new int[5];
			particle[0] = canvas.getWidth() - 25 >> 1;
			particle[1] = 60;
			particle[2] = -10 + index * 5;
			particle[3] = 6;
			particle[4] = 15 + GameMidlet.nextRandom(random, 10);
			sprites2.addElement(particle);
		}
	}

	void exitFireknife() {
		dragonImage = null;
		fireknifeImage = null;
		sprites2.removeAllElements();
		sprites2 = null;
		System.gc();

		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
		exitPause((Dialog) null);
	}

	void enterPhoenix(Dialog dialog) {
		if (dialog == null) {
			if (state != 16 && state != 17) {
				String entry = "" + state;
				entry = entry + "@" + "0";
				messageLog.addElement(entry);
			}
		} else {
			currentScreen = dialog;
		}
		backImage = null;
		frontImage = null;
		System.gc();
		imageBackground = GameMidlet.loadImage(imageBackground,
				"/phoenix.png");
		bubbleImage = GameMidlet.loadImage(bubbleImage, "/fireball.png");
		// Phoenix counts down from 150 pixels below the bottom of the screen, presumably rising
		// into view.
		animFrame = canvas.getHeight() + 150;
		state = STATE_EFFECT_PHOENIX;
		enterPause((Dialog) null);
		int row;
		if (sprites2 == null) {
			sprites2 = new Vector();
		}

		for (row = 0; row < canvas.getHeight() / 40; ++row) {
			int[] particle = new int[3];
			int x = GameMidlet.nextRandom(random, canvas.getWidth()) - 30;
			int y = row * 40;
			particle[0] = x;
			particle[1] = y;
			particle[2] = 12 + GameMidlet.nextRandom(random, 10);
			sprites2.addElement(particle);
		}
	}

	void exitPhoenix() {
		imageBackground = null;
		bubbleImage = null;
		sprites2.removeAllElements();
		sprites2 = null;
		System.gc();

		loadMapImages(collisionMode, false);
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			
		} else {
			popState();
			
		}
		if (backpackItem != null) {
			ActorUtil.notifyScreen(backpackItem, this);
		}
		exitPause((Dialog) null);
	}

	/**
	 * Paints one frame in the STATE_CHANGE_EFFECT state, then restores the old state. The log
	 * entry below therefore records the state that was active before the transition, not 2.
	 */
	void startTransition(Dialog dialog, int pendingState) {
		int previousState = state;
		state = STATE_CHANGE_EFFECT;
		// serviceRepaints blocks until that paint finishes. Without it the temporary state could
		// be reset before the canvas ever draws it.
		canvas.repaint();
		canvas.serviceRepaints();
		state = previousState;
		if (dialog == null) {
			String entry = "" + state;
			entry = entry + "@" + "0";
			messageLog.addElement(entry);
		} else {
			currentScreen = dialog;
		}
		// The effect to start once the transition ends. It is read and then reset to -1 by
		// dispatchPendingState; -1 means nothing follows.
		selectedIndex = pendingState;
		animFrame = 0;
		backImage = null;
		backImage = null;
		System.gc();
		// One of the two map transition states is chosen at random, each with a one-in-two chance.
		if (GameMidlet.nextRandom(random, 2) == 0) {
			state = STATE_MAP_A2;
		} else {
			state = STATE_MAP_B2;
		}
		// The transition runs from frame 97. This overwrites the earlier reset to 0, which only
		// matters for the paint done above.
		animFrame = 97;
	}

	/**
	 * Ends a map transition. A queued dialog takes priority over the pending effect, then a plain
	 * return to the previous state. Only when neither applies is selectedIndex used to start an
	 * effect.
	 */
	void dispatchPendingState() {
		transitionImage = null;
		imageTile8 = null;
		System.gc();
		if (currentScreen != null) {
			releaseScreen(currentScreen);
			advanceQueue();
			// The map images are reloaded here with true. The effect exits reload with false.
			loadMapImages(collisionMode, true);
		} else if (selectedIndex == -1) {
			popState();
			loadMapImages(collisionMode, true);
		} else {
			// Values with no matching case, such as STATE_TITLE, start nothing. They are still
			// cleared below.
			switch (selectedIndex) {
			case STATE_EFFECT_FIREKNIFE:
				enterFireknife(null);
				break;
			case STATE_EFFECT_FIRERAIN:
				enterFirerain((Dialog) null);
				break;
			case STATE_EFFECT_TORTOISE:
				enterTortoise((Dialog) null);
				break;
			case STATE_EFFECT_BEES:
				enterBees(null);
				break;
			case STATE_EFFECT_WIND:
				enterWind(null);
				break;
			case STATE_EFFECT_ICE:
				enterIce((Dialog) null);
				break;
			case STATE_EFFECT_THUNDER:
				enterThunder((Dialog) null);
				break;
			case STATE_EFFECT_MAGICBALL:
				enterMagicball((Dialog) null);
				break;
			case STATE_EFFECT_ZS:
				enterZs((Dialog) null);
				break;
			case STATE_EFFECT_HITHIT:
				enterHithit((Dialog) null);
				break;
			case STATE_EFFECT_GHOSTFIRE:
				enterGhostFire(null);
				break;
			case STATE_EFFECT_THUNDERBALL:
				enterThunderball(null);
				break;
			case STATE_EFFECT_THUNDERFIRE:
				enterThunderFire((Dialog) null);
				break;
			case STATE_EFFECT_SLEEP:
				enterSleep(null);
				break;
			case STATE_EFFECT_STONEMAN:
				enterStoneman((Dialog) null);
				break;
			case STATE_EFFECT_WATERDRAGON:
				enterWaterdragon((Dialog) null);
				break;
			case STATE_EFFECT_CURE:
				enterCure(null);
				break;
			case STATE_EFFECT_DEADMAN:
				enterDeadman(null);
				break;
			case STATE_EFFECT_SPEEDUP:
				enterSpeedup((Dialog) null);
				break;
			case STATE_EFFECT_DEFENDUP:
				enterDefendUp((Dialog) null);
				break;
			case STATE_EFFECT_ATTACKUP:
				enterAttackUp((Dialog) null);
				break;
			case STATE_EFFECT_PHOENIX:
				enterPhoenix((Dialog) null);
				break;
			default:
				break;
			}
		}
		// Always reset, so a stale effect id can never fire on the next transition.
		selectedIndex = -1;
	}

	/**
	 * With no dialog, the state is saved for popState and bannerTimer is set to 4. A dialog-driven
	 * title leaves bannerTimer unchanged.
	 */
	void enterTitle(Dialog dialog) {
		if (dialog == null) {
			int current = state;
			String entry = "" + current;
			entry = entry + ("@" + "0");
			messageLog.addElement(entry);
			bannerTimer = 4;
		} else {
			currentScreen = dialog;
		}
		bannerY = 15;
		state = STATE_TITLE;
	}

	/**
	 * Draws a wipe of black vertical strips every 10 pixels, each 2*selectedTab wide. At
	 * selectedTab 5 the strips touch and cover the whole screen. The +1 covers a partial last
	 * strip. The caller's colour is restored afterwards.
	 */
	void paintVerticalBars(Graphics graphics) {
		int color = graphics.getColor();
		graphics.setColor(0, 0, 0);
		for (int i = 0; i < (canvas.getWidth() / 10) + 1; i++) {
			graphics.fillRect(i * 10, 0, selectedTab * 2, canvas.getHeight());
		}

		graphics.setColor(color);
	}

	/**
	 * The horizontal counterpart: strips every 10 pixels, 2*selectedTab high.
	 */
	void paintHorizontalBars(Graphics graphics) {
		int color = graphics.getColor();
		graphics.setColor(0, 0, 0);
		for (int row = 0; row < (canvas.getHeight() / 10) + 1; ++row) {
			graphics.fillRect(0, row * 10, canvas.getWidth(), selectedTab * 2);
		}
		graphics.setColor(color);
	}

	/**
	 * Starts a wipe toward the given page. drawMode is chosen at random as 0 or 1, choosing one of
	 * the two bar painters. The state becomes 11, which is not one of the named constants above.
	 */
	void beginWipe(int page) {
		selectedTab = 0;
		selectedPage = page;
		drawMode = (byte) GameMidlet.nextRandom(random, 2);
		state = STATE_CHANGE_EFFECT + 9;
	}

}
