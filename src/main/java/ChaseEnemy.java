/**
 * Runs a per-tick state machine for an enemy that turns toward and walks at the hero within range
 * 60, may switch to a pause-then-lunge wait when within 35, and otherwise wanders, taking a new
 * random heading whenever step reports it could not move. Other states count attack and death
 * timers or hand the tick to Actor routines.
 */
public class ChaseEnemy extends Actor {

    int timer=0;
    int detectRange=10;
    
    public ChaseEnemy(GameScreen gs, int nx, int ny, int nh, int nw, int ng, int nd, int dx, int dy, int ntick, int nPW, int dr) {
        super(gs, nx, ny, nh, nw, ng, nd, dx, dy, ntick, nPW);
        // dr becomes the bound of the random roll that must come up zero before a close chase
        // turns into a wait, so a larger value makes waiting rarer.
        detectRange=dr;
    }

    void update() {
        switch (state) {
            case 1:
                int[] bounds = game.computeFrameSize(this);
                int tMinX = posX + (game.getFrameWidth(this) - bounds[0]);
                int tMinY = posY + (game.getFrameHeight(this) - bounds[1]);
                int[] bh = game.computeFrameSize(game.hero);
                int pMinX = game.hero.posX + (game.getFrameWidth(game.hero) - bh[0]);
                int pMinY = game.hero.posY + (game.getFrameHeight(game.hero) - bh[1]);
                Object status = null;
                frameCounter++;
                // Wrapping at 1000 keeps frameCounter within 0 to 999.
                if (frameCounter == 1000) {
                    frameCounter = 0;
                }
                if (game.isInRange(60, tMinX, tMinY, pMinX, pMinY)) {
                    game.faceTarget(this);
                    if (game.isInRange(35, tMinX, tMinY, pMinX, pMinY) && GameMidlet.nextRandom(GameScreen.random, detectRange) == 0) {
                        enterWait();
                        break;
                    }
                    step(speed);
                } else {
                    // Wall in front
                    if (!step(speed)) {
                        int newFace = this.direction;
                        // Rolls again until the result differs from the old heading, so a blocked
                        // enemy never keeps facing the same way.
                        while (newFace == direction) {
                            newFace = GameMidlet.nextRandom(GameScreen.random, 4); // 0-3
                        }
                        direction = newFace;
                    }// Direction
                }// Detection range.            
                break;
            case 5:
                timer++;
                // Trace after enterWait: ticks with timer 1 to 9 stand still, 10 to 24 move at
                // double speed (15 steps), and at 25 the enemy goes back to chasing with timer
                // cleared.
                if (timer >= 25) {
                    state = 1;
                    timer = 0;
                } else {
                    if (timer < 10) // Pause
                    {
                        break;
                    }
                    step(speed * 2);
                }
                break;
            case 6:
                super.updateStateA();
                break;
            case 7:
                if (game.firstFrame) {
                    attackTimer++;
                    // attackTimer advances only on ticks where game.firstFrame is set, so
                    // startDead fires on the 501st such tick.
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
                // deadTimer rises every tick, so resetToReady runs on the 51st tick spent in state
                // 9.
                if (deadTimer>50) {
                    deadTimer=0;
                    resetToReady();
                }
                break;
            case 10:
            case 11:
                super.updateStun();
                break;
        }
    }

    void enterWait() {
        state = 5;
        timer = 0;
    }

}
