/**
 * An Actor whose update runs one state per tick. State 1 roams, turning with faceTarget near the
 * hero, and 5 is a short pause. States 6 and 8 use Actor's attack and hit counters, 7 counts
 * toward startDead, 9 waits and then calls resetToReady, and 10 and 11 run updateStun; 2 to 4 do
 * nothing.
 */
public class ReadyState extends Actor {
	int timer = 0;
	int interval = 10;

	public ReadyState(GameScreen owner, int kind, int id, int x, int y, int width, int height, int maxHealth, int originX, int originY, int speed, int interval) {
		super(owner, kind, id, x, y, width, height, maxHealth, originX, originY, speed);
		this.interval = interval;
	}

	void update() {
		switch(state) {
			case 1: {
				int[] size = this.game.computeFrameSize(this);
				// Both anchors add the gap between frame size and computeFrameSize to the
				// position, so the actor and the hero are compared the same way.
				int ax = this.posX + (this.game.getFrameWidth(this) - size[0]);
				int ay = this.posY + (this.game.getFrameHeight(this) - size[1]);
				int[] heroSize = this.game.computeFrameSize(this.game.hero);
				int bx = this.game.hero.posX + (this.game.getFrameWidth(this.game.hero) - heroSize[0]);
				int by = this.game.hero.posY + (this.game.getFrameHeight(this.game.hero) - heroSize[1]);
				this.frameCounter++;
				if(this.frameCounter == 1000) {
					this.frameCounter = 0;
				}

				// Near the hero: turn towards it and sometimes pause when very close.
				if(this.game.isInRange(50, ax, ay, bx, by)) {
					this.game.faceTarget(this);
					if(this.game.isInRange(23, ax, ay, bx, by) && GameMidlet.nextRandom(GameScreen.random, this.interval) == 0) {
						this.startPause();
						return;
					}

					this.step(this.speed);
				} else if(!this.step(this.speed)) {
					// Blocked: pick a different random direction.
					int newDirection;
					// Starting at the current direction forces at least one draw.
					for(newDirection = this.direction; newDirection == this.direction; newDirection = GameMidlet.nextRandom(GameScreen.random, 4)) {
						;
					}

					this.direction = newDirection;
				}
				break;
			}
			case 2:
			case 3:
			case 4:
			default:
				break;
			case 5:
				// After startPause, ticks 1 to 9 step, ticks 10 to 19 stand still, and tick 20
				// returns to state 1.
				this.timer++;
				if(this.timer >= 20) {
					this.state = 1;
					this.timer = 0;
				} else if(this.timer < 10) {
					this.step(this.speed);
				}
				break;
			case 6:
				super.updateStateA();
				break;
			case 7:
				if(this.game.firstFrame) {
					this.attackTimer++;
					// The 501st tick with game.firstFrame set calls startDead.
					if(this.attackTimer > 500) {
						this.attackTimer = 0;
						this.startDead();
					}
				}
				break;
			case 8:
				super.updateStateB();
				break;
			case 9:
				this.deadTimer++;
				if(this.deadTimer > 50) {
					this.deadTimer = 0;
					this.resetToReady();
				}
				break;
			case 10:
			case 11:
				super.updateStun();
		}

	}

	void startPause() {
		this.state = 5;
		this.timer = 0;
	}
}
