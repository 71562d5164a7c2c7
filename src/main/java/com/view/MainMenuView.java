package com.view;

import com.game.GameCanvas;
import com.game.GameConfig;
import com.game.GameUtil;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainMenuView extends Camera
{

    public MainMenuView(GameCanvas gameCanvas)
    {
        super(gameCanvas);
    }

    public final void init()
    {
        // Seven entries, matched by selectedIndex cases 0 to 6 in update, with four shown at once.
        itemCount = 7;
        scrollOffset = 0;
        arrowDownOffset = 0;
        arrowUpOffset = 0;
        visibleCount = 4;
    }

    public final synchronized void loadResources()
    {
        anyKeyImage = GameUtil.loadImage("/anyKey.png");
        backImage = GameUtil.loadImage("/main_menu_back.png");
        titleWordImage = GameUtil.loadImage("/mainMenuWord.png");
        highlightImage = GameUtil.loadImage("/choice.png");
        arrowImage = GameUtil.loadImage("/arrow1.png");
        wordBackImage = GameUtil.loadImage("/wordBack.png");
        choiceCartoonImage = GameUtil.loadImage("/choiceCartoon.png");
        // Resets scrolling and the arrow nudges. selectedIndex is not touched here.
        init();
    }

    public final void releaseImages()
    {
        backImage = null;
        titleWordImage = null;
        highlightImage = null;
        arrowImage = null;
        wordBackImage = null;
        choiceCartoonImage = null;
        anyKeyImage = null;
        System.gc();
    }

    public final void render(Graphics graphics)
    {
        switch (screenState)
        {
        default:
            break;

        case 0:
            break;

        case 2:
            GameUtil.drawImageOrWarn(backImage, 0, 0, graphics);
            int i = anyKeyImage.getWidth() / 3;
            int height = anyKeyImage.getHeight();
            // The sheet has 3 frames side by side and advances every 2 updates. Subtraction binds
            // tighter than the shift, so x is (240 - i) / 2, which centres the frame on a 240 px
            // width.
            GameUtil.drawClippedImage(anyKeyImage, (frame / 2 % 3) * i, 0, i, height, 240 - i >> 1, 240, graphics);
            break;

        case 3:
            GameUtil.drawImageOrWarn(backImage, 0, 0, graphics);
            paintMenu(180, graphics);
            break;
        }
    }

    public final void paintMenu(int top, Graphics graphics)
    {
        int wordWidth = titleWordImage.getWidth();
        // titleWordImage stacks all itemCount labels vertically, each itemHeight tall. Row r shows
        // the strip at index r + scrollOffset.
        int itemHeight = titleWordImage.getHeight() / itemCount;
        int cartoonWidth = choiceCartoonImage.getWidth() / 3;
        int cartoonHeight = choiceCartoonImage.getHeight();
        // Rows are 30 px apart, counted from the first visible row. The sprite is centred on the
        // label strip by subtracting half the height difference. For example, a cartoon 40 px tall
        // over a 20 px label sits 10 px higher.
        GameUtil.drawClippedImage(choiceCartoonImage, (frame / 4 % 3) * cartoonWidth, 0, cartoonWidth, cartoonHeight, (240 - cartoonWidth >> 1) - 1, (top + (selectedIndex - scrollOffset) * 30) - (cartoonHeight - itemHeight >> 1), graphics);
        GameUtil.drawImageOrWarn(highlightImage, 240 - highlightImage.getWidth() >> 1, (top + (selectedIndex - scrollOffset) * 30) - (highlightImage.getHeight() - itemHeight >> 1), graphics);
        for (int row = 0; row < visibleCount; row++)
        {
            GameUtil.drawImageWithAnchor(wordBackImage, 120, top + (itemHeight >> 1) + (30 * row), 3, graphics);
            GameUtil.drawClippedImage(titleWordImage, 0, (row + scrollOffset) * itemHeight, wordWidth, itemHeight, 240 - wordWidth >> 1, top + 30 * row, graphics);
        }

        int arrowWidth = arrowImage.getWidth() / 3;
        int arrowHeight = arrowImage.getHeight();
        GameUtil.drawClippedImage(arrowImage, (frame / 4 % 3) * arrowWidth, 0, arrowWidth, arrowHeight, 240 - arrowWidth >> 1, ((top - arrowHeight) - 5) - arrowUpOffset, graphics);
        // Places the down arrow 5 px below the last visible row, less the gap between row pitch
        // and label height.
        GameUtil.drawImageRegion(arrowImage, (frame / 4 % 3) * arrowWidth, 0, arrowWidth, arrowHeight, 240 - arrowWidth >> 1, (top + visibleCount * 30 + 5 + arrowDownOffset) - (30 - itemHeight), 3, graphics);
        // The arrow nudges are cleared after one paint, so a key press shifts its arrow for a
        // single frame only.
        if (arrowUpOffset != 0)
        {
            arrowUpOffset = 0;
        }
        if (arrowDownOffset != 0)
        {
            arrowDownOffset = 0;
        }
    }

    public final void update()
    {
        switch (screenState)
        {
        case 1:
        default:
            break;

        case 0:
            break;

        case 2:
            // The frame counter advances only in states 2 and 3, so the sprites animate only
            // there.
            frame++;
            GameManager.soundManager.play(0, -1);
            if (anyKeyPressed == 1)
            {
                GameManager.setTargetScreen(3);
            }
            break;

        case 3:
            GameManager.soundManager.play(0, -1);
            frame++;
            if (keyUp == 1)
            {
                if (--selectedIndex < 0)
                {
                    selectedIndex = 0;
                }
                // Scroll up only when the selection moves above the first visible row, and never
                // below offset 0.
                if (selectedIndex < scrollOffset && scrollOffset > 0)
                {
                    scrollOffset--;
                }
                arrowUpOffset = 3;
            } else
            if (keyDown == 1)
            {
                if (++selectedIndex > itemCount - 1)
                {
                    selectedIndex = itemCount - 1;
                }
                // Scroll down only when the selection moves one past the last visible row. With 7
                // items and 4 visible, scrollOffset stays within 0 to 3.
                if (selectedIndex == scrollOffset + visibleCount && scrollOffset < itemCount - visibleCount)
                {
                    scrollOffset++;
                }
                arrowDownOffset = 3;
            } else
            if (keyFire == 1)
            {
                switch (selectedIndex)
                {
                default:
                    break;

                case 0:
                    if (GameManager.hasSavedGame())
                    {
                        GameManager.setScreen(0);
                    } else
                    {
                        GameManager.soundManager.stop();
                        StageSelectView.gameMode = 0;
                        GameManager.changeScreen(5, 0, 2);
                        tipIndex = GameUtil.randomRange(0, GameConfig.tipTexts.length - 1);
                        // After this call every image is null. loadResources must run before this
                        // view renders again.
                        releaseImages();
                        GameManager.saveGameInfo();
                    }
                    break;

                case 1:
                    // Without a saved game, this entry does nothing.
                    if (GameManager.hasSavedGame())
                    {
                        GameManager.soundManager.stop();
                        StageSelectView.gameMode = 1;
                        tipIndex = GameUtil.randomRange(0, GameConfig.tipTexts.length - 1);
                        GameManager.changeScreen(5, 0, 2);
                        releaseImages();
                    }
                    break;

                case 2:
                    GameManager.changeScreen(3, 29, 2);
                    GameManager.restartCurrentView();
                    break;

                case 3:
                    GameManager.changeScreen(3, 28, 2);
                    GameManager.restartCurrentView();
                    GameManager.soundManager.stop();
                    break;

                case 4:
                    GameManager.changeScreen(3, 11, 2);
                    GameManager.restartCurrentView();
                    GameManager.soundManager.stop();
                    break;

                case 5:
                    try
                    {
                        ((MIDlet)GameManager.midlet).platformRequest("http://wap.game.example");
                    }
                    catch (ConnectionNotFoundException e)
                    {
                        // If the platform cannot handle the request, the error is only printed and
                        // the menu stays open.
                        e.printStackTrace();
                    }
                    break;

                case 6:
                    GameManager.setScreen(3);
                    break;
                }
            }
            break;

        case 11:
            if (keyLeftSoft != 1)
            {
                if (rightSoftKey == 1)
                {
                    GameManager.startTransition(3, 2);
                }
            }
            break;
        }
    }

    private Image backImage;
    private Image titleWordImage;
    private Image highlightImage;
    private Image arrowImage;
    private Image wordBackImage;
    private Image choiceCartoonImage;
    private Image anyKeyImage;
    private int itemCount;
    private int visibleCount;
    private int selectedIndex;
    private int scrollOffset;
    private int arrowUpOffset;
    private int arrowDownOffset;
    private int frame;
}
