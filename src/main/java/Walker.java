/*
 * Moves a sprite in a straight line in one of four directions after an initial delay, stopping
 * when a step is refused or its distance budget runs out, and draws it with a transform chosen by
 * direction. update runs a small state machine: state 3 counts down waitTicks, state 0 calls
 * tryMove with frame as the step in pixels, and state 2 does nothing. tryMove checks with
 * GameScreen that the step is allowed and that the destination lies on the map before changing
 * posX or posY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Walker extends Sprite {

   Actor owner;
   int frame;
   int stepsLeft;
   /**
    * Distance budget: each successful step subtracts frame. For example, frame 2 and pauseTicks 5
    * allow three steps (5, 3, 1, then -1) before stopping, 6 pixels in total.
    */
   int pauseTicks;
   int state = 0;
   int direction = 0;
   int speed = 0;
   int moveCount = 0;
   int waitTicks = 0;

   public Walker(GameScreen game,Actor owner,int g,int x, int y,int f,int s,int p,int d,int t){
      super(game, x, y, g, 0, null, g);
      frame = f;
      stepsLeft = s;
      pauseTicks = p;
      direction = d;
      this.owner = owner;
      waitTicks = t;
      // starts waiting, then moves until blocked or the distance runs out
      state = 3;
   }

   void update(){
      switch(state){
         case 0:
            if(tryMove(frame)){
               pauseTicks -= frame;
               if(pauseTicks < 0)
                  state = 2;
            }else{
               state = 2;
            }
         break;
         case 3:
            if(waitTicks > 0){
               waitTicks--;
            }else{
               // The switch to moving happens on the call that finds waitTicks at 0, so the first
               // step comes one update later; a delay of 2 means the first move happens on the
               // fourth update.
               state = 0;
            }
         break;
         case 2:
         break;
      }
   }

   boolean tryMove(int handleId){
      boolean retval = true;
      switch(direction){
         case 0:
            // Direction 0 moves up, 1 down, 2 left and 3 right. isInsideMap is checked only when
            // game.tryMove returns 0. Any other direction returns true without moving, so update
            // still uses up pauseTicks.
            if(game.tryMove(0,handleId,super.posX,super.posY,this) == 0 && game.isInsideMap(super.posX,super.posY - handleId))
               super.posY -= handleId;
            else
               retval = false;

            break;
         case 1:
            if(game.tryMove(1,handleId,super.posX,super.posY,this) == 0 && game.isInsideMap(super.posX,super.posY + handleId))
               super.posY += handleId;
            else
               retval = false;
            break;
         case 2:
            if(game.tryMove(2,handleId,super.posX,super.posY,this) == 0 && game.isInsideMap(super.posX - handleId,super.posY))
               super.posX -= handleId;
            else
               retval = false;
            break;
         case 3:
            if(game.tryMove(3,handleId,super.posX,super.posY,this) == 0 && game.isInsideMap(super.posX + handleId,super.posY))
               super.posX += handleId;
            else
               retval = false;
            break;
      }
      return retval;
   }

	void draw(Graphics g, int x, int y){
      Image img = game.getSpriteImage(super.group,this);
      int rect[] = game.getFrameRegion(super.group,this);
      int transform = 2;
      // Direction 3 draws the frame as stored, and the other three pass codes 6, 5 and 2 to
      // drawWithTransform; any other direction draws nothing.
      switch(direction){
         case 0:
            game.drawWithTransform(g,6,img,x, y, rect[0], rect[1], rect[2], rect[3]);
            break;
         case 1:
            game.drawWithTransform(g,5,img,x, y, rect[0], rect[1], rect[2], rect[3]);
            break;
         case 2:
            game.drawWithTransform(g,2,img,x, y, rect[0], rect[1], rect[2], rect[3]);
            break;
         case 3:
            game.drawRegion(g,img,x, y, rect[0], rect[1], rect[2], rect[3]);
            break;
      }
      img = null;
      rect = null;
   }

}
