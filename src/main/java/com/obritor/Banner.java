/*
 * Animates a formation of three planeImage copies rising from y 320. tick() moves it up 20 pixels
 * at a time and scatters type-3 Projectile effects below it. Once it is above y 50, it puts every
 * enemy into state 1. Past -150 it removes itself from view.items. Only mode 0 does anything.
 */
package com.obritor;

import com.game.GameUtil;
import com.view.GameScene;

import javax.microedition.lcdui.Graphics;

public final class Banner extends GameObject {

    private int mode;
    public int posY;
    public int posX;


    public Banner(int id, GameScene view) {
        super(view);
        this.mode = id;
        layout();
    }

    /*
     * Position banner on the screen
     */
    public final void layout() {
        switch (mode) {
            case 0: {
                // The shift binds after the subtraction, so a 40-wide image gives 10 + (200 >> 1)
                // = 110.
                posX = 10 + (240 - view.planeImage.getWidth() >> 1);
                posY = 320;
                break;
            }
        }
    }

    /*
     * Show banner
     */
    public final void draw(Graphics g) {
        switch (mode) {
            case 0: {
                GameUtil.drawImageOrWarn(view.planeImage, posX, posY, g);
                GameUtil.drawImageOrWarn(view.planeImage, posX-80, posY+40, g);
                GameUtil.drawImageOrWarn(view.planeImage, posX+100, posY+40, g);
                break;
            }
        }
    }

    /*
     * Move banner up and spawn effects
     * remove it once it has left the screen,
     * switch all enemies to state 1 once it passes y < 50
     */
    public final void tick() {
        switch (mode) {
            case 0: {
                posY -= 20;
                // Five effects per tick, each at a random x across the map and a random y from the
                // banner down to the map bottom.
                view.hitEffects.addElement(new Projectile(GameUtil.randomRange(0, view.getMapWidth()), GameUtil.randomRange(posY, view.getMapHeight()), 3, view));
                view.hitEffects.addElement(new Projectile(GameUtil.randomRange(0, view.getMapWidth()), GameUtil.randomRange(posY, view.getMapHeight()), 3, view));
                view.hitEffects.addElement(new Projectile(GameUtil.randomRange(0, view.getMapWidth()), GameUtil.randomRange(posY, view.getMapHeight()), 3, view));
                view.hitEffects.addElement(new Projectile(GameUtil.randomRange(0, view.getMapWidth()), GameUtil.randomRange(posY, view.getMapHeight()), 3, view));
                view.hitEffects.addElement(new Projectile(GameUtil.randomRange(0, view.getMapWidth()), GameUtil.randomRange(posY, view.getMapHeight()), 3, view));
                // Starting at 320, posY reaches -160 on the 24th tick, so removal happens then;
                // the return skips the enemy pass.
                if (posY < -150) {
                    view.items.removeElement(this);
                    return;
                }
                // First true on the 14th tick (posY 40) and applied again on each later tick.
                if (posY < 50 && !view.enemies.isEmpty()) {
                    int size = view.enemies.size();
                    for (int i = 0; i < size; i++) {
                        Monster e = (Monster) view.enemies.elementAt(i);
                        e.state = 1;
                    }
                }
                break;
            }
        }
    }
} // Banner
