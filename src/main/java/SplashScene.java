import javax.microedition.lcdui.Graphics;

/**
 * The first scene, made by GameCanvas.initScreen. It loads the images that the menus share with
 * the game, shows a black screen with a loading line for at least SHOW_TIME ms, and then asks the
 * canvas for the menu screen; nothing else creates the first MenuScreen.
 */
public class SplashScene implements Drawable {

   /** Shortest time the splash stays up, in ms; frames are not a measure, their rate is uncapped. */
   static final int SHOW_TIME = 1500;

   GameCanvas canvas;

   /** Time the scene became current (onEnter). */
   long startTime = 0;

   /**
    * Set after the first load, so the images load on the first frame only.
    */
   boolean loaded = false;

   public static SplashScene create(GameCanvas canvas) {
      return new SplashScene(canvas);
   }

   public SplashScene(GameCanvas canvas) {
      this.canvas = canvas;
   }

   public void onEnter() {
      startTime = System.currentTimeMillis();
   }

   public void update() {
      // Loaded on the game thread, once the canvas is fully built. The arrows come from
      // GameMidlet; the soft-key buttons and the finger cursor are needed by the options and
      // the text boxes before any game has loaded them.
      if (!loaded) {
         GameScreen.loadSharedImages();
         loaded = true;
      }
      // startTime stays 0 until onEnter, so an update before it would find the time long past and
      // leave at once. A slow load can use up the whole SHOW_TIME, and the menu is then asked for
      // in the same frame.
      if (System.currentTimeMillis() - startTime >= SHOW_TIME) {
         canvas.pendingCommand = GameCanvas.SHOW_SCREEN;
      }
   }

   public void paint(Graphics g) {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
      g.setColor(255, 255, 255);
      String text = "载入中...";
      // Minus binds tighter than >>, so this halves the width left over: a 240-wide screen and an
      // 80-wide text give x = 80.
      g.drawString(text, canvas.getWidth() - GameCanvas.font.stringWidth(text) >> 1,
                   canvas.getHeight() - GameCanvas.font.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
   }

   public void keyPressed(int key) {
   }

   public void resetInput(int key) {
   }

   public void releaseResources() {
   }

   public void onShow() {
   }

   public void onHide() {
   }
}
