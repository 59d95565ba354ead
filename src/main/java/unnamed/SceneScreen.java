/*
 * Wrapper around one static ScreenManager shared by all instances: the constructor creates it if
 * absent, init switches it to this instance's page, update ticks it and render draws it. Dispose
 * clears and nulls it, so the next constructed instance builds a fresh one.
 */
package unnamed;

import game.GameCanvas;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;

public final class SceneScreen implements Screen {
	public static ScreenManager scene;
	private int pageId = 0;

	public SceneScreen(int pageId) {
		if (scene == null) {
			scene = new ScreenManager();
		}
		this.pageId = pageId;
		int prevScreenId = GameCanvas.prevScreenId;
	}

	public final void update() {
		ScreenManager s = scene;
		s.tick();
	}

	public final void dispose() {
		ScreenManager s = scene;
		s.clear();
		scene = null;
	}

	public final void init() {
		ScreenManager s = scene;
		s.switchTo(pageId);
		int prevScreenId = GameCanvas.prevScreenId;
	}

	public final void render(Graphics g) {
		int prevScreenId = GameCanvas.prevScreenId;
		ScreenManager s = scene;
		s.draw(g);
		// Only pages below 102 get the status banner, fed with KeyState.actionParam.
		if (pageId < 102) {
			GameUtils.drawStatusBanner(g, KeyState.actionParam);
		}
	}
}
