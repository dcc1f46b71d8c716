/*
 * Each test works on a bare GameScreen that is never started, and calls its methods straight, with
 * no frames. map must run first, because blocks writes into its tile arrays and tryMove and
 * PathFinder read them. JUnit builds a new instance for each test, so the game field is never
 * shared. GameScreen.state is static, though, so the queue test sets it itself.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

/**
 * Rules the field rests on, on a screen of its own (no game running): blocking per collision
 * mode, the scene script parsers on malformed lines, PathFinder around a wall, and the event
 * queue's parallel groups.
 */
public class FieldRulesTest {
    final GameScreen game = new GameScreen(null);

    /** An empty map of the given size in mode 1: ground 0 and element 9 pass, the ring blocks. */
    void map(int cols, int rows) {
        game.mapCols = cols;
        game.mapRows = rows;
        // Both arrays are indexed column first. The front layer stays all zero, while every back
        // cell is set below.
        game.frontTiles = new byte[cols][rows];
        game.backTiles = new byte[cols][rows];
        for (int c = 0; c < cols; c++)
            for (int r = 0; r < rows; r++)
                game.backTiles[c][r] = 9;
        game.collisionMode = 1;
    }

    /** What findBlocker says of a box inside tile (2,2) holding the given ground and element. */
    int blocks(int mode, int ground, int element) {
        game.collisionMode = mode;
        game.frontTiles[2][2] = (byte) ground;
        game.backTiles[2][2] = (byte) element;
        // With 16-pixel tiles, the box from 34 to 45 on each axis gives 34/16 = 2 and 45/16 = 2,
        // so it covers only tile (2,2). The result is 1 when blocked and 0 when free.
        return game.findBlocker(34, 34, 12, 12, new Mover(game, 0, 0, 0, 4, 3, 99, 3));
    }

    @Test
    public void eachCollisionModeBlocksItsOwnTiles() {
        map(5, 5);
        // Read a row such as {1, 10, 40, 1}: in mode 1, ground 10 under element 40 blocks, while
        // {1, 12, 40, 0} shows ground 12 under the same element passing.
        int[][] cases = { // mode, ground, element, blocked
            {0, 10, 0, 0},
            {1, 0, 9, 0}, {1, 0, 31, 0}, {1, 0, 0, 1}, {1, 0, 37, 1}, {1, 10, 40, 1}, {1, 12, 40, 0},
            {2, 4, 16, 0}, {2, 4, 15, 1}, {2, 0, 16, 1},
            {3, 2, 30, 0}, {3, 2, 29, 1}, {3, 0, 30, 1},
            {4, 0, 27, 0}, {4, 0, 11, 0}, {4, 0, 12, 1}, {4, 5, 27, 1},
            {5, 0, 6, 0}, {5, 0, 5, 1}, {5, 3, 6, 1}};
        for (int i = 0; i < cases.length; i++)
            assertEquals("case " + i, cases[i][3], blocks(cases[i][0], cases[i][1], cases[i][2]));
        game.collisionMode = 0;
        // A box at x 2 to 13 lies in column 0, the map's edge. It is refused in mode 0 too, where
        // ground 10 passed in the first case.
        assertEquals("the ring blocks in any mode", 1, game.findBlocker(2, 34, 12, 12, new Mover(game, 0, 0, 0, 4, 3, 99, 3)));
    }

    @Test
    public void theHeroIsBlockedByPeopleButNotByEnemies() {
        map(6, 6);
        game.hero = new MagicPlayer(game, 16, 16, 0, 4, 1, 1, 100, 50, 50, 2);
        Mover npc = new Mover(game, 48, 48, 0, 4, 3, 7, 1);
        // Chaining addObject from null gives an array holding the hero, then the Mover.
        game.sprites = game.addObject(game.addObject(null, game.hero), npc);
        // The move toward (36,48) reaches the Mover at (48,48). It returns 1 while the Mover keeps
        // its built-in group, and 0 once that group is 3.
        assertEquals(1, game.tryMove(3, 4, 36, 48, game.hero));
        npc.group = 3;
        assertEquals(0, game.tryMove(3, 4, 36, 48, game.hero));
    }

    @Test
    public void theParsersSkipWhatTheirChecksRefuse() {
        map(6, 6);
        game.hero = new MagicPlayer(game, 16, 16, 0, 4, 1, 1, 100, 50, 50, 2);
        game.sprites = game.addObject(null, game.hero);
        // Later asserts show how these take effect: event 70 counts as deleted, box 900 counts as
        // taken, and quest 5 counts as held.
        game.consoleLog.addElement("70");
        game.consoleLog.addElement("900");
        game.activeQuests.addElement(new TableEntry(game, 5));
        // The script is written with \n and then turned into CRLF, so the parser reads \r\n line
        // ends.
        game.parseScript(("@name=Test\n@phaseAllStart\n"
            + "@roleStart\n@objID=3\n@x=2\n@y=2\n@roleEnd\n" // no @id: ignored
            + "@roleStart\n@objID=3\n@id=7\n@roleEnd\n" // no place: (0,0)
            + "@roleStart\n@objID=50\n@id=8\n@x=1\n@y=1\n@type=soldier|@state=|@rate=|@speed=1|@life=9|@attack=1|@defend=1\n@roleEnd\n"
            + "@roleEventStart\n@id=7\n@beS\n@beid=70\n@eid=SPEAK_EVENT|@mID=|@str=gone\n@beE\n"
            + "@beS\n@beid=71\n@eid=NO_SUCH_EVENT|@x=1\n@eid=MAN_TURN_EVENT|@mID=|@dir=1\n@beE\n@roleEventEnd\n"
            + "@roleEventStart\n@id=8\nnoTaskID=5\n@beS\n@beid=80\n@eid=MOVIE_ON\n@beE\n@roleEventEnd\n"
            + "@areaStart\n@objID=0\n@id=40\n@dir=1\n@areaEnd\n"
            + "@boxStart\n@boxID=900\n@item=1\n@type=0\n@x=1\n@y=1\n@boxEnd\n"
            + "@boxStart\n@boxID=901\n@item=-1\n@type=0\n@x=2\n@y=1\n@boxEnd\n"
            + "@phaseEnd\n@phase5UnGetStart\n@areaStart\n@objID=0\n@id=41\n@dir=1\n@areaEnd\n@phaseEnd\n").replace("\n", "\r\n"));
        assertEquals("Test", game.currentMapName);
        // The count is three: the hero, role 7 and role 8. The role with no @id adds nothing.
        assertEquals(3, game.sprites.length);
        Mover talker = (Mover) game.findObject(7, 0);
        assertEquals(0, talker.posX + talker.posY);
        assertEquals(10, ((ReadyState) game.findObject(8, 0)).interval); // an empty rate is 10
        Vector entry = talker.frames; // 70 was deleted, so 71 is current, without its unknown action
        assertEquals("71", entry.elementAt(0));
        assertEquals(3, entry.size());
        // Element 2 holds one action, the turn, because NO_SUCH_EVENT was dropped.
        assertEquals(1, ((Vector) entry.elementAt(2)).size());
        assertNull("a held task skips the block", game.findObject(8, 0).entries);
        assertEquals("held task 5 skips its UnGet phase", 1, game.actionQueue.size());
        assertEquals(0, ((Sprite) game.actionQueue.elementAt(0)).width);
        // Only one of the two boxes yields an Effect, and that Effect's target is null.
        assertEquals("a taken box stays taken", 1, game.effects.size());
        assertNull(((Effect) game.effects.elementAt(0)).target);
    }

    @Test
    public void pathFinderWalksAroundAWall() {
        map(9, 9);
        // Column 4 is walled from row 1 to row 6, leaving row 7 open between the wall and the edge
        // row 8. A straight path would be 6 cells. The way round through row 7 takes 5 steps
        // across and 10 steps down and up, so at least 16 cells.
        for (int r = 1; r <= 6; r++)
            game.frontTiles[4][r] = 10;
        Mover npc = new Mover(game, 16, 32, 0, 4, 3, 7, 1);
        // The Mover stands on tile (1,2). The path comes back goal first: path[0] is (6,2) and the
        // last entry is the start.
        int[][] path = new PathFinder(game, npc).findPath(1, 2, 6, 2);
        assertArrayEquals(new int[] {6, 2}, path[0]);
        assertArrayEquals(new int[] {1, 2}, path[path.length - 1]);
        assertTrue("a detour", path.length > 6);
        for (int i = 1; i < path.length; i++) {
            // Each step moves one cell straight, never diagonally, and tryMove reports every cell
            // on the path as free for this Mover.
            assertEquals(1, Math.abs(path[i][0] - path[i - 1][0]) + Math.abs(path[i][1] - path[i - 1][1]));
            assertEquals(0, game.tryMove(-1, 0, path[i][0] * 16, path[i][1] * 16, npc));
        }
        // Walling row 7 joins the wall to the edge row, so no way round is left.
        game.frontTiles[4][7] = 10;
        assertNull("a closed wall", new PathFinder(game, npc).findPath(1, 2, 6, 2));
    }

    @Test
    public void aLineRunsInParallelAndTheNextWaitsForAllOfIt() {
        game.hero = new MagicPlayer(game, 0, 0, 0, 4, 1, 1, 100, 50, 50, 2);
        Mover npc = new Mover(game, 32, 32, 0, 4, 3, 7, 1);
        // The first line holds two events joined by |@eid, and they run as one parallel group. The
        // turn on the second line is the next group.
        game.eventQueue = game.parseEventBody(("@beid=9\n@eid=MOTION_EVENT|@mID=|@motionID=1|@eid=MAN_WAITING_EVENT|@mID=|@frame=3\n"
            + "@eid=MAN_TURN_EVENT|@mID=|@dir=3\n").replace("\n", "\r\n"), npc, 9);
        // Set here because state is static and another test may have left it at another value.
        GameScreen.state = 2;
        game.startPendingTurn();
        assertEquals("the motion faced the hero", 2, npc.direction);
        // The wait of 3 frames holds the turn through three updates. The fourth update runs the
        // turn and empties the queue.
        for (int i = 0; i < 3; i++) {
            npc.update();
            assertEquals("the turn waits for the wait", 2, npc.direction);
        }
        npc.update();
        assertEquals(3, npc.direction);
        assertNull(game.eventQueue);
        assertEquals(2, GameScreen.state);
    }
}
