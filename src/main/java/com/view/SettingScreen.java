/*
 * Runs three screens chosen by the inherited screenState: state 11 shows a fixed list of text
 * rows, state 28 shows scrollable text read from /dat/help.txt through the shared
 * GameManager.textRenderer, and state 29 is a settings panel for sound volume and the showHpBar
 * flag. loadImages and init must run for the current state before paint, because paint uses the
 * images and data those calls set for that state. update polls the inherited key flags once per
 * frame. In every state, the right soft key calls unload and then GameManager.changeScreen with
 * returnScreen and returnMode, so the state's resources are released before the screen changes.
 */
package com.view;

import com.game.GameCanvas;
import com.game.GameUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingScreen extends Camera {
    Image mainTitle;
    Image soundIcon;
    Image hpBar;
    Image countBack;
    Image panelBack;
    Image closeImage;
    Image buttonImage;
    Image fiftyImage;
    Image hundredImage;
    Image barImage;
    Image soundBar;
    Image wordBar;
    Image wordBack;
    Image backButton;
    Image footerWord;

    /**
     * Text rows for state 11, set by init and cleared by unload.
     */
    String[] lines;
    /**
     * Selected row on the settings panel: tick / 10 is 0 for the sound row and 1 for the HP bar
     * row. The shown code only ever assigns 0 or 10.
     */
    public int tick;

    public SettingScreen(GameCanvas gameCanvas) {
        super(gameCanvas);
    }

    @Override
    public final void paint(Graphics g) {
        switch (screenState) {
            case 11:
                GameUtil.drawImageOrWarn(countBack, 0, 0, g);
                GameUtil.drawImageOrWarn(mainTitle, 65, 45, g);
                for (int i = 0; i < lines.length; i++) {
                    // A row containing a colon is drawn yellow and every other row white (-1 is
                    // 0xFFFFFFFF). Rows are 20 pixels apart from y 80, so six rows end at y 180.
                    if (lines[i].indexOf(':') != -1) {
                        g.setColor(0xFFFF00);
                    } else {
                        g.setColor(-1);
                    }
                    g.drawString(lines[i], 35, 80 + i * 20, 0);
                }
                break;
            case 28:
                GameUtil.drawImageOrWarn(countBack, 0, 0, g);
                GameUtil.drawImageOrWarn(mainTitle, 60, 45, g);
                // Draws the text prepared by init, then a scroll hint, then advances the renderer
                // once per paint call.
                GameManager.textRenderer.draw(30, 100, g);
                GameManager.textRenderer.drawScrollHint(null, 120, 300, g);
                GameManager.textRenderer.update();
                break;
            case 29:
                GameUtil.drawImageOrWarn(panelBack, 0, 0, g);
                GameUtil.drawImageOrWarn(mainTitle, 70, 45, g);
                // Anchor 17 is the Graphics HCENTER|TOP combination, so the image is centered
                // horizontally on x 120.
                GameUtil.drawImageWithAnchor(soundBar, 120, 120, 17, g);
                // Highlight the sound row or the HP bar row
                if (tick / 10 == 0) {
                    GameUtil.drawImageOrWarn(wordBar, 30, 84, g);
                } else {
                    GameUtil.drawImageOrWarn(wordBar, 30, 176, g);
                }

                GameUtil.drawImageOrWarn(soundIcon, 30, 84, g);
                GameUtil.drawImageOrWarn(hpBar, 30, 176, g);
                // The slider knob's x is linear in volume: 0 gives 36, 50 gives 105 and 100 gives
                // 174. The 10 set by the star key gives 49, because integer division turns
                // 1380/100 into 13.
                GameUtil.drawImageOrWarn(barImage, 36 + GameManager.soundManager.volume * 138 / 100, 118, g);
                GameUtil.drawImageWithAnchor(wordBack, 120, 135, 17, g);

                // Only 0 and 100 have their own label, so every other volume, including 10 and 50,
                // shows fiftyImage.
                switch (GameManager.soundManager.volume) {
                    case 0:
                        GameUtil.drawImageWithAnchor(closeImage, 120, 152, 3, g);
                        break;
                    case 100:
                        GameUtil.drawImageWithAnchor(hundredImage, 120, 152, 3, g);
                        break;
                    default:
                        GameUtil.drawImageWithAnchor(fiftyImage, 120, 152, 3, g);
                        break;
                }

                // buttonImage is cut into a 2x2 grid of equal cells, with the top row drawn at x
                // 60 and the bottom row at x 150. showHpBar picks opposite columns for the two, so
                // exactly one of them shows a right-hand cell at a time.
                int halfWidth = buttonImage.getWidth() >> 1;
                int halfHeight = buttonImage.getHeight() >> 1;
                int column = showHpBar ? 1 : 0;
                GameUtil.drawClippedImage(buttonImage, column * halfWidth, 0, halfWidth, halfHeight, 60, 220, g);
                column = showHpBar ? 0 : 1;
                GameUtil.drawClippedImage(buttonImage, column * halfWidth, halfHeight, halfWidth, halfHeight, 150, 220, g);
        }
        // Drawn after the switch in every state, including states it does not handle. Anchor 40 is
        // RIGHT|BOTTOM, which pins both images to the corner at 240, 320.
        GameUtil.drawImageWithAnchor(backButton, 240, 320, 40, g);
        GameUtil.drawImageWithAnchor(footerWord, 240, 320, 40, g);
    }

    public final void init() {
        switch (screenState) {
            case 11:
                // Six rows; the ones containing a colon become yellow headings in paint.
                lines = new String[]{
                        "Việt hóa :", "translator - localteam", "Yahoo :", "player@mail.example", "Website:",
                        "www.site.example"
                };
                break;
            case 28:
                int offsetX = 0;
                int offsetY = 0;
                // Reads the help text resource and hands it to the shared renderer with this
                // screen's font; unload later clears the renderer again.
                String helpText = GameManager.readTextResource("/dat/help.txt");
                GameManager.textRenderer.setText(helpText, 180, 200, 1, getFont());
                break;
            case 29:
                // Each entry to the settings panel starts on the sound row.
                tick = 0;
                break;
        }
    }

    public final void loadImages() {
        switch (screenState) {
            case 11:
                // Each state loads only its own images. States 11 and 28 share countBack but use
                // different titles, and state 29 loads the same file into panelBack.
                mainTitle = GameUtil.loadImage("/word15.png");
                countBack = GameUtil.loadImage("/countBack.png");
                break;
            case 28:
                mainTitle = GameUtil.loadImage("/word16.png");
                countBack = GameUtil.loadImage("/countBack.png");
                break;
            case 29:
                soundIcon = GameUtil.loadImage("/setSound.png");
                hpBar = GameUtil.loadImage("/setHpBar.png");
                mainTitle = GameUtil.loadImage("/setGame.png");
                panelBack = GameUtil.loadImage("/countBack.png");
                closeImage = GameUtil.loadImage("/setClose.png");
                buttonImage = GameUtil.loadImage("/setButton.png");
                fiftyImage = GameUtil.loadImage("/set50.png");
                hundredImage = GameUtil.loadImage("/set100.png");
                barImage = GameUtil.loadImage("/setBar.png");
                soundBar = GameUtil.loadImage("/soundBar.png");
                wordBar = GameUtil.loadImage("/wordBar.png");
                wordBack = GameUtil.loadImage("/setWordBack.png");
                break;
        }

        // Loaded in every state because paint draws them after its switch.
        backButton = GameUtil.loadImage("/buttonBack.png");
        footerWord = GameUtil.loadImage("/word0.png");
    }

    /**
     * Nulls the fields loadImages set for the current screenState plus the shared ones, so
     * screenState must be the same as when loadImages ran, or the other state's images stay
     * referenced.
     */
    public final void unload() {
        switch (screenState) {
            case 11:
                mainTitle = null;
                countBack = null;
                break;
            case 28:
                mainTitle = null;
                countBack = null;
                break;
            case 29:
                soundIcon = null;
                hpBar = null;
                mainTitle = null;
                panelBack = null;
                closeImage = null;
                buttonImage = null;
                fiftyImage = null;
                hundredImage = null;
                barImage = null;
                soundBar = null;
                wordBar = null;
                wordBack = null;
                break;
        }

        backButton = null;
        footerWord = null;
        lines = null;
        // Clears the shared text renderer even in states that did not fill it.
        GameManager.textRenderer.clear();
        System.gc();
    }

    @Override
    public final void update() {
        switch (screenState) {
            case 11:
                // The left soft key only ends this frame's handling.
                if (keyLeftSoft == 1) {
                    return;
                }

                if (rightSoftKey == 1) {
                    unload();
                    GameManager.changeScreen(returnScreen, returnMode, 2);
                    return;
                }
                break;
            case 28:
                if (keyLeftSoft == 1) {
                    return;
                }

                if (rightSoftKey == 1) {
                    unload();
                    GameManager.changeScreen(returnScreen, returnMode, 2);
                    return;
                }

                // Up or the 2 key, and down or the 8 key, scroll the help text by one step. Each
                // branch returns, so only one action is handled per frame.
                if (keyUp == 1 || key2Pressed == 1) {
                    GameManager.textRenderer.scrollUp();
                    return;
                }

                if (keyDown == 1 || key8Pressed == 1) {
                    GameManager.textRenderer.scrollDown();
                    return;
                }
                break;
            case 29:
                // Counts frames spent on the settings panel.
                stateTimer++;

                // A break inside this switch leaves only the switch, so the soft key checks below
                // still run on the same frame.
                switch (tick / 10) {
                    case 0:
                        // Moving down to the HP bar row takes priority over the volume keys in the
                        // same frame.
                        if (keyDown == 1 || key8Pressed == 1) {
                            tick = 10;
                            break;
                        }

                        // Volume steps between 0, 50 and 100
                        if (keyLeft == 1) {
                            // Left at 10 or 50 stops playback, sets 0 and disables sound, while
                            // left at 100 drops to 50. Left at 0 changes nothing.
                            switch (GameManager.soundManager.volume) {
                                case 10:
                                case 50:
                                    GameManager.soundManager.stop();
                                    GameManager.soundManager.setVolume(0);
                                    GameManager.soundManager.soundEnabled = false;
                                    break;
                                case 100:
                                    GameManager.soundManager.setVolume(50);
                            }
                            break;
                        }

                        if (keyRight == 1) {
                            // Right from 0 or 10 goes to 50, enables sound and restarts the track
                            // at currentIndex. Right from 50 goes to 100 without restarting, and
                            // right at 100 changes nothing.
                            switch (GameManager.soundManager.volume) {
                                case 0:
                                case 10:
                                    GameManager.soundManager.setVolume(50);
                                    GameManager.soundManager.soundEnabled = true;
                                    GameManager.soundManager.play(GameManager.soundManager.currentIndex, -1);
                                    break;
                                case 50:
                                    GameManager.soundManager.setVolume(100);
                                    GameManager.soundManager.soundEnabled = true;
                            }
                        } else if (starPressed == 1) {
                            // The star key sets volume 10 and also pushes that level to
                            // volumeControl when one exists. From 10, left goes to 0 and right
                            // goes to 50.
                            GameManager.soundManager.setVolume(10);
                            if (GameManager.soundManager.volumeControl != null) {
                                GameManager.soundManager.volumeControl.setLevel(10);
                            }
                        }
                        break;
                    case 1:
                        if (keyUp == 1 || key2Pressed == 1) {
                            tick = 0;
                            break;
                        }

                        // Left or 4 sets showHpBar true, and right or 6 sets it false; paint reads
                        // the flag to pick the button cells.
                        if (keyLeft == 1 || key4Pressed == 1) {
                            showHpBar = true;
                        } else if (keyRight == 1 || key6Pressed == 1) {
                            showHpBar = false;
                        }
                        break;
                    default:
                        break;
                }

                if (keyLeftSoft == 1) {
                    return;
                }

                // Leaves through the same unload-then-changeScreen path as the other two states.
                if (rightSoftKey == 1) {
                    unload();
                    GameManager.changeScreen(returnScreen, returnMode, 2);
                    return;
                }
        }
    }
}
