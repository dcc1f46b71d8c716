// A small replacement written for this project, in place of the Wireless Messaging API (JSR 120;
// no package registry serves it): only the member the game calls.
package javax.wireless.messaging;

public interface Message {
    void setAddress(String addr);
}
