/*
 * Base for monster skills holding shared numbers and a state and phase; start binds owner and
 * target, sets phase 0 and runs execute once.
 */
package com.pritador;

import com.obritor.GameObject;
import com.obritor.Monster;
import com.obritor.Tower;
import com.view.GameScene;
import javax.microedition.lcdui.Graphics;

public class Skill extends GameObject {
	public double		power, magnitude;
	
	public int			frame, cooldownTicks, cooldownTimer,activeTicksLimit, hpPercent;
										
	GameObject	owner, target;
	
	public int state,phase;

	public Skill(GameScene view) {
		super(view);
	}
	
	public void paint(Graphics g) {}

	public void update() {}

	public void execute() {}

	/**
	 * Zeroes the inherited timer so each state counts from zero.
	 */
	public final void setState(int state) {
		this.timer = 0;
		this.state = state;
	}

	public final void start(Monster owner, Tower tower) {
		this.owner = owner;
		this.target = tower;
		phase = 0;
		this.execute();
	} 

	/**
	 * Unlike setState, leaves timer as it is.
	 */
	public final void reset() {
		state = 0;
	}
}
