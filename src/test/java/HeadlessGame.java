import org.microemu.app.Headless;

/**
 * Test helper: runs GameMidlet in MicroEmulator's headless runner inside the test's JVM (once per
 * JVM; surefire forks one JVM per test class) and plays it through the keys of its GameCanvas.
 */
public class HeadlessGame {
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
                    Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "GameMidlet"});
                }
            });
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
        canvas.lastState = lastState;
        canvas.pendingCommand = GameCanvas.SHOW_SCREEN;
        waitFor("the menu command", new Condition() {
            public boolean holds() {
                return canvas.pendingCommand == -1;
            }
        });
    }
}
