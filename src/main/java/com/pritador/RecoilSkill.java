/*
 * Attaches to the owning monster an Effect with last argument 0 whose strength is its base mana
 * times minus power, then deals the tower's attack through tickTo.
 */
package com.pritador;

import com.obritor.Effect;
import com.obritor.Monster;
import com.obritor.StatUnit;
import com.obritor.Tower;
import com.view.GameScene;

public final class RecoilSkill extends Skill {
	
	public RecoilSkill(double percentage, double magnitude, GameScene view) {
		super(view);
		this.power = percentage;
		this.magnitude = magnitude;
	}
	
	public final void execute() {
		switch (phase) {
			case 0 :
				Monster monster = (Monster) owner;  
				StatUnit tower = (Tower) target;
				// Example: baseMana 50 and power 0.2 give -10.
				monster.attachEffect(new Effect(monster, monster.baseMana * -this.power, this.magnitude, 0, view));	
				monster.tickTo(tower.attack);
				break;
		}
	}
}
