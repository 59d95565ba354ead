/*
 * Uncovers the screen from one side with a black cover, two black wedges trailing a moving edge
 * and a white center line. start places the edge and sets the accelerations. update adds speed to
 * the edge and to a trailing point r each tick. draw paints the shapes and clears active once r
 * passes the far side.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SlideTransition extends Transition {
	
	private int posX;
	private int posY;
	private int speedX = 0;
	private int accelX = 6;
	private int speedR = 0;
	private int accelR = 6;
	private int r;


    public final void start(byte mode, byte side) {
    	super.start(mode, side);
    	switch (side) {
    		case 0: // left
    			posX = 0;
    			posY = 120;
    			speedX = 0;
    			accelX = 6;
    			speedR = 0;
    			// r accelerates at half of accelX (6 gives 3, -6 gives -3), so the wedge tips lag
    			// behind the edge.
    			accelR = (accelX >> 1);
    			r = posX;
    			break;
    			
    		case 1: // right
    			posX = 320;
    			posY = 120;
    			speedX = 0;
    			accelX = -6;
    			speedR = 0;
    			accelR = (accelX >> 1);
    			r = posX;
    			break;
    			
    		case 2: // top
    			posX = 160;
    			posY = 0;
    			speedX = 0;
    			accelX = 6;
    			speedR = 0;
    			accelR = (accelX >> 1);
    			r = posY;
    			break;
    			
    		case 3: // bottom
    			posX = 160;
    			posY = 240;
    			speedX = 0;
    			accelX = -6;
    			speedR = 0;
    			accelR = (accelX >> 1);
    			r = posY;
    			break;
    			
    	}
    }

    
    public final void update() {
    	if (active) {
    		
           	switch (direction) {
        		case 0:  
        		case 1:
	           		// After n ticks from the left, posX is 3n(n+1) and r is 1.5n(n+1); after 15
	           		// ticks, r is 360.
	           		speedX += accelX;
	           		posX += speedX;
	                speedR += accelR;
	           		r += speedR;
        			break;
        			
        		case 2:
        		case 3:
	           		speedX += accelX;
	           		posY += speedX;
	                speedR += accelR;
	           		r += speedR;
	           		break;
    		}
    	}
    }

    
    public final void draw(Graphics g) {
    	if (active) {
    		
    		switch (direction) {
    		 	case 0:
                	g.setColor(0x000000);
                	// 240 + 80 is the screen width, so the rectangle covers everything right of
                	// the edge. Both triangles start at the edge midpoint and reach r at the top
                	// and bottom.
                	g.fillRect(posX, 0, (240 + 80) - posX, 240);
                	g.fillTriangle(posX, 120, r, 0, posX, 0);
                	g.fillTriangle(posX, 120, r, 240, posX, 240);
                	g.setColor(0xFFFFFF);
                	g.drawLine(posX, 120, 320, 120);
                	// From the left, r first exceeds 340 after 15 ticks, so the wipe ends on the
                	// draw that follows.
                	if (r > 340)
                		active = false;
                	break;
                	
    		 	case 1:
                	g.setColor(0x000000);
                	g.fillRect(0, 0, posX, 240);
                	g.fillTriangle(posX, 120, r, 0, posX, 0);
                	g.fillTriangle(posX, 120, r, 240, posX, 240);
                	g.setColor(0xFFFFFF);
                	g.drawLine(0, 120, posX, 120);
                	if (r < -20)
                		active = false;
                	break;
                	
    		 	case 2:
                	g.setColor(0x000000);
                	g.fillRect(0, posY, 320, 240 - posY);
                	g.fillTriangle(160, posY, 0, r, 0, posY);
                	g.fillTriangle(160, posY, 320, r, 320, posY);
                	g.setColor(0xFFFFFF);
                	g.drawLine(160, 240, 160, posY);
                	// From the top, r reaches 273 after 13 ticks, the first value above 260.
                	if (r > 260)
                		active = false;
                	break;
                	
    		 	case 3:
                	g.setColor(0x000000);
                	g.fillRect(0, 0, 320, posY);
                	g.fillTriangle(160, posY, 0, r, 0, posY);
                	g.fillTriangle(160, posY, 320, r, 320, posY);
                	g.setColor(0xFFFFFF);
                	g.drawLine(160, posY, 160, 0);
                	if (r < -20)
                		active = false;
                	break;
    		}
    		
    	}
    }
}
