import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet is the main class of your game. It handles mostly system
 * interaction.
 */
public class GameMidlet extends MIDlet {

    /**
     * The Constructor.
     */

    public GameMidlet() {
        display = Display.getDisplay(this);
        gameScreen = new GameCanvas(this);
        GameScreen.loadArrowImages();
    }

    public static Image loadImage(Image image, String filename){
        if(image!=null) return image;
        try{
            // Returns the cached image untouched when one is already loaded, so callers can pass a
            // field and reassign it without reloading. Any failure, including a missing resource,
            // is printed and yields null.
            InputStream is = GameScreen.canvas.getClass().getResourceAsStream(filename);
            // the first byte of every resource is skipped
            is.read();
            image = Image.createImage(is);
            is.close(); is = null;
        }
        catch (Exception e) { System.out.println(e.toString()); }
        return image;
    }

    public static void drawTiled(Graphics g,Image image, int x, int y, int w, int h, int f) {
        int width = image.getWidth(); // width of the picture
        // The sheet holds frames of width w, laid out left to right and then row by row. With a 64
        // pixel wide sheet and w of 16 there are 4 frames per row, so frame 6 sits in column 2 of
        // row 1.
        int images = width/w; // frames of equal width laid out in rows
        g.setClip(x, y, w, h); // only the selected frame is visible
        g.drawImage(image, x - (f % images) * w, y - (f / images) * h, 0); 

        // Restores a full-screen clip so later drawing is not confined to this frame's rectangle.
        g.setClip(0, 0, gameScreen.getWidth(), gameScreen.getHeight());
    }

    /**
     * Generate a random number from 0 up to, but not including, the given
     * integer value.
     * 
     * @param r
     *            the random generator
     * @param limit
     *            upper limit of the result
     * 
     * @return the random number, or -1 if there is no generator
     */
    public static int nextRandom(Random r, int limit) {
        int value = -1;

        if (r != null) {
            int temp = r.nextInt();
            // Clears the sign bit so the remainder is never negative. A limit of zero throws an
            // ArithmeticException.
            temp = temp & 0x7fffffff;
            value = temp % limit;
        }

        return value;
    }

    /**
     * The method called when the application is started.
     */
    protected void startApp() throws MIDletStateChangeException {
        display.setCurrent(gameScreen);
    }

    /**
     * The method called when the application is paused.
     */
    protected void pauseApp() {
    }

    /**
     * The method called when the application is destroyed.
     */
    protected void destroyApp(boolean flag) throws MIDletStateChangeException {
        try {
            // Any exception thrown while quitting is swallowed so that destruction still
            // completes.
            gameScreen.quit();
        } catch (Exception error) {
            // left empty
        }
    }

    /** The MIDlet display system. */
    public Display display;

    public boolean running = true;

    /** The graphical screen. */
    static GameCanvas gameScreen;
}
