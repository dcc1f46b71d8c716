import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen implements Drawable {
    static GameScreen instance = null;
    static GameCanvas canvas = null;
    int killCount = 0;

    static int tileWidth = 16;
    static int tileHeight = 16;
    static int textColor = 0xffffff;
    static String[] labels = null;
    static Random random = new Random();
    static int mapCellsX = 8;
    static int mapCellsY = 9;
    static int blinkTick = 0;
    int cameraX;
    int cameraY;
    static Image arrowImage = null;
    Image frameImage = null;
    Image cornerImage = null;
    static Image cursorImage2 = null;
    Image alertImage = null;
    Image bubbleImage = null;
    Image dustImage = null;
    Image beamImage = null;
    Sprite[] sprites;
    MagicPlayer hero = null;
    int[][] frameTable20 = (int[][]) null;
    Image bigBallImage = null;
    int currentSceneId = 0;
    Vector activeQuests = new Vector();
    Vector events = new Vector();
    int selectedIndex = -1;
    ItemScreen menuScreen = null;
    Vector inventory = new Vector();
    static boolean debugMode = false;

    void updateQuest(TableEntry quest, boolean reachDest, boolean hasItemGoal,
            boolean reachSpecialDest) {
        if (quest.active || quest.dead) {
            return;
        }
        // Each quest index has its own completion rule. Once a quest is active or dead, later
        // calls leave it untouched.
        if (quest.index == 0) {
            if (reachSpecialDest && hero.level >= 5) {
                quest.active = true;
            }
        } else if (quest.index == 1) {
            // The kill tally is shared in killCount and resets to zero when it reaches 30.
            if (currentSceneId == 19 && reachDest) {
                this.killCount++;
                if (this.killCount >= 30) {
                    quest.active = true;
                    this.killCount = 0;
                    queueText("干得差不多了，可以回去通知贝恩叔叔了！");
                } else {
                    queueText("消灭敌人，还剩下" + (30 - this.killCount) + "只需要消灭");
                }
            }
        } else if (quest.index == 2) {
            if (currentSceneId == 18 && reachDest && isFieldClear()) {
                quest.active = true;
                switchScene(18);
            }
        } else if (quest.index == 3) {
            if (currentSceneId == 20 && reachDest && isFieldClear()) {
                quest.active = true;
                switchScene(20);
            }
        } else if (quest.index == 5) {
            if (currentSceneId == 7 && reachDest && isFieldClear()) {
                quest.active = true;
                switchScene(7);
            }
        } else if (quest.index == 6) {
            // Herbs (type 501) count only in scenes 17 and 26, and only when the item goal is
            // signalled.
            if (currentSceneId == 17 || currentSceneId == 26) {
                if (hasItemGoal) {
                    int count = countByType(501, this.inventory);
                    if (count >= 30) {
                        quest.active = true;
                        count = 0;
                        queueText("收集了30个了，回去救人！");
                    } else {
                        queueText("还需要 " + (30 - count) + " 个药草");
                    }
                }
            }
        } else if (quest.index == 7) {
            if (currentSceneId == 4 && reachDest && isFieldClear()) {
                quest.active = true;
                switchScene(4);
            }
        } else if (quest.index == 100) {
            if (hasItemGoal && hasItem(this.inventory, 500)) {
                quest.active = true;
                queueText("找到了戒指，回去给阿东");
            }
        } else if (quest.index == 101) {
            if (hasItemGoal && currentSceneId == 1) {
                int count = countByType(502, this.inventory);
                if (count >= 20) {
                    quest.active = true;
                    count = 0;
                    queueText("收集了20个了，回去交差！");
                } else {
                    queueText("还需要 " + (20 - count) + " 个蝙蝠翅膀");
                }
            }
        } else if (quest.index == 102 && hasItemGoal && currentSceneId == 12) {
            int count = countByType(503, this.inventory);
            if (count >= 20) {
                quest.active = true;
                count = 0;
                queueText("收集了20个了，回去交差！");
            } else {
                queueText("还需要 " + (20 - count) + " 个蘑菇花");
            }
        }
    }

    // True when no living enemy (group 3 and up) is left on the field.
    boolean isFieldClear() {
        boolean clear = true;
        if (this.sprites == null) {
            return true;
        }
        for (int i = 0; i < this.sprites.length; i++) {
            Mover s = (Mover) this.sprites[i];
            if (s.group >= 3) {
                if (s.state != 7) {
                    if (s.state != 6) {
                        return false;
                    }
                }
            }
        }
        return clear;
    }

    /**
     * activeQuests is searched before events, so an index found in both returns the activeQuests
     * entry.
     */
    TableEntry findQuest(int questIndex) {
        TableEntry quest;
        int count = this.activeQuests.size();
        for (int i = 0; i < count; i++) {
            quest = (TableEntry) this.activeQuests.elementAt(i);
            if (quest.index == questIndex) {
                return quest;
            }
            quest = null;
        }
        count = this.events.size();
        for (int i = 0; i < count; i++) {
            quest = (TableEntry) this.events.elementAt(i);
            if (quest.index == questIndex) {
                return quest;
            }
            quest = null;
        }
        return null;
    }

    /**
     * Only entries that are not yet active are passed to updateQuest.
     */
    void updateQuests(boolean reachDest, boolean hasItemGoal, boolean reachSpecialDest) {
        int count = this.activeQuests.size();
        for (int i = 0; i < count; i++) {
            TableEntry quest = (TableEntry) this.activeQuests.elementAt(i);
            if (!quest.active) {
                updateQuest(quest, reachDest, hasItemGoal, reachSpecialDest);
                quest = null;
            }
        }
        count = this.events.size();
        for (int i = 0; i < count; i++) {
            TableEntry event = (TableEntry) this.events.elementAt(i);
            if (!event.active) {
                updateQuest(event, reachDest, hasItemGoal, reachSpecialDest);
                event = null;
            }
        }
    }

    /**
     * Example: maxHealth 200, x 30, y 20 gives (20 + 30 + 20) / 10 = 7, or 14 in debug mode.
     */
    int calcAttackPower(Actor actor) {
        int result = ((actor.maxHealth / 10) + actor.x + actor.y) / 10;
        if (debugMode) {
            result *= 2;
        }
        return result;
    }

    // Draws text containing three-character colour tags such as <y>, <r> and </>.
    static void drawRichText(Graphics g, String text, int left, int top) {
        int oldColor = g.getColor();
        g.setColor(textColor);
        int index = text.indexOf("<", 0);
        if (index == -1) {
            g.drawString(text, left, top, 0);
        } else {
            Vector parts = new Vector();
            int offset = 0;
            String prefix = "";
            // Each pass moves any plain text before the next "<" into parts, then the
            // three-character tag, and cuts both off the front of text.
            while (index != -1) {
                String part = text.substring(0, index);
                if (part != null) {
                    if (!part.equals("")) {
                        parts.addElement(part);
                        text = text.substring(index, text.length());
                    }
                }
                part = text.substring(0, 3);
                parts.addElement(part);
                text = text.substring(3, text.length());
                index = text.indexOf("<", 0);
            }
            if (text != null) {
                if (!text.equals("")) {
                    parts.addElement(text);
                }
            }
            int size = parts.size();
            int x = left;
            for (int i = 0; i < size; i++) {
                String part = (String) parts.elementAt(i);
                if (part.indexOf("<") != -1) {
                    applyColorTag(g, part);
                } else {
                    g.drawString(part, x, top, 0);
                    // Plain segments are laid end to end on one line, and each one moves x right
                    // by its own width.
                    x += GameCanvas.font.stringWidth(part);
                }
            }
            parts = null;
        }
        g.setColor(oldColor);
    }

    /**
     * Updates textColor as well as the Graphics colour, so the tag's colour lasts beyond this
     * call. Unknown tags change nothing.
     */
    static void applyColorTag(Graphics g, String tag) {
        if (tag.equals("<y>")) {
            textColor = 0xffff00;
            g.setColor(255, 255, 0);
        } else if (tag.equals("<b>")) {
            textColor = 0xff;
            g.setColor(0, 0, 255);
        } else if (tag.equals("<r>")) {
            textColor = 0xff0000;
            g.setColor(255, 0, 0);
        } else if (tag.equals("<g>")) {
            textColor = 0xff00;
            g.setColor(0, 255, 0);
        } else if (tag.equals("</>")) {
            textColor = 0xffffff;
            g.setColor(255, 255, 255);
        }
    }

    /**
     * row acts as remaining durability. A timed item is removed from its list when row reaches
     * zero and the method returns true. Any other item is unequipped and the method returns false.
     */
    boolean tickEffect(ActorUtil item) {
        item.row--;
        if (ActorUtil.isTimed(item.col, this)) {
            if (item.row <= 0) {
                getListFor(ActorUtil.getListId(item.col, this)).removeElement(item);
                queueText(ActorUtil.getName(item.col, this) + "已经消失");
                return true;
            }
        } else if (item.row <= 0) {
            ItemScreen.unequipItem(item, this.hero, this);
            queueText(ActorUtil.getName(item.col, this) + "已经损坏");
            return false;
        }
        return false;
    }

    /**
     * row is spent only on every fifth call, and only while pixelSize / 5 is below row. Example:
     * with row 8, pixelSize reaching 40 gives 8, which does not spend row, while reaching 35 gives
     * 7 and drops row to 7.
     */
    void countdownEffect(ActorUtil item) {
        item.pixelSize--;
        if (item.pixelSize % 5 == 0 && item.pixelSize / 5 < item.row) {
            tickEffect(item);
        }
    }

    /**
     * While hitTimer is positive the player takes no damage and no equipment wears.
     */
    void damagePlayer(int damage, MagicPlayer player) {
        if (player.hitTimer > 0) {
            return;
        }
        player.health -= damage;
        // Each equipped slot loses durability on every hit that lands.
        if (player.itemSlot2 != null) {
            countdownEffect(player.itemSlot2);
        }
        if (player.itemSlot6 != null) {
            countdownEffect(player.itemSlot6);
        }
        if (player.itemSlot4 != null) {
            countdownEffect(player.itemSlot4);
        }
        if (player.itemSlot3 != null) {
            countdownEffect(player.itemSlot3);
        }
        if (player.itemSlot5 != null) {
            countdownEffect(player.itemSlot5);
        }
        // Health at or below zero opens the revive offer instead of the hit reaction.
        if (player.health <= 0) {
            ShopActions.offerRevive(this);
        } else {
            this.hero.startHit(0);
        }
    }

    void monsterAttack(Actor attacker, MagicPlayer player) {
        if (player.hitTimer > 0) {
            return;
        }
        // Example: attacker x 30 against player y 8 gives 10 - 8 = 2, which the floor raises to 6.
        int damage = attacker.x / 3 - player.y;
        if (damage < 6) {
            damage = 6;
        }
        damagePlayer(damage, player);
    }

    /**
     * Wears the slot 1 item once per call, whatever the damage turns out to be.
     */
    int calcMonsterDamage(MagicPlayer attacker, Actor target) {
        if (attacker.itemSlot1 != null) {
            countdownEffect(attacker.itemSlot1);
        }
        // Base damage is x times 8 plus x times a random roll, and the chosen spell then adds x
        // times that spell's level.
        int damage = (attacker.x * 8) + (attacker.x * GameMidlet.nextRandom(random, 4));
        switch (attacker.spellIndex) {
            case 0:
                damage += attacker.x * attacker.fireLevel;
                break;
            case 1:
                damage += attacker.x * attacker.iceLevel;
                break;
            case 2:
                damage += attacker.x * attacker.thunderLevel;
                break;
        }
        // The target's y is subtracted, and the result never drops below 10.
        damage -= target.y;
        if (damage < 10) {
            damage = 10;
        }
        return damage;
    }

    /**
     * Only sprites overlapping the visible screen are hit. The screen is found from the camera
     * plus half the gap between the map view size and the canvas size.
     */
    void damageNearbyEntities(int damage, boolean dazed, boolean stun) {
        // Example: 8 cells × 16 = 128 wide on a 176-wide canvas gives an xAdjust of -24.
        int xAdjust = ((mapCellsX * tileWidth) - canvas.getWidth()) / 2;
        int yAdjust = ((mapCellsY * tileHeight) - canvas.getHeight()) / 2;
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; i++) {
                Sprite sprite = this.sprites[i];
                int spriteLeft = sprite.posX;
                int spriteTop = sprite.posY;
                int[] box = getSpriteBox(sprite.width, sprite);
                if (spriteLeft + box[2] > this.cameraX + xAdjust) {
                    if (spriteLeft < instance.cameraX + xAdjust + canvas.getWidth()) {
                        if (spriteTop + box[3] > instance.cameraY + yAdjust) {
                            if (spriteTop < instance.cameraY + yAdjust + canvas.getHeight()) {
                                int screenLeft = 0;
                                int screenTop = 0;
                                // Only groups 3 to 7 take damage, and never while in state 6, 7 or
                                // 9.
                                if (sprite.group >= 3 && sprite.group <= 7 && ((Mover) sprite).state != 6 && ((Mover) sprite).state != 7 && ((Mover) sprite).state != 6 && ((Mover) sprite).state != 9) {
                                    updateUnit((Actor) sprite, damage);
                                    if (dazed) {
                                        ((Actor) sprite).startDaze(200);
                                    }
                                    if (stun) {
                                        ((Actor) sprite).startStun(200);
                                    }
                                }
                                sprite = null;
                                box = null;
                            }
                        }
                    }
                }
            }
        }
    }

    void drawDialog(Graphics g, String[] lines, int dialogX, int dialogY, int width, int height, int targetId) {
        // The text lines start 30 pixels in from the left edge to leave room for the cursor.
        drawFramedBox(g, dialogX, dialogY, width, height, 0, 0, 100, -1, -1, 255, 5, 3, true);
        int oldColor = g.getColor();
        g.setColor(255, 255, 255);
        int lineHeight = GameCanvas.font.getHeight();
        // Lines are spaced one font height apart, and targetId uses the same spacing to place the
        // cursor.
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], dialogX + 30, (dialogY + 5) + (i * lineHeight), 0);
        }
        // The cursor shifts two pixels back and forth to blink beside the selected line.
        g.drawImage(cursorImage2, (dialogX + 5) + ((blinkTick / 6) % 2 * 2), (dialogY + 5) + (targetId * lineHeight), 0);
        g.setColor(oldColor);
    }
}
