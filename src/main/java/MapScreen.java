/*
 * Shows the world map either centred or scrolled to a selected point, flashes that point's icon,
 * labels it with its place name and, in list mode, lets the player pick a destination and travel
 * there. The constructor fixes seventeen anchor positions in map-image pixels. paint draws every
 * point at those same coordinates plus offsetX/offsetY. handleKey moves the selection and, when
 * the map is bigger than the screen, recomputes the offsets from the anchors. confirmTravel works
 * in two calls: one raises a prompt and the next loads the chosen map through GameScreen, while
 * tick counts down an optional timer that closes the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapScreen {

   GameScreen game;
   GameCanvas screen;
   Image bigMap;
   Image icons;
   /**
    * Screen position of the map image's top-left corner; every point icon is drawn relative to it.
    */
   int offsetX=0;
   int offsetY=0;
   /**
    * Index of the highlighted point. In single mode it runs 0 to 16; in list mode it is always one
    * of the numbers held as strings in game.flagList.
    */
   int selected = 0;
   /**
    * Position inside game.flagList in list mode; the constructor resets it to 0 rather than to the
    * entry matching point.
    */
   int listIndex = 0;
   /**
    * The POINT values index both anchors and the destination switch in confirmTravel.
    */
   public static final int POINT_0=0;
   public static final int POINT_1=1;
   public static final int POINT_2=2;
   public static final int POINT_3=3;
   public static final int POINT_4=4;
   public static final int POINT_5=5;
   public static final int POINT_6=6;
   public static final int POINT_7=7;
   public static final int POINT_8=8;
   public static final int POINT_9=9;
   public static final int POINT_10=10;
   public static final int POINT_11=11;
   public static final int POINT_12=12;
   public static final int POINT_13=13;
   public static final int POINT_14=14;
   public static final int POINT_15=15;
   public static final int POINT_16=16;
   /**
    * Per point, the x and y in bigMap pixels. paint repeats these literal numbers, so moving a
    * point means changing both places.
    */
   int[][] anchors=null;
   /**
    * Set when bigMap is wider or taller than the screen; only then do the offsets follow the
    * selection.
    */
   boolean fitsScreen = false;
   public static final int MODE_SINGLE = 0;
   public static final int MODE_LIST = 1;
   int mode = MODE_SINGLE;
   /**
    * -1 means no timer; any other value makes handleKey ignore every key while tick counts it
    * down.
    */
   int timer = -1;

   public MapScreen(GameScreen game,int point,int mode,int exit_timer){
      this.game = game;
      screen = game.canvas;
      bigMap = GameMidlet.loadImage(bigMap,"/bigmap.png");
      icons = GameMidlet.loadImage(icons,"/element.png");
      this.mode = mode;
      this.selected = point;
      this.timer = exit_timer;
      // Centres the map when it is smaller, e.g. a 176-wide screen and a 128-wide map give
      // (176-128)>>1 = 24.
      offsetX = ((screen.getWidth() - bigMap.getWidth())>>1);
      offsetY = ((screen.getHeight() - bigMap.getHeight())>>1);
      // Seventeen rows, one per POINT_0 to POINT_16; each row holds x then y.
      anchors = new int[17][2];

      anchors[POINT_0][0] = 10;
      anchors[POINT_0][1] = 169;

      anchors[POINT_1][0] = 39;
      anchors[POINT_1][1] = 166;

      anchors[POINT_2][0] = 27;
      anchors[POINT_2][1] = 146;

      anchors[POINT_3][0] = 64;
      anchors[POINT_3][1] = 145;

      anchors[POINT_4][0] = 76;
      anchors[POINT_4][1] = 127;

      anchors[POINT_5][0] = 52;
      anchors[POINT_5][1] = 116;

      anchors[POINT_6][0] = 48;
      anchors[POINT_6][1] = 106;

      anchors[POINT_7][0] = 85;
      anchors[POINT_7][1] = 100;

      anchors[POINT_8][0] = 82;
      anchors[POINT_8][1] = 87;

      anchors[POINT_9][0] = 107;
      anchors[POINT_9][1] = 78;

      anchors[POINT_10][0] = 40;
      anchors[POINT_10][1] = 70;

      anchors[POINT_11][0] = 18;
      anchors[POINT_11][1] = 70;

      anchors[POINT_12][0] = 67;
      anchors[POINT_12][1] = 60;

      anchors[POINT_13][0] = 117;
      anchors[POINT_13][1] = 50;

      anchors[POINT_14][0] = 95;
      anchors[POINT_14][1] = 37;

      anchors[POINT_15][0] = 55;
      anchors[POINT_15][1] = 27;

      anchors[POINT_16][0] = 73;
      anchors[POINT_16][1] = 20;

      // the map is larger than the screen: keep the selected point centered
      if(this.screen.getWidth()<bigMap.getWidth() || this.screen.getHeight()<bigMap.getHeight()){
         fitsScreen = true;
      }

      if(fitsScreen){
         // Puts the point's anchor at the screen centre, e.g. a 176x208 screen and point 0 at
         // (10,169) give offsetX 88-10 = 78 and offsetY 104-169 = -65, shifting the map up. point
         // must be 0 to 16 here.
         offsetX = this.screen.getWidth()/2 - anchors[point][0];
         offsetY = this.screen.getHeight()/2 - anchors[point][1];
      }
      listIndex = 0;
   }

   void paint(Graphics g){
      // The incoming colour is restored at the end so the caller's Graphics state is unchanged.
      int oldColor = g.getColor();
      g.setColor(0x000000);
      g.fillRect(0,0,screen.getWidth(),screen.getHeight());
      // Anchor 0 in MIDP drawImage means top-left, so offsetX/offsetY are the image's corner.
      g.drawImage(bigMap,offsetX,offsetY,0);

      int iconX = offsetX + 10;
      int iconY = offsetY + 169;
      // Only the selected point flashes: (frameCounter/4)%2 is 0 for frames 0 to 3 and 1 for
      // frames 4 to 7, so the icon swaps every four frames. Every other point always gets 0.
      drawSmallIcon(g,iconX,iconY,selected == POINT_0?(game.frameCounter/4)%2:0);
      iconX = offsetX + 39;
      iconY = offsetY + 166;
      drawSmallMarker(g,iconX,iconY,selected == POINT_1?(game.frameCounter/4)%2:0);

      iconX = offsetX + 27;
      iconY = offsetY + 146;
      drawSmallMarker(g,iconX,iconY,selected == POINT_2?(game.frameCounter/4)%2:0);

      iconX = offsetX + 64;
      iconY = offsetY + 145;
      drawSmallMarker(g,iconX,iconY,selected == POINT_3?(game.frameCounter/4)%2:0);

      iconX = offsetX + 76;
      iconY = offsetY + 127;
      drawSmallIcon(g,iconX,iconY,selected == POINT_4?(game.frameCounter/4)%2:0);

      iconX = offsetX + 52;
      iconY = offsetY + 116;
      drawSmallIcon(g,iconX,iconY,selected == POINT_5?(game.frameCounter/4)%2:0);

      iconX = offsetX + 48;
      iconY = offsetY + 106;
      drawSmallMarker(g,iconX,iconY,selected == POINT_6?(game.frameCounter/4)%2:0);

      iconX = offsetX + 85;
      iconY = offsetY + 100;
      // Point 7 is the only point drawn with the medium marker, and point 15 the only one drawn
      // with the large marker.
      drawMediumMarker(g,iconX,iconY,selected == POINT_7?(game.frameCounter/4)%2:0);

      iconX = offsetX + 82;
      iconY = offsetY + 87;
      drawSmallMarker(g,iconX,iconY,selected == POINT_8?(game.frameCounter/4)%2:0);

      iconX = offsetX + 107;
      iconY = offsetY + 78;
      drawSmallMarker(g,iconX,iconY,selected == POINT_9?(game.frameCounter/4)%2:0);

      iconX = offsetX + 40;
      iconY = offsetY + 70;
      drawSmallIcon(g,iconX,iconY,selected == POINT_10?(game.frameCounter/4)%2:0);

      iconX = offsetX + 18;
      iconY = offsetY + 70;
      drawSmallMarker(g,iconX,iconY,selected == POINT_11?(game.frameCounter/4)%2:0);

      iconX = offsetX + 67;
      iconY = offsetY + 60;
      drawSmallMarker(g,iconX,iconY,selected == POINT_12?(game.frameCounter/4)%2:0);

      iconX = offsetX + 117;
      iconY = offsetY + 50;
      drawSmallIcon(g,iconX,iconY,selected == POINT_13?(game.frameCounter/4)%2:0);

      iconX = offsetX + 95;
      iconY = offsetY + 37;
      drawSmallMarker(g,iconX,iconY,selected == POINT_14?(game.frameCounter/4)%2:0);

      iconX = offsetX + 55;
      iconY = offsetY + 27;
      drawLargeMarker(g,iconX,iconY,selected == POINT_15?(game.frameCounter/4)%2:0);

      iconX = offsetX + 73;
      iconY = offsetY + 20;
      drawSmallMarker(g,iconX,iconY,selected == POINT_16?(game.frameCounter/4)%2:0);


      // Drawn 8 pixels above point 16 whether or not anything is selected.
      iconX = offsetX + 73;
      iconY = offsetY + 12;
      drawAnimatedMarker(g,iconX,iconY);

      String str = this.game.getPlaceName(selected);
      int cursorWidth = this.screen.font.stringWidth(str);
      int cursorHeight = this.screen.font.getHeight();
      // The name box ends 10 pixels from the right edge: its x is width-textWidth-20 and its width
      // textWidth+10. The text below is inset 5 pixels inside it.
      game.drawFramedBox(g,screen.getWidth()-cursorWidth-20,screen.getHeight()-cursorHeight-10,cursorWidth+10,cursorHeight+10,0,0,100,-1,-1,200,2,2,true);
      g.setColor(0xffffff);
      g.drawString(str,screen.getWidth()-cursorWidth-15,screen.getHeight()-5-cursorHeight,0);
      // These two sprites use fixed screen positions and are not moved by the map offsets.
      game.drawRegion(g, icons, 0, 0, 0,0, 31, 45);
      game.drawRegion(g, icons, 25, 0, 51,44, 8, 10);

      // The list-mode heading sits in a box at the top-right and reuses cursorHeight from the name
      // box.
      if(mode == MODE_LIST){
         str = "去哪里";
         cursorWidth = this.screen.font.stringWidth(str);
         game.drawFramedBox(g,screen.getWidth()-cursorWidth-10,0,cursorWidth+10,cursorHeight+10,0,0,100,-1,-1,200,2,2,true);
         g.setColor(0xffffff);
         g.drawString(str,screen.getWidth()-cursorWidth-5,5,0);
      }
      g.setColor(oldColor);
      game.drawScrollArrows(g,true,true);
   }

   /**
    * Five frames taken from the strip at row 45 of icons, each starting where the previous one
    * ends (0, 5, 13, 24, 37). Each frame is held four ticks, so a full cycle takes 20 frames, and
    * every later frame is drawn further up and to the left, up to (x-5, y-20).
    */
   void drawAnimatedMarker(Graphics g,int x,int y){
        if((game.frameCounter/4)%5 == 0)
           game.drawRegion(g, icons, x, y, 0,45, 5, 5);
        else if((game.frameCounter/4)%5 == 1)
           game.drawRegion(g, icons, x - 2, y - 5, 5,45, 8, 7);
        else if((game.frameCounter/4)%5 == 2)
           game.drawRegion(g, icons, x - 2, y - 10, 13,45, 11, 9);
        else if((game.frameCounter/4)%5 == 3)
           game.drawRegion(g, icons, x - 4, y - 15, 24,45, 13, 9);
        else if((game.frameCounter/4)%5 == 4)
           game.drawRegion(g, icons, x - 5, y - 20, 37,45, 14, 8);
   }

   /**
    * The highlighted version is 2 pixels larger and drawn one pixel up and left, so it grows
    * evenly around the same spot. The selected parameter is the flash phase, not a point index.
    */
   void drawMediumMarker(Graphics g,int x,int y,int selected){
        if(selected == 0)
           game.drawRegion(g, icons, x, y, 31,10, 16, 12);
        else
           game.drawRegion(g, icons, x - 1, y - 1, 47,10, 18, 14);
   }

   void drawLargeMarker(Graphics g,int x,int y,int selected){
        if(selected == 0)
           game.drawRegion(g, icons, x, y, 31,24, 16, 16);
        else
           game.drawRegion(g, icons, x - 1, y - 1, 47,24, 18, 18);
   }

   /**
    * Unlike the markers, the larger highlighted icon is drawn at the same x,y, so it grows only to
    * the right and downward.
    */
   void drawSmallIcon(Graphics g,int x,int y,int selected){
        if(selected == 0)
           game.drawRegion(g,icons,x,y,43,0,9,8);
        else{
           game.drawRegion(g, icons, x, y, 52,0, 10, 10);
        }
   }

   /**
    * Highlighted version: 7x7 from column 36, shifted one pixel up and left so it stays centred on
    * the 5x5 normal one.
    */
   void drawSmallMarker(Graphics g,int x,int y,int selected){
        if(selected == 0)
           game.drawRegion(g, icons, x, y, 31,0, 5, 5);
        else{
           game.drawRegion(g, icons, x-1, y-1, 36,0, 7, 7);
        }
   }

   // first call asks for confirmation, the confirmed call loads the destination
   void confirmTravel(int point){
      // While actionLocked is false, the call only shows the prompt; a later call made with
      // actionLocked true performs the travel.
      if(!this.game.actionLocked){
         String prompt = "是否确定前往 " + this.game.getPlaceName(point) + " ?";
         game.showConfirm(prompt);
      }else{
         game.actionLocked = false;
         // Images and the loader are dropped before loadMap runs, so the old map's resources go
         // before the new ones load.
         game.releaseImages();
         game.loader = null;
         int mapNumber=0;
         int direction=0;
         int startX=0;
         int startY=0;
         // Each case sets a map number, a start tile and a facing. A case that only breaks leaves
         // all four values at their zero defaults.
         switch(point){
            case POINT_0:
               direction = 0;
               startX = 2;
               startY = 25;
               mapNumber = 0;
               break;
            case POINT_1:
               direction = 2;
               startX = 23;
               startY = 20;
               mapNumber = 1;
               break;
            case POINT_2:
               direction = 0;
               startX = 14;
               startY = 22;
               mapNumber = 12;
               break;
            case POINT_3:
               direction = 2;
               startX = 24;
               startY = 23;
               mapNumber = 19;
               break;
            case POINT_4:
               direction = 3;
               startX = 1;
               startY = 12;
               mapNumber = 18;
               break;
            case POINT_5:
               direction = 3;
               startX = 1;
               startY = 12;
               mapNumber = 20;
               break;
            case POINT_6:
               direction = 0;
               startX = 16;
               startY = 21;
               mapNumber = 14;
               break;
            case POINT_7:
               direction = 0;
               startX = 11;
               startY = 21;
               mapNumber = 3;
               break;
            case POINT_8:
               direction = 0;
               startX = 13;
               startY = 22;
               mapNumber = 7;
               break;
            case POINT_9:
               break;
            case POINT_10:
               direction = 3;
               startX = 1;
               startY = 9;
               mapNumber = 13;
               break;
            case POINT_11:
               direction = 1;
               startX = 4;
               startY = 1;
               mapNumber = 17;
               break;
            case POINT_12:
               break;
            case POINT_13:
               break;
            case POINT_14:
               break;
            case POINT_15:
               direction = 0;
               startX = 11;
               startY = 21;
               mapNumber = 28;
               break;
            case POINT_16:
               break;
         }
         // Start tiles become pixels here, e.g. point 0's tile (2,25) with 16-pixel tiles gives
         // (32,400).
         game.loadMap(mapNumber,startX * game.tileWidth,startY * game.tileHeight,direction);
         // The hero takes the cursor position read after loadMap, so this must follow the load.
         game.hero.posX = game.cursorX;
         game.hero.posY = game.cursorY;
         // The camera still shows the old scene until it is set from the new cursor.
         game.refreshView();
         game.queueText(game.currentMapName);
         // Records where the party now is; handleKey compares a selection against it to decide
         // between reloading and travelling.
         game.battleState = point;
         GameScreen.state = 2;
      }
   }

   void handleKey(int key){
      // A timed map is view-only: all keys are ignored until tick brings the timer back to -1.
      if(timer != -1) return;
      switch(key){
         // 50 and 52 are the MIDP codes for keys 2 and 4; 54 and 56 below are keys 6 and 8, and 53
         // is key 5.
         case -3:
         case -1:
         case 50:
         case 52:
            if(mode == MODE_LIST){
               // Steps backward through flagList and wraps from 0 to the last entry; the list must
               // hold at least one entry.
               int listSize = game.flagList.size();
               listIndex --;
               if(listIndex < 0) listIndex = listSize - 1;
               selected = Integer.parseInt((String)game.flagList.elementAt(listIndex));
            }else{
               // Wraps within 0 to 16, e.g. going back from 0 gives 16.
               selected --;
               if(selected<0) selected = 16;
            }
            // Re-centres on the new point only when the map is bigger than the screen; otherwise
            // the map stays put.
            if(fitsScreen){
               offsetX = this.screen.getWidth()/2 - anchors[selected][0];
               offsetY = this.screen.getHeight()/2 - anchors[selected][1];
            }
            break;
         case -4:
         case -2:
         case 54:
         case 56:
            if(mode == MODE_LIST){
               int listSize = game.flagList.size();
               listIndex ++;
               if(listIndex >= listSize) listIndex = 0;
               selected = Integer.parseInt((String)game.flagList.elementAt(listIndex));
            }else{
               selected ++;
               if(selected>16) selected = 0;
            }
            if(fitsScreen){
               offsetX = this.screen.getWidth()/2 - anchors[selected][0];
               offsetY = this.screen.getHeight()/2 - anchors[selected][1];
            }

            break;
         case -6:
         case -5:
         case 53:
            // In single mode the select keys do nothing.
            if(mode == MODE_LIST){
               // Picking the current location just closes the map instead of asking to travel.
               if(selected == this.game.battleState){
                  game.reloadScreen();
               }else{
                  confirmTravel(selected);
               }
            }
            break;
         // -7 closes the map in either mode.
         case -7:
            game.reloadScreen();
            break;
      }
   }

   void tick(){
      // Counts down once per call and closes the map on the call that reaches 0, e.g. a timer of 3
      // closes on the third tick. The next tick lowers it to -1, which stops the countdown and
      // lets keys through again; a start value of 0 goes straight to -1 without closing.
      if(timer != -1){
         timer--;
         if(timer == 0){
            game.reloadScreen();
         }
      }
   }

   /**
    * After this, paint and the re-centring code must not run, since they read these fields.
    */
   void releaseImages(){
      icons = null;
      bigMap = null;
      anchors = null;
   }
}
