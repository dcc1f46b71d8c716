/**
 * Holds a Dialog id with a spawn position, a target Sprite and two flags, all set by the
 * constructor.
 */
public class SpawnData extends Dialog {
   int spawnX;
   int spawnY;
   Sprite target = null;
   boolean flagA = false;
   boolean flagB = false;

   SpawnData(int id, int spawnX, int spawnY, Sprite target, boolean flagA, boolean flagB) {
      super(id);
      this.spawnX = spawnX;
      this.spawnY = spawnY;
      this.flagA = flagA;
      this.flagB = flagB;
      this.target = target;
   }
}
