/*
 * Shows a shop grid of six items in two rows of three, each with its price, plus the player's
 * gold, a pulsing selection frame and the selected item's text from GameConfig.bonusDescriptions.
 * init sets the selection, prices and cell positions, and loadImages loads the art. paint and
 * update act only in state 6 and do nothing in state 0. update moves the selection with the arrow
 * or number keys. On confirm it passes the chosen item's price to GameManager.setScreenWithAmount
 * with an item-specific screen id, but for three items it switches to another screen when a limit
 * would be passed.
 */
package com.view;

import com.game.GameCanvas;
import com.game.GameConfig;
import com.game.GameUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen extends Camera {
    public ShopScreen(GameCanvas gameCanvas) {
        super(gameCanvas);
    }

    Image background;
    Image[] propImages;
    Image buttonBack;
    Image numberImage;
    Image moneyImage;
    Image choiceImage;
    Image titleImage;
    Image subtitleImage;
    Image overlayImage;
    Image hintImage;

    /**
     * Index into positions, prices and bonusDescriptions; update keeps it within 0..5.
     */
    public int selected;
    /**
     * Top-left corner of each item cell. The first three share y 75 and the last three y 123, so
     * index i and i+3 are vertically aligned.
     */
    public int[][] positions;
    public int[] prices;

    @Override
    public final void paint(Graphics g) {
        switch (screenState) {
            case 0:
                return;
            case 6:
                GameUtil.drawImageOrWarn(background, 0, 0, g);
                // Centers on a 240-pixel-wide screen; for example, a 100-pixel-wide title starts
                // at x 70.
                GameUtil.drawImageOrWarn(titleImage, (240 - titleImage.getWidth()) >> 1, 2, g);
                GameUtil.drawImageOrWarn(subtitleImage, (240 - subtitleImage.getWidth()) >> 1, 40, g);
                g.setColor(0xFF00FF);

                int flag;
                for (int i = 0; i < propImages.length; i++) {
                    GameUtil.drawImageOrWarn(propImages[i], positions[i][0], positions[i][1], g);
                    // isEnabled returns true for every index, so each item price uses type 0, the
                    // left money icon, while the gold total below uses type 1.
                    flag = isEnabled(i) ? 0 : 1;
                    drawPrice(flag, prices[i], positions[i][0] + 13, positions[i][1] + 35, g);
                }

                // Selection frame pulses every four frames
                int pulse = GameManager.frameCount / 4 % 2 == 0 ? 2 : 0;
                drawPrice(1, GameConfig.gold, 50, 185, g);
                // pulse alternates between 2 and 0 every four frames. At 2 the frame moves 1 pixel
                // right and down and shrinks to 38x32; at 0 it is 40x34, starting 4 pixels left of
                // and 2 above the cell.
                GameUtil.drawImageCorners(choiceImage, positions[selected][0] - 4 + (pulse >> 1), positions[selected][1] - 2 + (pulse >> 1), 40 - pulse, 34 - pulse, g);
                GameManager.textRenderer.drawText(GameConfig.bonusDescriptions[selected], 30, 220, 180, 0xFFFF00, getFont(), g);
                // Anchor 36 is LEFT|BOTTOM and 40 is RIGHT|BOTTOM, so the two button backgrounds
                // sit in the lower corners with overlayImage and hintImage drawn over them.
                GameUtil.drawImageWithAnchor(buttonBack, 0, 320, 36, g);
                GameUtil.drawImageWithAnchor(overlayImage, 0, 320, 36, g);
                GameUtil.drawImageWithAnchor(buttonBack, 240, 320, 40, g);
                GameUtil.drawImageWithAnchor(hintImage, 240, 320, 40, g);
                break;
            default:
                break;
        }
    }

    public final boolean isEnabled(int index) {
        return true;
    }

    public final void drawPrice(int type, int price, int x, int y, Graphics g) {
        // The money image holds two icons side by side; type picks the left or right half
        int halfWidth = moneyImage.getWidth() >> 1;
        int height = moneyImage.getHeight();
        int digitWidth = numberImage.getWidth();
        int length = ("" + price).length();
        // numberImage is treated as a strip of ten digit glyphs, each width/10 wide. totalWidth is
        // the icon plus the digits, and both are shifted left by half of it to center on x. For
        // price 250 and a 70-pixel strip, the digits take 3*70/10 = 21 pixels.
        int totalWidth = halfWidth + length * digitWidth / 10;
        switch (type) {
            case 0:
                GameUtil.drawClippedImage(moneyImage, 0, 0, halfWidth, height, x - (totalWidth >> 1), y, g);
                GameUtil.drawDigits(numberImage, price, x + halfWidth - (totalWidth >> 1), y, g);
                break;
            case 1:
                GameUtil.drawClippedImage(moneyImage, halfWidth, 0, halfWidth, height, x - (totalWidth >> 1), y, g);
                GameUtil.drawDigits(numberImage, price, x + halfWidth - (totalWidth >> 1), y, g);
                break;
            // Any other type draws nothing.
            default:
                return;
        }
    }

    public final void init() {
        selected = 0;
        // Every item costs 2. The index order matches the screen ids chosen in update.
        prices = new int[]{2, 2, 2, 2, 2, 2};
        positions = new int[][]{
                {38, 75}, {105, 75}, {170, 75},
                {38, 123}, {105, 123}, {170, 123}
        };
    }

    public final void loadImages() {
        background = GameUtil.loadImage("/shopBack.png");
        // Item art is read from /prop/1.png through /prop/6.png, one image per entry in positions.
        propImages = new Image[6];
        for (int i = 0; i < propImages.length; i++) {
            propImages[i] = GameUtil.loadImage("/prop/" + (i + 1) + ".png");
        }
        buttonBack = GameUtil.loadImage("/buttonBack.png");
        numberImage = GameUtil.loadImage("/num4.png");
        moneyImage = GameUtil.loadImage("/money.png");
        choiceImage = GameUtil.loadImage("/choice2.png");
        titleImage = GameUtil.loadImage("/word12.png");
        subtitleImage = GameUtil.loadImage("/word14.png");
        overlayImage = GameUtil.loadImage("/word13.png");
        hintImage = GameUtil.loadImage("/word0.png");
    }

    public final void unload() {
        background = null;
        // The array itself is kept; only its elements are cleared.
        if (propImages != null) {
            for (int i = 0; i < propImages.length; i++) {
                propImages[i] = null;
            }
        }
        buttonBack = null;
        numberImage = null;
        moneyImage = null;
        choiceImage = null;
        titleImage = null;
        subtitleImage = null;
        overlayImage = null;
        hintImage = null;
        positions = null;
        prices = null;
        System.gc();
    }

    @Override
    public final void update() {
        switch (screenState) {
            case 0:
                return;
            case 6:
                // Requests track 2 on every update frame of state 6.
                GameManager.soundManager.play(2, -1);
                // Left and right walk 0..5 linearly, so right from index 2 moves to 3 on the next
                // row. Up and down jump by 3 only when the target stays inside the grid.
                if (keyLeft == 1 || key4Pressed == 1) {
                    if (selected > 0) {
                        selected--;
                    }
                } else if (keyRight == 1 || key6Pressed == 1) {
                    if (selected < 5) {
                        selected++;
                    }
                } else if (keyUp == 1 || key2Pressed == 1) {
                    if (selected >= 3) {
                        selected -= 3;
                    }
                } else if ((keyDown == 1 || key8Pressed == 1) && selected < 3) {
                    selected += 3;
                }

                // Leaving changes screen first and then unloads. positions and prices become null,
                // so init must run again before this screen paints.
                if (rightSoftKey == 1) {
                    GameManager.changeScreen(1, 4, 2);
                    unload();
                } else if (keyLeftSoft == 1 || keyFire == 1 || key5Pressed == 1) {
                    switch (selected) {
                        case 0:
                            GameManager.setScreenWithAmount(5, prices[0]);
                            break;
                        case 1:
                            GameManager.setScreenWithAmount(6, prices[1]);
                            break;
                        case 2:
                            GameManager.setScreenWithAmount(7, prices[2]);
                            break;
                        case 3:
                            // Item 3 is offered only below level 8, item 4 only while
                            // itemCounts[0] plus 5 stays under 100, and item 5 only while score
                            // plus 300 stays at most 999. For example, a score of 700 gives 1000,
                            // so the code goes to screen 10 instead.
                            if (GameConfig.currentLevel < 8) {
                                GameManager.setScreenWithAmount(11, prices[3]);
                            } else {
                                GameManager.setScreen(8);
                            }
                            break;
                        case 4:
                            if (itemCounts[0] + 5 < 100) {
                                GameManager.setScreenWithAmount(12, prices[4]);
                            } else {
                                GameManager.setScreen(9);
                            }
                            break;
                        case 5:
                            if (GameConfig.score + 300 <= 999) {
                                GameManager.setScreenWithAmount(13, prices[5]);
                            } else {
                                GameManager.setScreen(10);
                            }
                    }
                }

                // Counts frames in state 6, including the frame on which the screen is left.
                stateTimer++;
                break;
            default:
                break;
        }
    }
}
