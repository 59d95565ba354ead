/*
 * Choice screen: init opens the choices, update hands input to them, render draws the frame and
 * entities beneath them, and dispose closes every dialog.
 */
package unnamed;

import game.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class FightScreen implements Screen {

	public final void update() {
		DialogManager.handleChoiceInput();
	}

	public final void dispose() {
		DialogManager.closeAll();
	}

	public final void init() {
		DialogManager.openChoices();
	}

	public final void render(Graphics g) {
		GameCanvas.paintFrame(g);
		GameCanvas.updateEntities();
		DialogManager.renderChoices(g);
	}
}
