package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.HelpScreen;
import unnamed.MainMenuScreen;
import unnamed.TextBox;

public class WidgetsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startGame();
    }

    @Test
    public void helpTextPagesForwardAndBack() throws Exception {
        for (int i = 0; i < 7 && !Integer.valueOf(4).equals(Phone.get(MainMenuScreen.class, "selected")); i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(9);
        TextBox help = (TextBox) Phone.get(HelpScreen.class, "helpText");
        assertTrue(help.pageCount > 1);
        assertEquals(0, help.pageIndex);
        Phone.press(Phone.DOWN);
        assertEquals(1, help.pageIndex);
        Phone.press(Phone.UP);
        assertEquals(0, help.pageIndex);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(2);
    }
}
