import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs: the world map view (key '7', the menu's 世界地图), its cut-scene (MAP_EVENT) and travel (MAP_GOTO). */
public class WorldMapTest {
    /** A new game on scene 10, once its intro (event 1001) has played. */
    static GameScreen field() throws Exception {
        final GameScreen game = NewGameTest.newGame();
        HeadlessGame.waitFor("the intro", new HeadlessGame.Condition() {
            public boolean holds() {
                return game.consoleLog.contains("1001") && GameScreen.state == 2;
            }
        });
        return game;
    }

    /** Puts the hero on a tile, facing dir (0 up, 1 down, 2 left, 3 right), as a walk would leave him. */
    static void place(GameScreen game, int x, int y, int dir) throws Exception {
        game.cursorX = game.hero.posX = x * game.tileWidth;
        game.cursorY = game.hero.posY = y * game.tileHeight;
        game.hero.direction = dir;
        game.refreshView();
        Thread.sleep(50); // a frame paints and sees the NPC in front
    }

    static void waitForMap(final GameScreen game, final boolean open) throws Exception {
        HeadlessGame.waitFor(open ? "the map" : "the field", new HeadlessGame.Condition() {
            public boolean holds() {
                return open ? GameScreen.state == 72 && game.loader != null : GameScreen.state == 2;
            }
        });
    }

    @Test
    public void viewFromKeySevenAndFromTheMenu() throws Exception {
        GameScreen game = field();
        HeadlessGame.press('7');
        waitForMap(game, true);
        assertEquals(MapScreen.MODE_SINGLE, game.loader.mode);
        assertEquals(game.battleState, game.loader.selected);
        HeadlessGame.press(HeadlessGame.LEFT); // all 17 points, wrapping
        assertEquals(16, game.loader.selected);
        HeadlessGame.press(HeadlessGame.SOFT_RIGHT);
        waitForMap(game, false);
        assertNull(game.loader);
        HeadlessGame.press(HeadlessGame.SOFT_LEFT);
        HeadlessGame.waitForState(71);
        HeadlessGame.press(HeadlessGame.LEFT); // the menu tab, its third line
        HeadlessGame.press(HeadlessGame.FIRE);
        HeadlessGame.press(HeadlessGame.DOWN);
        HeadlessGame.press(HeadlessGame.DOWN);
        HeadlessGame.press(HeadlessGame.FIRE);
        waitForMap(game, true);
        HeadlessGame.press(HeadlessGame.SOFT_RIGHT);
        HeadlessGame.waitForState(71);
    }

    @Test
    public void cutSceneUnlocksAPointAndTravelGoesThere() throws Exception {
        final GameScreen game = field();
        place(game, 15, 15, 3); // 老烙: SPEAK, MAP_EVENT 1, OPEN_MAP 1
        HeadlessGame.press(HeadlessGame.FIRE);
        waitForMap(game, true);
        assertEquals(1, game.loader.selected);
        assertTrue("timed", game.loader.timer > 0);
        HeadlessGame.waitFor("point 1 unlocked", new HeadlessGame.Condition() {
            public boolean holds() {
                return game.flagList.contains("1") && game.consoleLog.contains("1050");
            }
        });
        waitForMap(game, false);
        place(game, 4, 15, 2); // 撒达: SPEAK, MAP_GOTO
        HeadlessGame.press(HeadlessGame.FIRE);
        waitForMap(game, true);
        assertEquals(MapScreen.MODE_LIST, game.loader.mode);
        HeadlessGame.press(HeadlessGame.RIGHT);
        assertEquals(1, game.loader.selected);
        HeadlessGame.press(HeadlessGame.RIGHT); // only the unlocked points 0 and 1
        assertEquals(0, game.loader.selected);
        HeadlessGame.press(HeadlessGame.FIRE); // the current point just closes
        waitForMap(game, false);
        assertEquals(10, game.currentSceneId);
        HeadlessGame.press(HeadlessGame.FIRE);
        waitForMap(game, true);
        HeadlessGame.press(HeadlessGame.RIGHT);
        HeadlessGame.press(HeadlessGame.FIRE);
        HeadlessGame.waitForState(8);
        HeadlessGame.press(HeadlessGame.FIRE);
        waitForMap(game, false);
        assertEquals(1, game.currentSceneId);
        assertEquals(1, game.battleState);
        assertEquals(23 * 16, game.hero.posX);
        assertEquals(20 * 16, game.hero.posY);
        assertTrue("the camera shows the hero", game.hero.posX > game.cameraX && game.hero.posX < game.cameraX + game.canvas.getWidth()
                && game.hero.posY > game.cameraY && game.hero.posY < game.cameraY + game.canvas.getHeight());
        HeadlessGame.press(HeadlessGame.LEFT);
        assertTrue("the field runs", game.hero.posX < 23 * 16);
    }
}
