package unnamed;

import game.Counter;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** Bitmap font loaded from a resource and rendered through RGB pixel buffers. */
public final class PixelFont
{
	/** Is this font a variable spaced font?*/
	private boolean proportional = false;
	
	/** Top-down height of character including spaces (ex. characters with surrounding blank pixels).*/
	private byte fontHeight;
	
	/** The number of bytes per row given the font height.*/
	private byte bytesPerRow;
	
	/** Sorted Unicode codes of the glyphs in the font.*/
	private short[] glyphCodes;
	
	/** Optional array of variable widths for each character based upon screen pixels.*/
	private short[] glyphWidths = null;
	
	/** All of the character glyphs of the font laterally concatenated. The width of each glyph is stored in the glyphWidths array (if it is created).*/
	private byte[] glyphBits;
		
	/** The foreground color used to draw the pixels. */
	private int foreColor;
	
	/** The background color used for outlines and filled backgrounds. */
	private int backColor;

	/** The pixel buffer used to generate a string image. */
	private int[] pixelBuffer;
	
	/** The length (number of characters) of the string to print. */	
	private int textLength;
	
	/** How wide the string has to be. */
	private static int textWidth;
	

	/** Per-row ARGB gradient colors used by the gradient text style.*/
	private static final int[] gradientColors = {	-4456704, -5570799, -6684894, -7798989, -8913084,
													-10027179, -11141274, -12255369, -13369464, -14483559,
													-15597654, -16711749};
	
	/**
	 * @return The foreground color used to draw the characters
	 */
	public final int getForeColor() {
		return foreColor;
	}
	
	
	/** Sets the color used to draw the pixels of the font*/
	public final void setForeColor(int color) {
		foreColor = color;
	}
	
	
	/** Transparent <code>background</code> - used for gradient fonts*/
	public final void clearBackColor() {
		backColor = 0x000000;
	}
	
	
	/**
	 * @return The height of the font
	 */
	public final int getLineHeight() {
		return fontHeight;
	}
	
	
	/**
	 * @return The vertical distance in pixels between two consecutive lines using this font
	 */
	public final int getLineSpacing() {
		return fontHeight;
	}
	
	
	/**
	 * Determine how wide in pixels the character at the given index will be on the screen.
	*/
	public final int getCharWidth() {
		return fontHeight;
	}
	
	public final int getCharWidth(String text, int charIndex) {
		return measureWidth(text.substring(charIndex, charIndex + 1));
	}
	
	/**
	 * Determine how long the given string will be on the screen if it would be drawn
	*/
	public final int getStringWidth (String s) {
		return measureWidth(s);
	}
	
	
	public PixelFont(String resource) {
		// Load the font data if no pixel buffer exists yet
		if (pixelBuffer == null) {
			loadFont(resource);
		}
		// Default colors are set after loading, whatever the resource holds.
		foreColor = 0xFF0000;
		backColor = 0xFFFFFF;
	}
	
	
	/** Loads the font glyph data from the given resource. */
	private void loadFont(String resource) {
		DataInputStream ris = null;
		try {
			byte h;
			ris = ResourceLoader.open(resource);
			// A first byte outside 9..200 marks the proportional format, whose real height
			// follows.
			if ((h = ris.readByte()) > 200 || h < 9) { // Detect whether we have a fixed width font height or an extended font
				proportional = true;
				h = ris.readByte();
				fontHeight = h;
				// For example, h = 12 gives 2 bytes per row.
				bytesPerRow = (byte)(((h-1)>>3)+1); // Math.ceil(h/8)
				short size = ris.readShort();
				
				glyphWidths = new short[size];
				glyphCodes = new short[size];

				for (int i = 0; i < size; i++) glyphCodes[i] = ris.readShort();
				// One glyph is h rows of bytesPerRow bytes, e.g. 12 * 2 = 24 bytes.
				int glyphSize = h * (((h-1)>>3)+1);
				glyphBits = new byte[size * glyphSize];
				
				// Load each glyph's width followed by its 1-bit bitmap
				int bi = 0, fi = 0;
				for (int i = 0; i < size; i++) {
					// In the proportional format each glyph stores its width followed by its
					// bitmap.
					glyphWidths[fi++] = ris.readShort();
					for (int j = 0; j < glyphSize; j++) 
						glyphBits[bi++] = ris.readByte();
				}

			} else { // fixed width font
				fontHeight = h;
				bytesPerRow = (byte)(((h-1)>>3)+1); // Math.ceil(h/8)
				short size = ris.readShort();
				
				glyphCodes = new short[size];

				for (int i = 0; i < size; i++) 
					glyphCodes[i] = ris.readShort();
				
				// In the fixed format all bitmaps follow the codes as one block.
				glyphBits = new byte[size * (h * (((h-1)>>3)+1))];
				ris.readFully(glyphBits);

			}
		} catch (Exception e) {
			Counter.reset();
		} finally {
			try {
				// The loader is closed on success and on failure alike.
				ResourceLoader.close();
			} catch (IOException eio) {
				eio.printStackTrace();
			}
		}
	}
	
	
	/* Uses the font size of this font to determine the width of the given string when drawn on the screen in this font
	 */
	private short measureWidth(String s) {
		short width = 0;
		// In a fixed font, chars below 127 take half the height plus one, e.g. 7 px at height 12;
		// the rest take the full height.
		for (int i = s.length() - 1; i >= 0; i--) {
			if (proportional == false) {
				// ASCII characters take half the font height plus one
				if (s.charAt(i)  < 127) width += (short)((fontHeight >> 1) + 1);
				// Other characters are as wide as the font is high
				else width += (short)fontHeight;
			} else {
				// Proportional fonts use the stored glyph width
				width += glyphWidths[findGlyph((short)s.charAt(i))];
			}
		}
		return width;
	}
	
	private static int toOpaqueColor(int color) {
		// Force alpha to 0xFF so drawn pixels are opaque, while untouched zero entries stay
		// transparent under alpha processing.
		return 0xFF000000 | (0x00FFFFFF & (int) color);
	}
	
	
	/** Allocates a new pixel buffer and sets the opaque draw colors. */
	private final void initBuffer(int size, int foreColor, int backColor) {
		pixelBuffer = null;
		// A fresh buffer is all zero, meaning transparent; the outline style relies on 0 meaning
		// "not written yet".
		pixelBuffer = new int[size];
		this.foreColor = toOpaqueColor(foreColor);
		this.backColor = toOpaqueColor(backColor);
	}
		
	
	/**
	 * Draws a String at the specified location, adds styles
	 * @param g The graphics object to draw
	 * @param s The string to draw
	 * @param x The x coordinate in the graphics
	 * @param y The y coordinate in the graphics
	 * @param anchor The anchor point
	 * @param foreColor The foreground color
	 * @param backColor The background color 
	 * @param textStyle 0 single color, 1 outlined, 2 gradient, 3 filled background
	 */
	public final void drawText (Graphics g, String s, int x, int y, int anchor, 
									int foreColor, int backColor, byte textStyle) {
		try { 
			textLength = s.length();
			//This check makes sure there is something in the string before 
			//going through to create and initialize any arrays with that data
			if (textLength == 0)
				return;
			
			textWidth = measureWidth(s);
			int charWidth, nextChar, iTop, charIndex;
			x -= (anchor & Graphics.HCENTER) != 0 ? textWidth >> 1 : (anchor & Graphics.RIGHT) != 0 ? textWidth  : 0;
			// BASELINE is treated the same as VCENTER.
			y -= (anchor & Graphics.VCENTER) != 0 ? fontHeight >> 1 : (anchor & Graphics.BOTTOM) != 0 ? fontHeight : (anchor & Graphics.BASELINE) != 0 ? fontHeight >> 1 : 0;
			int index, glyphIndex;
			
			// Write style based on load parameter
			switch (textStyle) {
				case 0:
					initBuffer(textWidth * fontHeight, foreColor, backColor);
					// Display the string in the specified color
					try {
						for (nextChar = 0, charIndex = 0; charIndex < textLength; charIndex++) {
							glyphIndex = findGlyph((short) s.charAt(charIndex));
							if (proportional == true) {
								charWidth = glyphWidths[glyphIndex];
							} else {
								if (s.charAt(charIndex) < 127) {
									charWidth = (fontHeight >> 1);
									charWidth++;
								} else charWidth = fontHeight;
							}
							for (iTop = fontHeight - 1; iTop >= 0; iTop--) {
								for (int i = charWidth - 1; i >= 0; i--) {
									// Bits are MSB-first per row, e.g. h = 12, 2 bytes per row:
									// glyph 3, row 5, column 9 is byte 72 + 10 + 1 = 83 with mask
									// 0x40.
									index = glyphIndex * (fontHeight * bytesPerRow) + (iTop * bytesPerRow) + (i >> 3);
									if ((glyphBits[index] & (0x80 >> (i&7))) != 0)
										pixelBuffer[nextChar + i + iTop * textWidth] = this.foreColor;
								}
							}
							nextChar += charWidth;
						}
						drawPixels(g, pixelBuffer, textWidth, x, y, textWidth, fontHeight);
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					// The buffer has two extra rows and nextChar starts one row down, so there is
					// room for outline pixels above and below each glyph.
					initBuffer(textWidth * (fontHeight + 2), foreColor, backColor);
					// Display the string with an outline
					try {
						for (nextChar = textWidth, charIndex = 0; charIndex < textLength; charIndex++) {
							glyphIndex = findGlyph((short) s.charAt(charIndex));
							if (proportional == true) {
								charWidth = glyphWidths[glyphIndex];
							} else {
								if (s.charAt(charIndex) < 127) {
									charWidth = (fontHeight >> 1);
									charWidth++;
								} else charWidth = fontHeight;
							}
							for (iTop = fontHeight - 1; iTop >= 0; iTop--) {
								for (int i = charWidth - 1; i >= 0; i--) {
									index = glyphIndex * (fontHeight * bytesPerRow) + (iTop * bytesPerRow) + (i >> 3);
									if ((glyphBits[index] & (0x80 >> (i&7))) != 0) {
										int flatIndex = nextChar + i + iTop * textWidth;
										pixelBuffer[flatIndex] = this.foreColor;
										// Neighbours are only filled while still 0, so the outline
										// never covers glyph pixels, while later glyph pixels
										// overwrite the outline. Side neighbours stay within the
										// glyph cell.
										if (i > 0 && pixelBuffer[flatIndex-1] == 0)
											pixelBuffer[flatIndex-1] = this.backColor;
										if (i < charWidth - 1 && pixelBuffer[flatIndex+1] == 0)
											pixelBuffer[flatIndex+1] = this.backColor;
										if (pixelBuffer[flatIndex-textWidth] == 0)
											pixelBuffer[flatIndex-textWidth] = this.backColor;
										if (pixelBuffer[flatIndex+textWidth] == 0)
											pixelBuffer[flatIndex+textWidth] = this.backColor;
									}
								}
							}
							nextChar += charWidth;
						}
						drawPixels(g, pixelBuffer, textWidth, x, y, textWidth, fontHeight + 2);
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					initBuffer(textWidth * fontHeight, foreColor, backColor);
					// Display the string with a per-row color gradient
					try {
						for (nextChar = 0, charIndex = 0; charIndex < textLength; charIndex++) {
							glyphIndex = findGlyph((short) s.charAt(charIndex));
							if (proportional == true) {
								charWidth = glyphWidths[glyphIndex];
							} else {
								if (s.charAt(charIndex) < 127) {
									charWidth = (fontHeight >> 1);
									charWidth++;
								} else charWidth = fontHeight;
							}
							for (iTop = fontHeight - 1; iTop >= 0; iTop--) {
								for (int i = charWidth - 1; i >= 0; i--) {
									index = glyphIndex * (fontHeight * bytesPerRow) + (iTop * bytesPerRow) + (i >> 3);
									if ((glyphBits[index] & (0x80 >> (i&7))) != 0)
										pixelBuffer[nextChar + i + iTop * textWidth] = gradientColors[iTop];
								}
							}
							nextChar += charWidth;
						}
						drawPixels(g, pixelBuffer, textWidth, x, y, textWidth, fontHeight);
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					initBuffer(textWidth * fontHeight, foreColor, backColor);
					// Glyph pixels get the fore color, all other pixels the back color
					try {
						for (nextChar = 0, charIndex = 0; charIndex < textLength; charIndex++) {
							glyphIndex = findGlyph((short) s.charAt(charIndex));

							if (proportional == true) { 
								charWidth = glyphWidths[glyphIndex];
							} else {
								if (s.charAt(charIndex)  < 127) {
									charWidth = (fontHeight >> 1);
									charWidth++;
								} else charWidth = fontHeight;
							}
							for (iTop = fontHeight - 1; iTop >= 0; iTop--) {
								for (int i = charWidth - 1; i >= 0; i--) {
									index = glyphIndex * (fontHeight * bytesPerRow) + (iTop * bytesPerRow) + (i >> 3);
									// Every pixel of each cell is written, so the whole text box
									// is opaque.
									if ((glyphBits[index] & (0x80 >> (i&7))) != 0)
										pixelBuffer[nextChar + i + iTop * textWidth] = this.foreColor;
									else
										pixelBuffer[nextChar + i + iTop * textWidth] = this.backColor;
								}

							}
							nextChar += charWidth;
						}
						drawPixels(g, pixelBuffer, textWidth, x, y, textWidth, fontHeight);
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	/** Find the glyph code in the array to figure the offset in the glyph bits*/
	private final int findGlyph(short glyphCode) {
		// Binary search: glyphCodes must be sorted ascending as signed shorts. On a miss it
		// returns the last midpoint probed, and -1 when the table is empty.
		int min = 0, max = glyphCodes.length - 1, mid = -1;
		while (min <= max) {
			mid = (min + max) >> 1;
			if (glyphCodes[mid] == glyphCode)
				return mid;
			else if (glyphCodes[mid] > glyphCode)
				max = mid - 1;
			else if (glyphCodes[mid] < glyphCode)
				min = mid + 1;
		}
		return mid;
	}
	
	
	/** Draws an ARGB pixel array with alpha processing. */
	private final static void drawPixels(Graphics g, int[] pixels, int r, int x, int y, int width, int height) {
		try {
			// Anchor 20 is TOP | LEFT; x and y were already adjusted for the caller's anchor.
			g.drawImage(javax.microedition.lcdui.Image.createRGBImage(pixels, width, height, true), x, y, 20);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	
	public final void drawString (Graphics g, String s, int x, int y, int anchor) {
		drawText(g, s, x, y, anchor, foreColor, backColor, (byte) 0);
	}
	
	
	
	/** Draws a string at the given position in the given style with the current colors.*/
	public final void drawStringStyle (Graphics g, String s, int x, int y, byte style) {
		drawText(g, s, x, y, Graphics.TOP | Graphics.LEFT, foreColor, backColor, style);
	}
	
	
	/**
	 * Draws an outlined string in the given colors.
	 * @param x x position of the anchor to draw the string
	 * @param y y position of the anchor to draw the string
	 * @param rgb the fore color
	 * @param rgb2 the outline color
	 * @param anchor the anchor point
	 */
	public final void drawColored (Graphics g, String s, int x, int y, int rgb, int rgb2, int anchor) {
		// The colors are kept in the fields, so later drawString and drawStringStyle calls use
		// them too.
		foreColor = rgb;
		backColor = rgb2;
		drawText(g, s, x, y, anchor, this.foreColor, this.backColor, (byte) 1);
		
	}
}
