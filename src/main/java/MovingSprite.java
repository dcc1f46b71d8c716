/**
 * Moves an Actor through a per-state step in update: in state 1 it faces the hero and steps when
 * game.isInRange(50, …) accepts their adjusted positions, and otherwise it wanders, picking a new
 * random direction whenever step fails. States 6, 8, 10 and 11 defer to Actor's updateStateA,
 * updateStateB and updateStun; state 7 counts updates with game.firstFrame set, up to 500, before
 * startDead; state 9 waits 50 updates before resetToReady.
 */
public class MovingSprite extends Actor {
    int idleTimer = 0;
    int     frameDelay;

    public MovingSprite(GameScreen game, int x, int y, int initialId, int moveType, int width, int height, int size, int speed, int maxHealth, int attack, int baseAttack) {
        super(game, x, y, initialId, moveType, width, height, size, speed, maxHealth, attack);
        frameDelay = 10;
    }

    void update() {
        switch (state) {
            case 1:
                // Each position is shifted by the gap between its frame size and the
                // computeFrameSize result, first for this sprite and then for the hero, reusing
                // one array.
                int[] hitOffset = game.computeFrameSize(this);
                int x1 = this.posX + (game.getFrameWidth(this) - hitOffset[0]);
                int y1 = this.posY + (game.getFrameHeight(this) - hitOffset[1]);
                hitOffset = game.computeFrameSize(game.hero);
                int x2 = game.hero.posX + (game.getFrameWidth(game.hero) - hitOffset[0]);
                int y2 = game.hero.posY + (game.getFrameHeight(game.hero) - hitOffset[1]);

                hitOffset = null;
                // frameCounter goes back to 0 on reaching 1000.
                frameCounter++;
                if (frameCounter == 1000) {
                    frameCounter = 0;
                }

                if (game.isInRange(50, x1, y1, x2, y2)) {
                    game.faceTarget(this);
                    step(speed);
                } else {
                    if (!step(speed)) {
                        int tempDirection;
                        // pick a new random direction different from the current one
                        for (tempDirection = direction; tempDirection == direction; tempDirection = GameMidlet.nextRandom(GameScreen.random, 4)) {
                        }
                        direction = tempDirection;
                    }
                }
                break;
            case 6:
                super.updateStateA();
                break;
            case 7:
                if (game.firstFrame) {
                    attackTimer++;
                    if (attackTimer > 500) {
                        attackTimer = 0;
                        startDead();
                    }
                }
                break;
            case 8:
                super.updateStateB();
                break;
            case 9:
                deadTimer++;
                if (deadTimer > 50) {
                    deadTimer = 0;
                    resetToReady();
                }
                break;
            case 10:
            case 11:
                super.updateStun();
                break;
        }
    } // end of update
}
