/**
 * Dialog entry with a label, a visible flag starting true, and a target sprite that setTarget can
 * replace.
 */
public class MenuItem extends Dialog {
   String label = "";
   Sprite target = null;
   boolean visible = true;
   
   MenuItem(int id, String label, Sprite target) {
      super(id);
      this.label = label;
      this.target = target;
   }
   
   void setTarget(Mover target) {
      this.target = target;
   }
}
