/*
 * Checks the main menu by pressing keys through HeadlessGame and reading MenuScreen fields and the
 * static GameScreen.state after each press. menu() opens the menu through showScreen(73) and
 * asserts state 73 first; lastStateStartsItsOwnScreenAndEndingsEndInTheMenu calls showScreen
 * itself with several lastState values.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs of the main menu: moving over its entries, About and Developer, Options; and the lastState switch. */
public class MenuTest {
    static MenuScreen menu() throws Exception {
        HeadlessGame.showScreen(73);
        assertEquals(73, GameScreen.state);
        return (MenuScreen) HeadlessGame.canvas.currentScene;
    }

    @Test
    public void arrowsMoveOverTheSixEntriesAndWrap() throws Exception {
        MenuScreen menu = menu();
        // Entries are numbered from 1: UP from 1 wraps to 6 and RIGHT from 6 wraps to 1, so the
        // side arrows move like up and down.
        assertEquals(1, menu.menuIndex);
        HeadlessGame.press(HeadlessGame.UP);
        assertEquals(6, menu.menuIndex);
        HeadlessGame.press(HeadlessGame.RIGHT);
        assertEquals(1, menu.menuIndex);
        for (int i = 0; i < 5; i++)
            HeadlessGame.press(HeadlessGame.DOWN);
        assertEquals(6, menu.menuIndex);
        // DOWN from 6 wraps to 1, then LEFT goes back to 6.
        HeadlessGame.press(HeadlessGame.DOWN);
        HeadlessGame.press(HeadlessGame.LEFT);
        assertEquals(6, menu.menuIndex);
    }

    @Test
    public void aboutScrollsLineByLineAndDeveloperGoesBack() throws Exception {
        final MenuScreen menu = menu();
        // Three DOWN presses from entry 1 reach entry 4, which opens About as state 78.
        for (int i = 0; i < 3; i++)
            HeadlessGame.press(HeadlessGame.DOWN);
        HeadlessGame.press(HeadlessGame.FIRE);
        assertEquals(78, GameScreen.state);
        HeadlessGame.waitFor("the About text", new HeadlessGame.Condition() {
            public boolean holds() {
                return menu.lines != null;
            }
        });
        HeadlessGame.press(HeadlessGame.DOWN);
        assertEquals(1, menu.lineOffset);
        HeadlessGame.press(HeadlessGame.UP);
        HeadlessGame.press(HeadlessGame.UP);
        assertEquals(menu.lines.length - 1, menu.lineOffset);
        HeadlessGame.press(HeadlessGame.SOFT_RIGHT);
        assertEquals(73, GameScreen.state);

        // The index is still on About, so one DOWN reaches the Developer screen, state 79, which
        // SOFT_LEFT leaves.
        HeadlessGame.press(HeadlessGame.DOWN);
        HeadlessGame.press(HeadlessGame.FIRE);
        assertEquals(79, GameScreen.state);
        HeadlessGame.press(HeadlessGame.SOFT_LEFT);
        assertEquals(73, GameScreen.state);
    }

    @Test
    public void optionsTurnTheMusicOnAndOffAndGoBackToTheMenu() throws Exception {
        menu();
        assertFalse(GameScreen.soundEnabled);
        // Two DOWN presses reach entry 3, Options, state 80.
        HeadlessGame.press(HeadlessGame.DOWN);
        HeadlessGame.press(HeadlessGame.DOWN);
        HeadlessGame.press(HeadlessGame.FIRE);
        assertEquals(80, GameScreen.state);
        // RIGHT turns the music on with track 1; FIRE turns it off again.
        HeadlessGame.press(HeadlessGame.RIGHT);
        assertTrue(GameScreen.soundEnabled);
        assertEquals(1, GameScreen.soundPlayer.currentTrack);
        HeadlessGame.press(HeadlessGame.FIRE);
        assertFalse(GameScreen.soundEnabled);
        HeadlessGame.press(HeadlessGame.SOFT_RIGHT);
        assertEquals(73, GameScreen.state);
    }

    /** Each lastState starts its own screen, and both ending texts end in the main menu. */
    @Test
    public void lastStateStartsItsOwnScreenAndEndingsEndInTheMenu() throws Exception {
        // Each lastState passed to showScreen must become GameScreen.state right after the command
        // runs.
        int[] states = {0, 73, 81, 82};
        for (int i = 0; i < states.length; i++) {
            HeadlessGame.showScreen(states[i]);
            assertEquals(states[i], GameScreen.state);
        }
        // After 82, the ending text goes back to the menu without a key; 81 is then shown again
        // and also ends at 73, with the menu's frameRects set.
        HeadlessGame.waitForState(73);
        HeadlessGame.showScreen(81);
        HeadlessGame.waitForState(73);
        assertNotNull(((MenuScreen) HeadlessGame.canvas.currentScene).frameRects);
    }
}
