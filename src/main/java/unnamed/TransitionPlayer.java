package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TransitionPlayer {
	
	private Transition transition;


	/**
	 * Instantiates a new TransitionPlayer.
	 */
	public TransitionPlayer() {
		transition = null;
	}

	
	/**
	 * Initializes the transition.
	 * @param direction The side the slide starts from.
	 */
	public final void startTransition(byte direction) {
		// Any running transition is dropped, and a new slide always starts with mode 0.
		if (transition != null)
			transition = null;
		transition = new SlideTransition();
		//Creates a slide transition in the given direction.
		transition.start((byte) 0, direction);
	}
	
	
	/**
	 * Updates the transition animation.
	 */
	public final void updateTransition() {
		//Updates the transition animation (if any).
		if (transition != null && transition.active == true)
			transition.update();
	}

	
	/**
	 * Draws the transition.
	 */
	public final void drawTransition(Graphics g) {
		//Draws the transition animation (if any).
		if (transition != null && transition.active == true)
			transition.draw(g);
	}

}
