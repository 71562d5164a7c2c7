package com.view;

import com.game.GameCanvas;
import com.game.GameUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash and start menu, stepped by state: 0 shows logo0 on white, 1 shows logo1 on black, 2 shows
 * the start and exit menu.
 */
public final class LogoScreen extends Camera {
    public LogoScreen(GameCanvas gameCanvas) {
        super(gameCanvas);
    }

    private Image logo0;
    private Image logo1;
    private Image titleWord;
    private Image startWord;
    private Image exitWord;
    private Image creditWord;

    public int state;

    @Override
    public final void paint(Graphics g) {
        switch (screenState) {
            case 0:
                return;
            case 1:
                switch (state) {
                    case 0:
                        GameUtil.fillBackground(-1, g);
                        GameUtil.drawImageWithAnchor(logo0, 120, 160, 3, g);
                        break;
                    case 1:
                        GameUtil.fillBackground(0, g);
                        GameUtil.drawImageWithAnchor(logo1, 120, 160, 3, g);
                        break;
                    case 2:
                        GameUtil.fillBackground(0, g);
                        GameUtil.drawImageWithAnchor(startWord, 120, 130, 3, g);
                        GameUtil.drawImageWithAnchor(exitWord, 120, 180, 3, g);
                        GameUtil.drawImageWithAnchor(titleWord, 0, 320, 36, g);
                        GameUtil.drawImageWithAnchor(creditWord, 240, 320, 40, g);
                        break;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    public final void init() {
        state = 0;
    }

    public final void loadImages() {
        logo0 = GameUtil.loadImage("/logo0.png");
        logo1 = GameUtil.loadImage("/logo1.png");
        creditWord = GameUtil.loadImage("/word19.png");
        titleWord = GameUtil.loadImage("/word20.png");
        startWord = GameUtil.loadImage("/word21.png");
        exitWord = GameUtil.loadImage("/word22.png");
    }

    /**
     * Drops every image reference, so loadImages must run again before paint draws in screenState
     * 1.
     */
    public final void unload() {
        logo0 = null;
        logo1 = null;
        creditWord = null;
        titleWord = null;
        startWord = null;
        exitWord = null;
    }

    /**
     * screenState 0 runs once: it loads images and resets state to 0 before asking for screen 1.
     * Painting in state 0 draws nothing.
     */
    public final void update() {
        switch (screenState) {
            case 0:
                loadImages();
                init();
                GameManager.setTargetScreen(1);
                return;
            case 1:
                switch (state) {
                    case 0:
                        // The post-increment compares the old value. The timer goes back to 0 on
                        // every advance, so each logo stays up for the same number of frames.
                        if (stateTimer++ > GameUtil.scaleToUnits(1)) {
                            GameManager.startTransition(1, 2);
                            stateTimer = 0;
                            state = 1;
                        }
                        return;
                    case 1:
                        if (stateTimer++ > GameUtil.scaleToUnits(1)) {
                            GameManager.startTransition(1, 2);
                            stateTimer = 0;
                            state = 2;
                        }
                        return;
                    case 2:
                        // Left soft key starts with sound on, right soft key with sound off
                        if (keyLeftSoft == 1) {
                            // Both soft keys leave the same way and differ only in the sound
                            // setting.
                            GameManager.changeScreen(0, 2, 2);
                            GameManager.restartCurrentView();
                            GameManager.soundManager.soundEnabled = true;
                        } else if (rightSoftKey == 1) {
                            GameManager.changeScreen(0, 2, 2);
                            GameManager.restartCurrentView();
                            GameManager.soundManager.soundEnabled = false;
                            // Turning sound off also forces the volume to 0, so the settings
                            // slider starts at its left end.
                            GameManager.soundManager.setVolume(0);
                        }
                    default:
                        return;
                }
            default:
                break;
        }
    }
}
