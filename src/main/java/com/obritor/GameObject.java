/*
 * Base holding the owning scene, a position and a tick counter starting at 0.
 */
package com.obritor;

import com.view.GameScene;

public abstract class GameObject {
    public int timer;
    public double x;
    public double y;
    public GameScene view;
    public GameObject(GameScene scene) {
        view = scene;
        timer = 0;
    }
}
