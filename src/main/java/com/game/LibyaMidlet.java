package com.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 程序入口
 *
 */
public class LibyaMidlet extends MIDlet {
    GameCanvas gameCanvas;
    public Display display;

    protected final void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        gameCanvas = null;

        this.notifyDestroyed();
    }

    @Override
    protected final void pauseApp() {
        if (gameCanvas != null) {
            gameCanvas.hideNotify();

        }
    }

    @Override
    protected final void startApp() throws MIDletStateChangeException {

        if (gameCanvas == null) {
            gameCanvas = new GameCanvas();
            gameCanvas.changeScreenWithFade(8, 0);
            gameCanvas.midlet = this;
            display = Display.getDisplay(this);
            display.setCurrent(gameCanvas);

            gameCanvas.startGameLoop();
        } else {
            gameCanvas.showNotify();

        }

    }

}
