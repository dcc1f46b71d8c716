import java.util.Vector;

/**
 * Positioned, sized sprite with an optional list of entries; each entry is a Vector whose first
 * element is a numeric id string.
 */
public class Sprite {
   GameScreen game = null;
   int posX = 0; //x position of the sprite
   int posY = 0; //y position of the sprite
   
   Vector frames;
   Vector entries;
   
   int width; //width of the sprite
   int height; //height of the sprite
   int group;
   
   public Sprite(GameScreen game, int posX, int posY, int width, int height, Vector frames, int group) {
      this.game = game;
      this.posX = posX;
      this.posY = posY;
      this.frames = frames;
      this.width = width;
      this.height = height;
      this.group = group;
   }
   
   void setFrames(Vector frames) {
      this.frames = frames;
   }
   
   /**
    * The entry list is created lazily, so it stays null until the first entry is added.
    */
   void addEntry(Vector entry) {
      if (entries == null) {
         entries = new Vector();
      }
      entries.addElement(entry);
   }
   
   //find the entry whose first element is the given id
   Vector findEntry(int id) {
      if (entries == null) {
         return null;
      }
      
      int entryCount = entries.size();
      for (int i = 0; i < entryCount; i++) {
         Vector entry = (Vector)entries.elementAt(i);
         if (entry == null || entry.size() == 0) {
            continue;
         }
         // Throws NumberFormatException when the first element is not a decimal integer; empty and
         // null entries are skipped above.
         int recordId = Integer.parseInt((String)entry.elementAt(0));
         if (recordId == id) {
            return entry;
         }
      }
      
      return null;
   }
}
