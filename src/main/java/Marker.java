/**
 * Keeps an x,y position, an index and an active flag alongside the flag number given to Dialog.
 */
public class Marker extends Dialog {
   int x;
   int y;
   int index;
   boolean active = false;

   Marker(int flagNumber,int x,int y,int i,boolean active){
      super(flagNumber);
      this.x = x;
      this.y = y;
      this.index = i;
      this.active = active;
   }

}
