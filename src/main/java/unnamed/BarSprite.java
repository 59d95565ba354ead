/*
 * Paints a bar whose filled part is value/maxValue of its bounds, growing either rightward or
 * upward. Each paint picks one fill, checked in this order: a single image clipped to the filled
 * part, an animated frame array clipped the same way, or a solid fillColor rectangle. The bounds
 * come from Frames.getRect at construction. The setters only store numbers, so paint computes the
 * proportion again each time it runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BarSprite extends BaseSprite
{
    private Image image;
    /**
     * Animation frames, used only while image is null; paint advances frameIndex through them.
     */
    private Image[] frames;
    /**
     * Number of paints a frame lasts beyond its first before frameIndex moves on; see the timer
     * step in paint.
     */
    private int frameDelay;
    private int frameIndex;
    private int frameTimer;
    private int value;
    private int maxValue;
    private int fillColor;
    private int direction;
    
    public final void setProgress(final int value, final int maxValue) {
        this.value = value;
        this.maxValue = maxValue;
    }
    
    public final int getValue() {
        return this.value;
    }
    
    public final void setValue(final int value) {
        this.value = value;
    }
    
    public final int getMaxValue() {
        return this.maxValue;
    }
    
    public final void setMaxValue(final int maxValue) {
        this.maxValue = maxValue;
    }
    
    public final void setDirection(final int direction) {
        // Values above 1 are clamped to 1. Paint treats 0 as horizontal and any other value,
        // negatives included, as vertical.
        this.direction = direction;
        if (this.direction > 1) {
            this.direction = 1;
        }
    }
    
    @Override
    public final void reset() {
        super.reset();
        // With the image cleared, paint falls back to the frame array if there is one, otherwise
        // to a solid fillColor rectangle.
        this.image = null;
    }
    
    public final void setFillColor(final int fillColor) {
        this.fillColor = fillColor;
    }
    
    public BarSprite(final int rectGroup, final int rectIndex, final int value, final int maxValue, final Image image) {
        // Image-based bar. It starts with the given proportion, and fillColor starts at 0, which
        // is used only if image is null.
        this.frameDelay = 1;
        this.frameIndex = 0;
        this.frameTimer = 0;
        this.direction = 0;
        this.bounds = new Bounds(Frames.getRect(rectGroup, rectIndex));
        this.value = value;
        this.maxValue = maxValue;
        this.fillColor = 0;
        this.image = image;
    }
    
    public BarSprite(final int rectIndex, final Image[] frames) {
        this.frameDelay = 1;
        this.frameIndex = 0;
        this.frameTimer = 0;
        this.direction = 0;
        // Frame-based bar taken from rect group 15. Value and maxValue of 1 make it start full,
        // and image stays null so paint uses the frames.
        this.bounds = new Bounds(Frames.getRect(15, rectIndex));
        this.value = 1;
        this.maxValue = 1;
        this.fillColor = 0;
        this.frames = frames;
        this.frameDelay = 1;
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        if (!this.visible) {
            return;
        }
        // Saves the current colour so the solid-fill branches can restore it after fillRect.
        final int color = graphics.getColor();
        paintBar: {
            // direction 0 fills left to right, otherwise bottom to top
            if (this.direction == 0) {
                // A zero or negative maxValue draws nothing, which also keeps the divisions below
                // from dividing by zero.
                if (this.maxValue <= 0) {
                    break paintBar;
                }
                if (this.image != null) {
                    // Only the clip width shrinks. For example, value 30, maxValue 100 and width
                    // 80 give a 24 px wide clip, so only the left 24 px of the image show.
                    graphics.setClip(this.bounds.x, this.bounds.y, this.value * this.bounds.width / this.maxValue, this.bounds.height);
                    graphics.drawImage(this.image, this.bounds.x, this.bounds.y, 0);
                    // Sets a 320x240 clip from the origin rather than restoring whatever clip was
                    // in force before paint.
                    graphics.setClip(0, 0, 320, 240);
                    break paintBar;
                }
                if (this.frames == null) {
                    graphics.setColor(this.fillColor);
                    graphics.fillRect(this.bounds.x, this.bounds.y, this.value * this.bounds.width / this.maxValue, this.bounds.height);
                    graphics.setColor(color);
                    break paintBar;
                }
                graphics.setClip(this.bounds.x, this.bounds.y, this.value * this.bounds.width / this.maxValue, this.bounds.height);
                graphics.drawImage(this.frames[this.frameIndex], this.bounds.x, this.bounds.y, 0);
                graphics.setClip(0, 0, 320, 240);
                // The timer counts paints. With frameDelay 1 it passes the delay on the second
                // paint, so each frame shows for two paints, and the index wraps to 0 after the
                // last frame.
                ++this.frameTimer;
                if (this.frameTimer > this.frameDelay) {
                    this.frameTimer = 0;
                    ++this.frameIndex;
                    if (this.frameIndex >= this.frames.length) {
                        this.frameIndex = 0;
                    }
                }
            }
            else if (this.maxValue <= 0) {
                break paintBar;
            }
            else if (this.image != null) {
                // The clip top moves down by the unfilled height. For example, height 40, value 1
                // and maxValue 4 give 40 - 10 = 30, so only the bottom 10 px of the image show.
                graphics.setClip(this.bounds.x, this.bounds.y + (this.bounds.height - this.bounds.height * this.value / this.maxValue), this.bounds.width, this.bounds.height);
                graphics.drawImage(this.image, this.bounds.x, this.bounds.y, 0);
                graphics.setClip(0, 0, 320, 240);
            }
            else if (this.frames != null) {
                graphics.setClip(this.bounds.x, this.bounds.y + (this.bounds.height - this.bounds.height * this.value / this.maxValue), this.bounds.width, this.bounds.height);
                graphics.drawImage(this.frames[this.frameIndex], this.bounds.x, this.bounds.y, 0);
                graphics.setClip(0, 0, 320, 240);
                ++this.frameTimer;
                if (this.frameTimer > this.frameDelay) {
                    this.frameTimer = 0;
                    ++this.frameIndex;
                    if (this.frameIndex >= this.frames.length) {
                        this.frameIndex = 0;
                    }
                }
            }
            else {
                graphics.setColor(this.fillColor);
                // The rectangle keeps the full height but starts at the same shifted top as the
                // clip. It therefore reaches past the bounds' bottom edge by the unfilled height.
                graphics.fillRect(this.bounds.x, this.bounds.y + (this.bounds.height - this.bounds.height * this.value / this.maxValue), this.bounds.width, this.bounds.height);
                graphics.setColor(color);
            }
        }
    }
    
    @Override
    public final int getType() {
        return 3;
    }
}
