/*
 * Checks the world map in the running headless game: opening it with key '7' and from the in-game
 * menu, a cut-scene that unlocks a point, and travel to another scene. place sets the hero's tile
 * and facing, then waits for frames so the game sees what stands in front. tap keeps a key down
 * until the game takes it, and waitForMap uses talkUntil until the map is open (state 72 with a
 * loader) or closed (state 2). The tests read game.loader, the MapScreen on show.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs: the world map view (key '7', the menu's 世界地图), its cut-scene (MAP_EVENT) and travel (MAP_GOTO). */
public class WorldMapTest {
    /** Puts the hero on a tile, facing dir (0 up, 1 down, 2 left, 3 right), as a walk would leave him. */
    static void place(GameScreen game, int x, int y, int dir) throws Exception {
        // Tile coordinates become pixels through the tile size; cursor and hero get the same
        // point, and refreshView runs after both are set.
        game.cursorX = game.hero.posX = x * game.tileWidth;
        game.cursorY = game.hero.posY = y * game.tileHeight;
        game.hero.direction = dir;
        game.refreshView();
        // Waiting until frameCounter passes frame + 1 means at least two more frames ran, so one
        // whole frame started after the move.
        final int frame = GameScreen.frameCounter;
        HeadlessGame.waitFor("a frame to see what is in front", new HeadlessGame.Condition() {
            public boolean holds() {
                return GameScreen.frameCounter > frame + 1;
            }
        });
    }

    /** A press the game surely sees, however slow its frames: held until a handler takes it (at most 1 s). */
    static void tap(int key) throws Exception {
        GameScreen game = (GameScreen) HeadlessGame.canvas.currentScene;
        // The key stays down while lastCommand still equals it, checked every 2 ms for at most one
        // second; the release follows either way.
        HeadlessGame.canvas.keyPressed(key);
        for (long end = System.currentTimeMillis() + 1000; game.lastCommand == key && System.currentTimeMillis() < end;)
            Thread.sleep(2);
        HeadlessGame.canvas.keyReleased(key);
    }

    static void waitForMap(final GameScreen game, final boolean open) throws Exception {
        HeadlessGame.talkUntil(open ? "the map" : "the field", new HeadlessGame.Condition() {
            public boolean holds() {
                // Open needs both state 72 and a loader; closed needs only state 2.
                return open ? GameScreen.state == 72 && game.loader != null : GameScreen.state == 2;
            }
        });
    }

    @Test
    public void viewFromKeySevenAndFromTheMenu() throws Exception {
        GameScreen game = HeadlessGame.field(null);
        tap('7');
        waitForMap(game, true);
        // Key '7' opens a MODE_SINGLE view with the selection on the point battleState holds.
        assertEquals(MapScreen.MODE_SINGLE, game.loader.mode);
        assertEquals(game.battleState, game.loader.selected);
        tap(HeadlessGame.LEFT); // all 17 points, wrapping
        // One LEFT gives 16, the last of 17 points, so the selection started at 0 and wrapped.
        assertEquals(16, game.loader.selected);
        tap(HeadlessGame.SOFT_RIGHT);
        waitForMap(game, false);
        // Closing the map sets loader back to null.
        assertNull(game.loader);
        tap(HeadlessGame.SOFT_LEFT);
        HeadlessGame.waitForState(71);
        tap(HeadlessGame.LEFT); // the menu tab, its third line
        tap(HeadlessGame.FIRE);
        tap(HeadlessGame.DOWN);
        tap(HeadlessGame.DOWN);
        tap(HeadlessGame.FIRE);
        waitForMap(game, true);
        tap(HeadlessGame.SOFT_RIGHT);
        // A map opened from the menu closes back to state 71 rather than to the field.
        HeadlessGame.waitForState(71);
    }

    @Test
    public void cutSceneUnlocksAPointAndTravelGoesThere() throws Exception {
        final GameScreen game = HeadlessGame.field(null);
        place(game, 15, 15, 3); // 老烙: SPEAK, MAP_EVENT 1, OPEN_MAP 1
        tap(HeadlessGame.FIRE);
        // A one-element array lets the anonymous Condition keep the loader it saw, since it may
        // only read final locals.
        final MapScreen[] shown = new MapScreen[1];
        HeadlessGame.talkUntil("the cut-scene", new HeadlessGame.Condition() {
            public boolean holds() {
                return (shown[0] = game.loader) != null;
            }
        });
        assertEquals(1, shown[0].selected);
        // A timer other than -1 marks a cut-scene map that closes by itself, so the test only
        // talks on until the field returns.
        assertTrue("it closes by itself", shown[0].timer != -1);
        HeadlessGame.talkUntil("point 1 unlocked", new HeadlessGame.Condition() {
            public boolean holds() {
                // The unlock shows as flag "1" together with console-log entry "1050".
                return game.flagList.contains("1") && game.consoleLog.contains("1050");
            }
        });
        waitForMap(game, false);
        place(game, 4, 15, 2); // 撒达: SPEAK, MAP_GOTO
        tap(HeadlessGame.FIRE);
        waitForMap(game, true);
        // This map is MODE_LIST: RIGHT steps from 0 to 1 and then back to 0.
        assertEquals(MapScreen.MODE_LIST, game.loader.mode);
        tap(HeadlessGame.RIGHT);
        assertEquals(1, game.loader.selected);
        tap(HeadlessGame.RIGHT); // only the unlocked points 0 and 1
        assertEquals(0, game.loader.selected);
        tap(HeadlessGame.FIRE); // the current point just closes
        waitForMap(game, false);
        // Choosing the current point keeps scene 10.
        assertEquals(10, game.currentSceneId);
        tap(HeadlessGame.FIRE);
        waitForMap(game, true);
        tap(HeadlessGame.RIGHT);
        tap(HeadlessGame.FIRE);
        // Choosing another point first asks a question in state 8; FIRE is sent only once
        // canHandleInput holds, so the answer is not lost.
        HeadlessGame.waitFor("the question", new HeadlessGame.Condition() {
            public boolean holds() {
                return GameScreen.state == 8 && GameScreen.canHandleInput();
            }
        });
        tap(HeadlessGame.FIRE);
        waitForMap(game, false);
        assertEquals(1, game.currentSceneId);
        assertEquals(1, game.battleState);
        // After travel the hero stands at pixels 368 and 320, inside the camera's view.
        assertEquals(23 * 16, game.hero.posX);
        assertEquals(20 * 16, game.hero.posY);
        assertTrue("the camera shows the hero", game.hero.posX > game.cameraX && game.hero.posX < game.cameraX + game.canvas.getWidth()
                && game.hero.posY > game.cameraY && game.hero.posY < game.cameraY + game.canvas.getHeight());
        tap(HeadlessGame.LEFT);
        // The hero moving left of 368 shows the field takes input again after travel.
        assertTrue("the field runs", game.hero.posX < 23 * 16);
    }
}
