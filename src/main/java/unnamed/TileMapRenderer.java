/*
 * Draws a scrolling tile map through a 336x272 off-screen image that wraps in both directions.
 * updateViewport draws only the base-layer tiles that came into view, each at its world pixel
 * position modulo the image size. render copies the 320x240 screen out of the image in one, two or
 * four pieces. It then draws the detail layer's multi-piece sprites straight onto the screen over
 * those tiles. init must run once before either, since both use the static buffer and its
 * Graphics; drawFlash separately blinks a border for a set number of calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// =============================================================================
// TILE RENDERER CLASS
// =============================================================================
public final class TileMapRenderer {
    public TileMap map;
    public static int mapWidth;
    public static int mapHeight;
    private static Image buffer;
    private static Graphics bufferGraphics;
    /**
     * Inclusive tile range last drawn into the buffer, compared with the new range to find the
     * strips that came into view.
     */
    private static int visibleLeft;
    private static int visibleRight;
    private static int visibleTop;
    private static int visibleBottom;
    /**
     * Layer numbers of the detail and flag layers; layer 0 is the base.
     */
    private static byte detailLayerIndex = 1;
    private static byte flagLayerIndex = 2;
    /**
     * While set, render draws nothing.
     */
    public static boolean suspended;
    /**
     * Set to start the border blink; drawFlash clears it after flashLength calls.
     */
    public static boolean flashing;
    private static int flashCounter = 0;
    private static int flashLength = 30;
    /**
     * When false, render copies no buffer and draws only sprites.
     */
    private static boolean wrapEnabled = true;
    /**
     * Triples of (-(sprite + 1), x, y), with room for 200 sprites.
     */
    private static short[] drawQueue = new short[600];
    private static short drawCount;
    /**
     * Set by render: the screen's tile range and sub-tile offsets; after render, the row and
     * column ranges hold the widened sprite scan range.
     */
    private static int originCol;
    private static int originRow;
    private static int offsetX;
    private static int offsetY;
    private static int endCol;
    private static int endRow;
    /**
     * Detail-layer values above this are queued as sprites, so -1 marks an empty cell.
     */
    private byte spriteThreshold = -1;

    public TileMapRenderer(TileMap map) {
        this.map = map;
    }

    // Creates the wrapping off-screen buffer the tiles are drawn into.
    public static void init() {
        // 336 x 272 is exactly the 21 columns and 17 rows of 16-pixel tiles that updateViewport
        // keeps drawn, so every visible tile has its own slot.
        mapWidth = 336;
        mapHeight = 272;
        buffer = Image.createImage(mapWidth, mapHeight);
        bufferGraphics = buffer.getGraphics();
    }

    // Draws into the buffer the tile columns and rows that came into view.
    public final void updateViewport(int x, int y, boolean redrawAll) {
        // Tile range kept in the buffer: 21 columns (left..left+20) and 17 rows (top..top+16) from
        // the tile under (x, y).
        int left = x / 16;
        int top = y / 16;
        int right = left + 20;
        int bottom = top + 15;
        bottom++;
        if (redrawAll) {
            this.drawTiles(left, top, right, bottom);
            visibleLeft = left;
            visibleTop = top;
            visibleRight = right;
            visibleBottom = bottom;
        }

        // Only the strip that came into view is drawn. E.g. moving x from 160 to 176 shifts
        // columns 10..30 to 11..31, so only column 31 is drawn, landing at buffer x 496 % 336 =
        // 160, the slot column 10 had. Moving left draws from the new left up to the old left.
        if (visibleLeft != left || visibleRight != right) {
            int from;
            int to;
            if (visibleLeft < left) {
                from = visibleRight + 1;
                to = right;
            } else {
                from = left;
                to = visibleLeft - 1;
            }

            this.drawTiles(from, top, to, bottom);
            visibleLeft = left;
            visibleRight = right;
        }

        // Rows work the same way, across the new column range.
        if (visibleTop != top || visibleBottom != bottom) {
            int from;
            int to;
            if (visibleTop < top) {
                from = visibleBottom + 1;
                to = bottom;
            } else {
                from = top;
                to = visibleTop - 1;
            }

            this.drawTiles(left, from, right, to);
            visibleTop = top;
            visibleBottom = bottom;
        }
    }

    /**
     * Draws the base-layer tiles of an inclusive tile rectangle, clipped to the map, into the
     * buffer; a tile's buffer spot is its pixel position modulo the buffer size, the same mapping
     * render reads back.
     */
    private void drawTiles(int left, int top, int right, int bottom) {
        int tile = 0;
        if (left < 0) {
            left = 0;
        }

        if (top < 0) {
            top = 0;
        }

        if (right >= this.map.columns) {
            right = this.map.columns - 1;
        }

        if (bottom >= this.map.rows) {
            bottom = this.map.rows - 1;
        }

        // E.g. with mapHeight 272, row 20 (pixel 320) goes to buffer y 48.
        int drawY = (top << 4) % mapHeight;

        for (int row = top; row <= bottom; row++) {
            int drawX = (left << 4) % mapWidth;

            for (int col = left; col <= right; col++) {
                for (int layer = 0; layer < this.map.layerCount; layer++) {
                    int index = this.map.columns * row + col;
                    if (layer == 0) {
                        tile = this.map.baseLayer[index];
                        // Negative values below -1 are masked to their low 8 bits, so -2 becomes
                        // 254; -1 stays negative and the cell is skipped.
                        if (tile < -1) {
                            tile &= 255;
                        }
                    } else if (layer == detailLayerIndex) {
                        if (this.map.detailLayer == null) {
                            return;
                        }

                        tile = this.map.detailLayer[index];
                        if (tile < -1) {
                            tile &= 255;
                        }
                    } else if (layer == flagLayerIndex) {
                        tile = this.map.getTile(col, row);
                    }

                    // Only the base layer is drawn into the buffer.
                    if (tile >= 0 && layer == 0) {
                        try {
                            // The tile id indexes (image, transform) pairs in leftTable, and image
                            // indexes (frame set, frame) pairs in rightTable; a failing lookup is
                            // printed and only that tile is skipped.
                            int image = this.map.leftTable[tile << 1] & 255;
                            byte transform = this.map.leftTable[(tile << 1) + 1];
                            byte frameSet = this.map.rightTable[image << 1];
                            int frame = this.map.rightTable[(image << 1) + 1] & 255;
                            TileMap.frames[frameSet].drawFrame(bufferGraphics, frame, drawX, drawY, transform);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Steps across the buffer and wraps; with mapWidth 336, the 22nd column drawn
                // lands at 0 again.
                drawX += 16;
                if (drawX >= mapWidth) {
                    drawX -= mapWidth;
                }
            }

            drawY += 16;
            if (drawY >= mapHeight) {
                drawY -= mapHeight;
            }
        }

    }

    /**
     * Called once per frame while flashing: the three nested rectangles are drawn on every other
     * call, so the border blinks, and after flashLength (30) calls flashing turns off.
     */
    public static void drawFlash(Graphics g) {
        if (flashing) {
            if (flashCounter++ % 2 == 0) {
                g.setColor(8782081);
                g.drawRect(0, 0, 320, 240);
                g.setColor(12517890);
                g.drawRect(1, 1, 318, 238);
                g.setColor(16711680);
                g.drawRect(2, 2, 316, 236);
            }

            if (flashCounter >= flashLength) {
                flashCounter = 0;
                flashing = false;
            }
        }

    }

    /**
     * x and y are the camera's pixel position in the map. The screen-sized window of the buffer is
     * copied out, then detail-layer sprites are drawn on top.
     */
    public final void render(Graphics g, int x, int y) {
        if (!suspended) {
            originRow = y / TileMap.tileHeight;
            originCol = x / TileMap.tileWidth;
            endRow = originRow + 240 / TileMap.tileHeight + 1;
            endCol = originCol + 320 / TileMap.tileWidth + 1;
            offsetY = -(y % TileMap.tileHeight);
            offsetX = -(x % TileMap.tileWidth);
            // Buffer coordinates of the screen edges; an end below its start means the screen
            // crosses the buffer's wrap line on that axis.
            int srcLeft = x % mapWidth;
            int srcRight = (x + 320) % mapWidth;
            int srcTop = y % mapHeight;
            int srcBottom = (y + 240) % mapHeight;

            // The buffer wraps around, so the screen may need up to four pieces of it.
            if (wrapEnabled) {
                if (srcRight > srcLeft) {
                    if (srcBottom > srcTop) {
                        blitRegion(g, srcLeft, srcTop, 320, 240, 0, 0);
                    } else {
                        // E.g. y = 200 gives srcTop 200 and srcBottom 440 % 272 = 168: buffer rows
                        // 200..271 go to screen rows 0..71, and buffer rows 0..167 go to screen
                        // row 72 onward.
                        blitRegion(g, srcLeft, srcTop, 320, 240 - srcBottom, 0, 0);
                        blitRegion(g, srcLeft, 0, 320, srcBottom, 0, 240 - srcBottom);
                    }
                } else if (srcBottom > srcTop) {
                    blitRegion(g, srcLeft, srcTop, 320 - srcRight, 240, 0, 0);
                    blitRegion(g, 0, srcTop, srcRight, 240, 320 - srcRight, 0);
                } else {
                    blitRegion(g, srcLeft, srcTop, 320 - srcRight, 240 - srcBottom, 0, 0);
                    blitRegion(g, srcLeft, 0, 320 - srcRight, srcBottom, 0, 240 - srcBottom);
                    blitRegion(g, 0, srcTop, srcRight, 240 - srcBottom, 320 - srcRight, 0);
                    blitRegion(g, 0, 0, srcRight, srcBottom, 320 - srcRight, 240 - srcBottom);
                }
            }
            // Restores a full-screen clip after the blits narrowed it.
            g.setClip(0, 0, 320, 240);

            // Queue the sprite tiles of the detail layer as (-(id + 1), x, y) triples.
            drawCount = 0;
            // Scans 8 tiles past each screen edge so sprites whose pieces reach into view from an
            // off-screen cell are still queued; firstRow and firstCol keep positions relative to
            // the screen.
            int firstRow = originRow;
            int firstCol = originCol;
            originRow -= 8;
            endRow += 8;
            originCol -= 8;
            endCol += 8;
            for (int row = originRow; row < endRow; row++) {
                if (row >= 0) {
                    if (row >= this.map.rows) {
                        break;
                    }
                    int rowStart = row * this.map.columns;
                    for (int col = originCol; col < endCol; col++) {
                        if (col >= 0) {
                            if (col >= this.map.columns) {
                                break;
                            }
                            short sprite = (short) this.map.detailLayer[rowStart + col];
                            if (sprite > spriteThreshold) {
                                int spriteX = (col - firstCol) * TileMap.tileWidth + offsetX;
                                int spriteY = (row - firstRow) * TileMap.tileHeight + offsetY;
                                // Stored negated so the drawing loop tells sprite entries by sign;
                                // id 0 becomes -1.
                                drawQueue[drawCount++] = (short) -(sprite + 1);
                                drawQueue[drawCount++] = (short) spriteX;
                                drawQueue[drawCount++] = (short) spriteY;
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < drawCount; i += 3) {
                if (drawQueue[i] < 0) {
                    short spriteX = drawQueue[i + 1];
                    short spriteY = drawQueue[i + 2];
                    int sprite = -(drawQueue[i] + 1);
                    // bottomTable[sprite] holds 4 bytes per piece (piece, transform, dx, dy), so 8
                    // bytes make 2 pieces; piece indexes (frame set, frame) pairs in topTable.
                    int parts = this.map.bottomTable[sprite].length >> 2;
                    for (int part = 0; part < parts; part++) {
                        int offset = part << 2;
                        byte piece = this.map.bottomTable[sprite][offset];
                        byte transform = this.map.bottomTable[sprite][offset + 1];
                        byte dx = this.map.bottomTable[sprite][offset + 2];
                        byte dy = this.map.bottomTable[sprite][offset + 3];
                        byte frameSet = this.map.topTable[piece << 1];
                        byte frame = this.map.topTable[(piece << 1) + 1];
                        TileMap.frames[frameSet].drawFrame(g, frame, spriteX + dx, spriteY + dy, transform);
                    }
                }
            }
        }
    }

    /**
     * Clips to the destination rectangle and draws the whole buffer shifted so buffer point (srcX,
     * srcY) lands at (destX, destY); only that piece gets through the clip. Anchor 20 is TOP|LEFT.
     */
    private static void blitRegion(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
        g.setClip(destX, destY, width, height);
        g.drawImage(buffer, destX - srcX, destY - srcY, 20);
    }
}
