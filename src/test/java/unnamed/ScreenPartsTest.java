/*
 * Exercises menu grid cursors, moves between a screen's grids, screen effects, bars and window
 * blocks on one shared off-screen image, reading pixels back to check drawing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import game.Phone;

/** Menu grids, bars, window blocks and screen effects, driven without the game running. */
public class ScreenPartsTest {
    private static Image image;
    private static Graphics g;

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
        image = Image.createImage(320, 240);
        g = image.getGraphics();
    }

    private static int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so tests compare plain 24-bit colours.
        return rgb[0] & 0xFFFFFF;
    }

    private static void clear() {
        // The clip is reset first, since an earlier paint may have narrowed it and left part of
        // the image uncleared.
        g.setClip(0, 0, 320, 240);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 320, 240);
    }

    /** A grid of the given size whose first row holds one cell per flag, hidden where the flag is false. */
    private static CellGrid grid(int cols, int rows, boolean... shown) {
        CellGrid grid = new CellGrid(0, cols, rows, 0);
        for (boolean visible : shown) {
            grid.addCell(new BaseSprite()).visible = visible;
        }
        return grid;
    }

    private static void press(BaseScreen screen, int key) {
        KeyState.reset();
        KeyState.keyMask = key;
        KeyState.update();
        // The key reaches the screen through KeyState for exactly one screen update, then is
        // cleared so it does not stay held.
        screen.update();
        KeyState.reset();
    }

    @Test(timeout = 10000)
    public void theCursorStaysInTheRowWhenTheRowBelowIsEmpty() {
        CellGrid grid = grid(2, 2, true, true);
        grid.colCursor = 1;
        // Only row 0 has cells, so moving down fails and the cursor stays; moving right from
        // column 1 wraps to column 0 of row 0.
        assertFalse(grid.moveDown());
        assertEquals(0, grid.rowCursor);
        grid.colCursor = 1;
        grid.moveRight();
        assertEquals(0, grid.rowCursor);
        assertEquals(0, grid.colCursor);
    }

    @Test
    public void upAndDownPastGridsWithOnlyHiddenCellsStopAtTheFirstAndLastGrid() {
        BaseScreen screen = new BaseScreen();
        screen.init();
        screen.menus = new CellGrid[] { grid(1, 1, false), grid(1, 1, true) };
        screen.currentMenu = 1;
        // Key mask 1 moves to the grid above and 2 to the one below, even onto a grid whose cells
        // are all hidden.
        press(screen, 1);
        assertEquals(0, screen.currentMenu);
        screen.menus = new CellGrid[] { grid(1, 1, true), grid(1, 1, false) };
        screen.currentMenu = 0;
        press(screen, 2);
        assertEquals(1, screen.currentMenu);
    }

    @Test
    public void theLetterboxThatOpensSettlesAndTheWipeToBlackEndsBlack() throws Exception {
        ScreenFx.setScene(4);
        for (int i = 0; i < 21; i++) {
            ScreenFx.draw(g);
        }
        assertEquals(0, ScreenFx.mode);
        ScreenFx.reset();

        clear();
        ScreenWipe.startScreenWipe((short) 2, (byte) 1);
        for (int i = 0; i < 9; i++) {
            ScreenWipe.drawScreenWipe(g);
        }
        assertEquals(0, pixel(0, 0));
        ScreenWipe.drawScreenWipe(g);
        // flags is private, so reflection reads it; 0 after the tenth frame shows the wipe ended.
        Field flags = ScreenWipe.class.getDeclaredField("flags");
        flags.setAccessible(true);
        assertEquals(0, flags.getInt(null));
    }

    @Test
    public void anEmptyUprightBarAndASecondWindowPaint() {
        BarSprite bar = new BarSprite(1, 28, 0, 0, null);
        bar.setDirection(1);
        // The bar test passes if painting does not throw.
        bar.paint(g);

        clear();
        // Blocks are static, so they are cleared before and after painting to keep other tests'
        // blocks out.
        BlockGrid.clearBlocks();
        BlockGrid.addBlock(0, 0, 20, 20, 40, 30, 1, BlockGrid.checksum, true, 0);
        BlockGrid.addBlock(0, 0, 200, 100, 40, 30, 1, BlockGrid.checksum, true, 0);
        BlockGrid.paintBlocks(g);
        BlockGrid.clearBlocks();
        assertEquals(11182214, pixel(195, 110));
    }
}
