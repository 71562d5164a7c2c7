package com.game;

import static com.game.MidletHarness.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The start and the main menu's jobs, driven through the started MIDlet. */
public class MenuTest {
    static final String CAM = "com.view.Camera";

    @Before public void up() { clearRms(); start("--impl", "phone.SmsService"); }
    @After public void down() { try { assertHealthy(); } finally { stop(); } }

    static void await(String what, java.util.function.BooleanSupplier cond) { assertTrue(what, waitUntil(cond, 15000)); }
    static int state() { return getInt(CAM, "screenState"); }
    static int view() { return getInt(CAM, "currentViewId"); }
    static boolean ready() { return (Integer) field(canvas(), "paintState") == 4; }

    /** From the start to the menu: logos, music prompt (right soft key: off), "press any key", the menu. */
    static void toMenu() {
        await("music prompt", () -> view() == 8 && (Integer) field(call(canvas(), "getView", 8), "state") == 2 && ready());
        press(SOFT_RIGHT);
        await("title", () -> view() == 0 && state() == 2 && ready());
        press('1');
        await("menu", () -> state() == 3);
    }

    @Test public void startReachesMenuAndDownMovesSelection() {
        toMenu();
        Object menu = call(canvas(), "getView", 0);
        assertEquals(0, field(menu, "selectedIndex"));
        press(DOWN);
        await("selection moved", () -> (Integer) field(menu, "selectedIndex") == 1);
        assertFalse((Boolean) field(field(canvas(), "soundManager"), "soundEnabled"));
    }
}
