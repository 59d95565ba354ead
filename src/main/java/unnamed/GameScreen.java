/*
 * Map-play screen: each update advances the map, unless skipping is on and key 16 is pressed.
 */
package unnamed;

import game.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Screen {

	public final void update() {
		// The skip path flags an exit, clears blocks and feeds key 16 back to the canvas instead
		// of changing screen itself.
		if (GameCanvas.isSkipped && KeyState.isPressed(16)) {
			ConstData.exitRequested = true;
			BlockGrid.clearBlocks();
			GameCanvas.pressKey(16);
		} else {
			GameCanvas.updateMap();
		}
	}

	public final void dispose() {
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
