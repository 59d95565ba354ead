/*
 * Loads a grid map of nodes grouped into areas from a binary resource. It then shows the area that
 * holds one node inside a viewport rectangle, scrolled so that node is centred where the area
 * allows. The expected order is: setFrame for the viewport, loadResources for nodes and areas,
 * setStage to pick the node and compute scrollX and scrollY, then update for key scrolling and
 * draw on each frame. Ids recorded by init before loading become bit masks on the nodes. The
 * static ready flag tells draw whether the last setStage found an area.
 */
package unnamed;

import game.GameCanvas;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class SmallMap
{
    private static String mapInfoPath;
    private MapNode[] nodes;
    private MapArea[] areas;
    /**
     * Maps a node index, as a decimal string, to its area index as a string. loadResources fills
     * it and setStage reads it.
     */
    private Hashtable areaIndexById;
    /**
     * Node index last passed to setStage. loadResources sets it to -1 so the next setStage always
     * recomputes.
     */
    private short currentId;
    private Bounds viewport;
    private boolean visible;
    private boolean canScrollX;
    private boolean canScrollY;
    private int mapType;
    public static boolean ready;
    private int currentArea;
    private int areaWidth;
    private int areaHeight;
    /**
     * Size of the current area on screen, in pixels, derived in setStage from the grid size and
     * the cell size.
     */
    private int mapPixelWidth;
    private int mapPixelHeight;
    /**
     * Pixel size of one cell. Only map types 101 and 102 set it, and a stored 0 keeps the previous
     * value, which starts at 0.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * Screen position of the area's top-left corner; draw places everything relative to it.
     */
    private int scrollX;
    private int scrollY;
    public boolean showLinks;
    /**
     * Up to 32 visited ids. The first -1 ends the list, and loadResources scans it to set each
     * node's visitMask.
     */
    private short[] visitedIds;
    private int visitedCount;
    /**
     * Counts the draws that get past the ready and visible checks; it drives the blinking marker
     * on the current node.
     */
    private int animTick;
    
    public final void setOpen(final boolean visible) {
        this.visible = visible;
    }
    
    public final boolean isOpen() {
        return this.visible;
    }
    
    public static void reset() {
    }
    
    public final void setFrame(final Bounds viewport) {
        // The first call copies the given bounds into a new object, and later calls overwrite that
        // object, so the caller's Bounds is never kept.
        if (this.viewport == null) {
            this.viewport = new Bounds(viewport);
            return;
        }
        this.viewport.copyFrom(viewport);
    }
    
    public final void update() {
        // Scrolling happens only on an axis where setStage found the area larger than the
        // viewport.
        if (this.canScrollX) {
            // Key 8 moves the map left 5 px while its right edge, scrollX + mapPixelWidth, lies
            // past the viewport's right edge. Otherwise scrollX snaps to viewport.x +
            // viewport.width - mapPixelWidth so the two right edges line up.
            if (KeyState.isPressed(8) || KeyState.isHeld(8)) {
                if (this.viewport.x - this.scrollX + this.viewport.width < this.mapPixelWidth) {
                    this.scrollX -= 5;
                }
                else {
                    this.scrollX = this.viewport.width - this.mapPixelWidth + this.viewport.x;
                }
            }
            // Key 4 moves the map right 5 px while its left edge is left of the viewport's.
            // Otherwise scrollX snaps to viewport.x.
            if (KeyState.isPressed(4) || KeyState.isHeld(4)) {
                if (this.viewport.x - this.scrollX > 0) {
                    this.scrollX += 5;
                }
                else {
                    this.scrollX = this.viewport.x;
                }
            }
        }
        if (this.canScrollY) {
            // Keys 2 and 1 do the same vertically. Key 2 reveals the bottom and clamps to
            // viewport.y + viewport.height - mapPixelHeight; key 1 reveals the top and clamps to
            // viewport.y.
            if (KeyState.isPressed(2) || KeyState.isHeld(2)) {
                if (this.viewport.y - this.scrollY + this.viewport.height < this.mapPixelHeight) {
                    this.scrollY -= 5;
                }
                else {
                    this.scrollY = this.viewport.height - this.mapPixelHeight + this.viewport.y;
                }
            }
            if (KeyState.isPressed(1) || KeyState.isHeld(1)) {
                if (this.viewport.y - this.scrollY > 0) {
                    this.scrollY += 5;
                }
                else {
                    this.scrollY = this.viewport.y;
                }
            }
        }
    }
    
    public final void setStage(final int id) {
        // A repeated id is ignored, which keeps the current scroll position.
        if (this.currentId == id) {
            return;
        }
        this.currentId = (short)id;
        // An id that no area lists clears ready, so draw skips until a known id arrives; the
        // previous area and scroll are left as they were.
        if (this.areaIndexById.containsKey(String.valueOf(id))) {
            SmallMap.ready = true;
            this.currentArea = Integer.parseInt((String)this.areaIndexById.get(String.valueOf(this.currentId)));
            final MapArea mapArea = this.areas[this.currentArea];
            this.areaWidth = mapArea.width;
            this.areaHeight = mapArea.height;
            // Grid sizes are even after loading. For example, width 6 with cellWidth 40 gives (6 +
            // 2) / 2 = 4 cells, or 160 px.
            this.mapPixelWidth = (this.areaWidth + 2) / 2 * this.cellWidth;
            this.mapPixelHeight = (this.areaHeight + 2) / 2 * this.cellHeight;
            // Example: viewport x 60 and width 200 with a map 160 px wide give scrollX = 60 + (40
            // >> 1) = 80. The shift applies to the whole difference because >> binds looser than
            // -.
            if (this.viewport.width > this.mapPixelWidth) {
                // the whole area fits: center it horizontally
                this.scrollX = this.viewport.x + (this.viewport.width - this.mapPixelWidth >> 1);
                this.canScrollX = false;
            }
            else {
                // center on the current node, clamped to the area edges
                final int nodeOffsetX = (this.nodes[this.currentId].x - mapArea.left + 1) / 2 * this.cellWidth + (this.cellWidth >> 1);
                // Places the node's cell centre, nodeOffsetX, at the viewport centre. For example,
                // grid column 2 with cellWidth 40 gives nodeOffsetX = (2 + 1) / 2 * 40 + 20 = 60.
                this.scrollX = this.viewport.x + (this.viewport.width >> 1) - nodeOffsetX;
                // Pixels of map to the left of the node's cell and to the right of it.
                final int leftSpace = nodeOffsetX - (this.cellWidth >> 1);
                final int rightSpace = this.mapPixelWidth - (nodeOffsetX - (this.cellWidth >> 1) + this.cellWidth);
                // If centring would leave empty space left of the map, this shift brings scrollX
                // back to viewport.x, aligning the map's left edge. If space would show on the
                // right instead, scrollX becomes viewport.x + viewport.width - mapPixelWidth,
                // aligning the right edge.
                if (this.viewport.width / 2 - (this.cellWidth >> 1) - leftSpace > 0) {
                    this.scrollX = this.scrollX - this.viewport.width / 2 + leftSpace + (this.cellWidth >> 1);
                }
                else if (this.viewport.width / 2 - (this.cellWidth >> 1) - rightSpace > 0) {
                    this.scrollX += this.viewport.width / 2 - rightSpace - (this.cellWidth >> 1);
                }
                this.canScrollX = true;
            }
            if (this.viewport.height > this.mapPixelHeight) {
                this.scrollY = this.viewport.y + (this.viewport.height - this.mapPixelHeight >> 1);
                this.canScrollY = false;
                return;
            }
            // Vertical placement mirrors the horizontal one, except that the top and bottom checks
            // run as two separate ifs rather than as if/else.
            final int nodeOffsetY = (this.nodes[this.currentId].y - mapArea.top + 1) / 2 * this.cellHeight + (this.cellHeight >> 1);
            this.scrollY = this.viewport.y + (this.viewport.height >> 1) - nodeOffsetY;
            final int topSpace = nodeOffsetY - (this.cellHeight >> 1);
            final int bottomSpace = this.mapPixelHeight - (nodeOffsetY - (this.cellHeight >> 1) + this.cellHeight);
            if (this.viewport.height / 2 - (this.cellHeight >> 1) - topSpace > 0) {
                this.scrollY = this.scrollY - this.viewport.height / 2 + topSpace + (this.cellHeight >> 1);
            }
            if (this.viewport.height / 2 - (this.cellHeight >> 1) - bottomSpace > 0) {
                this.scrollY += this.viewport.height / 2 - bottomSpace - (this.cellHeight >> 1);
            }
            this.canScrollY = true;
        }
        else {
            SmallMap.ready = false;
        }
    }
    
    public final void draw(final Graphics graphics) {
        // Nothing is drawn until setStage has found an area and the map is open.
        if (!SmallMap.ready) {
            return;
        }
        if (!this.visible) {
            return;
        }
        ++this.animTick;
        final MapArea mapArea = this.areas[this.currentArea];
        final int left = mapArea.left;
        final int top = mapArea.top;
        // Clips drawing to the viewport so the scrolled-off parts of the map stay hidden.
        graphics.setClip(this.viewport.x, this.viewport.y, this.viewport.width, this.viewport.height);
        if (this.showLinks) {
            // Link positions step in half cells. An even column c sits at (c + 1) / 2 * cellWidth
            // + cellWidth / 2, a cell centre; an odd c sits at (c + 1) / 2 * cellWidth, the border
            // between two cells. With cellWidth 40, columns 0, 1 and 2 give 20, 40 and 60.
            for (int i = 0; i < mapArea.nodeIndices.length; ++i) {
                final int fromCol = this.nodes[mapArea.nodeIndices[i]].x - left;
                final int fromRow = this.nodes[mapArea.nodeIndices[i]].y - top;
                for (int j = 0; j < this.nodes[mapArea.nodeIndices[i]].neighbors.length; ++j) {
                    final int toCol = this.nodes[this.nodes[mapArea.nodeIndices[i]].neighbors[j]].x - left;
                    final int toRow = this.nodes[this.nodes[mapArea.nodeIndices[i]].neighbors[j]].y - top;
                    // A neighbour further right gets a white dash from 14 px left to 13 px right
                    // at each column strictly between the two, on the first node's row; columns 0
                    // and 2 get a single dash at column 1. A neighbour further down gets dashes
                    // from 9 px above to 9 px below at each row between, on the neighbour's
                    // column. Neighbours left of or above the node draw nothing from here.
                    if (toCol > fromCol) {
                        for (int col = fromCol + 1; col < toCol; ++col) {
                            graphics.setColor(16777215);
                            graphics.drawLine(this.scrollX + (col + 1) / 2 * this.cellWidth + ((col % 2 == 0) ? (this.cellWidth >> 1) : 0) - 14, this.scrollY + (fromRow + 1) / 2 * this.cellHeight + ((fromRow % 2 == 0) ? (this.cellHeight >> 1) : 0), this.scrollX + (col + 1) / 2 * this.cellWidth + ((col % 2 == 0) ? (this.cellWidth >> 1) : 0) + 13, this.scrollY + (fromRow + 1) / 2 * this.cellHeight + ((fromRow % 2 == 0) ? (this.cellHeight >> 1) : 0));
                        }
                    }
                    else if (toRow > fromRow) {
                        for (int row = fromRow + 1; row < toRow; ++row) {
                            graphics.setColor(16777215);
                            graphics.drawLine(this.scrollX + (toCol + 1) / 2 * this.cellWidth + ((toCol % 2 == 0) ? (this.cellWidth >> 1) : 0), this.scrollY + (row + 1) / 2 * this.cellHeight + ((row % 2 == 0) ? (this.cellHeight >> 1) : 0) - 9, this.scrollX + (toCol + 1) / 2 * this.cellWidth + ((toCol % 2 == 0) ? (this.cellWidth >> 1) : 0), this.scrollY + (row + 1) / 2 * this.cellHeight + ((row % 2 == 0) ? (this.cellHeight >> 1) : 0) + 9);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < mapArea.nodeIndices.length; ++i) {
            final int col = this.nodes[mapArea.nodeIndices[i]].x - left;
            final int row = this.nodes[mapArea.nodeIndices[i]].y - top;
            // Node centres skip the odd/even split, so grid columns 1 and 2 both land in the
            // second cell.
            final int centerX = this.scrollX + (col + 1) / 2 * this.cellWidth + (this.cellWidth >> 1);
            final int centerY = this.scrollY + (row + 1) / 2 * this.cellHeight + (this.cellHeight >> 1);
            // Each node is drawn as a 30x30 square centred on its cell.
            if (this.mapType == 101 || this.mapType == 102) {
                graphics.setColor(5526612);
                graphics.fillRect(centerX - 15, centerY - 15, 30, 30);
            }
            else {
                graphics.setColor(5526612);
                graphics.fillRect(centerX - 15, centerY - 15, 30, 30);
            }
            // Only map type 102 fills maxValue, so only its nodes can get these labels, drawn 6 px
            // above the centre.
            if (this.nodes[mapArea.nodeIndices[i]].maxValue == 2) {
                GameCanvas.textRenderer.drawText(graphics, "\u5c0f\u5934\u9886", centerX, centerY - 6, 17, 16753152, 9830420, (byte)1);
            }
            if (this.nodes[mapArea.nodeIndices[i]].maxValue == 3) {
                GameCanvas.textRenderer.drawText(graphics, "\u5934\u9886", centerX, centerY - 6, 17, 16753152, 9830420, (byte)1);
            }
            // blinking marker on the current node
            if (mapArea.nodeIndices[i] == this.currentId && this.animTick % 10 < 5) {
                // Because animTick counts draws, animTick % 10 < 5 shows this 10 px ring on 5
                // draws out of every 10.
                graphics.setColor(16776960);
                graphics.drawArc(centerX - 5, centerY - 5, 10, 10, 0, 360);
            }
        }
        // Resets to a 320x240 clip from the origin.
        graphics.setClip(0, 0, 320, 240);
    }
    
    public SmallMap() {
        this.visible = false;
        this.canScrollX = false;
        this.canScrollY = false;
        this.mapType = 0;
        // -1 marks that no area has been chosen yet.
        this.currentArea = -1;
        this.areaWidth = -1;
        this.areaHeight = -1;
        this.showLinks = false;
        this.animTick = 0;
        // The -1 fill marks every slot empty, since the visited list ends at its first -1.
        this.visitedIds = new short[32];
        for (int i = 0; i < this.visitedIds.length; ++i) {
            this.visitedIds[i] = -1;
        }
    }
    
    public final void init() {
        // Appends id 0 to the visited list. visitedCount grows with each call, and the array has
        // 32 slots. It must run before loadResources to affect visitMask.
        this.visitedIds[this.visitedCount++] = 0;
    }
    
    public final void loadResources() {
        this.currentId = -1;
        try {
            this.areaIndexById = new Hashtable();
            // The path is absolute, so it resolves from the archive root through the String class.
            // Any exception, a missing resource included, is caught below and ignored, leaving
            // whatever was read so far.
            final DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream(SmallMap.mapInfoPath));
            // The leading short selects the layout. Type 100 has no cell size, node values or link
            // ids. Type 101 adds the cell size, a skipped int and an optional int per node. Type
            // 102 also adds per-node values. Any other type reads nothing more.
            final short mapType = dataInputStream.readShort();
            this.mapType = mapType;
            if (mapType == 100) {
                final int nodeCount = dataInputStream.readInt();
                this.nodes = new MapNode[nodeCount];
                for (int i = 0; i < nodeCount; ++i) {
                    this.nodes[i] = new MapNode();
                    // four values the small map does not use
                    dataInputStream.readInt();
                    dataInputStream.readInt();
                    dataInputStream.readInt();
                    dataInputStream.readInt();
                    this.nodes[i].x = (short)dataInputStream.readInt();
                    this.nodes[i].y = (short)dataInputStream.readInt();
                    final int neighborCount = dataInputStream.readInt();
                    this.nodes[i].neighbors = new short[neighborCount];
                    for (int j = 0; j < neighborCount; ++j) {
                        this.nodes[i].neighbors[j] = (short)dataInputStream.readInt();
                    }
                    final int idCount = dataInputStream.readInt();
                    this.nodes[i].nodeIds = new short[idCount];
                    for (int j = 0; j < idCount; ++j) {
                        this.nodes[i].nodeIds[j] = (short)dataInputStream.readInt();
                        // Each id is compared with the visited list up to its first -1, and a
                        // match at slot k sets bit k. For example, visited {0} and id 0 give
                        // visitMask 1.
                        for (int k = 0; k < this.visitedIds.length && this.visitedIds[k] != -1; ++k) {
                            if (this.nodes[i].nodeIds[j] == this.visitedIds[k]) {
                                this.nodes[i].visitMask |= 1 << k;
                            }
                        }
                    }
                }
                final int areaCount = dataInputStream.readInt();
                this.areas = new MapArea[areaCount];
                for (int i = 0; i < areaCount; ++i) {
                    this.areas[i] = new MapArea();
                    this.areas[i].left = (short)dataInputStream.readInt();
                    this.areas[i].top = (short)dataInputStream.readInt();
                    this.areas[i].width = (short)dataInputStream.readInt();
                    this.areas[i].height = (short)dataInputStream.readInt();
                    // Odd grid sizes are rounded down to even, so width 7 becomes 6.
                    if (this.areas[i].width % 2 != 0) {
                        --this.areas[i].width;
                    }
                    if (this.areas[i].height % 2 != 0) {
                        --this.areas[i].height;
                    }
                    final int indexCount = dataInputStream.readInt();
                    this.areas[i].nodeIndices = new short[indexCount];
                    for (int j = 0; j < indexCount; ++j) {
                        this.areas[i].nodeIndices[j] = (short)dataInputStream.readInt();
                        // A node listed in several areas maps to the last area read.
                        this.areaIndexById.put(String.valueOf(this.areas[i].nodeIndices[j]), String.valueOf(i));
                    }
                }
            }
            else if (this.mapType == 101 || this.mapType == 102) {
                final int cellWidth = dataInputStream.readInt();
                final int cellHeight = dataInputStream.readInt();
                // A stored 0 keeps the previous cell size.
                if (cellWidth != 0) {
                    this.cellWidth = cellWidth;
                }
                if (cellHeight != 0) {
                    this.cellHeight = cellHeight;
                }
                dataInputStream.readInt();
                final int nodeCount = dataInputStream.readInt();
                this.nodes = new MapNode[nodeCount];
                for (int i = 0; i < nodeCount; ++i) {
                    this.nodes[i] = new MapNode();
                    // four values the small map does not use
                    dataInputStream.readInt();
                    dataInputStream.readInt();
                    dataInputStream.readInt();
                    dataInputStream.readInt();
                    this.nodes[i].x = (short)dataInputStream.readInt();
                    this.nodes[i].y = (short)dataInputStream.readInt();
                    final int neighborCount = dataInputStream.readInt();
                    this.nodes[i].neighbors = new short[neighborCount];
                    for (int j = 0; j < neighborCount; ++j) {
                        this.nodes[i].neighbors[j] = (short)dataInputStream.readInt();
                    }
                    final int idCount = dataInputStream.readInt();
                    this.nodes[i].nodeIds = new short[idCount];
                    for (int j = 0; j < idCount; ++j) {
                        this.nodes[i].nodeIds[j] = (short)dataInputStream.readInt();
                        for (int k = 0; k < this.visitedIds.length && this.visitedIds[k] != -1; ++k) {
                            if (this.nodes[i].nodeIds[j] == this.visitedIds[k]) {
                                this.nodes[i].visitMask |= 1 << k;
                            }
                        }
                    }
                    // A true flag is followed by one int, which is skipped.
                    if (dataInputStream.readBoolean()) {
                        dataInputStream.readInt();
                    }
                    if (this.mapType == 102) {
                        final int valueCount = dataInputStream.readInt();
                        // A count of -1 means the node has no values. Otherwise maxValue becomes
                        // the largest value read, starting from 0 and cast to byte, so
                        // all-negative values leave it at 0.
                        if (valueCount != -1) {
                            this.nodes[i].values = new int[valueCount];
                            for (int j = 0; j < valueCount; ++j) {
                                this.nodes[i].values[j] = dataInputStream.readInt();
                                if (this.nodes[i].values[j] > this.nodes[i].maxValue) {
                                    this.nodes[i].maxValue = (byte)this.nodes[i].values[j];
                                }
                            }
                        }
                    }
                }
                final int areaCount = dataInputStream.readInt();
                this.areas = new MapArea[areaCount];
                for (int i = 0; i < areaCount; ++i) {
                    this.areas[i] = new MapArea();
                    this.areas[i].left = (short)dataInputStream.readInt();
                    this.areas[i].top = (short)dataInputStream.readInt();
                    this.areas[i].width = (short)dataInputStream.readInt();
                    this.areas[i].height = (short)dataInputStream.readInt();
                    if (this.areas[i].width % 2 != 0) {
                        --this.areas[i].width;
                    }
                    if (this.areas[i].height % 2 != 0) {
                        --this.areas[i].height;
                    }
                    final int indexCount = dataInputStream.readInt();
                    this.areas[i].nodeIndices = new short[indexCount];
                    for (int j = 0; j < indexCount; ++j) {
                        this.areas[i].nodeIndices[j] = (short)dataInputStream.readInt();
                        this.areaIndexById.put(String.valueOf(this.areas[i].nodeIndices[j]), String.valueOf(i));
                    }
                    // Only types 101 and 102 carry link ids for each area.
                    final int linkCount = dataInputStream.readInt();
                    this.areas[i].linkIds = new short[linkCount];
                    for (int j = 0; j < linkCount; ++j) {
                        this.areas[i].linkIds[j] = (short)dataInputStream.readInt();
                    }
                }
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
    }
    
    public final void markSaved() {
        if (this.nodes != null) {
            for (int i = 0; i < this.nodes.length; ++i) {
                final MapNode mapNode = this.nodes[i];
            }
        }
    }
    
    public final void touchNode(final int index) {
        if (this.nodes == null) {
            return;
        }
        if (this.nodes[index] == null) {
            return;
        }
        final MapNode mapNode = this.nodes[index];
    }
    
    static {
        SmallMap.mapInfoPath = "/bin/SmallMapInfo.bin";
        // ready starts true and is then set by each setStage call that changes the id.
        SmallMap.ready = true;
    }
}
