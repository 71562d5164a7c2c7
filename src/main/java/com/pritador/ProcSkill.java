/*
 * Deals the tower's attack to the owning monster and, on a 1 to 100 roll at or below power, first
 * attaches an Effect with strength 0 and last argument 2.
 */
package com.pritador;

import com.game.GameUtil;
import com.obritor.Effect;
import com.obritor.Monster;
import com.obritor.StatUnit;
import com.obritor.Tower;
import com.view.GameScene;

public final class ProcSkill extends Skill {
	public ProcSkill(double power, double magnitude, GameScene view) {
		super(view);
		this.power = power;
		this.magnitude = magnitude;
	}

	public final void execute() {
		switch (phase) {
			case 0 :
				int rand = GameUtil.randomRange(1, 100);
				Monster monster = (Monster) owner;
				StatUnit tower = (Tower) target;

				// Example: power 30 attaches on rolls up to 30.
				if (rand <= this.power) {
					monster.attachEffect(new Effect(monster, 0.0, magnitude, 2, view));
				}
				monster.tickTo(tower.attack);
				break;
		}
	}
}
