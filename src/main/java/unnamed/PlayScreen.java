/*
 * Script screen: update ticks ConstData each frame unless skipping is on and key 16 is pressed,
 * which only flags an exit; dispose resets key state.
 */
package unnamed;

import game.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class PlayScreen implements Screen {
	public final void update() {
		if (GameCanvas.isSkipped && KeyState.isPressed(16)) {
			ConstData.exitRequested = true;
		} else {
			ConstData.tick();
		}
	}

	public final void dispose() {
		KeyState.reset();
	}

	public final void init() {
	}

	public final void render(Graphics g) {
		GameCanvas.paintFrame(g);
		if (GameCanvas.isSkipped) {
			GameCanvas.paintSkipPrompt(g);
		}
	}
}
