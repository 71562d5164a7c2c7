/*
 * Models a placed tower. loadStats fills its stats from GameConfig.towerStats and its frame grid
 * from view, initSkills attaches a kind-specific skill, and levelUp raises stats up to range2
 * levels while charging gold. Each tick act() aims at the first cached target, calls refreshAll
 * and dispatches on kind: kinds 0-5 run a two-phase fire routine, kind 6 buffs nearby towers and
 * kind 7 attaches effects to nearby enemies. Several inherited fields play roles their names don't
 * suggest: cooldown is the reach compared with distances, armor the delay before a target search,
 * and health the target limit. timer, phase, tickCount and targets are shared between act() and
 * the fire routines.
 */
package com.obritor;

import com.game.GameConfig;
import com.game.GameUtil;
import com.pritador.ChargeSkill;
import com.pritador.CriticalSkill;
import com.pritador.ProcSkill;
import com.pritador.RecoilSkill;
import com.pritador.Skill;
import com.view.Camera;
import com.view.GameScene;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * Prototype class for all towers
 */
public final class Tower extends StatUnit {

    /**
     * Row index into GameConfig.towerStats, towerPrices and unitStats and into view.towerImages;
     * it also picks the attack routine in act().
     */
    public int kind;
    /**
     * Holds whole numbers. Each levelUp adds 1 while level < range2, and (int) level picks the
     * price column and the digit frame.
     */
    public double level;
    /**
     * The whole sheet; draw() clips one frameWidth by frameHeight cell at column tickCount.
     */
    public Image sprite;
    public int frameWidth;
    public int frameHeight;
    /**
     * Running total: starts at the level-0 price, and levelUp adds each new level's price.
     */
    public int cost;
    /**
     * Highest level levelUp allows, read from towerStats column 6.
     */
    public double range2;
    /**
     * Sheet row for most kinds, set by aimAt; kind 3 always draws row 0.
     */
    public int facing;
    /**
     * 0 waits for the delay and searches for targets, 1 animates or fires; each fire routine
     * returns it to 0.
     */
    public int phase;  // Attack step
    /**
     * Footprint width used by draw() to centre the frame: 2 for kind 6, otherwise 1.
     */
    public int size;
    public int columns;
    public int rows;
    /**
     * Result of the last findTargets call; act() aims at its first entry even on ticks without a
     * new search.
     */
    private Vector targets;

    /*
     * Tower constructor
     */
    public Tower(int x, int y, int type, GameScene view) {
        super(view);
        phase = 0;
        this.x = x;
        this.y = y;

        // Type
        this.kind = type;
        this.level = 0;

        // Init stats & initial settings
        this.facing = 0;
        this.cycleCount = 0;
        this.phase = 0;

        // Targets and skills
        targets = new Vector();
        skills = new Vector();

        // Must run after skills is created, since initSkills appends to it.
        loadStats();
    }

    /*
     * Copy stats to local variables
     */
    public final void loadStats() {
        // Column 0 plus upgrade value 0 gives attack, the value hitTarget passes to tickTo when
        // the tower has no skills.
        baseAttack = GameConfig.towerStats[kind][0] + view.GameManager.getUpgradeValue(0);
        baseDefense = GameConfig.towerStats[kind][1];
        // Column 2 seeds speed, range and both base values alike. The cooldown set next is column
        // 3 times the same 25 that the drawing code uses per unit of tower width.
        range = speed = baseSpeed = baseRange = GameConfig.towerStats[kind][2];

        // Cooldown
        baseCooldown = GameConfig.towerStats[kind][3] * 25;
        // Armor
        baseArmor = 100 - view.GameManager.getUpgradeValue(1);
        // Armor is a percentage of column 4: with upgrade value 10 and column 4 at 40, (100 - 10)
        // * 40 / 100 = 36. The fire routines wait while timer is at most scaleToUnits(armor), so a
        // smaller armor means a shorter wait.
        baseArmor *= (GameConfig.towerStats[kind][4]);
        baseArmor /= 100d;

        // Range 2
        range2 = (int) GameConfig.towerStats[kind][6];

        // Health
        baseHealth = GameConfig.towerStats[kind][5];

        // Sprite/size
        sprite = view.towerImages[kind];

        // Pricing
        cost = GameConfig.towerPrices[kind][(int) level];

        // Size
        int[] size = view.getTowerFrames(kind);
        // getTowerFrames gives the sheet grid as {columns, rows}, and frame size is image size
        // divided by it: a 200-wide sheet with 8 columns gives 25-pixel frames.
        columns = size[0];
        rows = size[1];
        // Frame dimensions
        frameWidth = sprite.getWidth() / columns;
        frameHeight = sprite.getHeight() / rows;

        // Size
        if (kind == 6) {
            this.size = 2;
        } else {
            this.size = 1;
        }
        // Init skills
        initSkills();
    }

    /*
     * Init towers skills
     */
    public final void initSkills() {
        // Init skills
        switch (kind) {
            // Kinds 0 and 4 get no skill, so hitTarget calls tickTo directly for them; kinds 6 and
            // 7 match no case and get none either.
            case 0: {
                break;
            }
            case 1: {
                CriticalSkill cs = new CriticalSkill(view);
                skills.addElement(cs);
                break;
            }
            case 2: {
                // Power starts at 0.3 and boostSkills raises it on each level.
                ChargeSkill cs = new ChargeSkill(0.3, GameUtil.scaleToUnits(3), view);
                skills.addElement(cs);
                break;
            }
            case 3: {
                RecoilSkill cs = new RecoilSkill(0.3, GameUtil.scaleToUnits(5), view);
                skills.addElement(cs);
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                ProcSkill cs = new ProcSkill(5.0, GameUtil.scaleToUnits(3), view);
                skills.addElement(cs);
                break;
            }
        }
    } // initSkills()

    /**
     * Assumes the skill added by initSkills sits at index 0 of skills. Levelling changes only
     * power or baseHealth and never adds a skill.
     */
    public final void boostSkills() {
        // Init skills
        switch (kind) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                // Power +0.15, capped at 0.5
                ChargeSkill cs = (ChargeSkill) skills.elementAt(0);
                // Steps 0.3 → 0.45 → 0.5, then stays at 0.5.
                double temp = cs.power + 0.15d;
                if (temp > 0.5d) {
                    temp = 0.5d;
                }
                cs.power = temp;
                break;
            }
            case 3: {
                // Power +0.1, capped at 0.5
                RecoilSkill cs = (RecoilSkill) skills.elementAt(0);
                // Steps 0.3 → 0.4 → 0.5, then stays at 0.5.
                double temp = cs.power + 0.1d;
                if (temp >= 0.5d) {
                    temp = 0.5d;
                }
                cs.power = temp;
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                // health, not baseHealth, is what the fire routines pass to findTargets as the
                // target limit.
                baseHealth += 1.0d;
                ProcSkill cs = (ProcSkill) skills.elementAt(0);
                cs.power += 5.0d;
                break;
            }
        }
    } // boostSkills()

    /*
     * Draw tower entity
     */
    public final void draw(Graphics g) {
        switch(kind){
            case 3:{
                // The x offset ((size * 25) - frameWidth) >> 1 centres the frame on the footprint,
                // so size 1 with a 35-wide frame gives -5. The frame's bottom edge sits 25 below
                // y.
                GameUtil.drawClippedImage(sprite, tickCount * frameWidth, 0, frameWidth, frameHeight, ((int) x - Camera.cameraX) + ((size * 25) - frameWidth >> 1), ((int) y - frameHeight) + 25 - Camera.cameraY, g);
                break;
            }
            default:{
                GameUtil.drawClippedImage(sprite, tickCount * frameWidth, facing * frameHeight, frameWidth, frameHeight, ((int) x - Camera.cameraX) + ((size * 25) - frameWidth >> 1), ((int) y - frameHeight) + 25 - Camera.cameraY, g);
            }
        }
        // Show level icon
        drawIcon(g);

        // Paint effects
        paintEffects(g);

        // Range rendering
        drawRangeCircle(g);
    }

    /*
     * Show level icon
     */
    public final void drawIcon(Graphics g) {
        // The icon goes in the footprint's bottom-right corner: its right edge 5 pixels inside x +
        // width * 25, its bottom at y + 25.
        int iconX = ((int) x + view.getTowerWidth(kind) * 25) - Camera.cameraX;
        iconX -= view.levelImage.getWidth() + 5;
        int iconY = ((int) y + 25) - Camera.cameraY;
        iconY -= view.levelImage.getHeight();
        GameUtil.drawImageOrWarn(view.levelImage, iconX, iconY, g);
        // Level number
        int mW = view.levelNumImage.getWidth() / 5;
        int mH = view.levelNumImage.getHeight();

        GameUtil.drawClippedImage(view.levelNumImage, (int) level * mW, 0, mW, mH, iconX + 12, iconY + 2, g);
    }

    /*
     * Draw range circle
     */
    public final void drawRangeCircle(Graphics g) {
        // Range rendering
        boolean match = false;
        // The cursor matches when it has the tower's y and an x of x + i * 25 for some i below the
        // tower width; the first clause is the i = 0 case.
        int cm = view.getTowerWidth(kind);
        for (int i = 0; i < cm; i++) {
            if (view.cursorX == x && view.cursorY == y || view.cursorX == x + (i * 25) && view.cursorY == y) {
                match = true;
            }
        }

        if (match && Camera.screenState == 4) {
            // The centre is (x + 25 * width / 2, y + 12) in screen space. drawArc takes a bounding
            // box, so the corner moves back by the radius cooldown and the box is 2 * cooldown
            // wide. Width 1, x 100, no camera offset and cooldown 60 give centre 112 and a
            // 120-wide box from 52.
            int circleX = (25 * cm >> 1) - Camera.cameraX + (int) x;
            circleX -= (int) cooldown;

            int circleY = (12 - Camera.cameraY) + (int) y;
            circleY -= (int) cooldown;

            g.setColor(0x00ff00);
            g.drawArc(circleX, circleY, (int) cooldown << 1, (int) cooldown << 1, 0, 360);
        }
    } // drawRangeCircle()

    /*
     * Level up
     */
    public final void levelUp() {
        // range2 is the level cap, and at the cap the call does nothing. Below it, the new level's
        // price is added to cost and subtracted from GameConfig.gold.
        if (level < range2) {
            view.hitEffects.addElement(new Projectile(x + ((25 * view.getTowerWidth(kind)) >> 1), y + 12, 6, view));
            timer = 0;
            level += 1;
            sprite = view.towerImages[kind];
            // Boost skills
            boostSkills();
            // Pricing
            cost += GameConfig.towerPrices[kind][(int) level];
            // level is already incremented, so both reads use the new level's column: going from 0
            // to 1 charges towerPrices[kind][1].
            GameConfig.gold -= GameConfig.towerPrices[kind][(int) level];
            // Boost attack
            baseAttack += GameConfig.unitStats[kind][0];
            // Boost defense
            baseDefense += GameConfig.unitStats[kind][1];
            // Boost speed
            baseSpeed = baseSpeed + GameConfig.unitStats[kind][2];
            // speed, range and baseRange are all reset to the boosted baseSpeed, so the four stay
            // equal after each level.
            range = speed = baseRange = baseSpeed;

            // Boost: Reload time
            baseCooldown += (GameConfig.unitStats[kind][3] * 25);
            // Buff armor
            if (kind != 3) {
                // Each level takes 15 more points off the percentage: level 2, upgrade 10 and
                // column 4 at 40 give (100 - 30 - 10) * 40 / 100 = 24, a shorter firing wait. Kind
                // 3 keeps the armor set by loadStats.
                baseArmor = 100.0d - (level * 15d) - view.GameManager.getUpgradeValue(1);
                baseArmor *= GameConfig.towerStats[kind][4];
                baseArmor /= 100d;
            }
        }
    } // levelUp()

    /*
     * Aim at a position
     */
    public final void aimAt(double x, double y) {
        // The angle is measured from the tower centre (x + 25 * width / 2, y + 12) and truncated.
        // Only the exact values in the cases below change facing; any other value leaves it as it
        // was. Kinds 2, 5, 6 and 7 never change facing here.
        int angle = (int) GameUtil.computeAngle(x, y, this.x + ((25 * view.getTowerWidth(kind)) >> 1), this.y + 12);
        switch (kind) {
            case 0:
            case 1:
            case 4: {
                // 8 directional
                switch (angle) {
                    // Rows 0-7 run right, lower right, down and onward, with 30/60, 120/150,
                    // 210/240 and 300/330 mapped to the diagonal rows.
                    case 0:
                    case 360: {
                        facing = 0; // right
                        break;
                    }
                    case 30:
                    case 60: {
                        facing = 1;  // right, lower
                        break;
                    }
                    case 90: { // down
                        facing = 2;
                        break;
                    }
                    case 120:
                    case 150: {
                        facing = 3;
                        break;
                    }
                    case 180: {
                        facing = 4; // left
                        break;
                    }
                    case 210:
                    case 240: {
                        facing = 5;
                        break;
                    }
                    case 270: {
                        facing = 6;
                        break;
                    }
                    case 300:
                    case 330: {
                        facing = 7;
                        break;
                    }
                } // 8 directional
                break;
            }
            case 3: {// 4 directional
                // Four 90-degree sectors centred on 0, 90, 180 and 270 map to rows 0-3.
                switch (angle) {
                    case 330:
                    case 0:
                    case 30:
                    case 360: {
                        this.facing = 0;
                        break;
                    }
                    case 60:
                    case 90:
                    case 120: {
                        this.facing = 1;
                        break;
                    }
                    case 150:
                    case 180:
                    case 210: {
                        this.facing = 2;
                        break;
                    }
                    case 240:
                    case 270:
                    case 300: {
                        this.facing = 3;
                        break;
                    }
                }
                break;
            }
        } // switch
    } // aimAt()

    /*
     * Attack
     */
    public final void act() {
        // 1. Adjust Aim direction
        if (!view.enemies.isEmpty()) {
            // targets holds the previous search's result, so aiming follows the first enemy that
            // search found.
            if (!targets.isEmpty()) {
                Monster dr = (Monster) targets.elementAt(0);
                // Aim at the first target
                if (dr != null) {
                    aimAt(dr.x, dr.y);
                }
            }
        }

        // Skills
        hasTriggeredEffect();
        refreshAll();

        // 2. Init attack depending on tower type
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                // cycleCount 0 is a start-up wait. Once timer has passed 10, cycleCount becomes 1
                // and later calls go to attack().
                switch (cycleCount) {
                    case 0: { // Interval
                        if (timer++ > 10) {
                            cycleCount = 1;
                        }
                        break;
                    }
                    case 1: { // Attack towards enemy
                        attack();
                        break;
                    }
                }
                break;
            }
            case 6: { // Aura (attack)
                // Animate
                if (view.GameManager.frameCount % (GameUtil.scaleToUnits(1) / 5) == 0) {
                    tickCount++;
                    if (tickCount >= columns) {
                        tickCount = 0;
                    }
                }
                // Buffs are applied on every tick, not on a timer.
                buffNearby();
                break;
            } // END case 6
            case 7: { // Shockwave (attack)
                // Animate
                if (view.GameManager.frameCount % (GameUtil.scaleToUnits(1) / 5) == 0) {
                    tickCount++;
                    if (tickCount >= columns - 1) {
                        tickCount = 0;
                    }
                }
                shockwave();
                break;
            }

        }
    } // act()

    /*
     * Attack routines
     */
    public final void attack() {
        // Kinds 2 and 3 shoot Bullet objects, while kinds 0, 1, 4 and 5 call hitTarget themselves.
        switch (kind) {
            case 0:
            case 1:
            case 4: {
                fireVolley();
                break;
            }
            case 2: {
                fireChain();
                break;
            }
            case 5: { // hits instantly
                fireBeam();
                break;
            }
            case 3: {
                fireProjectile();
                break;
            }
        }
    } // attack()

    public final void buffNearby() {
        for (int i = 0; i < view.towers.size(); i++) {
            Tower ob = (Tower) view.towers.elementAt(i);
            // Filter towers, out of range
            if (GameUtil.distance(x, y, ob.x, ob.y) <= cooldown && ob != this) {
                // The armor bonus is a share of the buffed tower's column 4 that grows by 5 points
                // per level of this tower: column 4 at 40 and level 1 give 40 * 10 / 100 = 4,
                // applied as -4 so its firing wait shortens.
                double over = GameConfig.towerStats[ob.kind][4] * ((level + 1) * 5d) / 100d;
                ob.addArmorBonus(-over);
                ob.addAttackBonus(1.0d);
            }
        }
    } // buffNearby()

    public final void shockwave() {
        for (int i = 0; i < view.enemies.size(); i++) {
            Monster e = (Monster) view.enemies.elementAt(i);
            // Distance: Monster -> tile center
            if (GameUtil.distance(x + 12, y + 12, e.x, e.y) <= cooldown) {
                Effect effect = new Effect(e, this, 4, view);
                e.attachEffect(effect);
            }
        }
    } // shockwave()

    /**
     * Returns up to nr enemies, in view.enemies order, that are non-null, visible (not stealthed,
     * or revealed), not dying and strictly closer than dst to (x + frameWidth / 2, y + 12). The
     * limit is checked after adding, so an nr of 0 or less still yields one target.
     */
    public final Vector findTargets(int dst, int nr) {
        Vector arr = new Vector();
        if (!view.enemies.isEmpty()) {
            int cp = 0;
            for (int i = 0; i < view.enemies.size(); i++) {
                Monster ob = (Monster) view.enemies.elementAt(i);
                // Filter: Not Null & not dead
                if (ob != null && (!ob.stealthed || ob.revealed)) {
                    if (GameUtil.distance(x + (frameWidth >> 1), y + 12, ob.x, ob.y) < dst && !ob.isDead()) {
                        arr.addElement(ob);
                        cp++;
                        if (cp >= nr) {
                            break;
                        }
                    }
                }
            }
        }
        return arr;
    } // findTargets()

    public final void fireVolley() {
        switch (phase) {
            case 0: { // Init Attack
                // While no target is found, phase stays 0 and timer keeps growing, so the search
                // repeats every tick until one appears.
                if (timer++ > (int) GameUtil.scaleToUnits(armor)) {
                    targets = findTargets((int) cooldown, (int) health);
                    if (!targets.isEmpty()) {
                        phase = 1;
                    }
                }
                break;
            }
            case 1: { // Animate
                tickCount++;
                // Spawn attack once on animation end, in aim
                if (tickCount == 3) {
                    for (int i = 0; i < targets.size(); i++) {
                        Monster enemy = (Monster) targets.elementAt(i);
                        if (enemy != null) {
                            view.hitEffects.addElement(new Projectile(enemy.x - 5, enemy.y - 20, 4, view));
                            hitTarget(enemy);
                        }
                    }
                    break;
                }
                // Animation
                if (tickCount >= columns - 1) {
                    timer = 0;
                    phase = 0;
                    tickCount = 0;
                }
                break;
            }
        }
    } // fireVolley()

    public final void fireProjectile() {
        switch (phase) {
            case 0: {
                if (timer++ > (int) GameUtil.scaleToUnits(armor)) {
                    targets = findTargets((int) cooldown, (int) health);
                    if (!targets.isEmpty()) {
                        phase = 1;
                    }
                }
                break;
            }
            // Fires on the tick after the search with no animation: one Bullet per target from (x
            // + 12, y + 12), then the delay restarts.
            case 1: {
                // Spawn bullets on targets
                for (int i = 0; i < targets.size(); i++) {
                    Monster ec = (Monster) targets.elementAt(i);
                    if (ec != null) {
                        view.bullets.addElement(new Bullet(x + 12, y + 12, 5, 1, ec, this, view));
                    }
                }
                timer = 0;
                phase = 0;
                tickCount = 0;
                break;
            }
        }
    } // fireProjectile()

    /**
     * Same wait-and-search as fireVolley, but targets are hit on the next tick without animation.
     */
    public final void fireBeam() {
        switch (phase) {
            case 0: {
                if (timer++ > (int) GameUtil.scaleToUnits(armor)) {
                    targets = findTargets((int) cooldown, (int) health);
                    if (!targets.isEmpty()) {
                        phase = 1;
                    }
                }
                break;
            }
            case 1: { // Create visual fx and hit instantly
                for (int i = 0; i < targets.size(); i++) {
                    Monster en = (Monster) targets.elementAt(i);
                    if (en != null) {
                        view.hitEffects.addElement(new Projectile(this, en, view));
                        hitTarget(en);
                    }
                }
                timer = 0;
                phase = 0;
                tickCount = 0;
                break;
            }
        }
    } // fireBeam()

    public final void fireChain() {
        switch (phase) {
            case 0: {
                if (timer++ > (int) GameUtil.scaleToUnits(armor)) {
                    targets = findTargets((int) cooldown, (int) health);
                    if (!targets.isEmpty()) {
                        // Reset facing and start animating
                        facing = 0;
                        phase = 1;
                        tickCount = 0;
                    }
                }
                break;
            }
            case 1: {//  Animate
                if (view.GameManager.frameCount % (GameUtil.scaleToUnits(1) / 5) == 0) {
                    tickCount++;
                    // tickCount equals 3 on only one step, so bullets spawn once per attack, from
                    // (x + 12, y).
                    if (tickCount == 3) {
                        // Spawn projectiles on targets
                        for (int i = 0; i < targets.size(); i++) {
                            Monster enemy = (Monster) targets.elementAt(i);
                            if (enemy != null) {
                                view.bullets.addElement(new Bullet(x + 12, y, 1, 1, enemy, this, view));
                            }
                        }
                    }
                    break;
                }
                // Reset is only checked on frames without an animation step
                if (tickCount >= columns - 1) {
                    timer = 0;
                    phase = 0;
                    tickCount = 0;
                }
                break;
            }
        }
    } // fireChain()

    /*
     * On enemy deal damage
     */
    public final void hitTarget(Monster enemy) {
        // A tower with skills hands each hit to every skill's start instead of calling tickTo
        // here, so the damage of kinds 1 and 5 depends on their skills.
        if (skills.isEmpty()) {
            enemy.tickTo(attack);
        } else {
            // Trigger skill
            for (int i = 0; i < skills.size(); i++) {
                Skill skill = (Skill) skills.elementAt(i);
                skill.start(enemy, this);
            }
        }
    } // hitTarget()

}
