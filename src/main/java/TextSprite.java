/**
 * A Sprite with no frames that carries a text string and two extra coordinates, cellX and cellY,
 * beside its position.
 */
public class TextSprite extends Sprite {
   int cellX;
   int cellY;
   String text = "";
   
   public TextSprite(GameScreen game, int posX, int posY, int cellX, int cellY, int width, int height, int group, String text) {
      super(game, posX, posY, width, height, null, group);
      this.cellX = cellX;
      this.cellY = cellY;
      this.text = text;
   }
}
