import javax.microedition.lcdui.Image;

/**
 * The item table. ActorUtil builds one of these for every lookup, even inside paint loops, so
 * all the data lives in static tables that are filled once when the class loads; an instance
 * keeps only the GameScreen, for the icon sheet and for using items.
 *
 * An item id is set*10+k for the sets of ActorUtil.buildFrameIds (0 consumables, 2 staffs,
 * 4 robes, 6 hats, 8 shoes, 10 necklaces, 12 rings, 14 scrolls, 20 materials) and 500+k for the
 * quest items (list 50). The set is also the list code of GameScreen.getItemList.
 */
public class ItemTable {
   GameScreen game;

   // Sets in table order, with the number of ids in each; quest items are set 50 (ids 500..503).
   static final int[] SETS = {0, 2, 4, 6, 8, 10, 12, 14, 20, 50};
   /**
    * Must add up to COUNT (6+8+8+7+8+9+11+24+28+4 = 113), and each count must cover the highest k
    * its set uses. SETS, COUNTS and the tables must stay above the static block. Static
    * initializers run in text order, and put reaches SETS and COUNTS through slot; placed below
    * the block, they would still be null there.
    */
   static final int[] COUNTS = {6, 8, 8, 7, 8, 9, 11, 24, 28, 4};
   /**
    * Size of every table. Each row from 0 to 112 is filled by exactly one put below, so the
    * lookups of a valid id never meet a null.
    */
   static final int COUNT = 113;

   // Frame in /weaponicon.png (10x10 tiles) for each set of SETS; an item uses its set's frame.
   static final int[] SET_ICONS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

   static final String[] NAMES = new String[COUNT];
   static final String[] LABELS = new String[COUNT];
   static final int[] PRICES = new int[COUNT];
   // The row a new item starts with: uses for consumables and scrolls, durability for equipment.
   static final int[] SIZES = new int[COUNT];
   // Random-pick tier: 0 normal, 1 monster drops, 2 top items. Every set holds all three.
   static final int[] TIERS = new int[COUNT];
   // Bonus of an equipped item: max HP, attack, defense, speed (the order of applyItemBonus).
   static final int[][] BONUSES = new int[COUNT][];
   // Consumables: HP healed. Scrolls: the effect state (18..39) their use starts.
   static final int[] EFFECTS = new int[COUNT];
   // A timed item vanishes when worn out, instead of staying as a broken item.
   static final boolean[] TIMED = new boolean[COUNT];

   // Crafting recipes: four material ids (-1 = unused), then the result. Rows with more
   // materials come first, since the first row whose materials are all placed wins.
   static final int[][] RECIPES = {
      {222, 223, 211, -1, 130},
      {224, 212, 226, -1, 26},
      {212, 216, 202, -1, 23},
      {217, 218, 216, -1, 43},
      {209, 208, 207, -1, 2},
      {225, 227, -1, -1, 157},
      {219, 216, -1, -1, 148},
      {220, 216, -1, -1, 149},
      {221, 216, -1, -1, 152},
      {211, 213, -1, -1, 127},
      {210, 206, -1, -1, 102},
      {200, 202, -1, -1, 22},
      {203, 204, -1, -1, 42},
      {205, 203, -1, -1, 82},
   };

   static {
      // id, name, price, size, tier, +HP, +attack, +defense, +speed, effect, timed, description
      put(0, "草药包", 20, 1, 0, 0, 0, 0, 0, 30, false, "恢复<y>30</>点生命。&山野间采来的草药。");
      put(1, "红药水", 50, 1, 0, 0, 0, 0, 0, 80, false, "恢复<y>80</>点生命。&冒险者常备的药水。");
      put(2, "大红药水", 120, 1, 1, 0, 0, 0, 0, 200, false, "恢复<y>200</>点生命。");
      put(3, "生命之泉", 300, 1, 1, 0, 0, 0, 0, 500, false, "恢复<y>500</>点生命。&取自精灵泉眼的清水。");
      put(4, "万灵药", 800, 1, 2, 0, 0, 0, 0, 9999, false, "生命<y>全满</>。&传说能治百病的灵药。");
      // Size 3 gives three uses. spend takes one per drink and removes the item only when none is
      // left.
      put(5, "神圣药水", 2000, 3, 2, 0, 0, 0, 0, 9999, false, "生命<y>全满</>，可用<y>3</>次。&教会祝福过的药水。");

      put(20, "木杖", 100, 20, 0, 0, 3, 0, 0, 0, false, "攻击<y>+3</>&普通的木制法杖。");
      put(21, "橡木杖", 250, 25, 0, 0, 6, 0, 0, 0, false, "攻击<y>+6</>&坚硬的橡木制成。");
      put(22, "铁杖", 500, 30, 0, 0, 10, 0, 0, 0, false, "攻击<y>+10</>&包着铁皮的法杖，十分结实。");
      put(23, "水晶杖", 900, 35, 1, 0, 15, 0, 0, 0, false, "攻击<y>+15</>&杖头镶着一块水晶。");
      put(24, "火焰杖", 1500, 40, 1, 0, 20, 0, 0, 0, false, "攻击<y>+20</>&杖身微微发烫。");
      put(25, "寒冰杖", 1600, 40, 1, 0, 20, 0, 2, 0, false, "攻击<y>+20</> 速度<y>+2</>&握在手里冰凉刺骨。");
      put(26, "雷神杖", 3000, 50, 2, 0, 30, 0, 0, 0, false, "攻击<y>+30</>&据说是雷神遗落人间之物。");
      put(27, "圣者之杖", 5000, 60, 2, 0, 40, 5, 0, 0, false, "攻击<y>+40</> 防御<y>+5</>&古代圣者使用过的法杖。");

      put(40, "布袍", 80, 20, 0, 0, 0, 3, 0, 0, false, "防御<y>+3</>&粗布缝制的长袍。");
      put(41, "麻布袍", 200, 25, 0, 0, 0, 5, 0, 0, false, "防御<y>+5</>&结实的麻布长袍。");
      put(42, "皮袍", 450, 30, 0, 10, 0, 8, 0, 0, false, "生命<y>+10</> 防御<y>+8</>&兽皮缝制，能挡住爪牙。");
      put(43, "丝绸法袍", 850, 35, 1, 20, 0, 12, 0, 0, false, "生命<y>+20</> 防御<y>+12</>&轻柔的丝绸上绣着法阵。");
      put(44, "火纹法袍", 1400, 40, 1, 30, 0, 16, 0, 0, false, "生命<y>+30</> 防御<y>+16</>&绣着火焰花纹的法袍。");
      put(45, "冰纹法袍", 1400, 40, 1, 0, 0, 16, 2, 0, false, "防御<y>+16</> 速度<y>+2</>&绣着冰霜花纹的法袍。");
      put(46, "星辰法袍", 2800, 50, 2, 60, 0, 24, 0, 0, false, "生命<y>+60</> 防御<y>+24</>&在夜里闪着星光。");
      put(47, "圣光法袍", 4800, 60, 2, 100, 0, 32, 0, 0, false, "生命<y>+100</> 防御<y>+32</>&笼罩着圣洁的光芒。");

      put(60, "布帽", 60, 20, 0, 10, 0, 1, 0, 0, false, "生命<y>+10</> 防御<y>+1</>&遮挡风雨的布帽。");
      put(61, "皮帽", 150, 25, 0, 20, 0, 2, 0, 0, false, "生命<y>+20</> 防御<y>+2</>&兽皮缝制的帽子。");
      put(62, "尖顶帽", 350, 30, 0, 30, 0, 4, 0, 0, false, "生命<y>+30</> 防御<y>+4</>&魔法学徒爱戴的尖顶帽。");
      put(63, "魔法帽", 700, 35, 1, 50, 0, 6, 0, 0, false, "生命<y>+50</> 防御<y>+6</>&帽檐上缀着符文。");
      put(64, "智者之帽", 1200, 40, 1, 80, 0, 8, 0, 0, false, "生命<y>+80</> 防御<y>+8</>&老法师传下来的帽子。");
      put(65, "星辰之冠", 2500, 50, 2, 120, 0, 12, 0, 0, false, "生命<y>+120</> 防御<y>+12</>&镶满碎星的头冠。");
      put(66, "圣者之冠", 4500, 60, 2, 180, 0, 16, 0, 0, false, "生命<y>+180</> 防御<y>+16</>&古代圣者的头冠。");

      put(80, "草鞋", 50, 20, 0, 0, 0, 0, 1, 0, false, "速度<y>+1</>&草绳编成的鞋子。");
      put(81, "布鞋", 120, 25, 0, 0, 0, 0, 2, 0, false, "速度<y>+2</>&轻便的布鞋。");
      put(82, "皮靴", 300, 30, 0, 0, 0, 1, 3, 0, false, "防御<y>+1</> 速度<y>+3</>&适合长途跋涉。");
      put(83, "轻羽靴", 650, 35, 1, 0, 0, 0, 5, 0, false, "速度<y>+5</>&缝着羽毛，轻得像风。");
      put(84, "疾风靴", 1100, 40, 1, 0, 0, 0, 7, 0, false, "速度<y>+7</>&穿上后脚下生风。");
      put(85, "铁靴", 1000, 45, 1, 0, 0, 6, 2, 0, false, "防御<y>+6</> 速度<y>+2</>&沉重但很结实。");
      put(86, "飞翔之靴", 2400, 50, 2, 0, 0, 3, 10, 0, false, "防御<y>+3</> 速度<y>+10</>&仿佛能飞起来。");
      put(87, "神行靴", 4200, 60, 2, 0, 0, 5, 14, 0, false, "防御<y>+5</> 速度<y>+14</>&日行千里的神靴。");

      put(100, "骨链", 80, 20, 0, 15, 0, 0, 0, 0, false, "生命<y>+15</>&兽骨串成的项链。");
      put(101, "铜项链", 180, 25, 0, 25, 0, 0, 0, 0, false, "生命<y>+25</>&普通的铜项链。");
      put(102, "银项链", 400, 30, 0, 40, 0, 1, 0, 0, false, "生命<y>+40</> 防御<y>+1</>&闪亮的银项链。");
      put(103, "护身符", 300, 20, 0, 30, 0, 3, 0, 0, true, "生命<y>+30</> 防御<y>+3</>&用坏后会<y>消失</>。");
      put(104, "翡翠项链", 800, 35, 1, 60, 2, 0, 0, 0, false, "生命<y>+60</> 攻击<y>+2</>&翠绿的宝石项链。");
      put(105, "红玉项链", 1200, 40, 1, 80, 4, 0, 0, 0, false, "生命<y>+80</> 攻击<y>+4</>&红玉里像有火焰在烧。");
      put(106, "蓝玉项链", 1200, 40, 1, 80, 0, 0, 3, 0, false, "生命<y>+80</> 速度<y>+3</>&蓝玉里像有流水在动。");
      put(107, "龙牙项链", 2600, 50, 2, 150, 8, 0, 0, 0, false, "生命<y>+150</> 攻击<y>+8</>&用巨龙的牙齿制成。");
      put(108, "女神之泪", 4600, 60, 2, 200, 0, 8, 0, 0, false, "生命<y>+200</> 防御<y>+8</>&女神落下的一滴眼泪。");

      put(120, "铜戒指", 60, 20, 0, 0, 1, 0, 0, 0, false, "攻击<y>+1</>&普通的铜戒指。");
      put(121, "银戒指", 150, 25, 0, 0, 2, 0, 0, 0, false, "攻击<y>+2</>&普通的银戒指。");
      put(122, "金戒指", 350, 30, 0, 0, 3, 1, 0, 0, false, "攻击<y>+3</> 防御<y>+1</>&沉甸甸的金戒指。");
      put(123, "力量戒指", 400, 20, 0, 0, 5, 0, 0, 0, true, "攻击<y>+5</>&用坏后会<y>消失</>。");
      put(124, "守护戒指", 700, 35, 1, 0, 0, 5, 0, 0, false, "防御<y>+5</>&刻着守护的符文。");
      put(125, "敏捷戒指", 700, 35, 1, 0, 0, 0, 4, 0, false, "速度<y>+4</>&刻着疾风的符文。");
      put(126, "生命戒指", 800, 35, 1, 60, 0, 0, 0, 0, false, "生命<y>+60</>&刻着生命的符文。");
      put(127, "火焰戒指", 1200, 40, 1, 0, 8, 0, 0, 0, false, "攻击<y>+8</>&镶着红宝石，微微发烫。");
      put(128, "寒冰戒指", 1200, 40, 1, 0, 0, 8, 0, 0, false, "防御<y>+8</>&镶着蓝宝石，冰凉刺骨。");
      put(129, "王者之戒", 3000, 50, 2, 0, 12, 6, 0, 0, false, "攻击<y>+12</> 防御<y>+6</>&古代国王的戒指。");
      put(130, "龙之戒", 4000, 60, 2, 80, 15, 0, 0, 0, false, "生命<y>+80</> 攻击<y>+15</>&封印着巨龙之力。");

      // The effect is the scene state that use starts. Scrolls 145 and 162 share one state, so
      // only their prices tell their cures apart: 50 against 140 life.
      put(140, "火刃卷轴", 60, 1, 0, 0, 0, 0, 0, 19, false, "召唤<y>火刃</>攻击敌人。");
      put(141, "旋风卷轴", 60, 1, 0, 0, 0, 0, 0, 23, false, "召唤<y>旋风</>攻击敌人。");
      put(142, "冰冻卷轴", 80, 1, 0, 0, 0, 0, 0, 24, false, "召唤<y>寒冰</>攻击敌人。");
      put(143, "落雷卷轴", 80, 1, 0, 0, 0, 0, 0, 25, false, "召唤<y>落雷</>攻击敌人。");
      put(144, "魔法球卷轴", 100, 1, 0, 0, 0, 0, 0, 26, false, "放出<y>魔法球</>攻击敌人。");
      put(145, "治疗卷轴", 100, 1, 0, 0, 0, 0, 0, 35, false, "施展<y>治疗术</>。");
      put(146, "催眠卷轴", 120, 1, 0, 0, 0, 0, 0, 32, false, "让敌人陷入<y>沉睡</>。");
      put(147, "蜂群卷轴", 120, 1, 0, 0, 0, 0, 0, 22, false, "召唤<y>蜂群</>攻击敌人。");
      put(148, "火雨卷轴", 300, 1, 1, 0, 0, 0, 0, 20, false, "降下<y>火雨</>攻击敌人。");
      put(149, "玄武卷轴", 300, 1, 1, 0, 0, 0, 0, 21, false, "召唤<y>玄武</>攻击敌人。");
      put(150, "连击卷轴", 300, 1, 1, 0, 0, 0, 0, 28, false, "对敌人施展<y>连击</>。");
      put(151, "鬼火卷轴", 350, 1, 1, 0, 0, 0, 0, 29, false, "召唤<y>鬼火</>攻击敌人。");
      put(152, "雷球卷轴", 350, 1, 1, 0, 0, 0, 0, 30, false, "放出<y>雷球</>攻击敌人。");
      put(153, "石人卷轴", 400, 1, 1, 0, 0, 0, 0, 33, false, "召唤<y>石人</>攻击敌人。");
      put(154, "疾风卷轴", 250, 1, 1, 0, 0, 0, 0, 37, false, "施展<y>加速术</>。");
      put(155, "守护卷轴", 250, 1, 1, 0, 0, 0, 0, 38, false, "施展<y>守护术</>。");
      put(156, "力量卷轴", 250, 1, 1, 0, 0, 0, 0, 39, false, "施展<y>力量术</>。");
      put(157, "凤凰卷轴", 1200, 1, 2, 0, 0, 0, 0, 18, false, "召唤<y>凤凰</>攻击敌人。&传说中的神鸟。");
      put(158, "雷火卷轴", 1000, 1, 2, 0, 0, 0, 0, 31, false, "召唤<y>雷火</>攻击敌人。");
      put(159, "水龙卷轴", 1000, 1, 2, 0, 0, 0, 0, 34, false, "召唤<y>水龙</>攻击敌人。");
      put(160, "亡灵卷轴", 1100, 1, 2, 0, 0, 0, 0, 36, false, "召唤<y>亡灵</>攻击敌人。");
      put(161, "战神卷轴", 1100, 1, 2, 0, 0, 0, 0, 27, false, "召唤<y>战神</>攻击敌人。");
      put(162, "大治疗卷轴", 280, 3, 1, 0, 0, 0, 0, 35, false, "施展<y>治疗术</>，可用<y>3</>次。");
      put(163, "大火雨卷轴", 2400, 3, 2, 0, 0, 0, 0, 20, false, "降下<y>火雨</>攻击敌人，可用<y>3</>次。");

      put(200, "铁矿石", 30, 1, 0, 0, 0, 0, 0, 0, false, "合成材料。&常见的铁矿石。");
      put(201, "铜矿石", 20, 1, 0, 0, 0, 0, 0, 0, false, "合成材料。&常见的铜矿石。");
      put(202, "木材", 20, 1, 0, 0, 0, 0, 0, 0, false, "合成材料。&结实的木材。");
      put(203, "兽皮", 30, 1, 0, 0, 0, 0, 0, 0, false, "合成材料。&从野兽身上剥下的皮。");
      put(204, "布料", 20, 1, 0, 0, 0, 0, 0, 0, false, "合成材料。&一卷粗布。");
      put(205, "羽毛", 20, 1, 0, 0, 0, 0, 0, 0, false, "合成材料。&轻飘飘的羽毛。");
      put(206, "骨头", 20, 1, 0, 0, 0, 0, 0, 0, false, "合成材料。&野兽的骨头。");
      put(207, "青草", 10, 1, 0, 0, 0, 0, 0, 0, false, "合成材料。&带着露水的青草。");
      put(208, "清水", 10, 1, 0, 0, 0, 0, 0, 0, false, "合成材料。&一瓶干净的泉水。");
      put(209, "蜂蜜", 30, 1, 0, 0, 0, 0, 0, 0, false, "合成材料。&甜甜的野蜂蜜。");
      put(210, "银矿石", 80, 1, 1, 0, 0, 0, 0, 0, false, "合成材料。&闪着银光的矿石。");
      put(211, "金矿石", 150, 1, 1, 0, 0, 0, 0, 0, false, "合成材料。&夹着金砂的矿石。");
      put(212, "水晶", 120, 1, 1, 0, 0, 0, 0, 0, false, "合成材料。&透明的水晶。");
      put(213, "红宝石", 200, 1, 1, 0, 0, 0, 0, 0, false, "合成材料。&火红的宝石。");
      put(214, "蓝宝石", 200, 1, 1, 0, 0, 0, 0, 0, false, "合成材料。&湛蓝的宝石。");
      put(215, "翡翠", 200, 1, 1, 0, 0, 0, 0, 0, false, "合成材料。&翠绿的宝石。");
      put(216, "魔法粉末", 100, 1, 1, 0, 0, 0, 0, 0, false, "合成材料。&蕴含魔力的粉末。");
      put(217, "丝绸", 100, 1, 1, 0, 0, 0, 0, 0, false, "合成材料。&光滑的丝绸。");
      put(218, "精灵之羽", 150, 1, 1, 0, 0, 0, 0, 0, false, "合成材料。&精灵留下的羽毛。");
      put(219, "火焰石", 150, 1, 1, 0, 0, 0, 0, 0, false, "合成材料。&封着火焰的石头。");
      put(220, "寒冰石", 150, 1, 1, 0, 0, 0, 0, 0, false, "合成材料。&封着寒冰的石头。");
      put(221, "雷电石", 150, 1, 1, 0, 0, 0, 0, 0, false, "合成材料。&封着雷电的石头。");
      put(222, "龙鳞", 400, 1, 2, 0, 0, 0, 0, 0, false, "合成材料。&巨龙身上的鳞片。");
      put(223, "龙牙", 400, 1, 2, 0, 0, 0, 0, 0, false, "合成材料。&巨龙的牙齿。");
      put(224, "星辰碎片", 500, 1, 2, 0, 0, 0, 0, 0, false, "合成材料。&从天上落下的碎星。");
      put(225, "凤凰羽毛", 500, 1, 2, 0, 0, 0, 0, 0, false, "合成材料。&凤凰的羽毛，摸着发烫。");
      put(226, "神木", 400, 1, 2, 0, 0, 0, 0, 0, false, "合成材料。&千年神树的枝干。");
      put(227, "圣水", 400, 1, 2, 0, 0, 0, 0, 0, false, "合成材料。&教会祝福过的清水。");

      // Quest ids start at 500, not after the materials, so categoryOf tests them first. slot puts
      // them in rows 109..112.
      put(500, "结婚戒指", 10, 1, 0, 0, 0, 0, 0, 0, false, "任务物品。&阿东丢失的戒指。");
      put(501, "药草", 10, 1, 0, 0, 0, 0, 0, 0, false, "任务物品。&能救人的药草。");
      put(502, "蝙蝠翅膀", 10, 1, 0, 0, 0, 0, 0, 0, false, "任务物品。&从蝙蝠身上取下的翅膀。");
      put(503, "蘑菇花", 10, 1, 0, 0, 0, 0, 0, 0, false, "任务物品。&长在阴暗处的蘑菇花。");
   }

   static void put(int id, String name, int price, int size, int tier, int hp, int attack, int defense,
         int speed, int effect, boolean timed, String label) {
      // slot gives -1 for an id beyond its set's count. The stores below then throw, and an
      // exception here fails the class load, so every later use of ItemTable fails too.
      int i = slot(id);
      NAMES[i] = name;
      LABELS[i] = label;
      PRICES[i] = price;
      SIZES[i] = size;
      TIERS[i] = tier;
      // Same order as bonusesOf and speedOf read it: index 3 is speed.
      BONUSES[i] = new int[] {hp, attack, defense, speed};
      EFFECTS[i] = effect;
      TIMED[i] = timed;
   }

   public ItemTable(GameScreen game) {
      this.game = game;
   }

   /**
    * The list code of an id: its set, or 50 for the quest items.
    */
   static int categoryOf(int id) {
      // Ranges are tested from the top. Scrolls (140..163) and materials (200..227) each span
      // several tens, so id / 10 would give them 14..16 and 20..22.
      if(id >= 500) {
         return 50;
      } else if(id >= 200) {
         return 20;
      } else if(id >= 140) {
         return 14;
      } else {
         // Below 140 each even set owns twenty ids, and & ~1 clears the low bit of the tens: 130 /
         // 10 = 13 -> 12 (rings), 87 / 10 = 8 -> 8. For id -5 the result is 0, and slot rejects k
         // = -5.
         return id / 10 & ~1;
      }
   }

   /**
    * Row of an id in the tables, or -1 for an id that names no item.
    */
   static int slot(int id) {
      int category = categoryOf(id);
      // The place within the set: 123 gives set 12, k 3, and 503 gives k 3.
      int k = id - (category == 50 ? 500 : category * 10);
      int offset = 0;

      // Rows are the sets laid end to end. slot(123) passes 6+8+8+7+8+9 = 46 rows of earlier sets
      // and returns 49. slot(28) gives -1, since set 2 holds only k 0..7.
      for(int s = 0; s < SETS.length; ++s) {
         if(SETS[s] == category) {
            return k >= 0 && k < COUNTS[s] ? offset + k : -1;
         }

         offset += COUNTS[s];
      }

      // Reached only for a code that is not in SETS, such as -2 from id -15.
      return -1;
   }

   Image imageOf(int id) {
      // Every item draws from the one icon sheet; the id only picks the frame, through iconOf.
      return game.frameImage;
   }

   int[] bonusesOf(int id) {
      int i = slot(id);
      // A known id gets the table's own array, so a caller that writes into it changes that item
      // for the rest of the run. An unknown id gets a fresh array of zeros.
      return i < 0 ? new int[4] : BONUSES[i];
   }

   int iconOf(int id) {
      return iconOfList(categoryOf(id));
   }

   String nameOf(int id) {
      int i = slot(id);
      return i < 0 ? "未知物品" : NAMES[i];
   }

   String labelOf(int id) {
      int i = slot(id);
      return i < 0 ? "没有说明。" : LABELS[i];
   }

   /**
    * Only consumables and scrolls can be used.
    */
   boolean isUsable(int id) {
      int category = categoryOf(id);
      // The slot test rejects ids inside a usable range that name no item, such as 6 or 164.
      return slot(id) >= 0 && (category == 0 || category == 14);
   }

   /**
    * Icon frame of a list code (the tabs of the bag and the shop).
    */
   int iconOfList(int category) {
      for(int s = 0; s < SETS.length; ++s) {
         if(SETS[s] == category) {
            return SET_ICONS[s];
         }
      }

      // A code that is not in SETS gets frame 0, the consumables' icon.
      return 0;
   }

   /**
    * Uses an owned item. A consumable heals the hero at once and spends one use. A scroll becomes
    * the backpack item and starts its effect scene; the scene's exit calls finishScroll, which spends
    * the use.
    */
   void use(ActorUtil actor, GameScreen game) {
      // An id that names no item is ignored, and nothing is spent.
      int i = slot(actor.col);
      if(i < 0) {
         return;
      }

      if(categoryOf(actor.col) == 14) {
         // Set before the transition, since the scene's exit reaches the scroll through
         // backpackItem. The use is not spent here.
         game.backpackItem = actor;
         game.startTransition(null, EFFECTS[i]);
      } else if(categoryOf(actor.col) == 0) {
         // Spent before the heal. i is already fixed, so the heal still reads this item's row
         // after the item has left its list.
         spend(actor, game);
         heal(EFFECTS[i], game);
      }
   }

   /**
    * Gives the hero back up to the given life, and says how much.
    */
   static void heal(int amount, GameScreen game) {
      MagicPlayer hero = game.hero;
      // Capped at the life still missing: with maxHealth 100 and health 70, an amount of 80 heals
      // 30. 9999 works as a full refill.
      int healed = hero.maxHealth - hero.health;
      if(healed > amount) {
         healed = amount;
      }

      hero.health += healed;
      // The message gives the life actually gained, not the item's amount.
      game.queueMessage("生命恢复 " + healed, null);
   }

   /**
    * Runs when the effect scene of a used scroll has ended: the effect lands, the backpack item is
    * cleared, so that later scenes leave it alone, and the scroll spends one use. A scroll's power
    * is half its price: the life the cure gives back, or the damage dealt to every enemy on the
    * screen. Sleep deals none and dazes them instead; the buffs (speed, defence, attack) are only
    * their scene, since the hero has no timed bonus to raise.
    */
   void finishScroll(ActorUtil actor, GameScreen game) {
      game.backpackItem = null;
      int i = slot(actor.col);
      int effect = EFFECTS[i];
      if(effect == GameScreen.STATE_EFFECT_CURE) {
         heal(PRICES[i] / 2, game);
      } else if(effect < GameScreen.STATE_EFFECT_SPEEDUP) {
         boolean sleep = effect == GameScreen.STATE_EFFECT_SLEEP;
         // Scroll 157 (price 1200) deals 600 to each enemy and scroll 140 (price 60) deals 30. The
         // 3-use scroll 163 deals 1200 on every use.
         game.damageNearbyEntities(sleep ? 0 : PRICES[i] / 2, sleep, false);
      }

      // Spent last, after the effect has read PRICES[i]; a scroll with uses left runs its full
      // effect again next time.
      spend(actor, game);
   }

   /**
    * Takes one use off an item. An item with no use left leaves its list; while the bag is open,
    * its removeItem does this so that the cursor stays inside the list.
    */
   static void spend(ActorUtil actor, GameScreen game) {
      --actor.row;
      // row counts the uses down: a size-3 item goes 3, 2, 1 and leaves its list on the third
      // spend. A row already at 0 or below leaves at once.
      if(actor.row > 0) {
         return;
      }

      if(game.menuScreen != null) {
         game.menuScreen.removeItem(actor, game.hero);
      } else {
         game.getItemList(categoryOf(actor.col)).removeElement(actor);
      }
   }

   boolean isTimed(int id) {
      int i = slot(id);
      return i >= 0 && TIMED[i];
   }

   /**
    * Shop price.
    */
   int priceOf(int id) {
      int i = slot(id);
      // An unknown id is priced 1, sized 1 and of tier 0 (see sizeOf and tierOf).
      return i < 0 ? 1 : PRICES[i];
   }

   /**
    * Speed bonus of an equipped item.
    */
   int speedOf(int id) {
      // Index 3 of the bonus row, and 0 for an unknown id.
      return bonusesOf(id)[3];
   }

   int[][] recipes() {
      // The shared table itself, not a copy. With 222, 223, 211 and 213 all placed, the first row
      // yields 130 before the row {211, 213} could yield 127.
      return RECIPES;
   }

   int tierOf(int id) {
      int i = slot(id);
      return i < 0 ? 0 : TIERS[i];
   }

   int sizeOf(int id) {
      int i = slot(id);
      return i < 0 ? 1 : SIZES[i];
   }
}
