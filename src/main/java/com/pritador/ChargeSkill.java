/*
 * When started, attaches an Effect with last argument 1 to the owning monster, its strength
 * growing with the tower's attack, then deals that attack through tickTo.
 */
package com.pritador;

import com.obritor.Effect;
import com.obritor.Monster;
import com.obritor.StatUnit;
import com.obritor.Tower;
import com.view.GameScene;
import javax.microedition.lcdui.Graphics;

public final class ChargeSkill extends Skill {
	
	public ChargeSkill(double power, double magnitude, GameScene view) {
		super(view);
		this.power = power;
		this.magnitude = magnitude;
		this.phase = 0;
	}

	public final void paint(Graphics g) {}

	public final void execute() {
		switch (phase) {
			case 0 :
				Monster monster = (Monster) owner;  
				StatUnit tower = (Tower) target;
				// Example: attack 10 and power 1 give 15 / 2 = 7.5.
				monster.attachEffect(new Effect(monster, (tower.attack * 1.5) / (3 - this.power), this.magnitude, 1, view));	
				monster.tickTo(tower.attack);					
				break;
		}
	}
}
