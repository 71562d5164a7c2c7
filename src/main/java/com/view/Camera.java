package com.view;

import com.game.GameCanvas;
import com.game.GameConfig;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every view that GameCanvas shows. Holds the state shared by all views:
 * the key flags (set by GameCanvas, one-frame pulses), the current view and its state,
 * the world scroll offset and the in-level item counters.
 */
public abstract class Camera
{
    public static int currentViewId;
    public static int screenState;
    public static int returnScreen;
    public static int returnMode;
    // counts the frames of the current state; also the step of a loading view
    public static int stateTimer;
    public static int frameTick;
    public static int levelIndex;
    public static int tipIndex;
    public static int[] itemCounts = new int[4];
    public static boolean showHpBar = true;
    public static int cameraX;
    public static int cameraY;
    public static int shakeOffset;

    public static int anyKeyPressed;
    public static int keyLeftSoft;
    public static int rightSoftKey;
    public static int keyFire;
    public static int keyUp;
    public static int keyDown;
    public static int keyLeft;
    public static int keyRight;
    public static int key2Pressed;
    public static int key4Pressed;
    public static int key5Pressed;
    public static int key6Pressed;
    public static int key8Pressed;
    public static int key0Pressed;
    public static int key1Pressed;
    public static int key3Pressed;
    public static int key7Pressed;
    public static int key9Pressed;
    public static int starPressed;
    public static int poundPressed;
    // held flags: 1 on press, 0 on release; views count them up for auto-repeat
    public static int upHeld;
    public static int downHeld;
    public static int leftHeld;
    public static int rightHeld;
    public static int fireHeld;
    public static int key2Held;
    public static int key4Held;
    public static int key6Held;
    public static int key8Held;

    private static Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

    public final GameCanvas GameManager;

    public Camera( GameCanvas gameCanvas )
    {
        GameManager = gameCanvas;
    }

    public static void resetKeys()
    {
        upHeld = 0;
        downHeld = 0;
        leftHeld = 0;
        rightHeld = 0;
        fireHeld = 0;
        key2Held = 0;
        key4Held = 0;
        key6Held = 0;
        key8Held = 0;
    }

    public static void clearKeyPresses()
    {
        anyKeyPressed = 0;
        keyLeftSoft = 0;
        rightSoftKey = 0;
        keyFire = 0;
        keyUp = 0;
        keyDown = 0;
        keyLeft = 0;
        keyRight = 0;
        key2Pressed = 0;
        key4Pressed = 0;
        key5Pressed = 0;
        key6Pressed = 0;
        key8Pressed = 0;
        key0Pressed = 0;
        key1Pressed = 0;
        key3Pressed = 0;
        key7Pressed = 0;
        key9Pressed = 0;
        starPressed = 0;
        poundPressed = 0;
    }

    public static int getLineHeight()
    {
        return font.getHeight();
    }

    public final Font getFont()
    {
        return font;
    }

    public final int stringWidth( String s )
    {
        return font.stringWidth( s );
    }

    // Loading screen of the step loaders (20 steps): a bar and a tip, no images
    public final void drawLoading( Graphics g )
    {
        g.setColor( 0 );
        g.fillRect( 0, 0, 240, 320 );
        g.setColor( 0xFFFFFF );
        g.drawRect( 20, 200, 200, 8 );
        g.fillRect( 20, 200, Math.min( stateTimer, 20 ) * 10, 8 );
        GameManager.textRenderer.drawText( GameConfig.tipTexts[ tipIndex ], 20, 220, 200, 0xFFFFFF, font, g );
    }

    public final void draw( Graphics g )
    {
        paint( g );
    }

    public void paint( Graphics g )
    {
        render( g );
    }

    public void render( Graphics g )
    {
    }

    public abstract void update();

    // GameCanvas.restartCurrentView calls release() then init(): load, then set up
    public void release()
    {
        loadImages();
        loadResources();
    }

    public void init()
    {
        initialize();
    }

    // unloads whatever the view has loaded
    public void reset()
    {
        unload();
        releaseImages();
        freeResources();
    }

    public void loadImages()
    {
    }

    public void loadResources()
    {
    }

    public void initialize()
    {
    }

    public void unload()
    {
    }

    public void releaseImages()
    {
    }

    public void freeResources()
    {
    }
}
