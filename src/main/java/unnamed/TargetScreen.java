/*
 * Camera pan screen: init detaches the camera and, in 8.8 fixed point, aims a step vector of
 * length speed from the view centre toward targetX, targetY, then counts the steps needed. Each
 * update moves one step, sets the camera view and ticks the map. It switches to screen 101 when
 * steps run out or on key 16 while skipping, and dispose reattaches the camera to the hero.
 */
package unnamed;

import game.GameCanvas;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;

public final class TargetScreen implements Screen {
	public static int speed;
	private static int stepX;
	private static int stepY;
	public static int targetX;
	public static int targetY;
	private static int posX;
	private static int posY;
	private static int stepsLeft;

	public final void update() {
		if (GameCanvas.isSkipped && KeyState.isPressed(16)) {
			ConstData.exitRequested = true;
			BlockGrid.clearBlocks();
			GameCanvas.setScreen(101);
		} else if (stepsLeft == 0) {
			GameCanvas.setScreen(101);
		} else {
			stepsLeft--;
			posX += stepX;
			posY += stepY;
			Camera.setView(posX >> 8, posY >> 8);
			GameCanvas.tickMapAll();
		}
	}

	public final void dispose() {
		Camera.setTarget(GameCanvas.hero);
	}

	public final void init() {
		Camera.setTarget(null);
		// Addition binds before the shift, so this is (scrollX + 160) << 8, the view centre in 8.8
		// fixed point.
		posX = Camera.scrollX + 160 << 8;
		posY = Camera.scrollY + 120 << 8;
		if (speed <= 0) {
			// Default is 5 px per step, 1280 in 8.8 units.
			speed = 5 << 8;
		}
		// Differences are taken against 8.8 positions, so targetX and targetY must be in the same
		// units.
		int angle = GameUtils.atan2Angle(targetX - posX, targetY - posY);
		stepX = GameUtils.cosScaled(speed, angle);
		stepY = GameUtils.sinScaled(speed, angle);

		// Pixel distance divided by pixels per step: 100 px at speed 5 gives 20 steps; the
		// remainder is dropped, so the pan can stop short by less than one step.
		stepsLeft = GameUtils.approxMagnitude(Math.abs(posX - targetX) >> 8, Math.abs(posY - targetY) >> 8)
				/ (speed >> 8);
	}

	public final void render(Graphics g) {
		GameCanvas.paintFrame(g);
		if (GameCanvas.isSkipped) {
			GameCanvas.paintSkipPrompt(g);
		}
	}
}
