/*
 * Loads a sprite sheet from a stream: a table of four shorts per module (x, y, width and height in
 * the image), followed by PNG bytes. It then draws one module's region, with a transform code
 * looked up in a table before it reaches drawRegion.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemGroup {

	private static final int[] TRANSFORMS = { 0, 5, 3, 6, 2, 1, 7, 4 };

	public Image image;
	public short[] modules;

	public static ItemGroup read(DataInputStream in) throws IOException {
		ItemGroup group = new ItemGroup();
		// The stream stores the module count, and shifting left by 2 sizes the array at four
		// shorts per module.
		group.modules = new short[in.readShort() << 2];
		for (int i = 0; i < group.modules.length; i++)
			group.modules[i] = in.readShort();
		byte[] png = new byte[in.readInt()];
		in.readFully(png);
		group.image = Image.createImage(png, 0, png.length);
		return group;
	}

	public static ItemGroup load(DataInputStream in) throws IOException {
		return read(in);
	}

	public final int getWidth(int module) {
		return modules[(module << 2) + 2];
	}

	public final int getHeight(int module) {
		return modules[(module << 2) + 3];
	}

	public final void draw(Graphics g, int module, int x, int y, int transform) {
		int m = module << 2;
		// transform & 7 keeps the index inside the eight-entry table.
		g.drawRegion(image, modules[m], modules[m + 1], modules[m + 2], modules[m + 3], TRANSFORMS[transform & 7], x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawFrame(Graphics g, int module, int x, int y, int transform) {
		draw(g, module, x, y, transform);
	}

	public final void remapFrom(ItemGroup source, int level) {
		// Shares the source's image and module table, but only when this group has no image yet.
		if (image == null && source != null) {
			image = source.image;
			modules = source.modules;
		}
	}

	public final void release() {
		image = null;
		modules = null;
	}
}
