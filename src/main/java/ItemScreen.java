/*
 * Draws and drives the in-game inventory screens: a status page with a tab bar, per-category item
 * lists with an action menu, a four-slot crafting bench, and a system menu. The state field picks
 * both the painter in paint and the handler in handleKey. Before switching state, the init methods
 * called from handleStatusKey load tj with the category type codes that a view shows. Inside list
 * views, ch2 chooses which part has focus and ch3 the row, while tl1 caches the wrapped text shown
 * below and is set to null whenever it must be rebuilt. Equipping, crafting and discarding change
 * the hero's slots and the item vectors held by the parent GameScreen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 物品栏界面，显示所有物品，并进行使用、装备、合成等操作。
 */
public class ItemScreen {

    /**
     * Parent screen; it supplies the shared images, the frame counter, the hero and every item
     * vector this screen reads or changes.
     */
    GameScreen g;
    /**
     * Canvas of the parent; its size and font drive every layout calculation here.
     */
    GameCanvas canvas;

    /**
     * Title strip image, drawn at (0,10) by paintTopBar over its framed box.
     */
    Image imgTxt;
    /**
     * Image that paintTopBar passes to g.drawRegion at an x that moves 23 pixels per tab index.
     */
    Image imgTimeA;
    /**
     * Label image drawn before the experience figures in paintStat; its width sets where the
     * numbers start.
     */
    Image expImage;
    /**
     * Tile sheet of 26×13 stat labels; paintMoneyStat uses tile 0 and paintStatIcon uses the tile
     * it is given.
     */
    Image letterImage;
    /** 状态 */
    int state = 0;
    int frame = 0;
    /** 选项卡索引 */
    int index = 0;
    /**
     * Cursor into tm for the system menu; handleMenuKey wraps it over 0..tm.length-1 and paintMenu
     * draws the cursor beside that row.
     */
    int ch = 0;
    /** 物品分类索引 */
    int categoryIndex = 0;
    /**
     * Focus mode of the list views: 0 moves categoryIndex along the top row, 1 moves ch3 through
     * the item list, 2 drives the tk action menu, and 9 (craft only) shows tl1 full screen in
     * paintTextBox. Both key handlers and both list painters branch on it.
     */
    int ch2 = 0;

    /**
     * Index of the highlighted row in the current category's item list; the key handlers wrap it
     * within the list size, and removeItem pulls it back by one.
     */
    int ch3 = 0;

    /**
     * Values of state. STATUS shows the tab page, MENU the system menu and CRAFT the crafting
     * bench. BAG, EQUIP and MAP all paint with paintEquip and take keys in handleEquipKey; they
     * differ only in the tj the init method loads and, for EQUIP, in taller rows.
     */
    public static final int STATE_STATUS = 5;

    public static final int STATE_BAG = 0;

    public static final int STATE_EQUIP = 3;

    public static final int STATE_MENU = 4;

    public static final int STATE_CRAFT = 2;
    public static final int STATE_MAP = 1;
    /**
     * Labels of the system menu, filled in the constructor; handleMenuKey treats the last entry as
     * quit.
     */
    String[] tm = new String[4];
    /**
     * Category type codes the current view cycles through, built by the init methods. Each code is
     * resolved to an item vector through g.getItemList or getItemsByType. It is null until one of
     * those methods runs, so the list painters and handlers depend on an init call having set it.
     */
    int[] tj = null;

    /**
     * Action labels for the popup menu, rebuilt by showItemMenu or showCraftMenu. onActionSelected
     * dispatches on the label text, so a label's exact wording is what selects its action.
     */
    String[] tk = null;
    /** 操作菜单光标 */
    int actionCursor = 0;
    /**
     * Wrapped text lines for the description strip or the formula box. Null means the text is
     * rebuilt on the next paint, which is why every cursor move that changes the selected item
     * sets it to null.
     */
    String[] tl1 = null;
    /**
     * First line of tl1 that is shown; it is reset to 0 whenever tl1 is rebuilt.
     */
    int tptr = 0;
    /**
     * The four crafting slots. Entries reference units that stay in g.eventConditions until a
     * craft consumes them. A null entry is an empty slot, and addToCraft fills the lowest one.
     */
    ActorUtil[] units = new ActorUtil[4];

    /**
     * Loads the images this screen owns and opens on the status tabs. The order of the system menu
     * labels set here matches the ch branches in handleMenuKey.
     */
    public ItemScreen(GameScreen parent) {
        g = parent;
        canvas = g.canvas;
        tm[0] = "游戏储存";
        tm[1] = "游戏设置";
        tm[2] = "世界地图";
        tm[3] = "退出游戏";
        // 初始化资源
        imgTxt = GameMidlet.loadImage(imgTxt, "/topbar.png");
        imgTimeA = GameMidlet.loadImage(imgTimeA, "/manstate.png");
        expImage = GameMidlet.loadImage(expImage, "/exp.png");
        letterImage = GameMidlet.loadImage(letterImage, "/letter.png");
        // 初始化界面
        state = STATE_STATUS;
        tl1 = null;
        index = 0;
        tl1 = null;
        tptr = 0;
    }

    /**
     * Dispatches on state. STATE_MAP shares paintEquip because initBag enters that state for its
     * two-category view.
     */
    void paint(Graphics gfx) {
        switch (state) {
            case STATE_BAG:
            case STATE_EQUIP:
                paintEquip(gfx);
                break;
            case STATE_MAP:
                paintEquip(gfx);
                break;
            case STATE_CRAFT:
                paintCraft(gfx);
                break;
            case STATE_MENU:
                paintMenu(gfx);
                break;
            case STATE_STATUS:
                paintStatus(gfx);
                break;
        }
        // Drawn after the page so the arrows stay on top.
        g.drawScrollArrows(gfx, true, true);
    }

    /**
     * Paints a black page, the tab bar and a framed body, then the tm entries centred one per row
     * with fh + 5 spacing. The cursor sits 20 pixels left of the selected label and shifts 2
     * pixels every 5 frames.
     */
    void paintMenu(Graphics gfx) {
        int c = gfx.getColor();
        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        // 画标题栏
        int x = 0;
        int y = paintTopBar(gfx);
        y += 3;
        int w = canvas.getWidth();
        // The +3 and −3 cancel, so the frame runs from y to the bottom edge.
        int h = canvas.getHeight() - y + 3 - 3;
        // 画边框
        g.drawFramedBox(gfx, x, y, w, h, 0, 0, 0, 150, 150, 150, 2, 2, false);
        y += 5;
        // 画文字
        int k = 0;
        gfx.setColor(255, 255, 255);
        for (int i = k; i < tm.length; i++) {
            // Shift binds looser than minus, so x is (width − textWidth) >> 1; for a 176-pixel
            // canvas and a 56-pixel label it is 60.
            gfx.drawString(tm[i], canvas.getWidth() - canvas.font.stringWidth(tm[i]) >> 1, y + i * (canvas.font.getHeight() + 5), Graphics.TOP | Graphics.LEFT);
            if (i == ch) {
                gfx.drawImage(g.cursorImage2, (canvas.getWidth() - canvas.font.stringWidth(tm[i]) >> 1) - 20 + (g.frameCounter / 5 % 2) * 2, y + i * (canvas.font.getHeight() + 5), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Lays out a black page with a 20-pixel icon strip on top, a 40-pixel box at the bottom and a
     * body box between them. The body height is H − 20 − 6 − 40, so on a 208-pixel canvas it is
     * 142 pixels, starting at y = 22.
     */
    void paintItemBar(Graphics gfx) {
        int x = 0;
        int w = canvas.getWidth();
        int y = 0;
        int oldColor = gfx.getColor();
        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        int th = 20;
        g.drawFramedBox(gfx, x, y, canvas.getWidth(), th, 0, 0, 0, 200, 200, 200, 5, 2, true);
        y += 2;
        paintItemIcons(gfx, x, w, y - 2, th);
        y += th;
        int ty1 = 40;
        g.drawFramedBox(gfx, x, canvas.getHeight() - ty1, w, ty1, 0, 0, 0, 150, 150, 150, 5, 2, false);
        int ly = canvas.getHeight() - th - 2 * 3 - ty1;
        g.drawFramedBox(gfx, x, y, w, ly, 0, 0, 0, 150, 150, 150, 2, 2, false);
        gfx.setColor(oldColor);
    }

    /**
     * Tells whether unit sits in one of the player's six item slots. The test is by reference
     * identity, so an equal-looking copy is not counted, and null is never equipped.
     */
    static boolean isEquipped(ActorUtil unit, MagicPlayer player) {
        if (unit == null) {
            return false;
        }
        if (unit == player.itemSlot2) {
            return true;
        }
        if (unit == player.itemSlot6) {
            return true;
        }
        if (unit == player.itemSlot4) {
            return true;
        }
        if (unit == player.itemSlot3) {
            return true;
        }
        if (unit == player.itemSlot5) {
            return true;
        }
        if (unit == player.itemSlot1) {
            return true;
        }
        return false;
    }

    /**
     * Draws a scrolling window of items: cursor, equip marker, optional craft check mark, name and
     * a right-aligned number, plus scroll hints above and below. Rows are spaced by the font
     * height. The window size is height divided by the larger of the font height and minRowH. An
     * empty vector draws 无物品 centred instead.
     */
    void paintItemList(Graphics gfx, Vector items, MagicPlayer player, int x, int top, int width, int height,
                       int cursorIndex, boolean showCursor, int rowH, int minRowH, boolean drawCheckMark) {
        int oldColor = gfx.getColor();
        gfx.setColor(255, 255, 255);
        if (items.size() > 0) {
            int fh = canvas.font.getHeight();
            // 每行至少占 minRowH 的高度
            int visible = height / (fh > minRowH ? fh : minRowH);
            int total = items.size();
            int count = total > visible ? visible : total;
            int firstIndex = 0;
            int firstItem = 0;
            int lastItem;
            // While the cursor is inside the first page, the window starts at 0. Otherwise the
            // window slides so the cursor is the last visible row. With 6 visible rows, 10 items
            // and cursor 8, firstItem = 3 and lastItem = 9, so rows 3 to 8 are drawn.
            if (cursorIndex < visible) {
                firstItem = 0;
                lastItem = visible - 1;
                if (firstItem + visible < total) {
                    lastItem = firstItem + visible;
                } else {
                    lastItem = total;
                }
            } else {
                firstItem = cursorIndex - (visible - 1);
                firstIndex = visible - 1;
                if (firstItem + visible < total) {
                    lastItem = firstItem + visible;
                } else {
                    lastItem = total;
                }
            }
            int y = top + 3;
            int fh2 = canvas.font.getHeight();
            for (int i = firstItem; i < lastItem; i++) {
                ActorUtil unit = (ActorUtil) items.elementAt(i);
                if (cursorIndex == i && showCursor) {
                    int xInc = 0;
                    if (showCursor) {
                        // The cursor shifts 3 pixels every 6 frames to animate.
                        xInc = (g.frameCounter / 6 % 2) * 3;
                    }
                    gfx.drawImage(g.cursorImage2, x + xInc - 4, y + (fh2 - g.cursorImage2.getHeight()) / 2,
                            Graphics.TOP | Graphics.LEFT);
                }
                if (player != null) {
                    // Equipped items get the effect image. When drawCheckMark is set, items
                    // sitting in a craft slot get tile 1 of buttonsImage in the same spot.
                    if (isEquipped(unit, player)) {
                        gfx.drawImage(g.imageEffect, x + 8, y, Graphics.TOP | Graphics.LEFT);
                    }
                    if (drawCheckMark && isInCraft(unit)) {
                        GameMidlet.drawTiled(gfx, g.buttonsImage, x + 8, y, 10, 8, 1);
                    }
                }
                // Name and icon come from the unit's col value, which ActorUtil resolves through
                // g.
                String name = ActorUtil.getName(unit.col, g);
                gfx.setColor(255, 255, 255);
                gfx.drawString(name, x + 8 + 5, y + (fh2 - fh) / 2, Graphics.TOP | Graphics.LEFT);
                // A row value above zero is printed as a number. Zero or less shows 坏, the same
                // condition under which equipItem refuses the unit.
                if (unit.row > 0) {
                    g.drawNumber(gfx, unit.row, (x + width - 20), y + (fh2 - fh) / 2 + (fh - 9 >> 1));
                } else {
                    gfx.drawString("坏", x + width - 20, y, Graphics.TOP | Graphics.LEFT);
                }
                y += fh2;
            }
            // The up hint appears when rows are hidden above, and the down hint when rows remain
            // past lastItem; both bob by 2 pixels.
            if (firstItem > 0) {
                GameMidlet.drawTiled(gfx, g.bannerImage2, canvas.getWidth() - 14 >> 1,
                        top - 6 - (g.frameCounter / 6 % 2) * 2, 14, 8, 0);
            }
            if (lastItem < total) {
                GameMidlet.drawTiled(gfx, g.bannerImage2, canvas.getWidth() - 14 >> 1,
                        top + height - (g.frameCounter / 6 % 2) * 2, 14, 8, 1);
            }
        } else {
            String s = "无物品";
            gfx.drawString(s, x + (width - canvas.font.stringWidth(s) >> 1), top + 20, Graphics.TOP | Graphics.LEFT);
        }
        gfx.setColor(oldColor);
    }

    /**
     * Full-screen framed box that lists tl1 from tptr. It needs tl1 set, which showCraftFormula
     * does before ch2 becomes 9. A down hint shows while tptr is before the last line.
     */
    void paintTextBox(Graphics gfx) {
        int w = canvas.getWidth() - 10;
        int h = canvas.getHeight() - 10;
        int x = canvas.getWidth() - w >> 1;
        int y = canvas.getHeight() - h >> 1;
        int fh = canvas.font.getHeight();
        g.drawFramedBox(gfx, canvas.getWidth() - w >> 1, canvas.getHeight() - h >> 1, w, h,
                0, 0, 100, -1, -1, 250, 3, 3, true);
        if (tptr < tl1.length - 1) {
            GameMidlet.drawTiled(gfx, g.bannerImage2, x + (w - 14 >> 1), y + h - 8 - (g.frameCounter / 6 % 2),
                    14, 8, 1);
        }
        // Lines fit into h − 3 pixels, with at least one line; the spare pixels are split to
        // centre the block. With h 198 and font 14: 195 / 14 = 13 lines, using 182 pixels, so
        // offset is 13 and the text starts 6 pixels lower.
        int lines = h - 3;
        int visibleLines = lines / fh;
        if (visibleLines <= 0) {
            visibleLines = 1;
        }
        int linesLen = visibleLines * fh;
        int offset = lines - linesLen;
        for (int i = 0; i < visibleLines; i++) {
            if (tptr + i < tl1.length) {
                g.drawRichText(gfx, tl1[tptr + i], x + 5, y + 3 + i * fh + offset / 2);
            }
        }
    }

    /**
     * Paints the crafting bench. A top strip holds the four craft slots. A bottom strip holds
     * either a help label or the selected item's wrapped description. The material list sits
     * between them, and the action menu appears when ch2 is 2. In mode 9 it defers to paintTextBox
     * instead.
     */
    void paintCraft(Graphics gfx) {
        if (ch2 == 9) {
            paintTextBox(gfx);
            return;
        }
        int leftX = 0;
        int rightX = canvas.getWidth();
        int oldColor = gfx.getColor();
        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        int topY = 0;
        int fh = canvas.font.getHeight();
        int iconSize = 16;
        g.drawFramedBox(gfx, leftX, topY, canvas.getWidth(), fh, 0, 0, 0, 200, 200, 200, 5, 2, true);
        for (int i = 0; i < units.length; i++) {
            int yOffset = 0;
            // Empty slots draw frame 0 of charImage at 16×16; filled slots draw the item's own
            // 10×10 tile chosen by getValue. The slot at categoryIndex bobs by one pixel only
            // while ch2 is 0.
            if (units[i] == null) {
                Image img = g.charImage;
                int tileW = 16;
                int tileH = 16;
                if (ch2 == 0) {
                    if (i == categoryIndex) {
                        yOffset = g.frameCounter / 3 % 2;
                    } else {
                        yOffset = 0;
                    }
                } else {
                    yOffset = 0;
                }
                GameMidlet.drawTiled(gfx, img, leftX + 2 + i * (iconSize + 2), topY + 3 - yOffset, tileW, tileH, 0);
            } else {
                Image img = ActorUtil.getImage(units[i].col, g);
                int tileW = 10;
                int tileH = 10;
                if (ch2 == 0) {
                    if (i == categoryIndex) {
                        yOffset = g.frameCounter / 3 % 2;
                    } else {
                        yOffset = 0;
                    }
                } else {
                    yOffset = 0;
                }
                GameMidlet.drawTiled(gfx, img, leftX + 2 + i * (iconSize + 2), topY + 3 - yOffset, tileW, tileH,
                        ActorUtil.getValue(units[i].col, g));
            }
        }
        topY += fh + 2;
        int ty1 = canvas.font.getHeight();
        g.drawFramedBox(gfx, leftX, canvas.getHeight() - ty1, rightX, ty1, 0, 0, 0, 150, 150, 150, 5, 2, false);
        gfx.setColor(255, 255, 255);
        // In mode 0 the strip names the category being browsed; in other modes it shows the
        // selected item's description.
        if (ch2 == 0) {
            String help = "";
            switch (tj[0]) {
                case 0:
                    help = "查看 消耗品";
                    break;
                case 2:
                    help = "查看 杖";
                    break;
                case 4:
                    help = "查看 袍";
                    break;
                case 6:
                    help = "查看 帽子";
                    break;
                case 8:
                    help = "查看 鞋子";
                    break;
                case 10:
                    help = "查看 项链";
                    break;
                case 12:
                    help = "查看 戒指";
                    break;
                case 14:
                    help = "查看 卷轴";
                    break;
                case 20:
                    help = "查看 材料";
                    break;
            }
            gfx.drawString(help, canvas.getWidth() - canvas.font.stringWidth(help) >> 1,
                    canvas.getHeight() - canvas.font.getHeight() - (ty1 - canvas.font.getHeight() >> 1),
                    Graphics.TOP | Graphics.LEFT);
        } else {
            // The description is wrapped once per selection and cached in tl1. If the list is null
            // or empty, the rest of the page is left unpainted for this frame.
            if (tl1 == null) {
                Vector list = g.getItemList(tj[0]);
                if (list == null) {
                    return;
                }
                if (list.size() > 0) {
                    ActorUtil unit = (ActorUtil) list.elementAt(ch3);
                    String label = ActorUtil.getLabel(unit.col, g);
                    tl1 = GameScreen.wrapText(label, rightX - 10);
                    tptr = 0;
                    list = null;
                } else {
                    return;
                }
            }
            int lineHeight = canvas.font.getHeight();
            // A left hint shows while earlier lines exist and a right hint while later ones do;
            // the side keys in mode 1 step tptr.
            if (tptr > 0) {
                int upY = topY + (fh - g.imageLrArrow.getHeight() >> 1);
                GameMidlet.drawTiled(gfx, g.imageLrArrow, leftX - 5 + g.frameCounter / 4 % 2 * 2, upY,
                        8, 14, 0);
            }
            if (tptr < tl1.length - 1) {
                int downY = topY + (fh - g.imageLrArrow.getHeight() >> 1);
                GameMidlet.drawTiled(gfx, g.imageLrArrow, leftX + rightX - 3 - g.frameCounter / 4 % 2 * 2, downY,
                        8, 14, 1);
            }
            // Same centring as paintTextBox. With a strip exactly one font height tall, say 12,
            // lines = 9, which gives 0 rows, raised to 1. Then offset is −3, and offset / 2
            // truncates to −1, so the line starts 2 pixels below the strip top.
            int lines = ty1 - 3;
            int visibleLines = lines / lineHeight;
            if (visibleLines <= 0) {
                visibleLines = 1;
            }
            int linesLen = visibleLines * lineHeight;
            int offset = lines - linesLen;
            for (int i = 0; i < visibleLines; i++) {
                if (tptr + i < tl1.length) {
                    g.drawRichText(gfx, tl1[tptr + i], leftX + 5 + 5, canvas.getHeight() - ty1 + 3 + i * lineHeight + offset / 2);
                }
            }
        }
        // The body box fills the space between the top strip plus its 2-pixel gap and the bottom
        // strip.
        int ly = canvas.getHeight() - (fh + 2) - 2 - ty1;
        g.drawFramedBox(gfx, leftX, topY, rightX, ly, 0, 0, 0, 150, 150, 150, 2, 2, false);
        int rowH = iconSize;
        int minRowH = iconSize;
        // Only STATE_EQUIP widens rows to 24; here state is STATE_CRAFT, so 16 is kept.
        switch (state) {
            case STATE_EQUIP:
                rowH = 24;
                minRowH = 24;
                break;
            case STATE_CRAFT:
                break;
            case STATE_BAG:
                break;
        }
        // drawCheckMark is true here, so materials already placed in a slot are marked; the row
        // cursor shows only in mode 1.
        paintItemList(gfx, getItemsByType(tj[0]), g.hero, 5, topY + 5, canvas.getWidth() - 10, ly - 10,
                ch3, ch2 == 1 ? true : false, rowH, minRowH, true);
        if (ch2 == 2) {
            paintActionMenu(gfx);
        }
        g.drawScrollArrows(gfx, true, true);
        gfx.setColor(oldColor);
    }

    /**
     * List-view painter for the BAG, EQUIP and MAP states. It draws a top strip of category icons,
     * the list body, a bottom help or description strip, and the action menu in mode 2. It mirrors
     * paintCraft but indexes tj by categoryIndex and never marks craft slots.
     */
    void paintEquip(Graphics gfx) {
        int leftX = 0;
        int rightX = canvas.getWidth();
        int oldColor = gfx.getColor();
        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        int topY = 0;
        int topHeight = 20;
        g.drawFramedBox(gfx, leftX, topY, canvas.getWidth(), topHeight, 0, 0, 0, 200, 200, 200, 5, 2, true);
        paintItemIcons(gfx, leftX, rightX, topY, topHeight);
        topY += topHeight + 2;
        int bottomHeight = canvas.font.getHeight();
        g.drawFramedBox(gfx, leftX, canvas.getHeight() - bottomHeight, rightX, bottomHeight, 0, 0, 0, 150, 150, 150, 5, 2, false);
        gfx.setColor(255, 255, 255);
        // The help strip names tj[categoryIndex]; a code not in the switch leaves it empty.
        if (ch2 == 0) {
            String help = "";
            switch (tj[categoryIndex]) {
                case 0:
                    help = "查看 消耗品";
                    break;
                case 2:
                    help = "查看 杖";
                    break;
                case 4:
                    help = "查看 袍";
                    break;
                case 6:
                    help = "查看 帽子";
                    break;
                case 8:
                    help = "查看 鞋子";
                    break;
                case 10:
                    help = "查看 项链";
                    break;
                case 12:
                    help = "查看 戒指";
                    break;
                case 14:
                    help = "查看 卷轴";
                    break;
                case 20:
                    help = "查看 材料";
                    break;
            }
            gfx.drawString(help, canvas.getWidth() - canvas.font.stringWidth(help) >> 1,
                    canvas.getHeight() - canvas.font.getHeight() - (bottomHeight - canvas.font.getHeight() >> 1),
                    Graphics.TOP | Graphics.LEFT);
        } else {
            // The description is rebuilt only when tl1 is null, from the item at ch3 in the
            // current category.
            if (tl1 == null) {
                Vector list = g.getItemList(tj[categoryIndex]);
                if (list == null) {
                    return;
                }
                if (list.size() > 0) {
                    ActorUtil unit = (ActorUtil) list.elementAt(ch3);
                    String label = ActorUtil.getLabel(unit.col, g);
                    tl1 = GameScreen.wrapText(label, rightX - 10);
                    tptr = 0;
                    list = null;
                } else {
                    return;
                }
            }
            int fh = canvas.font.getHeight();
            if (tptr > 0) {
                GameMidlet.drawTiled(gfx, g.imageLrArrow, leftX - 2 + g.frameCounter / 4 % 2 * 2,
                        canvas.getHeight() - bottomHeight + (bottomHeight - g.imageLrArrow.getHeight() >> 1),
                        8, 14, 0);
            }
            if (tptr < tl1.length - 1) {
                GameMidlet.drawTiled(gfx, g.imageLrArrow, leftX + rightX - 5 - g.frameCounter / 4 % 2 * 2,
                        canvas.getHeight() - bottomHeight + (bottomHeight - g.imageLrArrow.getHeight() >> 1),
                        8, 14, 1);
            }
            int lines = bottomHeight - 3;
            int visibleLines = lines / fh;
            if (visibleLines <= 0) {
                visibleLines = 1;
            }
            int linesLen = visibleLines * fh;
            int offset = lines - linesLen;
            for (int i = 0; i < visibleLines; i++) {
                if (tptr + i < tl1.length) {
                    g.drawRichText(gfx, tl1[tptr + i], leftX + 5 + 5,
                            canvas.getHeight() - bottomHeight + 3 + i * fh + offset / 2);
                }
            }
        }
        // The body height subtracts the 20-pixel icon strip, 4 pixels of gaps and the bottom
        // strip.
        int ly = canvas.getHeight() - topHeight - 4 - bottomHeight;
        g.drawFramedBox(gfx, leftX, topY, rightX, ly, 0, 0, 0, 150, 150, 150, 2, 2, false);
        int rowH = 16;
        int minRowH = 16;
        // EQUIP is the only state that changes minRowH, widening rows to 24; at height 100 that
        // shows 4 rows instead of 6.
        switch (state) {
            case STATE_EQUIP:
                rowH = 24;
                minRowH = 24;
                break;
            case STATE_CRAFT:
                break;
            case STATE_BAG:
                break;
        }
        paintItemList(gfx, getItemsByType(tj[categoryIndex]), g.hero, 5, topY + 5, canvas.getWidth() - 10, ly - 10,
                ch3, ch2 == 1 ? true : false, rowH, minRowH, false);
        if (ch2 == 2) {
            paintActionMenu(gfx);
        }
        g.drawScrollArrows(gfx, true, true);
        gfx.setColor(oldColor);
    }

    /**
     * Draws tk as a popup 100 pixels wide at y = 10, one label per font line at x = 30. The cursor
     * sits on row actionCursor and bobs 3 pixels every 4 frames. Box height grows with tk: 4
     * labels at font 14 give 66 pixels.
     */
    void paintActionMenu(Graphics gfx) {
        int c = gfx.getColor();
        int fh = canvas.font.getHeight();
        int boxWidth = 100;
        int boxHeight = tk.length * fh + 10;
        g.drawFramedBox(gfx, 0, 10, boxWidth, boxHeight, 0, 100, 0, -1, 200, -1, 5, 2, true);
        gfx.drawImage(g.cursorImage2, g.frameCounter / 4 % 2 * 3, 10 + 5 + actionCursor * fh, Graphics.TOP | Graphics.LEFT);
        gfx.setColor(255, 255, 255);
        for (int i = 0; i < tk.length; i++) {
            gfx.drawString(tk[i], 30, 10 + 5 + i * fh, Graphics.TOP | Graphics.LEFT);
        }
        gfx.setColor(c);
    }

    /**
     * Maps a category type code to the matching item vector of the parent screen; codes outside
     * the switch give null. Code 20 is g.eventConditions, the list the crafting bench reads and
     * consumes from.
     */
    Vector getItemsByType(int type) {
        switch (type) {
            case 0:
                return g.itemsC;
            case 2:
                return g.dialogs;
            case 4:
                return g.buffList;
            case 6:
                return g.effectList;
            case 8:
                return g.buttons;
            case 10:
                return g.nameList;
            case 12:
                return g.spriteList;
            case 14:
                return g.reserveList;
            case 20:
                return g.eventConditions;
            case 50:
                return g.inventory;
        }
        return null;
    }

    /**
     * Draws the category icons for tj in 16-pixel cells across the given width, windowed like
     * paintItemList so categoryIndex stays visible. Parameter ty is the width and by is the top y.
     * Each cell shows frame 0 of charImage, with the category's icon frame from frameImage inset 3
     * pixels. The selected cell bobs while ch2 is 0, and side arrows mark hidden categories.
     */
    void paintItemIcons(Graphics gfx, int startCol, int ty, int by, int height) {
        // Example: width 180 gives 11 cells and 4 spare pixels, so every icon is shifted right by
        // 2 to centre the row.
        int iconCount = ty / 16;
        int width = ty % 16;
        int total = tj.length;
        int count = total > iconCount ? iconCount : total;
        int firstIndex = 0;
        int firstItem = 0;
        int lastItem;
        if (categoryIndex < iconCount) {
            firstItem = 0;
            lastItem = iconCount - 1;
            if (firstItem + iconCount < total) {
                lastItem = firstItem + iconCount;
            } else {
                lastItem = total;
            }
        } else {
            firstItem = categoryIndex - (iconCount - 1);
            firstIndex = iconCount - 1;
            if (firstItem + iconCount < total) {
                lastItem = firstItem + iconCount;
            } else {
                lastItem = total;
            }
        }
        for (int p = 0, i = firstItem; i < lastItem; i++, p += 1) {
            int icon = ActorUtil.getIconFrame(tj[i], g);
            // The selected icon lifts by 1 or 3 pixels, alternating every 4 frames.
            GameMidlet.drawTiled(gfx, g.charImage, startCol + p * 16 + width / 2, by + 3 - (ch2 == 0 ? categoryIndex == i ? g.frameCounter / 4 % 2 * 2 + 1 : 0 : 0),
                    16, 16, 0);
            GameMidlet.drawTiled(gfx, g.frameImage, startCol + p * 16 + 3 + width / 2, by + 6 - (ch2 == 0 ? categoryIndex == i ? g.frameCounter / 4 % 2 * 2 + 1 : 0 : 0),
                    10, 10, icon);
        }
        if (ch2 == 0) {
            if (firstItem > 0) {
                GameMidlet.drawTiled(gfx, g.imageLrArrow, 0 + g.frameCounter / 6 % 2 * 2, by + 3, 8, 14, 0);
            }
            if (lastItem < total) {
                GameMidlet.drawTiled(gfx, g.imageLrArrow, canvas.getWidth() - 8 - g.frameCounter / 6 % 2 * 2, by + 3, 8, 14, 1);
            }
        }
    }

    /**
     * Shows the coin count after the money icon near the bottom-left. The framed backing is drawn
     * only when frame is true, and paintStatus passes false.
     */
    void paintBottomBar(Graphics gfx, boolean frame) {
        if (frame) {
            int x = 10;
            int y = canvas.getHeight() - 15;
            int w = 60;
            int h = 15;
            g.drawFramedBox(gfx, x, y, w, h, 0, 0, 100, -1, -1, 255, 5, 2, false);
        }
        gfx.drawImage(g.imageMoney, 13, canvas.getHeight() - 12, Graphics.TOP | Graphics.LEFT);
        g.drawNumber(gfx, g.coins, 20, canvas.getHeight() - 12);
    }

    /**
     * Draws the tab bar across the top and returns its bottom edge, y 5 plus height 23 = 28, which
     * callers use to place their body. The highlight moves 23 pixels per tab, so tab 4 is 92
     * pixels right of tab 0.
     */
    int paintTopBar(Graphics gfx) {
        int w = g.canvas.getWidth();
        int h = 23;
        int x = canvas.getWidth() - w >> 1;
        int y = 5;
        g.drawFramedBox(gfx, x, y, w, h, 0, 0, 0, 100, 100, 100, 5, 2, true);
        gfx.drawImage(imgTxt, 0, 10, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(gfx, imgTimeA, x + 3 + index * 23, y - 5, 20, 77, 23, 27);
        return y + h;
    }

    /**
     * Status page. The first row holds the portrait, health over max, experience over next, and
     * level. The second row holds three stat values with change arrows, the third row three
     * element levels, and the bottom shows coins. Each helper returns the width it drew so x can
     * advance past it.
     */
    void paintStatus(Graphics gfx) {
        int c = gfx.getColor();
        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        // 画标题
        int x = 0;
        int y = paintTopBar(gfx);
        y += 3;
        int w = canvas.getWidth();
        int h = canvas.getHeight() - y + 3 - 3;
        g.drawFramedBox(gfx, x, y, w, h, 0, 0, 0, 150, 150, 150, 2, 2, false);
        x += 5;
        y += 5;
        // 画左上角头像
        GameMidlet.drawTiled(gfx, g.iconImage, x, y, 25, 29, 0 + 0);
        // 画生命值
        paintMoneyStat(gfx, x + 30, y, g.hero.health, g.hero.maxHealth);
        x += 30;
        // 画经验值
        int dx = paintStat(gfx, x, y + 15, g.hero.expAccum, g.hero.expToNextLevel);
        x += dx;
        // 画等级
        int dy = paintStatIcon(gfx, x, y + 15, g.hero.level, 0 + 12);
        x += dy;
        // The first row's running x is discarded, and the next row starts again at the 5-pixel
        // margin.
        x = 5;
        y += 35;
        // 画攻击力
        dx = paintStatIcon(gfx, x, y, g.hero.originX, 0 + 4);
        x += dx;
        // When originX and attack differ, one arrow is drawn: arrowImage when originX is larger,
        // imageDownArrow when it is smaller, alternating two frames every 3 ticks. The same test
        // follows for defense and agility.
        int dec = g.hero.originX - g.hero.attack;
        if (dec != 0) {
            if (dec > 0) {
                GameMidlet.drawTiled(gfx, g.arrowImage, x, y, 7, 9, g.frameCounter / 3 % 2);
            } else {
                GameMidlet.drawTiled(gfx, g.imageDownArrow, x, y, 7, 9, g.frameCounter / 3 % 2);
            }
            x += 3;
        }
        x += 5;
        // 画防御力
        dx = paintStatIcon(gfx, x, y, g.hero.originY, 0 + 2);
        x += dx;
        dec = g.hero.originY - g.hero.defense;
        if (dec != 0) {
            if (dec > 0) {
                GameMidlet.drawTiled(gfx, g.arrowImage, x, y, 7, 9, g.frameCounter / 3 % 2);
            } else {
                GameMidlet.drawTiled(gfx, g.imageDownArrow, x, y, 7, 9, g.frameCounter / 3 % 2);
            }
            x += 3;
        }
        x += 5;
        // 画速度
        dx = paintStatIcon(gfx, x, y, g.hero.speed2, 0 + 8);
        x += dx;
        dec = g.hero.speed2 - g.hero.agility;
        if (dec != 0) {
            if (dec > 0) {
                GameMidlet.drawTiled(gfx, g.arrowImage, x, y, 7, 9, g.frameCounter / 3 % 2);
            } else {
                GameMidlet.drawTiled(gfx, g.imageDownArrow, x, y, 7, 9, g.frameCounter / 3 % 2);
            }
            x += 3;
        }
        x = 5;
        y += 20;
        // 画属性点
        dx = paintStatIcon(gfx, x, y, g.hero.fireLevel, 0 + 1);
        x += dx;
        x += 5;
        dx = paintStatIcon(gfx, x, y, g.hero.iceLevel, 0 + 3);
        x += dx;
        x += 5;
        dx = paintStatIcon(gfx, x, y, g.hero.thunderLevel, 0 + 6);
        x += dx;
        // 画底部栏
        paintBottomBar(gfx, false);
    }

    /**
     * Draws expImage, value, tile 10 of digitsImage between the numbers, then value2. It returns
     * the total width: image width + 2 + both number widths + 6.
     */
    int paintStat(Graphics gfx, int x, int y, int value, int value2) {
        int w = 0;
        gfx.drawImage(expImage, x, y, Graphics.TOP | Graphics.LEFT);
        w += (expImage.getWidth() + 2);
        int w2 = g.drawNumber(gfx, value, x + w, y);
        w += w2;
        GameMidlet.drawTiled(gfx, g.digitsImage, x + w, y, 6, 9, 10);
        w += 6;
        w2 = g.drawNumber(gfx, value2, x + w, y);
        w += w2;
        return w;
    }

    /**
     * Routes a key to the handler for the current state; BAG, MAP and EQUIP share handleEquipKey.
     */
    void handleKey(int key) {
        switch (state) {
            case STATE_BAG:
                handleEquipKey(key);
                break;
            case STATE_MAP:
                handleEquipKey(key);
                break;
            case STATE_CRAFT:
                handleCraftKey(key);
                break;
            case STATE_EQUIP:
                handleEquipKey(key);
                break;
            case STATE_MENU:
                handleMenuKey(key);
                break;
            case STATE_STATUS:
                handleStatusKey(key);
                break;
        }
    }

    void saveGame() {
        String s2 = new StringBuffer().append(GameScreen.state).append("@").append(0).toString();
        g.messageLog.addElement(s2);
        SaveManager sm = new SaveManager(canvas);
        sm.save();
        sm = null;
        g.popState();
        g.queueMessage("存档完毕", null);
    }

    /**
     * Keys for the system menu. -7 goes back to the status tabs, the select keys act on tm[ch],
     * and -1/50 or -2/56 move ch with wrap-around. Save and quit take two steps: while
     * g.actionLocked is clear they only raise a confirmation, and they act only on a call where it
     * is set, clearing it first.
     */
    void handleMenuKey(int key) {
        switch (key) {
            case -7:
                returnToStatus();
                break;
            case -6:
            case -5:
            case 53:
                if (ch == 0) {
                    // 游戏存档
                    if (!g.actionLocked) {
                        g.showConfirm("是否确定存储，之前的数据将会被覆盖？");
                    } else {
                        g.actionLocked = false;
                        saveGame();
                    }
                } else if (ch == 1) {
                    // 游戏设置
                    MenuScreen.openOptions(GameScreen.state);
                } else if (ch == 2) {
                    // 世界地图
                    g.openDialogWithTimeout(null, g.battleState);
                } else if (ch == tm.length - 1) {
                    // 退出游戏
                    if (!g.actionLocked) {
                        g.showConfirm("是否确定退出游戏？");
                    } else {
                        g.actionLocked = false;
                        g.menuScreen.releaseResources();
                        g.menuScreen = null;
                        g.releaseResources();
                        System.gc();
                        // The menu screen and g's resources are released and collected before the
                        // canvas processes pending command 1 with lastState 73.
                        canvas.pendingCommand = 1;
                        canvas.lastState = 73;
                        canvas.processCommand();
                    }
                }
                break;
            case -1:
            case 50:
                ch--;
                if (ch < 0) {
                    ch = tm.length - 1;
                }
                break;
            case -2:
            case 56:
                ch++;
                if (ch >= tm.length) {
                    ch = 0;
                }
                break;
        }
    }

    /**
     * Cycles categoryIndex over tj with wrap-around; -7 returns to the status tabs.
     */
    void handleCraftSlotKey(int key) {
        switch (key) {
            case -7:
                returnToStatus();
                break;
            case -4:
            case 54:
                categoryIndex++;
                if (categoryIndex >= tj.length) {
                    categoryIndex = 0;
                }
                break;
            case -3:
            case 52:
                categoryIndex--;
                if (categoryIndex < 0) {
                    categoryIndex = tj.length - 1;
                }
                break;
        }
    }

    /**
     * Key handling for the crafting bench, branching on ch2. In mode 0 the side keys move
     * categoryIndex over the four slots. In mode 1 up/down move ch3 through the materials and
     * left/right scroll the description. In mode 2 up/down move actionCursor, and in mode 9 they
     * scroll the formula text. -7 backs out one mode at a time, and select advances 0 → 1 → 2 and
     * then runs the chosen action.
     */
    void handleCraftKey(int key) {
        switch (key) {
            case -7:
                if (ch2 == 0) {
                    returnToStatus();
                } else if (ch2 == 1) {
                    ch2 = 0;
                    ch3 = 0;
                    tl1 = null;
                } else if (ch2 == 2) {
                    ch2 = 1;
                } else if (ch2 == 9) {
                    tl1 = null;
                    ch2 = 2;
                }
                break;
            case -6:
            case -5:
            case 53:
                if (ch2 == 0) {
                    int typeID = tj[0];
                    Vector list = g.getItemList(typeID);
                    if (list == null || list.size() <= 0) {
                        break;
                    }
                    ch2 = 1;
                    // Opening the list jumps to the material in the highlighted slot if it is
                    // still in the list; otherwise it goes to row 0.
                    int idx = list.indexOf(units[categoryIndex]);
                    if (idx == -1) {
                        ch3 = 0;
                    } else {
                        ch3 = idx;
                    }
                } else if (ch2 == 1) {
                    int typeID = tj[0];
                    Vector list = g.getItemList(typeID);
                    ActorUtil unit = (ActorUtil) list.elementAt(ch3);
                    showCraftMenu(unit);
                    list = null;
                } else if (ch2 == 2) {
                    int typeID = tj[0];
                    Vector list = g.getItemList(typeID);
                    ActorUtil unit = (ActorUtil) list.elementAt(ch3);
                    onActionSelected(unit, actionCursor);
                    list = null;
                }
                break;
            case -4:
            case 54:
                // Wraps over 4, the number of craft slots, rather than over tj.length.
                if (ch2 == 0) {
                    categoryIndex++;
                    if (categoryIndex >= 4) {
                        categoryIndex = 0;
                    }
                } else if (ch2 == 1) {
                    tptr++;
                    if (tptr >= tl1.length) {
                        tptr = 0;
                    }
                }
                break;
            case -3:
            case 52:
                if (ch2 == 0) {
                    categoryIndex--;
                    if (categoryIndex < 0) {
                        categoryIndex = 3;
                    }
                } else if (ch2 == 1) {
                    tptr--;
                    if (tptr < 0) {
                        tptr = tl1.length - 1;
                    }
                }
                break;
            case -2:
            case 56:
                if (ch2 == 1) {
                    // Clearing tl1 makes the next paint wrap the newly selected item's
                    // description.
                    tl1 = null;
                    Vector list = g.getItemList(tj[0]);
                    if (list == null) {
                        return;
                    }
                    int size = list.size();
                    if (size <= 0) {
                        return;
                    }
                    ch3++;
                    if (ch3 >= size) {
                        ch3 = 0;
                    }
                    list = null;
                } else if (ch2 == 2) {
                    actionCursor++;
                    if (actionCursor >= tk.length) {
                        actionCursor = 0;
                    }
                } else if (ch2 == 9) {
                    tptr++;
                    if (tptr >= tl1.length) {
                        tptr = 0;
                    }
                }
                break;
            case -1:
            case 50:
                if (ch2 == 1) {
                    tl1 = null;
                    Vector list = g.getItemList(tj[0]);
                    if (list == null) {
                        return;
                    }
                    int size = list.size();
                    if (size <= 0) {
                        return;
                    }
                    ch3--;
                    if (ch3 < 0) {
                        ch3 = size - 1;
                    }
                    list = null;
                } else if (ch2 == 2) {
                    actionCursor--;
                    if (actionCursor < 0) {
                        actionCursor = tk.length - 1;
                    }
                } else if (ch2 == 9) {
                    tptr--;
                    if (tptr < 0) {
                        tptr = 0;
                    }
                }
                break;
        }
    }

    /**
     * Key handling for the list views, using the same mode scheme as handleCraftKey but without
     * mode 9. In mode 0 the side keys cycle categoryIndex over all of tj; in mode 1 they scroll
     * the description. Up/down move ch3 or actionCursor, and select opens the list at row 0, then
     * the item menu, then runs the action.
     */
    void handleEquipKey(int key) {
        switch (key) {
            case -7:
                if (ch2 == 0) {
                    returnToStatus();
                } else if (ch2 == 1) {
                    ch2 = 0;
                    ch3 = 0;
                    tl1 = null;
                } else if (ch2 == 2) {
                    ch2 = 1;
                }
                break;
            case -6:
            case -5:
            case 53:
                if (ch2 == 0) {
                    int typeID = tj[categoryIndex];
                    Vector list = g.getItemList(typeID);
                    // A missing or empty category cannot be entered, so mode 1 is only reached
                    // with at least one row in the list.
                    if (list == null || list.size() <= 0) {
                        break;
                    }
                    ch2 = 1;
                    ch3 = 0;
                } else if (ch2 == 1) {
                    int typeID = tj[categoryIndex];
                    Vector list = g.getItemList(typeID);
                    ActorUtil unit = (ActorUtil) list.elementAt(ch3);
                    showItemMenu(unit);
                    list = null;
                } else if (ch2 == 2) {
                    int typeID = tj[categoryIndex];
                    Vector list = g.getItemList(typeID);
                    ActorUtil unit = (ActorUtil) list.elementAt(ch3);
                    onActionSelected(unit, actionCursor);
                    list = null;
                }
                break;
            case -4:
            case 54:
                if (ch2 == 0) {
                    categoryIndex++;
                    if (categoryIndex >= tj.length) {
                        categoryIndex = 0;
                    }
                } else if (ch2 == 1) {
                    tptr++;
                    if (tptr >= tl1.length) {
                        tptr = 0;
                    }
                }
                break;
            case -3:
            case 52:
                if (ch2 == 0) {
                    categoryIndex--;
                    if (categoryIndex < 0) {
                        categoryIndex = tj.length - 1;
                    }
                } else if (ch2 == 1) {
                    tptr--;
                    if (tptr < 0) {
                        tptr = tl1.length - 1;
                    }
                }
                break;
            case -2:
            case 56:
                if (ch2 == 1) {
                    tl1 = null;
                    Vector list = g.getItemList(tj[categoryIndex]);
                    if (list == null) {
                        return;
                    }
                    int size = list.size();
                    if (size <= 0) {
                        return;
                    }
                    ch3++;
                    if (ch3 >= size) {
                        ch3 = 0;
                    }
                    list = null;
                } else if (ch2 == 2) {
                    actionCursor++;
                    if (actionCursor >= tk.length) {
                        actionCursor = 0;
                    }
                }
                break;
            case -1:
            case 50:
                if (ch2 == 1) {
                    tl1 = null;
                    Vector list = g.getItemList(tj[categoryIndex]);
                    if (list == null) {
                        return;
                    }
                    int size = list.size();
                    if (size <= 0) {
                        return;
                    }
                    ch3--;
                    if (ch3 < 0) {
                        ch3 = size - 1;
                    }
                    list = null;
                } else if (ch2 == 2) {
                    actionCursor--;
                    if (actionCursor < 0) {
                        actionCursor = tk.length - 1;
                    }
                }
                break;
        }
    }

    /**
     * Puts unit into the hero slot chosen by its category (2, 4, 6, 8, 10 or 12), replacing
     * whatever was there, then recalculates stats. A unit whose row is zero or less is refused
     * with a message. Other categories change no slot but still trigger recalcStats.
     */
    static void equipItem(ActorUtil unit, MagicPlayer player, GameScreen g) {
        if (unit.row <= 0) {
            g.queueText(new StringBuffer().append(ActorUtil.getName(unit.col, g)).append(" 已经损坏，无法继续装备").toString());
            return;
        }
        int typeID = ActorUtil.getCategory(unit.col, g);
        switch (typeID) {
            case 2:
                player.itemSlot1 = unit;
                break;
            case 4:
                player.itemSlot2 = unit;
                break;
            case 6:
                player.itemSlot6 = unit;
                break;
            case 8:
                player.itemSlot5 = unit;
                break;
            case 10:
                player.itemSlot4 = unit;
                break;
            case 12:
                player.itemSlot3 = unit;
                break;
        }
        // 重新计算玩家属性
        player.recalcStats();
    }

    /**
     * Clears the slot for the unit's category only if that slot holds this exact unit, so
     * unequipping an item that isn't worn leaves the worn one alone. Stats are recalculated either
     * way.
     */
    static void unequipItem(ActorUtil unit, MagicPlayer player, GameScreen g) {
        int typeID = ActorUtil.getCategory(unit.col, g);
        switch (typeID) {
            case 2:
                if (player.itemSlot1 == unit) {
                    player.itemSlot1 = null;
                }
                break;
            case 4:
                if (player.itemSlot2 == unit) {
                    player.itemSlot2 = null;
                }
                break;
            case 6:
                if (player.itemSlot6 == unit) {
                    player.itemSlot6 = null;
                }
                break;
            case 8:
                if (player.itemSlot5 == unit) {
                    player.itemSlot5 = null;
                }
                break;
            case 10:
                if (player.itemSlot4 == unit) {
                    player.itemSlot4 = null;
                }
                break;
            case 12:
                if (player.itemSlot3 == unit) {
                    player.itemSlot3 = null;
                }
                break;
        }
        player.recalcStats();
    }

    /**
     * Runs the tk label picked in the action menu. Equip, unequip, use and discard take two steps:
     * the first call only shows the question, and the work runs on a call where g.actionLocked is
     * set, which is cleared first. Afterwards focus returns to the list (ch2 = 1), except for
     * discard, where removeItem chooses the mode.
     */
    void onActionSelected(ActorUtil unit, int actionIndex) {
        String action = tk[actionIndex];
        if (action.equals("装备")) {
            if (!g.actionLocked) {
                String msg = new StringBuffer().append("是否确定装备 ").append(ActorUtil.getName(unit.col, g)).append(" ?").toString();
                g.showConfirm(msg);
            } else {
                g.actionLocked = false;
                equipItem(unit, g.hero, g);
                ch2 = 1;
            }
        } else if (action.equals("卸下")) {
            if (!g.actionLocked) {
                String msg = new StringBuffer().append("是否确定卸下 ").append(ActorUtil.getName(unit.col, g)).append(" ?").toString();
                g.showConfirm(msg);
            } else {
                g.actionLocked = false;
                unequipItem(unit, g.hero, g);
                ch2 = 1;
            }
        } else if (action.equals("使用")) {
            if (!g.actionLocked) {
                String msg = new StringBuffer().append("是否确定使用 ").append(ActorUtil.getName(unit.col, g)).append(" ?").toString();
                g.showConfirm(msg);
            } else {
                g.actionLocked = false;
                ch2 = 1;
                ActorUtil.useItem(unit, g);
            }
        } else if (action.equals("丢弃")) {
            if (!g.actionLocked) {
                String msg = new StringBuffer().append("是否确定丢弃 ").append(ActorUtil.getName(unit.col, g)).append(" ?").toString();
                g.showConfirm(msg);
            } else {
                g.actionLocked = false;
                discardItem(unit, g.hero);
            }
        } else if (action.equals("取消")) {
            ch2 = 1;
        } else if (action.equals("开始合成")) {
            // Crafting requires the slot ids to match a recipe. The result unit is created before
            // the materials are removed from g.eventConditions and the slots emptied. The
            // materials are used up whether or not the roll succeeds.
            int result = findCraftResult(units);
            if (result != -1) {
                ch2 = 1;
                ActorUtil resultObj = g.createUnit(result);
                for (int i = 0; i < units.length; i++) {
                    if (units[i] != null) {
                        g.eventConditions.removeElement(units[i]);
                        units[i] = null;
                    }
                }
                // Success needs nextRandom to return 0. Its bound is 2 when flag 2 is set and 4
                // otherwise, the case initCraft warns about. Only on success is the result added
                // to the item list of its category.
                int successCount = 2;
                if (!g.hasFlag(2, true, true)) {
                    successCount = 4;
                }
                int r = GameMidlet.nextRandom(GameScreen.random, successCount);
                if (r != 0) {
                    g.queueMessage("合成失败了", null);
                } else {
                    g.queueMessage(new StringBuffer().append("合成了 ").append(ActorUtil.getName(resultObj.col, g)).toString(), null);
                    g.getItemList(ActorUtil.getCategory(resultObj.col, g)).addElement(resultObj);
                }
                // With no materials left the list cannot be entered, so focus falls back to mode
                // 0; otherwise the cursor restarts at row 0 with a fresh description.
                if (g.eventConditions.size() == 0) {
                    ch2 = 0;
                } else {
                    ch3 = 0;
                    tl1 = null;
                }
            } else {
                ch2 = 1;
                g.queueMessage("材料不对,不能合成！", null);
            }
        } else if (action.equals("合成公式")) {
            showCraftFormula();
            ch2 = 9;
        } else if (action.equals("取消选中")) {
            removeFromCraft(unit);
            ch2 = 1;
        } else if (action.equals("合成选中")) {
            addToCraft(unit);
            ch2 = 1;
        }
    }

    /**
     * Converts the slots to item ids, using −1 for empty, and asks ActorUtil.findRecipe;
     * onActionSelected treats −1 as no recipe. Example: slots {a, null, b, null} become {a.col,
     * −1, b.col, −1}.
     */
    int findCraftResult(ActorUtil[] units) {
        int[] ids = new int[units.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = -1;
            if (units[i] != null) {
                ids[i] = units[i].col;
            }
        }
        int r = ActorUtil.findRecipe(ids, g);
        return r;
    }

    /**
     * Empties the first slot holding this exact unit; the other slots keep their positions.
     */
    void removeFromCraft(ActorUtil unit) {
        for (int i = 0; i < units.length; i++) {
            if (units[i] == unit) {
                units[i] = null;
                return;
            }
        }
    }

    /**
     * Places unit in the lowest empty slot; when all four are full nothing changes, which is why
     * showCraftMenu offers 合成选中 only while hasEmptyCraftSlot holds.
     */
    void addToCraft(ActorUtil unit) {
        for (int i = 0; i < units.length; i++) {
            if (units[i] == null) {
                units[i] = unit;
                return;
            }
        }
    }

    boolean hasEmptyCraftSlot() {
        for (int i = 0; i < units.length; i++) {
            if (units[i] == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least two slots are filled, the condition for offering 开始合成.
     */
    boolean canCombine() {
        int count = 0;
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                count++;
            }
        }
        if (count > 1) {
            return true;
        }
        return false;
    }

    /**
     * Removes unit from its category's vector and resets the list focus. An emptied list sends
     * focus back to the category row at index 0. Otherwise ch3 steps back one, floored at 0, and
     * the description is rebuilt; removing at row 3 leaves the cursor on row 2.
     */
    void removeItem(ActorUtil unit, MagicPlayer player) {
        int typeID = ActorUtil.getCategory(unit.col, g);
        Vector list = g.getItemList(typeID);
        list.removeElement(unit);
        if (list.size() == 0) {
            ch2 = 0;
            ch3 = 0;
            tl1 = null;
        } else {
            ch3--;
            if (ch3 < 0) {
                ch3 = 0;
            }
            ch2 = 1;
            tl1 = null;
        }
    }

    /**
     * Unequips before removing, so no hero slot keeps pointing at a unit that is no longer in any
     * list.
     */
    void discardItem(ActorUtil unit, MagicPlayer player) {
        unequipItem(unit, player, g);
        removeItem(unit, player);
        g.queueMessage("已经丢弃!", null);
    }

    /**
     * Reference check against the four slots; it drives both the check mark in paintItemList and
     * the choice between 取消选中 and 合成选中.
     */
    boolean isInCraft(ActorUtil unit) {
        for (int j = 0; j < units.length; j++) {
            if (units[j] == unit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one text of all recipes for the formula view and wraps it into tl1. Each recipe row
     * is read at five entries: index 0 is the first ingredient, 1 to 3 are joined with +, index 4
     * follows =, and −1 entries are skipped. A row {a, b, −1, −1, c} becomes "(1):A+B=C" followed
     * by "& &" before the next recipe.
     */
    void showCraftFormula() {
        int[][] recipes = ActorUtil.getCraftFormulas(g);
        String allDesc = "";
        for (int i = 0; i < recipes.length; i++) {
            String msg = new StringBuffer().append(allDesc).append("(").append(i + 1).append("):").toString();
            for (int j = 0; j < 5; j++) {
                if (recipes[i][j] != -1) {
                    if (j == 0) {
                        msg = new StringBuffer().append(msg).append(ActorUtil.getName(recipes[i][j], g)).toString();
                    } else if (j < 4) {
                        msg = new StringBuffer().append(msg).append("+").append(ActorUtil.getName(recipes[i][j], g)).toString();
                    } else if (j == 4) {
                        msg = new StringBuffer().append(msg).append("=").append(ActorUtil.getName(recipes[i][j], g)).toString();
                    }
                }
            }
            allDesc = new StringBuffer().append(msg).append("& &").toString();
        }
        tl1 = GameScreen.wrapText(allDesc, canvas.getWidth() - 10);
        tptr = 0;
        allDesc = null;
    }

    /**
     * Builds the craft action labels in mode 2, with the cursor on the first. With two slots
     * filled, unit not yet placed and a slot free, tk is 开始合成, 合成选中, 合成公式, 取消. 合成公式 and 取消 are
     * always present.
     */
    void showCraftMenu(ActorUtil unit) {
        ch2 = 2;
        actionCursor = 0;
        Vector vec = new Vector();
        if (canCombine()) {
            vec.addElement("开始合成");
        }
        if (isInCraft(unit)) {
            vec.addElement("取消选中");
        } else if (hasEmptyCraftSlot()) {
            vec.addElement("合成选中");
        }
        vec.addElement("合成公式");
        vec.addElement("取消");
        // copyInto needs the array sized to the vector first.
        tk = new String[vec.size()];
        vec.copyInto(tk);
        vec.removeAllElements();
        vec = null;
    }

    /**
     * Item action labels: 卸下 or 装备 for equippable items depending on isEquipped, 使用 for usable
     * ones, then always 丢弃 and 取消.
     */
    void showItemMenu(ActorUtil unit) {
        ch2 = 2;
        actionCursor = 0;
        Vector vec = new Vector();
        if (ActorUtil.isEquippable(unit.col, g)) {
            if (isEquipped(unit, g.hero)) {
                vec.addElement("卸下");
            } else {
                vec.addElement("装备");
            }
        }
        if (ActorUtil.isUsable(unit.col, g)) {
            vec.addElement("使用");
        }
        vec.addElement("丢弃");
        vec.addElement("取消");
        tk = new String[vec.size()];
        vec.copyInto(tk);
        vec.removeAllElements();
        vec = null;
    }

    /**
     * Back to the status tabs with the first tab selected; 5 is STATE_STATUS.
     */
    void returnToStatus() {
        index = 0;
        state = 5;
    }

    /**
     * Opens the EQUIP-state list showing only type 14, resetting every cursor.
     */
    void initEquip() {
        ch = 0;
        categoryIndex = 0;
        ch2 = 0;
        ch3 = 0;
        actionCursor = 0;
        tj = new int[1];
        tj[0] = 14;
        state = 3;
    }

    /**
     * Opens a two-category list with types 0 and 20 in state 1 (STATE_MAP); ch3 and actionCursor
     * keep their earlier values.
     */
    void initBag() {
        ch = 0;
        categoryIndex = 0;
        ch2 = 0;
        tj = new int[2];
        tj[0] = 0;
        tj[1] = 20;
        state = 1;
    }

    /**
     * Empties all four slots, limits the bench to type 20 and enters STATE_CRAFT at mode 0.
     * Without flag 2 it queues the lower-success-rate notice.
     */
    void initCraft() {
        for (int i = 0; i < units.length; i++) {
            units[i] = null;
        }
        tj = new int[1];
        tj[0] = 20;
        ch = 0;
        categoryIndex = 0;
        ch2 = 0;
        ch3 = 0;
        actionCursor = 0;
        state = 2;
        if (!g.hasFlag(2, true, true)) {
            g.queueMessage("目前还没有完全掌握合成技能，成功率会偏低", null);
        }
    }

    /**
     * Opens the six equippable categories in STATE_BAG; the tj order 2, 4, 6, 8, 12, 10 is both
     * the icon order and the side-key cycling order.
     */
    void initAllBag() {
        ch = 0;
        categoryIndex = 0;
        ch2 = 0;
        ch3 = 0;
        actionCursor = 0;
        tj = new int[6];
        tj[0] = 2;
        tj[1] = 4;
        tj[2] = 6;
        tj[3] = 8;
        tj[4] = 12;
        tj[5] = 10;
        state = 0;
    }

    /**
     * Opens the system menu with ch on its first entry.
     */
    void showMenu() {
        ch = 0;
        state = 4;
    }

    /**
     * On the status tabs, -7 leaves via g.leaveMinigame and the side keys wrap index over 0..4.
     * Select opens the view for index: 0 all equipment, 1 the two-category bag, 2 crafting, 3 the
     * type-14 list, 4 the system menu.
     */
    void handleStatusKey(int key) {
        switch (key) {
            case -7:
                g.leaveMinigame();
                break;
            case -6:
            case -5:
            case 53:
                switch (index) {
                    case 0:
                        initAllBag();
                        break;
                    case 1:
                        initBag();
                        break;
                    case 2:
                        initCraft();
                        break;
                    case 3:
                        initEquip();
                        break;
                    case 4:
                        showMenu();
                        break;
                    case 5:
                        returnToStatus();
                        break;
                }
                break;
            case -4:
            case 54:
                index++;
                if (index > 4) {
                    index = 0;
                }
                break;
            case -3:
            case 52:
                index--;
                if (index < 0) {
                    index = 4;
                }
                break;
        }
    }

    /**
     * Drops references to images, labels, categories, craft slots and cached text, then requests
     * garbage collection; the painters read these fields, so the screen is not to be painted
     * afterwards.
     */
    void releaseResources() {
        imgTxt = null;
        imgTimeA = null;
        expImage = null;
        tm = null;
        tj = null;
        units = null;
        tl1 = null;
        // letterImage is not cleared here, so it stays referenced until this screen is dropped.
        System.gc();
    }

    /**
     * Per-tick hook; only the status state does work here, through refresh.
     */
    void tick() {
        switch (state) {
            case STATE_STATUS:
                refresh();
                break;
        }
    }

    void refresh() {
    }

    /**
     * Draws label tile 0, then value and value2 with tile 10 of digitsImage between them. The
     * numbers sit 2 pixels lower to line up with the 13-pixel label. It returns 30 plus both
     * number widths plus 6; paintStatus uses it for health.
     */
    int paintMoneyStat(Graphics gfx, int x, int y, int value, int value2) {
        int w = 0;
        GameMidlet.drawTiled(gfx, letterImage, x, y, 26, 13, 0);
        w += 30;
        int w2 = g.drawNumber(gfx, value, x + w, y + 2);
        w += w2;
        GameMidlet.drawTiled(gfx, g.digitsImage, x + w, y + 1, 6, 9, 10);
        w += 6;
        w2 = g.drawNumber(gfx, value2, x + w, y + 2);
        w += w2;
        return w;
    }

    /**
     * Draws a label tile and then one number. The index parameter hides the tab field and only
     * picks the letterImage tile. It returns 30 plus the number's width, so callers add their own
     * gap.
     */
    int paintStatIcon(Graphics gfx, int x, int y, int value, int index) {
        int w = 0;
        GameMidlet.drawTiled(gfx, letterImage, x, y, 26, 13, index);
        w += 30;
        int w2 = g.drawNumber(gfx, value, x + w, y + 2);
        w += w2;
        return w;
    }
}
