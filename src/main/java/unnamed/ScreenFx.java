package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import game.GameCanvas;
import game.GameUtils;

/**
 * Screen effect manager.
 *
 * Handles:
 *   - Screen shake and a short vertical pulse
 *   - Falling particle field with wind
 *   - Letterbox bars that open and close
 *   - Full-screen fade
 *   - A 19-slot effect switch table
 *   - A field of animated sprites crossing the screen
 */
public final class ScreenFx {

	/* ═══════════════ Particle System ═══════════════ */

	private static int particleCount = 120;
	private static int[] particleX = new int[particleCount];
	private static int[] particleY = new int[particleCount];
	private static int[] particleDirX = new int[particleCount];
	private static byte[] particleType = new byte[particleCount];
	private static int windDir;
	private static int windTimer;
	private static boolean particlesInit = false;
	private static boolean windEnabled = true;
	private static int windBase = 20;

	/* ═══════════════ Letterbox / Bar Animation ═══════════════ */

	public static int animFrame;
	public static int mode;                  // letterbox animation mode

	/** Starting heights of the top and bottom bars */
	private static int barTop;
	private static int barBottom;

	/* ═══════════════ Screen Shake ═══════════════ */

	private static int speed;
	private static int shakeCount;
	private static int pulseStep;

	/* ═══════════════ Fade System ═══════════════ */

	private static byte fadeDir;
	public static int fadeStep;
	public static int fadeAlpha;

	/* ═══════════════ Fade Polygon ═══════════════ */

	private static int[] polyX = new int[] { 0, 320, 320, 0 };
	private static int[] polyY = new int[] { 0, 0, 240, 240 };
	private static int offsetX = 0;
	private static int offsetY = 0;
	private static int screenW = 320;
	private static int screenH = 240;
	private static boolean fading = false;

	/* ═══════════════ Effect Switches ═══════════════ */

	/**
	 * Effect switches checked by render(); an entry above zero enables
	 * the effect with that index.
	 */
	public static int[] layerFlags;

	/* ═══════════════ 19-Slot Event Table ═══════════════ */

	private static int[] eventFlags = new int[19];

	/* ═══════════════ Shared State ═══════════════ */

	public static boolean slowPlayback;
	public static int slowTarget;

	/* ═══════════════ Blink ═══════════════ */

	private static int blinkTimer;

	/* ═══════════════ Sprite System ═══════════════ */

	private static int spawnDelay;
	private static int spawnReset;
	/** Range of the per-tick vertical slowdown */
	private static int speedRange;
	/** Range of the per-tick horizontal jitter */
	private static int speedJitter;
	/** Spawn batch size */
	private static int spawnLimit;
	private static int spawnCount;

	/** Array of sprite state arrays: [x, y, vx, vy, frame, frameDelay, frameTick, pose, state] */
	private static int[][] sprites;
	/** Array of PositionedSprite instances */
	private static PositionedSprite[] spriteObjects;

	/* ═══════════════════════════════════════════════════════════════════
	 *  PUBLIC API — SCENE CONTROL
	 * ═══════════════════════════════════════════════════════════════════ */

	/**
	 * Set the current scene/mode for letterbox effects.
	 */
	public static void setScene(int scene) {
		// Scenes 0, 1, 2, 4 and 5 switch the bars on (slot 8); scene 3 switches them off; scene 6
		// only clears the screen and sets mode 6, which isMapHidden reports.
		if (scene == 1) {
			mode = 1;
			// Modes 1 and 5 count animFrame down from 18; modes 2 and 4 count up from 0.
			animFrame = 18;
			setEvent(1, 8);
		} else if (scene == 2) {
			mode = 2;
			animFrame = 0;
			setEvent(1, 8);
		} else if (scene == 4) {
			barTop = barBottom = 0;
			mode = 4;
			animFrame = 0;
			setEvent(1, 8);
		} else if (scene == 5) {
			// Mode 5 sizes its bars from animFrame alone; these bases serve a later mode 0, 1 or
			// 2.
			barTop = 30;
			barBottom = 30;
			mode = 5;
			animFrame = 18;
			setEvent(1, 8);
		} else if (scene == 0) {
			animFrame = 0;
			barTop = 30;
			barBottom = 30;
			mode = 0;
			setEvent(1, 8);
		} else if (scene == 3) {
			mode = 3;
			barTop = barBottom = 0;
			animFrame = 0;
			setEvent(0, 8);
		} else if (scene == 6) {
			GameUtils.clearScreen(GameCanvas.currentGraphics);
			mode = 6;
		}
	}

	/* ═══════════════════════════════════════════════════════════════════
	 *  PUBLIC API — SCREEN SHAKE
	 * ═══════════════════════════════════════════════════════════════════ */

	/**
	 * Set screen shake parameters. Zero leaves a parameter unchanged;
	 * the duration is divided by 70 to get the number of shake ticks.
	 */
	public static void setShake(int shakeSpeed, int duration) {
		// A zero duration keeps the current count, but a duration below 70 gives zero ticks and
		// stops a running shake.
		if (shakeSpeed != 0) {
			speed = shakeSpeed;
		}
		if (duration != 0) {
			// e.g. 700 gives 10 ticks.
			shakeCount = duration / 70;
		}
	}

	/* ═══════════════════════════════════════════════════════════════════
	 *  PUBLIC API — UPDATE (call each game tick)
	 * ═══════════════════════════════════════════════════════════════════ */

	/**
	 * Update screen shake offset. Call each game tick.
	 */
	public static void update() {
		if (shakeCount > 0) {
			// The offset alternates +speed and -speed on both axes. An even count nets zero; an
			// odd count ends one speed off (3 ticks: +, -, +).
			if ((shakeCount & 0x01) == 0) {
				Camera.scrollX += speed;
				Camera.scrollY += speed;
			} else {
				Camera.scrollX -= speed;
				Camera.scrollY -= speed;
			}
			shakeCount--;
		}

		// pulseStep: transient vertical pulse effect
		if (pulseStep >= 0) {
			// Steps 2, 1, 0 move scrollY by -4, -2, -1, 7 pixels in all, then pulseStep rests at
			// -1. Before reset() it is 0, so the first update moves scrollY by 1.
			switch (pulseStep) {
				case 0: Camera.scrollY -= 1; break;
				case 1: Camera.scrollY -= 2; break;
				case 2: Camera.scrollY -= 4; break;
			}
			pulseStep--;
		}
	}

	/**
	 * Trigger a brief pulse effect (sets pulseStep = 2 → 3 ticks).
	 */
	public static void triggerPulse() {
		pulseStep = 2;
	}

	/* ═══════════════════════════════════════════════════════════════════
	 *  PUBLIC API — FADE CONTROL
	 * ═══════════════════════════════════════════════════════════════════ */

	/** Check if a fade is in progress */
	public static boolean isDimmed() {
		return fading;
	}

	/**
	 * Reset fade polygon and clip size to fullscreen.
	 */
	public static void resetPolygons() {
		offsetX = 0;
		offsetY = 0;
		screenW = 320;
		screenH = 240;
		polyX = new int[] { 0, 320, 320, 0 };
		polyY = new int[] { 0, 0, 240, 240 };
	}

	/**
	 * Start a fade transition.
	 * <pre>
	 *   direction == 1: fadeAlpha = 0 (fade in)
	 *   else:           fadeAlpha = 255 (fade out)
	 *   fadeStep = 35
	 * </pre>
	 *
	 * @param direction 1 = fade in (alpha 0→255), else fade out (alpha 255→0)
	 */
	public static void startFade(byte direction) {
		if (direction == 1) {
			fadeAlpha = 0;
		} else {
			fadeAlpha = 255;
		}
		fadeDir = direction;
		// 35 per draw reaches full in 8 draws (8 × 35 = 280, clamped to 255). This call does not
		// set slot 10, so drawFade runs only if that slot is already on.
		fadeStep = 35;
		fading = true;
	}

	/**
	 * Start a fade with custom duration and enable the fade effect.
	 * <pre>
	 *   fadeStep = 17850 / duration;
	 * </pre>
	 *
	 * @param direction 1 = fade in, else fade out
	 * @param duration  fade duration
	 */
	public static void startFadeTimed(byte direction, int duration) {
		if (direction == 1) {
			fadeAlpha = 0;
		} else {
			fadeAlpha = 255;
		}
		fadeDir = direction;
		// 17850 = 255 × 70, the same 70 per tick as setShake: duration 700 gives step 25, about 11
		// draws. Zero duration throws ArithmeticException; above 17850 the step is 0 and alpha
		// never moves.
		fadeStep = 17850 / duration;
		setEvent(1, 10);
	}

	/**
	 * Draw and update the fade overlay.
	 * Uses the fade polygon to draw a transparent overlay.
	 * Fading in clamps at 255; when fading out reaches 0 the polygon is reset
	 * and the fade effect is switched off.
	 *
	 * @param g    the Graphics context
	 * @param x,y  clip origin
	 * @param w,h  clip size
	 */
	public static void drawFade(Graphics g, int x, int y, int w, int h) {
		if (fadeDir == 1) {
			fadeAlpha += fadeStep;
			// Fading in stops at 255 and leaves slot 10 on; only a finished fade out switches it
			// off.
			if (fadeAlpha >= 255) {
				fadeAlpha = 255;
			}
		} else {
			fadeAlpha -= fadeStep;
			if (fadeAlpha <= 0) {
				fadeAlpha = 0;
				resetPolygons();
				setEvent(0, 10);
				fading = false;
			}
		}
		// black with the alpha in the top byte (ARGB)
		int color = fadeAlpha << 24;

		// Draw fade polygon with calculated color
		g.setClip(x, y, w, h);
		GameCanvas.directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, color);
	}

	/* ═══════════════════════════════════════════════════════════════════
	 *  PUBLIC API — EVENT TABLE
	 * ═══════════════════════════════════════════════════════════════════ */

	/**
	 * Set an event flag. Setting slot 15 to 1 starts the sprite field.
	 */
	public static void setEvent(int value, int index) {
		// Indices outside 0..18 are ignored. Setting slot 15 to 1 again restarts the field and
		// discards the running wave.
		if (index < 0 || index >= 19) return;
		eventFlags[index] = value;
		if (value <= 0) return;

		if (index == 15 && value == 1) {
			initSprites(5, 4, 3, 6);
		}
	}

	/**
	 * Switch off the sprite field.
	 */
	public static void clearEvent() {
		eventFlags[15] = 0;
	}

	/**
	 * Return the event table.
	 */
	public static final int[] getEvents() {
		return eventFlags;
	}

	/**
	 * Clear all event flags.
	 */
	public static void clearEvents() {
		for (int i = 0; i < eventFlags.length; i++) {
			eventFlags[i] = 0;
		}
	}

	/* ═══════════════════════════════════════════════════════════════════
	 *  PUBLIC API — THE MAIN RENDER
	 * ═══════════════════════════════════════════════════════════════════ */

	public static void draw(Graphics g) {

		/* ── Particle System ── */

		if (ScreenFx.eventFlags[5] > 0) {
		// Layers are drawn in this order: particles, bars, fade, sprites, each over the one
		// before.
		int cameraLeft = Camera.scrollX;
		int cameraTop = Camera.scrollY;
		int screenLeft = cameraLeft;
		Graphics gfx = g;
		g.setClip(0, 0, 320, 240);
		Random rand = new Random();

		// Initialize particles on first run
		if (!particlesInit) {
			for (int i = 0; i < particleCount; i++) {
				// Java % keeps the sign, so nextInt() % 100 is -99..99 and x starts within
				// -316..316 of the camera; the wrap below folds it onto the screen.
				particleX[i] = (rand.nextInt() % 100) * 320 / 100 + screenLeft;
				particleY[i] = (rand.nextInt() % 100) * 240 / 100 + cameraTop;
				// -1, 0 or 1, so some particles start with no sideways drift.
				particleDirX[i] = rand.nextInt() % 2;
				particleType[i] = (byte) (rand.nextInt() % 2);
			}
			particlesInit = true;
		} else {
			gfx.setColor(0xffffff);

			// Wind direction update
			if (windEnabled) {
				if (windTimer > 1) {
					windTimer--;
				} else {
					// 20 plus -7..7, so 13 to 27 ticks between wind changes.
					windTimer = windBase + rand.nextInt() % 8;
					windDir = rand.nextInt() % 2;
					// Rejects 0 so the wind always moves particles one pixel left or right.
					while (windDir == 0) {
						windDir = rand.nextInt() % 2;
					}
				}
			}

			for (int i = 0; i < particleCount; i++) {
				if (windEnabled) {
					// Apply velocity
					particleX[i] += particleDirX[i];
					particleY[i]++;

					// Screen wrapping
					particleX[i] = (particleX[i] - screenLeft + 320) % 320 + screenLeft;
					particleY[i] = (particleY[i] - cameraTop + 240) % 240 + cameraTop;

					// When windTimer <= 1, particles may redirect
					if (windTimer <= 1) {
						// % 10 gives -9..9; only -9, -8 and -7 pass, so about 15% of particles
						// pick their own direction and the rest follow the wind.
						if (rand.nextInt() % 10 < -6) {
							particleDirX[i] = rand.nextInt() % 2;
							while (particleDirX[i] == 0) {
								particleDirX[i] = rand.nextInt() % 2;
							}
						} else {
							particleDirX[i] = windDir;
						}
					}
				}

				// Draw pixel or line
				if (particleType[i] != 0) {
					// Equal start and end points draw one pixel; drawRect with size 1 outlines a
					// 2×2 square.
					gfx.drawLine(
						particleX[i] - screenLeft,
						particleY[i] - cameraTop,
						particleX[i] - screenLeft,
						particleY[i] - cameraTop
					);
				} else {
					gfx.drawRect(
						particleX[i] - screenLeft,
						particleY[i] - cameraTop,
						1, 1
					);
				}
			}
		}
		}

		/* ── Letterbox bars ── */

		if (ScreenFx.eventFlags[8] > 0) {
		Graphics gfx = g;
		if (mode == 1) {
			if (--animFrame < 0) {
				animFrame = 0;
				setScene(3);
			}
		} else if (mode == 2) {
			// Mode 2 ends fully closed and hides the map (scene 6); modes 1 and 5 end without bars
			// (scene 3); mode 4 ends holding 30-pixel bars (scene 0).
			if (++animFrame > 18) {
				animFrame = 18;
				setScene(6);
			}
		} else if (mode == 4) {
			if (++animFrame > 18) {
				animFrame = 18;
				setScene(0);
			}
		} else if (mode == 5) {
			if (--animFrame < 0) {
				animFrame = 0;
				setScene(3);
			}
		} else if (mode == 0) {
			animFrame = 0;
		}

		if (mode != 3) {
			// Calculate bar heights
			int topHeight;
			int bottomHeight;
			if (mode == 2 || mode == 1 || mode == 0) {
				// Progressive from top/bottom bar positions
				int progress = animFrame > 18 ? 18 : animFrame;
				// With base 30 at frame 18: 30 + 18 × 91 / 18 = 121, so the two bars meet (242 ≥
				// 240) and cover the screen.
				topHeight = barTop + progress * (120 - barTop + 1) / 18;
				bottomHeight = barBottom + progress * (120 - barBottom + 1) / 18;
			} else if (mode == 4 || mode == 5) {
				// Equal bars up to 30 pixels
				int maxBar = 30;
				// 0 to 30 pixels over 18 frames, e.g. frame 9 gives 15.
				topHeight = maxBar * animFrame / 18;
				bottomHeight = topHeight;
			} else {
				bottomHeight = 0;
				topHeight = bottomHeight;
			}

			// Draw black bars
			gfx.setClip(0, 0, 320, 240);
			gfx.setColor(0);
			gfx.fillRect(0, 0, 320, topHeight);
			gfx.fillRect(0, 240 - bottomHeight, 320, bottomHeight);
		}
		}

		/* ── Gradual fade ── */

		if (ScreenFx.eventFlags[10] > 0) {
			drawFade(g, 0, 0, screenW, screenH);
		}

		/* ── Sprite field ── */

		if (ScreenFx.eventFlags[15] > 0) {
			// Temporarily draw with the sprite field's item groups
			ItemGroup[] savedResources = AnimationData.resources;
			ItemGroup[] groups = Frames.groups;
			// Swapped in so paintPose uses Frames.groups; the earlier value is put back after the
			// wave check.
			AnimationData.resources = groups;

			drawSprites(g);

			updateSprites();

			// Start a new random wave once every sprite has left the screen
			if (allSpritesDone()) {
				// A new wave starts only once every sprite is finished.
				int count = GameUtils.randomInRange(5, 8);
				int resetTime = GameUtils.randomInRange(2, 3);
				int dirRange = GameUtils.randomInRange(1, 3);
				int sizeRange = GameUtils.randomInRange(3, 6);
				initSprites(count, resetTime, dirRange, sizeRange);
			}

			// Swap resources back
			ItemGroup[] restored = savedResources;
			AnimationData.resources = savedResources;
		}
	}

	/* ═══════════════════════════════════════════════════════════════════
	 *  PUBLIC API — ENABLED FLAG
	 * ═══════════════════════════════════════════════════════════════════ */

	public static void reset() {
		clearEvents();
		resetPolygons();
		shakeCount = 0;
		pulseStep = -1;
	}

	public static boolean isMapHidden() {
		return mode == 6;
	}

	public static int nextMode() {
		return mode;
	}

	public static void setSlowPlayback(boolean slow) {
		if (ScreenFx.slowPlayback == slow) return;
		ScreenFx.slowPlayback = slow;
	}

	/* ═══════════════════════════════════════════════════════════════════
	 *  PUBLIC API — BLINK
	 * ═══════════════════════════════════════════════════════════════════ */

	/**
	 * Count the blink timer down by one while it is above zero.
	 *
	 * @return true while the timer is odd
	 */
	public static boolean tickBlink() {
		// Odd values return true, so the result alternates each tick while counting down and stays
		// false at 0.
		if (blinkTimer > 0) blinkTimer--;
		return (blinkTimer % 2 == 1);
	}

	/* ═══════════════════════════════════════════════════════════════════
	 *  PUBLIC API — SPRITE SYSTEM
	 * ═══════════════════════════════════════════════════════════════════ */

	/**
	 * Initialize the sprite system. Sprites start at the top or right edge;
	 * only the first one is active at once.
	 *
	 * @param count     number of sprites
	 * @param resetTime delay between spawn batches
	 * @param dirRange  range of the vertical slowdown
	 * @param sizeRange range of the horizontal jitter
	 */
	private static void initSprites(int count, int resetTime, int dirRange, int sizeRange) {
		// Each call replaces all sprites and their PositionedSprite objects.
		sprites = new int[count][9];
		spriteObjects = new PositionedSprite[count];
		for (int i = 0; i < count; i++) {
			spriteObjects[i] = new PositionedSprite(Frames.sprites[15]);
		}
		speedRange = dirRange;
		spawnReset = resetTime;
		speedJitter = sizeRange;
		spawnLimit = 5;  // number per wave
		spawnCount = 0;

		for (int i = 0; i < sprites.length; i++) {
			int roll_x = GameUtils.randomInRange(0, 2);
			if (roll_x == 1) {
				// Starts on the top edge in the right half, or just past the right edge at x 330.
				sprites[i][0] = 320 - GameUtils.randomInRange(0, 160);
				sprites[i][1] = 0;
			} else {
				sprites[i][0] = 330;
				sprites[i][1] = GameUtils.randomInRange(0, 240);
			}
			// Negative, so every sprite starts moving left.
			sprites[i][2] = -(10 + GameUtils.randomInRange(0, 5));
			sprites[i][3] = 5;
			// State 0 waits, 1 is active, 2 is finished.
			sprites[i][8] = (i == 0) ? 1 : 0;  // first sprite activated immediately
			sprites[i][4] = 0;
			sprites[i][6] = 0;
			sprites[i][5] = GameUtils.randomInRange(0, 3) + 1;
			if (GameUtils.randomInRange(0, 4) == 0) {
				sprites[i][7] = 1;  // alternate pose
			} else {
				sprites[i][7] = 0;
			}
		}
	}

	/**
	 * Update all sprites: activate waiting ones in batches, then move the
	 * active ones with random jitter and mark those that left the screen.
	 */
	private static void updateSprites() {
		spawnDelay--;
		if (spawnDelay < 0) spawnDelay = 0;

		if (sprites == null) return;

		for (int i = 0; i < sprites.length; i++) {
			// Waiting sprites are activated in the same tick until spawnLimit is reached; the next
			// batch then waits spawnReset ticks.
			if (sprites[i][8] == 0 && spawnDelay <= 0) {
				sprites[i][8] = 1;
				spawnCount++;
				if (spawnCount >= spawnLimit) {
					spawnDelay = spawnReset;
					spawnCount = 0;
				}
			} else if (sprites[i][8] == 1) {
				// Horizontal velocity: jitters but stays leftward
				int roll2 = GameUtils.randomInRange(0, 3);
				switch (roll2) {
					case 1: sprites[i][2] += GameUtils.randomInRange(0, speedJitter); break;
					case 2: sprites[i][2] -= GameUtils.randomInRange(0, speedJitter); break;
				}
				// Keeps vx within -15..0; anything outside snaps back to -10.
				if (sprites[i][2] > 0 || sprites[i][2] < -15) {
					sprites[i][2] = -10;
				}
				// Vertical speed grows by 1, then loses up to speedRange; below -2 it restarts at
				// 1.
				sprites[i][3]++;
				sprites[i][3] -= GameUtils.randomInRange(0, speedRange);
				if (sprites[i][3] < -2) {
					sprites[i][3] = 1;
				}
				sprites[i][0] += sprites[i][2];
				sprites[i][1] += sprites[i][3];
				// Finished once off the left edge or below 240.
				if (sprites[i][0] < 0 || sprites[i][1] > 240) {
					sprites[i][8] = 2;  // finished
				}
			}
		}
	}

	/**
	 * Render all active sprites and advance their four-frame animation.
	 */
	private static void drawSprites(Graphics g) {
		if (sprites == null) return;
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i][8] == 1) {
				spriteObjects[i].paintPose(g, sprites[i][7], sprites[i][4],
					sprites[i][0], sprites[i][1], false, null);
				sprites[i][6]++;
				// The frame advances every sprites[i][5] draws, looping through frames 0 to 3.
				if (sprites[i][6] >= sprites[i][5]) {
					sprites[i][6] = 0;
					sprites[i][4]++;
					if (sprites[i][4] >= 4) {
						sprites[i][4] = 0;
					}
				}
			}
		}
	}

	/**
	 * Check if all sprites are finished (state 2).
	 */
	private static boolean allSpritesDone() {
		boolean done = true;
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i][8] != 2) {
				done = false;
				break;
			}
		}
		return done;
	}
}
