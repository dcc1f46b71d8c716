import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Draws sprites from lazily loaded sprite sheets. Each sheet is paired with a frame table; every
 * frame row is four values, where index 2 is the width and index 3 the height.
 */
public class GameScreen
implements Drawable {
    static String[] texts = null;
    /**
     * Static, so every instance shares one animation counter. pickAlternateFrame reads it to time
     * its two-frame cycle.
     */
    static int tick = 0;
    Image backgroundImage = null;
    Image bufferImage = null;
    Image overlayImage = null;
    Image mainManImage = null;
    int[][] mainManPositions = (int[][])null;
    Image mainManAttackImage = null;
    int[][] mainManAttackPositions = (int[][])null;
    Image mainWomanImage = null;
    int[][] mainWomanPositions = (int[][])null;
    Image npc1Image = null;
    int[][] npc1Positions = (int[][])null;
    Image npc2Image = null;
    int[][] npc2Positions = (int[][])null;
    Image npc3Image = null;
    int[][] npc3Positions = (int[][])null;
    Image npc4Image = null;
    int[][] npc4Positions = (int[][])null;
    Image npc5Image = null;
    int[][] npc5Positions = (int[][])null;
    Image npc6Image = null;
    int[][] npc6Positions = (int[][])null;
    Image dogImage = null;
    int[][] dogPositions = (int[][])null;
    Image soldierImage = null;
    int[][] soldierPositions = (int[][])null;
    Image soldierFightImage = null;
    int[][] soldierFightPositions = (int[][])null;
    Image sworderImage = null;
    int[][] sworderPositions = (int[][])null;
    Image sworderFightImage = null;
    int[][] sworderFightPositions = (int[][])null;
    Image magicImage = null;
    int[][] magicPositions = (int[][])null;
    Image magicFightImage = null;
    int[][] magicFightPositions = (int[][])null;
    Image mushroomImage = null;
    int[][] mushroomPositions = (int[][])null;
    Image monsterImage = null;
    int[][] monsterPositions = (int[][])null;
    Image ballImage = null;
    int[][] ballPositions = (int[][])null;
    Image evilImage = null;
    int[][] evilPositions = (int[][])null;
    Image faeryImage = null;
    int[][] faeryPositions = (int[][])null;
    Image kingImage = null;
    int[][] kingPositions = (int[][])null;
    Image kingFightImage = null;
    int[][] kingFightPositions = (int[][])null;
    Image fireImage = null;
    int[][] firePositions = (int[][])null;
    Image bigBallImage = null;
    int[][] bigBallPositions = (int[][])null;
    Image fireMagicImage = null;
    int[][] fireMagicPositions = (int[][])null;
    Image fireArrowMagicImage = null;
    int[][] fireArrowMagicPositions = (int[][])null;
    Image iceMagicImage = null;
    int[][] iceMagicPositions = (int[][])null;
    Image iceArrowMagicImage = null;
    int[][] iceArrowMagicPositions = (int[][])null;
    Image fireWaveMagicImage = null;
    int[][] fireWaveMagicPositions = (int[][])null;
    Image fireBigMagicImage = null;
    int[][] fireBigMagicPositions = (int[][])null;
    /**
     * The positions field comes before the image field here, unlike the other pairs. The order has
     * no effect.
     */
    int[][] iceBigMagicPositions = (int[][])null;
    Image iceBigMagicImage = null;
    Image iceEdgeMagicImage = null;
    int[][] iceEdgeMagicPositions = (int[][])null;
    Image fireBulletMagicImage = null;
    int[][] fireBulletMagicPositions = (int[][])null;
    Image thunderMagicImage = null;
    int[][] thunderMagicPositions = (int[][])null;
    int selected = -1;
    Vector entries = new Vector();
    // magic effects facing sideways (states other than 2 and 3) swap width and height
    int[] getFrameSize(Sprite sprite) {
        int[] size = null;
        size = new int[2];
        // The sprite's width field is used as its type id. It is the same value getPositions and
        // getSpriteImage switch on.
        switch (sprite.width) {
            case 100: 
            case 103: 
            case 105: {
                // Only states 2 and 3 keep the cell's natural orientation. Every other state swaps
                // width and height, because the effect is drawn turned sideways.
                if (((Walker)sprite).state == 3 || ((Walker)sprite).state == 2) {
                    // The sheet for these types is a 3 x 3 grid of cells. For example, a 90 x 60
                    // frame gives a 30 x 20 cell.
                    size[0] = this.getFrameWidth(sprite) / 3;
					size[1] = this.getFrameHeight(sprite) / 3;
                    break;
                }
                size[1] = this.getFrameWidth(sprite) / 3;
				size[0] = this.getFrameHeight(sprite) / 3;
                break;
            }
            case 101: 
            case 108: {
                if (((Walker)sprite).state == 3 || ((Walker)sprite).state == 2) {
                    // This sheet is a 7 x 7 grid. A 70 x 140 frame gives a 10 x 20 cell.
                    size[0] = this.getFrameWidth(sprite) / 7;
					size[1] = this.getFrameHeight(sprite) / 7;
                    break;
                }
                size[1] = this.getFrameWidth(sprite) / 7;
				size[0] = this.getFrameHeight(sprite) / 7;
                break;
            }
            case 102: 
            case 104: {
                if (((Walker)sprite).state == 3 || ((Walker)sprite).state == 2) {
                    // This grid is uneven: 4 columns and 6 rows. A 64 x 96 frame gives 16 x 16.
                    size[0] = this.getFrameWidth(sprite) / 4;
					size[1] = this.getFrameHeight(sprite) / 6;
                    break;
                }
                size[1] = this.getFrameWidth(sprite) / 4;
				size[0] = this.getFrameHeight(sprite) / 6;
                break;
            }
            case 106: 
            case 107: 
            case 109: {
                if (((Walker)sprite).state == 3 || ((Walker)sprite).state == 2) {
                    // 7 columns and 4 rows. A 140 x 80 frame gives 20 x 20.
                    size[0] = this.getFrameWidth(sprite) / 7;
					size[1] = this.getFrameHeight(sprite) / 4;
                    break;
                }
                size[1] = this.getFrameWidth(sprite) / 7;
				size[0] = this.getFrameHeight(sprite) / 4;
                break;
            }
            // Type 1 has a fixed 13 x 9 size that does not depend on its frame table.
            case 1: {
                size[0] = 13;
				size[1] = 9;
                break;
            }
            case 50: 
            case 51: 
            case 52: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 58: 
            case 59: 
            case 60: {
                // Character sheets stack three rows. A 24 x 96 frame gives a 24 x 32 cell.
                size[0] = this.getFrameWidth(sprite);
				size[1] = this.getFrameHeight(sprite) / 3;
                break;
            }
            // Any other type uses the whole frame, unchanged.
            default: {
                size[0] = this.getFrameWidth(sprite);
				size[1] = this.getFrameHeight(sprite);
            }
        }
        return size;
    }
    int getFrameWidth(Sprite sprite) {
        // Width of the frame currently selected for the sprite, looked up by its type id.
        return this.getCurrentFrame(sprite.width, sprite)[2];
    }
    int widthOf(int[] frame) {
        return frame[2];
    }
    int heightOf(int[] frame) {
        return frame[3];
    }
    int getFrameHeight(Sprite sprite) {
        // Height of the frame currently selected for the sprite, at the same index layout as
        // widthOf and heightOf.
        return this.getCurrentFrame(sprite.width, sprite)[3];
    }
    /**
     * Returns the frame table for a type and loads it on first use. Types with a fight sheet
     * switch tables when the Mover state is 5. Those branches cast to Mover, so the sprite must be
     * a non-null Mover for them. An unknown type returns null.
     */
    int[][] getPositions(int type, Sprite sprite) {
        switch (type) {
            case 50: {
                switch (((Mover)sprite).state) {
                    case 5: {
                        // The table is cached in a field. If loading failed, the field stays null
                        // and the load is tried again on the next call.
                        if (this.soldierFightPositions == null) {
                            this.soldierFightPositions = this.loadPositions("/soldierfight.pos");
                        }
                        return this.soldierFightPositions;
                    }
                }
                if (this.soldierPositions == null) {
                    this.soldierPositions = this.loadPositions("/soldier.pos");
                }
                return this.soldierPositions;
            }
            case 52: {
                switch (((Mover)sprite).state) {
                    case 5: {
                        if (this.magicFightPositions == null) {
                            this.magicFightPositions = this.loadPositions("/magicfight.pos");
                        }
                        return this.magicFightPositions;
                    }
                }
                if (this.magicPositions == null) {
                    // This table comes from the npc2 file, not a file of its own. Its cache is
                    // still separate from npc2Positions.
                    this.magicPositions = this.loadPositions("/npc2.pos");
                }
                return this.magicPositions;
            }
            case 51: {
                switch (((Mover)sprite).state) {
                    case 5: {
                        if (this.sworderFightPositions == null) {
                            this.sworderFightPositions = this.loadPositions("/sworderfight.pos");
                        }
                        return this.sworderFightPositions;
                    }
                }
                if (this.sworderPositions == null) {
                    this.sworderPositions = this.loadPositions("/sworder.pos");
                }
                return this.sworderPositions;
            }
            case 53: {
                if (this.mushroomPositions == null) {
                    this.mushroomPositions = this.loadPositions("/mushroom.pos");
                }
                return this.mushroomPositions;
            }
            case 54: {
                if (this.monsterPositions == null) {
                    this.monsterPositions = this.loadPositions("/monster.pos");
                }
                return this.monsterPositions;
            }
            case 60: {
                switch (((Mover)sprite).state) {
                    case 5: {
                        if (this.kingFightPositions == null) {
                            this.kingFightPositions = this.loadPositions("/kingfight.pos");
                        }
                        return this.kingFightPositions;
                    }
                }
                if (this.kingPositions == null) {
                    this.kingPositions = this.loadPositions("/king.pos");
                }
                return this.kingPositions;
            }
            case 2: {
                if (this.mainWomanPositions == null) {
                    this.mainWomanPositions = this.loadPositions("/mainwoman.pos");
                }
                return this.mainWomanPositions;
            }
            case 1: {
                switch (((Mover)sprite).state) {
                    case 5: {
                        if (this.mainManAttackPositions == null) {
                            this.mainManAttackPositions = this.loadPositions("/mainmanattack.pos");
                        }
                        return this.mainManAttackPositions;
                    }
                }
                if (this.mainManPositions == null) {
                    this.mainManPositions = this.loadPositions("/mainman.pos");
                }
                return this.mainManPositions;
            }
            case 3: {
                if (this.npc1Positions == null) {
                    this.npc1Positions = this.loadPositions("/npc1.pos");
                }
                return this.npc1Positions;
            }
            case 4: {
                if (this.npc2Positions == null) {
                    this.npc2Positions = this.loadPositions("/npc2.pos");
                }
                return this.npc2Positions;
            }
            case 5: {
                if (this.npc3Positions == null) {
                    // Type 5 also reads the npc2 table, even though its image is npc3.png. The
                    // npc3 sheet must keep the same frame layout as npc2.
                    this.npc3Positions = this.loadPositions("/npc2.pos");
                }
                return this.npc3Positions;
            }
            case 6: {
                if (this.npc4Positions == null) {
                    this.npc4Positions = this.loadPositions("/npc4.pos");
                }
                return this.npc4Positions;
            }
            case 7: {
                if (this.npc5Positions == null) {
                    // Type 7 reads the npc4 table while drawing npc5.png. The two sheets must
                    // share a layout.
                    this.npc5Positions = this.loadPositions("/npc4.pos");
                }
                return this.npc5Positions;
            }
            case 8: {
                if (this.npc6Positions == null) {
                    this.npc6Positions = this.loadPositions("/npc6.pos");
                }
                return this.npc6Positions;
            }
            case 10: {
                if (this.dogPositions == null) {
                    this.dogPositions = this.loadPositions("/dog.pos");
                }
                return this.dogPositions;
            }
            case 55: {
                if (this.ballPositions == null) {
                    this.ballPositions = this.loadPositions("/ball.pos");
                }
                return this.ballPositions;
            }
            case 56: {
                if (this.firePositions == null) {
                    this.firePositions = this.loadPositions("/fire.pos");
                }
                return this.firePositions;
            }
            case 57: {
                if (this.bigBallPositions == null) {
                    this.bigBallPositions = this.loadPositions("/bigball.pos");
                }
                return this.bigBallPositions;
            }
            case 58: {
                if (this.evilPositions == null) {
                    this.evilPositions = this.loadPositions("/evil.pos");
                }
                return this.evilPositions;
            }
            case 59: {
                if (this.faeryPositions == null) {
                    this.faeryPositions = this.loadPositions("/faery.pos");
                }
                return this.faeryPositions;
            }
            case 100: {
                if (this.fireMagicPositions == null) {
                    this.fireMagicPositions = this.loadPositions("/firemagic.pos");
                }
                return this.fireMagicPositions;
            }
            case 101: {
                if (this.fireArrowMagicPositions == null) {
                    this.fireArrowMagicPositions = this.loadPositions("/firearrowmagic.pos");
                }
                return this.fireArrowMagicPositions;
            }
            case 102: {
                if (this.iceMagicPositions == null) {
                    this.iceMagicPositions = this.loadPositions("/icemagic.pos");
                }
                return this.iceMagicPositions;
            }
            case 103: {
                if (this.iceArrowMagicPositions == null) {
                    this.iceArrowMagicPositions = this.loadPositions("/icearrowmagic.pos");
                }
                return this.iceArrowMagicPositions;
            }
            case 104: {
                if (this.fireWaveMagicPositions == null) {
                    this.fireWaveMagicPositions = this.loadPositions("/firewavemagic.pos");
                }
                return this.fireWaveMagicPositions;
            }
            case 105: {
                if (this.fireBigMagicPositions == null) {
                    this.fireBigMagicPositions = this.loadPositions("/firebigmagic.pos");
                }
                return this.fireBigMagicPositions;
            }
            case 106: {
                if (this.iceBigMagicPositions == null) {
                    this.iceBigMagicPositions = this.loadPositions("/icebigmagic.pos");
                }
                return this.iceBigMagicPositions;
            }
            case 107: {
                if (this.iceEdgeMagicPositions == null) {
                    this.iceEdgeMagicPositions = this.loadPositions("/iceedgemagic.pos");
                }
                return this.iceEdgeMagicPositions;
            }
            case 108: {
                if (this.fireBulletMagicPositions == null) {
                    this.fireBulletMagicPositions = this.loadPositions("/firebulletmagic.pos");
                }
                return this.fireBulletMagicPositions;
            }
            case 109: {
                if (this.thunderMagicPositions == null) {
                    this.thunderMagicPositions = this.loadPositions("/thundermagic.pos");
                }
                return this.thunderMagicPositions;
            }
        }
        return null;
    }
    /**
     * Returns the sheet image for a type and caches it on first load. It calls getPositions first,
     * so the frame table and the image are loaded together. State 5 picks the fight sheet for the
     * types that have one. A null sprite falls through to the normal sheet.
     */
    Image getSpriteImage(int type, Sprite sprite) {
        // The return value is discarded. The call only warms the position cache.
        this.getPositions(type, sprite);
        switch (type) {
            case 50: {
                if (sprite != null) {
                    switch (((Mover)sprite).state) {
                        default: {
                            if (this.soldierImage == null) {
                                this.soldierImage = GameMidlet.loadImage(this.soldierImage, "/soldier.png");
                            }
                            return this.soldierImage;
                        }
                        case 5: 
						
						{
                            if (this.soldierFightImage == null) {
                                this.soldierFightImage = GameMidlet.loadImage(this.soldierFightImage, "/soldierfight.png");
                            }
                            return this.soldierFightImage;
                        }
                    }
                }
                // Reached only when the sprite is null, and then it gives the non-fight sheet.
                if (this.soldierImage == null) {
                    this.soldierImage = GameMidlet.loadImage(this.soldierImage, "/soldier.png");
                }
                return this.soldierImage;
            }
            case 52: {
                if (sprite != null) {
                    switch (((Mover)sprite).state) {
                        default: {
                            if (this.magicImage == null) {
                                // The image field is handed to loadImage as well as assigned from
                                // it. That field is always null at this point.
                                this.magicImage = GameMidlet.loadImage(this.magicImage, "/magic.png");
                            }
                            return this.magicImage;
                        }
                        case 5: {
                            if (this.magicFightImage == null) {
                                this.magicFightImage = GameMidlet.loadImage(this.magicFightImage, "/magicfight.png");
                            }
                            return this.magicFightImage;
                        }
                    }
                }
                if (this.magicImage == null) {
                    this.magicImage = GameMidlet.loadImage(this.magicImage, "/magic.png");
                }
                return this.magicImage;
            }
            case 51: {
                if (sprite != null) {
                    switch (((Mover)sprite).state) {
                        default: {
                            if (this.sworderImage == null) {
                                this.sworderImage = GameMidlet.loadImage(this.sworderImage, "/sworder.png");
                            }
                            return this.sworderImage;
                        }
                        case 5: {
                            if (this.sworderFightImage == null) {
                                this.sworderFightImage = GameMidlet.loadImage(this.sworderFightImage, "/sworderfight.png");
                            }
                            return this.sworderFightImage;
                        }
                    }
                }
                if (this.sworderImage == null) {
                    this.sworderImage = GameMidlet.loadImage(this.sworderImage, "/sworder.png");
                }
                return this.sworderImage;
            }
            case 53: {
                if (this.mushroomImage == null) {
                    this.mushroomImage = GameMidlet.loadImage(this.mushroomImage, "/mushroom.png");
                }
                return this.mushroomImage;
            }
            case 54: {
                if (this.monsterImage == null) {
                    this.monsterImage = GameMidlet.loadImage(this.monsterImage, "/monster.png");
                }
                return this.monsterImage;
            }
            case 60: {
                if (sprite != null) {
                    switch (((Mover)sprite).state) {
                        default: {
                            if (this.kingImage == null) {
                                this.kingImage = GameMidlet.loadImage(this.kingImage, "/king.png");
                            }
                            return this.kingImage;
                        }
                        case 5: {
                            if (this.kingFightImage == null) {
                                this.kingFightImage = GameMidlet.loadImage(this.kingFightImage, "/kingfight.png");
                            }
                            return this.kingFightImage;
                        }
                    }
                }
                if (this.kingImage == null) {
                    this.kingImage = GameMidlet.loadImage(this.kingImage, "/king.png");
                }
                return this.kingImage;
            }
            case 2: {
                if (this.mainWomanImage == null) {
                    this.mainWomanImage = GameMidlet.loadImage(this.mainWomanImage, "/mainwoman.png");
                }
                return this.mainWomanImage;
            }
            case 1: {
                if (sprite != null) {
                    switch (((Mover)sprite).state) {
                        default: {
                            if (this.mainManImage == null) {
                                this.mainManImage = GameMidlet.loadImage(this.mainManImage, "/mainman.png");
                            }
                            return this.mainManImage;
                        }
                        case 5: 
						
						{
                            if (this.mainManAttackImage == null) {
                                this.mainManAttackImage = GameMidlet.loadImage(this.mainManAttackImage, "/mainmanattack.png");
                            }
                            return this.mainManAttackImage;
                        }
                    }
                }
                if (this.mainManImage == null) {
                    this.mainManImage = GameMidlet.loadImage(this.mainManImage, "/mainman.png");
                }
                return this.mainManImage;
            }
            case 3: {
                if (this.npc1Image == null) {
                    this.npc1Image = GameMidlet.loadImage(this.npc1Image, "/npc1.png");
                }
                return this.npc1Image;
            }
            case 4: {
                if (this.npc2Image == null) {
                    this.npc2Image = GameMidlet.loadImage(this.npc2Image, "/npc2.png");
                }
                return this.npc2Image;
            }
            case 5: {
                if (this.npc3Image == null) {
                    this.npc3Image = GameMidlet.loadImage(this.npc3Image, "/npc3.png");
                }
                return this.npc3Image;
            }
            case 6: {
                if (this.npc4Image == null) {
                    this.npc4Image = GameMidlet.loadImage(this.npc4Image, "/npc4.png");
                }
                return this.npc4Image;
            }
            case 7: {
                if (this.npc5Image == null) {
                    this.npc5Image = GameMidlet.loadImage(this.npc5Image, "/npc5.png");
                }
                return this.npc5Image;
            }
            case 8: {
                if (this.npc6Image == null) {
                    this.npc6Image = GameMidlet.loadImage(this.npc6Image, "/npc6.png");
                }
                return this.npc6Image;
            }
            case 10: {
                if (this.dogImage == null) {
                    this.dogImage = GameMidlet.loadImage(this.dogImage, "/dog.png");
                }
                return this.dogImage;
            }
            case 55: {
                if (this.ballImage == null) {
                    this.ballImage = GameMidlet.loadImage(this.ballImage, "/ball.png");
                }
                return this.ballImage;
            }
            case 56: {
                if (this.fireImage == null) {
                    this.fireImage = GameMidlet.loadImage(this.fireImage, "/fire.png");
                }
                return this.fireImage;
            }
            case 57: {
                if (this.bigBallImage == null) {
                    this.bigBallImage = GameMidlet.loadImage(this.bigBallImage, "/bigball.png");
                }
                return this.bigBallImage;
            }
            case 58: {
                if (this.evilImage == null) {
                    this.evilImage = GameMidlet.loadImage(this.evilImage, "/evil.png");
                }
                return this.evilImage;
            }
            case 59: {
                if (this.faeryImage == null) {
                    this.faeryImage = GameMidlet.loadImage(this.faeryImage, "/faery.png");
                }
                return this.faeryImage;
            }
            case 100: {
                if (this.fireMagicImage == null) {
                    this.fireMagicImage = GameMidlet.loadImage(this.fireMagicImage, "/firemagic.png");
                }
                return this.fireMagicImage;
            }
            case 101: {
                if (this.fireArrowMagicImage == null) {
                    this.fireArrowMagicImage = GameMidlet.loadImage(this.fireArrowMagicImage, "/firearrowmagic.png");
                }
                return this.fireArrowMagicImage;
            }
            case 102: {
                if (this.iceMagicImage == null) {
                    this.iceMagicImage = GameMidlet.loadImage(this.iceMagicImage, "/icemagic.png");
                }
                return this.iceMagicImage;
            }
            case 103: {
                if (this.iceArrowMagicImage == null) {
                    this.iceArrowMagicImage = GameMidlet.loadImage(this.iceArrowMagicImage, "/icearrowmagic.png");
                }
                return this.iceArrowMagicImage;
            }
            case 104: {
                if (this.fireWaveMagicImage == null) {
                    this.fireWaveMagicImage = GameMidlet.loadImage(this.fireWaveMagicImage, "/firewavemagic.png");
                }
                return this.fireWaveMagicImage;
            }
            case 105: {
                if (this.fireBigMagicImage == null) {
                    this.fireBigMagicImage = GameMidlet.loadImage(this.fireBigMagicImage, "/firebigmagic.png");
                }
                return this.fireBigMagicImage;
            }
            case 106: {
                if (this.iceBigMagicImage == null) {
                    this.iceBigMagicImage = GameMidlet.loadImage(this.iceBigMagicImage, "/icebigmagic.png");
                }
                return this.iceBigMagicImage;
            }
            case 107: {
                if (this.iceEdgeMagicImage == null) {
                    this.iceEdgeMagicImage = GameMidlet.loadImage(this.iceEdgeMagicImage, "/iceedgemagic.png");
                }
                return this.iceEdgeMagicImage;
            }
            case 108: {
                if (this.fireBulletMagicImage == null) {
                    this.fireBulletMagicImage = GameMidlet.loadImage(this.fireBulletMagicImage, "/firebulletmagic.png");
                }
                return this.fireBulletMagicImage;
            }
            case 109: {
                if (this.thunderMagicImage == null) {
                    this.thunderMagicImage = GameMidlet.loadImage(this.thunderMagicImage, "/thundermagic.png");
                }
                return this.thunderMagicImage;
            }
        }
        return null;
    }
    /**
     * Maps an id to a type number. Id 5 and any id without a case give -1, so callers must treat
     * -1 as "no type".
     */
    int lookupSpriteType(int id) {
        switch (id) {
            case 1: {
                return 0;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 10;
            }
            case 5: {
                return -1;
            }
            case 6: {
                return 8;
            }
            case 7: {
                return 2;
            }
            case 8: {
                return 5;
            }
            case 9: {
                return 6;
            }
            case 10: {
                return 6;
            }
            case 11: {
                return 3;
            }
            case 12: {
                return 3;
            }
            case 13: {
                return 2;
            }
            case 14: {
                return 10;
            }
            case 15: {
                return 1;
            }
            case 16: {
                return 3;
            }
            case 17: {
                return 8;
            }
            case 18: {
                return 10;
            }
            case 19: {
                return 4;
            }
            case 21: {
                return 6;
            }
            case 22: {
                return 14;
            }
            case 23: {
                return 9;
            }
            case 50: {
                return 15;
            }
            case 60: {
                return 11;
            }
            case 61: {
                return 11;
            }
        }
        return -1;
    }
    // the first byte is the frame count, followed by four bytes per frame
    int[][] loadPositions(String path) {
        int[][] positions = (int[][])null;
        try {
            // A missing resource gives a null stream. The read then throws, and that is caught
            // below.
            InputStream inputStream = this.getClass().getResourceAsStream(path);
            // An empty stream makes read return -1. The array allocation then throws, and the
            // exception is caught, so the result stays null.
            int count = inputStream.read();
            positions = new int[count][4];
            for (int i = 0; i < count; ++i) {
                for (int j = 0; j < 4; ++j) {
                    // A truncated file does not throw here. Missing bytes read back as -1 and are
                    // stored as -1.
                    positions[i][j] = inputStream.read();
                }
            }
            inputStream.close();
            inputStream = null;
        }
        catch (Exception exception) {
            // a missing or unreadable resource leaves the result null
        }
        return positions;
    }
    /**
     * Two-frame cycle driven by the shared tick, not by the sprite. Ticks 0 to 6 show entry 0,
     * ticks 7 to 13 show entry 1, and then it repeats. The table needs at least two rows.
     */
    int[] pickAlternateFrame(Sprite sprite, String name, int[][] positions) {
        int direction = ((Mover)sprite).direction;
        int blockedCount = ((Mover)sprite).blockedCount;
        if (positions == null) {
            // With no table passed in, the sprite's own type table is used. That table may still
            // be null if loading failed.
            positions = this.getPositions(sprite.width, sprite);
        }
        int[] frame = (int[])null;
        if (tick / 7 % 2 == 0) {
            frame = positions[0];
        } else {
            frame = positions[1];
        }
        return frame;
    }
    /**
     * Same frames for all four directions. A blockedCount of 0 shows row 0. Otherwise the count
     * cycles through rows 1 to 4, five counts per row. The table needs five rows.
     */
    int[] getFrameForState(Sprite sprite, String name, int[][] positions) {
        int direction = ((Mover)sprite).direction;
        int blockedCount = ((Mover)sprite).blockedCount;
        if (positions == null) {
            positions = this.getPositions(sprite.width, sprite);
        }
        int[] frame = null;
        // A direction outside 0 to 3 returns null.
        switch (direction) {
            case 0: 
            case 1: 
            case 2: 
            case 3: {
                if (blockedCount == 0) {
                    frame = positions[0];
                    break;
                }
                // Counts 1 to 4 give row 1, 5 to 9 row 2, 10 to 14 row 3, 15 to 19 row 4, and 20
                // to 24 row 1 again. A negative count gives a negative remainder and lands on row
                // 4.
                if (blockedCount / 5 % 4 == 0) {
                    frame = positions[1];
                    break;
                }
                if (blockedCount / 5 % 4 == 1) {
                    frame = positions[2];
                    break;
                }
                if (blockedCount / 5 % 4 == 2) {
                    frame = positions[3];
                    break;
                }
                frame = positions[4];
                break;
            }
        }
        return frame;
    }
    /**
     * Twelve rows in blocks of four: direction 1 uses rows 0 to 3, direction 0 uses rows 4 to 7,
     * and directions 2 and 3 share rows 8 to 11. The first row of each block is the rest frame.
     */
    int[] getAttackFrame(Sprite sprite, String name, int[][] positions) {
        int direction = ((Mover)sprite).direction;
        int blockedCount = ((Mover)sprite).blockedCount;
        if (positions == null) {
            positions = this.getPositions(sprite.width, sprite);
        }
        int[] frame = null;
        switch (direction) {
            case 0: {
                if (blockedCount == 0) {
                    frame = positions[4];
                    break;
                }
                // The three later frames cycle every five counts. For example, counts 1 to 4 give
                // row 5, 5 to 9 row 6, and 10 to 14 row 7.
                if (blockedCount / 5 % 3 == 0) {
                    frame = positions[5];
                    break;
                }
                if (blockedCount / 5 % 3 == 1) {
                    frame = positions[6];
                    break;
                }
                frame = positions[7];
                break;
            }
            case 1: {
                if (blockedCount == 0) {
                    frame = positions[0];
                    break;
                }
                if (blockedCount / 5 % 3 == 0) {
                    frame = positions[1];
                    break;
                }
                if (blockedCount / 5 % 3 == 1) {
                    frame = positions[2];
                    break;
                }
                frame = positions[3];
                break;
            }
            case 2: 
            case 3: {
                if (blockedCount == 0) {
                    frame = positions[8];
                    break;
                }
                if (blockedCount / 5 % 3 == 0) {
                    frame = positions[9];
                    break;
                }
                if (blockedCount / 5 % 3 == 1) {
                    frame = positions[10];
                    break;
                }
                frame = positions[11];
                break;
            }
        }
        return frame;
    }
    /**
     * Nine rows in blocks of three: direction 1 uses rows 0 to 2, direction 0 uses rows 3 to 5,
     * and directions 2 and 3 use rows 6 to 8.
     */
    int[] getHurtFrame(Sprite sprite, String name, int[][] positions) {
        int direction = ((Mover)sprite).direction;
        int blockedCount = ((Mover)sprite).blockedCount;
        if (positions == null) {
            positions = this.getPositions(sprite.width, sprite);
        }
        int[] frame = null;
        switch (direction) {
            case 0: {
                if (blockedCount == 0) {
                    frame = positions[3];
                    break;
                }
                // Two frames alternate every five counts. Counts 1 to 4 give row 4, counts 5 to 9
                // row 5, and counts 10 to 14 row 4 again.
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[4];
                    break;
                }
                frame = positions[5];
                break;
            }
            case 1: {
                if (blockedCount == 0) {
                    frame = positions[0];
                    break;
                }
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[1];
                    break;
                }
                frame = positions[2];
                break;
            }
            case 2: 
            case 3: {
                if (blockedCount == 0) {
                    frame = positions[6];
                    break;
                }
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[7];
                    break;
                }
                frame = positions[8];
                break;
            }
        }
        return frame;
    }
    /**
     * Picks one of a pair of rows per direction from the caller's step. A step below 10 gives the
     * first row and 10 or more the second, so the step is not wrapped here. Directions 2 and 3
     * share rows 4 and 5, so the table needs six rows.
     */
    int[] getDirectionalFrame(Mover mover, String name, int[][] positions, int step) {
        int direction = mover.direction;
        // Read but not used for selection; only step decides the row.
        int blockedCount = mover.blockedCount;
        if (positions == null) {
            positions = this.getPositions(mover.width, mover);
        }
        int[] frame = null;
        switch (direction) {
            case 0: {
                if (step < 10) {
                    frame = positions[2];
                    break;
                }
                frame = positions[3];
                break;
            }
            case 1: {
                if (step < 10) {
                    frame = positions[0];
                    break;
                }
                frame = positions[1];
                break;
            }
            case 2: 
            case 3: {
                if (step < 10) {
                    frame = positions[4];
                    break;
                }
                frame = positions[5];
                break;
            }
        }
        return frame;
    }
    /**
     * Like getDirectionalFrame, but directions 2 and 3 get separate pairs. Direction 3 uses rows 4
     * and 5, direction 2 uses rows 6 and 7, so the table needs eight rows.
     */
    int[] getFrameByDirection(Mover mover, String name, int[][] positions, int step) {
        int direction = mover.direction;
        int blockedCount = mover.blockedCount;
        if (positions == null) {
            positions = this.getPositions(mover.width, mover);
        }
        int[] frame = null;
        switch (direction) {
            case 0: {
                if (step < 10) {
                    frame = positions[2];
                    break;
                }
                frame = positions[3];
                break;
            }
            case 1: {
                if (step < 10) {
                    frame = positions[0];
                    break;
                }
                frame = positions[1];
                break;
            }
            case 2: {
                if (step < 10) {
                    frame = positions[6];
                    break;
                }
                frame = positions[7];
                break;
            }
            case 3: {
                if (step < 10) {
                    frame = positions[4];
                    break;
                }
                frame = positions[5];
                break;
            }
        }
        return frame;
    }
    /**
     * Twelve rows in blocks of three, one block per direction. Direction 1 uses rows 0 to 2 and
     * direction 0 rows 3 to 5. Direction 3 comes before direction 2: rows 6 to 8, then 9 to 11.
     */
    int[] getSpecialFrame(Sprite sprite, String name, int[][] positions) {
        int direction = ((Mover)sprite).direction;
        int blockedCount = ((Mover)sprite).blockedCount;
        if (positions == null) {
            positions = this.getPositions(sprite.width, sprite);
        }
        int[] frame = null;
        switch (direction) {
            case 0: {
                if (blockedCount == 0) {
                    frame = positions[3];
                    break;
                }
                // The first row of each block shows when blockedCount is 0. The other two
                // alternate every five counts after that.
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[4];
                    break;
                }
                frame = positions[5];
                break;
            }
            case 1: {
                if (blockedCount == 0) {
                    frame = positions[0];
                    break;
                }
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[1];
                    break;
                }
                frame = positions[2];
                break;
            }
            case 2: {
                if (blockedCount == 0) {
                    frame = positions[9];
                    break;
                }
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[10];
                    break;
                }
                frame = positions[11];
                break;
            }
            case 3: {
                if (blockedCount == 0) {
                    frame = positions[6];
                    break;
                }
                if (blockedCount / 5 % 2 == 0) {
                    frame = positions[7];
                    break;
                }
                frame = positions[8];
                break;
            }
        }
        return frame;
    }
}
