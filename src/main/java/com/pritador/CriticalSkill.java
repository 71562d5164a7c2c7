/*
 * Deals a tower's attack to the owning monster through tickTo, multiplied by 1.5 when the roll
 * lands at 25 or below.
 */
package com.pritador;

import com.game.GameUtil;
import com.obritor.Monster;
import com.obritor.StatUnit;
import com.obritor.Tower;
import com.view.GameScene;

public final class CriticalSkill extends Skill {

	public CriticalSkill(GameScene view) {
		super(view);
	}

	public final void execute() {
		switch (phase) {
			case 0 :
				StatUnit monster =  (Monster) owner;
				StatUnit tower = (Tower) target;
				
				// Casting null succeeds, so this check is what stops a missing owner or target.
				if(monster != null && tower != null) {
					// 25% chance of 1.5x damage
					if (GameUtil.randomRange(1,100) <= 25) {
						monster.tickTo(tower.attack * 1.5);
						return;
					}
					monster.tickTo(tower.attack);
				}
				else return;
		}
	}

}
