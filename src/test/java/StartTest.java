/*
 * Starts the MIDlet headless and checks both answers of the sound prompt: the SplashScene gives
 * way to a MenuScreen in state 0, SOFT_LEFT answers yes and reaches state 73 with sound on and
 * track 1 playing, and after showScreen(0) brings the prompt back, FIRE answers no and leaves
 * sound off.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs: start the MIDlet to the sound prompt; the prompt's answer sets the sound flag and the menu's music. */
public class StartTest {
    @Test
    public void startShowsTheSoundPromptAndItsAnswerSetsTheMenuMusic() throws Exception {
        GameCanvas canvas = HeadlessGame.start();
        assertTrue(canvas.currentScene instanceof SplashScene);
        HeadlessGame.waitFor("the sound prompt", new HeadlessGame.Condition() {
            public boolean holds() {
                return HeadlessGame.canvas.currentScene instanceof MenuScreen;
            }
        });
        assertEquals(0, GameScreen.state);

        HeadlessGame.press(HeadlessGame.SOFT_LEFT);
        assertEquals(73, GameScreen.state);
        assertTrue(GameScreen.soundEnabled);
        assertEquals(1, GameScreen.soundPlayer.currentTrack);

        // showScreen(0) shows the prompt again without restarting the MIDlet, so the second answer
        // is checked in the same run.
        HeadlessGame.showScreen(0);
        assertEquals(0, GameScreen.state);
        HeadlessGame.press(HeadlessGame.FIRE);
        assertEquals(73, GameScreen.state);
        assertFalse(GameScreen.soundEnabled);
    }
}
