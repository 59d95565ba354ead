/*
 * Story text screen: init loads heroinfo.txt when mode is 0 and levelend.txt otherwise, decoded as
 * GBK and split on "|" into lines. Update fades each line in from black to color over duration
 * ticks, fades it out again, then shows the next. It switches to screen 4 after the last line, on
 * key 8192, or on key 16 while skipping.
 */
package unnamed;

import game.GameCanvas;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;

public final class StoryScreen implements Screen {
	private boolean fadeIn = true;
	public static int mode = -1;
	private TextBox textBox;
	private String[] lines;
	private int tick = 0;
	private int duration = 40;
	private int color = 0;
	private int lineIndex = 0;

	public final void update() {
		if (GameCanvas.isSkipped && KeyState.isPressed(16)) {
			GameCanvas.setScreen(4);
			return;
		}

		tick++;

		if (tick < duration) {
			if (fadeIn) {
				// Fade in scales each channel by tick/duration: color 0xFF8400 at tick 20 of 40
				// gives 0x7F4200.
				int r = (color >> 16 & 255) * tick / duration;
				int g = (color >> 8 & 255) * tick / duration;
				int b = (color & 255) * tick / duration;
				textBox.setColor(r << 16 | g << 8 | b);
			} else {
				int r = (color >> 16 & 255) * tick / duration;
				int g = (color >> 8 & 255) * tick / duration;
				int b = (color & 255) * tick / duration;
				// Fade out subtracts the same scaled color, so tick 20 gives 0xFF8400 - 0x7F4200 =
				// 0x804200, reaching black at the end.
				textBox.setColor(color - (r << 16 | g << 8 | b));
			}
		} else if (fadeIn) {
			fadeIn = false;
		} else if (lineIndex >= lines.length - 1) {
			GameCanvas.setScreen(4);
			return;
		} else {
			fadeIn = true;
			lineIndex++;
			textBox.setColor(0);
			textBox.setText(lines[lineIndex]);
		}

		if (tick >= duration) {
			tick = 0;
		}

		if (KeyState.isPressed(8192)) {
			GameCanvas.setScreen(4);
		}
	}

	public final void dispose() {
	}

	public final void init() {
		TextReader reader;
		if (mode == 0) {
			reader = new TextReader("heroinfo.txt", "GBK");
		} else {
			reader = new TextReader("levelend.txt", "GBK");
		}

		lines = GameUtils.splitString(reader.text, "|");

		textBox = new TextBox(0, 0);
		textBox.bounds.setAll(15, 0, 290, 240);
		textBox.setText(lines[0]);
		textBox.setColor(0);
		color = 0xFF8400;
	}

	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		textBox.paint(g);

		if (GameCanvas.isSkipped) {
			GameCanvas.paintSkipPrompt(g);
		}
	}
}
