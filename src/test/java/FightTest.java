/*
 * Drives the running game through HeadlessGame to check combat in scene 11. outskirts builds a new
 * field with every enemy parked, place moves and wakes single enemies, and cast, spell and the
 * wait helpers poll the hero's child spells and the static game state until an outcome shows.
 * Changes that must not race the game loop go through HeadlessGame.onGameThread, which runs them
 * between two frames. Each test starts from outskirts, but the static GameScreen and ShopActions
 * values live on across tests in the JVM, so the revive test reads sendCounter against the value
 * it saw first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Jobs of the fight in scene 11, which holds one enemy of each type: cast, hit an enemy, each
 * enemy's own move, the hero hurt, death and the revive offer; then the rules they rest on.
 */
public class FightTest {
    /**
     * Ids that enemy() passes to findObject; the casts below show SOLDIER is a ReadyState, SWORDER
     * a ChaseEnemy, KING a SearchEnemy and MAGIC an Enemy.
     */
    static final int SOLDIER = 101, SWORDER = 50, SMALL = 103, MAGIC = 104, KING = 60;

    /**
     * A new game with its intro played through, then scene 11 loaded as STAGECHANGE and MapScreen
     * load a scene: the hero at tile 10,3 facing down, every enemy parked (state 0) until a test
     * wakes it.
     */
    static GameScreen outskirts() throws Exception {
        // null: no list of the intro's states is collected.
        final GameScreen g = HeadlessGame.field(null);
        HeadlessGame.onGameThread(new Runnable() {
            public void run() {
                // The spawn point is passed in pixels, tile index times tile size.
                g.loadMap(11, 10 * g.tileWidth, 3 * g.tileHeight, 1);
                // The hero takes the cursor position before refreshView, so the view is computed
                // from the new position.
                g.hero.posX = g.cursorX;
                g.hero.posY = g.cursorY;
                g.refreshView();
                g.setStateFinish();
                // Only sprites of group 3 and up are cast to Actor and parked; groups 0 to 2 keep
                // running.
                for (int i = 0; i < g.sprites.length; i++)
                    if (g.sprites[i].group > 2)
                        ((Actor) g.sprites[i]).state = 0;
            }
        });
        // The job above only runs on the next frame; waiting for state 2 with no queued events
        // makes sure the field is idle before a test moves enemies.
        HeadlessGame.waitFor("the field", new HeadlessGame.Condition() {
            public boolean holds() { return GameScreen.state == 2 && g.eventQueue == null; }
        });
        return g;
    }

    static Actor enemy(GameScreen g, int id) {
        return (Actor) g.findObject(id, 0);
    }

    /** Puts the enemy dy px below the hero, in the given state. */
    static void place(final GameScreen g, final Actor a, final int dy, final int state) throws Exception {
        HeadlessGame.onGameThread(new Runnable() {
            public void run() {
                a.posX = g.hero.posX;
                a.posY = g.hero.posY + dy;
                a.state = state;
            }
        });
    }

    /** The hero's latest spell of the group that is still out, or null. */
    static Walker spell(GameScreen g, int group) {
        // Keeps the last match, so with several spells of one group out the latest in children
        // order wins; state 2 marks a finished spell, as waitUntilOver also assumes.
        Walker found = null;
        java.util.Vector c = g.hero.children;
        // children is null before any cast; the null check ends the loop at once.
        for (int i = 0; c != null && i < c.size(); i++)
            if (((Walker) c.elementAt(i)).group == group && ((Walker) c.elementAt(i)).state != 2)
                found = (Walker) c.elementAt(i);
        return found;
    }

    /** Key 5 until the spell is out. */
    static Walker cast(final GameScreen g, final int group) throws Exception {
        // 53 is the key code of key 5; a spell of another group does not satisfy the condition.
        HeadlessGame.pressUntil(53, "spell " + group, new HeadlessGame.Condition() {
            public boolean holds() { return spell(g, group) != null; }
        });
        return spell(g, group);
    }

    static void waitUntilOver(final Walker w) throws Exception {
        HeadlessGame.waitFor("the spell's end", new HeadlessGame.Condition() {
            public boolean holds() { return w.state == 2; }
        });
    }

    static void waitForText(final GameScreen g, final String text) throws Exception {
        HeadlessGame.waitFor("the hint " + text, new HeadlessGame.Condition() {
            public boolean holds() { return text.equals(g.currentText); }
        });
    }

    /** The spell spent its whole 100 px budget flying down from the hero (its start varies a few px). */
    static void assertFlies(GameScreen g, Walker w) throws Exception {
        waitUntilOver(w);
        // A negative pauseTicks marks a spell that used up its flight, the reverse of the wall
        // case; 90 rather than 100 leaves room for the varying start.
        assertTrue("spell " + w.group + " flies", w.pauseTicks < 0 && w.posY - g.hero.posY >= 90);
    }

    @Test
    public void castFliesStopsAtWallsChargesAndSwitchesSchool() throws Exception {
        final GameScreen g = outskirts();
        assertFlies(g, cast(g, 100));
        // With fireLevel raised to 50 the same key casts group 108 instead of 100.
        g.hero.fireLevel = 50;
        assertFlies(g, cast(g, 108));
        HeadlessGame.canvas.keyPressed(53); // held, each frame charges one more
        // actionCount grows while the key is held; at 45 the key is released, and the burst
        // appears as group 105.
        HeadlessGame.waitFor("the full charge", new HeadlessGame.Condition() {
            public boolean holds() { return g.hero.actionCount == 45; }
        });
        HeadlessGame.canvas.keyReleased(53);
        HeadlessGame.waitFor("the charged burst", new HeadlessGame.Condition() {
            public boolean holds() { return spell(g, 105) != null; }
        });
        assertFlies(g, spell(g, 105));

        g.hero.direction = 0; // turned up in place: a step up would reach the door back to scene 10
        Walker up = cast(g, 108);
        waitUntilOver(up);
        // pauseTicks of 0 or more is what tells a blocked spell from one that flew its full range.
        assertTrue("stopped by the wall ring", up.pauseTicks >= 0);

        // 48 is the key code of key 0, which moves spellIndex to the next school; the hint text
        // then confirms it.
        HeadlessGame.pressUntil(48, "the next school", new HeadlessGame.Condition() {
            public boolean holds() { return g.hero.spellIndex == 1; }
        });
        waitForText(g, "当前使用 冰魔法");
    }

    @Test
    public void hitEnemyDiesGivesExperienceLevelDropAndRespawns() throws Exception {
        final GameScreen g = outskirts();
        final Actor soldier = enemy(g, SOLDIER);
        soldier.frameCount = 100;
        // One point short of the threshold, so the kill's experience raises the hero to level 2.
        g.hero.expAccum = g.hero.expToNextLevel - 1;
        // 40 px below the hero, parked in state 0 so it stays in the spell's path.
        place(g, soldier, 40, 0);
        HeadlessGame.pressUntil(53, "the hit", new HeadlessGame.Condition() {
            public boolean holds() { return soldier.health < soldier.maxHealth; }
        });
        // One hit may already kill; only a survivor shows the damage number in pendingState and a
        // running hitTimer.
        if (soldier.health > 0) { // the damage number and the hit reaction
            assertEquals(soldier.maxHealth - soldier.health, soldier.pendingState);
            assertTrue(soldier.hitTimer > 0);
        }
        HeadlessGame.pressUntil(53, "the death whirl", new HeadlessGame.Condition() {
            // 6 is the death whirl and 7 the hidden phase, as enemyStateTimersAndRespawn traces;
            // frame timing decides which one the poll sees.
            public boolean holds() { return soldier.state == 6 || soldier.state == 7; }
        });
        assertEquals(2, g.hero.level);
        assertEquals(0, g.hero.expAccum);
        // The drop is the effect added last; its ownerId holds the dead soldier's x.
        Effect drop = (Effect) g.effects.lastElement();
        assertEquals(soldier.posX, drop.ownerId);
        assertNotNull(drop.target);
        waitForText(g, "等级提升到2级");
        // Saved after death, so the respawn is checked to happen where the soldier died.
        final int x = soldier.posX, y = soldier.posY;
        HeadlessGame.waitFor("the blinking respawn", new HeadlessGame.Condition() {
            public boolean holds() { return soldier.state == 9; }
        });
        assertEquals(x, soldier.posX);
        assertEquals(y, soldier.posY);
        HeadlessGame.waitFor("the respawn", new HeadlessGame.Condition() {
            public boolean holds() { return soldier.state == 1; }
        });
        assertEquals(soldier.maxHealth, soldier.health);
    }

    @Test
    public void eachEnemyTypeDoesItsOwnMoveAndTheMagicOneHurtsFromAfar() throws Exception {
        final GameScreen g = outskirts();
        ((ReadyState) enemy(g, SOLDIER)).interval = 1;
        ((ChaseEnemy) enemy(g, SWORDER)).detectRange = 1;
        ((SearchEnemy) enemy(g, KING)).detectRange = 1;
        // Each of these enemies is woken 20 px below the hero in state 1 and must reach its move,
        // state 5, and is then parked 200 px away so it stays out of the later checks.
        int[] types = {SOLDIER, SWORDER, KING};
        for (int i = 0; i < types.length; i++) {
            final Actor a = enemy(g, types[i]);
            place(g, a, 20, 1);
            HeadlessGame.waitFor("the move of " + types[i], new HeadlessGame.Condition() {
                public boolean holds() { return a.state == 5; }
            });
            place(g, a, 200, 0);
        }
        final Actor small = enemy(g, SMALL);
        // This one has no state-5 check: it passes once it comes from 48 px to under 40 px below
        // the hero.
        place(g, small, 48, 1);
        HeadlessGame.waitFor("the small one to follow", new HeadlessGame.Condition() {
            public boolean holds() { return small.posY < g.hero.posY + 40; }
        });
        place(g, small, 200, 0);

        final Enemy magic = (Enemy) enemy(g, MAGIC);
        magic.range = 1;
        final int health = g.hero.health;
        place(g, magic, 28, 1);
        HeadlessGame.waitFor("the projectile to hurt the hero", new HeadlessGame.Condition() {
            public boolean holds() { return g.hero.health < health; }
        });
        // Damage is the attacker's originX / 3 minus the hero's originY, raised to at least 6, the
        // same rule contact uses in the next test.
        assertEquals(Math.max(6, magic.originX / 3 - g.hero.originY), health - g.hero.health);
        // Its position is unchanged: it hurt the hero from 28 px away without moving.
        assertEquals("it casts from where it stands", g.hero.posY + 28, magic.posY);
    }

    @Test
    public void contactHurtsTheHeroOnceWhileItFlickersAndWearsTheEquipment() throws Exception {
        final GameScreen g = outskirts();
        // The unit's pixelSize serves as its wear count, which one hit lowers by one.
        g.hero.itemSlot2 = g.createUnit(20);
        final int wear = g.hero.itemSlot2.pixelSize;
        final int health = g.hero.health;
        Actor soldier = enemy(g, SOLDIER);
        // Placed on the hero (dy 0) in state 0: the touch alone hurts, with the enemy still
        // parked.
        place(g, soldier, 0, 0);
        HeadlessGame.waitFor("the touch", new HeadlessGame.Condition() {
            public boolean holds() { return g.hero.health < health; }
        });
        assertEquals(Math.max(6, soldier.originX / 3 - g.hero.originY), health - g.hero.health);
        // A running hitTimer blocks further contact damage, as monsterAttack shows in
        // damageFormulasMinimumsAndLevelThresholds.
        assertTrue(g.hero.hitTimer > 0);
        assertEquals(wear - 1, g.hero.itemSlot2.pixelSize);
    }

    @Test
    public void deathOffersTheReviveUnpaidConfirmGivesNoneDeclineEndsInTheMenu() throws Exception {
        final GameScreen g = outskirts();
        // Health 1, so the first touch kills and state 8 brings the revive offer.
        g.hero.health = 1;
        place(g, enemy(g, SOLDIER), 0, 0);
        HeadlessGame.waitForState(8);
        assertTrue(ShopActions.reviveOfferPending);
        assertTrue(GameScreen.currentMessage.startsWith("王子阵亡"));
        // Keys are pressed only once canHandleInput is true, after the offer's fade.
        HeadlessGame.waitFor("the offer's fade", new HeadlessGame.Condition() {
            public boolean holds() { return GameScreen.canHandleInput(); }
        });
        final int sends = ShopActions.sendCounter;
        HeadlessGame.pressUntil(HeadlessGame.FIRE, "the paid revive", new HeadlessGame.Condition() {
            public boolean holds() { return ShopActions.sendCounter > sends; }
        });
        // With the SMS connection not set paid, the send counts but the hero stays dead.
        assertTrue("unpaid: no revive", g.hero.health <= 0);
        // the enemy still touches the hero, so the offer comes back at once
        HeadlessGame.waitForState(8);
        assertTrue(ShopActions.reviveOfferPending);
        HeadlessGame.waitFor("the offer's fade", new HeadlessGame.Condition() {
            public boolean holds() { return GameScreen.canHandleInput(); }
        });
        HeadlessGame.pressUntil(HeadlessGame.SOFT_RIGHT, "the decline", new HeadlessGame.Condition() {
            // The right soft key declines; lastState 82 then leads to the ending text in
            // MenuScreen.
            public boolean holds() { return HeadlessGame.canvas.lastState == 82; }
        });
        HeadlessGame.waitFor("the ending text", new HeadlessGame.Condition() {
            public boolean holds() {
                return HeadlessGame.canvas.currentScene instanceof MenuScreen && GameScreen.state == 82
                        && ((MenuScreen) HeadlessGame.canvas.currentScene).lines != null;
            }
        });
        assertFalse("no offer left over for the next game", ShopActions.reviveOfferPending);
        // The ending text then returns to the main menu, state 73.
        HeadlessGame.waitForState(73);
    }

    @Test
    public void damageFormulasMinimumsAndLevelThresholds() throws Exception {
        final GameScreen g = outskirts();
        final Actor soldier = enemy(g, SOLDIER);
        final MagicPlayer hero = g.hero;
        HeadlessGame.onGameThread(new Runnable() {
            public void run() {
                hero.originX = 10;
                hero.fireLevel = 2;
                for (int i = 0; i < 20; i++) {
                    int d = g.calcMonsterDamage(hero, soldier);
                    // The damage varies: with originX 10 it must lie between 97 and 127, so twenty
                    // calls are checked.
                    assertTrue(d >= 10 * 8 + 20 - 3 && d <= 10 * 11 + 20 - 3);
                }
                hero.originX = 0;
                // With originX 0 the damage is raised to its floor of 10.
                assertEquals(10, g.calcMonsterDamage(hero, soldier));
                hero.originY = 0;
                soldier.originX = 12; // 12 / 3 - 0 = 4, raised to 6
                hero.health = 100;
                g.monsterAttack(soldier, hero);
                // 100 - 6 = 94.
                assertEquals(94, hero.health);
                g.monsterAttack(soldier, hero); // the hit timer runs: no damage
                assertEquals(94, hero.health);
                // Clearing hitTimer allows the next hit; 60 / 3 - 0 = 20, so health goes from 94
                // to 74.
                hero.hitTimer = 0;
                soldier.originX = 60;
                g.monsterAttack(soldier, hero);
                assertEquals(74, hero.health);
                assertEquals(6, g.calcAttackPower(soldier)); // (60 / 10 + 60 + 3) / 10

                // Thresholds grow by 130 per level: 130 at level 1, 390 at level 3.
                assertEquals(130, hero.expForLevel(1));
                assertEquals(390, hero.expForLevel(3));
                hero.level = 1;
                hero.expAccum = 0;
                hero.expToNextLevel = 130;
                // 395 pays 130 for level 2 and 260 for level 3, leaving 5, and the next threshold
                // becomes 390.
                hero.gainExp(130 + 260 + 5);
                assertEquals(3, hero.level);
                assertEquals(5, hero.expAccum);
                assertEquals(390, hero.expToNextLevel);
            }
        });
    }

    @Test
    public void enemyStateTimersAndRespawn() throws Exception {
        final GameScreen g = outskirts();
        final ReadyState soldier = (ReadyState) enemy(g, SOLDIER);
        final ChaseEnemy sworder = (ChaseEnemy) enemy(g, SWORDER);
        final Enemy magic = (Enemy) enemy(g, MAGIC);
        final SearchEnemy king = (SearchEnemy) enemy(g, KING);
        place(g, soldier, 150, 0);
        place(g, sworder, 150, 0);
        HeadlessGame.onGameThread(new Runnable() {
            // Calls update() directly, a given number of times, and checks the state after them;
            // it is used only inside this game-thread job.
            void run(Actor a, int ticks, int state) {
                for (int i = 0; i < ticks; i++)
                    a.update();
                assertEquals(ticks + " ticks", state, a.state);
            }

            public void run() {
                soldier.direction = 0;
                int y = soldier.posY;
                soldier.startPause(); // steps for 9 ticks, stands to 20
                run(soldier, 19, 5);
                // Direction 0 is up, so y falls by nine steps of speed.
                assertEquals(y - 9 * soldier.speed, soldier.posY);
                run(soldier, 1, 1);

                sworder.direction = 0;
                y = sworder.posY;
                sworder.enterWait(); // stands 9 ticks, dashes at double speed to 25
                run(sworder, 9, 5);
                assertEquals(y, sworder.posY);
                run(sworder, 15, 5);
                // The first 9 ticks keep y; the next 15 move up by 2 * speed each.
                assertEquals(y - 15 * 2 * sworder.speed, sworder.posY);
                run(sworder, 1, 1);

                magic.resetTimer(); // casts on tick 10, back on 20
                run(magic, 9, 5);
                // children stays null until the cast on tick 10 adds one projectile.
                assertNull(magic.children);
                run(magic, 1, 5);
                assertEquals(1, magic.children.size());
                run(magic, 10, 1);

                king.enterWait(); // stands for 12 ticks
                run(king, 11, 5);
                run(king, 1, 1);

                // Health 0 before resetAttack starts the death sequence rather than an attack.
                soldier.health = 0;
                soldier.resetAttack(); // whirl 11 ticks, hidden 501, blinking 51, back with full health
                run(soldier, 10, 6);
                run(soldier, 1, 7);
                run(soldier, 500, 7);
                run(soldier, 1, 9);
                run(soldier, 50, 9);
                run(soldier, 1, 1);
                assertEquals(soldier.maxHealth, soldier.health);
            }
        });
    }
}
