/*
 * Draws a marker that moves down its bounds as progress/total grows. With the shared image it
 * draws that image centred horizontally; with no image it draws a small filled circle of color and
 * thickness instead.
 */
package unnamed;

import game.GameUtils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressMarker extends BaseSprite
{
    private int color;
    private int thickness;
    private int progress;
    private int total;
    /**
     * Static, so the image loaded by the first constructor is shared by every marker, and later
     * imagePath arguments are not loaded.
     */
    private static Image image;
    private short imageWidth;
    private short imageHeight;
    
    @Override
    public final void reset() {
        super.reset();
    }
    
    public ProgressMarker(final int rectGroup, final int rectIndex, final String imagePath) {
        this.color = 16711680;
        this.thickness = 3;
        this.bounds = new Bounds(Frames.getRect(rectGroup, rectIndex));
        if (ProgressMarker.image == null) {
            ProgressMarker.image = GameUtils.loadImage(imagePath);
        }
        this.imageWidth = (short)ProgressMarker.image.getWidth();
        this.imageHeight = (short)ProgressMarker.image.getHeight();
        this.visible = true;
    }
    
    public final void setProgress(final int progress, final int total) {
        this.progress = progress;
        this.total = total;
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        if (!this.visible) {
            return;
        }
        if (ProgressMarker.image == null) {
            final short[] anchorPoint = this.bounds.getAnchorPoint(17);
            graphics.setColor(this.color);
            // The circle centre is at y + progress * height / total. Subtracting thickness >> 1 (1
            // for thickness 3) centres the 3 px circle on that point. A total of 0 or less draws
            // nothing.
            if (this.total > 0) {
                graphics.fillArc(anchorPoint[0] - (this.thickness >> 1), this.progress * this.bounds.height / this.total + this.bounds.y - (this.thickness >> 1), this.thickness, this.thickness, 0, 360);
            }
            return;
        }
        // The image top travels over height - imageHeight. For example, height 100, imageHeight
        // 20, progress 1 and total 4 give y + 20. Bounds no taller than the image draw nothing.
        if (this.total > 0 && this.bounds.height > this.imageHeight) {
            graphics.drawImage(ProgressMarker.image, this.bounds.x + (this.bounds.width >> 1) - (this.imageWidth >> 1), this.bounds.y + (this.bounds.height - this.imageHeight) * this.progress / this.total, 0);
        }
    }
}
