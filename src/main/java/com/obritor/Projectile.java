/*
 * Short-lived scene effect whose kind picks its behavior. Kinds are floating text (1), a lightning
 * arc from tower to monster (2), blast animations (3, 4, 6, 7), an area that gives monsters a
 * negative mana Effect (5), and icons that fly to fixed screen points and credit gold (8) or score
 * (9). Constructors set kind and inputs, and init() sizes frames. update() advances the effect and
 * removes it from view.hitEffects, or from view.extraEffects for kinds 8 and 9. paint() applies
 * the camera offset except for kinds 8 and 9.
 */
package com.obritor;

import com.game.GameUtil;
import com.view.Camera;
import com.view.GameScene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Projectile
	extends GameObject
{
	// 对象引用
	Monster target;
	Tower tower;
	
	// 贴图信息
	double x3;
	double y3;
	int kind;
	// 显示的文本内容
	String text;

	 int frameWidth;
	 int frameHeight;
	 int frameIndex;
	
	//---------
	public int[] targetPointA; // 目标坐标
	/**
	 * Fixed screen points: init() sets A only for kind 8 and B only for kind 9, and update() reads
	 * the matching one.
	 */
	public int[] targetPointB; // 目标坐标
	// 其他参数
	double power;
	double duration;
	//----------------
	
	/**
	 * 投射类构造函数
	 * 
	 * @param x
	 * @param y
	 * @param text
	 */
	public Projectile(double x, double y, String text,GameScene scene) {
	    super(scene);
		// init() is not called, since kind 1 needs no frame sizes.
		this.kind = 1;
		
		this.text = text;
		x3 = x;
		y3 = y;
	}
	
	public Projectile(double x, double y, int kind,GameScene scene) {
	  super(scene);
		x3 = x;
		y3 = y;
		
		this.kind = kind;
		timer = 0;
		init();
	}
	
	public Projectile(double x, double y, int power, int kind,GameScene scene) {
	 super(scene);
		x3 = x;
		y3 = y;
		this.power = power;
		this.kind = kind;
		timer = 0;
		init();
	}
	
	public Projectile(Tower tower, Monster obj,GameScene scene) {
	  super(scene);
		this.tower = tower;
		target = obj;
		kind = 2;
		timer = 0;
		init();
	}
	
	
	public Projectile(double x, double y, double power, double radius, double duration,GameScene scene) {
		super(scene);
		this.duration = duration;
		// update() counts this timer down, so the radius sets how many ticks the area lasts; the
		// area's extent is the blastImage5 cell size.
		timer = (int)radius;
		this.power = power;
		kind = 5;
		
		x3 = x;
		y3 = y;
		init();
	}
	
	public final void init() {
		switch (kind) {
			case 1:

				break;
			case 2:
				break;
			case 3: //7帧动画
				frameWidth = view.blastImage2.getWidth() / 7;
				frameHeight = view.blastImage2.getHeight();
				
				frameIndex = 0;
				break;
			case 4:
			
				frameWidth = view.blastImage1.getWidth();
				frameHeight = view.blastImage1.getHeight();
				break;
			case 5: //5帧动画
			
				// The strip is five cells wide, but update() shows cell 0 first and then only
				// cycles frameIndex through 1 to 3.
				frameWidth = view.blastImage5.getWidth() / 5;
				frameHeight = view.blastImage5.getHeight();
			
				break;
			case 6:
				break;
			case 7:
				break;
			case 8:
				targetPointA  = new int[]{35, 9};
				
				break;
			case 9:
				targetPointB  = new int[]{128, 9};
				
				
				break;
		}
	}
	
	/**
	 * 投射类绘制
	 * 
	 * @param g
	 */
	public final void paint(Graphics g) {
		int startX;
		int startY;
		double endX;
		double endY;
		Image img = null;
		switch (kind) {
			case 1: //文字
				if (text != null) {
					g.setColor(0xff0000);
					g.drawString(text, (int)x3 - Camera.cameraX, (int)y3 - Camera.cameraY, Graphics.HCENTER | Graphics.BOTTOM);
				}
				break;
			case 2: //闪电
				if (tower != null && target != null) {
					startX = (int)tower.x - Camera.cameraX + (tower.frameWidth >> 1);
					startY = (int)tower.y - tower.frameHeight + 25 - Camera.cameraY;
					endX = target.sprite.getX(0) + (target.sprite.getWidth(0) >> 1) - Camera.cameraX;
					endY = target.sprite.getY(0) + (target.sprite.getHeight(0) >> 1) - Camera.cameraY;
					// Each frame draws two arcs with separate random jitter over each other.
					drawJaggedLine(startX, startY, endX, endY, 0x99bcf6, g);
					drawJaggedLine(startX, startY, endX, endY, 0x99bcf6, g);
				}
				break;
			case 3:
				img = view.blastImage2;
				GameUtil.drawClippedImage(img, frameWidth * frameIndex, 0, frameWidth, frameHeight, (int)x3 - Camera.cameraX, (int)y3 - Camera.cameraY, g);
				break;
			case 4:
				img = view.blastImage1;
				GameUtil.drawImageOrWarn(img, (int)x3 - Camera.cameraX, (int)y3 - Camera.cameraY, g);
				break;
			case 5:
				img = view.blastImage5;
				GameUtil.drawClippedImage(img, frameWidth * frameIndex, 0, frameWidth, frameHeight, (int)x3 - (frameWidth >> 1) - Camera.cameraX, (int)y3 - (frameHeight >> 1) - Camera.cameraY, g);
				break;
			case 6:
			
				int width = view.effectImages[9].getWidth() >> 2;
				int height = view.effectImages[9].getHeight();
				GameUtil.drawClippedImage(view.effectImages[9], frameIndex * width, 0, width, height, (int) x3 - (width >> 1) - Camera.cameraX, (int) y3 - Camera.cameraY - (height >> 1), g);
				break;
			case 7:
				int width4 = view.effectImages[1].getWidth() >> 2;
				int height4 = view.effectImages[1].getHeight();
				GameUtil.drawClippedImage(view.effectImages[1], frameIndex * width4, 0, width4, height4, (int) x3 - (width4 >> 1) - Camera.cameraX, (int) y3 - Camera.cameraY, g);
				break;
		
			case 8: //屏幕坐标，不随镜头移动
				int width2 = view.effectImages[4].getWidth() >> 1;
				int height2 = view.effectImages[4].getHeight();
				// Draws the left half of effectImages[4] for kind 8 and the right half for kind 9,
				// centered on (x3, y3) without the camera offset.
				GameUtil.drawClippedImage(view.effectImages[4], 0, 0, width2, height2, (int) x3 - (width2 >> 1), (int) y3 - (height2 >> 1), g);
				break;
			case 9: //屏幕坐标，不随镜头移动
				int width3 = view.effectImages[4].getWidth() >> 1;
				int height3 = view.effectImages[4].getHeight();
				GameUtil.drawClippedImage(view.effectImages[4], width3, 0, width3, height3, (int) x3 - (width3 >> 1), (int) y3 - (height3 >> 1), g);
				break;
		}
	}
	
	/**
	 * 绘制闪电线段
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param c
	 * @param g
	 */
	public final void drawSegment(int x1, int y1, int x2, int y2, int c, Graphics g) {
		g.setColor(c);
		g.drawLine(x1, y1, x2, y2);
	}
	
	/**
	 * 绘制闪电
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param c
	 * @param g
	 */
	public final void drawJaggedLine(double x1, double y1, double x2, double y2, int c, Graphics g) {
		// The lines end up in color c, since drawSegment() sets its own color before drawing.
		g.setColor(0xffffff);
		double dx = GameUtil.absDouble(x1 - x2);
		double dy = GameUtil.absDouble(y1 - y2);
		double length = Math.sqrt(dx * dx + dy * dy);
		// Takes one random step of length d toward the end and recurses from there; once d reaches
		// the remaining length it draws the final straight segment. Example: with length 50 and d
		// 15, each axis step is 30 percent of that axis distance.
		double d = GameUtil.randomRange(10, 20);
		if (d >= length) {
			drawSegment((int)x1, (int)y1, (int)x2, (int)y2, c, g);
		} else {
			// 计算比例
			dx = (d * dx) / length;
			dy = (d * dy) / length;
			double mx = x1;
			double my = y1;
			if (x1 > x2) {
				mx -= dx;
			} else {
				mx += dx;
			}
			
			if (y1 > y2) {
				my -= dy;
			} else {
				my += dy;
			}
			
			// Random offsets from randomBelow(5) move each corner, which makes the zigzag; the
			// next call measures from this moved point.
			mx += GameUtil.randomBelow(5);
			my += GameUtil.randomBelow(5);
			drawSegment((int)x1, (int)y1, (int)mx, (int)my, c, g);
			if (d < length) {
				drawJaggedLine(mx, my, x2, y2, c, g);
			}
		}
	}
	
	/**
	 * 投射类刷新函数
	 */
	public final void update() {
		switch (kind) {
			case 1: //文字上浮
				// Rises one unit on each of the first 10 ticks and is removed on the eleventh.
				if (timer++ < 10) {
					y3--;
				} else {
					view.hitEffects.removeElement(this);
				}
				break;
			case 2:
				// Lives until timer passes half of scaleToUnits(1).
				if (timer++ > GameUtil.scaleToUnits(1) / 2) {
					view.hitEffects.removeElement(this);
				}
				break;
			case 3:
				// Advances one cell every other tick; removal at frameIndex 7 means cells 0 to 6
				// are shown.
				if (timer++ % 2 == 0) {
					frameIndex++;
					if (frameIndex >= 7) {
						view.hitEffects.removeElement(this);
					}
				}
				break;
			case 4:
				// Timer values 0 to 2 keep the blast, so it is removed on the fourth update.
				if (timer++ > 2) {
					view.hitEffects.removeElement(this);
				}
				break;
			case 5: //范围效果
				// Counts the radius-derived timer down to 0; every fourth value bumps the cell,
				// wrapping from 3 back to 1.
				if (timer-- > 0) {
					if (timer % 4 == 0) {
						frameIndex++;
						if (frameIndex > 3) {
							frameIndex = 1;
						}
					}
					// 检查与怪物的碰撞范围
					for (int i = 0; i < view.enemies.size(); i++) {
						Monster monster = (Monster)view.enemies.elementAt(i);
						// Tests the monster's sprite rectangle against the current cell's
						// rectangle centered on (x3, y3).
						if (GameUtil.rectsIntersect(monster.sprite.getX(0), monster.sprite.getY(0), monster.sprite.getWidth(0), monster.sprite.getHeight(0), 
								x3 - (frameWidth >> 1), y3 - (frameHeight >> 1), frameWidth, frameHeight)) {
							// Every tick of overlap attaches a kind-0 Effect with power equal to
							// minus base mana times power, lasting duration ticks.
							monster.attachEffect(new Effect(monster, -monster.baseMana * power, duration, 0, view));
						}
					}
				} else {
					view.hitEffects.removeElement(this);
				}
				break;
			case 6:
			case 7:
				if (timer++ % 2 == 0) {
					
					// The strip has four cells (width / 4); after cell 3 the index resets and the
					// effect is removed.
					if (++frameIndex > 3) {
						frameIndex = 0;
						view.hitEffects.removeElement(this);
					}
				}
				break;
			case 8: //飞向金币栏
				// Makes two moves of speed 10 per tick toward targetPointA; once within 10 it
				// credits (int) power as gold and stops.
				for (int i = 0; i < 2; i++) {
					double[] prop = GameUtil.computeVelocity(x3, y3, targetPointA[0], targetPointA[1], 10);
					x3 += prop[0];
					y3 += prop[1];
					
					double d = GameUtil.distance(x3, y3, targetPointA[0], targetPointA[1]);
					if (d < 10) {
						view.addGold((int)power);
						view.extraEffects.removeElement(this);
						return;
					}
				}
				break;
			case 9: //飞向宝石栏
				for (int i = 0; i < 2; i++) {
					// Flies like kind 8 but toward targetPointB, and credits score instead of
					// gold.
					double[] prop = GameUtil.computeVelocity(x3, y3, targetPointB[0], targetPointB[1], 10);
					x3 += prop[0];
					y3 += prop[1];
					
					double d = GameUtil.distance(x3, y3, targetPointB[0], targetPointB[1]);
					if (d < 10) {
						view.addScore((int)power);
						view.extraEffects.removeElement(this);
						return;
					}
				}
				break;
		}
	}
}
