/*
 * Draws a trail of six points behind a target sprite. On each paint the head point eases toward
 * the target's anchor point, and each later point takes the previous position of the point ahead
 * of it. The image is a horizontal strip of frameCount cells. A static tick shared by all
 * instances picks the cell, offset by point index so that neighbouring points show different
 * frames. start slows the tick with a frame delay. init must run before paint, because the points
 * are null until then.
 */
package unnamed;

import game.GameUtils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    private boolean visible;
    private Image image;
    private int count;
    private Size[] points;
    /**
     * Divisor for the head's step. From 160 toward 200 with easing 2 the head moves to 180, 190,
     * 195, 197, 198 and 199, then snaps to 200.
     */
    private int easing;
    private BaseSprite target;
    private int frameWidth;
    private int frameHeight;
    private int frameCount;
    private int delayFrames;
    private int delayCounter;
    /**
     * Shared by every instance, so with two trails painting it advances twice per frame.
     */
    private static int tick;

    public final void setVisible(final boolean visible) {
        this.visible = visible;
    }
    
    public Sprite(final String s) {
        this.visible = true;
        this.count = 6;
        this.points = new Size[this.count];
        this.easing = 2;
        this.frameCount = 1;
        this.delayFrames = 0;
        this.delayCounter = 0;
        this.image = GameUtils.loadImage(s);
        // frameCount is overwritten with 2 before the frame width is derived, so the image is
        // split into two equal cells.
        this.frameCount = 2;
        this.frameWidth = this.image.getWidth() / this.frameCount;
        this.frameHeight = this.image.getHeight();
    }
    
    public final void setTarget(final BaseSprite target) {
        if (this.target != target) {
            this.target = target;
        }
    }
    
    public final void init() {
        for (int i = 0; i < this.points.length; ++i) {
            // Every point starts at 160,120, so the trail grows out of that spot toward its first
            // target.
            this.points[i] = new Size(160, 120);
        }
        final Size size = new Size(160, 120);
    }
    
    public final void start() {
        // With a delay of 2 the counter runs 2, 1, 0 and then resets, so the tick advances once
        // every three paints.
        this.delayFrames = 2;
    }
    
    public final void paint(final Graphics graphics) {
        if (this.visible) {
            final Sprite sprite = this;
            if (sprite.target != null) {
                short[] targetPoint;
                if (sprite.target != null && sprite.target.bounds != null) {
                    // The pose's anchor point is preferred over the bounds; a target without
                    // bounds is treated as 0,0.
                    if (sprite.target.pose != null) {
                        targetPoint = sprite.target.pose.getAnchorPoint(3);
                    }
                    else {
                        targetPoint = sprite.target.bounds.getAnchorPoint(3);
                    }
                }
                else {
                    (targetPoint = new short[2])[0] = (targetPoint[1] = 0);
                }
                // the head point eases towards the target, the rest follow the point before them
                if (sprite.points[0].getWidth() != targetPoint[0]) {
                    // Integer division truncates toward zero, so once the gap is smaller than
                    // easing the step is 0 and the head snaps onto the target.
                    if ((targetPoint[0] - sprite.points[0].getWidth()) / sprite.easing == 0) {
                        sprite.points[0].setWidth(targetPoint[0]);
                    }
                    else {
                        sprite.points[0].setWidth(sprite.points[0].getWidth() + (targetPoint[0] - sprite.points[0].getWidth()) / sprite.easing);
                    }
                }
                if (sprite.points[0].getHeight() != targetPoint[1]) {
                    if ((targetPoint[1] - sprite.points[0].getHeight()) / sprite.easing == 0) {
                        sprite.points[0].setHeight(targetPoint[1]);
                    }
                    else {
                        sprite.points[0].setHeight(sprite.points[0].getHeight() + (targetPoint[1] - sprite.points[0].getHeight()) / sprite.easing);
                    }
                }
                // Copying from tail to head gives each point its predecessor's position from
                // before this update, so every point lags one paint behind the one ahead.
                for (int i = sprite.points.length - 1; i > 0; --i) {
                    if (!sprite.points[i].isSameSize(sprite.points[i - 1])) {
                        sprite.points[i].setSize(sprite.points[i - 1].getWidth(), sprite.points[i - 1].getHeight());
                    }
                }
            }
            if (this.frameCount != 1) {
                if (this.delayFrames > 0) {
                    if (this.delayCounter > 0) {
                        --this.delayCounter;
                    }
                    else {
                        this.delayCounter = this.delayFrames;
                        ++Sprite.tick;
                    }
                }
                else {
                    ++Sprite.tick;
                }
                for (int j = this.points.length - 1; j >= 0; --j) {
                    // A point that coincides with its predecessor is skipped, so stacked points
                    // are drawn once; the head, at index 0, is always drawn.
                    if (j <= 0 || this.points[j].getWidth() != this.points[j - 1].getWidth() || this.points[j].getHeight() != this.points[j - 1].getHeight()) {
                        graphics.setClip(this.points[j].getWidth(), this.points[j].getHeight(), this.frameWidth, this.frameHeight);
                        // Shifting the strip left by the cell index selects the frame. With
                        // frameWidth 16 and tick 3, point 0 uses cell 1 (drawn 16 pixels left) and
                        // point 1 uses cell 0.
                        graphics.drawImage(this.image, this.points[j].getWidth() - (Sprite.tick + j) % this.frameCount * this.frameWidth, this.points[j].getHeight(), 0);
                        // The clip is reset to a fixed 320 by 240 region at the origin, not to the
                        // clip the caller had set.
                        graphics.setClip(0, 0, 320, 240);
                    }
                }
                return;
            }
            for (int k = this.points.length - 1; k >= 0; --k) {
                graphics.drawImage(this.image, this.points[k].getWidth(), this.points[k].getHeight(), 0);
            }
        }
    }
    
    static {
        Sprite.tick = 0;
    }
}
