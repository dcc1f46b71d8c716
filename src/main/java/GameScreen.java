import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public class GameScreen implements Drawable {

  /**
   * Builds a fresh screen for every game and makes it the shared instance, so a new game or a
   * loaded one keeps nothing (coins, lists, player) from a game played before it.
   */
  public static GameScreen create(GameCanvas gameCanvas) {
    instance = new GameScreen(gameCanvas);
    return instance;
  }

  /**
   * The canvas goes into a static field, so every instance built here shares and overwrites the
   * same canvas.
   */
  public GameScreen(GameCanvas gameCanvas) {
    canvas = gameCanvas;
  }

  public void onHide() {
  }

  static GameScreen instance = null;
  static GameCanvas canvas = null;	//Map图片相关变量
  static MusicPlayer soundPlayer = null;
  static boolean soundEnabled = false;
  static boolean firstLaunch = true;
  static int frameCounter2 = 0;
  int frameCount = 0;
  long coins = 0;
  int mapCols = 0;
  int mapRows = 0;
  byte[] mapBuffer = null;
  Image bannerImage = null;
  Image frontImage = null;
  Image backImage = null;
  static int tileWidth = 16;	// タイルの幅	//图块宽度
  static int tileHeight = 16;	//图块宽度
  static int halfTile = 16;
  static int rectHeight = 24;
  int battleState = 0;
  boolean fadeActive = false;
  ActorUtil backpackItem = null;
  static int colorWhite = 16777215;
  static int colorBlack = 0;
  static Vector messageList = null;
  static String currentMessage = null;
  static int lastCommand2 = -1;
  static int fadeRed = -1;
  static int currentPhase = -1;
  static int fadeBlue = -1;
  boolean menuOpen = false;
  int collisionMode = 0;
  static String[] labels = null;
  static Vector eventList = null;
  static String currentText = null;
  static String[] hintLabels = null;
  int messageOffset = 999;
  boolean confirmPending = false;
  int clearCounter = 0;
  int moveDelay = 0;
  int moveCounter = 0;
  boolean firstFrame = true;
  static Random random = new Random();
  int viewCols = 10;	//显示列数、行数
  int viewRows = 11;	//显示列数、行数
  static int mapCellsX = 8;
  static int mapCellsY = 9;
  int mapOffsetX = 0;	//视窗左上角在地图中的图块坐标
  int mapOffsetY = 0;	//视窗左上角在地图中的图块坐标
  int offsetX = 0;	// imagemap在canvas中的位置
  int offsetY = 0;	// imagemap在canvas中的位置
  static int frameCounter = 0;
  int cursorX = 10;
  int cursorY = 10;
  int minScrollX;
  int minScrollY;
  int colShift;
  int counter;
  int destX = 0;
  int destY = 0;
  int walkFrame = 0;
  int animFrames = 6;
  int keyHeldTicks = 0;
  int keyRepeat = 0;
  int pixelOffset;
  int sceneHeight;
  int fadeLevel = 0;	// 上下の黒帯の高さ
  /**
     * This is static, so every instance shares one state value. updateWaiting uses it to choose
     * its exit.
     */
  static int state = 0;
  /**
     * -99 means no command is pending; restoreSavedState checks for exactly this value.
     */
  int lastCommand = -99;
  String mapName = "";
  int dialogSize = 0;
  int charIndex;
  static String[] dialogLines = null;
  static int lineIndex = 0;
  int charTimer = 0;
  Sprite currentEvent = null;
  static Image bulletImage = null;
  static Image arrowSide = null;
  static Image arrowLeft = null;
  static Image arrowRight = null;
  Image imageDownArrowHolder = null;
  static Image bannerImage2 = null;
  static Image arrowImage = null;
  static Image imageDownArrow = null;
  Image imageEffect = null;
  Image imageIcon = null;
  Image frameImage = null;
  Image charImage = null;
  Image imageGameOver = null;
  Image cornerImage = null;	// 注目状態の表示
  Image iconImage = null;
  static Image cursorImage2 = null;
  Image iconD = null;
  static Image imageLrArrow = null;
  Image imageEmotion = null;	// MoverのwaitTimeで選ぶアイコン
  Image digitsImage = null;
  Image imageMoney = null;
  static Image buttonsImage = null;
  Image imageState = null;
  Image powerImage = null;
  Image imageMagic = null;
  Image imageCloud = null;
  Image alertImage = null;
  Image imageBackground = null;
  Image bubbleImage = null;
  Image dragonImage = null;
  Image fireknifeImage = null;
  Image imageSelectBox = null;
  Image firerainImage = null;
  Image imageTile2 = null;
  Image beesImage = null;
  Image imageTile4 = null;
  Image hpBarImage = null;
  Image iconF = null;
  Image expImage = null;
  Image imageTile8 = null;
  Image imageTile9 = null;
  Image ghostFireImage = null;
  Image imageTile12 = null;
  Image imageTile13 = null;
  Image imageTile14 = null;
  Image imageTile15 = null;
  Image flashImage = null;
  Image beamImage = null;
  Image deadmanImage = null;
  Image coinImage = null;
  Image extraImage = null;
  Image attackUpImage = null;
  Vector messageLog = new Vector();
  Sprite sprites[];
  Vector actionQueue = new Vector();
  Vector eventQueue = new Vector();
  Effect currentBattle = null;
  Vector activeDialogs = null;
  Dialog currentScreen = null;
  Vector queuedDialogs = null;
  int nullCounter = 0;
  int bannerTimer = 0;
  Image imageByte = null;
  int mainManPositions[][] = (int[][]) null;
  Image cursorImage = null;
  int mainManAttackFrames[][] = (int[][]) null;
  Image frameImage21 = null;
  int frameTable01[][] = (int[][]) null;
  Image frameImage01 = null;
  int frameTable02[][] = (int[][]) null;
  Image frameImage02 = null;
  int frameTable03[][] = (int[][]) null;
  Image frameImage03 = null;
  int frameTable04[][] = (int[][]) null;
  Image frameImage04 = null;
  int frameTable05[][] = (int[][]) null;
  Image frameImage05 = null;
  int frameTable06[][] = (int[][]) null;
  Image frameImage06 = null;
  int frameTable07[][] = (int[][]) null;
  Image dogImage = null;
  int dogPositions[][] = (int[][]) null;
  Image frameImage08 = null;
  int soldierFrames[][] = (int[][]) null;
  Image frameImage09 = null;
  int soldierFightFrames[][] = (int[][]) null;
  Image frameImage10 = null;
  int sworderFrames[][] = (int[][]) null;
  Image frameImage11 = null;
  int sworderFightFrames[][] = (int[][]) null;
  Image frameImage12 = null;
  int frameTable13[][] = (int[][]) null;
  Image frameImage13 = null;
  int magicFightFrames[][] = (int[][]) null;
  Image frameImage14 = null;
  int mushroomFrames[][] = (int[][]) null;
  Image frameImage15 = null;
  int monsterFrames[][] = (int[][]) null;
  Image ballImage = null;
  int ballPositions[][] = (int[][]) null;
  Image evilImage = null;
  int evilPositions[][] = (int[][]) null;
  Image faeryImage = null;
  int faeryPositions[][] = (int[][]) null;
  Image frameImage19 = null;
  int kingFrames[][] = (int[][]) null;
  Image frameImage20 = null;
  int kingFightFrames[][] = (int[][]) null;
  Image fireImage = null;
  int firePositions[][] = (int[][]) null;
  Image bigBallImage = null;
  int bigBallPositions[][] = (int[][]) null;
  Image bulletImage2 = null;
  int fireArrowMagicPositions[][] = (int[][]) null;
  Image fireArrowMagicImage = null;
  int collisionMap2[][] = (int[][]) null;
  Image explosionImage = null;
  int fireWaveMagicPositions[][] = (int[][]) null;
  Image iceArrowMagicImage = null;
  int fireBigMagicPositions[][] = (int[][]) null;
  Image fireWaveMagicImage = null;
  /**
     * The positions field comes before the image field here, unlike the other pairs. The order has
     * no effect.
     */
  int iceBigMagicPositions[][] = (int[][]) null;
  Image fireBigMagicImage = null;
  int dataGrid[][] = (int[][]) null;
  Image magicImage = null;
  int fireBulletMagicPositions[][] = (int[][]) null;
  Image iceBigMagicImage = null;
  Image iceEdgeMagicImage = null;
  int mapLayer35[][] = (int[][]) null;
  Image fireBulletMagicImage = null;
  int mapLayer36[][] = (int[][]) null;
  Image effectImage = null;
  int effectPositions[][] = (int[][]) null;
  int extraPositions[][] = (int[][]) null;
  int bannerY = 0;
  static int selectedTab = 0;	// Current wipe stage
  static int drawMode = 0;	// Wipe pattern
  static int selectedPage = 0;
  String currentMapName = "";
  int currentSceneId = 0;
  Vector activeQuests = new Vector();
  Vector events = new Vector();
  Vector flagList = new Vector();	//1.开启的区域
  Vector consoleLog = new Vector();
  Vector sprites2 = null;	// 描画イベントの座標管理用	// Effect particles
  Vector beeItems = null;	// 描画イベントの座標管理用
  String[] menuItems = null;
  int argIndex = 0;
  int animFrame = 0;
  int selectedIndex = -1;
  ShopPanel shopPanel = null;
  int cloudIndex = -1;
  int introRounds = 0;
  Vector pendingStates = new Vector();
  Vector pendingExplosions = new Vector();
  Vector buffList = new Vector();
  Vector buttons = new Vector();
  Vector spriteList = new Vector();
  Vector nameList = new Vector();
  Vector dialogs = new Vector();
  Vector itemsC = new Vector();
  Vector reserveList = new Vector();
  Vector inventory = new Vector();
  boolean actionLocked = false;
  static boolean debugMode = false;

  /**
   * The id returned by randomItemId replaces the requested one before the owner lookup, so the owner
   * always matches the role actually created.
   */
  ActorUtil spawnRole(int set, int group) {
    int id = ActorUtil.randomItemId(set, group, random, this);
    return new ActorUtil(this, id, ActorUtil.getSize(id, this));
  }

  static void loadArrowImages() {
    bannerImage2 = GameMidlet.loadImage(bannerImage2, "/updown.png");
    imageLrArrow = GameMidlet.loadImage(imageLrArrow, "/lrarrow.png");
    arrowImage = GameMidlet.loadImage(arrowImage, "/upArrow.png");
    imageDownArrow = GameMidlet.loadImage(imageDownArrow, "/downArrow.png");
  }

  void loadImages() {
    loadSharedImages();
    cornerImage = GameMidlet.loadImage(cornerImage, "/keypress.png");
    iconImage = GameMidlet.loadImage(iconImage, "/bhead.png");
    imageEmotion = GameMidlet.loadImage(imageEmotion, "/emotion.png");
    digitsImage = GameMidlet.loadImage(digitsImage, "/lchars.png");
    imageMoney = GameMidlet.loadImage(imageMoney, "/money.png");
    imageState = GameMidlet.loadImage(imageState, "/state.png");
    powerImage = GameMidlet.loadImage(powerImage, "/power.png");
    imageMagic = GameMidlet.loadImage(imageMagic, "/magicicon.png");
    imageSelectBox = GameMidlet.loadImage(imageSelectBox, "/select.png");
    imageGameOver = GameMidlet.loadImage(imageGameOver, "/monsterover.png");
    frameImage = GameMidlet.loadImage(frameImage, "/weaponicon.png");
    iconD = GameMidlet.loadImage(iconD, "/box.png");
    imageCloud = GameMidlet.loadImage(imageCloud, "/yun.png");
    alertImage = GameMidlet.loadImage(alertImage, "/zz.png");
    charImage = GameMidlet.loadImage(charImage, "/frame.png");
    imageEffect = GameMidlet.loadImage(imageEffect, "/e.png");
  }

  /**
   * Rebuilds the current scene around the saved cursor position and the player's current facing.
   * lastCommand is reset to -99 so no stale command survives the reload.
   */
  void reloadScene() {
    lastCommand = -99;
    loadImages();
    // Uses loadMap, which rebuilds the sprite array with hero as its first entry, so
    // hero must already exist here.
    loadMap(currentSceneId, this.cursorX, this.cursorY, this.hero.direction);
    this.hero.posX = this.cursorX;
    this.hero.posY = this.cursorY;
    refreshView();
    queueText(currentMapName);
    setStateFinish();
  }

  /**
   * The player has to be created before loadMap, because loadMap inserts hero into the
   * fresh sprite array and sets its facing.
   */
  public void startNewGame() {
    lastCommand = -99;
    hero = new MagicPlayer(this, cursorX, cursorY, 0, 4, 1, 1, 100, 50, 50, 2);
    hero.initStats();
    loadImages();
    currentSceneId = 10;
    battleState = 0;
    activeQuests.removeAllElements();
    consoleLog.removeAllElements();
    // flagList is appended to rather than cleared, unlike the other lists reset here.
    flagList.addElement("0");
    events.removeAllElements();
    // The start position is given in pixels. Tile column 10 and row 3 at 16-pixel tiles give 160
    // and 48.
    int i = 10 * tileWidth;
    int j = 3 * tileHeight;
    loadMap(currentSceneId, i, j, 2);
    hero.posX = cursorX;
    hero.posY = cursorY;
    refreshView();
    queueText( currentMapName);
    // Nothing else leaves the loading screen (state 15) that loadMap's progress steps set; like
    // MapScreen after its loadMap, the field (state 2) takes the keys from here.
    setStateFinish();
  }

  /**
   * The canvas makes a scene current with onEnter; for the game screen that happens only on
   * SHOW_GAME, the new game after the story, so it starts the new game. Continue (NEW_GAME)
   * skips it and loads the save instead.
   */
  public void onEnter() {
    startNewGame();
  }

  /**
   * Does nothing while sound is off. battleState 0 or 10 plays track 0, and any other value plays
   * track 2.
   */
  void playSceneMusic() {
    if (!soundEnabled)
      return;
    switch (battleState) {
      case 0:
      case 10:
        soundPlayer.play(0);
        break;
      default:
        soundPlayer.play(2);
        break;
    }
  }

  /**
   * Drops the old scene's images, tiles and sprites before System.gc, so they can be reclaimed
   * before the new scene's data is read.
   */
  void loadMap(int sceneId, int startX, int startY, int facing) {
    this.frontImage = null;
    this.backImage = null;
    this.bannerImage = null;
    this.frontTiles = null;
    this.firstFrame = true;
    currentSceneId = sceneId;
    releaseImages();

    // The message state is reset only when an event list exists. A scene without one keeps the
    // current values.
    if(eventList!= null) {
      eventList.removeAllElements();
      currentText = null;
      eventList = null;
      currentText = null;
      hintLabels = null;
      eventActive = false;
      messageOffset = 999;
    }
    // Seven progress steps are reported in total, and only the last one passes true.
    showProgress(5, false);
    if (effects == null) {
      effects = new Vector();
    } else {
      effects.removeAllElements();
    }
    sprites = null;
    System.gc();
    // The sprite array restarts with the player as its only entry, and the scripts then add to it.
    sprites = addObject(sprites, hero);
    showProgress(5, false);
    this.actionQueue.removeAllElements();
    showProgress(5, false);
    // The role script is parsed before the event script, and both are parsed before the map data
    // is loaded.
    loadRoleScript(sceneId);
    showProgress(5, false);
    loadEventScript(sceneId);
    showProgress(5, false);
    // Scene 10, for example, reads /script/map10.dat.
    loadMap("/script/map" + sceneId + ".dat", sceneId, startX, startY);
    showProgress(5, false);
    this.messageLog.removeAllElements();
    showProgress(5, true);
    // Facing is applied after the map load, so it is not overwritten by anything the scripts set.
    hero.direction = facing;
    playSceneMusic();
  }

  void loadEventScript(int sceneId) {
    String str = getTextByUTF("/script/scene" + sceneId + "Event.txt");
    parseScript(str);
    str = null;
  }

  void loadRoleScript(int sceneId) {
    String str = getTextByUTF("/script/scene" + sceneId + "Role.txt");
    parseScript(str);
    str = null;
  }

  /**
   * Wraps the given dialogs into one Vector and appends it to queue as a single group. The
   * lone dialog is used only when no array is given.
   */
  void addActionGroup(Dialog action, Dialog[] actions, Vector queue) {
    Vector vector = new Vector();
    if (action != null && actions == null) {
      vector.addElement(action);
    } else {
      for (int b = 0; b < actions.length; b++)
        vector.addElement(actions[b]);
    }
    queue.addElement(vector);
    vector = null;
  }

  public void keyPressed(int keyCode) {
    this.lastCommand = keyCode;
  }

  /**
   * Handles keys while a selection menu is open. Every key is passed to resetInput afterwards.
   */
  void handleMenuKey(int keyCode) {
    switch (keyCode) {
      // With no selection screen this key pops the state. Otherwise the chosen item's sub-options
      // become the new event queue.
      case -7:
        if (currentScreen == null) {
          popState();
        } else {
          // The sub-options are read from the screen before the screen is released.
          Vector vector1 = ((SelectEvent) currentScreen).speaker.findEntry(((SelectEvent) currentScreen).answers[argIndex]);
          releaseScreen(currentScreen);
          advanceQueue();
          eventQueue = vector1;
          startPendingTurn();
        }
        break;
      case -1:
      case 50:
        // Moving up from index 0 wraps to the last item. With 4 items, 0 becomes 3.
        argIndex--;
        if (argIndex < 0)
          argIndex = menuItems.length - 1;
        break;
      case -6:
      case -5:
      case 53:
        if (currentScreen != null) {
          Vector vector1 = ((SelectEvent) currentScreen).speaker.findEntry(((SelectEvent) currentScreen).answers[argIndex]);
          releaseScreen(currentScreen);
          advanceQueue();
          eventQueue = vector1;
          startPendingTurn();
        }
        break;
      case -2:
      case 56:
        // Moving down past the last item wraps back to 0.
        argIndex++;
        if (argIndex >= menuItems.length)
          argIndex = 0;
        break;
    }
    resetInput(keyCode);
  }

  /**
   * Only key -7 has a release action. It sets animFrame to 105.
   */
  void handleMenuRelease(int keyCode) {
    switch (keyCode) {
      case -7:
        this.animFrame = 105;
    }
  }

  /**
   * Nothing happens while canHandleInput reports false.
   */
  void handleActionKey(int keyCode) {
    if (!canHandleInput())
      return;
    switch (keyCode) {
      case -7:
        // Both branches first restore the state saved in lastCommand2.
        state = lastCommand2;
        // A declined coin exchange is over, so the next confirm goes to its own panel again.
        ShopActions.coinOfferPending = false;
        // Cancelling a pending confirmation also unlocks actions and sends the canvas to screen 82
        // with command SHOW_SCREEN.
        if (ShopActions.reviveOfferPending) {
          ShopActions.reviveOfferPending = false;
          actionLocked = false;
          canvas.pendingCommand = 1;
          canvas.lastState = 82;
        }
        break;
      case -6:
      case -5:
      case 53:
        state = lastCommand2;
        actionLocked = true;
        // A waiting message box is served before a pending confirmation, and either one ends key
        // handling here.
        if (ShopActions.coinOfferPending) {
          ShopActions.addCoinsBySms(this);
          return;
        }
        if (ShopActions.reviveOfferPending) {
          ShopActions.reviveBySms(this);
          return;
        }
        // Otherwise the key is routed to the panel that matches the restored state.
        switch (lastCommand2) {
          case 71:
            this.menuScreen.handleKey(keyCode);
            return;
          case 72:
            this.loader.handleKey(keyCode);
            return;
          case 74:
          case 75:
          case 76:
            this.shopPanel.dispatchKey(keyCode);
            return;
          case 84:
            ShopActions.handleMenuKey(keyCode, this);
            resetInput(0);
            return;
        }
        break;
    }
  }

  /**
   * Routes a key according to the global state. States 2 and 16 do not call resetInput here.
   */
  void handleInput(int keyCode) {
    switch (state) {
      case 2:
        handleKey(keyCode);
        break;
      case 3:
        checkDialogEnd(keyCode);
        resetInput(keyCode);
        break;
      case 8:
        handleActionKey(keyCode);
        resetInput(keyCode);
        break;
      case 12:
        handleMenuKey(keyCode);
        resetInput(keyCode);
        break;
      case 16:
        handleMenuRelease(keyCode);
        break;
      case 71:
        this.menuScreen.handleKey(keyCode);
        resetInput(keyCode);
        break;
      case 72:
        this.loader.handleKey(keyCode);
        resetInput(keyCode);
        break;
      case 74:
      case 75:
      case 76:
        this.shopPanel.dispatchKey(keyCode);
        resetInput(keyCode);
        break;
      case 80:
        MenuScreen.handleKeyOptions(keyCode);
        resetInput(keyCode);
        break;
      case 84:
        ShopActions.handleMenuKey(keyCode, this);
        resetInput(keyCode);
        break;
    }
  }

  /**
   * The first press only raises dialogSize to 5. After that, charTimer becomes 85 while the line
   * is still being revealed and 99 once all its characters are shown.
   */
  void checkDialogEnd(int keyCode) {
    if (this.dialogSize < 5) {
      this.dialogSize = 5;
      return;
    }
    int i = dialogLines[lineIndex].length();
    if (this.charIndex != i) {
      this.charTimer = 85;
    } else {
      this.charTimer = 99;
    }
  }

  /**
   * Moves the cursor left by distance pixels and scrolls the tile view when the cursor gets close
   * to its edge.
   */
  void scrollX(int distance) {
    this.cursorX -= distance;
    // A move past pixel 0 is undone completely rather than clamped.
    if (this.cursorX < 0) {
      this.cursorX += distance;
      return;
    }
    // The minus is evaluated before the shift, so the bound is tileWidth + ((mapCellsX*tileWidth -
    // width) >> 1). With a 128-pixel-wide canvas this gives 16 + (0 >> 1) = 16.
    if (this.cursorX < tileWidth + (mapCellsX * tileWidth - this.canvas.getWidth() >> 1)) {
      this.cursorX = tileWidth + (mapCellsX * tileWidth - this.canvas.getWidth() >> 1);
      refreshView();
      return;
    }
    refreshView();
    // The camera's left edge is the cursor minus 4 cells. For cursorX 200 this gives 200 - 64 =
    // 136.
    int i = this.cursorX - mapCellsX / 2 * tileWidth;
    if (i < tileWidth)
      return;
    // No scrolling happens within one tile of either map edge.
    if (i >= mapCols * tileWidth - mapCellsX * tileWidth - tileWidth)
      return;
    int j = this.offsetX + distance;
    if (j > (this.canvas.getWidth() - mapCellsX * tileWidth) / 2) {
      int k = this.mapOffsetX - 1;
      if (k < 0)
        return;
      // After shifting the tile window one column, the offset drops by (viewCols - mapCellsX) / 2
      // tiles, which is (10 - 8) / 2 * 16 = 16 pixels.
      drawLeftColumn(k);
      this.offsetX = j - (viewCols - mapCellsX) / 2 * tileWidth;
    } else {
      this.offsetX = j;
    }
  }

  /**
   * This is the vertical counterpart of scrollX. Half the visible rows is 9 / 2 = 4, which is 64
   * pixels.
   */
  void scrollY(int distance) {
    this.cursorY -= distance;
    if (this.cursorY < 0) {
      this.cursorY += distance;
      return;
    }
    if (this.cursorY < tileHeight + (mapCellsY * tileHeight - this.canvas.getHeight() >> 1)) {
      this.cursorY = tileHeight + (mapCellsY * tileHeight - this.canvas.getHeight() >> 1);
      refreshView();
      return;
    }
    refreshView();
    int i = this.cursorY - mapCellsY / 2 * tileHeight;
    if (i < tileHeight)
      return;
    if (i >= mapRows * tileHeight - mapCellsY * tileHeight - tileHeight)
      return;
    int j = this.offsetY + distance;
    if (j > (this.canvas.getHeight() - mapCellsY * tileHeight) / 2) {
      int k = this.mapOffsetY - 1;
      if (k < 0)
        return;
      drawTopRow(k);
      // One tile row is shifted, so the offset drops by one tileHeight.
      this.offsetY = j - tileHeight;
    } else {
      this.offsetY = j;
    }
  }

  /**
   * Moves the cursor right. A move past the last tile column is undone, and near the right edge
   * the cursor is clamped, leaving halfTile of room.
   */
  void moveRight(int distance) {
    this.cursorX += distance;
    if (this.cursorX > mapCols * tileWidth - tileWidth) {
      this.cursorX -= distance;
      return;
    }
    if (this.cursorX + halfTile > mapCols * tileWidth - tileWidth - (
        mapCellsX * tileWidth - this.canvas.getWidth() >> 1)) {
      this.cursorX = mapCols * tileWidth - tileWidth - halfTile - (mapCellsX * tileWidth - this
          .canvas.getWidth() >> 1);
      refreshView();
      return;
    }
    refreshView();
    int i = this.cursorX - mapCellsX / 2 * tileWidth;
    if (i <= tileWidth)
      return;
    if (i > mapCols * tileWidth - mapCellsX * tileWidth - tileWidth)
      return;
    int j = this.offsetX - distance;
    // The window shifts right only while mapOffsetX + viewCols still fits within mapCols.
    if (j + viewCols * tileWidth < this.canvas.getWidth() - (this.canvas.getWidth() - mapCellsX * tileWidth) / 2) {
      int k = this.mapOffsetX + 1;
      if (k + viewCols > mapCols)
        return;
      drawRightColumn(k);
      this.offsetX = j + tileWidth;
    } else if (this.cursorX > this.minScrollX) {
      this.offsetX = j;
    }
  }

  /**
   * Moves the cursor down. The edge clamp leaves rectHeight (24 pixels) of room at the bottom.
   */
  void moveDown(int distance) {
    this.cursorY += distance;
    if (this.cursorY > mapRows * tileHeight - tileHeight) {
      this.cursorY -= distance;
      return;
    }
    if (this.cursorY + rectHeight > mapRows * tileHeight - tileHeight - (
        mapCellsY * tileHeight - this.canvas.getHeight() >> 1)) {
      this.cursorY = mapRows * tileHeight - rectHeight - tileHeight - (mapCellsY * tileHeight - this
          .canvas.getHeight() >> 1);
      refreshView();
      return;
    }
    refreshView();
    int i = this.cursorY - mapCellsY / 2 * tileHeight;
    if (i <= tileHeight)
      return;
    if (i > mapRows * tileHeight - mapCellsY * tileHeight - tileHeight)
      return;
    int j = this.offsetY - distance;
    if (j + viewRows * tileHeight < this.canvas.getHeight() - (this.canvas.getHeight() - mapCellsY * tileHeight) / 2) {
      int k = this.mapOffsetY + 1;
      if (k + viewRows > mapRows)
        return;
      drawBottomRow(k);
      // A one-row shift moves the offset by (viewRows - mapCellsY) / 2 tiles, which is (11 - 9) /
      // 2 * 16 = 16 pixels.
      this.offsetY = j + (viewRows - mapCellsY) / 2 * tileHeight;
    } else if (this.cursorY > this.minScrollY) {
      this.offsetY = j;
    }
  }

  /**
   * Counts the elements whose col equals id. Every element must be an ActorUtil. An empty
   * vector gives 0.
   */
  int countByType(int id, Vector list) {
    int b = 0;
    int i = list.size();
    for (int b1 = 0; b1 < i; b1++) {
      if ((((ActorUtil) list.elementAt(b1)).col) == id)
        b++;
    }
    return b;
  }

  /**
   * Ids below 100 are looked up in activeQuests, and all others in events. Only the first entry
   * with a matching index decides the result, and an id that is not found gives false.
   */
  boolean hasFlag(int id, boolean active, boolean dead) {
    Vector vector = null;
    if (id < 100) {
      vector = this.activeQuests;
    } else {
      vector = this.events;
    }
    int b = 0;
    for (int i = vector.size(); b < i; b++) {
      TableEntry flagEntry = (TableEntry) vector.elementAt(b);
      if (flagEntry.index == id) {
        if (flagEntry.active == active && flagEntry.dead == dead)
          return true;
        return false;
      }
    }
    return false;
  }

  /**
   * Drops an object at the defeated actor's position. The scene-specific drops are checked in
   * order, and the first one that matches wins.
   */
  void spawnDrop(Actor actor) {
    int i = actor.posX;
    int j = actor.posY;
    // The base value is nextRandom(random, 100) plus 200. It is used only by the general branch.
    int k = GameMidlet.nextRandom(random, 100) + 200;
    Effect effect = null;
    if (this.currentSceneId == 12 && hasFlag(102, false, false)) {
      effect = createObject(503, -1, i, j, 300, 0);
    } else if ((this.currentSceneId == 17 || this.currentSceneId == 26) && hasFlag(6, false, false)) {
      effect = createObject(501, -1, i, j, 300, 0);
    } else if (this.currentSceneId == 1 && hasFlag(101, false, false)) {
      effect = createObject(502, -1, i, j, 300, 0);
    } else {
      k = ActorUtil.forWave(k, this);
      effect = createObject(ActorUtil.randomItemId(k, 1, random, this), -1, i, j, 300, 0);
    }
    this.effects.addElement(effect);
    effect = null;
  }

  /**
   * Subtracts the damage. At zero or below, a drop is rolled against frameCount, experience is
   * granted, and the quests are updated. Otherwise a hit is shown.
   */
  void updateUnit(Actor actor, int damage) {
    actor.health -= damage;
    if (actor.health <= 0) {
      actor.resetAttack();
      if ((GameMidlet.nextRandom(random, 100) <= actor.frameCount))
        spawnDrop(actor);
      int i = calcAttackPower(actor);
      this.hero.gainExp(i);
      updateQuests(true, false, false);
    } else {
      actor.startHit(damage);
    }
  }

  /**
   * A group value of 100 or more means the sprite is read as a Walker, and a lower value means it
   * is read as a Mover. Any tile code in the list returns 1, and any other code returns 0.
   */
  int checkMoveBlocked(int tileId, int[][] cells, int cellIndex, Sprite mover) {

    int i = 0;
    if (mover.group >= 100) {
      i = ((Walker) mover).direction;
    } else {
      i = ((Mover) mover).direction;
    }
    if (tileId == 10 || tileId == 11 || tileId == 13 || tileId == 22 ||
        tileId == 23 || tileId == 25 || tileId == 33 || tileId == 34 ||
        tileId == 35 || tileId == 37 || tileId == 38 || tileId == 39 ||
        tileId == 43 || tileId == 44 || tileId == 46 || tileId == 47 ||
        tileId == 50 || tileId == 51 || tileId == 52 || tileId == 54 ||
        tileId == 55 || tileId == 58 || tileId == 59 || tileId == 62 ||
        tileId == 63 || tileId == 64 || tileId == 66 || tileId == 67 ||
        tileId == 68 || tileId == 69 || tileId == 57 || tileId == 45)

      return 1;
    if (tileId == 57 || tileId == 45) {
      int m = cells[cellIndex][0];
      int n = cells[cellIndex][1];
      int i1 = m - 1;
      int i2 = m + 1;
      for (int b = 0; b < cells.length; b++) {
        if (cells[b][0] == i1 && cells[b][1] == n && i == 2)
          return 99;
        if (cells[b][0] == i1 && cells[b][1] == n && i == 3)
          return 99;
      }
    }
    return 0;
  }

  /**
   * Returns false for every code listed and true for everything else, including unknown codes.
   */
  boolean isFreeTile(int tileId) {
    if (tileId == 3 || tileId == 7 || tileId == 8 || tileId == 9 || tileId == 12 || tileId == 13 ||
        tileId == 14 || tileId == 15 || tileId == 16 || tileId == 17 || tileId == 18 || tileId == 19 ||
        tileId == 20 ||
        tileId == 21 || tileId == 22 || tileId == 23 || tileId == 24 || tileId == 25 || tileId == 26 ||
        tileId == 27 || tileId == 30 || tileId == 33 || tileId == 36 || tileId == 39 || tileId == 40 ||
        tileId == 41)
      return false;
    return true;
  }

  /**
   * Returns false for every code listed and true for everything else.
   */
  boolean isWalkTile(int tileId) {
    if (tileId == 5 || tileId == 6 || tileId == 7 || tileId == 13 || tileId == 14 ||
        tileId == 15 || tileId == 21 || tileId == 22 || tileId == 23 || tileId == 24 ||
        tileId == 25 || tileId == 29 || tileId == 30 || tileId == 31)
      return false;
    return true;
  }

  /**
   * Returns false for every code listed and true for everything else.
   */
  boolean isNavTile(int tileId) {
    if (tileId == 0 || tileId == 1 || tileId == 2 || tileId == 3 || tileId == 7 || tileId == 10 ||
        tileId == 14 || tileId == 17 || tileId == 21 || tileId == 22 || tileId == 23 || tileId == 24 ||
        tileId == 28 || tileId == 29 || tileId == 30 || tileId == 31 || tileId == 35 ||
        tileId == 36 || tileId == 37 || tileId == 38 || tileId == 42 || tileId == 43 ||
        tileId == 44 || tileId == 45)
      return false;
    return true;
  }

  /**
   * This uses the same Walker or Mover split as checkMoveBlocked. The listed tile codes return 1,
   * and any other code returns 0.
   */
  int checkFallBlocked(int tileId, int[][] cells, int cellIndex, Sprite mover) {

    int i = 0;
    if (mover.group >= 100) {
      i = ((Walker) mover).direction;
    } else {
      i = ((Mover) mover).direction;
    }
    if (tileId == 0 || tileId == 1 || tileId == 4 || tileId == 5 ||
        tileId == 8 || tileId == 14 || tileId == 15 || tileId == 19 || tileId == 20 ||
        tileId == 21) {
      return 1;
    }
    if (tileId == 20 || tileId == 21) {
      int m = cells[cellIndex][0];
      int n = cells[cellIndex][1];
      int i1 = m - 1;
      int i2 = m + 1;
      for (int b = 0; b < cells.length; b++) {
        if (cells[b][0] == i1 && cells[b][1] == n && i == 2)
          return 99;
        if (cells[b][0] == i1 && cells[b][1] == n && i == 3)
          return 99;
      }
    }
    return 0;
  }

	static int WHITE_COLOR = 0xFFFFFF;
	MagicPlayer hero = null;
	Vector effects = new Vector(); 

	ItemScreen menuScreen = null;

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
			// The enemy's box sits at the bottom of its frame, as in findBlocker.
			int otherY = sprites[ibgY].posY + (getFrameHeight(sprites[ibgY]) - otherDims[1]);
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
									// A walker ignores its own owner; the hero's walkers hit sprites
									// from group 3 up, and the other walkers hit only the hero.
									if(((Walker)mover).owner == sprites[i] || (sprites[i].group < 3 || ((Walker)mover).owner.group != 2) && sprites[i] != hero)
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
									// An enemy's walker hurts the hero as its owner's touch does.
									if(sprites[i] == hero)
										monsterAttack(((Walker)mover).owner, hero);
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
			byte tileId = backTiles[cells[i][0]][cells[i][1]];
			switch (collisionMode)
			{
				case 0:
				default:
					break;

				case 5:
					if(tileId < 6)
						return 1;
					break;

				case 3:
					if(tileId < 30)
						return 1;
					break;

				case 4:
					if(tileId < 27 && tileId != 23 && tileId != 17 && tileId != 11 && tileId != 13)
						return 1;
					break;

				case 2:
					if(tileId < 16)
						return 1;
					break;

				case 1:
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
			byte tileId = frontTiles[cells[i][0]][cells[i][1]];
			switch (collisionMode)
			{
				case 0:
				default:
					break;

				case 5:
					if(!isFreeTile(tileId))
						return 1;
					break;

				case 4:
					if(!isWalkTile(tileId))
						return 1;
					break;

				case 1:
				{
					int result = checkMoveBlocked(tileId, cells, i, mover);
					if(result != 0)
						return result;
					break;
				}

				case 2:
					if(!isNavTile(tileId))
						return 1;
					break;

				case 3:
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
			case 0:
				cursorY -= speed;
				break;

			case 1:
				cursorY += speed;
				break;

			case 2:
				cursorX -= speed;
				break;

			case 3:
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
		
		case -1:
		case 50: // '2'
			hero.direction = 0;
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

		case -2:
		case 56: // '8'
			hero.direction = 1;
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

		case -3:
		case 52: // '4'
		{
			hero.direction = 2;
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

		case -4:
		case 54: // '6'
		{
			hero.direction = 3;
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
		
		case -5:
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

		case -6:
			enterMinigame();
			resetInput(key);
			break;

		case -7:
			ShopActions.markShopOpened(this);
			resetInput(0);
			break;

		case 49: // '1'
			enterMinigame();
			resetInput(key);
			break;

		case 55: // '7'
			openDialogWithTimeout(null, battleState);
			resetInput(key);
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
		ActorUtil item = em.target;
		String text = "";
		if(item == null)
		{
			text = "\u4EC0\u4E48\u90FD\u6CA1\u6709";
		}
		else
		{
			text = (new StringBuffer()).append("得到 ").append(ActorUtil.getName(item.col, this)).append(" !").toString();
			Vector ble = getItemList(ActorUtil.getCategory(item.col, this));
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
			mover.direction = directionBetween(hero, mover);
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
		// The whole group runs before any of it is dispatched, so an action that ends at once
		// cannot start the next line while its siblings are still to come.
		for (int i = 0; i < count; i ++)
			((Dialog)eventList.elementAt(i)).running = true;
		for (int i = 0; i < count; i ++)
		{
			Dialog current = (Dialog)eventList.elementAt(i);
			current.running = true;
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
	
		drawScrollArrows(g, true, true);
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
		// low health makes the bar blink; with no hero yet no bar is drawn
		if(hero != null && hero.health < hero.maxHealth / 3)
		{
			if(frameCounter / 3 % 2 == 0)
				drawBar(g, baseX + 4, baseY + 10, hero.health, hero.maxHealth);
		} else if(hero != null)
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

/**
 * Renders the game view; paint picks a painter from the static state code, and most screen
 * state (text, dialog lines, phase) is static, so only one instance is meant to be live at a time.
 */
    boolean eventActive = false;
    int cameraX;
    int cameraY;
    Image defendUpImage = null;
    MapScreen loader = null;

    public void paint(Graphics g) {
        switch (state) {
            case 7:
            case 8:
                drawMessage2(g);
                return;
            case 10:
                drawBackdrop(g);
                return;
            case 11:
                switch (drawMode) {
                    case 0:
                        paintVerticalBars(g);
                        break;
                    case 1:
                        paintHorizontalBars(g);
                        break;
                }
                return;
            case 12:
                drawOptionsMenu(g);
                return;
            case 15:
                drawLoadingScreen(g);
                return;
            case 16:
                drawForeground(g);
                return;
            case 17:
                drawBackground(g);
                return;
            case 70:
                drawProgress(g);
                return;
            case 71:
                menuScreen.paint(g);
                return;
            case 72:
                loader.paint(g);
                return;
            case 74:
            case 75:
            case 76:
                shopPanel.drawCurrentState(g);
                return;
            case 80:
                MenuScreen.drawSoundOption(g);
                return;
            case 83:
                ShopActions.drawWaitMessage(g);
                break;
            case 84:
                ShopActions.drawShopMenu(g, this);
                break;
            default:
                drawWorld(g);
                break;
        }
        // Hint text is painted only by the states that break out of the switch, and only when no
        // dialog is open; states that return early never show it.
        if (eventActive && (this.activeDialogs == null || this.activeDialogs.size() <= 0)) {
            drawMessage(g);
        }
    }

    int drawNumber(Graphics g, long n, int x, int y) {
        int w = 0;
        // -99 is drawn as two copies of digit tile 12 instead of a number and takes 16 pixels, so
        // a real value of -99 can never be printed.
        if (n == -99) {
            GameMidlet.drawTiled(g, this.digitsImage, x, y, 6, 9, 12);
            w = w + 8;
            x = x + 8;
            GameMidlet.drawTiled(g, this.digitsImage, x, y, 6, 9, 12);
            return w + 8;
        }
        // A negative number gets a leading tile 12 before its digits; every glyph advances 8
        // pixels, although the tiles are 6 wide.
        if (n < 0) {
            GameMidlet.drawTiled(g, this.digitsImage, x, y, 6, 9, 12);
            w = w + 8;
            x = x + 8;
        }
        // Math.abs of Long.MIN_VALUE stays negative, so its "-" character would reach
        // Integer.parseInt and throw.
        long n2 = Math.abs(n);
        String s = new StringBuffer().append("").append(n2).toString();
        int len = s.length();
        String buf = "";
        for (int i = 0; i < len; i++) {
            buf = s.substring(i, i + 1);
            GameMidlet.drawTiled(g, this.digitsImage, x, y, 6, 9, Integer.parseInt(buf));
            w = w + 8;
            x = x + 8;
        }
        // Returns the width drawn, for example 8 * 3 = 24 for 123 and 32 for -123.
        return w;
    }

    void drawMessage(Graphics g) {
        int width = canvas.getWidth();
        GameCanvas gameCanvas = canvas;
        int fh = GameCanvas.font.getHeight();
        // hintLabels is computed once per message and kept until it is set back to null;
        // messageOffset starts at minus the box height, for example -(2 * 12 + 10) = -34 for two
        // lines of a 12-pixel font.
        if (hintLabels == null) {
            if (currentText == null) {
                return;
            }
            GameScreen gameScreen = instance;
            hintLabels = wrapText(currentText, width - 30);
            this.messageOffset = -1 * ((hintLabels.length * fh) + 10);
        }
        int l = (hintLabels.length * fh) + 10;
        int y = 0;
        // The box goes to the bottom edge when the cursor is in the top half of the map and to the
        // top edge otherwise, so it does not cover the cursor.
        if (this.cursorY <= mapRows * tileHeight / 2) {
            y = canvas.getHeight();
        }
        // A negative offset means the box is still growing: its height is the full height minus
        // |offset|, and no text is drawn until the offset reaches zero or more. 999 means no
        // message.
        if (this.messageOffset < 0) {
            int h = l - Math.abs(this.messageOffset);
            y = y == 0 ? y : y - h;
            drawFramedBox(g, 0, y, canvas.getWidth(), h, 100, 0, 0, 250, -1, -1, 2, 3, true);
        } else if (this.messageOffset != 999) {
            y = y == 0 ? y : y - l;
            drawFramedBox(g, 0, y, canvas.getWidth(), l, 100, 0, 0, 250, -1, -1, 2, 3, true);
            // The text block is centred vertically inside the 10 pixels of padding, 5 above and 5
            // below.
            int tmpYY = l - (hintLabels.length * fh);
            int starY = y + (tmpYY >> 1);
            int color = g.getColor();
            g.setColor(255, 255, 255);
            for (int i = 0; i < hintLabels.length; i++) {
                String s = hintLabels[i];
                int width2 = canvas.getWidth();
                GameCanvas gameCanvas2 = canvas;
                g.drawString(s, (width2 - GameCanvas.font.stringWidth(hintLabels[i])) >> 1, starY + (i * fh), 0);
            }
            g.setColor(color);
        }
    }

    /**
     * Edges are inclusive, so x equal to mapCols * tileWidth passes the first test; the neighbour
     * checks below then reject it, because the cell it lands in is out of range.
     */
    boolean isInsideMap(int x, int y) {
        if (x < 0 || x > tileWidth * this.mapCols || y < 0 || y > this.mapRows * tileHeight) {
            return false;
        }
        int mapX = x / tileWidth;
        int mapY = y / tileHeight;
        boolean isInside = true;
        int mapX2 = -999;
        int mapY2 = -999;
        int mapX3 = -999;
        int mapY3 = -999;
        int mapX4 = -999;
        int mapY4 = -999;
        // An unaligned coordinate overlaps the next cell as well, so each overlapped cell has to
        // be inside the map. -999 marks a cell that is not overlapped.
        if (x % tileWidth > 0) {
            mapX2 = mapX + 1;
            mapY2 = mapY;
        }
        // An unaligned y adds the cell below, and the lower-right cell too when x is unaligned as
        // well. An unaligned x with an aligned y checks only the right neighbour.
        if (y % tileHeight > 0) {
            mapX3 = mapX;
            mapY3 = mapY + 1;
            if (x % tileWidth > 0) {
                mapX4 = mapX + 1;
                mapY4 = mapY + 1;
            }
        }
        if ((mapX == -999 && mapY == -999) || (mapX >= 0 && mapX < this.mapCols && mapY >= 0 && mapY < this.mapRows)) {
            if ((mapX2 == -999 && mapY2 == -999) || (mapX2 >= 0 && mapX2 < this.mapCols && mapY2 >= 0 && mapY2 < this.mapRows)) {
                if ((mapX3 == -999 && mapY3 == -999) || (mapX3 >= 0 && mapX3 < this.mapCols && mapY3 >= 0 && mapY3 < this.mapRows)) {
                    if (!((mapX4 == -999 && mapY4 == -999) || (mapX4 >= 0 && mapX4 < this.mapCols && mapY4 >= 0 && mapY4 < this.mapRows))) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return isInside;
    }

    /**
     * Lists every cell touched by the span from i to i + nX and from j to j + nY, both ends
     * inclusive. For example, i = 10, nX = 16 and tileWidth = 16 gives columns 0 to 1. The cells
     * are ordered column by column.
     */
    int[][] getTileCells(int i, int j, int nX, int nY) {
        int mapX_Start = i / tileWidth;
        int mapX_End = (i + nX) / tileWidth;
        int mapY_Start = j / tileHeight;
        int mapY_End = (j + nY) / tileHeight;
        int[][] tag = new int[((mapX_End - mapX_Start) + 1) * ((mapY_End - mapY_Start) + 1)][2];
        int k = 0;
        for (int mapX = mapX_Start; mapX <= mapX_End; mapX++) {
            for (int mapY = mapY_Start; mapY <= mapY_End; mapY++) {
                tag[k][0] = mapX;
                tag[k][1] = mapY;
                k++;
            }
        }
        return tag;
    }

    /**
     * Draws the up to four tiles under the cursor in the bottom-left corner of the canvas, each
     * cut to the part the cursor covers. The tilesheet is 6 tiles wide, so tile v sits at column v
     * % 6 and row v / 6.
     */
    void drawTiles(Graphics g) {
        int mapX = this.cursorX / tileWidth;
        int mapY = this.cursorY / tileHeight;
        int mapX2 = -1;
        int mapY2 = -1;
        int mapX3 = -1;
        int mapY3 = -1;
        int mapX4 = -1;
        int mapY4 = -1;
        if (this.cursorX % tileWidth > 0) {
            mapX2 = mapX + 1;
            mapY2 = mapY;
        }
        if (this.cursorY % tileHeight > 0) {
            mapX3 = mapX;
            mapY3 = mapY + 1;
            mapX4 = mapX + 1;
            mapY4 = mapY + 1;
        }
        int x = 0;
        int y = canvas.getHeight() - tileHeight;
        if (!(mapX == -1 || mapY == -1)) {
            // The main cell is not bounds-checked, so the cursor must lie within the map.
            byte v = this.frontTiles[mapX][mapY];
            drawRegion(g, this.frontImage, x, y, (v % 6) * tileWidth + (this.cursorX % tileWidth), (v / 6) * tileHeight + (this.cursorY % tileHeight), this.cursorX % tileWidth == 0 ? tileWidth : tileWidth - (this.cursorX % tileWidth), this.cursorY % tileHeight == 0 ? tileHeight : tileHeight - (this.cursorY % tileHeight));
        }
        if (!(mapX2 == -1 || mapY2 == -1 || mapX2 < 0 || mapX2 >= this.mapCols || mapY2 < 0 || mapY2 >= this.mapRows)) {
            byte v2 = this.frontTiles[mapX2][mapY2];
            // The width expression reduces to cursorX % tileWidth, the slice of the right-hand
            // tile that is visible.
            drawRegion(g, this.frontImage, (x + tileWidth) - (this.cursorX % tileWidth), y, (v2 % 6) * tileWidth, (v2 / 6) * tileHeight + (this.cursorY % tileHeight), tileWidth - (tileWidth - (this.cursorX % tileWidth)), this.cursorY % tileHeight == 0 ? tileHeight : tileHeight - (this.cursorY % tileHeight));
        }
        if (!(mapX3 == -1 || mapY3 == -1 || mapX3 < 0 || mapX3 >= this.mapCols || mapY3 < 0 || mapY3 >= this.mapRows)) {
            byte v3 = this.frontTiles[mapX3][mapY3];
            drawRegion(g, this.frontImage, x, (y + tileHeight) - (this.cursorY % tileHeight), (v3 % 6) * tileWidth + (this.cursorX % tileWidth), (v3 / 6) * tileHeight, this.cursorX % tileWidth == 0 ? tileWidth : tileWidth - (this.cursorX % tileWidth), tileHeight - (tileHeight - (this.cursorY % tileHeight)));
        }
        if (mapX4 != -1 && mapY4 != -1 && mapX4 >= 0 && mapX4 < this.mapCols && mapY4 >= 0 && mapY4 < this.mapRows) {
            byte v4 = this.frontTiles[mapX4][mapY4];
            drawRegion(g, this.frontImage, (x + tileWidth) - (this.cursorX % tileWidth), (y + tileHeight) - (this.cursorY % tileHeight), (v4 % 6) * tileWidth, (v4 / 6) * tileHeight, tileWidth - (tileWidth - (this.cursorX % tileWidth)), tileHeight - (tileHeight - (this.cursorY % tileHeight)));
        }
    }

    String getCharacterName(int id) {
        switch (id) {
            case 1:
                return "哈穆雷";
            case 2:
                return "村长贝恩";
            case 3:
                return "卷轴商人";
            case 4:
                return "阿东";
            case 5:
                return "小狗笨苯";
            case 6:
                return "米利";
            case 7:
                return "老烙";
            case 8:
                return "女明星";
            case 9:
                return "拉那";
            case 10:
                return "阿菲";
            case 11:
                return "撒达";
            case 12:
                return "道具店老板";
            case 13:
                return "装备店老板";
            case 14:
                return "路霸";
            case 15:
                return "莘帝";
            case 16:
                return "泰尔";
            case 17:
                return "撒拉";
            case 18:
                return "阿冰";
            case 19:
                return "缔亚";
            case 20:
                return "纸条";
            case 21:
                return "阿达";
            case 22:
                return "旅店掌柜";
            case 23:
                return "为什么";
            case 50:
                return "小怪头目";
            case 60:
                return "奥兹国王拉隆";
            case 61:
                return "奥兹国王拉隆";
            default:
                return "greyfinch";
        }
    }

    void drawDialog(Graphics g) {
        // dialogSize grows the box in tenths of the screen width. At 5 it reaches full width and
        // 30 pixels high; below 5 the height is (dialogSize + 5) * 3, for example 27 for size 4.
        drawFramedBox(g, (canvas.getWidth() - (this.dialogSize == 5 ? canvas.getWidth() : (canvas.getWidth() / 10) * ((10 + this.dialogSize) - 5))) >> 1, canvas.getHeight() - (this.dialogSize == 5 ? 30 : ((10 + this.dialogSize) - 5) * 3), this.dialogSize == 5 ? canvas.getWidth() : (canvas.getWidth() / 10) * ((10 + this.dialogSize) - 5), this.dialogSize == 5 ? 30 : ((10 + this.dialogSize) - 5) * 3, 0, 0, 100, -1, -1, 250, 5, 2, true);
        if (!(this.currentEvent == null)) {
            // The sprite's height field is used as the speaker id for both the portrait and the
            // name.
            drawIcon(g, this.dialogSize, (canvas.getHeight() - 53) - 0, lookupSpriteType(this.currentEvent.height));
            String name = getCharacterName(this.currentEvent.height);
            GameCanvas gameCanvas = canvas;
            int wname = GameCanvas.font.stringWidth(name) + 10;
            int xname = canvas.getWidth() - wname;
            int yname = (canvas.getHeight() - 30) - 0;
            GameCanvas gameCanvas2 = canvas;
            int yname_1 = (yname - GameCanvas.font.getHeight()) - 8;
            GameCanvas gameCanvas3 = canvas;
            drawFramedBox(g, xname, yname_1, wname, GameCanvas.font.getHeight() + 5, 100, 0, 0, 250, -1, -1, 2, 2, false);
            int color2 = g.getColor();
            g.setColor(255, 255, 255);
            g.drawString(name, xname + 5 + 0, yname_1 + 3, 0);
            g.setColor(color2);
        }
        // Dialog text is read from mapName once, and mapName is then cleared, so the next dialog
        // needs both a new mapName and dialogLines set back to null.
        if (dialogLines == null) {
            dialogLines = wrapText(this.mapName, canvas.getWidth() - 10);
            lineIndex = 0;
            this.charIndex = 0;
            this.mapName = null;
        }
        if (dialogLines == null || dialogLines.length <= 0) {
            return;
        }
        int color = g.getColor();
        g.setColor(255, 255, 255);
        GameCanvas gameCanvas4 = canvas;
        // Only the first charIndex characters of the current line are drawn, which gives the
        // typewriter effect.
        g.drawString(dialogLines[lineIndex].substring(0, this.charIndex), 5, (canvas.getHeight() - GameCanvas.font.getHeight()) - 5, 0);
        // The corner marker alternates between two frames every 5 frames.
        GameMidlet.drawTiled(g, this.cornerImage, canvas.getWidth() - 12, canvas.getHeight() - 12, 12, 12, (frameCounter / 5) % 2);
        g.setColor(color);
    }

    /**
     * Splits s into lines no wider than w pixels. "<" starts a 3-character code that is copied
     * without being measured, and "&" forces a line break. A string that yields no lines gives
     * an empty array. The "<" branch assumes at least 3 characters remain.
     */
    static String[] wrapText(String s, int w) {
        GameCanvas gameCanvas = canvas;
        int lines = GameCanvas.font.stringWidth(s) / w;
        Vector vector = new Vector();
        do {
            String linestr = "";
            String strBuf = "";
            int drawLen = 0;
            while (s.length() > 0) {
                String linestr_1 = linestr;
                if (s.substring(0, 1).equals("<")) {
                    linestr = new StringBuffer().append(linestr).append(s.substring(0, 3)).toString();
                    s = s.substring(3, s.length());
                } else if (s.substring(0, 1).equals("&")) {
                    s = s.substring(1, s.length());
                    if (!linestr.equals("")) {
                        vector.addElement(linestr);
                        linestr = "";
                        strBuf = "";
                        drawLen = 0;
                    }
                } else {
                    strBuf = s.substring(0, 1);
                    linestr = new StringBuffer().append(linestr).append(strBuf).toString();
                    GameCanvas gameCanvas2 = canvas;
                    drawLen += GameCanvas.font.stringWidth(strBuf);
                    // The overflowing character is left in s and starts the next line. A single
                    // character wider than w would never be consumed, and the loop would not end.
                    if (drawLen > w) {
                        // the character does not fit: keep the line without it
                        linestr = linestr_1;
                        break;
                    } else if (s.length() > 0) {
                        s = s.substring(1, s.length());
                    }
                }
            }
            if (!linestr.equals("")) {
                vector.addElement(linestr);
            }
        } while (s.length() > 0);
        String[] lineptr = new String[0];
        int len = vector.size();
        if (len > 0) {
            lineptr = new String[len];
            vector.copyInto(lineptr);
        }
        return lineptr;
    }

    void drawCursor(Graphics g) {
        g.setColor(255, 0, 0);
        // Map coordinates become screen coordinates by subtracting the camera and half of the
        // amount by which the viewport of mapCellsX by mapCellsY cells overflows the canvas. The
        // same conversion appears in the effect painters below.
        g.drawRect((this.cursorX - this.cameraX) - ((((mapCellsX * tileWidth) - canvas.getWidth()) >> 1) + 0), (this.cursorY - this.cameraY) - (((mapCellsY * tileHeight) - canvas.getHeight()) >> 1), halfTile, rectHeight);
    }

    void drawWorld(Graphics g) {
        int getColor = g.getColor();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        g.setColor(getColor);
        drawBackground2(g);
        drawSprites(g);
        int y = 0;
        // The HUD goes to the bottom when the cursor is in the upper half, like the hint box.
        if (this.cursorY <= mapRows * tileHeight / 2) {
            y = canvas.getHeight() - 27;
        }
        drawHud(g, 0, y);
        if (this.fadeActive) {
            drawLetterbox(g);
        }
        // Only one overlay or effect is drawn for each state code, on top of the world and HUD and
        // before the frame.
        if (state == 3) {
            drawDialog(g);
        } else if (state == 2) {
            updateTargets(g);
        } else if (state == 18) {
            drawBubbleEffect(g);
        } else if (state == 19) {
            drawFireknifeHud(g);
        } else if (state == 20) {
            drawFirerains(g);
        } else if (state == 21) {
            drawScrollingTile(g);
        } else if (state == 22) {
            drawSparkles(g);
        } else if (state == 23) {
            drawStars(g);
        } else if (state == 24) {
            drawHpBars(g);
        } else if (state == 25) {
            drawIconFrames(g);
        } else if (state == 26) {
            drawMarkers(g);
        } else if (state == 27) {
            drawBanner(g);
        } else if (state == 28) {
            drawTowers(g);
        } else if (state == 29) {
            drawGhostFires(g);
        } else if (state == 30) {
            drawGlowDots(g);
        } else if (state == 31) {
            drawArcs(g);
        } else if (state == 32) {
            drawIntroGlow(g);
        } else if (state == 33) {
            drawIntroBody(g);
        } else if (state == 34) {
            drawRing(g);
        } else if (state == 35) {
            drawBeam(g);
        } else if (state == 36) {
            drawBurst(g);
        } else if (state == 37) {
            drawPointer(g);
        } else if (state == 38) {
            drawTarget(g);
        } else if (state == 39) {
            drawPlayerMarker(g);
        }
        drawScrollArrows(g, true, false);
    }

    void drawPlayerMarker(Graphics g) {
        int offX = hero.posX;
        int offY = hero.posY;
        int offsetX = ((mapCellsX * tileWidth) - canvas.getWidth()) / 2;
        int offsetY = ((mapCellsY * tileHeight) - canvas.getHeight()) / 2;
        int xscreen = offX - instance.cameraX - offsetX;
        int yscreen = offY - instance.cameraY - offsetY;
        GameMidlet.drawTiled(g, this.attackUpImage, xscreen - 5, yscreen - 5, 27, 34, (frameCounter / 5) % 2);
    }

    void drawTarget(Graphics g) {
        int offX = hero.posX;
        int offY = hero.posY;
        int offsetX = ((mapCellsX * tileWidth) - canvas.getWidth()) / 2;
        int offsetY = ((mapCellsY * tileHeight) - canvas.getHeight()) / 2;
        int xscreen = offX - instance.cameraX - offsetX;
        int yscreen = offY - instance.cameraY - offsetY;
        GameMidlet.drawTiled(g, this.defendUpImage, xscreen, yscreen, 18, 23, (frameCounter / 5) % 3);
    }

    void drawPointer(Graphics g) {
        int offX = hero.posX;
        int offY = hero.posY;
        int offsetX = ((mapCellsX * tileWidth) - canvas.getWidth()) / 2;
        int offsetY = ((mapCellsY * tileHeight) - canvas.getHeight()) / 2;
        int xscreen = offX - instance.cameraX - offsetX;
        int yscreen = offY - instance.cameraY - offsetY;
        // The two frames alternate every 6 ticks of animFrame and use different offsets and source
        // widths.
        if ((this.animFrame / 6) % 2 == 0) {
            drawRegion(g, this.coinImage, xscreen - 18, yscreen - 30, 0, 0, 45, 36);
        } else {
            drawRegion(g, this.coinImage, xscreen - 18, yscreen - 24, 45, 0, 58, 36);
        }
    }

    void drawBurst(Graphics g) {
        int eff_v0 = 86;
        int jx = 0;
        int jy = 0;
        // For the first 28 ticks the image is revealed 3 rows per tick, reaching 84 of 86 rows.
        // After that it is drawn at full height, shaken by -2 to 2 pixels on each axis, with
        // particles.
        if (this.animFrame <= 28) {
            eff_v0 = this.animFrame * 3;
        } else {
            if (GameMidlet.nextRandom(random, 2) == 0) {
                jx = 1;
            } else {
                jx = -1;
            }
            jx *= GameMidlet.nextRandom(random, 3);
            if (GameMidlet.nextRandom(random, 2) == 0) {
                jy = 1;
            } else {
                jy = -1;
            }
            jy *= GameMidlet.nextRandom(random, 3);
            int len = this.sprites2.size();
            for (int z = 0; z < len; z++) {
                int[] node = (int[]) this.sprites2.elementAt(z);
                // Particle nodes are {x, y, age}. Only ages up to 20 are drawn, and the frame
                // changes every 4 ages.
                if (node[2] <= 20) {
                    if ((node[2] / 4) % 3 == 0) {
                        drawRegion(g, this.deadmanImage, node[0], node[1], 0, 86, 8, 15);
                    } else if ((node[2] / 4) % 3 == 1) {
                        drawRegion(g, this.deadmanImage, node[0], node[1], 8, 86, 10, 15);
                    } else if ((node[2] / 4) % 3 == 2) {
                        drawRegion(g, this.deadmanImage, node[0], node[1], 18, 86, 8, 15);
                    }
                }
            }
        }
        drawRegion(g, this.deadmanImage, jx + ((canvas.getWidth() - 81) >> 1), ((canvas.getHeight() - 86) >> 1) + jy, 0, 0, 81, eff_v0);
    }

    void drawBeam(Graphics g) {
        int offX = hero.posX;
        int offY = hero.posY;
        int offsetX = ((mapCellsX * tileWidth) - canvas.getWidth()) / 2;
        int offsetY = ((mapCellsY * tileHeight) - canvas.getHeight()) / 2;
        int xscreen = (offX - instance.cameraX) - offsetX;
        int yscreen = (offY - instance.cameraY) - offsetY;
        int eff_h = 37;
        // The beam grows 1 pixel per tick up to 37 pixels and cycles through 4 frames of 58 pixels
        // every 3 frames.
        if (this.animFrame <= 37) {
            eff_h = this.animFrame;
        }
        int xscreen2 = xscreen - 20;
        int yscreen2 = yscreen - 5;
        int eff_x = 0 + ((frameCounter / 3) % 4) * 58;
        drawRegion(g, this.beamImage, xscreen2, yscreen2, eff_x, 0, 58, eff_h);
    }

    void drawRing(Graphics g) {
        // For 15 ticks the flash is revealed 4 rows per tick. After that, enterPause is called on
        // every paint while this state lasts, and the image alternates between two frames every 8
        // frames.
        if (this.animFrame <= 15) {
            drawRegion(g, this.flashImage, (canvas.getWidth() - 61) >> 1, (canvas.getHeight() - 62) >> 1, 0, 0, 61, this.animFrame * 4);
        } else {
            enterPause((Dialog) null);
            if ((frameCounter / 8) % 2 == 0) {
                drawRegion(g, this.flashImage, (canvas.getWidth() - 61) >> 1, (canvas.getHeight() - 62) >> 1, 0, 0, 61, 62);
            } else {
                drawRegion(g, this.flashImage, (canvas.getWidth() - 61) >> 1, (canvas.getHeight() - 62) >> 1, 61, 0, 61, 68);
            }
            int len = this.sprites2.size();
            for (int z = 0; z < len; z++) {
                int[] node = (int[]) this.sprites2.elementAt(z);
                // Particle nodes are {x, y, age}. Only ages up to 10 are drawn, and larger
                // sprites, shifted to stay centred, are used as age falls toward 0.
                if (node[2] <= 10) {
                    if (node[2] >= 7) {
                        drawRegion(g, this.flashImage, node[0], node[1], 0, 62, 5, 5);
                    } else if (node[2] >= 5) {
                        drawRegion(g, this.flashImage, node[0] - 1, node[1] - 1, 0, 62, 5, 5);
                    } else if (node[2] >= 3) {
                        drawRegion(g, this.flashImage, node[0] - 2, node[1] - 2, 5, 62, 7, 7);
                    } else if (node[2] >= 0) {
                        drawRegion(g, this.flashImage, node[0] - 2, node[1] - 2, 22, 62, 11, 10);
                    }
                }
            }
        }
    }

// GameScreen: game view drawing (effect animations, letterbox bars, target indicator).
	int drawX;
	Image imageBuffer = null;
	Image imageTile1 = null;
	Image imageTile3 = null;
	Image towerImage = null;
	Image imageTile5 = null;
	Image imageBackground2 = null;
	int[][] filterMap = (int[][])null;
	int introPhase = -1;
	Vector gamePanes = new Vector();

	/**
	 * Reveals the image 4 pixels of height per frame until animFrame reaches 28. The full height
	 * is 113, and 28*4=112 reaches it. After that, pause is entered every frame and three poses
	 * cycle every 3 frames over a 6-step period: step 0 shows the first pose, step 1 the second,
	 * and steps 2 to 5 the third.
	 */
	void drawIntroBody(Graphics graphics) {
		if (animFrame < 28) {
			drawRegion(graphics,imageTile15,canvas.getWidth()-59>>1,canvas.getHeight()-113>>1,0,0,59,animFrame*4);
		} else {
			enterPause((Dialog)null);
			if (frameCounter/3%6==0) {
				drawRegion(graphics,imageTile15,canvas.getWidth()-59>>1,canvas.getHeight()-113>>1,0,0,59,113);
			} else {
				if (frameCounter/3%6==1) {
					drawRegion(graphics,imageTile15,canvas.getWidth()-59>>1,(canvas.getHeight()-113>>1)+10,59,11,65,96);
				} else {
					drawRegion(graphics,imageTile15,canvas.getWidth()-59>>1,(canvas.getHeight()-113>>1)+40,0,113,86,77);
				}
			}
			int size = sprites2.size();
			for (int i=0; i<size; i++) {
				int[] spriteItem = (int[])((int[])sprites2.elementAt(i));
				// A particle whose counter is above 10 has not started yet and is skipped.
				// Counters below 0 draw nothing.
				if (spriteItem[2] > 10)
					continue;
				if (spriteItem[2] >= 7) {
					drawRegion(graphics,imageTile15,spriteItem[0],spriteItem[1],59,0,10,11);
				} else {
					if (spriteItem[2] >= 5) {
						drawRegion(graphics,imageTile15,spriteItem[0],spriteItem[1],69,0,10,11);
					} else {
						if (spriteItem[2] >= 3) {
							drawRegion(graphics,imageTile15,spriteItem[0],spriteItem[1],79,0,10,11);
						} else {
							if (spriteItem[2] >= 0) {
								drawRegion(graphics,imageTile15,spriteItem[0],spriteItem[1],89,0,10,11);
							}
						}
					}
				}
			}
		}
	}

	void drawIntroGlow(Graphics graphics) {
		// 21*4=84 reaches the full image height, after which the whole frame is drawn.
		if (animFrame < 21) {
			drawRegion(graphics,imageTile14,canvas.getWidth()-89>>1,canvas.getHeight()-84>>1,0,0, 89,animFrame*4);
		} else {
			drawRegion(graphics,imageTile14,canvas.getWidth()-89>>1,canvas.getHeight()-84>>1,0,0,89,84);
		}
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] spriteItem = (int[])((int[])sprites2.elementAt(i));
			if (spriteItem[2] > 10)
				continue;
			if (spriteItem[2] >= 8) {
				drawRegion(graphics,imageTile14,spriteItem[0],spriteItem[1],0,84,7,7);
			} else {
				if (spriteItem[2] >= 6) {
					drawRegion(graphics,imageTile14,spriteItem[0]-2,spriteItem[1]-2,7,84,11,10);
				} else {
					if (spriteItem[2] >= 4) {
						drawRegion(graphics,imageTile14,spriteItem[0]-4,spriteItem[1]-4,18,84,15,14);
					} else {
						if (spriteItem[2] >= 2) {
							drawRegion(graphics,imageTile14,spriteItem[0]-3,spriteItem[1]-3,33,84,13,13);
						} else {
							if (spriteItem[2] >= 0) {
								drawRegion(graphics,imageTile14,spriteItem[0]-2,spriteItem[1]-2,46,84,11,12);
							}
						}
					}
				}
			}
		}
	}

	void drawArcs(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[3] > 10 )
				continue;
			// In v, slot 1 is the current y and slot 2 the landing y. While still falling, the
			// piece flickers between two frames; once it lands, slot 3 picks the impact frame.
			if ( v[1] < v[2] ) {
				if ( frameCounter/3%2 == 0 ) {
					drawRegion(graphics,imageTile13,v[0],v[1],34,0,42,59);
				} else {
					drawRegion(graphics,imageTile13,v[0]-5,v[1],76,0,52,59);
				}
			} else {
				if ( v[3] >= 5 ) {
					drawRegion(graphics,imageTile13,v[0]-28,v[1]+40,0,59,97,35);
				} else {
					if ( v[3] >= 0 ) {
						drawRegion(graphics,imageTile13,v[0]-30,v[1]+40,0,94,100,34);
					}
				}
			}
		}
	}

	void drawGlowDots(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[2] > 10 )
				continue;
			GameMidlet.drawTiled(graphics,imageTile12,v[0],v[1],70,70,frameCounter/3%2);
		}
	}

	void drawGhostFires(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[2] > 10 )
				continue;
			if ( v[2] >= 8 ) {
				drawRegion(graphics,ghostFireImage,v[0],v[1],0,0,16,18);
			} else {
				if ( v[2] >= 6 ) {
					drawRegion(graphics,ghostFireImage,v[0]-3,v[1]-8,16,0,22,26);
				} else {
					if ( v[2] >= 3 ) {
						drawRegion(graphics,ghostFireImage,v[0]-15,v[1],38,0,47,16);
					} else {
						if ( v[2] >= 0 )
							drawRegion(graphics,ghostFireImage,v[0]-30,v[1]-6,0,26,75,31);
					}
				}
			}
		}
	}

	void drawTowers(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[3] > 10 )
				continue;
			if ( v[1] < v[2] ) {
				if ( frameCounter/3%2 == 0 ) {
					drawRegion(graphics,towerImage,v[0],v[1]-72,0,0,39,72);
				} else {
					drawRegion(graphics,towerImage,v[0],v[1]-64,39,0,39,64);
				}
			} else {
				if ( v[3] > 7 ) {
					drawRegion(graphics,towerImage,v[0],v[1]-68,78,0,40,68);
				} else {
					if ( v[3] >= 4 ) {
						drawRegion(graphics,towerImage,v[0]-8,v[1]-15,0,72,56,20);
					} else {
						if ( v[3] >= 0 )
							drawRegion(graphics,towerImage,v[0]-8,v[1]-15,56,74,57,18);
					}
				}
			}
		}
	}

	void drawBanner(Graphics graphics) {
		// animFrame serves as the banner's y, so it slides as animFrame changes. The caption
		// beneath it changes with introPhase in steps of 3, and nothing is drawn at -1 or from 10
		// onward.
		drawRegion(graphics,imageTile9,canvas.getWidth()-37>>1,animFrame,0,0,37,74);
		if ( introPhase != -1 ) {
			int y = canvas.getHeight()/3;
			if ( introPhase < 4 ) {
				drawRegion(graphics,imageTile9,canvas.getWidth()-75>>1,y+60,37,0,75,16);
			} else {
				if ( introPhase < 7 ) {
					drawRegion(graphics,imageTile9,canvas.getWidth()-77>>1,y+60,37,16,77,13);
				} else {
					if ( introPhase < 10 )
						drawRegion(graphics,imageTile9,canvas.getWidth()-93>>1,y+60,37,29,93,10);
				}
			}
		}
	}

	void drawIconFrames(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[2] > 20 )
				continue;
			// Slot 2 divided by 3, mod 3, cycles three frames every 3 ticks. The extra tail piece
			// is drawn only while the value is below 10.
			if ( v[2]/3%3 == 0 ) {
				drawRegion(graphics,iconF,v[0],v[1],0,0,103,24);
			} else {
				if ( v[2]/3%3 == 1 ) {
					drawRegion(graphics,iconF,v[0],v[1],0,24,99,27);
				} else {
					if ( v[2]/3%3 == 2 )
						drawRegion(graphics,iconF,v[0],v[1],0,51,106,28);
				}
			}
			if ( v[2] < 10 ) {
				if ( v[2]/3%3 == 0 ) {
					drawRegion(graphics,iconF,v[0]+40,v[1]+20,0,79,22,107);
				} else {
					if ( v[2]/3%3 == 1 ) {
						drawRegion(graphics,iconF,v[0]+40,v[1]+20,22,79,30,110);
					} else {
						if ( v[2]/3%3 == 2 )
							drawRegion(graphics,iconF,v[0]+40,v[1]+20,52,79,27,110);
					}
				}
			}
		}
	}

	void drawHpBars(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[2] > 10 )
				continue;
			if ( v[2] >= 8 ) {
				drawRegion(graphics,hpBarImage,v[0],v[1]-24,0,0,9,24);
			} else {
				if ( v[2] >= 6 ) {
					drawRegion(graphics,hpBarImage,v[0],v[1]-39,9,0,10,39);
				} else {
					if ( v[2] >= 4 ) {
						drawRegion(graphics,hpBarImage,v[0],v[1]-53,19,0,11,53);
					} else {
						if ( v[2] >= 2 ) {
							drawRegion(graphics,hpBarImage,v[0],v[1]-57,30,0,13,57);
						} else {
							if ( v[2] >= 0 )
								drawRegion(graphics,hpBarImage,v[0],v[1]-52,43,0,13,52);
						}
					}
				}
			}
		}
	}

	void drawStars(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( frameCounter/3%2 == 0 ) {
				drawRegion(graphics,imageTile4,v[0],v[1],0,0,45,56);
			} else {
				drawRegion(graphics,imageTile4,v[0],v[1],45,0,45,54);
			}
		}
	}

	void drawSparkles(Graphics graphics) {
		int size = beeItems.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])beeItems.elementAt(i));
			if ( frameCounter/3%2 == 0 ) {
				drawRegion(graphics,beesImage,v[0],v[1],0,0,31,23);
			} else {
				drawRegion(graphics,beesImage,v[0],v[1]+4,31,0,33,19);
			}
		}
		size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[2] > 8 )
				continue;
			if ( v[2] >= 6 ) {
				drawRegion(graphics,beesImage,v[0],v[1],0,23,9,8);
			} else {
				if ( v[2] >= 4 ) {
					drawRegion(graphics,beesImage,v[0],v[1],9,23,11,11);
				} else {
					if ( v[2] >= 2 ) {
						drawRegion(graphics,beesImage,v[0],v[1],20,23,14,13);
					} else {
						if ( v[2] >= 0 )
							drawRegion(graphics,beesImage,v[0],v[1],34,19,20,20);
					}
				}
			}
		}
	}

	void drawScrollingTile(Graphics graphics) {
		// The tile slides down with animFrame and stops at the vertical center. Only once it is
		// there do the particles appear, and the tile bobs by 0, 2 or 4 pixels.
		int y = canvas.getHeight()-42>>1;
		int y2 = animFrame;
		if ( y2 > y )
			y2 = y;
		if ( y2 < y ) {
			drawRegion(graphics,imageTile2,canvas.getWidth()-82>>1,y2,0,0,82,42);
		} else {
			int size = sprites2.size();
			for ( int i=0; i<size; i++ ) {
				int[] v = (int[])((int[])sprites2.elementAt(i));
				if ( v[2] > 10 )
					continue;
				if ( v[2] >= 8 ) {
					drawRegion(graphics,imageTile2,v[0],v[1],0,42,12,12);
				} else {
					if ( v[2] >= 6 ) {
						drawRegion(graphics,imageTile2,v[0],v[1],12,42,10,10);
					} else {
						if ( v[2] >= 4 ) {
							drawRegion(graphics,imageTile2,v[0],v[1],22,42,6,6);
						} else {
							if ( v[2] >= 2 ) {
								drawRegion(graphics,imageTile2,v[0],v[1],28,42,5,5);
							} else {
								if ( v[2] >= 0 )
									drawRegion(graphics,imageTile2,v[0],v[1],33,42,3,4);
							}
						}
					}
				}
			}
			if ( frameCounter/3%2 == 0 ) {
				drawRegion(graphics,imageTile2,canvas.getWidth()-82>>1,y2-frameCounter%3*2,0,0,82,42);
			} else {
				drawRegion(graphics,imageTile2,canvas.getWidth()-82>>1,y2+frameCounter%3*2,0,0,82,42);
			}
		}
	}

	void drawFirerains(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[3] > 10 )
				continue;
			if ( v[1] < v[2] ) {
				drawRegion(graphics,firerainImage,v[0],v[1],0,0,17,14);
			} else {
				if ( v[3] >= 7 ) {
					drawRegion(graphics,firerainImage,v[0],v[1]-66,0,37,33,66);
				} else {
					if ( v[3] >= 5 ) {
						drawRegion(graphics,firerainImage,v[0],v[1]-116,33,0,38,116);
					} else {
						if ( v[3] >= 2 ) {
							drawRegion(graphics,firerainImage,v[0],v[1]-116,71,0,39,116);
						} else {
							if ( v[3] >= 0 )
								drawRegion(graphics,firerainImage,v[0],v[1]-43,0,103,25,43);
						}
					}
				}
			}
		}
	}

	void drawFireknifeHud(Graphics graphics) {
		// Slot 4 is zero or positive for a spinning blade, drawn in 4 frames every 3 ticks. A
		// negative value means impact, and its absolute value picks the frame; beyond 9 nothing is
		// drawn.
		if ( animFrame > 0 ) {
			int size = sprites2.size();
			for ( int i=0; i<size; i++ ) {
				int[] v = (int[])((int[])sprites2.elementAt(i));
				if ( v[4] >= 0 ) {
					if ( frameCounter/3%4 == 0 ) {
						drawRegion(graphics,fireknifeImage,v[0],v[1],0,0,23,24);
					} else {
						if ( frameCounter/3%4 == 1 ) {
							drawRegion(graphics,fireknifeImage,v[0],v[1],23,0,24,24);
						} else {
							if ( frameCounter/3%4 == 2 ) {
								drawRegion(graphics,fireknifeImage,v[0],v[1],0,24,25,24);
							} else {
								if ( frameCounter/3%4 == 3 )
									drawRegion(graphics,fireknifeImage,v[0],v[1],25,24,24,23);
							}
						}
					}
				} else {
					int h = Math.abs(v[4]);
					if ( h < 3 ) {
						drawRegion(graphics,fireknifeImage,v[0],v[1],49,0,37,44);
					} else {
						if ( h < 6 ) {
							drawRegion(graphics,fireknifeImage,v[0],v[1],86,0,36,46);
						} else if ( h <= 9 ) {
							drawRegion(graphics,fireknifeImage,v[0],v[1],122,0,27,42);
						}
					}
				}
			}
		}
		// The dragon's y is animFrame clamped to at most 0, so it slides in from above and then
		// stays at the top. The mouth animates only once animFrame is 0 or more.
		int y = animFrame;
		if ( y > 0 )
			y = 0;
		drawRegion(graphics,dragonImage,canvas.getWidth()-100>>1,y,0,0,100,43);
		if ( animFrame >= 0 ) {
			if ( frameCounter/6%2 == 0 ) {
				drawRegion(graphics,dragonImage,canvas.getWidth()-40>>1,y+43,0,43,40,28);
			} else {
				drawRegion(graphics,dragonImage,canvas.getWidth()-40>>1,y+43,40,43,40,32);
			}
		} else {
			drawRegion(graphics,dragonImage,canvas.getWidth()-40>>1,y+43,0,43,40,28);
		}
	}

	void drawBubbleEffect(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[2] > 12 )
				continue;
			if ( v[2] >= 8 ) {
				// Between 12 and 8 the small bubble moves 3 pixels per step toward the +12 offset
				// where the burst frames are drawn. For example, at 12 the offset is 0 and at 8 it
				// is 12.
				drawRegion(graphics,bubbleImage,v[0]+(12-v[2])*3,v[1]+(12-v[2])*3,0,31,23,21);
			} else {
				if ( v[2] >= 6 ) {
					drawRegion(graphics,bubbleImage,v[0]+12,v[1]+12,0,0,50,31);
				} else {
					if ( v[2] >= 3 ) {
						drawRegion(graphics,bubbleImage,v[0]+12,v[1]+12,50,0,54,32);
					} else {
						if ( v[2] >= 0 ) {
							drawRegion(graphics,bubbleImage,v[0]+12,v[1]+12,23,32,61,29);
						}
					}
				}
			}
		}
		if ( frameCounter/8%2 == 0 ) {
			// The background figure alternates between two frames every 8 ticks, with y following
			// animFrame minus 100.
			drawRegion(graphics,imageBackground,canvas.getWidth()-69>>1,animFrame-100,0,0,69,91);
		} else {
			drawRegion(graphics,imageBackground,canvas.getWidth()-80>>1,animFrame-100+15,69,0,80,76);
		}
	}

	/**
	 * Assumes actionVector has at least two elements and that element 1 is a String. Otherwise
	 * elementAt or the cast throws.
	 */
	boolean checkFlagSet(Vector actionVector) {
		boolean isFlagSet = false;

		if ( ((String)actionVector.elementAt(1)).equals("1") ) {
			isFlagSet = true;
		}

		return isFlagSet;
	}

	/**
	 * Decides what the hero is currently targeting, in priority order: the hero's own actions,
	 * then queued text triggers, then characters, then effect tiles. The first hit wins and
	 * returns, so later categories are only checked when earlier ones find nothing. eventQueue is
	 * cleared only once no trigger or character matched, and currentBattle is reset only when no
	 * effect tile overlaps.
	 */
	void updateTargets(Graphics graphics) {
		Vector messages = null;
		// ヒーロー自身のイベント処理
		if ( hero.entries != null && hero.entries.size() > 0 ) {
			messages = findPendingEntry(hero.entries);
			hero.setFrames((Vector)messages);

			// When the hero itself has actions, those start immediately and no targeting runs this
			// frame.
			if ( hero.frames != null && hero.frames.size() > 0 ) {
				eventQueue = hero.frames;
				startPendingTurn();
				return;
			}
		}

		int size = actionQueue.size();
		int[] heroSize = computeFrameSize(hero);
		int currentMoverXC = getFrameWidth(hero);
		int currentMoverYC = getFrameHeight(hero);

		actionVector:
		for ( int i=0; i<size; i++ ) {
			TextSprite actionVector = (TextSprite)actionQueue.elementAt(i);

			// 指定方向メッセージ事前所得⇒判定
			if ( actionVector.text.indexOf(hero.direction +"") == -1 )
				continue actionVector;
			messages = findPendingEntry(actionVector.entries);
			actionVector.setFrames((Vector)messages);

			// The hero box is shifted by (sprite size minus computed size), so the overlap test
			// uses the bottom-right-anchored footprint rather than the full sprite.
			if (rectsOverlap(cursorX+(currentMoverXC-heroSize[0]),cursorY+(currentMoverYC-heroSize[1]),heroSize[0],heroSize[1],
				actionVector.posX,actionVector.posY,actionVector.cellX,actionVector.cellY)) {
				if (actionVector.frames != null && actionVector.frames.size() > 0) {
					eventQueue = actionVector.frames;

					// An action list whose element 1 is "1" starts at once on contact. Otherwise
					// the contact only shows the blinking indicator and waits.
					if ( checkFlagSet(eventQueue) ) {
						startPendingTurn();
						return;
					}

					// 衝突注目状態
					int x = canvas.getWidth()-12>>1;
					int y = canvas.getHeight()-12;
					int z = 12;	// 幅も高さも12pixel固定
					GameMidlet.drawTiled(graphics,cornerImage,x,y,z,z,frameCounter/5%2);
					return;
				}
			}
		}

		// キャラでループ
		if ( sprites != null && sprites.length > 0 ) {
			for ( int j=0; j<sprites.length; j++ ) {
				Mover sprite = (Mover)sprites[j];

				messages = findPendingEntry(sprite.entries);
				sprite.setFrames((Vector)messages);

				int[] moverSize = computeFrameSize(sprite);

				if (sprite.width == 10)	{
					int counter = 0;
					counter++;
				}

				// The character's hit box is doubled in both directions and shifted back by half
				// its size, so it extends one half-size on each side of the footprint. For
				// example, a 16x16 footprint becomes a 32x32 box starting 8 pixels up and to the
				// left.
				if (rectsOverlap(cursorX+(currentMoverXC-heroSize[0]),cursorY+(currentMoverYC-heroSize[1]),heroSize[0],heroSize[1],
					sprite.posX+(getFrameWidth(sprite)-moverSize[0])-moverSize[0]/2,sprite.posY+(getFrameHeight(sprite)-moverSize[1])-moverSize[1]/2,moverSize[0]+moverSize[0],moverSize[1]+moverSize[1])) {
					// An event fires only when the hero faces the character, meaning the hero's
					// facing equals the reverse of the direction from the hero to the character.
					// Facings 0/1 and 2/3 are opposite pairs; any other value is left unchanged
					// and will not match.
					int opoOrintation = directionBetween(hero,sprite);
					// 向きを反対に変換
					if (opoOrintation == 2) {
						opoOrintation = 3;
					} else if (opoOrintation == 3) {
						opoOrintation = 2;
					} else if (opoOrintation == 0) {
						opoOrintation = 1;
					} else if (opoOrintation == 1) {
						opoOrintation = 0;
					}
					// 主人公の向きとキャラの反対方向が同じならイベント
					if(hero.direction == opoOrintation) {

						if ( sprite.frames != null && sprite.frames.size() > 0 ) {
							eventQueue = sprite.frames;
							if ( checkFlagSet(eventQueue) ) {
								startPendingTurn();
								return;
							}
							// 衝突注目状態
							int x = canvas.getWidth()-12>>1;
							int y = canvas.getHeight()-12;
							int z = 12;
							GameMidlet.drawTiled(graphics,cornerImage,x,y,z,z,frameCounter/5%2);
							return;
						}
					}
				}
			}
		}
		eventQueue = null;

		// effectでループ
		int indexSize = effects.size();

		for ( int i=0; i<indexSize; i++ ) {
			Effect effectObj = (Effect)effects.elementAt(i);

			// Effect tiles use ownerId and level as the tile's x and y, with a fixed 16x16 size.
			if (rectsOverlap(cursorX+(currentMoverXC-heroSize[0]),cursorY+(currentMoverYC-heroSize[1]),heroSize[0],heroSize[1],
				effectObj.ownerId,effectObj.level,16,16)) {
				currentBattle = effectObj;
				// タイル注目状態
				int x = canvas.getWidth()-12>>1;
				int y = canvas.getHeight()-12;
				int z = 12;
				GameMidlet.drawTiled(graphics,cornerImage,x,y,z,z,frameCounter/5%2);
				return;
			}
		}
		currentBattle = null;
	}

	void drawLetterbox(Graphics graphics) {
		// The caller's color is restored afterwards so that later drawing is unaffected. The bars
		// are fadeLevel pixels tall at the top and at the bottom.
		int oldColor = graphics.getColor();
		graphics.setColor(0,0,0);
		canvas.getWidth();
		graphics.fillRect(0,0,canvas.getWidth(),fadeLevel);
		graphics.fillRect(0,canvas.getHeight()-fadeLevel,canvas.getWidth(),fadeLevel);
		graphics.setColor(oldColor);
	}

	void drawMoverIcon(Graphics graphics, Mover mover, int dx, int dy) {

		// A negative waitTime hides the icon. Each waitTime owns 4 tiles: during the first 4
		// counts the icon shows tiles 0 to 1, and after that it alternates between tiles 2 and 3.
		if ( mover.waitTime >= 0 ) {
			if ( mover.waitCounter < 4 ) {
				GameMidlet.drawTiled(graphics,imageEmotion,dx,dy,15,16,mover.waitTime*4+mover.waitCounter/2);
			} else {
				GameMidlet.drawTiled(graphics,imageEmotion,dx,dy,15,16,mover.waitTime*4+2+mover.waitCounter/2%2);
			}
		}
	}

	byte[] mapBlobData;
	Image mapTileImage3 = null;
	Image mapTileImage4 = null;
	static int tileW = 16;
	static int tileH = 16;
	static String[] touchDpadLabels = null;
	static Vector cachedWhenFrozenVector = null;
	static String statusMessage = null;
	static String[] soundLabels = null;
	int shakeX = 0;
	int shakeY = 0;
	static Image me = null;
	Image fontCursorImage = null;
	static Image moonIconImage = null;
	Image textCursorImage2 = null;
	Image textCursorImage4 = null;
	Vector shadowDepths = null;
	int spawnIndex = 0;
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
	int[][] bannerCoords4 = (int[][]) null;
	Image pauseIconImage = null;
	int[][] roverCoords3 = (int[][]) null;
	int[][] roverCoords4 = (int[][]) null;
	int[][] roverCoords6 = (int[][]) null;
	int[][] frameTable21 = (int[][]) null;
	Image frameImage22 = null;
	int[][] frameTable22 = (int[][]) null;
	Vector arrowList = new Vector();
	int mapActivated = -1;
	Vector questComplete = new Vector();
	Vector pendingShopItems = new Vector();
	void drawSprites(Graphics g1)
	{
		// iMapX and iMapY centre the 8x9 tile view window on the canvas. With 16-pixel tiles and a
		// 120-pixel canvas width, iMapX is (128 - 120) / 2 = 4. These values are added to the
		// camera position in every visibility test and subtracted when converting to screen
		// coordinates.
		int iMapX = (GameScreen.mapCellsX * GameScreen.tileW - GameScreen.canvas.getWidth()) / 2;
		int iMapY = (GameScreen.mapCellsY * GameScreen.tileH - GameScreen.canvas.getHeight()) / 2;
		if (this.effects != null)
        {
			int spawnCount = this.effects.size();
			for (int j2 = 0; j2 < spawnCount; ++j2)
            {
				Effect area = (Effect) this.effects.elementAt(j2);
				int spawnX = area.ownerId;
				int spawnY = area.level;

				// A spawn area is drawn only if its 16x16 box overlaps the visible rectangle and
				// its state is not 2. While damage is between 0 and 99 (and not -1), it blinks,
				// showing only on alternate 4-frame periods of frameCounter.
				if (spawnX + 16 > GameScreen.instance.cameraX + iMapX
					&& spawnX < GameScreen.instance.cameraX + iMapX + GameScreen.canvas.getWidth()
					&& spawnY + 16 > GameScreen.instance.cameraY + iMapY
						&& spawnY < GameScreen.instance.cameraY + iMapY + GameScreen.canvas.getHeight()
							&& area.phase != 2
                                && (area.lifetime >= 100 || area.lifetime == -1 || GameScreen.frameCounter / 4 % 2 != 0))
									if (area.damage == 0)
										GameMidlet.drawTiled(g1, this.iconD, spawnX - GameScreen.instance.cameraX - iMapX, spawnY - GameScreen.instance.cameraY - iMapY, 16, 16, 2);
									else
										GameMidlet.drawTiled(g1, this.iconD, spawnX - GameScreen.instance.cameraX - iMapX, spawnY - GameScreen.instance.cameraY - iMapY, 16, 16, GameScreen.frameCounter / 5 % 2);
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
				int[] w_h = this.getFrameRegion(sprite.width, sprite);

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
									if (GameScreen.frameCounter / 2 % 2 == 0)
										this.drawByType(g1, this.getSpriteImage(sprite.width, sprite), localX - GameScreen.instance.cameraX - iMapX + localShakeX, localY - GameScreen.instance.cameraY - iMapY + localShakeY, sprite.width, w_h[0], w_h[1], w_h[2], w_h[3], sprite);
								}
								else
									this.drawByType(g1, this.getSpriteImage(sprite.width, sprite), localX - GameScreen.instance.cameraX - iMapX + localShakeX, localY - GameScreen.instance.cameraY - iMapY + localShakeY, sprite.width, w_h[0], w_h[1], w_h[2], w_h[3], sprite);
								this.drawMoverIcon(g1, (Mover) sprite, localX - GameScreen.instance.cameraX - iMapX + localShakeX, localY - GameScreen.instance.cameraY - iMapY + localShakeY - 16);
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
												if (GameScreen.frameCounter / 5 % 2 == 0)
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
												this.drawMoverIcon(g1, (Mover) sprite, localX - GameScreen.instance.cameraX - iMapX + localShakeX, localY - GameScreen.instance.cameraY - iMapY + localShakeY - 16);
												if (((Mover) sprite).state == 8)
													this.drawNumber(g1, (long) ((Actor) sprite).pendingState, localX - GameScreen.instance.cameraX - iMapX + this.getFrameWidth(sprite) / 3, localY - GameScreen.instance.cameraY - iMapY - ((Actor) sprite).hitTimer * 2);
											}
									if (((Mover) sprite).state == 10)
										GameMidlet.drawTiled(g1, this.imageCloud, localX - GameScreen.instance.cameraX - iMapX + localShakeX - 5, localY - GameScreen.instance.cameraY - iMapY + localShakeY - 12, 21, 12, GameScreen.frameCounter / 5 % 3);
									else
										if (((Mover) sprite).state == 11)
											GameMidlet.drawTiled(g1, this.alertImage, localX - GameScreen.instance.cameraX - iMapX + localShakeX - 5, localY - GameScreen.instance.cameraY - iMapY + localShakeY - 12, 18, 12, GameScreen.frameCounter / 5 % 3);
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
				if (ww.children != null)
                {
					int i3 = ww.children.size();
					for (int j3 = 0; j3 < i3; ++j3)
                    {
						Walker h = (Walker) ww.children.elementAt(j3);
						if (h.state != 3 && h.state != 2)
                        {
							int localX3 = h.posX;
							int localY3 = h.posY;
							int[] w_h3 = this.getFrameRegion(h.width, h);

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
		if (searchenemy1.direction == 2)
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
		// whenever state is between 18 and 39. It alternates between two 25-pixel frames every
		// 3 ticks.
		if ((myhero1.state == 5 || GameScreen.state == 18 || GameScreen.state == 19 || GameScreen.state == 20 || GameScreen.state == 21 || GameScreen.state == 22 || GameScreen.state == 23 || GameScreen.state == 24 || GameScreen.state == 25 || GameScreen.state == 26 || GameScreen.state == 27 || GameScreen.state == 28 || GameScreen.state == 29 || GameScreen.state == 30 || GameScreen.state == 31 || GameScreen.state == 32 || GameScreen.state == 33 || GameScreen.state == 34 || GameScreen.state == 35 || GameScreen.state == 36 || GameScreen.state == 37 || GameScreen.state == 38 || GameScreen.state == 39) && (myhero1.actionCount > 10 || GameScreen.state == 18 || GameScreen.state == 19 || GameScreen.state == 20 || GameScreen.state == 21 || GameScreen.state == 22 || GameScreen.state == 23 || GameScreen.state == 24 || GameScreen.state == 25 || GameScreen.state == 26 || GameScreen.state == 27 || GameScreen.state == 28 || GameScreen.state == 29 || GameScreen.state == 30 || GameScreen.state == 31 || GameScreen.state == 32 || GameScreen.state == 33 || GameScreen.state == 34 || GameScreen.state == 35 || GameScreen.state == 36 || GameScreen.state == 37 || GameScreen.state == 38 || GameScreen.state == 39))
			drawRegion(g, this.powerImage, x - (25 - width) / 2, y + 10, GameScreen.frameCounter / 3 % 2 == 0 ? 0 : 25, 0, 25, 23);
		int k3 = 0;
		if (myhero1.direction == 2)
        {
			// When facing 2, the frame is nudged 2 pixels right during two of every three 5-tick
			// phases of blockedCount.
			int ii1 = myhero1.blockedCount;
			if (ii1 / 5 % 3 == 1 || ii1 / 5 % 3 == 2)
				k3 = -2;
		}
		drawRegion(g, image, x - k3, y, srcX, srcY, width, height);
		// Three rising strips, 5 pixels apart, scroll through the sprite height using
		// frameCounter modulo height. height must therefore be non-zero.
		if (myhero1.actionCount >= 45 || GameScreen.state == 18 || GameScreen.state == 19 || GameScreen.state == 20 || GameScreen.state == 21 || GameScreen.state == 22 || GameScreen.state == 23 || GameScreen.state == 24 || GameScreen.state == 25 || GameScreen.state == 26 || GameScreen.state == 27 || GameScreen.state == 28 || GameScreen.state == 29 || GameScreen.state == 30 || GameScreen.state == 31 || GameScreen.state == 32 || GameScreen.state == 33 || GameScreen.state == 34 || GameScreen.state == 35 || GameScreen.state == 36 || GameScreen.state == 37 || GameScreen.state == 38 || GameScreen.state == 39)
        {
			drawRegion(g, this.powerImage, x - (23 - width) / 2, y + GameScreen.frameCounter % height, 50, 0, 23, 7);
			drawRegion(g, this.powerImage, x - (23 - width) / 2, y - 5 + GameScreen.frameCounter % height, 50, 0, 23, 7);
			drawRegion(g, this.powerImage, x - (23 - width) / 2, y - 10 + GameScreen.frameCounter % height, 50, 0, 23, 7);
		}
	}
	void drawFlipped(Graphics g, Image image, int x, int y, int type, int srcX, int srcY, int width, int height, MovingSprite MS)
	{
		if (MS.direction == 3 || MS.direction == 1)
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
				if (GameScreen.frameCounter / 7 % 2 == 1)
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
			this.offsetX = GameScreen.canvas.getWidth() - this.mapCols * GameScreen.tileW >> 1;
		if (this.mapRows * GameScreen.tileH <= GameScreen.canvas.getHeight())
			this.offsetY = GameScreen.canvas.getHeight() - this.mapRows * GameScreen.tileH >> 1;
		if (this.confirmPending)
        {
			this.shakeX = (GameMidlet.nextRandom(GameScreen.random, 2) == 0 ? 1 : -1) * GameMidlet.nextRandom(GameScreen.random, 3);
			this.shakeY = (GameMidlet.nextRandom(GameScreen.random, 2) == 0 ? 1 : -1) * GameMidlet.nextRandom(GameScreen.random, 3);
			shakeOffsetX = this.shakeX;
			shakeOffsetY = this.shakeY;
		}
		// The background image wraps around at the tile scroll offsets, so it is drawn in up to four pieces.
		if (this.colShift == 0 && this.counter == 0)
			gx.drawImage(this.bannerImage, this.offsetX + shakeOffsetX, this.offsetY + shakeOffsetY, 0);
		else
			if (this.colShift != 0 && this.counter == 0)
            {
				// Horizontal wrap only: the strip from column colShift to the right edge
				// goes at the left of the screen, then columns 0 to colShift fill the
				// rest. For example, with viewCols 10, colShift 3 and 16-pixel tiles, 112
				// pixels from source x 48 come first, then 48 pixels from source x 0 start at
				// screen x 112.
				drawRegion(gx, this.bannerImage, this.offsetX + shakeOffsetX, this.offsetY + shakeOffsetY, this.colShift * GameScreen.tileW, 0, (this.viewCols - this.colShift) * GameScreen.tileW, this.viewRows * GameScreen.tileH);
				drawRegion(gx, this.bannerImage, this.offsetX + shakeOffsetX + (this.viewCols - this.colShift) * GameScreen.tileW, this.offsetY + shakeOffsetY, 0, 0, this.colShift * GameScreen.tileW, this.viewRows * GameScreen.tileH);
			}
			else
				if (this.colShift == 0 && this.counter != 0)
                {
					// Vertical wrap only: rows from counter down to the bottom are drawn first, then
					// rows 0 to counter below them. Here counter is used as a row offset, in the same way
					// colShift is used as a column offset.
					drawRegion(gx, this.bannerImage, this.offsetX + shakeOffsetX, this.offsetY + shakeOffsetY, 0, this.counter * GameScreen.tileH, this.viewCols * GameScreen.tileW, (this.viewRows - this.counter) * GameScreen.tileH);
					drawRegion(gx, this.bannerImage, this.offsetX + shakeOffsetX, this.offsetY + shakeOffsetY + (this.viewRows - this.counter) * GameScreen.tileH, 0, 0, this.viewCols * GameScreen.tileW, this.counter * GameScreen.tileH);
				}
				else
                {
					// With both offsets non-zero the image splits into four quadrants. Each source
					// rectangle is placed so the wrapped seam falls at (viewCols -
					// colShift, viewRows - counter) tiles on screen.
					drawRegion(gx, this.bannerImage, this.offsetX + shakeOffsetX, this.offsetY + shakeOffsetY, this.colShift * GameScreen.tileW, this.counter * GameScreen.tileH, (this.viewCols - this.colShift) * GameScreen.tileW, (this.viewRows - this.counter) * GameScreen.tileH);
					drawRegion(gx, this.bannerImage, this.offsetX + shakeOffsetX, this.offsetY + shakeOffsetY + (this.viewRows - this.counter) * GameScreen.tileH, this.colShift * GameScreen.tileW, 0, (this.viewCols - this.colShift) * GameScreen.tileW, this.counter * GameScreen.tileH);
					drawRegion(gx, this.bannerImage, this.offsetX + shakeOffsetX + (this.viewCols - this.colShift) * GameScreen.tileW, this.offsetY + shakeOffsetY, 0, this.counter * GameScreen.tileH, this.colShift * GameScreen.tileW, (this.viewRows - this.counter) * GameScreen.tileH);
					drawRegion(gx, this.bannerImage, this.offsetX + shakeOffsetX + (this.viewCols - this.colShift) * GameScreen.tileW, this.offsetY + shakeOffsetY + (this.viewRows - this.counter) * GameScreen.tileH, 0, 0, this.colShift * GameScreen.tileW, this.counter * GameScreen.tileH);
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
				directgraphics.drawImage(cimg, xd - ysrc, yd - xsrc, 0, 8462);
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
		this.frontTiles = (byte[][]) null;
		this.backTiles = (byte[][]) null;
		this.mapBlobData = null;
		this.bannerImage = null;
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
		this.kingFrames = (int[][]) null;
		this.frameImage20 = null;
		this.roverCoords6 = (int[][]) null;
		this.frameImage21 = null;
		this.frameTable21 = (int[][]) null;
		this.frameImage22 = null;
		this.frameTable22 = (int[][]) null;
	}

    int skipFrames = 0;
    Image mapImage = null;
    static Vector entries = null;
    int[][] fireMagicPositions = (int[][]) null;
    int[][] iceMagicPositions = (int[][]) null;
    Image extraMagicImage = null;
    Image layerImage = null;
    Effect effect = null;
    Vector eventConditions = new Vector();
    Vector effectList = new Vector();

    /**
     * This clears only the shared frame tables. The magic tables and images are cleared separately
     * by releaseResources.
     */
    void clearFrameTables() {
        frameImage21 = null;
        frameTable01 = (int[][]) null;
        frameImage01 = null;
        frameTable02 = (int[][]) null;
        frameImage02 = null;
        frameTable03 = (int[][]) null;
        frameImage03 = null;
        frameTable04 = (int[][]) null;
        frameImage04 = null;
        frameTable05 = (int[][]) null;
        frameImage05 = null;
        frameTable06 = (int[][]) null;
        frameImage06 = null;
        frameTable07 = (int[][]) null;
        dogImage = null;
        dogPositions = (int[][]) null;
        frameImage08 = null;
        soldierFrames = (int[][]) null;
        frameImage09 = null;
        soldierFightFrames = (int[][]) null;
        frameImage10 = null;
        sworderFrames = (int[][]) null;
        frameImage11 = null;
        sworderFightFrames = (int[][]) null;
        frameImage12 = null;
        frameTable13 = (int[][]) null;
        frameImage13 = null;
        magicFightFrames = (int[][]) null;
        frameImage14 = null;
        mushroomFrames = (int[][]) null;
        frameImage15 = null;
        monsterFrames = (int[][]) null;
        ballImage = null;
        ballPositions = (int[][]) null;
        evilImage = null;
        evilPositions = (int[][]) null;
        faeryImage = null;
        faeryPositions = (int[][]) null;
        frameImage19 = null;
        kingFrames = (int[][]) null;
        frameImage20 = null;
        kingFightFrames = (int[][]) null;
        fireImage = null;
        firePositions = (int[][]) null;
        bigBallImage = null;
        bigBallPositions = (int[][]) null;
    }

    /**
     * This nulls images and tables, clears the lists and requests garbage collection. Static
     * fields such as labels are also cleared, which affects every instance.
     */
    public void releaseResources() {
        // A revive offer made again in the frame that declined it must not reach the next game.
        ShopActions.reviveOfferPending = false;
        frontTiles = (byte[][]) null;
        backTiles = (byte[][]) null;
        mapBuffer = null;
        mapImage = null;
        frontImage = null;
        backImage = null;
        labels = null;
        entries = null;
        currentText = null;
        hintLabels = null;
        imageEffect = null;
        imageIcon = null;
        frameImage = null;
        charImage = null;
        imageGameOver = null;
        cornerImage = null;
        iconImage = null;
        iconD = null;
        imageEmotion = null;
        digitsImage = null;
        imageMoney = null;
        imageState = null;
        powerImage = null;
        imageMagic = null;
        imageCloud = null;
        alertImage = null;
        imageBackground = null;
        bubbleImage = null;
        dragonImage = null;
        fireknifeImage = null;
        imageSelectBox = null;
        firerainImage = null;
        imageTile2 = null;
        beesImage = null;
        imageTile4 = null;
        hpBarImage = null;
        iconF = null;
        expImage = null;
        imageTile8 = null;
        imageTile9 = null;
        towerImage = null;
        ghostFireImage = null;
        imageTile12 = null;
        imageTile13 = null;
        imageTile14 = null;
        imageTile15 = null;
        flashImage = null;
        beamImage = null;
        deadmanImage = null;
        // messageLog is used without a null check because no code in this class ever sets it to
        // null.
        messageLog.removeAllElements();
        sprites = null;
        if (actionQueue != null) {
            actionQueue.removeAllElements();
        }
        // eventQueue can be null here because advanceQueue sets it to null when the queue runs
        // out.
        if (eventQueue != null) {
            eventQueue.removeAllElements();
        }
        currentBattle = null;
        activeDialogs = null;
        currentScreen = null;
        queuedDialogs = null;
        hero = null;
        imageByte = null;
        mainManPositions = (int[][]) null;
        cursorImage = null;
        mainManAttackFrames = (int[][]) null;
        clearFrameTables();
        bulletImage = null;
        fireMagicPositions = (int[][]) null;
        fireArrowMagicImage = null;
        fireArrowMagicPositions = (int[][]) null;
        explosionImage = null;
        iceMagicPositions = (int[][]) null;
        iceArrowMagicImage = null;
        collisionMap2 = (int[][]) null;
        fireWaveMagicImage = null;
        fireWaveMagicPositions = (int[][]) null;
        fireBigMagicImage = null;
        fireBigMagicPositions = (int[][]) null;
        extraMagicImage = null;
        iceBigMagicPositions = (int[][]) null;
        iceBigMagicImage = null;
        iceEdgeMagicImage = null;
        dataGrid = (int[][]) null;
        fireBulletMagicImage = null;
        fireBulletMagicPositions = (int[][]) null;
        layerImage = null;
        mapLayer35 = (int[][]) null;
        mapLayer36 = (int[][]) null;
        currentMapName = "";
        if (activeQuests != null) {
            activeQuests.removeAllElements();
        }
        if (events != null) {
            events.removeAllElements();
        }
        if (flagList != null) {
            flagList.removeAllElements();
        }
        if (consoleLog != null) {
            consoleLog.removeAllElements();
        }
        sprites2 = null;
        beeItems = null;
        menuItems = null;
        effect = null;
        if (effects != null) {
            effects.removeAllElements();
        }
        menuScreen = null;
        loader = null;
        if (eventConditions != null) {
            eventConditions.removeAllElements();
        }
        if (effectList != null) {
            effectList.removeAllElements();
        }
        if (buffList != null) {
            buffList.removeAllElements();
        }
        if (buttons != null) {
            buttons.removeAllElements();
        }
        if (spriteList != null) {
            spriteList.removeAllElements();
        }
        if (nameList != null) {
            nameList.removeAllElements();
        }
        if (dialogs != null) {
            dialogs.removeAllElements();
        }
        if (itemsC != null) {
            itemsC.removeAllElements();
        }
        if (reserveList != null) {
            reserveList.removeAllElements();
        }
        if (inventory != null) {
            inventory.removeAllElements();
        }
        System.gc();
    }

    public void onShow() {
    }

    void restoreSavedState() {
        // -99 is the "no command" marker set at construction. Any other value is passed to
        // handleInput again on every frame until something changes lastCommand.
        if (lastCommand != -99) {
            handleInput(lastCommand);
        }
    }

    void idleStep() {
    }

    boolean advanceQueue() {
        // On the first call the next pending list is only fetched, not started. Starting happens
        // on later calls, once the current list has finished.
        if (activeDialogs == null) {
            activeDialogs = nextPending();
            return true;
        }
        // While any dialog in the list is still active, this returns false and nothing changes.
        if (allEntriesFinished(activeDialogs)) {
            // More entries remain while nullCounter is below the queue size. Otherwise the queue
            // itself is set to null, which is why other code checks eventQueue for null.
            if (eventQueue != null && nullCounter < eventQueue.size()) {
                activeDialogs = null;
                activeDialogs = nextPending();
                activateList(activeDialogs);
                return true;
            }
            eventQueue = null;
            activeDialogs = null;
            popState();
            return true;
        }
        return false;
    }

    boolean allEntriesFinished(Vector args) {
        // A null list never counts as finished. An empty list counts as finished because nothing
        // in it is active.
        if (args == null) {
            return false;
        }
        int count = args.size();
        boolean flag = true;
        for (int i = 0; i < count; ++i) {
            Dialog obj = (Dialog) args.elementAt(i);
            if (obj.running) {
                flag = false;
            }
        }
        return flag;
    }

    void countUp() {
        ++animFrame;
        // From frame 100 on, dispatchPendingState is called on every later frame unless that
        // call changes state or the counter.
        if (animFrame >= 100) {
            dispatchPendingState();
        }
    }

    void updateDrops() {
        // The counter rises by 2, so the dialog opens only if it started at a negative even value
        // and passes exactly through 0.
        animFrame += 2;
        if (animFrame == 0) {
            enterPause((Dialog) null);
        }
        if (animFrame > 100) {
            exitFireknife();
        } else if (animFrame > 0) {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                // Each particle is {x, y, dx, dy, life}. Life drops by 2 per frame and the
                // particle moves only while life is at least 0.
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                arg[4] -= 2;
                if (arg[4] >= 0) {
                    arg[0] += arg[2];
                    arg[1] += arg[3];
                }
                // Life between -1 and -10 is a pause of up to five frames. After that the particle
                // respawns at the horizontal centre: for a width of 240, x = (240 - 25) >> 1 =
                // 107, with y = 60.
                if (arg[4] <= -10) {
                    arg[0] = (canvas.getWidth() - 25 >> 1);
                    arg[1] = 60;
                    // The horizontal speed is 5..9 with a random sign. Life is reset to 15..24.
                    arg[2] = ((GameMidlet.nextRandom(random, 2) == 0) ? 1
                            : -1) * (GameMidlet.nextRandom(random, 5) + 5);
                    arg[3] = 6;
                    arg[4] = 15 + GameMidlet.nextRandom(random, 10);
                }
            }
        }
    }

    void updateFalling() {
        // This effect counts down by 5 and exits once the counter reaches 0 or below, so its start
        // value sets the duration.
        animFrame -= 5;
        if (animFrame <= 0) {
            exitPhoenix();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    // Respawn x lies in -30..width-31, so a particle can start partly off the left
                    // edge. Its timer is reset to 12..21.
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth()) - 30;
                    arg[2] = 12 + GameMidlet.nextRandom(random, 10);
                }
            }
        }
    }

    void updateRising() {
        ++animFrame;
        if (animFrame > 100) {
            exitHithit();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                // Layout is {x, y, targetY, wait}. A wait above 10 is a delay before falling
                // starts.
                if (arg[3] > 10) {
                    --arg[3];
                } else {
                    // The particle falls 8 per frame, clamped so it lands exactly on targetY. The
                    // wait then counts down while it rests there.
                    arg[1] += 8;
                    if (arg[1] > arg[2]) {
                        arg[1] = arg[2];
                    }
                    if (arg[1] == arg[2]) {
                        --arg[3];
                        if (arg[3] <= 0) {
                            arg[1] = 0;
                            // The new target is height/2 plus up to height/3. For a height of 320
                            // that gives 160..265. The new wait of 10..29 may add a delay before
                            // the next fall.
                            arg[2] = canvas.getHeight() / 2
                                    + GameMidlet.nextRandom(random, canvas.getHeight()
                                    / 3);
                            arg[3] = 10 + GameMidlet.nextRandom(random, 20);
                        }
                    }
                }
            }
        }
    }

    void updateRisingBelow() {
        ++animFrame;
        if (animFrame > 100) {
            exitFirerain();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                if (arg[3] > 10) {
                    --arg[3];
                } else {
                    arg[1] += 8;
                    if (arg[1] > arg[2]) {
                        arg[1] = arg[2];
                    }
                    if (arg[1] == arg[2]) {
                        --arg[3];
                        if (arg[3] <= 0) {
                            // Same cycle as updateRising, but the particle restarts 20 pixels
                            // above the top edge.
                            arg[1] = -20;
                            arg[2] = canvas.getHeight() / 2
                                    + GameMidlet.nextRandom(random, canvas.getHeight()
                                    / 3);
                            arg[3] = 10 + GameMidlet.nextRandom(random, 20);
                        }
                    }
                }
            }

        }
    }

    void updateScroll() {
        animFrame += 5;
        // Particles stay still until the counter passes (height - 42) / 2. For a height of 320
        // that is 139, about 28 frames at 5 per frame. The effect ends after 300, about 60 frames.
        int tmpHeight = canvas.getHeight() - 42 >> 1;
        if (animFrame > 300) {
            leaveTortoise();
            return;
        }
        if (animFrame > tmpHeight) {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                    arg[2] = 10 + GameMidlet.nextRandom(random, 20);
                }
            }
        }

    }

    void updateMixed() {
        ++animFrame;
        if (animFrame > 100) {
            leaveBees();
            return;
        }
        int beesSize = beeItems.size();
        for (int i = 0; i < beesSize; ++i) {
            // Bees move left by their speed and wrap to the right edge once fully past x = -30,
            // with a new speed of 4..8.
            int[] arg = (int[]) (int[]) beeItems.elementAt(i);
            arg[0] -= arg[2];
            if (arg[0] < -30) {
                arg[0] = canvas.getWidth();
                arg[2] = GameMidlet.nextRandom(random, 5) + 4;
            }
        }

        int spritesSize = sprites2.size();
        for (int j = 0; j < spritesSize; ++j) {
            int[] arg = (int[]) (int[]) sprites2.elementAt(j);
            --arg[2];
            if (arg[2] < 0) {
                arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                arg[2] = 8 + GameMidlet.nextRandom(random, 20);
            }
        }

    }

    void updateHorizontal() {
        ++animFrame;
        if (animFrame > 100) {
            exitWind();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                // Particles wrap in both directions. Leaving past -50 re-enters from the right
                // moving left; leaving past the width re-enters at -50 moving right. Speed is 5..9
                // either way.
                arg[0] += arg[2];
                if ((arg[0] < -50)) {
                    arg[0] = canvas.getWidth();
                    arg[2] = -1 * (5 + GameMidlet.nextRandom(random, 5));
                } else if (arg[0] > canvas.getWidth()) {
                    arg[0] = -50;
                    arg[2] = 5 + GameMidlet.nextRandom(random, 5);
                }

            }

        }
    }

    void updateSpawns() {
        ++animFrame;
        if (animFrame > 100) {
            exitIce();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                    arg[2] = 10 + GameMidlet.nextRandom(random, 20);
                }
            }

        }
    }

    void updateLateral() {
        ++animFrame;
        if (animFrame > 100) {
            exitThunder();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth()) - 40;
                    arg[2] = 20 + GameMidlet.nextRandom(random, 20);
                }
            }

        }
    }

    void updateFlyers() {
        ++animFrame;
        if (animFrame > 100) {
            exitMagicball();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth()) - 30;
                    arg[2] = 10 + GameMidlet.nextRandom(random, 10);
                }
            }

        }
    }

    void updateIntro() {
        // The slide target is one third of the height, despite the variable name.
        int halfHeight = canvas.getHeight() / 3;
        if (introPhase == -1) {
            // Phase -1 slides in 6 per frame until it reaches the target. The dialog is shown when
            // it arrives.
            animFrame += 6;
            if (animFrame >= halfHeight) {
                animFrame = halfHeight;
                introPhase = 0;
                enterPause((Dialog) null);
            }
        } else {
            // The dialog is held for 11 frames while the counter drifts back 3 per frame. It is
            // then closed and the slide repeats, and the effect exits after 5 rounds.
            ++introPhase;
            if (introPhase > 10) {
                introPhase = -1;
                exitPause((Dialog) null);
                ++introRounds;
                if (introRounds >= 5) {
                    exitZs();
                    return;
                }
            }
            animFrame -= 3;
        }

    }

    void updateWaiting() {
        ++animFrame;
        if (animFrame > 100) {
            // States 29 and 30 share this animation and differ only in their exit. In any other
            // state the counter just keeps rising.
            if (state == 29) {
                leaveGhostFire();
            } else if (state == 30) {
                exitThunderball();
            }
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth()) - 20;
                    arg[2] = 10 + GameMidlet.nextRandom(random, 20);
                }
            }

        }
    }

    void updateRiseFall() {
        ++animFrame;
        if (animFrame > 100) {
            leaveThunderFire();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                if (arg[3] > 10) {
                    --arg[3];
                } else {
                    arg[1] += 8;
                    if (arg[1] > arg[2]) {
                        arg[1] = arg[2];
                    }
                    if (arg[1] == arg[2]) {
                        --arg[3];
                        if (arg[3] <= 0) {
                            // The particle restarts at -59, above the top edge. The target is
                            // height/4 plus up to height/3: for a height of 320 that gives
                            // 80..185.
                            arg[1] = -59;
                            arg[2] = canvas.getHeight() / 4
                                    + GameMidlet.nextRandom(random, canvas.getHeight()
                                    / 3);
                            arg[3] = 10 + GameMidlet.nextRandom(random, 20);
                        }
                    }
                }
            }

        }
    }

    void updateDrift() {
        ++animFrame;
        if (animFrame > 100) {
            exitWaterdragon();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                    arg[2] = 10 + GameMidlet.nextRandom(random, 20);
                }
            }

        }
    }

    void updateSinking() {
        ++animFrame;
        if (animFrame > 100) {
            exitStoneman();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                    arg[2] = 10 + GameMidlet.nextRandom(random, 20);
                }
            }

        }
    }

    void updateCrossing() {
        ++animFrame;
        if (animFrame > 100) {
            exitSleep();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                    arg[2] = 10 + GameMidlet.nextRandom(random, 20);
                }

            }

        }
    }

    void updateTimerOne() {
        ++animFrame;
        // This effect has no particles and lasts 70 frames rather than 100.
        if (animFrame > 70) {
            exitCure();
        }
    }

    void updateBurst() {
        ++animFrame;
        if (animFrame > 100) {
            exitDeadman();
        } else if (animFrame > 25) {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                    // The respawn timer range is wider here, 10..39.
                    arg[2] = 10 + GameMidlet.nextRandom(random, 30);
                }
            }

        }
    }

    void updateEnding() {
        ++animFrame;
        if (animFrame > 100) {
            exitSpeedup();
        }
    }

    void updateFinale() {
        ++animFrame;
        if (animFrame > 100) {
            exitDefendUp();
        }
    }

    void updateRunning() {
        ++animFrame;
        if (animFrame > 100) {
            exitAttackUp();
        }
    }

    // Advances the current state by one frame; effect states return early.
    public void update() {
        // The counter wraps to 0 on reaching 1000, so it always stays in 0..999 and never
        // overflows.
        ++frameCounter;
        if (frameCounter >= 1000) {
            frameCounter = 0;
        }
        // This runs before the state switch, so a stored command is applied even in the effect
        // states that return early below.
        restoreSavedState();
        // Cases that return skip updateAll and updateText for this frame. Cases that break fall
        // through to both.
        switch (state) {
        case 2:
            checkAttacks();
            break;
        case 3:
            updateTyping();
            break;
        case 5:
        case 6:
            updateFadeState();
            break;
        case 7:
            updateMessage();
            return;
        case 8:
            checkReady();
            return;
        case 9:
            scrollToTarget(bannerTimer);
            break;
        case 10:
            // The banner counts down one per frame. Once it passes below zero, a pending screen is
            // released and the dialog queue advanced; with no screen, the previous state is popped
            // instead.
            --bannerY;
            if (bannerY < 0) {
                if (currentScreen != null) {
                    releaseScreen(currentScreen);
                    advanceQueue();
                    break;
                }
                popState();
            }
            break;
        case 11:
            // The tab counter has to exceed 5 (six frames from 0) before control returns to
            // selectedPage.
            ++selectedTab;
            if (selectedTab > 5) {
                state = selectedPage;
            }
            break;
        case 12:
            if (!canHandleInput()) {
                brightenFade(30);
            }
            break;
        case 16:
        case 17:
            countUp();
            return;
        case 18:
            updateFalling();
            return;
        case 19:
            updateDrops();
            return;
        case 20:
            updateRisingBelow();
            return;
        case 21:
            updateScroll();
            return;
        case 22:
            updateMixed();
            return;
        case 23:
            updateHorizontal();
            return;
        case 24:
            updateSpawns();
            return;
        case 25:
            updateLateral();
            return;
        case 26:
            updateFlyers();
            return;
        case 27:
            updateIntro();
            return;
        case 28:
            updateRising();
            return;
        case 29:
        case 30:
            updateWaiting();
            return;
        case 31:
            updateRiseFall();
            return;
        case 32:
            updateCrossing();
            return;
        case 33:
            updateSinking();
            return;
        case 34:
            updateDrift();
            return;
        case 35:
            updateTimerOne();
            return;
        case 36:
            updateBurst();
            return;
        case 37:
            updateEnding();
            return;
        case 38:
            updateFinale();
            return;
        case 39:
            updateRunning();
            return;
        case 70:
            updateCountdown();
            return;
        case 71:
            menuScreen.tick();
            return;
        case 72:
            loader.tick();
            return;
        default:
            break;
        }
        updateAll();
        if (activeDialogs == null || (activeDialogs.size() <= 0)) {
            updateText();
        }
    }

    boolean checkReady() {
        // While input cannot be handled, the fade is brightened by 30 each frame and the check
        // reports not ready.
        if (!canHandleInput()) {
            brightenFade(30);
            return false;
        }
        return true;
    }

    void updateCountdown() {
        // The banner slides in 5 per frame and is clamped at 70. It then rises 1 per frame,
        // calling updateClouds, until it passes 200 (about 130 frames).
        if (bannerY < 70) {
            bannerY += 5;
            if (bannerY > 70) {
                bannerY = 70;
            }
        } else {
            ++bannerY;
            if (bannerY > 200) {
                clearEffects();
                return;
            }
            updateClouds();
        }
    }

    void openDialog(Dialog id, int name) {
        if (id == null) {
            // With no dialog given, the current state is logged as "<state>@0". For state 3 that
            // entry is "3@0".
            String idItem = state + "@0";
            messageLog.addElement(idItem);
        } else {
            currentScreen = id;
        }
        // Both layer images are dropped and garbage collection is requested before the new
        // MapScreen is built.
        frontImage = null;
        backImage = null;
        System.gc();
        // State 72 makes runFrame call only loader.tick each frame.
        state = 72;
        loader = new MapScreen(this, name, 1, -1);
    }

    void openDialogWithTimeout(Dialog id, int name) {
        int timeout = -1;
        if (id == null) {
            String idItem = state + "@0";
            messageLog.addElement(idItem);
        } else {
            currentScreen = id;
            // The timeout of 60 applies only when a dialog is given. Otherwise -1 is passed.
            timeout = 60;
        }
        frontImage = null;
        backImage = null;
        System.gc();
        state = 72;
        loader = new MapScreen(this, name, 0, timeout);
    }


	final static int SCREEN_IDLE=2;
	final static int SCREEN_ENTER_MAP=3;
	final static int SCREEN_MESSAGE=7;
	final static int SCREEN_MOVE=9;
	final static int SCREEN_WAIT_MESSAGE=12;
	byte[][] frontTiles;
	byte[][] backTiles;
	static Image arrowTop= null;
	Vector objectList= new Vector();
	Vector itemList= new Vector();
	Vector taskList= new Vector();
	Vector entryList= new Vector();


	/**
	 * Old loader images are released and collected before the map images are reloaded, so the two
	 * sets are not held in memory together.
	 */
	void reloadScreen(){
		loader.releaseImages();
		loader= null;
		System.gc();
		loadMapImages(collisionMode, false);
		if(currentScreen==null) popState();
		else{
			releaseScreen(currentScreen);
			advanceQueue();
		}
	}


	/**
	 * A null screen saves the current state for popState and uses a banner time of 4. A marker
	 * index of 0 also falls back to 4.
	 */
	void enterScreen(int tileX, int tileY, Dialog screen){
        if(screen==null) {
            String data=state+"@"+0;
            messageLog.addElement(data);
			bannerTimer= 4;
		}
        else {
			currentScreen= screen;
			bannerTimer=((Marker)screen).index;
			if(bannerTimer==0) bannerTimer= 4;
		}
        // An active marker scrolls to the hero instead of the given tile.
        if(screen!=null && ((Marker)screen).active){
            destX= hero.posX;
            destY= hero.posY;
        }
        else{
            destX=tileX;
            destY= tileY;
        }
        state= SCREEN_MOVE;
	}

	/**
	 * Moves the view toward destX and destY by stepSize pixels per call. When less than one step
	 * remains, the exact remainder is applied first so the cursor never overshoots. Reaching the
	 * target releases currentScreen and continues the queue, or else restores the saved state.
	 */
	void scrollToTarget(int stepSize){
		if(cursorX==destX && cursorY==destY){
			if(currentScreen!=null){
				releaseScreen(currentScreen);
				state= 4;
				advanceQueue();
			}
			else popState();
			return;
		}

        // 剩余距离不足一步时先补齐
        if(Math.abs(destX-cursorX)<stepSize && destX-cursorX!=0){
            if(cursorX<destX)
                moveRight(Math.abs(destX-cursorX));
            else scrollX(Math.abs(destX-cursorX));
        }
        if(Math.abs(destY-cursorY)<stepSize && destY-cursorY!=0){
            if(cursorY<destY)
                moveDown(Math.abs(destY-cursorY));
            else scrollY(Math.abs(destY-cursorY));
        }

		if(cursorX<destX) moveRight(stepSize);
		else if (cursorX> destX)
			scrollX(stepSize);

		if(cursorY<destY) moveDown(stepSize);
		else if(cursorY> destY)
			scrollY(stepSize);
	}

	void queueText(String text){
		if(eventList==null){
			eventList= new Vector();
			eventList.addElement(text);
		}
		else eventList.addElement(text);
		eventActive= true;
	}

	/**
	 * States 74, 75 and 76 are not saved when no screen is given.
	 */
	void switchTo(Dialog screen, int screenType){

		if(screen!=null)
			currentScreen=screen;
		else if(screen==null  && state!= 76
			&&state != 74&& state!= 75)
		{
            String data=state+"@"+0;
            messageLog.addElement(data);
		}

		shopPanel= new ShopPanel(this, canvas, screenType);
		state=screenType;
	}

	//刷新字符串
	void showMessage(String message, String[] labelStrings, Dialog screen){

		if(screen!=null)
			currentScreen=screen;

        else if(screen==null  && state!= SCREEN_WAIT_MESSAGE)
		{
            String data=state+"@"+0;
            messageLog.addElement(data);
		}

		currentMessage=null;

		labels=null;

        menuItems=null;

        setFadeColor(0,0,200);

        currentMessage=message;

        menuItems=labelStrings;

        argIndex=0;

		state=SCREEN_WAIT_MESSAGE;

	}

	void showMessageBox(String message, Dialog screen) {
		queueMessage(message, screen);
		menuOpen=true;
	}

	/**
	 * The current state is saved only when a new message list is started, so queued messages
	 * restore a single state.
	 */
	void queueMessage(String message, Dialog screen) {
		if(screen!=null)
			currentScreen= screen;

		menuOpen=false;

		currentMessage=null;

		setFadeColor(0,0,200);
		if(messageList==null)
        {
			messageList= new Vector();

            labels=null;

			if(screen==null  && state!= SCREEN_MESSAGE)
			{
                String data=state+"@"+0;
                messageLog.addElement(data);
			}
			colorBlack=0;

            messageList.addElement(message);
		}

        else
        {
			messageList.addElement(message);
        }
		state= SCREEN_MESSAGE;
	}

	static void setFadeColor(int idx0, int idx1, int idx2)
    {
        fadeRed=idx0;
        currentPhase=idx1;
        fadeBlue=idx2;

    }

    /**
     * Input is accepted only once the fade has reached full white on all three channels.
     */
    static boolean  canHandleInput()
    {
    	if( fadeRed==255 && currentPhase==255 && fadeBlue==255)
				return true;

			return false;
    }

	/**
	 * Each channel is clamped at 255 so repeated calls settle there.
	 */
	static void brightenFade(int indexdiff)
    {
        fadeRed+= indexdiff;
        if(fadeRed>255) fadeRed=255;

        currentPhase+= indexdiff;
        if(currentPhase>255) currentPhase=255;

        fadeBlue+= indexdiff;
        if(fadeBlue>255) fadeBlue=255;
    }

	/**
	 * messageOffset 999 means no hint is scrolling. A hint moves 2 per tick, or 4 while negative,
	 * and is cleared once the offset reaches 30. When eventList is empty it is dropped and
	 * eventActive is cleared.
	 */
	void updateText() {
        if(currentText==null && eventList==null)
        {
            return;
        }

		if(currentText==null)
        {
            if(eventList.size()>0)
            {
                currentText= ((String)eventList.elementAt(0));
                messageOffset=999;
                eventList.removeElementAt(0);
            }
            else
            {
				eventList=null;
				currentText=null;
				hintLabels= null;
				eventActive= false;
				messageOffset=999;
			}
        }

		else if(messageOffset!=999 && messageOffset>=30)
        {
            currentText=null;
			hintLabels=null;
			messageOffset=999;
		}
		else if(messageOffset< 0)
			messageOffset+= 4;
		else messageOffset+= 2;
	}

	/**
	 * A new message starts with the fade color 0,0,200. brightenFade(30) then runs each tick until
	 * all three parts reach 255. Red needs 9 ticks, being clamped from 270. After that the message
	 * stays for 30 more ticks before the next is taken.
	 */
	void updateMessage() {
		if(currentMessage==null)
		{
			if(messageList.size()>0)
			{
				setFadeColor(0,0,200);

				currentMessage= ((String) messageList.elementAt(0));

				messageList.removeElementAt(0);
			}
			else
			{
				messageList=null;
				currentMessage=null;
				labels= null;

				// When the list runs out, a plain message hands control to the waiting screen. A
				// message box from showMessageBox always restores the saved state instead.
				if(!menuOpen)
					if(currentScreen!=null)
					{
						releaseScreen(currentScreen);
						advanceQueue();
					}
					else popState();
				else
					popState();
			}
		}

		else if(canHandleInput()) {
			colorBlack+=1;
			if(colorBlack>=30)
			{
				currentMessage=null;
				colorBlack=0;
			}

		}
        else brightenFade(30);
	}

	void updateAll(){
		if(sprites!=null && sprites.length>0)
        {
            for(int i=0; i<sprites.length; i++){
                Mover sprite=(Mover) sprites[i];
                // Sprites in group 3 or higher update only while the screen is idle.
                if( sprite.group< 3 || state== SCREEN_IDLE)
            	{
	                sprite.update();
	                sprite= null;
            	}
            }
        }
        // After a finished effect is removed, the same index is visited again, so the element
        // shifted into it is neither skipped nor ticked twice. The method returns once the list is
        // empty.
        if(effects!=null){
			int j=effects.size();
			for(int i=0; i<j;i++){
				Effect effect=(Effect) effects.elementAt(i);
                if(effect.phase==2)
				{
					effects.removeElement(effect);
					j--;
                    if(j<=0) return;
					i--;
				}
                else effect.tickLifetime();
				effect= null;
			}
		}

	}

	void releaseScreen(Dialog screen)
	{
		if(screen!=null)
		{
            screen.running= false;
			if(screen==currentScreen)  currentScreen= null;

		}
	}

	void updateFadeState()
	{
        switch(state)
        {
			case 5:
				fadeLevel++;
				if(fadeLevel>=10) { fadeLevel=10;
					releaseScreen(currentScreen);
					advanceQueue();
				}
					break;
			case 6:
				fadeLevel--;
				if(fadeLevel<0) { fadeLevel=0; fadeActive=false;
					releaseScreen(currentScreen);
					advanceQueue();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The dialog box grows by 3 per tick until size 5, then text is typed one character every 2
	 * ticks. A charTimer of 85 (a key while typing) shows the whole line, and a full line waits
	 * for a key. At 99 (a key on a full line) the next line or the end follows.
	 */
	void updateTyping()
	{
		if(dialogSize<5)
        {
            dialogSize+= 3;
			return;
		}

        dialogSize=5;

        if(dialogLines!=null && dialogLines.length>0)
        {
            int j= dialogLines[lineIndex].length();
            if(charIndex!=j || charTimer<=99)
            {
                if(charTimer==99)
                {
                    charIndex= j;
                    charTimer= 100;
                    return;
                }

                if(charTimer>= 85)
                {
                    charIndex= j;
                    charTimer= 0;
                    return;
                }
            }
            if(charIndex==j && charTimer<85) return;

			charTimer++;
			if(charTimer<2) return;

            charTimer= 0;

	        charIndex++;
        	// Past the end of a line the next line starts. After the last line the waiting event
        	// is released and the queue continues.
        	if(charIndex>j)
            {
				lineIndex++;
                charIndex=0;
                if(lineIndex>= dialogLines.length)
                {
                    dialogLines=null;
                    if(currentEvent!=null) ((Mover)currentEvent).setWait(-1);
                    releaseScreen(currentScreen);
                    currentEvent= null;
					state= 4;
					advanceQueue();
                }
			}
			return;
		}

		if(currentScreen!=null)
		{
            releaseScreen(currentScreen);
			advanceQueue();
		}
		if(currentEvent!=null) ((Mover)currentEvent).setWait(-1);
	}

	void popState()
	{
		if(messageLog.size()==0)
		{
			setStateFinish();
		}
		else
        {
            String data= ((String)messageLog.elementAt(messageLog.size()-1));
            messageLog.removeElementAt(messageLog.size()-1);

            // 记录格式为 "状态@标记"
            int i=data.indexOf("@",0);
            String startStateStr=data.substring(0,i);
            String isFinishStr= data.substring(i+1,data.length());
            if(!isFinishStr.equals("1"))
                state= Integer.parseInt(startStateStr);
        }
    }

	/**
	 * With loadFront set, the old images are dropped and collected before loading. An unknown mode
	 * leaves both images unchanged.
	 */
	void loadMapImages(int mode, boolean loadFront){
		if(loadFront) {
			frontImage= null; backImage= null;
			System.gc();
		}

		switch(mode){
			case 1:
				frontImage= GameMidlet.loadImage(frontImage, "/map1/map.png");
				backImage= GameMidlet.loadImage(backImage, "/map1/mapelement.png");
					break;
			case 2:
				frontImage= GameMidlet.loadImage(frontImage, "/map2/map.png");
				backImage= GameMidlet.loadImage(backImage, "/map2/mapelement.png");
					break;
			case 3:
				frontImage= GameMidlet.loadImage(frontImage, "/map3/map.png");
				backImage= GameMidlet.loadImage(backImage, "/map3/mapelement.png");
					break;
			case 4:
				frontImage= GameMidlet.loadImage(frontImage, "/map4/map.png");
				backImage= GameMidlet.loadImage(backImage, "/map4/mapelement.png");
					break;
			case 5:
				frontImage= GameMidlet.loadImage(frontImage, "/map5/map.png");
				backImage= GameMidlet.loadImage(backImage, "/map5/mapelement.png");
					break;
			default:
					break;
		}
	}

	// 读入地图文件：图块集编号、列数、行数，然后是两层图块数据
	void loadMap(String path, int index, int startX, int startY){
		try{
			InputStream resourceAsStream= getClass().getResourceAsStream(path);
			DataInputStream stream= new DataInputStream(resourceAsStream);
			collisionMode= stream.read();
			mapCols= stream.read();
			mapRows= stream.read();
			frontTiles= new byte[mapCols][mapRows];
			backTiles= new byte[mapCols][mapRows];
			loadMapImages(collisionMode, true);
			mapBuffer= buildTileFlags(collisionMode);
			for(int x=0; x<mapCols; x++){
				for(int y=0; y<mapRows; y++){
					frontTiles[x][y]= (byte) stream.read();
				}
			}
			for(int x=0; x<mapCols; x++){
				for(int y=0; y<mapRows; y++){
					backTiles[x][y]= (byte) stream.read();
				}
			}
			stream.close();

			// Number of tiles needed to cover the canvas, rounded up: a width of 176 with 16-pixel
			// tiles gives 11. A width of 180 gives 12.
			int cols= canvas.getWidth()/tileWidth;
			if(canvas.getWidth()%tileWidth>0) cols++;
			int rows= canvas.getHeight()/tileHeight;
			if(canvas.getHeight()%tileHeight>0) rows++;

			// The view is the visible cells plus one spare tile on each side. A 30-column map on
			// an 11-column screen gives mapCellsX 11 and viewCols 13. A map too narrow for that
			// uses all its columns.
			if(cols>mapCols-2){
				mapCellsX= mapCols-2;
				viewCols= mapCols;
			}
			else{
				mapCellsX= cols;
				viewCols= mapCellsX+2;
			}
			if(rows>mapRows-2){
				mapCellsY= mapRows-2;
				viewRows= mapRows;
			}
			else{
				mapCellsY= rows;
				viewRows= mapCellsY+2;
			}
			bannerImage= Image.createImage(tileWidth*viewCols, tileHeight*viewRows);

			// -99 表示放在地图中央
			if(startX==-99) cursorX= mapCols/2*tileWidth+tileWidth;
			else cursorX= startX;
			if(startY==-99) cursorY= mapRows/2*tileHeight;
			else cursorY= startY;

			mapOffsetX= cursorX/tileWidth-viewCols/2;
			mapOffsetY= cursorY/tileHeight-viewRows/2;
			// When the map is wider than the view, the offset is clamped so one border column
			// stays outside the buffer on each side. Otherwise it is clamped only to the map
			// edges.
			if(viewCols<mapCols){
				if(mapOffsetX<1) mapOffsetX=1;
				else if(mapOffsetX>mapCols-viewCols-1) mapOffsetX= mapCols-viewCols-1;
			}
			else if(mapOffsetX<0) mapOffsetX=0;
			else if(mapOffsetX>mapCols-viewCols) mapOffsetX= mapCols-viewCols;
			if(viewRows<mapRows){
				if(mapOffsetY<1) mapOffsetY=1;
				else if(mapOffsetY>mapRows-viewRows-1) mapOffsetY= mapRows-viewRows-1;
			}
			else if(mapOffsetY<0) mapOffsetY=0;
			else if(mapOffsetY>mapRows-viewRows) mapOffsetY= mapRows-viewRows;
			drawMapBuffer(true);

			// The pixel position of the view's left and top edges decides whether the buffer is
			// pinned to the map edge or centred on the canvas.
			int left= cursorX-mapCellsX/2*tileWidth;
			int top= cursorY-mapCellsY/2*tileHeight;
			if(left<=tileWidth){
				offsetX= -1*(mapCellsX*tileWidth-canvas.getWidth())/2;
				if(mapCols<=viewCols+1) offsetX-= tileWidth;
			}
			else if(left>=mapCols*tileWidth-mapCellsX*tileWidth-tileWidth){
				offsetX= -1*(viewCols*tileWidth-canvas.getWidth()-(mapCellsX*tileWidth-canvas.getWidth())/2);
				if(mapCols<=viewCols+1) offsetX+= tileWidth;
			}
			else offsetX= -1*(viewCols*tileWidth-canvas.getWidth()>>1);
			if(top<=tileHeight){
				offsetY= -1*(mapCellsY*tileHeight-canvas.getHeight())/2;
				if(mapRows<=viewRows+1) offsetY-= tileHeight;
			}
			else if(top>=mapRows*tileHeight-mapCellsY*tileHeight-tileHeight){
				offsetY= -1*(viewRows*tileHeight-canvas.getHeight()-(mapCellsY*tileHeight-canvas.getHeight())/2);
				if(mapRows<=viewRows+1) offsetY+= tileHeight;
			}
			else offsetY= -1*(viewRows*tileHeight-canvas.getHeight()>>1);
		}
		catch(Exception ex){}
	}

	/**
	 * Redrawing the whole buffer resets the ring origins to 0.
	 */
	void drawMapBuffer(boolean redrawAll){
		if(bannerImage==null)
			bannerImage= Image.createImage(tileWidth*viewCols, tileHeight*viewRows);
		Graphics graphics= bannerImage.getGraphics();
		for(int x=0; x<viewCols; x++){
			for(int y=0; y<viewRows && x+mapOffsetX<mapCols && y+mapOffsetY<mapRows; y++){
				byte tile= frontTiles[x+mapOffsetX][y+mapOffsetY];
				GameMidlet.drawTiled(graphics, frontImage, x*tileWidth, y*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[x+mapOffsetX][y+mapOffsetY];
				GameMidlet.drawTiled(graphics, backImage, x*tileWidth, y*tileHeight, tileWidth, tileHeight, element);
			}
		}
		colShift=0;
		counter=0;
	}

	byte[] buildTileFlags(int mode){
		byte[] flags= new byte[42];
		for(int i=0; i<flags.length; i++){
			switch(i){
				case 0:
				case 1:
				case 2:
				case 9:
				case 11:
				case 12:
				case 15:
				case 18:
				case 19:
				case 29:
				case 31:
				case 32:
				case 33:
				case 41:
					flags[i]= 2;
					break;
				case 10:
				case 13:
				case 14:
				case 16:
				case 17:
				case 20:
				case 36:
				case 39:
					flags[i]= 99;
					break;
				default:
					flags[i]= 1;
					break;
			}
		}
		return flags;
	}

	// 缓冲图按环形使用：colShift/counter 为当前起始列/行
	void drawRightColumn(int newOffsetX){
		// The new right-hand map column is drawn into buffer column colShift, which held the old
		// left edge, and colShift then moves on one, wrapping at viewCols. With viewCols 13 and
		// colShift 12, the strip goes to column 12 and colShift becomes 0.
		mapOffsetX= newOffsetX;
		Graphics graphics= bannerImage.getGraphics();
		int margin= viewCols-mapCellsX>>1;
		int start= 0;
		for(int n=0; n<1; n++){
			// Buffer rows below counter hold map rows from the lower part of the view, because the
			// row origin has wrapped. This split keeps both column strips aligned with that wrap.
			for(int y=0; y<counter; y++){
				byte tile= frontTiles[viewCols-1+mapOffsetX][y+mapOffsetY+(viewRows-counter)];
				GameMidlet.drawTiled(graphics, frontImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[viewCols-1+mapOffsetX][y+mapOffsetY+(viewRows-counter)];
				GameMidlet.drawTiled(graphics, backImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, element);
			}
		}
		for(int n=0; n<1; n++){
			for(int y=counter; y<viewRows; y++){
				byte tile= frontTiles[viewCols-1+mapOffsetX][y-counter+mapOffsetY];
				GameMidlet.drawTiled(graphics, frontImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[viewCols-1+mapOffsetX][y-counter+mapOffsetY];
				GameMidlet.drawTiled(graphics, backImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, element);
			}
		}
		colShift++;
		if(colShift%viewCols==0) colShift=0;
	}

	void drawBottomRow(int newOffsetY){
		mapOffsetY= newOffsetY;
		Graphics graphics= bannerImage.getGraphics();
		int start= 0;
		int margin= viewRows-mapCellsY>>1;
		for(int x=0; x<colShift; x++){
			for(int n=0; n<1; n++){
				byte tile= frontTiles[x+mapOffsetX+(viewCols-colShift)][viewRows-1+mapOffsetY];
				GameMidlet.drawTiled(graphics, frontImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[x+mapOffsetX+(viewCols-colShift)][viewRows-1+mapOffsetY];
				GameMidlet.drawTiled(graphics, backImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, element);
			}
		}
		for(int x=colShift; x<viewCols; x++){
			for(int n=0; n<1; n++){
				byte tile= frontTiles[x-colShift+mapOffsetX][viewRows-1+mapOffsetY];
				GameMidlet.drawTiled(graphics, frontImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[x-colShift+mapOffsetX][viewRows-1+mapOffsetY];
				GameMidlet.drawTiled(graphics, backImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, element);
			}
		}
		// Advances the row origin after the bottom strip is written, wrapping at viewRows.
		counter++;
		if(counter%viewRows==0) counter=0;
	}

	void drawLeftColumn(int newOffsetX){
		mapOffsetX= newOffsetX;
		// Scrolling left moves the column origin back first, then draws, the reverse of
		// drawRightColumn, so the freed buffer column receives map column mapOffsetX.
		colShift--;
		if(colShift<0) colShift= viewCols-1;
		Graphics graphics= bannerImage.getGraphics();
		int margin= viewCols-mapCellsX>>1;
		int start= 0;
		for(int n=0; n<1; n++){
			for(int y=0; y<counter; y++){
				byte tile= frontTiles[mapOffsetX][y+mapOffsetY+(viewRows-counter)];
				GameMidlet.drawTiled(graphics, frontImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[mapOffsetX][y+mapOffsetY+(viewRows-counter)];
				GameMidlet.drawTiled(graphics, backImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, element);
			}
		}
		for(int n=0; n<1; n++){
			for(int y=counter; y<viewRows; y++){
				byte tile= frontTiles[mapOffsetX][y-counter+mapOffsetY];
				GameMidlet.drawTiled(graphics, frontImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[mapOffsetX][y-counter+mapOffsetY];
				GameMidlet.drawTiled(graphics, backImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, element);
			}
		}
	}

	void drawTopRow(int newOffsetY){
		mapOffsetY= newOffsetY;
		// Like drawLeftColumn, the row origin moves back before the top row is drawn into it.
		counter--;
		if(counter<0) counter= viewRows-1;
		Graphics graphics= bannerImage.getGraphics();
		int margin= viewRows-mapCellsY>>1;
		int start= 0;
		for(int x=0; x<colShift; x++){
			for(int n=0; n<1; n++){
				byte tile= frontTiles[x+mapOffsetX+(viewCols-colShift)][mapOffsetY];
				GameMidlet.drawTiled(graphics, frontImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[x+mapOffsetX+(viewCols-colShift)][mapOffsetY];
				GameMidlet.drawTiled(graphics, backImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, element);
			}
		}
		for(int x=colShift; x<viewCols; x++){
			for(int n=0; n<1; n++){
				byte tile= frontTiles[x-colShift+mapOffsetX][mapOffsetY];
				GameMidlet.drawTiled(graphics, frontImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[x-colShift+mapOffsetX][mapOffsetY];
				GameMidlet.drawTiled(graphics, backImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, element);
			}
		}
	}

	void setStateFinish(){
		state= SCREEN_IDLE;
	}

	void enterMap(String mapName, Sprite hero, boolean pop)
	{
		dialogSize=-10;
		if(currentEvent!=null)
			((Mover)hero).setWait(3);
		this.mapName= mapName;
        if(pop)
        {
            String data= state+"@"+0;
            messageLog.addElement(data);
        }
		charTimer=0;
		charIndex= 0;
		dialogLines= null;
		state= SCREEN_ENTER_MAP;
	}

	static void drawFramedBox(Graphics graphics, int positionX,
			int positionY, int width, int height, int colorR,
			int colorG, int colorB, int startColorW, int startColorH,
			int endColorW, int endColorH, int angle, boolean drawDoubleBorder) {
		// Each border shrinks the area by one pixel per side, and the caller's color is restored
		// at the end. The arrow images must be loaded when drawDoubleBorder is true.
		int oldColor=graphics.getColor();

		graphics.setColor(0, 0, 0);
		graphics.drawRect(positionX,positionY, width, height);
		positionX++;
		positionY++;
		width=width-2;
		height=height-2;

		graphics.setColor(255,255,255);
		graphics.drawRect(positionX,positionY, width, height);
		positionX++;
		positionY++;
		width--;
		height--;

		drawGradientBar(graphics, positionX, positionY, width, height, colorR, colorG, colorB, startColorW, startColorH, endColorW, endColorH, angle);

		if(drawDoubleBorder){
			graphics.drawImage(arrowTop, positionX+(width-arrowTop.getWidth()>>1), positionY-arrowTop.getHeight(), 0);
			graphics.drawImage(arrowSide, positionX+(width/2-arrowSide.getWidth())/2, positionY-arrowSide.getHeight(), 0);
			graphics.drawImage(arrowLeft, positionX-arrowLeft.getWidth()/2, positionY-arrowLeft.getHeight()/2, 0);
			graphics.drawImage(arrowSide, positionX+(width/2-arrowSide.getWidth())/2+(width/2), positionY-arrowSide.getHeight(), 0);
			graphics.drawImage(arrowRight, positionX+width-arrowRight.getWidth()/2, positionY-arrowRight.getHeight()/2, 0);
		}
		graphics.setColor(oldColor);
	}


    /**
     * Fills a vertical gradient as horizontal bands of lineHeight pixels, stepping each channel by
     * deltaChannel per band and clamping it at its end value. An end value below zero keeps that
     * channel fixed. Example: height 50 with lineHeight 8 gives 6 bands of 8 pixels and then a
     * 2-pixel strip. lineHeight must not be zero, or the division and modulo throw.
     */
    static void drawGradientBar(Graphics g, int x, int y, int width, int height, int startR, int startG, int startB, int endR, int endG, int endB, int deltaChannel, int lineHeight)
    {
        int oldColor = g.getColor();
        int r = startR;
        int g2 = startG;
        int b = startB;
        int remainder = height % lineHeight;
        int lines = height / lineHeight;
        for (int i = 0; i < lines; i++) {
            g.setColor(r, g2, b);
            g.fillRect(x, y + (i * lineHeight), width, lineHeight);
            if (endB >= 0) {
                 b += deltaChannel;
                if (b > endB)
                    b = endB;
            }
            if (endR >= 0) {
                r += deltaChannel;
                if (r > endR)
                    r = endR;
            }
            if (endG >= 0) {
                g2 += deltaChannel;
                if (g2 > endG)
                    g2 = endG;
            }
        }
        // The leftover strip under the last band is drawn in the colour the last step produced, so
        // it can be one step past the final band's colour. When height divides evenly, remainder
        // is 0 and nothing is drawn.
        g.fillRect(x, y + (lines * lineHeight), width, remainder);
        // The caller's colour is restored so that later drawing on the same Graphics does not pick
        // up the gradient colour.
        g.setColor(oldColor);
    }

    static void loadSharedImages()
    {
        arrowSide = GameMidlet.loadImage(arrowSide, "/small.png");
        arrowTop = GameMidlet.loadImage(arrowTop, "/middle.png");
        arrowLeft = GameMidlet.loadImage(arrowLeft, "/left.png");
        arrowRight = GameMidlet.loadImage(arrowRight, "/right.png");
        buttonsImage = GameMidlet.loadImage(buttonsImage, "/buttons.png");
        cursorImage2 = GameMidlet.loadImage(cursorImage2, "/finger.png");
    }

    void drawIcon(Graphics g, int x, int y, int iconId)
    {
        if (iconId == -1)
            return;
        GameMidlet.drawTiled(g, iconImage, x, y, 25, 29, iconId);
    }

    void setScene(MenuItem message, Sprite unit)
    {
        currentScreen = message;
        currentEvent = unit;
        // Two trailing spaces are appended to the label before it goes to enterMap as the name.
        String mapName = new StringBuffer().append(message.label).append("  ").toString();
        if (message.visible)
            faceTarget((Mover) unit);
        enterMap(mapName, unit, false);
    }

    void restoreState(ItemMenu menu)
    {
        menu.owner.frames = menu.menuItems;
        releaseScreen(menu);
        advanceQueue();
    }

    void handleMove(Dialog message)
    {
        String hint = ((SelectEvent) message).hint;
        // Both casts assume every message routed here is a SelectEvent. Any other Dialog type
        // throws ClassCastException.
        String[] labels = ((SelectEvent) message).labels;
        showMessage(hint, labels, message);
    }

    void handleSpawn(Dialog message)
    {
        // For this message kind, posX carries a wait count rather than a coordinate.
        int delay = ((Marker2) message).posX;
        Sprite unit = ((Marker2) message).target;
        ((Mover) unit).setWait(delay);
        faceTarget((Mover) unit);
        releaseScreen(message);
        advanceQueue();
    }

    void handleSetValue(Dialog message)
    {
        Sprite unit = ((Marker2) message).target;
        // posX is reused here as the facing direction to store on the unit.
        int dir = ((Marker2) message).posX;
        ((Mover) unit).direction = dir;
        releaseScreen(message);
        advanceQueue();
    }

    void handleAction(Dialog message)
    {
        Sprite unit = ((Marker2) message).target;
        int action = ((Marker2) message).posX;
        ((Mover) unit).enterPause(action, message);
    }

    void handleShowTip(Dialog message)
    {
        queueText(((MenuItem) message).label);
        releaseScreen(message);
        advanceQueue();
    }

    void handleAward(Marker2 message)
    {
        openDialogWithTimeout(message, message.posX);
    }

    /**
     * posX picks the effect scene. Only 0 and 18 to 39 do anything; 1 to 17 and any unknown value
     * fall through to default and are ignored, so the message is never released here.
     */
    void dispatchCommand(Marker2 message)
    {
        int command = message.posX;
        switch (command)
        {
        case 0:
            openDialogWithTimeout(message, -1);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        default:
            break;
        case 18:
            enterPhoenix(message);
            break;
        case 19:
            enterFireknife(message);
            break;
        case 20:
            enterFirerain(message);
            break;
        case 21:
            enterTortoise(message);
            break;
        case 22:
            enterBees(message);
            break;
        case 23:
            enterWind(message);
            break;
        case 24:
            enterIce(message);
            break;
        case 25:
            enterThunder(message);
            break;
        case 26:
            enterMagicball(message);
            break;
        case 27:
            enterZs((Dialog) message);
            break;
        case 28:
            enterHithit(message);
            break;
        case 29: //1.鬼火
            enterGhostFire(message);
            break;
        case 30:
            enterThunderball(message);
            break;
        case 31:
            enterThunderFire(message);
            break;
        case 32:
            enterSleep(message);
            break;
        case 33:
            enterStoneman(message);
            break;
        case 34:
            enterWaterdragon(message);
            break;
        case 35:
            enterCure(message);
            break;
        case 36:
            enterDeadman(message);
            break;
        case 37:
            enterSpeedup(message);
            break;
        case 38: //1.防护
            enterDefendUp(message);
            break;
        case 39: //1.增加攻击
            enterAttackUp(message);
            break;
        }
    }

    /**
     * Shared pattern of the effect scenes: with no message (for example, started from an item),
     * the current state is pushed onto messageLog as "state@0" so that popState can return to it,
     * unless the state is 16 or 17. With a message, the scene instead finishes by releasing that
     * message. Map layers are dropped and gc runs before the effect image loads, to free heap on
     * the device.
     */
    void enterAttackUp(Dialog message)
    {
        if (message == null)
        {
            if ((state != 16) && (state != 17))
            {
                String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
                messageLog.addElement(logEntry);
            }
        }
        else
        {
            currentScreen = message;
        }
        backImage = null;
        frontImage = null;

        System.gc();
        attackUpImage = GameMidlet.loadImage(attackUpImage, "/attackup.png");
        animFrame = 0;
        state = 39;
    }

    void enterDefendUp(Dialog message)
    {
        // Same entry sequence as enterAttackUp, but it loads the defend-up image and switches to
        // state 38.
        if (message == null)
        {
            if ((state != 16) && (state != 17))
            {
                String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
                messageLog.addElement(logEntry);
            }
        }
        else
        {
            currentScreen = message;
        }
        backImage = null;
        frontImage = null;

        System.gc();
        defendUpImage = GameMidlet.loadImage(defendUpImage, "/defendup.png");
        animFrame = 0;
        state = 38;
    }

    //2.得到金钱
    void handleGainCoins(Marker2 message)
    {
        int amount = message.posX;
        // No upper bound is applied. coins is a long, so an int amount cannot overflow it in
        // practice.
        coins += amount;
        
        releaseScreen(message);
        // Type-7 item whose text reports the gained coins. queueMessage shows it in place of
        // advancing the queue directly.
        MenuItem dialogItem = new MenuItem(7, new StringBuffer().append("得到 ").append(amount).append("金币").append(" !").toString(), null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    void handleGainUnit(Marker2 message)
    {
        int unitId = message.posX;
        // The new unit is built with the default value for its id and appended to the team vector
        // for that id's group. Duplicates are allowed.
        ActorUtil unit = new ActorUtil(this, unitId, ActorUtil.getSize(unitId, this));
        Vector team = getItemList(ActorUtil.getCategory(unitId, this));
        team.addElement(unit);
        unit = null;
        team = null;
        releaseScreen(message);
        MenuItem dialogItem = new MenuItem(7, new StringBuffer().append("得到 ").append(ActorUtil.getName(unitId, this)).append(" !").toString(), null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    //2.接受任务
    void handleAcceptTask(Marker2 message)
    {
        int taskIndex = message.posX;
        TableEntry task = new TableEntry(this, taskIndex);
        // Indices below 100 are listed as quests; 100 and above are kept in the separate events
        // list.
        if (taskIndex < 100)
            activeQuests.addElement(task);
        else
            events.addElement(task);
        task = null;
        releaseScreen(message);
        MenuItem dialogItem = new MenuItem(7, new StringBuffer().append("接受了 [").append(TableEntry.lookupText(taskIndex, this)).append("] 任务").toString(), null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    void handleSetPosition(Marker2 message)
    {
        int dir = message.posX;
        int tileX = message.posY;
        int tileY = message.extent;
        Mover unit = (Mover) message.target;
        unit.direction = dir;
        // The message gives tile coordinates; they are turned into pixels with the current tile
        // size.
        unit.posX = (tileX * tileWidth);
        unit.posY = (tileY * tileHeight);
        releaseScreen(message);
        advanceQueue();
    }

    //开启地区
    void handleOpenArea(Marker2 message)
    {
        // Opens an area once only. flagList stores area ids as decimal strings. If the id is
        // already present, nothing is shown and the queue just advances. Otherwise the id is
        // recorded and a notice is queued.
        int result = message.posX;
        int flagCount = flagList.size();
        int versionIndex = 1;
        for (int i = 0; i < flagCount; i++)
        {
            String flagValue = (String) flagList.elementAt(i);
            // Throws NumberFormatException if flagList ever holds a non-numeric string.
            int flagState = Integer.parseInt(flagValue);
            if (result == flagState)
            {
                versionIndex = 0;
                break;
            }
        }
        releaseScreen(message);
        if (versionIndex != 0)
        {
            flagList.addElement(new StringBuffer().append("").append(result).toString());
            MenuItem dialogItem = new MenuItem(7, new StringBuffer().append("开启地区 [").append(getPlaceName(result)).append("]").toString(), null);
            queueMessage(dialogItem.label, dialogItem);
            dialogItem = null;
        }
        else
        {
            advanceQueue();
        }
    }

    void handleClose(Dialog message)
    {
        releaseScreen(message);
        advanceQueue();
        // Reopens the dialog for the current battleState after the queue has moved on.
        openDialog(null, battleState);
    }

    /**
     * Removes only the first unit with the matching id, so a duplicate survives. handleLoseUnit
     * removes every match.
     */
    void handleRemoveUnit(Marker2 event)
    {
        int unitId = event.posX;
        Vector team = getItemList(ActorUtil.getCategory(unitId, this));
        removeFirstByKey(team, unitId);
        releaseScreen(event);
        MenuItem dialogItem = new MenuItem(5, new StringBuffer().append("失去 ").append(ActorUtil.getName(unitId, this)).append(" !").toString(), null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    void handleLoseUnit(Marker2 message)
    {
        int unitId = message.posX;
        Vector team = getItemList(ActorUtil.getCategory(unitId, this));
        removeByKey(team, unitId);
        releaseScreen(message);
        MenuItem dialogItem = new MenuItem(5, new StringBuffer().append("失去 ").append(ActorUtil.getName(unitId, this)).append(" !").toString(), null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    /**
     * Removes every element whose id equals key. After each removal, i is set to -1 so the loop
     * restarts at index 0 on its next increment. This is O(n²), but it never skips an element that
     * shifts into the removed slot. Every element must be an ActorUtil.
     */
    void removeByKey(Vector v, int key)
    {
        if (v == null)
            return;
        for (int i = 0; i < v.size(); i++)
            if (((ActorUtil) v.elementAt(i)).col == key)
            {
                 v.removeElementAt(i);
                i = -1;
            }
    }

    /**
     * Removes at most one element: the lowest index whose id equals key. Does nothing if none
     * matches or the vector is null.
     */
    void removeFirstByKey(Vector v, int key)
    {
        if (v == null)
            return;
        int len = v.size();
        int pos = -1;
        for (int i = 0; i < len; i++)
        {
            if (((ActorUtil) v.elementAt(i)).col != key)
                continue;
            pos = i;
            break;
        }
        if (pos != -1)
            v.removeElementAt(pos);
    }

    void handleCompleteTask(Marker2 message)
    {
        int taskIndex = message.posX;
        markTaskDone(taskIndex);
        releaseScreen(message);
        MenuItem dialogItem = new MenuItem(5, new StringBuffer().append("完成任务 [").append(TableEntry.lookupText(taskIndex, this)).append("]").toString(), null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    /**
     * Marks the first matching entry both active and dead. activeQuests is searched before events,
     * and the method stops at the first hit. An unknown index changes nothing.
     */
    void markTaskDone(int taskIndex)
    {
        int questCount = activeQuests.size();
        for (int i = 0; i < questCount; i++)
        {
            TableEntry task = (TableEntry) activeQuests.elementAt(i);
            if (task.index != taskIndex)
                continue;
            ((TableEntry) task).active = true;
            ((TableEntry) task).dead = true;
            return;
        }
        int eventCount = events.size();
        for (int i = 0; i < eventCount; i++)
        {
            TableEntry event = (TableEntry) events.elementAt(i);
            if (event.index != taskIndex)
                continue;
            ((TableEntry) event).active = true;
            ((TableEntry) event).dead = true;
            return;
        }
    }

    void handleSpendCoins(Dialog message)
    {
        // Fixed price of 500 coins for a full heal. The difference is narrowed to int only for the
        // sign test, and coins is changed only when the balance covers the cost.
        int remaining = (int) (coins - 500L);
        releaseScreen(message);
        String status = "";
        if (remaining < 0)
        {
            status = "钱不够！";
        }
        else
        {
            coins -= 500L;
            hero.health = hero.maxHealth; //1.生命满值
            status = "生命已恢复";
        }
        MenuItem dialogItem = new MenuItem(5, status, null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    void handleKeyEvent(Dialog message)
    {
        int keyCode = message.type;
        // Any key event sends the canvas to the menu screen. Only types 33 and 34 set a pending
        // state; other types leave it unchanged.
        canvas.pendingCommand = 1;
        switch (keyCode)
        {
        case 33:
            canvas.lastState = 81;
            break;
        case 34:
            canvas.lastState = 82;
        }
        releaseScreen(message);
    }

    void handleRepaintWait(Dialog message)
    {
        // The state is set to 83 and a repaint is forced synchronously, so that screen is visible
        // while sendSms blocks. The old state is restored whichever way the send ends.
        int oldState = state;
        state = 83;
        canvas.repaint();
        canvas.serviceRepaints();
        if (ShopActions.sendSms(2))
        {
            state = oldState;
            // On success, quest 103 is found and marked done, then event 11 runs. findQuest
            // returns null when quest 103 was never taken; then nothing is marked.
            TableEntry record = findQuest(103);
            if (record != null) {
            ((TableEntry) record).active = true;
            ((TableEntry) record).dead = true;
            }
            switchScene(11);
        }
        else
        {
            state = oldState;
        }
        releaseScreen(message);
        advanceQueue();
    }

    /**
     * Routes a queued message by its type. The type decides which subclass it is cast to, so each
     * type must be paired with the matching class. Type 17 and unknown types do nothing.
     */
    void dispatchMessage(Dialog event)
    {
        switch (event.type)
        {
        case 0:
            setScene((MenuItem) event, ((MenuItem) event).target);
            break;
        case 1:
            enterScreen(false, event);
            break;
        case 2:
            handleSwitchScreen(event);
            break;
        case 3:
            handleStartLevel((SpawnData) event);
            break;
        case 4:
            handleLoadMap((Rect) event);
            break;
        case 5:
            queueMessage(((MenuItem) event).label, event);
            break;
        case 6:
            enterScreen(((Marker) event).x, ((Marker) event).y, event);
            break;
        case 7:
            restoreState((ItemMenu) event);
            break;
        case 8:
            enterPause(event);
            break;
        case 9:
            exitPause(event);
            break;
        case 10:
            enterTitle(event);
            break;
        case 11:
            handleRecord(event);
            break;
        case 12:
            handleMove(event);
            break;
        case 13:
            handleSpawn(event);
            break;
        case 14:
            handleSetValue(event);
            break;
        case 15:
            handleAction(event);
            break;
        case 16:
            handleShowTip(event);
            break;
        case 18:
            dispatchCommand((Marker2) event);
            break;
        case 19:
            handleAward((Marker2) event);
            break;
        case 20:
            handleGainUnit((Marker2) event);
            break;
        case 21:
            handleAcceptTask((Marker2) event);
            break;
        case 22:
            handleSetPosition((Marker2) event);
            break;
        case 23:
            handleOpenArea((Marker2) event);
            break;
        case 24:
            handleClose(event);
            break;
        case 25:
            handleRemoveUnit((Marker2) event);
            break;
        case 26:
            handleCompleteTask((Marker2) event);
            break;
        case 27:
            switchTo(event, 75);
            break;
        case 28:
            switchTo(event, 74);
            break;
        case 29:
            switchTo(event, 76);
            break;
        case 30:
            handleLoseUnit((Marker2) event);
            break;
        case 31:
            handleGainCoins((Marker2) event);
            break;
        case 32:
            handleSpendCoins(event);
            break;
        case 33:
        case 34:
            handleKeyEvent(event);
            break;
        case 35:
            handleRepaintWait(event);
            break;
        }
    }

    void handleRecord(Dialog message)
    {
        int recordId = ((Marker2) message).posX;
        consoleLog.addElement(new StringBuffer().append("").append(recordId).toString());
        releaseScreen(message);
        advanceQueue();
    }

    void handleLoadMap(Rect message)
    {
        int mapId = message.x;
        int col = message.y;
        int width = message.width;
        int height = message.height;
        // Width and height come in tiles and are passed to loadMap in pixels. The hero is then
        // placed at the cursor position that loadMap is expected to leave.
        loadMap(mapId, width * tileWidth, height * tileHeight, col);
        hero.posX = cursorX;
        hero.posY = cursorY;
        refreshView();
        queueText(currentMapName);
        releaseScreen(message);
        advanceQueue();
    }

    void handleStartLevel(SpawnData message)
    {
        // State 1 is set before the path is computed, so the mover runs while it walks.
        state = 1;
        
        Mover actor = (Mover) message.target;
        int endX = 0;
        int endY = 0;
        // When flagA is set, the target is the cursor position instead of the spawn point given in
        // the message. Both are in pixels and are divided to tiles for the path search.
        if (!message.flagA)
        {
            endX = message.spawnX;
            endY = message.spawnY;
        }
        else
        {
            endX = cursorX;
            endY = cursorY;
        }
        PathFinder pathFinder = new PathFinder(this, actor);
        int[][] path = pathFinder.findPath(actor.posX / tileWidth, actor.posY / tileHeight, endX / tileWidth, endY / tileHeight);
        pathFinder = null;
        actor.setPath(path);
        if ((actor.pathSteps != null) && (actor.pathSteps.size() > 0))
        {
            // Each path step is a "col&row" string in tiles. Only the first step is taken here;
            // moveTo carries the message so it can continue later. A step with no '&' makes
            // substring throw.
            String nextStep = (String) actor.pathSteps.elementAt(0);
            actor.pathSteps.removeElementAt(0);
            int separator = nextStep.indexOf("&");
            String tileXStr = nextStep.substring(0, separator);
            String tileYStr = nextStep.substring(separator + 1, nextStep.length());
            actor.moveToWithScreen(Integer.parseInt(tileXStr) * tileWidth, Integer.parseInt(tileYStr) * tileHeight, message, message.flagB);
        }
        else
        {
            // With no path, or an empty one, the message completes at once so the queue does not
            // stall.
            releaseScreen(message);
            advanceQueue();
        }
    }

    /**
     * Centres the camera on the cursor, then clamps it one tile in from each map edge. Example:
     * with 8 columns visible and 16-pixel tiles, cursorX 200 gives 200 - 4*16 = 136. The upper
     * bound is checked only when the lower bound did not apply, so on a map narrower than the view
     * plus two tiles the result can fall below one tile.
     */
    void refreshView()
    {
        cameraX = (cursorX - (mapCellsX / 2) * tileWidth);
        if (cameraX < tileWidth)
            cameraX = (tileWidth);
        else if (cameraX > mapCols * tileWidth - mapCellsX * tileWidth - tileWidth)
            cameraX = (mapCols * tileWidth - mapCellsX * tileWidth - tileWidth);
        cameraY = (cursorY - (mapCellsY / 2) * tileHeight);
        if (cameraY < tileHeight)
            cameraY = (tileHeight);
        else if (cameraY > mapRows * tileHeight - mapCellsY * tileHeight - tileHeight)
            cameraY = (mapRows * tileHeight - mapCellsY * tileHeight - tileHeight);
    }

    /**
     * Screen state 5 starts with a fade from level 0. The caller decides whether the current state
     * is pushed onto messageLog.
     */
    void enterScreen(boolean logState, Dialog screen)
    {
        if (logState)
        {
            String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
            messageLog.addElement(logEntry);
        }
        currentScreen = screen;
        fadeLevel = 0;
        state = 5;
        fadeActive = true;
    }

    void handleSwitchScreen(Dialog message)
    {
        currentScreen = message;
        state = 6;
    }

    /**
     * enterPause and exitPause both reset shakeX and shakeY. They differ only in the value
     * of confirmPending they leave. A non-null event is released first.
     */
    public void enterPause(Dialog event)
    {
        if (event != null)
        {
            releaseScreen(event);
            advanceQueue();
        }
        shakeX = 0;
        shakeY = 0;
        confirmPending = true;
    }

    public void exitPause(Dialog event)
    {
        if (event != null)
        {
            releaseScreen(event);
            advanceQueue();
        }
        shakeX = 0;
        shakeY = 0;
        confirmPending = false;
    }

    void clearEffects()
    {
        // Throws if sprites2 is already null, so this must only run while an effect's sprite list
        // exists.
        sprites2.removeAllElements();
        sprites2 = null;
        popState();
    }

    void showBanner(int nextState)
    {
        // Pushes the current state for later return, then centres a 70-pixel cloud strip
        // vertically. The subtraction binds before >>1, so y = (height - 70) / 2.
        String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
        messageLog.addElement(logEntry);
        bannerTimer = 4;
        bannerY = 0;
        int bannerHeight = 70;
        initClouds(0, canvas.getHeight() - bannerHeight >> 1, canvas.getWidth(), bannerHeight);
        state = nextState;
    }

    /**
     * Bee scene: each row of 30 pixels gets a bee at the right edge with speed 4 to 8. Each row of
     * 20 pixels gets a leaf at a random x with speed 8 to 27. Existing vectors are appended to,
     * not cleared.
     */
    void enterBees(Dialog message)
    {
        if (message == null)
        {
            if ((state != 16) && (state != 17))
            {
                String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
                messageLog.addElement(logEntry);
            }
        }
        else
        {
            currentScreen = message;
        }
        backImage = null;
        frontImage = null;

        System.gc();
        beesImage = GameMidlet.loadImage(beesImage, "/bees.png");
        animFrame = 0;
        state = 22;
        enterPause((Dialog) null);
        if (beeItems == null)
            beeItems = new Vector();
        for (int i = 0; i < canvas.getHeight() / 30; i++)
        {
            int[] bee = new int[3];
            bee[0] = (canvas.getWidth());
            bee[1] = (i * 30);
            bee[2] = (GameMidlet.nextRandom(random, 5) + 4);
            beeItems.addElement(bee);
        }
        if (sprites2 == null)
            sprites2 = new Vector();
        for (int i = 0; i < canvas.getHeight() / 20; i++)
        {
            int[] leaf = new int[3];
            leaf[0] = (GameMidlet.nextRandom(random, canvas.getWidth()));
            leaf[1] = (i * 20);
            leaf[2] = (8 + GameMidlet.nextRandom(random, 20));
            sprites2.addElement(leaf);
        }
    }

    /**
     * Teardown order matters. Effect data is dropped and gc runs before the map images reload, so
     * both do not stay resident together. Control returns through the message if there is one, or
     * through popState if the scene came from an item. A pending backpack item is consumed only
     * after that.
     */
    void leaveBees()
    {
        beesImage = null;
        // Assumes enterBees ran. A null beeItems or sprites2 here throws.
        beeItems.removeAllElements();
        beeItems = null;
        sprites2.removeAllElements();
        sprites2 = null;
        System.gc();
        loadMapImages(collisionMode, false);
        if (currentScreen != null)
        {
            releaseScreen(currentScreen);
            advanceQueue();
        }
        else
        {
            popState();
        }
        if (backpackItem != null)
        {
            ActorUtil.notifyScreen(backpackItem, this);
        }
        exitPause((Dialog) null);
    }

    void enterTortoise(Dialog message)
    {
        if (message == null)
        {
            if ((state != 16) && (state != 17))
            {
                String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
                messageLog.addElement(logEntry);
            }
        }
        else
        {
            currentScreen = message;
        }
        backImage = null;
        frontImage = null;

        System.gc();
        imageTile2 = GameMidlet.loadImage(imageTile2, "/tortoise.png");
        // Starts at -30, so the tortoise animation runs 30 frames longer than scenes that start at
        // 0.
        animFrame = (-30);
        state = 21;
        enterPause((Dialog) null);
        if (sprites2 == null)
            sprites2 = new Vector();
        for (int i = 0; i < canvas.getHeight() / 20; i++)
        {
            int[] egg = new int[3];
            egg[0] = (GameMidlet.nextRandom(random, canvas.getWidth()));
            egg[1] = (i * 20);
            egg[2] = (10 + GameMidlet.nextRandom(random, 20));
            sprites2.addElement(egg);
        }
    }

    /**
     * Same teardown sequence as leaveBees, for the tortoise scene.
     */
    void leaveTortoise()
    {
        imageTile2 = null;
        sprites2.removeAllElements();
        sprites2 = null;
        System.gc();
        loadMapImages(collisionMode, false);
        if (currentScreen != null)
        {
            releaseScreen(currentScreen);
            advanceQueue();
        }
        else
        {
            popState();
        }
        if (backpackItem != null)
        {
            ActorUtil.notifyScreen(backpackItem, this);
        }
        exitPause((Dialog) null);
    }

    void enterGhostFire(Dialog message)
    {
        if (message == null)
        {
            if ((state != 16) && (state != 17))
            {
                String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
                messageLog.addElement(logEntry);
            }
        }
        else
        {
            currentScreen = message;
        }
        backImage = null;
        frontImage = null;

        System.gc();
        ghostFireImage = GameMidlet.loadImage(ghostFireImage, "/ghostfire.png");
        animFrame = 0;
        state = 29;
        enterPause((Dialog) null);
        if (sprites2 == null)
            sprites2 = new Vector();
        for (int i = 0; i < canvas.getHeight() / 30; i++)
        {
            int[] spirit = new int[3];
            // Spirits start up to 20 pixels left of the screen and are placed one per 30-pixel
            // row, offset 10 pixels down.
            spirit[0] = (GameMidlet.nextRandom(random, canvas.getWidth()) - 20);
            spirit[1] = (i * 30 + 10);
            spirit[2] = (10 + GameMidlet.nextRandom(random, 20));
            sprites2.addElement(spirit);
        }
    }

    /**
     * Minigame exit: the panel is released before menuScreen is nulled. Unlike the effect scenes, this
     * always returns through popState.
     */
    void leaveMinigame()
    {
        menuScreen.releaseResources();
        menuScreen = null;
        System.gc();
        loadMapImages(collisionMode, false);
        popState();
    }

    void leaveGhostFire()
    {
        ghostFireImage = null;
        sprites2.removeAllElements();
        sprites2 = null;
        System.gc();
        loadMapImages(collisionMode, false);
        if (currentScreen != null)
        {
            releaseScreen(currentScreen);
            advanceQueue();
        }
        else
        {
            popState();
        }
        if (backpackItem != null)
        {
            ActorUtil.notifyScreen(backpackItem, this);
        }
        exitPause((Dialog) null);
    }

    /**
     * The state is always pushed, so leaveMinigame's popState returns here. The map layers are
     * released for the ItemScreen.
     */
    void enterMinigame()
    {
        String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
        messageLog.addElement(logEntry);
        backImage = null;
        frontImage = null;
        menuScreen = new ItemScreen(this);
        state = 71;
    }

    void enterThunderFire(Dialog message)
    {
        if (message == null)
        {
            if ((state != 16) && (state != 17))
            {
                String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
                messageLog.addElement(logEntry);
            }
        }
        else
        {
            currentScreen = message;
        }
        backImage = null;
        frontImage = null;

        System.gc();
        imageTile13 = GameMidlet.loadImage(imageTile13, "/thunderfire.png");
        animFrame = 0;
        state = 31;
        enterPause((Dialog) null);
        if (sprites2 == null)
            sprites2 = new Vector();
        // One bomb per 40-pixel column starts at y = -59, above the screen. It falls to a target
        // between a quarter and about seven-twelfths of the screen height, and its last field is
        // 10 to 29.
        for (int i = 0; i < canvas.getWidth() / 40; i++)
        {
            int[] bomb = new int[4];
            bomb[0] = (i * 40 + 15);
            bomb[1] = (-59);
            bomb[2] = (canvas.getHeight() / 4 + GameMidlet.nextRandom(random, canvas.getHeight() / 3));
            bomb[3] = (10 + GameMidlet.nextRandom(random, 20));
            sprites2.addElement(bomb);
        }
    }

    /**
     * Same teardown sequence as leaveBees, for the thunder-fire scene.
     */
    void leaveThunderFire()
    {
        imageTile13 = null;
        sprites2.removeAllElements();
        sprites2 = null;
        System.gc();
        loadMapImages(collisionMode, false);
        if (currentScreen != null)
        {
            releaseScreen(currentScreen);
            advanceQueue();
        }
        else
        {
            popState();
        }
        if (backpackItem != null)
        {
            ActorUtil.notifyScreen(backpackItem, this);
        }
        exitPause((Dialog) null);
    }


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
	Image transitionImage = null;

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
		towerImage = GameMidlet.loadImage(towerImage, "/hithit.png");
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
		towerImage = null;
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
		frontImage = null;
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

	static String[] fields = null;
	boolean differCode = true;
	static Random rand = new Random();
	int scrollX = 0;
	static Image sharedImage = null;
	static Image sharedIconImage = null;
	Image tileImage = null;
	Image panelImage = null;
	Image roleImage = null;
	Vector npcGroups = new Vector();
	Dialog dialog = null;
	int[][] mapWidth2t = null;
	int selectedSummon = -1;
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
			// searches the area list in actionQueue.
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
		// A box whose id is listed in consoleLog is skipped entirely, so nothing is created for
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
			itemType = ActorUtil.randomItemId(Integer.parseInt(description.substring(pos + 1,
					description.indexOf("\r\n", pos))), level, rand, this);
		}

		// Tile coordinates become pixels, so tile (3, 5) lands at (48, 80) with 16-pixel tiles.
		Effect box = this.createObject(itemType, boxListener, x
				* tileWidth, y * tileHeight, -1, state);
		this.effects.addElement(box);
	}

	ActorUtil createUnit(int type) {
		return new ActorUtil(this, type, ActorUtil.getSize(type, this));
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
		int count = this.consoleLog.size();

		for (int i = 0; i < count; ++i) {
			// consoleLog holds decimal id strings, not Integers; each lookup parses
			// them again and throws on a non-numeric entry.
			if (Integer.parseInt((String) this.consoleLog.elementAt(i)) == id) {
				return true;
			}
		}

		return false;
	}

	boolean hasTask(int taskId) {
		int count = this.activeQuests.size();

		for (int i = 0; i < count; ++i) {
			if (((TableEntry) this.activeQuests.elementAt(i)).index == taskId) {
				return true;
			}
		}

		int count2 = this.events.size();

		for (int i = 0; i < count2; ++i) {
			if (((TableEntry) this.events.elementAt(i)).index == taskId) {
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
			// An event or area whose "noTaskID" names a task already present in activeQuests or
			// events is skipped completely.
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
				// Blocks whose id is in consoleLog are skipped, but the scan still advances past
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
		int count = this.consoleLog.size();

		for (int i = 0; i < count; ++i) {
			if (id == Integer.parseInt((String) this.consoleLog.elementAt(i))) {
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
			this.actionQueue.addElement(area);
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

			Mover sprite = null;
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
					sprite = new ReadyState(this,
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
				sprite = new Mover(this, startPos * tileWidth, endPos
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
				return this.hero;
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
			int count = this.actionQueue.size();

			for (int i = 0; i < count; ++i) {
				Sprite obj = (Sprite) this.actionQueue.elementAt(i);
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

    static String[] favorNames = null;
    int screenId = -1;

    /**
     * Applies script blocks in a fixed order: the all-start block, then unget blocks for tasks not
     * yet held, then one block per active quest in list order, then event blocks from last to
     * first. A later parseScene call runs after the earlier ones, so reordering these sections
     * changes which scene's effects come last.
     */
    void parseScript(String script) {
        int roleStartIdx = 0;
        int roleEndIdx = 0;
        int nameTagIdx = script.indexOf("@name", 0);
        String roleSection = "";
        if (nameTagIdx != -1) {
            int eqIdx = script.indexOf("=", nameTagIdx);
            int crlfIdx = script.indexOf("\r\n", eqIdx);
            // The map name runs from just after '=' up to the next "\r\n", so the @name line must
            // end with CRLF, not a bare '\n'.
            this.currentMapName = script.substring(eqIdx + 1, crlfIdx);
        }
        // Parse all-start phase
        int allStartIdx = script.indexOf("@phaseAllStart", 0);
        if (allStartIdx != -1) {
            int crlfIdx = script.indexOf("\r\n", allStartIdx);
            // The +1 skips only the '\r' of "\r\n", so the block starts with '\n'; trim() removes
            // it along with any blank space before @phaseEnd. The block needs a matching @phaseEnd
            // after its start line, or substring gets -1 as its end.
            String allStartBlock = script.substring(crlfIdx + 1, script.indexOf("@phaseEnd", crlfIdx)).trim();
            parseScene(allStartBlock);
        }
        // Parse unget phases
        int[] taskIds = TableEntry.buildIndexTable();
        for (int ti = 0; ti < taskIds.length; ti++) {
            // A task that is already held has its UnGet block skipped, so that block only ever
            // describes the world before the task is taken.
            if (hasTask(taskIds[ti])) continue;
            // The trailing "Start" keeps tags distinct: "@phase1FinishStart" is not a prefix of
            // "@phase1FinishAndAllFinishStart", nor of "@phase12FinishStart".
            String ungetTag = new StringBuffer().append("@phase").append(taskIds[ti]).append("UnGetStart").toString();
            int ungetIdx = script.indexOf(ungetTag, 0);
            if (ungetIdx == -1) continue;
            int crlfIdx = script.indexOf("\r\n", ungetIdx);
            String ungetBlock = script.substring(crlfIdx + 1, script.indexOf("@phaseEnd", crlfIdx)).trim();
            parseScene(ungetBlock);
        }
        // Parse active-quest phases
        String phaseKey = null;
        int questCount = this.activeQuests.size();
        if (questCount > 0) {
            for (int qi = 0; qi < questCount; qi++) {
                TableEntry quest = (TableEntry) this.activeQuests.elementAt(qi);
                String phaseState = "";
                // Three states from two flags: active and dead gives AllFinish, active alone gives
                // Finish, anything else gives UnFinish. A quest that is dead but not active counts
                // as UnFinish.
                if (quest.active && quest.dead) {
                    phaseState = "AllFinish";
                } else if (quest.active) {
                    phaseState = "Finish";
                } else {
                    phaseState = "UnFinish";
                }
                String phaseStartTag = new StringBuffer().append("@phase").append(quest.index)
                        .append(phaseState).append("Start").toString();
                int phaseStartIdx = script.indexOf(phaseStartTag, 0);
                if (phaseStartIdx != -1) {
                    int crlfIdx = script.indexOf("\r\n", phaseStartIdx);
                    String phaseBlock = script.substring(crlfIdx + 1, script.indexOf("@phaseEnd", crlfIdx)).trim();
                    parseScene(phaseBlock);
                }
                // An all-finished quest runs two blocks: its AllFinish block first, then its
                // FinishAndAllFinish block if the script has one.
                if (quest.active && quest.dead) {
                    String finishAllTag = new StringBuffer().append("@phase").append(quest.index)
                            .append("FinishAndAllFinish").append("Start").toString();
                    int finishAllIdx = script.indexOf(finishAllTag, 0);
                    if (finishAllIdx != -1) {
                        int crlfIdx = script.indexOf("\r\n", finishAllIdx);
                        String finishAllBlock = script.substring(crlfIdx + 1, script.indexOf("@phaseEnd", crlfIdx)).trim();
                        parseScene(finishAllBlock);
                    }
                }
                quest = null;
            }
        }
        // Parse event phases
        for (int ei = this.events.size() - 1; ei >= 0; ei--) {
            TableEntry evt = (TableEntry) this.events.elementAt(ei);
            String evtPhaseState = "";
            if (evt.active && evt.dead) {
                evtPhaseState = "AllFinish";
            } else if (evt.active) {
                evtPhaseState = "Finish";
            } else {
                evtPhaseState = "UnFinish";
            }
            String evtPhaseTag = new StringBuffer().append("@phase").append(evt.index)
                    .append(evtPhaseState).append("Start").toString();
            int evtPhaseIdx = script.indexOf(evtPhaseTag, 0);
            if (evtPhaseIdx != -1) {
                int crlfIdx = script.indexOf("\r\n", evtPhaseIdx);
                String evtPhaseBlock = script.substring(crlfIdx + 1, script.indexOf("@phaseEnd", crlfIdx)).trim();
                parseScene(evtPhaseBlock);
            }
            if (evt.active && evt.dead) {
                String evtFinishAllTag = new StringBuffer().append("@phase").append(evt.index)
                        .append("FinishAndAllFinish").append("Start").toString();
                int evtFinishAllIdx = script.indexOf(evtFinishAllTag, 0);
                if (evtFinishAllIdx != -1) {
                    int crlfIdx = script.indexOf("\r\n", evtFinishAllIdx);
                    String evtFinishAllBlock = script.substring(crlfIdx + 1, script.indexOf("@phaseEnd", crlfIdx)).trim();
                    parseScene(evtFinishAllBlock);
                }
            }
            evt = null;
        }
    }

    Dialog parseAction(String eventStr, Sprite hero) {
        Dialog result = null;
        String attrValue = "";
        int commaIdx = 0;
        int eqIdx = 0;
        eqIdx = eventStr.indexOf("=", eventStr.indexOf("@eid", 0));
        int pipeIdx = eventStr.indexOf("|", eqIdx);
        String eventType = "";
        // Everything after "@eid=", including the event type itself
        String eventParam = "";
        if (pipeIdx == -1) {
            pipeIdx = eventStr.length();
        } else {
            eventParam = eventStr.substring(eqIdx + 1, eventStr.length());
        }
        eventType = eventStr.substring(eqIdx + 1, pipeIdx);
        if (eventType.equals("MOVIE_ON")) {
            result = new Dialog(1);
        } else if (eventType.equals("MOVIE_OFF")) {
            result = new Dialog(2);
        } else if (eventType.equals("AUTOHINT_EVENT")) {
            commaIdx = 0;
            String hintMsg = "";
            eqIdx = eventParam.indexOf("=", 0);
            hintMsg = eventParam.substring(eqIdx + 1, eventParam.length());
            result = new MenuItem(5, hintMsg, null);
        } else if (eventType.equals("FLASH_SCREEN_EVENT")) {
            result = new Dialog(10);
        } else if (eventType.equals("SPEAK_EVENT")) {
            commaIdx = 0;
            String speakText = "";
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (!attrValue.trim().equals("")) {
                // An empty @mID value keeps the Sprite that was passed in. A numeric one replaces
                // it with the object findObject returns for that id.
                hero = findObject(Integer.parseInt(attrValue), 0);
            }
            eqIdx = eventParam.indexOf("=", pipeIdx);
            speakText = eventParam.substring(eqIdx + 1, eventParam.length());
            result = new MenuItem(0, speakText, hero);
            // Writing "@isTurn=F" anywhere in the parameters clears visible. Any other value, or
            // leaving the key out, keeps the MenuItem's default.
            if (eventParam.indexOf("@isTurn=F", 0) != -1) {
                ((MenuItem) result).visible = false;
            }
        } else if (eventType.equals("NPCMOVE_EVENT")) {
            int moveX = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@x=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            // @x and @y are given in tiles and turned into pixels below. For example, x=3, y=5
            // becomes (48, 80) with 16-pixel tiles.
            moveX = Integer.parseInt(attrValue);
            int moveY = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@y=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            moveY = Integer.parseInt(attrValue);
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (!attrValue.trim().equals("")) {
                hero = findObject(Integer.parseInt(attrValue), 0);
            }
            boolean flagA = false;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@isT=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            // A value other than "T" or "F" leaves the flag false.
            if (attrValue.equals("T"))
                flagA = true;
            else if (attrValue.equals("F"))
                flagA = false;
            boolean flagB = false;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@isF=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            // @isF is the last attribute of this event, so it may end the line without a trailing
            // '|'. @x, @y, @mID and @isT each need one.
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (attrValue.equals("T"))
                flagB = true;
            else if (attrValue.equals("F"))
                flagB = false;
            result = new SpawnData(3, moveX * tileWidth, moveY * tileHeight, hero, flagA, flagB);
        } else if (eventType.equals("STARTQUAKE_EVENT")) {
            result = new Dialog(8);
        } else if (eventType.equals("FocusMoveEvent")) {
            int camX = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@x=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            camX = Integer.parseInt(attrValue);
            int camY = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@y=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            camY = Integer.parseInt(attrValue);
            int speed = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@speed=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            speed = Integer.parseInt(attrValue);
            boolean flagA = false;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@isT=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            // @isT closes FocusMoveEvent, so it alone may omit the trailing '|'. @x, @y and @speed
            // must be followed by one.
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (attrValue.equals("T"))
                flagA = true;
            else if (attrValue.equals("F"))
                flagA = false;
            // The camera target is converted from tiles to pixels, but speed is passed through
            // unscaled.
            result = new Marker(6, camX * tileWidth, camY * tileHeight, speed, flagA);
        } else if (eventType.equals("STOPQUAKE_EVENT")) {
            result = new Dialog(9);
        } else if (eventType.equals("DEL_EVENT_EVENT")) {
            int aVal = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@a=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            aVal = Integer.parseInt(attrValue);
            result = new Marker2(11, aVal);
        } else if (eventType.equals("MOTION_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (!attrValue.trim().equals("")) {
                hero = findObject(Integer.parseInt(attrValue), 0);
            }
            int motionId = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@motionID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            motionId = Integer.parseInt(attrValue);
            result = new Marker2(13, motionId, hero);
        } else if (eventType.equals("MAN_TURN_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (!attrValue.trim().equals("")) {
                hero = findObject(Integer.parseInt(attrValue), 0);
            }
            int dirVal = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@dir", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            dirVal = Integer.parseInt(attrValue);
            result = new Marker2(14, dirVal, hero);
        } else if (eventType.equals("MAN_WAITING_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (!attrValue.trim().equals("")) {
                hero = findObject(Integer.parseInt(attrValue), 0);
            }
            int frameVal = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@frame", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            frameVal = Integer.parseInt(attrValue);
            result = new Marker2(15, frameVal, hero);
        } else if (eventType.equals("AUTO_HINT_INGAME_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@str", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            String hintStr = eventParam.substring(eqIdx + 1, pipeIdx);
            result = new MenuItem(16, hintStr, null);
        } else if (eventType.equals("GOTO_ITEMSHOP_EVENT")) {
            result = new Dialog(28);
        } else if (eventType.equals("GOTO_EQUIPSHOP_EVENT")) {
            result = new Dialog(27);
        } else if (eventType.equals("GOTO_SCROLLSHOP_EVENT")) {
            result = new Dialog(29);
        } else if (eventType.equals("STAGECHANGE_EVENT")) {
            // STAGECHANGE reads @stage, @dir, @x, @y. Only @stage and the final @y may end without
            // '|'.
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@stage", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            String stageStr = eventParam.substring(eqIdx + 1, pipeIdx);
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@dir", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            // An unrecognised @dir value falls back to 3, the same code as RIGHT.
            int stageDir = 3;
            if (attrValue.equals("UP")) {
                stageDir = 0;
            } else if (attrValue.equals("DOWN")) {
                stageDir = 1;
            } else if (attrValue.equals("LEFT")) {
                stageDir = 2;
            } else if (attrValue.equals("RIGHT")) {
                stageDir = 3;
            }
            int entryX = 0;
            // This searches for "@x" without '=', so it matches the first key starting with "@x"
            // anywhere in the parameters.
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@x", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            entryX = Integer.parseInt(attrValue);
            int entryY = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@y", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            entryY = Integer.parseInt(attrValue);
            // The entry position is passed as read, with no tile-to-pixel scaling, unlike NPCMOVE
            // and FocusMoveEvent.
            result = new Rect(4, Integer.parseInt(stageStr), stageDir, entryX, entryY);
        } else if (eventType.equals("MAGIC_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int mId = Integer.parseInt(attrValue);
            result = new Marker2(18, mId);
        } else if (eventType.equals("MAP_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@pID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int pId = Integer.parseInt(attrValue);
            result = new Marker2(19, pId);
        } else if (eventType.equals("GET_MONEY_EVENT")) {
            int moneyVal = 0;
            // The key is spelled "@moeny", and scripts must use that spelling for the amount to be
            // found.
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@moeny", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            moneyVal = Integer.parseInt(attrValue);
            result = new Marker2(31, moneyVal);
        } else if (eventType.equals("GET_ITEM_EVENT")) {
            int iId = 0;
            // With @type present, the item id comes from ActorUtil.randomItemId using @type,
            // @level and the shared Random, and @itemID is ignored. Without @type, @itemID gives
            // the id directly.
            commaIdx = eventParam.indexOf("@type", 0);
            attrValue = "";
            if (commaIdx != -1) {
                eqIdx = eventParam.indexOf("=", commaIdx);
                pipeIdx = eventParam.indexOf("|", eqIdx);
                if (pipeIdx == -1)
                    pipeIdx = eventParam.length();
                attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
                int typeVal = Integer.parseInt(attrValue);
                eqIdx = eventParam.indexOf("=", eventParam.indexOf("@level=", 0));
                pipeIdx = eventParam.indexOf("|", eqIdx);
                if (pipeIdx == -1)
                    pipeIdx = eventParam.length();
                attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
                int levelVal = Integer.parseInt(attrValue);
                // The random id is turned back into a string so both paths share the parseInt
                // below.
                attrValue = new StringBuffer()
                        .append("")
                        .append(ActorUtil.randomItemId(typeVal, levelVal, random, this))
                        .toString();
            } else {
                eqIdx = eventParam.indexOf("=", eventParam.indexOf("@itemID", 0));
                pipeIdx = eventParam.indexOf("|", eqIdx);
                if (pipeIdx == -1)
                    pipeIdx = eventParam.length();
                attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            }
            iId = Integer.parseInt(attrValue);
            result = new Marker2(20, iId);
        } else if (eventType.equals("GET_TASK_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@taskID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int taskId = Integer.parseInt(attrValue);
            result = new Marker2(21, taskId);
        } else if (eventType.equals("SET_MAN_POS_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int heroId = Integer.parseInt(attrValue);
            // SET_MAN_POS always replaces hero with the looked-up object. Unlike other events,
            // there is no empty-@mID fallback to the passed-in Sprite.
            hero = findObject(heroId, 0);
            int spawnX = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@x", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            spawnX = Integer.parseInt(attrValue);
            int spawnY = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@y", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            spawnY = Integer.parseInt(attrValue);
            int spawnDir = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@dir", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            spawnDir = Integer.parseInt(attrValue);
            result = new Marker2(22, spawnDir, spawnX, spawnY, hero);
        } else if (eventType.equals("OPEN_MAP_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mapID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int mapId = Integer.parseInt(attrValue);
            result = new Marker2(23, mapId);
        } else if (eventType.equals("MAP_GOTO_EVENT")) {
            result = new Dialog(24);
        } else if (eventType.equals("LOST_ITEM_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@itemID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int iId2 = Integer.parseInt(attrValue);
            result = new Marker2(25, iId2);
        } else if (eventType.equals("LOST_ITEM_ALL_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@itemID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int iId3 = Integer.parseInt(attrValue);
            result = new Marker2(30, iId3);
        } else if (eventType.equals("ALL_FINISH_TASK_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@taskID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int taskId2 = Integer.parseInt(attrValue);
            result = new Marker2(26, taskId2);
        } else if (eventType.equals("LIFE_COME_EVENT")) {
            result = new Dialog(32);
        } else if (eventType.equals("GAME_WIN_EVENT")) {
            result = new Dialog(33);
        } else if (eventType.equals("GAME_OVER_EVENT")) {
            result = new Dialog(34);
        } else if (eventType.equals("SEL_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mid", 0));
            // SEL_EVENT splits on "|@" rather than '|', so hint, option and answer text may
            // contain a plain '|' as long as it is not followed by '@'.
            pipeIdx = eventParam.indexOf("|@", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int selHeroId = Integer.parseInt(attrValue);
            hero = findObject(selHeroId, 0);
            String selHint = "";
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@hint", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            selHint = eventParam.substring(eqIdx + 1, pipeIdx);
            int selStart = eventParam.indexOf("@sel", 0);
            Vector selectOptions = new Vector();
            // Collects every "@sel" value in order of appearance. Each search resumes after the
            // current '=', so an option is read exactly once.
            while (selStart != -1) {
                eqIdx = eventParam.indexOf("=", selStart);
                pipeIdx = eventParam.indexOf("|@", eqIdx);
                if (pipeIdx == -1)
                    pipeIdx = eventParam.length();
                String selOption = eventParam.substring(eqIdx + 1, pipeIdx);
                selectOptions.addElement(selOption);
                selStart = eventParam.indexOf("@sel", eqIdx);
            }
            String[] selArray = new String[selectOptions.size()];
            selectOptions.copyInto(selArray);
            int ansStart = eventParam.indexOf("@ans", 0);
            Vector ansVector = new Vector();
            // "@ans" values are collected the same way and must each be an integer. Their count is
            // not checked against the number of options.
            while (ansStart != -1) {
                eqIdx = eventParam.indexOf("=", ansStart);
                pipeIdx = eventParam.indexOf("|@", eqIdx);
                if (pipeIdx == -1)
                    pipeIdx = eventParam.length();
                String ansOption = eventParam.substring(eqIdx + 1, pipeIdx);
                ansVector.addElement(ansOption);
                ansStart = eventParam.indexOf("@ans", eqIdx);
            }
            int[] ansArray = new int[ansVector.size()];
            int ansCount = ansVector.size();
            for (int ai = 0; ai < ansCount; ai++) {
                ansArray[ai] = Integer
                        .parseInt((String) (String) ansVector.elementAt(ai));
            }
            ansVector = null;
            result = new SelectEvent(12, selHint, selArray, hero, ansArray);
        } else if (eventType.equals("SEND_SMS_EVENT")) {
            result = new Dialog(35);
        }
        return result;
    }

    void forwardIndex(Mover entry, int idx) {
        entry.setWait(idx);
    }

    /**
     * Overlap test on half-open extents: rectangles that only share an edge do not overlap. For
     * example, x 0..16 against x 16..32 gives no overlap. Identical or nested rectangles do
     * overlap through the containment clauses.
     */
    boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        boolean xOverlap = false;
        boolean yOverlap = false;
        // The first two clauses catch one right edge landing strictly inside the other span. The
        // last two catch full containment, including equal spans.
        xOverlap = (ax + aw > bx && ax + aw < bx + bw)
                || (bx + bw > ax && bx + bw < ax + aw)
                || (ax >= bx && ax + aw <= bx + bw)
                || (bx >= ax && bx + bw <= ax + aw);
        // Same four-way test on the vertical axis. The result is true only when both axes overlap.
        yOverlap = (ay + ah > by && ay + ah < by + bh)
                || (by + bh > ay && by + bh < ay + ah)
                || (ay >= by && ay + ah <= by + bh)
                || (by >= ay && by + bh <= ay + ah);
        return xOverlap && yOverlap;
    }

/**
 * Draws sprites from lazily loaded sprite sheets. Each sheet is paired with a frame table; every
 * frame row is four values, where index 2 is the width and index 3 the height.
 */

    static String[] texts = null;
    Image backgroundImage = null;
    Image bufferImage = null;
    Image overlayImage = null;
    Image mainManImage = null;
    Image mainManAttackImage = null;
    int[][] mainManAttackPositions = (int[][])null;
    Image mainWomanImage = null;
    int[][] mainWomanPositions = (int[][])null;
    Image npc1Image = null;
    int[][] npc1Positions = (int[][])null;
    Image npc2Image = null;
    int[][] npc2Positions = (int[][])null;
    Image npc3Image = null;
    int[][] npc3Positions = (int[][])null;
    Image npc4Image = null;
    int[][] npc4Positions = (int[][])null;
    Image npc5Image = null;
    int[][] npc5Positions = (int[][])null;
    Image npc6Image = null;
    int[][] npc6Positions = (int[][])null;
    Image soldierImage = null;
    int[][] soldierPositions = (int[][])null;
    Image soldierFightImage = null;
    int[][] soldierFightPositions = (int[][])null;
    Image sworderImage = null;
    int[][] sworderPositions = (int[][])null;
    Image sworderFightImage = null;
    int[][] sworderFightPositions = (int[][])null;
    int[][] magicPositions = (int[][])null;
    Image magicFightImage = null;
    int[][] magicFightPositions = (int[][])null;
    Image mushroomImage = null;
    int[][] mushroomPositions = (int[][])null;
    Image monsterImage = null;
    int[][] monsterPositions = (int[][])null;
    Image kingImage = null;
    int[][] kingPositions = (int[][])null;
    Image kingFightImage = null;
    int[][] kingFightPositions = (int[][])null;
    Image fireMagicImage = null;
    Image iceMagicImage = null;
    int[][] iceArrowMagicPositions = (int[][])null;
    int[][] iceEdgeMagicPositions = (int[][])null;
    Image thunderMagicImage = null;
    int[][] thunderMagicPositions = (int[][])null;
    int selected = -1;
    // magic effects facing sideways (states other than 2 and 3) swap width and height
    int[] computeFrameSize(Sprite sprite) {
        int[] size = null;
        size = new int[2];
        // The sprite's width field is used as its type id. It is the same value getPositions and
        // getSpriteImage switch on.
        switch (sprite.width) {
            case 100: 
            case 103: 
            case 105: {
                // Only states 2 and 3 keep the cell's natural orientation. Every other state swaps
                // width and height, because the effect is drawn turned sideways.
                if (((Walker)sprite).state == 3 || ((Walker)sprite).state == 2) {
                    // The sheet for these types is a 3 x 3 grid of cells. For example, a 90 x 60
                    // frame gives a 30 x 20 cell.
                    size[0] = this.getFrameWidth(sprite) / 3;
					size[1] = this.getFrameHeight(sprite) / 3;
                    break;
                }
                size[1] = this.getFrameWidth(sprite) / 3;
				size[0] = this.getFrameHeight(sprite) / 3;
                break;
            }
            case 101: 
            case 108: {
                if (((Walker)sprite).state == 3 || ((Walker)sprite).state == 2) {
                    // This sheet is a 7 x 7 grid. A 70 x 140 frame gives a 10 x 20 cell.
                    size[0] = this.getFrameWidth(sprite) / 7;
					size[1] = this.getFrameHeight(sprite) / 7;
                    break;
                }
                size[1] = this.getFrameWidth(sprite) / 7;
				size[0] = this.getFrameHeight(sprite) / 7;
                break;
            }
            case 102: 
            case 104: {
                if (((Walker)sprite).state == 3 || ((Walker)sprite).state == 2) {
                    // This grid is uneven: 4 columns and 6 rows. A 64 x 96 frame gives 16 x 16.
                    size[0] = this.getFrameWidth(sprite) / 4;
					size[1] = this.getFrameHeight(sprite) / 6;
                    break;
                }
                size[1] = this.getFrameWidth(sprite) / 4;
				size[0] = this.getFrameHeight(sprite) / 6;
                break;
            }
            case 106: 
            case 107: 
            case 109: {
                if (((Walker)sprite).state == 3 || ((Walker)sprite).state == 2) {
                    // 7 columns and 4 rows. A 140 x 80 frame gives 20 x 20.
                    size[0] = this.getFrameWidth(sprite) / 7;
					size[1] = this.getFrameHeight(sprite) / 4;
                    break;
                }
                size[1] = this.getFrameWidth(sprite) / 7;
				size[0] = this.getFrameHeight(sprite) / 4;
                break;
            }
            // Type 1 has a fixed 13 x 9 size that does not depend on its frame table.
            case 1: {
                size[0] = 13;
				size[1] = 9;
                break;
            }
            case 50: 
            case 51: 
            case 52: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 58: 
            case 59: 
            case 60: {
                // Character sheets stack three rows. A 24 x 96 frame gives a 24 x 32 cell.
                size[0] = this.getFrameWidth(sprite);
				size[1] = this.getFrameHeight(sprite) / 3;
                break;
            }
            // Any other type uses the whole frame, unchanged.
            default: {
                size[0] = this.getFrameWidth(sprite);
				size[1] = this.getFrameHeight(sprite);
            }
        }
        return size;
    }
    int getFrameWidth(Sprite sprite) {
        // Width of the frame currently selected for the sprite, looked up by its type id.
        return this.getFrameRegion(sprite.width, sprite)[2];
    }
    int widthOf(int[] frame) {
        return frame[2];
    }
    int heightOf(int[] frame) {
        return frame[3];
    }
    int getFrameHeight(Sprite sprite) {
        // Height of the frame currently selected for the sprite, at the same index layout as
        // widthOf and heightOf.
        return this.getFrameRegion(sprite.width, sprite)[3];
    }
    /**
     * Returns the frame table for a type and loads it on first use. Types with a fight sheet
     * switch tables when the Mover state is 5. Those branches cast to Mover, so the sprite must be
     * a non-null Mover for them. An unknown type returns null.
     */
    int[][] getPositions(int type, Sprite sprite) {
        switch (type) {
            case 50: {
                switch (((Mover)sprite).state) {
                    case 5: {
                        // The table is cached in a field. If loading failed, the field stays null
                        // and the load is tried again on the next call.
                        if (this.soldierFightPositions == null) {
                            this.soldierFightPositions = this.loadPositions("/soldierfight.pos");
                        }
                        return this.soldierFightPositions;
                    }
                }
                if (this.soldierPositions == null) {
                    this.soldierPositions = this.loadPositions("/soldier.pos");
                }
                return this.soldierPositions;
            }
            case 52: {
                switch (((Mover)sprite).state) {
                    case 5: {
                        if (this.magicFightPositions == null) {
                            this.magicFightPositions = this.loadPositions("/magicfight.pos");
                        }
                        return this.magicFightPositions;
                    }
                }
                if (this.magicPositions == null) {
                    // This table comes from the npc2 file, not a file of its own. Its cache is
                    // still separate from npc2Positions.
                    this.magicPositions = this.loadPositions("/npc2.pos");
                }
                return this.magicPositions;
            }
            case 51: {
                switch (((Mover)sprite).state) {
                    case 5: {
                        if (this.sworderFightPositions == null) {
                            this.sworderFightPositions = this.loadPositions("/sworderfight.pos");
                        }
                        return this.sworderFightPositions;
                    }
                }
                if (this.sworderPositions == null) {
                    this.sworderPositions = this.loadPositions("/sworder.pos");
                }
                return this.sworderPositions;
            }
            case 53: {
                if (this.mushroomPositions == null) {
                    this.mushroomPositions = this.loadPositions("/mushroom.pos");
                }
                return this.mushroomPositions;
            }
            case 54: {
                if (this.monsterPositions == null) {
                    this.monsterPositions = this.loadPositions("/monster.pos");
                }
                return this.monsterPositions;
            }
            case 60: {
                switch (((Mover)sprite).state) {
                    case 5: {
                        if (this.kingFightPositions == null) {
                            this.kingFightPositions = this.loadPositions("/kingfight.pos");
                        }
                        return this.kingFightPositions;
                    }
                }
                if (this.kingPositions == null) {
                    this.kingPositions = this.loadPositions("/king.pos");
                }
                return this.kingPositions;
            }
            case 2: {
                if (this.mainWomanPositions == null) {
                    this.mainWomanPositions = this.loadPositions("/mainwoman.pos");
                }
                return this.mainWomanPositions;
            }
            case 1: {
                switch (((Mover)sprite).state) {
                    case 5: {
                        if (this.mainManAttackPositions == null) {
                            this.mainManAttackPositions = this.loadPositions("/mainmanattack.pos");
                        }
                        return this.mainManAttackPositions;
                    }
                }
                if (this.mainManPositions == null) {
                    this.mainManPositions = this.loadPositions("/mainman.pos");
                }
                return this.mainManPositions;
            }
            case 3: {
                if (this.npc1Positions == null) {
                    this.npc1Positions = this.loadPositions("/npc1.pos");
                }
                return this.npc1Positions;
            }
            case 4: {
                if (this.npc2Positions == null) {
                    this.npc2Positions = this.loadPositions("/npc2.pos");
                }
                return this.npc2Positions;
            }
            case 5: {
                if (this.npc3Positions == null) {
                    // Type 5 also reads the npc2 table, even though its image is npc3.png. The
                    // npc3 sheet must keep the same frame layout as npc2.
                    this.npc3Positions = this.loadPositions("/npc2.pos");
                }
                return this.npc3Positions;
            }
            case 6: {
                if (this.npc4Positions == null) {
                    this.npc4Positions = this.loadPositions("/npc4.pos");
                }
                return this.npc4Positions;
            }
            case 7: {
                if (this.npc5Positions == null) {
                    // Type 7 reads the npc4 table while drawing npc5.png. The two sheets must
                    // share a layout.
                    this.npc5Positions = this.loadPositions("/npc4.pos");
                }
                return this.npc5Positions;
            }
            case 8: {
                if (this.npc6Positions == null) {
                    this.npc6Positions = this.loadPositions("/npc6.pos");
                }
                return this.npc6Positions;
            }
            case 10: {
                if (this.dogPositions == null) {
                    this.dogPositions = this.loadPositions("/dog.pos");
                }
                return this.dogPositions;
            }
            case 55: {
                if (this.ballPositions == null) {
                    this.ballPositions = this.loadPositions("/ball.pos");
                }
                return this.ballPositions;
            }
            case 56: {
                if (this.firePositions == null) {
                    this.firePositions = this.loadPositions("/fire.pos");
                }
                return this.firePositions;
            }
            case 57: {
                if (this.bigBallPositions == null) {
                    this.bigBallPositions = this.loadPositions("/bigball.pos");
                }
                return this.bigBallPositions;
            }
            case 58: {
                if (this.evilPositions == null) {
                    this.evilPositions = this.loadPositions("/evil.pos");
                }
                return this.evilPositions;
            }
            case 59: {
                if (this.faeryPositions == null) {
                    this.faeryPositions = this.loadPositions("/faery.pos");
                }
                return this.faeryPositions;
            }
            case 100: {
                if (this.fireMagicPositions == null) {
                    this.fireMagicPositions = this.loadPositions("/firemagic.pos");
                }
                return this.fireMagicPositions;
            }
            case 101: {
                if (this.fireArrowMagicPositions == null) {
                    this.fireArrowMagicPositions = this.loadPositions("/firearrowmagic.pos");
                }
                return this.fireArrowMagicPositions;
            }
            case 102: {
                if (this.iceMagicPositions == null) {
                    this.iceMagicPositions = this.loadPositions("/icemagic.pos");
                }
                return this.iceMagicPositions;
            }
            case 103: {
                if (this.iceArrowMagicPositions == null) {
                    this.iceArrowMagicPositions = this.loadPositions("/icearrowmagic.pos");
                }
                return this.iceArrowMagicPositions;
            }
            case 104: {
                if (this.fireWaveMagicPositions == null) {
                    this.fireWaveMagicPositions = this.loadPositions("/firewavemagic.pos");
                }
                return this.fireWaveMagicPositions;
            }
            case 105: {
                if (this.fireBigMagicPositions == null) {
                    this.fireBigMagicPositions = this.loadPositions("/firebigmagic.pos");
                }
                return this.fireBigMagicPositions;
            }
            case 106: {
                if (this.iceBigMagicPositions == null) {
                    this.iceBigMagicPositions = this.loadPositions("/icebigmagic.pos");
                }
                return this.iceBigMagicPositions;
            }
            case 107: {
                if (this.iceEdgeMagicPositions == null) {
                    this.iceEdgeMagicPositions = this.loadPositions("/iceedgemagic.pos");
                }
                return this.iceEdgeMagicPositions;
            }
            case 108: {
                if (this.fireBulletMagicPositions == null) {
                    this.fireBulletMagicPositions = this.loadPositions("/firebulletmagic.pos");
                }
                return this.fireBulletMagicPositions;
            }
            case 109: {
                if (this.thunderMagicPositions == null) {
                    this.thunderMagicPositions = this.loadPositions("/thundermagic.pos");
                }
                return this.thunderMagicPositions;
            }
        }
        return null;
    }
    /**
     * Returns the sheet image for a type and caches it on first load. It calls getPositions first,
     * so the frame table and the image are loaded together. State 5 picks the fight sheet for the
     * types that have one. A null sprite falls through to the normal sheet, and its frame table
     * is not loaded, since getPositions reads the sprite's state.
     */
    Image getSpriteImage(int type, Sprite sprite) {
        // The return value is discarded. The call only warms the position cache.
        if (sprite != null)
            this.getPositions(type, sprite);
        switch (type) {
            case 50: {
                if (sprite != null) {
                    switch (((Mover)sprite).state) {
                        default: {
                            if (this.soldierImage == null) {
                                this.soldierImage = GameMidlet.loadImage(this.soldierImage, "/soldier.png");
                            }
                            return this.soldierImage;
                        }
                        case 5: 
						
						{
                            if (this.soldierFightImage == null) {
                                this.soldierFightImage = GameMidlet.loadImage(this.soldierFightImage, "/soldierfight.png");
                            }
                            return this.soldierFightImage;
                        }
                    }
                }
                // Reached only when the sprite is null, and then it gives the non-fight sheet.
                if (this.soldierImage == null) {
                    this.soldierImage = GameMidlet.loadImage(this.soldierImage, "/soldier.png");
                }
                return this.soldierImage;
            }
            case 52: {
                if (sprite != null) {
                    switch (((Mover)sprite).state) {
                        default: {
                            if (this.magicImage == null) {
                                // The image field is handed to loadImage as well as assigned from
                                // it. That field is always null at this point.
                                this.magicImage = GameMidlet.loadImage(this.magicImage, "/magic.png");
                            }
                            return this.magicImage;
                        }
                        case 5: {
                            if (this.magicFightImage == null) {
                                this.magicFightImage = GameMidlet.loadImage(this.magicFightImage, "/magicfight.png");
                            }
                            return this.magicFightImage;
                        }
                    }
                }
                if (this.magicImage == null) {
                    this.magicImage = GameMidlet.loadImage(this.magicImage, "/magic.png");
                }
                return this.magicImage;
            }
            case 51: {
                if (sprite != null) {
                    switch (((Mover)sprite).state) {
                        default: {
                            if (this.sworderImage == null) {
                                this.sworderImage = GameMidlet.loadImage(this.sworderImage, "/sworder.png");
                            }
                            return this.sworderImage;
                        }
                        case 5: {
                            if (this.sworderFightImage == null) {
                                this.sworderFightImage = GameMidlet.loadImage(this.sworderFightImage, "/sworderfight.png");
                            }
                            return this.sworderFightImage;
                        }
                    }
                }
                if (this.sworderImage == null) {
                    this.sworderImage = GameMidlet.loadImage(this.sworderImage, "/sworder.png");
                }
                return this.sworderImage;
            }
            case 53: {
                if (this.mushroomImage == null) {
                    this.mushroomImage = GameMidlet.loadImage(this.mushroomImage, "/mushroom.png");
                }
                return this.mushroomImage;
            }
            case 54: {
                if (this.monsterImage == null) {
                    this.monsterImage = GameMidlet.loadImage(this.monsterImage, "/monster.png");
                }
                return this.monsterImage;
            }
            case 60: {
                if (sprite != null) {
                    switch (((Mover)sprite).state) {
                        default: {
                            if (this.kingImage == null) {
                                this.kingImage = GameMidlet.loadImage(this.kingImage, "/king.png");
                            }
                            return this.kingImage;
                        }
                        case 5: {
                            if (this.kingFightImage == null) {
                                this.kingFightImage = GameMidlet.loadImage(this.kingFightImage, "/kingfight.png");
                            }
                            return this.kingFightImage;
                        }
                    }
                }
                if (this.kingImage == null) {
                    this.kingImage = GameMidlet.loadImage(this.kingImage, "/king.png");
                }
                return this.kingImage;
            }
            case 2: {
                if (this.mainWomanImage == null) {
                    this.mainWomanImage = GameMidlet.loadImage(this.mainWomanImage, "/mainwoman.png");
                }
                return this.mainWomanImage;
            }
            case 1: {
                if (sprite != null) {
                    switch (((Mover)sprite).state) {
                        default: {
                            if (this.mainManImage == null) {
                                this.mainManImage = GameMidlet.loadImage(this.mainManImage, "/mainman.png");
                            }
                            return this.mainManImage;
                        }
                        case 5: 
						
						{
                            if (this.mainManAttackImage == null) {
                                this.mainManAttackImage = GameMidlet.loadImage(this.mainManAttackImage, "/mainmanattack.png");
                            }
                            return this.mainManAttackImage;
                        }
                    }
                }
                if (this.mainManImage == null) {
                    this.mainManImage = GameMidlet.loadImage(this.mainManImage, "/mainman.png");
                }
                return this.mainManImage;
            }
            case 3: {
                if (this.npc1Image == null) {
                    this.npc1Image = GameMidlet.loadImage(this.npc1Image, "/npc1.png");
                }
                return this.npc1Image;
            }
            case 4: {
                if (this.npc2Image == null) {
                    this.npc2Image = GameMidlet.loadImage(this.npc2Image, "/npc2.png");
                }
                return this.npc2Image;
            }
            case 5: {
                if (this.npc3Image == null) {
                    this.npc3Image = GameMidlet.loadImage(this.npc3Image, "/npc3.png");
                }
                return this.npc3Image;
            }
            case 6: {
                if (this.npc4Image == null) {
                    this.npc4Image = GameMidlet.loadImage(this.npc4Image, "/npc4.png");
                }
                return this.npc4Image;
            }
            case 7: {
                if (this.npc5Image == null) {
                    this.npc5Image = GameMidlet.loadImage(this.npc5Image, "/npc5.png");
                }
                return this.npc5Image;
            }
            case 8: {
                if (this.npc6Image == null) {
                    this.npc6Image = GameMidlet.loadImage(this.npc6Image, "/npc6.png");
                }
                return this.npc6Image;
            }
            case 10: {
                if (this.dogImage == null) {
                    this.dogImage = GameMidlet.loadImage(this.dogImage, "/dog.png");
                }
                return this.dogImage;
            }
            case 55: {
                if (this.ballImage == null) {
                    this.ballImage = GameMidlet.loadImage(this.ballImage, "/ball.png");
                }
                return this.ballImage;
            }
            case 56: {
                if (this.fireImage == null) {
                    this.fireImage = GameMidlet.loadImage(this.fireImage, "/fire.png");
                }
                return this.fireImage;
            }
            case 57: {
                if (this.bigBallImage == null) {
                    this.bigBallImage = GameMidlet.loadImage(this.bigBallImage, "/bigball.png");
                }
                return this.bigBallImage;
            }
            case 58: {
                if (this.evilImage == null) {
                    this.evilImage = GameMidlet.loadImage(this.evilImage, "/evil.png");
                }
                return this.evilImage;
            }
            case 59: {
                if (this.faeryImage == null) {
                    this.faeryImage = GameMidlet.loadImage(this.faeryImage, "/faery.png");
                }
                return this.faeryImage;
            }
            case 100: {
                if (this.fireMagicImage == null) {
                    this.fireMagicImage = GameMidlet.loadImage(this.fireMagicImage, "/firemagic.png");
                }
                return this.fireMagicImage;
            }
            case 101: {
                if (this.fireArrowMagicImage == null) {
                    this.fireArrowMagicImage = GameMidlet.loadImage(this.fireArrowMagicImage, "/firearrowmagic.png");
                }
                return this.fireArrowMagicImage;
            }
            case 102: {
                if (this.iceMagicImage == null) {
                    this.iceMagicImage = GameMidlet.loadImage(this.iceMagicImage, "/icemagic.png");
                }
                return this.iceMagicImage;
            }
            case 103: {
                if (this.iceArrowMagicImage == null) {
                    this.iceArrowMagicImage = GameMidlet.loadImage(this.iceArrowMagicImage, "/icearrowmagic.png");
                }
                return this.iceArrowMagicImage;
            }
            case 104: {
                if (this.fireWaveMagicImage == null) {
                    this.fireWaveMagicImage = GameMidlet.loadImage(this.fireWaveMagicImage, "/firewavemagic.png");
                }
                return this.fireWaveMagicImage;
            }
            case 105: {
                if (this.fireBigMagicImage == null) {
                    this.fireBigMagicImage = GameMidlet.loadImage(this.fireBigMagicImage, "/firebigmagic.png");
                }
                return this.fireBigMagicImage;
            }
            case 106: {
                if (this.iceBigMagicImage == null) {
                    this.iceBigMagicImage = GameMidlet.loadImage(this.iceBigMagicImage, "/icebigmagic.png");
                }
                return this.iceBigMagicImage;
            }
            case 107: {
                if (this.iceEdgeMagicImage == null) {
                    this.iceEdgeMagicImage = GameMidlet.loadImage(this.iceEdgeMagicImage, "/iceedgemagic.png");
                }
                return this.iceEdgeMagicImage;
            }
            case 108: {
                if (this.fireBulletMagicImage == null) {
                    this.fireBulletMagicImage = GameMidlet.loadImage(this.fireBulletMagicImage, "/firebulletmagic.png");
                }
                return this.fireBulletMagicImage;
            }
            case 109: {
                if (this.thunderMagicImage == null) {
                    this.thunderMagicImage = GameMidlet.loadImage(this.thunderMagicImage, "/thundermagic.png");
                }
                return this.thunderMagicImage;
            }
        }
        return null;
    }
    /**
     * Maps an id to a type number. Id 5 and any id without a case give -1, so callers must treat
     * -1 as "no type".
     */
    int lookupSpriteType(int id) {
        switch (id) {
            case 1: {
                return 0;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 10;
            }
            case 5: {
                return -1;
            }
            case 6: {
                return 8;
            }
            case 7: {
                return 2;
            }
            case 8: {
                return 5;
            }
            case 9: {
                return 6;
            }
            case 10: {
                return 6;
            }
            case 11: {
                return 3;
            }
            case 12: {
                return 3;
            }
            case 13: {
                return 2;
            }
            case 14: {
                return 10;
            }
            case 15: {
                return 1;
            }
            case 16: {
                return 3;
            }
            case 17: {
                return 8;
            }
            case 18: {
                return 10;
            }
            case 19: {
                return 4;
            }
            case 21: {
                return 6;
            }
            case 22: {
                return 14;
            }
            case 23: {
                return 9;
            }
            case 50: {
                return 15;
            }
            case 60: {
                return 11;
            }
            case 61: {
                return 11;
            }
        }
        return -1;
    }
    // the first byte is the frame count, followed by four bytes per frame
    int[][] loadPositions(String path) {
        int[][] positions = (int[][])null;
        try {
            // A missing resource gives a null stream. The read then throws, and that is caught
            // below.
            InputStream inputStream = this.getClass().getResourceAsStream(path);
            // An empty stream makes read return -1. The array allocation then throws, and the
            // exception is caught, so the result stays null.
            int count = inputStream.read();
            positions = new int[count][4];
            for (int i = 0; i < count; ++i) {
                for (int j = 0; j < 4; ++j) {
                    // A truncated file does not throw here. Missing bytes read back as -1 and are
                    // stored as -1.
                    positions[i][j] = inputStream.read();
                }
            }
            inputStream.close();
            inputStream = null;
        }
        catch (Exception exception) {
            // a missing or unreadable resource leaves the result null
        }
        return positions;
    }
    /**
     * Two-frame cycle driven by the shared tick, not by the sprite. Ticks 0 to 6 show entry 0,
     * ticks 7 to 13 show entry 1, and then it repeats. The table needs at least two rows.
     */
    int[] pickAlternateFrame(Sprite sprite, String name, int[][] positions) {
        int direction = ((Mover)sprite).direction;
        int blockedCount = ((Mover)sprite).blockedCount;
        if (positions == null) {
            // With no table passed in, the sprite's own type table is used. That table may still
            // be null if loading failed.
            positions = this.getPositions(sprite.width, sprite);
        }
        int[] frame = (int[])null;
        if (frameCounter / 7 % 2 == 0) {
            frame = positions[0];
        } else {
            frame = positions[1];
        }
        return frame;
    }
    /**
     * Same frames for all four directions. A blockedCount of 0 shows row 0. Otherwise the count
     * cycles through rows 1 to 4, five counts per row. The table needs five rows.
     */
    int[] getFrameForState(Sprite sprite, String name, int[][] positions) {
        int direction = ((Mover)sprite).direction;
        int blockedCount = ((Mover)sprite).blockedCount;
        if (positions == null) {
            positions = this.getPositions(sprite.width, sprite);
        }
        int[] frame = null;
        // A direction outside 0 to 3 returns null.
        switch (direction) {
            case 0: 
            case 1: 
            case 2: 
            case 3: {
                if (blockedCount == 0) {
                    frame = positions[0];
                    break;
                }
                // Counts 1 to 4 give row 1, 5 to 9 row 2, 10 to 14 row 3, 15 to 19 row 4, and 20
                // to 24 row 1 again. A negative count gives a negative remainder and lands on row
                // 4.
                if (blockedCount / 5 % 4 == 0) {
                    frame = positions[1];
                    break;
                }
                if (blockedCount / 5 % 4 == 1) {
                    frame = positions[2];
                    break;
                }
                if (blockedCount / 5 % 4 == 2) {
                    frame = positions[3];
                    break;
                }
                frame = positions[4];
                break;
            }
        }
        return frame;
    }
    /**
     * Twelve rows in blocks of four: direction 1 uses rows 0 to 3, direction 0 uses rows 4 to 7,
     * and directions 2 and 3 share rows 8 to 11. The first row of each block is the rest frame.
     */
    int[] getAttackFrame(Sprite sprite, String name, int[][] positions) {
        int direction = ((Mover)sprite).direction;
        int blockedCount = ((Mover)sprite).blockedCount;
        if (positions == null) {
            positions = this.getPositions(sprite.width, sprite);
        }
        int[] frame = null;
        switch (direction) {
            case 0: {
                if (blockedCount == 0) {
                    frame = positions[4];
                    break;
                }
                // The three later frames cycle every five counts. For example, counts 1 to 4 give
                // row 5, 5 to 9 row 6, and 10 to 14 row 7.
                if (blockedCount / 5 % 3 == 0) {
                    frame = positions[5];
                    break;
                }
                if (blockedCount / 5 % 3 == 1) {
                    frame = positions[6];
                    break;
                }
                frame = positions[7];
                break;
            }
            case 1: {
                if (blockedCount == 0) {
                    frame = positions[0];
                    break;
                }
                if (blockedCount / 5 % 3 == 0) {
                    frame = positions[1];
                    break;
                }
                if (blockedCount / 5 % 3 == 1) {
                    frame = positions[2];
                    break;
                }
                frame = positions[3];
                break;
            }
            case 2: 
            case 3: {
                if (blockedCount == 0) {
                    frame = positions[8];
                    break;
                }
                if (blockedCount / 5 % 3 == 0) {
                    frame = positions[9];
                    break;
                }
                if (blockedCount / 5 % 3 == 1) {
                    frame = positions[10];
                    break;
                }
                frame = positions[11];
                break;
            }
        }
        return frame;
    }
    /**
     * Nine rows in blocks of three: direction 1 uses rows 0 to 2, direction 0 uses rows 3 to 5,
     * and directions 2 and 3 use rows 6 to 8.
     */
    int[] getHurtFrame(Sprite sprite, String name, int[][] positions) {
        int direction = ((Mover)sprite).direction;
        int blockedCount = ((Mover)sprite).blockedCount;
        if (positions == null) {
            positions = this.getPositions(sprite.width, sprite);
        }
        int[] frame = null;
        switch (direction) {
            case 0: {
                if (blockedCount == 0) {
                    frame = positions[3];
                    break;
                }
                // Two frames alternate every five counts. Counts 1 to 4 give row 4, counts 5 to 9
                // row 5, and counts 10 to 14 row 4 again.
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[4];
                    break;
                }
                frame = positions[5];
                break;
            }
            case 1: {
                if (blockedCount == 0) {
                    frame = positions[0];
                    break;
                }
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[1];
                    break;
                }
                frame = positions[2];
                break;
            }
            case 2: 
            case 3: {
                if (blockedCount == 0) {
                    frame = positions[6];
                    break;
                }
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[7];
                    break;
                }
                frame = positions[8];
                break;
            }
        }
        return frame;
    }
    /**
     * Picks one of a pair of rows per direction from the caller's step. A step below 10 gives the
     * first row and 10 or more the second, so the step is not wrapped here. Directions 2 and 3
     * share rows 4 and 5, so the table needs six rows.
     */
    int[] getDirectionalFrame(Mover mover, String name, int[][] positions, int step) {
        int direction = mover.direction;
        // Read but not used for selection; only step decides the row.
        int blockedCount = mover.blockedCount;
        if (positions == null) {
            positions = this.getPositions(mover.width, mover);
        }
        int[] frame = null;
        switch (direction) {
            case 0: {
                if (step < 10) {
                    frame = positions[2];
                    break;
                }
                frame = positions[3];
                break;
            }
            case 1: {
                if (step < 10) {
                    frame = positions[0];
                    break;
                }
                frame = positions[1];
                break;
            }
            case 2: 
            case 3: {
                if (step < 10) {
                    frame = positions[4];
                    break;
                }
                frame = positions[5];
                break;
            }
        }
        return frame;
    }
    /**
     * Like getDirectionalFrame, but directions 2 and 3 get separate pairs. Direction 3 uses rows 4
     * and 5, direction 2 uses rows 6 and 7, so the table needs eight rows.
     */
    int[] getFrameByDirection(Mover mover, String name, int[][] positions, int step) {
        int direction = mover.direction;
        int blockedCount = mover.blockedCount;
        if (positions == null) {
            positions = this.getPositions(mover.width, mover);
        }
        int[] frame = null;
        switch (direction) {
            case 0: {
                if (step < 10) {
                    frame = positions[2];
                    break;
                }
                frame = positions[3];
                break;
            }
            case 1: {
                if (step < 10) {
                    frame = positions[0];
                    break;
                }
                frame = positions[1];
                break;
            }
            case 2: {
                if (step < 10) {
                    frame = positions[6];
                    break;
                }
                frame = positions[7];
                break;
            }
            case 3: {
                if (step < 10) {
                    frame = positions[4];
                    break;
                }
                frame = positions[5];
                break;
            }
        }
        return frame;
    }
    /**
     * Twelve rows in blocks of three, one block per direction. Direction 1 uses rows 0 to 2 and
     * direction 0 rows 3 to 5. Direction 3 comes before direction 2: rows 6 to 8, then 9 to 11.
     */
    int[] getSpecialFrame(Sprite sprite, String name, int[][] positions) {
        int direction = ((Mover)sprite).direction;
        int blockedCount = ((Mover)sprite).blockedCount;
        if (positions == null) {
            positions = this.getPositions(sprite.width, sprite);
        }
        int[] frame = null;
        switch (direction) {
            case 0: {
                if (blockedCount == 0) {
                    frame = positions[3];
                    break;
                }
                // The first row of each block shows when blockedCount is 0. The other two
                // alternate every five counts after that.
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[4];
                    break;
                }
                frame = positions[5];
                break;
            }
            case 1: {
                if (blockedCount == 0) {
                    frame = positions[0];
                    break;
                }
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[1];
                    break;
                }
                frame = positions[2];
                break;
            }
            case 2: {
                if (blockedCount == 0) {
                    frame = positions[9];
                    break;
                }
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[10];
                    break;
                }
                frame = positions[11];
                break;
            }
            case 3: {
                if (blockedCount == 0) {
                    frame = positions[6];
                    break;
                }
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[7];
                    break;
                }
                frame = positions[8];
                break;
            }
        }
        return frame;
    }

	Image imageBn = (Image) null;

	// Four-frame fight cycle per facing, stepped by the sprite's timer.
	int[] getKingFightFrame(Sprite sprite) {
		int[] frame = null;
		int i = ((Mover) sprite).direction;
		int j = ((Mover) sprite).tickCounter;
		if (this.kingFightFrames == null)
			this.kingFightFrames = loadPositions("/kingfight.pos");
		switch (i) {
		case 0:
			frame = this.kingFightFrames[4 + ((SearchEnemy) sprite).timer / 3 % 4];
			break;
		case 1:
			frame = this.kingFightFrames[0 + ((SearchEnemy) sprite).timer / 3 % 4];
			break;
		case 2:
			frame = this.kingFightFrames[8 + ((SearchEnemy) sprite).timer / 3 % 4];
			break;
		case 3:
			frame = this.kingFightFrames[8 + ((SearchEnemy) sprite).timer / 3 % 4];
		}
		return frame;
	}

	int[] getMainManAttackFrame(Sprite sprite) {
		int[] frame = null;
		int i = ((Mover) sprite).direction;
		int j = ((Mover) sprite).blockedCount;
		if (this.mainManAttackFrames == null)
			this.mainManAttackFrames = loadPositions("/mainmanattack.pos");
		// First frame of the swing for the first six ticks, then the second.
		int k = ((Actor) sprite).stateTimer < 6 ? 0 : 1;
		switch (i) {
		case 0:
			frame = this.mainManAttackFrames[2 + k];
			break;
		case 1:
			frame = this.mainManAttackFrames[0 + k];
			break;
		case 2:
			frame = this.mainManAttackFrames[6 + k];
			break;
		case 3:
			frame = this.mainManAttackFrames[4 + k];
		}
		return frame;
	}

	int[] getKingFrame(Sprite sprite, String name,
			int[][] positions) {
		int[] frame = null;
		int i = ((Mover) sprite).direction;
		int j = ((SearchEnemy) sprite).blockedCount;
		if (positions == null) {
			this.kingFrames = getPositions(sprite.width,
					sprite);
			positions = this.kingFrames;
		}
		switch (i) {
		case 0:
			if (j == 0)
				frame = positions[3];
			else if (j / 5 % 2 == 0)
				frame = positions[4];
			else
				frame = positions[5];
			break;
		case 1:
			if (j == 0)
				frame = positions[0];
			else if (j / 5 % 2 == 0)
				frame = positions[1];
			else
				frame = positions[2];
			break;
		case 2:
		case 3:
			if (j == 0)
				frame = positions[6];
			else if (j / 5 % 3 == 0)
				frame = positions[7];
			else if (j / 5 % 3 == 1)
				frame = positions[6];
			else if (j / 5 % 3 == 2)
				frame = positions[8];
			break;
		}
		return frame;
	}

	int[] getSoldierFrame(Sprite sprite, String name,
			int[][] positions) {
		int[] frame = null;
		int i = ((Mover) sprite).direction;
		int j = ((Mover) sprite).blockedCount;
		if (positions == null) {
			positions = getPositions(sprite.width, sprite);
		}
		switch (i) {
		case 0:
			if (j == 0)
				frame = positions[3];
			else if (j / 5 % 2 == 0)
				frame = positions[4];
			else
				frame = positions[5];
			break;
		case 1:
			if (j == 0)
				frame = positions[0];
			else if (j / 5 % 2 == 0)
				frame = positions[1];
			else
				frame = positions[2];
			break;
		case 2:
			if (j == 0)
				frame = positions[9];
			else if (j / 5 % 3 == 0)
				frame = positions[10];
			else if (j / 5 % 3 == 1)
				frame = positions[9];
			else if (j / 5 % 3 == 2)
				frame = positions[11];
			break;
		case 3:
			if (j == 0)
				frame = positions[6];
			else if (j / 5 % 3 == 0)
				frame = positions[7];
			else if (j / 5 % 3 == 1)
				frame = positions[6];
			else if (j / 5 % 3 == 2)
				frame = positions[8];
			break;
		}
		return frame;
	}

	int[] getFrameRegion(int type, Sprite sprite) {
		int[] frame = null;
		switch (type) {
		case 0:
			frame = null;
			break;
		case 1:
			if (sprite != null) {
				switch (((Mover) sprite).state) {
				case 5:
					frame = getMainManAttackFrame(sprite);
					break;
				default:
					frame = getSoldierFrame(sprite,
							"/mainman.pos", this.mainManPositions);
					break;
				}
			} else
				frame = getSoldierFrame(sprite,
						"/mainman.pos", this.mainManPositions);
			break;
		case 2:
			frame = getHurtFrame(sprite, "/mainwoman.pos",
					this.frameTable01);
			break;
		case 3:
			frame = getHurtFrame(sprite, "/npc1.pos", this.frameTable02);
			break;
		case 4:
			frame = getHurtFrame(sprite, "/npc2.pos", this.frameTable03);
			break;
		case 5:
			frame = getHurtFrame(sprite, "/npc2.pos", this.frameTable04);
			break;
		case 6:
			frame = getHurtFrame(sprite, "/npc4.pos", this.frameTable05);
			break;
		case 7:
			frame = getHurtFrame(sprite, "/npc4.pos", this.frameTable06);
			break;
		case 8:
			frame = getHurtFrame(sprite, "/npc6.pos", this.frameTable07);
			break;
		case 10:
			frame = getHurtFrame(sprite, "/dog.pos", this.dogPositions);
			break;
		case 50:
			if (sprite != null) {
				switch (((Mover) sprite).state) {
				case 5:
					frame = getFrameByDirection((ReadyState) sprite,
							"/soldierfight.pos", this.soldierFightFrames,
							((ReadyState) sprite).timer);
					break;
				default:
					frame = getSpecialFrame(sprite, "/soldier.pos",
							this.soldierFrames);
					break;
				}
			} else
				frame = getSpecialFrame(sprite, "/soldier.pos",
						this.soldierFrames);
			break;
		case 51:
			if (sprite != null) {
				switch (((Mover) sprite).state) {
				case 5:
					frame = getFrameByDirection((Mover) sprite,
							"/sworderfight.pos", this.sworderFightFrames,
							((ChaseEnemy) sprite).timer);
					break;
				default:
					frame = getSoldierFrame(sprite,
							"/sworder.pos", this.sworderFrames);
					break;
				}
			} else
				frame = getSpecialFrame(sprite, "/sworder.pos",
						this.sworderFrames);
			break;
		case 52:
			if (sprite != null) {
				switch (((Mover) sprite).state) {
				case 5:
					frame = getDirectionalFrame((Mover) sprite,
							"/magicfight.pos", this.magicFightFrames,
							((Enemy) sprite).tickCounter);
					break;
				default:
					frame = getHurtFrame(sprite, "/npc2.pos",
							this.frameTable13);
					break;
				}
			} else
				frame = getHurtFrame(sprite, "/npc2.pos", this.frameTable13);
			break;
		case 53:
			frame = pickAlternateFrame(sprite, "/mushroom.pos",
					this.mushroomFrames);
			break;
		case 54:
			frame = pickAlternateFrame(sprite, "/monster.pos",
					this.monsterFrames);
			break;
		case 55:
			frame = pickAlternateFrame(sprite, "/ball.pos",
					this.ballPositions);
			break;
		case 56:
			frame = pickAlternateFrame(sprite, "/fire.pos",
					this.firePositions);
			break;
		case 57:
			frame = pickAlternateFrame(sprite, "/bigball.pos",
					this.bigBallPositions);
			break;
		case 58:
			frame = getAttackFrame(sprite, "/evil.pos",
					this.evilPositions);
			break;
		case 59:
			frame = getFrameForState(sprite, "/faery.pos",
					this.faeryPositions);
			break;
		case 60:
			if (sprite != null) {
				switch (((Mover) sprite).state) {
				case 5:
					frame = getKingFightFrame(sprite);
					break;
				default:
					frame = getKingFrame(sprite,
							"/king.pos", this.kingFrames);
					break;
				}
			} else
				frame = getKingFrame(sprite, "/king.pos",
						this.kingFrames);
			break;
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
		case 107:
		case 109:
			if (sprite != null)
				frame = ((SpriteAnimation) sprite).currentFrames();
			break;
		case 105:
			if (sprite != null)
				frame = ((IdleSprite) sprite).getFrameIndices();
			break;
		case 106:
			if (sprite != null)
				frame = ((AnimatedEnemy) sprite).selectFrames();
			break;
		case 108:
			if (sprite != null)
				frame = ((WalkSprite) sprite).getFrameIndices();
		}
		return frame;
	}

	// Scrolling two-colour checkerboard background.
	void drawCheckerboard(Graphics g) {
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
				g.setColor(i4);
				g.fillRect(i2 + i5 * i, i2 + i3 * j, i, j);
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
			this.mainManAttackFrames = ((int[][]) null);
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
			this.soldierFrames = ((int[][]) null);
			this.frameImage09 = ((Image) null);
			this.soldierFightFrames = ((int[][]) null);
			break;
		case 51:
			this.frameImage10 = ((Image) null);
			this.sworderFrames = ((int[][]) null);
			this.frameImage11 = ((Image) null);
			this.sworderFightFrames = ((int[][]) null);
			break;
		case 52:
			this.frameImage12 = ((Image) null);
			this.frameImage13 = ((Image) null);
			this.frameTable13 = ((int[][]) null);
			this.magicFightFrames = ((int[][]) null);
			break;
		case 53:
			this.frameImage14 = ((Image) null);
			this.mushroomFrames = ((int[][]) null);
			break;
		case 54:
			this.frameImage15 = ((Image) null);
			this.monsterFrames = ((int[][]) null);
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
			this.kingFrames = ((int[][]) null);
			this.frameImage20 = ((Image) null);
			this.kingFightFrames = ((int[][]) null);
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
	void initClouds(int x, int y, int width, int height) {
		this.sprites2 = new Vector();
		int i = height / 10;
		for (int j = 1; j < i; j++) {
			int[] cloud = new int[6];
			cloud[0] = (x + GameMidlet.nextRandom(this.random,
					width));
			cloud[1] = (j * 10 + y);
			cloud[2] = (GameMidlet.nextRandom(this.random, 20) + 10);
			cloud[3] = (2 + GameMidlet.nextRandom(this.random, 2));
			cloud[4] = (10 + GameMidlet.nextRandom(this.random, 10));
			cloud[5] = GameMidlet.nextRandom(this.random, 2);
			this.sprites2.addElement(cloud);
		}
	}

	void updateClouds() {
		int i = this.sprites2.size();
		for (int j = 0; j < i; j++) {
			int[] cloud = (int[]) this.sprites2.elementAt(j);
			cloud[0] -= cloud[4];
			if (cloud[0] + cloud[2] < 0) {
				cloud[0] = canvas.getWidth();
				cloud[2] = (GameMidlet.nextRandom(this.random, 20) + 10);
				cloud[3] = (2 + GameMidlet.nextRandom(this.random, 2));
				cloud[4] = (10 + GameMidlet.nextRandom(this.random, 10));
				cloud[5] = GameMidlet.nextRandom(this.random, 2);
			}
		}
	}

	static void drawScrollArrows(Graphics g,
			boolean left, boolean right) {
		if (left)
			GameMidlet.drawTiled(g, buttonsImage, 0,
					canvas.getHeight() - 8, 10, 8, 1);
		if (right)
			GameMidlet.drawTiled(g, buttonsImage,
					canvas.getWidth() - 10, canvas.getHeight() - 8, 10, 8, 0);
		if (state == 2)
			GameMidlet.drawTiled(g, buttonsImage,
					canvas.getWidth() - 10 - frameCounter / 3 % 2 * 2,
					canvas.getHeight() - 8, 10, 8, 2);
	}

	void drawLoadingScreen(Graphics g) {
		int i = g.getColor();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		int j = 30;
		int k = canvas.getWidth() - 6;
		drawFramedBox(g, 3,
				(canvas.getHeight() - j >> 1) - 30, k, j, 100, 0, 0, 250, -1,
				-1, 5, 2, true);
		int l = canvas.getWidth() - 20;
		int i1 = 10;
		int i2 = 10;
		int i3 = (canvas.getHeight() - i2 >> 1) - 30;
		drawPanel(g, i1, i3, l, i2, 0);
		g.setColor(255, 255, 0);
		// Progress bar filled in proportion to moveCounter / moveDelay.
		g.fillRect(i1 + 3, i3 + 3, (int) ((long) ((l - 6) * 100) * this.moveCounter / this.moveDelay / 100L), i2 - 4);
		g.setColor(i);
	}

	void drawPanel(Graphics g, int x, int y,
			int width, int height, int color) {
		int i = g.getColor();
		g.setColor(0, 0, 0);
		g.drawRect(x, y, width, height);
		g.setColor(0xFFFFFF);
		g.drawRect(++x, ++y, width -= 2, height -= 2);
		g.setColor(color);
		g.fillRect(++x, ++y, --width, --height);
		g.setColor(i);
	}

	void showProgress(int step, boolean done) {
		if (state != 15)
			beginFade();
		this.moveCounter += step;
		if (done)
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

	int distanceOutsideX(int x1, int y1, int x2,
			int y2) {
		int i = 0;
		if ((x1 < x2) || (x1 > x2))
			i += Math.abs(x1 - x2);
		return i;
	}

	int distanceOutsideY(int x1, int y1, int x2,
			int y2) {
		int i = 0;
		if ((y1 < y2) || (y1 > y2))
			i += Math.abs(y1 - y2);
		return i;
	}

	boolean isInRange(int range, int x1, int y1,
			int x2, int y2) {
		return (distanceOutsideX(x1, y1, x2, y2) <= range)
				&& (distanceOutsideY(x1, y1, x2, y2) <= range);
	}

	void onIdle(int paramInt) {
	}

	String getPlaceName(int place) {
		String str = "";
		switch (place) {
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

	void showConfirm(String message) {
		setFadeColor(200, 0, 0);
		lastCommand2 = state;
		state = 8;
		labels = ((String[]) null);
		this.actionLocked = false;
		currentMessage = message;
	}

	Vector getItemList(int code) {
		switch (code) {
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

	boolean hasEntryWithId(Vector list, int id) {
		if (list == null)
			return false;
		int i = list.size();
		for (int j = 0; j < i; j++)
			if (((ActorUtil) list.elementAt(j)).col == id)
				return true;
		return false;
	}

	void switchScene(int sceneId) {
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
		this.sprites = addObject(this.sprites, this.hero);
		this.actionQueue.removeAllElements();
		this.messageLog.removeAllElements();
		loadRoleScript(sceneId);
		loadEventScript(sceneId);
	}

    int killCount = 0;
    static int textColor = 0xffffff;

    void updateQuest(TableEntry quest, boolean reachDest, boolean hasItemGoal,
            boolean reachSpecialDest) {
        if (quest.active || quest.dead) {
            return;
        }
        // Each quest index has its own completion rule. Once a quest is active or dead, later
        // calls leave it untouched.
        if (quest.index == 0) {
            if (reachSpecialDest && hero.level >= 5) {
                quest.active = true;
            }
        } else if (quest.index == 1) {
            // The kill tally is shared in killCount and resets to zero when it reaches 30.
            if (currentSceneId == 19 && reachDest) {
                this.killCount++;
                if (this.killCount >= 30) {
                    quest.active = true;
                    this.killCount = 0;
                    queueText("干得差不多了，可以回去通知贝恩叔叔了！");
                } else {
                    queueText("消灭敌人，还剩下" + (30 - this.killCount) + "只需要消灭");
                }
            }
        } else if (quest.index == 2) {
            if (currentSceneId == 18 && reachDest && isFieldClear()) {
                quest.active = true;
                switchScene(18);
            }
        } else if (quest.index == 3) {
            if (currentSceneId == 20 && reachDest && isFieldClear()) {
                quest.active = true;
                switchScene(20);
            }
        } else if (quest.index == 5) {
            if (currentSceneId == 7 && reachDest && isFieldClear()) {
                quest.active = true;
                switchScene(7);
            }
        } else if (quest.index == 6) {
            // Herbs (type 501) count only in scenes 17 and 26, and only when the item goal is
            // signalled.
            if (currentSceneId == 17 || currentSceneId == 26) {
                if (hasItemGoal) {
                    int count = countByType(501, this.inventory);
                    if (count >= 30) {
                        quest.active = true;
                        count = 0;
                        queueText("收集了30个了，回去救人！");
                    } else {
                        queueText("还需要 " + (30 - count) + " 个药草");
                    }
                }
            }
        } else if (quest.index == 7) {
            if (currentSceneId == 4 && reachDest && isFieldClear()) {
                quest.active = true;
                switchScene(4);
            }
        } else if (quest.index == 100) {
            if (hasItemGoal && hasEntryWithId(this.inventory, 500)) {
                quest.active = true;
                queueText("找到了戒指，回去给阿东");
            }
        } else if (quest.index == 101) {
            if (hasItemGoal && currentSceneId == 1) {
                int count = countByType(502, this.inventory);
                if (count >= 20) {
                    quest.active = true;
                    count = 0;
                    queueText("收集了20个了，回去交差！");
                } else {
                    queueText("还需要 " + (20 - count) + " 个蝙蝠翅膀");
                }
            }
        } else if (quest.index == 102 && hasItemGoal && currentSceneId == 12) {
            int count = countByType(503, this.inventory);
            if (count >= 20) {
                quest.active = true;
                count = 0;
                queueText("收集了20个了，回去交差！");
            } else {
                queueText("还需要 " + (20 - count) + " 个蘑菇花");
            }
        }
    }

    // True when no living enemy (group 3 and up) is left on the field.
    boolean isFieldClear() {
        boolean clear = true;
        if (this.sprites == null) {
            return true;
        }
        for (int i = 0; i < this.sprites.length; i++) {
            Mover s = (Mover) this.sprites[i];
            if (s.group >= 3) {
                if (s.state != 7) {
                    if (s.state != 6) {
                        return false;
                    }
                }
            }
        }
        return clear;
    }

    /**
     * activeQuests is searched before events, so an index found in both returns the activeQuests
     * entry.
     */
    TableEntry findQuest(int questIndex) {
        TableEntry quest;
        int count = this.activeQuests.size();
        for (int i = 0; i < count; i++) {
            quest = (TableEntry) this.activeQuests.elementAt(i);
            if (quest.index == questIndex) {
                return quest;
            }
            quest = null;
        }
        count = this.events.size();
        for (int i = 0; i < count; i++) {
            quest = (TableEntry) this.events.elementAt(i);
            if (quest.index == questIndex) {
                return quest;
            }
            quest = null;
        }
        return null;
    }

    /**
     * Only entries that are not yet active are passed to updateQuest.
     */
    void updateQuests(boolean reachDest, boolean hasItemGoal, boolean reachSpecialDest) {
        int count = this.activeQuests.size();
        for (int i = 0; i < count; i++) {
            TableEntry quest = (TableEntry) this.activeQuests.elementAt(i);
            if (!quest.active) {
                updateQuest(quest, reachDest, hasItemGoal, reachSpecialDest);
                quest = null;
            }
        }
        count = this.events.size();
        for (int i = 0; i < count; i++) {
            TableEntry event = (TableEntry) this.events.elementAt(i);
            if (!event.active) {
                updateQuest(event, reachDest, hasItemGoal, reachSpecialDest);
                event = null;
            }
        }
    }

    /**
     * Example: maxHealth 200, originX 30, originY 20 gives (20 + 30 + 20) / 10 = 7, or 14 in debug mode.
     */
    int calcAttackPower(Actor actor) {
        int result = ((actor.maxHealth / 10) + actor.originX + actor.originY) / 10;
        if (debugMode) {
            result *= 2;
        }
        return result;
    }

    // Draws text containing three-character colour tags such as <y>, <r> and </>.
    static void drawRichText(Graphics g, String text, int left, int top) {
        int oldColor = g.getColor();
        g.setColor(textColor);
        int index = text.indexOf("<", 0);
        if (index == -1) {
            g.drawString(text, left, top, 0);
        } else {
            Vector parts = new Vector();
            int offset = 0;
            String prefix = "";
            // Each pass moves any plain text before the next "<" into parts, then the
            // three-character tag, and cuts both off the front of text.
            while (index != -1) {
                String part = text.substring(0, index);
                if (part != null) {
                    if (!part.equals("")) {
                        parts.addElement(part);
                        text = text.substring(index, text.length());
                    }
                }
                part = text.substring(0, 3);
                parts.addElement(part);
                text = text.substring(3, text.length());
                index = text.indexOf("<", 0);
            }
            if (text != null) {
                if (!text.equals("")) {
                    parts.addElement(text);
                }
            }
            int size = parts.size();
            int x = left;
            for (int i = 0; i < size; i++) {
                String part = (String) parts.elementAt(i);
                if (part.indexOf("<") != -1) {
                    applyColorTag(g, part);
                } else {
                    g.drawString(part, x, top, 0);
                    // Plain segments are laid end to end on one line, and each one moves x right
                    // by its own width.
                    x += GameCanvas.font.stringWidth(part);
                }
            }
            parts = null;
        }
        g.setColor(oldColor);
    }

    /**
     * Updates textColor as well as the Graphics colour, so the tag's colour lasts beyond this
     * call. Unknown tags change nothing.
     */
    static void applyColorTag(Graphics g, String tag) {
        if (tag.equals("<y>")) {
            textColor = 0xffff00;
            g.setColor(255, 255, 0);
        } else if (tag.equals("<b>")) {
            textColor = 0xff;
            g.setColor(0, 0, 255);
        } else if (tag.equals("<r>")) {
            textColor = 0xff0000;
            g.setColor(255, 0, 0);
        } else if (tag.equals("<g>")) {
            textColor = 0xff00;
            g.setColor(0, 255, 0);
        } else if (tag.equals("</>")) {
            textColor = 0xffffff;
            g.setColor(255, 255, 255);
        }
    }

    /**
     * row acts as remaining durability. A timed item is removed from its list when row reaches
     * zero and the method returns true. Any other item is unequipped and the method returns false.
     */
    boolean tickEffect(ActorUtil item) {
        item.row--;
        if (ActorUtil.isTimed(item.col, this)) {
            if (item.row <= 0) {
                getItemList(ActorUtil.getCategory(item.col, this)).removeElement(item);
                queueText(ActorUtil.getName(item.col, this) + "已经消失");
                return true;
            }
        } else if (item.row <= 0) {
            ItemScreen.unequipItem(item, this.hero, this);
            queueText(ActorUtil.getName(item.col, this) + "已经损坏");
            return false;
        }
        return false;
    }

    /**
     * row is spent only on every fifth call, and only while pixelSize / 5 is below row. Example:
     * with row 8, pixelSize reaching 40 gives 8, which does not spend row, while reaching 35 gives
     * 7 and drops row to 7.
     */
    void countdownEffect(ActorUtil item) {
        item.pixelSize--;
        if (item.pixelSize % 5 == 0 && item.pixelSize / 5 < item.row) {
            tickEffect(item);
        }
    }

    /**
     * While hitTimer is positive the player takes no damage and no equipment wears.
     */
    void damagePlayer(int damage, MagicPlayer player) {
        if (player.hitTimer > 0) {
            return;
        }
        player.health -= damage;
        // Each equipped slot loses durability on every hit that lands.
        if (player.itemSlot2 != null) {
            countdownEffect(player.itemSlot2);
        }
        if (player.itemSlot6 != null) {
            countdownEffect(player.itemSlot6);
        }
        if (player.itemSlot4 != null) {
            countdownEffect(player.itemSlot4);
        }
        if (player.itemSlot3 != null) {
            countdownEffect(player.itemSlot3);
        }
        if (player.itemSlot5 != null) {
            countdownEffect(player.itemSlot5);
        }
        // Health at or below zero opens the revive offer instead of the hit reaction.
        if (player.health <= 0) {
            ShopActions.offerRevive(this);
        } else {
            this.hero.startHit(0);
        }
    }

    void monsterAttack(Actor attacker, MagicPlayer player) {
        if (player.hitTimer > 0) {
            return;
        }
        // Example: attacker originX 30 against player originY 8 gives 10 - 8 = 2, which the floor raises to 6.
        int damage = attacker.originX / 3 - player.originY;
        if (damage < 6) {
            damage = 6;
        }
        damagePlayer(damage, player);
    }

    /**
     * Wears the slot 1 item once per call, whatever the damage turns out to be.
     */
    int calcMonsterDamage(MagicPlayer attacker, Actor target) {
        if (attacker.itemSlot1 != null) {
            countdownEffect(attacker.itemSlot1);
        }
        // Base damage is originX (attack) times 8 plus originX times a random roll, and the chosen spell
        // then adds originX times that spell's level.
        int damage = (attacker.originX * 8) + (attacker.originX * GameMidlet.nextRandom(random, 4));
        switch (attacker.spellIndex) {
            case 0:
                damage += attacker.originX * attacker.fireLevel;
                break;
            case 1:
                damage += attacker.originX * attacker.iceLevel;
                break;
            case 2:
                damage += attacker.originX * attacker.thunderLevel;
                break;
        }
        // The target's originY (defence) is subtracted, and the result never drops below 10.
        damage -= target.originY;
        if (damage < 10) {
            damage = 10;
        }
        return damage;
    }

    /**
     * Only sprites overlapping the visible screen are hit. The screen is found from the camera
     * plus half the gap between the map view size and the canvas size.
     */
    void damageNearbyEntities(int damage, boolean dazed, boolean stun) {
        // Example: 8 cells × 16 = 128 wide on a 176-wide canvas gives an xAdjust of -24.
        int xAdjust = ((mapCellsX * tileWidth) - canvas.getWidth()) / 2;
        int yAdjust = ((mapCellsY * tileHeight) - canvas.getHeight()) / 2;
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; i++) {
                Sprite sprite = this.sprites[i];
                int spriteLeft = sprite.posX;
                int spriteTop = sprite.posY;
                int[] box = getFrameRegion(sprite.width, sprite);
                if (spriteLeft + box[2] > this.cameraX + xAdjust) {
                    if (spriteLeft < instance.cameraX + xAdjust + canvas.getWidth()) {
                        if (spriteTop + box[3] > instance.cameraY + yAdjust) {
                            if (spriteTop < instance.cameraY + yAdjust + canvas.getHeight()) {
                                int screenLeft = 0;
                                int screenTop = 0;
                                // Only groups 3 to 7 take damage, and never while in state 6, 7 or
                                // 9.
                                if (sprite.group >= 3 && sprite.group <= 7 && ((Mover) sprite).state != 6 && ((Mover) sprite).state != 7 && ((Mover) sprite).state != 6 && ((Mover) sprite).state != 9) {
                                    updateUnit((Actor) sprite, damage);
                                    if (dazed) {
                                        ((Actor) sprite).startDaze(200);
                                    }
                                    if (stun) {
                                        ((Actor) sprite).startStun(200);
                                    }
                                }
                                sprite = null;
                                box = null;
                            }
                        }
                    }
                }
            }
        }
    }

    void drawDialog(Graphics g, String[] lines, int dialogX, int dialogY, int width, int height, int targetId) {
        // The text lines start 30 pixels in from the left edge to leave room for the cursor.
        drawFramedBox(g, dialogX, dialogY, width, height, 0, 0, 100, -1, -1, 255, 5, 3, true);
        int oldColor = g.getColor();
        g.setColor(255, 255, 255);
        int lineHeight = GameCanvas.font.getHeight();
        // Lines are spaced one font height apart, and targetId uses the same spacing to place the
        // cursor.
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], dialogX + 30, (dialogY + 5) + (i * lineHeight), 0);
        }
        // The cursor shifts two pixels back and forth to blink beside the selected line.
        g.drawImage(cursorImage2, (dialogX + 5) + ((frameCounter / 6) % 2 * 2), (dialogY + 5) + (targetId * lineHeight), 0);
        g.setColor(oldColor);
    }
}
