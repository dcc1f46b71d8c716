import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/**
 * Jobs: the in-game menu and its tabs, browsing and using items, equipment, crafting, the three
 * shops and the paid menu, played by keys from the field of a new game; then the rules they rest on.
 */
public class BagAndShopTest {
    static final int UP = HeadlessGame.UP, DOWN = HeadlessGame.DOWN, RIGHT = HeadlessGame.RIGHT;
    static final int FIRE = HeadlessGame.FIRE, MENU = HeadlessGame.SOFT_LEFT, BACK = HeadlessGame.SOFT_RIGHT;
    static GameScreen g;

    /** A new game once the intro has given its 600 coins and the herb (item 0). */
    static GameScreen fresh() throws Exception {
        g = HeadlessGame.field(null);
        // Every coin check below counts down from these 600 coins.
        assertTrue(g.coins == 600 && g.itemsC.size() == 1);
        return g;
    }

    static void waitFor(String what, HeadlessGame.Condition c) throws Exception {
        HeadlessGame.waitFor(what, c);
    }

    /**
     * Presses the keys one by one: each is held for two frames of the game thread and followed by
     * two more, so none is lost to a slow frame. A confirm box (state 8) takes keys only once it
     * has faded in.
     */
    static void keys(int... ks) throws Exception {
        for (int i = 0; i < ks.length; i++) {
            // The wait holds only while state 8 is up; in any other state it passes at once.
            waitFor("the confirm box to fade in", new HeadlessGame.Condition() {
                public boolean holds() {
                    return GameScreen.state != 8 || GameScreen.canHandleInput();
                }
            });
            HeadlessGame.canvas.keyPressed(ks[i]);
            HeadlessGame.frames(2);
            HeadlessGame.canvas.keyReleased(ks[i]);
            HeadlessGame.frames(2);
        }
    }


    static Vector list(int category) {
        return g.getItemList(category);
    }

    static int id(int category, int index) {
        // In these tests, col holds the item id, so id(14, 0) == 140 is the first scroll.
        return ((ActorUtil) list(category).elementAt(index)).col;
    }

    /** From the field: the paid menu's shop entry (5 items, 6 equipment, 7 scrolls), then its buy tab. */
    static void openShop(int entry) throws Exception {
        keys(BACK);
        // 84 is the paid menu. Shop entry e opens state 69 + e, so entry 5 gives 74 and entry 7
        // gives 76.
        HeadlessGame.waitForState(84);
        for (int i = 0; i < entry; i++)
            keys(DOWN);
        keys(FIRE);
        HeadlessGame.waitForState(69 + entry);
        keys(FIRE);
    }

    /** Buys the item under the cursor: the prompt, then the confirm; waits for the shop again. */
    static void buy() throws Exception {
        // This is saved before the prompt switches the state to 8, so the wait can return to this
        // shop's own state.
        final int shop = GameScreen.state;
        keys(FIRE);
        assertEquals(8, GameScreen.state);
        keys(FIRE);
        HeadlessGame.waitForState(shop);
    }

    /** Leaves a shop's list, the shop and the paid menu for the field. */
    static void leaveShop() throws Exception {
        // Each BACK leaves one level, so the number of presses depends on where it starts. The
        // last BACK leaves 84 for the field (state 2).
        while (GameScreen.state != 84)
            keys(BACK);
        keys(BACK);
        HeadlessGame.waitForState(2);
    }

    /** The next roll of the game's random is the given value, the rolls after it are random again. */
    static void nextRoll(final int value) {
        // This replaces the game's shared static random and stays installed after the test. Only
        // nextInt() with no argument returns the fixed value once. Random's bounded methods go
        // through next() and stay random.
        GameScreen.random = new Random() {
            boolean rolled;

            public int nextInt() {
                if (rolled)
                    return super.nextInt();
                rolled = true;
                return value;
            }
        };
    }

    @Test
    public void theMenuOpensEachTabPagesADescriptionUsesTheHerbAndGoesBack() throws Exception {
        fresh();
        int[] pages = {ItemScreen.STATE_BAG, ItemScreen.STATE_MAP, ItemScreen.STATE_CRAFT, ItemScreen.STATE_EQUIP, ItemScreen.STATE_MENU};
        for (int tab = 0; tab < 5; tab++) {
            // The tabs alternate MENU and '1', so both keys are shown to open the menu on the
            // status tab.
            keys(tab % 2 == 0 ? MENU : '1');
            HeadlessGame.waitForState(71);
            assertEquals(ItemScreen.STATE_STATUS, g.menuScreen.state);
            for (int i = 0; i < tab; i++)
                keys(RIGHT);
            keys(FIRE);
            assertEquals(pages[tab], g.menuScreen.state);
            HeadlessGame.waitForState(71); // the craft page first says the skill is not mastered
            keys(BACK, BACK);
            HeadlessGame.waitForState(2);
            assertNull(g.menuScreen);
        }
        // Health is lowered so the herb's heal can be seen: 10 + 30 = 40.
        g.hero.health = 10;
        keys('1', RIGHT, FIRE, FIRE); // the items page, the herb's row
        assertEquals(1, g.menuScreen.ch2);
        assertEquals("恢复<y>30</>点生命。", g.menuScreen.tl1[0]);
        keys(RIGHT);
        assertEquals(1, g.menuScreen.tptr);
        keys(FIRE);
        assertEquals("使用", g.menuScreen.tk[0]);
        keys(FIRE, FIRE);
        assertEquals(40, g.hero.health);
        assertEquals(0, list(0).size());
        assertEquals(0, g.menuScreen.ch2);
        HeadlessGame.waitForState(71);
        keys(BACK, BACK);
        HeadlessGame.waitForState(2);
    }

    @Test
    public void aScrollFromTheScrollShopHurtsTheEnemiesOnScreenAndIsSpent() throws Exception {
        fresh();
        // Tiles are 16 pixels wide. Short sideways holds steer into columns 9 to 10, then long
        // holds go down. The 50-step bound ends the loop if the door is never reached.
        for (int i = 0; i < 50 && g.currentSceneId == 10; i++) { // down the middle to the door at 9-10,18
            int x = g.hero.posX / 16;
            HeadlessGame.hold(x > 10 ? HeadlessGame.LEFT : x < 9 ? RIGHT : DOWN, x > 10 || x < 9 ? 40 : 200);
        }
        assertEquals(11, g.currentSceneId); // its enemies stand around the arrival point
        HeadlessGame.waitForState(2);
        openShop(7);
        keys(FIRE); // the first scroll, 140, fire blade, 60 coins
        keys(FIRE);
        assertEquals(8, GameScreen.state);
        assertEquals(76, GameScreen.lastCommand2);
        keys(BACK); // declined: nothing bought
        assertEquals(76, GameScreen.state);
        assertEquals(600, g.coins);
        buy();
        assertEquals(540, g.coins);
        assertEquals(140, id(14, 0));
        leaveShop();
        // The snapshot is taken before the scroll so that health[i] still matches seen[i].
        // Non-actors get 0.
        Sprite[] seen = (Sprite[]) g.sprites.clone(); // the game reorders its own array
        int[] health = new int[seen.length];
        for (int i = 0; i < health.length; i++)
            health[i] = seen[i] instanceof Actor ? ((Actor) seen[i]).health : 0;
        keys('1', RIGHT, RIGHT, RIGHT, FIRE, FIRE, FIRE, FIRE, FIRE);
        waitFor("the scroll's scene to end", new HeadlessGame.Condition() {
            public boolean holds() {
                return GameScreen.state == 71 && list(14).size() == 0;
            }
        });
        assertNull(g.backpackItem);
        int hurt = 0;
        for (int i = 0; i < health.length; i++)
            if (seen[i].group >= 3 && seen[i].group <= 7 && ((Actor) seen[i]).health != health[i]) {
                assertEquals(health[i] - 30, ((Actor) seen[i]).health); // half the price of 60
                hurt++;
            }
        // At least one enemy must be hurt; otherwise the loop above checks nothing.
        assertTrue(hurt > 0);
    }

    @Test
    public void aStaffFromTheEquipmentShopIsEquippedUnequippedAndDiscarded() throws Exception {
        fresh();
        openShop(6);
        keys(FIRE); // staffs, the first is 20, wooden staff, 100 coins, attack +3
        buy();
        assertEquals(500, g.coins);
        leaveShop();
        // originX is read as the attack, which the staff raises by 3.
        int attack = g.hero.originX;
        keys('1', FIRE, FIRE, FIRE);
        assertEquals("装备", g.menuScreen.tk[0]);
        keys(FIRE, FIRE);
        assertSame(list(2).elementAt(0), g.hero.itemSlot1);
        assertEquals(attack + 3, g.hero.originX);
        keys(FIRE);
        assertEquals("卸下", g.menuScreen.tk[0]);
        keys(FIRE, FIRE);
        assertNull(g.hero.itemSlot1);
        assertEquals(attack, g.hero.originX);
        keys(FIRE, DOWN);
        assertEquals("丢弃", g.menuScreen.tk[1]);
        keys(FIRE, FIRE);
        assertEquals(0, list(2).size());
    }

    @Test
    public void materialsFromTheItemShopCraftWithTheCodesOddsAndTheHerbSells() throws Exception {
        fresh();
        openShop(5);
        keys(RIGHT, FIRE); // materials: 200 iron ore 30, then 202 wood 20
        buy();
        buy();
        // Four buys at 30, 30, 20 and 20 take 600 down to 500.
        keys(DOWN, DOWN);
        buy();
        buy();
        assertEquals(500, g.coins);
        keys(BACK, BACK, DOWN, FIRE); // sell: the materials are in the eighth tab, the herb in the seventh
        for (int i = 0; i < 7; i++)
            keys(RIGHT);
        keys(FIRE, DOWN); // the second row tells of the owned iron ore, not of the shop's second material
        waitFor("the description", () -> g.shopPanel.pageLines != null);
        // The expected text is wrapped the same way as the panel, to the canvas width minus 10.
        assertArrayEquals(GameScreen.wrapText(ActorUtil.getLabel(200, g), HeadlessGame.canvas.getWidth() - 10), g.shopPanel.pageLines);
        keys(BACK, HeadlessGame.LEFT, FIRE, FIRE, FIRE);
        // The herb sells for 10, as in the sell-price cases: 500 + 10 = 510.
        assertEquals(510, g.coins);
        assertEquals(0, list(0).size());
        HeadlessGame.waitForState(74);
        keys(BACK);
        leaveShop();
        keys('1', RIGHT, RIGHT, FIRE);
        HeadlessGame.waitForState(71);
        keys(FIRE, FIRE);
        assertEquals("合成选中", g.menuScreen.tk[0]);
        keys(DOWN, FIRE);
        assertEquals(9, g.menuScreen.ch2);
        assertEquals("(1):龙鳞+龙牙+金矿石=龙之戒", g.menuScreen.tl1[0]);
        keys(BACK, UP, FIRE, DOWN, DOWN, FIRE, FIRE, FIRE); // iron ore and wood go in the slots
        assertEquals("开始合成", g.menuScreen.tk[0]);
        nextRoll(2); // a miss at 1 in 4 (2 % 4), a hit at 1 in 2 (2 % 2)
        keys(FIRE);
        // A missed craft still spends one of each material: 4 bought, 2 left, nothing made.
        assertEquals(2, list(20).size());
        assertEquals(0, list(2).size());
        HeadlessGame.waitForState(71);
        TableEntry mastered = new TableEntry(g, 2); // quest 2 done: the skill is mastered
        mastered.active = mastered.dead = true;
        g.activeQuests.addElement(mastered);
        keys(FIRE, FIRE, DOWN, FIRE, FIRE, FIRE);
        nextRoll(2);
        keys(FIRE);
        // After the quest, the hit spends the last iron ore and wood and yields the iron staff,
        // 22.
        assertEquals(0, list(20).size());
        assertEquals(22, id(2, 0));
        HeadlessGame.waitForState(71);
        assertEquals(0, g.menuScreen.ch2);
    }

    @Test
    public void paidEntriesAndTheCoinExchangeComeBackUnpaidUnlessTheTestSetsTheStandInPaid() throws Exception {
        fresh();
        g.hero.health = 10;
        // This is the total of the item and equipment lists, used to show that no unpaid entry
        // added anything.
        int level = g.hero.level, items = list(0).size() + list(2).size() + list(4).size() + list(6).size()
                + list(8).size() + list(10).size() + list(12).size();
        keys(BACK);
        HeadlessGame.waitForState(84);
        // Each of the first five entries asks for a confirm from 84 and comes back to 84. Unpaid,
        // that leaves coins, health, level and bag unchanged.
        for (int entry = 0; entry < 5; entry++) {
            keys(FIRE);
            assertEquals(8, GameScreen.state);
            assertEquals(84, GameScreen.lastCommand2);
            keys(FIRE);
            assertEquals(84, GameScreen.state);
            keys(DOWN);
        }
        assertFalse(GameScreen.debugMode);
        assertEquals(600, g.coins);
        assertEquals(10, g.hero.health);
        assertEquals(level, g.hero.level);
        assertEquals(items, list(0).size() + list(2).size() + list(4).size() + list(6).size() + list(8).size()
                + list(10).size() + list(12).size());
        g.coins = 50;
        keys(FIRE); // entry 5, the item shop
        HeadlessGame.waitForState(74);
        // 50 coins are short of the 120 price, so the coin exchange is offered before the buy.
        keys(FIRE, FIRE, DOWN, DOWN, FIRE, FIRE); // item 2 costs 120: the exchange is offered
        assertEquals(8, GameScreen.state);
        assertTrue(ShopActions.coinOfferPending);
        keys(FIRE);
        assertEquals(74, GameScreen.state);
        assertEquals(50, g.coins);
        keys(FIRE, FIRE, BACK); // offered again and declined: the next confirm is the shop's own
        assertEquals(74, GameScreen.state);
        keys(UP); // item 1 costs 50
        buy();
        // Item 1 at 50 spends the last coins: 50 - 50 = 0.
        assertEquals(0, g.coins);
        assertEquals(1, id(0, 1));
        // Paid is reset in finally, so a failed step cannot leave later tests paid.
        org.microemu.cldc.sms.Connection.setPaid(true);
        try {
            leaveShop();
            // BACK opens the paid menu from the field, and four DOWNs reach entry 4.
            keys(BACK, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE); // entry 4, 2000 coins
            assertEquals(2000, g.coins);
        } finally {
            org.microemu.cldc.sms.Connection.setPaid(false);
        }
        // Once paid is switched off again, sending reports false.
        assertFalse(ShopActions.sendSms(1));
    }

    @Test
    public void theSellPriceIsHalfThePriceShareOfWhatIsLeftAtLeastTenAndFiftyForMaterials() {
        // A price needs no game, so the shop gets null.
        ShopPanel shop = new ShopPanel(null, null, 74);
        int[][] cases = { // id, row left, price
                {0, 1, 10}, // herb 20: 10
                {22, 30, 240}, // iron staff 500, full 30: 500/2/30 = 8 a point
                {22, 15, 120},
                {22, 1, 10},
                {5, 2, 666}, // holy potion 2000, 3 uses: 333 a use
                {224, 1, 50}, // a material, whatever its price
        };
        // Worked cases: 500 / 2 = 250, spread over 30 gives 8 a point, so 30 left is 240 and 15
        // left is 120. One left gives 8, which is raised to the floor of 10. For 2000 / 2 / 3 =
        // 333, two uses left give 666.
        for (int i = 0; i < cases.length; i++)
            assertEquals(cases[i][2], shop.getSellPrice(new ActorUtil(null, cases[i][0], cases[i][1])));
    }

    @Test
    public void aRecipeIsTheFirstRowWhoseMaterialsAreAllInTheSlots() {
        // Slot order does not matter, -1 marks an empty slot, and an extra material such as 207
        // does not stop a match.
        assertEquals(22, ActorUtil.findRecipe(new int[] {200, 202, -1, -1}, null));
        assertEquals(22, ActorUtil.findRecipe(new int[] {-1, 202, 207, 200}, null));
        assertEquals(23, ActorUtil.findRecipe(new int[] {202, 216, 212, 200}, null));
        // One material that fits no row gives -1, as do all-empty slots.
        assertEquals(-1, ActorUtil.findRecipe(new int[] {200, 203, -1, -1}, null));
        assertEquals(-1, ActorUtil.findRecipe(new int[] {-1, -1, -1, -1}, null));
    }

    @Test
    public void theCategoryOfAnIdIsItsShopSetOrFiftyForQuestItems() {
        // Categories are the even sets 0 to 14 plus 20. Sets 2 to 12 are equipment, and 0 and 14
        // are usable.
        int[] sets = {0, 2, 4, 6, 8, 10, 12, 14, 20};
        for (int s = 0; s < sets.length; s++) {
            int[] ids = ActorUtil.buildFrameIds(sets[s]);
            for (int k = 0; k < ids.length; k++) {
                assertEquals(sets[s], ActorUtil.getCategory(ids[k], null));
                assertEquals(sets[s] >= 2 && sets[s] <= 12, ActorUtil.isEquippable(ids[k], null));
                assertEquals(sets[s] == 0 || sets[s] == 14, ActorUtil.isUsable(ids[k], null));
            }
        }
        for (int id = 500; id < 504; id++)
            assertEquals(50, ActorUtil.getCategory(id, null));
    }

    @Test
    public void hitsWearTheEquipmentFivePerPointAndAtZeroItBreaksOrVanishes() throws Exception {
        fresh();
        MagicPlayer h = g.hero;
        int attack = h.originX;
        // The last argument is the row (points left). pixelSize starts at five times it: 10 for
        // the staff, 5 for the ring.
        ActorUtil staff = new ActorUtil(g, 20, 2), robe = new ActorUtil(g, 40, 2), ring = new ActorUtil(g, 123, 1);
        list(2).addElement(staff);
        list(4).addElement(robe);
        list(12).addElement(ring);
        ItemScreen.equipItem(staff, h, g);
        ItemScreen.equipItem(robe, h, g);
        ItemScreen.equipItem(ring, h, g);
        // The staff adds 3 to the attack and the ring adds 5.
        assertEquals(attack + 3 + 5, h.originX);
        g.calcMonsterDamage(h, h); // the hero's attack wears the staff
        assertEquals(9, staff.pixelSize);
        h.hitTimer = 0;
        g.damagePlayer(1, h); // a hit taken wears the rest
        assertEquals(9, robe.pixelSize);
        assertEquals(4, ring.pixelSize);
        // Five wears take one point: after the hit's wear and four more, the staff is at row 1.
        for (int i = 0; i < 4; i++)
            g.countdownEffect(staff);
        assertEquals(1, staff.row);
        assertSame(staff, h.itemSlot1);
        for (int i = 0; i < 5; i++) {
            g.countdownEffect(staff);
            g.countdownEffect(ring);
        }
        // Ten wears in all bring the row from 2 to 0.
        assertEquals(0, staff.row);
        assertNull(h.itemSlot1); // broken: unequipped, still owned
        assertTrue(list(2).contains(staff));
        assertFalse(list(12).contains(ring)); // timed: gone
        // A broken item (row 0) cannot be equipped again.
        ItemScreen.equipItem(staff, h, g);
        assertNull(h.itemSlot1);
    }
}
