/*
 * A Dialog created with a state that also keeps the given Vector of items and the actor Sprite.
 */
import java.util.Vector;

public class ItemMenu extends Dialog {
    Vector menuItems = null;
    Sprite owner = null;

    ItemMenu(int state, Vector items, Sprite actor) {
        super(state);
        menuItems = items;
        owner = actor;
    }
}
