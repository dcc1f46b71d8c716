import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs: quest 100 (阿东, the ring in scene 11), the SMS chest quest 103 (阿达); the quest rules per kind. */
public class QuestTest {
    /**
     * A null quest checks only the field and scene. done checks dead (finished); otherwise active
     * (its condition met).
     */
    static void waitFor(String what, final GameScreen game, final int scene, final TableEntry quest, final boolean done) throws Exception {
        HeadlessGame.talkUntil(what, new HeadlessGame.Condition() {
            public boolean holds() {
                return GameScreen.state == 2 && game.currentSceneId == scene
                        && (quest == null || (done ? quest.dead : quest.active));
            }
        });
    }

    static TableEntry take(final GameScreen game, final int index) throws Exception {
        // FIRE talks to whoever the hero faces. The dialog is paged until the quest exists and the
        // field is back.
        WorldMapTest.tap(HeadlessGame.FIRE);
        HeadlessGame.talkUntil("quest " + index, new HeadlessGame.Condition() {
            public boolean holds() {
                return game.findQuest(index) != null && GameScreen.state == 2;
            }
        });
        return game.findQuest(index);
    }

    static void toSceneEleven(GameScreen game) throws Exception {
        WorldMapTest.place(game, 9, 17, 1); // on the door (area 40, @auto) facing down
        waitFor("scene 11", game, 11, null, false);
    }

    @Test
    public void ringQuestIsGivenFoundAndFinished() throws Exception {
        GameScreen game = HeadlessGame.field(null);
        WorldMapTest.place(game, 12, 13, 3); // 阿东: GET_TASK 100
        TableEntry ring = take(game, 100);
        // Quests from 100 up go into events. This one is not active until the ring is found.
        assertTrue(game.events.contains(ring));
        assertFalse(ring.active);
        toSceneEleven(game);
        WorldMapTest.place(game, 17, 15, 1); // box 9002, ring 500, only while quest 100 is UnFinish
        WorldMapTest.tap(HeadlessGame.FIRE);
        waitFor("the ring", game, 11, ring, false);
        WorldMapTest.place(game, 9, 2, 0); // on the door back (area 41, @auto) facing up
        waitFor("scene 10", game, 10, null, false);
        WorldMapTest.place(game, 12, 13, 3); // the Finish block: LOST_ITEM_ALL 500, ALL_FINISH_TASK 100, GET_MONEY 1000
        WorldMapTest.tap(HeadlessGame.FIRE);
        waitFor("the quest finished", game, 10, ring, true);
        assertFalse(game.hasEntryWithId(game.inventory, 500));
        // 1600 is the total after the 1000 reward.
        assertEquals(1600, game.coins);
    }

    /** 阿达's SEL, its first answer (SEND_SMS), and the field going on after the send. */
    static void sendSms(final int sends) throws Exception {
        WorldMapTest.tap(HeadlessGame.FIRE);
        // State 12 is the choice.
        HeadlessGame.talkUntil("the choice", () -> GameScreen.state == 12);
        final int frame = GameScreen.frameCounter;
        WorldMapTest.tap(HeadlessGame.FIRE);
        HeadlessGame.talkUntil("the send, then the field", new HeadlessGame.Condition() {
            public boolean holds() {
                // Ten frames after the send the field must still be running, not stuck.
                return ShopActions.sendCounter == sends && GameScreen.state == 2 && GameScreen.frameCounter > frame + 10;
            }
        });
    }

    @Test
    public void smsChestAnswersUnpaidAndAMissingQuestDoesNotStopTheGame() throws Exception {
        GameScreen game = HeadlessGame.field(null);
        toSceneEleven(game);
        WorldMapTest.place(game, 5, 3, 2); // 阿达: GET_TASK 103, then SEL with SEND_SMS first
        TableEntry chest = take(game, 103);
        int sends = ShopActions.sendCounter;
        sendSms(sends + 1);
        // The unpaid send leaves the quest neither active nor finished.
        assertFalse(chest.active || chest.dead);
        game.events.removeAllElements(); // quest 103 missing, e.g. from an older save
        // The paid flag is static. It is reset so that later tests in this JVM send unpaid.
        org.microemu.cldc.sms.Connection.setPaid(true);
        sendSms(sends + 2); // findQuest(103) is null: the game goes on
        org.microemu.cldc.sms.Connection.setPaid(false);
    }

    static TableEntry give(GameScreen game, int index) {
        TableEntry quest = new TableEntry(game, index);
        (index < 100 ? game.activeQuests : game.events).addElement(quest);
        return quest;
    }

    @Test
    public void rulesPerKind() throws Exception {
        GameScreen game = HeadlessGame.field(null);
        WorldMapTest.tap('7'); // the map screen holds the field still while the rules run here
        WorldMapTest.waitForMap(game, true);
        TableEntry level = give(game, 0), kill = give(game, 1), clear = give(game, 2), collect = give(game, 101);
        // Enough experience for level 5.
        game.hero.gainExp(100000); // levelling: quest 0 at level 5
        assertTrue(level.active);
        assertFalse(kill.active || clear.active || collect.active);
        game.currentSceneId = 19; // killing: 30 kills on scene 19
        game.killCount = 28;
        // Each call with the first flag counts a kill: 29 is short, 30 completes the quest and
        // resets the count.
        game.updateQuests(true, false, false);
        assertFalse(kill.active);
        game.updateQuests(true, false, false);
        assertTrue(kill.active);
        assertEquals(0, game.killCount);
        game.currentSceneId = 1; // collecting: 20 bat wings (502) on scene 1
        // 19 wings are one short; the 20th completes the quest.
        for (int i = 0; i < 19; i++)
            game.inventory.addElement(game.createUnit(502));
        game.updateQuests(false, true, false);
        assertFalse(collect.active);
        game.inventory.addElement(game.createUnit(502));
        game.updateQuests(false, true, false);
        assertTrue(collect.active);
        game.currentSceneId = 18; // clearing: no enemy left on scene 18, which is then rebuilt
        // Enemies are present before the check, so the rebuild is what removes them.
        assertTrue(game.sprites.length > 1);
        game.updateQuests(true, false, false);
        assertTrue(clear.active);
        assertEquals(1, game.sprites.length); // no scene 18 is shipped: only the hero
    }
}
