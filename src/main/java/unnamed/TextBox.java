/*
 * A BaseSprite that wraps its text to the bounds width with the small font, splits the lines into
 * pages of as many lines as fit the height, and draws one page centred vertically. setText and
 * refresh redo the wrapping, so bounds must be in place first, as the constructor arranges;
 * turnPage and nextPage move pageIndex on key presses, and paint brackets drawing with pushState
 * and popState so a running slide shifts the text.
 */
package unnamed;

import game.GameCanvas;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;

public class TextBox extends BaseSprite {
    public String text;
    private String description;
    private int color = 0xC8A46D;
    public int pageIndex;
    public int pageCount;
    private String[] lines;
    private int linesPerPage = 1;

    public TextBox(final int group, final int unit) {
        this(group, unit, null);
    }

    public TextBox(final int group, final int unit, final String text) {
        // Bounds come from Frames before setText, whose refresh wraps to their width.
        this.bounds = new Bounds(Frames.getRect(group, unit));
        // Lines start centred.
        this.align = 1;
        this.setText(text);
    }

    public final void init() {
        this.pageIndex = 0;
    }

    public final void setText(final String text) {
        this.text = text;
        this.pageIndex = 0;
        this.refresh();
    }

    public final String getText() {
        return this.text;
    }

    public final void clear() {
        this.setText(null);
        this.description = null;
    }

    public final void setDescription(final String description) {
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setColor(final int color) {
        this.color = color;
    }

    public final int getColor() {
        return this.color;
    }

    // 0 aligns the lines left, anything else centres them
    public final void setAlignment(final int align) {
        this.align = align;
    }

    private int lineHeight() {
        if (GameCanvas.textRenderer != null) {
            // Two pixels of gap are added to the renderer's line height; without a renderer the
            // palette's value is used.
            return GameCanvas.textRenderer.getLineHeight() + 2;
        }
        return FontPalette.lineHeight;
    }

    // Wraps the text to the bounds and splits it into pages.
    public final void refresh() {
        this.lines = null;
        this.pageCount = 0;
        if (this.text != null && this.text.length() > 0) {
            // Width at least 1 so an empty rect still gets wrapped.
            this.lines = GameUtils.wrapText(this.text, FontPalette.smallFont, Math.max(this.bounds.width, 1));
        }
        // Height 40 with 14-pixel lines gives 2 lines a page, and 5 wrapped lines then make (5 +
        // 1) / 2 = 3 pages.
        this.linesPerPage = Math.max(1, this.bounds.height / this.lineHeight());
        if (this.lines != null) {
            this.pageCount = (this.lines.length + this.linesPerPage - 1) / this.linesPerPage;
        }
        // Keeps pageIndex within the new page count; with no text pageCount is 0 and the index
        // returns to 0.
        if (this.pageIndex >= this.pageCount) {
            this.pageIndex = 0;
        }
    }

    // Turns the page on a key press; true when the page changed.
    public final boolean turnPage() {
        // Keys 1 or 4 go back and 2 or 8 forward; back is checked first, and a press at either end
        // changes nothing.
        if (KeyState.isPressed(1) || KeyState.isPressed(4)) {
            if (this.pageIndex > 0) {
                --this.pageIndex;
                return true;
            }
        }
        else if (KeyState.isPressed(2) || KeyState.isPressed(8)) {
            if (this.pageIndex < this.pageCount - 1) {
                ++this.pageIndex;
                return true;
            }
        }
        return false;
    }

    // On a key press moves to the next page; false once the last page is shown.
    public final boolean nextPage() {
        // Key 20480 also advances; a press on the last page, or no press, returns false.
        if (KeyState.isPressed(2) || KeyState.isPressed(8) || KeyState.isPressed(20480)) {
            if (this.pageIndex < this.pageCount - 1) {
                ++this.pageIndex;
                return true;
            }
        }
        return false;
    }

    public void paint(final Graphics g) {
        if (!this.visible || this.lines == null) {
            return;
        }
        this.pushState();
        final int lh = this.lineHeight();
        final int first = this.pageIndex * this.linesPerPage;
        final int n = Math.min(this.linesPerPage, this.lines.length - first);
        // Centres the page: height 40 and two 14-pixel lines put the top at bounds.y + 6; a page
        // taller than the box starts at its top.
        int y = this.bounds.y + (this.bounds.height - n * lh) / 2;
        if (y < this.bounds.y) {
            y = this.bounds.y;
        }
        // align picks the left edge or the horizontal centre as the anchor x.
        final int x = this.align == 0 ? this.bounds.x : this.bounds.x + (this.bounds.width >> 1);
        final int anchor = this.align == 0 ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER;
        for (int i = 0; i < n; ++i) {
            if (GameCanvas.textRenderer != null) {
                GameCanvas.textRenderer.drawText(g, this.lines[first + i], x, y, anchor, this.color, 0, (byte)0);
            }
            else {
                g.setFont(FontPalette.smallFont);
                g.setColor(this.color);
                g.drawString(this.lines[first + i], x, y, anchor);
            }
            y += lh;
        }
        this.popState();
    }

    public int getType() {
        return 6;
    }
}
