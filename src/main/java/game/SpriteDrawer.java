/*
 * Draws a region of an image with one of eight transforms chosen by index, clamping the source
 * region to the image first. Anchor 3 goes straight to Graphics.drawRegion. Other anchors draw
 * untransformed regions by clipping and drawing the whole image, and transformed regions with
 * drawRegion under a clip the size of the TileMapRenderer map.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.TileMapRenderer;

public final class SpriteDrawer
{
	// maps the transform index to the transform constant passed to drawRegion
	private static int[] transformTable = { 0, 6, 3, 5, 2, 1, 7, 4 };

	static {
		final int[] directGraphicsTransforms = { 0, 90, 180, 270, 8192, 16384, 8282, 8462 };
	}

	public static void drawRegionTransformed(final Graphics graphics, final Image image, int x_src, int y_src, int width, int height, int x_dest, final int y_dest, final int anchor, final int transformIndex) {
		int transform = 0;

		// Anchor 3 is HCENTER | VCENTER, which drawRegion accepts.
		if ( anchor == 3 ) {

			transform = transformTable[transformIndex];

			// Clamps the region inside the image, which drawRegion requires. Negative offsets move
			// to 0 without shrinking the size.
			if ( x_src < 0 ) {
				x_src = 0;
			}
			if ( y_src < 0 ) {
				y_src = 0;
			}
			if ( x_src + width > image.getWidth() ) {
				width -= x_src + width - image.getWidth();
			}
			if ( y_src + height > image.getHeight() ) {
				height -= y_src + height - image.getHeight();
			}
			if ( transform == 0 ) {
				graphics.drawRegion( image, x_src, y_src, width, height, 0, x_dest, y_dest, anchor );
				return;
			}

			graphics.drawRegion( image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor );
			return;
		}
        else {
			transform = transformTable[ transformIndex ];

			if ( x_src < 0 ) {
				x_src = 0;
			}
			if ( y_src < 0 ) {
				y_src = 0;
			}
			if ( x_src + width > image.getWidth() ) {
				width -= x_src + width - image.getWidth();
			}
			if ( y_src + height > image.getHeight() ) {
				height -= y_src + height - image.getHeight();
			}
			if ( transform == 0 ) {
				// untransformed: clip to the region and draw the whole image shifted
				graphics.setClip(x_dest, y_dest, width, height);
				// Shifting by the source offset puts the region's top-left at (x_dest, y_dest),
				// and the clip cuts off the rest of the image.
				graphics.drawImage( image, x_dest - x_src, y_dest - y_src, anchor );
				graphics.setClip(0, 0, 320, 240);
			}
            else {
				// The clip is set to the map size and is left there after the draw.
				graphics.setClip(0, 0, TileMapRenderer.mapWidth, TileMapRenderer.mapHeight );
				graphics.drawRegion( image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor );
			}
		}
    }
}
