/*
 * Builds an LCDUI form for the canvas's current screen type, either a sound on/off choice (type 4)
 * or a three-character name entry (type 9), and handles its commands. getInstance keeps one
 * controller until close clears it, and show builds the form and attaches the back command. OK or
 * back closes the form and hands the display back to the canvas, with OK on the sound form writing
 * the choice to midlet.midlet.running.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class MenuController implements CommandListener{

   GameCanvas midlet;
   static MenuController instance = null;
   public Form form;
   Command backCommand;
   Command okCommand;
   ChoiceGroup soundGroup = null;
   TextField nameField;

   public MenuController(GameCanvas m){
      midlet = m;
   }

   /**
    * Later calls return the first controller and ignore their argument, until close sets instance
    * back to null.
    */
   public static MenuController getInstance(GameCanvas m){
      if(instance == null){
         instance = new MenuController(m);
      }
      return instance;
   }

   /**
    * screenType must be 4 or 9. For any other value form is not rebuilt, so the back command goes
    * onto whatever form remains, or throws if form is null. show only builds the form; it does not
    * put it on the display.
    */
   public void show(){
      backCommand = new Command("返回", Command.SCREEN, 1);
      switch(this.midlet.screenType){
         case 4:
            buildSoundForm();
         break;
         case 9:
            buildNameForm();
         break;
      }
      form.addCommand(backCommand);
      form.setCommandListener(this);
   }

   void buildNameForm(){
      form = new Form("请输入你的战士的名字");
      okCommand =  new Command("确定", Command.SCREEN, 1);
      // The name field accepts at most three characters.
      nameField = new TextField("名字","",3,TextField.INITIAL_CAPS_WORD);
      form.append(nameField);
      form.addCommand(okCommand);
   }

   void buildSoundForm(){
      form = new Form("游戏设置");
      okCommand =  new Command("确定", Command.SCREEN, 1);
      soundGroup = new ChoiceGroup("声音开关",ChoiceGroup.EXCLUSIVE);
      soundGroup.append("开",null);
      soundGroup.append("关",null);
      // Index 0 means on and index 1 off; the preselection mirrors the current running flag, and
      // handleCommand reads it back with the same mapping.
      if(this.midlet.midlet.running){
         soundGroup.setSelectedIndex(0,true);
      }else{
         soundGroup.setSelectedIndex(1,true);
      }
      form.append(soundGroup);
      form.addCommand(okCommand);
   }

   public void commandAction(Command c, Displayable d){
      // The sound and name screens both react to their commands.
      switch(this.midlet.screenType){
         case 4:
         case 9:
            handleCommand(c,d);
         break;
      }
	}

   void handleCommand(Command c, Displayable d){
      // Both OK and back close the form and return to the canvas; OK on the sound form applies
      // its choice, where buildSoundForm read it.
      if(c.equals(okCommand) && this.midlet.screenType == 4){
         this.midlet.midlet.running = soundGroup.getSelectedIndex() == 0;
      } else if(c.equals(okCommand)){
         // Nothing keeps the name: the hero's is fixed (GameScreen.getCharacterName).
         String name = nameField.getString().trim();
      }
      // close runs before setCurrent and still relies on screenType to choose which references to
      // drop.
      close();
      midlet.midlet.display.setCurrent(midlet);
   }

   private void close(){
      switch(this.midlet.screenType){
         case 4:
            clearSoundRefs();
         break;
         case 9:
            clearNameRefs();
         break;
      }
      // Clearing instance makes the next getInstance create a fresh controller; System.gc only
      // requests a collection.
      form = null;
      instance = null;
      System.gc();
   }
   private void clearNameRefs(){
      okCommand = null;
      nameField = null;
   }
   private void clearSoundRefs(){
      okCommand = null;
      soundGroup = null;
   }
}
