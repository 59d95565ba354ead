package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenWipe {

	/** Mask to check whether the transition is in the state of performing the animation. */ 
	private static final int ST_ANIMATE = 2;

	private static byte mode;
	private static int flags;
	
	private static int step = 0;

	/**
	 * @return <code>true</code> when the transition is currently active. 
	 */
	private static boolean isActive() {
		return (flags & ST_ANIMATE) != 0;
	}
	
	
	/**
	 * Draws one frame of the tiled wipe and advances the step.
	 * @return <code>true</code> when the wipe has no more frames to draw.
	 */
	private static final boolean drawWipeFrame(Graphics g, boolean invert)
	{
		int x, y, w, h;
		
		g.setColor(0x000000);
		
		if (invert)
		{
			// Inverted mode grows a square from each tile center and ends at step 9, when x drops
			// below 0. Normal mode shrinks it and ends at step 8, when w reaches 0.
			x = 8 - step;
			y = 8 - step;
			w = 2 * step;
			h = 2 * step;
			if (x < 0 && y < 0)
				return true;
		}
		else
		{
			x = step;
			y = step;
			w = 16 - 2 * step;
			h = 16 - 2 * step;
			if (w <= 0 && h <= 0)
				return true;
		}
		
		// 20 x 15 tiles of 16 px cover the 320x240 screen.
		for (int rows = 0; rows < 15; ++rows)
			for (int cols = 0; cols < 20; ++cols)
				g.fillRect(x + (cols << 4), y + (rows << 4), w, h);
		
		++step;
		
		g.setClip(0, 0, 320, 240);
		return false;
	}

	
	/**
	 * Draws the transition animation. When there is no transition going on, it does 
	 * nothing. Changes the state of the transition in case the current animation's 
	 * phase finishes.
	 * @param g The graphics context
	 */
	public static void drawScreenWipe(Graphics g) {
		g.setClip(0, 0, 320, 240);
		
		if (isActive()) {
		
			switch(mode) {
			
				case 0:
					if (drawWipeFrame(g, false) == true) {
						// Only the animate bit is cleared; other flag bits are kept.
						flags &= ~ST_ANIMATE;
						return;
					}
					break;
					
				case 1:
					if (drawWipeFrame(g, true))
						flags &= ~ST_ANIMATE;
					break;
			}
			
		}
	}


	/**
	 * Starts a new screen wipe transition.
	 * @param stateFlags Flags added to the transition state.
	 * @param wipeMode The wipe mode.
	 */
	public static void startScreenWipe(short stateFlags, byte wipeMode) {
		flags |= stateFlags;
		mode = wipeMode;
		
		// step restarts only when the animate bit is set after the merge.
		if (isActive())
			step = 0;
	}
	
}
