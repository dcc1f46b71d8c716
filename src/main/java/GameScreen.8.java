import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen  implements Drawable
{
    static GameCanvas canvas = null;
    long coins = 0L;
    int mapCols;
    int mapRows;
    Image frontImage = null;
    Image backImage = null;
    static int tileWidth = 16;
    static int tileHeight = 16;
    int battleState = 0;
    boolean fadeActive = false;
    ActorUtil backpackItem = null;
    static int currentPhase = -1;
    int collisionMode = 0;
    static String[] labels = null;
    boolean confirmPending = false;
    int clearMaps = 0;
    int scrollStep = 0;
    static Random random = new Random();
    static int mapCellsX = 8;
    static int mapCellsY = 9;
    int cursorX = 10;
    int cursorY = 10;
    int cameraX;
    int cameraY;
    int fadeLevel = 0;
    static int state = 0;
    int charIndex;
    Sprite currentEvent = null;
    static Image middleImage = null;
    static Image smallImage = null;
    static Image arrowLeft = null;
    static Image arrowRight = null;
    static Image bannerImage2 = null;
    static Image arrowImage = null;
    Image frameImage = null;
    Image charImage = null;
    Image cornerImage = null;
    Image iconImage = null;
    static Image cursorImage2 = null;
    static Image buttonsImage = null;
    Image cursorImage3 = null;
    Image bubbleImage = null;
    Image imageTile2 = null;
    Image beesImage = null;
    Image hpBarImage = null;
    Image expImage = null;
    Image ghostFireImage = null;
    Image imageTile13 = null;
    Image beamImage = null;
    Image defendUpImage = null;
    Image attackUpImage = null;
    Vector messageLog = new Vector();
    Vector eventQueue = new Vector();
    Vector activeDialogs = null;
    Dialog currentScreen = null;
    int bannerTimer = 0;
    MagicPlayer hero = null;
    Image frameImage01 = null;
    Image frameImage02 = null;
    Image frameImage03 = null;
    Image frameImage05 = null;
    int[][] tileMap = (int[][]) null;
    Image ballImage = null;
    int[][] collisionMap = (int[][]) null;
    int[][] collisionMap2 = (int[][]) null;
    int[][] dataGrid = (int[][]) null;
    int bannerY = 0;
    String currentMapName = "";
    Vector activeQuests = new Vector();
    Vector events = new Vector();
    Vector flagList = new Vector(); //1.开启的区域
    Vector consoleLog = new Vector();
    Vector cancelledIds = new Vector();
    Vector sprites2 = null;
    Vector beeItems = null;
    int animFrame = 0;
    int selectedIndex = -1;
    MenuScreen menuScreen = null;
    Vector buttons = new Vector();
    Vector dialogs = new Vector();
    Vector itemsC = new Vector();

    /**
     * Fills a vertical gradient as horizontal bands of lineHeight pixels, stepping each channel by
     * deltaChannel per band and clamping it at its end value. An end value below zero keeps that
     * channel fixed. Example: height 50 with lineHeight 8 gives 6 bands of 8 pixels and then a
     * 2-pixel strip. lineHeight must not be zero, or the division and modulo throw.
     */
    static void drawGradientBar(Graphics g, int x, int y, int width, int height, int startR, int startG, int startB, int endR, int endG, int endB, int deltaChannel, int lineHeight)
    {
        int oldColor = g.getColor();
        int r = startR;
        int g2 = startG;
        int b = startB;
        int remainder = height % lineHeight;
        int lines = height / lineHeight;
        for (int i = 0; i < lines; i++) {
            g.setColor(r, g2, b);
            g.fillRect(x, y + (i * lineHeight), width, lineHeight);
            if (endB >= 0) {
                 b += deltaChannel;
                if (b > endB)
                    b = endB;
            }
            if (endR >= 0) {
                r += deltaChannel;
                if (r > endR)
                    r = endR;
            }
            if (endG >= 0) {
                g2 += deltaChannel;
                if (g2 > endG)
                    g2 = endG;
            }
        }
        // The leftover strip under the last band is drawn in the colour the last step produced, so
        // it can be one step past the final band's colour. When height divides evenly, remainder
        // is 0 and nothing is drawn.
        g.fillRect(x, y + (lines * lineHeight), width, remainder);
        // The caller's colour is restored so that later drawing on the same Graphics does not pick
        // up the gradient colour.
        g.setColor(oldColor);
    }

    static void loadImages2()
    {
        smallImage = GameMidlet.loadImage(smallImage, "/small.png");
        middleImage = GameMidlet.loadImage(middleImage, "/middle.png");
        arrowLeft = GameMidlet.loadImage(arrowLeft, "/left.png");
        arrowRight = GameMidlet.loadImage(arrowRight, "/right.png");
        buttonsImage = GameMidlet.loadImage(buttonsImage, "/buttons.png");
        cursorImage2 = GameMidlet.loadImage(cursorImage2, "/finger.png");
    }

    void drawIcon(Graphics g, int x, int y, int iconId)
    {
        if (iconId == -1)
            return;
        GameMidlet.drawTiled(g, iconImage, x, y, 25, 29, iconId);
    }

    void setScene(MenuItem message, Sprite unit)
    {
        currentScreen = message;
        currentEvent = unit;
        // Two trailing spaces are appended to the label before it goes to enterMap as the name.
        String mapName = new StringBuffer().append(message.label).append("  ").toString();
        if (message.visible)
            faceTarget((Mover) unit);
        enterMap(mapName, unit, false);
    }

    void restoreState(ItemMenu menu)
    {
        menu.owner.items = menu.menuItems;
        releaseScreen(menu);
        advanceQueue();
    }

    void handleMove(Dialog message)
    {
        int target = ((SelectEvent) message).targetId;
        // Both casts assume every message routed here is a SelectEvent. Any other Dialog type
        // throws ClassCastException.
        boolean instant = ((SelectEvent) message).instant;
        parseEvent(target, instant, message);
    }

    void handleSpawn(Dialog message)
    {
        // For this message kind, posX carries a wait count rather than a coordinate.
        int delay = ((Marker2) message).posX;
        Sprite unit = ((Marker2) message).target;
        ((Mover) unit).setWait(delay);
        faceTarget((Mover) unit);
        releaseScreen(message);
        advanceQueue();
    }

    void handleSetValue(Dialog message)
    {
        Sprite unit = ((Marker2) message).target;
        // posX is reused here as the facing direction to store on the unit.
        int dir = ((Marker2) message).posX;
        ((Mover) unit).direction = dir;
        releaseScreen(message);
        advanceQueue();
    }

    void handleAction(Dialog message)
    {
        Sprite unit = ((Marker2) message).target;
        int action = ((Marker2) message).posX;
        ((Mover) unit).performAction(action, message);
    }

    void handleShowTip(Dialog message)
    {
        queueText(((MenuItem) message).label);
        releaseScreen(message);
        advanceQueue();
    }

    void handleAward(Marker2 message)
    {
        grantAward(message, message.posX);
    }

    /**
     * posX picks the effect scene. Only 0 and 18 to 39 do anything; 1 to 17 and any unknown value
     * fall through to default and are ignored, so the message is never released here.
     */
    void dispatchCommand(Marker2 message)
    {
        int command = message.posX;
        switch (command)
        {
        case 0:
            openDialogWithTimeout(message, -1);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        default:
            break;
        case 18:
            enterPhoenix(message);
            break;
        case 19:
            enterFireknife(message);
            break;
        case 20:
            enterFirerain(message);
            break;
        case 21:
            enterTortoise(message);
            break;
        case 22:
            enterBees(message);
            break;
        case 23:
            enterWind(message);
            break;
        case 24:
            enterIce(message);
            break;
        case 25:
            enterThunder(message);
            break;
        case 26:
            enterMagicball(message);
            break;
        case 27:
            enterZs((Dialog) message);
            break;
        case 28:
            enterHithit(message);
            break;
        case 29: //1.鬼火
            enterGhostFire(message);
            break;
        case 30:
            enterThunderball(message);
            break;
        case 31:
            enterThunderFire(message);
            break;
        case 32:
            enterSleep(message);
            break;
        case 33:
            enterStoneman(message);
            break;
        case 34:
            enterSpellScene(message);
            break;
        case 35:
            enterSkillScene(message);
            break;
        case 36:
            enterMagicScene(message);
            break;
        case 37:
            enterSpeedup(message);
            break;
        case 38: //1.防护
            enterDefendUp(message);
            break;
        case 39: //1.增加攻击
            enterAttackUp(message);
            break;
        }
    }

    /**
     * Shared pattern of the effect scenes: with no message (for example, started from an item),
     * the current state is pushed onto messageLog as "state@0" so that popState can return to it,
     * unless the state is 16 or 17. With a message, the scene instead finishes by releasing that
     * message. Map layers are dropped and gc runs before the effect image loads, to free heap on
     * the device.
     */
    void enterAttackUp(Dialog message)
    {
        if (message == null)
        {
            if ((state != 16) && (state != 17))
            {
                String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
                messageLog.addElement(logEntry);
            }
        }
        else
        {
            currentScreen = message;
        }
        backImage = null;
        frontImage = null;

        System.gc();
        attackUpImage = GameMidlet.loadImage(attackUpImage, "/attackup.png");
        animFrame = 0;
        state = 39;
    }

    void enterDefendUp(Dialog message)
    {
        // Same entry sequence as enterAttackUp, but it loads the defend-up image and switches to
        // state 38.
        if (message == null)
        {
            if ((state != 16) && (state != 17))
            {
                String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
                messageLog.addElement(logEntry);
            }
        }
        else
        {
            currentScreen = message;
        }
        backImage = null;
        frontImage = null;

        System.gc();
        defendUpImage = GameMidlet.loadImage(defendUpImage, "/defendup.png");
        animFrame = 0;
        state = 38;
    }

    //2.得到金钱
    void handleGainCoins(Marker2 message)
    {
        int amount = message.posX;
        // No upper bound is applied. coins is a long, so an int amount cannot overflow it in
        // practice.
        coins += amount;
        
        releaseScreen(message);
        // Type-7 item whose text reports the gained coins. queueMessage shows it in place of
        // advancing the queue directly.
        MenuItem dialogItem = new MenuItem(7, new StringBuffer().append("得到 ").append(amount).append("金币").append(" !").toString(), null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    void handleGainUnit(Marker2 message)
    {
        int unitId = message.posX;
        // The new unit is built with the default value for its id and appended to the team vector
        // for that id's group. Duplicates are allowed.
        ActorUtil unit = new ActorUtil(this, unitId, ActorUtil.defaultValue(unitId, this));
        Vector team = getFrames(ActorUtil.groupOf(unitId, this));
        team.addElement(unit);
        unit = null;
        team = null;
        releaseScreen(message);
        MenuItem dialogItem = new MenuItem(7, new StringBuffer().append("得到 ").append(ActorUtil.nameOf(unitId, this)).append(" !").toString(), null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    //2.接受任务
    void handleAcceptTask(Marker2 message)
    {
        int taskIndex = message.posX;
        TableEntry task = new TableEntry(this, taskIndex);
        // Indices below 100 are listed as quests; 100 and above are kept in the separate events
        // list.
        if (taskIndex < 100)
            activeQuests.addElement(task);
        else
            events.addElement(task);
        task = null;
        releaseScreen(message);
        MenuItem dialogItem = new MenuItem(7, new StringBuffer().append("接受了 [").append(TableEntry.lookupText(taskIndex, this)).append("] 任务").toString(), null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    void handleSetPosition(Marker2 message)
    {
        int dir = message.posX;
        int tileX = message.posY;
        int tileY = message.extent;
        Mover unit = (Mover) message.target;
        unit.direction = dir;
        // The message gives tile coordinates; they are turned into pixels with the current tile
        // size.
        unit.posX = (tileX * tileWidth);
        unit.posY = (tileY * tileHeight);
        releaseScreen(message);
        advanceQueue();
    }

    //开启地区
    void handleOpenArea(Marker2 message)
    {
        // Opens an area once only. flagList stores area ids as decimal strings. If the id is
        // already present, nothing is shown and the queue just advances. Otherwise the id is
        // recorded and a notice is queued.
        int result = message.posX;
        int flagCount = flagList.size();
        int versionIndex = 1;
        for (int i = 0; i < flagCount; i++)
        {
            String flagValue = (String) flagList.elementAt(i);
            // Throws NumberFormatException if flagList ever holds a non-numeric string.
            int flagState = Integer.parseInt(flagValue);
            if (result == flagState)
            {
                versionIndex = 0;
                break;
            }
        }
        releaseScreen(message);
        if (versionIndex != 0)
        {
            flagList.addElement(new StringBuffer().append("").append(result).toString());
            MenuItem dialogItem = new MenuItem(7, new StringBuffer().append("开启地区 [").append(areaName(result)).append("]").toString(), null);
            queueMessage(dialogItem.label, dialogItem);
            dialogItem = null;
        }
        else
        {
            advanceQueue();
        }
    }

    void handleClose(Dialog message)
    {
        releaseScreen(message);
        advanceQueue();
        // Reopens the dialog for the current battleState after the queue has moved on.
        openDialog(null, battleState);
    }

    /**
     * Removes only the first unit with the matching id, so a duplicate survives. handleLoseUnit
     * removes every match.
     */
    void handleRemoveUnit(Marker2 event)
    {
        int unitId = event.posX;
        Vector team = getFrames(ActorUtil.groupOf(unitId, this));
        removeFirstByKey(team, unitId);
        releaseScreen(event);
        MenuItem dialogItem = new MenuItem(5, new StringBuffer().append("失去 ").append(ActorUtil.nameOf(unitId, this)).append(" !").toString(), null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    void handleLoseUnit(Marker2 message)
    {
        int unitId = message.posX;
        Vector team = getFrames(ActorUtil.groupOf(unitId, this));
        removeByKey(team, unitId);
        releaseScreen(message);
        MenuItem dialogItem = new MenuItem(5, new StringBuffer().append("失去 ").append(ActorUtil.nameOf(unitId, this)).append(" !").toString(), null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    /**
     * Removes every element whose id equals key. After each removal, i is set to -1 so the loop
     * restarts at index 0 on its next increment. This is O(n²), but it never skips an element that
     * shifts into the removed slot. Every element must be an ActorUtil.
     */
    void removeByKey(Vector v, int key)
    {
        if (v == null)
            return;
        for (int i = 0; i < v.size(); i++)
            if (((ActorUtil) v.elementAt(i)).id == key)
            {
                 v.removeElementAt(i);
                i = -1;
            }
    }

    /**
     * Removes at most one element: the lowest index whose id equals key. Does nothing if none
     * matches or the vector is null.
     */
    void removeFirstByKey(Vector v, int key)
    {
        if (v == null)
            return;
        int len = v.size();
        int pos = -1;
        for (int i = 0; i < len; i++)
        {
            if (((ActorUtil) v.elementAt(i)).id != key)
                continue;
            pos = i;
            break;
        }
        if (pos != -1)
            v.removeElementAt(pos);
    }

    void handleCompleteTask(Marker2 message)
    {
        int taskIndex = message.posX;
        markTaskDone(taskIndex);
        releaseScreen(message);
        MenuItem dialogItem = new MenuItem(5, new StringBuffer().append("完成任务 [").append(TableEntry.lookupText(taskIndex, this)).append("]").toString(), null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    /**
     * Marks the first matching entry both active and dead. activeQuests is searched before events,
     * and the method stops at the first hit. An unknown index changes nothing.
     */
    void markTaskDone(int taskIndex)
    {
        int questCount = activeQuests.size();
        for (int i = 0; i < questCount; i++)
        {
            TableEntry task = (TableEntry) activeQuests.elementAt(i);
            if (task.index != taskIndex)
                continue;
            ((TableEntry) task).active = true;
            ((TableEntry) task).dead = true;
            return;
        }
        int eventCount = events.size();
        for (int i = 0; i < eventCount; i++)
        {
            TableEntry event = (TableEntry) events.elementAt(i);
            if (event.index != taskIndex)
                continue;
            ((TableEntry) event).active = true;
            ((TableEntry) event).dead = true;
            return;
        }
    }

    void handleSpendCoins(Dialog message)
    {
        // Fixed price of 500 coins for a full heal. The difference is narrowed to int only for the
        // sign test, and coins is changed only when the balance covers the cost.
        int remaining = (int) (coins - 500L);
        releaseScreen(message);
        String status = "";
        if (remaining < 0)
        {
            status = "钱不够！";
        }
        else
        {
            coins -= 500L;
            hero.hp = hero.maxHp; //1.生命满值
            status = "生命已恢复";
        }
        MenuItem dialogItem = new MenuItem(5, status, null);
        queueMessage(dialogItem.label, dialogItem);
        dialogItem = null;
    }

    void handleKeyEvent(Dialog message)
    {
        int keyCode = message.type;
        // Any key event switches the canvas to input mode 1. Only types 33 and 34 set a pending
        // state; other types leave it unchanged.
        canvas.inputMode = 1;
        switch (keyCode)
        {
        case 33:
            canvas.pendingState = 81;
            break;
        case 34:
            canvas.pendingState = 82;
        }
        releaseScreen(message);
    }

    void handleRepaintWait(Dialog message)
    {
        // The state is set to 83 and a repaint is forced synchronously, so that screen is visible
        // while sendSms blocks. The old state is restored whichever way the send ends.
        int oldState = state;
        state = 83;
        canvas.repaint();
        canvas.serviceRepaints();
        if (ShopActions.sendSms(2))
        {
            state = oldState;
            // On success, quest 103 is found and marked done, then event 11 runs. findQuest
            // returning null here would throw.
            TableEntry record = findQuest(103);
            ((TableEntry) record).active = true;
            ((TableEntry) record).dead = true;
            runEvent(11);
        }
        else
        {
            state = oldState;
        }
        releaseScreen(message);
        advanceQueue();
    }

    /**
     * Routes a queued message by its type. The type decides which subclass it is cast to, so each
     * type must be paired with the matching class. Type 17 and unknown types do nothing.
     */
    void dispatchMessage(Dialog event)
    {
        switch (event.type)
        {
        case 0:
            setScene((MenuItem) event, ((MenuItem) event).target);
            break;
        case 1:
            enterScreen(false, event);
            break;
        case 2:
            handleSwitchScreen(event);
            break;
        case 3:
            handleStartLevel((SpawnData) event);
            break;
        case 4:
            handleLoadMap((Rect) event);
            break;
        case 5:
            queueMessage(((MenuItem) event).label, event);
            break;
        case 6:
            placeMarker(((Marker) event).x, ((Marker) event).y, event);
            break;
        case 7:
            restoreState((ItemMenu) event);
            break;
        case 8:
            enterPause(event);
            break;
        case 9:
            exitPause(event);
            break;
        case 10:
            enterTitle(event);
            break;
        case 11:
            handleRecord(event);
            break;
        case 12:
            handleMove(event);
            break;
        case 13:
            handleSpawn(event);
            break;
        case 14:
            handleSetValue(event);
            break;
        case 15:
            handleAction(event);
            break;
        case 16:
            handleShowTip(event);
            break;
        case 18:
            dispatchCommand((Marker2) event);
            break;
        case 19:
            handleAward((Marker2) event);
            break;
        case 20:
            handleGainUnit((Marker2) event);
            break;
        case 21:
            handleAcceptTask((Marker2) event);
            break;
        case 22:
            handleSetPosition((Marker2) event);
            break;
        case 23:
            handleOpenArea((Marker2) event);
            break;
        case 24:
            handleClose(event);
            break;
        case 25:
            handleRemoveUnit((Marker2) event);
            break;
        case 26:
            handleCompleteTask((Marker2) event);
            break;
        case 27:
            switchTo(event, 75);
            break;
        case 28:
            switchTo(event, 74);
            break;
        case 29:
            switchTo(event, 76);
            break;
        case 30:
            handleLoseUnit((Marker2) event);
            break;
        case 31:
            handleGainCoins((Marker2) event);
            break;
        case 32:
            handleSpendCoins(event);
            break;
        case 33:
        case 34:
            handleKeyEvent(event);
            break;
        case 35:
            handleRepaintWait(event);
            break;
        }
    }

    void handleRecord(Dialog message)
    {
        int recordId = ((Marker2) message).posX;
        consoleLog.addElement(new StringBuffer().append("").append(recordId).toString());
        releaseScreen(message);
        advanceQueue();
    }

    void handleLoadMap(Rect message)
    {
        int mapId = message.x;
        int col = message.y;
        int width = message.width;
        int height = message.height;
        // Width and height come in tiles and are passed to loadMap in pixels. The hero is then
        // placed at the cursor position that loadMap is expected to leave.
        loadMap(mapId, width * tileWidth, height * tileHeight, col);
        hero.posX = cursorX;
        hero.posY = cursorY;
        queueText(currentMapName);
        releaseScreen(message);
        advanceQueue();
    }

    void handleStartLevel(SpawnData message)
    {
        // State 1 is set before the path is computed, so the mover runs while it walks.
        state = 1;
        
        Mover actor = (Mover) message.target;
        int endX = 0;
        int endY = 0;
        // When flagA is set, the target is the cursor position instead of the spawn point given in
        // the message. Both are in pixels and are divided to tiles for the path search.
        if (!message.flagA)
        {
            endX = message.spawnX;
            endY = message.spawnY;
        }
        else
        {
            endX = cursorX;
            endY = cursorY;
        }
        PathFinder pathFinder = new PathFinder(this, actor);
        int[][] path = pathFinder.findPath(actor.posX / tileWidth, actor.posY / tileHeight, endX / tileWidth, endY / tileHeight);
        pathFinder = null;
        actor.setPath(path);
        if ((actor.pathSteps != null) && (actor.pathSteps.size() > 0))
        {
            // Each path step is a "col&row" string in tiles. Only the first step is taken here;
            // moveTo carries the message so it can continue later. A step with no '&' makes
            // substring throw.
            String nextStep = (String) actor.pathSteps.elementAt(0);
            actor.pathSteps.removeElementAt(0);
            int separator = nextStep.indexOf("&");
            String tileXStr = nextStep.substring(0, separator);
            String tileYStr = nextStep.substring(separator + 1, nextStep.length());
            actor.moveTo(Integer.parseInt(tileXStr) * tileWidth, Integer.parseInt(tileYStr) * tileHeight, message, message.flagB);
        }
        else
        {
            // With no path, or an empty one, the message completes at once so the queue does not
            // stall.
            releaseScreen(message);
            advanceQueue();
        }
    }

    /**
     * Centres the camera on the cursor, then clamps it one tile in from each map edge. Example:
     * with 8 columns visible and 16-pixel tiles, cursorX 200 gives 200 - 4*16 = 136. The upper
     * bound is checked only when the lower bound did not apply, so on a map narrower than the view
     * plus two tiles the result can fall below one tile.
     */
    void updateRiseFall()
    {
        cameraX = (cursorX - (mapCellsX / 2) * tileWidth);
        if (cameraX < tileWidth)
            cameraX = (tileWidth);
        else if (cameraX > mapCols * tileWidth - mapCellsX * tileWidth - tileWidth)
            cameraX = (mapCols * tileWidth - mapCellsX * tileWidth - tileWidth);
        cameraY = (cursorY - (mapCellsY / 2) * tileHeight);
        if (cameraY < tileHeight)
            cameraY = (tileHeight);
        else if (cameraY > mapRows * tileHeight - mapCellsY * tileHeight - tileHeight)
            cameraY = (mapRows * tileHeight - mapCellsY * tileHeight - tileHeight);
    }

    /**
     * Screen state 5 starts with a fade from level 0. The caller decides whether the current state
     * is pushed onto messageLog.
     */
    void enterScreen(boolean logState, Dialog screen)
    {
        if (logState)
        {
            String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
            messageLog.addElement(logEntry);
        }
        currentScreen = screen;
        fadeLevel = 0;
        state = 5;
        fadeActive = true;
    }

    void handleSwitchScreen(Dialog message)
    {
        currentScreen = message;
        state = 6;
    }

    /**
     * enterPause and exitPause both reset clearMaps and scrollStep. They differ only in the value
     * of confirmPending they leave. A non-null event is released first.
     */
    public void enterPause(Dialog event)
    {
        if (event != null)
        {
            releaseScreen(event);
            advanceQueue();
        }
        clearMaps = 0;
        scrollStep = 0;
        confirmPending = true;
    }

    public void exitPause(Dialog event)
    {
        if (event != null)
        {
            releaseScreen(event);
            advanceQueue();
        }
        clearMaps = 0;
        scrollStep = 0;
        confirmPending = false;
    }

    void clearEffects()
    {
        // Throws if sprites2 is already null, so this must only run while an effect's sprite list
        // exists.
        sprites2.removeAllElements();
        sprites2 = null;
        popState();
    }

    void showBanner(int nextState)
    {
        // Pushes the current state for later return, then centres a 70-pixel cloud strip
        // vertically. The subtraction binds before >>1, so y = (height - 70) / 2.
        String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
        messageLog.addElement(logEntry);
        bannerTimer = 4;
        bannerY = 0;
        int bannerHeight = 70;
        initClouds(0, canvas.getHeight() - bannerHeight >> 1, canvas.getWidth(), bannerHeight);
        state = nextState;
    }

    /**
     * Bee scene: each row of 30 pixels gets a bee at the right edge with speed 4 to 8. Each row of
     * 20 pixels gets a leaf at a random x with speed 8 to 27. Existing vectors are appended to,
     * not cleared.
     */
    void enterBees(Dialog message)
    {
        if (message == null)
        {
            if ((state != 16) && (state != 17))
            {
                String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
                messageLog.addElement(logEntry);
            }
        }
        else
        {
            currentScreen = message;
        }
        backImage = null;
        frontImage = null;

        System.gc();
        beesImage = GameMidlet.loadImage(beesImage, "/bees.png");
        animFrame = 0;
        state = 22;
        enterPause((Dialog) null);
        if (beeItems == null)
            beeItems = new Vector();
        for (int i = 0; i < canvas.getHeight() / 30; i++)
        {
            int[] bee = new int[3];
            bee[0] = (canvas.getWidth());
            bee[1] = (i * 30);
            bee[2] = (GameMidlet.nextRandom(random, 5) + 4);
            beeItems.addElement(bee);
        }
        if (sprites2 == null)
            sprites2 = new Vector();
        for (int i = 0; i < canvas.getHeight() / 20; i++)
        {
            int[] leaf = new int[3];
            leaf[0] = (GameMidlet.nextRandom(random, canvas.getWidth()));
            leaf[1] = (i * 20);
            leaf[2] = (8 + GameMidlet.nextRandom(random, 20));
            sprites2.addElement(leaf);
        }
    }

    /**
     * Teardown order matters. Effect data is dropped and gc runs before the map images reload, so
     * both do not stay resident together. Control returns through the message if there is one, or
     * through popState if the scene came from an item. A pending backpack item is consumed only
     * after that.
     */
    void leaveBees()
    {
        beesImage = null;
        // Assumes enterBees ran. A null beeItems or sprites2 here throws.
        beeItems.removeAllElements();
        beeItems = null;
        sprites2.removeAllElements();
        sprites2 = null;
        System.gc();
        loadMapImages(collisionMode, false);
        if (currentScreen != null)
        {
            releaseScreen(currentScreen);
            advanceQueue();
        }
        else
        {
            popState();
        }
        if (backpackItem != null)
        {
            ActorUtil.consume(backpackItem, this);
        }
        exitPause((Dialog) null);
    }

    void enterTortoise(Dialog message)
    {
        if (message == null)
        {
            if ((state != 16) && (state != 17))
            {
                String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
                messageLog.addElement(logEntry);
            }
        }
        else
        {
            currentScreen = message;
        }
        backImage = null;
        frontImage = null;

        System.gc();
        imageTile2 = GameMidlet.loadImage(imageTile2, "/tortoise.png");
        // Starts at -30, so the tortoise animation runs 30 frames longer than scenes that start at
        // 0.
        animFrame = (-30);
        state = 21;
        enterPause((Dialog) null);
        if (sprites2 == null)
            sprites2 = new Vector();
        for (int i = 0; i < canvas.getHeight() / 20; i++)
        {
            int[] egg = new int[3];
            egg[0] = (GameMidlet.nextRandom(random, canvas.getWidth()));
            egg[1] = (i * 20);
            egg[2] = (10 + GameMidlet.nextRandom(random, 20));
            sprites2.addElement(egg);
        }
    }

    /**
     * Same teardown sequence as leaveBees, for the tortoise scene.
     */
    void leaveTortoise()
    {
        imageTile2 = null;
        sprites2.removeAllElements();
        sprites2 = null;
        System.gc();
        loadMapImages(collisionMode, false);
        if (currentScreen != null)
        {
            releaseScreen(currentScreen);
            advanceQueue();
        }
        else
        {
            popState();
        }
        if (backpackItem != null)
        {
            ActorUtil.consume(backpackItem, this);
        }
        exitPause((Dialog) null);
    }

    void enterGhostFire(Dialog message)
    {
        if (message == null)
        {
            if ((state != 16) && (state != 17))
            {
                String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
                messageLog.addElement(logEntry);
            }
        }
        else
        {
            currentScreen = message;
        }
        backImage = null;
        frontImage = null;

        System.gc();
        ghostFireImage = GameMidlet.loadImage(ghostFireImage, "/ghostfire.png");
        animFrame = 0;
        state = 29;
        enterPause((Dialog) null);
        if (sprites2 == null)
            sprites2 = new Vector();
        for (int i = 0; i < canvas.getHeight() / 30; i++)
        {
            int[] spirit = new int[3];
            // Spirits start up to 20 pixels left of the screen and are placed one per 30-pixel
            // row, offset 10 pixels down.
            spirit[0] = (GameMidlet.nextRandom(random, canvas.getWidth()) - 20);
            spirit[1] = (i * 30 + 10);
            spirit[2] = (10 + GameMidlet.nextRandom(random, 20));
            sprites2.addElement(spirit);
        }
    }

    /**
     * Minigame exit: dispose must run before menuScreen is nulled. Unlike the effect scenes, this
     * always returns through popState.
     */
    void leaveMinigame()
    {
        menuScreen.dispose();
        menuScreen = null;
        System.gc();
        loadMapImages(collisionMode, false);
        popState();
    }

    void leaveGhostFire()
    {
        ghostFireImage = null;
        sprites2.removeAllElements();
        sprites2 = null;
        System.gc();
        loadMapImages(collisionMode, false);
        if (currentScreen != null)
        {
            releaseScreen(currentScreen);
            advanceQueue();
        }
        else
        {
            popState();
        }
        if (backpackItem != null)
        {
            ActorUtil.consume(backpackItem, this);
        }
        exitPause((Dialog) null);
    }

    /**
     * The state is always pushed, so leaveMinigame's popState returns here. The map layers are
     * released for the MenuScreen.
     */
    void enterMinigame()
    {
        String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
        messageLog.addElement(logEntry);
        backImage = null;
        frontImage = null;
        menuScreen = new MenuScreen(this);
        state = 71;
    }

    void enterThunderFire(Dialog message)
    {
        if (message == null)
        {
            if ((state != 16) && (state != 17))
            {
                String logEntry = new StringBuffer().append(state).append("@").append(0).toString();
                messageLog.addElement(logEntry);
            }
        }
        else
        {
            currentScreen = message;
        }
        backImage = null;
        frontImage = null;

        System.gc();
        imageTile13 = GameMidlet.loadImage(imageTile13, "/thunderfire.png");
        animFrame = 0;
        state = 31;
        enterPause((Dialog) null);
        if (sprites2 == null)
            sprites2 = new Vector();
        // One bomb per 40-pixel column starts at y = -59, above the screen. It falls to a target
        // between a quarter and about seven-twelfths of the screen height, and its last field is
        // 10 to 29.
        for (int i = 0; i < canvas.getWidth() / 40; i++)
        {
            int[] bomb = new int[4];
            bomb[0] = (i * 40 + 15);
            bomb[1] = (-59);
            bomb[2] = (canvas.getHeight() / 4 + GameMidlet.nextRandom(random, canvas.getHeight() / 3));
            bomb[3] = (10 + GameMidlet.nextRandom(random, 20));
            sprites2.addElement(bomb);
        }
    }

    /**
     * Same teardown sequence as leaveBees, for the thunder-fire scene.
     */
    void leaveThunderFire()
    {
        imageTile13 = null;
        sprites2.removeAllElements();
        sprites2 = null;
        System.gc();
        loadMapImages(collisionMode, false);
        if (currentScreen != null)
        {
            releaseScreen(currentScreen);
            advanceQueue();
        }
        else
        {
            popState();
        }
        if (backpackItem != null)
        {
            ActorUtil.consume(backpackItem, this);
        }
        exitPause((Dialog) null);
    }
}
