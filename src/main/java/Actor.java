/*
 * Adds health, a lazily made list of child Walkers and timer-driven states to Mover. The start
 * methods set state 6, 8, 9, 10 or 11 and reset the matching timer. A subclass update, such as
 * ReadyState's, then calls updateStateA, updateStateB or updateStun each tick until the timer
 * moves the actor on. Stun and daze share savedState and stunTimer.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Actor extends Mover {
   int maxHealth;
   int health;
   int originX;
   int originY;
   int speed2;
   int stateTimer = 0;
   int hitTimer = 0;
   int returnState = 0;
   int attackTimer = 0;
   int deadTimer = 0;
   int pendingState = 0;
   int stunTimer = 0;
   int savedState;
   int frameCount = 30;

   public Actor(GameScreen game, int kind, int id, int x, int y, int width, int height, int maxHealth, int originX, int originY, int speed) {
      super(game, kind, id, x, y, width, height, speed);
      this.maxHealth = maxHealth;
      this.health = maxHealth;
      this.originX = originX;
      this.originY = originY;
      this.stateTimer = 0;
   }

   /**
    * The Vector is made on the first add; a child added twice is stored twice.
    */
   void addChild(Walker child) {
      if(this.children == null) {
         this.children = new Vector();
      }

      this.children.addElement(child);
   }

   void removeChild(Walker child) {
      if(this.children != null) {
         this.children.removeElement(child);
      }
   }

   /**
    * Starting from resetAttack's 0, the eleventh call lifts stateTimer to 11 and sets state 7; the
    * timer then stays at 11.
    */
   void updateStateA() {
      if(this.stateTimer <= 10) {
         ++this.stateTimer;
      }

      if(this.stateTimer > 10) {
         this.state = 7;
      }

   }

   /**
    * startHit sets hitTimer to 1, so the tenth call reaches 11 and restores returnState.
    */
   void updateStateB() {
      if(this.hitTimer <= 10) {
         ++this.hitTimer;
      }

      if(this.hitTimer > 10) {
         this.state = this.returnState;
      }

   }

   // Kind 59 draws three whirls side by side, kind 58 two, others one.
   void drawWhirl(Graphics g, int x, int y) {
      int count = 1;
      if(this.width == 59) {
         count = 3;
      } else if(this.width == 58) {
         count = 2;
      }

      // Each copy is drawn 15 pixels right of the last. A stateTimer of 5, for example, picks the
      // third region at x - 4, y - 2, and above 10 nothing is drawn.
      for(int n = 0; n < count; ++n) {
         if(this.stateTimer <= 2) {
            GameScreen.drawRegion(g, this.game.imageGameOver, x, y, 0, 0, 17, 22);
         } else if(this.stateTimer <= 4) {
            GameScreen.drawRegion(g, this.game.imageGameOver, x - 4, y - 3, 17, 0, 25, 28);
         } else if(this.stateTimer <= 6) {
            GameScreen.drawRegion(g, this.game.imageGameOver, x - 4, y - 2, 42, 0, 24, 26);
         } else if(this.stateTimer <= 8) {
            GameScreen.drawRegion(g, this.game.imageGameOver, x - 1, y + 2, 66, 0, 19, 18);
         } else if(this.stateTimer <= 10) {
            GameScreen.drawRegion(g, this.game.imageGameOver, x - 2, y + 1, 85, 0, 22, 19);
         }

         x += 15;
      }

   }

   void resetToReady() {
      this.health = this.maxHealth;
      this.state = 1;
   }

   void resetAttack() {
      this.state = 6;
      this.stateTimer = 0;
      this.attackTimer = 0;
   }

   void startDead() {
      this.state = 9;
      this.deadTimer = 0;
   }

   void startHit(int pending) {
      // A hit during state 7 or 8 keeps the older returnState, so repeated hits go back to the
      // state before the first hit.
      if(this.state != 7 && this.state != 8) {
         this.returnState = this.state;
      }

      this.state = 8;
      this.hitTimer = 1;
      this.pendingState = pending;
   }

   void startStun(int ticks) {
      if(this.state == 1 || this.state == 5) {
         this.savedState = this.state;
         this.state = 10;
         this.stunTimer = ticks;
      }
   }

   void startDaze(int ticks) {
      if(this.state == 1 || this.state == 5 || this.state == 8) {
         this.savedState = this.state;
         this.state = 11;
         this.stunTimer = ticks;
      }
   }

   void updateStun() {
      // startStun(3) lasts four calls: the timer goes 2, 1, 0, then -1 restores savedState.
      --this.stunTimer;
      if(this.stunTimer < 0) {
         this.state = this.savedState;
      }

   }
}
