import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameScreen implements Drawable {
    Image frontImage = null;
    static int tileWidth = 16;
    static int tileHeight = 16;
    static String[] favorNames = null;
    static Random random = new Random();
    Image frameImage = null;
    Image cornerImage = null;
    Image bubbleImage = null;
    Image expImage = null;
    Image beamImage = null;
    Dialog currentScreen = null;
    Image frameImage02 = null;
    int[][] tileMap = (int[][]) null;
    String currentMapName = "";
    Vector activeQuests = new Vector();
    Vector events = new Vector();
    int screenId = -1;

    /**
     * Applies script blocks in a fixed order: the all-start block, then unget blocks for tasks not
     * yet held, then one block per active quest in list order, then event blocks from last to
     * first. A later parseScene call runs after the earlier ones, so reordering these sections
     * changes which scene's effects come last.
     */
    void parseScript(String script) {
        int roleStartIdx = 0;
        int roleEndIdx = 0;
        int nameTagIdx = script.indexOf("@name", 0);
        String roleSection = "";
        if (nameTagIdx != -1) {
            int eqIdx = script.indexOf("=", nameTagIdx);
            int crlfIdx = script.indexOf("\r\n", eqIdx);
            // The map name runs from just after '=' up to the next "\r\n", so the @name line must
            // end with CRLF, not a bare '\n'.
            this.currentMapName = script.substring(eqIdx + 1, crlfIdx);
        }
        // Parse all-start phase
        int allStartIdx = script.indexOf("@phaseAllStart", 0);
        if (allStartIdx != -1) {
            int crlfIdx = script.indexOf("\r\n", allStartIdx);
            // The +1 skips only the '\r' of "\r\n", so the block starts with '\n'; trim() removes
            // it along with any blank space before @phaseEnd. The block needs a matching @phaseEnd
            // after its start line, or substring gets -1 as its end.
            String allStartBlock = script.substring(crlfIdx + 1, script.indexOf("@phaseEnd", crlfIdx)).trim();
            parseScene(allStartBlock);
        }
        // Parse unget phases
        int[] taskIds = TableEntry.buildIndexTable();
        for (int ti = 0; ti < taskIds.length; ti++) {
            // A task that is already held has its UnGet block skipped, so that block only ever
            // describes the world before the task is taken.
            if (hasTask(taskIds[ti])) continue;
            // The trailing "Start" keeps tags distinct: "@phase1FinishStart" is not a prefix of
            // "@phase1FinishAndAllFinishStart", nor of "@phase12FinishStart".
            String ungetTag = new StringBuffer().append("@phase").append(taskIds[ti]).append("UnGetStart").toString();
            int ungetIdx = script.indexOf(ungetTag, 0);
            if (ungetIdx == -1) continue;
            int crlfIdx = script.indexOf("\r\n", ungetIdx);
            String ungetBlock = script.substring(crlfIdx + 1, script.indexOf("@phaseEnd", crlfIdx)).trim();
            parseScene(ungetBlock);
        }
        // Parse active-quest phases
        String phaseKey = null;
        int questCount = this.activeQuests.size();
        if (questCount > 0) {
            for (int qi = 0; qi < questCount; qi++) {
                TableEntry quest = (TableEntry) this.activeQuests.elementAt(qi);
                String phaseState = "";
                // Three states from two flags: active and dead gives AllFinish, active alone gives
                // Finish, anything else gives UnFinish. A quest that is dead but not active counts
                // as UnFinish.
                if (quest.active && quest.dead) {
                    phaseState = "AllFinish";
                } else if (quest.active) {
                    phaseState = "Finish";
                } else {
                    phaseState = "UnFinish";
                }
                String phaseStartTag = new StringBuffer().append("@phase").append(quest.index)
                        .append(phaseState).append("Start").toString();
                int phaseStartIdx = script.indexOf(phaseStartTag, 0);
                if (phaseStartIdx != -1) {
                    int crlfIdx = script.indexOf("\r\n", phaseStartIdx);
                    String phaseBlock = script.substring(crlfIdx + 1, script.indexOf("@phaseEnd", crlfIdx)).trim();
                    parseScene(phaseBlock);
                }
                // An all-finished quest runs two blocks: its AllFinish block first, then its
                // FinishAndAllFinish block if the script has one.
                if (quest.active && quest.dead) {
                    String finishAllTag = new StringBuffer().append("@phase").append(quest.index)
                            .append("FinishAndAllFinish").append("Start").toString();
                    int finishAllIdx = script.indexOf(finishAllTag, 0);
                    if (finishAllIdx != -1) {
                        int crlfIdx = script.indexOf("\r\n", finishAllIdx);
                        String finishAllBlock = script.substring(crlfIdx + 1, script.indexOf("@phaseEnd", crlfIdx)).trim();
                        parseScene(finishAllBlock);
                    }
                }
                quest = null;
            }
        }
        // Parse event phases
        for (int ei = this.events.size() - 1; ei >= 0; ei--) {
            TableEntry evt = (TableEntry) this.events.elementAt(ei);
            String evtPhaseState = "";
            if (evt.active && evt.dead) {
                evtPhaseState = "AllFinish";
            } else if (evt.active) {
                evtPhaseState = "Finish";
            } else {
                evtPhaseState = "UnFinish";
            }
            String evtPhaseTag = new StringBuffer().append("@phase").append(evt.index)
                    .append(evtPhaseState).append("Start").toString();
            int evtPhaseIdx = script.indexOf(evtPhaseTag, 0);
            if (evtPhaseIdx != -1) {
                int crlfIdx = script.indexOf("\r\n", evtPhaseIdx);
                String evtPhaseBlock = script.substring(crlfIdx + 1, script.indexOf("@phaseEnd", crlfIdx)).trim();
                parseScene(evtPhaseBlock);
            }
            if (evt.active && evt.dead) {
                String evtFinishAllTag = new StringBuffer().append("@phase").append(evt.index)
                        .append("FinishAndAllFinish").append("Start").toString();
                int evtFinishAllIdx = script.indexOf(evtFinishAllTag, 0);
                if (evtFinishAllIdx != -1) {
                    int crlfIdx = script.indexOf("\r\n", evtFinishAllIdx);
                    String evtFinishAllBlock = script.substring(crlfIdx + 1, script.indexOf("@phaseEnd", crlfIdx)).trim();
                    parseScene(evtFinishAllBlock);
                }
            }
            evt = null;
        }
    }

    Dialog parseEvent(String eventStr, Sprite hero) {
        Dialog result = null;
        String attrValue = "";
        int commaIdx = 0;
        int eqIdx = 0;
        eqIdx = eventStr.indexOf("=", eventStr.indexOf("@eid", 0));
        int pipeIdx = eventStr.indexOf("|", eqIdx);
        String eventType = "";
        // Everything after "@eid=", including the event type itself
        String eventParam = "";
        if (pipeIdx == -1) {
            pipeIdx = eventStr.length();
        } else {
            eventParam = eventStr.substring(eqIdx + 1, eventStr.length());
        }
        eventType = eventStr.substring(eqIdx + 1, pipeIdx);
        if (eventType.equals("MOVIE_ON")) {
            result = new Dialog(1);
        } else if (eventType.equals("MOVIE_OFF")) {
            result = new Dialog(2);
        } else if (eventType.equals("AUTOHINT_EVENT")) {
            commaIdx = 0;
            String hintMsg = "";
            eqIdx = eventParam.indexOf("=", 0);
            hintMsg = eventParam.substring(eqIdx + 1, eventParam.length());
            result = new MenuItem(5, hintMsg, null);
        } else if (eventType.equals("FLASH_SCREEN_EVENT")) {
            result = new Dialog(10);
        } else if (eventType.equals("SPEAK_EVENT")) {
            commaIdx = 0;
            String speakText = "";
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (!attrValue.trim().equals("")) {
                // An empty @mID value keeps the Sprite that was passed in. A numeric one replaces
                // it with the object findObject returns for that id.
                hero = findObject(Integer.parseInt(attrValue), 0);
            }
            eqIdx = eventParam.indexOf("=", pipeIdx);
            speakText = eventParam.substring(eqIdx + 1, eventParam.length());
            result = new MenuItem(0, speakText, hero);
            // Writing "@isTurn=F" anywhere in the parameters clears visible. Any other value, or
            // leaving the key out, keeps the MenuItem's default.
            if (eventParam.indexOf("@isTurn=F", 0) != -1) {
                ((MenuItem) result).visible = false;
            }
        } else if (eventType.equals("NPCMOVE_EVENT")) {
            int moveX = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@x=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            // @x and @y are given in tiles and turned into pixels below. For example, x=3, y=5
            // becomes (48, 80) with 16-pixel tiles.
            moveX = Integer.parseInt(attrValue);
            int moveY = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@y=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            moveY = Integer.parseInt(attrValue);
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (!attrValue.trim().equals("")) {
                hero = findObject(Integer.parseInt(attrValue), 0);
            }
            boolean flagA = false;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@isT=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            // A value other than "T" or "F" leaves the flag false.
            if (attrValue.equals("T"))
                flagA = true;
            else if (attrValue.equals("F"))
                flagA = false;
            boolean flagB = false;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@isF=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            // @isF is the last attribute of this event, so it may end the line without a trailing
            // '|'. @x, @y, @mID and @isT each need one.
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (attrValue.equals("T"))
                flagB = true;
            else if (attrValue.equals("F"))
                flagB = false;
            result = new SpawnData(3, moveX * tileWidth, moveY * tileHeight, hero, flagA, flagB);
        } else if (eventType.equals("STARTQUAKE_EVENT")) {
            result = new Dialog(8);
        } else if (eventType.equals("FocusMoveEvent")) {
            int camX = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@x=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            camX = Integer.parseInt(attrValue);
            int camY = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@y=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            camY = Integer.parseInt(attrValue);
            int speed = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@speed=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            speed = Integer.parseInt(attrValue);
            boolean flagA = false;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@isT=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            // @isT closes FocusMoveEvent, so it alone may omit the trailing '|'. @x, @y and @speed
            // must be followed by one.
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (attrValue.equals("T"))
                flagA = true;
            else if (attrValue.equals("F"))
                flagA = false;
            // The camera target is converted from tiles to pixels, but speed is passed through
            // unscaled.
            result = new Marker(6, camX * tileWidth, camY * tileHeight, speed, flagA);
        } else if (eventType.equals("STOPQUAKE_EVENT")) {
            result = new Dialog(9);
        } else if (eventType.equals("DEL_EVENT_EVENT")) {
            int aVal = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@a=", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            aVal = Integer.parseInt(attrValue);
            result = new Marker2(11, aVal);
        } else if (eventType.equals("MOTION_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (!attrValue.trim().equals("")) {
                hero = findObject(Integer.parseInt(attrValue), 0);
            }
            int motionId = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@motionID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            motionId = Integer.parseInt(attrValue);
            result = new Marker2(13, motionId, hero);
        } else if (eventType.equals("MAN_TURN_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (!attrValue.trim().equals("")) {
                hero = findObject(Integer.parseInt(attrValue), 0);
            }
            int dirVal = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@dir", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            dirVal = Integer.parseInt(attrValue);
            result = new Marker2(14, dirVal, hero);
        } else if (eventType.equals("MAN_WAITING_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            if (!attrValue.trim().equals("")) {
                hero = findObject(Integer.parseInt(attrValue), 0);
            }
            int frameVal = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@frame", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            frameVal = Integer.parseInt(attrValue);
            result = new Marker2(15, frameVal, hero);
        } else if (eventType.equals("AUTO_HINT_INGAME_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@str", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            String hintStr = eventParam.substring(eqIdx + 1, pipeIdx);
            result = new MenuItem(16, hintStr, null);
        } else if (eventType.equals("GOTO_ITEMSHOP_EVENT")) {
            result = new Dialog(28);
        } else if (eventType.equals("GOTO_EQUIPSHOP_EVENT")) {
            result = new Dialog(27);
        } else if (eventType.equals("GOTO_SCROLLSHOP_EVENT")) {
            result = new Dialog(29);
        } else if (eventType.equals("STAGECHANGE_EVENT")) {
            // STAGECHANGE reads @stage, @dir, @x, @y. Only @stage and the final @y may end without
            // '|'.
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@stage", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            String stageStr = eventParam.substring(eqIdx + 1, pipeIdx);
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@dir", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            // An unrecognised @dir value falls back to 3, the same code as RIGHT.
            int stageDir = 3;
            if (attrValue.equals("UP")) {
                stageDir = 0;
            } else if (attrValue.equals("DOWN")) {
                stageDir = 1;
            } else if (attrValue.equals("LEFT")) {
                stageDir = 2;
            } else if (attrValue.equals("RIGHT")) {
                stageDir = 3;
            }
            int entryX = 0;
            // This searches for "@x" without '=', so it matches the first key starting with "@x"
            // anywhere in the parameters.
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@x", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            entryX = Integer.parseInt(attrValue);
            int entryY = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@y", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            entryY = Integer.parseInt(attrValue);
            // The entry position is passed as read, with no tile-to-pixel scaling, unlike NPCMOVE
            // and FocusMoveEvent.
            result = new Rect(4, Integer.parseInt(stageStr), stageDir, entryX, entryY);
        } else if (eventType.equals("MAGIC_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int mId = Integer.parseInt(attrValue);
            result = new Marker2(18, mId);
        } else if (eventType.equals("MAP_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@pID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int pId = Integer.parseInt(attrValue);
            result = new Marker2(19, pId);
        } else if (eventType.equals("GET_MONEY_EVENT")) {
            int moneyVal = 0;
            // The key is spelled "@moeny", and scripts must use that spelling for the amount to be
            // found.
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@moeny", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            moneyVal = Integer.parseInt(attrValue);
            result = new Marker2(31, moneyVal);
        } else if (eventType.equals("GET_ITEM_EVENT")) {
            int iId = 0;
            // With @type present, the item id comes from ActorUtil.randomItemId using @type,
            // @level and the shared Random, and @itemID is ignored. Without @type, @itemID gives
            // the id directly.
            commaIdx = eventParam.indexOf("@type", 0);
            attrValue = "";
            if (commaIdx != -1) {
                eqIdx = eventParam.indexOf("=", commaIdx);
                pipeIdx = eventParam.indexOf("|", eqIdx);
                if (pipeIdx == -1)
                    pipeIdx = eventParam.length();
                attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
                int typeVal = Integer.parseInt(attrValue);
                eqIdx = eventParam.indexOf("=", eventParam.indexOf("@level=", 0));
                pipeIdx = eventParam.indexOf("|", eqIdx);
                if (pipeIdx == -1)
                    pipeIdx = eventParam.length();
                attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
                int levelVal = Integer.parseInt(attrValue);
                // The random id is turned back into a string so both paths share the parseInt
                // below.
                attrValue = new StringBuffer()
                        .append("")
                        .append(ActorUtil.randomItemId(typeVal, levelVal, random, this))
                        .toString();
            } else {
                eqIdx = eventParam.indexOf("=", eventParam.indexOf("@itemID", 0));
                pipeIdx = eventParam.indexOf("|", eqIdx);
                if (pipeIdx == -1)
                    pipeIdx = eventParam.length();
                attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            }
            iId = Integer.parseInt(attrValue);
            result = new Marker2(20, iId);
        } else if (eventType.equals("GET_TASK_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@taskID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int taskId = Integer.parseInt(attrValue);
            result = new Marker2(21, taskId);
        } else if (eventType.equals("SET_MAN_POS_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int heroId = Integer.parseInt(attrValue);
            // SET_MAN_POS always replaces hero with the looked-up object. Unlike other events,
            // there is no empty-@mID fallback to the passed-in Sprite.
            hero = findObject(heroId, 0);
            int spawnX = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@x", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            spawnX = Integer.parseInt(attrValue);
            int spawnY = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@y", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            spawnY = Integer.parseInt(attrValue);
            int spawnDir = 0;
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@dir", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            spawnDir = Integer.parseInt(attrValue);
            result = new Marker2(22, spawnDir, spawnX, spawnY, hero);
        } else if (eventType.equals("OPEN_MAP_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mapID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int mapId = Integer.parseInt(attrValue);
            result = new Marker2(23, mapId);
        } else if (eventType.equals("MAP_GOTO_EVENT")) {
            result = new Dialog(24);
        } else if (eventType.equals("LOST_ITEM_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@itemID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int iId2 = Integer.parseInt(attrValue);
            result = new Marker2(25, iId2);
        } else if (eventType.equals("LOST_ITEM_ALL_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@itemID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int iId3 = Integer.parseInt(attrValue);
            result = new Marker2(30, iId3);
        } else if (eventType.equals("ALL_FINISH_TASK_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@taskID", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            if (pipeIdx == -1)
                pipeIdx = eventParam.length();
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int taskId2 = Integer.parseInt(attrValue);
            result = new Marker2(26, taskId2);
        } else if (eventType.equals("LIFE_COME_EVENT")) {
            result = new Dialog(32);
        } else if (eventType.equals("GAME_WIN_EVENT")) {
            result = new Dialog(33);
        } else if (eventType.equals("GAME_OVER_EVENT")) {
            result = new Dialog(34);
        } else if (eventType.equals("SEL_EVENT")) {
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@mid", 0));
            // SEL_EVENT splits on "|@" rather than '|', so hint, option and answer text may
            // contain a plain '|' as long as it is not followed by '@'.
            pipeIdx = eventParam.indexOf("|@", eqIdx);
            attrValue = eventParam.substring(eqIdx + 1, pipeIdx);
            int selHeroId = Integer.parseInt(attrValue);
            hero = findObject(selHeroId, 0);
            String selHint = "";
            eqIdx = eventParam.indexOf("=", eventParam.indexOf("@hint", 0));
            pipeIdx = eventParam.indexOf("|", eqIdx);
            selHint = eventParam.substring(eqIdx + 1, pipeIdx);
            int selStart = eventParam.indexOf("@sel", 0);
            Vector selectOptions = new Vector();
            // Collects every "@sel" value in order of appearance. Each search resumes after the
            // current '=', so an option is read exactly once.
            while (selStart != -1) {
                eqIdx = eventParam.indexOf("=", selStart);
                pipeIdx = eventParam.indexOf("|@", eqIdx);
                if (pipeIdx == -1)
                    pipeIdx = eventParam.length();
                String selOption = eventParam.substring(eqIdx + 1, pipeIdx);
                selectOptions.addElement(selOption);
                selStart = eventParam.indexOf("@sel", eqIdx);
            }
            String[] selArray = new String[selectOptions.size()];
            selectOptions.copyInto(selArray);
            int ansStart = eventParam.indexOf("@ans", 0);
            Vector ansVector = new Vector();
            // "@ans" values are collected the same way and must each be an integer. Their count is
            // not checked against the number of options.
            while (ansStart != -1) {
                eqIdx = eventParam.indexOf("=", ansStart);
                pipeIdx = eventParam.indexOf("|@", eqIdx);
                if (pipeIdx == -1)
                    pipeIdx = eventParam.length();
                String ansOption = eventParam.substring(eqIdx + 1, pipeIdx);
                ansVector.addElement(ansOption);
                ansStart = eventParam.indexOf("@ans", eqIdx);
            }
            int[] ansArray = new int[ansVector.size()];
            int ansCount = ansVector.size();
            for (int ai = 0; ai < ansCount; ai++) {
                ansArray[ai] = Integer
                        .parseInt((String) (String) ansVector.elementAt(ai));
            }
            ansVector = null;
            result = new SelectEvent(12, selHint, selArray, hero, ansArray);
        } else if (eventType.equals("SEND_SMS_EVENT")) {
            result = new Dialog(35);
        }
        return result;
    }

    void forwardIndex(Mover entry, int idx) {
        entry.setWait(idx);
    }

    /**
     * Overlap test on half-open extents: rectangles that only share an edge do not overlap. For
     * example, x 0..16 against x 16..32 gives no overlap. Identical or nested rectangles do
     * overlap through the containment clauses.
     */
    boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        boolean xOverlap = false;
        boolean yOverlap = false;
        // The first two clauses catch one right edge landing strictly inside the other span. The
        // last two catch full containment, including equal spans.
        xOverlap = (ax + aw > bx && ax + aw < bx + bw)
                || (bx + bw > ax && bx + bw < ax + aw)
                || (ax >= bx && ax + aw <= bx + bw)
                || (bx >= ax && bx + bw <= ax + aw);
        // Same four-way test on the vertical axis. The result is true only when both axes overlap.
        yOverlap = (ay + ah > by && ay + ah < by + bh)
                || (by + bh > ay && by + bh < ay + ah)
                || (ay >= by && ay + ah <= by + bh)
                || (by >= ay && by + bh <= ay + ah);
        return xOverlap && yOverlap;
    }

}
