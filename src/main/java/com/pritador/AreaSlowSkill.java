/*
 * Area skill for a monster that, once its cooldown has run and the owner's speed is at or below
 * hpPercent percent of its range, shows a 20-frame strip centred on the owner for the active
 * period and then attaches an Effect with last argument 6 to every enemy within range. Each
 * activation restarts the cooldown from zero and returns the owner's state from 3 to 0.
 */
package com.pritador;

import com.game.GameUtil;
import com.obritor.Effect;
import com.obritor.Monster;
import com.view.Camera;
import com.view.GameScene;
import javax.microedition.lcdui.Graphics;

public final class AreaSlowSkill extends Skill {
	Monster	unit;
	int	range;

	// < 생성자 >
	public AreaSlowSkill(Monster unit, int slow, int magnitude, int duration, int cooldown, int hp, int range, GameScene view) {
		super(view);
		this.unit = unit;
		this.power = slow;
		this.magnitude = magnitude;
		this.range = range;
		this.phase = 1;

		activeTicksLimit = duration;
		cooldownTimer = cooldownTicks = GameUtil.scaleToUnits(cooldown);
		hpPercent = hp;
		timer = 0;
	}

	public final void paint(Graphics g) {
		switch(state) {
			case 1 :
				switch(phase) {
					case 1 :
						// The strip holds 20 equal frames side by side; frame picks the column,
						// and the draw is centred on the owner's sprite minus the camera offset.
						int fw = view.skillTalkImage.getWidth() / 20;
						int fh = view.skillTalkImage.getHeight();
						int x = unit.sprite.getX(0) + ((unit.sprite.getWidth(0) - fw) >> 1) - Camera.cameraX;
						int y = unit.sprite.getY(0) + ((unit.sprite.getHeight(0) - fh) >> 1) - Camera.cameraY;
						GameUtil.drawClippedImage(view.skillTalkImage, fw * frame, 0, fw, fh, x, y, g);
				}
		}
	}

	public final boolean isHpBelowThreshold() {
		if (unit.speed <= unit.range * hpPercent / 100.0) {
			return true;
		}
		return false;
	}

	public final void update() {
		switch (state) {
			case 0 : // idle
				// The timer keeps counting while the threshold fails, so the skill fires as soon
				// as it first holds.
				cooldownTimer++;
				if (cooldownTimer >= cooldownTicks) {
					if (isHpBelowThreshold()) {
						setState(1);
						switch (phase) {
							case 1 :
								unit.state = 3;
								break;
						}
						cooldownTimer = 0;
						return;
					}
				}
				break;
			
			case 1 : //active
				frame++;
				timer++;
				if (frame >= 20) frame = 0;
				if (timer >= GameUtil.scaleToUnits(activeTicksLimit)) {
					setState(2);
					return;
				}
				break;

			case 2 : // apply
				applyArea();
				setState(0);
				switch (phase) {
					case 1 :
						unit.state = 0;
				}
				break;
		}
	}

	public final void applyArea() {
		switch (phase) {
			case 1 :
				for (int i = 0; i < view.enemies.size(); ++i) {
					Monster enemy = (Monster) view.enemies.elementAt(i);
					if (GameUtil.distance(unit.x, unit.y, enemy.x, enemy.y) <= range) {
						// power is passed unchanged while magnitude is scaled first; enemies
						// exactly at range are included.
						enemy.attachEffect(new Effect(enemy, power, GameUtil.scaleToUnits(magnitude), 6, view));
					}
				}
				break;
		}
	}

}
