/*
 * Dialog screen: init opens a dialog, update advances its text and switches to screen 101 once the
 * text reports done, and render draws the frame, entities, dialog and, while skipping is on, the
 * skip prompt.
 */
package unnamed;

import game.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen implements Screen {

	public final void update() {
		// Skipping with key 16 flags an exit and clears blocks before leaving, so the rest of the
		// dialog is abandoned.
		if (GameCanvas.isSkipped && KeyState.isPressed(16)) {
			ConstData.exitRequested = true;
			BlockGrid.clearBlocks();
			GameCanvas.setScreen(101);
		} else if (DialogManager.updateText()) {
			GameCanvas.setScreen(101);
		}
	}

	public final void dispose() {
		DialogManager.reset();
	}

	public final void init() {
		DialogManager.openDialog();
	}

	public final void render(Graphics g) {
		GameCanvas.paintFrame(g);
		GameCanvas.updateEntities();
		DialogManager.render(g);
		if (GameCanvas.isSkipped) {
			GameCanvas.paintSkipPrompt(g);
		}
	}
}
