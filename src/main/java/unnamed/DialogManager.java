/*
 * Runs dialog boxes and choice menus. openDialog loads a string and its sign triples, then places
 * a box or speech bubble through BlockGrid; each frame, render draws it and updateText advances
 * it, by key in state 0 or by timer in state 1. Text appears one character per render call through
 * the shared scrollStart, textEnd and pageBreak fields, which drawText and updateText both read
 * and write. Sign 1 in a text loads a portrait through triggerEvent. openChoices,
 * handleChoiceInput and renderChoices do the same for a title with a scrolling option list, saving
 * the choice in GameData.choiceDefaults.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogManager {
    /**
     * Mode read by updateText and render: 0 and 1 both draw portrait and text, 0 advancing on a
     * key press and 1 on a timer; render also draws for 3, and 2 draws text only.
     */
    public static short state;
    public static short pendingSlot;
    /**
     * 0 puts a speech bubble over the speaker, 1 and 2 are fixed boxes near the bottom, and other
     * values give a centred box sized from the text; a nonzero value also allows the item-name
     * prefix and the right portrait.
     */
    public static short boxStyle;
    /**
     * Action shown on the right portrait; a negative value skips loading and drawing it.
     */
    public static short portraitIndex;
    /**
     * Row of ConstData.stringTable and labelInfo that the next openDialog reads.
     */
    public static short textIndex;
    public static short slotOne;
    public static short captionStyle;
    /**
     * Must be set before openDialog: its flags pick the name prefixes and its position places the
     * bubble.
     */
    public static Actor speaker;
    private static String[] choices;
    private static String title;
    /**
     * Selects the title, options and sign codes for openChoices, and the slot where the choice is
     * saved.
     */
    public static byte menuIndex;
    private static short[] choiceCodes;
    /**
     * BlockGrid row of the current box; every draw and input step first checks that its column 8
     * equals 1.
     */
    private static int boxId = -1;
    private static int choiceBoxId;
    /**
     * First character of the page being shown.
     */
    private static int scrollStart;
    /**
     * One past the last character drawn; grows by one per drawText call until the page is full or
     * the text ends.
     */
    private static int textEnd;
    /**
     * Sign triples (position, sign, argument) for text, possibly a shifted copy made by
     * openDialog.
     */
    private static short[] textInfo;
    private static int textColor;
    /**
     * Colour in effect after the last drawn character, copied into textColor when the next page
     * starts so a style change carries across pages.
     */
    private static int currentColor;
    /**
     * Laid out as [0, x, y, width, height]; index 0 is not read.
     */
    private static int[] boxRect;
    private static int[] choiceRect;
    /**
     * Set by drawText when the page is full or the last character has been drawn; while it is set,
     * textEnd stops growing.
     */
    private static boolean pageBreak;
    /**
     * Last event argument fired, so the same value doesn't fire twice in a row.
     */
    private static int lastArg = -1;
    /**
     * Blocks further events until updateText advances the dialog.
     */
    private static boolean pending;
    /**
     * Counts updateText calls in state 1; an advance needs more than 15.
     */
    private static int advanceTimer;
    public static int charDelay;
    /**
     * Built by loadPortraits(0) through triggerEvent, and cleared when an event-only entry
     * finishes.
     */
    private static PositionedSprite leftPortrait;
    private static PositionedSprite rightPortrait;
    /**
     * Choice list window: visibleRows shown at once out of totalRows, starting at scrollOffset,
     * with selectedIndex the highlighted option.
     */
    private static byte visibleRows;
    private static byte totalRows;
    private static byte scrollOffset;
    private static int selectedIndex;
    public static String text;

    /**
     * Picks a value by slot (0 reads gridWidth, 1 gridHeight, 2 tileSize, 3 tileCount, anything
     * else -1). It builds a portrait only when that value equals gridWidth and the left portrait
     * is unset, or equals gridHeight and the right one is unset. An existing portrait is kept, so
     * repeat calls leave it unchanged.
     */
    private static void loadPortraits(int slot) {
        short type = -1;
        switch (slot) {
            case 0:
                type = game.GameData.gridWidth;
                break;
            case 1:
                type = game.GameData.gridHeight;
                break;
            case 2:
                type = game.GameData.tileSize;
                break;
            case 3:
                type = game.GameData.tileCount;
                break;
            case 4:
                type = -1;
                break;
            case 5:
                type = -1;
                break;
        }

        if (type >= 0) {
            AnimationData[] types = game.GameData.objectTypes;
        }

        if (leftPortrait == null && type == game.GameData.gridWidth) {
            leftPortrait = new PositionedSprite(game.GameData.objectTypes[type]);
        } else if (rightPortrait == null && type == game.GameData.gridHeight) {
            rightPortrait = new PositionedSprite(game.GameData.objectTypes[type]);
        }
    }

    /**
     * Fires at most once until updateText clears pending, and never twice in a row for the same
     * argument; firing loads the left portrait, while the argument itself is only remembered in
     * lastArg.
     */
    private static void triggerEvent(int arg) {
        if (!pending && lastArg != arg) {
            lastArg = arg;
            loadPortraits(0);
            pending = true;
        }
    }

    // Draws str from start up to textEnd, applying the sign codes (position, sign, argument triples).
    private static void drawText(Graphics g, String str, short[] codes, int maxLines, int start, int[] rect, int outlineColor) {
        // rect gives x at index 1, y at 2 and width at 3. Each call redraws the page from start,
        // so calling once per frame while textEnd grows by one gives a typing effect. For "Hi",
        // textEnd goes 0, 1, 2, drawing nothing, then "H", then "Hi"; the last character then sets
        // pageBreak and fixes textEnd at 2.
        int x = rect[1];
        int y = rect[2];
        int lines = 0;

        // Each page starts in textColor, which holds the colour the previous page ended with.
        g.setColor(textColor);
        g.setFont(FontPalette.smallFont);
        for (int pos = start; pos < textEnd; ++pos) {
            boolean newLine = false;
            int codeOffset = 0;
            int code = 0;

            // Finds the first triple whose position equals pos; only that one is applied, because
            // of the break after the switch.
            while (code < codes.length / 3) {
                if (pos != codes[codeOffset]) {
                    codeOffset += 3;
                    ++code;
                    continue;
                }

                switch (codes[codeOffset + 1]) {
                    case 0:
                        newLine = true;
                        break;
                    case 1:
                        // Sign arguments count from 1, so an argument of 1 becomes event 0.
                        triggerEvent(codes[codeOffset + 2] - 1);
                        break;
                    case 2: {
                        short style = codes[codeOffset + 2];
                        g.setColor(FontPalette.getColorForStyle(style));
                        // The bitmap renderer keeps its own colour, so the style colour is set on
                        // it too.
                        if (game.GameCanvas.textRenderer != null) {
                            game.GameCanvas.textRenderer.setForeColor(
                                    FontPalette.getColorForStyle(style));
                        }

                        g.setFont(FontPalette.getFontForStyle(style));
                        break;
                    }
                    // Sign 3 goes back to style 0.
                    case 3:
                        g.setColor(FontPalette.getColorForStyle(0));
                        g.setFont(FontPalette.getFontForStyle(0));
                        break;
                    default:
                        System.out.println(new StringBuffer()
                                .append("matchDialogSign():no match the dialog text sign = ")
                                .append(codes[codeOffset + 1])
                                .toString());
                }
                break;
            }

            char ch = str.charAt(pos);
            // Saved before drawing so the colour at the page end can be carried to the next page.
            currentColor = g.getColor();
            if (game.GameCanvas.textRenderer != null) {
                // Wraps on a sign-0 newline, except at the page's first character, which already
                // starts a line, or when the next glyph would pass the right edge at rect[1] +
                // rect[3].
                if (newLine && pos != start
                        || x + game.GameCanvas.textRenderer.getCharWidth()
                        > rect[1] + rect[3]) {
                    ++lines;
                    x = rect[1];
                    y += game.GameCanvas.textRenderer.getLineHeight() + 2;
                    // A page holds maxLines lines. Setting textEnd to pos ends the loop after this
                    // pass, and the character that didn't fit becomes the first of the next page.
                    if (lines >= maxLines) {
                        textEnd = pos;
                        pageBreak = true;
                        continue;
                    }
                }

                game.GameCanvas.textRenderer.drawColored(g,
                        String.valueOf(ch),
                        x,
                        y,
                        currentColor,
                        6432559,
                        20);
                x += game.GameCanvas.textRenderer.getCharWidth();
            } else {
                if (newLine && pos != start
                        || x + g.getFont().charWidth(ch)
                        > rect[1] + rect[3]) {
                    ++lines;
                    x = rect[1] + 4;
                    y += FontPalette.lineHeight;
                    if (lines >= maxLines) {
                        textEnd = pos;
                        pageBreak = true;
                        continue;
                    }
                }

                // A negative outlineColor skips the outline; otherwise the glyph is stamped one
                // pixel left, right, up and down in that colour before the main glyph goes on top.
                // Anchor 20 is TOP|LEFT in MIDP.
                if (outlineColor >= 0) {
                    g.setColor(outlineColor);
                    g.drawChar(ch, x + 1, y, 20);
                    g.drawChar(ch, x - 1, y, 20);
                    g.drawChar(ch, x, y + 1, 20);
                    g.drawChar(ch, x, y - 1, 20);
                }

                g.setColor(currentColor);
                g.drawChar(ch, x, y, 20);
                x += g.getFont().charWidth(ch);
            }

            // Reaching the last character marks the text complete: textEnd equals the length,
            // which updateText checks before closing the box.
            if (pos == str.length() - 1) {
                textEnd = str.length();
                pageBreak = true;
            }
        }

        currentColor = g.getColor();
        // Reveals one more character on the next call while the page is neither full nor finished.
        if (!pageBreak) {
            ++textEnd;
        }

    }

    /**
     * True for an entry with no text whose first sign is an event (sign 1); openDialog fires that
     * event and creates no box. textInfo is read directly, so openDialog must have run since
     * reset.
     */
    private static boolean isTextEmpty() {
        return textInfo.length > 0
                && textInfo[1] == 1
                && text.length() <= 0;
    }

    /**
     * Loads entry textIndex, adds speaker name prefixes, creates the box for boxStyle and resets
     * the reveal to the start. An event-only entry fires its event here instead of making a box.
     * The box position ends up in boxRect.
     */
    public static void openDialog() {
        pageBreak = false;
        text = ConstData.stringTable[textIndex];
        textInfo = ConstData.labelInfo[textIndex];
        Object prefix = null;
        String name;
        // A non-hero speaker with flag 4 and a name gets "name:" in front.
        if (speaker != game.GameCanvas.hero && speaker.hasFlag(4) && speaker.nameIndex >= 0) {
            name = game.GameData.stringsA[speaker.nameIndex];
            text = new StringBuffer().append(name).append(":").append(text).toString();
        }

        // Flag 1 with an item adds the item name too, but only for boxed styles; with both flags
        // set, the item name ends up first.
        if (speaker != game.GameCanvas.hero && speaker.hasFlag(1) && speaker.itemId >= 0 && boxStyle != 0) {
            name = GameData.itemInfo[speaker.itemId][0];
            text = new StringBuffer().append(name).append(":").append(text).toString();
        }

        int shift = text.length() - ConstData.stringTable[textIndex].length(); // the sign positions count from the text without the names
        // Moves only the position of each triple (every third value) by the prefix length, into a
        // new array so the labelInfo row stays as it was; e.g. a 3-character prefix "Bo:" moves a
        // sign at 0 to 3.
        if (shift > 0) {
            short[] codes = new short[textInfo.length];
            for (int k = 0; k < codes.length; k++) {
                codes[k] = (short) (k % 3 == 0 ? textInfo[k] + shift : textInfo[k]);
            }
            textInfo = codes;
        }

        scrollStart = 0;
        textEnd = 0;
        // Pages start in this default colour until a style sign changes it.
        textColor = 16119760;
        if (portraitIndex >= 0) {
            loadPortraits(1);
        }

        if (isTextEmpty()) {
            triggerEvent(textInfo[2] - 1);
        } else {
            if (boxStyle != 0) {
                if (boxStyle == 1) {
                    // Fixed 300-wide boxes near the bottom: style 1 is 34 high at y 196, style 2
                    // is 48 high at y 182.
                    int[] rect = new int[]{0, 10, 196, 300, 34};
                    boxId = BlockGrid.addBlock(0, 0, rect[1], rect[2], rect[3], rect[4], 1, BlockGrid.checksum, true, 0);
                    boxRect = rect;
                } else if (boxStyle == 2) {
                    int[] rect = new int[]{0, 10, 182, 300, 48};
                    boxId = BlockGrid.addBlock(0, 0, rect[1], rect[2], rect[3], rect[4], 1, BlockGrid.checksum, true, 0);
                    boxRect = rect;
                } else {
                    // Width is estimated as one line height per character, capped at 160; longer
                    // text gets a 40-high box, otherwise one line. E.g. 10 characters at line
                    // height 12 give width 120, height 12, left (320 - 120) / 2 = 100 and top 108.
                    // Without a text renderer, both size values stay 0.
                    int textWidth = 0;
                    int lineHeight = 0;
                    if (game.GameCanvas.textRenderer != null) {
                        textWidth = text.length() * game.GameCanvas.textRenderer.getLineHeight();
                        lineHeight = game.GameCanvas.textRenderer.getLineHeight();
                    }

                    int width;
                    if (textWidth < 160) {
                        width = textWidth;
                    } else {
                        width = 160;
                    }

                    int height;
                    if (textWidth / 160 > 0) {
                        height = 40;
                    } else {
                        height = lineHeight;
                    }

                    int left = (320 - width) / 2;
                    int[] rect = new int[]{0, left, 120 - height, width, height};
                    boxId = BlockGrid.addBlock(0, 0, rect[1], rect[2], rect[3], rect[4], 1, BlockGrid.checksum, true, 0);
                    boxRect = rect;
                }
            } else {
                // Speech bubble above the speaker.
                int left = (speaker.posX >> 8) - Camera.scrollX;
                // Positions are fixed-point with 8 fraction bits, hence the >> 8, and left is in
                // screen space; the absolute value of the sprite's transform[1] is taken as the
                // height above posY, or 120 without a sprite.
                int headHeight;
                if (speaker.sprite == null) {
                    headHeight = 120;
                } else {
                    headHeight = Math.abs(speaker.sprite.transform[1]);
                }

                int top = (speaker.posY >> 8) - headHeight - Camera.scrollY - 8;
                int textWidth = 0;
                int height = 0;
                if (game.GameCanvas.textRenderer != null) {
                    textWidth = text.length() * game.GameCanvas.textRenderer.getLineHeight();
                    height = game.GameCanvas.textRenderer.getLineHeight();
                }

                // Same sizing as the centred box, but capped at 120 wide.
                int width;
                if (textWidth < 120) {
                    width = textWidth;
                } else {
                    width = 120;
                }

                if (textWidth / 120 > 0) {
                    height = 40;
                }

                // The box is requested 50 pixels higher still, and placeBlock returns the row it
                // used.
                int[] rect = new int[]{0, left, top - 50, width, height};
                boxId = BlockGrid.placeBlock(rect[1],
                        rect[2],
                        rect[3],
                        rect[4],
                        5,
                        BlockGrid.checksum,
                        true,
                        2);
                // When column 13 isn't 2, the position BlockGrid chose is kept and setup ends
                // here; otherwise the bubble is moved over the speaker below.
                if (BlockGrid.blocks[boxId][13] != 2) {
                    boxRect = new int[]{0,
                            BlockGrid.blocks[boxId][1],
                            BlockGrid.blocks[boxId][2],
                            rect[3],
                            40};
                    return;
                }

                int boxTop;
                int boxLeft;
                // These coordinates are world space (no camera offset); with a sprite, the bubble
                // sits 10 pixels above the sprite's box, centred on posX.
                if (speaker.sprite == null) {
                    boxTop = (120 - BlockGrid.blocks[boxId][4]) / 2 - 10;
                    boxLeft = (160 - BlockGrid.blocks[boxId][3]) / 2;
                } else {
                    boxTop =
                            (speaker.posY >> 8)
                                    - Math.abs(speaker.sprite.transform[1] - speaker.sprite.transform[3])
                                    - BlockGrid.blocks[boxId][4]
                                    - 10;
                    boxLeft = (speaker.posX >> 8) - BlockGrid.blocks[boxId][3] / 2;
                }

                BlockGrid.blocks[boxId][1] = boxLeft;
                BlockGrid.blocks[boxId][2] = boxTop;
                // Keeps the right edge within 310 pixels of the camera's left edge.
                if (BlockGrid.blocks[boxId][1] + BlockGrid.blocks[boxId][3] > 310 + Camera.scrollX) {
                    BlockGrid.blocks[boxId][1] = 310
                            - BlockGrid.blocks[boxId][3]
                            + Camera.scrollX;
                }

                // boxRect height is always 40, whatever the block height.
                boxRect = new int[]{0,
                        BlockGrid.blocks[boxId][1],
                        BlockGrid.blocks[boxId][2],
                        rect[3],
                        40};
            }

        }
    }

    /**
     * Drops the current entry; isTextEmpty, updateText and render need openDialog again before
     * use. The right portrait is rebuilt by the next openDialog when portraitIndex >= 0.
     */
    public static void reset() {
        boxId = -1;
        text = null;
        textInfo = null;
        boxRect = null;
        rightPortrait = null;
    }

    /**
     * Advances the dialog at most once per call and returns true when the entry is over, after
     * removing its box; states other than 0 and 1 never end here. An advance closes the box if the
     * whole text is shown, shows the rest of the page if it is still typing, or starts the next
     * page at the character that didn't fit.
     */
    public static boolean updateText() {
        switch (state) {
            case 0:
                if (isTextEmpty()) {
                    leftPortrait = null; // nothing draws the event's portrait: the entry ends once openDialog has fired its event
                    return true;
                } else if (BlockGrid.blocks[boxId][8] == 1
                        && KeyState.isPressed(16384)) {
                    // Clearing pending lets the next event sign fire.
                    pending = false;
                    if (textEnd == text.length()) {
                        BlockGrid.removeBlock(boxId);
                        return true;
                    }

                    if (!pageBreak) {
                        // Shows the rest at once, though the next drawText still stops at a full
                        // page.
                        textEnd = text.length();
                    } else {
                        // textEnd is where drawText stopped, so the new page starts there with its
                        // first character already shown.
                        scrollStart = textEnd;
                        ++textEnd;
                        pageBreak = false;
                        textColor = currentColor;
                    }

                    KeyState.reset();
                }
                break;
            case 1:
                if (isTextEmpty()) {
                    leftPortrait = null; // nothing draws the event's portrait: the entry ends once openDialog has fired its event
                    return true;
                } else {
                    // The timer counts every call, even while the box isn't ready, and restarts
                    // after each advance, so an advance takes at least 16 calls.
                    ++advanceTimer;
                    if (BlockGrid.blocks[boxId][8] == 1 && advanceTimer > 15) {
                        pending = false;
                        advanceTimer = 0;
                        if (textEnd == text.length()) {
                            BlockGrid.removeBlock(boxId);
                            return true;
                        }

                        if (!pageBreak) {
                            textEnd = text.length();
                        } else {
                            scrollStart = textEnd;
                            ++textEnd;
                            pageBreak = false;
                            textColor = currentColor;
                        }
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Draws the right portrait and the dialog text; a speech bubble (column 13 equal to 2) is also
     * moved each frame to follow the speaker.
     */
    public static void render(Graphics g) {
        switch (state) {
            case 0:
            case 1:
            case 3:
                if (isTextEmpty()) {
                    return;
                }

                // Portrait positions are world coordinates built from the camera scroll: style 1
                // puts it at the box width minus 60 across and 197 down, style 2 at the left edge,
                // and style 3 60 left of and 60 above the box's block position.
                if (portraitIndex >= 0
                        && rightPortrait != null
                        && boxStyle != 0) {
                    rightPortrait.setActionID(portraitIndex);
                    if (boxStyle == 1) {
                        rightPortrait.setPosition(Camera.scrollX
                                        + DialogManager.boxRect[3]
                                        - 60,
                                240
                                        + Camera.scrollY
                                        - 40
                                        - 3);
                    } else if (boxStyle == 2) {
                        rightPortrait.setPosition(Camera.scrollX,
                                240
                                        + Camera.scrollY
                                        - 40
                                        - 3);
                    } else if (boxStyle == 3) {
                        rightPortrait.setPosition(Camera.scrollX
                                        + BlockGrid.blocks[boxId][1]
                                        - 60,
                                BlockGrid.blocks[boxId][2]
                                        - 60);
                    }

                    if (rightPortrait != null) {
                        rightPortrait.setFlag(8);
                        game.GameCanvas.drawSprite(g, rightPortrait);
                    }
                }

                // Text waits until the box's block has column 8 equal to 1.
                if (BlockGrid.blocks[boxId][8] == 1) {
                    if (BlockGrid.blocks[boxId][13] == 2) {
                        // Keep the bubble above the speaker and inside the screen.
                        boxRect[1] = (speaker.posX >> 8)
                                - BlockGrid.blocks[boxId][3] / 2
                                - Camera.scrollX;
                        // boxRect is rebuilt in screen space from the speaker each frame and
                        // clamped to 10..310 across; e.g. a 120-wide bubble centred at 280 would
                        // span 220 to 340, so it moves to start at 190.
                        if (boxRect[1] + BlockGrid.blocks[boxId][3] > 310) {
                            boxRect[1] = 310 - BlockGrid.blocks[boxId][3];
                        } else if (boxRect[1] < 10) {
                            boxRect[1] = 10;
                        }

                        // Vertically it sits 10 pixels above the sprite's box, or at a fixed spot
                        // when there is no sprite.
                        if (speaker.sprite == null) {
                            boxRect[2] = (240 - BlockGrid.blocks[boxId][4]) / 2 - Camera.scrollY - 10;
                        } else {
                            boxRect[2] = (speaker.posY >> 8)
                                    - Math.abs(speaker.sprite.transform[1] - speaker.sprite.transform[3])
                                    - BlockGrid.blocks[boxId][4]
                                    - Camera.scrollY
                                    - 10;
                        }

                        drawText(g,
                                text,
                                textInfo,
                                3,
                                scrollStart,
                                boxRect,
                                5582096);
                        // Converted back to world space for the block, which is then clamped the
                        // same way.
                        boxRect[1] += Camera.scrollX;
                        boxRect[2] += Camera.scrollY;
                        BlockGrid.moveBlock(boxId, boxRect[1], boxRect[2]);
                        if (BlockGrid.blocks[boxId][1]
                                + BlockGrid.blocks[boxId][3]
                                > 310 + Camera.scrollX) {
                            BlockGrid.blocks[boxId][1] = 310
                                    - BlockGrid.blocks[boxId][3]
                                    + Camera.scrollX;
                        } else if (BlockGrid.blocks[boxId][1] < 10) {
                            BlockGrid.blocks[boxId][1] = 10;
                        }
                    } else {
                        drawText(g,
                                text,
                                textInfo,
                                3,
                                scrollStart,
                                boxRect,
                                5582096);
                    }
                }
                break;
            // Text only, without a portrait or bubble tracking.
            case 2:
                if (BlockGrid.blocks[boxId][8] == 1) {
                    drawText(g,
                            text,
                            textInfo,
                            3,
                            scrollStart,
                            boxRect,
                            5582096);
                }
        }

    }

    /**
     * Loads the menu for menuIndex and opens a title box at the bottom with an option box above
     * it; the title shows whole at once because textEnd starts at its length. Up to 3 options are
     * visible at a time, fewer for a shorter menu, and the counts are stored as bytes.
     */
    public static void openChoices() {
        title = game.GameData.choiceLabels[menuIndex];
        choiceCodes = game.GameData.choiceRefs[menuIndex];
        choices = game.GameData.choiceTexts[menuIndex];
        scrollStart = 0;
        textEnd = title.length();
        if (choices.length >= 3) {
            setVisibleRange((byte) 3, (byte) choices.length);
        } else {
            setVisibleRange((byte) choices.length, (byte) choices.length);
        }

        boxId = BlockGrid.addBlock(0, 0, 20, 198, 280, 32, 6, BlockGrid.checksum, true, 0);
        boxRect = new int[]{0, 20, 198, 280, 32};
        choiceBoxId = BlockGrid.addBlock(0, 0, 50, 90, 200, 30, 6, BlockGrid.checksum, true, 0);
        choiceRect = new int[]{0, 50, 90, 200, 30};
        // Clears keys so the press that opened the menu isn't read as a choice.
        KeyState.reset();
    }

    public static void closeAll() {
        KeyState.reset();
        BlockGrid.clearBlocks();
    }

    /**
     * Starts with the first option selected and the window at the top.
     */
    private static void setVisibleRange(byte rows, byte total) {
        visibleRows = rows;
        totalRows = total;
        selectedIndex = 0;
        scrollOffset = 0;
    }

    /**
     * Handles one frame of menu input and returns true once a choice is confirmed; nothing happens
     * until the title block has column 8 equal to 1. Key 1 moves up and key 2 down, both wrapping;
     * key 8 pages the title and key 20480 confirms.
     */
    public static boolean handleChoiceInput() {
        if (BlockGrid.blocks[boxId][8] != 1) {
            return false;
        } else {
            if (KeyState.isPressed(1)) {
                // The window scrolls only when the selection leaves it. With 5 options and 3 rows,
                // going down from 2 to 3 sets offset 1, to 4 sets offset 2, and down again wraps
                // to 0 with offset 0. Going up from 0 wraps to 4 with offset 2, and the window
                // moves up only when the selection passes its top, e.g. from 2 to 1 gives offset
                // 1.
                if (--selectedIndex < totalRows - visibleRows
                        && scrollOffset >= selectedIndex
                        && scrollOffset > 0) {
                    --scrollOffset;
                }

                // Wrap from the first choice to the last.
                if (selectedIndex == -1) {
                    selectedIndex = choices.length - 1;
                    scrollOffset = (byte) (totalRows - visibleRows);
                }
            } else if (KeyState.isPressed(2)) {
                if (++selectedIndex >= visibleRows
                        && selectedIndex <= totalRows
                        && scrollOffset + visibleRows < totalRows) {
                    ++scrollOffset;
                }

                // Wrap from the last choice to the first.
                if (selectedIndex == choices.length) {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
            }

            // Shows the title from where the last page stopped, or from the start once all of it
            // has been seen; drawText moves textEnd back to a page end when the title overflows
            // its 2 lines.
            if (KeyState.isPressed(8)) {
                if (textEnd == title.length()) {
                    scrollStart = 0;
                    textEnd = title.length();
                } else {
                    scrollStart = textEnd;
                    textEnd = title.length();
                }
            }

            if (KeyState.isPressed(20480)) {
                // The chosen index is saved per menu before switching to screen 101.
                game.GameData.choiceDefaults[menuIndex] = selectedIndex;
                game.GameCanvas.setScreen(101);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Draws the title in up to 2 lines, then the visible options one line each, starting 3 pixels
     * below the option box's top; row - scrollOffset gives the on-screen slot, and the selected
     * row uses colour 126 while the others use the default text colour.
     */
    public static void renderChoices(Graphics g) {
        if (BlockGrid.blocks[boxId][8] == 1) {
            drawText(g, title, choiceCodes, 2, scrollStart, boxRect, 6432559);
        }

        if (BlockGrid.blocks[choiceBoxId][8] == 1) {
            int[] rect = choiceRect;
            int x = rect[1];
            int y = rect[2] + 3;
            int width = rect[3];
            int lineHeight = FontPalette.lineHeight;

            for (int row = scrollOffset; row < visibleRows + scrollOffset; ++row) {
                if (selectedIndex == row) {
                    game.GameUtils.drawScrollingText(g,
                            choices[row],
                            x,
                            y + lineHeight * (row - scrollOffset),
                            width,
                            FontPalette.lineHeight,
                            126,
                            6432559);
                } else {
                    game.GameUtils.drawScrollingText(g,
                            choices[row],
                            x,
                            y + lineHeight * (row - scrollOffset),
                            width,
                            FontPalette.lineHeight,
                            16119760,
                            6432559);
                }
            }
        }

    }
}
