package com.game;

import static com.game.MidletHarness.*;
import static com.game.MenuTest.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.microedition.rms.RecordStore;
import org.junit.*;

/** The battle (GameScene, view 1), entered from the start through Continue and the stage select. */
public class BattleTest {
    /**
     * Class names that the harness looks up by reflection for their static fields.
     */
    static final String CFG = "com.game.GameConfig", CAM = "com.view.Camera";
    /**
     * Index 8 is the first of the four item counts, after 6 upgrade levels, honour and kills, and
     * it feeds item key '1'.
     */
    static final int[] AIR = {0, 0, 0, 0, 0, 0, 0, 0, 99}; // 99 air supports

    /**
     * Every test starts from empty record stores and a freshly started MIDlet using the SMS stub.
     */
    @Before public void up() { clearRms(); start("--impl", "phone.SmsService"); }
    /**
     * stop() sits in finally so the MIDlet is stopped even when the health check fails.
     */
    @After public void down() { try { assertHealthy(); } finally { stop(); } }

    static Object gs() { return call(canvas(), "getView", 1); }
    static int gi(String f) { return ((Number) field(gs(), f)).intValue(); }
    static int size(String list) { return (Integer) call(field(gs(), list), "size"); }
    static Object[] all(String list) { return ((Vector<?>) field(gs(), list)).toArray(); }
    static int gold() { return getInt(CFG, "gold"); }
    static double[][] enemyStats() { return (double[][]) get(CFG, "enemyStats"); }
    /**
     * Walks up the superclasses because the field may be declared in a parent class; the first
     * match found wins.
     */
    static void put(Object o, String f, Object v) {
        try { for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
                  for (java.lang.reflect.Field x : k.getDeclaredFields()) if (x.getName().equals(f)) { x.setAccessible(true); x.set(o, v); return; }
        } catch (IllegalAccessException e) { throw new AssertionError(e); }
        throw new AssertionError("no field " + f);
    }
    /**
     * On freshly cleared stores the added record becomes record 1. The reset lets the next store
     * start from an empty buffer.
     */
    static void save(String store, ByteArrayOutputStream b) throws Exception {
        RecordStore r = RecordStore.openRecordStore(store, true);
        r.addRecord(b.toByteArray(), 0, b.size()); r.closeRecordStore(); b.reset();
    }
    /** Saved progress in the game's formats, then Continue into stage n: stages before n cleared, the full game
     *  bought, the money multiplier; info = 6 upgrade levels, honour, kills, 4 item counts. */
    static void toStage(int n, int multiplier, int... info) {
        ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
        try {
            // Seven stage flags: stage i counts as cleared when i < n - 1, so n = 6 clears the
            // first five.
            for (int i = 0; i < 7; i++) d.writeBoolean(i < n - 1);
            save("openState", b);
            // gameState holds the int multiplier, then the full-game flag.
            d.writeInt(multiplier); d.writeBoolean(true);
            save("gameState", b);
            // Always 12 ints: missing values are written as 0, and anything past 12 is ignored.
            for (int i = 0; i < 12; i++) d.writeInt(i < info.length ? info[i] : 0);
            save("gameInfo", b);
        } catch (Exception e) { throw new AssertionError(e); }
        toMenu();
        press(DOWN, FIRE); // Continue
        in(5, 17);
        enterSelected();
    }
    /** From the stage select: confirm (dialog 15), page through the talk, the level banner, the battle. */
    static void enterSelected() {
        press(FIRE);
        dialogUp(15);
        press(FIRE);
        in(5, 18);
        // At most 10 presses, so a talk that never ends fails in the await below instead of
        // looping forever.
        for (int i = 0; i < 10 && view() == 5; i++) press(FIRE);
        // The level banner (state 20) comes before the battle state 4.
        await("level banner", () -> view() == 1 && state() == 20);
        in(4);
    }
    static void in(int state) { in(1, state); }
    static void in(int view, int state) { await("view " + view + " state " + state, () -> view() == view && state() == state && ready()); }
    static void dialogUp(int id) { await("dialog " + id, () -> dialog() == id); }
    static boolean has(int rgb) {
        BufferedImage s = screenshot();
        // Scans the whole 240 x 320 screen. The mask drops alpha so only RGB is compared.
        for (int y = 0; y < 320; y++) for (int x = 0; x < 240; x++) if ((s.getRGB(x, y) & 0xFFFFFF) == rgb) return true;
        return false;
    }
    /** Waves come at once, one enemy a frame; popups are closed, air support (item '1') clears the map. */
    static void rushWaves() {
        Object g = gs();
        // Zero intervals spawn an enemy every frame, and a timer of 1 starts the next wave on the
        // next tick.
        put(g, "spawnIntervalBase", 0); put(g, "waveIntervalBase", 0); put(g, "waveTimer", 1);
        long end = System.currentTimeMillis() + 60000;
        // State 4 is the battle and 27 the new-enemy popup. Any other state, such as the win
        // banner, ends the loop.
        while (state() == 4 || state() == 27) {
            if (state() == 27 && ready()) press(FIRE);
            else if (size("enemies") > 0 && size("items") == 0) press('1');
            sleep(50);
            assertTrue("stage not over", System.currentTimeMillis() < end);
        }
    }

    @Test public void wavesCountDownWalkThePathsCostLivesAndPayTheBonus() {
        toStage(1, 1);
        int t = gi("waveTimer");
        await("wave timer counts down", () -> gi("waveTimer") < t);
        // Speed stat / 20 gives pixels per frame: 100 gives 5 here, 400 gives 20 in the defeat
        // test.
        enemyStats()[0][3] = 100; // 5 px a frame
        put(gs(), "waveTimer", 1);
        in(27);
        assertEquals(0, gi("infoIndex"));
        assertTrue((String) field(gs(), "infoText"), ((String) field(gs(), "infoText")).contains("70"));
        // Reaching 0 again after two LEFTs shows the index stops at 0 and does not wrap.
        press(RIGHT);
        assertEquals(1, gi("infoIndex"));
        assertTrue(((String) field(gs(), "infoText")).contains("150"));
        press(LEFT, LEFT);
        assertEquals(0, gi("infoIndex"));
        press(SOFT_RIGHT);
        in(4);
        await("first enemy", () -> size("enemies") > 0);
        Object m = all("enemies")[0], sprite = field(m, "sprite");
        assertSame(((Vector<?>) field(gs(), "pathList")).elementAt(0), field(m, "path"));
        assertEquals(1, size("enemies")); // one by one
        boolean right = false, down = false, bar = false;
        // Samples position and sprite row until the enemy has passed the last point of its path.
        while ((Integer) field(m, "pathIndex") < ((int[][]) field(m, "path")).length) {
            double x = (Double) field(m, "x"), y = (Double) field(m, "y");
            int s = (Integer) call(sprite, "getState");
            if (x > 10 && x < 280 && y == 62) right |= s == 3;
            if (x == 287 && y > 70 && y < 230) down |= s == 0;
            // 0xFFE400 is the HP bar's frame colour. Screenshots stop once the bar has been seen.
            if (!bar && x > 150 && x < 260) bar = has(0xFFE400);
            sleep(10);
        }
        assertTrue("walks right then down, each with its sprite row", right && down);
        assertTrue("HP bar drawn", bar);
        // Lives start at 10.
        await("the escaped enemy costs a life", () -> gi("lives") == 9);
        await("wave 1 waits", () -> gi("waveIndex") == 1 && gi("phase") == 0);
        int g = gold();
        put(gs(), "waveTimer", 1);
        await("wave 1 starts", () -> gi("phase") == 1);
        // The 200 bonus is paid when the next wave starts, not when the previous one ends.
        assertEquals("wave bonus", g + 200, gold());
    }

    @Test public void buildChoosesATowerAndPlacesItWhereFree() {
        toStage(1, 1);
        Object g = gs();
        // A huge timer keeps any wave out of the build checks.
        put(g, "waveTimer", 100000);
        press(FIRE);
        in(8);
        press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(7, gi("selectedIndex"));
        assertEquals(5, gi("scrollOffset"));
        press(LEFT, LEFT, LEFT, LEFT);
        assertEquals(3, gi("selectedIndex"));
        press(FIRE); // 700 > 300
        dialogUp(2);
        press(FIRE);
        in(8);
        // Entry 0, the machine gun, costs 100: 300 - 100 = 200 below.
        press(LEFT, LEFT, LEFT, FIRE);
        in(7);
        sleep(150);
        assertTrue("green range on a free cell", has(0x00FF00) && !has(0xFF0000));
        press(UP, FIRE); // onto the road
        sleep(150);
        assertTrue("red range on the road", has(0xFF0000));
        assertEquals(7, state());
        assertEquals(0, size("towers"));
        press(DOWN, FIRE);
        await("built", () -> state() == 4 && size("towers") == 1);
        int[][] cells = (int[][]) field(g, "collisionMap");
        // collisionMap is indexed [row][col], and 2 marks a tower cell. The cursor starts on row
        // 3, col 9.
        assertEquals(2, cells[3][9]);
        assertEquals(200, gold());
        set(CFG, "gold", 600);
        // The generator (entry 6) costs 500 and takes two cells: 600 - 500 = 100.
        press(LEFT, LEFT, FIRE); // two cells, cols 7 and 8
        in(8);
        press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE, FIRE);
        await("generator built", () -> state() == 4 && size("towers") == 2);
        assertEquals(100, gold());
        assertEquals(2, cells[3][7]);
        assertEquals(2, cells[3][8]);
        press(RIGHT, FIRE); // its right half opens its menu
        in(12);
        assertEquals(6, field(field(g, "selectedTower"), "kind"));
    }

    @Test public void everyTowerTypeFightsAndKillsPayGoldAndHonour() {
        toStage(1, 2, 1, 2); // upgrades: attack 1, speed 2
        Object g = gs();
        put(g, "waveTimer", 100000);
        double[][] es = enemyStats();
        // Column 2 is hit points. These three enemy kinds get 40 so every tower type can kill
        // them.
        es[0][2] = es[4][2] = es[11][2] = 40;
        int[][] spot = {{75, 30}, {25, 30}, {50, 30}, {0, 30}, {0, 80}, {25, 80}, {50, 80}, {100, 30}}; // by the entry
        // placeTower skips the build menu and charges no gold.
        for (int t = 0; t < 8; t++) call(g, "placeTower", t, spot[t][0], spot[t][1]);
        Object[] towers = all("towers");
        Object gun = towers[0], generator = towers[7];
        assertEquals(0, field(gun, "kind"));
        assertEquals(30.0, (Double) field(gun, "baseAttack"), 0); // 15 + upgrade 1 x 15
        assertEquals(0.9, (Double) field(gun, "baseArmor"), 1e-9); // interval 100% - upgrade 2 x 5%
        assertEquals(6, field(generator, "kind"));
        ((int[][]) field(g, "waveData"))[0] = new int[] {11, 4, 0, 0, 0, 0};
        set(CFG, "gold", 0);
        put(g, "waveTimer", 1);
        in(27);
        press(FIRE);
        Set<Object> dead = new HashSet<>();
        boolean revealed = false, slowArea = false, coin = false, sped = false;
        long end = System.currentTimeMillis() + 30000;
        // Also waits for the flying coins, since the gold is asserted only after they are gone.
        while (gi("spawnedCount") < 6 || size("enemies") > 0 || size("extraEffects") > 0) {
            assertTrue("fight over in time", System.currentTimeMillis() < end);
            for (Object m : all("enemies")) {
                revealed |= (Boolean) field(m, "stealthed") && (Boolean) field(m, "revealed");
                // The set counts each dead enemy once across repeated polls.
                if ((Integer) field(m, "state") == 1) dead.add(m);
            }
            for (Object p : all("hitEffects")) slowArea |= (Integer) field(p, "kind") == 5;
            coin |= size("extraEffects") > 0;
            // armor holds the fire interval, and a value below baseArmor means the generator sped
            // the gun up.
            sped |= (Double) field(gun, "armor") < (Double) field(gun, "baseArmor");
            sleep(10);
        }
        assertEquals("all killed", 6, dead.size());
        assertEquals(6, gi("killCount"));
        assertEquals(10, gi("lives"));
        assertTrue("radar reveals the stealthed enemy", revealed);
        assertTrue("fog tower's bullet leaves its slowing area", slowArea);
        assertTrue("generator speeds the tower next to it", sped);
        assertTrue("coin flies to the counter", coin);
        assertEquals("gold x2 multiplier", 2 * (50 + 20 + 4 * 10), gold());
        assertEquals("honour from dangerous enemies", 2 + 1, getInt(CFG, "score"));
    }

    @Test public void towerMenuUpgradesAndDemolishes() {
        toStage(1, 1, 0, 2); // upgrade: speed 2
        put(gs(), "waveTimer", 100000);
        // One press opens the build menu, one picks entry 0, and one places it at the cursor.
        press(FIRE, FIRE, FIRE); // machine gun at the cursor
        await("built", () -> state() == 4 && size("towers") == 1);
        Object tower = all("towers")[0];
        press(FIRE);
        in(12);
        press(FIRE);
        in(13);
        press(SOFT_LEFT);
        in(4);
        assertEquals(1.0, (Double) field(tower, "level"), 0);
        // Level 1 costs 75.
        assertEquals(200 - 75, gold());
        assertEquals(15 + 13.0, (Double) field(tower, "baseAttack"), 0);
        assertEquals(0.75, (Double) field(tower, "baseArmor"), 1e-9); // interval 100% - level 1 x 15% - upgrade 2 x 5%
        // Level 2 costs 150, and only 125 gold is left, so dialog 2 refuses it.
        press(FIRE, FIRE, SOFT_LEFT); // 150 > 125
        dialogUp(2);
        press(FIRE);
        in(13);
        set(CFG, "gold", 1000);
        press(SOFT_LEFT, FIRE, FIRE, SOFT_LEFT);
        await("level 3", () -> (Double) field(tower, "level") == 3 && state() == 4 && ready());
        // Levels 2 and 3 cost 150 and 200.
        assertEquals(1000 - 150 - 200, gold());
        press(FIRE, FIRE);
        dialogUp(16);
        press(FIRE);
        in(4);
        set(CFG, "gold", 0);
        // DOWN moves to demolish. Dialog 14 asks with the refund in payAmount.
        press(FIRE, DOWN, FIRE);
        dialogUp(14);
        // Refund is 30% of all spent: 525 * 3 / 10 = 157 after integer division.
        assertEquals((100 + 75 + 150 + 200) * 3 / 10, field(canvas(), "payAmount"));
        press(FIRE);
        await("demolished", () -> state() == 4 && size("towers") == 0);
        assertEquals(157, gold());
        assertEquals(0, ((int[][]) field(gs(), "collisionMap"))[3][9]);
    }

    @Test public void itemsWorkOnlyWhileCounted() {
        // No upgrades, no honour or kills, and one of each of the four items.
        toStage(1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1);
        Object g = gs();
        // 1000 hit points keep the wave alive until air support.
        enemyStats()[0][2] = 1000;
        // Placed where it cannot reach, so only its attack stat matters.
        call(g, "placeTower", 0, 0, 255); // out of reach
        Object gun = all("towers")[0];
        put(g, "spawnIntervalBase", 0);
        put(g, "waveTimer", 1);
        in(27);
        press(FIRE);
        await("wave", () -> size("enemies") == 5 && state() == 4);
        press('3'); // fire power
        sleep(100);
        assertEquals(15 + 50.0, (Double) field(gun, "attack"), 0);
        press('9'); // slow
        Object m = all("enemies")[4];
        // mana holds the enemy's speed factor, which is halved by the slow item.
        await("half speed", () -> (Double) field(m, "mana") == 0.5);
        press('7'); // recovery
        assertEquals(11, gi("lives"));
        int g0 = gold();
        press('1'); // air support
        assertEquals(1, size("items"));
        await("all killed", () -> size("enemies") == 0 && size("extraEffects") == 0 && size("items") == 0);
        // Five kills at 10 gold each, with multiplier 1.
        assertEquals(g0 + 5 * 10, gold());
        assertArrayEquals(new int[4], (int[]) get(CAM, "itemCounts"));
        // All counts are 0 now, so none of these keys does anything.
        press('1', '3', '7', '9');
        assertEquals(0, size("items"));
        assertEquals(11, gi("lives"));
        assertArrayEquals(new int[4], (int[]) get(CAM, "itemCounts"));
    }

    @Test public void systemMenuAndShop() {
        toStage(1, 1);
        Object g = gs();
        put(g, "waveTimer", 100000);
        call(g, "placeTower", 0, 75, 30);
        press(SOFT_LEFT);
        in(5);
        press(FIRE); // continue
        in(4);
        // DOWN to settings (view 3, state 29). On return the selection is still there, so one more
        // DOWN reaches help (28).
        press(SOFT_LEFT, DOWN, FIRE);
        in(3, 29);
        press(SOFT_RIGHT);
        in(1, 5);
        press(DOWN, FIRE);
        in(3, 28);
        press(SOFT_RIGHT);
        in(1, 5);
        press(SOFT_RIGHT);
        in(4);
        // SOFT_RIGHT in the battle opens the shop (view 2, state 6).
        press(SOFT_RIGHT);
        in(2, 6);
        press(SOFT_RIGHT);
        in(1, 4);
        assertEquals(1, size("towers"));
        set(CFG, "gold", 0);
        // Restart rebuilds the stage: towers are gone and gold returns to the stage's 300.
        press(SOFT_LEFT, DOWN, DOWN, DOWN, FIRE); // restart
        await("banner", () -> state() == 20);
        in(4);
        assertEquals(0, size("towers"));
        assertEquals(300, gold());
        // UP from the first entry wraps to the last one, which asks with dialog 4 before leaving
        // to the menu.
        press(SOFT_LEFT, UP, FIRE);
        dialogUp(4);
        press(SOFT_RIGHT);
        in(5);
        press(FIRE);
        dialogUp(4);
        press(FIRE);
        in(0, 3);
    }

    @Test public void defeatOffersRetryAndMenu() {
        toStage(1, 1);
        enemyStats()[0][3] = 400; // 20 px a frame
        put(gs(), "lives", 2);
        put(gs(), "waveTimer", 1);
        in(27);
        press(FIRE);
        in(14);
        int spawned = gi("spawnedCount");
        sleep(300);
        // After defeat (state 14) no more enemies spawn.
        assertEquals("the wave stopped", spawned, gi("spawnedCount"));
        press(SOFT_LEFT); // retry
        in(4);
        assertEquals(10, gi("lives"));
        assertEquals(0, size("enemies"));
        put(gs(), "lives", 1);
        put(gs(), "waveTimer", 1);
        in(27);
        press(FIRE);
        in(14);
        press(SOFT_RIGHT);
        in(0, 3);
    }

    @Test public void victoryScoresSavesAndOpensTheNextStageOnce() throws IOException {
        toStage(1, 1, AIR);
        rushWaves();
        await("win banner", () -> state() == 21);
        in(22);
        Object g = gs();
        assertEquals(22, gi("killCount"));
        assertEquals(10, gi("lives"));
        // 22 kills x 100 + 10 lives x 1000 = 12200.
        assertEquals(22 * 100 + 10 * 1000, call(g, "getScore"));
        assertEquals("sss", call(g, "getRank"));
        press(FIRE);
        in(5, 17);
        assertEquals(50, getInt(CFG, "score"));
        // CFG kills accumulates the stage score, 12200.
        assertEquals(12200, getInt(CFG, "kills"));
        assertEquals(1, record("openState", 1)[0]);
        assertEquals(0, record("openState", 1)[1]);
        // Honour sits at byte 24, after the six 4-byte upgrade levels.
        assertEquals("honour saved", 50, new DataInputStream(new ByteArrayInputStream(record("gameInfo", 1), 24, 4)).readInt());
        assertEquals("next stage selected", 1, field(call(canvas(), "getView", 5), "selectedSlot"));
        press(UP); // replay stage 1: no honour or kills the second time
        enterSelected();
        rushWaves();
        // Only 2 lives left gives rank "b", and nothing is credited again on a replay.
        put(gs(), "lives", 2);
        in(22);
        assertEquals("b", call(gs(), "getRank"));
        assertEquals(1, call(gs(), "gradeIndex", 'b'));
        press(FIRE);
        in(5, 17);
        assertEquals(50, getInt(CFG, "score"));
        assertEquals(12200, getInt(CFG, "kills"));
    }

    @Test public void lastStageWonShowsTheEndingThenTheMenu() {
        toStage(6, 1, AIR);
        rushWaves();
        in(25);
        String[] lines = (String[]) field(field(canvas(), "textRenderer"), "lines");
        // The ending is split into lines, so its first line is a prefix of endingText.
        assertTrue(lines[0], ((String) get(CFG, "endingText")).startsWith(lines[0]));
        press(FIRE);
        in(0, 3);
    }
}
