package com.game;

import static com.game.MidletHarness.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import phone.SmsService;

/** The menus and the campaign, driven through the started MIDlet. */
public class MenuTest {
    static final String CAM = "com.view.Camera", CFG = "com.game.GameConfig";

    @Before public void up() { clearRms(); start("--impl", "phone.SmsService"); }
    @After public void down() { try { assertHealthy(); } finally { stop(); } }

    /**
     * Every wait gives up after 15 seconds and fails with the given description.
     */
    static void await(String what, java.util.function.BooleanSupplier cond) { assertTrue(what, waitUntil(cond, 15000)); }
    static int state() { return getInt(CAM, "screenState"); }
    static int view() { return getInt(CAM, "currentViewId"); }
    /**
     * paintState 4 means the screen is up and taking keys. 2 means a dialog is showing, and 1
     * means paused.
     */
    static boolean ready() { return (Integer) field(canvas(), "paintState") == 4; }
    static boolean at(int view, int state) { return view() == view && state() == state && ready(); }
    /**
     * currentScreen holds the dialog id only while paintState is 2, so -1 is returned otherwise.
     */
    static int dialog() { return (Integer) field(canvas(), "paintState") == 2 ? (Integer) field(canvas(), "currentScreen") : -1; }
    static int intOf(Object obj, String name) { return ((Number) field(obj, name)).intValue(); }
    static Object select() { return call(canvas(), "getView", 5); }
    static Object sound() { return field(field(midlet(), "gameCanvas"), "soundManager"); }
    /** The track playing now, or -1 when no player is started. */
    static int music() {
        Object p = field(sound(), "player");
        // 400 is the MMAPI Player.STARTED state. A realized but stopped player counts as no music.
        return p != null && (Integer) call(p, "getState") == 400 ? intOf(sound(), "currentIndex") : -1;
    }
    /**
     * The short sleep lets the last key's repaint reach the screen before the capture.
     */
    static void shot(String name) throws IOException { sleep(150); ImageIO.write(screenshot(), "png", new File("/tmp/menus-" + name + ".png")); }

    /** A save in the game's own format: gameInfo = 6 upgrade levels, honour, kills, 4 item counts; openState = cleared stages. */
    static void seed(int[] info, boolean... cleared) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (int i = 0; i < 12; i++) d.writeInt(i < info.length ? info[i] : 0);
        call(cls("com.game.GameUtil"), "writeRecord", "gameInfo", b.toByteArray());
        b.reset();
        // The same stream is reused. The reset above keeps the gameInfo ints out of openState.
        for (int i = 0; i < 7; i++) d.writeBoolean(i < cleared.length && cleared[i]);
        call(cls("com.game.GameUtil"), "writeRecord", "openState", b.toByteArray());
    }
    /**
     * Looks only at the object's own class, not its superclasses.
     */
    static void setField(Object obj, String name, Object value) throws Exception {
        java.lang.reflect.Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(obj, value);
    }
    static DataInputStream stored(String store) { return new DataInputStream(new ByteArrayInputStream(record(store, 1))); }

    /** From the start to the menu: logos, music prompt (right soft key: off), "press any key", the menu. */
    static void toMenu() { toMenu(SOFT_RIGHT); }
    static void toMenu(int musicKey) {
        await("music prompt", () -> view() == 8 && (Integer) field(call(canvas(), "getView", 8), "state") == 2 && ready());
        press(musicKey);
        await("title", () -> at(0, 2));
        for (int i = 0; i < 5 && state() == 2; i++) press('1'); // a key released while the first music loads is lost
        await("menu", () -> state() == 3);
    }
    /** Menu entry 2 with a save: the stage select. */
    static void toSelect() { press(DOWN, FIRE); awaitSelect(); }
    /** The stage select, its music loaded (a key pressed while a track loads may be lost). */
    static void awaitSelect() { await("select", () -> at(5, 17) && (music() == 1 || !(Boolean) field(sound(), "soundEnabled"))); }
    /** From the stage select: start the selected stage, read its talk, into the battle. */
    static void toBattle() {
        press(FIRE);
        await("dialog 15", () -> dialog() == 15);
        press(FIRE);
        await("talk", () -> at(5, 18));
        for (int i = 0; i < 10 && view() == 5; i++) press(FIRE);
        await("battle", () -> at(1, 4));
    }

    @Test public void startReachesMenuAndDownMovesSelection() throws Exception {
        toMenu();
        Object menu = call(canvas(), "getView", 0);
        assertEquals(0, field(menu, "selectedIndex"));
        press(DOWN);
        await("selection moved", () -> (Integer) field(menu, "selectedIndex") == 1);
        assertFalse((Boolean) field(sound(), "soundEnabled"));
        assertEquals(-1, music());
        press(DOWN, DOWN, DOWN); // the 5th entry scrolls the window of 4
        await("scrolled", () -> intOf(menu, "selectedIndex") == 4 && intOf(menu, "scrollOffset") == 1);
        // 6 with offset 3 is the last entry at the bottom of the four-entry window.
        press(DOWN, DOWN, DOWN);
        assertEquals(6, intOf(menu, "selectedIndex"));
        assertEquals(3, intOf(menu, "scrollOffset"));
        // Going up, the window scrolls only when the selection leaves it: 2 with offset 2.
        press(UP, UP, UP, UP);
        assertEquals(2, intOf(menu, "selectedIndex"));
        assertEquals(2, intOf(menu, "scrollOffset"));
    }

    @Test public void newGameAsksBeforeErasingSaveThenStoryAndTutorialQuestion() throws Exception {
        seed(new int[] { 3, 0, 0, 0, 0, 0, 500, 7 }, true, true);
        toMenu();
        setField(canvas(), "upgradeLevel0", 3); // as loaded by a game played before in this run
        set(CFG, "score", 500);
        press(FIRE);
        await("dialog 0", () -> dialog() == 0);
        shot("dialog0");
        press(SOFT_RIGHT); // no: stays
        await("menu", () -> at(0, 3));
        // Answering no leaves the stored first upgrade level at 3.
        assertEquals(3, stored("gameInfo").readInt());
        press(FIRE);
        await("dialog 0", () -> dialog() == 0);
        press(FIRE); // yes: erased, new save
        await("loading", () -> at(5, 0));
        shot("loading");
        DataInputStream info = stored("gameInfo");
        // Yes rewrites all 12 ints as 0 and stage 1 as not cleared.
        for (int i = 0; i < 12; i++) assertEquals(0, info.readInt());
        assertFalse(stored("openState").readBoolean());
        await("story", () -> at(5, 16));
        // The in-memory upgrade and honour values are reset too, not only the store.
        assertEquals(0, intOf(canvas(), "upgradeLevel0"));
        assertEquals(0, getInt(CFG, "score"));
        await("story scrolls", () -> intOf(select(), "scrollY") > 3);
        shot("story");
        press(SOFT_RIGHT); // skips
        await("dialog 18", () -> dialog() == 18);
        shot("dialog18");
        press(SOFT_RIGHT); // no: stage select
        await("select", () -> at(5, 17));

        // A second fresh start inside the same test, this time with no save at all.
        clearRms();
        start("--impl", "phone.SmsService");
        toMenu();
        press(FIRE); // no save: no question
        await("story", () -> at(5, 16));
        assertNotNull(record("gameInfo", 1));
        press(SOFT_RIGHT);
        await("dialog 18", () -> dialog() == 18);
        press(FIRE); // yes: the tutorial
        await("tutorial", () -> view() == 6 && ready());
        // Level index 6 is the tutorial.
        assertEquals(6, getInt(CAM, "levelIndex"));
    }

    @Test public void continueOnlyWithSaveOpensStageSelectAtOnce() throws Exception {
        toMenu();
        press(DOWN, FIRE); // no save: nothing
        sleep(300);
        assertTrue(at(0, 3));
        // A save of all zeros is enough to enable Continue.
        seed(new int[0]);
        press(FIRE);
        await("select without story", () -> at(5, 17));
        assertEquals(1, getInt("com.view.StageSelectView", "gameMode"));
    }

    @Test public void stageSelectOffersClearedStagesThenTalkAndBattle() throws Exception {
        seed(new int[0], true, true); // stages 1, 2 cleared: 1..3 open
        toMenu();
        toSelect();
        Object sel = select();
        // The selection starts on the first stage not cleared.
        assertEquals(2, intOf(sel, "selectedSlot"));
        shot("select");
        // Rows 195 to 279 hold the stage name and description, compared by hash.
        int third = pixels(195, 85).hashCode();
        press(DOWN); // wraps past the locked 4th
        assertEquals(0, intOf(sel, "selectedSlot"));
        sleep(100);
        assertNotEquals("name and description redrawn", third, pixels(195, 85).hashCode());
        // UP from slot 0 wraps to the last open slot.
        press(UP);
        assertEquals(2, intOf(sel, "selectedSlot"));
        press(UP, UP);
        assertEquals(0, intOf(sel, "selectedSlot"));
        press(UP, FIRE);
        await("dialog 15", () -> dialog() == 15);
        press(SOFT_RIGHT); // no
        await("select", () -> at(5, 17));
        press(FIRE);
        await("dialog 15", () -> dialog() == 15);
        press(FIRE);
        await("talk", () -> at(5, 18));
        Object text = field(canvas(), "textRenderer");
        String[] pages = (String[]) field(text, "lines");
        assertTrue(pages[0], pages[0].startsWith("Caragis"));
        assertEquals(3, pages.length);
        await("portrait", () -> intOf(sel, "nameIndex") == 3);
        shot("talk");
        press(FIRE);
        await("2nd page", () -> intOf(text, "lineIndex") == 1 && intOf(sel, "nameIndex") == 1); // Tasna
        press(FIRE, FIRE);
        await("battle", () -> at(1, 4));
        assertEquals(2, getInt(CAM, "levelIndex"));
        assertEquals(500, getInt(CFG, "gold")); // level 3's gold
    }

    @Test public void techUpgradesSpendHonourAndReachBattle() throws Exception {
        seed(new int[] { 5, 0, 0, 0, 0, 1, 120 }); // attack maxed, lives 1/5, honour 120
        toMenu();
        toSelect();
        press(SOFT_LEFT);
        await("upgrades", () -> at(5, 19));
        press(FIRE); // level 5: not for sale
        sleep(100);
        assertEquals(120, getInt(CFG, "score"));
        // Entry 3 raises the start gold for 100 honour: 120 - 100 = 20.
        press(RIGHT, RIGHT, RIGHT, FIRE); // start gold: 100
        await("bought", () -> intOf(canvas(), "upgradeLevel3") == 1);
        assertEquals(20, getInt(CFG, "score"));
        DataInputStream info = stored("gameInfo");
        // Skips upgrade ints 0 to 2 to read index 3, then ints 4 and 5 to reach the honour at
        // index 6.
        info.skipBytes(12);
        assertEquals(1, info.readInt());
        info.skipBytes(8);
        assertEquals(20, info.readInt());
        shot("upgrades");
        // The next level costs 200, more than the 20 honour left, so dialog 1 refuses it.
        press(FIRE); // 200 > 20
        await("dialog 1", () -> dialog() == 1);
        assertEquals(1, intOf(canvas(), "upgradeLevel3"));
        press(FIRE);
        synchronized (canvas()) { call(canvas(), "setScreenWithAmount", 19, 300); } // the honour reward notice
        await("dialog 19", () -> dialog() == 19);
        press(FIRE);
        await("closed", () -> at(5, 19));
        press(SOFT_RIGHT);
        await("select", () -> at(5, 17));
        toBattle();
        // Stage 1 starts with 300 gold, plus 150 from start-gold level 1. Lives are 10, plus 2
        // from lives level 1.
        assertEquals(300 + 150, getInt(CFG, "gold"));
        assertEquals(10 + 2, intOf(call(canvas(), "getView", 1), "lives"));
    }

    /** Rows y..y+h of the screen as RGB. */
    static java.util.List<Integer> pixels(int y, int h) {
        sleep(60);
        // With a scan size of 240 the array holds h rows of 240 pixels. Alpha is masked off.
        return Arrays.asList(Arrays.stream(screenshot().getRGB(0, y, 240, h, null, 0, 240)).map(c -> c & 0xffffff).boxed().toArray(Integer[]::new));
    }

    @Test public void settingsSetVolumeAndHpBarsAndReturnWhereTheyCameFrom() throws Exception {
        seed(new int[0]);
        toMenu(SOFT_LEFT);
        press(DOWN, DOWN, FIRE);
        await("settings", () -> at(3, 29));
        assertEquals(50, intOf(sound(), "volume"));
        press(LEFT);
        // Volume 0 stops the player, and STAR sets 10 without creating one.
        assertEquals(0, intOf(sound(), "volume"));
        await("music stopped", () -> music() == -1);
        press(STAR); // 10, with no player to set
        assertEquals(10, intOf(sound(), "volume"));
        press(RIGHT);
        await("music again", () -> music() == 0);
        press(RIGHT);
        assertEquals(100, intOf(sound(), "volume"));
        press(RIGHT); // stays at 100
        assertEquals(100, intOf(sound(), "volume"));
        // The HP bar ends up off again before leaving, which the battle below relies on.
        press(DOWN, RIGHT);
        assertEquals(false, get(CAM, "showHpBar"));
        press(LEFT);
        assertEquals(true, get(CAM, "showHpBar"));
        press(RIGHT, SOFT_RIGHT);
        await("menu", () -> at(0, 3));

        // UP from settings (entry 2) reaches Continue.
        press(UP, FIRE);
        awaitSelect();
        toBattle();
        press(SOFT_LEFT, DOWN, FIRE); // system menu: settings
        await("settings", () -> at(3, 29));
        press(SOFT_RIGHT);
        await("system menu", () -> at(1, 5));
        press(SOFT_RIGHT);
        await("battle", () -> at(1, 4));
        Object scene = call(canvas(), "getView", 1);
        for (int i = 0; i < 40 && (Integer) call(field(scene, "enemies"), "size") == 0; i++) {
            // getField finds only public fields, so this needs waveTimer to be public.
            scene.getClass().getField("waveTimer").setInt(scene, 1);
            sleep(100);
            if (state() == 27) press(FIRE); // new enemy info
        }
        await("enemy walks", () -> at(1, 4) && (Integer) call(field(scene, "enemies"), "size") > 0);
        sleep(200);
        // With the setting off, the bar's frame colour appears nowhere on screen.
        assertFalse(pixels(0, 320).contains(0xffe400)); // the bar's frame colour
        set(CAM, "showHpBar", true);
        await("hp bar drawn", () -> pixels(0, 320).contains(0xffe400));
    }

    @Test public void helpScrollsAndAboutShowsCredits() throws Exception {
        toMenu();
        press(DOWN, DOWN, DOWN, FIRE);
        await("help", () -> at(3, 28));
        Object text = field(canvas(), "textRenderer");
        assertEquals(1, intOf(text, "mode"));
        assertEquals(0, intOf(text, "lineIndex"));
        await("arrow down only", () -> arrows() == 1);
        shot("help");
        press(DOWN);
        assertEquals(1, intOf(text, "lineIndex"));
        await("arrows both ways", () -> arrows() == 3);
        for (int i = 0; i < 6; i++) press(DOWN);
        int last = intOf(text, "lineIndex");
        assertTrue(last > 1);
        await("arrow up only", () -> arrows() == 2);
        press(UP);
        assertEquals(last - 1, intOf(text, "lineIndex"));
        press(SOFT_RIGHT);
        await("menu", () -> at(0, 3));
        press(DOWN, FIRE);
        await("about", () -> at(3, 11));
        String[] lines = (String[]) field(call(canvas(), "getView", 3), "lines");
        assertTrue(String.join("|", lines).contains("translator - localteam"));
        shot("about");
        press(SOFT_RIGHT);
        await("menu", () -> at(0, 3));
    }
    /** Workaround: the blank placeholder of a full-screen background is transparent, so nothing would clear the frame. */
    /** Which scroll arrows the help shows (blinking): 1 down, 2 up, 3 both. */
    static int arrows() {
        int seen = 0;
        // Twelve samples over about 600 ms catch both phases of the blinking arrows.
        for (int i = 0; i < 12; i++) {
            BufferedImage s = screenshot();
            // Bit 0 of each arrow pixel: (104, 300) is the up arrow (value 2) and (134, 300) the
            // down arrow (value 1).
            seen |= ((s.getRGB(104, 300) & 1) << 1) | (s.getRGB(134, 300) & 1);
            sleep(50);
        }
        return seen;
    }

    @Test public void moreGamesAsksHostAndExitEndsMidlet() throws Exception {
        java.util.List<String> asked = new java.util.Vector<String>();
        // The emulator reports platformRequest through its message listeners, which the test
        // collects.
        org.microemu.app.ui.Message.addListener((level, title, text, t) -> asked.add(text));
        toMenu();
        press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        await("platformRequest", () -> asked.stream().anyMatch(s -> s.endsWith("http://wap.game.example")));
        assertTrue(at(0, 3));
        // DOWN from the entry above reaches exit, which asks with dialog 3.
        press(DOWN, FIRE);
        await("dialog 3", () -> dialog() == 3);
        press(SOFT_RIGHT);
        await("menu", () -> at(0, 3));
        press(FIRE);
        await("dialog 3", () -> dialog() == 3);
        press(FIRE);
        await("exited", MidletHarness::exited);
    }

    @Test public void hidingPausesUntilAKeyButNotWhileSendingSms() throws Exception {
        seed(new int[0]);
        toMenu(SOFT_LEFT);
        toSelect();
        toBattle();
        Object game = canvas();
        hide();
        // Hiding pauses at once (paintState 1) and stops the music. Showing again stays paused
        // until a key is pressed.
        assertEquals(1, field(game, "paintState"));
        assertEquals(-1, music());
        sleep(200);
        show();
        shot("pause");
        assertEquals(1, field(game, "paintState"));
        press('5');
        await("resumed", () -> at(1, 4) && music() == 2);
        press(SOFT_RIGHT);
        await("shop", () -> at(2, 6));
        press(FIRE);
        await("dialog 5", () -> dialog() == 5);
        // Holding this monitor blocks the stub's send, so the sending screen (view 7, state 1)
        // stays up while hidden.
        synchronized (SmsService.sent) { // holds the SMS inside the phone's send
            press(FIRE);
            await("sending", () -> at(7, 1));
            hide();
            // While an SMS is being sent, hiding does not pause, and paintState stays 4.
            assertEquals(4, field(game, "paintState"));
            show();
        }
        // Once the monitor is released the send completes and the screen moves to state 3.
        await("failed", () -> at(7, 3));
    }

    @Test public void progressSurvivesRestart() throws Exception {
        seed(new int[] { 3, 0, 0, 0, 0, 0, 100, 42, 1, 2, 3, 4 }, true, true, true);
        // gameState is int multiplier 2 followed by true for the full game.
        call(cls("com.game.GameUtil"), "writeRecord", "gameState", new byte[] { 0, 0, 0, 2, 1 });
        start("--impl", "phone.SmsService"); // written by the run before
        toMenu();
        toSelect();
        assertEquals(3, intOf(select(), "selectedSlot")); // the 4th stage: first not cleared
        assertEquals(3, intOf(canvas(), "upgradeLevel0"));
        assertEquals(42, getInt(CFG, "kills"));
        assertArrayEquals(new int[] { 1, 2, 3, 4 }, (int[]) get(CAM, "itemCounts"));
        // Four UPs wrap once through the four open slots and land back on slot 3.
        press(UP, UP, UP, UP); // 3 cleared stages + the next are open
        assertEquals(3, intOf(select(), "selectedSlot"));
        toBattle();
        assertEquals(100, getInt(CFG, "score"));
        assertEquals(2, getInt(CFG, "currentLevel"));
    }

    @Test public void musicFollowsTheScreensAtTheChosenVolume() throws Exception {
        seed(new int[0]);
        toMenu(SOFT_LEFT);
        assertTrue((Boolean) field(sound(), "soundEnabled"));
        await("start.mid", () -> music() == 0);
        assertEquals(50, intOf(sound(), "volume"));
        toSelect();
        // Track indices: 0 start.mid, 1 plot.mid, 2 back.mid.
        assertEquals(1, music()); // plot.mid
        press(SOFT_LEFT);
        await("start.mid in the upgrades", () -> at(5, 19) && music() == 0);
        press(SOFT_RIGHT);
        await("plot.mid", () -> at(5, 17) && music() == 1);
        // One press starts the stage, the second confirms dialog 15.
        press(FIRE, FIRE);
        await("plot.mid in the talk", () -> at(5, 18) && music() == 1);
        for (int i = 0; i < 10 && view() == 5; i++) press(FIRE);
        await("back.mid", () -> at(1, 4) && music() == 2);
    }
}
