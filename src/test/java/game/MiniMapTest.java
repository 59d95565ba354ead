/*
 * Checks on a new game that key '0' toggles the mini-map and that the arrows move its private
 * scrollX: right lowers it, left raises it. Closing the map must return to play on screen 4.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.SmallMap;

public class MiniMapTest {

    /**
     * Reads the private scrollX of the game's mini-map by reflection.
     */
    private static int scrollX() throws Exception {
        Field scroll = SmallMap.class.getDeclaredField("scrollX");
        scroll.setAccessible(true);
        return scroll.getInt(GameCanvas.smallMap);
    }

    @Test
    public void zeroOpensTheMiniMapArrowsScrollItAndZeroClosesIt() throws Exception {
        Phone.newGame();
        Phone.press('0');
        assertTrue(GameCanvas.smallMap.isOpen());
        int x = scrollX();
        Phone.press(Phone.RIGHT);
        int scrolled = scrollX();
        assertTrue(scrolled < x);
        Phone.press(Phone.LEFT);
        assertTrue(scrollX() > scrolled);
        Phone.press('0');
        assertFalse(GameCanvas.smallMap.isOpen());
        assertEquals(4, GameCanvas.screenId);
    }
}
