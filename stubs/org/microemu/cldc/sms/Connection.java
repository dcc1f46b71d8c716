// A billing stand-in written for this project: the SMS payment service. MicroEmulator's Connector
// opens "sms://..." by Class.forName("org.microemu.cldc.sms.Connection") with the emulator's own
// class loader, so this class must be on the class path that starts the emulator (it compiles into
// target/classes). It sends nothing anywhere. Unless a test's own call has set it paid, every send
// is refused the way a phone refuses it, with a SecurityException (not an IOException, which
// ShopActions.sendSms would retry), so the purchase answers unpaid.
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    static boolean paid = false;

    /** For tests only: true makes every send go through (still sending nothing), false refuses it. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public javax.microedition.io.Connection open(String name) {
        return this;
    }

    public Message newMessage(String type) {
        // the game only asks for "text"
        return new Text();
    }

    public void send(Message msg) {
        if (!paid) {
            throw new SecurityException("sending SMS refused");
        }
    }

    public void close() {
    }

    static class Text implements TextMessage {
        public void setAddress(String addr) {
        }

        public void setPayloadText(String data) {
        }
    }
}
