// A small replacement written for this project, in place of the Wireless Messaging API (JSR 120;
// no package registry serves it): only the members the game calls (close() comes from Connection).
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException, InterruptedIOException;
}
