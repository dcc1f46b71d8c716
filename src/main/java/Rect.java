/**
 * Keeps a rectangle's position and size together with the flag number passed to Dialog.
 */
public class Rect extends Dialog {
   int x;
   int y;
   int width = 0;
   int height = 0;

   Rect(int flagNumber,int x,int y,int w,int h){
      super(flagNumber);
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;

   }

}
