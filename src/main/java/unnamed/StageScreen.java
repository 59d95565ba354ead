/*
 * Stage caption screen: init wraps the current dialog string to 160 px, sizes a clip window from
 * the line count, loads frame set 15 and a caption sprite for stageId showing action levelIndex,
 * and raises effect event 1. Update is empty, so all timing is counted per render: the clip grows
 * in phase 0, slides down in phase 1, and in phase 2 the lines are dropped, screen 101 is set and
 * event 0 raised. Dispose unloads what init loaded.
 */
package unnamed;

import game.GameCanvas;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;

public final class StageScreen implements Screen {
	public static short stageId;
	public static short levelIndex;
	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;
	private static int textX;
	private static int textY;
	private static int frame;
	private static int totalFrames;
	private static int phase;
	private static String[] lines;

	/**
	 * Phase 0 collapses the clip to zero height; phase 1 re-anchors its top at the text top.
	 */
	private static void setPhase(int next) {
		phase = next;
		switch (phase) {
		case 0:
			clipHeight = 0;
			break;
		case 1:
			clipY = textY;
			break;
		}
	}

	public final void update() {
	}

	public final void dispose() {
		Frames.unload(new int[] { 15 });
		AnimationData.releaseUsed(new int[] { stageId }, GameCanvas.animations, GameCanvas.tileSets);
		GameCanvas.captionSprite.release();
		GameCanvas.captionSprite = null;
	}

	public final void init() {
		lines = GameUtils.wrapText(DialogManager.text = ConstData.stringTable[DialogManager.textIndex],
				FontPalette.smallFont, 160);
		int width = 0;

		if (GameCanvas.textRenderer != null) {
			// Despite its name, this holds the text's total height: 3 lines of 20 px give 60.
			width = GameCanvas.textRenderer.getLineHeight() * lines.length;
		} else {
			width = FontPalette.smallFont.getHeight() * lines.length;
		}

		int totalWidth = width;
		switch (DialogManager.captionStyle) {
		case 0:
			int[] t;
			// Clip sits at x 100, y 200, 120 wide, with height and frame count both equal to the
			// text height.
			t = new int[] { 100, 200, 120, totalWidth };
			clipX = t[0];
			clipY = t[1];
			clipWidth = t[2];
			clipHeight = t[3];

			textX = 160;
			textY = clipY;

			totalFrames = t[3];
			setPhase(0);
			break;
		}

		Frames.load(new int[] { 15 });
		GameCanvas.captionSprite = new PositionedSprite(GameCanvas.animations[stageId]);
		GameCanvas.captionSprite.setAction(levelIndex);
		GameCanvas.captionSprite.setPosition(160, 80);
		ScreenFx.setEvent(1, 15);
	}

	public final void render(Graphics g) {
		GameCanvas.paintFrame(g);
		GameCanvas.drawSprite(g, GameCanvas.captionSprite);
		switch (DialogManager.captionStyle) {
		case 0:
			boolean show = true;
			if (phase == 0) {
				show = true;
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				frame++;
				clipHeight = frame;
				// Phase 0 grows the clip one pixel per render for totalFrames + 40 renders: 60 px
				// of text gives 100 renders, ending at height 100.
				if (frame >= totalFrames + 40) {
					frame = 0;
					clipHeight = totalFrames + 40;
					setPhase(1);
				}
			} else if (phase == 1) {
				show = true;
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				// Phase 1 keeps the height and moves the top down one pixel per render, hiding the
				// text from above for another totalFrames + 40 renders.
				clipY++;
				frame++;
				if (frame >= totalFrames + 40) {
					frame = 0;
					setPhase(2);
				}
			} else if (phase == 2) {
				show = true;
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				// Phase 2 draws no lines; the else branch below then leaves the screen.
				show = false;
			}

			if (show) {
				GameUtils.drawLines(lines, textX, textY);
			} else {
				lines = null;
				GameCanvas.setScreen(101);
				ScreenFx.setEvent(0, 15);
			}
		}
	}
}
