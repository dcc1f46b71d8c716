/*
 * Full-screen canvas that owns the current scene and a thread running the frame loop: each pass
 * repaints, waits for the paint, runs processCommand, then sleeps out the rest of frameDelay
 * milliseconds. A command written to pendingCommand is applied once, swapping scenes through
 * showGame, showScreen or showDialog, before the current scene's update; key and visibility events
 * go straight to the current scene. The loop runs until pause clears running, then quit destroys
 * the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
   /**
    * Copied into run's local delay once, so changing it later does not affect a running loop.
    */
   int frameDelay = 5;
   GameMidlet midlet;
   public long lastTime = 0;
   public byte fps = 1;
   
   private boolean running = true;
   Drawable currentScene;
   
   public static Font font; //system font for text drawings

   private void initScreen() {
      currentScene = SplashScene.create(this);
      currentScene.onEnter();
   }

   public GameCanvas(GameMidlet midlet) {
      GameScreen.canvas = this;

      setFullScreenMode(true);
      this.midlet = midlet;

      initScreen();
      
      font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      // The thread starts last, so the loop's first pass finds the splash scene, font and sound
      // player already set.
      gameThread = new Thread(this);
      GameScreen.soundPlayer = new MusicPlayer (this);
      gameThread.start();
   }

   /** Current screen type. */
   public byte screenType;

   /** Update/frame timer. */
   public Thread gameThread;

   /** Current command. */
   public byte pendingCommand = -1;

   /**
    * Chooses the MenuScreen mode in showScreen; at -1 no case matches and the menu is entered as
    * getInstance returns it.
    */
   int lastState = -1;

   protected void paint(Graphics g) {
      g.setFont(font);

      currentScene.paint(g);
   }

   public void run() {
      long st = 0;
      long ft = 0; //frame time
      long sleepTime = 0;

      int delay = frameDelay;

      while (running) {
         st = System.currentTimeMillis();

         //update the frame here
         repaint();
         // serviceRepaints blocks until paint has run, so the scene is drawn before processCommand
         // may replace it.
         serviceRepaints();
         processCommand();

         ft = System.currentTimeMillis() - st;

         //sleep for the rest of the frame time
         if (ft < delay) {
            // With delay 5 and a 3 ms pass the thread sleeps 2 ms; a pass of 5 ms or more starts
            // the next one at once.
            sleepTime = delay - ft;
            try {
               Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {}
         }
      }

      //cleanup and quit
      quit();
   }

   // Synchronized: MenuScreen.startGame also runs it, from the key thread, while holding the canvas.
   synchronized void processCommand() {
      if (pendingCommand != -1) {
         // TOGGLE_GOALMAP is handled exactly like SHOW_SCREEN; an unknown code is just cleared.
         switch (pendingCommand) {
            case SHOW_GAME:
            case NEW_GAME:
               showGame();
               break;
            case TOGGLE_GOALMAP:
            case SHOW_SCREEN:
               showScreen();
               break;
            case SHOW_DIALOG:
               showDialog();
               break;
         }

         // Cleared only after the switch, because showGame reads pendingCommand to decide whether
         // to call onEnter.
         pendingCommand = -1;
      }

      // The current scene updates on every pass, whether or not a command was applied.
      currentScene.update();
   }

   /** Show the menu screen. */
   void showScreen() {
      if (currentScene != null) {
         //release screen resources
         currentScene.releaseResources();
      }

      screenType = SHOW_SCREEN;
      currentScene = MenuScreen.getInstance(this);

      switch (lastState) {
         case 81:
            ((MenuScreen)currentScene).startEnding();
            break;

         case 82:
            ((MenuScreen)currentScene).startEpilogue();
            break;

         case 73:
            ((MenuScreen)currentScene).returnToMenu();
            break;

         case 0:
            ((MenuScreen)currentScene).resetState();
            break;
      }

      currentScene.onEnter();
   }

   protected void keyPressed(int key) {
      currentScene.keyPressed(key);
   }

   protected void keyReleased(int key) {
      currentScene.resetInput(key);
   }

   void showGame() {
      if (currentScene != null) {
         //release current screen resources
         currentScene.releaseResources();
      }

      screenType = SHOW_GAME;
      currentScene = GameScreen.create(this);

      // Only SHOW_GAME calls onEnter here; NEW_GAME leaves the new scene as created.
      switch (pendingCommand) {
         case SHOW_GAME:
            currentScene.onEnter();
            break;
      }
   }

   public void resume() {
      running = true;
   }

   /** Ends the frame loop, which then quits the MIDlet: the menu's Exit calls it. */
   public void pause() {
      running = false;
   }

   /**
    * Failures from notifyDestroyed are ignored.
    */
   public void quit() {
      try {
         midlet.notifyDestroyed();
      }
      catch (Exception e) {}
   }

   void showDialog() {
      screenType = SHOW_DIALOG;

      MenuController controller = MenuController.getInstance(this);
      controller.show();
      // Hands the display to the controller's form, so this canvas stops being shown; currentScene
      // stays as it was.
      midlet.display.setCurrent(controller.form);
   }

   /**
    * Codes stored in pendingCommand and screenType; TOGGLE_GOALMAP and NEW_GAME appear only as
    * pendingCommand cases.
    */
   public static final byte
            //screen states
            SHOW_GAME = 0,
            SHOW_SCREEN = 1,

            //fullscreen menu
            SHOW_DIALOG = 9,

            TOGGLE_GOALMAP = 5,
            NEW_GAME = 10;

   public void showNotify() {
      currentScene.onShow();
   }

   public void hideNotify() {
      currentScene.onHide();
   }
}
