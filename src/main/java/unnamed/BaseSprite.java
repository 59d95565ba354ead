/*
 * Base widget holding bounds, an optional sprite, visibility and a slide animation. startMove or
 * slideIn record a start point and speed and arm the widget; each pushState then moves the slider
 * one step toward the bounds, swaps that position into bounds for drawing and saves the real rect,
 * which popState puts back, so the two calls must bracket every paint. done turns true once the
 * slider reaches the bounds, and isTriggered reports it while the widget stays armed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseSprite {
    public Bounds bounds = new Bounds(0, 0, 0, 0);
    public Bounds pose;
    public PositionedSprite sprite;
    public int anchor;
    public boolean visible = true;
    public int groupIndex = -1;
    public int actionIndex;
    public int altIndex = -1;
    public int unitId;
    public int effectId = -1;
    public int align;
    public Object tag;
    public boolean placed;
    public int slotX;
    public int slotY;
    /**
     * Final, so each widget keeps one slider for its whole life; startMove only rewrites its
     * fields.
     */
    public final Slider slider = new Slider();
    public boolean done;
    private boolean ready;

    // The slide motion: the drawn position runs from a start rect to the bounds.
    public static final class Slider {
        private int x;
        private int y;
        private int speed;
        private Bounds rest;

        public final int getValue() {
            return this.x;
        }
    }

    public void paint(final Graphics g) {
    }

    public int getType() {
        return 0;
    }

    // Moves the slide one step and draws the widget at its current position until popState.
    public final void pushState() {
        // An unarmed widget draws at its bounds as they are, and done keeps its last value.
        if (!this.ready) {
            return;
        }
        final Slider m = this.slider;
        m.x = step(m.x, this.bounds.x);
        m.y = step(m.y, this.bounds.y);
        // Compared with the real bounds, before they are overwritten below.
        this.done = m.x == this.bounds.x && m.y == this.bounds.y;
        // Saves a copy of the real rect so popState can restore it after drawing.
        m.rest = new Bounds(this.bounds);
        this.bounds.setAll(m.x, m.y, m.rest.width, m.rest.height);
    }

    public final void popState() {
        if (this.slider.rest != null) {
            this.bounds.copyFrom(this.slider.rest);
            this.slider.rest = null;
        }
    }

    /**
     * Moves 1/speed of the remaining gap, at least one unit, so the slider always lands on the
     * target: from 0 to 100 at speed 4 it goes 25, 43, 57 and so on, and once (to - from) / 4
     * truncates to 0 it creeps by 1.
     */
    private int step(final int from, final int to) {
        if (this.slider.speed == 0) {
            return to; // no slide was started: the widget stands at its bounds
        }
        int d = (to - from) / this.slider.speed;
        if (d == 0 && from != to) {
            d = to > from ? 1 : -1;
        }
        return from + d;
    }

    public void reset() {
        this.sprite = null;
    }

    public void release() {
        this.reset();
        this.tag = null;
    }

    public final void setGridPos(final int x, final int y) {
        this.slotX = x;
        this.slotY = y;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public void setColor(final int color) {
    }

    public int getColor() {
        return 0;
    }

    public final void setPosition(final int x, final int y) {
        this.bounds.setAll(x, y, this.bounds.width, this.bounds.height);
    }

    // Re-anchors the sprite to the bounds and restarts its action.
    public void refresh() {
        if (this.sprite != null) {
            // getAnchorPoint gives the x and y of the bounds point chosen by anchor, where the
            // sprite is placed.
            final short[] p = this.bounds.getAnchorPoint(this.anchor);
            this.sprite.setPosition(p[0], p[1]);
            // A negative actionIndex leaves the sprite's current action alone.
            if (this.actionIndex >= 0) {
                this.sprite.setAction(this.actionIndex);
            }
        }
    }

    // Starts a slide from the given rect to the current bounds.
    public final void slideIn(final short x, final short y, final short w, final short h, final int speed) {
        this.startMove(new Bounds(x, y, w, h), speed);
    }

    /**
     * Only the start point is taken from the rect; the end is whatever bounds holds at each
     * pushState.
     */
    public final void startMove(final Bounds from, final int speed) {
        this.slider.x = from.x;
        this.slider.y = from.y;
        this.slider.speed = speed;
        this.done = false;
        this.ready = true;
    }

    /**
     * Deactivating also hides the widget and clears done, so isTriggered turns false; activating
     * leaves the slider as it was.
     */
    public final void setActive(final boolean active) {
        this.ready = active;
        this.visible = active;
        if (!active) {
            this.done = false;
        }
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final boolean isTriggered() {
        return this.ready && this.done;
    }
}
