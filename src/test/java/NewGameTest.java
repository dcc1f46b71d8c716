import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs: a new game from the menu reaches the field of scene 10; options opened in the game go back there. */
public class NewGameTest {
    @Test
    public void newGameSkipsTheStoryAndStandsOnSceneTen() throws Exception {
        GameScreen game = HeadlessGame.field(null);
        assertEquals(10, game.currentSceneId);
        // The hero is always the first sprite after the load.
        assertSame(game.hero, game.sprites[0]);
    }

    @Test
    public void optionsOpenedInTheGameMenuGoBackToIt() throws Exception {
        GameScreen game = HeadlessGame.field(null);
        // The soft key opens the game menu (71). The key path below reaches its options (80).
        HeadlessGame.press(HeadlessGame.SOFT_LEFT);
        HeadlessGame.waitForState(71);
        HeadlessGame.press(HeadlessGame.LEFT);
        HeadlessGame.press(HeadlessGame.FIRE);
        HeadlessGame.press(HeadlessGame.DOWN);
        HeadlessGame.press(HeadlessGame.FIRE);
        HeadlessGame.waitForState(80);
        boolean sound = GameScreen.soundEnabled;
        HeadlessGame.press(HeadlessGame.FIRE);
        HeadlessGame.waitFor("the sound flag to flip", new HeadlessGame.Condition() {
            public boolean holds() {
                return GameScreen.soundEnabled != sound;
            }
        });
        final int frame = GameScreen.frameCounter; // a new frame: the game thread is done starting the music
        HeadlessGame.waitFor("the next frame", new HeadlessGame.Condition() {
            public boolean holds() {
                return GameScreen.frameCounter != frame;
            }
        });
        // Back goes to the game menu (71), not the main menu.
        HeadlessGame.press(HeadlessGame.SOFT_RIGHT);
        HeadlessGame.waitForState(71);
    }
}
