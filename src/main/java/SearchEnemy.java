/**
 * Runs a per-tick state machine like the chase enemy's but with smaller ranges: it faces and walks
 * at the hero within 50, may enter a wait within 23, and wanders with a new random heading
 * whenever step fails. Its wait is a still pause with no lunge, and the other states handle attack
 * and death timers or defer to Actor.
 */
public class SearchEnemy extends Actor {

    int timer=0;
    int detectRange=10;
    
    public SearchEnemy(GameScreen gs, int nx, int ny, int nh, int nw, int ng, int nd, int dx, int dy, int ntick, int nPW, int dr) {
        super(gs, nx, ny, nh, nw, ng, nd, dx, dy, ntick, nPW);
        // dr is the bound of the random roll that must come up zero before a close approach
        // becomes a wait.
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
                if (frameCounter == 1000) {
                    frameCounter = 0;
                }
                // Both distances are measured between the offset corners computed above for this
                // enemy and for the hero.
                if (game.isInRange(50, tMinX, tMinY, pMinX, pMinY)) {
                    game.faceTarget(this);
                    if (game.isInRange(23, tMinX, tMinY, pMinX, pMinY) && GameMidlet.nextRandom(GameScreen.random, detectRange) == 0) {
                        enterWait();
                        break;
                    }
                    step(speed);
                } else {
                    // Wall in front
                    if (!step(speed)) {
                        int newFace = this.direction;
                        while (newFace == direction) {
                            newFace = GameMidlet.nextRandom(GameScreen.random, 4); // 0-3
                        }
                        direction = newFace;
                    }// Direction
                }// Detection range.            
                break;
            case 5:
                timer++;
                // Timer reaches 12 on the twelfth tick after enterWait, so the enemy stands still
                // for eleven ticks and resumes chasing on the twelfth.
                if (timer >= 12) {
                    state = 1;
                    timer = 0;
                }
                break;
            case 6:
                super.updateStateA();
                break;
            case 7:
                if (game.firstFrame) {
                    attackTimer++;
                    // Counts only ticks where game.firstFrame is set; startDead runs once the
                    // count passes 500, and the counter starts over.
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
                // deadTimer is bumped every tick, so resetToReady runs on the 51st tick in state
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
