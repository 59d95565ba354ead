package unnamed;

import game.GameCanvas;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen implements Screen {
	private static Image logo;

	private static int timer;

	public final void update() {
		timer++;
		// The logo stays for at least 11 ticks and until Loader reports 100, then the main menu
		// (screen 2) opens.
		if (timer > 10 && Loader.getProgress() >= 100) {
			GameCanvas.setScreen(2);
		}
	}

	public final void dispose() {
		logo = null;
	}

	public final void init() {
		logo = GameUtils.loadImage("logo");
		timer = 0;
		new LoaderThread().start();
	}

	public final void render(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.drawImage(logo, 160, 120, Graphics.VCENTER | Graphics.HCENTER);
	}
}
