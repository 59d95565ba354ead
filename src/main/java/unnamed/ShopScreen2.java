/*
 * Runs a shop and inventory screen with four cell grids: a stat sidebar, six equipment slots (the
 * sixth is a trade slot), a five-way tab selector, and a 2×5 item list loaded from one of five
 * pools chosen by the tab. Each frame, update passes input through stacked layers, stopping at the
 * first that handles it: the box-opening reveal animation, the sell confirmation prompt, the
 * per-item option menu, the quantity dialog, and finally plain navigation. Those layers choose to
 * sell, use, equip, unequip, open or purify items, and then refresh the slot grid, the list and
 * the stat texts. Most widgets are static fields shared with static helpers and the static
 * BaseScreen.currentItem, so init must run before update or paint, and dispose clears them.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.AchievementManager;
import game.GameCanvas;
import game.GameUtils;

/**
 * Most widget fields are static, so the static helpers refreshLabels, updateTradeSlot and the
 * bonus formatters can reach them without an instance. They belong to whichever instance last ran
 * init, until dispose nulls them.
 */
public final class ShopScreen2 extends BaseScreen {

    /**
     * Shows hero stat 5. init sets it and refreshLabels rewrites it after an item is used or
     * equipment changes.
     */
    private static TextCell atkValue;
    /**
     * Signed difference in value index 4 between the highlighted equipment and the worn piece of
     * the same effect type. refreshStats writes it, and a null text hides it.
     */
    private static TextCell atkBonusText;
    /**
     * Shows hero stat 6. refreshLabels keeps it current.
     */
    private static TextCell defValue;
    /**
     * Difference in value index 5, written by refreshStats like the other bonus cells.
     */
    private static TextCell defBonusText;
    /**
     * Shows hero stat 8. refreshLabels keeps it current.
     */
    private static TextCell hitValue;
    /**
     * Difference in value index 10, written by refreshStats.
     */
    private static TextCell dodgeBonusText;
    /**
     * Hero stat 10, formatted with one decimal digit and a percent sign by init and refreshLabels.
     */
    private static TextCell critRateText;
    /**
     * Difference in value index 7, formatted as a percent by setBonusPercent because that index is
     * in tenths.
     */
    private static TextCell extraBonusText;
    /**
     * Shows hero stat 9. refreshLabels keeps it current.
     */
    private static TextCell dodgeValue;
    /**
     * Difference in value index 6, written by refreshStats.
     */
    private static TextCell comboBonusText;
    /**
     * Shows hero stat 14. Only the sale confirmation branch rewrites it after removing items.
     */
    private static TextCell priceText;
    /**
     * Its selected index 0..4 picks the pool that refreshList loads into the item list. Index 0 is
     * the pool that syncEquippedItems scans for worn pieces.
     */
    private static ActionItem tabSelector;
    /**
     * While this is visible, update treats the quantity dialog as open and consumes every key
     * before navigation.
     */
    private static Button dialogPanel;
    /**
     * Displays sellCount while the quantity dialog is open.
     */
    private static TextCell quantityText;
    private static TextBox quantityPrompt;
    /**
     * Quantity for the next sale. It stays between 1 and the item's level, which the quantity
     * dialog uses as the stack size. It resets to 1 whenever the dialog opens or a single-item
     * sale prompt appears.
     */
    private int sellCount = 1;
    /**
     * Its visibility copies hero.needsRefresh after equipment changes, so it has to be updated
     * every time a slot changes.
     */
    private static Button itemPanel;
    /**
     * Instance created by updateTradeSlot and shown in tradeSlot. It survives until dispose.
     * Pressing confirm on a cell holding this exact instance opens no menu.
     */
    private static Equipment selectedItem;
    /**
     * Sixth cell of the slot grid. It is shown only while the hero's stat 35 equals 1, and
     * refreshStats never compares against it.
     */
    private static ItemSlot tradeSlot;
    /**
     * Third cell of the slot grid. The uid of its item picks the template that updateTradeSlot
     * turns into selectedItem.
     */
    private static ItemSlot equipSlot;
    /**
     * While this is visible, update runs the reveal animation and swallows all other input.
     */
    private Button infoPanel;
    private TextBox infoLabel;
    private Button effectSprite;
    /**
     * Frames since the reveal animation started. setPanelsVisible resets it, and reaching 150
     * grants the reward.
     */
    private int tickCounter;
    private Image hpBorderImage;
    /**
     * Range 0..150, the same length as the reveal. update feeds tickCounter into it on each frame.
     */
    private BarSprite progressBar;
    /**
     * Frames since the reveal last picked a new candidate. It starts at 5, so the first reveal
     * frame raises it to 6, which meets the first threshold of 5, and the first shuffle happens at
     * once.
     */
    private short frameCounter2 = 5;
    /**
     * Random jitter in -4..3 or -4..4 (depending on randomInRange's bounds), added to the reveal
     * sprite in update and subtracted again in paint after drawing.
     */
    private int shakeX = 0;
    private int shakeY = 0;

    /**
     * All construction work happens in init, so the screen is ready to paint as soon as it is
     * constructed.
     */
    public ShopScreen2() {
        init();
    }

    /**
     * Builds all widgets in a fixed order: grids and their cells, cell data, the list contents for
     * tab 0, the slot sync, then the hidden dialog and reveal panels. The image is loaded before
     * super.init and long before the BarSprite that needs it is created.
     */
    public final void init() {
        hpBorderImage = GameUtils.loadImage("hpBorder");
        super.init();
        // Grid indices are used everywhere below: 0 is the stat sidebar, 1 the equipment slots, 2
        // the tab selector, 3 the scrollable item list.
        this.menus = new CellGrid[4];
        this.menus[0] = new CellGrid(0, 1, 1, 13);
        this.menus[1] = new CellGrid(1, 2, 3, 0);
        this.menus[2] = new CellGrid(2, 1, 1, 0);
        this.menus[3] = new CellGrid(3, 5, 2, 0);

        // The first sidebar cell is a type-5 selector. When navigation presses left or right on it
        // in grid 0, the screen switches to screen 0 or screen 2 instead of cycling.
        this.menus[0].addCell(new ActionItem(1, 2, 1, 6));
        this.menus[0].addSideCell(new Button(1, 1));
        // addSideCell returns the cell it was given, so the cast keeps a static handle that later
        // code can rewrite directly.
        atkValue = (TextCell) this.menus[0].addSideCell(new TextCell(1, 14, Integer.toString(GameCanvas.hero.stats[5]), 2));
        atkBonusText = (TextCell) this.menus[0].addSideCell(new TextCell(1, 15));
        defValue = (TextCell) this.menus[0].addSideCell(new TextCell(1, 16, Integer.toString(GameCanvas.hero.stats[6]), 2));
        defBonusText = (TextCell) this.menus[0].addSideCell(new TextCell(1, 17));
        hitValue = (TextCell) this.menus[0].addSideCell(new TextCell(1, 21, Integer.toString(GameCanvas.hero.stats[8]), 2));
        dodgeBonusText = (TextCell) this.menus[0].addSideCell(new TextCell(1, 18));
        dodgeValue = (TextCell) this.menus[0].addSideCell(new TextCell(1, 9, Integer.toString(GameCanvas.hero.stats[9]), 2));
        comboBonusText = (TextCell) this.menus[0].addSideCell(new TextCell(1, 20));
        // stat 10 is kept in tenths of a percent
        String critStr = Integer.toString(GameCanvas.hero.stats[10]);
        String critRate;
        // Example: a stat of 7 becomes "0.7%". A stat of 125 splits into "12" and "5", giving
        // "12.5%".
        if (critStr.length() <= 1) {
            critRate = (new StringBuffer()).append("0.").append(critStr).append("%").toString();
        } else {
            critRate = (new StringBuffer()).append(critStr.substring(0, critStr.length() - 1)).append(".").append(critStr.substring(critStr.length() - 1, critStr.length())).append("%").toString();
        }
        critRateText = (TextCell) this.menus[0].addSideCell(new TextCell(1, 22, critRate, 2));
        extraBonusText = (TextCell) this.menus[0].addSideCell(new TextCell(1, 19));
        priceText = (TextCell) this.menus[0].addSideCell(new TextCell(1, 12, Integer.toString(GameCanvas.hero.stats[14]), 2));
        // Not part of any grid. paint draws it explicitly, and the equip, unequip and slot-sync
        // paths set its visibility.
        itemPanel = new Button(1, 10, 21, 5);
        itemPanel.anchor = 33;
        itemPanel.bounds.getX();
        itemPanel.bounds.getWidth();
        itemPanel.bounds.getY();
        itemPanel.bounds.getHeight();
        // Slot positions map to effect types elsewhere: column 0, rows 0..2 hold effect types
        // 0..2, and column 1, rows 0..1 hold types 3..4. The remaining cell is the trade slot.
        this.menus[1].addCell(new ItemSlot(1, 3, null));
        this.menus[1].addCell(new ItemSlot(1, 11, null));
        equipSlot = (ItemSlot) this.menus[1].addCell(new ItemSlot(1, 4, null));
        this.menus[1].addCell(new ItemSlot(1, 5, null));
        this.menus[1].addCell(new ItemSlot(1, 6, null));
        tradeSlot = (ItemSlot) this.menus[1].addCell(new ItemSlot(1, 7, null));
        // Single selector cell. Cycling it with left or right in grid 2 reloads the item list
        // through refreshList.
        tabSelector = (ActionItem) this.menus[2].addCell(new ActionItem(1, 26, 0, 5));

        // Places each of the 2×5 list cells relative to cell [0][0]. Columns are spaced by cell
        // width plus 20 and rows by cell height plus 4 (i<<2). For example, row 1, column 2 lands
        // at x0+2w+40, y0+h+4. Cell [0][0] itself gets zero offset, so it stays put while serving
        // as the origin.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 5; j++) {
                this.menus[3].setCell(new ItemSlot(1, 8, null), i, j);
                this.menus[3].cells[i][j].setPosition(
                    this.menus[3].cells[0][0].bounds.getX() + j * this.menus[3].cells[0][0].bounds.getWidth() + j * 20,
                    this.menus[3].cells[0][0].bounds.getY() + i * this.menus[3].cells[0][0].bounds.getHeight() + (i << 2)
                );
            }
        }

        // Cell data is built only after every cell is added and positioned, so the grids see the
        // final layout.
        this.menus[0].buildCellData();
        this.menus[1].buildCellData();
        this.menus[2].buildCellData();
        this.menus[3].buildCellData();

        // The starting list is the tab-0 pool, matching the selector's initial index in
        // refreshList.
        Hashtable items = BuffPool.entries;
        this.menus[3].setEntries(items, false, true);
        // Must run after the list is filled, because it finds worn pieces by scanning the list's
        // items.
        syncEquippedItems();
        this.menus[3].setIndicator(1, 13, "scrollbar");
        // Focus starts on the first sidebar cell, so navigation begins in grid 0.
        BaseScreen.currentItem = this.menus[0].cells[0][0];

        // The three quantity-dialog widgets start hidden. setSellMode shows and hides them
        // together.
        dialogPanel = new Button(1, 23);
        quantityText = new TextCell(1, 37);
        quantityPrompt = new TextBox(1, 36, "\u8bf7\u9009\u62e9\u51fa\u552e\u6570\u91cf:");
        dialogPanel.setVisible(false);
        dialogPanel.reset();
        quantityText.setVisible(false);
        quantityPrompt.setVisible(false);

        // The reveal widgets are created, then hidden through setPanelsVisible, which also resets
        // tickCounter to 0.
        infoPanel = new Button(1, 27);
        infoPanel.reset();
        infoLabel = new TextBox(1, 30);
        effectSprite = new Button(1, 29, 23, 0);
        progressBar = new BarSprite(1, 28, 0, 150, hpBorderImage);
        setPanelsVisible(false);
    }

    /**
     * Turns the four reveal widgets on or off together. It resets the tick count so each reveal
     * restarts from 0, and it closes the other overlays so nothing covers the animation.
     */
    private void setPanelsVisible(boolean visible) {
        tickCounter = 0;
        infoPanel.setVisible(visible);
        infoLabel.setVisible(visible);
        effectSprite.setVisible(visible);
        progressBar.setVisible(visible);
        BaseScreen.hideAuxOverlay();
        BaseScreen.hideHelpOverlay();
        hideMainOverlay();
    }

    /**
     * Empties the five effect-type slots, refills them from list entries with intStats[7] equal to
     * 1, then updates the trade slot. It relies on the list holding the tab-0 pool, so callers
     * invoke it only from init or while tab 0 is selected.
     */
    private void syncEquippedItems() {
        ((ItemSlot) this.menus[1].cells[0][0]).tag = null;
        ((ItemSlot) this.menus[1].cells[0][0]).setItem((Equipment) null);
        ((ItemSlot) this.menus[1].cells[0][0]).setVisible(true);
        ((ItemSlot) this.menus[1].cells[1][0]).tag = null;
        ((ItemSlot) this.menus[1].cells[1][0]).setItem((Equipment) null);
        ((ItemSlot) this.menus[1].cells[1][0]).setVisible(true);
        ((ItemSlot) this.menus[1].cells[2][0]).tag = null;
        ((ItemSlot) this.menus[1].cells[2][0]).setItem((Equipment) null);
        ((ItemSlot) this.menus[1].cells[2][0]).setVisible(true);
        ((ItemSlot) this.menus[1].cells[0][1]).tag = null;
        ((ItemSlot) this.menus[1].cells[0][1]).setItem((Equipment) null);
        ((ItemSlot) this.menus[1].cells[0][1]).setVisible(true);
        ((ItemSlot) this.menus[1].cells[1][1]).tag = null;
        ((ItemSlot) this.menus[1].cells[1][1]).setItem((Equipment) null);
        ((ItemSlot) this.menus[1].cells[1][1]).setVisible(true);

        // With no list items the five slots simply stay empty.
        if (this.menus[3].items != null) {
            for (int i = 0; i < this.menus[3].items.length; i++) {
                // Only type-4 cells are item slots. Other cell types in the list are skipped
                // before the cast.
                if (this.menus[3].items[i].getType() == 4) {
                    Equipment item = ((ItemSlot) this.menus[3].items[i]).getItem();
                    // Only entries whose intStats[7] is 1 are copied into a slot, keyed by effect
                    // type 0..4. Any other effect type matches no case and is placed nowhere. If
                    // two such entries share an effect type, the later one wins.
                    if (item.intStats[7] == 1) {
                        switch (item.getEffectType()) {
                            case 0:
                                this.menus[1].cells[0][0].tag = this.menus[3].items[i].tag;
                                ((ItemSlot) this.menus[1].cells[0][0]).setItem(((ItemSlot) this.menus[3].items[i]).getItem());
                                BaseScreen.hideAuxOverlay();
                                break;
                            case 1:
                                this.menus[1].cells[1][0].tag = this.menus[3].items[i].tag;
                                ((ItemSlot) this.menus[1].cells[1][0]).setItem(((ItemSlot) this.menus[3].items[i]).getItem());
                                BaseScreen.hideAuxOverlay();
                                break;
                            case 2:
                                this.menus[1].cells[2][0].tag = this.menus[3].items[i].tag;
                                ((ItemSlot) this.menus[1].cells[2][0]).setItem(((ItemSlot) this.menus[3].items[i]).getItem());
                                BaseScreen.hideAuxOverlay();
                                break;
                            case 3:
                                this.menus[1].cells[0][1].tag = this.menus[3].items[i].tag;
                                ((ItemSlot) this.menus[1].cells[0][1]).setItem(((ItemSlot) this.menus[3].items[i]).getItem());
                                BaseScreen.hideAuxOverlay();
                                break;
                            case 4:
                                this.menus[1].cells[1][1].tag = this.menus[3].items[i].tag;
                                ((ItemSlot) this.menus[1].cells[1][1]).setItem(((ItemSlot) this.menus[3].items[i]).getItem());
                                BaseScreen.hideAuxOverlay();
                                break;
                            default:
                                break;
                        }
                        item.getSubKind();
                        item.getSubKind();
                        // Rechecked for every placed entry, so the final visibility reflects
                        // hero.needsRefresh after the last one.
                        itemPanel.setVisible(GameCanvas.hero.needsRefresh);
                    }
                }
            }
        }

        // Runs only after all five slots are filled. updateTradeSlot then reads equipSlot, which
        // must already hold its item.
        BuffPool.refreshEffects(GameCanvas.hero, -1);
        updateTradeSlot(GameCanvas.hero);
    }

    /**
     * Draws the base screen, five fixed sidebar labels, then the overlays. The drawing order
     * matters because later widgets cover earlier ones. The reveal sprite's jitter is removed only
     * after it has been drawn.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        // Each label sits in a numbered layout cell, 31 through 35, drawn in the same text and
        // outline colors every frame.
        GameUtils.drawInCellLeft(g, "\u653b", 1, 31, 0xc8a46d, 0x3e2103);
        GameUtils.drawInCellLeft(g, "\u9632", 1, 32, 0xc8a46d, 0x3e2103);
        GameUtils.drawInCellLeft(g, "\u547d", 1, 33, 0xc8a46d, 0x3e2103);
        GameUtils.drawInCellLeft(g, "\u95ea", 1, 34, 0xc8a46d, 0x3e2103);
        GameUtils.drawInCellLeft(g, "\u66b4", 1, 35, 0xc8a46d, 0x3e2103);
        ItemGroup[] resources = AnimationData.resources;
        AnimationData.resources = game.GameData.itemTypes;
        AnimationData.resources = resources;
        // Order: item panel, cursor, shared overlays, quantity dialog, then the reveal widgets on
        // top of everything.
        itemPanel.paint(g);
        ScreenManager.cursor.paint(g);
        BaseScreen.paintOverlays(g);
        dialogPanel.paint(g);
        quantityText.paint(g);
        quantityPrompt.paint(g);
        infoPanel.paint(g);
        infoLabel.paint(g);
        effectSprite.paint(g);
        progressBar.paint(g);

        // undo the shake offset applied in update()
        if (shakeX != 0) {
            // The offset was added in update for this one frame only. Removing it here means the
            // next shuffle adds its jitter to the original position instead of letting the sprite
            // drift.
            effectSprite.bounds.setX(effectSprite.bounds.getX() - shakeX);
            shakeX = 0;
        }
        if (shakeY != 0) {
            effectSprite.bounds.setY(effectSprite.bounds.getY() - shakeY);
            shakeY = 0;
        }
    }

    /**
     * Handles one frame of input through layers in priority order. Each layer sets handled and
     * returns, so lower layers never see a key the upper one used. While fadePanel is visible the
     * input block is skipped entirely and only the hover description and super.update run.
     */
    public final void update() {
        if (!BaseScreen.fadePanel.visible) {
            boolean handled = false;

            // During the reveal every frame counts as handled, so no key reaches the menus below
            // until tickCounter reaches 150.
            if (infoPanel.visible) {
                tickCounter++;
                progressBar.setValue(tickCounter);
                // Shuffle interval by tick: 1–25 every 5 frames, 26–50 every 4, 51–75 every 3,
                // 76–100 every 2, and after 100 every frame. The shuffling speeds up toward the
                // end.
                int shakeThreshold = 1;
                if (tickCounter <= 100) shakeThreshold = 2;
                if (tickCounter <= 75) shakeThreshold = 3;
                if (tickCounter <= 50) shakeThreshold = 4;
                if (tickCounter <= 25) shakeThreshold = 5;
                // These keep their zero or null defaults on frames without a shuffle. At tick 150
                // the threshold is 1 and frameCounter2 is at least 1 after the increment, so a
                // shuffle always runs on that final frame and fills them before the reward is
                // created.
                short itemId = 0;
                int dropType = 0;
                Equipment item = null;
                frameCounter2++;
                if (frameCounter2 >= shakeThreshold) {
                    shakeX = GameUtils.randomInRange(0, 8) - 4;
                    shakeY = GameUtils.randomInRange(0, 8) - 4;
                    frameCounter2 = 0;
                    // The highlighted item is the box being opened. Its shortStats[0] indexes the
                    // candidate equipment and pet lists.
                    item = ((ItemSlot) BaseScreen.currentItem).getItem();
                    short itemTypeId = item.shortStats[0];
                    boolean hasEquip = GameData.setEquips[itemTypeId] != null && GameData.setEquips[itemTypeId].length > 0;
                    boolean hasPet = GameData.setPets[itemTypeId] != null && GameData.setPets[itemTypeId].length > 0;
                    // The lower bound is 0 only when an equipment list exists, and the upper bound
                    // is 1 only when a pet list exists. So with only equipment the result is 0,
                    // with only pets it is 1, and with both either can come out.
                    dropType = GameUtils.randomInRange(hasEquip ? 0 : 1, hasPet ? 1 : 0);
                    if (dropType == 0) {
                        // The chosen candidate drives both the sprite frame and the label, so the
                        // player sees the item that would be granted if the reveal ended on this
                        // frame.
                        itemId = GameData.setEquips[itemTypeId][GameUtils.randomInRange(0, GameData.setEquips[itemTypeId].length - 1)];
                        effectSprite.setFrame(GameData.equipStats[itemId][0]);
                        infoLabel.setText(GameData.equipInfo[itemId][0]);
                    } else {
                        itemId = GameData.setPets[itemTypeId][GameUtils.randomInRange(0, GameData.setPets[itemTypeId].length - 1)];
                        effectSprite.setFrame(GameData.petStats[itemId][0]);
                        infoLabel.setText(GameData.petInfo[itemId][0]);
                    }
                    // Jitter is applied after the frame change and undone in paint after drawing.
                    effectSprite.bounds.setX(effectSprite.bounds.getX() + shakeX);
                    effectSprite.bounds.setY(effectSprite.bounds.getY() + shakeY);
                }

                // Grants the last shown candidate, closes the reveal, then switches to the tab
                // whose pool holds that kind and scrolls the list to the new item.
                if (tickCounter >= 150) {
                    Equipment equip = Equipment.createByDropType((byte) dropType, itemId);
                    PlayerHero hero = GameCanvas.hero;
                    Actor.applyItem(equip);
                    setPanelsVisible(false);
                    EquipPool.release(item);
                    int prevCol = this.menus[3].colCursor;
                    int prevRow = this.menus[3].rowCursor;

                    // Kind-to-tab mapping: 10 → 0, 1 → 1, 8 → 2, 4 → 3, 3 and 9 → 4. It follows
                    // the pool order in refreshList. The list is reloaded only when the tab
                    // actually changes.
                    switch (equip.getKind()) {
                        case 1:
                            if (tabSelector.getSelectedIndex() != 1) {
                                tabSelector.setSelectedIndex(1);
                                refreshList(tabSelector, false);
                            }
                            break;
                        case 3:
                        case 9:
                            if (tabSelector.getSelectedIndex() != 4) {
                                tabSelector.setSelectedIndex(4);
                                refreshList(tabSelector, false);
                            }
                            break;
                        case 4:
                            if (tabSelector.getSelectedIndex() != 3) {
                                tabSelector.setSelectedIndex(3);
                                refreshList(tabSelector, false);
                            }
                            break;
                        case 8:
                            if (tabSelector.getSelectedIndex() != 2) {
                                tabSelector.setSelectedIndex(2);
                                refreshList(tabSelector, false);
                            }
                            break;
                        case 10:
                            if (tabSelector.getSelectedIndex() != 0) {
                                tabSelector.setSelectedIndex(0);
                                refreshList(tabSelector, false);
                            }
                            break;
                        default:
                            break;
                    }

                    // Finds the granted item in the reloaded list by uid. If no entry matches, the
                    // cursor stays put and only the message appears.
                    int foundIdx = -1;
                    if (equip != null) {
                        for (int i = 0; i < this.menus[3].items.length; i++) {
                            if (((ItemSlot) this.menus[3].items[i]).getItem().getUid() == equip.getUid()) {
                                foundIdx = i;
                                break;
                            }
                        }
                    } else if (0 < this.menus[3].items.length) {
                        foundIdx = 0;
                    }

                    // Scrolls so the found item is visible. Example with 5 columns, 2 visible rows
                    // and 23 items: index 22 gives column 2 and row 4. The last start row is
                    // 23/5−2+1 = 3, so the row clamps to 3 and the visible row is (22−15)/5 = 1.
                    // With 3 items the last start row is −1, so the row clamps to 0.
                    if (foundIdx != -1) {
                        int colIdx = foundIdx % this.menus[3].cols;
                        int rowIdx = foundIdx / this.menus[3].cols;
                        int extraRows = (this.menus[3].items.length % this.menus[3].cols == 0) ? 0 : 1;
                        int lastRow = this.menus[3].items.length / this.menus[3].cols - this.menus[3].rows + extraRows;
                        if (rowIdx > lastRow) rowIdx = lastRow;
                        if (rowIdx < 0) rowIdx = 0;
                        int visibleRow = (foundIdx - rowIdx * this.menus[3].cols) / this.menus[3].cols;
                        this.menus[3].scrollOffset = rowIdx;
                        this.menus[3].refreshItems();
                        setCursor(3, colIdx, visibleRow);
                        refreshStats();
                        hideMainOverlay();
                    }

                    // The reward message appears whether or not the item was found in the list.
                    BaseScreen.fadePanel.showCentered((new StringBuffer("\u606d\u559c\u60a8\u83b7\u5f97:|")).append(equip.getFullName()).toString());
                }
                handled = true;
            }

            if (handled) return;

            // Sell confirmation prompt. Keys 1 and 2 move the selection, 4 and 8 are swallowed,
            // and 8192 closes the prompt with handled still false. The same key press therefore
            // continues into the layers below on this frame.
            if (BaseScreen.helpPanel.visible) {
                if (KeyState.isPressed(1)) {
                    BaseScreen.helpPanel.previousOption();
                    handled = true;
                } else if (KeyState.isPressed(2)) {
                    BaseScreen.helpPanel.nextOption();
                    handled = true;
                } else if (KeyState.isPressed(4)) {
                    handled = true;
                } else if (KeyState.isPressed(8)) {
                    handled = true;
                } else if (KeyState.isPressed(8192)) {
                    BaseScreen.helpPanel.visible = false;
                    BlockGrid.removeBlock(BaseScreen.auxPanel.windowId);
                    handled = false;
                } else if (KeyState.isPressed(20480)) {
                    // The last option only closes. Option 0 removes sellCount units, refreshes the
                    // price stat and reloads the list in place. It resyncs the slots when the
                    // equipment tab is shown, because the sold piece may have been in one.
                    if (BaseScreen.helpPanel.optionCount - 1 == BaseScreen.helpPanel.selectedOption) {
                        BaseScreen.helpPanel.visible = false;
                        BlockGrid.removeBlock(BaseScreen.auxPanel.windowId);
                        handled = true;
                    } else if (0 == BaseScreen.helpPanel.selectedOption) {
                        Equipment equip = ((ItemSlot) BaseScreen.currentItem).getItem();
                        Equipment.removeCount(GameCanvas.hero, equip, sellCount);
                        BaseScreen.helpPanel.visible = false;
                        BlockGrid.removeBlock(BaseScreen.auxPanel.windowId);
                        priceText.setText(String.valueOf(GameCanvas.hero.stats[14]));
                        refreshList(tabSelector, true);
                        if (tabSelector.getSelectedIndex() == 0) {
                            syncEquippedItems();
                        }
                        syncCurrent();
                        refreshStats();
                        handled = true;
                    }
                }
            }

            if (handled) return;

            // Per-item option menu. 8192 closes it. The confirm code either closes it (last
            // option) or acts on the highlighted item by its kind.
            if (BaseScreen.auxPanel.visible) {
                if (KeyState.isPressed(1)) {
                    BaseScreen.auxPanel.previousOption();
                    handled = true;
                } else if (KeyState.isPressed(2)) {
                    BaseScreen.auxPanel.nextOption();
                    handled = true;
                } else if (KeyState.isPressed(4)) {
                    handled = true;
                } else if (KeyState.isPressed(8)) {
                    handled = true;
                } else if (KeyState.isPressed(8192)) {
                    BaseScreen.auxPanel.visible = false;
                    BlockGrid.removeBlock(BaseScreen.auxPanel.windowId);
                    handled = true;
                } else if (KeyState.isPressed(20480)) {
                    if (BaseScreen.auxPanel.optionCount - 1 == BaseScreen.auxPanel.selectedOption) {
                        BaseScreen.auxPanel.visible = false;
                        BlockGrid.removeBlock(BaseScreen.auxPanel.windowId);
                        handled = true;
                    } else {
                        switch (((ItemSlot) BaseScreen.currentItem).getItem().getKind()) {
                            // For kind 1, a subkind equal to
                            // GameData.rects[GameCanvas.maxCount][1] gets the two-entry menu,
                            // where only option 0 acts and opens the quantity dialog. Other kind-1
                            // items get three entries: 0 applies the item and 1 opens the quantity
                            // dialog.
                            case 1: {
                                Equipment equip = ((ItemSlot) BaseScreen.currentItem).getItem();
                                if (equip.getSubKind() == GameData.rects[GameCanvas.maxCount][1]) {
                                    switch (BaseScreen.auxPanel.selectedOption) {
                                        case 0:
                                            setSellMode(true);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    switch (BaseScreen.auxPanel.selectedOption) {
                                        case 0:
                                            // The level is read before applyItemEffects runs. When
                                            // it was 1, the list is reloaded and the current cell
                                            // resynced afterwards, which keeps the list consistent
                                            // if that use leaves nothing behind.
                                            boolean isLevel1 = false;
                                            if (equip.getLevel() == 1) {
                                                isLevel1 = true;
                                            }
                                            ItemEffectCache.applyItemEffects(GameCanvas.hero, equip);
                                            if (isLevel1) {
                                                refreshList(tabSelector, true);
                                                syncCurrent();
                                            }
                                            BaseScreen.hideAuxOverlay();
                                            hideMainOverlay();
                                            refreshLabels();
                                            break;
                                        case 1:
                                            setSellMode(true);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                handled = true;
                                break;
                            }
                            // These kinds are dispatched on the menu label rather than its index.
                            // One label opens the quantity dialog and another starts the reveal
                            // animation through setPanelsVisible(true).
                            case 3:
                            case 4:
                            case 8:
                            case 9: {
                                ((ItemSlot) BaseScreen.currentItem).getItem();
                                BaseScreen.currentItem.bounds.getAnchorPoint(3);
                                String label = BaseScreen.auxPanel.getSelectedText();
                                if (label.equals("\u51fa\u552e")) {
                                    setSellMode(true);
                                } else if (label.equals("\u5f00\u542f")) {
                                    setPanelsVisible(true);
                                }
                                handled = true;
                                break;
                            }
                            // Equipment options are also chosen by label text, so the same action
                            // works whatever its position in the menu built by navigation.
                            case 10: {
                                Equipment equip = ((ItemSlot) BaseScreen.currentItem).getItem();
                                short[] rect = BaseScreen.currentItem.bounds.getAnchorPoint(3);
                                String selectedLabel = BaseScreen.auxPanel.getSelectedText();
                                if (selectedLabel.equals("\u66ff\u6362")) {
                                    // Replacing jumps the list cursor to the chosen piece through
                                    // selectSlot, letting the player pick a substitute from the
                                    // list.
                                    selectSlot(this.menus[1].colCursor, this.menus[1].rowCursor, equip);
                                    BaseScreen.hideAuxOverlay();
                                } else if (selectedLabel.equals("\u88c5\u5907")) {
                                    switch (BaseScreen.auxPanel.selectedOption) {
                                        case 0:
                                            // If BuffPool.equip refuses, a message is shown and
                                            // the break leaves the option switch. The slot, trade
                                            // slot and hero buffer are not updated, but labels and
                                            // stats still refresh at the end of the branch.
                                            if (!BuffPool.equip(GameCanvas.hero, equip)) {
                                                hideMainOverlay();
                                                BaseScreen.hideAuxOverlay();
                                                BaseScreen.fadePanel.showCentered("\u4e0d\u7b26\u5408\u88c5\u5907\u6761\u4ef6!");
                                                break;
                                            }
                                            // The piece goes into the slot for its effect type,
                                            // and the cursor moves to that slot so the player sees
                                            // where it went.
                                            switch (equip.getEffectType()) {
                                                case 0:
                                                    this.menus[1].cells[0][0].tag = BaseScreen.currentItem.tag;
                                                    ((ItemSlot) this.menus[1].cells[0][0]).setItem(equip);
                                                    setCursor(1, 0, 0);
                                                    BaseScreen.hideAuxOverlay();
                                                    break;
                                                case 1:
                                                    this.menus[1].cells[1][0].tag = BaseScreen.currentItem.tag;
                                                    ((ItemSlot) this.menus[1].cells[1][0]).setItem(equip);
                                                    setCursor(1, 0, 1);
                                                    BaseScreen.hideAuxOverlay();
                                                    break;
                                                case 2:
                                                    this.menus[1].cells[2][0].tag = BaseScreen.currentItem.tag;
                                                    ((ItemSlot) this.menus[1].cells[2][0]).setItem(equip);
                                                    setCursor(1, 0, 2);
                                                    BaseScreen.hideAuxOverlay();
                                                    break;
                                                case 3:
                                                    this.menus[1].cells[0][1].tag = BaseScreen.currentItem.tag;
                                                    ((ItemSlot) this.menus[1].cells[0][1]).setItem(equip);
                                                    setCursor(1, 1, 0);
                                                    BaseScreen.hideAuxOverlay();
                                                    break;
                                                case 4:
                                                    this.menus[1].cells[1][1].tag = BaseScreen.currentItem.tag;
                                                    ((ItemSlot) this.menus[1].cells[1][1]).setItem(equip);
                                                    setCursor(1, 1, 1);
                                                    BaseScreen.hideAuxOverlay();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            updateTradeSlot(GameCanvas.hero);
                                            // Equipping passes equipStats[subKind][4] as the
                                            // second setBuffer argument, and unequipping passes 0.
                                            // Both take the first argument from the rects row
                                            // chosen by equipPower[subKind][11].
                                            short rectRow = GameData.equipStats[equip.getSubKind()][4];
                                            short petRow = GameData.equipPower[equip.getSubKind()][11];
                                            GameCanvas.hero.setBuffer(GameData.rects[petRow][1], rectRow);
                                            itemPanel.setVisible(GameCanvas.hero.needsRefresh);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (selectedLabel.equals("\u5378\u4e0b")) {
                                    // The slot is cleared only when BuffPool.unequip succeeds. The
                                    // trade slot update and the jump back to the piece in the list
                                    // run either way.
                                    if (BuffPool.unequip(GameCanvas.hero, equip)) {
                                        switch (equip.getEffectType()) {
                                            case 0:
                                                this.menus[1].cells[0][0].tag = null;
                                                ((ItemSlot) this.menus[1].cells[0][0]).setItem((Equipment) null);
                                                BaseScreen.hideAuxOverlay();
                                                break;
                                            case 1:
                                                this.menus[1].cells[1][0].tag = null;
                                                ((ItemSlot) this.menus[1].cells[1][0]).setItem((Equipment) null);
                                                BaseScreen.hideAuxOverlay();
                                                break;
                                            case 2:
                                                this.menus[1].cells[2][0].tag = null;
                                                ((ItemSlot) this.menus[1].cells[2][0]).setItem((Equipment) null);
                                                BaseScreen.hideAuxOverlay();
                                                break;
                                            case 3:
                                                this.menus[1].cells[0][1].tag = null;
                                                ((ItemSlot) this.menus[1].cells[0][1]).setItem((Equipment) null);
                                                BaseScreen.hideAuxOverlay();
                                                break;
                                            case 4:
                                                this.menus[1].cells[1][1].tag = null;
                                                ((ItemSlot) this.menus[1].cells[1][1]).setItem((Equipment) null);
                                                BaseScreen.hideAuxOverlay();
                                                break;
                                            default:
                                                break;
                                        }
                                        equip.getSubKind();
                                        short petRow = GameData.equipPower[equip.getSubKind()][11];
                                        GameCanvas.hero.setBuffer(GameData.rects[petRow][1], 0);
                                        itemPanel.setVisible(GameCanvas.hero.needsRefresh);
                                    }
                                    updateTradeSlot(GameCanvas.hero);
                                    selectSlot(this.menus[1].colCursor, this.menus[1].rowCursor, equip);
                                } else if (selectedLabel.equals("\u51fa\u552e")) {
                                    BaseScreen.hideAuxOverlay();
                                    // This prompt sells one unit without the quantity dialog, so
                                    // the count is reset and the single sell price is shown.
                                    sellCount = 1;
                                    BaseScreen.helpPanel.showAt((new StringBuffer("\u786e\u5b9a\u51fa\u552e:|")).append(equip.getFullName()).append("|\u4ef7\u683c:").append(equip.getSellPrice()).append("|@\u662f|@\u5426").toString(), rect[0], rect[1]);
                                } else if (selectedLabel.equals("\u51c0\u5316")) {
                                    BaseScreen.hideAuxOverlay();
                                    // The consumable's key is 0x1000000 | (id << 8) in string
                                    // form. For id 5 that is 16777216 + 1280, giving "16778496".
                                    short combinedId = GameData.rects[GameCanvas.maxCount][1];
                                    boolean hasCombine = false;
                                    String combineKey = String.valueOf(0x1000000 | (GameData.rects[GameCanvas.maxCount][1] << 8));
                                    if (ItemEffectCache.entries.containsKey(combineKey)) {
                                        Equipment combineItem = (Equipment) ItemEffectCache.entries.get(combineKey);
                                        // One unit is used per purify by decrementing its level,
                                        // and the entry is removed once the level reaches 0.
                                        combineItem.setLevel(combineItem.getLevel() - 1);
                                        if (combineItem.getLevel() <= 0) {
                                            ItemEffectCache.entries.remove(combineKey);
                                        }
                                        // Moving shortStats[9] off 1000 ends refreshStats' special
                                        // case, which shows "???" for every bonus.
                                        equip.shortStats[9] = 1001;
                                        hasCombine = true;
                                    }
                                    if (hasCombine) {
                                        // The achievement is marked only when an achievement log
                                        // exists.
                                        if (GameCanvas.achievementLog != null) {
                                            AchievementManager achievementLog = GameCanvas.achievementLog;
                                            AchievementManager.markUnlocked((short) AchievementManager.typeA);
                                        }
                                        ItemEffectCache.entries.get(String.valueOf(combinedId));
                                        // Reads the count left after the decrement. If the entry
                                        // was just removed, it stays 0.
                                        int remainCount = 0;
                                        String remainKey = String.valueOf(0x1000000 | (GameData.rects[GameCanvas.maxCount][1] << 8));
                                        if (ItemEffectCache.entries.containsKey(remainKey)) {
                                            Equipment remainItem = (Equipment) ItemEffectCache.entries.get(remainKey);
                                            remainCount = remainItem.getLevel();
                                        }
                                        BaseScreen.fadePanel.showCentered((new StringBuffer()).append("\u51c0\u5316\u6210\u529f|-|#2,23,").append(GameData.petStats[GameData.rects[GameCanvas.maxCount][1]][0]).append("#").append(GameData.petInfo[GameData.rects[GameCanvas.maxCount][1]][0]).append("|\u5269\u4f59:").append(remainCount).append("\u4e2a").toString());
                                    } else {
                                        BaseScreen.fadePanel.showCentered((new StringBuffer()).append("\u51c0\u5316\u5931\u8d25|-|\u7f3a\u5c11 #2,23,").append(GameData.petStats[GameData.rects[GameCanvas.maxCount][1]][0]).append("#").append(GameData.petInfo[GameData.rects[GameCanvas.maxCount][1]][0]).toString());
                                    }
                                }
                                // Every equipment branch ends here, so the sidebar stats and bonus
                                // texts match the hero after any equip, unequip, sale prompt or
                                // purify.
                                refreshLabels();
                                refreshStats();
                                handled = true;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }

            if (handled) return;

            // Quantity dialog. Left decrements and right increments, on press or while held, and
            // both wrap: with level 3, 1 goes left to 3 and 3 goes right to 1. Any key, even an
            // unrecognized one, is consumed while the dialog is open.
            if (dialogPanel.visible) {
                if (KeyState.isPressed(1)) {
                    handled = true;
                } else if (KeyState.isPressed(2)) {
                    handled = true;
                } else if (KeyState.isPressed(4) || KeyState.isHeld(4)) {
                    sellCount--;
                    if (sellCount <= 0) {
                        sellCount = ((ItemSlot) BaseScreen.currentItem).getItem().getLevel();
                    }
                    quantityText.setText(String.valueOf(sellCount));
                    handled = true;
                } else if (KeyState.isPressed(8) || KeyState.isHeld(8)) {
                    sellCount++;
                    if (sellCount > ((ItemSlot) BaseScreen.currentItem).getItem().getLevel()) {
                        sellCount = 1;
                    }
                    quantityText.setText(String.valueOf(sellCount));
                    handled = true;
                } else if (KeyState.isPressed(8192)) {
                    setSellMode(false);
                    handled = true;
                } else {
                    if (KeyState.isPressed(20480)) {
                        setSellMode(false);
                        Equipment equip = ((ItemSlot) BaseScreen.currentItem).getItem();
                        short[] rect = BaseScreen.currentItem.bounds.getAnchorPoint(3);
                        // The confirmation quotes the chosen count and the total price, sell price
                        // × count, and leaves sellCount set for the sale branch above.
                        BaseScreen.helpPanel.showAt((new StringBuffer("\u786e\u5b9a\u51fa\u552e:|")).append(equip.getFullName()).append("|\u51fa\u552e\u6570\u91cf:").append(sellCount).append("\u4e2a").append("|\u4ef7\u683c:").append(equip.getSellPrice() * sellCount).append("|@\u662f|@\u5426").toString(), rect[0], rect[1]);
                    }
                    handled = true;
                }
            }

            if (handled) return;

            // Navigation. Left or right on a type-5 cell leaves the screen when in grid 0;
            // otherwise it cycles the tab and reloads the list from the top.
            BaseSprite leftCell;
            if (KeyState.isPressed(4) && (leftCell = this.menus[currentMenu].cells[this.menus[currentMenu].rowCursor][this.menus[currentMenu].colCursor]) != null && leftCell.getType() == 5) {
                if (currentMenu == 0) {
                    ScreenManager.switchTo(0);
                    return;
                }
                ((ActionItem) leftCell).cycle();
                refreshList((ActionItem) leftCell, false);
            }
            BaseSprite rightCell;
            if (KeyState.isPressed(8) && (rightCell = this.menus[currentMenu].cells[this.menus[currentMenu].rowCursor][this.menus[currentMenu].colCursor]) != null && rightCell.getType() == 5) {
                if (currentMenu == 0) {
                    ScreenManager.switchTo(2);
                    return;
                }
                ((ActionItem) rightCell).cycle();
                refreshList((ActionItem) rightCell, false);
            }
            // Confirm on a filled item cell builds the option menu for its kind. Confirm on an
            // empty slot-grid cell instead jumps the list to a piece that fits that slot.
            if (KeyState.isPressed(20480)) {
                if (BaseScreen.currentItem.getType() == 4 && ((ItemSlot) BaseScreen.currentItem).getItem() != null) {
                    hideMainOverlay();
                    short[] rect = BaseScreen.currentItem.bounds.getAnchorPoint(3);
                    Equipment equip = ((ItemSlot) BaseScreen.currentItem).getItem();
                    // The trade slot's own instance gets no menu.
                    if (equip == selectedItem) {
                        return;
                    }
                    // An item with suit bonus 1000 gets only the two-entry menu, whatever its
                    // kind.
                    if (equip.getSuitBonus() == 1000) {
                        BaseScreen.auxPanel.showAt("@\u51c0\u5316|@\u53d6\u6d88", rect[0], rect[1]);
                        return;
                    }
                    switch (((ItemSlot) BaseScreen.currentItem).getItem().getKind()) {
                        case 1:
                            if (equip.getSubKind() == GameData.rects[GameCanvas.maxCount][1]) {
                                BaseScreen.auxPanel.showAt("@\u51fa\u552e|@\u53d6\u6d88", rect[0], rect[1]);
                                return;
                            }
                            BaseScreen.auxPanel.showAt("@\u4f7f\u7528|@\u51fa\u552e|@\u53d6\u6d88", rect[0], rect[1]);
                            return;
                        case 3:
                        case 4:
                        case 8:
                            BaseScreen.auxPanel.showAt("@\u51fa\u552e|@\u53d6\u6d88", rect[0], rect[1]);
                            return;
                        case 9:
                            BaseScreen.auxPanel.showAt("@\u5f00\u542f|@\u51fa\u552e|@\u53d6\u6d88", rect[0], rect[1]);
                            break;
                        case 10:
                            // in this scene equipment cannot be sold
                            if (GameCanvas.sceneId == 10000) {
                                // A worn piece chosen from the slot grid offers replace and
                                // unequip. Chosen from the list, it offers only unequip.
                                if (Equipment.isEquipped(GameCanvas.hero, equip)) {
                                    if (currentMenu == 1) {
                                        BaseScreen.auxPanel.showAt("@\u66ff\u6362|@\u5378\u4e0b|@\u53d6\u6d88", rect[0], rect[1]);
                                        return;
                                    }
                                    BaseScreen.auxPanel.showAt("@\u5378\u4e0b|@\u53d6\u6d88", rect[0], rect[1]);
                                    return;
                                }
                                BaseScreen.auxPanel.showAt("@\u88c5\u5907|@\u53d6\u6d88", rect[0], rect[1]);
                                return;
                            }
                            // Outside that scene the same menus are built, with one extra entry
                            // for worn pieces in the list and for unworn pieces.
                            if (Equipment.isEquipped(GameCanvas.hero, equip)) {
                                if (currentMenu == 1) {
                                    BaseScreen.auxPanel.showAt("@\u66ff\u6362|@\u5378\u4e0b|@\u53d6\u6d88", rect[0], rect[1]);
                                    return;
                                }
                                BaseScreen.auxPanel.showAt("@\u5378\u4e0b|@\u51fa\u552e|@\u53d6\u6d88", rect[0], rect[1]);
                                return;
                            }
                            BaseScreen.auxPanel.showAt("@\u88c5\u5907|@\u51fa\u552e|@\u53d6\u6d88", rect[0], rect[1]);
                            return;
                        default:
                            break;
                    }
                    return;
                }
                // Starts selectSlot's search by effect type, because an empty slot has no piece to
                // match by uid.
                if (currentMenu == 1 && BaseScreen.currentItem.getType() == 4 && ((ItemSlot) BaseScreen.currentItem).getItem() == null) {
                    selectSlot(this.menus[1].colCursor, this.menus[1].rowCursor, null);
                }
                return;
            }
        }
        // When frameCounter is 10 and no description is open, shows the hovered item's description
        // next to its cell. This also runs while fadePanel blocks the input layers.
        if (this.frameCounter == 10 && !BaseScreen.mainPanel.visible && BaseScreen.currentItem.getType() == 4 && ((ItemSlot) BaseScreen.currentItem).getItem() != null) {
            short[] rect = BaseScreen.currentItem.bounds.getAnchorPoint(3);
            BaseScreen.mainPanel.showAtStyled(((ItemSlot) BaseScreen.currentItem).getItem().getDescription(), rect[0], rect[1], ((ItemSlot) BaseScreen.currentItem).getItem());
        }
        super.update();
        // Any of the four direction codes refreshes the bonus comparison after super.update, so
        // the texts follow the cell now highlighted.
        if (KeyState.isPressed(4)) {
            refreshStats();
        }
        if (KeyState.isPressed(8)) {
            refreshStats();
        }
        if (KeyState.isPressed(1)) {
            refreshStats();
        }
        if (KeyState.isPressed(2)) {
            refreshStats();
        }
    }

    /**
     * Maps a slot-grid position to its effect type and switches to the equipment tab. It then
     * selects either the given piece (by uid) or the first listed piece of that effect type,
     * scrolling the list so it is visible. Column 1, row 2 returns before anything changes.
     */
    private void selectSlot(int col, int row, Equipment equip) {
        int slotIdx = -1;
        switch (col) {
            case 0:
                switch (row) {
                    case 0:
                        slotIdx = 0;
                        break;
                    case 1:
                        slotIdx = 1;
                        break;
                    case 2:
                        slotIdx = 2;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (row) {
                    case 0:
                        slotIdx = 3;
                        break;
                    case 1:
                        slotIdx = 4;
                        break;
                    case 2:
                        return;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Forced to tab 0 because slot contents come from that pool. The switch happens even if
        // the search below then finds nothing.
        if (tabSelector.getSelectedIndex() != 0) {
            tabSelector.setSelectedIndex(0);
            refreshList(tabSelector, false);
        }
        int foundIdx = -1;
        if (equip == null) {
            for (int i = 0; i < this.menus[3].items.length; i++) {
                if (((ItemSlot) this.menus[3].items[i]).getItem().getEffectType() == slotIdx) {
                    foundIdx = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < this.menus[3].items.length; i++) {
                if (((ItemSlot) this.menus[3].items[i]).getItem().getUid() == equip.getUid()) {
                    foundIdx = i;
                    break;
                }
            }
        }
        // With no match the cursor and scroll stay as they were.
        if (foundIdx == -1) {
            return;
        }
        // Same scroll and clamp arithmetic as the reveal reward: start at the item's row, but no
        // later than the last row that still fills the visible area, and no earlier than 0.
        int colIdx = foundIdx % this.menus[3].cols;
        int rowIdx = foundIdx / this.menus[3].cols;
        int extraRows = (this.menus[3].items.length % this.menus[3].cols == 0) ? 0 : 1;
        int lastRow = this.menus[3].items.length / this.menus[3].cols - this.menus[3].rows + extraRows;
        if (rowIdx > lastRow) rowIdx = lastRow;
        if (rowIdx < 0) rowIdx = 0;
        int visibleRow = (foundIdx - rowIdx * this.menus[3].cols) / this.menus[3].cols;
        this.menus[3].scrollOffset = rowIdx;
        this.menus[3].refreshItems();
        setCursor(3, colIdx, visibleRow);
        refreshStats();
        hideMainOverlay();
    }

    /**
     * Loads the item list from the pool for the tab index: 0 BuffPool, 1 ItemEffectCache, 2
     * GemPool, 3 ItemCache, 4 EquipPool. Any other index leaves the list untouched. keepPosition
     * is passed straight to setEntries.
     */
    private void refreshList(ActionItem tab, boolean keepPosition) {
        switch (tab.getSelectedIndex()) {
            case 0: {
                Hashtable entries = BuffPool.entries;
                menus[3].setEntries(entries, keepPosition, true);
                return;
            }
            case 1: {
                Hashtable entries = ItemEffectCache.entries;
                menus[3].setEntries(entries, keepPosition, true);
                return;
            }
            case 2: {
                Hashtable entries = GemPool.entries;
                menus[3].setEntries(entries, keepPosition, true);
                return;
            }
            case 3: {
                Hashtable entries = ItemCache.entries;
                menus[3].setEntries(entries, keepPosition, true);
                return;
            }
            case 4: {
                Hashtable entries = EquipPool.entries;
                menus[3].setEntries(entries, keepPosition, true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Nulls every static widget so the next init starts fresh. Clearing selectedItem makes
     * updateTradeSlot create a new instance next time. The four reveal widgets are released before
     * their fields are cleared.
     */
    public final void dispose() {
        super.dispose();
        atkValue = null;
        atkBonusText = null;
        defValue = null;
        defBonusText = null;
        hitValue = null;
        dodgeBonusText = null;
        critRateText = null;
        extraBonusText = null;
        dodgeValue = null;
        comboBonusText = null;
        priceText = null;
        tabSelector = null;
        dialogPanel = null;
        quantityPrompt = null;
        quantityText = null;
        selectedItem = null;
        tradeSlot = null;
        equipSlot = null;
        hpBorderImage = null;
        infoPanel.release();
        infoPanel = null;
        infoLabel.release();
        infoLabel = null;
        effectSprite.release();
        effectSprite = null;
        progressBar.release();
        progressBar = null;
    }

    /**
     * Compares a highlighted equipment item (kind 10, not the trade slot) with the piece worn in
     * the slot of its effect type. Bonus texts show either "???", its full values when nothing is
     * worn, or signed differences. For non-equipment items the method returns early and leaves the
     * texts as they were.
     */
    private void refreshStats() {
        if (BaseScreen.currentItem.getType() == 4 && ((ItemSlot) BaseScreen.currentItem).getItem() != null && BaseScreen.currentItem != tradeSlot) {
            Equipment equip = ((ItemSlot) BaseScreen.currentItem).getItem();
            if (equip.getKind() != 10) {
                return;
            }
            short[] values = equip.getStats();
            Equipment worn = null;
            switch (equip.getEffectType()) {
                case 0:
                    worn = ((ItemSlot) menus[1].cells[0][0]).getItem();
                    break;
                case 1:
                    worn = ((ItemSlot) menus[1].cells[1][0]).getItem();
                    break;
                case 2:
                    worn = ((ItemSlot) menus[1].cells[2][0]).getItem();
                    break;
                case 3:
                    worn = ((ItemSlot) menus[1].cells[0][1]).getItem();
                    break;
                case 4:
                    worn = ((ItemSlot) menus[1].cells[1][1]).getItem();
                    break;
                default:
                    break;
            }
            // A value of 1000 in shortStats[9] replaces every comparison with "???". Purifying
            // sets it to 1001.
            if (equip.shortStats[9] == 1000) {
                setBonusText(atkBonusText, "???");
                setBonusText(defBonusText, "???");
                setBonusText(dodgeBonusText, "???");
                setBonusText(extraBonusText, "???");
                setBonusText(comboBonusText, "???");
                return;
            }
            if (worn == null) {
                setBonusValue(atkBonusText, values[4]);
                setBonusValue(defBonusText, values[5]);
                setBonusValue(dodgeBonusText, values[10]);
                setBonusPercent(extraBonusText, values[7]);
                setBonusValue(comboBonusText, values[6]);
                return;
            }
            // Example: a new piece with value 30 at index 4 against a worn 22 shows "+8" in color
            // 3; against 34 it shows "-4" in color 4. Highlighting the worn piece itself skips
            // this and clears the texts below.
            if (worn.getUid() != equip.getUid()) {
                short[] wornValues = worn.getStats();
                setBonusValue(atkBonusText, values[4] - wornValues[4]);
                setBonusValue(defBonusText, values[5] - wornValues[5]);
                setBonusValue(dodgeBonusText, values[10] - wornValues[10]);
                setBonusPercent(extraBonusText, values[7] - wornValues[7]);
                setBonusValue(comboBonusText, values[6] - wornValues[6]);
                return;
            }
        }
        // Reached when the highlighted cell is empty, is not an item slot, is the trade slot, or
        // holds the worn piece itself.
        atkBonusText.text = null;
        defBonusText.text = null;
        dodgeBonusText.text = null;
        extraBonusText.text = null;
        comboBonusText.text = null;
    }

    /**
     * Always uses the positive color 3 and a leading plus sign.
     */
    private static void setBonusText(TextCell cell, String value) {
        cell.color = 3;
        cell.text = new StringBuffer().append("+").append(value).toString();
    }

    /**
     * Zero hides the text. Negative values get color 4 and rely on Integer.toString for the minus
     * sign.
     */
    private static void setBonusValue(TextCell cell, int delta) {
        if (delta == 0) {
            cell.text = null;
            return;
        }
        if (delta > 0) {
            cell.color = 3;
            cell.text = new StringBuffer().append("+").append(Integer.toString(delta)).toString();
            return;
        }
        cell.color = 4;
        cell.text = Integer.toString(delta);
    }

    // delta is in tenths of a percent
    private static void setBonusPercent(TextCell cell, int delta) {
        if (delta == 0) {
            cell.text = null;
            return;
        }
        if (delta > 0) {
            String digits;
            String percent;
            if ((digits = Integer.toString(delta)).length() <= 1) {
                percent = new StringBuffer().append("0.").append(digits).append("%").toString();
            } else {
                percent = new StringBuffer().append(digits.substring(0, digits.length() - 1)).append(".")
                        .append(digits.substring(digits.length() - 1, digits.length())).append("%").toString();
            }
            cell.color = 3;
            cell.text = new StringBuffer().append("+").append(percent).toString();
            return;
        }
        String digits;
        String percent;
        if ((digits = Integer.toString(delta)).length() <= 2) {
            percent = new StringBuffer().append("-0.").append(digits.substring(1)).append("%").toString();
        } else {
            percent = new StringBuffer().append(digits.substring(0, digits.length() - 1)).append(".")
                    .append(digits.substring(digits.length() - 1, digits.length())).append("%").toString();
        }
        cell.color = 4;
        cell.text = percent;
    }

    /**
     * Rereads hero stats 5, 6, 8, 9 and 10 into the sidebar. The price text is not touched here.
     * The static cells must still be set, so this only works between init and dispose.
     */
    private static void refreshLabels() {
        atkValue.text = Integer.toString(GameCanvas.hero.stats[5]);
        defValue.text = Integer.toString(GameCanvas.hero.stats[6]);
        hitValue.text = Integer.toString(GameCanvas.hero.stats[8]);
        String critStr;
        String critRate;
        if ((critStr = Integer.toString(GameCanvas.hero.stats[10])).length() <= 1) {
            critRate = new StringBuffer().append("0.").append(critStr).append("%").toString();
        } else {
            critRate = new StringBuffer().append(critStr.substring(0, critStr.length() - 1)).append(".")
                    .append(critStr.substring(critStr.length() - 1, critStr.length())).append("%").toString();
        }
        critRateText.text = critRate;
        dodgeValue.text = Integer.toString(GameCanvas.hero.stats[9]);
    }

    /**
     * Opens or closes the quantity dialog. It always closes the three shared overlays first.
     * Opening resets the count to 1 and shows it.
     */
    private void setSellMode(boolean visible) {
        BaseScreen.hideAuxOverlay();
        BaseScreen.hideHelpOverlay();
        hideMainOverlay();
        dialogPanel.setVisible(visible);
        quantityPrompt.setVisible(visible);
        quantityText.setVisible(visible);
        if (visible) {
            sellCount = 1;
            quantityText.setText(String.valueOf(sellCount));
        }
    }

    /**
     * While stat 35 is 1, the trade slot shows an instance built from equipPower[template][9],
     * where the template comes from the uid of equipSlot's item. That instance is rebuilt only
     * when its id no longer matches, so equipSlot must hold an item whenever stat 35 is 1.
     * Otherwise the slot is hidden and selectedItem is kept.
     */
    private static void updateTradeSlot(Actor actor) {
        if (actor.stats[35] == 1) {
            if (selectedItem == null) {
                int templateId = Equipment.getIdFromUid(equipSlot.getItem().getUid());
                selectedItem = Equipment.createInstance((byte) 10, GameData.equipPower[templateId][9]);
                tradeSlot.setItem(selectedItem);
            } else {
                Equipment equipped = equipSlot.getItem();
                if (Equipment.getIdFromUid(selectedItem.getUid()) != GameData.equipPower[Equipment.getIdFromUid(equipped.getUid())][9]) {
                    selectedItem = null;
                    selectedItem = Equipment.createInstance((byte) 10, GameData.equipPower[Equipment.getIdFromUid(equipped.getUid())][9]);
                    tradeSlot.setItem(selectedItem);
                }
            }
            tradeSlot.setVisible(true);
            return;
        }
        tradeSlot.setVisible(false);
    }
}
