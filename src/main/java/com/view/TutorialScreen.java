/*
 * Runs a scripted tutorial on top of the shared GameScene and draws a dialog box that grows open
 * along the bottom of the screen. update() and paint() both branch on Camera.screenState: state 0
 * loads or draws loading, state 5 is a five-entry selection, state 21 is a timed exit, state 30
 * runs the script, and every other state hands off to the board. In state 30, updateTutorial moves
 * `step` from 0 to 17 on confirm presses and feeds `messages` into GameManager.textRenderer, while
 * paintStep draws the board plus highlights for the current step. show() zeroes the static reveal
 * size, updateReveal enlarges it, and drawDialog draws text only once the reveal equals the dialog
 * image size. unload() sets the images, messages and board to null, so initialize() and
 * loadImages() must run again before this instance paints or updates.
 */
package com.view;

import com.game.GameCanvas;
import com.game.GameConfig;
import com.game.GameUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TutorialScreen extends Camera
{
    /**
     * Static and overwritten on every drawDialog call with the size of the arrow image passed in.
     */
    private static int arrowWidth;
    private static int arrowHeight;
    /**
     * Current size of the opening dialog, static so it is shared by every instance; show() sets it
     * to 0, and a value equal to the dialog image size means fully open.
     */
    private static int revealWidth;
    private static int revealHeight;
    public Image dialogImage;
    public Image arrowImage;
    /**
     * Scene taken from GameManager view 1; the tutorial draws, updates and places towers through
     * it, and unload() resets it.
     */
    public GameScene board;
    /**
     * Controls both the dialog drawing in paint() and the text and reveal updates in update().
     */
    public boolean dialogVisible;
    /**
     * Cached by loadImages() and passed to updateReveal every update, so the reveal always grows
     * toward the image's own size.
     */
    public int dialogWidth;
    public int dialogHeight;
    /**
     * Script position from 0 to 17; while it is between 1 and 8, messages[step - 1] is the text on
     * screen.
     */
    public int step;
    /**
     * Fourteen entries, indexed 0 to 13; updateTutorial reads them in order, and unload() sets the
     * array to null.
     */
    public String[] messages = null;

    /**
     * Calls initialize() before loadImages(); initialize casts GameManager view 1 to GameScene, so
     * that view must already be a GameScene or the cast throws.
     */
    public TutorialScreen(GameCanvas canvas)
    {
        super(canvas);
        initialize();
        loadImages();
    }

    /**
     * Puts the script back to step 0 with the dialog hidden and rebuilds the message list; both
     * the constructor and any reuse after unload() depend on this.
     */
    public final void initialize()
    {
        board = (GameScene) GameManager.getView(1);
        dialogVisible = false;
        step = 0;
        messages = new String[]
        {
            "Hoan nghênh tới chiến trường! Tại đây, ta sẽ dạy bạn làm thế nào để ngăn cản quân địch tiến công .",
            "Đầu tiên, để ta nói cho bạn biết hướng tấn công của địch .",
            "Quân địch sẽ xuất hiện từ đầu mũi tên, rồi di chuyển theo hướng mũi tên đó.",
            "Quân địch đi tới cuối con đường là xem như chạy thoát, khiến giảm giá trị sinh mạng. Sinh mạng về 0 là trò chơi thất bại .",
            "Khu vực màu đỏ sáng lên biểu hiện số lượng quân địch sẽ xuất hiện .",
            "Khu vực màu đỏ sáng lên biểu hiện thời gian cho tới đợt tấn công tiếp theo .",
            "Nhận được tình báo mới nhất, có một nhóm quân địch sắp tiến công. Bây giờ ta sẽ dạy bạn cách xây dựng hệ thống phòng ngự .",
            "Nhấn 5 để mở giao diện chọn xây dựng tháp pháo .",
            "Nhấn phím hướng hoặc phím số để điều khiển con trỏ di chuyển .",
            "Tháp pháo khác nhau có thuộc tính khác nhau. Bây giờ hãy chọn Súng máy, nhấn 5 để xác nhận .",
            "Vòng màu xanh lá cây biểu hiện phạm vi công kích . Khi vòng phạm vi công kích biến thành màu đỏ tức là khu vực không thể xây dựng được. Bây giờ hãy xây tháp pháo đi .",
            "Sau khi xây tháp pháo thành công, sẽ trừ đi lượng tiền tương ứng, tiền có thể thông qua tiêu diệt quân địch đạt được. Tháp pháo có thể được thăng cấp hoặc phá hủy. Thăng cấp sẽ tốn tiền, phá bỏ sẽ thu về một khoản nhất định .",
            "Tiêu diệt kẻ thù nguy hiểm sẽ đạt được điểm vinh dự, điểm vinh dự để nâng cao khoa học kỹ thuật của quân đội .",
            "Tốt lắm, tôi chỉ hướng dẫn đến đây thôi. Cố gắng lên !"
        };
    }

    /**
     * Restarts both the script and the board level together, then requests a transition with 30,
     * the screenState value whose branches run the script.
     */
    public final void startTutorial()
    {
        step = 0;
        board.startLevel();
        GameManager.startTransition(30, 2);
    }

    /**
     * The dialog size is read once here, so replacing dialogImage later without calling this again
     * leaves dialogWidth and dialogHeight stale.
     */
    public final void loadImages()
    {
        dialogImage = GameUtil.loadImage("/dialog.png");
        arrowImage = GameUtil.loadImage("/arrow.png");
        dialogWidth = dialogImage.getWidth();
        dialogHeight = dialogImage.getHeight();
    }

    /**
     * board.reset() must run before board is set to null; after this, paint() and update() would
     * dereference the null board until initialize() runs again.
     */
    public final void unload()
    {
        dialogImage = null;
        arrowImage = null;
        messages = null;
        board.reset();
        board = null;
    }

    /**
     * Whenever state 20 is seen, screen 30 is requested as the target again; the dialog is drawn
     * after the state branch so it sits above the board or loading image.
     */
    public final void paint(Graphics graphics)
    {
        if (Camera.screenState == 20)
        {
            GameManager.setTargetScreen(30);
        }

        switch (Camera.screenState)
        {
            case 0:
                drawLoading(graphics);
                break;

            case 30:
                paintStep(graphics);
                break;

            default:
                board.paint(graphics);
                break;
        }

        if (dialogVisible)
        {
            // Black is set here, before drawDialog, for the text that drawDialog draws.
            graphics.setColor(0);
            drawDialog(this.dialogImage, this.arrowImage, graphics);
        }
    }

    /**
     * Base layers are the map offset by the camera, the objects, and both bars; the bottom bar is
     * placed so its rim image ends at y = 320 (a rim 40 high gives y = 280).
     */
    public final void paintStep(Graphics graphics)
    {
        board.drawMap(Camera.cameraX, Camera.cameraY, graphics);
        board.drawObjects(graphics);
        board.drawTopBar(graphics);
        board.drawBottomBar(0, 320 - board.bottomRimImage.getHeight(), graphics);

        // Several steps draw the top and bottom bars a second time after their highlights, so the
        // highlights stay underneath the bars.
        switch (step)
        {
            // Steps 0 to 2 add nothing to the base layers.
            case 0:
            case 1:
            case 2:
                break;

            // frameTick % 20 <= 10 holds for ticks 0 to 10 of each 20, so the first arrow is
            // visible 11 frames and hidden 9. Arrow positions are map coordinates and are turned
            // into screen coordinates by subtracting the camera.
            case 3:
                if (Camera.frameTick % 20 <= 10)
                {
                    board.drawArrow(board.decorations[0][0], board.decorations[0][1] - Camera.cameraX, board.decorations[0][2] - Camera.cameraY, graphics);
                }

                board.drawTopBar(graphics);
                board.drawBottomBar(0, 320 - board.bottomRimImage.getHeight(), graphics);
                break;

            // The camera is moved to (125, 5) when step 4 begins, so the red 25 by 75 block at map
            // (350, 200) is drawn at screen (225, 195). The first arrow stays steady while the
            // second one blinks.
            case 4:
                board.drawArrow(board.decorations[0][0], board.decorations[0][1] - Camera.cameraX, board.decorations[0][2] - Camera.cameraY, graphics);
                // 16711680 is 0xFF0000 in the RGB form that Graphics.setColor takes, which is pure
                // red.
                graphics.setColor(16711680);
                graphics.fillRect(350 - Camera.cameraX, 200 - Camera.cameraY, 25, 75);

                if (Camera.frameTick % 20 <= 10)
                {
                    board.drawArrow(board.decorations[1][0], board.decorations[1][1] - Camera.cameraX, board.decorations[1][2] - Camera.cameraY, graphics);
                }

                board.drawTopBar(graphics);
                board.drawBottomBar(0, 320 - board.bottomRimImage.getHeight(), graphics);
                break;

            // Two nested one-pixel outlines, 29 by 11 and 31 by 13, make a frame two pixels thick.
            // The coordinates are screen positions with no camera offset, so the frame stays fixed
            // wherever the camera is.
            case 5:
                board.drawArrows(graphics);

                if (Camera.frameTick % 20 <= 10)
                {
                    graphics.setColor(16711680);
                    graphics.drawRect(17, 222, 29, 11);
                    graphics.drawRect(16, 221, 31, 13);
                }

                break;

            // The same blinking frame as step 5, moved 26 pixels lower.
            case 6:
                board.drawArrows(graphics);

                if (Camera.frameTick % 20 <= 10)
                {
                    graphics.setColor(16711680);
                    graphics.drawRect(17, 248, 29, 11);
                    graphics.drawRect(16, 247, 31, 13);
                }

                break;

            // Steps 7 and 8 draw the same layers; only the dialog text changes between them.
            case 7:
                board.drawArrows(graphics);
                board.drawTopBar(graphics);
                board.drawBottomBar(0, 320 - board.bottomRimImage.getHeight(), graphics);
                break;

            case 8:
                board.drawArrows(graphics);
                board.drawTopBar(graphics);
                board.drawBottomBar(0, 320 - board.bottomRimImage.getHeight(), graphics);
                break;

            // From step 9 onward the board cursor is drawn, at the position updateTutorial set
            // when the dialog was hidden.
            case 9:
                board.drawArrows(graphics);
                board.drawCursor(board.cursorX, board.cursorY, graphics);
                board.drawTopBar(graphics);
                board.drawBottomBar(0, 320 - board.bottomRimImage.getHeight(), graphics);
                break;

            // Steps 10 to 12 show the tower choice panel at (15, 20) and leave out the bars.
            case 10:
                board.drawArrows(graphics);
                board.drawCursor(board.cursorX, board.cursorY, graphics);
                board.drawTowerChoice(15, 20, graphics);
                break;

            case 11:
                board.drawArrows(graphics);
                board.drawCursor(board.cursorX, board.cursorY, graphics);
                board.drawTowerChoice(15, 20, graphics);
                break;

            case 12:
                board.drawArrows(graphics);
                board.drawCursor(board.cursorX, board.cursorY, graphics);
                board.drawTowerChoice(15, 20, graphics);
                break;

            // Step 13 adds the placement preview around the cursor.
            case 13:
                board.drawArrows(graphics);
                board.drawCursor(board.cursorX, board.cursorY, graphics);
                board.drawPlacement(graphics);
                board.drawTopBar(graphics);
                board.drawBottomBar(0, 320 - board.bottomRimImage.getHeight(), graphics);
                break;

            // The blinking 25 by 25 square marks map cell (50, 125 - scoreThresholds[1]), the only
            // spot where step 14 of updateTutorial accepts a confirm; the two expressions must be
            // changed together.
            case 14:
                board.drawArrows(graphics);

                if (Camera.frameTick % 20 <= 10)
                {
                    graphics.setColor(16711680);
                    graphics.fillRect(50 - Camera.cameraX, 125 - GameConfig.scoreThresholds[1] - Camera.cameraY, 25, 25);
                }

                board.drawCursor(board.cursorX, board.cursorY, graphics);
                board.drawPlacement(graphics);
                board.drawTopBar(graphics);
                board.drawBottomBar(0, 320 - board.bottomRimImage.getHeight(), graphics);
                break;

            // Steps 15 to 17 return to the plain cursor view after the tower has been placed.
            case 15:
                board.drawArrows(graphics);
                board.drawCursor(board.cursorX, board.cursorY, graphics);
                board.drawTopBar(graphics);
                board.drawBottomBar(0, 320 - board.bottomRimImage.getHeight(), graphics);
                break;

            case 16:
                board.drawArrows(graphics);
                board.drawCursor(board.cursorX, board.cursorY, graphics);
                board.drawTopBar(graphics);
                board.drawBottomBar(0, 320 - board.bottomRimImage.getHeight(), graphics);
                break;

            case 17:
                board.drawArrows(graphics);
                board.drawCursor(board.cursorX, board.cursorY, graphics);
                board.drawTopBar(graphics);
                board.drawBottomBar(0, 320 - board.bottomRimImage.getHeight(), graphics);
        }
    }

    // Draws the four corner quarters of the image, so the dialog appears to grow from its centre.
    public final void drawCornerTiles(Image image, int totalWidth, int totalHeight, int destX, int destY, int tileWidth, int tileHeight, Graphics graphics)
    {
        // The halves come from the reveal size, not the full image. A 200 by 60 image revealed at
        // 80 by 24 gives four 40 by 12 pieces cut from the image's corners and placed edge to
        // edge; an odd reveal size loses one pixel to the shift.
        int halfWidth = tileWidth >> 1;
        int halfHeight = tileHeight >> 1;
        GameUtil.drawClippedImage(image, 0, 0, halfWidth, halfHeight, destX, destY, graphics);
        GameUtil.drawClippedImage(image, 0, totalHeight - halfHeight, halfWidth, halfHeight, destX, destY + halfHeight, graphics);
        GameUtil.drawClippedImage(image, totalWidth - halfWidth, 0, halfWidth, halfHeight, destX + halfWidth, destY, graphics);
        GameUtil.drawClippedImage(image, totalWidth - halfWidth, totalHeight - halfHeight, halfWidth, halfHeight, destX + halfWidth, destY + halfHeight, graphics);
    }

    /**
     * Refreshes the static arrow size on each call. If the reveal does not yet match the image, it
     * draws the corner tiles centred inside the final box and grows the reveal by one more stage.
     * Otherwise it draws the full dialog, the text and the arrow.
     */
    public final void drawDialog(Image dialog, Image arrow, Graphics graphics)
    {
        int width = dialog.getWidth();
        int height = dialog.getHeight();
        arrowWidth = arrow.getWidth();
        arrowHeight = arrow.getHeight();

        // Exact equality is required: updateReveal clamps to the target, so the full branch is
        // reached only after the last clamped stage.
        if (revealWidth == width && revealHeight == height)
        {
            // The full dialog sits flush with the bottom edge at y = 320 - height.
            GameUtil.drawImageOrWarn(dialog, 0, 320 - height, graphics);
            // Widens the clip to the whole 240 by 320 area, so the text is not limited by any clip
            // left from earlier drawing.
            graphics.setClip(0, 0, 240, 320);
            // The text starts at x = 10, with y at the dialog's vertical centre minus
            // Camera.shakeOffset.
            GameManager.textRenderer.draw(10, 320 - (height >> 1) - Camera.shakeOffset, graphics);
            int offsetX = 0;
            int offsetY;

            // Moves the arrow between y = 309 and y = 310 every 5 values of frameCount, giving a
            // one-pixel bob at x = 225.
            if (GameManager.frameCount % 10 < 5)
            {
                offsetY = 309;
            }
            else
            {
                offsetY = 310;
            }

            GameUtil.drawClippedImage(arrow, 0, 0, arrowWidth, arrowHeight, 225, offsetY, graphics);
        }
        else
        {

            // Subtraction binds tighter than >>, so the x offset is (width - revealWidth) >> 1.
            // For width 200 and reveal 80 that gives x = 60; for height 60 and reveal 24, y = 260
            // + 18 = 278.
            drawCornerTiles(dialog, width, height, width - revealWidth >> 1, 320 - height + (height - revealHeight >> 1), revealWidth, revealHeight, graphics);
            // update() also calls updateReveal while the dialog is visible, so a frame that both
            // paints and updates grows the reveal twice.
            this.updateReveal(width, height);
        }
    }

    /**
     * Each show() reopens the dialog from size zero, even if it was already fully open. Because
     * the reveal size is static, this affects every instance.
     */
    public final void show()
    {
        revealHeight = 0;
        revealWidth = 0;
        this.dialogVisible = true;
    }

    /**
     * Only clears the flag; the reveal size stays as it was until the next show().
     */
    public final void hide()
    {
        this.dialogVisible = false;
    }

    /**
     * Growth happens only while GameCanvas.soundEnabled is false and the target size has not been
     * reached. Each call adds one fifth and clamps: a 200 by 60 target grows 40 by 12 per call and
     * matches after five calls, while a width of 203 steps by 40 and is clamped from 240 down to
     * 203 on the sixth call.
     */
    public final void updateReveal(int width, int height)
    {
        if (!GameCanvas.soundEnabled && (revealWidth != width || revealHeight != height))
        {
            revealWidth += width / 5;
            revealHeight += height / 5;

            if (revealWidth >= width)
            {
                revealWidth = width;
            }

            if (revealHeight >= height)
            {
                revealHeight = height;
            }
        }
    }

    public final void update()
    {
        // Called on every update regardless of state; the meaning of the arguments is left to the
        // sound manager.
        GameManager.soundManager.play(2, -1);

        // The text and reveal advance only while the dialog is shown, so hiding the dialog also
        // pauses its text.
        if (this.dialogVisible)
        {
            GameManager.textRenderer.update();
            this.updateReveal(dialogWidth, dialogHeight);
        }

        switch (Camera.screenState)
        {
            // Loading is repeated on every update for as long as the state stays at 0.
            case 0:
                board.loadResources();
                break;

            // Wraps board.selectedIndex over 0 to 4: up from 0 goes to 4, and down from 4 goes to
            // 0. Each branch returns, so at most one action runs per update, and up is checked
            // before down.
            case 5:
                if (Camera.keyUp == 1 || Camera.key2Pressed == 1)
                {
                    if (--board.selectedIndex < 0)
                    {
                        board.selectedIndex = 4;
                    }

                    return;
                }

                if (Camera.keyDown == 1 || Camera.key8Pressed == 1)
                {
                    if (++board.selectedIndex > 4)
                    {
                        board.selectedIndex = 0;
                    }

                    return;
                }

                // The right soft key has the same effect as confirming entry 0.
                if (Camera.rightSoftKey == 1)
                {
                    GameManager.setTargetScreen(4);
                    return;
                }

                if (Camera.keyFire == 1 || Camera.key5Pressed == 1)
                {
                    // Entries 1 and 2 switch to screen 3 with 29 or 28 and restart the current
                    // view, entry 3 restarts this tutorial, and entry 4 uses setScreen instead of
                    // setTargetScreen.
                    switch (board.selectedIndex)
                    {
                        case 0:
                            GameManager.setTargetScreen(4);
                            break;

                        case 1:
                            GameManager.changeScreen(3, 29, 0);
                            GameManager.restartCurrentView();
                            break;

                        case 2:
                            GameManager.changeScreen(3, 28, 0);
                            GameManager.restartCurrentView();
                            break;

                        case 3:
                            this.startTutorial();
                            break;

                        case 4:
                            GameManager.setScreen(4);
                    }
                }

                return;

            // The post-increment compares the old frameTick value first. Once it exceeds
            // scaleToUnits(2), the tutorial unloads before the screen change and then sets
            // StageSelectView.gameMode to 1.
            case 21:
                if (Camera.frameTick++ > GameUtil.scaleToUnits(2))
                {
                    this.unload();
                    GameManager.changeScreen(5, 0, 2);
                    StageSelectView.gameMode = 1;
                    return;
                }

                return;

            // Every state not listed here is passed to the board's own update.
            case 30:
                this.updateTutorial();
                break;

            default:
                board.update();
        }
    }

    // Advances the tutorial one step per confirmed key press once the current text is fully shown.
    public final void updateTutorial()
    {
        // Board objects keep updating at every step, including while the dialog is covering the
        // screen.
        board.updateObjects();

        // Most steps follow one pattern: a confirm press does nothing until the current text is
        // fully shown; then it turns to the next page if there is one, and otherwise clears the
        // text, loads the next message and increments step.
        switch (this.step)
        {
            // Step 0 needs no key press. The text box is 220 wide and two line heights tall
            // (getLineHeight() << 1).
            case 0:
                GameManager.textRenderer.setText(messages[0], 220, this.getLineHeight() << 1, 2, this.getFont());
                this.show();
                this.step = 1;
                break;

            case 1:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            GameManager.textRenderer.setText(messages[1], 220, this.getLineHeight() << 1, 2, this.getFont());
                            this.step = 2;
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            case 2:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            GameManager.textRenderer.setText(messages[2], 220, this.getLineHeight() << 1, 2, this.getFont());
                            this.step = 3;
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            // Leaving step 3 also moves the camera to (125, 5), and paintStep's step 4 highlights
            // depend on that position.
            case 3:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            GameManager.textRenderer.setText(messages[3], 220, this.getLineHeight() << 1, 2, this.getFont());
                            this.step = 4;
                            Camera.cameraX = 125;
                            Camera.cameraY = 5;
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            case 4:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            GameManager.textRenderer.setText(messages[4], 220, this.getLineHeight() << 1, 2, this.getFont());
                            this.step = 5;
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            case 5:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            GameManager.textRenderer.setText(messages[5], 220, this.getLineHeight() << 1, 2, this.getFont());
                            this.step = 6;
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            case 6:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            GameManager.textRenderer.setText(messages[6], 220, this.getLineHeight() << 1, 2, this.getFont());
                            this.step = 7;
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            case 7:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            GameManager.textRenderer.setText(messages[7], 220, this.getLineHeight() << 1, 2, this.getFont());
                            this.step = 8;
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            // Leaving step 8 loads no new message: the dialog is hidden and the cursor is placed
            // 100 pixels right of and below the camera.
            case 8:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            this.step = 9;
                            board.cursorX = Camera.cameraX + 100;
                            board.cursorY = Camera.cameraY + 100;
                            this.hide();
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            // No text check is made here because the dialog is hidden. Setting selectedIndex to 0
            // makes the tower choice start at its first entry.
            case 9:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    GameManager.textRenderer.setText(messages[8], 220, this.getLineHeight() << 1, 2, this.getFont());
                    this.step = 10;
                    board.selectedIndex = 0;
                    this.show();
                }

                break;

            case 10:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            GameManager.textRenderer.setText(messages[9], 220, this.getLineHeight() << 1, 2, this.getFont());
                            this.step = 11;
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            // Leaving step 11 hides the dialog without loading a message; step 12 waits for a bare
            // confirm press.
            case 11:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            this.step = 12;
                            this.hide();
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            // Moves the camera to (0, -20) and puts the cursor at (100, 80) on the map before the
            // placement text is shown.
            case 12:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    this.step = 13;
                    GameManager.textRenderer.setText(messages[10], 220, this.getLineHeight() << 1, 2, this.getFont());
                    this.show();
                    Camera.cameraX = 0;
                    Camera.cameraY = -20;
                    board.cursorX = Camera.cameraX + 100;
                    board.cursorY = Camera.cameraY + 100;
                }

                break;

            case 13:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            this.step = 14;
                            this.hide();
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            // The cursor moves on every update. A confirm press is ignored unless the cursor is
            // exactly at (50, 125 - scoreThresholds[1]); there, the tower at board.selectedIndex
            // is placed and the next message is shown.
            case 14:
                board.moveCursor();

                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (board.cursorX == 50 && board.cursorY == 125 - GameConfig.scoreThresholds[1])
                    {
                        board.placeTower(board.selectedIndex, board.cursorX, board.cursorY);
                        this.step = 15;
                        GameManager.textRenderer.setText(messages[11], 220, this.getLineHeight() << 1, 2, this.getFont());
                        this.show();
                    }
                }

                break;

            case 15:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            GameManager.textRenderer.setText(messages[12], 220, this.getLineHeight() << 1, 2, this.getFont());
                            this.step = 16;
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            case 16:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            GameManager.textRenderer.setText(messages[13], 220, this.getLineHeight() << 1, 2, this.getFont());
                            this.step = 17;
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            // At the end, screen 4 becomes the target and the dialog is hidden; step itself stays
            // at 17.
            case 17:
                if (Camera.key5Pressed == 1 || Camera.keyFire == 1)
                {
                    if (GameManager.textRenderer.isFullyShown())
                    {
                        if (!GameManager.textRenderer.hasMorePages())
                        {
                            GameManager.textRenderer.clear();
                            GameManager.setTargetScreen(4);
                            this.hide();
                        }
                        else
                        {
                            GameManager.textRenderer.nextPage();
                        }
                    }
                }

                break;

            case 18:
                board.update();
        }

        // board.tick and frameTick advance once per script update; frameTick drives the blinking
        // highlights in paintStep.
        ++board.tick;
        ++Camera.frameTick;
    }
}
