/*
 * Moves a shot from a tower toward one Monster and resolves the hit. Each tick update() dispatches
 * on type: type 0 homes in straight steps via approachTarget(), type 1 turns in 30-degree steps
 * via tickState() and advance(), and type 5 homes like type 0 via strike(). Reaching the target
 * sets state to 1 and timer to 0. The next state-1 tick applies the Tower's damage or skills,
 * later ticks play a blast, and the bullet then removes itself from view.bullets. paint() reads
 * the same type and state codes, so both methods must agree on them.
 */
package com.obritor;

import com.game.GameUtil;
import com.pritador.RecoilSkill;
import com.pritador.Skill;
import com.view.Camera;
import com.view.GameScene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet
extends GameObject{
	public int angle;// 子弹角度
	private Image image;// 贴图
	public int frame;// 动画帧编号
	// 位置与尺寸
	private double x2;
	private double y2;
	private int width;
	private int height;

	
	private int state;  //状态0-飞行，1-命中
	private int type;   //投掷物类型
	
	private int steps;  //每次刷新移动的距离
	
	// 目标对象信息
	private Monster target;
	private double targetX;
	private double targetY;
	private int targetWidth;
	private int targetHeight;
	
	// 来源信息
	private Tower tower;

	
	/**
	 * The target must be non-null here, since its position seeds targetX and targetY; the 20x20
	 * size holds until a sprite size is read.
	 */
	public Bullet(double x, double y, int type,int angle, Monster target,Tower tower,GameScene scene) {
		super(scene);
		
		x2 = x;
		y2 = y;
		this.type = type;
		this.target = target;
		
		targetX = this.target.x;
		targetY = this.target.y;
	
		
		this.tower = tower;
		targetWidth = 20;
		targetHeight = 20;
		state = 0;
		frame = 0;
	
		
		
		init();
	}
	
	/**
	 * 子弹初始化函数
	 *
	 */
	public final void init()
	{
		
		switch(type)  //投掷物 类型
		{	
		case 0:
			steps = 20;
			
			height = 3;
			
			width = 3;
			
			break;
		case 1:
			image = view.bulletImage2;

			// 横向两帧
			width = image.getWidth() >> 1;
			// 纵向12个方向
			height = image.getHeight() / 12;
		     // Shifts x2 by half of 25 minus the frame width; a 15-pixel frame moves it right by
		     // 5.
		     x2 += (25 -width) >> 1;
			
			// 初始角度
			angle  = 0;

			break;
		case 2:
			
			break;
		case 3:
			break;
		case 5:
			steps = 20;
			
			image = view.bulletImage6;
			// 横向两帧
			width = image.getWidth() >> 1;
			height = image.getHeight();
			break;
		}
	}
	
	/**
	 * 子弹绘制函数
	 * 
	 * @param g
	 */
	public final void paint(Graphics g)
	{
		Image img = null;
		switch(type)
		{	
		case 0:
			switch(state)
			{
			case 1: //命中
				GameUtil.drawImageOrWarn(view.blastImage1, (int)x2 - Camera.cameraX, (int)y2 - Camera.cameraY, g);
				break;
			}
			break;
		case 1:
			switch(state)
			{
			case 0:
				// The column is the flight frame (0 or 1) and the row is angle / 30, so angle 90
				// draws row 3; advance() keeps angle a multiple of 30 in [0, 360), which matches
				// the 12 rows.
				GameUtil.drawClippedImage(image, frame * width, (angle / 30) * height, width, height, (int)x2 - (width >> 1) - Camera.cameraX, (int)y2 - (height >> 1) - Camera.cameraY, g);
				break;
			case 1:
				img = view.blastImage3;
				// 绘制子弹爆炸动画
				int frameWidth = img.getWidth() / 7;
				int frameHeight = img.getHeight();
		
				// Blast cells are one seventh of blastImage3 and tickState() shows cells 0 to 5.
				// Each cell is centered on the target width and bottom-aligned to its height.
				GameUtil.drawClippedImage(img, frame * frameWidth, 0, frameWidth, frameHeight, (int)x2 + ((targetWidth - frameWidth) >> 1) - Camera.cameraX, (int)y2 + targetHeight - frameHeight - Camera.cameraY, g);
				break;
			}
			break;
		case 3:
			switch(state)
			{
			case 0:
				img = image;
				GameUtil.drawClippedImage(img, width * frame, height * tower.facing, width, height, (int)x2 - Camera.cameraX, (int)y2 - Camera.cameraY, g);
				break;
			case 1:
				img = view.blastImage1;
				GameUtil.drawImageOrWarn(img, (int)x2 - Camera.cameraX, (int)y2 - Camera.cameraY, g);
				break;
			}
			break;
		case 5:
			img = image;
			GameUtil.drawClippedImage(img, width * frame, 0, width, height, (int)x2 - (width >> 1) - Camera.cameraX, (int)y2 - (height >> 1) - Camera.cameraY, g);
			break;
		}
	}											
	
	
	/**
	 * 子弹刷新
	 */
	public final void update()
	{
		switch(type)
		{
		case 0:
			approachTarget();
			break;
		case 1:		
			tickState();
			break;
		case 5:
			strike();
			break;
		}
	}
	
	/**
	 * 子弹飞行
	 */
	public final void advance() {
		// Runs once per tick in state 0; timer gates the four-tick turning interval below.
		timer++;
		
		// 如果目标不为空
		if (target != null) {
			// 如果目标的贴图对象不为空
			if (target.sprite != null) {
				targetX = target.sprite.getX(0);
				targetY = target.sprite.getY(0);
				targetWidth = target.sprite.getWidth(0);
				targetHeight = target.sprite.getHeight(0);
			}
			
			// A dead (state 1) or hidden, unrevealed target is dropped. The bullet keeps flying at
			// the last stored rectangle, and tickState() then lands without damage because it
			// checks for null.
			if (target.state == 1 || (target.stealthed && !target.revealed)) {
				target = null;
			}
		}
		
		// Alternates the two flight frames every tick.
		frame = frame == 0 ? 1 : 0;
		
		// 子弹已进入目标区域
		if (GameUtil.pointInRect(x2, y2, targetX, targetY, targetWidth, targetHeight)) {
			// Snaps to the target rectangle's origin and zeroes timer so the next tickState() call
			// deals the damage.
			state = 1;
			frame = 0;
			x2 = targetX;
			y2 = targetY;
			timer = 0;
		} else {
			// Every fourth tick, turns 30 degrees toward the target center the shorter way round.
			// Example: angle 330 and bearing 30 give delta -300, whose size exceeds 180, so angle
			// becomes 360 and wraps to 0.
			if (timer % 4 == 0) {
				double value = GameUtil.computeAngle(targetX + (targetWidth >> 1), targetY + (targetHeight >> 1), x2, y2);
				// A bearing of 360 is folded to 0 so it compares with angle in [0, 360).
				if (value == 360) {
					value = 0;
				}
				double delta = value - angle;
				if (delta != 0) {
					if (delta > 0) {
						angle += (delta <= 180) ? 30 : -30;
					} else {
						angle += (GameUtil.absDouble(delta) <= 180) ? -30 : 30;
					}
					if (angle >= 360) {
						angle -= 360;
					} else if (angle < 0) {
						angle += 360;
					}
				}
			}
			
			// 计算子弹的新的位置
			x2 = x2 + 4 * Math.sin(angle * Math.PI / 180.0D);
			// Speed is 4 units per tick; angle 0 moves up (y falls) and angle 90 moves right.
			y2 = y2 - 4 * Math.cos(angle * Math.PI / 180.0D);
		}
	}

	/**
	 * 子弹状态刷新
	 */
	public final void tickState() {
		switch(state) {
			case 0:
				advance();
				break;
			case 1:
				// 命中的第一帧结算伤害，之后播放爆炸动画，播完后移除子弹
				if (timer == 0) {
					if (target != null)
						tower.hitTarget(target);
				} else if (++frame >= 6) {
					// frame was set to 0 on the hit and counts up to 6 here, so six blast cells
					// are drawn before removal.
					view.bullets.removeElement(this);
				}
				
				timer++;
				break;
		}
	}
	
	/**
	 * 子弹移动到指定轨迹上
	 */
	public final void moveTowardTarget() {
		// Makes steps/2 moves of length 2 per call, which is 20 units with steps 20. It stops
		// early once within 10 units of the aim point: the target's horizontal center, half its
		// height above its y. validTarget is fixed for the whole call, and when it is false the
		// bullet still closes on the last stored point.
		Monster obj = target;
		boolean validTarget = (obj != null && !obj.isDead());
		for (int i = 0; i < steps; i += 2) {
			if (validTarget) {
				targetX = obj.x;
				targetY = obj.y;
				// A live target must have a non-null sprite here.
				targetWidth = obj.sprite.getWidth(0);
				targetHeight = obj.sprite.getHeight(0);
				if (GameUtil.distance((int)x2 + 1, (int)y2 + 1, targetX + (targetWidth >> 1), targetY - (targetHeight >> 1)) <= 10) {
					state = 1;
					timer = 0;
					return;
				}
			} else {
				if (GameUtil.distance((int)x2 + 1, (int)y2 + 1, targetX + (targetWidth >> 1), targetY - (targetHeight >> 1)) <= 10) {
					state = 1;
					timer = 0;
					return;
				}
			}

			double dx = (targetX + (targetWidth >> 1)) - x2;
			double dy = (targetY - (targetHeight >> 1)) - y2;
			double dx2 = dx * dx;
			double dy2 = dy * dy;
			// cx comes to 2|dx|/distance and cy to 2|dy|/distance, a step of length 2. Example: dx
			// 3 and dy 4 give cx 1.2 and cy 1.6. With dx 0 and dy nonzero the ratio is infinite,
			// so cx is 0 and cy is 2.
			double cx = Math.sqrt(4.0 / (1 + (dy2 / dx2)));
			double cy = Math.sqrt(Math.abs(4.0 - cx * cx));
			
			if (dx < 0) {
				cx = -cx;
			}
			
			if (dy < 0) {
				cy = -cy;
			}
			
			x2 += cx;
			y2 += cy;
		}
	}
	
	/**
	 * 命中后施放来源的技能
	 */
	public final void strike()
	{
		switch(state)
		{
		case 0:
			// Flight frame 0 for the first four ticks, then frame 1.
			if (timer++ < 4) {
				frame = 0;
			} else {
				frame = 1;
			}
			moveTowardTarget();
			break;
		case 1:
			// On the hit tick every skill of the tower starts on the target; a tower with no
			// skills applies its attack directly instead.
			if (timer == 0) {
				if (!tower.skills.isEmpty()) {
					for (int i = 0; i < tower.skills.size(); i++) {
						Skill skill = (Skill)tower.skills.elementAt(i);
						skill.start(target, tower);
						if (skill instanceof RecoilSkill) {
							double radius = 0;
							// Sets the recoil area radius by tower level: levels 0 and 1 use
							// scaleToUnits(2), level 2 uses 3, level 3 uses 4, and any other level
							// gets 0. Projectile takes this radius as its tick lifetime.
							switch ((int)tower.level) {
								case 0:
								case 1:
									radius = GameUtil.scaleToUnits(2);
									break;
								case 2:
									radius = GameUtil.scaleToUnits(3);
									break;
								case 3:
									radius = GameUtil.scaleToUnits(4);
									break;
							}
							view.hitEffects.addElement(new Projectile(x2, y2, skill.power, radius, skill.magnitude, view));
						}
					}
				} else {
					target.tickTo(tower.attack);
				}
			} else if (timer > 2) {
				// Removal comes at timer 3, so the hit state lasts four updates.
				view.bullets.removeElement(this);
			}
			timer++;
		}
	}
	
	/**
	 * 子弹向目标接近
	 */
	public final void approachTarget()
	{
		switch(state)
		{
		case 0:
			Monster obj = target;
			boolean validTarget = (obj != null && !obj.isDead());
			// Uses the same stepping as moveTowardTarget(): up to steps/2 moves of length 2 toward
			// the aim point.
			for (int i = 0; i < steps; i += 2) {
				if (validTarget) {
					targetX = obj.x;
					targetY = obj.y;
					targetWidth = obj.sprite.getWidth(0);
					targetHeight = obj.sprite.getHeight(0);
					if (GameUtil.distance((int)x2 + 1, (int)y2 + 1, targetX + (targetWidth >> 1), targetY - (targetHeight >> 1)) <= 10) {
						state = 1;
						timer = 0;
						return;
					}
				} else {
					if (GameUtil.distance((int)x2 + 1, (int)y2 + 1, targetX + (targetWidth >> 1), targetY - (targetHeight >> 1)) <= 10) {
						state = 1;
						timer = 0;
						return;
					}
				}

				double dx = (targetX + (targetWidth >> 1)) - x2;
				double dy = (targetY - (targetHeight >> 1)) - y2;
				double dx2 = dx * dx;
				double dy2 = dy * dy;
				double cx = Math.sqrt(4.0 / (1 + (dy2 / dx2)));
				double cy = Math.sqrt(Math.abs(4.0 - cx * cx));
				
				if (dx < 0) {
					cx = -cx;
				}
				
				if (dy < 0) {
					cy = -cy;
				}
				
				x2 += cx;
				y2 += cy;
			}
			break;
		case 1:
			if (timer == 0) {
				// Damage lands once, on the first state-1 tick; removal follows at timer 3.
				tower.hitTarget(target);
			} else if (timer > 2) {
				view.bullets.removeElement(this);
			}
			timer++;
			break;
		}
	}
}
