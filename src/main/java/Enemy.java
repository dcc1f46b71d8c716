/**
 * Runs an enemy each tick in a fixed order: child Walkers update first, children in state 2 are
 * removed, then its own state machine runs. In state 1 it roams and, near the hero, faces and
 * approaches him, sometimes entering state 5, which launches a SpriteAnimation child on its tenth
 * tick and returns to state 1 on its twentieth. States 6, 8, 10 and 11 defer to Actor handlers; 7
 * and 9 count up to startDead and resetToReady.
 */
public class Enemy extends Actor {
   int tickCounter = 0;
   /**
    * Passed to nextRandom when the hero is close; the constructor replaces the default of 10.
    */
   int range = 10;

   public Enemy(GameScreen game, int posX, int posY, int width, int height, int bbWidth, int bbHeight, int hp, int power, int speed, int flashDuration, int range) {
      super(game, posX, posY, width, height, bbWidth, bbHeight, hp, power, speed, flashDuration);
      this.range = range;
   }

   void updateUnits() {
      if (children == null) {
         return;
      }
      
      int unitCount = children.size();
      for (int i = 0; i < unitCount; i++) {
         Walker unit = (Walker)children.elementAt(i);
         unit.update();
         Walker entry = null;
      }
   }

   void removeDead() {
      if (children == null) {
         return;
      }
      
      int unitCount = children.size();
      for (int i = 0; i < unitCount; i++) {
         Walker unit = (Walker)children.elementAt(i);
         if (unit.state == 2) {
            children.removeElement(unit);
            unitCount--;
            // Setting i to -1 restarts the scan at 0 after each removal, since removeElement
            // shifts later elements down; the loop ends when a full pass finds no state-2 child or
            // none are left.
            i = -1;
            
            if (unitCount <= 0) {
               return;
            }
         }
         
      }
   }

   void update() {
      // Updating children before pruning lets a child that reached state 2 this tick be removed in
      // the same tick.
      updateUnits();
      removeDead();

      switch (state) {
         case 1:
            int[] wh = game.computeFrameSize(this);
            int x1 = posX + (game.getFrameWidth(this) - wh[0]);
            int y1 = posY + (game.getFrameHeight(this) - wh[1]);

            // Enemy and hero positions get the same adjustment, frame size minus computeFrameSize,
            // before the distance checks.
            int[] wh2 = game.computeFrameSize(game.hero);
            int x2 = game.hero.posX + (game.getFrameWidth(game.hero) - wh2[0]);
            int y2 = game.hero.posY + (game.getFrameHeight(game.hero) - wh2[1]);

            Walker f = null;

            frameCounter++;
            if (frameCounter == 1000) {
               frameCounter = 0;
            }
            // Within 50 it turns to the hero; within 30 it attacks only when nextRandom(random,
            // range) gives 0, otherwise it keeps stepping.
            if (game.isInRange(50, x1, y1, x2, y2)) {
               game.faceTarget((Mover) this);
               boolean halt = game.isInRange(30, x1, y1, x2, y2);
               if (halt && GameMidlet.nextRandom(GameScreen.random, this.range) == 0) {
                  resetTimer();
                  return;
               }
               else {
                  step(speed);
                  return;
               }
            }
            else if (!step(speed)) {
               // Away from the hero a blocked step picks a random new direction; the loop repeats
               // until the value differs from the current one.
               int newDirection = direction;
               while (newDirection == direction) {
                  newDirection = GameMidlet.nextRandom(GameScreen.random, 4);
               }
               direction = newDirection;
            }

            break;
         case 5:
            tickCounter++;
            if (tickCounter == 10) {
               int shift1 = this.posX;
               int shift2 = this.posY;

               // The spawn point is shifted per direction; facing 0 from (40, 60), the animation
               // starts at (43, 55).
               switch (direction) {
                  case 0:
                     shift2 -= 5;
                     shift1 += 3;
                     break;
                  case 1:
                     shift1 += 3;
                     shift2 += 5;
                     break;
                  case 2:
                     shift2 += 4;
                     shift1 -= 2;
                     break;
                  case 3:
                     shift1 += 4;
                     shift2 += 4;
                     break;
               }

               addChild(new SpriteAnimation(game, this, 100, shift1, shift2, speed * 3, health, 100, direction, 0));
               SpriteAnimation fx = null;
            }
            // Ticks 11 to 19 only wait; tick 20 clears the counter and returns to state 1.
            if (tickCounter >= 20) {
               state = 1;
               tickCounter = 0;
            }
            break;

         case 6:
            super.updateStateA();
            break;
         case 7:
            if (game.firstFrame) {
               // Counts only on ticks where game.firstFrame is set; the 501st counted tick calls
               // startDead.
               attackTimer++;
               if (attackTimer > 500) {
                  attackTimer = 0;
                  startDead();
               }
            }

            break;
         case 8:
            super.updateStateB();
            break;
         case 9:
            deadTimer++;
            // The 51st tick in state 9 calls resetToReady.
            if (deadTimer > 50) {
               deadTimer = 0;
               resetToReady();
            }
            break;
         case 10:
         case 11:
            super.updateStun();
            break;
      }
   }

   /**
    * Clearing the counter makes the spawn happen exactly ten updates later.
    */
   void resetTimer() {
      state = 5;
      tickCounter = 0;
   }
}
