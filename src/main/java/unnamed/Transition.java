/*
 * start marks the transition active and stores the side, ignoring mode; update and draw do nothing
 * here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Transition {

	public boolean active = false;
	public byte direction = -1;
	
	
	public void start(byte mode, byte side) {
		active = true;
		direction = side;
	}

	
	public void update() {
		
	}

	
	public void draw(Graphics g) {

	}
	
    
}
