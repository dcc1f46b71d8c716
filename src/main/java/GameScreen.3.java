import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders the game view; paintScreen picks a painter from the static state code, and most screen
 * state (text, dialog lines, phase) is static, so only one instance is meant to be live at a time.
 */
public class GameScreen implements Drawable {
    static GameScreen instance = null;
    static GameCanvas canvas = null;
    byte[][] baseTiles;
    int mapCols;
    int mapRows;
    Image frontImage = null;
    static int tileWidth = 16;
    static int tileHeight = 16;
    static int halfTile = 16;
    static int rectHeight = 24;
    boolean fadeActive = false;
    static int currentPhase = -1;
    static String[] labels = null;
    static String currentText = null;
    boolean eventActive = false;
    static String[] hintLabels = null;
    int messageOffset = 999;
    static Random random = new Random();
    static int mapCellsX = 8;
    static int mapCellsY = 9;
    static int frameCounter = 0;
    int cursorX = 10;
    int cursorY = 10;
    int cameraX;
    int cameraY;
    int pixelOffset;
    static int state = 0;
    String mapName = "";
    int dialogSize = 0;
    int charIndex;
    static String[] dialogLines = null;
    static int lineIndex = 0;
    Sprite currentEvent = null;
    static Image arrowLeft = null;
    static Image arrowRight = null;
    static Image bannerImage2 = null;
    static Image arrowImage = null;
    Image frameImage = null;
    Image charImage = null;
    Image cornerImage = null;
    Image digitsImage = null;
    Image cursorImage3 = null;
    Image bubbleImage = null;
    Image hpBarImage = null;
    Image flashImage = null;
    Image beamImage = null;
    Image deadmanImage = null;
    Image coinImage = null;
    Image defendUpImage = null;
    Image attackUpImage = null;
    Vector eventQueue = new Vector();
    Vector activeDialogs = null;
    Dialog currentScreen = null;
    MagicPlayer hero = null;
    Image imageByte = null;
    Image cursorImage = null;
    int[][] tileMap = (int[][])null;
    Image frameImage20 = null;
    Image bigBallImage = null;
    int[][] collisionMap2 = (int[][])null;
    int[][] dataGrid = (int[][])null;
    static int drawMode = 0;
    Vector sprites2 = null;
    Vector beeItems = null;
    int animFrame = 0;
    int selectedIndex = -1;
    ShopPanel fightScene = null;
    ItemScreen menuScreen = null;
    MapScreen loader = null;
    Vector buttons = new Vector();
    Vector dialogs = new Vector();

    public void paintScreen(Graphics g) {
        switch (state) {
            case 7:
            case 8:
                drawMessage2(g);
                return;
            case 10:
                drawBackdrop(g);
                return;
            case 11:
                switch (drawMode) {
                    case 0:
                        paintVerticalBars(g);
                        break;
                    case 1:
                        paintHorizontalBars(g);
                        break;
                }
                return;
            case 12:
                drawOptionsMenu(g);
                return;
            case 15:
                drawHeader(g);
                return;
            case 16:
                drawForeground(g);
                return;
            case 17:
                drawBackground(g);
                return;
            case 70:
                drawProgress(g);
                return;
            case 71:
                menuScreen.paint(g);
                return;
            case 72:
                loader.paint(g);
                return;
            case 74:
            case 75:
            case 76:
                fightScene.drawCurrentState(g);
                return;
            case 80:
                SoundMenu.drawSoundOption(g);
                return;
            case 83:
                ShopActions.drawWaitMessage(g);
                break;
            case 84:
                ShopActions.drawShopMenu(g, this);
                break;
            default:
                drawWorld(g);
                break;
        }
        // Hint text is painted only by the states that break out of the switch, and only when no
        // dialog is open; states that return early never show it.
        if (eventActive && (this.activeDialogs == null || this.activeDialogs.size() <= 0)) {
            drawMessage(g);
        }
    }

    int drawNumber(Graphics g, long n, int x, int y) {
        int w = 0;
        // -99 is drawn as two copies of digit tile 12 instead of a number and takes 16 pixels, so
        // a real value of -99 can never be printed.
        if (n == -99) {
            GameMidlet.drawTiled(g, this.digitsImage, x, y, 6, 9, 12);
            w = w + 8;
            x = x + 8;
            GameMidlet.drawTiled(g, this.digitsImage, x, y, 6, 9, 12);
            return w + 8;
        }
        // A negative number gets a leading tile 12 before its digits; every glyph advances 8
        // pixels, although the tiles are 6 wide.
        if (n < 0) {
            GameMidlet.drawTiled(g, this.digitsImage, x, y, 6, 9, 12);
            w = w + 8;
            x = x + 8;
        }
        // Math.abs of Long.MIN_VALUE stays negative, so its "-" character would reach
        // Integer.parseInt and throw.
        long n2 = Math.abs(n);
        String s = new StringBuffer().append("").append(n2).toString();
        int len = s.length();
        String buf = "";
        for (int i = 0; i < len; i++) {
            buf = s.substring(i, i + 1);
            GameMidlet.drawTiled(g, this.digitsImage, x, y, 6, 9, Integer.parseInt(buf));
            w = w + 8;
            x = x + 8;
        }
        // Returns the width drawn, for example 8 * 3 = 24 for 123 and 32 for -123.
        return w;
    }

    void drawMessage(Graphics g) {
        int width = canvas.getWidth();
        GameCanvas gameCanvas = canvas;
        int fh = GameCanvas.font.getHeight();
        // hintLabels is computed once per message and kept until it is set back to null;
        // messageOffset starts at minus the box height, for example -(2 * 12 + 10) = -34 for two
        // lines of a 12-pixel font.
        if (hintLabels == null) {
            if (currentText == null) {
                return;
            }
            GameScreen gameScreen = instance;
            hintLabels = wrapText(currentText, width - 30);
            this.messageOffset = -1 * ((hintLabels.length * fh) + 10);
        }
        int l = (hintLabels.length * fh) + 10;
        int y = 0;
        // The box goes to the bottom edge when the cursor is in the top half of the map and to the
        // top edge otherwise, so it does not cover the cursor.
        if (this.cursorY <= mapRows * tileHeight / 2) {
            y = canvas.getHeight();
        }
        // A negative offset means the box is still growing: its height is the full height minus
        // |offset|, and no text is drawn until the offset reaches zero or more. 999 means no
        // message.
        if (this.messageOffset < 0) {
            int h = l - Math.abs(this.messageOffset);
            y = y == 0 ? y : y - h;
            drawFramedBox(g, 0, y, canvas.getWidth(), h, 100, 0, 0, 250, -1, -1, 2, 3, true);
        } else if (this.messageOffset != 999) {
            y = y == 0 ? y : y - l;
            drawFramedBox(g, 0, y, canvas.getWidth(), l, 100, 0, 0, 250, -1, -1, 2, 3, true);
            // The text block is centred vertically inside the 10 pixels of padding, 5 above and 5
            // below.
            int tmpYY = l - (hintLabels.length * fh);
            int starY = y + (tmpYY >> 1);
            int color = g.getColor();
            g.setColor(255, 255, 255);
            for (int i = 0; i < hintLabels.length; i++) {
                String s = hintLabels[i];
                int width2 = canvas.getWidth();
                GameCanvas gameCanvas2 = canvas;
                g.drawString(s, (width2 - GameCanvas.font.stringWidth(hintLabels[i])) >> 1, starY + (i * fh), 0);
            }
            g.setColor(color);
        }
    }

    /**
     * Edges are inclusive, so x equal to mapCols * tileWidth passes the first test; the neighbour
     * checks below then reject it, because the cell it lands in is out of range.
     */
    boolean isInsideMap(int x, int y) {
        if (x < 0 || x > tileWidth * this.mapCols || y < 0 || y > this.mapRows * tileHeight) {
            return false;
        }
        int mapX = x / tileWidth;
        int mapY = y / tileHeight;
        boolean isInside = true;
        int mapX2 = -999;
        int mapY2 = -999;
        int mapX3 = -999;
        int mapY3 = -999;
        int mapX4 = -999;
        int mapY4 = -999;
        // An unaligned coordinate overlaps the next cell as well, so each overlapped cell has to
        // be inside the map. -999 marks a cell that is not overlapped.
        if (x % tileWidth > 0) {
            mapX2 = mapX + 1;
            mapY2 = mapY;
        }
        // An unaligned y adds both lower cells. An unaligned x with an aligned y checks only the
        // right neighbour, and an aligned x with an unaligned y still checks the lower-right cell.
        if (y % tileHeight > 0) {
            mapX3 = mapX;
            mapY3 = mapY + 1;
            mapX4 = mapX + 1;
            mapY4 = mapY + 1;
        }
        if ((mapX == -999 && mapY == -999) || (mapX >= 0 && mapX < this.mapCols && mapY >= 0 && mapY < this.mapRows)) {
            if ((mapX2 == -999 && mapY2 == -999) || (mapX2 >= 0 && mapX2 < this.mapCols && mapY2 >= 0 && mapY2 < this.mapRows)) {
                if ((mapX3 == -999 && mapY3 == -999) || (mapX3 >= 0 && mapX3 < this.mapCols && mapY3 >= 0 && mapY3 < this.mapRows)) {
                    if (!((mapX4 == -999 && mapY4 == -999) || (mapX4 >= 0 && mapX4 < this.mapCols && mapY4 >= 0 && mapY4 < this.mapRows))) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return isInside;
    }

    /**
     * Lists every cell touched by the span from i to i + nX and from j to j + nY, both ends
     * inclusive. For example, i = 10, nX = 16 and tileWidth = 16 gives columns 0 to 1. The cells
     * are ordered column by column.
     */
    int[][] getTileCells(int i, int j, int nX, int nY) {
        int mapX_Start = i / tileWidth;
        int mapX_End = (i + nX) / tileWidth;
        int mapY_Start = j / tileHeight;
        int mapY_End = (j + nY) / tileHeight;
        int[][] tag = new int[((mapX_End - mapX_Start) + 1) * ((mapY_End - mapY_Start) + 1)][2];
        int k = 0;
        for (int mapX = mapX_Start; mapX <= mapX_End; mapX++) {
            for (int mapY = mapY_Start; mapY <= mapY_End; mapY++) {
                tag[k][0] = mapX;
                tag[k][1] = mapY;
                k++;
            }
        }
        return tag;
    }

    /**
     * Draws the up to four tiles under the cursor in the bottom-left corner of the canvas, each
     * cut to the part the cursor covers. The tilesheet is 6 tiles wide, so tile v sits at column v
     * % 6 and row v / 6.
     */
    void drawTiles(Graphics g) {
        int mapX = this.cursorX / tileWidth;
        int mapY = this.cursorY / tileHeight;
        int mapX2 = -1;
        int mapY2 = -1;
        int mapX3 = -1;
        int mapY3 = -1;
        int mapX4 = -1;
        int mapY4 = -1;
        if (this.cursorX % tileWidth > 0) {
            mapX2 = mapX + 1;
            mapY2 = mapY;
        }
        if (this.cursorY % tileHeight > 0) {
            mapX3 = mapX;
            mapY3 = mapY + 1;
            mapX4 = mapX + 1;
            mapY4 = mapY + 1;
        }
        int x = 0;
        int y = canvas.getHeight() - tileHeight;
        if (!(mapX == -1 || mapY == -1)) {
            // The main cell is not bounds-checked, so the cursor must lie within the map.
            byte v = this.baseTiles[mapX][mapY];
            drawRegion(g, this.frontImage, x, y, (v % 6) * tileWidth + (this.cursorX % tileWidth), (v / 6) * tileHeight + (this.cursorY % tileHeight), this.cursorX % tileWidth == 0 ? tileWidth : tileWidth - (this.cursorX % tileWidth), this.cursorY % tileHeight == 0 ? tileHeight : tileHeight - (this.cursorY % tileHeight));
        }
        if (!(mapX2 == -1 || mapY2 == -1 || mapX2 < 0 || mapX2 >= this.mapCols || mapY2 < 0 || mapY2 >= this.mapRows)) {
            byte v2 = this.baseTiles[mapX2][mapY2];
            // The width expression reduces to cursorX % tileWidth, the slice of the right-hand
            // tile that is visible.
            drawRegion(g, this.frontImage, (x + tileWidth) - (this.cursorX % tileWidth), y, (v2 % 6) * tileWidth, (v2 / 6) * tileHeight + (this.cursorY % tileHeight), tileWidth - (tileWidth - (this.cursorX % tileWidth)), this.cursorY % tileHeight == 0 ? tileHeight : tileHeight - (this.cursorY % tileHeight));
        }
        if (!(mapX3 == -1 || mapY3 == -1 || mapX3 < 0 || mapX3 >= this.mapCols || mapY3 < 0 || mapY3 >= this.mapRows)) {
            byte v3 = this.baseTiles[mapX3][mapY3];
            drawRegion(g, this.frontImage, x, (y + tileHeight) - (this.cursorY % tileHeight), (v3 % 6) * tileWidth + (this.cursorX % tileWidth), (v3 / 6) * tileHeight, this.cursorX % tileWidth == 0 ? tileWidth : tileWidth - (this.cursorX % tileWidth), tileHeight - (tileHeight - (this.cursorY % tileHeight)));
        }
        if (mapX4 != -1 && mapY4 != -1 && mapX4 >= 0 && mapX4 < this.mapCols && mapY4 >= 0 && mapY4 < this.mapRows) {
            byte v4 = this.baseTiles[mapX4][mapY4];
            drawRegion(g, this.frontImage, (x + tileWidth) - (this.cursorX % tileWidth), (y + tileHeight) - (this.cursorY % tileHeight), (v4 % 6) * tileWidth, (v4 / 6) * tileHeight, tileWidth - (tileWidth - (this.cursorX % tileWidth)), tileHeight - (tileHeight - (this.cursorY % tileHeight)));
        }
    }

    String getCharacterName(int id) {
        switch (id) {
            case 1:
                return "哈穆雷";
            case 2:
                return "村长贝恩";
            case 3:
                return "卷轴商人";
            case 4:
                return "阿东";
            case 5:
                return "小狗笨苯";
            case 6:
                return "米利";
            case 7:
                return "老烙";
            case 8:
                return "女明星";
            case 9:
                return "拉那";
            case 10:
                return "阿菲";
            case 11:
                return "撒达";
            case 12:
                return "道具店老板";
            case 13:
                return "装备店老板";
            case 14:
                return "路霸";
            case 15:
                return "莘帝";
            case 16:
                return "泰尔";
            case 17:
                return "撒拉";
            case 18:
                return "阿冰";
            case 19:
                return "缔亚";
            case 20:
                return "纸条";
            case 21:
                return "阿达";
            case 22:
                return "旅店掌柜";
            case 23:
                return "为什么";
            case 50:
                return "小怪头目";
            case 60:
                return "奥兹国王拉隆";
            case 61:
                return "奥兹国王拉隆";
            default:
                return "greyfinch";
        }
    }

    void drawDialog(Graphics g) {
        // dialogSize grows the box in tenths of the screen width. At 5 it reaches full width and
        // 30 pixels high; below 5 the height is (dialogSize + 5) * 3, for example 27 for size 4.
        drawFramedBox(g, (canvas.getWidth() - (this.dialogSize == 5 ? canvas.getWidth() : (canvas.getWidth() / 10) * ((10 + this.dialogSize) - 5))) >> 1, canvas.getHeight() - (this.dialogSize == 5 ? 30 : ((10 + this.dialogSize) - 5) * 3), this.dialogSize == 5 ? canvas.getWidth() : (canvas.getWidth() / 10) * ((10 + this.dialogSize) - 5), this.dialogSize == 5 ? 30 : ((10 + this.dialogSize) - 5) * 3, 0, 0, 100, -1, -1, 250, 5, 2, true);
        if (!(this.currentEvent == null)) {
            // The sprite's height field is used as the speaker id for both the portrait and the
            // name.
            drawIcon(g, this.dialogSize, (canvas.getHeight() - 53) - 0, lookupSpriteType(this.currentEvent.height));
            String name = getCharacterName(this.currentEvent.height);
            GameCanvas gameCanvas = canvas;
            int wname = GameCanvas.font.stringWidth(name) + 10;
            int xname = canvas.getWidth() - wname;
            int yname = (canvas.getHeight() - 30) - 0;
            GameCanvas gameCanvas2 = canvas;
            int yname_1 = (yname - GameCanvas.font.getHeight()) - 8;
            GameCanvas gameCanvas3 = canvas;
            drawFramedBox(g, xname, yname_1, wname, GameCanvas.font.getHeight() + 5, 100, 0, 0, 250, -1, -1, 2, 2, false);
            int color2 = g.getColor();
            g.setColor(255, 255, 255);
            g.drawString(name, xname + 5 + 0, yname_1 + 3, 0);
            g.setColor(color2);
        }
        // Dialog text is read from mapName once, and mapName is then cleared, so the next dialog
        // needs both a new mapName and dialogLines set back to null.
        if (dialogLines == null) {
            dialogLines = wrapText(this.mapName, canvas.getWidth() - 10);
            lineIndex = 0;
            this.charIndex = 0;
            this.mapName = null;
        }
        if (dialogLines == null || dialogLines.length <= 0) {
            return;
        }
        int color = g.getColor();
        g.setColor(255, 255, 255);
        GameCanvas gameCanvas4 = canvas;
        // Only the first charIndex characters of the current line are drawn, which gives the
        // typewriter effect.
        g.drawString(dialogLines[lineIndex].substring(0, this.charIndex), 5, (canvas.getHeight() - GameCanvas.font.getHeight()) - 5, 0);
        // The corner marker alternates between two frames every 5 frames.
        GameMidlet.drawTiled(g, this.cornerImage, canvas.getWidth() - 12, canvas.getHeight() - 12, 12, 12, (frameCounter / 5) % 2);
        g.setColor(color);
    }

    /**
     * Splits s into lines no wider than w pixels. "<" starts a 3-character code that is copied
     * without being measured, and "&" forces a line break. A string that yields no lines gives
     * null, not an empty array. The "<" branch assumes at least 3 characters remain.
     */
    static String[] wrapText(String s, int w) {
        GameCanvas gameCanvas = canvas;
        int lines = GameCanvas.font.stringWidth(s) / w;
        Vector vector = new Vector();
        do {
            String linestr = "";
            String strBuf = "";
            int drawLen = 0;
            while (s.length() > 0) {
                String linestr_1 = linestr;
                if (s.substring(0, 1).equals("<")) {
                    linestr = new StringBuffer().append(linestr).append(s.substring(0, 3)).toString();
                    s = s.substring(3, s.length());
                } else if (s.substring(0, 1).equals("&")) {
                    s = s.substring(1, s.length());
                    if (!linestr.equals("")) {
                        vector.addElement(linestr);
                        linestr = "";
                        strBuf = "";
                        drawLen = 0;
                    }
                } else {
                    strBuf = s.substring(0, 1);
                    linestr = new StringBuffer().append(linestr).append(strBuf).toString();
                    GameCanvas gameCanvas2 = canvas;
                    drawLen += GameCanvas.font.stringWidth(strBuf);
                    // The overflowing character is left in s and starts the next line. A single
                    // character wider than w would never be consumed, and the loop would not end.
                    if (drawLen > w) {
                        // the character does not fit: keep the line without it
                        linestr = linestr_1;
                        break;
                    } else if (s.length() > 0) {
                        s = s.substring(1, s.length());
                    }
                }
            }
            if (!linestr.equals("")) {
                vector.addElement(linestr);
            }
        } while (s.length() > 0);
        String[] lineptr = null;
        int len = vector.size();
        if (len > 0) {
            lineptr = new String[len];
            vector.copyInto(lineptr);
        }
        return lineptr;
    }

    void drawCursor(Graphics g) {
        g.setColor(255, 0, 0);
        // Map coordinates become screen coordinates by subtracting the camera and half of the
        // amount by which the viewport of mapCellsX by mapCellsY cells overflows the canvas. The
        // same conversion appears in the effect painters below.
        g.drawRect((this.cursorX - this.cameraX) - ((((mapCellsX * tileWidth) - canvas.getWidth()) >> 1) + 0), (this.cursorY - this.cameraY) - (((mapCellsY * tileHeight) - canvas.getHeight()) >> 1), halfTile, rectHeight);
    }

    void drawWorld(Graphics g) {
        int getColor = g.getColor();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        g.setColor(getColor);
        drawBackground2(g);
        drawSprites(g);
        int y = 0;
        // The HUD goes to the bottom when the cursor is in the upper half, like the hint box.
        if (this.cursorY <= mapRows * tileHeight / 2) {
            y = canvas.getHeight() - 27;
        }
        drawHud(g, 0, y);
        if (this.fadeActive) {
            drawOverlay(g);
        }
        // Only one overlay or effect is drawn for each state code, on top of the world and HUD and
        // before the frame.
        if (state == 3) {
            drawDialog(g);
        } else if (state == 2) {
            drawPanel(g);
        } else if (state == 18) {
            drawFlash(g);
        } else if (state == 19) {
            drawEffect(g);
        } else if (state == 20) {
            drawWave(g);
        } else if (state == 21) {
            drawShake(g);
        } else if (state == 22) {
            drawSwirl(g);
        } else if (state == 23) {
            drawSpark(g);
        } else if (state == 24) {
            drawFlame(g);
        } else if (state == 25) {
            drawGlow(g);
        } else if (state == 26) {
            drawMarkers(g);
        } else if (state == 27) {
            drawSmoke(g);
        } else if (state == 28) {
            drawSplash(g);
        } else if (state == 29) {
            drawLightning(g);
        } else if (state == 30) {
            drawFire(g);
        } else if (state == 31) {
            drawRain(g);
        } else if (state == 32) {
            drawSnow(g);
        } else if (state == 33) {
            drawSpray(g);
        } else if (state == 34) {
            drawRing(g);
        } else if (state == 35) {
            drawBeam(g);
        } else if (state == 36) {
            drawBurst(g);
        } else if (state == 37) {
            drawPointer(g);
        } else if (state == 38) {
            drawTarget(g);
        } else if (state == 39) {
            drawPlayerMarker(g);
        }
        drawFrame(g, true, false);
    }

    void drawPlayerMarker(Graphics g) {
        int offX = hero.posX;
        int offY = hero.posY;
        int offsetX = ((mapCellsX * tileWidth) - canvas.getWidth()) / 2;
        int offsetY = ((mapCellsY * tileHeight) - canvas.getHeight()) / 2;
        int xscreen = offX - instance.cameraX - offsetX;
        int yscreen = offY - instance.cameraY - offsetY;
        GameMidlet.drawTiled(g, this.attackUpImage, xscreen - 5, yscreen - 5, 27, 34, (frameCounter / 5) % 2);
    }

    void drawTarget(Graphics g) {
        int offX = hero.posX;
        int offY = hero.posY;
        int offsetX = ((mapCellsX * tileWidth) - canvas.getWidth()) / 2;
        int offsetY = ((mapCellsY * tileHeight) - canvas.getHeight()) / 2;
        int xscreen = offX - instance.cameraX - offsetX;
        int yscreen = offY - instance.cameraY - offsetY;
        GameMidlet.drawTiled(g, this.defendUpImage, xscreen, yscreen, 18, 23, (frameCounter / 5) % 3);
    }

    void drawPointer(Graphics g) {
        int offX = hero.posX;
        int offY = hero.posY;
        int offsetX = ((mapCellsX * tileWidth) - canvas.getWidth()) / 2;
        int offsetY = ((mapCellsY * tileHeight) - canvas.getHeight()) / 2;
        int xscreen = offX - instance.cameraX - offsetX;
        int yscreen = offY - instance.cameraY - offsetY;
        // The two frames alternate every 6 ticks of animFrame and use different offsets and source
        // widths.
        if ((this.animFrame / 6) % 2 == 0) {
            drawRegion(g, this.coinImage, xscreen - 18, yscreen - 30, 0, 0, 45, 36);
        } else {
            drawRegion(g, this.coinImage, xscreen - 18, yscreen - 24, 45, 0, 58, 36);
        }
    }

    void drawBurst(Graphics g) {
        int eff_v0 = 86;
        int jx = 0;
        int jy = 0;
        // For the first 28 ticks the image is revealed 3 rows per tick, reaching 84 of 86 rows.
        // After that it is drawn at full height, shaken by -2 to 2 pixels on each axis, with
        // particles.
        if (this.animFrame <= 28) {
            eff_v0 = this.animFrame * 3;
        } else {
            if (GameMidlet.nextRandom(random, 2) == 0) {
                jx = 1;
            } else {
                jx = -1;
            }
            jx *= GameMidlet.nextRandom(random, 3);
            if (GameMidlet.nextRandom(random, 2) == 0) {
                jy = 1;
            } else {
                jy = -1;
            }
            jy *= GameMidlet.nextRandom(random, 3);
            int len = this.sprites2.size();
            for (int z = 0; z < len; z++) {
                int[] node = (int[]) this.sprites2.elementAt(z);
                // Particle nodes are {x, y, age}. Only ages up to 20 are drawn, and the frame
                // changes every 4 ages.
                if (node[2] <= 20) {
                    if ((node[2] / 4) % 3 == 0) {
                        drawRegion(g, this.deadmanImage, node[0], node[1], 0, 86, 8, 15);
                    } else if ((node[2] / 4) % 3 == 1) {
                        drawRegion(g, this.deadmanImage, node[0], node[1], 8, 86, 10, 15);
                    } else if ((node[2] / 4) % 3 == 2) {
                        drawRegion(g, this.deadmanImage, node[0], node[1], 18, 86, 8, 15);
                    }
                }
            }
        }
        drawRegion(g, this.deadmanImage, jx + ((canvas.getWidth() - 81) >> 1), ((canvas.getHeight() - 86) >> 1) + jy, 0, 0, 81, eff_v0);
    }

    void drawBeam(Graphics g) {
        int offX = hero.posX;
        int offY = hero.posY;
        int offsetX = ((mapCellsX * tileWidth) - canvas.getWidth()) / 2;
        int offsetY = ((mapCellsY * tileHeight) - canvas.getHeight()) / 2;
        int xscreen = (offX - instance.cameraX) - offsetX;
        int yscreen = (offY - instance.cameraY) - offsetY;
        int eff_h = 37;
        // The beam grows 1 pixel per tick up to 37 pixels and cycles through 4 frames of 58 pixels
        // every 3 frames.
        if (this.animFrame <= 37) {
            eff_h = this.animFrame;
        }
        int xscreen2 = xscreen - 20;
        int yscreen2 = yscreen - 5;
        int eff_x = 0 + ((frameCounter / 3) % 4) * 58;
        drawRegion(g, this.beamImage, xscreen2, yscreen2, eff_x, 0, 58, eff_h);
    }

    void drawRing(Graphics g) {
        // For 15 ticks the flash is revealed 4 rows per tick. After that, enterPause is called on
        // every paint while this state lasts, and the image alternates between two frames every 8
        // frames.
        if (this.animFrame <= 15) {
            drawRegion(g, this.flashImage, (canvas.getWidth() - 61) >> 1, (canvas.getHeight() - 62) >> 1, 0, 0, 61, this.animFrame * 4);
        } else {
            enterPause((Dialog) null);
            if ((frameCounter / 8) % 2 == 0) {
                drawRegion(g, this.flashImage, (canvas.getWidth() - 61) >> 1, (canvas.getHeight() - 62) >> 1, 0, 0, 61, 62);
            } else {
                drawRegion(g, this.flashImage, (canvas.getWidth() - 61) >> 1, (canvas.getHeight() - 62) >> 1, 61, 0, 61, 68);
            }
            int len = this.sprites2.size();
            for (int z = 0; z < len; z++) {
                int[] node = (int[]) this.sprites2.elementAt(z);
                // Particle nodes are {x, y, age}. Only ages up to 10 are drawn, and larger
                // sprites, shifted to stay centred, are used as age falls toward 0.
                if (node[2] <= 10) {
                    if (node[2] >= 7) {
                        drawRegion(g, this.flashImage, node[0], node[1], 0, 62, 5, 5);
                    } else if (node[2] >= 5) {
                        drawRegion(g, this.flashImage, node[0] - 1, node[1] - 1, 0, 62, 5, 5);
                    } else if (node[2] >= 3) {
                        drawRegion(g, this.flashImage, node[0] - 2, node[1] - 2, 5, 62, 7, 7);
                    } else if (node[2] >= 0) {
                        drawRegion(g, this.flashImage, node[0] - 2, node[1] - 2, 22, 62, 11, 10);
                    }
                }
            }
        }
    }
}
