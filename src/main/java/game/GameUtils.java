/*
 * Shared helpers for the game: image loading, random numbers, rectangle tests, length-prefixed
 * array serialisation over Data streams, text drawing and wrapping, and fixed-point trigonometry
 * and distance. Text drawing goes through GameCanvas.textRenderer when it is set, and otherwise
 * falls back to FontPalette.smallFont with a hand-drawn outline. Angles run 0..256 for a full
 * turn. atan2Angle, cosScaled and sinScaled read the quarter-turn tables, and isNearAngle combines
 * an integer square root with atan2Angle. drawScrollingText, drawStatusBanner and drawOutlinedText
 * keep values in static fields between calls.
 */
package game;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Actor;
import unnamed.Frames;
import unnamed.FontPalette;
import unnamed.KeyState;

public final class GameUtils
{
    /**
     * Reseeded on every randomInRange call, so its sequence depends on the clock as well as on its
     * own previous output.
     */
    private static Random random = new Random();
    /**
     * Pixel offset of scrollText inside drawScrollingText's clip. It is kept between frames so the
     * text moves 6 pixels per call.
     */
    private static int textScrollOffset = 0;
    /**
     * Last text given to drawScrollingText; a different text resets textScrollOffset to 0.
     */
    private static String scrollText = "";
    /**
     * Counts drawStatusBanner calls made while KeyState.actionReady is set; only its value modulo
     * 10 is used.
     */
    private static int frameCounter;
    // tangent of the angles 0..32 (a full turn is 256), scaled by 4096
    private static short[] atanTable = { 0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095 };
    // sine of the angles 0..64 (a full turn is 256), scaled by 4096
    private static short[] sinTable = { 0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096 };
    // cosine of the angles 0..64 (a full turn is 256), scaled by 4096
    private static short[] cosTable = { 4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0 };
    // square root lookup table, created on first use
    private static byte[] sqrtTable;
    /**
     * Chooses isNearAngle's square root: true uses sqrtTable with Newton refinement, false uses
     * plain Newton iteration.
     */
    private static boolean useSqrtTable = true;
    /**
     * Vertical shift that drawOutlinedText sets from the font height; it is recomputed on every
     * call.
     */
    private static int centerTextOffsetY = 0;

    static {
        new Vector(1);
    }

    /**
     * Loads "/bin/<path>.png" from the jar. On any failure the stack trace is printed and null is
     * returned, so callers must check the result.
     */
    public static final Image loadImage(final String path) {
        Image image = null;
        try {
            image = Image.createImage("/bin/" + path + ".png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return image;
    }
    
    /**
     * Returns a value in low..high inclusive; for example, low 3 and high 5 take a modulo of 3 and
     * give 3, 4 or 5. high should be at least low, because high equal to low - 1 makes the size
     * zero and throws ArithmeticException.
     */
    public static int randomInRange(final int low, final int high) {
        final long now = System.currentTimeMillis();
        final int noise = random.nextInt();
        // The new seed mixes the clock with the generator's last output.
        final long seed = now + noise;
        random.setSeed(seed);
        return Math.abs(random.nextInt()) % (high - low + 1) + low;
    }
    
    /**
     * Rectangles are {left, top, right, bottom}. Comparisons are strict, so rectangles that only
     * share an edge do not overlap: {0,0,10,10} and {10,0,20,10} give false because 10 > 10 fails.
     * A rectangle whose left equals its right never overlaps anything.
     */
    public static boolean rectsOverlap(final short[] first, final short[] second) {
        return first[0] != first[2] && second[0] != second[2] && first[0] < second[2] && first[2] > second[0] && first[1] < second[3] && first[3] > second[1];
    }

    /**
     * Shifts both corners of a {left, top, right, bottom} rectangle in place, which keeps its
     * size.
     */
    public static final void moveRect(final short[] rect, final int dx, final int dy) {
        rect[0] += dx;
        rect[2] += dx;
        rect[1] += dy;
        rect[3] += dy;
    }
    
    /**
     * Fills the 320 by 240 area with colour 0. The clip is widened first so that an earlier narrow
     * clip cannot limit the fill.
     */
    public static void clearScreen(final Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setClip(0, 0, 320, 240);
    }
    
    /**
     * Inclusive on all four edges, unlike rectsOverlap, so a point on the right or bottom edge
     * counts as inside.
     */
    public static boolean rectContainsPoint(final short[] rect, final int x, final int y) {
        return rect[0] <= x && rect[2] >= x && rect[1] <= y && rect[3] >= y;
    }
    
    /**
     * Fills an axis-aligned rectangle through the Nokia DirectGraphics fillPolygon, which takes
     * ARGB colours, so the top byte of color acts as alpha. The clip is reset to the full screen
     * first.
     */
    public static final void fillQuad(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {
        graphics.setClip(0, 0, 320, 240);
        final int[] x_POINTS = { x, x + width, x + width, x };
        final int[] y_POINTS = { y, y, y + height, y + height };
        DirectUtils.getDirectGraphics(graphics).fillPolygon(x_POINTS, 0, y_POINTS, 0, 4, color);
    }
    
    // reads a big-endian value of the given byte length; one- and two-byte values are sign-extended
    public static final int readPackedInt(final byte[] data, final int offset, final int length) {
        int value = 0;
        for (int index = length - 1; index >= 0; --index) {
            // The byte at offset + index lands at bit position (length - 1 - index) * 8, so the
            // first byte is the most significant.
            final int shift = length - index - 1 << 3;
            // Masking with 0xFF << shift drops the sign bits Java copies in when a negative byte
            // is widened. For example, bytes 0xFF, 0x38 with length 2 give 0xFF00 | 0x38 = 0xFF38.
            value |= data[offset + index] << shift & 0xFF << shift;
        }
        // Casting to byte or short restores the sign, so 0xFF38 becomes -200. Three-byte values
        // stay unsigned, and four-byte values take their sign from the top bit.
        switch (length) {
            case 1: {
                value = (byte)value;
                break;
            }
            case 2: {
                value = (short)value;
                break;
            }
        }
        return value;
    }
    
    public static final void drawScrollingText(final Graphics graphics, final String text, final int x, final int y, final int width, final int height, final int color, final int outlineColor) {
        // Null text draws nothing.
        if (text == null || text == "") {
            return;
        }
        // A new string restarts the scroll from its start instead of resuming partway through.
        if (!GameUtils.scrollText.equals(text)) {
            GameUtils.textScrollOffset = 0;
            GameUtils.scrollText = text;
        }
        // Clips to the box, 3 pixels narrower than width, so text shifted left by the offset is
        // cut at the box edges.
        graphics.setClip(x, y, width - 3, height);
        // Anchor 20 is TOP | LEFT, so the text's left edge sits at x minus the current offset.
        drawText(graphics, text, x - GameUtils.textScrollOffset, y, 20, color, 0x62272F);
        GameUtils.textScrollOffset += 6;
        // Once the whole text has scrolled off to the left, the offset becomes -width so the text
        // re-enters from the right edge. For example, with width 100 and a 150-pixel text, offsets
        // run 0, 6, ..., 150, then -100, -94 and upward.
        if (GameUtils.textScrollOffset > FontPalette.smallFont.stringWidth(text)) {
            GameUtils.textScrollOffset = -width;
        }
        // Restores the full-screen clip for later drawing.
        graphics.setClip(0, 0, 320, 240);
    }
    
    public static final void drawStatusBanner(final Graphics graphics, final int messageIndex) {
        // Draws nothing unless KeyState.actionReady is set, and frameCounter only advances while
        // it is set.
        if (KeyState.actionReady) {
            // Background band 20 pixels high across the full width, drawn through fillQuad so its
            // ARGB colour applies.
            fillQuad(graphics, 0, 42, 320, 20, 1056964608);
            int color = 16119760;
            ++GameUtils.frameCounter;
            // One call in ten uses the second colour instead of the first.
            if (GameUtils.frameCounter % 10 == 0) {
                color = 15770712;
            }
            graphics.setClip(0, 0, 320, 240);
            // Anchor 17 is HCENTER | TOP, which centres the message on x 160.
            drawText(graphics, GameData.stringsA[messageIndex], 160, 45, 17, color, 0x62272F);
        }
    }
    
    /**
     * Writes a short count followed by each element, and readShortArray reads the same layout
     * back. Lengths above 32767 do not survive because the count is written as a short.
     */
    public static final void writeShortArray(final short[] array, final DataOutputStream dataOutputStream) throws IOException {
        final int length = array.length;
        dataOutputStream.writeShort(length);
        for (int i = 0; i < length; ++i) {
            dataOutputStream.writeShort(array[i]);
        }
    }
    
    /**
     * Same layout as writeShortArray but with int elements; readIntArray is the matching reader.
     */
    public static final void writeIntArray(final int[] array, final DataOutputStream dataOutputStream) throws IOException {
        final int length = array.length;
        dataOutputStream.writeShort(length);
        for (int i = 0; i < length; ++i) {
            dataOutputStream.writeInt(array[i]);
        }
    }
    
    /**
     * Writes the row count, then the column count taken from row 0, then every row's elements in
     * order. The array needs at least one row, and every row must have row 0's length for
     * readIntMatrix to read it back.
     */
    public static final void writeIntMatrix(final int[][] array, final DataOutputStream dataOutputStream) throws IOException {
        final int length = array.length;
        final int length2 = array[0].length;
        dataOutputStream.writeShort(length);
        dataOutputStream.writeShort(length2);
        for (int i = 0; i < length; ++i) {
            for (int j = 0; j < array[i].length; ++j) {
                dataOutputStream.writeInt(array[i][j]);
            }
        }
    }
    
    /**
     * Byte version of writeIntMatrix, read back by readByteMatrix, with the same rules on rows.
     */
    public static final void writeByteMatrix(final byte[][] array, final DataOutputStream dataOutputStream) throws IOException {
        final int length = array.length;
        final int length2 = array[0].length;
        dataOutputStream.writeShort(length);
        dataOutputStream.writeShort(length2);
        for (int i = 0; i < length; ++i) {
            for (int j = 0; j < array[i].length; ++j) {
                dataOutputStream.writeByte(array[i][j]);
            }
        }
    }
    
    /**
     * Reads the row and column shorts written by writeByteMatrix, then rows * columns bytes in row
     * order. A negative count read from the stream throws NegativeArraySizeException.
     */
    public static final byte[][] readByteMatrix(final DataInputStream dataInputStream) throws IOException {
        final short rows = dataInputStream.readShort();
        final short columns = dataInputStream.readShort();
        final byte[][] array = new byte[rows][columns];
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < columns; ++j) {
                array[i][j] = dataInputStream.readByte();
            }
        }
        return array;
    }
    
    /**
     * Reader for writeShortArray's layout; a count of 0 gives an empty array.
     */
    public static final short[] readShortArray(final DataInputStream dataInputStream) throws IOException {
        final short count = dataInputStream.readShort();
        final short[] array = new short[count];
        for (int i = 0; i < count; ++i) {
            array[i] = dataInputStream.readShort();
        }
        return array;
    }
    
    /**
     * Reader for writeIntMatrix's layout: rows, columns, then ints in row order.
     */
    public static final int[][] readIntMatrix(final DataInputStream dataInputStream) throws IOException {
        final short rows = dataInputStream.readShort();
        final short columns = dataInputStream.readShort();
        final int[][] array = new int[rows][columns];
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < columns; ++j) {
                array[i][j] = dataInputStream.readInt();
            }
        }
        return array;
    }
    
    /**
     * Reader for writeIntArray's layout.
     */
    public static final int[] readIntArray(final DataInputStream dataInputStream) throws IOException {
        final short count = dataInputStream.readShort();
        final int[] array = new int[count];
        for (int i = 0; i < count; ++i) {
            array[i] = dataInputStream.readInt();
        }
        return array;
    }
    
    /**
     * Joins two bytes big-endian. The low byte is masked so its sign does not spill into the high
     * byte; for example, 0x12 and (byte)0xF0 give 0x12F0.
     */
    public static short bytesToShort(final byte high, final byte low) {
        return (short)(high << 8 | (low & 0xFF));
    }
    
    // an x of -1 centres the text on the screen; a negative outline colour draws no outline
    public static void drawText(final Graphics g, final String s, int x, final int y, final int anchor, final int color, final int outlineColor) {
        // With a textRenderer, drawing is delegated, and its foreground colour is saved and
        // restored around the call. The x == -1 centring only applies in the font fallback below.
        if (GameCanvas.textRenderer != null) {
            final int savedColor = GameCanvas.textRenderer.getForeColor();
            GameCanvas.textRenderer.setForeColor(color);
            GameCanvas.textRenderer.drawColored(g, s, x, y, color, outlineColor, anchor);
            GameCanvas.textRenderer.setForeColor(savedColor);
        }
        else {
            final Font smallFont = FontPalette.smallFont;
            if (x == -1) {
                // Centres on the 320-pixel width; for example, a 100-pixel string gets x 110. The
                // anchor is still applied to that x.
                x = (320 - smallFont.stringWidth(s)) / 2;
            }
            g.setFont(smallFont);
            // The outline is the text drawn four times, one pixel right, left, down and up, before
            // the main colour is drawn on top.
            if (outlineColor >= 0) {
                g.setColor(outlineColor);
                g.drawString(s, x + 1, y, anchor);
                g.drawString(s, x - 1, y, anchor);
                g.drawString(s, x, y + 1, anchor);
                g.drawString(s, x, y - 1, anchor);
            }
            g.setColor(color);
            g.drawString(s, x, y, anchor);
        }
    }
    
    // steps along the line in 8-bit fixed point; a tile of type 10 blocks it
    public static boolean isLineClear(int fromX, int fromY, final int toX, final int toY) {
        // Each difference is taken in the caller's units first and then shifted down by 8.
        int stepX = toX - fromX >> 8;
        int stepY = toY - fromY >> 8;
        int steps;
        // Takes two samples per 16-unit tile along the longer axis, with at least one sample. For
        // example, a horizontal run of 64 gives 4 tiles, so 8 steps of 8.
        if ((steps = Math.max(Math.abs(stepX / 16), Math.abs(stepY / 16)) << 1) <= 0) {
            steps = 1;
        }
        // Integer division truncates the step, so the last sample can stop short of the target: a
        // run of 70 takes 8 steps of 8 and ends at 64.
        stepX /= steps;
        stepY /= steps;
        fromX >>= 8;
        fromY >>= 8;
        // The start point itself is never tested; the first sample is one step along the line.
        for (int i = 0; i < steps; ++i) {
            fromX += stepX;
            fromY += stepY;
            // Tiles are 16 units wide, and any sampled point on a tile of type 10 blocks the line.
            if (GameCanvas.mapRenderer.map.getTile(fromX / 16, fromY / 16) == 10) {
                return false;
            }
        }
        return true;
    }
    
    // splits at '|' and wherever the next character would exceed maxWidth
    public static String[] wrapText(final String s, final Font font, final int maxWidth) {
        final Vector<String> vector = new Vector<String>(10, 5);
        int index = 0;
        final StringBuffer sb = new StringBuffer();
        final int length = s.length();
        int stringWidth = 0;
        int charWidth = 0;
        while (index < length) {
            final char ch;
            // A '|' ends the line without being copied, so two in a row give an empty line.
            if ((ch = s.charAt(index)) == '|') {
                vector.addElement(sb.toString());
                sb.delete(0, sb.length());
            }
            else {
                // Widths come from the given Font when there is no textRenderer.
                // textRenderer.getCharWidth takes no character, so every character counts as the
                // same width there.
                if (GameCanvas.textRenderer == null) {
                    stringWidth = font.stringWidth(sb.toString());
                    charWidth = font.charWidth(ch);
                }
                else {
                    stringWidth = GameCanvas.textRenderer.getStringWidth(sb.toString());
                    charWidth = GameCanvas.textRenderer.getCharWidth();
                }
                // Breaks before the character that would overflow, so that character starts the
                // next line. A character wider than maxWidth on an empty line still emits an empty
                // line first.
                if (stringWidth + charWidth > maxWidth) {
                    vector.addElement(sb.toString());
                    sb.delete(0, sb.length());
                }
                sb.append(ch);
            }
            ++index;
        }
        // Flushes the last partial line; index always equals length once the loop ends.
        if (index == length && sb.length() > 0) {
            vector.addElement(sb.toString());
        }
        final int size;
        // Empty input yields null rather than an empty array, so callers must check the result.
        if ((size = vector.size()) > 0) {
            final String[] lines = new String[size];
            for (int i = 0; i < size; ++i) {
                lines[i] = vector.elementAt(i);
            }
            return lines;
        }
        return null;
    }
    
    /**
     * Draws each line centred on x (anchor 17, HCENTER | TOP) into GameCanvas.currentGraphics,
     * stacking the lines FontPalette.lineHeight apart.
     */
    public static void drawLines(final String[] lines, int x, final int y) {
        for (int i = 0; i < lines.length; ++i) {
            drawText(GameCanvas.currentGraphics, lines[i], x, y + FontPalette.lineHeight * i, 17, 16119760, 0x62272F);
        }
    }
    
    // sets the actor's velocity toward the target; returns true when no step is needed
    public static final boolean moveTowardTarget(final Actor actor, final int targetX, final int targetY, final int speed) {
        final int actorX = actor.posX;
        final int actorY = actor.posY;
        final int dx = targetX - actorX;
        final int dy = targetY - actorY;
        final int distance;
        // A zero distance means the actor is already on the target, so velocity is left untouched.
        if ((distance = approxMagnitude(dx, dy)) == 0) {
            return true;
        }
        // Positions use units 256 times finer than speed, so this test is true when one step
        // reaches or passes the target. Velocity is left as it was in that case.
        if (speed << 8 >= distance) {
            return true;
        }
        // A speed of 0 also returns true without setting velocity.
        if (speed == 0) {
            return true;
        }
        // Scales (dx, dy) down to length speed. For example, speed 4 toward dx 4096, dy 0 gives
        // distance 4096, stepX 4 and velX 1024.
        final int stepX = speed * dx / distance;
        final int stepY = speed * dy / distance;
        actor.velX = (stepX << 8);
        actor.velY = (stepY << 8);
        return false;
    }
    
    // angle of the vector, a full turn being 256
    public static int atan2Angle(final int dx, final int dy) {
        // A zero vector has no direction, so 0 is returned.
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int atanIndex;
        // Folds the vector into the first octant so the ratio stays in 0..4096, the range of
        // atanTable. When |dy| is larger, the complementary angle 64 - a is used. For example, dx
        // 100, dy 100 gives ratio 4096 and index 32, which is 45 degrees.
        if (Math.abs(dx) >= Math.abs(dy)) {
            atanIndex = GameUtils.atanIndex((Math.abs(dy) << 12) / Math.abs(dx));
        }
        else {
            atanIndex = 64 - GameUtils.atanIndex((Math.abs(dx) << 12) / Math.abs(dy));
        }
        // Places the octant result in its quadrant by the signs of dx and dy. dx 0 with negative
        // dy gives 256 - 64 = 192. A vector just below the positive x axis can return 256, which
        // cosScaled and sinScaled treat as 0.
        if (dx >= 0) {
            if (dy >= 0) {
                return atanIndex;
            }
            return 256 - atanIndex;
        }
        else {
            if (dy >= 0) {
                return 128 - atanIndex;
            }
            return 128 + atanIndex;
        }
    }
    
    // binary search for the table entry closest to the ratio
    private static int atanIndex(final int ratio) {
        // Tracks low as the last entry not above ratio and high as the last one above it, starting
        // from 0 and 32. step halves on each pass, so five passes settle the search.
        int low = 0;
        int high = 32;
        int step = 16;
        int mid = 16;
        while (step > 0) {
            step >>= 1;
            if (atanTable[mid] > ratio) {
                high = mid;
                mid -= step;
            }
            else {
                low = mid;
                mid += step;
            }
        }
        // Returns whichever neighbour is nearer, with ties going to low. For example, ratio 4096
        // gives low 31 (3899) and high 32 (4095), and 32 wins.
        if (atanTable[high] - ratio < ratio - atanTable[low]) {
            return high;
        }
        return low;
    }
    
    /**
     * Returns value * cos(angle) with the table's 4096 scale removed; angle must be in 0..256 to
     * stay inside the table.
     */
    public static int cosScaled(final int value, final int angle) {
        int index = angle;
        // Folds the angle onto 0..64 using the symmetries about a half turn and a quarter turn.
        // The sign is restored below.
        if (angle >= 128) {
            index = 256 - angle;
        }
        if (index > 64) {
            index = 128 - index;
        }
        int result = value * cosTable[index] >> 12;
        // Cosine is negative strictly between a quarter and three quarters of a turn. For example,
        // value 1000 at angle 100 folds to 28, and 1000 * 3166 >> 12 = 772, which is negated to
        // -772.
        if (angle > 64 && angle < 192) {
            result = -result;
        }
        return result;
    }
    
    public static int sinScaled(final int value, final int angle) {
        int index = angle;
        // Same folding as cosScaled. Sine is symmetric about 64, so only the sign depends on which
        // half turn the angle is in.
        if (angle >= 128) {
            index = 256 - angle;
        }
        if (index > 64) {
            index = 128 - index;
        }
        int result = value * sinTable[index] >> 12;
        // Negative in the second half turn. For example, value 1000 at angle 200 folds to 56, and
        // 1000 * 4017 >> 12 = 980, which is negated to -980.
        if (angle > 128) {
            result = -result;
        }
        return result;
    }
    
    /**
     * Approximates sqrt(dx² + dy²) as the larger component plus 3/8 of the smaller, using only
     * shifts. For example, (300, 400) gives 700 - 150 - 75 + 37 = 512 against an exact 500.
     */
    public static int approxMagnitude(final int dx, final int dy) {
        final int absX = (dx >= 0) ? dx : (-dx);
        final int absY = (dy >= 0) ? dy : (-dy);
        final int smaller = (absX > absY) ? absY : absX;
        return absX + absY - (smaller >> 1) - (smaller >> 2) + (smaller >> 3);
    }
    
    // true when the target lies within distance 60 and within 30 angle units of the given angle
    public static final boolean isNearAngle(final int angle, final int fromX, final int fromY, final int toX, final int toY) {
        final int dx = toX - fromX;
        final int dy = toY - fromY;
        int distance;
        // distance becomes an integer square root of dx² + dy², computed by whichever method
        // useSqrtTable selects.
        computeDistance: {
            final int distanceSquared = Math.abs(dx * dx) + Math.abs(dy * dy);
            if (distanceSquared < 0) {
                // the squared distance overflowed
                distance = 65535;
            }
            else {
                int root;
                if (!useSqrtTable) {
                    if (distanceSquared == 0) {
                        distance = 0;
                    }
                    else {
                        // Newton's method on four times the value, halved afterwards
                        final int scaled = distanceSquared << 2;
                        // Starts at the value itself, takes integer Newton steps, and stops once
                        // the estimate no longer drops. For example, 25 scales to 100, estimates
                        // run 100, 50, 26, 14, 10, 10, and 10 >>> 1 gives 5.
                        int estimate = scaled;
                        int next;
                        while (true) {
                            next = (estimate + scaled / estimate) / 2;
                            if (estimate <= next) {
                                break;
                            }
                            estimate = next;
                        }
                        root = next >>> 1;
                        distance = root;
                    }
                }
                else {
                    int skipRefine = 0;
                    int refineOnce = 0;
                    // The table is created on the first call that takes this path.
                    if (sqrtTable == null) {
                        sqrtTable = new byte[] { 0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69, 71, 73, 75, 76, 78, 80, 81, 83, 84, 86, 87, 89, 90, 91, 93, 94, 96, 97, 98, 99, 101, 102, 103, 104, 106, 107, 108, 109, 110, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, -128, -128, -127, -126, -125, -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, -113, -112, -112, -111, -110, -109, -108, -107, -106, -106, -105, -104, -103, -102, -101, -101, -100, -99, -98, -97, -96, -96, -95, -94, -93, -93, -92, -91, -90, -89, -89, -88, -87, -86, -86, -85, -84, -83, -83, -82, -81, -80, -80, -79, -78, -78, -77, -76, -75, -75, -74, -73, -73, -72, -71, -71, -70, -69, -69, -68, -67, -67, -66, -65, -64, -64, -63, -63, -62, -61, -61, -60, -59, -59, -58, -57, -57, -56, -55, -55, -54, -53, -53, -52, -52, -51, -50, -50, -49, -48, -48, -47, -47, -46, -45, -45, -44, -44, -43, -42, -42, -41, -41, -40, -39, -39, -38, -38, -37, -37, -36, -35, -35, -34, -34, -33, -32, -32, -31, -31, -30, -30, -29, -29, -28, -27, -27, -26, -26, -25, -25, -24, -24, -23, -22, -22, -21, -21, -20, -20, -19, -19, -18, -18, -17, -16, -16, -15, -15, -14, -14, -13, -13, -12, -12, -11, -11, -10, -10, -9, -9, -8, -8, -7, -7, -6, -6, -5, -5, -4, -4, -3, -3, -2, -2, -1 };
                    }
                    // Branches on the magnitude of distanceSquared to choose how far to shift it
                    // so the index fits the 256-entry table, and how far to shift the entry back.
                    // Larger values use coarser indices.
                    if (distanceSquared >= 65536) {
                        if (distanceSquared >= 16777216) {
                            if (distanceSquared >= 268435456) {
                                if (distanceSquared >= 1073741824) {
                                    root = (unsignedByte(sqrtTable[distanceSquared >> 24]) << 8);
                                }
                                else {
                                    root = (unsignedByte(sqrtTable[distanceSquared >> 22]) << 7);
                                }
                            }
                            else if (distanceSquared >= 67108864) {
                                root = (unsignedByte(sqrtTable[distanceSquared >> 20]) << 6);
                            }
                            else {
                                root = (unsignedByte(sqrtTable[distanceSquared >> 18]) << 5);
                            }
                        }
                        else {
                            if (distanceSquared >= 1048576) {
                                if (distanceSquared >= 4194304) {
                                    root = (unsignedByte(sqrtTable[distanceSquared >> 16]) << 4);
                                }
                                else {
                                    root = (unsignedByte(sqrtTable[distanceSquared >> 14]) << 3);
                                }
                            }
                            else if (distanceSquared >= 262144) {
                                root = (unsignedByte(sqrtTable[distanceSquared >> 12]) << 2);
                            }
                            else {
                                root = (unsignedByte(sqrtTable[distanceSquared >> 10]) << 1);
                            }
                            // Values from 65536 to 16777215 get one Newton step below, and larger
                            // values get two.
                            refineOnce = 1;
                        }
                    }
                    else {
                        // Values under 256 index the table directly and finish here, with no
                        // Newton step and no final check.
                        if (distanceSquared < 256) {
                            distance = (unsignedByte(sqrtTable[distanceSquared]) >> 4);
                            break computeDistance;
                        }
                        if (distanceSquared >= 4096) {
                            if (distanceSquared >= 16384) {
                                root = unsignedByte(sqrtTable[distanceSquared >> 8]) + 1;
                            }
                            else {
                                root = (unsignedByte(sqrtTable[distanceSquared >> 6]) >> 1) + 1;
                            }
                        }
                        else if (distanceSquared >= 1024) {
                            root = (unsignedByte(sqrtTable[distanceSquared >> 4]) >> 2) + 1;
                        }
                        else {
                            root = (unsignedByte(sqrtTable[distanceSquared >> 2]) >> 3) + 1;
                        }
                        // Values from 256 to 65535 take the shifted table entry plus one and skip
                        // the Newton steps, relying only on the final check.
                        skipRefine = 1;
                    }
                    // refine the table estimate with Newton steps for larger values
                    if (skipRefine == 0) {
                        if (refineOnce != 0) {
                            // A Newton step (r + d / r) / 2, with 1 added before halving so the
                            // result rounds up.
                            root = (root + 1 + distanceSquared / root >> 1);
                        }
                        else {
                            final int firstStep;
                            root = ((firstStep = (root + 1 + distanceSquared / root >> 1)) + 1 + distanceSquared / firstStep >> 1);
                        }
                    }
                    // The rounding up can overshoot, so a root whose square exceeds the input is
                    // lowered by one.
                    if (root * root > distanceSquared) {
                        --root;
                    }
                    distance = root;
                }
            }
        }
        // A target more than 60 units away fails before any angle is computed.
        if (distance > 60) {
            return false;
        }
        // Wraps the difference to the shorter way round, 0..128. For example, angle 250 against a
        // direction of 10 differs by 240, which becomes 16, within 30.
        int angleDiff = angle - atan2Angle(dx, dy);
        if (angleDiff < 0) {
            angleDiff = -angleDiff;
        }
        if (angleDiff > 128) {
            angleDiff = 256 - angleDiff;
        }
        return angleDiff <= 30;
    }
    
    /**
     * Repeated multiplication: an exponent of 0 or below returns 1, and overflow wraps.
     */
    public static int powInt(int base, final int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; ++i) {
            result *= base;
        }
        return result;
    }
    
    /**
     * Counts the parts first, then fills an array of that size. A leading separator gives an empty
     * first part, while a trailing one adds no empty last part. For example, "a,b,c" gives a, b,
     * c; ",a" gives "" and a; "a,,b" gives a, "", b; and "a,b," gives a and b.
     */
    public static String[] splitString(String text, final String separator) {
        int count = 0;
        String rest = text;
        int index = text.indexOf(separator);
        while (index != -1 && index < rest.length() - 1) {
            ++count;
            if ((index = (rest = rest.substring(index + 1, rest.length())).indexOf(separator)) == -1) {
                ++count;
                break;
            }
        }
        if (index != -1) {
            ++count; // the part before a separator that ends the text
        }
        // Text with no separator comes back as a one-element array holding the text itself.
        if (count == 0) {
            final String[] array = { null };
            array[0] = text;
            return array;
        }
        final String[] parts = new String[count];
        if (count > 0) {
            int partIndex = 0;
            int found = text.indexOf(separator);
            while (found != -1) {
                parts[partIndex] = text.substring(0, found);
                ++partIndex;
                // A separator at the very end stops the fill, matching the count, which gave it no
                // part.
                if (found >= text.length() - 1) {
                    return parts;
                }
                // The remainder after the separator becomes the last part once no separator is
                // left in it.
                if ((found = (text = text.substring(found + 1, text.length())).indexOf(separator)) == -1) {
                    parts[partIndex] = text;
                }
            }
        }
        return parts;
    }
    
    /**
     * Reads a byte as 0..255, so table entries stored as negative bytes yield values above 127.
     */
    private static int unsignedByte(final byte b) {
        int n = b;
        if (n < 0) {
            n += 256;
        }
        return n;
    }
    
    /**
     * Integer.MIN_VALUE has no positive counterpart, so negating it returns it unchanged.
     */
    public static int abs(final int value) {
        if (value > 0) {
            return value;
        }
        return -value;
    }
    
    // anchors 3, 6 and 10 centre the text vertically
    public static void drawOutlinedText(final Graphics graphics, final String str, final int x, final int y, final int anchorCode) {
        int anchor = anchorCode;
        // MIDP drawString rejects VCENTER. Codes 10, 3 and 6, which are VCENTER combined with
        // RIGHT, HCENTER and LEFT, are therefore drawn with TOP instead and raised by half the
        // font height.
        switch (anchorCode) {
            case 10: {
                centerTextOffsetY = graphics.getFont().getHeight() / 2;
                anchor = 0x18;
                break;
            }
            case 3: {
                centerTextOffsetY = graphics.getFont().getHeight() / 2;
                anchor = 17;
                break;
            }
            case 6: {
                centerTextOffsetY = graphics.getFont().getHeight() / 2;
                anchor = 20;
                break;
            }
            default: {
                centerTextOffsetY = 0;
                break;
            }
        }
        // Four copies offset one pixel in each direction, in colour 255, form the outline. The
        // text in 16777215 is drawn last, on top.
        graphics.setColor(255);
        graphics.drawString(str, x + 1, y - centerTextOffsetY, anchor);
        graphics.drawString(str, x - 1, y - centerTextOffsetY, anchor);
        graphics.drawString(str, x, y - centerTextOffsetY + 1, anchor);
        graphics.drawString(str, x, y - centerTextOffsetY - 1, anchor);
        graphics.setColor(16777215);
        graphics.drawString(str, x, y - centerTextOffsetY, anchor);
    }
    
    /**
     * Draws at the top-left (anchor 20, TOP | LEFT) of the rectangle Frames.getRect returns for
     * group and index. It passes 0 as the last argument where drawInCellLeft passes 1, and it
     * needs GameCanvas.textRenderer to be set.
     */
    public static void drawInCell(final Graphics g, final String s, final int group, final int index, final int color, final int outlineColor) {
        final short[] cell;
        final short cellX = (cell = Frames.getRect(group, index))[0];
        final short cellY = cell[1];
        GameCanvas.textRenderer.drawText(g, s, cellX, cellY, 20, color, outlineColor, (byte)0);
    }
    public static void drawHeader(Graphics g, String s){
		// Centres the text horizontally at cell[0] plus half of cell[2] of frame rectangle 11, 2,
		// aligned to the cell's top.
		short[] cell = Frames.getRect(11, 2);
		GameCanvas.textRenderer.drawText(g, s, cell[0] + (cell[2] / 2), cell[1], Graphics.HCENTER | Graphics.TOP, 0xC8A46D, 0xFFFFFFFF, (byte)0);
    }
    public static void drawInCellLeft(final Graphics g, final String s, final int group, final int index, final int color, final int outlineColor) {
        // Same as drawInCell but passes 1 as the last argument; the rectangle is kept in the
        // shared tempRect field.
        tempRect = Frames.getRect(group, index);
        GameCanvas.textRenderer.drawText(g, s, tempRect[0], tempRect[1], 20, color, outlineColor, (byte)1);
    }

    /**
     * Holds the rectangle most recently fetched by drawInCellLeft.
     */
    private static short[] tempRect = new short[4];
    public static boolean pointInRect(int x,int y,int[] rect){
		// Inclusive on every edge, like rectContainsPoint, but for int rectangles.
		if (x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3]) {
			return true;
		}else
			return false;
	}
}
