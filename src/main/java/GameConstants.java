/**
 * Holds only static int constants, grouped by name prefix, with no state or methods. Values repeat
 * freely between groups: 50 is UNIT_TYPE_AMY, UNIT_TYPE_BOSS_MUSHROOM, UNIT_TYPE_ITEM_MUD,
 * TABLE_ID_END and DIALOG_ZONE_BASE at once. A number alone therefore does not say which group it
 * belongs to; that has to come from where it is used. Within a group most values run in order, and
 * the comments below mark where a run has gaps, jumps or overlaps.
 */
public class GameConstants {
    /**
     * The two image values are 30 and 500, while the four UI values run 0 to 3 with NONE at 0.
     */
    public static final int NPC2B_PALETTE_IMAGE = 30;
    public static final int NPC2B_NPC_IMAGE = 500;
    public static final int NPC2B_UI_NONE = 0;
    public static final int NPC2B_UI_POISON = 1;
    public static final int NPC2B_UI_HEAL = 2;
    public static final int NPC2B_UI_FREEZE = 3;
    /**
     * These six values are 0, 1, 2, 500, 50 and 4, not a run. 3 is skipped, DOCTOR shares 500 with
     * NPC2B_NPC_IMAGE, and AMY shares 50 with the names listed above.
     */
    public static final int UNIT_TYPE_GUEST = 0;
    public static final int UNIT_TYPE_QUEST_MASTER_F = 1;
    public static final int UNIT_TYPE_FORTUNE_TELLER_M = 2;
    public static final int UNIT_TYPE_DOCTOR = 500;
    public static final int UNIT_TYPE_AMY = 50;
    public static final int UNIT_TYPE_JENNY = 4;
    /**
     * CAREN to WALL run 0 to 7 and so share 0, 1, 2 and 4 with the names just above; which set a
     * value belongs to must come from the caller.
     */
    public static final int UNIT_TYPE_CAREN = 0;
    public static final int UNIT_TYPE_JELIN = 1;
    public static final int UNIT_TYPE_NEPENTHES = 2;
    public static final int UNIT_TYPE_JELLY = 3;
    public static final int UNIT_TYPE_CHESTNUT = 4;
    public static final int UNIT_TYPE_MUSHROOM = 5;
    public static final int UNIT_TYPE_ROSE = 6;
    public static final int UNIT_TYPE_WALL = 7;
    /**
     * The two boss values break that run. One is 50, and the other is 30, which BOSS_STUMP shares
     * with NPC2B_PALETTE_IMAGE, MORAL_CARD_DEPART_TRUTH and MUSIC_PLAINS.
     */
    public static final int UNIT_TYPE_BOSS_MUSHROOM = 50;
    public static final int UNIT_TYPE_BOSS_STUMP = 30;
    /**
     * The five card-info values take 0 to 4 and COUNT is 5, one past the last, so it can size an
     * array indexed by them or bound a loop over them.
     */
    public static final int UNIT_TYPE_MORAL_CARD_INFO_DELETE = 0;
    public static final int UNIT_TYPE_MORAL_CARD_INFO_VERIFY = 1;
    public static final int UNIT_TYPE_MORAL_CARD_INFO_TRASH = 2;
    public static final int UNIT_TYPE_MORAL_CARD_INFO_LOCK = 3;
    public static final int UNIT_TYPE_MORAL_CARD_INFO_MAGIC_BUNNY_DUST = 4;
    public static final int UNIT_TYPE_MORAL_CARD_INFO_COUNT = 5;
    /**
     * These run 0 to 8, then CHST_ID jumps to 10; no name in this run takes 9. CASE_ID here and
     * DOOR_0_ID below are both 0 but start separate TABLE_ID runs.
     */
    public static final int TABLE_ID_CASE_ID = 0;
    public static final int TABLE_ID_NEXT_ID = 1;
    public static final int TABLE_ID_NIGHT_ID = 2;
    public static final int TABLE_ID_LAST_ID = 3;
    public static final int TABLE_ID_BGM_ID = 4;
    public static final int TABLE_ID_MSG_PRI = 5;
    public static final int TABLE_ID_ITEM_ID = 6;
    public static final int TABLE_ID_ITEM_COUNT = 7;
    public static final int TABLE_ID_OPENED = 8;
    public static final int TABLE_ID_CHST_ID = 10;
    /**
     * Eleven consecutive values, from MUD at 50 through LANTERN at 60, so membership in this set
     * is the range 50 to 60.
     */
    public static final int UNIT_TYPE_ITEM_MUD = 50;
    public static final int UNIT_TYPE_ITEM_WHEELS = 51;
    public static final int UNIT_TYPE_ITEM_SCARECROW = 52;
    public static final int UNIT_TYPE_ITEM_PLUGIN = 53;
    public static final int UNIT_TYPE_ITEM_COLUMN = 54;
    public static final int UNIT_TYPE_ITEM_BOX = 55;
    public static final int UNIT_TYPE_ITEM_SQUAGG = 56;
    public static final int UNIT_TYPE_ITEM_TILE = 57;
    public static final int UNIT_TYPE_ITEM_STUMP = 58;
    public static final int UNIT_TYPE_ITEM_TULIP = 59;
    public static final int UNIT_TYPE_ITEM_LANTERN = 60;
    /**
     * By name the directions run clockwise: up 0, right 1, down 2, left 3. With these values,
     * adding 2 modulo 4 gives the opposite name, for example right 1 to left 3.
     */
    public static final int UNIT_TYPE_DIRECTION_UP = 0;
    public static final int UNIT_TYPE_DIRECTION_RIGHT = 1;
    public static final int UNIT_TYPE_DIRECTION_DOWN = 2;
    public static final int UNIT_TYPE_DIRECTION_LEFT = 3;
    /**
     * Ten consecutive monster values, 100 through 109.
     */
    public static final int UNIT_TYPE_MONSTER_PLANT = 100;
    public static final int UNIT_TYPE_MONSTER_ANT = 101;
    public static final int UNIT_TYPE_MONSTER_BUG = 102;
    public static final int UNIT_TYPE_MONSTER_MOTH = 103;
    public static final int UNIT_TYPE_MONSTER_MUSHROOM = 104;
    public static final int UNIT_TYPE_MONSTER_WASP = 105;
    public static final int UNIT_TYPE_MONSTER_FRUIT = 106;
    public static final int UNIT_TYPE_MONSTER_BOOK = 107;
    public static final int UNIT_TYPE_MONSTER_STUMP = 108;
    public static final int UNIT_TYPE_MONSTER_DONOVAN = 109;
    /**
     * BOMB to HORSEHEAD run 0 to 16 without gaps; 17 is not used before the card values begin at
     * 18.
     */
    public static final int UNIT_TYPE_ITEM_BOMB = 0;
    public static final int UNIT_TYPE_ITEM_POTION = 1;
    public static final int UNIT_TYPE_ITEM_WALL = 2;
    public static final int UNIT_TYPE_ITEM_SMALL_POTION = 3;
    public static final int UNIT_TYPE_ITEM_MONEY_SMALL = 4;
    public static final int UNIT_TYPE_ITEM_DIARY = 5;
    public static final int UNIT_TYPE_ITEM_EGG = 6;
    public static final int UNIT_TYPE_ITEM_FLOWER_WHITE = 7;
    public static final int UNIT_TYPE_ITEM_MUSHROOM = 8;
    public static final int UNIT_TYPE_ITEM_FLOWER_BLUE = 9;
    public static final int UNIT_TYPE_ITEM_MANURE = 10;
    public static final int UNIT_TYPE_ITEM_ELIXIR = 11;
    public static final int UNIT_TYPE_ITEM_DREAM_BUBBLE = 12;
    public static final int UNIT_TYPE_ITEM_AMY_CORE = 13;
    public static final int UNIT_TYPE_ITEM_HERB = 14;
    public static final int UNIT_TYPE_ITEM_NURSING_BAG = 15;
    public static final int UNIT_TYPE_ITEM_HORSEHEAD = 16;
    /**
     * DEPART_ANGEL to DEPART_DEVIL run 18 to 35, eighteen consecutive values.
     */
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_ANGEL = 18;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_BLOOD_FAIRY = 19;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_FOREST = 20;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_ICE = 21;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_LIVING_FIRE = 22;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_METAL = 23;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_MOON = 24;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_MUD = 25;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_SHADOW = 26;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_SKY = 27;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_STAR = 28;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_SUN = 29;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_TRUTH = 30;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_VOLCANIC_ASH = 31;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_ECHO = 32;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_TIME = 33;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_BEAST = 34;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_DEVIL = 35;
    /**
     * MAGIC_BUNNY at 2 and END at 4 lie outside the 18 to 35 run, so a range test over that run
     * leaves both of them out.
     */
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_MAGIC_BUNNY = 2;
    public static final int UNIT_TYPE_MORAL_CARD_DEPART_END = 4;
    /**
     * The block values are not in name order, yet together NORMAL 0, WATER 1 to 4 and SHADOW 5 to
     * 12 cover 0 to 12 once each.
     */
    public static final int UNIT_TYPE_BLOCK_NORMAL = 0;
    public static final int UNIT_TYPE_BLOCK_SHADOW_TILE = 5;
    public static final int UNIT_TYPE_BLOCK_SHADOW_CIRCLE = 6;
    public static final int UNIT_TYPE_BLOCK_SHADOW_MUD = 7;
    public static final int UNIT_TYPE_BLOCK_SHADOW_STUMP = 8;
    public static final int UNIT_TYPE_BLOCK_SHADOW_WHEATLEY = 9;
    public static final int UNIT_TYPE_BLOCK_SHADOW_BOOK = 10;
    public static final int UNIT_TYPE_BLOCK_SHADOW_PLUGIN = 11;
    public static final int UNIT_TYPE_BLOCK_SHADOW_WHEELS = 12;
    public static final int UNIT_TYPE_BLOCK_WATER_ROUND = 1;
    public static final int UNIT_TYPE_BLOCK_WATER_STRAIGHT = 2;
    public static final int UNIT_TYPE_BLOCK_WATER_FOUR = 3;
    public static final int UNIT_TYPE_BLOCK_WATER_RIGHT_UP = 4;
    /**
     * Thirteen consecutive values, from NORMAL 0 to BLEED 12.
     */
    public static final int UNIT_TYPE_ACTION_MONSTER_NORMAL = 0;
    public static final int UNIT_TYPE_ACTION_MONSTER_WEAKNESS = 1;
    public static final int UNIT_TYPE_ACTION_MONSTER_RESIST = 2;
    public static final int UNIT_TYPE_ACTION_MONSTER_COUNTER = 3;
    public static final int UNIT_TYPE_ACTION_MONSTER_PRISON = 4;
    public static final int UNIT_TYPE_ACTION_MONSTER_GHOST = 5;
    public static final int UNIT_TYPE_ACTION_MONSTER_BEAST = 6;
    public static final int UNIT_TYPE_ACTION_MONSTER_DIFFICULT = 7;
    public static final int UNIT_TYPE_ACTION_MONSTER_ATTACK_UP = 8;
    public static final int UNIT_TYPE_ACTION_MONSTER_AIR = 9;
    public static final int UNIT_TYPE_ACTION_MONSTER_EASY = 10;
    public static final int UNIT_TYPE_ACTION_MONSTER_IMMUNE = 11;
    public static final int UNIT_TYPE_ACTION_MONSTER_BLEED = 12;
    /**
     * Music values come in two runs: NONE 15 to DESPERATE 39, which is twenty-five values, and
     * HUGESCALE 70 to JELIN_DEMON 84, which is fifteen values. No music name takes 40 to 69.
     */
    public static final int UNIT_TYPE_MUSIC_NONE = 15;
    public static final int UNIT_TYPE_MUSIC_AMY = 16;
    public static final int UNIT_TYPE_MUSIC_JENNY = 17;
    public static final int UNIT_TYPE_MUSIC_ISSAC = 18;
    public static final int UNIT_TYPE_MUSIC_PATRICK = 19;
    public static final int UNIT_TYPE_MUSIC_SUSAN = 20;
    public static final int UNIT_TYPE_MUSIC_NATALIA = 21;
    public static final int UNIT_TYPE_MUSIC_WHEATLEY = 22;
    public static final int UNIT_TYPE_MUSIC_CLUSTER = 23;
    public static final int UNIT_TYPE_MUSIC_CAREN = 24;
    public static final int UNIT_TYPE_MUSIC_JELIN = 25;
    public static final int UNIT_TYPE_MUSIC_NEPENTHES = 26;
    public static final int UNIT_TYPE_MUSIC_JELLY = 27;
    public static final int UNIT_TYPE_MUSIC_WINTER = 28;
    public static final int UNIT_TYPE_MUSIC_SHOP = 29;
    public static final int UNIT_TYPE_MUSIC_PLAINS = 30;
    public static final int UNIT_TYPE_MUSIC_BATTLE1 = 31;
    public static final int UNIT_TYPE_MUSIC_BATTLE1_2 = 32;
    public static final int UNIT_TYPE_MUSIC_FOG = 33;
    public static final int UNIT_TYPE_MUSIC_FOG_SCREAM = 34;
    public static final int UNIT_TYPE_MUSIC_TITLE = 35;
    public static final int UNIT_TYPE_MUSIC_NEST = 36;
    public static final int UNIT_TYPE_MUSIC_SPIRIT = 37;
    public static final int UNIT_TYPE_MUSIC_ISSAC_PART = 38;
    public static final int UNIT_TYPE_MUSIC_DESPERATE = 39;
    public static final int UNIT_TYPE_MUSIC_HUGESCALE = 70;
    public static final int UNIT_TYPE_MUSIC_SHEBA = 71;
    public static final int UNIT_TYPE_MUSIC_PHOSPHENE = 72;
    public static final int UNIT_TYPE_MUSIC_GUNSHENERS = 73;
    public static final int UNIT_TYPE_MUSIC_MOONDUST = 74;
    public static final int UNIT_TYPE_MUSIC_WHEATLEY_TRAIN = 75;
    public static final int UNIT_TYPE_MUSIC_DONOVAN = 76;
    public static final int UNIT_TYPE_MUSIC_AIR = 77;
    public static final int UNIT_TYPE_MUSIC_MORAL_CARD = 78;
    public static final int UNIT_TYPE_MUSIC_SEALED_MIND = 79;
    public static final int UNIT_TYPE_MUSIC_JOKER = 80;
    public static final int UNIT_TYPE_MUSIC_JELIN_ALT = 81;
    public static final int UNIT_TYPE_MUSIC_JOKER_PART = 82;
    public static final int UNIT_TYPE_MUSIC_WINTER_2 = 83;
    public static final int UNIT_TYPE_MUSIC_JELIN_DEMON = 84;
    /**
     * Weather takes 0 to 2 and teleport takes 0 or 1.
     */
    public static final int UNIT_TYPE_WEATHER_NONE = 0;
    public static final int UNIT_TYPE_WEATHER_RAIN = 1;
    public static final int UNIT_TYPE_WEATHER_SNOW = 2;
    public static final int UNIT_TYPE_TELEPORT_OFF = 0;
    public static final int UNIT_TYPE_TELEPORT_ON = 1;
    /**
     * Door offsets rise by 2, from 0 to 14, so the odd numbers between them have no name here.
     */
    public static final int TABLE_ID_DOOR_0_ID = 0;
    public static final int TABLE_ID_DOOR_NEXT_ID = 2;
    public static final int TABLE_ID_DOOR_0_X = 4;
    public static final int TABLE_ID_DOOR_0_Y = 6;
    public static final int TABLE_ID_DOOR_0_NX = 8;
    public static final int TABLE_ID_DOOR_0_NY = 10;
    public static final int TABLE_ID_DOOR_JUMP_X = 12;
    public static final int TABLE_ID_DOOR_JUMP_Y = 14;
    /**
     * ENEMY_SIZE is 20 and END is 50, both past the last door offset of 14.
     */
    public static final int TABLE_ID_ENEMY_SIZE = 20;
    public static final int TABLE_ID_END = 50;
    /**
     * FLAG_A to FLAG_V fill 1 to 23 with no gaps, with WEATHER at 4 and MESSAGE at 5 where the
     * letters pass from C to E. These values overlap the other TABLE_ID runs, such as NEXT_ID at 1
     * and DOOR_NEXT_ID at 2.
     */
    public static final int TABLE_ID_FLAG_A = 1;
    public static final int TABLE_ID_FLAG_B = 2;
    public static final int TABLE_ID_FLAG_C = 3;
    public static final int TABLE_ID_WEATHER = 4;
    public static final int TABLE_ID_MESSAGE = 5;
    public static final int TABLE_ID_FLAG_E = 6;
    public static final int TABLE_ID_FLAG_F = 7;
    public static final int TABLE_ID_FLAG_G = 8;
    public static final int TABLE_ID_FLAG_H = 9;
    public static final int TABLE_ID_FLAG_I = 10;
    public static final int TABLE_ID_FLAG_J = 11;
    public static final int TABLE_ID_FLAG_K = 12;
    public static final int TABLE_ID_FLAG_L = 13;
    public static final int TABLE_ID_FLAG_M = 14;
    public static final int TABLE_ID_FLAG_N = 15;
    public static final int TABLE_ID_FLAG_O = 16;
    public static final int TABLE_ID_FLAG_P = 17;
    public static final int TABLE_ID_FLAG_Q = 18;
    public static final int TABLE_ID_FLAG_R = 19;
    public static final int TABLE_ID_FLAG_S = 20;
    public static final int TABLE_ID_FLAG_T = 21;
    public static final int TABLE_ID_FLAG_U = 22;
    public static final int TABLE_ID_FLAG_V = 23;
    /**
     * The two LV7 values, 60 and 61, are 10 and 11 above DIALOG_ZONE_BASE.
     */
    public static final int DIALOG_ZONE_BASE = 50;
    public static final int DIALOG_LV7_OPEN_READY = 60;
    public static final int DIALOG_LV7_RESET_SEED = 61;
}
