/*
 * A row of tabs drawn as equal cells inside bounds taken from a frame group and unit. Key input
 * moves the selected index around the count cells, and paint highlights the chosen one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActionItem extends BaseSprite {
    private int selected;
    private final int count;

    public ActionItem(final int group, final int unit, final int selected, final int count) {
        this.bounds = new Bounds(Frames.getRect(group, unit));
        this.anchor = 3;
        this.unitId = unit;
        this.selected = selected;
        this.count = count;
    }

    public final int getSelectedIndex() {
        return this.selected;
    }

    public final void setSelectedIndex(final int selected) {
        this.selected = selected;
    }

    // Left (key 4) selects the previous tab, right (key 8) the next one, wrapping around.
    public final void cycle() {
        if (KeyState.isPressed(4)) {
            // Adding count before subtracting keeps the result non-negative: with count 4 and
            // selected 0, (0+4-1)%4 gives 3.
            this.selected = (this.selected + this.count - 1) % this.count;
        }
        else if (KeyState.isPressed(8)) {
            this.selected = (this.selected + 1) % this.count;
        }
    }

    // Draws one cell per tab; the selected tab is filled.
    public final void paint(final Graphics g) {
        if (!this.visible) {
            return;
        }
        this.pushState();
        // Integer division: a 100 px bounds with 3 tabs gives 33 px cells, leaving 1 px unused at
        // the right.
        final int w = this.bounds.width / this.count;
        for (int i = 0; i < this.count; ++i) {
            g.setColor(i == this.selected ? 0xC8A46D : 0x3E2103);
            g.fillRect(this.bounds.x + i * w + 1, this.bounds.y, w - 2, this.bounds.height);
            g.setColor(0x960014);
            // The outline is one pixel narrower and shorter than the fill because drawRect covers
            // width+1 by height+1 pixels.
            g.drawRect(this.bounds.x + i * w + 1, this.bounds.y, w - 3, this.bounds.height - 1);
        }
        this.popState();
    }

    public final int getType() {
        return 5;
    }
}
