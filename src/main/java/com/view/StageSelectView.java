/*
 * Drives a stage-selection flow made of a staged loader, a scrolling story text, a speaker
 * dialogue, a six-slot stage map and a six-item upgrade shop. `update` and `render` both switch on
 * the inherited `screenState`: 0 loads, 16 scrolls the story, 18 plays the dialogue, 17 picks a
 * stage and 19 buys upgrades. `loadResources` runs one step per frame while the state is 0, and
 * its last step moves to the story or to the map, chosen by `gameMode`. Image fields, the position
 * tables and the selection indices are shared between update and paint code. `releaseImages` runs
 * when the dialogue ends.
 */
package com.view;

import com.game.GameCanvas;
import com.game.GameConfig;
import com.game.GameUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageSelectView extends Camera
{

    public StageSelectView(GameCanvas gameCanvas)
    {
        super(gameCanvas);
    }

    /**
     * Resets per-visit state: queues the story text in the shared renderer, sets the clip origin
     * for the scrolling window, and starts the map cursor on the first slot that is not unlocked.
     */
    public final void init()
    {
        GameManager.textRenderer.setText(GameConfig.storyText, 200, 0, 3, getFont());
        clipX = 23;
        clipY = 205;
        scrollY = 0;
        selectedSlot = firstFreeSlot();
        selectedProp = 0;
        nameIndex = -1;
        nameBlink = 1;
        // Six x/y origins for the shop items: a 3x2 grid with rows at y 75 and 123, indexed by
        // `selectedProp`.
        propPositions = (new int[][] { {
            38, 75
        }, {
            105, 75
        }, {
            170, 75
        }, {
            38, 123
        }, {
            105, 123
        }, {
            170, 123
        }
        });
        // Six map points, one per stage slot, indexed by `selectedSlot`, used for the arrow, the
        // ring animation and the slot dots.
        slotPositions = (new int[][] {
            {
                126, 136
            }, {
                153, 106
            }, {
                93, 107
            }, {
                46, 74
            }, {
                127, 64
            }, {
                155, 73
            }
        });
    }

    // Loads one group of resources per call, advancing stateTimer each time
    public final void loadResources()
    {
        // Steps 7, 11, 13, 14 and any step past 20 fall to default, so those frames load nothing
        // but still advance the counter. A full load therefore takes 21 calls.
        switch (stateTimer)
        {
        default:
            break;

        // `init` runs here, before any image exists, so the cursor and the text are ready before
        // the first painted screen other than loading.
        case 0:
            GameManager.loadOpenState();
            GameManager.loadGameInfo(GameManager.gameInfoKey);
            init();
            break;

        case 1:
            choiceImage = GameUtil.loadImage("/choice2.png");
            break;

        case 2:
            plotBackImage = GameUtil.loadImage("/plotBack.png");
            break;

        case 3:
            arrowImage = GameUtil.loadImage("/arrow3.png");
            break;

        case 4:
            quanImage = GameUtil.loadImage("/quan.png");
            break;

        case 5:
            shopBackImage = GameUtil.loadImage("/shopBack.png");
            numberImage = GameUtil.loadImage("/num4.png");
            break;

        case 6:
            // Item images are loaded from `/prop/h1.png` to `/prop/h6.png`; index i maps to file
            // i+1.
            propImages = new Image[6];
            for (int i = 0; i < propImages.length; i++)
            {
                propImages[i] = GameUtil.loadImage((new StringBuffer()).append("/prop/h").append(i + 1).append(".png").toString());
            }
            break;

        case 8:
            buttonImage = GameUtil.loadImage("/button5.png");
            break;

        case 9:
            buttonBackImage = GameUtil.loadImage("/buttonBack.png");
            break;

        case 10:
            backgroundImage = GameUtil.loadImage("/backGround3.png");
            break;

        case 12:
            wordImage = GameUtil.loadImage("/word23.png");
            break;

        case 15:
            headImage = GameUtil.loadImage("/head.png");
            nameDialogImage = GameUtil.loadImage("/nameDialog.png");
            // Four speaker name images, indexed by the same speaker number that `nameIndexOf`
            // returns.
            nameImages = new Image[4];
            for (int i = 0; i < 4; i++)
            {
                nameImages[i] = GameUtil.loadImage((new StringBuffer()).append("/name").append(i + 1).append(".png").toString());
            }
            dotImage = GameUtil.loadImage("/dot.png");
            break;

        case 16:
            word4Image = GameUtil.loadImage("/word4.png");
            word12Image = GameUtil.loadImage("/word12.png");
            break;

        case 17:
            word9Image = GameUtil.loadImage("/word9.png");
            word18Image = GameUtil.loadImage("/word18.png");
            break;

        case 18:
            word10Image = GameUtil.loadImage("/word10.png");
            word0Image = GameUtil.loadImage("/word0.png");
            break;

        case 19:
            word3Image = GameUtil.loadImage("/word3.png");
            word5Image = GameUtil.loadImage("/word5.png");
            break;

        // Final step: with `gameMode` 0 the story screen (16) comes next; any other value goes
        // straight to the map (17).
        case 20:
            if (gameMode == 0)
            {
                GameManager.startTransition(16, 2);
            } else
            {
                GameManager.startTransition(17, 2);
            }
            break;
        }
        stateTimer++;
    }

    /**
     * Returns the lowest index 0..5 that is not unlocked. If all six are unlocked, the loop never
     * assigns and 0 is returned.
     */
    public final int firstFreeSlot()
    {
        int slot = 0;
        for (int index = 0; index < 6; index++)
        {
            if (!GameManager.isUnlocked(index))
            {
                slot = index;
                break;
            }
        }
        return slot;
    }

    /**
     * Walks `propImages` and `nameImages`, so it needs loading to have reached step 15. It also
     * nulls the position tables, so no paint method may run again until `init` and the loader have
     * run.
     */
    public final void releaseImages()
    {
        choiceImage = null;
        plotBackImage = null;
        arrowImage = null;
        backgroundImage = null;
        quanImage = null;
        buttonBackImage = null;
        shopBackImage = null;
        buttonImage = null;
        for (int i = 0; i < propImages.length; i++)
        {
            propImages[i] = null;
        }

        wordImage = null;
        nameDialogImage = null;
        headImage = null;
        dotImage = null;
        for (int j = 0; j < 4; j++)
        {
            nameImages[j] = null;
        }

        word3Image = null;
        word5Image = null;
        word4Image = null;
        word9Image = null;
        word18Image = null;
        word12Image = null;
        word10Image = null;
        word0Image = null;
        propPositions = null;
        slotPositions = null;
        numberImage = null;
        System.gc();
    }

    public final void render(Graphics graphics)
    {
        // The background is filled before the state switch, so unhandled states still show a blank
        // screen.
        GameUtil.fillBackground(0, graphics);
        switch (screenState)
        {
        default:
            break;

        case 0:
            drawLoading(graphics);
            break;

        case 18:
            paintTalk(graphics);
            break;

        case 19:
            paintHonor(graphics);
            break;

        case 16:
            paintPlotText(graphics);
            break;

        case 17:
            paintSelect(graphics);
            break;
        }
    }

    public final void paintSelect(Graphics graphics)
    {
        GameUtil.drawImageOrWarn(backgroundImage, 0, 0, graphics);
        GameUtil.drawImageWithAnchor(word3Image, 120, 14, 3, graphics);
        // The arrow bobs 0, 1 or 2 pixels (frameCount/4 mod 3) and sits its own height above the
        // selected slot point.
        GameUtil.drawImageOrWarn(arrowImage, slotPositions[selectedSlot][0], (slotPositions[selectedSlot][1] + GameManager.frameCount / 4 % 3) - arrowImage.getHeight(), graphics);
        // `quanImage` holds three horizontal frames. Example: frameCount 10 gives 10/2 = 5, 5 mod
        // 3 = 2, so the strip is cut at x = 2*frameWidth.
        int frameWidth = quanImage.getWidth() / 3;
        int frameHeight = quanImage.getHeight();
        GameUtil.drawClippedImage(quanImage, (GameManager.frameCount / 2 % 3) * frameWidth, 0, frameWidth, frameHeight, slotPositions[selectedSlot][0], slotPositions[selectedSlot][1], graphics);
        paintSlots(graphics);
        graphics.setColor(0xffff00);
        // Anchor 17 is HCENTER|TOP, so the gate name is centred on x 120.
        graphics.drawString(GameConfig.gateNames[selectedSlot], 120, 200, 17);
        graphics.setColor(0xff);
        GameManager.textRenderer.drawText(GameConfig.gateDescriptions[selectedSlot], 30, 230, 180, 0, getFont(), graphics);
        // The soft-key buttons go at the bottom-left (x 0) and bottom-right (x 240) corners, with
        // the label drawn over the same spot.
        GameUtil.drawImageWithAnchor(buttonBackImage, 0, 320, 36, graphics);
        GameUtil.drawImageWithAnchor(word5Image, 0, 320, 36, graphics);
        GameUtil.drawImageWithAnchor(buttonBackImage, 240, 320, 40, graphics);
        GameUtil.drawImageWithAnchor(word4Image, 240, 320, 40, graphics);
    }

    /**
     * `dotImage` holds two frames of half its width each. The right half marks unlocked slots. The
     * left half marks locked slots whose predecessor is also locked. The first locked slot after
     * an unlocked one gets no dot. Example: with 0 and 1 unlocked, slots 0 and 1 show the right
     * half, slot 2 shows nothing, and slots 3 to 5 show the left half.
     */
    public final void paintSlots(Graphics graphics)
    {
        int half = dotImage.getWidth() >> 1;
        int height = dotImage.getHeight();
        for (int index = 0; index < 6; index++)
        {
            if (GameManager.isUnlocked(index))
            {
                GameUtil.drawClippedImage(dotImage, half, 0, half, height, slotPositions[index][0] + 3, slotPositions[index][1] + 3, graphics);
            }
            else if (index != 0 && !GameManager.isUnlocked(index - 1))
            {
                GameUtil.drawClippedImage(dotImage, 0, 0, half, height, slotPositions[index][0] + 3, slotPositions[index][1] + 3, graphics);
            }
        }
    }

    public final void paintTalk(Graphics graphics)
    {
        GameUtil.drawImageOrWarn(plotBackImage, 0, 0, graphics);
        // Passes the current line of the renderer. `paintDialog` updates `nameIndex` and
        // `nameBlink` before `paintNamePlate` reads them, so these two calls must stay in this
        // order.
        paintDialog(GameManager.textRenderer.lines[GameManager.textRenderer.lineIndex], 30, 205, GameManager.textRenderer.wrapWidth, graphics);
        paintNamePlate(nameIndex, nameBlink, graphics);
        int frameWidth = buttonImage.getWidth() >> 1;
        int frameHeight = buttonImage.getHeight();
        // `240 - frameWidth >> 1` is `(240 - frameWidth) / 2` because subtraction binds tighter
        // than shift, which centres the two-frame button at the bottom edge.
        GameUtil.drawClippedImage(buttonImage, (GameManager.frameCount / 2 % 2) * frameWidth, 0, frameWidth, frameHeight, 240 - frameWidth >> 1, 320 - frameHeight, graphics);
    }

    /**
     * Painting here changes state: when the detected speaker differs from the last one,
     * `nameBlink` flips between 0 and 1, so the portrait side alternates on each change of
     * speaker.
     */
    public final void paintDialog(String line, int x, int y, int width, Graphics graphics)
    {
        int speaker = nameIndexOf(line);
        if (speaker != nameIndex)
        {
            byte toggled;
            if (nameBlink == 0)
            {
                toggled = 1;
            } else
            {
                toggled = 0;
            }
            nameBlink = toggled;
        }
        nameIndex = speaker;
        // The text is lowered by half a line height from y.
        GameManager.textRenderer.drawTextAnchored(line, x, y + (getLineHeight() >> 1), GameManager.textRenderer.wrapWidth, -1, getFont(), 20, graphics);
    }

    /**
     * Maps a line to a speaker number 0..3 by four fixed name prefixes. An unknown line with a
     * full-width or ASCII colon gives -1, meaning no portrait. Any other line keeps the current
     * `nameIndex`, so continuation lines stay with the last speaker.
     */
    public final int nameIndexOf(String line)
    {
        int speaker;
        if (line.startsWith("Gaddafi"))
        {
            speaker = 0;
        } else
        if (line.startsWith("Tasna"))
        {
            speaker = 1;
        } else
        if (line.startsWith("Eunice"))
        {
            speaker = 2;
        } else
        if (line.startsWith("Caragis"))
        {
            speaker = 3;
        } else
        if (line.indexOf("\uFF1A") != -1 || line.indexOf(":") != -1)
        {
            speaker = -1;
        } else
        {
            speaker = nameIndex;
        }
        return speaker;
    }

    /**
     * Draws nothing for speaker -1. Otherwise `headImage` is cut into four equal frames and the
     * frame is picked by speaker. Side 0 puts the head at x 17 and the name plate at 160; side 1
     * puts the head at 145 and the plate at 20, keeping the plate opposite the head.
     */
    public final void paintNamePlate(int speaker, int side, Graphics graphics)
    {
        if (speaker != -1)
        {
            int headWidth = headImage.getWidth() >> 2;
            int headHeight = headImage.getHeight();
            int plateX = 0;
            int headX = 0;
            if (side == 0)
            {
                headX = 17;
                plateX = 160;
            } else
            {
                headX = 145;
                plateX = 20;
            }
            if (side == 0)
            {
                // Only side 0 goes through `drawImageRegion` with the extra argument 2; side 1
                // uses the plain clipped draw.
                GameUtil.drawImageRegion(headImage, headWidth * speaker, 0, headWidth, headHeight, headX, 128, 2, graphics);
            } else
            {
                GameUtil.drawClippedImage(headImage, headWidth * speaker, 0, headWidth, headHeight, headX, 128, graphics);
            }
            GameUtil.drawImageOrWarn(nameDialogImage, plateX, 180, graphics);
            GameUtil.drawImageOrWarn(nameImages[speaker], plateX + 2, 183, graphics);
        }
    }

    public final void paintHonor(Graphics graphics)
    {
        GameUtil.drawImageOrWarn(shopBackImage, 0, 0, graphics);
        // Centres the title by computing `(240 - width) / 2`.
        GameUtil.drawImageOrWarn(word9Image, 240 - word9Image.getWidth() >> 1, 2, graphics);
        GameUtil.drawImageWithAnchor(word18Image, 120, 55, 3, graphics);
        for (int i = 0; i < propImages.length; i++)
        {
            GameUtil.drawImageOrWarn(propImages[i], propPositions[i][0], propPositions[i][1], graphics);
            // Each item shows its own `GameManager` upgrade level as "level/5", 36 px below its
            // image origin.
            switch (i)
            {
            default:
                break;

            case 0:
                paintNumber(GameManager.upgradeLevel0, 5, propPositions[i][0] + 6, propPositions[i][1] + 36, graphics);
                break;

            case 1:
                paintNumber(GameManager.upgradeLevel1, 5, propPositions[i][0] + 6, propPositions[i][1] + 36, graphics);
                break;

            case 2:
                paintNumber(GameManager.upgradeLevel2, 5, propPositions[i][0] + 6, propPositions[i][1] + 36, graphics);
                break;

            case 3:
                paintNumber(GameManager.upgradeLevel3, 5, propPositions[i][0] + 6, propPositions[i][1] + 36, graphics);
                break;

            case 4:
                paintNumber(GameManager.upgradeLevel4, 5, propPositions[i][0] + 6, propPositions[i][1] + 36, graphics);
                break;

            case 5:
                paintNumber(GameManager.upgradeLevel5, 5, propPositions[i][0] + 6, propPositions[i][1] + 36, graphics);
                break;
            }
        }

        String costText = null;
        // Below level 5 the next price is read from `upgradeCosts[item][currentLevel]`; at level 5
        // a fixed max-level text replaces it. The level check keeps the column index at 4 or
        // lower.
        if (GameManager.getUpgradeLevel(selectedProp) < 5)
        {
            costText = (new StringBuffer()).append("\nT\u1ED1n vinh d\u1EF1:").append(GameConfig.upgradeCosts[selectedProp][GameManager.getUpgradeLevel(selectedProp)]).toString();
        } else
        {
            costText = "\u0110\u00E3 \u0111\u1EA1t c\u1EA5p cao nh\u1EA5t";
        }
        // `pulse` switches between 2 and 0 every four frames. With 2, the selection box is drawn 1
        // px further in at 38x32; with 0 it is 40x34 at x-4, y-2.
        int pulse = GameManager.frameCount / 4 % 2 != 0 ? 0 : 2;
        GameUtil.drawImageCorners(choiceImage, (propPositions[selectedProp][0] - 4) + (pulse >> 1), (propPositions[selectedProp][1] - 2) + (pulse >> 1), 40 - pulse, 34 - pulse, graphics);
        graphics.setColor(0xff00ff);
        // Anchor 36 is LEFT|BOTTOM, so the score line ends at y 200.
        graphics.drawString((new StringBuffer()).append("Vinh d\u1EF1:").append(GameConfig.score).toString(), 40, 200, 36);
        GameManager.textRenderer.drawText((new StringBuffer()).append(GameConfig.upgradeDescriptions[selectedProp]).append(costText).toString(), 30, 220, 180, 0xffff00, getFont(), graphics);
        GameUtil.drawImageWithAnchor(buttonBackImage, 0, 320, 36, graphics);
        GameUtil.drawImageWithAnchor(word10Image, 0, 320, 36, graphics);
        GameUtil.drawImageWithAnchor(buttonBackImage, 240, 320, 40, graphics);
        GameUtil.drawImageWithAnchor(word0Image, 240, 320, 40, graphics);
    }

    /**
     * Draws "value/max" left to right; each part returns or adds its pixel width to advance x.
     */
    public final void paintNumber(int value, int max, int x, int y, Graphics graphics)
    {
        int width = GameUtil.drawDigits(numberImage, value, x, y, graphics);
        x += width;
        x += paintDivider(x, y, graphics);
        GameUtil.drawDigits(numberImage, max, x, y, graphics);
    }

    /**
     * `numberImage` is a strip of ten digit glyphs, so one glyph is width/10 wide. The divider is
     * two adjacent black slanted lines, from half a glyph right at the top to x at the bottom. The
     * return value is one glyph width, used as the advance.
     */
    public final int paintDivider(int x, int y, Graphics graphics)
    {
        int digitHeight = numberImage.getHeight();
        int digitWidth = numberImage.getWidth() / 10;
        graphics.setColor(0);
        graphics.drawLine(x + digitWidth / 2, y, x, y + digitHeight);
        graphics.drawLine(x + digitWidth / 2 + 1, y, x + 1, y + digitHeight);
        return digitWidth;
    }

    public final void paintPlotText(Graphics graphics)
    {
        GameUtil.drawImageOrWarn(plotBackImage, 0, 0, graphics);
        // Clip window is 240 - 2*23 = 194 px wide and 80 tall at (23, 205). The text moves up as
        // `scrollY` grows, and the clip hides lines outside the window.
        graphics.setClip(clipX, clipY, 240 - clipX * 2, 80);
        graphics.setColor(-1);
        GameManager.textRenderer.draw(clipX, clipY - scrollY, graphics);
        GameUtil.resetClip(graphics);
        GameUtil.drawImageWithAnchor(wordImage, 240, 320, 40, graphics);
    }

    /**
     * Scans `isScreenAvailable` from 0. It returns the index just before the first unavailable
     * one, 5 if all six are available, and -1 if slot 0 itself is unavailable.
     */
    public final int lastUnlockedIndex()
    {
        int index = 0;
        do
        {
            if (index >= 6)
            {
                return 5;
            }
            if (!GameManager.isScreenAvailable(index))
            {
                return index - 1;
            }
            index++;
        } while (true);
    }

    public final void update()
    {
        switch (screenState)
        {
        default:
            break;

        case 0:
            loadResources();
            break;

        case 16:
            // The sound call repeats every frame while this screen is up.
            GameManager.soundManager.play(1, -1);
            // The right soft key skips the scroll. Otherwise the text rises 1 px every other frame
            // until `scrollY` reaches lineCount * lineHeight, then the dialogue screen starts.
            if (rightSoftKey == 1)
            {
                GameManager.setScreen(18);
                GameManager.textRenderer.clear();
            } else
            if (GameManager.frameCount % 2 == 0)
            {
                if (scrollY < GameManager.textRenderer.lineCount() * getLineHeight())
                {
                    scrollY++;
                } else
                {
                    GameManager.setScreen(18);
                    GameManager.textRenderer.clear();
                }
            }
            break;

        case 17:
            GameManager.soundManager.play(1, -1);
            if (rightSoftKey == 1 || keyFire == 1 || key5Pressed == 1)
            {
                // Confirming a stage that is not available does nothing.
                if (GameManager.isScreenAvailable(selectedSlot))
                {
                    GameManager.setScreenWithAmount(15, selectedSlot);
                }
            } else
            if (keyLeftSoft == 1)
            {
                // Opens the shop and reloads saved info so the levels and score shown there are
                // current. The shop cursor resets to item 0.
                GameManager.startTransition(19, 2);
                GameManager.loadGameInfo(GameManager.gameInfoKey);
                selectedProp = 0;
            } else
            if (keyUp == 1 || key2Pressed == 1)
            {
                // Up wraps from slot 0 to the last available slot.
                if (selectedSlot == 0)
                {
                    selectedSlot = lastUnlockedIndex();
                } else
                {
                    selectedSlot--;
                    if (selectedSlot < 0)
                    {
                        selectedSlot = lastUnlockedIndex();
                    }
                }
            } else
            if (keyDown == 1 || key8Pressed == 1)
            {
                // Down moves on only when the next slot is available and within
                // `lastUnlockedIndex`, and wraps to 0 otherwise. Example: with slots 0 to 2
                // available, down from 2 finds slot 3 unavailable and returns to 0.
                if (GameManager.isScreenAvailable(selectedSlot + 1))
                {
                    selectedSlot++;
                    if (selectedSlot > lastUnlockedIndex())
                    {
                        selectedSlot = 0;
                    }
                } else
                {
                    selectedSlot = 0;
                }
            }
            break;

        case 18:
            GameManager.soundManager.play(1, -1);
            if (key5Pressed == 1 || keyFire == 1)
            {
                // On the last page the dialogue ends: sound stops, all images are dropped, the
                // screen changes, and a random tip index from the whole `tipTexts` range is
                // chosen.
                if (!GameManager.textRenderer.hasMorePages())
                {
                    GameManager.soundManager.stop();
                    releaseImages();
                    GameManager.changeScreen(1, 0, 2);
                    tipIndex = GameUtil.randomRange(0, GameConfig.tipTexts.length - 1);
                } else
                {
                    GameManager.textRenderer.nextPage();
                }
            }
            break;

        case 19:
            GameManager.soundManager.play(0, -1);
            // Left is checked first and moves back by one, down to 0. Right moves forward by one,
            // up to 5, so both wrap across the row edge (2 to 3). Up and down jump by 3 between
            // the two rows. Example: item 4 with up becomes 1.
            if (keyLeft != 1 && key4Pressed != 1)
            {
                if (keyRight == 1 || key6Pressed == 1)
                {
                    if (selectedProp < 5)
                    {
                        selectedProp++;
                    }
                } else
                if (keyUp == 1 || key2Pressed == 1)
                {
                    if (selectedProp >= 3)
                    {
                        selectedProp -= 3;
                    }
                } else
                if ((keyDown == 1 || key8Pressed == 1) && selectedProp < 3)
                {
                    selectedProp += 3;
                }
            } else
            if (selectedProp > 0)
            {
                selectedProp--;
            }
            if (rightSoftKey == 1)
            {
                GameManager.startTransition(17, 2);
            } else
            if ((keyFire == 1 || key5Pressed == 1 || keyLeftSoft == 1) && GameManager.tryBuyUpgrade(selectedProp))
            {
                GameManager.saveGameInfo();
            }
            break;
        }
    }

    private Image choiceImage;
    private Image plotBackImage;
    private Image arrowImage;
    private Image backgroundImage;
    private Image quanImage;
    private Image buttonBackImage;
    private Image shopBackImage;
    private Image buttonImage;
    private Image wordImage;
    private Image nameDialogImage;
    private Image headImage;
    private Image dotImage;
    private Image nameImages[];
    private Image propImages[];
    private Image numberImage;
    private Image word3Image;
    private Image word5Image;
    private Image word4Image;
    private Image word9Image;
    private Image word18Image;
    private Image word12Image;
    private Image word10Image;
    private Image word0Image;
    int clipX;
    int clipY;
    int scrollY;
    public int propPositions[][];
    int slotPositions[][];
    /**
     * Index 0..5 of the slot under the map cursor.
     */
    private int selectedSlot;
    private int selectedProp;
    /**
     * Current speaker 0..3, or -1 for none. It starts at -1, so the first named line flips
     * `nameBlink`.
     */
    private int nameIndex;
    /**
     * Portrait side, 0 or 1. It starts at 1, so the first speaker appears on side 0.
     */
    private int nameBlink;
    /**
     * Read at the last load step: 0 starts with the story scroll, and any other value opens the
     * map directly.
     */
    public static int gameMode = 0;

}
