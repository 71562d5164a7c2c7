package com.game;

import static com.game.MidletHarness.*;
import static com.game.MenuTest.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.*;

/** The tutorial (TutorialScreen, view 6) on its own board, level index 6. */
public class TutorialTest {
    @Before public void up() { clearRms(); start("--impl", "phone.SmsService"); }
    @After public void down() { try { assertHealthy(); } finally { stop(); } }

    static Object tut() { return call(canvas(), "getView", 6); }
    static Object board() { return field(tut(), "board"); }
    static Object text() { return field(canvas(), "textRenderer"); }
    static int step() { return (Integer) field(tut(), "step"); }
    static int page() { return (Integer) field(text(), "lineIndex"); }
    static boolean typed() { return (Boolean) call(text(), "isFullyShown"); }
    /**
     * x * 1000 + y, e.g. 100080 is x 100, y 80; valid while y < 1000.
     */
    static int cursor() { return (Integer) field(board(), "cursorX") * 1000 + (Integer) field(board(), "cursorY"); }
    /**
     * Only pure red matches; alpha is masked off.
     */
    static boolean red(int x, int y) { BufferedImage s = screenshot(); return (s.getRGB(x, y) & 0xFFFFFF) == 0xFF0000; }
    /** Shows the current page at once (the typing is checked on the first one) and confirms it. */
    static void next() {
        // Sets the shown count past any page length, then waits 60 ms for a frame to apply it.
        if ((Boolean) field(tut(), "dialogVisible")) { BattleTest.put(text(), "shown", 9999); sleep(60); }
        press(FIRE);
    }

    @Test public void tutorialTeachesBuildingThenPlayGoesOnAndRestarts() {
        toMenu();
        press(FIRE); // new game
        await("story", () -> view() == 5 && state() == 16 && ready());
        press(SOFT_RIGHT);
        await("dialog 18", () -> MenuTest.dialog() == 18);
        press(FIRE);
        await("tutorial", () -> view() == 6 && state() == 30 && ready() && step() == 1);
        assertEquals(6, getInt("com.view.Camera", "levelIndex"));
        assertFalse("typed out", typed());
        press(FIRE);
        // A FIRE during typing does not advance the step.
        assertEquals(1, step());
        await("page typed", TutorialTest::typed);
        press(FIRE);
        assertEquals("page by page", 1, page());
        assertEquals(1, step());
        while (step() < 4) next();
        sleep(100);
        assertTrue("road end highlighted", red(230, 230));
        while (step() < 5) next();
        await("enemy count highlighted", () -> red(17, 222));
        while (step() < 6) next();
        await("wave time highlighted", () -> red(17, 248));
        while (step() < 14) next();
        assertEquals(100 * 1000 + 80, cursor());
        press(LEFT, DOWN, FIRE);
        assertEquals("only on the marked cell", 14, step());
        press(LEFT, FIRE);
        // One LEFT and one DOWN moved the cursor from (100, 80) to (75, 105); the second LEFT
        // gives (50, 105), so each step is 25.
        assertEquals(50 * 1000 + 105, cursor());
        await("built", () -> step() == 15);
        Object gun = call(field(board(), "towers"), "elementAt", 0);
        assertEquals(0, field(gun, "kind"));
        assertEquals(200, getInt("com.game.GameConfig", "gold"));
        while (state() == 30) next();
        await("play goes on", () -> state() == 4 && ready());
        int t = (Integer) field(board(), "waveTimer");
        await("wave timer runs", () -> (Integer) field(board(), "waveTimer") < t);
        press(SOFT_LEFT);
        await("system menu", () -> state() == 5 && ready());
        // The fourth item of the system menu is restart.
        press(DOWN, DOWN, DOWN, FIRE); // restart
        await("tutorial again", () -> state() == 30 && ready() && step() == 1);
        assertEquals(0, call(field(board(), "towers"), "size"));
        // Restart brings the gold back to 300; the gun had cost 300 - 200 = 100.
        assertEquals(300, getInt("com.game.GameConfig", "gold"));
    }
}
