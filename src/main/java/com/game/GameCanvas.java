/*
 * Runs the game's full-screen 240x320 canvas, its frame loop and its saved data. A background
 * thread runs run, which on each frame updates logic while holding the canvas lock, then repaints
 * synchronously and sleeps so that a frame lasts about 50 ms. paintState is the mode that
 * updateLogic and paint both follow: 0 plays a slide or fade transition, 1 shows the pause text, 2
 * shows a numbered dialog over the active view, 4 updates and draws the view from getCurrentView,
 * and 3 does nothing. Key events set flags in Camera statics, which the views read. Upgrade
 * levels, score, item counts and unlock flags are written as DataOutputStream records under three
 * record store names.
 */
package com.game;

import com.view.StageSelectView;
import com.view.GameScene;
import com.view.Camera;
import com.view.ConfirmView;
import com.view.LogoScreen;
import com.view.MainMenuView;
import com.view.SettingScreen;
import com.view.ShopScreen;
import com.view.TutorialScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends Canvas implements Runnable
{
	public LibyaMidlet midlet;

	/**
	 * Counts iterations of the loop in run; every 20th frame requests System.gc.
	 */
	public int frameCount;

	/**
	 * Frame mode read by paint and updateLogic: 0 transition, 1 paused, 2 dialog, 3 idle, 4 normal
	 * view.
	 */
	public int paintState;

	/**
	 * Dialog id set by setScreen. It selects the message built in setScreen, the drawing in
	 * drawScreen and the key handling in updateScreen.
	 */
	public int currentScreen;

	/**
	 * With 0 the new frame slides in from the right and with 1 from the left. With 2 the screen
	 * fades out to black, and the value then becomes 3 to fade back in.
	 */
	public int transitionType;

	public static boolean soundEnabled;

	/**
	 * Composed frame that paint copies to the display on every call.
	 */
	Graphics backBufferGraphics;

	Image backBuffer;

	/**
	 * Target for the incoming view while a transition runs.
	 */
	Graphics sceneGraphics;

	Image sceneImage;

	/**
	 * Holds the copy of the last presented frame taken by captureScene, used as the outgoing
	 * picture.
	 */
	Graphics transitionGraphics;

	Image transitionImage;

	/**
	 * Horizontal position of the incoming frame during a slide; it starts at plus or minus 240 and
	 * moves 100 pixels per frame toward 0.
	 */
	public int slideOffset;

	/**
	 * ARGB overlay colour whose alpha rises and falls in steps during a fade.
	 */
	private int fadeColor;

	/**
	 * One ARGB int per pixel of the 240x320 screen, drawn with alpha blending. setScreen or
	 * initTransition allocate it when needed; releaseResources and the end of a fade drop it.
	 */
	private int[] pixelBuffer;

	public TextRenderer textRenderer;

	MainMenuView mainView;

	GameScene levelView;

	ShopScreen shopView;

	SettingScreen settingView;

	StageSelectView stageSelectView;

	TutorialScreen tutorialView;

	ConfirmView confirmView;

	LogoScreen logoView;

	public Image dialogFrame;

	public Image resultBackground;

	public Image titleTopImage;

	public Image titleBottomImage;

	public Image promptImage;

	/**
	 * Dialog text already wrapped to 184 pixels by setScreen.
	 */
	public String[] messageLines;

	/**
	 * Amount shown in purchase and reward messages; dialog 15 also uses it as the level index.
	 */
	public int payAmount;

	/**
	 * Purchase level of upgrade 0. tryBuyUpgrade keeps it from 0 up to the cap of 5, and upgrades
	 * 1 to 5 follow the same rule.
	 */
	public int upgradeLevel0;

	public int upgradeLevel1;

	public int upgradeLevel2;

	public int upgradeLevel3;

	public int upgradeLevel4;

	public int upgradeLevel5;

	/**
	 * Record store names for upgrades and score, for unlock flags, and for level progress.
	 */
	public String gameInfoKey;

	public String openStateKey;

	public String gameStateKey;

	/**
	 * Seven unlock flags; isScreenAvailable maps screen n to entry n-1.
	 */
	public boolean[] unlockFlags;

	public SoundPlayer soundManager;

	public GameCanvas()
	{
		currentScreen = 0;
		gameInfoKey = "gameInfo";
		openStateKey = "openState";
		gameStateKey = "gameState";
		unlockFlags = new boolean[] {
				false, false, false, false, false, false, false
		};
		// All later drawing assumes the three offscreen images are exactly 240x320, so coordinates
		// such as 120,160 are the screen centre.
		setFullScreenMode( true );
		textRenderer = new TextRenderer();
		soundManager = new SoundPlayer();
		backBuffer = Image.createImage( 240, 320 );
		backBufferGraphics = backBuffer.getGraphics();
		sceneImage = Image.createImage( 240, 320 );
		sceneGraphics = sceneImage.getGraphics();
		transitionImage = Image.createImage( 240, 320 );
		transitionGraphics = transitionImage.getGraphics();
	}

	public final void startGameLoop()
	{
		// run never returns, so each call starts one more loop thread on this canvas.
		new Thread( this ).start();
	}

	public final void drawScreen( Graphics g )
	{
		// Draws the overlay for currentScreen on top of whatever paint drew first; ids without a
		// case draw nothing.
		switch ( currentScreen )
		{
			case 17:
				GameUtil.fillBackground( 0, g );
				// -1 is opaque white. Anchors 33 and 17 centre the two lines horizontally, just
				// above and just below y 160.
				g.setColor( -1 );
				g.drawString( "Tr\u00f2 ch\u01a1i t\u1ea1m d\u1eebng . .", 120, 160, 33 );
				g.drawString( "Ph\u00edm b\u1ea5t k\u00ec \u0111\u1ec3 tr\u1edf l\u1ea1i tr\u00f2 ch\u01a1i", 120, 160, 17 );
				break;
			case 16:
			case 14:
			case 13:
			case 12:
			case 11:
			case 10:
			case 9:
			case 8:
			case 7:
			case 6:
			case 5:
			case 2:
			case 1:
			case 0:
			case 18:
            case 19:
				{
					// message dialog over the dimmed screen
					g.drawRGB( pixelBuffer, 0, 240, 0, 0, 240, 320, true );
					// The frame image is loaded on first use and dropped again by
					// releaseResources.
					if ( dialogFrame == null )
					{
						dialogFrame = GameUtil.loadImage( "/systemDialog.png" );
					}
					// Shift binds looser than subtraction, so this is (320 - height) / 2; a
					// 120-pixel frame gives y 100.
					int dialogY = 320 - dialogFrame.getHeight() >> 1;
					GameUtil.drawImageWithAnchor( dialogFrame, 120, dialogY, 17, g );
					// Centres the text block on dialogY + 58. In that frame, three lines of 16
					// pixels start at 100 + 58 - 24 = 134.
					textRenderer.drawLines( messageLines, 120, dialogY + 58 - ( messageLines.length * Camera.getLineHeight() >> 1 ), -1, getCurrentView().getFont(), g );
					break;
				}
			case 15:
			case 4:
			case 3:
				// Result screens 3, 4 and 15 use the images loaded by setScreen: the prompt goes
				// in the centre and the two title images in the bottom corners.
				GameUtil.drawImageOrWarn( resultBackground, 0, 0, g );
				GameUtil.drawImageWithAnchor( promptImage, 120, 160, 3, g );
				GameUtil.drawImageWithAnchor( titleTopImage, 0, 320, 36, g );
				GameUtil.drawImageWithAnchor( titleBottomImage, 240, 320, 40, g );
		}
	}

	public final boolean isUnlocked( int level )
	{
		// Null flags report every level as locked.
		if ( unlockFlags == null )
		{
			return false;
		}
		else
		{
			// level must be within 0..6 or the array access throws.
			return unlockFlags[ level ];
		}
	}

	/**
	 * Screen 0 is always open. Screens 1 to 5 depend on unlockFlags[screen-1], so screen 3 checks
	 * entry 2; any other value is unavailable.
	 */
	public final boolean isScreenAvailable( int screen )
	{
		boolean available = false;
		if ( screen == 0 )
		{
			available = true;
		}
		else if ( screen >= 0 && screen < 6 )
		{
			available = isUnlocked( screen - 1 );
		}

		return available;
	}

	public final void setScreenWithAmount( int screen, int amount )
	{
		// Stored first because setScreen builds the message text from payAmount.
		payAmount = amount;
		setScreen( screen );
	}

	public final void setScreen( int screen )
	{
		currentScreen = screen;
		if ( pixelBuffer == null )
		{
			pixelBuffer = new int[ 240 * 320 ];
			// Every pixel is 0x80000000, which drawRGB blends as black at half alpha.
			fillPixels( pixelBuffer, -2147483648 );
		}

		// Dialogs with text wrap it to 184 pixels in the current view's font, while 3, 4 and 15
		// load images instead. Ids without a case keep the previous messageLines.
		switch ( currentScreen )
		{
			case 0:
				messageLines = textRenderer.wrapText( "Ch\u01a1i m\u1edbi s\u1ebd x\u00f3a b\u1ecf l\u01b0u tr\u1eef c\u0169, b\u1ea1n c\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c?", 184, getCurrentView().getFont() );
				break;
			case 1:
				messageLines = textRenderer.wrapText( "Vinh d\u1ef1 kh\u00f4ng \u0111\u1ee7!", 184, getCurrentView().getFont() );
				break;
			case 2:
				messageLines = textRenderer.wrapText( "Ti\u1ec1n kh\u00f4ng \u0111\u1ee7!", 184, getCurrentView().getFont() );
				break;
			case 3:
			case 4:
				resultBackground = GameUtil.loadImage( "/againOKBack.png" );
				GameUtil.loadImage( "/buttonBack.png" );
				titleTopImage = GameUtil.loadImage( "/word31.png" );
				titleBottomImage = GameUtil.loadImage( "/word8.png" );
				promptImage = GameUtil.loadImage( "/exitOK.png" );
				break;
			case 5:
				messageLines = textRenderer.wrapText( "X\u00e1c nh\u1eadn tr\u1ea3 " + payAmount + " \u0111\u1ed3ng \u0111\u1ec3 mua \"T\u0103ng h\u1ecfa l\u1ef1c\"?", 184, getCurrentView().getFont() );
				break;
			case 6:
				messageLines = textRenderer.wrapText( "X\u00e1c nh\u1eadn tr\u1ea3 " + payAmount + " \u0111\u1ed3ng \u0111\u1ec3 mua \"L\u00e0m ch\u1eadm\"?", 184, getCurrentView().getFont() );
				break;
			case 7:
				messageLines = textRenderer.wrapText( "X\u00e1c nh\u1eadn tr\u1ea3 " + payAmount + " \u0111\u1ed3ng \u0111\u1ec3 mua \"H\u1ed3i ph\u1ee5c \"?", 184, getCurrentView().getFont() );
				break;
			case 8:
				messageLines = textRenderer.wrapText( "Nh\u00e2n ti\u1ec1n kh\u00f4ng th\u1ec3 v\u01b0\u1ee3t qua 8 l\u1ea7n!", 184, getCurrentView().getFont() );
				break;
			case 9:
				messageLines = textRenderer.wrapText( "\"Ti\u1ebfp vi\u1ec7n tr\u00ean kh\u00f4ng\" S\u1ed1 l\u01b0\u1ee3ng kh\u00f4ng th\u1ec3 v\u01b0\u1ee3t qu\u00e1 100 !", 184, getCurrentView().getFont() );
				break;
			case 10:
				messageLines = textRenderer.wrapText( "Vinh d\u1ef1 kh\u00f4ng th\u1ec3 v\u01b0\u1ee3t qu\u00e1 999!", 184, getCurrentView().getFont() );
				break;
			case 11:
				// This message also shows GameConfig.currentLevel after the amount.
				messageLines = textRenderer.wrapText( "X\u00e1c nh\u1eadn tr\u1ea3 " + payAmount + " \u0111\u1ed3ng \u0111\u1ec3 mua \"G\u1ea5p \u0111\u00f4i ti\u1ec1n\"? Tr\u01b0\u1edbc m\u1eb7t b\u1ed9i s\u1ed1: " + GameConfig.currentLevel, 184, getCurrentView().getFont() );
				break;
			case 12:
				messageLines = textRenderer.wrapText( "X\u00e1c nh\u1eadn tr\u1ea3 " + payAmount + " \u0111\u1ed3ng \u0111\u1ec3 mua \"Ti\u1ebfp vi\u1ec7n tr\u00ean kh\u00f4ng\"?", 184, getCurrentView().getFont() );
				break;
			case 13:
				messageLines = textRenderer.wrapText( "X\u00e1c nh\u1eadn tr\u1ea3 " + payAmount + " \u0111\u1ed3ng \u0111\u1ec3 mua \"Hu\u00e2n ch\u01b0\u01a1ng vinh d\u1ef1\"?", 184, getCurrentView().getFont() );
				break;
			case 14:
				messageLines = textRenderer.wrapText( "Ph\u00e1 b\u1ecf th\u00e1p \u0111\u1ea1i b\u00e1c tr\u1ea3 l\u1ea1i " + payAmount + "\n X\u00e1c nh\u1eadn b\u1ecf?", 184, getCurrentView().getFont() );
				break;
			case 15:
				resultBackground = GameUtil.loadImage( "/againOKBack.png" );
				GameUtil.loadImage( "/buttonBack.png" );
				titleTopImage = GameUtil.loadImage( "/word31.png" );
				titleBottomImage = GameUtil.loadImage( "/word8.png" );
				promptImage = GameUtil.loadImage( "/startLevelTip.png" );
				break;
			case 16:
				messageLines = textRenderer.wrapText( "Th\u00e1p \u0111\u1ea1i b\u00e1c \u0111\u00e3 \u0111\u1ea1t c\u1ea5p cao nh\u1ea5t, kh\u00f4ng th\u1ec3 th\u0103ng c\u1ea5p!", 184, getCurrentView().getFont() );
				break;
            case 18:
                messageLines = textRenderer.wrapText("B\u1ea1n c\u00f3 c\u1ea7n h\u01b0\u1edbng d\u1eabn?", 184, getCurrentView().getFont());
                break;
            case 19:
                messageLines = textRenderer.wrapText("Th\u01b0\u1edfng: Vinh d\u1ef1 +" + payAmount, 184, getCurrentView().getFont());
		}

		// Switches paint and updateLogic to dialog mode.
		paintState = 2;
	}

	/**
	 * Closes any dialog or pause and returns to normal view mode. It drops the dialog images and
	 * the pixel buffer, so the next setScreen or transition allocates them again.
	 */
	public final void releaseResources()
	{
		paintState = 4;
		dialogFrame = null;
		resultBackground = null;
		titleTopImage = null;
		titleBottomImage = null;
		promptImage = null;
		pixelBuffer = null;
	}

	public final synchronized void updateScreen()
	{
		// Runs each frame in dialog mode. In most dialogs left soft or fire confirms and right
		// soft only closes the dialog.
		switch ( currentScreen )
		{
			case 17:
				if ( Camera.anyKeyPressed == 1 )
				{
					releaseResources();
				}
				break;
			case 16:
				if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
				{
					if ( Camera.rightSoftKey == 1 )
					{
						releaseResources();
						// Both keys leave this dialog by setting Camera.screenState to 4 without a
						// transition.
						setTargetScreen( 4 );
					}
				}
				else
				{
					releaseResources();
					setTargetScreen( 4 );
				}
				break;
            case 18:
                if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
                {
                    if ( Camera.rightSoftKey == 1 )
                    {
                        releaseResources();
                        // Declining fades to state 17. releaseResources must come first, because
                        // it sets paintState 4, which startTransition then replaces with 0.
                        startTransition( 17, 2 );
                    }
                }
                else
                {
                    releaseResources();
                    // Accepting slides to view 6 (type 0) and restarts it with Camera.levelIndex 6
                    // already set.
                    changeScreen( 6, 0, 0 );
                    Camera.levelIndex = 6;
                    restartCurrentView();
                }
                break;
            case 14:
				if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
				{
					if ( Camera.rightSoftKey == 1 )
					{
						releaseResources();
						setTargetScreen( 4 );
					}
				}
				else
				{
					releaseResources();
					setTargetScreen( 4 );
					// The tower is sold after the state change, using levelView's current
					// selection; levelView exists only once getView(1) has been called.
					levelView.sellTower( levelView.selectedTower );
				}
				break;
            case 15:
				if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
				{
					if ( Camera.rightSoftKey == 1 )
					{
						releaseResources();
					}
				}
				else
				{
					releaseResources();
					// Starting the level fades to state 18 and loads the talk line for level
					// payAmount into textRenderer at width 180. It then reloads the saved upgrades
					// and score from the gameInfo record.
					startTransition( 18, 2 );
					textRenderer.setText( getTalkLine( payAmount ), 180, 76, 2, getCurrentView().getFont() );
					Camera.levelIndex = payAmount;
					loadGameInfo( gameInfoKey );
				}
				break;
			case 13:
				if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
				{
					if ( Camera.rightSoftKey == 1 )
					{
						releaseResources();
					}
				}
				else
				{
					releaseResources();
					// Purchase confirmations switch straight to view 7 in state 0 and pass an item
					// type: dialogs 5, 6, 7, 11, 12 and 13 give types 1 to 6 in that order.
					changeScreenWithFade( 7, 0 );
					ConfirmView.setItemType( 6 );
					restartCurrentView();
				}
				break;
			case 12:
				if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
				{
					if ( Camera.rightSoftKey == 1 )
					{
						releaseResources();
					}
				}
				else
				{
					releaseResources();
					changeScreenWithFade( 7, 0 );
					ConfirmView.setItemType( 5 );
					restartCurrentView();
				}
				break;
			case 11:
				if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
				{
					if ( Camera.rightSoftKey == 1 )
					{
						releaseResources();
					}
				}
				else
				{
					releaseResources();
					changeScreenWithFade( 7, 0 );
					ConfirmView.setItemType( 4 );
					restartCurrentView();
				}
				break;
			case 19:
			case 10:
			case 9:
			case 8:
				// Info dialogs close on any of the three keys.
				if ( Camera.keyLeftSoft == 1 || Camera.keyFire == 1 || Camera.rightSoftKey == 1 )
				{
					releaseResources();
				}
				break;
			case 7:
				if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
				{
					if ( Camera.rightSoftKey == 1 )
					{
						releaseResources();
					}
				}
				else
				{
					releaseResources();
					changeScreenWithFade( 7, 0 );
					ConfirmView.setItemType( 3 );
					restartCurrentView();
				}
				break;
			case 6:
				if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
				{
					if ( Camera.rightSoftKey == 1 )
					{
                        releaseResources();
                    }

                }
                else
                {
                    releaseResources();
                    changeScreenWithFade( 7, 0 );
                    ConfirmView.setItemType( 2 );
					restartCurrentView();
				}
				break;
			case 5:
				if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
				{
					if ( Camera.rightSoftKey == 1 )
					{
						releaseResources();
					}
				}
				else
				{
					releaseResources();
					changeScreenWithFade( 7, 0 );
					ConfirmView.setItemType( 1 );
					restartCurrentView();
				}
				break;
			case 4:
				if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
				{
					if ( Camera.rightSoftKey == 1 )
					{
						releaseResources();
					}
				}
				else
				{
					releaseResources();
					// The view being left is reset before changeScreen moves to view 0 with a fade
					// into state 3.
					getCurrentView().reset();
					changeScreen( 0, 3, 2 );
					restartCurrentView();
				}
				break;
			case 3:
				if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
				{
					if ( Camera.rightSoftKey == 1 )
					{
						releaseResources();
					}
				}
				else
				{
					releaseResources();
					// Confirming the exit dialog stops sound and ends the MIDlet.
					soundManager.stop();
					midlet.notifyDestroyed();
				}
				break;
			case 2:
				if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
				{
					if ( Camera.rightSoftKey == 1 )
					{
						releaseResources();
					}
				}
				else
				{
					releaseResources();
				}
				break;
			case 1:
				if ( Camera.keyLeftSoft != 1 && Camera.keyFire != 1 )
				{
					if ( Camera.rightSoftKey == 1 )
					{
						releaseResources();
					}
				}
				else
				{
					releaseResources();
				}
				break;
			case 0:
				// New game: clears saves in memory and in storage, fades to view 5 and picks a
				// random tip. It then resets view 0 and writes fresh upgrade and unlock records.
				if ( Camera.keyLeftSoft == 1 || Camera.keyFire == 1 )
				{
					soundManager.stop();
					resetSaveData();
					releaseResources();
					// releaseResources runs before changeScreen so that the fade's paintState 0 is
					// not overwritten.
					changeScreen( 5, 0, 2 );
					StageSelectView.gameMode = 0;
					Camera.tipIndex = GameUtil.randomRange( 0, GameConfig.tipTexts.length - 1 );
					getView( 0 ).reset();
					saveGameInfo();
					saveOpenState();
				}
				else if ( Camera.rightSoftKey == 1 )
				{
					releaseResources();
				}
		}

	}

	/**
	 * Every branch composes into backBuffer, which is then copied to the screen, so state 3 and
	 * unknown values show the last frame again.
	 */
	protected final void paint( Graphics g )
	{
		switch ( paintState )
		{
			case 1:
				// Pause screen shown after hideNotify; it has the same text as dialog 17.
				GameUtil.fillBackground( 0, backBufferGraphics );
				backBufferGraphics.setColor( -1 );
				backBufferGraphics.drawString( "Tr\u00f2 ch\u01a1i t\u1ea1m d\u1eebng . .", 120, 160, 33 );
				backBufferGraphics.drawString( "Ph\u00edm b\u1ea5t k\u00ec \u0111\u1ec3 tr\u1edf l\u1ea1i tr\u00f2 ch\u01a1i", 120, 160, 17 );
				break;
			case 0:
				if ( !hasNoView() )
				{
					// During a transition the incoming view is drawn to sceneImage, then composed
					// with the captured old frame.
					getCurrentView().draw( sceneGraphics );
				}

				drawTransition( sceneImage, getTransitionImage(), backBufferGraphics );
				break;
			case 3:
			default:
				break;
			case 2:
				if ( !hasNoView() )
				{
					// Dialog mode draws the live view first so drawScreen can dim and cover it.
					getCurrentView().draw( backBufferGraphics );
				}

				drawScreen( backBufferGraphics );
				break;
			case 4:
				if ( !hasNoView() )
				{
					getCurrentView().draw( backBufferGraphics );
				}
		}

		g.drawImage( backBuffer, 0, 0, 0 );
	}

	public final void captureScene()
	{
		// Copies the last composed frame, which is still what the screen shows, into
		// transitionImage as the outgoing picture.
		transitionGraphics.drawImage( backBuffer, 0, 0, 0 );
	}

	public final Image getTransitionImage()
	{
		return transitionImage;
	}

	/**
	 * src1 is the incoming frame and src2 the outgoing one. Each call advances the animation by
	 * one step and sets paintState 4 when it ends.
	 */
	public final void drawTransition( Image src1, Image src2, Graphics g )
	{
		switch ( transitionType )
		{
			case 3:
			case 2:
				// 2 fades the old frame to black, 3 fades the new frame back in
				if ( transitionType == 2 )
				{
					// 855638016 is 0x33000000, so five frames take the alpha from 0 to 0xFF000000,
					// which equals the -16777216 tested below.
					fadeColor += 855638016;
					g.drawImage( src2, 0, 0, 0 );
				}
				else
				{
					fadeColor -= 855638016;
					g.drawImage( src1, 0, 0, 0 );
				}

				// The overlay is refilled after the step, so the first fade-out frame already
				// darkens.
				fillPixels( pixelBuffer, fadeColor );
				g.drawRGB( pixelBuffer, 0, 240, 0, 0, 240, 320, true );
				if ( transitionType == 2 )
				{
					if ( fadeColor == -16777216 )
					{
						transitionType = 3;
					}
				}
				else if ( transitionType == 3 && fadeColor == 0 )
				{
					// Fade-in ends at alpha 0: the canvas returns to normal view mode and the
					// buffer is released.
					paintState = 4;
					pixelBuffer = null;
				}
			default:
				break;
			case 1:
				// Type 1 starts at -240 and goes to -140, then -40, then clamps to 0; the next
				// frame, still at 0, ends the transition.
				if ( slideOffset < 0 )
				{
					slideOffset += 100;
					if ( slideOffset >= 0 )
					{
						slideOffset = 0;
					}
				}
				else
				{
					paintState = 4;
				}

				// The old frame sits one screen width to the right of the new one.
				g.drawImage( src2, slideOffset + src2.getWidth(), 0, 0 );
				g.drawImage( src1, slideOffset, 0, 0 );
				break;
			case 0:
				// Type 0 mirrors type 1 starting from 240: 140, 40, then 0.
				if ( slideOffset > 0 )
				{
					slideOffset -= 100;
					if ( slideOffset <= 0 )
					{
						slideOffset = 0;
					}
				}
				else
				{
					paintState = 4;
				}

				// The old frame sits one screen width to the left.
				g.drawImage( src2, slideOffset - src2.getWidth(), 0, 0 );
				g.drawImage( src1, slideOffset, 0, 0 );
		}
	}

	/**
	 * Stores the current view and Camera state in Camera.returnScreen and returnMode before
	 * switching. The capture in startTransition reads backBuffer, so it still shows the old view.
	 */
	public final void changeScreen( int viewId, int state, int transition )
	{
		Camera.returnScreen = Camera.currentViewId;
		Camera.returnMode = Camera.screenState;
		startTransition( state, transition );
		Camera.currentViewId = viewId;
		Camera.stateTimer = 0;
	}

	/**
	 * Same bookkeeping as changeScreen but with no animation: paintState is left as it is.
	 */
	public final void changeScreenWithFade( int viewId, int state )
	{
		Camera.returnScreen = Camera.currentViewId;
		Camera.returnMode = Camera.screenState;
		setTargetScreen( state );
		Camera.currentViewId = viewId;
		Camera.stateTimer = 0;
	}

	public final void setTargetScreen( int state )
	{
		Camera.screenState = state;
		Camera.stateTimer = 0;
	}

	/**
	 * Order matters: initTransition captures the frame and prepares the offset or buffer before
	 * paintState 0 lets paint start animating.
	 */
	public final void startTransition( int state, int transition )
	{
		Camera.stateTimer = 0;
		Camera.screenState = state;
		transitionType = transition;
		Camera.frameTick = 0;
		initTransition( transitionType );
		paintState = 0;
	}

	public final void initTransition( int type )
	{
		// Type 2 allocates a fresh buffer and starts at alpha 0.
		captureScene();
		transitionType = type;
		switch ( transitionType )
		{
			case 0:
				slideOffset = 240;
				break;
			case 1:
				slideOffset = -240;
				break;
			case 2:
				pixelBuffer = new int[ 240 * 320 ];
				fadeColor = 0;
		}

	}

	public final void restartCurrentView()
	{
		// Calls release and then init on the view chosen by Camera.currentViewId, so the caller
		// must set that id first.
		getCurrentView().release();
		getCurrentView().init();
	}

	/**
	 * Reads the whole resource with one read of available() bytes, decodes it as UTF-8 and trims
	 * it; an IOException gives null.
	 */
	public final String readTextResource( String resourcePath )
	{
		byte[] data = null;
		InputStream stream = null;
		stream = this.getClass().getResourceAsStream( resourcePath );

		try
		{
			int length = stream.available();
			data = new byte[ length ];
			stream.read( data );
			String text = new String( data, "UTF-8" );
			stream.close();
			return text.trim();
		}
		catch ( IOException e )
		{
			return null;
		}
	}

	/**
	 * Finds the marker followed by index + 1 and returns the text after it up to the next '#',
	 * skipping the marker and one more character. For index 2 it searches for the marker followed
	 * by "3".
	 */
	public final String getTalkLine( int index )
	{
		String text = readTextResource( "/dat/talk.txt" );
		int start = text.indexOf( "对白" + ( index + 1 ) );
		int end = text.indexOf( "#", start );
		String line = text.substring( start + "对白".length() + 1, end );
		return line;
	}

	/**
	 * Finds "ID=" plus the id and returns the rest of that line, trimmed. For id 12 the text
	 * starts 5 characters after the match, and a match on the last line runs to the end of the
	 * text.
	 */
	public final String getEnemyInfo( int enemyId )
	{
		String text = readTextResource( "/dat/enemy_info.txt" );
		int start = text.indexOf( "ID=" + enemyId );
		int end = text.indexOf( "\n", start );
		String info = text.substring( start + "ID=".length() + ( "" + enemyId ).length(), end < 0 ? text.length() : end ).trim();
		return info;
	}

	public final void fillPixels( int[] array, int color )
	{
		// A null array is ignored.
		if ( array != null )
		{
			for ( int index = 0; index < array.length; ++index )
			{
				array[ index ] = color;
			}

		}
	}

	public final Camera getCurrentView()
	{
		return getView( Camera.currentViewId );
	}

	/**
	 * Each view is created on first request with this canvas and then reused. Index 4 and unknown
	 * indexes give null, which hasNoView reports.
	 */
	public final Camera getView( int index )
	{
		switch ( index )
		{
			case 0:
				if ( mainView == null )
				{
					mainView = new MainMenuView( this );
				}

				return mainView;
			case 1:
				if ( levelView == null )
				{
					levelView = new GameScene( this );
				}

				return levelView;
			case 2:
				if ( shopView == null )
				{
					shopView = new ShopScreen( this );
				}

				return shopView;
			case 3:
				if ( settingView == null )
				{
					settingView = new SettingScreen( this );
				}

				return settingView;
			case 5:
				if ( stageSelectView == null )
				{
					stageSelectView = new StageSelectView( this );
				}

				return stageSelectView;
			case 6:
				if ( tutorialView == null )
				{
					tutorialView = new TutorialScreen( this );
				}

				return tutorialView;
			case 7:
				if ( confirmView == null )
				{
					confirmView = new ConfirmView( this );
				}

				return confirmView;
			case 8:
				if ( logoView == null )
				{
					logoView = new LogoScreen( this );
				}

				return logoView;
			case 4:
			default:
				return null;
		}
	}

	/**
	 * Pressed flags last one frame, since run clears them through Camera.clearKeyPresses, while
	 * held flags stay set until keyReleased. The method is synchronized so a press cannot land in
	 * the middle of the update block in run.
	 */
	protected final synchronized void keyPressed( int keyCode )
	{
		Camera.anyKeyPressed = 1;
		// -6 and -7 are the left and right soft keys
		if ( keyCode == -6 )
		{
			Camera.keyLeftSoft = 1;
		}
		else if ( keyCode == -7 )
		{
			Camera.rightSoftKey = 1;
		}
		else
		{
			switch ( getGameAction( keyCode ) )
			{
				case UP:
					Camera.upHeld = 1;
					Camera.keyUp = 1;
					break;
				case LEFT:
					Camera.leftHeld = 1;
					Camera.keyLeft = 1;
					break;
				case RIGHT:
					Camera.rightHeld = 1;
					Camera.keyRight = 1;
					break;
				case DOWN:
					Camera.downHeld = 1;
					Camera.keyDown = 1;
					break;
				case FIRE:
					Camera.fireHeld = 1;
					Camera.keyFire = 1;
			}

			// Digit, star and pound keys have positive codes, so negative device-specific codes
			// skip this switch.
			if ( keyCode > 0 )
			{
				switch ( keyCode )
				{
					case KEY_POUND:
						Camera.poundPressed = 1;
						break;
					case KEY_STAR:
						Camera.starPressed = 1;
						break;
					case KEY_NUM0:
						Camera.key0Pressed = 1;
						break;
					case KEY_NUM1:
						Camera.key1Pressed = 1;
						break;
					case KEY_NUM2:
						Camera.key2Pressed = 1;
						// Only keys 2, 4, 6 and 8 keep held flags.
						Camera.key2Held = 1;
						break;
					case KEY_NUM3:
						Camera.key3Pressed = 1;
						break;
					case KEY_NUM4:
						Camera.key4Pressed = 1;
						Camera.key4Held = 1;
						break;
					case KEY_NUM5:
						Camera.key5Pressed = 1;
						break;
					case KEY_NUM6:
						Camera.key6Pressed = 1;
						Camera.key6Held = 1;
						break;
					case KEY_NUM7:
						Camera.key7Pressed = 1;
						break;
					case KEY_NUM8:
						Camera.key8Pressed = 1;
						Camera.key8Held = 1;
						break;
					case KEY_NUM9:
						Camera.key9Pressed = 1;
				}
			}
		}

		super.keyPressed( keyCode );
	}

	protected final void keyReleased( int keyCode )
	{
		// Releasing a key clears only held flags, and anyKeyPressed drops to 0 whichever key is
		// released.
		Camera.anyKeyPressed = 0;
		switch ( getGameAction( keyCode ) )
		{
			case UP:
				Camera.upHeld = 0;
				break;
			case LEFT:
				Camera.leftHeld = 0;
				break;
			case RIGHT:
				Camera.rightHeld = 0;
				break;
			case DOWN:
				Camera.downHeld = 0;
				break;
			case FIRE:
				Camera.fireHeld = 0;
		}

		if ( keyCode > 0 )
		{
			switch ( keyCode )
			{
				case KEY_NUM2:
					Camera.key2Held = 0;
					break;
				case KEY_NUM4:
					Camera.key4Held = 0;
					break;
				case KEY_NUM6:
					Camera.key6Held = 0;
					break;
				case KEY_NUM8:
					Camera.key8Held = 0;
			}
		}

		super.keyReleased( keyCode );
	}

	public final boolean hasNoView()
	{
		return getCurrentView() == null;
	}

	protected final void showNotify()
	{
		// Key state is cleared so keys pressed while hidden do not act on return.
		Camera.resetKeys();
		Camera.clearKeyPresses();
	}

	protected final void hideNotify()
	{
		soundManager.stop();
		// Hiding the canvas stops sound and switches to the pause screen unless view 7 is active.
		if ( Camera.currentViewId != 7 && paintState != 1 )
		{
			paintState = 1;
		}
	}

	/**
	 * The price is read at the current level before the cap is checked, so upgradeCosts[type]
	 * needs an entry at index 5. Too little score shows dialog 1; at level 5 with enough score the
	 * method returns false without a dialog. Example: a score of 300 and a cost of 200 leave 100
	 * and raise the level to 1.
	 */
	public final boolean tryBuyUpgrade( int upgradeType )
	{
		boolean bought = false;
		switch ( upgradeType )
		{
			case 0:
				if ( GameConfig.score >= GameConfig.upgradeCosts[ 0 ][ upgradeLevel0 ] )
				{
					if ( upgradeLevel0 < 5 )
					{
						bought = true;
						GameConfig.score -= GameConfig.upgradeCosts[ 0 ][ upgradeLevel0 ];
						++upgradeLevel0;
					}
				}
				else
				{
					setScreen( 1 );
				}
				break;
			case 1:
				if ( GameConfig.score >= GameConfig.upgradeCosts[ 1 ][ upgradeLevel1 ] )
				{
					if ( upgradeLevel1 < 5 )
					{
						bought = true;
						GameConfig.score -= GameConfig.upgradeCosts[ 1 ][ upgradeLevel1 ];
						++upgradeLevel1;
					}
				}
				else
				{
					setScreen( 1 );
				}
				break;
			case 2:
				if ( GameConfig.score >= GameConfig.upgradeCosts[ 2 ][ upgradeLevel2 ] )
				{
					if ( upgradeLevel2 < 5 )
					{
						bought = true;
						GameConfig.score -= GameConfig.upgradeCosts[ 2 ][ upgradeLevel2 ];
						++upgradeLevel2;
					}
				}
				else
				{
					setScreen( 1 );
				}
				break;
			case 3:
				if ( GameConfig.score >= GameConfig.upgradeCosts[ 3 ][ upgradeLevel3 ] )
				{
					if ( upgradeLevel3 < 5 )
					{
						bought = true;
						GameConfig.score -= GameConfig.upgradeCosts[ 3 ][ upgradeLevel3 ];
						++upgradeLevel3;
					}
				}
				else
				{
					setScreen( 1 );
				}
				break;
			case 4:
				if ( GameConfig.score >= GameConfig.upgradeCosts[ 4 ][ upgradeLevel4 ] )
				{
					if ( upgradeLevel4 < 5 )
					{
						bought = true;
						GameConfig.score -= GameConfig.upgradeCosts[ 4 ][ upgradeLevel4 ];
						++upgradeLevel4;
					}
				}
				else
				{
					setScreen( 1 );
				}
				break;
			case 5:
				if ( GameConfig.score >= GameConfig.upgradeCosts[ 5 ][ upgradeLevel5 ] )
				{
					if ( upgradeLevel5 < 5 )
					{
						bought = true;
						GameConfig.score -= GameConfig.upgradeCosts[ 5 ][ upgradeLevel5 ];
						++upgradeLevel5;
					}
				}
				else
				{
					setScreen( 1 );
				}
		}

		return bought;
	}

	public final int getUpgradeLevel( int upgradeType )
	{
		switch ( upgradeType )
		{
			case 0:
				return upgradeLevel0;
			case 1:
				return upgradeLevel1;
			case 2:
				return upgradeLevel2;
			case 3:
				return upgradeLevel3;
			case 4:
				return upgradeLevel4;
			case 5:
				return upgradeLevel5;
			default:
				return 0;
		}
	}

	/**
	 * Linear bonus per level; at the cap of 5 the values are 75, 25, 50, 750, 10 and 10 for types
	 * 0 to 5.
	 */
	public final int getUpgradeValue( int upgradeType )
	{
		switch ( upgradeType )
		{
			case 0:
				return upgradeLevel0 * 15;
			case 1:
				return upgradeLevel1 * 5;
			case 2:
				return upgradeLevel2 * 10;
			case 3:
				return upgradeLevel3 * 150;
			case 4:
				return upgradeLevel4 * 2;
			case 5:
				return upgradeLevel5 * 2;
			default:
				return 0;
		}
	}

	/**
	 * Record layout: six upgrade levels, score, kills, then one int per Camera.itemCounts entry.
	 * loadGameInfo reads the same order, so both must change together.
	 */
	public final void saveGameInfo()
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream( byteStream );

		try
		{
			dataStream.writeInt( upgradeLevel0 );
			dataStream.writeInt( upgradeLevel1 );
			dataStream.writeInt( upgradeLevel2 );
			dataStream.writeInt( upgradeLevel3 );
			dataStream.writeInt( upgradeLevel4 );
			dataStream.writeInt( upgradeLevel5 );
			dataStream.writeInt( GameConfig.score );
			dataStream.writeInt( GameConfig.kills );

			// The number of items follows the array's current length; resetSaveData makes it 4.
			for ( int index = 0; index < Camera.itemCounts.length; ++index )
			{
				dataStream.writeInt( Camera.itemCounts[ index ] );
			}

			byte[] data = byteStream.toByteArray();
			GameUtil.writeRecord( gameInfoKey, data );
			dataStream.close();
			byteStream.close();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}

	}

	/**
	 * Writes the current level and then the game-over flag. loadGameState reads only the level,
	 * and readSavedFlag skips the level to get the flag.
	 */
	public final void saveGameState()
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream( byteStream );

		try
		{
			dataStream.writeInt( GameConfig.currentLevel );
			dataStream.writeBoolean( GameConfig.gameOver );
			byte[] data = byteStream.toByteArray();
			GameUtil.writeRecord( gameStateKey, data );
			dataStream.close();
			byteStream.close();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}

	}

	public final void loadGameState()
	{
		byte[] data = GameUtil.readRecord( gameStateKey, 0 );
		if ( data != null )
		{
			ByteArrayInputStream byteStream = new ByteArrayInputStream( data );
			DataInputStream dataStream = new DataInputStream( byteStream );

			try
			{
				GameConfig.currentLevel = dataStream.readInt();
				dataStream.close();
				byteStream.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}

		}
	}

	public final boolean readSavedFlag()
	{
		// A missing record or a read error returns false.
		byte[] data = GameUtil.readRecord( gameStateKey, 0 );
		boolean flag = false;
		if ( data != null )
		{
			ByteArrayInputStream byteStream = new ByteArrayInputStream( data );
			DataInputStream dataStream = new DataInputStream( byteStream );

			try
			{
				dataStream.readInt();
				flag = dataStream.readBoolean();
				dataStream.close();
				byteStream.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}

		return flag;
	}

	/**
	 * True only when the gameInfo store opens and holds at least one record; the store is closed
	 * in finally either way.
	 */
	public final boolean hasSavedGame()
	{
		RecordStore store;
		if ( ( store = GameUtil.openStore( gameInfoKey ) ) == null )
		{
			return false;
		}
		else
		{
			boolean hasRecords = false;

			try
			{
				hasRecords = store.getNumRecords() != 0;
			}
			catch ( RecordStoreNotOpenException e )
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					store.closeRecordStore();
				}
				catch ( RecordStoreNotOpenException e )
				{
					e.printStackTrace();
				}
				catch ( RecordStoreException e )
				{
					e.printStackTrace();
				}

			}

			return hasRecords;
		}
	}

	public final void loadGameInfo( String key )
	{
		byte[] data = GameUtil.readRecord( key, 0 );
		// With no record, every value stays unchanged.
		if ( data != null )
		{
			ByteArrayInputStream byteStream = new ByteArrayInputStream( data );
			DataInputStream dataStream = new DataInputStream( byteStream );

			try
			{
				// A short record raises an EOFException partway through, so fields read before it
				// keep their new values and the rest keep their old ones.
				upgradeLevel0 = dataStream.readInt();
				upgradeLevel1 = dataStream.readInt();
				upgradeLevel2 = dataStream.readInt();
				upgradeLevel3 = dataStream.readInt();
				upgradeLevel4 = dataStream.readInt();
				upgradeLevel5 = dataStream.readInt();
				GameConfig.score = dataStream.readInt();
				GameConfig.kills = dataStream.readInt();

				for ( int index = 0; index < Camera.itemCounts.length; ++index )
				{
					Camera.itemCounts[ index ] = dataStream.readInt();
				}

				dataStream.close();
				byteStream.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Deletes the upgrade and unlock stores but not the gameState record, and clears the values in
	 * memory. It then writes an all-locked unlock record straight away.
	 */
	public final void resetSaveData()
	{
		GameUtil.deleteStore( gameInfoKey );
		GameUtil.deleteStore( openStateKey );
		unlockFlags = new boolean[] {
				false, false, false, false, false, false, false
		};
		upgradeLevel0 = upgradeLevel1 = upgradeLevel2 = upgradeLevel3 = upgradeLevel4 = upgradeLevel5 = 0;
		GameConfig.score = GameConfig.kills = 0;
		Camera.itemCounts = new int[ 4 ];
		saveOpenState();
	}

	public final void saveOpenState()
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream( byteStream );

		try
		{
			// Writes one boolean per unlockFlags entry, seven as allocated in this class.
			for ( int index = 0; index < unlockFlags.length; ++index )
			{
				dataStream.writeBoolean( unlockFlags[ index ] );
			}

			byte[] data = byteStream.toByteArray();
			GameUtil.writeRecord( openStateKey, data );
			dataStream.close();
			byteStream.close();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}

	}

	public final void loadOpenState()
	{
		byte[] data = GameUtil.readRecord( openStateKey, 0 );
		if ( data != null )
		{
			ByteArrayInputStream byteStream = new ByteArrayInputStream( data );
			DataInputStream dataStream = new DataInputStream( byteStream );

			try
			{
				// Reads as many booleans as unlockFlags holds; a shorter record stops partway,
				// with the earlier flags updated.
				for ( int index = 0; index < unlockFlags.length; ++index )
				{
					unlockFlags[ index ] = dataStream.readBoolean();
				}

				dataStream.close();
				byteStream.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}

		}
	}

	public final void updateLogic()
	{
		// Logic half of the frame. Transitions and state 3 do nothing, any key leaves the pause,
		// dialog mode runs updateScreen and normal mode updates the view.
		switch ( paintState )
		{
			case 0:
			case 3:
				break;
			case 1:
				if ( Camera.anyKeyPressed == 1 )
				{
					paintState = 4;
					releaseResources();
				}
				break;
			case 2:
				updateScreen();
				break;
			case 4:
				if ( !hasNoView() )
				{
					getCurrentView().update();
					Camera.clearKeyPresses();
				}
		}

	}

	/**
	 * Each pass locks the canvas for logic, then repaint plus serviceRepaints makes paint finish
	 * before the timing ends. A frame that takes 12 ms sleeps 38 ms to hold about 50 ms, and
	 * slower frames do not sleep.
	 */
	public final void run()
	{
		while ( true )
		{
			long startTime = System.currentTimeMillis();
			++frameCount;
			synchronized ( this )
			{
				updateLogic();
				Camera.clearKeyPresses();
			}
			repaint();
			serviceRepaints();
			long elapsed = System.currentTimeMillis() - startTime;
			// Every 20 frames, about once per second at full speed, a garbage collection is
			// requested.
			if ( frameCount % 20 == 0 )
			{
				System.gc();
			}

			if ( elapsed < 50L )
			{
				sleepMillis( 50L - elapsed );
			}
		}
	}

	/**
	 * An interrupted sleep prints the trace and returns early.
	 */
	public final void sleepMillis( long millis )
	{
		try
		{
			Thread.sleep( millis );
		}
		catch ( InterruptedException e )
		{
			e.printStackTrace();
		}

	}

}
