package unnamed;

import game.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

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
			actor.frames = new short[SpriteData.levels[pathIndex].length][5];
			for (int i = 0; i < actor.frames.length; i++)
				for (int j = 0; j < actor.frames[0].length; j++) {
					actor.frames[i][0] = SpriteData.levels[pathIndex][i][0];
					actor.frames[i][1] = SpriteData.levels[pathIndex][i][1];
					actor.frames[i][2] = 0;
					actor.frames[i][3] = 1;
					actor.frames[i][4] = SpriteData.levels[pathIndex][i][2];
				}
			actor.setSpeed(1077936128);
			actor.setAnimation(actor.frames[0][4]);
			actor.states[31] = -1;
		} else {
			actor.states[31] = 1;
			actor.setState(actor.states[32],
					actor.stateArg);
		}
	}
	
	/**
	 * Moves the actor one step along its current path, advancing to the next
	 * path segment or repeating the path when a segment is done.
	 */
	public static void advancePath(Actor actor) {
		if (actor.states[31] == 1)
			return;
		short[][] tiles = SpriteData.tiles;
		int i = (actor.frames[actor.states[29]][0]);
		int j = actor.frames[actor.states[29]][3];
		int k = (actor.posX >> 8)
				+ tiles[i][(j << 1)];
		int m = (actor.posY >> 8)
				+ tiles[i][((j << 1) + 1)];
		if (k <= 0)
			k = 8;
		else if (k >= GameCanvas.mapRenderer.level.width)
			k = GameCanvas.mapRenderer.level.width - 8;
		if (m <= 0)
			m = 8;
		else if (m >= GameCanvas.mapRenderer.level.height)
			m = GameCanvas.mapRenderer.level.height - 8;
		actor.setPosition(k, m);
		actor.frames[actor.states[29]][3] += 1;
		if (actor.frames[actor.states[29]][3] >= tiles[(actor.frames[actor.states[29]][0])].length / 2) {
			actor.frameTick += 1;
			if (actor.frameTick >= actor.timing
					.getFrameDelay(actor.speedIndex)) {
				actor.frames[actor.states[29]][2] += 1;
				actor.frameTick = 0;
			}
			if (actor.frames[actor.states[29]][2] < actor.frames[actor.states[29]][1]) {
				actor.frames[actor.states[29]][3] = 1;
				return;
			}
			actor.states[29] += 1;
			if (actor.states[29] < actor.frames.length) {
				actor.frames[actor.states[29]][2] = 0;
				actor.setSpeed(1077936128);
				actor
						.setAnimation(actor.frames[actor.states[29]][4]);
				return;
			}
			if (actor.states[30] == -1) {
				actor.states[29] = 0;
				for (int n = 0; n < actor.frames.length; n++)
					for (int i1 = 0; i1 < actor.frames[0].length; i1++) {
						actor.frames[n][2] = 0;
						actor.frames[n][3] = 1;
					}
				return;
			}
			if (actor.states[30] > actor.loopCount + 1) {
				actor.states[29] = 0;
				for (int n = 0; n < actor.frames.length; n++)
					for (int i1 = 0; i1 < actor.frames[0].length; i1++) {
						actor.frames[n][2] = 0;
						actor.frames[n][3] = 1;
					}
				actor.loopCount += 1;
				return;
			}
			actor.states[31] = 1;
			actor.setState(actor.states[28],
					actor.stateArg);
			actor.setSpeedScale(1077936128);
			for (int i2 = 0; i2 < actor.frames.length; i2++)
				for (int i3 = 0; i3 < actor.frames[0].length; i3++) {
					actor.frames[i2][2] = 0;
					actor.frames[i2][3] = 1;
				}
		}
	}
	

	/** Creates a new instance of BitmapFont */
	public BitmapFont(Image fontImage) {
		if (BitmapFont.fontImage == null) {
			
			BitmapFont.fontImage = fontImage;
		}
		this.rowCount = 5;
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
				sx = theString.charAt(i) - 49;
			}
			g.setClip(x + i * charWidth, y, charWidth, charHeight);
			g.drawImage(fontImage, ((x + i * charWidth) - sx * charWidth),
					y - color * charHeight, 0);
		}
		g.setClip(0, 0, 320, 240);
	}
	
}
