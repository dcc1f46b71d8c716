// A small replacement written for this project, in place of the Nokia UI API (no package
// registry serves it): only the member the game calls. DirectUtils hands out the implementation.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    /**
     * Draws the whole image, flipped and/or rotated as manipulation says, with its top-left corner
     * (anchor 0) or the given anchor point at (x, y). manipulation is a sum of 8192 (flip
     * horizontal), 16384 (flip vertical) and 0, 90, 180 or 270 (degrees counter-clockwise).
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
