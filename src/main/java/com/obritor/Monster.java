/*
 * Models one enemy that walks a list of waypoints and can be damaged, healed and killed. The
 * constructor builds its sprite from the type's template, and loadStats reads its row of
 * GameConfig.enemyStats before initSkills attaches type-specific skills or flags. update() is the
 * per-tick step: refreshAll, then skills, then move(). move() either walks toward path[pathIndex]
 * or, in state 1, counts down the death before spawning reward effects and leaving view.enemies.
 * Damage arrives through onTick and lowers speed, heal raises it up to range, and the health bar
 * in draw() shows speed/range.
 */
package com.obritor;

import com.game.GameConfig;
import com.game.GameUtil;
import com.game.Sprite;
import com.pritador.AreaBurstSkill;
import com.pritador.AreaDrainSkill;
import com.pritador.AreaSlowSkill;
import com.pritador.Skill;
import com.view.Camera;
import com.view.GameScene;

import javax.microedition.lcdui.Graphics;

/**
 * 
 * Prototype class for all enemies
 */
public final class Monster extends StatUnit {

    public int type;
    public int direction;
    public int[][] path = null;
    public int pathIndex;
    /**
     * 0 walking, 1 dying, 2 sprite not drawn, 3 sprite drawn with skills; move() only advances
     * states 0 and 1.
     */
    public int state;
    /**
     * Passed to view.loseLives when this enemy reaches the end of its path.
     */
    public double livesCost;
    public int goldReward;
    public int scoreReward;
    public Sprite sprite;
    /**
     * Set for types 16-20; such enemies add to view.specialKills when their dying countdown ends.
     */
    public boolean special;
    /**
     * draw() hides a stealthed enemy unless it is revealed or dying; Tower.findTargets skips it
     * unless revealed.
     */
    public boolean stealthed;
    public boolean revealed;


    /*
     * Monster constructor
     */
    public Monster(double x, double y, int type, int direction, int[][] path, GameScene view) {
        super(view);
        this.x = (int) x;
        this.y = (int) y;
        this.type = type;
        this.direction = direction;
        this.path = path;
        this.state = 0;
        this.revealed = false;
        this.stealthed = false;
        // type must be a valid index into both view.enemySprites and GameConfig.enemyStats.
        sprite = new Sprite((Sprite) view.enemySprites.elementAt(type));
        sprite.setPosition((int) x, (int) y);
        sprite.setState(0);
        loadStats();
    }

    /*
     * Copy stats to local variables
     */
    public final void loadStats() {
        baseAttack = GameConfig.enemyStats[type][0];
        baseDefense = GameConfig.enemyStats[type][1];
        baseRange = GameConfig.enemyStats[type][2];
        // Column 2 seeds both baseRange and baseSpeed: damage lowers speed, heal caps it at range
        // and the health bar draws speed/range.
        baseSpeed = GameConfig.enemyStats[type][2];
        recalcRange();
        recalcSpeed();
        baseMana = GameConfig.enemyStats[type][3] / GameUtil.scaleToUnits(1);
        baseCooldown = GameConfig.enemyStats[type][4];
        baseArmor = GameConfig.enemyStats[type][5];
        goldReward = (int) GameConfig.enemyStats[type][6];
        scoreReward = (int) GameConfig.enemyStats[type][7];
        livesCost = GameConfig.enemyStats[type][8];
        initSkills();
    }

    /*
     * Init skills
     */
    public final void initSkills() {
        // Init skills
        switch (type) {
            // Types 0, 1, 5-8 and 12 get no skills and no flags; a type outside 0-20 matches no
            // case and gets nothing either.
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2:
            case 4:
                // Burst in area/aura
                skills.addElement(new AreaBurstSkill(this, 15.0 / GameUtil.scaleToUnits(1), 10, 1, 10, 60, 50, view));
                break;
            case 3: {
                // Slow in area/aura
                skills.addElement(new AreaSlowSkill(this, 5, 10, 1, 15, 30, 100, view));
                break;
            }
            case 5: {
                break;
            }
            case 6: {
                break;
            }
            case 7: {
                break;
            }
            case 8: {
                break;
            }

            case 9:
            case 10:
            case 14:
                // Drain in area/aura
                skills.addElement(new AreaDrainSkill(this, 10, 0, 1, 25, 10, 50, view));
                break;
            // These types get no skill, only the stealth flag read by draw() and findTargets.
            case 11:
            case 15: {
                stealthed = true;
                break;
            }
            
            case 12: {
                break;
            }
            // Type 13 combines the slow of type 3 with the burst of types 2 and 4, using the same
            // arguments.
            case 13: {
                // Slow in area/aura
                skills.addElement(new AreaSlowSkill(this, 5, 10, 1, 15, 30, 100, view));
                // Burst in area/aura
                skills.addElement(new AreaBurstSkill(this, 15.0 / GameUtil.scaleToUnits(1), 10, 1, 10, 60, 50, view));
                break;
            }
            // These types get no skills; the flag only matters when the dying countdown finishes.
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                special = true;
                break;
        }
    } // initSkills()

    /*
     * Paint monster on the screen
     */
    public final void draw(Graphics g) {
        // Stealth mode (invisible)
        if (stealthed && state != 1 && !revealed) {
            return;
        }
        // Draw the sprite
        drawSprite(g);

        // Effects
        paintEffects(g);

        // Health bar
        if (state != 1 && Camera.showHpBar) {
            // The 20-wide bar is centred on x (x - 10) and sits 12 pixels above y, shifted into
            // screen space by the camera.
            drawHealthBar((int) x - 10 - Camera.cameraX, (int) y - 10 - 2 - Camera.cameraY, 20, 1, g);
        }
    }

    /*
     * Paint the sprite
     */
    public final void drawSprite(Graphics g) {
        switch (state) {
            case 0: // alive
            case 3: { // draw skills
                sprite.paint(g, (int) x - Camera.cameraX, (int) y - Camera.cameraY);
                // Skills
                drawSkills(g);
                break;
            }
            case 1: { // dying
                // Blinks in pairs of updates: visible while timer is 0-1, 4-5 and so on, hidden at
                // 2-3, 6-7.
                if ((timer / 2) % 2 == 0) {
                    sprite.paint(g, (int) x - Camera.cameraX, (int) y - Camera.cameraY);
                }
                break;
            }
            case 2: { // dead/killed
                break;
            }
        }
    }

    public final void drawSkills(Graphics g) {
        // Paint skills
        if (state == 3) { // draw skills
            for (int i = 0; i < skills.size(); i++) {
                Skill s = (Skill) skills.elementAt(i);
                s.paint(g);
            }
        }
    }

    public final void tickSkills() {
        // A dying enemy stops running its skills.
        if (isDead()) return;
        for (int i = 0; i < skills.size(); i++) {
            Skill s = (Skill) skills.elementAt(i);
            s.update();
        }
    }

    /*
     * Show health using red rectangle
     */
    public final void drawHealthBar(int x, int y, int w, int h, Graphics g) {
        g.setColor(0xffe400);
        // drawRect with width w + 1 spans w + 2 pixels, leaving a w-pixel interior for the fill.
        g.drawRect(x, y, w + 1, h + 1);
        g.setColor(0xff0000);
        // Fill width is the truncated share speed/range of w: speed 30 of range 60 on w 20 gives
        // 10 pixels.
        g.fillRect(x + 1, y + 1, (int) (w * speed / range), h);
    }


    /*
     * Move sprite until path end
     */
    public final void move() {
        switch (state) {
            case 0: { // alive
                // The animation advances on every 4th game frame, and tickCount cycles 0, 1, 2.
                if (view.GameManager.frameCount % 4 == 0) {
                    tickCount = (tickCount + 1) % 3;
                    sprite.nextFrame();
                }
                // rotation
                switch (direction) {
                    // Maps direction to sprite row: 0→2, 1→0, 2→1, 3→3. setState is called only
                    // when the row changes.
                    case 0: {
                        if (sprite.getState() != 2) {
                            sprite.setState(2);
                        }
                        break;
                    }
                    case 1: {
                        if (sprite.getState() != 0) {
                            sprite.setState(0);
                        }
                        break;
                    }
                    case 2: {
                        if (sprite.getState() != 1) {
                            sprite.setState(1);
                        }
                        break;
                    }
                    case 3: {
                        if (sprite.getState() != 3) {
                            sprite.setState(3);
                        }
                        break;
                    }
                }
                // X compare
                if (x < path[pathIndex][0]) {
                    x += mana;
                    if (x > path[pathIndex][0]) {
                        x = path[pathIndex][0];
                    }
                } else if (x > path[pathIndex][0]) {
                    x -= mana;
                    if (x < path[pathIndex][0]) {
                        x = path[pathIndex][0];
                    }
                }
                // Y compare
                if (y < path[pathIndex][1]) {
                    y += mana;
                    if (y > path[pathIndex][1]) {
                        y = path[pathIndex][1];
                    }
                } else if (y > path[pathIndex][1]) {
                    y -= mana;
                    if (y < path[pathIndex][1]) {
                        y = path[pathIndex][1];
                    }
                }

                // halt at waypoint
                if (x == path[pathIndex][0] && y == path[pathIndex][1]) {
                    // at the end
                    pathIndex++;
                    // pathIndex has already advanced, so path.length here means the last waypoint
                    // was just reached. Otherwise the direction is not updated on this call, and
                    // the next call heads for the new waypoint.
                    if (pathIndex == path.length) {
                        // damage lives
                        view.loseLives(livesCost);
                        // remove enemy
                        view.enemies.removeElement(this);
                        return;
                    }
                // update direction
                } else if (x < path[pathIndex][0]) {
                    direction = 3;
                } else if (x > path[pathIndex][0]) {
                    direction = 2;
                } else if (y < path[pathIndex][1]) {
                    direction = 1;
                } else if (y > path[pathIndex][1]) {
                    direction = 0;
                }
                sprite.setPosition((int) x, (int) y);
                break;
            }
            case 1: { // dying
                tickCount = 0;
                // timer is compared before it increments, so from 0 (set by onTick) the test
                // passes on the 22nd update, when timer was 21.
                if (timer++ > 20) {
                    // Special enemies count towards bonus items
                    if (special) {
                        view.specialKills++;
                    }
                    // Spawn hit explosion
                    int explX = sprite.getX(0);
                    int explY = sprite.getY(0);
                    int explW = sprite.getWidth(0) >> 1;
                    int explH = sprite.getHeight(0);

                    // Anchors at the sprite's horizontal centre and bottom edge; the camera is
                    // then subtracted to get screen space.
                    explX += explW;
                    explY += explH;

                    // The type-8 effect carries goldReward; a type-9 effect for scoreReward is
                    // added only when it is non-zero.
                    view.addExtraEffect(new Projectile(explX - Camera.cameraX, explY - Camera.cameraY, goldReward, 8, view));
                    if (scoreReward != 0) {
                        view.addExtraEffect(new Projectile(explX - Camera.cameraX, explY - Camera.cameraY, scoreReward, 9, view));
                    }
                    // Boost score
                    view.killCount++;
                    view.enemies.removeElement(this);
                }
                break;
            }
        } // switch
    } // move()

    /*
      Reset skills
     */
    public final void lateUpdateSkills() {
        for (int i = 0; i < skills.size(); i++) {
            Skill s = (Skill) skills.elementAt(i);
            s.reset();
        }
    }

    /**
     * Update loop
     */
    public final void update() {
        if (!isDead()) {
            // A triggered skill replaces the normal tick
            if (hasTriggeredEffect()) {
                // Stats are still refreshed, but skills are reset instead of updated and move() is
                // skipped, so the enemy stands still this tick.
                refreshAll();
                lateUpdateSkills();
                return;
            }
        } else {
            // A dying enemy drops all attached effects on every update until it is removed.
            effects.removeAllElements();
        }
        // Order: refresh, then skills (skipped while dying), then walking or the dying countdown.
        refreshAll();
        tickSkills();
        move();
    } // update()

    /**
     * Check if enemy dying
     *
     * @return true while the enemy is dying
     */
    public final boolean isDead() {
        // Only state 1 counts, so states 2 and 3 return false.
        if (state == 1) {
            return true;
        }
        return false;
    }

    /**
     * Deal damage
     */
    public final void onTick(double cd) {
        // Non-positive damage is raised to 1, so every call costs at least one point, and that
        // point is also added to view.damageDealt.
        if (cd <= 0) cd = 1;
        speed -= cd;
        view.damageDealt += cd;
        // tick effect
        int explX = sprite.getX(0);
        int explY = sprite.getY(0);
        int explW = sprite.getWidth(0) >> 1;
        // Unlike the death anchor, the hit label sits at the sprite's centre (half height),
        // shifted 5 pixels left.
        int explH = sprite.getHeight(0) >> 1;

        explX += explW;
        explY += explH;

        // The label truncates: cd 7.6 shows -7 while 7.6 is subtracted.
        view.addHitEffect(new Projectile(explX - 5, explY, "-" + (int) cd, view));

        // Reaching zero clamps speed, enters state 1 and restarts timer for the dying countdown in
        // move().
        if (speed <= 0) {
            speed = 0;
            state = 1; // dying
            timer = 0;
        }
    } // onTick()

    /*
     * Repair damage
     */
    public final void heal(double value) {
        double temp;
        // Caps at range: speed 50, range 60, value 15 gives 60.
        if ((temp = speed + value) > range) {
            speed = range;
        } else {
            speed = temp;
        }
    }
}
