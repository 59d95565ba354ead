/*
 * Exit confirmation drawn as the menu background under a translucent black quad, a button and a
 * heading. Key 20480 clears keepRunning and quits the app; key 8192 returns to the previous
 * screen.
 */
package unnamed;

import game.GameCanvas;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuitScreen implements Screen {
	private static Image background;
	private static Button menu;

	public final void update() {
		if (KeyState.isPressed(20480)) {
			GameCanvas.keepRunning = false;
			GameCanvas.quitApp();
		} else if (KeyState.isPressed(8192)) {
			GameCanvas.setScreen(GameCanvas.prevScreenId);
			if (GameCanvas.screenId == 2) {
				MainMenuScreen.reset();
			}
		}
	}

	public final void dispose() {
		// Releases the button and drops the image that init loaded, so init must have run first.
		menu.release();
		menu = null;
		background = null;
	}

	public final void init() {
		background = GameUtils.loadImage("mainMenu");

		menu = new Button(11, 1);
		menu.refresh();

		KeyState.reset();
	}

	public final void render(Graphics g) {
		GameCanvas.paintBackground(g);
		g.drawImage(background, 160, 120, Graphics.VCENTER | Graphics.HCENTER);
		GameUtils.fillQuad(g, 0, 0, 320, 240, 0xAA000000);
		menu.paint(g);
		GameUtils.drawHeader(g, "是否退出游戏");
	}
}
