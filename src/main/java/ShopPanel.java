import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ShopPanel {
    GameScreen game;
    GameCanvas screen;
    /**
     * Cursor of the main menu, kept in 0..3 by handleMenuKey's wrap-around; each init method also
     * resets it to 0.
     */
    int tabIndex = 0;
    /**
     * Shop kind passed in at construction; only 74, 75 and 76 pick a buy label and a buy list, so
     * any other value leaves the first menu entry blank and choosing it does nothing.
     */
    int category = 0;
    /**
     * Category ids shown as the icon strip; null until an init method runs, so the list draw and
     * key methods must not run before one.
     */
    int[] itemIds = null;
    /**
     * Selected index into itemIds, wrapped at both ends in mode 0.
     */
    int itemIndex;
    /**
     * 0 while choosing a category, 1 while choosing a row in it; processKey also steps from 2 back
     * to 1 on the back key.
     */
    int mode;
    /**
     * Selected row within the current category: an index into buildFrameIds in the buy states, or
     * into the owned item Vector on the sell page.
     */
    int subIndex;
    int scrollOffset;
    /**
     * One of the five constants below; drawCurrentState and dispatchKey both switch on it, so the
     * two must stay in step.
     */
    int state;
    final int stateMenu = 0;
    final int stateBuyList = 1;
    final int stateSellList = 2;
    final int stateItemInfo = 3;
    final int stateDetail = 4;
    /**
     * Selected description wrapped to the page width; null means it must be rebuilt on the next
     * draw, which also resets lineIndex to 0.
     */
    String[] pageLines = null;
    /**
     * First description line shown in the one-line bottom bar, wrapped by left and right in mode
     * 1.
     */
    int lineIndex = 0;

    /**
     * Starts on the main menu with the first entry selected; itemIds stays null until a menu
     * choice calls an init method.
     */
    public ShopPanel(GameScreen gameScreen1, GameCanvas gameCanvas1, int categoryId) {
        this.game = gameScreen1;
        this.screen = gameCanvas1;
        this.category = categoryId;
        this.state = 0;
        this.tabIndex = 0;
    }

    /**
     * Prepares the sell page with all nine categories and every cursor reset, in state 4 so
     * processKey and drawItemPage take over; the order of ids here is the left-to-right order of
     * the icon strip.
     */
    void initAllTab() {
        tabIndex = 0;
        itemIndex = 0;
        mode = 0;
        subIndex = 0;
        scrollOffset = 0;
        itemIds = new int[9];
        itemIds[0] = 2;
        itemIds[1] = 4;
        itemIds[2] = 6;
        itemIds[3] = 8;
        itemIds[4] = 12;
        itemIds[5] = 10;
        itemIds[6] = 0;
        itemIds[7] = 20;
        itemIds[8] = 14;
        state = stateDetail;
    }

    /**
     * Prepares the equipment buy list: the six ids labelled staff, robe, hat, shoes, ring and
     * necklace in drawItemDetail, in state 1.
     */
    void initEquipTab() {
        tabIndex = 0;
        itemIndex = 0;
        mode = 0;
        subIndex = 0;
        scrollOffset = 0;
        itemIds = new int[6];
        itemIds[0] = 2;
        itemIds[1] = 4;
        itemIds[2] = 6;
        itemIds[3] = 8;
        itemIds[4] = 12;
        itemIds[5] = 10;
        state = stateBuyList;
    }

    /**
     * Prepares the buy list for consumables and materials (ids 0 and 20), in state 2.
     */
    void initPropsTab() {
        tabIndex = 0;
        itemIndex = 0;
        mode = 0;
        subIndex = 0;
        scrollOffset = 0;
        itemIds = new int[2];
        itemIds[0] = 0;
        itemIds[1] = 20;
        state = stateSellList;
    }

    /**
     * Prepares the scroll buy list with the single id 14, in state 3, where the list counts
     * 24-pixel rows when deciding how many fit.
     */
    void initScrollTab() {
        tabIndex = 0;
        itemIndex = 0;
        mode = 0;
        subIndex = 0;
        scrollOffset = 0;
        itemIds = new int[1];
        itemIds[0] = 14;
        state = stateItemInfo;
    }

    /**
     * Draws the money icon with the current coin count 7 pixels to its right, at any given
     * position.
     */
    void drawGoldIcon(Graphics g, int goldX, int goldY) {
        g.drawImage(game.imageMoney, goldX, goldY, 0);
        game.drawNumber(g, game.coins, goldX + 7, goldY);
    }

    /**
     * Draws a 60 by 15 framed box at the top-left corner holding the money icon and game.coins;
     * each state's draw method starts with it.
     */
    void drawTitleBar(Graphics g) {
        GameScreen.drawFramedBox(g, 0, 0, 60, 15, 0, 0, 100, -1, -1, 255, 5, 2, false);
        g.drawImage(game.imageMoney, 3, 3, 0);
        game.drawNumber(g, game.coins, 10, 3);
    }

    void drawMainMenu(Graphics g) {
        game.drawBackground(g);
        drawTitleBar(g);
        // the menu is twice as wide as a four-character label
        int containerWidth = GameCanvas.font.stringWidth("修理装备") * 2;
        int optionHeight = GameCanvas.font.getHeight();
        // The first entry is filled in below from category; the other three have fixed positions
        // that handleMenuKey relies on: 1 sells, 2 exits, 3 has no action when chosen.
        String[] options = {"", "卖出物品", "退出商店", "超级商店"};
        switch (category) {
            case 74:
                options[0] = "购买道具";
                break;
            case 75:
                options[0] = "购买装备";
                break;
            case 76:
                options[0] = "购买卷轴";
        }
        // Height fits the four rows plus 10 pixels of padding; the shifts below centre the box
        // because - binds tighter than >>, so a 176-wide screen and a 96-wide box give x = (176 -
        // 96) >> 1 = 40.
        int containerHeight = options.length * optionHeight + 10;
        int containerX = GameScreen.canvas.getWidth() - containerWidth >> 1;
        int containerY = GameScreen.canvas.getHeight() - containerHeight >> 1;
        drawMenuList(g, options, containerX, containerY, containerWidth, containerHeight, tabIndex);
        game.drawScrollArrows(g, true, true);
    }

    /**
     * Draws the framed list with text 30 pixels in and rows one font height apart, then the cursor
     * beside the selected row, and restores the caller's colour at the end.
     */
    void drawMenuList(Graphics g, String[] options, int startX, int startY, int containerWidth, int containerHeight, int selectedIndex) {
        GameScreen.drawFramedBox(g, startX, startY, containerWidth, containerHeight, 0, 0, 100, -1, -1, 255, 5, 3, true);
        int originalColor = g.getColor();
        g.setColor(255, 255, 255);
        int optionHeight = GameCanvas.font.getHeight();
        for (int i = 0; i < options.length; ++i) {
            g.drawString(options[i], startX + 30, startY + 5 + i * optionHeight, 0);
        }
        // frameCounter / 6 % 2 * 2 alternates between 0 and 2 every six frames, so the cursor
        // nudges sideways.
        g.drawImage(game.cursorImage2, startX + 5 + GameScreen.frameCounter / 6 % 2 * 2, startY + 5 + selectedIndex * optionHeight, 0);
        g.setColor(originalColor);
    }

    /**
     * Moves the menu cursor with -1 or 50 and -2 or 56, wrapping between 0 and 3, leaves the shop
     * on -7, and on -5, -6 or 53 acts on the selected entry.
     */
    void handleMenuKey(int menuEvent) {
        switch (menuEvent) {
            case -7: {
                exitShop();
                break;
            }
            case -1:
            case 50: {
                // Stepping back from 0 wraps to 3, and stepping past 3 below wraps to 0.
                --tabIndex;
                if (tabIndex >= 0) break;
                tabIndex = 3;
                break;
            }
            case -2:
            case 56: {
                ++tabIndex;
                if (tabIndex <= 3) break;
                tabIndex = 0;
                break;
            }
            case -5:
            case -6:
            case 53: {
                switch (tabIndex) {
                    case 0: {
                        // Buy entry: category decides which list to open; other values leave the
                        // state unchanged.
                        switch (category) {
                            case 74: {
                                initPropsTab();
                                break;
                            }
                            case 75: {
                                initEquipTab();
                                break;
                            }
                            case 76: {
                                initScrollTab();
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        initAllTab();
                        break;
                    }
                    case 2: {
                        exitShop();
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Keys for the three buy states. In mode 0, -3/-4 (or 52/54) move through itemIds and confirm
     * enters mode 1; in mode 1, -1/-2 (or 50/56) move subIndex through the category's buyable ids,
     * -3/-4 scroll the description lines, and confirm starts or completes a purchase. Back steps
     * mode 1 to 0 and mode 0 to the main menu.
     */
    void handleListKey(int listEvent) {
        switch (listEvent) {
            case -7: {
                if (mode == 0) {
                    // Returns to the main menu with its cursor on the first entry; itemIds and the
                    // list cursors keep their values until the next init.
                    state = 0;
                    tabIndex = 0;
                    break;
                }
                if (mode != 1) break;
                mode = 0;
                subIndex = 0;
                // Clearing pageLines makes the next draw rewrap the description.
                pageLines = null;
                break;
            }
            case 53:
            case -5:
            case -6: {
                if (mode == 0) {
                    // Entering mode 1 selects the first buyable row.
                    mode = 1;
                    subIndex = 0;
                    break;
                }
                if (mode != 1) break;
                int[] ids = ActorUtil.buildFrameIds(itemIds[itemIndex]);
                // A null list from buildFrameIds makes confirm do nothing.
                if (ids == null) {
                    break;
                }
                int sid = ids[subIndex];
                // Two-step buy: a press that finds actionLocked false only asks for confirmation;
                // a press that finds it true clears it and carries out the purchase, so the next
                // purchase asks again.
                if (!game.actionLocked) {
                    game.showConfirm("是否确定购买 " + ActorUtil.getName(sid, game) + " ? 价格 " + ActorUtil.getPrice(sid, game) + " 金币!");
                    break;
                }
                game.actionLocked = false;
                int price = ActorUtil.getPrice(sid, game);
                // With 30 coins and a 50-coin item the difference is -20, so the coin exchange
                // offer opens and nothing is bought.
                if (game.coins - price < 0L) {
                    ShopActions.offerCoinExchange(game);
                    break;
                }
                game.coins -= price;
                // The bought unit goes into the owned list for its category, the same lists the
                // sell page reads.
                ActorUtil item = game.createUnit(sid);
                game.getItemList(ActorUtil.getCategory(sid, game)).addElement(item);
                game.showMessageBox("购买成功！", (Dialog) null);
                break;
            }
            case 52:
            case -3: {
                if (mode == 0) {
                    --itemIndex;
                    if (itemIndex >= 0) break;
                    itemIndex = itemIds.length - 1;
                    break;
                }
                if (mode != 1) break;
                // Left and right scroll the description one line, wrapping from the first line to
                // the last and back; pageLines must already have been built by a draw.
                --lineIndex;
                if (lineIndex >= 0) break;
                lineIndex = pageLines.length - 1;
                break;
            }
            case 54:
            case -4: {
                if (mode == 0) {
                    ++itemIndex;
                    if (itemIndex <= itemIds.length - 1) break;
                    itemIndex = 0;
                    break;
                }
                if (mode != 1) break;
                ++lineIndex;
                if (lineIndex <= pageLines.length - 1) break;
                lineIndex = 0;
                break;
            }
            case 50:
            case -1: {
                if (mode != 1) break;
                // Changing the row clears pageLines so the next draw shows the new row's
                // description.
                pageLines = null;
                int[] ids = ActorUtil.buildFrameIds(itemIds[itemIndex]);
                if (ids == null) {
                    break;
                }
                --subIndex;
                if (subIndex >= 0) break;
                // Stepping back from row 0 wraps to the last buyable id.
                subIndex = ids.length - 1;
                break;
            }
            case 56:
            case -2: {
                if (mode != 1) break;
                pageLines = null;
                int[] ids = ActorUtil.buildFrameIds(itemIds[itemIndex]);
                if (ids == null) {
                    break;
                }
                ++subIndex;
                if (subIndex <= ids.length - 1) break;
                subIndex = 0;
                break;
            }
        }
    }

    /**
     * Prices a record for selling: any record whose col is 200 or more sells for a flat 50;
     * otherwise half the base price is split over the stack size and scaled by the quantity held,
     * with a floor of 10.
     */
    int getSellPrice(ActorUtil item) {
        if (item.col >= 200) {
            return 50;
        }
        int itemId = item.col;
        int qty = item.row;
        int basePrice = ActorUtil.getPrice(itemId, game);
        int stackMax = ActorUtil.getSize(itemId, game);
        // All integer division: base 120, size 10, quantity 3 gives 120 / 2 / 10 * 3 = 18, while
        // base 30 gives 15 / 10 * 3 = 3, raised to 10 below; getSize must not be 0 here or the
        // division throws.
        int sellPrice = basePrice / 2 / stackMax * qty;
        if (sellPrice < 10) {
            sellPrice = 10;
        }
        return sellPrice;
    }

    /**
     * Routes a key to the handler for the current state: the menu, the shared buy handler for
     * states 1 to 3, or the sell handler for state 4; any other state ignores the key.
     */
    void dispatchKey(int keyCode) {
        switch (state) {
            case stateMenu: {
                handleMenuKey(keyCode);
                break;
            }
            case stateBuyList: {
                handleListKey(keyCode);
                break;
            }
            case stateSellList: {
                handleListKey(keyCode);
                break;
            }
            case stateItemInfo: {
                handleListKey(keyCode);
                break;
            }
            case stateDetail: {
                processKey(keyCode);
            }
        }
    }

    /**
     * Returns control to the game either by popping its state, when no currentScreen is set, or by
     * releasing that screen and advancing the queue; clearing game.shopPanel then drops the game's
     * reference to this panel.
     */
    void exitShop() {
        if (game.currentScreen == null) {
            game.popState();
        } else {
            game.releaseScreen(game.currentScreen);
            game.advanceQueue();
        }
        game.shopPanel = null;
    }

    /**
     * The three buy states draw the same page; drawItemDetail reads state itself only to pick the
     * row height.
     */
    void drawBuyDetail(Graphics g) {
        drawItemDetail(g);
    }

    void drawSellDetail(Graphics g) {
        drawItemDetail(g);
    }

    void drawConfirmDetail(Graphics g) {
        drawItemDetail(g);
    }

    /**
     * Draws the sell page over a black screen: title bar, category icon strip, a one-line bottom
     * bar, and a grid listing the player's owned items of the selected category. The bottom bar
     * shows a sell label for the category in mode 0 and the selected item's description in mode 1.
     */
    void drawItemPage(Graphics g) {
        int offsetX = 0;
        int pageWidth = screen.getWidth();
        int savedColor = g.getColor();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        int itemHeight = 20;
        drawTitleBar(g);
        int startY = 15;
        // The icon strip is 20 pixels tall directly under the 15-pixel title bar, after which
        // startY moves to 37 for the grid.
        GameScreen.drawFramedBox(g, offsetX, startY, screen.getWidth(), itemHeight, 0, 0, 0, 200, 200, 200, 5, 2, true);
        drawCategoryIcons(g, offsetX, pageWidth, startY, itemHeight);
        startY += itemHeight + 2;
        int detailHeight = GameCanvas.font.getHeight();
        // The bottom bar is exactly one font line tall, e.g. 192 to 208 on a 208-high screen with
        // a 16-pixel font.
        GameScreen.drawFramedBox(g, offsetX, screen.getHeight() - detailHeight, pageWidth, detailHeight, 0, 0, 0, 150, 150, 150, 5, 2, false);
        g.setColor(255, 255, 255);
        if (mode == 0) {
            String itemName = "";
            // An id with no case here leaves the label empty.
            switch (itemIds[itemIndex]) {
                case 0: {
                    itemName = "卖 消耗品";
                    break;
                }
                case 2: {
                    itemName = "卖 杖";
                    break;
                }
                case 4: {
                    itemName = "卖 袍";
                    break;
                }
                case 8: {
                    itemName = "卖 鞋子";
                    break;
                }
                case 6: {
                    itemName = "卖 帽子";
                    break;
                }
                case 10: {
                    itemName = "卖 项链";
                    break;
                }
                case 12: {
                    itemName = "卖 戒指";
                    break;
                }
                case 14: {
                    itemName = "卖 卷轴";
                    break;
                }
                case 20: {
                    itemName = "卖 材料";
                }
            }
            // Centred horizontally; with the bar one font line tall the vertical term
            // (detailHeight - fontHeight) >> 1 is 0, so the text sits at the bar's top.
            int nameX = screen.getWidth() - GameCanvas.font.stringWidth(itemName) >> 1;
            int nameY = screen.getHeight() - GameCanvas.font.getHeight() - (detailHeight - GameCanvas.font.getHeight() >> 1);
            g.drawString(itemName, nameX, nameY, 0);
        } else {
            if (pageLines == null) {
                // the description is the owned item's, in the player's list of the selected category
                String liveText = ActorUtil.getLabel(((ActorUtil) game.getItemList(itemIds[itemIndex]).elementAt(subIndex)).col, game);
                // Wrapped 10 pixels narrower than the page, and lineIndex restarts at 0 so a new
                // description always opens at its first line.
                pageLines = GameScreen.wrapText(liveText, pageWidth - 10);
                lineIndex = 0;
            }
            int lineHeight = GameCanvas.font.getHeight();
            // Left and right arrows appear only when there are earlier or later lines to scroll
            // to.
            if (lineIndex > 0) {
                GameMidlet.drawTiled(g, GameScreen.imageLrArrow, offsetX - 5 + GameScreen.frameCounter / 4 % 2 * 2, startY + (itemHeight - GameScreen.imageLrArrow.getHeight() >> 1), 8, 14, 0);
            }
            if (lineIndex < pageLines.length - 1) {
                GameMidlet.drawTiled(g, GameScreen.imageLrArrow, offsetX + pageWidth - 3 - GameScreen.frameCounter / 4 % 2 * 2, startY + (itemHeight - GameScreen.imageLrArrow.getHeight() >> 1), 8, 14, 1);
            }
            // The bar is one font line tall, so (height - 3) / height is 0 and is forced to 1;
            // verticalOffset is then -3, and -3 / 2 truncates to -1, so the single line is drawn 2
            // pixels below the bar's top.
            int drawnLines = (detailHeight - 3) / lineHeight;
            if (drawnLines <= 0) {
                drawnLines = 1;
            }
            int verticalOffset = detailHeight - 3 - drawnLines * lineHeight;
            int textOffsetX = offsetX + 5;
            int tableHeight = screen.getHeight() - detailHeight;
            for (int row = 0; row < drawnLines; ++row) {
                // Rows beyond the end of the description are skipped.
                if (lineIndex + row >= pageLines.length) continue;
                GameScreen.drawRichText(g, pageLines[lineIndex + row], textOffsetX + 5, tableHeight + 3 + row * lineHeight + verticalOffset / 2);
            }
        }
        // The grid fills the space between the strip and the bottom bar less 15: with a 208-high
        // screen and 16-pixel font, 208 - 20 - 4 - 16 - 15 = 153, so it runs from 37 to 190.
        int gridHeight = screen.getHeight() - itemHeight - 4 - detailHeight - 15;
        GameScreen.drawFramedBox(g, offsetX, startY, pageWidth, gridHeight, 0, 0, 0, 150, 150, 150, 2, 2, false);
        int itemW = 16;
        int itemH = 16;
        // Only stateItemInfo uses 24; the pair is passed on as the row-height arguments of the
        // list drawer.
        switch (state) {
            case stateItemInfo: {
                itemW = 24;
                itemH = 24;
            }
        }
        // The cursor is drawn only in mode 1, and hero lets the list mark equipped items.
        drawItemVector(g, game.getItemList(itemIds[itemIndex]), game.hero, offsetX + 5, startY + 5, screen.getWidth() - 10, gridHeight - 10, subIndex, mode == 1, itemW, itemH);
        game.drawScrollArrows(g, true, true);
        g.setColor(savedColor);
    }

    /**
     * Draws a buy page with the same layout as drawItemPage, but the labels read buy, the
     * description comes from the buyable id at subIndex, the grid lists buyable ids with prices,
     * and the description arrows sit in the bottom bar.
     */
    void drawItemDetail(Graphics g) {
        int offsetX = 0;
        int pageWidth = screen.getWidth();
        int savedColor = g.getColor();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        int itemHeight = 20;
        drawTitleBar(g);
        int startY = 15;
        GameScreen.drawFramedBox(g, offsetX, startY, screen.getWidth(), itemHeight, 0, 0, 0, 200, 200, 200, 5, 2, true);
        drawCategoryIcons(g, offsetX, pageWidth, startY, itemHeight);
        startY += itemHeight + 2;
        int detailHeight = GameCanvas.font.getHeight();
        GameScreen.drawFramedBox(g, offsetX, screen.getHeight() - detailHeight, pageWidth, detailHeight, 0, 0, 0, 150, 150, 150, 5, 2, false);
        g.setColor(255, 255, 255);
        if (mode == 0) {
            String itemName = "";
            switch (itemIds[itemIndex]) {
                case 0: {
                    itemName = "买 消耗品";
                    break;
                }
                case 2: {
                    itemName = "买 杖";
                    break;
                }
                case 4: {
                    itemName = "买 袍";
                    break;
                }
                case 8: {
                    itemName = "买 鞋子";
                    break;
                }
                case 6: {
                    itemName = "买 帽子";
                    break;
                }
                case 10: {
                    itemName = "买 项链";
                    break;
                }
                case 12: {
                    itemName = "买 戒指";
                    break;
                }
                case 14: {
                    itemName = "买 卷轴";
                    break;
                }
                case 20: {
                    itemName = "买 材料";
                }
            }
            int nameX = screen.getWidth() - GameCanvas.font.stringWidth(itemName) >> 1;
            int nameY = screen.getHeight() - GameCanvas.font.getHeight() - (detailHeight - GameCanvas.font.getHeight() >> 1);
            g.drawString(itemName, nameX, nameY, 0);
        } else {
            if (pageLines == null) {
                // Description of the buyable id under the cursor, wrapped once and kept until a
                // key clears pageLines.
                String liveText = ActorUtil.getLabel(ActorUtil.buildFrameIds(itemIds[itemIndex])[subIndex], game);
                pageLines = GameScreen.wrapText(liveText, pageWidth - 10);
                lineIndex = 0;
            }
            int lineHeight = GameCanvas.font.getHeight();
            if (lineIndex > 0) {
                // The arrows are vertically centred in the bottom bar.
                GameMidlet.drawTiled(g, GameScreen.imageLrArrow, offsetX - 5 + GameScreen.frameCounter / 4 % 2 * 2, screen.getHeight() - detailHeight + (detailHeight - GameScreen.imageLrArrow.getHeight() >> 1), 8, 14, 0);
            }
            if (lineIndex < pageLines.length - 1) {
                GameMidlet.drawTiled(g, GameScreen.imageLrArrow, offsetX + pageWidth - 3 - GameScreen.frameCounter / 4 % 2 * 2, screen.getHeight() - detailHeight + (detailHeight - GameScreen.imageLrArrow.getHeight() >> 1), 8, 14, 1);
            }
            int drawnLines = (detailHeight - 3) / lineHeight;
            if (drawnLines <= 0) {
                drawnLines = 1;
            }
            int verticalOffset = detailHeight - 3 - drawnLines * lineHeight;
            int textOffsetX = offsetX + 5;
            int tableHeight = screen.getHeight() - detailHeight;
            for (int row = 0; row < drawnLines; ++row) {
                if (lineIndex + row >= pageLines.length) continue;
                GameScreen.drawRichText(g, pageLines[lineIndex + row], textOffsetX + 5, tableHeight + 3 + row * lineHeight + verticalOffset / 2);
            }
        }
        int gridHeight = screen.getHeight() - itemHeight - 4 - detailHeight - 15;
        GameScreen.drawFramedBox(g, offsetX, startY, pageWidth, gridHeight, 0, 0, 0, 150, 150, 150, 2, 2, false);
        int itemW = 16;
        int itemH = 16;
        switch (state) {
            case stateItemInfo: {
                itemW = 24;
                itemH = 24;
            }
        }
        // Rows come from buildFrameIds of the selected category, so the buy grid shows what can be
        // bought, not what is owned.
        drawItemIds(g, ActorUtil.buildFrameIds(itemIds[itemIndex]), game.hero, offsetX + 5, startY + 5, screen.getWidth() - 10, gridHeight - 10, subIndex, mode == 1, itemW, itemH);
        game.drawScrollArrows(g, true, true);
        g.setColor(savedColor);
    }

    /**
     * Draws the screen for the current state; states 1, 2 and 3 all end in drawItemDetail and
     * state 4 in drawItemPage.
     */
    void drawCurrentState(Graphics g) {
        switch (state) {
            case stateMenu: {
                drawMainMenu(g);
                break;
            }
            case stateBuyList: {
                drawSellDetail(g);
                break;
            }
            case stateSellList: {
                drawBuyDetail(g);
                break;
            }
            case stateItemInfo: {
                drawConfirmDetail(g);
                break;
            }
            case stateDetail: {
                drawItemPage(g);
            }
        }
    }

    /**
     * Lists owned item records with name, held count and an equipped marker, showing only the rows
     * that fit and moving the window so the selected row stays visible; an empty Vector shows a
     * centred fixed label instead, and items must not be null.
     */
    void drawItemVector(Graphics g, Vector items, MagicPlayer hero1, int startOffsetX, int startOffsetY, int columnWidth, int visibleRange, int selectedIndex, boolean isSelected, int itemHeight, int rowHeight) {
        int savedColor = g.getColor();
        g.setColor(255, 255, 255);
        if (items.size() > 0) {
            int lineHeight = GameCanvas.font.getHeight();
            // Rows fit by the larger of font and row height: a 143-pixel range with 16-pixel rows
            // gives 8.
            int maxVisible = visibleRange / (lineHeight > rowHeight ? lineHeight : rowHeight);
            int totalItems = items.size();
            int startIndex;
            int endIndex;
            // While the selection is within the first page the window starts at 0; past that the
            // selection becomes the last visible row, e.g. selected 10 with 8 visible shows rows 3
            // to 10.
            if (selectedIndex < maxVisible) {
                startIndex = 0;
                endIndex = startIndex + maxVisible < totalItems ? startIndex + maxVisible : totalItems;
            } else {
                startIndex = selectedIndex - (maxVisible - 1);
                endIndex = startIndex + maxVisible < totalItems ? startIndex + maxVisible : totalItems;
            }
            int currentY = startOffsetY + 3;
            for (int row = startIndex; row < endIndex; ++row) {
                ActorUtil itemRecord = (ActorUtil) items.elementAt(row);
                if (selectedIndex == row && isSelected) {
                    // isSelected is already true here, so the cursor bobs by 0 or 3 pixels every
                    // six frames.
                    int arrowOffset = isSelected ? GameScreen.frameCounter / 6 % 2 * 3 : 0;
                    g.drawImage(game.cursorImage2, startOffsetX + arrowOffset - 4, currentY + (rowHeight - game.cursorImage2.getHeight()) / 2, 0);
                }
                // A null hero skips the equipped check.
                if (hero1 != null && ItemScreen.isEquipped(itemRecord, hero1)) {
                    g.drawImage(game.imageEffect, startOffsetX + 8, currentY, 0);
                }
                int textOffsetX = 5;
                // from here on rows are laid out at the font height
                rowHeight = GameCanvas.font.getHeight();
                String itemText = ActorUtil.getName(itemRecord.col, game);
                int topPadding = (rowHeight - lineHeight) / 2;
                g.setColor(255, 255, 255);
                g.drawString(itemText, startOffsetX + 8 + textOffsetX, currentY + topPadding, 0);
                // A positive row count is drawn as a number 20 pixels from the right edge; zero or
                // less draws a fixed marker string at the same spot instead.
                if (itemRecord.row > 0) {
                    // Shifted down by (lineHeight - 9) >> 1, e.g. 3 pixels for a 16-pixel font.
                    int countY = currentY + topPadding + (lineHeight - 9 >> 1);
                    game.drawNumber(g, (long) itemRecord.row, startOffsetX + columnWidth - 20, countY);
                } else {
                    g.drawString("\u574f", startOffsetX + columnWidth - 20, currentY, 0);
                }
                // Advances by the larger of the two heights, which after the reassignment above is
                // the font height.
                currentY += lineHeight > rowHeight ? lineHeight : rowHeight;
            }
            // Up and down banner arrows show when rows are hidden above or below the window.
            if (startIndex > 0) {
                GameMidlet.drawTiled(g, game.bannerImage2, screen.getWidth() - 14 >> 1, startOffsetY - 6 - GameScreen.frameCounter / 6 % 2 * 2, 14, 8, 0);
            }
            if (endIndex < totalItems) {
                GameMidlet.drawTiled(g, game.bannerImage2, screen.getWidth() - 14 >> 1, startOffsetY + visibleRange - GameScreen.frameCounter / 6 % 2 * 2, 14, 8, 1);
            }
        } else {
            String emptyLabel = "\u65e0\u7269\u54c1";
            g.drawString(emptyLabel, startOffsetX + (columnWidth - GameCanvas.font.stringWidth(emptyLabel) >> 1), startOffsetY + 20, 0);
        }
        g.setColor(savedColor);
    }

    /**
     * Draws the strip of 16-pixel category tiles, each a background frame with the category's icon
     * frame on top, moving the window like the lists so itemIndex stays in view. Leftover width
     * centres the tiles: 180 pixels gives 11 tiles with 4 spare, so each is shifted 2 pixels.
     */
    void drawCategoryIcons(Graphics g, int startOffsetX, int areaWidth, int offsetY, int areaHeight) {
        int tileCount = areaWidth / 16;
        int spareWidth = areaWidth % 16;
        int totalCategories = itemIds.length;
        int startIndex;
        int endIndex;
        if (itemIndex < tileCount) {
            startIndex = 0;
            endIndex = startIndex + tileCount < totalCategories ? startIndex + tileCount : totalCategories;
        } else {
            startIndex = itemIndex - (tileCount - 1);
            endIndex = startIndex + tileCount < totalCategories ? startIndex + tileCount : totalCategories;
        }
        int currentX = startOffsetX;
        for (int row = startIndex; row < endIndex; ++row) {
            int iconType = ActorUtil.getIconFrame(itemIds[row], game);
            // In mode 0 the selected tile bobs up by 1 or 3 pixels; in mode 1 all tiles stay
            // still.
            int tileAnimOffset = mode == 0 ? (itemIndex == row ? GameScreen.frameCounter / 4 % 2 * 2 + 1 : 0) : 0;
            GameMidlet.drawTiled(g, game.charImage, currentX + spareWidth / 2, offsetY + 3 - tileAnimOffset, 16, 16, 0);
            GameMidlet.drawTiled(g, game.frameImage, currentX + 3 + spareWidth / 2, offsetY + 6 - tileAnimOffset, 10, 10, iconType);
            currentX += 16;
        }
        // Side arrows for hidden categories appear only while choosing a category.
        if (mode == 0) {
            if (startIndex > 0) {
                GameMidlet.drawTiled(g, GameScreen.imageLrArrow, 0 + GameScreen.frameCounter / 6 % 2 * 2, offsetY + 3, 8, 14, 0);
            }
            if (endIndex < totalCategories) {
                GameMidlet.drawTiled(g, GameScreen.imageLrArrow, screen.getWidth() - 8 - GameScreen.frameCounter / 6 % 2 * 2, offsetY + 3, 8, 14, 1);
            }
        }
    }

    /**
     * Lists buyable ids with name and price, using the same windowing as drawItemVector; every row
     * is one font line tall and rowHeight only affects how many rows fit. An empty array shows the
     * fixed empty label.
     */
    void drawItemIds(Graphics g, int[] itemIdArray, MagicPlayer hero1, int startOffsetX, int startOffsetY, int columnWidth, int visibleRange, int selectedIndex, boolean isSelected, int itemHeight, int rowHeight) {
        int savedColor = g.getColor();
        g.setColor(255, 255, 255);
        if (itemIdArray.length > 0) {
            int lineHeight = GameCanvas.font.getHeight();
            int maxVisible = visibleRange / (lineHeight > rowHeight ? lineHeight : rowHeight);
            int totalItems = itemIdArray.length;
            int startIndex;
            int endIndex;
            if (selectedIndex < maxVisible) {
                startIndex = 0;
                endIndex = startIndex + maxVisible < totalItems ? startIndex + maxVisible : totalItems;
            } else {
                startIndex = selectedIndex - (maxVisible - 1);
                endIndex = startIndex + maxVisible < totalItems ? startIndex + maxVisible : totalItems;
            }
            int currentY = startOffsetY + 3;
            int rowSpacing = GameCanvas.font.getHeight();
            int textOffsetX = 5;
            for (int row = startIndex; row < endIndex; ++row) {
                int curItemId = itemIdArray[row];
                if (selectedIndex == row && isSelected) {
                    int arrowOffset = isSelected ? GameScreen.frameCounter / 6 % 2 * 3 : 0;
                    g.drawImage(game.cursorImage2, startOffsetX + arrowOffset - 4, currentY + (rowSpacing - game.cursorImage2.getHeight()) / 2, 0);
                }
                String itemName = ActorUtil.getName(curItemId, game);
                g.setColor(255, 255, 255);
                g.drawString(itemName, startOffsetX + 8 + textOffsetX, currentY + (rowSpacing - lineHeight) / 2, 0);
                int itemPrice = ActorUtil.getPrice(curItemId, game);
                int priceIconY = currentY + (rowSpacing - lineHeight) / 2 + (lineHeight - 9 >> 1);
                // Money icon 43 pixels and price 33 pixels left of the column's right edge.
                g.drawImage(game.imageMoney, startOffsetX + columnWidth - 43, priceIconY, 0);
                game.drawNumber(g, (long) itemPrice, startOffsetX + columnWidth - 33, priceIconY);
                currentY += lineHeight > rowSpacing ? lineHeight : rowSpacing;
            }
            if (startIndex > 0) {
                GameMidlet.drawTiled(g, game.bannerImage2, screen.getWidth() - 14 >> 1, startOffsetY - 6 - GameScreen.frameCounter / 6 % 2 * 2, 14, 8, 0);
            }
            if (endIndex < totalItems) {
                GameMidlet.drawTiled(g, game.bannerImage2, screen.getWidth() - 14 >> 1, startOffsetY + visibleRange - GameScreen.frameCounter / 6 % 2 * 2, 14, 8, 1);
            }
        } else {
            String emptyLabel = "\u65e0\u7269\u54c1";
            g.drawString(emptyLabel, startOffsetX + (columnWidth - GameCanvas.font.stringWidth(emptyLabel) >> 1), startOffsetY + 20, 0);
        }
        g.setColor(savedColor);
    }

    /**
     * Keys for the sell page. In mode 0 left/right pick a category and confirm enters mode 1 only
     * if the player owns something in it; in mode 1 up/down move through owned items, left/right
     * scroll the description, and confirm starts or completes a sale. Back steps mode 2 to 1, 1 to
     * 0, and 0 to the main menu.
     */
    void processKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                if (mode == 0) {
                    state = stateMenu;
                    tabIndex = 0;
                    break;
                }
                if (mode == 1) {
                    mode = 0;
                    subIndex = 0;
                    pageLines = null;
                    break;
                }
                if (mode != 2) break;
                mode = 1;
                break;
            }
            case 52:
            case -3: {
                if (mode == 0) {
                    --itemIndex;
                    if (itemIndex >= 0) break;
                    itemIndex = itemIds.length - 1;
                    break;
                }
                if (mode != 1) break;
                --lineIndex;
                if (lineIndex >= 0) break;
                lineIndex = pageLines.length - 1;
                break;
            }
            case 54:
            case -4: {
                if (mode == 0) {
                    ++itemIndex;
                    if (itemIndex <= itemIds.length - 1) break;
                    itemIndex = 0;
                    break;
                }
                if (mode != 1) break;
                ++lineIndex;
                if (lineIndex <= pageLines.length - 1) break;
                lineIndex = 0;
                break;
            }
            case 50:
            case -1: {
                if (mode != 1) break;
                pageLines = null;
                Vector items = game.getItemList(itemIds[itemIndex]);
                // Null or empty lists leave subIndex unchanged, so the wrap-around never sets it
                // to -1.
                if (items == null) {
                    break;
                }
                int itemCount = items.size();
                if (itemCount <= 0) {
                    break;
                }
                --subIndex;
                if (subIndex >= 0) break;
                subIndex = itemCount - 1;
                break;
            }
            case 56:
            case -2: {
                if (mode != 1) break;
                pageLines = null;
                Vector items = game.getItemList(itemIds[itemIndex]);
                if (items == null) {
                    break;
                }
                int itemCount = items.size();
                if (itemCount <= 0) {
                    break;
                }
                ++subIndex;
                if (subIndex <= itemCount - 1) break;
                subIndex = 0;
                break;
            }
            case 53:
            case -5:
            case -6: {
                if (mode == 0) {
                    int itemsId = itemIds[itemIndex];
                    Vector items = game.getItemList(itemsId);
                    if (items != null && items.size() > 0) {
                        mode = 1;
                        subIndex = 0;
                        break;
                    }
                    break;
                }
                if (mode != 1) break;
                int itemsId = itemIds[itemIndex];
                Vector items = game.getItemList(itemsId);
                // subIndex is in range here because mode 1 is entered only with a non-empty list
                // and the cursor is pulled back after each sale.
                ActorUtil record = (ActorUtil) items.elementAt(subIndex);
                int sellPrice = getSellPrice(record);
                // Same two-press gate as buying: the first press asks, and the one finding
                // actionLocked set sells.
                if (!game.actionLocked) {
                    game.showConfirm("是否确定出售 " + ActorUtil.getName(record.col, game) + " " + sellPrice + "?");
                    break;
                }
                // The record is unequipped from the hero before it leaves the list.
                ItemScreen.unequipItem(record, game.hero, game);
                game.actionLocked = false;
                game.coins += sellPrice;
                items.removeElement(record);
                // After a removal the cursor steps back one row, staying on row 0 while rows are
                // left; once none is left, the view returns to category mode and only then is the
                // gold message shown.
                --subIndex;
                if (subIndex < 0 && items.size() > 0) {
                    subIndex = 0;
                } else if (subIndex < 0) {
                    mode = 0;
                    subIndex = 0;
                    game.showMessageBox("金币增加 " + sellPrice + " !", (Dialog) null);
                }
                // The selection may have changed, so the description is rebuilt on the next draw.
                pageLines = null;
            }
        }
    }
}
