/*
 * Runs an in-game shop whose paid options are billed by sending a text message through the
 * Wireless Messaging API, then granting a reward. A paid option is two-step: while actionLocked is
 * false, activating it only shows a confirmation prompt; once actionLocked is true, activating it
 * clears the flag and sends the message. During the send, GameScreen.state is switched to 83 and a
 * synchronous repaint runs, then the earlier state is restored. Static fields carry the menu
 * cursor, the offer flags, the saved state and the send counter. markShopOpened resets the cursor
 * before the menu is drawn.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class ShopActions {
    /**
     * Gateway destination numbers. sendSms uses the primary one for useType 2 and alternates
     * between the secondary and tertiary ones for any other type.
     */
    static String primaryGatewayNumber = "12345678900";
    static String secondaryGatewayNumber = "12345678900";
    static String tertiaryGatewayNumber = "12345678900";
    /**
     * Payload text sent to the gateway number of the same rank.
     */
    static String primaryGatewayCode = "SERVICE_CODE";
    static String secondaryGatewayCode = "SERVICE_CODE";
    static String tertiaryGatewayCode = "SERVICE_CODE";
    /**
     * Incremented on every sendSms call, retries included. Its parity chooses between the
     * secondary and tertiary gateways.
     */
    static int sendCounter = 0;
    /**
     * State captured when a revive or coin offer is shown.
     */
    static int savedState;
    /**
     * Set when an offer prompt is shown and cleared by the matching SMS method.
     */
    static boolean coinOfferPending = false;
    static boolean reviveOfferPending = false;
    /**
     * Selected row of the eight-entry shop menu. It stays in 0..7 because handleMenuKey wraps it,
     * and markShopOpened resets it to 0.
     */
    static int menuIndex = 0;

    /**
     * Raises the revive flag, remembers the current state, shows the confirmation prompt and
     * copies the saved state into GameScreen.lastCommand2.
     */
    public static void offerRevive(final GameScreen rm) {
        reviveOfferPending = true;
        savedState = GameScreen.state;
        rm.showConfirm("王子阵亡，原地复活生命全满，还有机会获得顶级装备，每次1元，是否确定？");
        GameScreen.lastCommand2 = savedState;
    }

    public static void offerCoinExchange(final GameScreen rm) {
        coinOfferPending = true;
        savedState = GameScreen.state;
        rm.showConfirm("金币不够，兑换2000金币，还有机会获得顶级装备，每次1元，是否确定？");
        GameScreen.lastCommand2 = savedState;
    }

    /**
     * Clears input and the lock, then sends with useType 2 while state 83 is shown. Only a true
     * result refills health to maxHealth and shows a message with any bonus text. On failure
     * nothing changes and no message appears.
     */
    public static void reviveBySms(final GameScreen rm) {
        rm.resetInput(0);
        rm.actionLocked = false;
        reviveOfferPending = false;
        final int previousState = GameScreen.state;
        boolean success = false;
        GameScreen.state = 83;
        GameScreen.canvas.repaint();
        GameScreen.canvas.serviceRepaints();
        if (sendSms(2)) {
            success = true;
        }
        GameScreen.state = previousState;
        if (success) {
            rm.hero.health = rm.hero.maxHealth;
            rm.showMessageBox("已经复活，生命全满！ " + extraRewardText(rm), null);
        }
        success = false;
    }

    /**
     * Same sequence as reviveBySms, but it sends with useType 1 and adds 2000 coins on success.
     */
    public static void addCoinsBySms(final GameScreen rm) {
        rm.resetInput(0);
        rm.actionLocked = false;
        coinOfferPending = false;
        boolean success = false;
        final int previousState = GameScreen.state;
        GameScreen.state = 83;
        GameScreen.canvas.repaint();
        GameScreen.canvas.serviceRepaints();
        if (sendSms(1)) {
            success = true;
        }
        GameScreen.state = previousState;
        if (success) {
            rm.coins += 2000L;
            rm.showMessageBox("金币已经增加，谢谢！ " + extraRewardText(rm), null);
        }
        success = false;
    }

    /**
     * Grants a bonus item only when nextRandom with bound 3 returns 0. Otherwise it returns an
     * empty string, so callers can always append the result.
     */
    public static String extraRewardText(final GameScreen rm) {
        if (GameMidlet.nextRandom(GameScreen.random, 3) == 0) {
            // Integer division makes k even. For example, 13 gives 13/2=6, 6/2=3, 3*2=6, and 24
            // gives 12.
            final int k = GameMidlet.nextRandom(GameScreen.random, 25) / 2 / 2 * 2;
            // The second spawnRole argument is 1 only when k equals 20.
            final ActorUtil actor = rm.spawnRole(k, k == 20 ? 1 : 0);
            rm.getItemList(k).addElement(actor);
            return "额外获得 " + ActorUtil.getName(actor.col, rm);
        }
        return "";
    }

    /**
     * Returns true only when both the send and the connection close succeed. An IOException, or a
     * null first newMessage, triggers a recursive retry with the same useType. Because the counter
     * advances first, a retry of a non-type-2 send switches gateways. Any other Throwable yields
     * false.
     */
    public static boolean sendSms(final int useType) {
        ++ShopActions.sendCounter;
        String gatewayNumber = "";
        String gatewayCode = "";
        if (useType == 2) {
            gatewayNumber = ShopActions.primaryGatewayNumber;
            gatewayCode = ShopActions.primaryGatewayCode;
        }
        else if (ShopActions.sendCounter % 2 == 0) {
            gatewayNumber = ShopActions.secondaryGatewayNumber;
            gatewayCode = ShopActions.secondaryGatewayCode;
        }
        else {
            gatewayNumber = ShopActions.tertiaryGatewayNumber;
            gatewayCode = ShopActions.tertiaryGatewayCode;
        }
        MessageConnection smsConnection = null;
        boolean success = false;
        try {
            final String destination = "sms://" + gatewayNumber;
            smsConnection = (MessageConnection)Connector.open(destination);
            // This first newMessage result is used only as a null check; the message actually sent
            // comes from the second call.
            if (smsConnection.newMessage("text") == null) {
                success = (sendSms(useType));
                return success;
            }
            final TextMessage textMessage = (TextMessage)smsConnection.newMessage("text");
            textMessage.setAddress(destination);
            textMessage.setPayloadText("" + gatewayCode);
            smsConnection.send(textMessage);
            success = true;
        }
        catch (IOException e) {
            // retry with a fresh connection on I/O failure
            success = (sendSms(useType));
            return success;
        }
        catch (Throwable t2) {
            success = false;
        }
        // A failing close returns false even if the send succeeded.
        if (smsConnection != null) {
            try {
                smsConnection.close();
                return success;
            }
            catch (Exception e2) {
                return false;
            }
        }
        // Reached only when the connection was never opened, meaning Connector.open threw
        // something other than an IOException.
        return false;
    }

    /**
     * Draws a centred box half the screen wide and 30 pixels high. On a 240x320 screen w=120, x=60
     * and y=145. The pen colour is restored afterwards.
     */
    static void drawWaitMessage(final Graphics g) {
        final String wait = "请稍等。。。";
        final int w = GameScreen.canvas.getWidth() / 2;
        final int h = 30;
        final int x = (GameScreen.canvas.getWidth() - w) / 2;
        final int y = (GameScreen.canvas.getHeight() - h) / 2;
        GameScreen.drawFramedBox(g, x, y, w, h, 0, 0, 100, -1, -1, 250, 3, 3, true);
        final int color = g.getColor();
        g.setColor(255, 255, 255);
        final int halfH = GameCanvas.font.getHeight();
        // Shift binds more loosely than minus, so each coordinate is (screen size - text size) >>
        // 1, which centres the text.
        g.drawString(wait, GameScreen.canvas.getWidth() - GameCanvas.font.stringWidth(wait) >> 1, GameScreen.canvas.getHeight() - halfH >> 1, 0);
        g.setColor(color);
    }

    /**
     * Key codes 50, 56 and 53 are the MIDP number keys 2, 8 and 5. Up and down wrap the cursor at
     * both ends: from 0 up goes to 7, and from 7 down goes to 0. Keys -6, -5 and 53 activate the
     * selected row, and -7 pops the state.
     */
    static void handleMenuKey(int keyCode, final GameScreen rm) {
        switch (keyCode) {
            case -1:
            case 50: {
                --ShopActions.menuIndex;
                if (ShopActions.menuIndex < 0) {
                    ShopActions.menuIndex = 7;
                    break;
                }
                break;
            }
            case -2:
            case 56: {
                ++ShopActions.menuIndex;
                if (ShopActions.menuIndex > 7) {
                    ShopActions.menuIndex = 0;
                    break;
                }
                break;
            }
            case -6:
            case -5:
            case 53: {
                boolean success = false;
                switch (ShopActions.menuIndex) {
                    case 0: {
                        // Clearing actionLocked before sending means the next activation shows the
                        // prompt again.
                        if (!rm.actionLocked) {
                            rm.showConfirm("战斗经验反倍，并且有机会获得顶级装备，每条信息1元，是否确定？");
                            break;
                        }
                        rm.actionLocked = false;
                        final int previousState = GameScreen.state;
                        GameScreen.state = 83;
                        GameScreen.canvas.repaint();
                        GameScreen.canvas.serviceRepaints();
                        if (sendSms(2)) {
                            success = true;
                        }
                        GameScreen.state = previousState;
                        if (success) {
                            // On success the code only sets GameScreen.debugMode; no other change
                            // is made here.
                            GameScreen.debugMode = true;
                            rm.showMessageBox("从现在开始您都是处于2倍经验状态，请享受！" + extraRewardText(rm), null);
                        }
                        success = false;
                        break;
                    }
                    case 1: {
                        if (!rm.actionLocked) {
                            rm.showConfirm("必定获得顶级装备一件，并且有机会获得额外顶级装备，每条信息1元，是否确定？");
                            break;
                        }
                        rm.actionLocked = false;
                        final int previousState = GameScreen.state;
                        GameScreen.state = 83;
                        GameScreen.canvas.repaint();
                        GameScreen.canvas.serviceRepaints();
                        if (sendSms(2)) {
                            success = true;
                        }
                        GameScreen.state = previousState;
                        if (success) {
                            // Uses the same even-k formula as extraRewardText, but always passes 2
                            // to spawnRole.
                            final int k = GameMidlet.nextRandom(GameScreen.random, 25) / 2 / 2 * 2;
                            final ActorUtil actor = rm.spawnRole(k, 2);
                            rm.getItemList(k).addElement(actor);
                            rm.showMessageBox("获得(" + ActorUtil.getName(actor.col, rm) + ")！" + extraRewardText(rm), null);
                        }
                        success = false;
                        break;
                    }
                    case 2: {
                        if (!rm.actionLocked) {
                            rm.showConfirm("生命全满，并且有机会获得顶级装备，每条信息1元，是否确定？");
                            break;
                        }
                        rm.actionLocked = false;
                        final int previousState = GameScreen.state;
                        GameScreen.state = 83;
                        GameScreen.canvas.repaint();
                        GameScreen.canvas.serviceRepaints();
                        // Rows 2 to 4 bill with useType 1, which alternates gateways. Rows 0 and 1
                        // use type 2, the primary gateway.
                        if (sendSms(1)) {
                            success = true;
                        }
                        GameScreen.state = previousState;
                        if (success) {
                            rm.hero.health = rm.hero.maxHealth;
                            rm.showMessageBox("生命全满，请继续加油！" + extraRewardText(rm), null);
                        }
                        success = false;
                        break;
                    }
                    case 3: {
                        if (!rm.actionLocked) {
                            rm.showConfirm("等级提升1级，并且有机会获得顶级装备，每条信息1元，是否确定？");
                            break;
                        }
                        rm.actionLocked = false;
                        final int previousState = GameScreen.state;
                        GameScreen.state = 83;
                        GameScreen.canvas.repaint();
                        GameScreen.canvas.serviceRepaints();
                        if (sendSms(1)) {
                            success = true;
                        }
                        GameScreen.state = previousState;
                        if (success) {
                            // Grants exactly the missing experience. For example, with
                            // expToNextLevel 500 and expAccum 320 it grants 180, which brings the
                            // hero to the threshold.
                            rm.hero.gainExp(rm.hero.expToNextLevel - rm.hero.expAccum);
                            rm.showMessageBox("等级提升，请继续加油！" + extraRewardText(rm), null);
                        }
                        success = false;
                        break;
                    }
                    case 4: {
                        if (!rm.actionLocked) {
                            rm.showConfirm("兑换2000金币，并且有机会获得顶级装备，每条信息1元，是否确定？");
                            break;
                        }
                        rm.actionLocked = false;
                        final int previousState = GameScreen.state;
                        GameScreen.state = 83;
                        GameScreen.canvas.repaint();
                        GameScreen.canvas.serviceRepaints();
                        if (sendSms(1)) {
                            success = true;
                        }
                        GameScreen.state = previousState;
                        if (success) {
                            rm.coins += 2000L;
                            rm.showMessageBox("金币已经增加，谢谢！" + extraRewardText(rm), null);
                        }
                        success = false;
                        break;
                    }
                    // Rows 5 to 7 switch straight to states 74, 75 and 76 without sending a
                    // message.
                    case 5:
                        rm.switchTo(null, 74);
                        break;
                    case 6:
                        rm.switchTo(null, 75);
                        break;
                    case 7:
                        rm.switchTo(null, 76);
                        break;
                }
                break;
            }
            case -7: {
                rm.popState();
                break;
            }
        }
    }

    /**
     * Draws the background, a coin counter box in the top-left corner, then the eight menu rows
     * centred with the cursor highlighted.
     */
    static void drawShopMenu(final Graphics g, final GameScreen rm) {
        rm.drawBackground(g);
        GameScreen.drawFramedBox(g, 0, 0, 60, 15, 0, 0, 100, -1, -1, 255, 5, 2, false);
        g.drawImage(rm.imageMoney, 3, 3, 0);
        rm.drawNumber(g, rm.coins, 10, 3);
        final int halfH = GameCanvas.font.getHeight();
        final String titleText = "经验翻倍";
        final int w = GameScreen.canvas.getWidth() - 10;
        final String[] menuItems = { titleText, "获得顶级装备", "生命全满", "提升等级", "兑换金币", "道具商店", "装备商店", "卷轴商店" };
        // The height is row count times font height plus 10. With a 16-pixel font this is 138,
        // which on a 320-pixel screen gives y=91.
        final int h = menuItems.length * halfH + 10;
        final int x = GameScreen.canvas.getWidth() - w >> 1;
        final int y = GameScreen.canvas.getHeight() - h >> 1;
        rm.drawDialog(g, menuItems, x, y, w, h, ShopActions.menuIndex);
        final String titleText2 = null;
        GameScreen.drawScrollArrows(g, true, true);
    }

    public static void markShopOpened(final GameScreen rm) {
        final String markerEntry = GameScreen.state + "@0";
        rm.messageLog.addElement(markerEntry);
        GameScreen.state = 84;
        ShopActions.menuIndex = 0;
    }
}
