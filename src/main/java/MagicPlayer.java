/**
 * Player character.
 */
public class MagicPlayer extends Actor {

    /**
     * Passes position, size, sprite-sheet rectangle, frame count and delay straight to Actor; base
     * stats stay zero until initStats runs.
     */
    public MagicPlayer(GameScreen g, int x, int y, int width, int height,
            int sX, int sY, int sW, int sH, int frames, int delay) {
        super(g, x, y, width, height, sX, sY, sW, sH, frames, delay);
        attacking = false;
    }

    /**
     * 初始化属性
     */
    void initStats() {
        // nextRandom(r, n) yields 0..n-1, so attack lands in 5..14, defense and agility in 5..12
        // and maxHp in 50..119. Each would be one lower if game.random were null, since nextRandom
        // then returns -1.
        attack = 5 + GameMidlet.nextRandom(game.random, 10);
        defense = 5 + GameMidlet.nextRandom(game.random, 8);
        agility = 5 + GameMidlet.nextRandom(game.random, 8);
        maxHp = 50 + GameMidlet.nextRandom(game.random, 70);
        level = 1;
        expAccum = 0;
        fireExp = 0;
        iceExp = 0;
        thunderExp = 0;
        // Thresholds start at 0 in the field declarations, so initStats must run before any
        // experience is added. expForLevel(1) gives 130 for the character and all three schools.
        expToNextLevel = expForLevel(level);
        fireExpNeeded = expToNextLevel;
        iceExpNeeded = expToNextLevel;
        thunderExpNeeded = expToNextLevel;
        bonusStatA = 0;
        bonusStatB = 0;
        bonusStatC = 0;
        // Copies the rolled base values into the live health and combat fields and reapplies
        // equipped items; the bonus stats zeroed just above are overwritten there from the pending
        // values.
        recalcStats();
    }

    /**
     * 切换技能
     */
    void switchSpell() {

        // Cycles 0, 1, 2, 0. Index 0 feeds the fire level and experience, 1 ice and 2 thunder,
        // both in update and in gainExp.
        spellIndex++;
        if (spellIndex > 2) spellIndex = 0;

        String spell = "";
        switch(spellIndex) {
            case 0:
                spell = "\u706b\u9b54\u6cd5";
                break;
            case 1:
                spell = "\u51b0\u9b54\u6cd5";
                break;
            case 2:
                spell = "\u96f7\u9b54\u6cd5";
                break;
        }

        // Only announces the new selection; the spell actually cast is chosen later, when a cast
        // reaches its spawn tick.
        game.queueText("\u5f53\u524d\u4f7f\u7528 " + spell);
    }

    /**
     * Update all spawned objects.
     */
    void updateObjects() {
        int size;
        Walker i;
        if (children == null) return;
        // Size is read once, so elements appended during this pass are first updated on the next
        // call.
        size = children.size();
        for (int c = 0; c < size; c++) {
            i = (Walker) children.elementAt(c);
            i.update();
            i = null;
        }
    }

    /**
     * Remove dead objects.
     */
    void removeDeadObjects() {
        int c, size;
        Walker i;
        if (children == null) return;
        size = children.size();
        for (c = 0; c < size; c++) {
            i = (Walker) children.elementAt(c);
            // State 2 marks a child for removal. After removing it the scan restarts at index 0,
            // because c = -1 becomes 0 after c++, and size shrinks by one. Indices shifted by the
            // removal are therefore never skipped.
            if (i.state == 2) {
                children.removeElement(i);
                c = -1;
                size--;
            }
            // Stops before elementAt is called on an emptied vector.
            if (size <= 0) break;
        }
    }

    /**
     * Each create method shifts the caster's position by a fixed offset for facing 0..3 so the
     * effect appears at the caster's hand. Any facing without a case leaves x and y unchanged, and
     * the id passed on (100..109) matches the spell ids chosen in update.
     */
    Walker createThunderBolt(int x, int y, int w, int h, int sp, int facing, int delay) {
        switch (facing) {
            case 0:
                x -= 15;
                y -= 4;
                break;
            case 1:
                x -= 12;
                y += 2;
                break;
            case 2:
                x -= 12;
                y -= 15;
                break;
            case 3:
                y -= 15;
                break;
        }
        // Thunder is the only school with no burst variant, so 109 uses this factory for both the
        // single cast and the four-piece burst.
        return new SpriteAnimation(game, this, 109, x, y, w, h, sp, facing, delay);
    }

    Walker createFireball(int x, int y, int w, int h, int sp, int facing, int delay) {
        switch (facing) {
            case 0:
                x -= 4;
                y -= 4;
                break;
            case 1:
                x -= 5;
                y += 2;
                break;
            case 2:
                x -= 12;
                break;
        }
        // Fireball is built as a WalkSprite, not a SpriteAnimation; facing 3 keeps the unshifted
        // position.
        return new WalkSprite(game, this, 108, x, y, w, h, sp, facing, delay);
    }

    Walker createFlameBurst(int x, int y, int w, int h, int sp, int facing, int delay) {
        switch (facing) {
            case 0:
                x -= 4;
                y -= 4;
                break;
            case 1:
                x -= 5;
                y += 2;
                break;
            case 2:
                x -= 3;
                break;
        }
        return new SpriteAnimation(game, this, 104, x, y, w, h, sp, facing, delay);
    }

    Walker createIceSpear(int x, int y, int w, int h, int sp, int facing, int delay) {
        switch (facing) {
            case 0:
                x -= 4;
                y -= 4;
                break;
            case 1:
                x -= 5;
                y += 2;
                break;
            case 2:
                x -= 3;
                break;
        }
        return new SpriteAnimation(game, this, 103, x, y, w, h, sp, facing, delay);
    }

    Walker createThunderStrike(int x, int y, int w, int h, int sp, int facing, int delay) {
        switch (facing) {
            case 0:
                x -= 2;
                y -= 8;
                break;
            case 1:
                x -= 2;
                y += 2;
                break;
            case 2:
                x -= 4;
                break;
        }
        return new SpriteAnimation(game, this, 107, x, y, w, h, sp, facing, delay);
    }

    /**
     * Only facings 0 and 1 are adjusted here; facings 2 and 3 spawn at the caster's position.
     */
    Walker createIceShard(int x, int y, int w, int h, int sp, int facing, int delay) {
        switch (facing) {
            case 0:
                x -= 4;
                y -= 2;
                break;
            case 1:
                x -= 6;
                y += 2;
                break;
        }
        return new SpriteAnimation(game, this, 102, x, y, w, h, sp, facing, delay);
    }

    Walker createFireRing(int x, int y, int w, int h, int sp, int facing, int delay) {
        switch (facing) {
            case 0:
                y -= 5;
                break;
            case 1:
                x -= 2;
                y += 5;
                break;
            case 2:
                y += 4;
                x -= 2;
                break;
            case 3:
                x += 4;
                y += 4;
                break;
        }
        return new SpriteAnimation(game, this, 100, x, y, w, h, sp, facing, delay);
    }

    Walker createSpark(int x, int y, int w, int h, int sp, int facing, int delay) {
        switch (facing) {
            case 0:
                x -= 2;
                y -= 5;
                break;
            case 1:
                x -= 8;
                break;
            case 2:
                x -= 10;
                break;
        }
        return new SpriteAnimation(game, this, 101, x, y, w, h, sp, facing, delay);
    }

    Walker createBlizzard(int x, int y, int w, int h, int sp, int facing, int delay) {
        switch (facing) {
            case 0:
                x -= 2;
                y -= 5;
                break;
            case 1:
                x -= 5;
                break;
            case 2:
                x -= 10;
                break;
        }
        // Blizzard is built as an AnimatedEnemy and serves as the burst piece for spells 102, 103
        // and 107.
        return new AnimatedEnemy(game, this, 106, x, y, w, h, sp, facing, delay);
    }

    Walker createStorm(int x, int y, int w, int h, int sp, int facing, int delay) {
        switch (facing) {
            case 0:
                x -= 2;
                y -= 5;
                break;
            case 1:
                x -= 2;
                break;
            case 2:
                x -= 10;
                break;
        }
        // Storm is built as an IdleSprite and serves as the burst piece for spells 100, 101, 104
        // and 108.
        return new IdleSprite(game, this, 105, x, y, w, h, sp, facing, delay);
    }

    /**
     * Update for each logic cycle.
     */
    void update() {
        // The actor moves first, then children update, then dead children are culled, so a child
        // that dies this tick is not drawn again.
        super.update();
        updateObjects();
        removeDeadObjects();

        // Update last hit
        if (hitTimer <= 25 && hitTimer != 0) {
            // startHit sets the timer to 1; each tick adds one, and when it passes 25 it returns
            // to 0. The hit state therefore lasts 25 updates, and 0 means idle.
            hitTimer++;
            if (hitTimer > 25) {
                hitTimer = 0;
            }
        }

        // Calculate combat state
        switch (state) {

            // casting a spell
            case 5:

                // Casting runs for 15 ticks. Effects spawn on tick 10 and the previous state is
                // restored on tick 15.
                stateTimer++;
                if (stateTimer == 10) {

                    // Copies the caster position so the burst loop can jitter it without moving
                    // the player.
                    int tempx = posX;
                    int tempy = posY;

                    // spell id chosen from the school and its level
                    int spell = 101;

                    // Levels are read from game.hero, not this object. For example, a fireLevel of
                    // 30 picks 104 and an iceLevel of 40 picks 107. Fire bounds are inclusive
                    // (<=), ice bounds exclusive (<). If spellIndex is outside 0..2, spell stays
                    // 101.
                    switch (spellIndex) {
                        case 0:
                            if (game.hero.fireLevel <= 20)
                                spell = 100;
                            else if (game.hero.fireLevel <= 40)
                                spell = 104;
                            else if (game.hero.fireLevel <= 80)
                                spell = 108;
                            else
                                spell = 101;
                            break;
                        case 1:
                            if (game.hero.iceLevel < 20)
                                spell = 102;
                            else if (game.hero.iceLevel < 40)
                                spell = 103;
                            else
                                spell = 107;
                            break;
                        case 2:
                            spell = 109;
                            break;

                    }

                    switch (spell) {
                        case 104:

                            // Below 45 stacked casts a single effect spawns. At the cap of 45 the
                            // else branch spawns a four-piece burst instead.
                            if (actionCount < 45)
                                addChild(createFlameBurst(tempx, tempy,
                                        8, 2, 100, direction, 0));
                            else {
                                // Each step moves the spawn point by -2 plus 0..3, a net -2..+1
                                // that accumulates. From x = 50 with rolls 3 then 0 the pieces sit
                                // at 51 then 49. Delays i*2 stagger them at 0, 2, 4 and 6.
                                for (int i = 0; i < 4; i++) {
                                    tempx -= 2;
                                    tempy -= 2;
                                    tempx += GameMidlet.nextRandom(game.random, 4);
                                    tempy += GameMidlet.nextRandom(game.random, 4);
                                    addChild(createStorm(tempx, tempy,
                                            8, 2, 100, direction, i * 2));
                                }
                            }
                            break;
                        case 103:
                            if (actionCount < 45)
                                addChild(createIceSpear(tempx, tempy,
                                        8, 2, 100, direction, 0));
                            else {
                                for (int i = 0; i < 4; i++) {
                                    tempx -= 2;
                                    tempy -= 2;
                                    tempx += GameMidlet.nextRandom(game.random, 4);
                                    tempy += GameMidlet.nextRandom(game.random, 4);
                                    addChild(createBlizzard(tempx, tempy,
                                            8, 2, 100, direction, i * 2));
                                }
                            }
                            break;
                        case 109:
                            if (actionCount < 45)
                                addChild(createThunderBolt(tempx, tempy,
                                        8, 2, 100, direction, 0));
                            else {

                                for (int i = 0; i < 4; i++) {
                                    tempx -= 2;
                                    tempy -= 2;
                                    tempx += GameMidlet.nextRandom(game.random, 4);
                                    tempy += GameMidlet.nextRandom(game.random, 4);
                                    addChild(createThunderBolt(tempx, tempy, 8, 2, 100, direction, i*2));
                                }
                            }
                            break;
                        case 107:
                            if (actionCount < 45)
                                addChild(createThunderStrike(tempx, tempy,
                                        8, 2, 100, direction, 0));
                            else {

                                for (int i = 0; i < 4; i++) {
                                    tempx -= 2;
                                    tempy -= 2;
                                    tempx += GameMidlet.nextRandom(game.random, 4);
                                    tempy += GameMidlet.nextRandom(game.random, 4);
                                    addChild(createBlizzard(tempx, tempy,
                                            8, 2, 100, direction, i * 2));
                                }
                            }
                            break;
                        case 102:
                            if (actionCount < 45)
                                addChild(createIceShard(tempx, tempy,
                                        8, 2, 100, direction, 0));
                            else {
                                for (int i = 0; i < 4; i++) {
                                    tempx -= 2;
                                    tempy -= 2;
                                    tempx += GameMidlet.nextRandom(game.random, 4);
                                    tempy += GameMidlet.nextRandom(game.random, 4);
                                    addChild(createBlizzard(tempx, tempy,
                                            8, 2, 100, direction, i * 2));
                                }
                            }
                            break;
                        case 108:
                            if (actionCount < 45)
                                addChild(createFireball(tempx, tempy,
                                        8, 2, 100, direction, 0));
                            else {
                                for (int i = 0; i < 4; i++) {
                                    tempx -= 2;
                                    tempy -= 2;
                                    tempx += GameMidlet.nextRandom(game.random, 4);
                                    tempy += GameMidlet.nextRandom(game.random, 4);
                                    addChild(createStorm(tempx, tempy,
                                            8, 2, 100, direction, i * 2));
                                }
                            }
                            break;
                        case 101:
                            if (actionCount < 45)
                                addChild(createSpark(tempx, tempy,
                                        8, 2, 100, direction, 0));
                            else {
                                for (int i = 0; i < 4; i++) {
                                    tempx -= 2;
                                    tempy -= 2;
                                    tempx += GameMidlet.nextRandom(game.random, 4);
                                    tempy += GameMidlet.nextRandom(game.random, 4);
                                    addChild(createStorm(tempx, tempy,
                                            8, 2, 100, direction, i * 2));
                                }
                            }
                            break;
                        case 100:
                            if (actionCount < 45)
                                addChild(createFireRing(tempx, tempy,
                                        8, 2, 100, direction, 0));
                            else {
                                for (int i = 0; i < 4; i++) {
                                    tempx -= 2;
                                    tempy -= 2;
                                    tempx += GameMidlet.nextRandom(game.random, 4);
                                    tempy += GameMidlet.nextRandom(game.random, 4);
                                    addChild(createStorm(tempx, tempy,
                                            8, 2, 100, direction, i * 2));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Resetting actionCount here means the burst needs another full run of 45
                // beginCasting calls.
                if (stateTimer >= 15) {
                    stateTimer = 0;
                    actionCount = 0;
                    state = returnState;
                }
                break;
            case 10:
            case 11:
                // States 10 and 11 hand control to the shared stun handling in Actor.
                super.updateStun();
                break;
        }
    }

    /**
     * Start the hit timer.
     */
    void startHit(int type) {
        // The type argument is ignored; every hit restarts the same 25-tick timer, even one
        // already running.
        hitTimer = 1;
    }

    void beginCasting() {
        attacking = false;
        // Each call adds one stacked cast up to 45; the second check also pulls down any value set
        // above 45 elsewhere.
        if (actionCount < 45) actionCount++; // allow to buffup spells for 45 turns max.
        if (actionCount > 45) actionCount = 45;
        // Saves the state to return to only when not already casting. A repeat call mid-cast would
        // otherwise store 5 and the player would never leave the casting state.
        if (state != 5) {
            returnState = state;
        }
        state = 5;
        // Restarting the timer on every call means a cast reaches its spawn tick (10) only after
        // ten updates with no further beginCasting call.
        stateTimer = 0;

    }

    // 各系魔法经验
    void addFireExp(int val) {
        fireExp += val;
        // A loop rather than an if, so one large gain can raise several levels. From fireLevel 1
        // (needs 130), adding 300 leaves 170 at level 2. Level 2 needs 260, so the loop stops
        // there. Negative values never lower the level.
        while (fireExp >= fireExpNeeded) {
            fireExp -= fireExpNeeded;
            fireLevel++;
            // The next threshold is 130 times the level just reached, so each school level costs
            // 130 more than the previous one.
            fireExpNeeded = expForLevel(fireLevel);
            game.queueText("\u706b\u7130\u9b54\u6cd5\u7b49\u7ea7\u63d0\u5347\u5230" + fireLevel + "\u7ea7");
        }
    }
    
    void addIceExp(int val) {
        iceExp += val;
        // Same carry-over loop as fire, on the ice counters.
        while (iceExp >= iceExpNeeded) {
            iceExp -= iceExpNeeded;
            iceLevel++;
            iceExpNeeded = expForLevel(iceLevel);
            game.queueText("\u51b0\u96ea\u9b54\u6cd5\u7b49\u7ea7\u63d0\u5347\u5230" + iceLevel + "\u7ea7");
        }
    }

    void addThunderExp(int val) {
        thunderExp += val;
        // Same carry-over loop as fire, on the thunder counters.
        while (thunderExp >= thunderExpNeeded) {
            thunderExp -= thunderExpNeeded;
            thunderLevel++;
            thunderExpNeeded = expForLevel(thunderLevel);
            game.queueText("\u96f7\u7535\u9b54\u6cd5\u7b49\u7ea7\u63d0\u5347\u5230" + thunderLevel + "\u7ea7");
        }
    }

    /**
     * Add experience and level up if necessary.
     */
    void gainExp(int val) {

        expAccum += val;
        game.queueText("\u7ecf\u9a8c\u589e\u52a0" + val);

        // Leftover experience carries into the next level. At level 1 (needs 130), gaining 400
        // leaves 270 at level 2, which needs 260. That leaves 10 at level 3, which needs 390, so
        // two levels are gained.
        while (expAccum >= expToNextLevel) {
            expAccum -= expToNextLevel;
            level++;
            expToNextLevel = expForLevel(level);
            game.queueText("\u7b49\u7ea7\u63d0\u5347\u5230" + level + "\u7ea7");
            // Runs once per level gained, so quest progress and stat rolls each fire separately
            // for multi-level gains.
            game.updateQuests(false, false, true);
            rollLevelUpBonuses();
        }

        // 增加技能经验
        switch (spellIndex) {
            case 0:
                addFireExp(val/3);
                break;
            case 1:
                addIceExp(val/3);
                break;
            case 2:
                addThunderExp(val/3);
                break;
        }

        // Runs last so that maxHp raised by level-up rolls reaches maxHealth. Damage already taken
        // is kept, so health rises by the same amount.
        recalcStats();
    }

    /**
     * Convert the level into the required experience.
     */
    int expForLevel(int lvl) {
        int a = 0;
        switch (lvl) {
            default:
                // A switch with only a default: every level costs 130 * lvl, so 1 → 130, 5 → 650
                // and 0 → 0.
                a = 130 * lvl;
        }
        return a;
    }

    /**
     * Randomly raise base stats on level up.
     */

    void rollLevelUpBonuses() {

        int r;
        // Each of the four stats rolls separately with a 1-in-3 chance (a roll of 0 out of 0..2),
        // so a level-up can raise none, some or all of them.
        if (GameMidlet.nextRandom(game.random, 3) == 0) {
            // Runs after level was raised, so at new level 2 the HP gain is 1..40 and each other
            // gain below is 1..9.
            r = GameMidlet.nextRandom(game.random, 30 + 5 * level) + 1;
            maxHp += r;
            game.queueText("\u751f\u547d\u589e\u52a0" + r);
        }

        if (GameMidlet.nextRandom(game.random, 3) == 0) {
            r = GameMidlet.nextRandom(game.random, 5 + level * 2) + 1;
            attack += r;
            game.queueText("\u653b\u51fb\u589e\u52a0" + r);
        }
        if (GameMidlet.nextRandom(game.random, 3) == 0) {
            r = GameMidlet.nextRandom(game.random, 5 + level * 2) + 1;
            defense += r;
            game.queueText("\u9632\u5fa1\u589e\u52a0" + r);
        }
        if (GameMidlet.nextRandom(game.random, 3) == 0) {
            r = GameMidlet.nextRandom(game.random, 5 + level * 2) + 1;
            agility += r;
            game.queueText("\u654f\u6377\u589e\u52a0" + r);
        }

    }

    /**
     * Update real skills and hp values from base stats and equipped items.
     */
    void recalcStats() {
        // d is the damage taken so far. With maxHealth 80, health 60 and maxHp raised to 90,
        // health becomes 70. The clamp matters only if health had been above maxHealth.
        int d = maxHealth - health;
        maxHealth = maxHp;
        health = maxHealth - d;
        if (health < 0) health = 0;
        // Effective attack, defense and agility live in originX, originY and speed2; the base
        // fields keep the unequipped values so this method can rebuild from scratch each time.
        originX = attack;
        originY = defense;
        speed2 = agility;

        // The bonus stats are rebuilt from the pending values before items add to them, so calling
        // recalcStats repeatedly does not stack item bonuses.
        bonusStatA = pendingStatA;
        bonusStatB = pendingStatB;
        bonusStatC = pendingStatC;

        // A slot counts only when non-null with row above 0; col is passed on as the item id. The
        // order of slots does not change the sums.
        if (itemSlot1 != null && itemSlot1.row > 0) applyItemBonus(itemSlot1.col);
        if (itemSlot2 != null && itemSlot2.row > 0) applyItemBonus(itemSlot2.col);
        if (itemSlot3 != null && itemSlot3.row > 0) applyItemBonus(itemSlot3.col);
        if (itemSlot4 != null && itemSlot4.row > 0) applyItemBonus(itemSlot4.col);
        if (itemSlot6 != null && itemSlot6.row > 0) applyItemBonus(itemSlot6.col);
        if (itemSlot5 != null && itemSlot5.row > 0) applyItemBonus(itemSlot5.col);

    }

    /**
     * Update stats from equipped item.
     */
    void applyItemBonus(int itemID) {
        // Only adds to the current values, so calling it outside recalcStats would apply the item
        // a second time. A shorter array applies only its leading stats.
        int[] a = ActorUtil.getFrames(itemID, game);
        // Array positions map in order to max HP (which also heals by the same amount), originX, originY,
        // speed2 and the three bonus stats. Any entries past index 6 are ignored.
        for (int i = 0; i < a.length; i++) {
            switch (i) {
                case 0:
                    maxHealth += a[i];
                    health += a[i];
                    break;
                case 1:
                    originX += a[i];
                    break;
                case 2:
                    originY += a[i];
                    break;
                case 3:
                    speed2 += a[i];
                    break;
                case 4:
                    bonusStatA += a[i];
                    break;
                case 5:
                    bonusStatB += a[i];
                    break;
                case 6:
                    bonusStatC += a[i];
                    break;
            }
        }
    }

    /**
     * Number of stacked casts, up to 45.
     */
    int actionCount = 0;

    /**
     * Cleared by the constructor and by beginCasting.
     */
    boolean attacking = false;

    /**
     * Selected school: 0 fire, 1 ice, 2 thunder, advanced by switchSpell.
     */
    int spellIndex = 0;

    /**
     * Experience accumulator.
     */
    int expAccum = 0;

    /**
     * Experience required for next level.
     */
    int expToNextLevel = 0;
    /**
     * Base values from initStats and rollLevelUpBonuses. Effective values live in maxHealth,
     * originX, originY and speed2.
     */
    int attack, defense, agility, maxHp;

    /**
     * Copied into the bonus stats on every recalcStats call. level starts at 0 until initStats
     * sets it to 1.
     */
    int pendingStatA = 0, pendingStatB = 0, pendingStatC = 0, level;

    /**
     * Equipped items read by recalcStats through their row and col fields.
     */
    ActorUtil itemSlot1 = null, itemSlot2 = null, itemSlot3 = null,
            itemSlot4 = null, itemSlot5 = null, itemSlot6 = null;

    /**
     * Magic Exp
     */
    int fireLevel = 1, fireExp = 0, fireExpNeeded = 0;
    /**
     * Thresholds stay 0 until initStats, and each threshold always equals expForLevel of its
     * current level after a level-up.
     */
    int iceLevel = 1, iceExp = 0, iceExpNeeded = 0;
    int thunderLevel = 1, thunderExp = 0, thunderExpNeeded = 0;

    /**
     * Derived each recalcStats from the pending values plus item entries 4 to 6, so direct writes
     * are lost on the next recalculation.
     */
    int bonusStatA = 0, bonusStatB = 0, bonusStatC = 0;

}
