/*
 * Keeps a unit's eight stats as a base value plus a per-stat list of additive bonuses, along with
 * its active effects. Callers add bonuses, then refreshAll sets each derived stat to base plus
 * bonus sum and empties every list, so a bonus counts in one refresh only. attachEffect keeps one
 * effect per kind, hasTriggeredEffect advances them all, and tickTo turns incoming damage into an
 * onTick call after subtracting defense.
 */
package com.obritor;

import com.view.GameScene;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public abstract class StatUnit extends GameObject {
	/**
	 * Base values; the recalc methods only read these and overwrite the matching derived field.
	 */
	public double		baseAttack,
						baseDefense,
						baseSpeed,
						baseRange,
						baseCooldown,
						baseArmor,
						baseHealth,
						baseMana;
	/**
	 * Derived values, each base plus its bonus sum as of the last recalc; they do not follow later
	 * base or bonus changes until recalculated.
	 */
	public double		attack, defense, speed, range, cooldown, armor, health, mana;

	/**
	 * Pending bonuses, one Vector of Double per stat; null until initLists, which the constructor
	 * calls.
	 */
	public Vector		attackBonuses, defenseBonuses, speedBonuses, rangeBonuses, cooldownBonuses, armorBonuses, healthBonuses, manaBonuses;

	public int	tickCount, cycleCount;
	
	public Vector effects	= new Vector();	// effect list
	public Vector queue = new Vector();
	public Vector skills = new Vector();

	/**
	 * Replaces each list with a new empty Vector, so a second call drops any pending bonuses.
	 */
	public final void initLists() {
		attackBonuses = new Vector();
        defenseBonuses = new Vector();
        speedBonuses = new Vector();
        rangeBonuses = new Vector();
        cooldownBonuses = new Vector();
        armorBonuses = new Vector();
        healthBonuses = new Vector();
        manaBonuses = new Vector();
	}

	public final void clearLists() {
        attackBonuses.removeAllElements();
        defenseBonuses.removeAllElements();
        speedBonuses.removeAllElements();
        rangeBonuses.removeAllElements();
        cooldownBonuses.removeAllElements();
        armorBonuses.removeAllElements();
        healthBonuses.removeAllElements();
        manaBonuses.removeAllElements();
    }

	/**
	 * Recalculates seven stats, then clears all eight lists; speed is not among them, so pending
	 * speed bonuses are cleared unapplied unless recalcSpeed ran first. Example: baseAttack 10
	 * with bonuses 2 and 3 gives attack 15, and a later refreshAll with no new bonuses gives 10.
	 */
	public final void refreshAll() {
        recalcAttack();
        recalcDefense();
        recalcRange();
        recalcCooldown();
        recalcArmor();
        recalcMana();
        recalcHealth();
        clearLists();
    }

	public final void addAttackBonus(double val) {
        attackBonuses.addElement(new Double(val));
    }

	/**
	 * Returns 0.0 for an empty list; each element must be a Double or the cast throws
	 * ClassCastException, as in every sum method below.
	 */
	public final double sumAttackBonus() {
        double res = 0.0;
        for (int i = 0; i < attackBonuses.size(); i++)
            res += ((Double)attackBonuses.elementAt(i)).doubleValue();

        return res;
    }

	public final void recalcAttack() {
        attack = baseAttack + sumAttackBonus();
    }

	public final void addDefenseBonus(double val) {
        defenseBonuses.addElement(new Double(val));
    }

	public final double sumDefenseBonus() {
        double res = 0.0;
        for (int i = 0; i < defenseBonuses.size(); i++)
            res += ((Double)defenseBonuses.elementAt(i)).doubleValue();

        return res;
    }

	public final void recalcDefense() {
        defense = baseDefense + sumDefenseBonus();
    }


    public final double sumSpeedBonus() {
        double res = 0.0;
        for (int i = 0; i < speedBonuses.size(); i++)
            res += ((Double)speedBonuses.elementAt(i)).doubleValue();

        return res;
    }
    public final void recalcSpeed() {
        speed = baseSpeed + sumSpeedBonus();
    }

    public final double sumRangeBonus() {
        double res = 0.0;
        for (int i = 0; i < rangeBonuses.size(); i++)
            res += ((Double)rangeBonuses.elementAt(i)).doubleValue();

        return res;
    }
    public final void recalcRange() {
        range = baseRange + sumRangeBonus();
    }

	public final double sumCooldownBonus() {
        double res = 0.0;
        for (int i = 0; i < cooldownBonuses.size(); i++)
            res += ((Double)cooldownBonuses.elementAt(i)).doubleValue();

        return res;
    }
	public final void recalcCooldown() {
        cooldown = baseCooldown + sumCooldownBonus();
    }

	public final void addArmorBonus(double val) {
        armorBonuses.addElement(new Double(val));
    }

	public final double sumArmorBonus() {
        double res = 0.0;
        for (int i = 0; i < armorBonuses.size(); i++)
            res += ((Double)armorBonuses.elementAt(i)).doubleValue();

        return res;
    }
	public final void recalcArmor() {
        armor = baseArmor + sumArmorBonus();
    }

	public final void addManaBonus(double val) {
        manaBonuses.addElement(new Double(val));
    }

	public final double sumManaBonus() {
        double res = 0.0;
        for (int i = 0; i < manaBonuses.size(); i++)
            res += ((Double)manaBonuses.elementAt(i)).doubleValue();

        return res;
    }

	public final void recalcMana() {
        mana = baseMana + sumManaBonus();
    }

	public final double sumHealthBonus() {
        double res = 0.0;
        for (int i = 0; i < healthBonuses.size(); i++)
            res += ((Double)healthBonuses.elementAt(i)).doubleValue();

        return res;
    }

	public final void recalcHealth() {
        health = baseHealth + sumHealthBonus();
    }
	
	// replaces an effect of the same type, otherwise appends it
	public final void attachEffect(Effect effect) {
		Effect e;
		for (int i = 0; i < effects.size(); i++) {
			e = (Effect) effects.elementAt(i);
			// Matching is by kind only: the newcomer takes the old effect's slot, keeping list
			// order, and the old effect is dropped.
			if (e.kind == effect.kind) {
				effects.setElementAt(effect, i);
				return;
			}
		}

		effects.addElement(effect);
	}

	public final void paintEffects(Graphics g) {
		if (this.effects == null) return;
		Effect e;
		for (int i = 0; i < effects.size(); ++i) {
			e = (Effect) effects.elementAt(i);
			e.paint(g);
		}
	}

	public final boolean hasTriggeredEffect() {
		Effect effect;
		boolean res = false;
		// Every effect is ticked on each call, even after one returns true; returning early would
		// leave later effects unadvanced. An empty list gives false.
		for (int i = 0; i < effects.size(); ++i) {
			effect = (Effect) effects.elementAt(i);
			if (effect.tick()) {
				res = true;
			}
		}

		return res;
	}

	// damage reduced by defense, at least 1
	public final void tickTo(double hp) {
		// Example: hp 10 against defense 4 passes 6; hp 3 against defense 5 gives -2, so the floor
		// of 1 is passed instead.
		double delta = hp - this.defense;
        if (delta >= 1.0) onTick(delta);
        else onTick(1.0);
	}

	/**
	 * Does nothing here, so tickTo has no visible result unless a subclass overrides it.
	 */
	public void onTick(double damage) {}

	public final double getX() { return this.x; }
	public final double getY() { return this.y; }


	public StatUnit(GameScene view) {
		super(view);
		// Must run before any add, sum or clear call, since those dereference the bonus lists
		// without checks.
		initLists();
	}

}
