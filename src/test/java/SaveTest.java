/*
 * Drives the headless game by key presses to check saving, quitting to the main menu and
 * continuing a saved game. pressUntil repeats one key until a condition or a GameScreen.state
 * value holds, and gives up after 20 seconds. menuEntry builds on it to walk the in-game menu, and
 * save and quit build on menuEntry. records counts what a save left in the "kingdom" record store.
 * The continue test changes many fields of a live game, saves, quits, loads, and checks the loaded
 * game against those values.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** Jobs: save from the in-game menu, quit from it to the main menu, and Continue a saved game. */
public class SaveTest {
    /** Presses the key until the condition holds (or the game is in the state). */
    static void pressUntil(int key, HeadlessGame.Condition done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is tested before each press, so if it already holds no key is sent.
        while (!done.holds()) {
            // The deadline is checked once per loop, so a key that never brings the condition ends
            // in an AssertionError naming the state reached, not a hang.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out at state " + GameScreen.state);
            HeadlessGame.press(key);
        }
    }

    static void pressUntil(int key, final int state) throws Exception {
        pressUntil(key, new HeadlessGame.Condition() {
            public boolean holds() {
                return GameScreen.state == state;
            }
        });
    }

    /** From the field: the in-game menu's last tab, its entry `entry` (0 save, 3 quit), then confirm. */
    static void menuEntry(final int entry) throws Exception {
        // The scene cast that follows assumes the field's GameScreen is still the current scene
        // once state 71 is reached.
        pressUntil(HeadlessGame.SOFT_LEFT, 71);
        final ItemScreen menu = ((GameScreen) HeadlessGame.canvas.currentScene).menuScreen;
        // LEFT moves the tab until index 4, the tab the method comment calls the last; FIRE then
        // opens that tab's list, shown by STATE_MENU.
        pressUntil(HeadlessGame.LEFT, new HeadlessGame.Condition() {
            public boolean holds() {
                return menu.index == 4;
            }
        });
        pressUntil(HeadlessGame.FIRE, new HeadlessGame.Condition() {
            public boolean holds() {
                return menu.state == ItemScreen.STATE_MENU;
            }
        });
        // UP steps the choice until ch equals entry; save passes 0 and quit passes 3.
        pressUntil(HeadlessGame.UP, new HeadlessGame.Condition() {
            public boolean holds() {
                return menu.ch == entry;
            }
        });
        // FIRE on the entry leads to state 8, and more FIRE presses confirm until the game leaves
        // state 8.
        pressUntil(HeadlessGame.FIRE, 8);
        pressUntil(HeadlessGame.FIRE, new HeadlessGame.Condition() {
            public boolean holds() {
                return GameScreen.state != 8;
            }
        });
    }

    static void save() throws Exception {
        menuEntry(0);
        // The message proves the save ran; the method then waits for state 71 and presses
        // SOFT_RIGHT until state 2, so the caller goes on from the field.
        HeadlessGame.waitFor("the saved message", new HeadlessGame.Condition() {
            public boolean holds() {
                return "存档完毕".equals(GameScreen.currentMessage);
            }
        });
        HeadlessGame.waitForState(71);
        pressUntil(HeadlessGame.SOFT_RIGHT, 2);
    }

    static void quit() throws Exception {
        menuEntry(3);
        // Done only once the current scene is a MenuScreen and the state is 73.
        HeadlessGame.waitFor("the main menu", new HeadlessGame.Condition() {
            public boolean holds() {
                return HeadlessGame.canvas.currentScene instanceof MenuScreen && GameScreen.state == 73;
            }
        });
    }

    static int records() throws Exception {
        // Opening with true creates the store if it is absent, so a fresh run counts 0 rather than
        // failing; the store is closed before the count is returned.
        RecordStore store = RecordStore.openRecordStore("kingdom", true);
        int n = store.getNumRecords();
        store.closeRecordStore();
        return n;
    }

    @Test
    public void saveWritesOneRecordOverThePreviousOne() throws Exception {
        HeadlessGame.field(null);
        save();
        assertEquals(1, records());
        save();
        // A second save must still leave one record, so a save replaces the earlier record instead
        // of adding another.
        assertEquals(1, records());
    }

    @Test
    public void quitGoesBackToTheMainMenu() throws Exception {
        HeadlessGame.field(null);
        quit();
        // The tick is read once; waiting for it to change shows the main menu keeps running after
        // the quit, not only that it was shown.
        final int tick = ((MenuScreen) HeadlessGame.canvas.currentScene).tick;
        HeadlessGame.waitFor("the menu to run", new HeadlessGame.Condition() {
            public boolean holds() {
                return ((MenuScreen) HeadlessGame.canvas.currentScene).tick != tick;
            }
        });
    }

    @Test
    public void continueResumesTheSavedGame() throws Exception {
        GameScreen game = HeadlessGame.field(null);
        // Holding LEFT for 300 ms before x and y are read lets the save record a position reached
        // by walking.
        HeadlessGame.hold(HeadlessGame.LEFT, 300);
        MagicPlayer hero = game.hero;
        game.coins = 4321;
        hero.level = 5;
        hero.fireLevel = 3;
        hero.iceExp = 17;
        hero.health = 33;
        // The sword, built with 21 and 30, is the second element of item list 2 and is equipped;
        // after loading, itemSlot1 must be that second element with col 21, and originX, read
        // after equipping, must match.
        ActorUtil sword = new ActorUtil(game, 21, 30);
        game.getItemList(2).addElement(new ActorUtil(game, 20, 5));
        game.getItemList(2).addElement(sword);
        ItemScreen.equipItem(sword, hero, game);
        int attack = hero.originX;
        TableEntry quest = new TableEntry(game, 2);
        quest.active = true;
        game.activeQuests.addElement(quest);
        // Flag "3" and console-log entry "77" are added here; after loading, flagList must hold
        // "3" and isRemoved(77) must be true.
        game.flagList.addElement("3");
        game.consoleLog.addElement("77");
        int x = hero.posX, y = hero.posY;
        save();
        quit();

        // On the main menu DOWN then FIRE picks Continue, and state 2 shows the saved game is
        // running.
        HeadlessGame.press(HeadlessGame.DOWN);
        HeadlessGame.press(HeadlessGame.FIRE);
        HeadlessGame.waitForState(2);
        GameScreen loaded = (GameScreen) HeadlessGame.canvas.currentScene;
        // A new GameScreen must be built, so the values checked below are read from the loaded
        // game, not from the object that was saved.
        assertNotSame(game, loaded);
        assertEquals(10, loaded.currentSceneId);
        hero = loaded.hero;
        // The loaded hero must also be sprites[0], so the scene's sprite and the hero field are
        // one object.
        assertSame(hero, loaded.sprites[0]);
        assertEquals(x, hero.posX);
        assertEquals(y, hero.posY);
        assertEquals(4321, loaded.coins);
        assertEquals(5, hero.level);
        assertEquals(3, hero.fireLevel);
        assertEquals(17, hero.iceExp);
        assertEquals(33, hero.health);
        assertEquals(2, loaded.getItemList(2).size());
        assertSame(loaded.getItemList(2).elementAt(1), hero.itemSlot1);
        assertEquals(21, hero.itemSlot1.col);
        assertEquals(attack, hero.originX);
        assertEquals(2, ((TableEntry) loaded.activeQuests.elementAt(0)).index);
        assertTrue(((TableEntry) loaded.activeQuests.elementAt(0)).active);
        assertTrue(loaded.flagList.contains("3"));
        assertTrue(loaded.isRemoved(77));
    }

    @Test
    public void continueWithoutASaveStaysOnTheMenu() throws Exception {
        HeadlessGame.showScreen(73);
        // Deleting the store when it holds any record leaves Continue no save to find, whatever
        // earlier tests saved.
        if (records() > 0)
            RecordStore.deleteRecordStore("kingdom");
        HeadlessGame.press(HeadlessGame.DOWN);
        HeadlessGame.press(HeadlessGame.FIRE);
        // With no save, Continue changes nothing: the state stays 73 and the scene stays a
        // MenuScreen.
        assertEquals(73, GameScreen.state);
        assertTrue(HeadlessGame.canvas.currentScene instanceof MenuScreen);
    }
}
