/*
 * Holds a static count that increment raises; init and reset have empty bodies.
 */
package game;

import javax.microedition.lcdui.Font;

public final class Counter {

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    public static int count;

    public static void init() {
    }

    public static void reset() {
    }

    public static void increment() {
        count++;
    }
}
