/*
 * Holds a rectangle as shorts and keeps the derived right and bottom edges equal to x + width and
 * y + height after each setter. Every value is narrowed to short, so anything outside
 * -32768..32767 wraps around. getAnchorPoint turns a Graphics anchor into a point on the
 * rectangle; ProgressMarker uses it to place its circle.
 */
package unnamed;

public final class Bounds
{
    short x;
    short y;
    short right;
    short bottom;
    short width;
    short height;
    
    public final short getX() { return this.x; }
    public final short getY() { return this.y; }
    public final short getWidth() { return this.width; }
    public final short getHeight() { return this.height; }
    
    public Bounds(final int x, final int y, final int width, final int height) {
        this.x = (short)x;
        this.y = (short)y;
        this.right = (short)(x + width);
        this.bottom = (short)(y + height);
        this.width = (short)width;
        this.height = (short)height;
    }
    
    public Bounds(final Bounds bounds) {
        this.x = bounds.x;
        this.y = bounds.y;
        // Right and bottom are recomputed from the source's position and size rather than copied,
        // unlike in copyFrom.
        this.right = (short)(bounds.x + bounds.width);
        this.bottom = (short)(bounds.y + bounds.height);
        this.width = bounds.width;
        this.height = bounds.height;
    }
    
    /**
     * The array is read as x, y, width, height and must hold at least four entries.
     */
    public Bounds(final short[] array) {
        this.x = array[0];
        this.y = array[1];
        this.right = (short)(array[0] + array[2]);
        this.bottom = (short)(array[1] + array[3]);
        this.width = array[2];
        this.height = array[3];
    }
    
    public final void setFromArray(final short[] array) {
        this.x = array[0];
        this.y = array[1];
        this.right = (short)(array[0] + array[2]);
        this.bottom = (short)(array[1] + array[3]);
        this.width = array[2];
        this.height = array[3];
    }
    
    public final void setX(final int x) {
        this.x = (short)x;
        this.right = (short)(this.x + this.width);
    }
    
    public final void setY(final int y) {
        this.y = (short)y;
        // There is no height setter. Height changes only through setAll, setFromArray or copyFrom,
        // and each of them also updates bottom.
        this.bottom = (short)(this.y + this.height);
    }
    
    public final void setWidth(final int width) {
        this.width = (short)width;
        this.right = (short)(this.x + this.width);
    }
    
    public final void setAll(final int x, final int y, final int width, final int height) {
        this.x = (short)x;
        this.y = (short)y;
        this.width = (short)width;
        this.height = (short)height;
        this.right = (short)(this.x + this.width);
        this.bottom = (short)(this.y + this.height);
    }
    
    public final void copyFrom(final Bounds bounds) {
        // A null source leaves these bounds unchanged.
        if (bounds == null) {
            return;
        }
        this.x = bounds.x;
        this.y = bounds.y;
        this.width = bounds.width;
        this.height = bounds.height;
        // Edges are copied as stored, so they match x + width and y + height only if the source's
        // edges did.
        this.right = bounds.right;
        this.bottom = bounds.bottom;
    }
    
    // Returns the point of the given anchor (Graphics anchor flags) inside these bounds.
    public final short[] getAnchorPoint(final int anchor) {
        // Each call returns a new array that starts at the top-left corner. The default case
        // returns it unchanged, for example for TOP|LEFT (20).
        final short[] point = { this.x, this.y };
        switch (anchor) {
            default: {
                return point;
            }
            // HCENTER|VCENTER. Halves round down, so x 10 with width 31 gives x 25.
            case 3: {
                point[0] += (short)(this.width >> 1);
                point[1] += (short)(this.height >> 1);
                return point;
            }
            // LEFT|VCENTER: the left edge at half height.
            case 6: {
                point[1] += (short)(this.height >> 1);
                return point;
            }
            // RIGHT|TOP: the top-right corner.
            case 24: {
                point[0] += (short)this.width;
                return point;
            }
            case 10: {
                point[0] += (short)this.width;
                point[1] += (short)(this.height >> 1);
                return point;
            }
            // HCENTER|BOTTOM: the middle of the bottom edge.
            case 33: {
                point[0] += (short)(this.width >> 1);
                point[1] += (short)this.height;
                return point;
            }
            case 36: {
                point[1] += (short)this.height;
                return point;
            }
            // HCENTER|BASELINE: the centre point shifted down by FontPalette.baseline.
            case 65: {
                point[0] += (short)(this.width >> 1);
                point[1] += (short)((this.height >> 1) + FontPalette.baseline);
                return point;
            }
            // RIGHT|BOTTOM: the bottom-right corner.
            case 40: {
                point[0] += (short)this.width;
                point[1] += (short)this.height;
                return point;
            }
            case 17: {
                point[0] += (short)(this.width >> 1);
                return point;
            }
        }
    }
}
