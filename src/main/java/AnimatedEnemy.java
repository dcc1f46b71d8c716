/*
 * Drives a Walker through a short life cycle: update moves it while state is 0, switches to the
 * pause state 1 when tryMove fails or pauseTicks drops below zero, and after six pause ticks sets
 * state 2, the value Enemy.removeDead drops children at. selectFrames turns moveTicks and
 * pauseTicks2 into a row of game.getPositions, and draw picks a transform from direction and,
 * outside state 0, shifts the image by a per-direction offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedEnemy extends Walker {
   /**
    * Counts ticks spent in state 1; selectFrames changes row at 3 and update leaves state 1 at 6.
    */
   int pauseTicks2 = 0;
   int moveTicks = 0;

   public AnimatedEnemy(GameScreen game, Actor parent, int posX, int posY, int width, int height, int bbWidth, int bbHeight, int hp, int speed) {
      super(game, parent, posX, posY, width, height, bbWidth, bbHeight, hp, speed);
      pauseTicks2 = 0;
      moveTicks = 0;
   }

   /**
    * State 2 and any other state without a case leave the enemy unchanged.
    */
   void update() {
      switch (state) {
         case 0:
            moveTicks++;
            // Each successful move spends frame from pauseTicks, so walking lasts until that
            // budget goes negative; a blocked move ends it at once.
            boolean moved = tryMove(frame);
            if (moved) {
               pauseTicks -= frame;

               if (pauseTicks < 0) {
                  state = 1;
               }
            } else {
               state = 1;
            }
            break;
         case 1:
            pauseTicks2++;

            if (pauseTicks2 > 5) {
               state = 2;
            }
            break;
         case 3:
            super.update();
            break;
      }
   }

   int[] selectFrames() {
      int[] frames = null;

      if (state == 0) {
         // Rows 0, 1 and 2 cover moveTicks 0 to 3, 4 to 7 and 8 onward; moveTicks 5 gives row 1.
         // States other than 0 and 1 get null.
         if (moveTicks < 4) {
            frames = game.getPositions(group, this)[0];
         } else if (moveTicks < 8) {
            frames = game.getPositions(group, this)[1];
         } else {
            frames = game.getPositions(group, this)[2];
         }
      } else if (state == 1) {
         if (pauseTicks2 < 3) {
            frames = game.getPositions(group, this)[3];
         } else {
            frames = game.getPositions(group, this)[4];
         }
      }

      return frames;
   }

   void draw(Graphics g, int x, int y) {
      Image image = game.getSpriteImage(group, this);
      int[] frames = game.getFrameRegion(group, this);

      int sx;
      int sy;

      // A direction outside 0 to 3 keeps transform 2.
      int transform = 2;
      switch (direction) {
         case 0:
            transform = 6;
            break;
         case 1:
            transform = 5;
            break;
         case 2:
            transform = 2;
            break;
         case 3:
            transform = 0;
            break;
      }

      if (state == 0) {
         game.drawWithTransform(g, transform, image, x, y, frames[0], frames[1], frames[2], frames[3]);
      } else {
         // Outside state 0 the same transforms apply, and the image is drawn at x minus sx, y
         // minus sy; facing 3 it lands 5 pixels right and 5 up.
         switch (direction) {
            case 0:
               sx = 2;
               sy = 10;
               transform = 6;
               break;
            case 1:
               sx = 2;
               sy = 0;
               transform = 5;
               break;
            case 2:
               sx = 5;
               sy = 5;
               transform = 2;
               break;
            case 3:
               sx = -5;
               sy = 5;
               transform = 0;
               break;
            default:
               sx = 0;
               sy = 0;
               break;
         }
         game.drawWithTransform(g, transform, image, x - sx, y - sy, frames[0], frames[1], frames[2], frames[3]);
      }

      image = null;
   }
}
