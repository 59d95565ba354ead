/*
 * Four-method contract each screen here implements: setup in init, per-frame logic in update,
 * drawing in render, teardown in dispose.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {
	void init();

	void update();

	void render(Graphics g);

	void dispose();
}
