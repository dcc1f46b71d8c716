/*
 * Moves a Sprite according to its state: a periodic back-and-forth patrol, a walk to a target
 * point that can continue through a queued tile path, or a pause of some ticks. Point moves and
 * pauses save prevState and restore it when done; MOVE_TO_POINT arrivals and pauses holding a
 * return screen hand it to game.releaseScreen and then game.advanceQueue. All movement goes
 * through step, which asks game.tryMove and isInsideMap and, while pushing, scrolls the view.
 */
import java.util.Vector;

public class Mover extends Sprite {
   /**
    * No update case handles 0, so a Mover in state 0 does not move.
    */
   int state = 0; //state of the Mover
   /**
    * State to return to after a move or pause; saved only when not already in that kind of state,
    * so a nested call keeps the original.
    */
   int prevState;
   
   Dialog returnScreen = null;
   
   int direction; //direction of the Mover
   
   int targetX; //target x coordinate
   int targetY; //target y coordinate
   /**
    * The constructor stores twice the passed speed; moveTo and moveToWithScreen overwrite it with
    * 2 and 4.
    */
   int speed = 2; //movement speed
   /**
    * While set, each successful step also scrolls the view by the same distance; cleared when a
    * move ends.
    */
   boolean pushing = false;
   /**
    * Counts step calls, not only blocked ones, and wraps to 0 after 1000; idle periodic ticks,
    * arrivals and current-event calls reset it.
    */
   int blockedCount = 0;
   
   int waitTime = -1;
   /**
    * Advances only while waitTime is 0 or more, and is set back to 4 once it passes 1000.
    */
   int waitCounter = 0;
   
   int pauseTicks = 0;
   /**
    * Length in ticks of each half of a MOVE_PERIODIC cycle; must be nonzero in that state, since
    * it is a divisor.
    */
   int period = 0;
   int frameCounter;
   int tickCounter = 0;
   
   /**
    * Queued path targets as x&y tile-index strings, consumed from index 0 by updateMove.
    */
   Vector pathSteps = null;
   Vector children = null;

   void setWait(int time) {
      waitTime = time;
      waitCounter = 0;
   }
   
   public Mover(GameScreen game, int posX, int posY, int state, int speed, int width, int height, int group) {
      super(game, posX, posY, width, height, null, group);
      
      this.speed = speed * 2;
      this.state = state;
      this.direction = DIR_NORTH;
      this.pushing = false;
   }

   void update() {
      if (waitTime >= 0) {
         waitCounter++;
         if (waitCounter > 3 && waitCounter > 1000) {
            waitCounter = 4;
         }
      }
      
      switch (state) {
         case MOVE_PERIODIC:
            // Periodic movers freeze while GameScreen.state is 3 or 12.
            if (GameScreen.state != 3 && GameScreen.state != 12) {
               frameCounter++;
               if (frameCounter == 1000) {
                  frameCounter = 0;
               }
               
               // Even periods idle and odd periods move, reversing direction on the first tick of
               // each moving one: with period 20, ticks 20 to 39 move and 40 to 59 idle, and the
               // wrap at 1000 falls on a boundary of this cycle.
               switch (frameCounter / period % 2) {
                  case 0:
                     blockedCount = 0;
                     break;
                  default:
                     if (frameCounter % period == 0) {
                        if (direction == DIR_EAST) {
                           direction = DIR_WEST;
                        }
                        else if (direction == DIR_WEST) {
                           direction = DIR_EAST;
                        }
                        else if (direction == DIR_NORTH) {
                           direction = DIR_SOUTH;
                        }
                        else if (direction == DIR_SOUTH) {
                           direction = DIR_NORTH;
                        }
                     }
                     
                     step(speed);
                     break;
               }
            }
            break;
         // Both point states share updateMove; they differ only in what happens on arrival.
         case MOVE_TO_POINT:
            updateMove();
            break;
         case MOVE_TO_POINTWAIT:
            updateMove();
            break;
         case MOVE_PAUSE:
            updatePause();
            break;    
      }
   }
   
   void setTarget(int x, int y) {
      this.targetX = x;
      this.targetY = y;
   }

   public void setPath(int[][] steps) {
      if (steps == null) {
         return;
      }
      
      if (pathSteps == null) {
         pathSteps = new Vector();
      }
      else {
         pathSteps.removeAllElements();
      }

      // Steps are stored last to first, so {{1,2},{3,4}} queues 3&4 ahead of 1&2 and tile (3,4) is
      // visited first; the path is read only after the current target is reached, and setPath
      // changes no state.
      for (int i = steps.length - 1; i >= 0; i--) {
         int indexX = steps[i][0];
         int indexY = steps[i][1];
         pathSteps.addElement(new StringBuffer().append(indexX).append("&").append(indexY).toString());
      }

   }

   void enterPause(int ticks, Dialog screenReturn) {
      // A second pause keeps the state saved before the first, so the Mover never returns to
      // MOVE_PAUSE; a null screen keeps any earlier return screen.
      if (state != MOVE_PAUSE) {
         prevState = state;
      }
      
      pauseTicks = ticks;
      state = MOVE_PAUSE;
      if (screenReturn != null) {
         this.returnScreen = screenReturn;
      }
   }

   /**
    * No return screen is released on arrival, and speed stays 2 afterwards.
    */
   void moveTo(int x, int y) {
      if (state != MOVE_TO_POINT && state != MOVE_TO_POINTWAIT) {
         prevState = state;
      }
      
      setTarget(x, y);
      speed = 2;
      state = MOVE_TO_POINTWAIT;
   }

   void moveToWithScreen(int x, int y, Dialog screenIn, boolean isPushing) {
      if (state != MOVE_TO_POINT && state != MOVE_TO_POINTWAIT) {
         prevState = state;
      }

      this.pushing = isPushing;
      
      //set the destination
      setTarget(x, y);
      
      // On arrival this state calls releaseScreen with returnScreen, which is set here even when
      // null.
      state = MOVE_TO_POINT;
      
      speed = 4;
      
      this.returnScreen = screenIn;
   }

   void updatePause() {
      // enterPause(3, s) gives three decrementing ticks and restores prevState on the fourth, then
      // releases s and advances the game's queue.
      if (pauseTicks > 0) {
         pauseTicks--;
      }
      else {
         state = prevState;
         
         if (returnScreen != null) {
            game.releaseScreen(returnScreen);
            returnScreen = null;
            game.advanceQueue();
         }
      }
   }


   //update path steps of a Mover.
   void updateMove() {
      //if the target position is reached, stop the Mover or get further target steps
      if (posX == targetX && posY == targetY) {
         //if more path steps are queued, take the next one as the target
         if (pathSteps != null && pathSteps.size() > 0) {
            String pathStep = (String)pathSteps.elementAt(0);
            pathSteps.removeElementAt(0);
            int separatorPos = pathStep.indexOf("&");
            String tileIndexX = pathStep.substring(0, separatorPos);
            String tileIndexY = pathStep.substring(separatorPos + 1, pathStep.length());
            
            // Tile indices become pixels: tile (3, 4) with 16-pixel tiles targets (48, 64).
            setTarget(Integer.parseInt(tileIndexX) * GameScreen.tileWidth, Integer.parseInt(tileIndexY) * GameScreen.tileHeight);
         }
         else {
            pushing = false;
            blockedCount = 0;
            
            // Only MOVE_TO_POINT hands control back through releaseScreen and advanceQueue;
            // MOVE_TO_POINTWAIT just restores the previous state.
            if (state == MOVE_TO_POINT) {
               state = prevState;
               
               game.releaseScreen(returnScreen);
               returnScreen = null;
               game.advanceQueue();
            }
            else {
               state = prevState;
            }
         }   
         return;
      }

      // x is aligned before y, so a diagonal target is reached along an L-shaped path.
      if (posX < targetX) {
         direction = DIR_EAST;
      }
      else if (posX > targetX) {
         direction = DIR_WEST;
      }
      else if (posY < targetY) {
         direction = DIR_SOUTH;
      }
      else if (posY > targetY) {
         direction = DIR_NORTH;
      }
      
      step(speed);

      //snap to the target once it is closer than one step
      if (Math.abs(targetX - posX) < speed) {
         posX = targetX;
      }
      if (Math.abs(targetY - posY) < speed) {
         posY = targetY;
      }
   }

   boolean step(int steps) {
      // The game's current event never moves here and always reports success.
      if (game.currentEvent == this) {
         blockedCount = 0;
         return true;
      }
      
      boolean moved = true;
      blockedCount++;
      if (blockedCount > 1000) {
         blockedCount = 0;
      }

      switch (direction) {
         case DIR_NORTH:
            // A move needs tryMove to return 0 and the new position to lie inside the map; a
            // direction outside the four constants leaves the position unchanged and the result
            // true.
            if (game.tryMove(DIR_NORTH, steps, posX, posY, this) == 0 && game.isInsideMap(posX, posY - steps)) {
               posY -= steps;
               if (pushing) {
                  game.scrollY(steps);
               }
            }
            else {
               moved = false;
            }
            break;
         case DIR_SOUTH:
            if (game.tryMove(DIR_SOUTH, steps, posX, posY, this) == 0 && game.isInsideMap(posX, posY + steps)) {
               posY += steps;

               if (pushing) {
                  game.moveDown(steps);
               }
            }
            else {
               moved = false;
            }
            break;
         case DIR_WEST:
            if (game.tryMove(DIR_WEST, steps, posX, posY, this) == 0 && game.isInsideMap(posX - steps, posY)) {
               posX -= steps;

               if (pushing) {
                  game.scrollX(steps);
               }
            }
            else {
               moved = false;
            }
            break;
         case DIR_EAST:
            if (game.tryMove(DIR_EAST, steps, posX, posY, this) == 0 && game.isInsideMap(posX + steps, posY)) {
               posX += steps;

               if (pushing) {
                  game.moveRight(steps);
               }
            }
            else {
               moved = false;
            }
            break;
      }
      return moved;
   }

   public static final byte
      MOVE_PERIODIC = 0x1,
      MOVE_TO_POINT = 0x3,
      MOVE_TO_POINTWAIT = 0x2,
      MOVE_PAUSE = 0x4,
      
      //movement directions
      DIR_NORTH = 0x0,
      DIR_SOUTH = 0x1,
      DIR_WEST = 0x2,
      DIR_EAST = 0x3
      ;
}
