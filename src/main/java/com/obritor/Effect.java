/*
 * Timed status effect kept in a Monster's or StatUnit's effects list, sometimes linked to a Tower.
 * Each tick() advances the animation counter, applies the kind's per-tick bonus or damage, and
 * counts timeLeft down, removing the effect from its list when time runs out. paint() draws the
 * matching icon above the unit. The two Monster constructors call activate(); the StatUnit
 * constructor skips it, and its kinds 8 and 9 are removed from host.effects directly. tick()
 * returns true only for kind 2.
 */
package com.obritor;

import com.game.GameUtil;
import com.view.Camera;
import com.view.GameScene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect extends GameObject {
	// host--目标单位
	private StatUnit host;
	// owner--目标敌人
	private Monster owner; //owner
	private Tower tower;
	
	
	public int kind; //效果类型
	
	private int frame;  //动画帧计数
	private double power; //效果数值
	private double timeLeft; //效果剩余时间

	/**
	 * 
	 * @param owner--目标敌人
	 * @param tower--来源塔
	 * @param kind--效果类型
	 * @param scene
	 */
	public Effect(Monster owner, Tower tower, int kind, GameScene scene) {
		super(scene);
		
		this.owner = owner;
		this.kind = kind;
		this.tower = tower;
		
		// Leaves power and timeLeft at 0; among the kinds that tick() handles, 3 and 4 read tower.
		activate();
	}

	/**
	 * 
	 * @param owner-目标敌人
	 * @param power-效果数值
	 * @param timer-持续时间
	 * @param kind-效果类型
	 * @param scene
	 */
	public Effect(Monster owner, double power, double timer, int kind, GameScene scene) {
		super(scene);
		
		this.kind = kind;
		timeLeft = timer;
		this.power = power;
		this.owner = owner;
		activate();
	}
	
	/**
	 * 
	 * @param host-目标单位
	 * @param power
	 * @param timer
	 * @param kind
	 * @param scene
	 */
	public Effect(StatUnit host, double power, int timer, int kind, GameScene scene) {
		super(scene);
		
		this.host = host;
		this.power = power;
		this.kind = kind;
		// owner stays null, so deactivate() would fail for these effects; tick() removes kinds 8
		// and 9 from host.effects instead.
		timeLeft = timer;
	}
    
	/**
	 * 效果开始
	 */
	public final void activate() {
		switch (kind) {
			case 4: //显形
				// The reveal starts at once, and tick() keeps setting it while the monster is in
				// range.
				owner.revealed = true;
				break;
		}
	}
	
	/**
	 * 效果结束
	 */
	public final void deactivate() {
		switch (kind) {
			case 4:
				owner.revealed = false;
				break;
		}
		
		// 从敌人效果列表中删除
		owner.effects.removeElement(this);
	}
	
	/**
	 * 
	 * @param g
	 */
	public final void paint(Graphics g)
	{
		Image img = null;
		int dx = 0;
		int dy = 0;
		int frameWidth = 0;
		int frameHeight = 0;
		
		switch(kind) {
			case 0:
				img = view.effectImages[7]; 
				// 三帧动画
				frameWidth = img.getWidth() / 3; 
				frameHeight = img.getHeight();
				// 在目标头顶居中
				dx = (int)(owner.sprite.getX(0) + ((owner.sprite.getWidth(0) - frameWidth) >> 1));
				dy = (int)(owner.sprite.getY(0) - frameHeight);
				// frame / 2 holds each cell for two ticks; frame 5 gives cell 2 of the three.
				GameUtil.drawClippedImage(img, ((frame / 2) % 3) * frameWidth, 0, frameWidth, frameHeight, dx - Camera.cameraX, dy - Camera.cameraY, g);
				break;
			case 1:
				img = view.effectImages[6]; 
				frameWidth = img.getWidth() / 3; 
				frameHeight = img.getHeight();
				dx = (int)(owner.sprite.getX(0) + ((owner.sprite.getWidth(0) - frameWidth) >> 1));
				dy = (int)(owner.sprite.getY(0) - frameHeight);
				GameUtil.drawClippedImage(img, ((frame / 2) % 3) * frameWidth, 0, frameWidth, frameHeight, dx - Camera.cameraX, dy - Camera.cameraY, g);
				break;
			case 2:
				img = view.effectImages[0];          //效果图像
				// 两帧动画
				frameWidth = img.getWidth() >> 1;
				frameHeight = img.getHeight();
				dx = (int)(owner.sprite.getX(0) + ((owner.sprite.getWidth(0) - frameWidth) >> 1));
				dy = (int)(owner.sprite.getY(0) - frameHeight);
				// Two-cell strip whose cells alternate every two ticks.
				GameUtil.drawClippedImage(img, ((frame / 2) % 2) * frameWidth, 0, frameWidth, frameHeight, dx - Camera.cameraX, dy - Camera.cameraY, g);
				
				break;
			case 3:
				
				break;
			case 4:
				
				break;
			case 5:
				img = view.effectImages[8];
				frameWidth = img.getWidth() >> 1;
				frameHeight = img.getHeight();
				dx = (int)(owner.sprite.getX(0) + ((owner.sprite.getWidth(0) - frameWidth) >> 1));
				dy = (int)(owner.sprite.getY(0) - frameHeight);
				GameUtil.drawClippedImage(img, ((frame / 2) % 2) * frameWidth, 0, frameWidth, frameHeight, dx - Camera.cameraX, dy - Camera.cameraY, g);
				
				break;
			case 6:
				img = view.effectImages[5];
				frameWidth = img.getWidth() >> 1;
				frameHeight = img.getHeight();
				dx = (int)(owner.sprite.getX(0) + ((owner.sprite.getWidth(0) - frameWidth) >> 1));
				dy = (int)(owner.sprite.getY(0) - frameHeight);
				GameUtil.drawClippedImage(img, ((frame / 2) % 2) * frameWidth, 0, frameWidth, frameHeight, dx - Camera.cameraX, dy - Camera.cameraY, g);
				
				break;
			case 7:
			
				break;
			case 8:
				img = view.effectImages[2];
				frameWidth = img.getWidth() >> 1;
				frameHeight = img.getHeight();
				// 以25像素宽的单位居中
				dx = (int)(host.getX() + ((25 - frameWidth) >> 1));
				dy = (int)(host.getY() - frameHeight);
				GameUtil.drawClippedImage(img, ((frame / 2) % 2) * frameWidth, 0, frameWidth, frameHeight, dx - Camera.cameraX, dy - Camera.cameraY, g);
				break;
			case 9:
				
				if (host instanceof Monster) {
					Monster monster = (Monster)host;
					img = view.effectImages[7]; 
					frameWidth = img.getWidth() / 3; 
					frameHeight = img.getHeight();
					
					dx = (int)(monster.sprite.getX(0) + ((monster.sprite.getWidth(0) - frameWidth) >> 1));
					dy = (int)(monster.sprite.getY(0) - frameHeight);
					GameUtil.drawClippedImage(img, ((frame / 2) % 3) * frameWidth, 0, frameWidth, frameHeight, dx - Camera.cameraX, dy - Camera.cameraY, g);
				}
				break;
		}
	}
	
	/**
	 * 效果刷新
	 * 
	 * @return 类型2的效果返回true
	 */
	public final boolean tick() {
		frame++;
		boolean startEnvironment = false;
		switch (kind) {
			case 0:
				// Decrements before checking, so a time of 3 gives two mana bonuses and expires on
				// the third tick.
				timeLeft--;
				if (timeLeft <= 0) {
					deactivate();
				} else {
					owner.addManaBonus(power);
				}
				break;
			case 1:
				// 每个时间单位作用一次
				if (timeLeft % GameUtil.scaleToUnits(1) == 0){
					// Fires when timeLeft is a whole multiple of scaleToUnits(1), checked before
					// the decrement, so a start time that is such a multiple fires on the first
					// tick.
					owner.onTick(power);
				}
				
				timeLeft--;
				if (timeLeft <= 0) {
					deactivate();
				}
				break;
			case 2:
			
				timeLeft--;
				if (timeLeft <= 0) {
					deactivate();
				}
				startEnvironment = true;
				break;
			case 3:
				// This kind never counts down or removes itself in tick(); it adds the armor bonus
				// on every call.
				tower.addArmorBonus(power);
				break;
			case 4:
				//如果距离小于攻击范围
				double distance = GameUtil.distance(owner.x, owner.y, tower.x + 12, tower.y + 12);
				if (distance <= tower.cooldown) {
					owner.revealed = true;
				} else {
					deactivate();
				}
				break;
			case 5:
				// Decrements after checking, so a time of 3 gives three bonuses and the fourth
				// tick deactivates.
				if (timeLeft-- > 0) {
					owner.addManaBonus(power);
				} else {
					deactivate();
				}
				break;
			case 6:
				if (timeLeft-- > 0) {
					owner.addDefenseBonus(power);
				} else {
					deactivate();
				}
				break;
			case 7:
				break;
			case 8:
				if (timeLeft-- > 0) {
					// Only a Tower host gets the attack bonus; other hosts just count down.
					if (host instanceof Tower) {
						((Tower)host).addAttackBonus(power);
					}
				} else {
					host.effects.removeElement(this);
				}
				break;
			case 9:
				if (timeLeft-- > 0) {
					if (host instanceof Monster) {
						Monster monster =  (Monster)host; //目标敌人
						// Drains power percent of base mana each tick; baseMana 200 with power 5
						// gives -10.
						monster.addManaBonus(-(monster.baseMana * power) / 100.0);
					}
				} else {
					host.effects.removeElement(this);
				}
				break;	
		}
		
		return startEnvironment;
	}
}
