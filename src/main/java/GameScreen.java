import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameScreen implements Drawable {

  /**
   * Lazily creates the single shared screen. The canvas passed on the first call is kept, and
   * later arguments are ignored once an instance exists.
   */
  public static GameScreen getInstance(GameCanvas paramCanvas) {
    if (instance == null)
      instance = new GameScreen(paramCanvas);
    return instance;
  }

  /**
   * The canvas goes into a static field, so every instance built here shares and overwrites the
   * same canvas.
   */
  public GameScreen(GameCanvas paramCanvas) {
    canvas = paramCanvas;
  }

  public void onInit() {
  }

  static GameScreen instance = null;
  static GameCanvas canvas = null;
  static SoundPlayer soundPlayer = null;
  static boolean soundEnabled = false;
  static boolean firstLaunch = true;
  static int frameCounter2 = 0;
  int frameCount = 0;
  long coins = 0;
  byte[][] baseTiles = null;
  byte[][] tileFlags = null;
  int mapCols = 0;
  int mapRows = 0;
  byte[] mapBuffer = null;
  Image bannerImage = null;
  Image frontImage = null;
  Image backImage = null;
  static int tileWidth = 16;
  static int tileHeight = 16;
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
  boolean dirty = false;
  static String[] hintLabels = null;
  int messageOffset = 999;
  boolean confirmPending = false;
  int clearCounter = 0;
  int scrollStep = 0;
  int moveDelay = 0;
  int moveCounter = 0;
  boolean firstFrame = true;
  int cameraTileX = 16;
  int cameraTileY = 16;
  static Random random = new Random();
  int viewCols = 10;
  int viewRows = 11;
  static int mapCellsX = 8;
  static int mapCellsY = 9;
  int mapOffsetX = 0;
  int mapOffsetY = 0;
  int offsetX = 0;
  int offsetY = 0;
  static int frameCounter = 0;
  int cursorX = 10;
  int cursorY = 10;
  int minScrollX;
  int minScrollY;
  int colShift;
  int counter;
  int scrollOffsetX = 0;
  int scrollOffsetY = 0;
  int destX = 0;
  int destY = 0;
  int walkFrame = 0;
  int animFrames = 6;
  int keyHeldTicks = 0;
  int keyRepeat = 0;
  int pixelOffset;
  int sceneHeight;
  int fadeLevel = 0;
  static int state = 0;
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
  Image cornerImage = null;
  Image iconImage = null;
  static Image cursorImage2 = null;
  Image iconD = null;
  static Image imageLrArrow = null;
  Image imageEmotion = null;
  Image digitsImage = null;
  Image imageMoney = null;
  static Image buttonsImage = null;
  Image imageState = null;
  Image cursorImage3 = null;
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
  Image dustImage = null;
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
  MagicPlayer magicPlayer = null;
  Image imageByte = null;
  int mainManPositions[][] = (int[][]) null;
  Image cursorImage = null;
  int lastPath[][] = (int[][]) null;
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
  int blockedCells[][] = (int[][]) null;
  Image frameImage09 = null;
  int frameTable10[][] = (int[][]) null;
  Image frameImage10 = null;
  int tileMap[][] = (int[][]) null;
  Image frameImage11 = null;
  int frameTable12[][] = (int[][]) null;
  Image frameImage12 = null;
  int frameTable13[][] = (int[][]) null;
  Image frameImage13 = null;
  int frameTable14[][] = (int[][]) null;
  Image frameImage14 = null;
  int frameTable15[][] = (int[][]) null;
  Image frameImage15 = null;
  int frameTable16[][] = (int[][]) null;
  Image ballImage = null;
  int ballPositions[][] = (int[][]) null;
  Image evilImage = null;
  int evilPositions[][] = (int[][]) null;
  Image faeryImage = null;
  int faeryPositions[][] = (int[][]) null;
  Image frameImage19 = null;
  int frameTable20[][] = (int[][]) null;
  Image frameImage20 = null;
  int collisionMap[][] = (int[][]) null;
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
  static int selectedTab = 0;
  static int drawMode = 0;
  static int selectedPage = 0;
  String currentMapName = "";
  int currentSceneId = 0;
  Vector activeQuests = new Vector();
  Vector events = new Vector();
  Vector flagList = new Vector();
  Vector consoleLog = new Vector();
  Vector cancelledIds = new Vector();
  Vector sprites2 = null;
  Vector beeItems = null;
  String[] menuItems = null;
  int argIndex = 0;
  int animFrame = 0;
  int selectedIndex = -1;
  ShopPanel shopPanel = null;
  Vector hotspots = new Vector();
  int cloudIndex = -1;
  int introRounds = 0;
  ItemScreen itemScreen = null;
  MapScreen mapScreen = null;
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
   * The id returned by pickRole replaces the requested one before the owner lookup, so the owner
   * always matches the role actually created.
   */
  ActorUtil spawnRole(int paramInt1, int paramInt2) {
    paramInt1 = ActorUtil.pickRole(paramInt1, paramInt2, random, this);
    ActorUtil actor = new ActorUtil(this, paramInt1, ActorUtil.ownerOf(paramInt1, this));
    return actor;
  }

  static void loadArrowImages() {
    bannerImage2 = GameMidlet.loadImage(bannerImage2, "/updown.png");
    imageLrArrow = GameMidlet.loadImage(imageLrArrow, "/lrarrow.png");
    arrowImage = GameMidlet.loadImage(arrowImage, "/upArrow.png");
    imageDownArrow = GameMidlet.loadImage(imageDownArrow, "/downArrow.png");
  }

  void loadImages() {
    loadImages2();
    cornerImage = GameMidlet.loadImage(cornerImage, "/keypress.png");
    iconImage = GameMidlet.loadImage(iconImage, "/bhead.png");
    imageEmotion = GameMidlet.loadImage(imageEmotion, "/emotion.png");
    digitsImage = GameMidlet.loadImage(digitsImage, "/lchars.png");
    imageMoney = GameMidlet.loadImage(imageMoney, "/money.png");
    imageState = GameMidlet.loadImage(imageState, "/state.png");
    cursorImage3 = GameMidlet.loadImage(cursorImage3, "/power.png");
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
    // Uses loadMap, which rebuilds the sprite array with magicPlayer as its first entry, so
    // magicPlayer must already exist here.
    loadMap(currentSceneId, this.cursorX, this.cursorY, this.magicPlayer.facing);
    this.magicPlayer.posX = this.cursorX;
    this.magicPlayer.posY = this.cursorY;
    clampCamera();
    queueText(currentMapName);
  }

  /**
   * The player has to be created before loadMap, because loadMap inserts magicPlayer into the
   * fresh sprite array and sets its facing.
   */
  public void startNewGame() {
    lastCommand = -99;
    magicPlayer = new MagicPlayer(this, cursorX, cursorY, 0, 4, 1, 1, 100, 50, 50, 2);
    magicPlayer.initStats();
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
    magicPlayer.posX = cursorX;
    magicPlayer.posY = cursorY;
    clampCamera();
    queueText( currentMapName);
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
  void loadMap(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    this.frontImage = null;
    this.backImage = null;
    this.bannerImage = null;
    this.baseTiles = (byte[][]) null;
    this.firstFrame = true;
    currentSceneId = paramInt1;
    clearMaps();

    // The message state is reset only when an event list exists. A scene without one keeps the
    // current values.
    if(eventList!= null) {
      eventList.removeAllElements();
      currentText = null;
      eventList = null;
      currentText = null;
      hintLabels = null;
      dirty = false;
      messageOffset = 999;
    }
    // Seven progress steps are reported in total, and only the last one passes true.
    showProgress(5, false);
    if (hotspots == null) {
      hotspots = new Vector();
    } else {
      hotspots.removeAllElements();
    }
    sprites = null;
    System.gc();
    // The sprite array restarts with the player as its only entry, and the scripts then add to it.
    sprites = addSprite(sprites, magicPlayer);
    showProgress(5, false);
    this.actionQueue.removeAllElements();
    showProgress(5, false);
    // The role script is parsed before the event script, and both are parsed before the map data
    // is loaded.
    loadRoleScript(paramInt1);
    showProgress(5, false);
    loadEventScript(paramInt1);
    showProgress(5, false);
    // Scene 10, for example, reads /script/map10.dat.
    loadMapData("/script/map" + paramInt1 + ".dat", paramInt1, paramInt2, paramInt3);
    showProgress(5, false);
    this.messageLog.removeAllElements();
    showProgress(5, true);
    // Facing is applied after the map load, so it is not overwritten by anything the scripts set.
    magicPlayer.facing = paramInt4;
    playSceneMusic();
  }

  void loadEventScript(int paramInt) {
    String str = readText("/script/scene" + paramInt + "Event.txt");
    parseScript(str);
    str = null;
  }

  void loadRoleScript(int paramInt) {
    String str = readText("/script/scene" + paramInt + "Role.txt");
    parseScript(str);
    str = null;
  }

  /**
   * Wraps the given dialogs into one Vector and appends it to paramVector as a single group. The
   * lone dialog is used only when no array is given.
   */
  void addActionGroup(Dialog paramDialog1, Dialog[] paramArray, Vector paramVector) {
    Vector<Dialog> vector = new Vector();
    if (paramDialog1 != null && paramArray == null) {
      vector.addElement(paramDialog1);
    } else {
      for (int b = 0; b < paramArray.length; b++)
        vector.addElement(paramArray[b]);
    }
    paramVector.addElement(vector);
    vector = null;
  }

  public void setStateCode(int paramInt) {
    this.lastCommand = paramInt;
  }

  /**
   * Handles keys while a selection menu is open. Every key is passed to resetInput afterwards.
   */
  void handleMenuKey(int paramInt) {
    switch (paramInt) {
      // With no selection screen this key pops the state. Otherwise the chosen item's sub-options
      // become the new event queue.
      case -7:
        if (currentScreen == null) {
          popState();
        } else {
          // The sub-options are read from the screen before the screen is released.
          Vector vector1 = (((SelectEvent) currentScreen).options.getSubOptions((((SelectEvent) currentScreen).items[argIndex])));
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
          Vector vector1 = (((SelectEvent) currentScreen).options.getSubOptions((((SelectEvent) currentScreen).items[argIndex])));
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
    resetInput(paramInt);
  }

  /**
   * Only key -7 has a release action. It sets animFrame to 105.
   */
  void handleMenuRelease(int paramInt) {
    switch (paramInt) {
      case -7:
        this.animFrame = 105;
    }
  }

  /**
   * Nothing happens while canHandleInput reports false.
   */
  void handleActionKey(int paramInt) {
    if (!canHandleInput())
      return;
    switch (paramInt) {
      case -7:
        // Both branches first restore the state saved in lastCommand2.
        state = lastCommand2;
        // Cancelling a pending confirmation also unlocks actions and sends the canvas to screen 82
        // with gameState 1.
        if (MessageBox.confirming) {
          MessageBox.confirming = false;
          actionLocked = false;
          canvas.gameState = 1;
          canvas.nextScreen = 82;
        }
        break;
      case -6:
      case -5:
      case 53:
        state = lastCommand2;
        actionLocked = true;
        // A waiting message box is served before a pending confirmation, and either one ends key
        // handling here.
        if (MessageBox.waiting) {
          MessageBox.proceed(this);
          return;
        }
        if (MessageBox.confirming) {
          MessageBox.confirm(this);
          return;
        }
        // Otherwise the key is routed to the panel that matches the restored state.
        switch (lastCommand2) {
          case 71:
            this.itemScreen.handleKey(paramInt);
            return;
          case 72:
            this.mapScreen.handleKey(paramInt);
            return;
          case 74:
          case 75:
          case 76:
            this.shopPanel.dispatchKey(paramInt);
            return;
          case 84:
            MessageBox.handleKey(paramInt, this);
            resetInput(0);
            return;
        }
        break;
    }
  }

  /**
   * Routes a key according to the global state. States 2 and 16 do not call resetInput here.
   */
  void handleInput(int paramInt) {
    switch (state) {
      case 2:
        handleKey(paramInt);
        break;
      case 3:
        checkDialogEnd(paramInt);
        resetInput(paramInt);
        break;
      case 8:
        handleActionKey(paramInt);
        resetInput(paramInt);
        break;
      case 12:
        handleMenuKey(paramInt);
        resetInput(paramInt);
        break;
      case 16:
        handleMenuRelease(paramInt);
        break;
      case 71:
        this.itemScreen.handleKey(paramInt);
        resetInput(paramInt);
        break;
      case 72:
        this.mapScreen.handleKey(paramInt);
        resetInput(paramInt);
        break;
      case 74:
      case 75:
      case 76:
        this.shopPanel.dispatchKey(paramInt);
        resetInput(paramInt);
        break;
      case 80:
        MenuScreen.handleKeyOptions(paramInt);
        resetInput(paramInt);
        break;
      case 84:
        MessageBox.handleKey(paramInt, this);
        resetInput(paramInt);
        break;
    }
  }

  /**
   * The first press only raises dialogSize to 5. After that, charTimer becomes 85 while the line
   * is still being revealed and 99 once all its characters are shown.
   */
  void checkDialogEnd(int paramInt) {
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
   * Moves the cursor left by paramInt pixels and scrolls the tile view when the cursor gets close
   * to its edge.
   */
  void scrollX(int paramInt) {
    this.cursorX -= paramInt;
    // A move past pixel 0 is undone completely rather than clamped.
    if (this.cursorX < 0) {
      this.cursorX += paramInt;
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
    int j = this.offsetX + paramInt;
    if (j > (this.canvas.getWidth() - mapCellsX * tileWidth) / 2) {
      int k = this.mapOffsetX - 1;
      if (k < 0)
        return;
      // After shifting the tile window one column, the offset drops by (viewCols - mapCellsX) / 2
      // tiles, which is (10 - 8) / 2 * 16 = 16 pixels.
      scrollLeft(k);
      this.offsetX = j - (viewCols - mapCellsX) / 2 * tileWidth;
    } else {
      this.offsetX = j;
    }
  }

  /**
   * This is the vertical counterpart of scrollX. Half the visible rows is 9 / 2 = 4, which is 64
   * pixels.
   */
  void scrollY(int paramInt) {
    this.cursorY -= paramInt;
    if (this.cursorY < 0) {
      this.cursorY += paramInt;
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
    int j = this.offsetY + paramInt;
    if (j > (this.canvas.getHeight() - mapCellsY * tileHeight) / 2) {
      int k = this.mapOffsetY - 1;
      if (k < 0)
        return;
      scrollUp(k);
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
  void moveRight(int paramInt) {
    this.cursorX += paramInt;
    if (this.cursorX > mapCols * tileWidth - tileWidth) {
      this.cursorX -= paramInt;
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
    int j = this.offsetX - paramInt;
    // The window shifts right only while mapOffsetX + viewCols still fits within mapCols.
    if (j + viewCols * tileWidth < this.canvas.getWidth() - (this.canvas.getWidth() - mapCellsX * tileWidth) / 2) {
      int k = this.mapOffsetX + 1;
      if (k + viewCols > mapCols)
        return;
      scrollRight(k);
      this.offsetX = j + tileWidth;
    } else if (this.cursorX > this.minScrollX) {
      this.offsetX = j;
    }
  }

  /**
   * Moves the cursor down. The edge clamp leaves rectHeight (24 pixels) of room at the bottom.
   */
  void moveDown(int paramInt) {
    this.cursorY += paramInt;
    if (this.cursorY > mapRows * tileHeight - tileHeight) {
      this.cursorY -= paramInt;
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
    int j = this.offsetY - paramInt;
    if (j + viewRows * tileHeight < this.canvas.getHeight() - (this.canvas.getHeight() - mapCellsY * tileHeight) / 2) {
      int k = this.mapOffsetY + 1;
      if (k + viewRows > mapRows)
        return;
      scrollDown(k);
      // A one-row shift moves the offset by (viewRows - mapCellsY) / 2 tiles, which is (11 - 9) /
      // 2 * 16 = 16 pixels.
      this.offsetY = j + (viewRows - mapCellsY) / 2 * tileHeight;
    } else if (this.cursorY > this.minScrollY) {
      this.offsetY = j;
    }
  }

  /**
   * Counts the elements whose row equals paramInt. Every element must be an ActorUtil. An empty
   * vector gives 0.
   */
  int countByType(int paramInt, Vector paramVector) {
    int b = 0;
    int i = paramVector.size();
    for (int b1 = 0; b1 < i; b1++) {
      if ((((ActorUtil) paramVector.elementAt(b1)).row) == paramInt)
        b++;
    }
    return b;
  }

  /**
   * Ids below 100 are looked up in activeQuests, and all others in events. Only the first entry
   * with a matching index decides the result, and an id that is not found gives false.
   */
  boolean hasFlag(int paramInt, boolean paramBoolean1, boolean paramBoolean2) {
    Vector vector = null;
    if (paramInt < 100) {
      vector = this.activeQuests;
    } else {
      vector = this.events;
    }
    int b = 0;
    for (int i = vector.size(); b < i; b++) {
      TableEntry flagEntry = (TableEntry) vector.elementAt(b);
      if (flagEntry.index == paramInt) {
        if (flagEntry.active == paramBoolean1 && flagEntry.dead == paramBoolean2)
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
  void spawnEnemy(Actor paramActor) {
    int i = paramActor.posX;
    int j = paramActor.posY;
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
      effect = createObject(ActorUtil.pickRole(k, 1, random, this), -1, i, j, 300, 0);
    }
    this.hotspots.addElement(effect);
    effect = null;
  }

  /**
   * Subtracts the damage. At zero or below, a drop is rolled against frameCount, experience is
   * granted, and the quests are updated. Otherwise a hit is shown.
   */
  void updateUnit(Actor paramActor, int paramInt) {
    paramActor.health -= paramInt;
    if (paramActor.health <= 0) {
      paramActor.resetAttack();
      if ((GameMidlet.nextRandom(random, 100) <= paramActor.frameCount))
        spawnEnemy(paramActor);
      int i = calcAttackPower(paramActor);
      this.magicPlayer.gainExp(i);
      updateQuests(true, false, false);
    } else {
      paramActor.startHit(paramInt);
    }
  }

  /**
   * A group value of 100 or more means the sprite is read as a Monster, and a lower value means it
   * is read as a Role. Any tile code in the list returns 1, and any other code returns 0.
   */
  int checkMoveBlocked(int paramInt1, int[][] paramArrayOfint, int paramInt2, Sprite paramSprite) {

    int i = 0;
    if (paramSprite.group >= 100) {
      i = ((Monster) paramSprite).direction;
    } else {
      i = ((Role) paramSprite).facing;
    }
    if (paramInt1 == 10 || paramInt1 == 11 || paramInt1 == 13 || paramInt1 == 22 ||
        paramInt1 == 23 || paramInt1 == 25 || paramInt1 == 33 || paramInt1 == 34 ||
        paramInt1 == 35 || paramInt1 == 37 || paramInt1 == 38 || paramInt1 == 39 ||
        paramInt1 == 43 || paramInt1 == 44 || paramInt1 == 46 || paramInt1 == 47 ||
        paramInt1 == 50 || paramInt1 == 51 || paramInt1 == 52 || paramInt1 == 54 ||
        paramInt1 == 55 || paramInt1 == 58 || paramInt1 == 59 || paramInt1 == 62 ||
        paramInt1 == 63 || paramInt1 == 64 || paramInt1 == 66 || paramInt1 == 67 ||
        paramInt1 == 68 || paramInt1 == 69 || paramInt1 == 57 || paramInt1 == 45)

      return 1;
    if (paramInt1 == 57 || paramInt1 == 45) {
      int m = paramArrayOfint[paramInt2][0];
      int n = paramArrayOfint[paramInt2][1];
      int i1 = m - 1;
      int i2 = m + 1;
      for (int b = 0; b < paramArrayOfint.length; b++) {
        if (paramArrayOfint[b][0] == i1 && paramArrayOfint[b][1] == n && i == 2)
          return 99;
        if (paramArrayOfint[b][0] == i1 && paramArrayOfint[b][1] == n && i == 3)
          return 99;
      }
    }
    return 0;
  }

  /**
   * Returns false for every code listed and true for everything else, including unknown codes.
   */
  boolean isFreeKey(int paramInt) {
    if (paramInt == 3 || paramInt == 7 || paramInt == 8 || paramInt == 9 || paramInt == 12 || paramInt == 13 ||
        paramInt == 14 || paramInt == 15 || paramInt == 16 || paramInt == 17 || paramInt == 18 || paramInt == 19 ||
        paramInt == 20 ||
        paramInt == 21 || paramInt == 22 || paramInt == 23 || paramInt == 24 || paramInt == 25 || paramInt == 26 ||
        paramInt == 27 || paramInt == 30 || paramInt == 33 || paramInt == 36 || paramInt == 39 || paramInt == 40 ||
        paramInt == 41)
      return false;
    return true;
  }

  /**
   * Returns false for every code listed and true for everything else.
   */
  boolean isWalkKey(int paramInt) {
    if (paramInt == 5 || paramInt == 6 || paramInt == 7 || paramInt == 13 || paramInt == 14 ||
        paramInt == 15 || paramInt == 21 || paramInt == 22 || paramInt == 23 || paramInt == 24 ||
        paramInt == 25 || paramInt == 29 || paramInt == 30 || paramInt == 31)
      return false;
    return true;
  }

  /**
   * Returns false for every code listed and true for everything else.
   */
  boolean isNavKey(int paramInt) {
    if (paramInt == 0 || paramInt == 1 || paramInt == 2 || paramInt == 3 || paramInt == 7 || paramInt == 10 ||
        paramInt == 14 || paramInt == 17 || paramInt == 21 || paramInt == 22 || paramInt == 23 || paramInt == 24 ||
        paramInt == 28 || paramInt == 29 || paramInt == 30 || paramInt == 31 || paramInt == 35 ||
        paramInt == 36 || paramInt == 37 || paramInt == 38 || paramInt == 42 || paramInt == 43 ||
        paramInt == 44 || paramInt == 45)
      return false;
    return true;
  }

  /**
   * This uses the same Monster or Role split as checkMoveBlocked. The listed tile codes return 1,
   * and any other code returns 0.
   */
  int checkFallBlocked(int paramInt1, int[][] paramArrayOfint, int paramInt2, Sprite paramSprite) {

    int i = 0;
    if (paramSprite.group >= 100) {
      i = ((Monster) paramSprite).direction;
    } else {
      i = ((Role) paramSprite).facing;
    }
    if (paramInt1 == 0 || paramInt1 == 1 || paramInt1 == 4 || paramInt1 == 5 ||
        paramInt1 == 8 || paramInt1 == 14 || paramInt1 == 15 || paramInt1 == 19 || paramInt1 == 20 ||
        paramInt1 == 21) {
      return 1;
    }
    if (paramInt1 == 20 || paramInt1 == 21) {
      int m = paramArrayOfint[paramInt2][0];
      int n = paramArrayOfint[paramInt2][1];
      int i1 = m - 1;
      int i2 = m + 1;
      for (int b = 0; b < paramArrayOfint.length; b++) {
        if (paramArrayOfint[b][0] == i1 && paramArrayOfint[b][1] == n && i == 2)
          return 99;
        if (paramArrayOfint[b][0] == i1 && paramArrayOfint[b][1] == n && i == 3)
          return 99;
      }
    }
    return 0;
  }

};
