/*
 * Runs a Walker through wait, move and settle steps. State 3 waits out waitTicks, state 0 moves by
 * frame each tick, and state 1 counts frameTick to 6 and then rests in state 2, where update does
 * nothing. getFrameIndices reads game.getPositions only for states 0 and 1, and draw picks a
 * transform and, outside state 0, a per-direction offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WalkSprite extends Walker {
	int frameTick = 0;
	int frameIndex = 0;

	public WalkSprite(GameScreen game, Actor owner, int spriteId, int x, int y, int width, int height, int dir, int power, int speed) {
		super(game, owner, spriteId, x, y, width, height, dir, power, speed);
		this.frameIndex = this.frameTick = 0;
	}

	void update() {
		switch(this.state) {
			case 0:
				// Moving ends when the move fails or once the pauseTicks budget drops below zero.
				if(this.tryMove(this.frame)) {
					this.pauseTicks -= this.frame;
					if(this.pauseTicks < 0) {
						this.state = 1;
					}
				} else {
					this.state = 1;
				}
				break;
			case 1:
				this.frameTick++;
				if(this.frameTick > 5) {
					this.state = 2;
				}
				break;
			case 2:
			default:
				break;
			case 3:
				// State 3 counts down the waitTicks delay and then starts moving.
				if(this.waitTicks > 0) {
					this.waitTicks--;
				} else {
					this.state = 0;
				}
		}

	}

	int[] getFrameIndices() {
		int[] frame = null;
		if(this.state == 0) {
			// Entries 0, 1 and 2 each hold for 3 frames: a frameCounter of 7 gives 7 / 3 = 2 and 2
			// % 3 = 2, so entry 2.
			if(GameScreen.frameCounter / 3 % 3 == 0) {
				frame = this.game.getPositions(this.group, this)[0];
			} else if(GameScreen.frameCounter / 3 % 3 == 1) {
				frame = this.game.getPositions(this.group, this)[1];
			} else if(GameScreen.frameCounter / 3 % 3 == 2) {
				frame = this.game.getPositions(this.group, this)[2];
			}
		} else if(this.state == 1) {
			// frameTick 0 to 1 shows entry 3, 2 to 3 entry 4, and 4 and up entry 5; other states
			// return null.
			if(this.frameTick < 2) {
				frame = this.game.getPositions(this.group, this)[3];
			} else if(this.frameTick < 4) {
				frame = this.game.getPositions(this.group, this)[4];
			} else {
				frame = this.game.getPositions(this.group, this)[5];
			}
		}

		return frame;
	}

	void draw(Graphics g, int x, int y) {
		Image image = this.game.getSpriteImage(this.group, this);
		int[] bounds = this.game.getFrameRegion(this.group, this);
		int transform = 2;
		switch(this.direction) {
			case 0:
				transform = 6;
				break;
			case 1:
				transform = 5;
				break;
			case 2:
				transform = 2;
				break;
			case 3:
				transform = 0;
		}

		if(this.state == 0) {
			this.game.drawWithTransform(g, transform, image, x, y, bounds[0], bounds[1], bounds[2], bounds[3]);
		} else {
			// Direction 0 lifts the image 10 and moves it 2 left. A direction outside 0 to 3 keeps
			// transform 2 with no shift.
			switch(this.direction) {
				case 0:
					transform = 6;
					y -= 10;
					x -= 2;
					break;
				case 1:
					transform = 5;
					x -= 2;
					break;
				case 2:
					transform = 2;
					x -= 5;
					y -= 5;
					break;
				case 3:
					transform = 0;
					x += 5;
					y -= 5;
			}

			this.game.drawWithTransform(g, transform, image, x, y, bounds[0], bounds[1], bounds[2], bounds[3]);
		}

		Object released = null;
	}
}
