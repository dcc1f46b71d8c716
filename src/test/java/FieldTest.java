/*
 * Plays a new game's field through HeadlessGame. fieldOf stores the GameScreen in the static game,
 * which walk, approach, where, talk and count all read, so it must run before them in each test.
 * Movement is driven by real key presses and releases, and the tests poll conditions while the
 * game thread runs frames. Key codes 50, 52, 53, 54 and 56 are the characters '2', '4', '5', '6'
 * and '8'. Here 52 turns the hero to direction 2, 54 to 3 and 50 to 0.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/**
 * Jobs in the field of a new game (scene 10 and its door to scene 11): the intro's script events,
 * walking, talking, a choice, doors and boxes, and an enemy's drop.
 */
public class FieldTest {
    static GameScreen game;

    /** Holds the key until the condition holds, then lets it go. */
    static void walk(int key, HeadlessGame.Condition until) throws Exception {
        HeadlessGame.canvas.keyPressed(key);
        // The key is released in the finally block, so a failed wait never leaves it held for the
        // next step. The failure is thrown again with the hero's place added.
        try {
            HeadlessGame.waitFor("a walk with key " + key, until);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + where());
        } finally {
            HeadlessGame.canvas.keyReleased(key);
        }
        Thread.sleep(50);
    }

    /**
     * Steps with the key a frame or two at a time until the hero touches something key 5 would
     * start, so that he stops there (held on, he would slide around it).
     */
    static void approach(int key) throws Exception {
        // At most 40 taps of 4 frames each, 160 frames in all. Contact ends the loop: either an
        // event queue starts or a currentBattle target is set.
        for (int i = 0; i < 40 && game.eventQueue == null && game.currentBattle == null; i++) {
            HeadlessGame.canvas.keyPressed(key);
            HeadlessGame.frames(2);
            HeadlessGame.canvas.keyReleased(key);
            HeadlessGame.frames(2);
        }
        assertTrue("contact" + where(), game.eventQueue != null || game.currentBattle != null);
    }

    static String where() {
        return " (hero at " + game.hero.posX + "," + game.hero.posY + " in scene " + game.currentSceneId + ", state " + GameScreen.state + ")";
    }

    /** Pages the dialog with key 5 until the field is back. */
    static void talk() throws Exception {
        // Each poll presses key 5 (code 53) only while a line is on show. The wait ends once the
        // state is 2 (the field) and no message is left.
        HeadlessGame.waitFor("the field", () -> {
            if (HeadlessGame.lineShown(game))
                HeadlessGame.press(53);
            return GameScreen.state == 2 && game.messageLog.size() == 0;
        });
    }

    static GameScreen fieldOf(Vector states) throws Exception {
        return game = HeadlessGame.field(states);
    }

    static int count(int item) {
        // The bag is chosen by the item's category, so an item is counted only among items of its
        // own kind.
        Vector bag = game.getItemList(ActorUtil.getCategory(item, game));
        return game.countByType(item, bag);
    }

    @Test
    public void theIntroRunsEveryActionAndHandsBackTheField() throws Exception {
        Vector states = new Vector();
        fieldOf(states);
        // flash, dialog, NPC walk, letterbox on and off, notices
        for (int s : new int[] {10, 3, 1, 5, 7, 6})
            assertTrue("state " + s + " in " + states, states.contains(new Integer(s)));
        Sprite bern = game.findObject(2, 0);
        // The elder ends on tile (14,6): 14 * 16 = 224 and 6 * 16 = 96.
        assertEquals(14 * 16, bern.posX);
        assertEquals(6 * 16, bern.posY);
        assertEquals(600, game.coins);
        assertEquals(1, count(0));
        assertEquals(0, game.messageLog.size());
        assertNull(game.eventQueue);
    }

    @Test
    public void walkingTurnsStepsStopsAtWallsAndNpcsAndTheViewFollows() throws Exception {
        fieldOf(new Vector());
        int camera = game.cameraX, column = game.mapOffsetX;
        // Walking left with key 52 stops at x 48, three tiles in, and both the camera and the map
        // offset must have moved back.
        walk(52, () -> game.hero.posX <= 16 + 4 * 8);
        assertEquals(2, game.hero.direction);
        assertTrue(game.cameraX < camera && game.mapOffsetX < column);
        walk(HeadlessGame.LEFT, () -> game.hero.posX == 16);
        // From x 16, five more frames of LEFT leave x unchanged, because the edge column 0 blocks.
        HeadlessGame.canvas.keyPressed(HeadlessGame.LEFT);
        HeadlessGame.frames(5);
        HeadlessGame.canvas.keyReleased(HeadlessGame.LEFT);
        assertEquals("the wall ring holds", 16, game.hero.posX);
        walk(54, () -> game.hero.posX >= 14 * 16);
        assertEquals(3, game.hero.direction);
        int x = game.hero.posX;
        HeadlessGame.frames(5);
        assertEquals("let go, the hero stands", x, game.hero.posX);
        // Walking down with key 56 runs until touching the elder starts an event queue. Then, on
        // every frame of holding DOWN, the hero must not have gone below that point in the same
        // column.
        walk(56, () -> game.eventQueue != null); // down to the elder at (14,6)
        int y = game.hero.posY;
        HeadlessGame.canvas.keyPressed(HeadlessGame.DOWN);
        for (int i = 0; i < 5; i++, HeadlessGame.frames(1))
            assertFalse("the elder blocks", game.hero.posX == x && game.hero.posY > y);
        HeadlessGame.canvas.keyReleased(HeadlessGame.DOWN);
        // Walking up with key 50 by 8 pixels turns the hero to direction 0.
        walk(50, () -> game.hero.posY <= y - 8);
        assertEquals(0, game.hero.direction);
    }

    @Test
    public void talkingShowsTheSpeakerTypesPagesAndCloses() throws Exception {
        fieldOf(new Vector());
        walk(HeadlessGame.RIGHT, () -> game.hero.posX >= 14 * 16);
        walk(HeadlessGame.DOWN, () -> game.hero.posY >= 72);
        approach(HeadlessGame.DOWN); // the elder at (14,6)
        // Contact alone leaves the state at 2. The talk starts only with the press of key 5 below.
        assertEquals(2, GameScreen.state); // the press-5 sign, no auto start
        HeadlessGame.press(53);
        HeadlessGame.waitFor("the first line", () -> HeadlessGame.lineShown(game));
        // The speaker's name is looked up from the current event's height value.
        assertEquals("村长贝恩", game.getCharacterName(game.currentEvent.height));
        assertEquals(0, game.lineIndex);
        assertEquals("商店都在西边，旅店在东边。", game.dialogLines[0]);
        // Ten idle frames leave the line index at 0, so a fully typed line waits for a key before
        // the next one.
        HeadlessGame.frames(10);
        assertTrue("a typed line waits for a key", HeadlessGame.lineShown(game) && game.lineIndex == 0);
        HeadlessGame.press(53);
        HeadlessGame.waitFor("the second line", () -> game.lineIndex == 1 && HeadlessGame.lineShown(game));
        HeadlessGame.press(53);
        HeadlessGame.waitForState(2);
        // The notice may still be queued in eventList or already showing as currentText, so either
        // one passes.
        assertTrue(game.eventList.contains("南边的门通往城外") || "南边的门通往城外".equals(game.currentText));
    }

    /** A script's hint with no text (an empty @str) paints as an empty box and passes on. */
    @Test
    public void aHintWithNoTextPaintsAndPassesOn() throws Exception {
        fieldOf(new Vector());
        // An off-screen image the size of the canvas gives paint a Graphics to draw on.
        final Graphics g = Image.createImage(HeadlessGame.canvas.getWidth(), HeadlessGame.canvas.getHeight()).getGraphics();
        HeadlessGame.waitFor("the scene's hints to pass", () -> game.eventList == null && GameScreen.currentText == null);
        // The queue is parsed, started, updated and painted inside one run on the game thread.
        HeadlessGame.onGameThread(() -> {
            game.eventQueue = game.parseEventBody("@beid=9\r\n@eid=AUTO_HINT_INGAME_EVENT|@str=\r\n", game.hero, 9);
            game.startPendingTurn();
            game.updateText();
            game.paint(g);
            // An empty @str produces no label lines, yet paint still runs.
            assertEquals(0, GameScreen.hintLabels.length);
        });
        HeadlessGame.waitFor("the hint to pass", () -> game.eventList == null && GameScreen.currentText == null);
        assertEquals(2, GameScreen.state);
    }

    @Test
    public void aChoiceRunsTheChosenAnswer() throws Exception {
        fieldOf(new Vector());
        walk(HeadlessGame.DOWN, () -> game.hero.posY >= 200);
        walk(HeadlessGame.LEFT, () -> game.hero.posX <= 140);
        approach(HeadlessGame.LEFT); // Mili at (6,13)
        HeadlessGame.press(53);
        // Lines are paged with key 5 until state 12 shows the answers.
        HeadlessGame.waitFor("the choice", () -> {
            if (HeadlessGame.lineShown(game))
                HeadlessGame.press(53);
            return GameScreen.state == 12;
        });
        assertEquals("好的", game.menuItems[0]);
        // argIndex follows the cursor down to 1 and back up to 0, so FIRE picks the first answer.
        HeadlessGame.press(HeadlessGame.DOWN);
        assertEquals(1, game.argIndex);
        HeadlessGame.press(HeadlessGame.UP);
        assertEquals(0, game.argIndex);
        HeadlessGame.press(HeadlessGame.FIRE);
        HeadlessGame.waitFor("the blessing's words", () -> HeadlessGame.lineShown(game));
        assertEquals("力量与你同在！", game.dialogLines[0].trim());
        talk();
    }

    @Test
    public void doorsLoadTheSceneWithTheViewOnTheHeroAndATakenBoxStaysTaken() throws Exception {
        fieldOf(new Vector());
        // The route to the south door goes down to y 260, left to x 152, then down. The wait only
        // ends once scene 11 is loaded and the state is back at 2.
        walk(HeadlessGame.DOWN, () -> game.hero.posY >= 260);
        walk(HeadlessGame.LEFT, () -> game.hero.posX <= 152);
        walk(HeadlessGame.DOWN, () -> game.currentSceneId == 11 && game.hero.posY < 6 * 16 && GameScreen.state == 2);
        // The arrival tile is (10,3): x is exactly 160, and y may be up to 12 pixels past 48.
        assertEquals(10 * 16, game.hero.posX);
        assertTrue(Math.abs(game.hero.posY - 3 * 16) <= 12); // placed at (10,3), maybe a step on
        // The hero's screen place is his world place minus the camera.
        int sx = game.hero.posX - game.cameraX, sy = game.hero.posY - game.cameraY;
        assertTrue("the hero is in view", sx >= 0 && sx < HeadlessGame.canvas.getWidth() && sy >= 0 && sy < HeadlessGame.canvas.getHeight());
        int potions = count(1);
        walk(HeadlessGame.DOWN, () -> game.hero.posY >= 72);
        walk(HeadlessGame.RIGHT, () -> game.hero.posX >= 224);
        approach(HeadlessGame.RIGHT); // box 9001 at (16,5)
        HeadlessGame.press(53);
        HeadlessGame.waitFor("the box's potion", () -> count(1) == potions + 1);
        // The opened box's id is logged in consoleLog, the same log that marks box 900 as taken in
        // FieldRulesTest.
        assertTrue(game.consoleLog.contains("9001"));
        walk(HeadlessGame.UP, () -> game.hero.posY <= 18);
        walk(HeadlessGame.LEFT, () -> game.hero.posX <= 160);
        walk(HeadlessGame.UP, () -> game.currentSceneId == 10 && game.hero.posY > 12 * 16 && GameScreen.state == 2);
        // Back in scene 10 the hero arrives near tile row 16, within 12 pixels of y 256.
        assertTrue(Math.abs(game.hero.posY - 16 * 16) <= 12);
        walk(HeadlessGame.DOWN, () -> game.currentSceneId == 11 && game.hero.posY < 6 * 16 && GameScreen.state == 2);
        // After re-entering scene 11, no Effect carries 9001 in maxLifetime, so the opened box is
        // not placed again.
        for (int i = 0; i < game.effects.size(); i++)
            assertNotEquals(9001, ((Effect) game.effects.elementAt(i)).maxLifetime);
    }

    @Test
    public void anEnemysDropCanBePickedUpOrBlinksAndExpires() throws Exception {
        fieldOf(new Vector());
        // The foe stands 24 pixels right of the hero and 8 pixels down, so approaching to the
        // right reaches its drop.
        Actor foe = new ReadyState(game, game.hero.posX + 24, game.hero.posY + 8, 1, 1, 50, 101, 60, 8, 3, 3, 10);
        game.spawnDrop(foe); // what updateUnit drops where an enemy falls
        Effect drop = (Effect) game.effects.lastElement();
        // The drop's target holds the item id in col, and the bag count for that id is taken
        // before pickup.
        int item = drop.target.col, before = count(item);
        approach(HeadlessGame.RIGHT);
        // Touching the drop makes it the currentBattle target, which key 5 then picks up.
        assertSame(drop, game.currentBattle);
        HeadlessGame.press(53);
        HeadlessGame.waitFor("the drop in the bag", () -> count(item) == before + 1);
        assertFalse(game.effects.contains(drop));
        // The second drop is left alone: its lifetime must fall below 100, and later it must leave
        // the effects list.
        game.spawnDrop(foe);
        Effect left = (Effect) game.effects.lastElement();
        HeadlessGame.waitFor("the drop to blink", () -> left.lifetime < 100);
        assertTrue(game.effects.contains(left));
        HeadlessGame.waitFor("the drop to go", () -> !game.effects.contains(left));
    }
}
