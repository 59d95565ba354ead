/*
 * Main menu showing one label at a time: keys 4 and 8 cycle the selection with wraparound, and key
 * 20480 maps it through menuIds to a screen change or a quit prompt. While the prompt is up, key
 * 20480 requests a game-center URL from the platform and then destroys the MIDlet, and key 8192
 * cancels. Render draws either the prompt text or the background image with the selected label.
 */
package unnamed;

import game.CMIDlet;
import game.GameCanvas;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainMenuScreen implements Screen {
	private static Image background;
	private static String[] menuItems = { "<<新游戏>>", "<<继续游戏>>", "<<QQ游戏中心>>", "<<设置>>", "<<帮助>>", "<<关于>>",
			"<<退出>>" };
	/**
	 * Parallel to menuItems by position; the id, not the index, picks the action, so index 2 maps
	 * to id 3 (the quit prompt) and no entry holds id 2.
	 */
	private int[] menuIds = { 0,1,3,4,5,6,7};
	/**
	 * Static, so the selection survives leaving and re-entering the menu; init does not reset it.
	 */
	private static int selected = 0;
	private boolean quitPrompt = false;

	public final void update() {
		if (quitPrompt) {
			if (KeyState.isPressed(20480)) {
				MIDlet midlet = CMIDlet.instance;
				String url = null;
				try {
					// Falls back to a built-in URL when the property is absent; a blank value
					// becomes empty, and the return then skips both the request and the destroy,
					// leaving the prompt up.
					url = CMIDlet.instance.getAppProperty("GameCenterUrl");
					if (url == null) {
						url = "http://g.3g.qq.com/g/s";
					}
					if (url.trim().equals("")) {
						url = "";
					}
					if (url.equals("")) {
						return;
					}
					midlet.platformRequest(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached even when the request throws, since the exception is only printed.
				CMIDlet.instance.notifyDestroyed();
			} else if (KeyState.isPressed(8192)) {
				quitPrompt = false;
			}
		} else {
			if (KeyState.isPressed(4)) {
				selected--;
				if (selected < 0) {
					selected = menuIds.length - 1;
				}
			}

			if (KeyState.isPressed(8)) {
				selected++;
				if (selected > menuIds.length - 1) {
					selected = 0;
				}
			}

			if (KeyState.isPressed(20480)) {
				int id = menuIds[selected];

				switch (id) {
				case 1:
					GameCanvas.setScreen(15);
					break;
				case 0:
					GameCanvas.setScreen(16);
					break;
				case 3:
					quitPrompt = true;
					break;
				case 4:
					GameCanvas.setScreen(21);
					break;
				case 5:
					GameCanvas.setScreen(9);
					break;
				case 6:
					GameCanvas.setScreen(10);
					break;
				case 2:
					break;
				case 7:
					GameCanvas.setScreen(8);
				}
			}
		}
	}

	public final void dispose() {
		ScreenFx.clearEvent();
		background = null;
	}

	public final void init() {
		if (background == null) {
			background = GameUtils.loadImage("mainMenu");
		}
		// Entry resets the hit counter and, when settings allow, starts sound 0.
		GameCanvas.instance.hitsTaken = 0;
		if (Settings.enabled) {
			Settings.play(0);
		}
		KeyState.reset();
	}

	public final void render(Graphics g) {
		GameCanvas.paintBackground(g);

		if (quitPrompt) {
			g.setColor(16777215);
			g.drawString("是否退出游戏", 160, 100, 17);
			g.drawString("并前往QQ游戏中心", 160, 140, 17);
			// Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, pinning the labels to the lower
			// corners.
			g.drawString("确定", 5, 235, 36);
			g.drawString("返回", 315, 235, 40);
		} else {
			g.drawImage(background, 160, 120, 3);
			GameUtils.drawOutlinedText(g, menuItems[selected], 160, 220, 17);
		}
	}

	/**
	 * Has no body, so calls from other screens on returning to screen 2 change nothing.
	 */
	public static void reset() {
	}
}
