/**
 * Breadth-first search for a mover's walk over the map tiles, in steps of one tile up, down, left
 * or right. A tile may be entered when GameScreen.tryMove finds nothing blocking the mover's box
 * with the mover standing on it.
 */
public class PathFinder {
   GameScreen game;
   Mover mover;

   static final int[] STEP_COL = {0, 0, -1, 1};
   static final int[] STEP_ROW = {-1, 1, 0, 0};

   PathFinder(GameScreen game, Mover mover) {
      this.game = game;
      this.mover = mover;
   }

   /**
    * Returns the {col, row} tiles of a shortest path from the goal back to the start, both
    * included, since Mover.setPath walks the array from its end. Returns null when the goal
    * cannot be reached.
    */
   int[][] findPath(int startCol, int startRow, int goalCol, int goalRow) {
      int cols = game.mapCols;
      int rows = game.mapRows;
      if (startCol < 0 || startCol >= cols || startRow < 0 || startRow >= rows
            || goalCol < 0 || goalCol >= cols || goalRow < 0 || goalRow >= rows) {
         return null;
      }
      // A tile is numbered col * rows + row. cameFrom holds the number of the tile it was
      // reached from, plus one, so that 0 marks a tile not reached yet.
      int[] cameFrom = new int[cols * rows];
      // Each tile is queued at most once, when it is first marked, so cols * rows slots always
      // suffice.
      int[] queue = new int[cols * rows];
      int head = 0;
      int tail = 0;
      int start = startCol * rows + startRow;
      int goal = goalCol * rows + goalRow;
      // The start is marked with itself, so it is never queued again. The start tile is never
      // tested with canEnter.
      cameFrom[start] = start + 1;
      queue[tail++] = start;
      // Stops as soon as the goal is marked. When start equals goal it is marked from the outset,
      // and the path is that one tile.
      while (head < tail && cameFrom[goal] == 0) {
         int tile = queue[head++];
         for (int i = 0; i < 4; i++) {
            // With rows = 20, tile 65 is col 3, row 5.
            int col = tile / rows + STEP_COL[i];
            int row = tile % rows + STEP_ROW[i];
            if (col < 0 || col >= cols || row < 0 || row >= rows) {
               continue;
            }
            int next = col * rows + row;
            if (cameFrom[next] == 0 && canEnter(col, row)) {
               cameFrom[next] = tile + 1;
               queue[tail++] = next;
            }
         }
      }
      if (cameFrom[goal] == 0) {
         return null;
      }
      int length = 1;
      // Follows the parents back to the start. The length counts both ends, so two steps give 3.
      for (int tile = goal; tile != start; tile = cameFrom[tile] - 1) {
         length++;
      }
      int[][] path = new int[length][2];
      int tile = goal;
      for (int i = 0; i < length; i++) {
         path[i][0] = tile / rows;
         path[i][1] = tile % rows;
         tile = cameFrom[tile] - 1;
      }
      return path;
   }

   boolean canEnter(int col, int row) {
      // Direction -1 makes tryMove test the box where it stands.
      return game.tryMove(-1, 0, col * GameScreen.tileWidth, row * GameScreen.tileHeight, mover) == 0;
   }
}
