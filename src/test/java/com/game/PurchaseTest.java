package com.game;

import static com.game.MidletHarness.*;
import static com.game.MenuTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.*;
import phone.SmsService;

/** Purchases by SMS (ConfirmView, view 7), sent through the phone's SMS stand-in. */
public class PurchaseTest {
    @Before public void up() { clearRms(); SmsService.accept = false; SmsService.sent.clear(); start("--impl", "phone.SmsService"); }
    /**
     * stop() runs in finally, so the emulator is stopped even when the health check fails.
     */
    @After public void down() { try { assertHealthy(); } finally { stop(); } }

    static Object scene() { return call(canvas(), "getView", 1); }
    static void shot(String name) throws Exception { ImageIO.write(screenshot(), "png", new File("/tmp/purchases-" + name + ".png")); }

    /** From the menu into stage 1 the program's way: a new game (story, select, talk) or, with a save, "continue". */
    static void toBattle(boolean resume) {
        if (resume) {
            // With a save, DOWN moves to "continue".
            press(DOWN, FIRE);
        } else {
            press(FIRE);
            await("story", () -> at(5, 16));
            press(SOFT_RIGHT);
            await("dialog 18", () -> dialog() == 18);
            press(SOFT_RIGHT);
        }
        await("select", () -> at(5, 17));
        MenuTest.toBattle();
    }

    /** Wave index 1 (the second wave) is due now. */
    static void secondWaveDue() throws Exception {
        Object scene = scene();
        // getField sees public fields only, unlike field().
        scene.getClass().getField("waveIndex").setInt(scene, 1);
        // Forces the timer at most 20 times, 100 ms apart (about 2 s), and stops once the phase
        // leaves 0 or the view changes, e.g. when the offer opens.
        for (int i = 0; i < 20 && view() == 1 && (Integer) field(scene, "phase") == 0; i++) { scene.getClass().getField("waveTimer").setInt(scene, 1); sleep(100); }
    }

    /**
     * Each sent entry is a String[] of { number, content }.
     */
    static String[] sms(int i) { return (String[]) SmsService.sent.elementAt(i); }

    static Throwable rejected(String cp, String game, String price) {
        try {
            call(cls("com.dorrevik.j2me.smspack.util.SmsCodeResolver"), "getSmsInfo", cp, game, "01", "000", price);
        } catch (AssertionError e) {
            return e.getCause();
        }
        // Null means the ids were accepted; a thrown exception comes back as the game's own.
        return null;
    }

    @Test public void smsInfoFromDcnBinAndBadIdsRejected() {
        Class<?> resolver = cls("com.dorrevik.j2me.smspack.util.SmsCodeResolver");
        Object info = call(resolver, "getSmsInfo", "101", "001", "01", "000", "2");
        assertEquals("8079", call(info, "getChargeNumber"));
        // "GD" + "101" + "001" + "01" + "000"; the count equals the price, 2.
        assertEquals("GD10100101000", call(info, "getChargeContent"));
        assertEquals(2, call(info, "getCount"));
        assertNull(call(info, "getFreeNumber"));
        info = call(resolver, "getSmsInfo", "101", "001", null, null, "4"); // default action and package ids
        // With null ids the defaults give "00" for the action and "000" for the package.
        assertEquals("GD10100100000", call(info, "getChargeContent"));
        assertEquals(4, call(info, "getCount"));
        // A two-digit cp, a non-digit game id and price 3 are each refused.
        for (String[] bad : new String[][] { { "10", "001", "2" }, { "101", "0a1", "2" }, { "101", "001", "3" } })
            assertTrue(Arrays.toString(bad), rejected(bad[0], bad[1], bad[2]) instanceof IllegalArgumentException);
    }

    @Test public void unpaidShopPurchaseGrantsNothingAndReturnsToShop() throws Exception {
        toMenu();
        toBattle(false);
        // Cloned, because get returns the game's live array.
        int[] before = ((int[]) get(CAM, "itemCounts")).clone();
        press(SOFT_RIGHT);
        await("shop", () -> at(2, 6));
        press(FIRE); // "Tăng hỏa lực"
        await("dialog 5", () -> dialog() == 5);
        synchronized (SmsService.sent) { // holds the sending thread inside the stand-in's send
            press(FIRE);
            await("sending", () -> at(7, 1));
            sleep(150);
            shot("sending");
        }
        await("failed", () -> at(7, 3));
        shot("failed");
        assertEquals(1, SmsService.sent.size()); // the first refused message ends the purchase
        assertArrayEquals(new String[] { "8079", "GD10100101000" }, sms(0));
        press(FIRE);
        await("back to the shop", () -> at(2, 6));
        assertArrayEquals(before, (int[]) get(CAM, "itemCounts"));
    }

    @Test public void paidShopPurchasesGrantTheirItems() throws Exception {
        toMenu();
        toBattle(false);
        SmsService.accept = true;
        int[] counts = ((int[]) get(CAM, "itemCounts")).clone();
        press(SOFT_RIGHT);
        await("shop", () -> at(2, 6));
        press(FIRE); // type 1 "Tăng hỏa lực": itemCounts[1] + 1
        await("dialog 5", () -> dialog() == 5);
        press(FIRE);
        await("bought", () -> at(7, 2));
        shot("bought");
        counts[1]++;
        assertArrayEquals(counts, (int[]) get(CAM, "itemCounts"));
        assertEquals(2, SmsService.sent.size()); // price 2, one unit per message
        assertArrayEquals(new String[] { "8079", "GD10100101000" }, sms(1));
        press(FIRE);
        await("shop", () -> at(2, 6));

        call(cls("com.game.GameUtil"), "writeRecord", "gameState", new byte[] { 0, 0, 0, 1, 1 }); // full game bought
        press(DOWN, FIRE); // type 4 "Gấp đôi tiền": money x2, saved with the bought flag kept
        await("dialog 11", () -> dialog() == 11);
        press(FIRE);
        await("bought x2", () -> at(7, 2));
        assertEquals(2, getInt("com.game.GameConfig", "currentLevel"));
        assertArrayEquals(new byte[] { 0, 0, 0, 2, 1 }, record("gameState", 1));
        // Two messages per purchase here: 0 and 1 were the first, so 3 is the second of this one.
        assertEquals("GD10100104000", sms(3)[1]);
        press(FIRE);
        await("shop", () -> at(2, 6));

        int score = getInt("com.game.GameConfig", "score");
        press(RIGHT, RIGHT, FIRE); // type 6 "Huân chương vinh dự": +300 honour, saved
        await("dialog 13", () -> dialog() == 13);
        press(FIRE);
        await("bought honour", () -> at(7, 2));
        assertEquals(score + 300, getInt("com.game.GameConfig", "score"));
        // ByteBuffer reads big-endian, so the score is the 4 bytes at offset 24.
        assertEquals(score + 300, java.nio.ByteBuffer.wrap(record("gameInfo", 1)).getInt(24));
        // 2 + 2 + 2 messages for the three purchases.
        assertEquals(6, SmsService.sent.size());
        press(FIRE);
        await("shop", () -> at(2, 6));
    }

    @Test public void fullGameOfferDeclinedOrUnpaidEndsTheTrial() throws Exception {
        toMenu();
        toBattle(false);
        secondWaveDue();
        await("offer", () -> at(7, 0));
        shot("offer");
        press(SOFT_RIGHT); // decline
        await("menu", () -> at(0, 3));
        toBattle(true);
        secondWaveDue();
        await("offer again", () -> at(7, 0));
        press(FIRE); // accept, unpaid
        await("failed", () -> at(7, 3));
        press(FIRE);
        await("menu", () -> at(0, 3));
        assertFalse((Boolean) call(canvas(), "readSavedFlag"));
    }

    @Test public void fullGameBoughtIsStoredAndPlayGoesOn() throws Exception {
        SmsService.accept = true;
        toMenu();
        toBattle(false);
        secondWaveDue();
        await("offer", () -> at(7, 0));
        press(SOFT_LEFT);
        await("bought", () -> at(7, 2));
        assertEquals(4, SmsService.sent.size()); // price 4
        assertArrayEquals(new String[] { "8079", "GD10100100000" }, sms(3));
        assertEquals(1, record("gameState", 1)[4]);
        press(FIRE);
        await("play goes on", () -> at(1, 4));
        await("wave 2 started", () -> (Integer) field(scene(), "phase") == 1);

        // start() keeps the RMS, so the restarted game reads the stored bought flag.
        start("--impl", "phone.SmsService");
        toMenu();
        toBattle(true);
        secondWaveDue();
        await("wave 2 started, no offer", () -> (Integer) field(scene(), "phase") == 1);
        assertEquals(1, view());
    }
}
