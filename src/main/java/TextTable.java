/**
 * Maps numeric ids to fixed text. Ids 0 to 7 and 100 to 103 each return their own string and every
 * other id returns an empty one, while getHint returns an empty string for any id.
 */
public class TextTable {
   GameScreen game;

   public TextTable(GameScreen game) {
      this.game = game;
   }

   String getText(int id) {
      switch(id) {
      case 0:
         return "野外磨练";
      case 1:
         return "恶魔前哨";
      case 2:
         return "大魔法师";
      case 3:
         return "拯救遗忘村落";
      case 4:
         return "通过圣洛克";
      case 5:
         return "清道隐秘林地";
      case 6:
         return "收集药草";
      case 7:
         return "前往萨斯兰";
      case 100:
         return "祝你幸福";
      case 101:
         return "收集蝙蝠翅膀";
      case 102:
         return "收集蘑菇花";
      case 103:
         return "发消息拿宝箱";
      default:
         return "";
      }
   }

   String getHint(int id) {
      return "";
   }
}
