/*
 * Draws digits and a few symbols from one shared strip image, clipping to one cell per character.
 * It also holds static helpers that move an actor along a chain of offset templates. startPath
 * fills the actor's segment table, and advancePath then reads it each tick through the segment
 * index in stats[29].
 */
package unnamed;

import game.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

	/**
	 * Shared by every instance: only the first constructor call that finds it null stores an
	 * image, and later images are ignored.
	 */
	private static Image fontImage;
	private int rowCount;
	private int charWidth;
	private int charHeight;

	public BitmapFont() {
	}

	/**
	 * Loads the path with the given index into the actor, or ends path
	 * movement when the index is -1.
	 */
	public static void startPath(Actor actor, int pathIndex) {
		if (pathIndex != -1) {
			// Each row is one segment: column 0 is the template index, 1 the repeat count, 2 the
			// repeats done (reset to 0), 3 the step within the template (starting at 1) and 4 the
			// frame shown.
			actor.spareTable = new short[SpriteData.extraTemplateGroups[pathIndex].length][5];
			for (int i = 0; i < actor.spareTable.length; i++)
				for (int j = 0; j < actor.spareTable[0].length; j++) {
					actor.spareTable[i][0] = SpriteData.extraTemplateGroups[pathIndex][i][0];
					actor.spareTable[i][1] = SpriteData.extraTemplateGroups[pathIndex][i][1];
					actor.spareTable[i][2] = 0;
					actor.spareTable[i][3] = 1;
					actor.spareTable[i][4] = SpriteData.extraTemplateGroups[pathIndex][i][2];
				}
			actor.clearFlag(1077936128);
			actor.setFrame(actor.spareTable[0][4]);
			// -1 lets advancePath run; 1 makes it return at once.
			actor.stats[31] = -1;
		} else {
			actor.stats[31] = 1;
			actor.setState(actor.stats[32],
					actor.animSet);
		}
	}
	
	/**
	 * Moves the actor one step along its current path, advancing to the next
	 * path segment or repeating the path when a segment is done.
	 */
	public static void advancePath(Actor actor) {
		if (actor.stats[31] == 1)
			return;
		short[][] tiles = SpriteData.templates;
		int i = (actor.spareTable[actor.stats[29]][0]);
		int j = actor.spareTable[actor.stats[29]][3];
		// Step j adds the offset pair at template positions 2j and 2j+1 to posX and posY shifted
		// right by 8. The result is then kept inside the map with an 8-pixel margin.
		int k = (actor.posX >> 8)
				+ tiles[i][(j << 1)];
		int m = (actor.posY >> 8)
				+ tiles[i][((j << 1) + 1)];
		if (k <= 0)
			k = 8;
		else if (k >= GameCanvas.mapRenderer.map.width)
			k = GameCanvas.mapRenderer.map.width - 8;
		if (m <= 0)
			m = 8;
		else if (m >= GameCanvas.mapRenderer.map.height)
			m = GameCanvas.mapRenderer.map.height - 8;
		actor.setPos(k, m);
		actor.spareTable[actor.stats[29]][3] += 1;
		// A template of length 6 holds 3 pairs. Since j starts at 1, steps use pairs 1 and 2, and
		// j reaching 3 ends one pass.
		if (actor.spareTable[actor.stats[29]][3] >= tiles[(actor.spareTable[actor.stats[29]][0])].length / 2) {
			actor.frameTick += 1;
			if (actor.frameTick >= actor.sprite
					.getActionDuration(actor.speedIndex)) {
				actor.spareTable[actor.stats[29]][2] += 1;
				actor.frameTick = 0;
			}
			if (actor.spareTable[actor.stats[29]][2] < actor.spareTable[actor.stats[29]][1]) {
				actor.spareTable[actor.stats[29]][3] = 1;
				return;
			}
			actor.stats[29] += 1;
			if (actor.stats[29] < actor.spareTable.length) {
				actor.spareTable[actor.stats[29]][2] = 0;
				actor.clearFlag(1077936128);
				actor
						.setFrame(actor.spareTable[actor.stats[29]][4]);
				return;
			}
			if (actor.stats[30] == -1) {
				actor.stats[29] = 0;
				for (int n = 0; n < actor.spareTable.length; n++)
					for (int i1 = 0; i1 < actor.spareTable[0].length; i1++) {
						actor.spareTable[n][2] = 0;
						actor.spareTable[n][3] = 1;
					}
				return;
			}
			// With stats[30] of 3, loopCount 0 and 1 restart the path; at 2 the test 3 > 3 fails
			// and the path ends.
			if (actor.stats[30] > actor.loopCount + 1) {
				actor.stats[29] = 0;
				for (int n = 0; n < actor.spareTable.length; n++)
					for (int i1 = 0; i1 < actor.spareTable[0].length; i1++) {
						actor.spareTable[n][2] = 0;
						actor.spareTable[n][3] = 1;
					}
				actor.loopCount += 1;
				return;
			}
			actor.stats[31] = 1;
			actor.setState(actor.stats[28],
					actor.animSet);
			actor.setFlag(1077936128);
			for (int i2 = 0; i2 < actor.spareTable.length; i2++)
				for (int i3 = 0; i3 < actor.spareTable[0].length; i3++) {
					actor.spareTable[i2][2] = 0;
					actor.spareTable[i2][3] = 1;
				}
		}
	}
	

	/** Creates a new instance of BitmapFont */
	public BitmapFont(Image fontImage) {
		if (BitmapFont.fontImage == null) {
			
			BitmapFont.fontImage = fontImage;
		}
		this.rowCount = 5;
		// The image is cut into 16 columns and 5 rows, so a 160x100 strip gives 10x20 cells.
		this.charWidth = BitmapFont.fontImage.getWidth() / 16;
		this.charHeight = BitmapFont.fontImage.getHeight() / this.rowCount;
	}
	
	public int getCharWidth() {
		return charWidth;
	}

	public void drawText(Graphics g, String theString, int x, int y, int color) {
		for (int i = 0; i < theString.length(); i++) {
			int sx = 0;
			switch (theString.charAt(i)) {
			case '/':
				sx = 12;
				break;
			case '+':
				sx = 10;
				break;
			case '-':
				sx = 11;
				break;
			case '0':
				sx = 9;
				break;
			case '%':
				sx = 13;
				break;
			case '?':
				sx = 14;
				break;
			case '.':
				sx = 15;
				break;					
			default:
				// Characters '1' to '9' map to columns 0 to 8 by subtracting 49; '0' uses column
				// 9.
				sx = theString.charAt(i) - 49;
			}
			g.setClip(x + i * charWidth, y, charWidth, charHeight);
			// Shifting the image left by sx cells and up by color rows puts that glyph inside the
			// clipped cell.
			g.drawImage(fontImage, ((x + i * charWidth) - sx * charWidth),
					y - color * charHeight, 0);
		}
		// Sets a full 320x240 clip rather than restoring the caller's clip.
		g.setClip(0, 0, 320, 240);
	}
	
}
