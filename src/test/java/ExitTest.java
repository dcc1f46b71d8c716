import static org.junit.Assert.*;

import org.junit.Test;

/** Job: Exit on the main menu ends the MIDlet (the host then shows its launcher). */
public class ExitTest {
    @Test
    public void exitEndsTheGameLoopAndTheMidlet() throws Exception {
        // On the main menu, screen 73, UP then FIRE picks Exit.
        HeadlessGame.showScreen(73);
        HeadlessGame.press(HeadlessGame.UP);
        HeadlessGame.press(HeadlessGame.FIRE);
        HeadlessGame.waitFor("the game thread to end", new HeadlessGame.Condition() {
            public boolean holds() {
                return !HeadlessGame.canvas.gameThread.isAlive();
            }
        });
        // Once the MIDlet has ended, the bridge no longer holds the game's MIDlet.
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }
}
