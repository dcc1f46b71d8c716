import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// GameScreen: game view drawing (effect animations, letterbox bars, target indicator).
public class GameScreen implements Drawable
{
	static GameCanvas canvas = null;
	static int tileWidth = 16;	// タイルの幅
	static String[] labels = null;
	static int frameCounter = 0;
	int cursorX = 10;
	int cursorY = 10;
	int drawX;
	int fadeLevel = 0;	// 上下の黒帯の高さ
	static Image arrowLeft = null;
	static Image arrowRight = null;
	Image imageBuffer = null;
	Image cornerImage = null;	// 注目状態の表示
	Image imageEmotion = null;	// MoverのwaitTimeで選ぶアイコン
	Image imageTile1 = null;
	Image imageTile3 = null;
	Image imageBackground = null;
	Image bubbleImage = null;
	Image dragonImage = null;
	Image fireknifeImage = null;
	Image firerainImage = null;
	Image imageTile2 = null;
	Image beesImage = null;
	Image imageTile4 = null;
	Image hpBarImage = null;
	Image iconF = null;
	Image imageTile9 = null;
	Image towerImage = null;
	Image ghostFireImage = null;
	Image imageTile12 = null;
	Image imageTile13 = null;
	Image imageTile14 = null;
	Image imageTile15 = null;
	Sprite[] sprites;
	Vector actionQueue = new Vector();
	Vector eventQueue = new Vector();
	Effect currentBattle = null;
	MagicPlayer hero = null;
	Image imageTile5 = null;
	Image imageBackground2 = null;
	int[][] filterMap = (int[][])null;
	int[][] dataGrid = (int[][])null;
	Vector sprites2 = null;	// 描画イベントの座標管理用
	Vector beeItems = null;	// 描画イベントの座標管理用
	int animFrame = 0;
	int selectedIndex = -1;
	Vector effects = new Vector();
	int introPhase = -1;
	GamePane gamePane = null;
	Vector gamePanes = new Vector();

	/**
	 * Reveals the image 4 pixels of height per frame until animFrame reaches 28. The full height
	 * is 113, and 28*4=112 reaches it. After that, pause is entered every frame and three poses
	 * cycle every 3 frames over a 6-step period: step 0 shows the first pose, step 1 the second,
	 * and steps 2 to 5 the third.
	 */
	void drawIntroBody(Graphics graphics) {
		if (animFrame < 28) {
			drawRegion(graphics,imageTile15,canvas.getWidth()-59>>1,canvas.getHeight()-113>>1,0,0,59,animFrame*4);
		} else {
			enterPause((Dialog)null);
			if (frameCounter/3%6==0) {
				drawRegion(graphics,imageTile15,canvas.getWidth()-59>>1,canvas.getHeight()-113>>1,0,0,59,113);
			} else {
				if (frameCounter/3%6==1) {
					drawRegion(graphics,imageTile15,canvas.getWidth()-59>>1,(canvas.getHeight()-113>>1)+10,59,11,65,96);
				} else {
					drawRegion(graphics,imageTile15,canvas.getWidth()-59>>1,(canvas.getHeight()-113>>1)+40,0,113,86,77);
				}
			}
			int size = sprites2.size();
			for (int i=0; i<size; i++) {
				int[] spriteItem = (int[])((int[])sprites2.elementAt(i));
				// A particle whose counter is above 10 has not started yet and is skipped.
				// Counters below 0 draw nothing.
				if (spriteItem[2] > 10)
					continue;
				if (spriteItem[2] >= 7) {
					drawRegion(graphics,imageTile15,spriteItem[0],spriteItem[1],59,0,10,11);
				} else {
					if (spriteItem[2] >= 5) {
						drawRegion(graphics,imageTile15,spriteItem[0],spriteItem[1],69,0,10,11);
					} else {
						if (spriteItem[2] >= 3) {
							drawRegion(graphics,imageTile15,spriteItem[0],spriteItem[1],79,0,10,11);
						} else {
							if (spriteItem[2] >= 0) {
								drawRegion(graphics,imageTile15,spriteItem[0],spriteItem[1],89,0,10,11);
							}
						}
					}
				}
			}
		}
	}

	void drawIntroGlow(Graphics graphics) {
		// 21*4=84 reaches the full image height, after which the whole frame is drawn.
		if (animFrame < 21) {
			drawRegion(graphics,imageTile14,canvas.getWidth()-89>>1,canvas.getHeight()-84>>1,0,0, 89,animFrame*4);
		} else {
			drawRegion(graphics,imageTile14,canvas.getWidth()-89>>1,canvas.getHeight()-84>>1,0,0,89,84);
		}
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] spriteItem = (int[])((int[])sprites2.elementAt(i));
			if (spriteItem[2] > 10)
				continue;
			if (spriteItem[2] >= 8) {
				drawRegion(graphics,imageTile14,spriteItem[0],spriteItem[1],0,84,7,7);
			} else {
				if (spriteItem[2] >= 6) {
					drawRegion(graphics,imageTile14,spriteItem[0]-2,spriteItem[1]-2,7,84,11,10);
				} else {
					if (spriteItem[2] >= 4) {
						drawRegion(graphics,imageTile14,spriteItem[0]-4,spriteItem[1]-4,18,84,15,14);
					} else {
						if (spriteItem[2] >= 2) {
							drawRegion(graphics,imageTile14,spriteItem[0]-3,spriteItem[1]-3,33,84,13,13);
						} else {
							if (spriteItem[2] >= 0) {
								drawRegion(graphics,imageTile14,spriteItem[0]-2,spriteItem[1]-2,46,84,11,12);
							}
						}
					}
				}
			}
		}
	}

	void drawArcs(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[3] > 10 )
				continue;
			// In v, slot 1 is the current y and slot 2 the landing y. While still falling, the
			// piece flickers between two frames; once it lands, slot 3 picks the impact frame.
			if ( v[1] < v[2] ) {
				if ( frameCounter/3%2 == 0 ) {
					drawRegion(graphics,imageTile13,v[0],v[1],34,0,42,59);
				} else {
					drawRegion(graphics,imageTile13,v[0]-5,v[1],76,0,52,59);
				}
			} else {
				if ( v[3] >= 5 ) {
					drawRegion(graphics,imageTile13,v[0]-28,v[1]+40,0,59,97,35);
				} else {
					if ( v[3] >= 0 ) {
						drawRegion(graphics,imageTile13,v[0]-30,v[1]+40,0,94,100,34);
					}
				}
			}
		}
	}

	void drawGlowDots(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[2] > 10 )
				continue;
			GameMidlet.drawTiled(graphics,imageTile12,v[0],v[1],70,70,frameCounter/3%2);
		}
	}

	void drawGhostFires(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[2] > 10 )
				continue;
			if ( v[2] >= 8 ) {
				drawRegion(graphics,ghostFireImage,v[0],v[1],0,0,16,18);
			} else {
				if ( v[2] >= 6 ) {
					drawRegion(graphics,ghostFireImage,v[0]-3,v[1]-8,16,0,22,26);
				} else {
					if ( v[2] >= 3 ) {
						drawRegion(graphics,ghostFireImage,v[0]-15,v[1],38,0,47,16);
					} else {
						if ( v[2] >= 0 )
							drawRegion(graphics,ghostFireImage,v[0]-30,v[1]-6,0,26,75,31);
					}
				}
			}
		}
	}

	void drawTowers(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[3] > 10 )
				continue;
			if ( v[1] < v[2] ) {
				if ( frameCounter/3%2 == 0 ) {
					drawRegion(graphics,towerImage,v[0],v[1]-72,0,0,39,72);
				} else {
					drawRegion(graphics,towerImage,v[0],v[1]-64,39,0,39,64);
				}
			} else {
				if ( v[3] > 7 ) {
					drawRegion(graphics,towerImage,v[0],v[1]-68,78,0,40,68);
				} else {
					if ( v[3] >= 4 ) {
						drawRegion(graphics,towerImage,v[0]-8,v[1]-15,0,72,56,20);
					} else {
						if ( v[3] >= 0 )
							drawRegion(graphics,towerImage,v[0]-8,v[1]-15,56,74,57,18);
					}
				}
			}
		}
	}

	void drawBanner(Graphics graphics) {
		// animFrame serves as the banner's y, so it slides as animFrame changes. The caption
		// beneath it changes with introPhase in steps of 3, and nothing is drawn at -1 or from 10
		// onward.
		drawRegion(graphics,imageTile9,canvas.getWidth()-37>>1,animFrame,0,0,37,74);
		if ( introPhase != -1 ) {
			int y = canvas.getHeight()/3;
			if ( introPhase < 4 ) {
				drawRegion(graphics,imageTile9,canvas.getWidth()-75>>1,y+60,37,0,75,16);
			} else {
				if ( introPhase < 7 ) {
					drawRegion(graphics,imageTile9,canvas.getWidth()-77>>1,y+60,37,16,77,13);
				} else {
					if ( introPhase < 10 )
						drawRegion(graphics,imageTile9,canvas.getWidth()-93>>1,y+60,37,29,93,10);
				}
			}
		}
	}

	void drawIconFrames(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[2] > 20 )
				continue;
			// Slot 2 divided by 3, mod 3, cycles three frames every 3 ticks. The extra tail piece
			// is drawn only while the value is below 10.
			if ( v[2]/3%3 == 0 ) {
				drawRegion(graphics,iconF,v[0],v[1],0,0,103,24);
			} else {
				if ( v[2]/3%3 == 1 ) {
					drawRegion(graphics,iconF,v[0],v[1],0,24,99,27);
				} else {
					if ( v[2]/3%3 == 2 )
						drawRegion(graphics,iconF,v[0],v[1],0,51,106,28);
				}
			}
			if ( v[2] < 10 ) {
				if ( v[2]/3%3 == 0 ) {
					drawRegion(graphics,iconF,v[0]+40,v[1]+20,0,79,22,107);
				} else {
					if ( v[2]/3%3 == 1 ) {
						drawRegion(graphics,iconF,v[0]+40,v[1]+20,22,79,30,110);
					} else {
						if ( v[2]/3%3 == 2 )
							drawRegion(graphics,iconF,v[0]+40,v[1]+20,52,79,27,110);
					}
				}
			}
		}
	}

	void drawHpBars(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[2] > 10 )
				continue;
			if ( v[2] >= 8 ) {
				drawRegion(graphics,hpBarImage,v[0],v[1]-24,0,0,9,24);
			} else {
				if ( v[2] >= 6 ) {
					drawRegion(graphics,hpBarImage,v[0],v[1]-39,9,0,10,39);
				} else {
					if ( v[2] >= 4 ) {
						drawRegion(graphics,hpBarImage,v[0],v[1]-53,19,0,11,53);
					} else {
						if ( v[2] >= 2 ) {
							drawRegion(graphics,hpBarImage,v[0],v[1]-57,30,0,13,57);
						} else {
							if ( v[2] >= 0 )
								drawRegion(graphics,hpBarImage,v[0],v[1]-52,43,0,13,52);
						}
					}
				}
			}
		}
	}

	void drawStars(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( frameCounter/3%2 == 0 ) {
				drawRegion(graphics,imageTile4,v[0],v[1],0,0,45,56);
			} else {
				drawRegion(graphics,imageTile4,v[0],v[1],45,0,45,54);
			}
		}
	}

	void drawSparkles(Graphics graphics) {
		int size = beeItems.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])beeItems.elementAt(i));
			if ( frameCounter/3%2 == 0 ) {
				drawRegion(graphics,beesImage,v[0],v[1],0,0,31,23);
			} else {
				drawRegion(graphics,beesImage,v[0],v[1]+4,31,0,33,19);
			}
		}
		size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[2] > 8 )
				continue;
			if ( v[2] >= 6 ) {
				drawRegion(graphics,beesImage,v[0],v[1],0,23,9,8);
			} else {
				if ( v[2] >= 4 ) {
					drawRegion(graphics,beesImage,v[0],v[1],9,23,11,11);
				} else {
					if ( v[2] >= 2 ) {
						drawRegion(graphics,beesImage,v[0],v[1],20,23,14,13);
					} else {
						if ( v[2] >= 0 )
							drawRegion(graphics,beesImage,v[0],v[1],34,19,20,20);
					}
				}
			}
		}
	}

	void drawScrollingTile(Graphics graphics) {
		// The tile slides down with animFrame and stops at the vertical center. Only once it is
		// there do the particles appear, and the tile bobs by 0, 2 or 4 pixels.
		int y = canvas.getHeight()-42>>1;
		int y2 = animFrame;
		if ( y2 > y )
			y2 = y;
		if ( y2 < y ) {
			drawRegion(graphics,imageTile2,canvas.getWidth()-82>>1,y2,0,0,82,42);
		} else {
			int size = sprites2.size();
			for ( int i=0; i<size; i++ ) {
				int[] v = (int[])((int[])sprites2.elementAt(i));
				if ( v[2] > 10 )
					continue;
				if ( v[2] >= 8 ) {
					drawRegion(graphics,imageTile2,v[0],v[1],0,42,12,12);
				} else {
					if ( v[2] >= 6 ) {
						drawRegion(graphics,imageTile2,v[0],v[1],12,42,10,10);
					} else {
						if ( v[2] >= 4 ) {
							drawRegion(graphics,imageTile2,v[0],v[1],22,42,6,6);
						} else {
							if ( v[2] >= 2 ) {
								drawRegion(graphics,imageTile2,v[0],v[1],28,42,5,5);
							} else {
								if ( v[2] >= 0 )
									drawRegion(graphics,imageTile2,v[0],v[1],33,42,3,4);
							}
						}
					}
				}
			}
			if ( frameCounter/3%2 == 0 ) {
				drawRegion(graphics,imageTile2,canvas.getWidth()-82>>1,y2-frameCounter%3*2,0,0,82,42);
			} else {
				drawRegion(graphics,imageTile2,canvas.getWidth()-82>>1,y2+frameCounter%3*2,0,0,82,42);
			}
		}
	}

	void drawFirerains(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[3] > 10 )
				continue;
			if ( v[1] < v[2] ) {
				drawRegion(graphics,firerainImage,v[0],v[1],0,0,17,14);
			} else {
				if ( v[3] >= 7 ) {
					drawRegion(graphics,firerainImage,v[0],v[1]-66,0,37,33,66);
				} else {
					if ( v[3] >= 5 ) {
						drawRegion(graphics,firerainImage,v[0],v[1]-116,33,0,38,116);
					} else {
						if ( v[3] >= 2 ) {
							drawRegion(graphics,firerainImage,v[0],v[1]-116,71,0,39,116);
						} else {
							if ( v[3] >= 0 )
								drawRegion(graphics,firerainImage,v[0],v[1]-43,0,103,25,43);
						}
					}
				}
			}
		}
	}

	void drawFireknifeHud(Graphics graphics) {
		// Slot 4 is zero or positive for a spinning blade, drawn in 4 frames every 3 ticks. A
		// negative value means impact, and its absolute value picks the frame; beyond 9 nothing is
		// drawn.
		if ( animFrame > 0 ) {
			int size = sprites2.size();
			for ( int i=0; i<size; i++ ) {
				int[] v = (int[])((int[])sprites2.elementAt(i));
				if ( v[4] >= 0 ) {
					if ( frameCounter/3%4 == 0 ) {
						drawRegion(graphics,fireknifeImage,v[0],v[1],0,0,23,24);
					} else {
						if ( frameCounter/3%4 == 1 ) {
							drawRegion(graphics,fireknifeImage,v[0],v[1],23,0,24,24);
						} else {
							if ( frameCounter/3%4 == 2 ) {
								drawRegion(graphics,fireknifeImage,v[0],v[1],0,24,25,24);
							} else {
								if ( frameCounter/3%4 == 3 )
									drawRegion(graphics,fireknifeImage,v[0],v[1],25,24,24,23);
							}
						}
					}
				} else {
					int h = Math.abs(v[4]);
					if ( h < 3 ) {
						drawRegion(graphics,fireknifeImage,v[0],v[1],49,0,37,44);
					} else {
						if ( h < 6 ) {
							drawRegion(graphics,fireknifeImage,v[0],v[1],86,0,36,46);
						} else if ( h <= 9 ) {
							drawRegion(graphics,fireknifeImage,v[0],v[1],122,0,27,42);
						}
					}
				}
			}
		}
		// The dragon's y is animFrame clamped to at most 0, so it slides in from above and then
		// stays at the top. The mouth animates only once animFrame is 0 or more.
		int y = animFrame;
		if ( y > 0 )
			y = 0;
		drawRegion(graphics,dragonImage,canvas.getWidth()-100>>1,y,0,0,100,43);
		if ( animFrame >= 0 ) {
			if ( frameCounter/6%2 == 0 ) {
				drawRegion(graphics,dragonImage,canvas.getWidth()-40>>1,y+43,0,43,40,28);
			} else {
				drawRegion(graphics,dragonImage,canvas.getWidth()-40>>1,y+43,40,43,40,32);
			}
		} else {
			drawRegion(graphics,dragonImage,canvas.getWidth()-40>>1,y+43,0,43,40,28);
		}
	}

	void drawBubbleEffect(Graphics graphics) {
		int size = sprites2.size();
		for ( int i=0; i<size; i++ ) {
			int[] v = (int[])((int[])sprites2.elementAt(i));
			if ( v[2] > 12 )
				continue;
			if ( v[2] >= 8 ) {
				// Between 12 and 8 the small bubble moves 3 pixels per step toward the +12 offset
				// where the burst frames are drawn. For example, at 12 the offset is 0 and at 8 it
				// is 12.
				drawRegion(graphics,bubbleImage,v[0]+(12-v[2])*3,v[1]+(12-v[2])*3,0,31,23,21);
			} else {
				if ( v[2] >= 6 ) {
					drawRegion(graphics,bubbleImage,v[0]+12,v[1]+12,0,0,50,31);
				} else {
					if ( v[2] >= 3 ) {
						drawRegion(graphics,bubbleImage,v[0]+12,v[1]+12,50,0,54,32);
					} else {
						if ( v[2] >= 0 ) {
							drawRegion(graphics,bubbleImage,v[0]+12,v[1]+12,23,32,61,29);
						}
					}
				}
			}
		}
		if ( frameCounter/8%2 == 0 ) {
			// The background figure alternates between two frames every 8 ticks, with y following
			// animFrame minus 100.
			drawRegion(graphics,imageBackground,canvas.getWidth()-69>>1,animFrame-100,0,0,69,91);
		} else {
			drawRegion(graphics,imageBackground,canvas.getWidth()-80>>1,animFrame-100+15,69,0,80,76);
		}
	}

	/**
	 * Assumes actionVector has at least two elements and that element 1 is a String. Otherwise
	 * elementAt or the cast throws.
	 */
	boolean checkFlagSet(Vector actionVector) {
		boolean isFlagSet = false;

		if ( ((String)actionVector.elementAt(1)).equals("1") ) {
			isFlagSet = true;
		}

		return isFlagSet;
	}

	/**
	 * Decides what the hero is currently targeting, in priority order: the hero's own actions,
	 * then queued text triggers, then characters, then effect tiles. The first hit wins and
	 * returns, so later categories are only checked when earlier ones find nothing. eventQueue is
	 * cleared only once no trigger or character matched, and currentBattle is reset only when no
	 * effect tile overlaps.
	 */
	void updateTargets(Graphics graphics) {
		Vector messages = null;
		// ヒーロー自身のイベント処理
		if ( hero.messages != null && hero.messages.size() > 0 ) {
			messages = findPendingEntry(hero.messages);
			hero.setMessages((Vector)messages);

			// When the hero itself has actions, those start immediately and no targeting runs this
			// frame.
			if ( hero.actions != null && hero.actions.size() > 0 ) {
				eventQueue = hero.actions;
				startPendingTurn();
				return;
			}
		}

		int size = actionQueue.size();
		int[] heroSize = computeSpriteSize(hero);
		int currentMoverXC = getSpriteWidth(hero);
		int currentMoverYC = getSpriteHeight(hero);

		actionVector:
		for ( int i=0; i<size; i++ ) {
			TextSprite actionVector = (TextSprite)actionQueue.elementAt(i);

			// 指定方向メッセージ事前所得⇒判定
			if ( actionVector.text.indexOf(hero.facing +"") == -1 )
				continue actionVector;
			messages = findPendingEntry(actionVector.messages);
			actionVector.setMessages((Vector)messages);

			// The hero box is shifted by (sprite size minus computed size), so the overlap test
			// uses the bottom-right-anchored footprint rather than the full sprite.
			if (rectsOverlap(cursorX+(currentMoverXC-heroSize[0]),cursorY+(currentMoverYC-heroSize[1]),heroSize[0],heroSize[1],
				actionVector.posX,actionVector.posY,actionVector.cellX,actionVector.cellY)) {
				if (actionVector.actions != null && actionVector.actions.size() > 0) {
					eventQueue = actionVector.actions;

					// An action list whose element 1 is "1" starts at once on contact. Otherwise
					// the contact only shows the blinking indicator and waits.
					if ( checkFlagSet(eventQueue) ) {
						startPendingTurn();
						return;
					}

					// 衝突注目状態
					int x = canvas.getWidth()-12>>1;
					int y = canvas.getHeight()-12;
					int z = 12;	// 幅も高さも12pixel固定
					GameMidlet.drawTiled(graphics,cornerImage,x,y,z,z,frameCounter/5%2);
					return;
				}
			}
		}

		// キャラでループ
		if ( sprites != null && sprites.length > 0 ) {
			for ( int j=0; j<sprites.length; j++ ) {
				Mover sprite = (Mover)sprites[j];

				messages = findPendingEntry(sprite.messages);
				sprite.setMessages((Vector)messages);

				int[] moverSize = computeSpriteSize(sprite);

				if (sprite.kind == 10)	{
					int counter = 0;
					counter++;
				}

				// The character's hit box is doubled in both directions and shifted back by half
				// its size, so it extends one half-size on each side of the footprint. For
				// example, a 16x16 footprint becomes a 32x32 box starting 8 pixels up and to the
				// left.
				if (rectsOverlap(cursorX+(currentMoverXC-heroSize[0]),cursorY+(currentMoverYC-heroSize[1]),heroSize[0],heroSize[1],
					sprite.posX+(getSpriteWidth(sprite)-moverSize[0])-moverSize[0]/2,sprite.posY+(getSpriteHeight(sprite)-moverSize[1])-moverSize[1]/2,moverSize[0]+moverSize[0],moverSize[1]+moverSize[1])) {
					// An event fires only when the hero faces the character, meaning the hero's
					// facing equals the reverse of the direction from the hero to the character.
					// Facings 0/1 and 2/3 are opposite pairs; any other value is left unchanged
					// and will not match.
					int opoOrintation = resolveFacing(hero,sprite);
					// 向きを反対に変換
					if (opoOrintation == 2) {
						opoOrintation = 3;
					} else if (opoOrintation == 3) {
						opoOrintation = 2;
					} else if (opoOrintation == 0) {
						opoOrintation = 1;
					} else if (opoOrintation == 1) {
						opoOrintation = 0;
					}
					// 主人公の向きとキャラの反対方向が同じならイベント
					if(hero.facing == opoOrintation) {

						if ( sprite.actions != null && sprite.actions.size() > 0 ) {
							eventQueue = sprite.actions;
							if ( checkFlagSet(eventQueue) ) {
								startPendingTurn();
								return;
							}
							// 衝突注目状態
							int x = canvas.getWidth()-12>>1;
							int y = canvas.getHeight()-12;
							int z = 12;
							GameMidlet.drawTiled(graphics,cornerImage,x,y,z,z,frameCounter/5%2);
							return;
						}
					}
				}
			}
		}
		eventQueue = null;

		// effectでループ
		int indexSize = effects.size();

		for ( int i=0; i<indexSize; i++ ) {
			Effect effectObj = (Effect)effects.elementAt(i);

			// Effect tiles use ownerId and level as the tile's x and y, with a fixed 16x16 size.
			if (rectsOverlap(cursorX+(currentMoverXC-heroSize[0]),cursorY+(currentMoverYC-heroSize[1]),heroSize[0],heroSize[1],
				effectObj.ownerId,effectObj.level,16,16)) {
				currentBattle = effectObj;
				// タイル注目状態
				int x = canvas.getWidth()-12>>1;
				int y = canvas.getHeight()-12;
				int z = 12;
				GameMidlet.drawTiled(graphics,cornerImage,x,y,z,z,frameCounter/5%2);
				return;
			}
		}
		currentBattle = null;
	}

	void drawLetterbox(Graphics graphics) {
		// The caller's color is restored afterwards so that later drawing is unaffected. The bars
		// are fadeLevel pixels tall at the top and at the bottom.
		int oldColor = graphics.getColor();
		graphics.setColor(0,0,0);
		canvas.getWidth();
		graphics.fillRect(0,0,canvas.getWidth(),fadeLevel);
		graphics.fillRect(0,canvas.getHeight()-fadeLevel,canvas.getWidth(),fadeLevel);
		graphics.setColor(oldColor);
	}

	void drawMoverIcon(Graphics graphics, Mover mover, int dx, int dy) {

		// A negative waitTime hides the icon. Each waitTime owns 4 tiles: during the first 4
		// counts the icon shows tiles 0 to 1, and after that it alternates between tiles 2 and 3.
		if ( mover.waitTime >= 0 ) {
			if ( mover.waitCounter < 4 ) {
				GameMidlet.drawTiled(graphics,imageEmotion,dx,dy,15,16,mover.waitTime*4+mover.waitCounter/2);
			} else {
				GameMidlet.drawTiled(graphics,imageEmotion,dx,dy,15,16,mover.waitTime*4+2+mover.waitCounter/2%2);
			}
		}
	}
}
