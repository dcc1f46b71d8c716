/*
 * Runs the front-end screens on the shared GameScreen.state: the sound question (0), the main menu
 * with rising drops (73), options (80), the about and developer boxes (78, 79), the background
 * story (77) and the two ending scrolls (81, 82). keyPressed and the key handlers change the state
 * and prepare fields, paint draws from those fields, and update advances tick, the drops and the
 * options cursor counter. The scroll and text-box screens share lines, scrollY, lineOffset and
 * wipeWidth, and setting lines to null forces fresh wrapping on the next paint. Finished scrolls
 * hand control back by setting canvas.pendingCommand, and getInstance keeps one screen until
 * releaseResources.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MenuScreen implements Drawable {

	/**
	 * Cursor row of the options panel: 0 is the music toggle and 1 is the return row; it is static
	 * because the options drawing and key methods are static.
	 */
	static int optionIndex;             //选项索引


	int rainTimer;
	int          scrollSpeed;
	/**
	 * One row per drop: [0] is its fixed x, [1] its y, [2] its sprite variant and [3] the pixels
	 * it moves per update.
	 */
	int[][]      drops;               //下坠数据
	/**
	 * Kept in 1..6 by the arrow keys and also passed to drawTiled when the menu label is painted.
	 */
	int          menuIndex;             //主菜单索引

	int tick;                           //计时器
	int menuTop, menuMidY;              //菜单相关位置
	int hitTimer;
	int pressTimer;

	GameCanvas canvas;

	Image   elementImage = null;

	/**
	 * Source rectangles {x, y, w, h} in elementImage: row 0 is the title drawn on the main menu,
	 * and rows 1 to 4 are drop sprites chosen as 1 + drops[i][2].
	 */
	int[][] frameRects;

	int selectedIndex;                  //选中菜单项索引

	Image   textImage = null;             //主菜单文字图片

	/**
	 * Wrapped text of the current scroll or text-box screen; null means it is rebuilt on the next
	 * paint, which is how the start and show methods bring in new text.
	 */
	String[] lines = null;

	static MenuScreen instance = null;

	/**
	 * Lazily creates one shared instance; releaseResources clears it, so the next call builds a
	 * fresh screen with a new canvas.
	 */
	public static MenuScreen getInstance(GameCanvas game) {
		if (instance == null) {
			instance = new MenuScreen(game);
		}
		return instance;
	}

	/**
	 * On scroll screens scrollY is the y of the first line; lineOffset is the index of the first
	 * shown line; wipeWidth counts down the opening wipe.
	 */
	int scrollY,            //定位用
	lineOffset,             //索引用
	wipeWidth;              //特殊效果用

	public void onEnter() {

	}

	public void onHide() {

	}

	/**
	 * Moves each drop up by its speed; once its y falls below 0 it is placed below the bottom edge
	 * again, with a new random variant and a speed of 3 plus nextRandom(…, 5).
	 */
	void updateDrops() {
		for (int y = 0; y < drops.length; y++) {
			drops[y][1] -= drops[y][3];
			if (drops[y][1] < 0) {
				drops[y][1] = canvas.getHeight() + GameMidlet.nextRandom(GameScreen.random, 200);
				drops[y][2] = GameMidlet.nextRandom(GameScreen.random, 4);
				drops[y][3] = GameMidlet.nextRandom(GameScreen.random, 5) + 3;
			}
		}
	}

	/**
	 * Places one drop every 5 pixels across the width, e.g. a 240-pixel screen gives 48 drops at x
	 * = 0, 5, …, 235, each starting below the bottom edge so that it rises into view.
	 */
	void initDrops() {
		int dropCount = canvas.getWidth() / 5;
		drops = new int[dropCount][6];
		for (int i = 0; i < dropCount; i++) {
			drops[i][0] = i * 5;
			drops[i][1] = canvas.getHeight() + GameMidlet.nextRandom(GameScreen.random, 200);
			drops[i][2] = GameMidlet.nextRandom(GameScreen.random, 4);
			drops[i][3] = GameMidlet.nextRandom(GameScreen.random, 10) + 3;
		}
	}

	/**
	 * Needs initMenu to have filled drops, frameRects and elementImage before the first call.
	 */
	void drawDrops(Graphics gch) {
		for (int y = 0; y < drops.length; y++) {
			GameScreen.drawTransformed(gch, elementImage,
			                           frameRects[1 + drops[y][2]][0],
			                           frameRects[1 + drops[y][2]][1],
			                           frameRects[1 + drops[y][2]][2],
			                           frameRects[1 + drops[y][2]][3], 0, drops[y][0], drops[y][1]);
		}
	}

	/**
	 * Puts the selection on entry 1, builds fresh drops, loads both images and starts or stops the
	 * music to match GameScreen.soundEnabled, so that flag must be set before this runs.
	 */
	void initMenu() {
		menuIndex = 1;
		initDrops();
		menuTop = canvas.getHeight() / 2 - 80;
		menuMidY = canvas.getHeight() / 2;
		selectedIndex = 0;

		frameRects = new int[][] {
				{ 0, 0, 116, 43 },
				{ 116, 0, 23, 23 },
				{ 116, 23, 13, 13 },
				{ 129, 23, 5, 5 },
				{ 116, 36, 14, 14 }
		};
		elementImage = GameMidlet.loadImage(elementImage, "/menuelement.png");
		textImage    = GameMidlet.loadImage(textImage, "/menutext.png");

		if (GameScreen.soundEnabled) {
			GameScreen.soundPlayer.play(1);
		} else {
			GameScreen.soundPlayer.stop();
		}
	}

	/**
	 * Used by the about and developer boxes: confirm keys return to the main menu, and up and down
	 * move lineOffset with wrap-around, e.g. with 5 lines up from 0 gives 4 and down from 4 gives
	 * 0; nothing moves until drawTextBox has built lines.
	 */
	void handleKeyScroll(int keyCode) {
		switch (keyCode) {
			case -7:   //kSoftRight
			case -6:   //kOption
			case -5:   //kFire
			case 53:   //'5'
				GameScreen.state = 73;            //kMainMenu
				break;
			case -1:    //kUp
			case 50:     //'2'
				if (lines != null) {
					lineOffset--;
					if (lineOffset < 0) {
						lineOffset = lines.length - 1;
					}
				}
				break;
			case -2:    //kDown
			case 56:     //'8'
				if (lines != null) {
					lineOffset++;
					if (lineOffset > lines.length - 1) {
						lineOffset = 0;
					}
				}
				break;
		}
	}

	/**
	 * States not listed here ignore keys.
	 */
	public void keyPressed(int keyCode) {
		switch (GameScreen.state) {
			case 0:
				handleKeyIntro(keyCode);             //kIntro
				break;
			case 77:         //kBgInfo
				handleKeyScrollSkip(keyCode);
				break;
			case 73:         //kMainMenu
				handleKeyMenu(keyCode);
				break;
			case 80:         //kOption
				handleKeyOptions(keyCode);
				break;
			case 78:     //kAbout
			case 79:     //kDeveloper
				handleKeyScroll(keyCode);
				break;
			case 81:     //kEnding
			case 82:     //kEnding2
				handleKeyScrollSkip(keyCode);
				break;
		}
	}

	/**
	 * -9999 fails the scrollY > -900 drawing test and is below the end limit, so the next paint
	 * after the text is built ends the screen; during the opening wipe lines is still null, and
	 * building it resets scrollY to the screen height.
	 */
	void handleKeyScrollSkip(int keyCode) {
		switch (keyCode) {
			case -7:        //kSoftRight
			case -6:            //kOption
			case -5:            //kFire
			case 53:                   //'5'
				scrollY = -9999;
				break;
		}
	}

	void startGame() {
		// This runs on the key thread. Holding the canvas keeps the game thread's processCommand
		// from running command 10 a second time or updating a released scene until the loaded
		// scene is rebuilt.
		synchronized (canvas) {
		canvas.pendingCommand = 10;
		canvas.processCommand();

		SaveManager manager = new SaveManager(canvas);
		manager.load();
		manager = null;

		// The cast relies on command 10 having left a GameScreen as the current scene.
		GameScreen scene = (GameScreen) canvas.currentScene;
		scene.reloadScene();
		}
	}

	/**
	 * Confirm keys act on menuIndex; left/up and right/down step it through 1 to 6 with
	 * wrap-around, e.g. up from 1 gives 6 and down from 6 gives 1.
	 */
	void handleKeyMenu(int keyCode) {
		switch (keyCode) {
			case -6:    //kOption
			case -5:    //kFire
			case 53:    //'5'
				switch (menuIndex) {
					case 2:    //kContinue
						// Continue does nothing unless the save store holds at least one record.
						if (hasSavedGame()) {
							GameScreen.firstLaunch = false;
							startGame();
						}
						break;
					case 1:    //kNewGame
					{
						hasSavedGame();
						// A new game goes through the background story of state 77 and sets
						// firstLaunch, which Continue clears.
						startStory();
						GameScreen.firstLaunch = true;
						break;
					}
					case 3:    //kOptions
						// Passing the current state (73) makes the options screen return to the
						// main menu.
						openOptions(GameScreen.state);
						break;
					case 4:    //kAbout
						showAbout();
						break;
					case 5:    //kDeveloper
						showDeveloper();
						break;
					case 6:    //kExit
						// Exceptions from pause are ignored, so the menu stays up if pausing
						// fails.
						try {
							canvas.pause();
						} catch (Exception e) {
						}
						break;
					case 0:    //kTotalGame
						try {
							canvas.midlet.platformRequest("http://3g.qq.com/forward.jsp?from=kjavagame&bid=4");
						} catch (ConnectionNotFoundException e) {

						}
						break;
				}
				break;
			case -3:       //kLeft
			case -1:       //kUp
			case 50:      //'2'
			case 52:      //'4'
				menuIndex--;
				if (menuIndex < 1) {
					menuIndex = 6;
				}
				break;
			case -4:       //kRight
			case -2:       //kDown
			case 54:      //'6'
			case 56:      //'8'
				menuIndex++;
				if (menuIndex >= 7) {
					menuIndex = 1;
				}
				break;
		}
	}

	/**
	 * Opens the record store, creating it when it is missing, and returns true only when it holds
	 * at least one record; any exception gives false, and both normal paths close the store.
	 */
	boolean hasSavedGame() {
		RecordStore rs;
		try {
			rs = null;
			rs = RecordStore.openRecordStore("kingdom", true);
			if (rs.getNumRecords() > 0) {
				rs.closeRecordStore();
				return true;
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return false;
	}

	public void resetInput(int keyCode) {

	}

	public MenuScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Paints the ending screens 81 and 82: each paint first runs one step of the wipe countdown,
	 * then, once wipeWidth is below 0, builds the lines if needed and scrolls them up 2 pixels per
	 * paint, so the speed follows the repaint rate.
	 */
	void drawScrollText(Graphics gch) {
		int color = gch.getColor();
		gch.setColor(0, 0, 0);
		gch.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		int lineHeight = canvas.font.getHeight();
		int margin = 5;
		int textWidth = canvas.getWidth() - margin * 2;
		// Number of 10-pixel wipe strips, rounded up, e.g. width 176 gives 17 + 1 = 18.
		int wipeTileCount = canvas.getWidth() / 10;
		if (canvas.getWidth() % 10 != 0) {
			wipeTileCount++;
		}
		int topY = 10;
		if (wipeWidth >= 0) {
			for (int i = 0; i < wipeTileCount; i++) {
				// While wipeWidth counts from 10 down to 0, 11 paints in all, only these strips of
				// the top 10-pixel band are filled.
				gch.fillRect(i * 10, 0, wipeWidth, topY);
			}
			wipeWidth--;
		} else {
			int bottomY = canvas.getHeight() - topY;
			if (this.lines == null) {
				// State 81 shows getPrologueText and state 82 shows getEndingText; scrolling
				// starts with the first line at the bottom edge.
				String story = GameScreen.state == 81 ? getPrologueText() : getEndingText();
				this.lines = GameScreen.wrapText(story, textWidth);
				this.lineOffset = 0;
				story = null;
				this.scrollY = canvas.getHeight();
			}
			int total = bottomY - 3;
			int modulo = total / lineHeight * lineHeight;
			int remainder = total - modulo;
			// Subtraction binds tighter than >>, so this is (width - textWidth) / 2, the 5-pixel
			// margin.
			int offsetX = canvas.getWidth() - textWidth >> 1;
			if (scrollY > -900) {
				gch.setClip(0, topY, canvas.getWidth(), bottomY);
				gch.setColor(255, 255, 255);
				for (int i = 0; i < this.lines.length; i++) {
					// Only lines whose y lies between one line above topY and one line below the
					// screen are drawn.
					if (this.scrollY + i * lineHeight > topY - lineHeight
					    && this.scrollY + i * lineHeight < canvas.getHeight() + lineHeight) {
						GameScreen.drawRichText(gch, this.lines[this.lineOffset + i], offsetX,
						                        this.scrollY + i * lineHeight);
					}
				}
				gch.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
			}

			this.scrollY -= 2;
			// Ends once the last line has moved above the top band, e.g. 10 lines of 16 pixels end
			// when scrollY drops below 10 - 160 = -150; the canvas then gets command 1 with 73 as
			// its last state.
			if (this.scrollY < topY - this.lines.length * lineHeight) {
				this.lines = null;
				canvas.pendingCommand = 1;
				canvas.lastState = 73;
			}
			GameScreen.drawScrollArrows(gch, true, true);
			gch.setColor(color);
		}
	}

	/**
	 * Runs the same wipe-then-scroll sequence as drawScrollText for the background story of state
	 * 77, but when it ends it hands command 0 to the canvas.
	 */
	void drawStoryScroll(Graphics gch) {
		int color = gch.getColor();
		gch.setColor(0, 0, 0);
		gch.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

		int lineHeight = canvas.font.getHeight();
		int margin = 5;
		int textWidth = canvas.getWidth() - margin * 2;

		int wipeTileCount = canvas.getWidth() / 10;
		if (canvas.getWidth() % 10 != 0) {
			wipeTileCount++;
		}

		int topY = 10;

		if (wipeWidth >= 0) {
			for (int i = 0; i < wipeTileCount; i++) {
				gch.fillRect(i * 10, 0, wipeWidth, topY);
			}
			wipeWidth--;
		} else {
			int bottomY = canvas.getHeight() - topY;
			if (this.lines == null) {
				this.lines = GameScreen.wrapText(getBackgroundText(), textWidth);
				this.lineOffset = 0;
				this.scrollY = canvas.getHeight();
			}
			int total = bottomY - 3;
			int modulo = total / lineHeight * lineHeight;
			int remainder = total - modulo;
			int offsetX = canvas.getWidth() - textWidth >> 1;
			if (scrollY > -900) {
				gch.setClip(0, topY, canvas.getWidth(), bottomY);
				gch.setColor(255, 255, 255);
				for (int i = 0; i < this.lines.length; i++) {
					if (scrollY + i * lineHeight > topY - lineHeight && scrollY + i * lineHeight < canvas.getHeight() + lineHeight) {
						GameScreen.drawRichText(gch, this.lines[this.lineOffset + i], offsetX,
						                        this.scrollY + i * lineHeight);
					}
				}
				gch.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
			}

			this.scrollY -= 2;
			if (this.scrollY < topY - this.lines.length * lineHeight) {
				this.lines = null;
				this.canvas.pendingCommand = 0;
			}
			GameScreen.drawScrollArrows(gch, true, true);
			gch.setColor(color);
		}
	}

	/**
	 * Enters state 78 with the about text; clearing lines makes drawTextBox wrap the new message
	 * on its next paint.
	 */
	void showAbout() {
		GameScreen.currentMessage = "<y>关于操作</>&左软键:菜单/确定，右软键:取消，中键：确定，5键：确定&"
		                            + "上键 2键：上&"
		                            + "下键 8键:下&"
		                            + "左键 4键:左&"
		                            + "右键 6键:右&"
		                            + "0键：切换魔法&"
		                            + " &<y>其他</>&请享受游戏给您带来的乐趣！";
		GameScreen.state = 78;
		this.lines = null;
	}

	/**
	 * Works like showAbout, for state 79 with the developer text.
	 */
	void showDeveloper() {
		GameScreen.currentMessage = "<b>游戏开发</>&示例工作室 & &"
		                            + "电话：000-00000000& &"
		                            + "邮箱:contact@studio.example";
		GameScreen.state = 79;
		this.lines = null;
	}

	/**
	 * Paints the about and developer box with a 5-pixel margin on each side; the two states pass
	 * different colour arguments to drawFramedBox, and the up and down markers appear only when
	 * more text lies above or below, bobbing one pixel every 6 ticks.
	 */
	void drawTextBox(Graphics gch) {
		int boxHeight = canvas.getHeight() - 10;
		int boxWidth = canvas.getWidth() - 10;
		int offsetX = canvas.getWidth() - boxWidth >> 1;
		int offsetY = canvas.getHeight() - boxHeight >> 1;

		int lineHeight = canvas.font.getHeight();

		if (GameScreen.state == 78) {
			GameScreen.drawFramedBox(gch, offsetX, offsetY, boxWidth, boxHeight, 0, 0, 100, -1, -1, 200, 3, 2, true);
		} else {
			GameScreen.drawFramedBox(gch, offsetX, offsetY, boxWidth, boxHeight, 100, 0, 0, 200, -1, -1, 3, 2, true);
		}

		if (lines == null) {
			lines = GameScreen.wrapText(GameScreen.currentMessage, boxWidth - 10);
			lineOffset = 0;
		}

		if (lineOffset > 0) {
			GameMidlet.drawTiled(gch, GameScreen.bannerImage2, offsetX + (boxWidth - 14 >> 1), offsetY + tick / 6 % 2, 14, 8, 0);
		}

		if (lineOffset < lines.length - 1) {
			GameMidlet.drawTiled(gch, GameScreen.bannerImage2, offsetX + (boxWidth - 14 >> 1), offsetY + boxHeight - 8 - tick / 6 % 2, 14, 8, 1);
		}

		// Spare pixels are split to centre the text vertically, e.g. a box height of 198 and a
		// line height of 16 give 12 lines and 195 - 192 = 3 spare, so the lines start 1 pixel
		// lower.
		int visibleLines = (boxHeight - 3) /  lineHeight;
		int totalHeight = boxHeight - 3 - visibleLines * lineHeight;

		for (int i = 0; i < visibleLines; i++) {
			if (lineOffset + i < lines.length) {
				GameScreen.drawRichText(gch, lines[lineOffset + i], offsetX + 5, offsetY + 3 + i * lineHeight + totalHeight / 2);
			}
		}
		GameScreen.drawScrollArrows(gch, true, true);
	}

	/**
	 * The main menu branch needs initMenu to have loaded its images and drops first.
	 */
	public void paint(Graphics gch) {

		switch (GameScreen.state) {
			case 0:
				drawSoundQuestion(gch);
				break;
			case 73:
				int oldColor = gch.getColor();
				gch.setColor(0,0,0);
				gch.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				drawDrops(gch);

				// Title frame from frameRects row 0, centred at the top.
				GameScreen.drawTransformed(gch, elementImage,
				                           frameRects[0][0],
				                           frameRects[0][1],
				                           frameRects[0][2],
				                           frameRects[0][3], 0, canvas.getWidth()
				                           - frameRects[0][2] >> 1, 0);

				// The label strip sits 25 pixels above the bottom with menuIndex as its last
				// drawTiled argument; the markers above and below it bob every 4 ticks.
				GameMidlet.drawTiled(gch, textImage, canvas.getWidth() - textImage.getWidth() >> 1, canvas.getHeight() - 25, textImage.getWidth(), 15, menuIndex);
				GameMidlet
						.drawTiled(gch, GameScreen.bannerImage2, canvas.getWidth() - 14 >> 1, canvas.getHeight() - 25 - 10 - tick / 4 % 2, 14, 8, 0);
				GameMidlet
						.drawTiled(gch, GameScreen.bannerImage2, canvas.getWidth() - 14 >> 1, canvas.getHeight() - 10 + tick / 4 % 2, 14, 8, 1);
				break;
			case 80:        //kOption
				drawSoundOption(gch);
				break;
			case 78:        //kAbout
			case 79:    //kDeveloper
				drawTextBox(gch);
				break;
			case 77:    //kBgInfo
				drawStoryScroll(gch);
				break;
			case 81:    //kEnding
			case 82:    //kEnding2
				drawScrollText(gch);
				break;
		}
	}

	/**
	 * Clears the images, the drop and frame arrays and lines; initMenu must run again on the new
	 * instance before the main menu is painted.
	 */
	public void releaseResources() {
		elementImage = null;
		drops = null;
		frameRects = null;
		textImage = null;
		lines = null;
		instance = null;

		System.gc();
	}

	public void onShow() {

	}

	void updateMenu() {
		updateDrops();
	}

	/**
	 * tick counts 0 to 1000 and then wraps; it drives marker bobbing in paint and drawTextBox,
	 * drops move only on the main menu, and the options screen advances the shared
	 * GameScreen.frameCounter for its cursor.
	 */
	public void update() {
		tick++;
		if (tick > 1000) {
			tick = 0;
		}

		switch (GameScreen.state) {
			case 73:    //kMainMenu
				this.updateMenu();
				break;
			case 80:    //kOption
				GameScreen.frameCounter++;
				if (GameScreen.frameCounter > 1000) {
					GameScreen.frameCounter = 0;
				}
				break;
		}
	}

	/**
	 * Paints the opening sound question of state 0 with one answer label in each bottom corner and
	 * a centred default note.
	 */
	void drawSoundQuestion(Graphics gch) {
		gch.setColor(0, 0, 0);
		gch.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		gch.setColor(255, 255, 255);
		int fontHeight = canvas.font.getHeight();
		String text = "是否开启音乐？";
		gch.drawString(text, canvas.getWidth() - canvas.font.stringWidth(text) >> 1, canvas.getHeight() - fontHeight >> 1, Graphics.TOP
		               | Graphics.LEFT);
		gch.drawString("是", 0, canvas.getHeight() - fontHeight, Graphics.TOP | Graphics.LEFT);
		gch.drawString("否", canvas.getWidth() - canvas.font.stringWidth("否"), canvas.getHeight() - fontHeight, Graphics.TOP
		               | Graphics.LEFT);

		text = "默认否";
		gch.drawString(text, canvas.getWidth() - canvas.font.stringWidth(text) >> 1, canvas.getHeight() - fontHeight, Graphics.TOP
		               | Graphics.LEFT);

		text = null;

	}

	void enterMenu() {
		initMenu();
		GameScreen.state = 73;
	}

	void returnToMenu() {
		enterMenu();
	}

	void resetState() {
		GameScreen.state = 0;
	}

	/**
	 * Paints a centred panel 140 pixels wide and two text rows plus 10 high; row 0 shows the music
	 * state between two arrows that shift in opposite directions with frameCounter / 5 % 2, and
	 * the cursor drops by optionIndex rows.
	 */
	static void drawSoundOption(Graphics gch) {
		int oldColor = gch.getColor();
		int sneak = 20;
		int panelWidth = 140;
		int textHeight = GameScreen.canvas.font.getHeight();
		int panelHeight = textHeight * 2 + 10;
		int boxX = GameScreen.canvas.getWidth() - panelWidth >> 1;
		int boxY = GameScreen.canvas.getHeight() - panelHeight >> 1;

		GameScreen.drawFramedBox(gch, boxX, boxY, panelWidth, panelHeight, 100, 0, 0, 250, -1, -1, 3, 2, true);

		int textX = boxX + sneak;

		gch.setColor(255, 255, 255);
		gch.drawString("音乐", textX, boxY + 5, Graphics.TOP | Graphics.LEFT);

		// The left arrow sits 70 pixels right of the label start, the status text 10 pixels
		// further, and the right arrow 2 pixels past the status text's width.
		textX += 70;

		if (optionIndex == 0) {
			GameMidlet.drawTiled(gch, GameScreen.imageLrArrow, textX + GameScreen.frameCounter / 5 % 2, boxY + 5 + (textHeight -
			                     GameScreen.imageLrArrow.getHeight() >> 1), 8, 14, 0);
		}

		textX += 10;

		String soundStatus = GameScreen.soundEnabled ? "开启" : "关闭";
		gch.drawString(soundStatus, textX, boxY + 5, Graphics.TOP | Graphics.LEFT);

		textX += GameScreen.canvas.font.stringWidth(soundStatus);

		textX += 2;

		if (optionIndex == 0) {
			GameMidlet.drawTiled(gch, GameScreen.imageLrArrow, textX - GameScreen.frameCounter / 5 % 2, boxY + 5 + (textHeight -
			                     GameScreen.imageLrArrow.getHeight() >> 1), 8, 14, 1);
		}

		gch.drawString("返回", boxX + sneak,
		               boxY + 5 + textHeight, Graphics.TOP | Graphics.LEFT);

		gch.drawImage(GameScreen.cursorImage2, boxX + 3 + GameScreen.frameCounter / 5 % 2, boxY + 5 + (textHeight - GameScreen.cursorImage2
		              .getHeight() >> 1) + optionIndex * textHeight, Graphics.TOP | Graphics.LEFT);

		GameScreen.drawScrollArrows(gch, true, true);

		gch.setColor(oldColor);

		soundStatus = null;
	}

	/**
	 * Keeps the state to return to in GameScreen.frameCounter2 and starts the cursor on the music
	 * row; handleKeyOptions restores that state on the right soft key or when row 1 is confirmed.
	 */
	static void openOptions(int returnState) {
		GameScreen.frameCounter2 = returnState;
		optionIndex = 0;
		GameScreen.state = 80;
	}

	/**
	 * Up and down wrap optionIndex between 0 and 1; on row 0, the left, right and confirm keys all
	 * toggle music and start or stop the player to match.
	 */
	static void handleKeyOptions(int keyCode) {
		switch (keyCode) {
			case -1:    //kUp
			case 50:     //'2'
				optionIndex--;
				if (optionIndex < 0) {
					optionIndex = 1;
				}
				break;
			case -2:    //kDown
			case 56:     //'8'
				optionIndex++;
				if (optionIndex > 1) {
					optionIndex = 0;
				}
				break;
			case -7:   //kSoftRight
				GameScreen.state = GameScreen.frameCounter2;
				break;
			case -3:   //kLeft
			case 52:   //'4'
				switch (optionIndex) {
					case 0:
						GameScreen.soundEnabled = !GameScreen.soundEnabled;
						if (GameScreen.soundEnabled) {
							GameScreen.soundPlayer.play(-1);
						} else {
							GameScreen.soundPlayer.stop();
						}
						break;
				}
				break;
			case -4:   //kRight
			case 54:   //'6'
				switch (optionIndex) {
					case 0:
						GameScreen.soundEnabled = !GameScreen.soundEnabled;
						if (GameScreen.soundEnabled) {
							GameScreen.soundPlayer.play(-1);
						} else {
							GameScreen.soundPlayer.stop();
						}
						break;
				}
				break;

			case -5:   //kFire
			case -6:   //kOption
			case 53:   //'5'
				switch (optionIndex) {
					case 1:
						GameScreen.state = GameScreen.frameCounter2;
						break;
					case 0:
						GameScreen.soundEnabled = !GameScreen.soundEnabled;
						if (GameScreen.soundEnabled) {
							GameScreen.soundPlayer.play(-1);
						} else {
							GameScreen.soundPlayer.stop();
						}
						break;
				}
				break;
		}
	}

	/**
	 * The left soft key turns music on and fire, 5 or the right soft key turn it off; the flag is
	 * set before enterMenu so initMenu starts or stops the player from it.
	 */
	void handleKeyIntro(int keyCode) {
		switch (keyCode) {
			case -5:   //kFire
			case 53:   //'5'
			case -7:   //kSoftRight
				GameScreen.soundEnabled = false;
				enterMenu();
				break;
			case -6:        //kOption
				GameScreen.soundEnabled = true;
				enterMenu();
				break;
		}
	}

	/**
	 * Each start method enters its scroll state with a fresh 11-paint wipe, wipeWidth running from
	 * 10 down to 0; the scrollY set here is replaced when the lines are built.
	 */
	void startEpilogue() {
		GameScreen.state = 82;
		this.lines = null;
		this.scrollY = 0;
		wipeWidth = 10;
	}

	void startEnding() {
		GameScreen.state = 81;
		this.lines = null;
		this.scrollY = 0;
		wipeWidth = 10;
	}

	void startStory() {
		GameScreen.state = 77;
		this.lines = null;
		this.scrollY = 0;
		wipeWidth = 10;
	}

	String getEndingText() {
		String text = "最终，王子阵亡了，遥远的薄雾大陆任然未能抵挡住魔界军队的进攻，整个大陆陷入了"
		              + "永无止境的黑暗中。。。";
		return text;
	}

	String getPrologueText() {
		String text = "  哈穆雷王子用他的生命换来了暂时的和平，魔界军又被禁锢了起来，但是这难道"
		              + "就是永远的和平了吗？未来我们不得而知道。。。"
		              + "& & 示例工作室全体工作人员感谢您的支持！";
		return text;
	}



	String getBackgroundText() {
		String text = "  遥远的薄雾大陆有两个主要王国，位于南部的玛伊拉公国和北部的奥兹帝国。很久以前两国经过残酷的漫长战争，"
		              + "最后达成和平协议，并以烈日山脉为界。然而，大陆更北边的火刃山谷，被尘封在恶魔熔岩达千年之久的魔王格尔达斯却因为封印力量的减弱"
		              + "而复活。魔王以强大的力量控制了奥兹帝国的国王拉隆。当强大的魔王爪牙和奥兹军队以迅雷不及掩耳之势突袭了玛伊拉公国首都圣洛克，"
		              + "国王雷伊斯战死，国家军队几乎全军覆没。王子哈穆雷下落不明。魔王的军队逐渐蚕食着玛伊拉公国的领土。";
		return text;
	}

}
