/*
 * Animates and draws a sprite built on Walker. update moves it while tryMove succeeds and
 * pauseTicks stays non-negative, then counts ticks in state 1 before moving to state 2.
 * currentFrames picks a frame set from the state and a counter, and draw sends each group code to
 * one of five offset routines; each routine turns direction into a transform code and, outside
 * state 0, shifts the draw position by direction before calling GameScreen.drawWithTransform.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimation extends Walker {

    /**
     * Ticks spent in state 1; only the constructor resets it, and currentFrames also reads it to
     * choose between frame sets 2 and 3.
     */
    int stepCount = 0;

    /**
     * rf and the other arguments go straight to Walker; stepCount starts at zero.
     */
    public SpriteAnimation(GameScreen gs, Actor rf, int nx, int ny, int nh, int nw, int ng, int nd, int ts, int ws) {
        super(gs, rf, nx, ny, nh, nw, ng, nd, ts, ws);
        stepCount = 0;
    }

    void update() {
        switch (state) {
            case 0:
                // Are we moving?
                if (tryMove(frame)) {
                    // Each successful move uses up frame ticks of pauseTicks; once it goes
                    // negative the sprite enters state 1, as it also does at once when a move
                    // fails.
                    pauseTicks -= frame;
                    if (pauseTicks < 0) {                        
                        state = 1;
                    } //Moving...
                } else { // No.
                    state = 1;
                    break;
                }//Stopped.    
                break;
            case 1:
                stepCount++;
                // stepCount is 6 on the sixth tick in state 1, which moves to state 2; state 2 has
                // no case here, so update then does nothing further.
                if (stepCount > 5) {
                    state = 2;
                }
                break;
            case 3:
                // State 3 hands the tick to Walker's own update.
                super.update();                
                break;
        }
    }

    int[] currentFrames() {
        int[] frames = null;
        if (state == 0) {
            // Flips between frame sets 0 and 1 every three frameCounter ticks: counts 0 to 2 give
            // set 0, 3 to 5 give set 1, 6 to 8 give set 0 again.
            if ((game.frameCounter / 3) % 2 == 0) {
                frames = game.getPositions(group, this)[0];
            } else {
                frames = game.getPositions(group, this)[1];
            }
        } else if (state == 1) {
            // stepCount values 0 to 2 show set 2; 3 and above show set 3.
            if (stepCount < 3) {
                frames = game.getPositions(group, this)[2];
            } else {
                frames = game.getPositions(group, this)[3];
            }
        }
        // Any state other than 0 or 1 returns null.
        return frames;
    }

    // Draw with alignment
    void drawShiftedLeft(Graphics g, int drawx, int drawy) {
        Image bi = game.getSpriteImage(group, this);
        // The four values of the frame region are passed unchanged to drawWithTransform along with
        // the image.
        int[] frame = game.getFrameRegion(group, this);
        // Translate facing0-3 to transform
        int rotation = 2;
        ;
        // Maps direction 0 to 3 onto transform codes 6, 5, 2 and 0; any other direction keeps the
        // default 2.
        switch (direction) {
            case 0:
                rotation = 6;
                break;
            case 1:
                rotation = 5;
                break;
            case 2:
                rotation = 2;
                break;
            case 3:
                rotation = 0;
                break;
        }
        // In state 0 the sprite is drawn at the given spot; in every other state it is shifted by
        // direction, so direction 0 at (40, 60) draws at (38, 50).
        if (state == 0) {
            game.drawWithTransform(g, rotation, bi, drawx, drawy, frame[0], frame[1], frame[2], frame[3]);
        } else {
            // Based on facing compensate for transform?
            switch (direction) {
                // The transform codes set here repeat the ones chosen above; only the offsets
                // differ from state 0.
                case 0:
                    drawy -= 10;
                    drawx -= 2;
                    rotation = 6;
                    break;
                case 1:
                    drawx -= 2;
                    rotation = 5;
                    break;
                case 2:
                    rotation = 2;
                    drawx -= 5;
                    drawy -= 5;
                    break;
                case 3:
                    rotation = 0;
                    drawx += 5;
                    drawy -= 5;
                    break;
            }
            game.drawWithTransform(g, rotation, bi, drawx, drawy, frame[0], frame[1], frame[2], frame[3]);
        }
        bi = null;// Allow GC
    }

    // DRaw with alignment
    void drawShiftedRight(Graphics g, int drawx, int drawy) {
        // Same as drawShiftedLeft except that directions 0 and 1 move x by +3 instead of -2;
        // direction 1 at (40, 60) draws at (43, 60).
        Image bi = game.getSpriteImage(group, this);
        int[] frame = game.getFrameRegion(group, this);
        // Translate facing0-3 to transform
        int rotation = 2;
        ;
        switch (direction) {
            case 0:
                rotation = 6;
                break;
            case 1:
                rotation = 5;
                break;
            case 2:
                rotation = 2;
                break;
            case 3:
                rotation = 0;
                break;
        }
        if (state == 0) {
            game.drawWithTransform(g, rotation, bi, drawx, drawy, frame[0], frame[1], frame[2], frame[3]);
        } else {
            // Based on facing compensate for transform?
            switch (direction) {
                case 0:
                    drawy -= 10;
                    drawx += 3;
                    rotation = 6;
                    break;
                case 1:
                    drawx += 3;
                    rotation = 5;
                    break;
                case 2:
                    rotation = 2;
                    drawx -= 5;
                    drawy -= 5;
                    break;
                case 3:
                    rotation = 0;
                    drawx += 5;
                    drawy -= 5;
                    break;
            }
            game.drawWithTransform(g, rotation, bi, drawx, drawy, frame[0], frame[1], frame[2], frame[3]);
        }
        bi = null;// Allow GC
    }

    // DRaw with alignment
    void drawShiftedDown(Graphics g, int drawx, int drawy) {
        // Its offsets match drawShiftedRight exactly; draw routes groups 102, 104 and 107 here.
        Image bi = game.getSpriteImage(group, this);
        int[] frame = game.getFrameRegion(group, this);
        // Translate facing0-3 to transform
        int rotation = 2;
        ;
        switch (direction) {
            case 0:
                rotation = 6;
                break;
            case 1:
                rotation = 5;
                break;
            case 2:
                rotation = 2;
                break;
            case 3:
                rotation = 0;
                break;
        }
        if (state == 0) {
            game.drawWithTransform(g, rotation, bi, drawx, drawy, frame[0], frame[1], frame[2], frame[3]);
        } else {
            // Based on facing compensate for transform?
            switch (direction) {
                case 0:
                    drawy -= 10;
                    drawx += 3;
                    rotation = 6;
                    break;
                case 1:
                    drawx += 3;
                    rotation = 5;
                    break;
                case 2:
                    rotation = 2;
                    drawx -= 5;
                    drawy -= 5;
                    break;
                case 3:
                    rotation = 0;
                    drawx += 5;
                    drawy -= 5;
                    break;
            }
            game.drawWithTransform(g, rotation, bi, drawx, drawy, frame[0], frame[1], frame[2], frame[3]);
        }
        bi = null;// Allow GC
    }

    // DRaw with alignment
    void drawShiftedUp(Graphics g, int drawx, int drawy) {
        // Like drawShiftedRight, but directions 2 and 3 move y down by 5 instead of up, so
        // direction 3 at (40, 60) draws at (45, 65).
        Image bi = game.getSpriteImage(group, this);
        int[] frame = game.getFrameRegion(group, this);
        // Translate facing0-3 to transform
        int rotation = 2;
        ;
        switch (direction) {
            case 0:
                rotation = 6;
                break;
            case 1:
                rotation = 5;
                break;
            case 2:
                rotation = 2;
                break;
            case 3:
                rotation = 0;
                break;
        }
        if (state == 0) {
            game.drawWithTransform(g, rotation, bi, drawx, drawy, frame[0], frame[1], frame[2], frame[3]);
        } else {
            // Based on facing compensate for transform?
            switch (direction) {
                case 0:
                    drawy -= 10;
                    drawx += 3;
                    rotation = 6;
                    break;
                case 1:
                    drawx += 3;
                    rotation = 5;
                    break;
                case 2:
                    rotation = 2;
                    drawx -= 5;
                    // Direction 2 at (40, 60) draws at (35, 65).
                    drawy += 5;
                    break;
                case 3:
                    rotation = 0;
                    drawx += 5;
                    drawy += 5;
                    break;
            }
            game.drawWithTransform(g, rotation, bi, drawx, drawy, frame[0], frame[1], frame[2], frame[3]);
        }
        bi = null;// Allow GC
    }

    /**
     * Applies the same offsets as drawShiftedRight and drawShiftedDown; only group 103 reaches it.
     */
    void drawShiftedCentre(Graphics g, int drawx, int drawy) {
        Image bi = game.getSpriteImage(group, this);
        int[] frame = game.getFrameRegion(group, this);
        // Translate facing0-3 to transform
        int rotation = 2;
        ;
        switch (direction) {
            case 0:
                rotation = 6;
                break;
            case 1:
                rotation = 5;
                break;
            case 2:
                rotation = 2;
                break;
            case 3:
                rotation = 0;
                break;
        }
        if (state == 0) {
            game.drawWithTransform(g, rotation, bi, drawx, drawy, frame[0], frame[1], frame[2], frame[3]);
        } else {
            // Based on facing compensate for transform?
            switch (direction) {
                case 0:
                    drawy -= 10;
                    drawx += 3;
                    rotation = 6;
                    break;
                case 1:
                    drawx += 3;
                    rotation = 5;
                    break;
                case 2:
                    rotation = 2;
                    drawx -= 5;
                    drawy -= 5;
                    break;
                case 3:
                    rotation = 0;
                    drawx += 5;
                    drawy -= 5;
                    break;
            }
            game.drawWithTransform(g, rotation, bi, drawx, drawy, frame[0], frame[1], frame[2], frame[3]);
        }
        bi = null;// Allow GC
    }

    /**
     * Chooses the offset routine by group code; a group not listed, such as 105, 106 or 108, is
     * not drawn at all.
     */
    void draw(Graphics g, int drawx, int drawy) {
        switch (group) {
            case 100:
                drawShiftedLeft(g, drawx, drawy);
                break;
            case 101:
                drawShiftedRight(g, drawx, drawy);
                break;
            case 102:
                drawShiftedDown(g, drawx, drawy);
                break;
            case 103:
                drawShiftedCentre(g, drawx, drawy);
                break;
            case 104:
                drawShiftedDown(g, drawx, drawy);
                break;
            case 107:
                drawShiftedDown(g, drawx, drawy);
                break;
            case 109:
                drawShiftedUp(g, drawx, drawy);
                break;
        }
    }

}
