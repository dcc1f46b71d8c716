/**
 * One action of a scene script. type is the action code that GameScreen.dispatchMessage switches
 * on. running is set when the action is dispatched and cleared when it is released; the queue
 * starts the next group only when no action of the current group is still running.
 */
public class Dialog {
   int type;
   boolean running = false;

   /**
    * A new action is never running; only its dispatch sets the flag.
    */
   Dialog(int type) {
      this.type = type;
   }
}
