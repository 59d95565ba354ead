/*
 * Checks the mall's paid gold pack on one new game in two ways. Through the keys, the SMS purchase
 * screen replaces the game canvas, the send fails in the emulator, and backing out must leave
 * gold, the gift chest count and the pay flag unchanged. Calling the canvas's purchase handler
 * directly with success must add 30000 gold and one chest.
 */
package game;

import static game.Phone.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.EquipPool;
import unnamed.Equipment;
import unnamed.SmsPayCanvas;

public class MallTest {
    /** The 神秘宝箱 every paid purchase adds. */
    private static int chests() {
        // Looks the chest up under uid 0x09002E00 (9 << 24 | 46 << 8) and counts 0 when it is
        // absent.
        Equipment chest = (Equipment) EquipPool.entries.get(String.valueOf(9 << 24 | 46 << 8));
        return chest == null ? 0 : chest.getLevel();
    }

    @BeforeClass
    public static void newGame() throws Exception {
        Phone.newGameInPlay();
    }

    /** A key on the purchase screen, which the phone shows in place of the game's canvas. */
    private static void payKey(int keyCode) throws InterruptedException {
        // Keys go to the display because the purchase screen, not CMIDlet.canvas, is current; the
        // 10 frames give it time to react.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Phone.frames(10);
    }

    @Test
    public void goldBoughtInTheMallIsRefusedAndNothingIsGivenOrTaken() throws Exception {
        int gold = GameCanvas.hero.stats[14];
        int chests = chests();
        Phone.press('*');
        Phone.waitForScreen(35);
        Phone.press(Phone.DOWN);
        Phone.press(FIRE);
        assertTrue(Display.getDisplay(CMIDlet.instance).getCurrent() instanceof SmsPayCanvas);
        assertEquals("只需信息费2元&需发送1条短信&2元/条(不含通信费)", Phone.get(SmsPayCanvas.class, "priceText"));
        payKey(Phone.LEFT_SOFT);
        // The emulator cannot send the SMS, so the failure flag is set and the screen is in state
        // 2.
        assertEquals(Boolean.TRUE, Phone.get(SmsPayCanvas.class, "smsFailed"));
        assertEquals(Byte.valueOf((byte) 2), Phone.get(SmsPayCanvas.class, "state"));
        payKey(Phone.RIGHT_SOFT);
        assertSame(CMIDlet.canvas, Display.getDisplay(CMIDlet.instance).getCurrent());
        Phone.press(FIRE); // the game paused while the purchase screen hid it; 5 resumes
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(4);
        assertEquals(gold, GameCanvas.hero.stats[14]);
        assertEquals(chests, chests());
        assertEquals(0, GameCanvas.getPayFlag());
    }

    @Test
    public void paidGoldPackGivesGoldAndItsGift() throws Exception {
        int gold = GameCanvas.hero.stats[14];
        int chests = chests();
        // Calls the purchase result directly with true and byte 1, skipping the SMS screen.
        CMIDlet.canvas.handle(true, (byte) 1, -1);
        assertEquals(gold + 30000, GameCanvas.hero.stats[14]);
        assertEquals(chests + 1, chests());
    }
}
