package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.BlockGrid;
import unnamed.ConstData;
import unnamed.DialogManager;
import unnamed.HelpScreen;
import unnamed.MainMenuScreen;
import unnamed.OptionBox;
import unnamed.PixelFont;
import unnamed.TextBox;
import unnamed.TextLine;

public class WidgetsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startGame();
    }

    @Test
    public void helpTextPagesForwardAndBack() throws Exception {
        // Presses RIGHT at most seven times to reach entry 4, help, on screen 9.
        for (int i = 0; i < 7 && !Integer.valueOf(4).equals(Phone.get(MainMenuScreen.class, "selected")); i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(9);
        TextBox help = (TextBox) Phone.get(HelpScreen.class, "helpText");
        // The help text spans several pages, and DOWN and UP each move one page.
        assertTrue(help.pageCount > 1);
        assertEquals(0, help.pageIndex);
        Phone.press(Phone.DOWN);
        assertEquals(1, help.pageIndex);
        Phone.press(Phone.UP);
        assertEquals(0, help.pageIndex);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(2);
    }

    /** Runs the steps on the phone's event thread, between two paints of the game, and throws what they threw. */
    private static void betweenPaints(final Phone.Steps steps) throws Exception {
        // A one-slot array carries the throwable out of the anonymous class, since captured locals
        // must be final.
        final Throwable[] thrown = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(CMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    steps.run();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
                // countDown follows the catch, so the latch opens even when the steps throw.
                done.countDown();
            }
        });
        // Fails if the event thread has not run the steps within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Exceptions are rethrown as they are; any other throwable is rethrown as an Error.
        if (thrown[0] instanceof Exception) {
            throw (Exception) thrown[0];
        } else if (thrown[0] != null) {
            throw (Error) thrown[0];
        }
    }

    /** The colour a wrapped line draws its render token {@code piece} in, -1 for the font's own. */
    private static int colourOf(TextLine line, String piece) throws Exception {
        // colorIndices pairs each entry of colors with a render-token index; only positive colours
        // count, so a token with none gives -1.
        String[] tokens = (String[]) ScriptTest.field(line, "renderTokens");
        int[] indices = (int[]) ScriptTest.field(line, "colorIndices");
        int[] colours = (int[]) ScriptTest.field(line, "colors");
        for (int i = 0; i < tokens.length; i++) {
            // The inner loop runs only for tokens equal to piece, so the first such token with a
            // positive colour decides the result.
            for (int j = 0; piece.equals(tokens[i]) && j < indices.length; j++) {
                if (indices[j] == i && colours[j] > 0) {
                    return colours[j];
                }
            }
        }
        return -1;
    }

    @Test
    public void aLineWiderThanItsBoxWrapsItsTokensOnAndKeepsTheirColours() throws Exception {
        betweenPaints(new Phone.Steps() {
            public void run() throws Exception {
                OptionBox box = new OptionBox((byte) 2, 0);
                box.showCentered("abcdefgh#Equip_2#ijklmnop#Equip_1#qrstuvwx"); // 24 letters 7 pixels wide, in 108 pixels
                box.hide();
                // contentHeight is the line spacing per line plus 2. Here 8 + 7 letters take 105
                // of the 108 pixels, and the eighth letter of ijklmnop would need 112, so p wraps
                // and the box has two lines: 2h + 2.
                assertEquals(2 * OptionBox.font.getLineSpacing() + 2, box.contentHeight); // two lines, not a line for each token
                // Both rows are read from lines[0], which holds every render token, the wrapped
                // ones included.
                TextLine line = ((TextLine[]) ScriptTest.field(box, "lines"))[0];
                // The first token keeps the font's colour. Equip_2 colours both halves of the
                // split token, and Equip_1 colours qrstuvwx.
                assertEquals(-1, colourOf(line, "abcdefgh"));
                assertEquals(0x11E5E8, colourOf(line, "ijklmno"));
                assertEquals(0x11E5E8, colourOf(line, "p"));
                assertEquals(0xFFFFFF, colourOf(line, "qrstuvwx"));
            }
        });
    }

    @Test
    public void aFullOrLongLineWrapsAndIsDrawnToItsEnd() throws Exception {
        betweenPaints(new Phone.Steps() {
            public void run() throws Exception {
                OptionBox box = new OptionBox((byte) 2, 0);
                // Builds a line at the token limit, which must lay out without throwing before the
                // box is hidden.
                StringBuffer full = new StringBuffer("狼狼狼狼狼狼狼狼狼");
                for (int i = 0; i < 10; i++) {
                    full.append("#Equip_1#a");
                }
                box.showCentered(full.append("#0,15,2#b#0,15,2#c").toString()); // fifteen tokens, the most a line holds
                box.hide();
                StringBuffer text = new StringBuffer();
                // 81 glyphs at nine per line give nine lines, so 9h + 2.
                for (int i = 0; i < 81; i++) {
                    text.append('狼');
                }
                box.showCentered(text.toString()); // nine lines of nine
                int h = OptionBox.font.getLineSpacing();
                assertEquals(9 * h + 2, box.contentHeight);
                // Paints onto a black 320 × 240 image in white and restores the font's colour
                // afterwards.
                Image image = Image.createImage(320, 240);
                Graphics g = image.getGraphics();
                g.setColor(0);
                g.fillRect(0, 0, 320, 240);
                int fore = OptionBox.font.getForeColor();
                OptionBox.font.setForeColor(0xFFFFFF);
                box.paint(g);
                OptionBox.font.setForeColor(fore);
                box.hide();
                boolean drawn = false;
                int[] row = new int[320];
                // The box is centred on y = 120; the rows from its top plus 2 + 8h up to plus 9h
                // are the ninth line, and at least one pixel there must be non-black.
                for (int y = 120 - (box.contentHeight >> 1) + 2 + 8 * h; y < 120 - (box.contentHeight >> 1) + 2 + 9 * h; y++) {
                    image.getRGB(row, 0, 320, 0, y, 320, 1);
                    for (int x = 0; x < 320; x++) {
                        drawn |= (row[x] & 0xFFFFFF) != 0;
                    }
                }
                assertTrue(drawn); // the ninth line, the seventeenth render token
            }
        });
    }

    @Test
    public void upAndDownGoRoundTheOptionsOfABox() throws Exception {
        betweenPaints(new Phone.Steps() {
            public void run() {
                OptionBox box = new OptionBox((byte) 2, 0);
                box.showCentered("没有选项");
                box.previousOption(); // a box that never had options
                box.nextOption();
                box.hide();
                box.showCentered("@1|@2|@3|@4|@5|@6|@7|@8|@9|@10");
                // Ten nextOption calls over ten options wrap from 9 to 0, and previousOption wraps
                // from 0 back to 9.
                for (int i = 0; i < 10; i++) {
                    box.nextOption();
                }
                assertEquals(0, box.selectedOption); // round from the tenth to the first
                box.previousOption();
                assertEquals(9, box.selectedOption);
                box.hide();
            }
        });
    }

    @Test
    public void theFontKeepsItsColoursAfterAPlainOrGradientString() throws Exception {
        // A font of its own, loaded from font.bin, apart from the game's textRenderer.
        PixelFont font = new PixelFont("font.bin");
        Image image = Image.createImage(24, 12);
        Graphics g = image.getGraphics();
        // drawColored sets fore 0x123456 and back 0x654321. The plain draw and the style-2 draw
        // after it must leave the fore colour unchanged, compared without alpha.
        font.drawColored(g, "狼", 0, 0, 0x123456, 0x654321, 20);
        font.drawString(g, "狼", 0, 0, 20);
        font.drawStringStyle(g, "狼", 0, 0, (byte) 2);
        assertEquals(0x123456, font.getForeColor() & 0xFFFFFF);
        font.drawStringStyle(g, "狼", 0, 0, (byte) 3); // the glyph in the fore colour on the back colour
        int[] pixels = new int[12 * 12];
        image.getRGB(pixels, 0, 12, 0, 0, 12, 12);
        // Style 3 draws on the back colour, so some pixel of the 12 × 12 cell must equal 0x654321.
        boolean back = false;
        for (int i = 0; i < pixels.length; i++) {
            back |= (pixels[i] & 0xFFFFFF) == 0x654321;
        }
        assertTrue(back);
    }

    @Test
    public void dialogsOpenWithoutTheBitmapFontAndAnEventOnlyEntryEnds() throws Exception {
        betweenPaints(new Phone.Steps() {
            public void run() throws Exception {
                // The renderer and both tables are saved here and restored in finally, together
                // with a DialogManager reset, so later cases see the real ones.
                PixelFont font = GameCanvas.textRenderer;
                String[] texts = ConstData.stringTable;
                short[][] infos = ConstData.labelInfo;
                GameCanvas.textRenderer = null;
                // Text 0 is 你好 and text 1 is empty; label entry 1 is { 0, 1, 1 }.
                ConstData.stringTable = new String[] { "你好", "" };
                ConstData.labelInfo = new short[][] { {}, { 0, 1, 1 } };
                try {
                    DialogManager.speaker = new Actor();
                    DialogManager.portraitIndex = -1;
                    DialogManager.state = 0;
                    DialogManager.textIndex = 0;
                    for (short box = 0; box <= 3; box += 3) { // the bubble over the speaker, then the box in the middle
                        DialogManager.boxStyle = box;
                        DialogManager.openDialog();
                        // The box each open adds is removed from BlockGrid before the next open.
                        BlockGrid.removeBlock((Integer) Phone.get(DialogManager.class, "boxId"));
                    }
                    DialogManager.textIndex = 1; // no text, only an event
                    DialogManager.openDialog();
                    // updateText reports at once that the event-only entry has ended.
                    assertTrue(DialogManager.updateText());
                } finally {
                    GameCanvas.textRenderer = font;
                    ConstData.stringTable = texts;
                    ConstData.labelInfo = infos;
                    DialogManager.reset();
                }
            }
        });
    }
}
