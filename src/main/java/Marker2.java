/**
 * A Dialog with an id that stores posX and, depending on the constructor, a target sprite plus
 * posY and extent; unset fields stay 0 or null.
 */
public class Marker2 extends Dialog {
   int posX;
   Sprite target;

   int posY;
   int extent;
   
   Marker2(int id, int posX) {
      super(id);
      this.posX = posX;
   }
   
   Marker2(int id, int posX, Sprite target) {
      super(id);
      this.posX = posX;
      this.target = target;
   }
   
   Marker2(int id, int posX, int posY, int extent, Sprite target) {
      super(id);
      this.posX = posX;
      this.posY = posY;
      this.extent = extent;
      this.target = target;
   }
}
