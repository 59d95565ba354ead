/*
 * Supplies shared fonts and text colours for drawing. A style index selects a row of
 * GameData.styleTable: column 1 picks a font size and column 0 picks a colour from a sixteen-entry
 * palette.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import game.GameData;

public final class FontPalette {

  public static final Font smallFont = Font.getFont(0, 0, 8);
  public static Font defaultFont = Font.getFont(0, 0, 0);
  public static final Font largeFont = Font.getFont(0, 0, 16);
  /**
   * One pixel less than the small font's height; baseline subtracts half of this from the small
   * font's baseline position.
   */
  public static final int lineHeight = smallFont.getHeight() - 1;
  public static final int baseline = smallFont.getBaselinePosition() - (lineHeight >> 1);
  private static int[] colorPalette = {
    0x00f5f7d0, 0x00000000, 0x000000ff, 0x00ff00ff,
    0x00808080, 0x00008000, 0x0000ff00, 0x00800000,
    0x00000080, 0x00808000, 0x00800080, 0x00ff0000,
    0x00c0c0c0, 0x00008080, 0x00ffffff, 0x00ffff00
  };
  /**
   * Twenty entries, nonzero only at indices 7 to 12.
   */
  public static final int[] dotCounts = {
    0, 0, 0, 0, 0, 0, 0,
    1,2,3,3,2,1,
    0, 0, 0, 0, 0, 0, 0 };

  static {
    smallFont.stringWidth("宽");
  }

  public static final Font getFontForStyle(int styleIndex) {
    // Codes 0, 1 and 2 give small, medium and large; any other code falls back to small.
    switch ( GameData. styleTable[styleIndex][1]) {
      case 0:
        return smallFont;
      case 1:
        return defaultFont;
      case 2:
        return largeFont;
      default:
        return smallFont;
    }
  }

  public static final int getColorForStyle(int styleIndex) {
    short s;
    switch (s =  GameData.styleTable[styleIndex][0]) {
      case 0:
        return 0x00f5f7d0;
    }
    return colorPalette[s];
  }
}
