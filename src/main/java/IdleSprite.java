/*
 * Plays a Walker's short move-then-settle sequence. State 0 moves by frame each tick until tryMove
 * fails or pauseTicks drops below 0. State 1 then counts blinkTick to 6 and ends in state 2, where
 * update does nothing, while state 3 runs Walker.update. Frames come from game.getPositions only
 * in states 0 and 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IdleSprite extends Walker {
	int blinkTick = 0;
	int blinkCount = 0;

	public IdleSprite(GameScreen game, Actor owner, int spriteId, int x, int y, int width, int height, int dir, int power, int speed) {
		super(game, owner, spriteId, x, y, width, height, dir, power, speed);
		this.blinkTick = 0;
		this.blinkCount = 0;
	}

	void update() {
		switch(this.state) {
			case 0:
				// blinkCount stops at 3; until then frames use entries 0 and 1, and after that
				// entries 2 and 3.
				if(this.blinkCount < 3) {
					this.blinkCount++;
				}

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
				this.blinkTick++;
				if(this.blinkTick > 5) {
					this.state = 2;
				}
				break;
			case 2:
			default:
				break;
			case 3:
				super.update();
		}

	}

	int[] getFrameIndices() {
		int[] frame = null;
		if(this.state == 0) {
			if(this.blinkCount < 3) {
				// frameCounter / 3 % 2 switches every 3 frames: counts 0 to 2 pick the first entry
				// and counts 3 to 5 the second.
				if(GameScreen.frameCounter / 3 % 2 == 0) {
					frame = this.game.getPositions(this.group, this)[0];
				} else {
					frame = this.game.getPositions(this.group, this)[1];
				}
			} else if(GameScreen.frameCounter / 3 % 2 == 0) {
				frame = this.game.getPositions(this.group, this)[2];
			} else {
				frame = this.game.getPositions(this.group, this)[3];
			}
		} else if(this.state == 1) {
			if(this.blinkTick < 3) {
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
			// Outside state 0 the image shifts by direction; direction 2, for example, moves it 5
			// left and 5 up. Any direction outside 0 to 3 keeps transform 2 and no shift.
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
