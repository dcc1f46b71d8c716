import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameScreen
        implements Drawable {

    static GameCanvas canvas = null;
    int skipFrames = 0;
    byte[][] baseTiles;
    byte[][] tileFlags;
    int mapRows;
    byte[] mapBuffer;
    Image mapImage = null;
    Image frontImage = null;
    Image backImage = null;
    static int currentPhase = -1;
    static String[] labels = null;
    static Vector entries = null;
    static String currentText = null;
    static String[] hintLabels = null;
    int messageOffset = 999;
    int clearMaps = 0;
    static Random random = new Random();
    int counter;
    int cameraX = 0;
    int cameraY = 0;
    int pixelOffset;
    /**
     * This is static, so every instance shares one state value. updateWaiting uses it to choose
     * its exit.
     */
    static int state = 0;
    /**
     * -99 means no command is pending; restoreSavedState checks for exactly this value.
     */
    int lastCommand = -99;
    static String[] dialogLines = null;
    static Image arrowRight = null;
    static Image arrowImage = null;
    Image imageEffect = null;
    Image imageIcon = null;
    Image frameImage = null;
    Image charImage = null;
    Image imageGameOver = null;
    Image cornerImage = null;
    Image iconImage = null;
    Image iconD = null;
    Image imageEmotion = null;
    Image digitsImage = null;
    Image imageMoney = null;
    Image imageState = null;
    Image cursorImage3 = null;
    Image imageMagic = null;
    Image imageCloud = null;
    Image alertImage = null;
    Image imageBackground = null;
    Image bubbleImage = null;
    Image dragonImage = null;
    Image fireknifeImage = null;
    Image imageSelectBox = null;
    Image firerainImage = null;
    Image imageTile2 = null;
    Image beesImage = null;
    Image imageTile4 = null;
    Image hpBarImage = null;
    Image iconF = null;
    Image expImage = null;
    Image imageTile8 = null;
    Image imageTile9 = null;
    Image dustImage = null;
    Image ghostFireImage = null;
    Image imageTile12 = null;
    Image imageTile13 = null;
    Image imageTile14 = null;
    Image imageTile15 = null;
    Image flashImage = null;
    Image beamImage = null;
    Image deadmanImage = null;
    Image coinImage = null;
    Image defendUpImage = null;
    Vector messageLog = new Vector();
    Sprite[] sprites;
    Vector actionQueue = new Vector();
    Vector eventQueue = new Vector();
    BattleScene currentBattle = null;
    Vector activeDialogs = null;
    Dialog currentScreen = null;
    Vector queuedDialogs = null;
    int nullCounter = 0;
    int bannerTimer = 0;
    MagicPlayer hero = null;
    Image imageByte = null;
    int[][] mainManPositions = (int[][]) null;
    Image cursorImage = null;
    int[][] lastPath = (int[][]) null;
    Image frameImage21 = null;
    int[][] frameTable01 = (int[][]) null;
    Image frameImage01 = null;
    int[][] frameTable02 = (int[][]) null;
    Image frameImage02 = null;
    int[][] frameTable03 = (int[][]) null;
    Image frameImage03 = null;
    int[][] frameTable04 = (int[][]) null;
    Image frameImage04 = null;
    int[][] frameTable05 = (int[][]) null;
    Image frameImage05 = null;
    int[][] frameTable06 = (int[][]) null;
    Image frameImage06 = null;
    int[][] frameTable07 = (int[][]) null;
    Image dogImage = null;
    int[][] dogPositions = (int[][]) null;
    Image frameImage08 = null;
    int[][] blockedCells = (int[][]) null;
    Image frameImage09 = null;
    int[][] frameTable10 = (int[][]) null;
    Image frameImage10 = null;
    int[][] tileMap = (int[][]) null;
    Image frameImage11 = null;
    int[][] frameTable12 = (int[][]) null;
    Image frameImage12 = null;
    int[][] frameTable13 = (int[][]) null;
    Image frameImage13 = null;
    int[][] frameTable14 = (int[][]) null;
    Image frameImage14 = null;
    int[][] frameTable15 = (int[][]) null;
    Image frameImage15 = null;
    int[][] frameTable16 = (int[][]) null;
    Image ballImage = null;
    int[][] ballPositions = (int[][]) null;
    Image evilImage = null;
    int[][] evilPositions = (int[][]) null;
    Image faeryImage = null;
    int[][] faeryPositions = (int[][]) null;
    Image frameImage19 = null;
    int[][] frameTable20 = (int[][]) null;
    Image frameImage20 = null;
    int[][] collisionMap = (int[][]) null;
    Image fireImage = null;
    int[][] firePositions = (int[][]) null;
    Image bigBallImage = null;
    int[][] bigBallPositions = (int[][]) null;
    Image bulletImage = null;
    int[][] fireMagicPositions = (int[][]) null;
    Image fireArrowMagicImage = null;
    int[][] fireArrowMagicPositions = (int[][]) null;
    Image explosionImage = null;
    int[][] iceMagicPositions = (int[][]) null;
    Image iceArrowMagicImage = null;
    int[][] collisionMap2 = (int[][]) null;
    Image fireWaveMagicImage = null;
    int[][] fireWaveMagicPositions = (int[][]) null;
    Image fireBigMagicImage = null;
    int[][] fireBigMagicPositions = (int[][]) null;
    Image extraMagicImage = null;
    int[][] iceBigMagicPositions = (int[][]) null;
    Image iceBigMagicImage = null;
    Image iceEdgeMagicImage = null;
    int[][] dataGrid = (int[][]) null;
    Image fireBulletMagicImage = null;
    int[][] fireBulletMagicPositions = (int[][]) null;
    Image layerImage = null;
    int[][] mapLayer35 = (int[][]) null;
    int[][] mapLayer36 = (int[][]) null;
    String currentMapName = "";
    Vector activeQuests = new Vector();
    Vector events = new Vector();
    Vector flagList = new Vector();
    Vector consoleLog = new Vector();
    Vector cancelledIds = new Vector();
    Vector sprites2 = null;
    Vector beeItems = null;
    String[] optionLabels = null;
    int animFrame = 0;
    int selectedIndex = -1;
    Effect effect = null;
    Vector effects = new Vector();
    int introPhase = -1;
    int introRounds = 0;
    ItemScreen menuScreen = null;
    MapScreen loader = null;
    Vector eventConditions = new Vector();
    Vector effectList = new Vector();
    Vector buffList = new Vector();
    Vector buttons = new Vector();
    Vector spriteList = new Vector();
    Vector nameList = new Vector();
    Vector dialogs = new Vector();
    Vector itemsC = new Vector();
    Vector reserveList = new Vector();
    Vector inventory = new Vector();

    /**
     * This clears only the shared frame tables. The magic tables and images are cleared separately
     * by releaseResources.
     */
    void clearFrameTables() {
        frameImage21 = null;
        frameTable01 = (int[][]) null;
        frameImage01 = null;
        frameTable02 = (int[][]) null;
        frameImage02 = null;
        frameTable03 = (int[][]) null;
        frameImage03 = null;
        frameTable04 = (int[][]) null;
        frameImage04 = null;
        frameTable05 = (int[][]) null;
        frameImage05 = null;
        frameTable06 = (int[][]) null;
        frameImage06 = null;
        frameTable07 = (int[][]) null;
        dogImage = null;
        dogPositions = (int[][]) null;
        frameImage08 = null;
        blockedCells = (int[][]) null;
        frameImage09 = null;
        frameTable10 = (int[][]) null;
        frameImage10 = null;
        tileMap = (int[][]) null;
        frameImage11 = null;
        frameTable12 = (int[][]) null;
        frameImage12 = null;
        frameTable13 = (int[][]) null;
        frameImage13 = null;
        frameTable14 = (int[][]) null;
        frameImage14 = null;
        frameTable15 = (int[][]) null;
        frameImage15 = null;
        frameTable16 = (int[][]) null;
        ballImage = null;
        ballPositions = (int[][]) null;
        evilImage = null;
        evilPositions = (int[][]) null;
        faeryImage = null;
        faeryPositions = (int[][]) null;
        frameImage19 = null;
        frameTable20 = (int[][]) null;
        frameImage20 = null;
        collisionMap = (int[][]) null;
        fireImage = null;
        firePositions = (int[][]) null;
        bigBallImage = null;
        bigBallPositions = (int[][]) null;
    }

    /**
     * This nulls images and tables, clears the lists and requests garbage collection. Static
     * fields such as labels are also cleared, which affects every instance.
     */
    public void releaseResources() {
        baseTiles = (byte[][]) null;
        tileFlags = (byte[][]) null;
        mapBuffer = null;
        mapImage = null;
        frontImage = null;
        backImage = null;
        labels = null;
        entries = null;
        currentText = null;
        hintLabels = null;
        imageEffect = null;
        imageIcon = null;
        frameImage = null;
        charImage = null;
        imageGameOver = null;
        cornerImage = null;
        iconImage = null;
        iconD = null;
        imageEmotion = null;
        digitsImage = null;
        imageMoney = null;
        imageState = null;
        cursorImage3 = null;
        imageMagic = null;
        imageCloud = null;
        alertImage = null;
        imageBackground = null;
        bubbleImage = null;
        dragonImage = null;
        fireknifeImage = null;
        imageSelectBox = null;
        firerainImage = null;
        imageTile2 = null;
        beesImage = null;
        imageTile4 = null;
        hpBarImage = null;
        iconF = null;
        expImage = null;
        imageTile8 = null;
        imageTile9 = null;
        dustImage = null;
        ghostFireImage = null;
        imageTile12 = null;
        imageTile13 = null;
        imageTile14 = null;
        imageTile15 = null;
        flashImage = null;
        beamImage = null;
        deadmanImage = null;
        // messageLog is used without a null check because no code in this class ever sets it to
        // null.
        messageLog.removeAllElements();
        sprites = null;
        if (actionQueue != null) {
            actionQueue.removeAllElements();
        }
        // eventQueue can be null here because advanceQueue sets it to null when the queue runs
        // out.
        if (eventQueue != null) {
            eventQueue.removeAllElements();
        }
        currentBattle = null;
        activeDialogs = null;
        currentScreen = null;
        queuedDialogs = null;
        hero = null;
        imageByte = null;
        mainManPositions = (int[][]) null;
        cursorImage = null;
        lastPath = (int[][]) null;
        clearFrameTables();
        bulletImage = null;
        fireMagicPositions = (int[][]) null;
        fireArrowMagicImage = null;
        fireArrowMagicPositions = (int[][]) null;
        explosionImage = null;
        iceMagicPositions = (int[][]) null;
        iceArrowMagicImage = null;
        collisionMap2 = (int[][]) null;
        fireWaveMagicImage = null;
        fireWaveMagicPositions = (int[][]) null;
        fireBigMagicImage = null;
        fireBigMagicPositions = (int[][]) null;
        extraMagicImage = null;
        iceBigMagicPositions = (int[][]) null;
        iceBigMagicImage = null;
        iceEdgeMagicImage = null;
        dataGrid = (int[][]) null;
        fireBulletMagicImage = null;
        fireBulletMagicPositions = (int[][]) null;
        layerImage = null;
        mapLayer35 = (int[][]) null;
        mapLayer36 = (int[][]) null;
        currentMapName = "";
        if (activeQuests != null) {
            activeQuests.removeAllElements();
        }
        if (events != null) {
            events.removeAllElements();
        }
        if (flagList != null) {
            flagList.removeAllElements();
        }
        if (consoleLog != null) {
            consoleLog.removeAllElements();
        }
        if (cancelledIds != null) {
            cancelledIds.removeAllElements();
        }
        sprites2 = null;
        beeItems = null;
        optionLabels = null;
        effect = null;
        if (effects != null) {
            effects.removeAllElements();
        }
        menuScreen = null;
        loader = null;
        if (eventConditions != null) {
            eventConditions.removeAllElements();
        }
        if (effectList != null) {
            effectList.removeAllElements();
        }
        if (buffList != null) {
            buffList.removeAllElements();
        }
        if (buttons != null) {
            buttons.removeAllElements();
        }
        if (spriteList != null) {
            spriteList.removeAllElements();
        }
        if (nameList != null) {
            nameList.removeAllElements();
        }
        if (dialogs != null) {
            dialogs.removeAllElements();
        }
        if (itemsC != null) {
            itemsC.removeAllElements();
        }
        if (reserveList != null) {
            reserveList.removeAllElements();
        }
        if (inventory != null) {
            inventory.removeAllElements();
        }
        System.gc();
    }

    public void onFinish() {
    }

    void restoreSavedState() {
        // -99 is the "no command" marker set at construction. Any other value is passed to
        // handleInput again on every frame until something changes lastCommand.
        if (lastCommand != -99) {
            handleInput(lastCommand);
        }
    }

    void idleStep() {
    }

    boolean advanceQueue() {
        // On the first call the next pending list is only fetched, not started. Starting happens
        // on later calls, once the current list has finished.
        if (activeDialogs == null) {
            activeDialogs = nextPending();
            return true;
        }
        // While any dialog in the list is still active, this returns false and nothing changes.
        if (allEntriesFinished(activeDialogs)) {
            // More entries remain while nullCounter is below the queue size. Otherwise the queue
            // itself is set to null, which is why other code checks eventQueue for null.
            if (eventQueue != null && nullCounter < eventQueue.size()) {
                activeDialogs = null;
                activeDialogs = nextPending();
                startDialogs(activeDialogs);
                return true;
            }
            eventQueue = null;
            activeDialogs = null;
            popState();
            return true;
        }
        return false;
    }

    boolean allEntriesFinished(Vector args) {
        // A null list never counts as finished. An empty list counts as finished because nothing
        // in it is active.
        if (args == null) {
            return false;
        }
        int count = args.size();
        boolean flag = true;
        for (int i = 0; i < count; ++i) {
            Dialog obj = (Dialog) args.elementAt(i);
            if (obj.active) {
                flag = false;
            }
        }
        return flag;
    }

    void countUp() {
        ++animFrame;
        // Once the frame reaches 100, updateCrossing2 is called on every later frame unless that
        // call changes state or the counter.
        if (animFrame >= 100) {
            updateCrossing2();
        }
    }

    void updateDrops() {
        // The counter rises by 2, so the dialog opens only if it started at a negative even value
        // and passes exactly through 0.
        animFrame += 2;
        if (animFrame == 0) {
            showDialog((Dialog) null);
        }
        if (animFrame > 100) {
            exitFireknife();
        } else if (animFrame > 0) {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                // Each particle is {x, y, dx, dy, life}. Life drops by 2 per frame and the
                // particle moves only while life is at least 0.
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                arg[4] -= 2;
                if (arg[4] >= 0) {
                    arg[0] += arg[2];
                    arg[1] += arg[3];
                }
                // Life between -1 and -10 is a pause of up to five frames. After that the particle
                // respawns at the horizontal centre: for a width of 240, x = (240 - 25) >> 1 =
                // 107, with y = 60.
                if (arg[4] <= -10) {
                    arg[0] = (canvas.getWidth() - 25 >> 1);
                    arg[1] = 60;
                    // The horizontal speed is 5..9 with a random sign. Life is reset to 15..24.
                    arg[2] = ((GameMidlet.nextRandom(random, 2) == 0) ? 1
                            : -1) * (GameMidlet.nextRandom(random, 5) + 5);
                    arg[3] = 6;
                    arg[4] = 15 + GameMidlet.nextRandom(random, 10);
                }
            }
        }
    }

    void updateFalling() {
        // This effect counts down by 5 and exits once the counter reaches 0 or below, so its start
        // value sets the duration.
        animFrame -= 5;
        if (animFrame <= 0) {
            exitPhoenix();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    // Respawn x lies in -30..width-31, so a particle can start partly off the left
                    // edge. Its timer is reset to 12..21.
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth()) - 30;
                    arg[2] = 12 + GameMidlet.nextRandom(random, 10);
                }
            }
        }
    }

    void updateRising() {
        ++animFrame;
        if (animFrame > 100) {
            exitHithit();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                // Layout is {x, y, targetY, wait}. A wait above 10 is a delay before falling
                // starts.
                if (arg[3] > 10) {
                    --arg[3];
                } else {
                    // The particle falls 8 per frame, clamped so it lands exactly on targetY. The
                    // wait then counts down while it rests there.
                    arg[1] += 8;
                    if (arg[1] > arg[2]) {
                        arg[1] = arg[2];
                    }
                    if (arg[1] == arg[2]) {
                        --arg[3];
                        if (arg[3] <= 0) {
                            arg[1] = 0;
                            // The new target is height/2 plus up to height/3. For a height of 320
                            // that gives 160..265. The new wait of 10..29 may add a delay before
                            // the next fall.
                            arg[2] = canvas.getHeight() / 2
                                    + GameMidlet.nextRandom(random, canvas.getHeight()
                                    / 3);
                            arg[3] = 10 + GameMidlet.nextRandom(random, 20);
                        }
                    }
                }
            }
        }
    }

    void updateRisingBelow() {
        ++animFrame;
        if (animFrame > 100) {
            exitFirerain();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                if (arg[3] > 10) {
                    --arg[3];
                } else {
                    arg[1] += 8;
                    if (arg[1] > arg[2]) {
                        arg[1] = arg[2];
                    }
                    if (arg[1] == arg[2]) {
                        --arg[3];
                        if (arg[3] <= 0) {
                            // Same cycle as updateRising, but the particle restarts 20 pixels
                            // above the top edge.
                            arg[1] = -20;
                            arg[2] = canvas.getHeight() / 2
                                    + GameMidlet.nextRandom(random, canvas.getHeight()
                                    / 3);
                            arg[3] = 10 + GameMidlet.nextRandom(random, 20);
                        }
                    }
                }
            }

        }
    }

    void updateScroll() {
        animFrame += 5;
        // Particles stay still until the counter passes (height - 42) / 2. For a height of 320
        // that is 139, about 28 frames at 5 per frame. The effect ends after 300, about 60 frames.
        int tmpHeight = canvas.getHeight() - 42 >> 1;
        if (animFrame > 300) {
            leaveTortoise();
            return;
        }
        if (animFrame > tmpHeight) {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                    arg[2] = 10 + GameMidlet.nextRandom(random, 20);
                }
            }
        }

    }

    void updateMixed() {
        ++animFrame;
        if (animFrame > 100) {
            exitZs();
            return;
        }
        int beesSize = beeItems.size();
        for (int i = 0; i < beesSize; ++i) {
            // Bees move left by their speed and wrap to the right edge once fully past x = -30,
            // with a new speed of 4..8.
            int[] arg = (int[]) (int[]) beeItems.elementAt(i);
            arg[0] -= arg[2];
            if (arg[0] < -30) {
                arg[0] = canvas.getWidth();
                arg[2] = GameMidlet.nextRandom(random, 5) + 4;
            }
        }

        int spritesSize = sprites2.size();
        for (int j = 0; j < spritesSize; ++j) {
            int[] arg = (int[]) (int[]) sprites2.elementAt(j);
            --arg[2];
            if (arg[2] < 0) {
                arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                arg[2] = 8 + GameMidlet.nextRandom(random, 20);
            }
        }

    }

    void updateHorizontal() {
        ++animFrame;
        if (animFrame > 100) {
            exitWind();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                // Particles wrap in both directions. Leaving past -50 re-enters from the right
                // moving left; leaving past the width re-enters at -50 moving right. Speed is 5..9
                // either way.
                arg[0] += arg[2];
                if ((arg[0] < -50)) {
                    arg[0] = canvas.getWidth();
                    arg[2] = -1 * (5 + GameMidlet.nextRandom(random, 5));
                } else if (arg[0] > canvas.getWidth()) {
                    arg[0] = -50;
                    arg[2] = 5 + GameMidlet.nextRandom(random, 5);
                }

            }

        }
    }

    void updateSpawns() {
        ++animFrame;
        if (animFrame > 100) {
            exitIce();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                    arg[2] = 10 + GameMidlet.nextRandom(random, 20);
                }
            }

        }
    }

    void updateLateral() {
        ++animFrame;
        if (animFrame > 100) {
            exitThunder();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth()) - 40;
                    arg[2] = 20 + GameMidlet.nextRandom(random, 20);
                }
            }

        }
    }

    void updateFlyers() {
        ++animFrame;
        if (animFrame > 100) {
            exitMagicball();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth()) - 30;
                    arg[2] = 10 + GameMidlet.nextRandom(random, 10);
                }
            }

        }
    }

    void updateIntro() {
        // The slide target is one third of the height, despite the variable name.
        int halfHeight = canvas.getHeight() / 3;
        if (introPhase == -1) {
            // Phase -1 slides in 6 per frame until it reaches the target. The dialog is shown when
            // it arrives.
            animFrame += 6;
            if (animFrame >= halfHeight) {
                animFrame = halfHeight;
                introPhase = 0;
                showDialog((Dialog) null);
            }
        } else {
            // The dialog is held for 11 frames while the counter drifts back 3 per frame. It is
            // then closed and the slide repeats, and the effect exits after 5 rounds.
            ++introPhase;
            if (introPhase > 10) {
                introPhase = -1;
                closeDialog((Dialog) null);
                ++introRounds;
                if (introRounds >= 5) {
                    exitZs2();
                    return;
                }
            }
            animFrame -= 3;
        }

    }

    void updateWaiting() {
        ++animFrame;
        if (animFrame > 100) {
            // States 29 and 30 share this animation and differ only in their exit. In any other
            // state the counter just keeps rising.
            if (state == 29) {
                leaveGhostFire();
            } else if (state == 30) {
                exitThunderball();
            }
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth()) - 20;
                    arg[2] = 10 + GameMidlet.nextRandom(random, 20);
                }
            }

        }
    }

    void updateRiseFall() {
        ++animFrame;
        if (animFrame > 100) {
            leaveThunderFire();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                if (arg[3] > 10) {
                    --arg[3];
                } else {
                    arg[1] += 8;
                    if (arg[1] > arg[2]) {
                        arg[1] = arg[2];
                    }
                    if (arg[1] == arg[2]) {
                        --arg[3];
                        if (arg[3] <= 0) {
                            // The particle restarts at -59, above the top edge. The target is
                            // height/4 plus up to height/3: for a height of 320 that gives
                            // 80..185.
                            arg[1] = -59;
                            arg[2] = canvas.getHeight() / 4
                                    + GameMidlet.nextRandom(random, canvas.getHeight()
                                    / 3);
                            arg[3] = 10 + GameMidlet.nextRandom(random, 20);
                        }
                    }
                }
            }

        }
    }

    void updateDrift() {
        ++animFrame;
        if (animFrame > 100) {
            exitWaterdragon();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                    arg[2] = 10 + GameMidlet.nextRandom(random, 20);
                }
            }

        }
    }

    void updateSinking() {
        ++animFrame;
        if (animFrame > 100) {
            exitStoneman();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                    arg[2] = 10 + GameMidlet.nextRandom(random, 20);
                }
            }

        }
    }

    void updateCrossing() {
        ++animFrame;
        if (animFrame > 100) {
            exitSleep();
        } else {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                    arg[2] = 10 + GameMidlet.nextRandom(random, 20);
                }

            }

        }
    }

    void updateTimerOne() {
        ++animFrame;
        // This effect has no particles and lasts 70 frames rather than 100.
        if (animFrame > 70) {
            exitCure();
        }
    }

    void updateBurst() {
        ++animFrame;
        if (animFrame > 100) {
            exitDeadman();
        } else if (animFrame > 25) {
            int spritesSize = sprites2.size();
            for (int i = 0; i < spritesSize; ++i) {
                int[] arg = (int[]) (int[]) sprites2.elementAt(i);
                --arg[2];
                if (arg[2] < 0) {
                    arg[0] = GameMidlet.nextRandom(random, canvas.getWidth());
                    // The respawn timer range is wider here, 10..39.
                    arg[2] = 10 + GameMidlet.nextRandom(random, 30);
                }
            }

        }
    }

    void updateEnding() {
        ++animFrame;
        if (animFrame > 100) {
            exitSpeedup();
        }
    }

    void updateFinale() {
        ++animFrame;
        if (animFrame > 100) {
            exitLEffect();
        }
    }

    void updateRunning() {
        ++animFrame;
        if (animFrame > 100) {
            exitCkEffect();
        }
    }

    // Advances the current state by one frame; effect states return early.
    public void runFrame() {
        // The counter wraps to 0 on reaching 1000, so it always stays in 0..999 and never
        // overflows.
        ++frameTick;
        if (frameTick >= 1000) {
            frameTick = 0;
        }
        // This runs before the state switch, so a stored command is applied even in the effect
        // states that return early below.
        restoreSavedState();
        // Cases that return skip updateAll and updateText for this frame. Cases that break fall
        // through to both.
        switch (state) {
        case 2:
            updateOpening();
            break;
        case 3:
            updateTyping();
            break;
        case 5:
        case 6:
            updateChoice();
            break;
        case 7:
            updateMessage();
            return;
        case 8:
            checkReady();
            return;
        case 9:
            scrollToTarget(bannerTimer);
            break;
        case 10:
            // The banner counts down one per frame. Once it passes below zero, a pending screen is
            // released and the dialog queue advanced; with no screen, the previous state is popped
            // instead.
            --bannerY;
            if (bannerY < 0) {
                if (currentScreen != null) {
                    releaseScreen(currentScreen);
                    advanceQueue();
                    break;
                }
                popState();
            }
            break;
        case 11:
            // The tab counter has to exceed 5 (six frames from 0) before control returns to
            // selectedPage.
            ++selectedTab;
            if (selectedTab > 5) {
                state = selectedPage;
            }
            break;
        case 12:
            if (!canHandleInput()) {
                brightenFade(30);
            }
            break;
        case 16:
        case 17:
            countUp();
            return;
        case 18:
            updateFalling();
            return;
        case 19:
            updateDrops();
            return;
        case 20:
            updateRisingBelow();
            return;
        case 21:
            updateScroll();
            return;
        case 22:
            updateMixed();
            return;
        case 23:
            updateHorizontal();
            return;
        case 24:
            updateSpawns();
            return;
        case 25:
            updateLateral();
            return;
        case 26:
            updateFlyers();
            return;
        case 27:
            updateIntro();
            return;
        case 28:
            updateRising();
            return;
        case 29:
        case 30:
            updateWaiting();
            return;
        case 31:
            updateRiseFall();
            return;
        case 32:
            updateCrossing();
            return;
        case 33:
            updateSinking();
            return;
        case 34:
            updateDrift();
            return;
        case 35:
            updateTimerOne();
            return;
        case 36:
            updateBurst();
            return;
        case 37:
            updateEnding();
            return;
        case 38:
            updateFinale();
            return;
        case 39:
            updateRunning();
            return;
        case 70:
            updateCountdown();
            return;
        case 71:
            menuScreen.tick();
            return;
        case 72:
            loader.tick();
            return;
        default:
            break;
        }
        updateAll();
        if (activeDialogs == null || (activeDialogs.size() <= 0)) {
            updateText();
        }
    }

    boolean checkReady() {
        // While input cannot be handled, the fade is brightened by 30 each frame and the check
        // reports not ready.
        if (!canHandleInput()) {
            brightenFade(30);
            return false;
        }
        return true;
    }

    void updateCountdown() {
        // The banner slides in 5 per frame and is clamped at 70. It then rises 1 per frame,
        // calling updateIntroTimer, until it passes 200 (about 130 frames).
        if (bannerY < 70) {
            bannerY += 5;
            if (bannerY > 70) {
                bannerY = 70;
            }
        } else {
            ++bannerY;
            if (bannerY > 200) {
                clearEffects();
                return;
            }
            updateIntroTimer();
        }
    }

    void openDialog(Dialog id, int name) {
        if (id == null) {
            // With no dialog given, the current state is logged as "<state>@0". For state 3 that
            // entry is "3@0".
            String idItem = state + "@0";
            messageLog.addElement(idItem);
        } else {
            currentScreen = id;
        }
        // Both layer images are dropped and garbage collection is requested before the new
        // MapScreen is built.
        frontImage = null;
        backImage = null;
        System.gc();
        // State 72 makes runFrame call only loader.tick each frame.
        state = 72;
        loader = new MapScreen(this, name, 1, -1);
    }

    void openDialogWithTimeout(Dialog id, int name) {
        int timeout = -1;
        if (id == null) {
            String idItem = state + "@0";
            messageLog.addElement(idItem);
        } else {
            currentScreen = id;
            // The timeout of 60 applies only when a dialog is given. Otherwise -1 is passed.
            timeout = 60;
        }
        frontImage = null;
        backImage = null;
        System.gc();
        state = 72;
        loader = new MapScreen(this, name, 0, timeout);
    }
}
