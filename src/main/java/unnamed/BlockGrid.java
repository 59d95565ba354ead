/*
 * Keeps up to ten rectangular boxes as rows of the static blocks table and paints them each frame.
 * placeBlock fits a box's size and position around an anchor point inside a 320 by 240 area, then
 * hands it to addBlock, which claims the first free row. paintBlocks visits every row on each
 * call. It draws boxes that are fully shown through drawBlock, and it steps opening and closing
 * animations that shrink or grow an inset until the row becomes shown or free. removeBlock and
 * clearBlocks release rows, and moveBlock repositions boxes of style 2, which are drawn relative
 * to the camera scroll.
 */
package unnamed;

import game.Counter;
import javax.microedition.lcdui.Graphics;

public final class BlockGrid {

     /**
      * Row that paintBlocks is currently visiting; drawBlock reads the pointer data from this row,
      * so it must be set before each drawBlock call.
      */
     private static int currentRow;

    /**
     * Colour of the double outline around style 1 boxes; fillColor is their background and pointer
     * colour.
     */
    private static int borderColor = 6620167;
    private static int fillColor = 2302496;
  public static int checksum = 2134722905;
    /**
     * Animation steps run per paintBlocks call; only the last step of each call is drawn, so an
     * inset changes by this many units between visible frames.
     */
    private static int frameSteps = 2;
    /**
     * One row per box, 14 columns each: 0 state (0 free, 1 shown, 2/5/6 opening, 3/7/8 closing),
     * 1-2 position, 3 width, 4 height plus 4, 5 the divider value, 6-7 horizontal and vertical
     * inset counters, 8 drawn flag, 9 state saved when opening ends, 10-11 anchor, 12 pointer
     * flag, 13 drawing style.
     */
    public static int[][] blocks = new int[10][14];
    /**
     * Reused buffer for the pointer triangle: apex x,y, then the two base corners.
     */
    private static int[] triangleCoords = new int[6];
    /**
     * Width in pixels of the pointer triangle's base along the box edge.
     */
    private static short arrowSize = 10;

    /**
     * Returns the row index from addBlock, or -1 when no row is free; the box is always added in
     * state 1, so it is drawn at once with no opening animation.
     */
    public static int placeBlock(int anchorX, int anchorY, int blockWidth, int blockHeight, int margin, int divider, boolean noArrow, int type) {
        // Width and height are first capped at 310 and 230. That leaves a 10-pixel strip inside
        // the 320 by 240 clip that paintBlocks uses.
        if (blockWidth >= 310) {
            blockWidth = 310;
        }

        if (blockHeight >= 230) {
            blockHeight = 230;
        }

        // Wide boxes also lose the margin from the width limit. Because the height was already
        // capped at 230, the inner 310 check on the height never changes anything.
        if (blockWidth > blockHeight) {
            if (blockHeight >= 310) {
                blockHeight = 310;
            }

            if (blockWidth >= 230 - margin) {
                blockWidth = 230 - margin;
            }
        } else if (blockWidth >= 310 - margin) {
            blockWidth = 310 - margin;
        }

        // Default x places the box to the right of the anchor, one margin away; the branches below
        // may replace it.
        int finalX = anchorX + margin;
        int finalY;
        // Tall or square boxes sit beside the anchor. If the anchor is in the left half, the box
        // goes to its right and is narrowed so it ends by 310. Otherwise it goes to the anchor's
        // left, and if it would cross the left side it is narrowed and pinned at x 10.
        if (blockWidth <= blockHeight) {
            if (anchorX <= 160) {
                if (blockWidth >= 310 - finalX) {
                    blockWidth = 310 - finalX;
                }
            } else if (anchorX - margin <= blockWidth) {
                blockWidth = anchorX - margin;
                finalX = 10;
            } else {
                finalX = anchorX - margin - blockWidth;
            }

            // Vertically the box is centred on the anchor, then moved so it stays within 10..230.
            // For example, anchorY 200 with height 80 gives 80/2 = 40 >= 230-200 = 30, so y
            // becomes 230-80 = 150.
            if (anchorY <= 120) {
                if (blockHeight / 2 - 120 >= 0) {
                    finalY = 10;
                } else {
                    finalY = anchorY - blockHeight / 2;
                    if (finalY < 0) {
                        finalY = 5;
                    }
                }
            } else if (blockHeight / 2 >= anchorY) {
                finalY = 10;
            } else if (blockHeight >= 230) {
                finalY = 10;
                blockHeight = 230;
            } else if (blockHeight / 2 >= 230 - anchorY) {
                finalY = 230 - blockHeight;
            } else {
                finalY = anchorY - blockHeight / 2;
            }
        } else {
            // Wide boxes sit above or below the anchor. They go below only when the anchor is in
            // the top half and a pointer is wanted; in every other case they go above.
            if (anchorY <= 120 && !noArrow) {
                finalY = anchorY + margin;
            } else {
                finalY = anchorY - margin - blockHeight;
            }

            // Horizontally the box is centred on the anchor and pushed back inside 10..310. For
            // example, anchorX 200 with width 100 has 310-200 = 110 >= 50, so x = 150. With margin
            // 8 and anchorY 50, y = 58.
            if (anchorX <= 160) {
                if (anchorX <= blockWidth / 2) {
                    finalX = 10;
                } else {
                    finalX = anchorX - blockWidth / 2 + 10;
                }
            } else if (310 - anchorX < blockWidth / 2) {
                finalX = anchorX - (blockWidth - (310 - anchorX)) - 10;
            } else {
                finalX = anchorX - blockWidth / 2;
            }
        }

        // The divider value ends up in column 5 of the row; nothing in this class reads it back.
        return addBlock(anchorX, anchorY, finalX, finalY, blockWidth, blockHeight, 1, divider, noArrow, type);
    }
    
    // Returns the slot index used, or -1 when all slots are taken.
    public static int addBlock(int anchorX, int anchorY, int locX, int locY, int width, int height, int state, int intensity, boolean noArrow, int style) {
        // Scans rows in order and fills the first one whose state is 0. The height is stored 4
        // pixels larger than passed, and column 12 becomes 1 only when a pointer is wanted.
        int freeSlot = -1;

        for (int x = 0; x < 10; ++x) {
            if (blocks[x][0] == 0) {
                blocks[x][0] = state;
                blocks[x][1] = locX;
                blocks[x][2] = locY;
                blocks[x][10] = anchorX;
                blocks[x][11] = anchorY;
                blocks[x][3] = width;
                blocks[x][4] = height + 4;
                blocks[x][5] = intensity;
                if (noArrow) {
                    blocks[x][12] = 0;
                } else {
                    blocks[x][12] = 1;
                }

                // Opening states get starting inset counters. For state 2 with width 120 and
                // height 60, the counters are 120/2/6-1 = 9 and 60/2/6-1 = 4. These use the height
                // as passed, not the stored height plus 4. State 5 sets only column 6 and state 6
                // sets only column 7.
                if (blocks[x][0] == 4) {
                    blocks[x][6] = width / 4 - 1;
                    blocks[x][7] = height / 4 - 1;
                } else if (blocks[x][0] == 2) {
                    blocks[x][6] = width / 2 / 6 - 1;
                    blocks[x][7] = height / 2 / 6 - 1;
                } else if (blocks[x][0] == 6) {
                    blocks[x][7] = height / 2 / 4 - 1;
                } else if (blocks[x][0] == 5) {
                    blocks[x][6] = width / 2 / 4 - 1;
                }

                // The drawn flag starts at -1. paintBlocks sets it to 1 once a shown box is drawn
                // and to 0 while the box animates.
                blocks[x][8] = -1;
                blocks[x][13] = style;
                freeSlot = x;
                break;
            }
        }

        return freeSlot;
    }
    
    /**
     * Marks every row free and resets the drawn flag. The other columns keep old values until
     * addBlock overwrites them.
     */
    public static void clearBlocks() {
        if (blocks == null) {
            return;
        }

        for (int x = 0; x < 10; ++x) {
            blocks[x][0] = 0;
            blocks[x][8] = 0;
        }
    }

    /**
     * A negative index is ignored, so the -1 from a failed addBlock can be passed with no effect.
     * An index of 10 or more throws ArrayIndexOutOfBoundsException.
     */
    public static void removeBlock(int index) {
        if (blocks == null || index < 0) {
            return;
        }

        blocks[index][0] = 0;
        blocks[index][8] = 0;
    }

    /**
     * Each call draws shown boxes and advances every animation by frameSteps steps. The clip is
     * reset to the full 320 by 240 area first, because drawBlock narrows it.
     */
    public static void paintBlocks(Graphics g) {
        g.setClip(0, 0, 320, 240);
    Graphics paintcanvas = g;

      if (blocks == null) {
            return;
        }

        for (int x = 0; x < 10; ++x) {
            currentRow = x;
            if (x < 0) {
                Counter.init();
            } else {
                switch (blocks[x][0]) {
                    case 1:
                        int locX = blocks[x][1];
                        int locY = blocks[x][2];
                        int width = blocks[x][3];
                        int height = blocks[x][4];
                        drawBlock(paintcanvas, x, locX, locY, width, height);
                        blocks[x][8] = 1;
                        break;

                    // Opening: the box is drawn inset by counter times 6 (state 2) or counter
                    // times 4 (states 5 and 6) on each side, and the counters count down. Using
                    // the state 2 example with stored height 64, the first call decrements to 8
                    // and 3, then draws width 120-96 = 24 and height 64-36 = 28.
                    case 2:
                    case 5:
                    case 6:
                        blocks[x][8] = 0;

                        for (int y = 0; y < frameSteps; ++y) {
                            int expandX = 0;
                            int expandY = 0;
                            if (blocks[x][0] == 2) {
                                expandX = blocks[x][6] * 6;
                                expandY = blocks[x][7] * 6;
                            } else {
                                expandX = blocks[x][6] << 2;
                                expandY = blocks[x][7] << 2;
                            }

                            // Only the final step of the loop is drawn; the earlier steps just
                            // advance the counters.
                            if (y == frameSteps - 1) {
                                int adjX = blocks[x][1] + expandX;
                                int adjY = blocks[x][2] + expandY;
                                int adjW = blocks[x][3] - (expandX << 1);
                                int adjH = blocks[x][4] - (expandY << 1);
                                drawBlock(paintcanvas, x, adjX, adjY, adjW, adjH);
                            }

                            if (blocks[x][0] == 2) {
                                if (blocks[x][6] > 0) {
                                    --blocks[x][6];
                                }

                                if (blocks[x][7] > 0) {
                                    --blocks[x][7];
                                }
                            } else if (blocks[x][0] == 5) {
                                if (blocks[x][6] > 0) {
                                    --blocks[x][6];
                                }
                            } else if (blocks[x][0] == 6 && blocks[x][7] > 0) {
                                --blocks[x][7];
                            }

                            // When both counters reach 0, the opening state is saved in column 9
                            // and the row becomes state 1. Any remaining loop steps then run with
                            // state 1, where the counters stay at 0.
                            if (blocks[x][6] == 0 && blocks[x][7] == 0) {
                                blocks[x][9] = blocks[x][0];
                                blocks[x][0] = 1;
                            }
                        }
                        break;
                    // Closing is the reverse of opening: the inset counters count up toward the
                    // values that addBlock would give for this size. Here the targets are computed
                    // from the stored height, which includes the extra 4. When the targets are
                    // reached, the row is freed.
                    case 3:
                    case 7:
                    case 8:
                        blocks[x][8] = 0;

                        for (int y = 0; y < frameSteps; ++y) {
                            int targetX = 0;
                            int targetY = 0;
                            int expandX = 0;
                            int expandY = 0;
                            if (blocks[x][0] == 3) {
                                expandX = blocks[x][6] * 6;
                                expandY = blocks[x][7] * 6;
                                targetX = blocks[x][3] / 2 / 6 - 1;
                                targetY = blocks[x][4] / 2 / 6 - 1;
                            } else {
                                expandX = blocks[x][6] << 2;
                                expandY = blocks[x][7] << 2;
                                targetX = blocks[x][3] / 2 / 4 - 1;
                                targetY = blocks[x][4] / 2 / 4 - 1;
                            }

                            if (y == frameSteps - 1) {
                                int adjX = blocks[x][1] + expandX;
                                int adjY = blocks[x][2] + expandY;
                                int adjW = blocks[x][3] - (expandX << 1);
                                int adjH = blocks[x][4] - (expandY << 1);
                                drawBlock(paintcanvas, x, adjX, adjY, adjW, adjH);
                            }

                            if (blocks[x][0] == 3) {
                                if (blocks[x][6] < targetX) {
                                    ++blocks[x][6];
                                }

                                if (blocks[x][7] < targetY) {
                                    ++blocks[x][7];
                                }
                            } else if (blocks[x][0] == 7) {
                                if (blocks[x][6] < targetX) {
                                    ++blocks[x][6];
                                }
                            } else if (blocks[x][0] == 8 && blocks[x][7] < targetY) {
                                ++blocks[x][7];
                            }

                            // For state 3 with stored width 120 and height 64, the targets are 9
                            // and 64/2/6-1 = 4. State 7 tracks only the horizontal counter and
                            // state 8 only the vertical one.
                            if (blocks[x][0] == 3) {
                                if (blocks[x][6] == targetX && blocks[x][7] == targetY) {
                                    blocks[x][0] = 0;
                                }
                            } else if (blocks[x][0] == 7) {
                                if (blocks[x][6] == targetX) {
                                    blocks[x][0] = 0;
                                }
                            } else if (blocks[x][0] == 8 && blocks[x][7] == targetY) {
                                blocks[x][0] = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Only style 2 boxes move, and only their position changes. The anchor in columns 10-11 stays,
     * and rows of other styles are left unchanged.
     */
    public static void moveBlock(int index, int x, int y) {
        if (blocks[index][13] == 2) {
            blocks[index][1] = x;
            blocks[index][2] = y;
        }

    }

    /**
     * Draws one box at the given rectangle, which may be smaller than the stored one while it
     * animates. The style in column 13 picks the look, and the pointer triangle uses the stored
     * rectangle of currentRow.
     */
    private static void drawBlock(Graphics g, int paramIndex, int x, int y, int width, int height) {
     int anchorX = 0;
        int anchorY = 0;
        Graphics g1 = g;
        // Style 2 draws three nested one-pixel frames 4 to 6 pixels outside the box, shifted by
        // Camera.scrollX and scrollY. This turns stored world coordinates into screen coordinates.
        if (blocks[paramIndex][13] == 2) {
            g1.setColor(11182214);
            g1.drawLine(x - Camera.scrollX - 4, y - 5 - Camera.scrollY, x + width - Camera.scrollX + 4, y - 5 - Camera.scrollY);
            g1.drawLine(x - Camera.scrollX - 4, y + height + 4 - Camera.scrollY, x + width - Camera.scrollX + 4, y + height + 4 - Camera.scrollY);
            g1.drawLine(x - 5 - Camera.scrollX, y - Camera.scrollY - 5, x - 5 - Camera.scrollX, y + height - Camera.scrollY + 4);
            g1.drawLine(x + width + 4 - Camera.scrollX, y - Camera.scrollY - 4, x + width + 4 - Camera.scrollX, y + height - Camera.scrollY + 4);
            g1.setColor(0);
            g1.drawLine(x - Camera.scrollX - 5, y - 6 - Camera.scrollY, x + width - Camera.scrollX + 4, y - 6 - Camera.scrollY);
            g1.drawLine(x - Camera.scrollX - 5, y + height + 5 - Camera.scrollY, x + width - Camera.scrollX + 4, y + height + 5 - Camera.scrollY);
            g1.drawLine(x - 6 - Camera.scrollX, y - Camera.scrollY - 6, x - 6 - Camera.scrollX, y + height - Camera.scrollY + 5);
            g1.drawLine(x + width + 5 - Camera.scrollX, y - Camera.scrollY - 6, x + width + 5 - Camera.scrollX, y + height - Camera.scrollY + 5);
            g1.setColor(0);
            g1.drawLine(x - Camera.scrollX - 4, y - 4 - Camera.scrollY, x + width - Camera.scrollX + 3, y - 4 - Camera.scrollY);
            g1.drawLine(x - Camera.scrollX - 4, y + height + 3 - Camera.scrollY, x + width - Camera.scrollX + 3, y + height + 3 - Camera.scrollY);
            g1.drawLine(x - 4 - Camera.scrollX, y - Camera.scrollY - 3, x - 4 - Camera.scrollX, y + height - Camera.scrollY + 3);
            g1.drawLine(x + width + 3 - Camera.scrollX, y - Camera.scrollY - 3, x + width + 3 - Camera.scrollX, y + height - Camera.scrollY + 3);
        } else if (blocks[paramIndex][13] == 0) {
            g1.setColor(11182214);
            g1.drawLine(x - 4, y - 5, x + width + 3, y - 5);
            g1.drawLine(x - 4, y + height + 4, x + width + 3, y + height + 4);
            g1.drawLine(x - 5, y - 5, x - 5, y + height + 4);
            g1.drawLine(x + width + 4, y - 5, x + width + 4, y + 4 + height);
            g1.setColor(0);
            g1.drawLine(x - 5, y - 6, x + width + 4, y - 6);
            g1.drawLine(x - 5, y + height + 5, x + 3 + width, y + height + 5);
            g1.drawLine(x - 6, y - 6, x - 6, y + height + 5);
            g1.drawLine(x + width + 5, y - 6, x + width + 5, y + 6 + height);
            g1.setColor(0);
            g1.drawLine(x - 4, y - 4, x + width + 3, y - 4);
            g1.drawLine(x - 4, y + height + 3, x + width + 3, y + height + 3);
            g1.drawLine(x - 4, y - 3, x - 4, y + height + 3);
            g1.drawLine(x + width + 3, y - 3, x + width + 3, y + 3 + height);
        } else if (blocks[paramIndex][13] == 1) {
            g1.setColor(fillColor);
            g1.fillRect(x, y, width, height);
            g1.drawLine(x, y, x + width, y);
            g1.drawLine(x, y + height, x + width, y + height);
            g1.drawLine(x, y, x, y + height);
            g1.drawLine(x + width, y, x + width, y + height);
            g1.setColor(0);
            g1.drawLine(x, y - 1, x + width, y - 1);
            g1.drawLine(x, y + height + 1, x + width, y + height + 1);
            g1.drawLine(x - 1, y, x - 1, y + height);
            g1.drawLine(x + width + 1, y, x + width + 1, y + height);
            g1.setColor(0);
            g1.drawLine(x, y - 1, x + width, y - 1);
            g1.drawLine(x, y + height + 1, x + width, y + height + 1);
            g1.drawLine(x - 1, y, x - 1, y + height);
            g1.drawLine(x + width + 1, y, x + width + 1, y + height);
            g1.setColor(borderColor);
            g1.drawRect(x, y, width, height);
            g1.drawRect(x - 1, y - 1, width + 2, height + 2);
            if (blocks[currentRow][12] == 1) {
                g1.setColor(fillColor);
                anchorX = blocks[currentRow][10];
                anchorY = blocks[currentRow][11];
                triangleCoords[0] = anchorX;
                triangleCoords[1] = anchorY;
                // The pointer's apex is the anchor. If the anchor lies horizontally within the
                // box, the base is centred on the top edge (anchor above) or the bottom edge.
                // Otherwise the base is centred on the left or right edge.
                if (anchorX > blocks[currentRow][1] && anchorX < blocks[currentRow][1] + blocks[currentRow][3]) {
                    if (anchorY < blocks[currentRow][2]) {
                        // The base corners are offset 2 pixels into the box, so the triangle
                        // overlaps the outline and joins the fill.
                        triangleCoords[2] = blocks[currentRow][1] + (blocks[currentRow][3] - arrowSize >> 1);
                        triangleCoords[4] = triangleCoords[2] + arrowSize;
                        triangleCoords[3] = blocks[currentRow][2];
                        triangleCoords[5] = triangleCoords[3];
                        g1.setColor(fillColor);
                        g1.fillTriangle(triangleCoords[0], triangleCoords[1], triangleCoords[2], triangleCoords[3] + 2, triangleCoords[4], triangleCoords[5] + 2);
                    } else {
                        triangleCoords[2] = blocks[currentRow][1] + (blocks[currentRow][3] - arrowSize >> 1);
                        triangleCoords[4] = triangleCoords[2] + arrowSize;
                        triangleCoords[3] = blocks[currentRow][2] + blocks[currentRow][4];
                        triangleCoords[5] = triangleCoords[3];
                        g1.setColor(fillColor);
                        g1.fillTriangle(triangleCoords[0], triangleCoords[1], triangleCoords[2], triangleCoords[3] - 2, triangleCoords[4], triangleCoords[5] - 2);
                    }
                } else if (anchorX < blocks[currentRow][1]) {
                    triangleCoords[2] = blocks[currentRow][1];
                    triangleCoords[4] = triangleCoords[2];
                    triangleCoords[3] = blocks[currentRow][2] + (blocks[currentRow][4] - arrowSize >> 1);
                    triangleCoords[5] = triangleCoords[3] + arrowSize;
                    g1.setColor(fillColor);
                    g1.fillTriangle(triangleCoords[0], triangleCoords[1], triangleCoords[2] + 2, triangleCoords[3], triangleCoords[4] + 2, triangleCoords[5]);
                } else {
                    triangleCoords[2] = blocks[currentRow][1] + blocks[currentRow][3];
                    triangleCoords[4] = triangleCoords[2];
                    triangleCoords[3] = blocks[currentRow][2] + (blocks[currentRow][4] - arrowSize >> 1);
                    triangleCoords[5] = triangleCoords[3] + arrowSize;
                    g1.setColor(fillColor);
                    g1.fillTriangle(triangleCoords[0], triangleCoords[1], triangleCoords[2] - 2, triangleCoords[3], triangleCoords[4] - 2, triangleCoords[5]);
                }

                g1.setColor(borderColor);
            }
        }

        // Styles 0 and 2 then clear the box plus a 2-pixel border with colour 0, clipped to that
        // area. The frames drawn above lie further out, so they stay visible.
        if (blocks[paramIndex][13] == 0) {
            g.setColor(0);
            g.setClip(x - 2, y - 2, width + 4, height + 4);
            g.fillRect(x - 2, y - 2, width + 4, height + 4);
        } else if (blocks[paramIndex][13] == 2) {
            g.setColor(0);
            g.setClip(x - Camera.scrollX - 2, y - Camera.scrollY - 2, width + 4, height + 4);
            g.fillRect(x - Camera.scrollX - 2, y - Camera.scrollY - 2, width + 4, height + 4);
        }
        // Restores the full-screen clip, so later rows and other painting are not limited to this
        // box.
        g.setClip(0, 0, 320, 240);

    }
}
