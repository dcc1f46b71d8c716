import javax.microedition.lcdui.Graphics;

/**
 * A scene the canvas runs: GameCanvas keeps one in currentScene, paints and updates it every
 * frame, and passes it the key and show/hide events.
 */
public interface Drawable {

   /** Draws the scene; called from GameCanvas.paint with the canvas font already set. */
   public void paint(Graphics g);

   /** One frame of the scene, run by processCommand after any pending command. */
   public void update();

   /** A key went down. */
   public void keyPressed(int key);

   /** A key went up. */
   public void resetInput(int key);

   /** The canvas leaves this scene for another one. */
   public void releaseResources();

   /** The scene has just been made the current one. */
   public void onEnter();

   /** The canvas was shown (showNotify). */
   public void onShow();

   /** The canvas was hidden (hideNotify). */
   public void onHide();
}
