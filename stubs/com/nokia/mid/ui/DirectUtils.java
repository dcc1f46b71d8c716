// A small replacement written for this project, in place of the Nokia UI API (no package
// registry serves it): only the member the game calls. The drawing is real: it goes to the given
// MIDP 2.0 Graphics through drawRegion with the Sprite transform the manipulation value means.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    static class Direct implements DirectGraphics {
        static final int FLIP_HORIZONTAL = 8192;
        static final int FLIP_VERTICAL = 16384;
        // The image is turned counter-clockwise first, then flipped (so 8282, flip horizontal plus
        // 90, mirrors across the other diagonal, as GameScreen.drawTransformed's offsets expect).
        // Index: the counter-clockwise turn / 90.
        static final int[] TURNED = {
            Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90 };
        static final int[] TURNED_AND_MIRRORED = {
            Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };

        final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
            int turn = (manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL)) / 90;
            if ((manipulation & FLIP_VERTICAL) != 0) {
                // a vertical flip is a horizontal flip after a half turn
                mirror = !mirror;
                turn += 2;
            }
            int transform = mirror ? TURNED_AND_MIRRORED[turn & 3] : TURNED[turn & 3];
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                    anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }
}
