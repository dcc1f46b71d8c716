import org.microemu.app.Headless;
import java.util.Vector;

/**
 * Test helper: runs GameMidlet in MicroEmulator's headless runner inside the test's JVM (once per
 * JVM; surefire forks one JVM per test class) and plays it through the keys of its GameCanvas.
 */
public class HeadlessGame {
    /**
     * Game-action key codes for keyPressed. Digits are passed as their characters, so '5' is 53.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    static GameCanvas canvas;

    /** Starts the MIDlet unless it already runs, and waits for its canvas. */
    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            Thread host = new Thread(new Runnable() {
                public void run() {
                    // The system class loader lets tests read the same static fields the MIDlet
                    // writes. Memory RMS keeps saves from outliving the run.
                    Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "GameMidlet"});
                }
            });
            // Daemon, so the JVM can exit although the MIDlet never returns.
            host.setDaemon(true);
            host.start();
            waitFor("the game canvas", new Condition() {
                public boolean holds() {
                    return GameMidlet.gameScreen != null && GameMidlet.gameScreen.currentScene != null;
                }
            });
            canvas = GameMidlet.gameScreen;
        }
        return canvas;
    }

    /** Polls the condition until it holds, failing after 20 seconds. */
    static void waitFor(String what, Condition condition) throws Exception {
        // Polls every 5 ms up to a 20 s deadline.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(5);
        }
    }

    static void waitForState(final int state) throws Exception {
        waitFor("state " + state + " (now " + GameScreen.state + ")", new Condition() {
            public boolean holds() {
                return GameScreen.state == state;
            }
        });
    }

    /** Holds the key for the given time, so the game thread sees it for several frames. */
    static void hold(int key, long millis) throws Exception {
        canvas.keyPressed(key);
        Thread.sleep(millis);
        canvas.keyReleased(key);
        // The pause after release makes the next press a new one, not a continued hold.
        Thread.sleep(30);
    }

    /** A short press: the key is seen by at least one frame. */
    static void press(int key) throws Exception {
        hold(key, 40);
    }

    /**
     * Goes to the menu screen the way the game does (GameCanvas.showScreen picks the sequence from
     * lastState) and waits until the game thread has run the command.
     */
    static void showScreen(int lastState) throws Exception {
        start();
        waitFor("the splash to end", new Condition() {
            public boolean holds() {
                return !(canvas.currentScene instanceof SplashScene);
            }
        });
        // lastState must be set before the command, because the game thread reads it when it runs
        // SHOW_SCREEN. It marks the command done by setting -1.
        canvas.lastState = lastState;
        canvas.pendingCommand = GameCanvas.SHOW_SCREEN;
        waitFor("the menu command", new Condition() {
            public boolean holds() {
                return canvas.pendingCommand == -1;
            }
        });
    }

    /** A line of the dialog box is typed out and waits for a key. */
    static boolean lineShown(GameScreen game) {
        String[] lines = game.dialogLines;
        int line = game.lineIndex;
        // State 3 is the dialog. A charIndex at the line's end means the line is fully typed.
        return GameScreen.state == 3 && lines != null && line < lines.length && game.charIndex == lines[line].length();
    }

    /**
     * Starts a new game from the menu and pages its intro with key 5 until the intro has deleted
     * itself. The field's state 2 lasts only until the intro starts, so it is not waited for.
     */
    static GameScreen field(final Vector states) throws Exception {
        showScreen(73);
        final MenuScreen menu = (MenuScreen) canvas.currentScene;
        press(FIRE);
        waitFor("the story text", () -> menu.lines != null);
        press(FIRE);
        waitFor("the new game", () -> canvas.currentScene instanceof GameScreen
                && GameScreen.state != 77 && GameScreen.state != 15);
        final GameScreen game = (GameScreen) canvas.currentScene;
        waitFor("the intro to end", () -> {
            // Each state is recorded once, in the order first seen.
            Integer state = new Integer(GameScreen.state);
            if (states != null && !states.contains(state))
                states.addElement(state);
            if (lineShown(game))
                press(53);
            // The intro has deleted itself once "1001" appears in the console log.
            return GameScreen.state == 2 && game.consoleLog.contains("1001");
        });
        return game;
    }

    /** Waits for the given number of frames. */
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // A changed frameCounter means the game thread finished a frame.
            final int frame = GameScreen.frameCounter;
            waitFor("a frame", () -> GameScreen.frameCounter != frame);
        }
    }

    /** Runs the job on the game thread between two frames, as GameCanvas runs one scene update. */
    static void onGameThread(final Runnable job) throws Exception {
        final Drawable scene = canvas.currentScene;
        final boolean[] done = {false};
        final Throwable[] failure = {null};
        // The scene is swapped for a wrapper whose next update runs the job once. The job thus
        // runs in the game thread's update slot, never alongside a frame.
        canvas.currentScene = new Drawable() {
            public void paint(javax.microedition.lcdui.Graphics g) { scene.paint(g); }
            public void update() {
                // Restored before the job runs, so a throwing job still leaves the real scene in
                // place.
                canvas.currentScene = scene;
                try {
                    job.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                done[0] = true;
            }
            public void keyPressed(int key) { scene.keyPressed(key); }
            public void resetInput(int key) { scene.resetInput(key); }
            public void releaseResources() {}
            public void onEnter() {}
            public void onShow() {}
            public void onHide() {}
        };
        waitFor("a frame of the game thread", new Condition() {
            public boolean holds() { return done[0]; }
        });
        // Errors, assertion failures among them, are rethrown as they are; anything else is
        // wrapped. Either way it fails the test thread.
        if (failure[0] instanceof Error)
            throw (Error) failure[0];
        if (failure[0] != null)
            throw new AssertionError(failure[0]);
    }

    /** Presses the key until the condition holds (a press can fall between two slow frames). */
    static void pressUntil(final int key, String what, final Condition c) throws Exception {
        waitFor(what, new Condition() {
            public boolean holds() throws Exception {
                // Checked before pressing, so a condition that already holds costs no extra press.
                if (c.holds())
                    return true;
                press(key);
                return c.holds();
            }
        });
    }

    /** Waits for the condition, paging each dialog line with key 5 once it is typed out. */
    static void talkUntil(String what, final Condition condition) throws Exception {
        waitFor(what, new Condition() {
            public boolean holds() throws Exception {
                if (canvas.currentScene instanceof GameScreen && lineShown((GameScreen) canvas.currentScene))
                    press(53);
                return condition.holds();
            }
        });
    }
}
