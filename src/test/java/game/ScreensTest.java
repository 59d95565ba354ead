/*
 * Walks the front-end screens with key presses after one startGame: settings, help and about from
 * the main menu, a new game into play, and the pause that follows hiding the canvas. Each case
 * ends on the main menu, screen 2, so the next one starts from there.
 */
package game;

import static game.Phone.FIRE;
import static game.Phone.RIGHT;
import static game.Phone.RIGHT_SOFT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Settings;

public class ScreensTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startGame();
    }

    @Test
    public void mainMenuOpensSettingsHelpAndAboutAndComesBack() throws Exception {
        // Three RIGHT presses from the menu's starting entry reach settings, screen 21.
        for (int i = 0; i < 3; i++) {
            Phone.press(RIGHT);
        }
        Phone.press(FIRE);
        Phone.waitForScreen(21);
        // FIRE turns autoPotion on, RIGHT then FIRE turns it off, and DOWN then FIRE turns
        // Settings.enabled off.
        Phone.press(FIRE);
        assertTrue(GameCanvas.autoPotion);
        Phone.press(RIGHT);
        Phone.press(FIRE);
        assertFalse(GameCanvas.autoPotion);
        Phone.press(Phone.DOWN);
        Phone.press(FIRE);
        assertFalse(Settings.enabled);
        Phone.press(RIGHT_SOFT);
        Phone.waitForScreen(2);
        // Each RIGHT moves one entry past the last one opened: help at 9, then about at 10.
        Phone.press(RIGHT);
        Phone.press(FIRE);
        Phone.waitForScreen(9);
        Phone.press(RIGHT_SOFT);
        Phone.waitForScreen(2);
        Phone.press(RIGHT);
        Phone.press(FIRE);
        Phone.waitForScreen(10);
        Phone.press(RIGHT_SOFT);
        Phone.waitForScreen(2);
    }

    @Test
    public void newGameLoadsIntoPlayAndTheOptionsPageReturnsToTheMainMenu() throws Exception {
        // The selection is stepped back to 0, new game, whatever the last case left.
        while (!Integer.valueOf(0).equals(Phone.get(unnamed.MainMenuScreen.class, "selected"))) {
            Phone.press(RIGHT);
        }
        Phone.press(FIRE);
        // Screen 16 comes before play; one FIRE goes on to screen 4.
        Phone.waitForScreen(16);
        Phone.press(FIRE);
        Phone.waitForScreen(4);
        assertTrue(GameCanvas.hero != null);
        Phone.quitToMainMenu();
    }

    @Test
    public void hiddenCanvasPausesUntilFive() throws Exception {
        // hideNotify raises the pause overlay; a FIRE press clears it and leaves the main menu
        // showing.
        CMIDlet.canvas.hideNotify();
        assertEquals(Boolean.TRUE, Phone.get(GameCanvas.class, "isPausedOverlay"));
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.FALSE, Phone.get(GameCanvas.class, "isPausedOverlay"));
        assertEquals(2, GameCanvas.screenId);
    }
}
