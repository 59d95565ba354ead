/*
 * Unit checks for the game's string splitting, packed-integer reading and region drawing. The
 * drawing check uses a real lcdui image from the started emulator.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameUtilsTest {

    @Test
    public void splitKeepsEveryPartWhenTheTextEndsWithTheSeparator() {
        // A trailing separator adds no empty element, so "3|5|" splits into two parts while
        // "3|5|7" gives three.
        assertArrayEquals(new String[] { "3", "5" }, GameUtils.splitString("3|5|", "|"));
        assertArrayEquals(new String[] { "3", "5", "7" }, GameUtils.splitString("3|5|7", "|"));
    }

    @Test
    public void aOneBytePackedValueIsSigned() {
        // One byte at offset 1 holding 0xFF reads as -1, not 255. Two bytes 0xFF 0xFE read as
        // 0xFFFE, which is -2, so the value is sign-extended from its width.
        assertEquals(-1, GameUtils.readPackedInt(new byte[] { 9, -1 }, 1, 1));
        assertEquals(-2, GameUtils.readPackedInt(new byte[] { -1, -2 }, 0, 2));
    }

    /** The second 3x3 frame (blue) of a 6x3 sheet whose first frame is red, drawn centred at (5, 5) on white. */
    @Test
    public void aCentredUntransformedRegionDrawsOnlyThatRegion() throws Exception {
        // Starts the emulator so that Image.createImage, getGraphics and getRGB work.
        Phone.start();
        Image sheet = Image.createImage(6, 3);
        Graphics g = sheet.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 3, 3);
        g.setColor(0x0000FF);
        g.fillRect(3, 0, 3, 3);
        Image screen = Image.createImage(10, 10);
        SpriteDrawer.drawRegionTransformed(screen.getGraphics(), sheet, 3, 0, 3, 3, 5, 5, Graphics.HCENTER | Graphics.VCENTER, 0);
        int[] row = new int[5];
        // Reads the five pixels at x 3 to 7 on row 5. The 3-wide region centred on x 5 covers x 4
        // to 6, so both ends must stay white, the middle three must be blue, and no red from the
        // first frame may appear.
        screen.getRGB(row, 0, 5, 3, 5, 5, 1);
        for (int i = 0; i < row.length; i++) {
            // Masks off alpha so only the RGB part is compared.
            row[i] &= 0xFFFFFF;
        }
        assertArrayEquals(new int[] { 0xFFFFFF, 0x0000FF, 0x0000FF, 0x0000FF, 0xFFFFFF }, row);
    }
}
