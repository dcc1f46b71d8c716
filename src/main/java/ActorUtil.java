import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Static helpers, each building a new ItemTable to answer one lookup.
 */
public class ActorUtil {
   GameScreen owner;
   int col;
   int row;
   int pixelSize;
   public static final int KIND_0 = 0;
   public static final int KIND_1 = 1;
   public static final int KIND_2 = 2;
   public static final int KIND_3 = 3;
   public static final int KIND_4 = 4;
   public static final int KIND_5 = 5;
   public static final int KIND_6 = 6;

   public ActorUtil(GameScreen owner, int col, int row) {
      this.owner = owner;
      this.col = col;
      this.row = row;
      // pixelSize is five times the row value.
      this.pixelSize = this.row * 5;
   }

   static Image getImage(int id, GameScreen game) {
      return new ItemTable(game).imageOf(id);
   }

   static int[] getFrames(int id, GameScreen game) {
      return new ItemTable(game).bonusesOf(id);
   }

   static int getValue(int id, GameScreen game) {
      return new ItemTable(game).iconOf(id);
   }

   static String getName(int id, GameScreen game) {
      return new ItemTable(game).nameOf(id);
   }

   static String getLabel(int id, GameScreen game) {
      return new ItemTable(game).labelOf(id);
   }

   // Picks random frame ids from the set until one belongs to the wanted group.
   static int randomItemId(int set, int group, Random random, GameScreen game) {
      int[] ids = buildFrameIds(set);
      if(ids == null) {
         return 0;
      } else {
         int picked = ids[GameMidlet.nextRandom(random, ids.length)];

         while(getGroup(picked, game) != group) {
            picked = ids[GameMidlet.nextRandom(random, ids.length)];
         }

         return picked;
      }
   }

   static boolean isUsable(int id, GameScreen game) {
      return new ItemTable(game).isUsable(id);
   }

   static int getIconFrame(int id, GameScreen game) {
      return new ItemTable(game).iconOfList(id);
   }

   static void useItem(ActorUtil actor, GameScreen game) {
      new ItemTable(game).use(actor, game);
   }

   static void notifyScreen(ActorUtil actor, GameScreen game) {
      new ItemTable(game).finishScroll(actor, game);
   }

   static boolean isTimed(int id, GameScreen game) {
      return new ItemTable(game).isTimed(id);
   }

   static int getPrice(int id, GameScreen game) {
      return new ItemTable(game).priceOf(id);
   }

   static int getSpeed(int id, GameScreen game) {
      return new ItemTable(game).speedOf(id);
   }

   // Returns column 4 of the first entry whose ids in columns 0..3 (-1 = any) are all in the given set.
   static int findRecipe(int[] ids, GameScreen game) {
      // An entry with -1 in all four id columns matches any set.
      int[][] entries = new ItemTable(game).recipes();

      for(int row = 0; row < entries.length; ++row) {
         for(int column = 0; column < 4; ++column) {
            if(entries[row][column] != -1) {
               boolean found = false;

               for(int k = 0; k < ids.length; ++k) {
                  if(ids[k] == entries[row][column]) {
                     found = true;
                     break;
                  }
               }

               // Any required id that is missing rejects the row.
               if(!found) {
                  break;
               }
            }

            // Reaching column 3 without breaking means all four columns matched.
            if(column == 3) {
               return entries[row][4];
            }
         }
      }

      // Returns -1 when no entry matches.
      return -1;
   }

   static int getGroup(int id, GameScreen game) {
      return new ItemTable(game).tierOf(id);
   }

   static int[][] getCraftFormulas(GameScreen game) {
      return new ItemTable(game).recipes();
   }

   static int getSize(int id, GameScreen game) {
      return new ItemTable(game).sizeOf(id);
   }

   /**
    * Each id is set*10 plus k; for example set 14 gives 140..163. Ids from larger sets run into
    * the ranges of later sets, since set 20 gives 200..227. Any unlisted set returns null.
    */
   static int[] buildFrameIds(int set) {
      int[] ids = null;
      switch(set) {
      case 0:
         ids = new int[6];

         for(int k = 0; k < ids.length; ++k) {
            ids[k] = set * 10 + k;
         }
         break;
      case 2:
      case 4:
      case 8:
         ids = new int[8];

         for(int k = 0; k < ids.length; ++k) {
            ids[k] = set * 10 + k;
         }
         break;
      case 6:
         ids = new int[7];

         for(int k = 0; k < ids.length; ++k) {
            ids[k] = set * 10 + k;
         }
         break;
      case 10:
         ids = new int[9];

         for(int k = 0; k < ids.length; ++k) {
            ids[k] = set * 10 + k;
         }
         break;
      case 12:
         ids = new int[11];

         for(int k = 0; k < ids.length; ++k) {
            ids[k] = set * 10 + k;
         }
         break;
      case 14:
         ids = new int[24];

         for(int k = 0; k < ids.length; ++k) {
            ids[k] = set * 10 + k;
         }
         break;
      case 20:
         ids = new int[28];

         for(int k = 0; k < ids.length; ++k) {
            ids[k] = set * 10 + k;
         }
         break;
      default:
         break;
      }

      return ids;
   }

   /**
    * The list code of an id (its set, 50 for quest items): the key of GameScreen.getItemList and,
    * for 2 to 12, the equipment slot. Not the random-pick tier of getGroup.
    */
   static int getCategory(int id, GameScreen game) {
      return ItemTable.categoryOf(id);
   }

   // Only the six equipment sets have a slot.
   static boolean isEquippable(int id, GameScreen game) {
      int category = getCategory(id, game);
      return category >= 2 && category <= 12;
   }

   /**
    * Turns a drop roll of 200..299 into the set the drop is picked from: 40 in 100 give a
    * material, 25 a consumable, 10 a scroll and 25 a piece of equipment of one of the six sets.
    */
   static int forWave(int roll, GameScreen game) {
      int k = roll - 200;
      if(k < 40) {
         return 20;
      } else if(k < 65) {
         return 0;
      } else if(k < 75) {
         return 14;
      } else {
         return 2 + (k - 75) % 6 * 2;
      }
   }
}
