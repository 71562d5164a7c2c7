package com.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 程序入口
 *
 */
public class LibyaMidlet extends MIDlet {
    GameCanvas m_dangerBikeDiver;
    public Display display;

    protected final void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        m_dangerBikeDiver = null;

        this.notifyDestroyed();
    }

    @Override
    protected final void pauseApp() {
        if (m_dangerBikeDiver != null) {
            m_dangerBikeDiver.hideNotify();

        }
    }

    @Override
    protected final void startApp() throws MIDletStateChangeException {

        if (m_dangerBikeDiver == null) {
            m_dangerBikeDiver = new GameCanvas();
            m_dangerBikeDiver.changeScreenWithFade(8, 0);
            m_dangerBikeDiver.midlet = this;
            display = Display.getDisplay(this);
            display.setCurrent(m_dangerBikeDiver);

            m_dangerBikeDiver.startGameLoop();
        } else {
            m_dangerBikeDiver.showNotify();

        }

    }

}
