/*
 * Shows a shop grid of 3 rows by 5 item slots holding equipment and pets built from the data
 * tables. In sell mode the table row comes from GameData.getRectY(shopId); otherwise it comes from
 * the current chapter. Confirming on an item opens a yes/no prompt in auxPanel, and option 0 opens
 * a detail panel where the quantity is chosen. The purchase then goes through
 * Actor.consumeResource and the coin label is refreshed. itemCache is static, so every instance
 * reuses it, and each init clears it.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import game.GameCanvas;
import game.GameUtils;

public final class ShopMenu
extends BaseScreen {

    private static Button selectionCursor;
    private static TextCell coinsLabel;
    /**
     * Maps each item's uid, as a string, to its Equipment. It is created once with capacity 40,
     * and setEntries loads it into the grid.
     */
    private static Hashtable itemCache;
    private static Button detailPanel;
    /**
     * Quantity chosen in the detail panel, kept within 1..99 by wrap-around in update.
     */
    private int buyQuantity = 1;
    /**
     * Base price of the selected item, captured when the detail panel opens.
     */
    private int unitPrice = 0;
    private static TextCell quantityLabel;
    private static TextCell totalPriceLabel;
    /**
     * Passed through GameData.getRectY to choose the table row in sell mode.
     */
    private byte shopId = 69;
    /**
     * init reads this flag, and dispose resets it to false, so it lasts for one shop screen.
     */
    public static boolean sellMode = false;

    public ShopMenu() {
        if (itemCache == null) {
            itemCache = new Hashtable(40);
        }
        this.init();
    }

    @Override
    public final void init() {
        super.init();
        this.menus = new CellGrid[1];
        this.menus[0] = new CellGrid(0, 5, 3, 7);
        selectionCursor = (Button) this.menus[0].addSideCell(new Button(6, 1));
        selectionCursor.setLayer(1);
        selectionCursor.refresh();
        // The coin text is read from hero.stats[14] here and refreshed only after a successful
        // purchase; GameCanvas.hero must be non-null.
        coinsLabel = (TextCell) this.menus[0].addSideCell(new TextCell(6, 2, Integer.toString(GameCanvas.hero.stats[14]), 2));
        for (int r = 0; r < 3; ++r) {
            for (int c = 0; c < 5; ++c) {
                this.menus[0].setCell(new ItemSlot(6, 3, null), r, c);
                // Cells are laid out from cell (0, 0): cell (r, c) goes to x0 + c * (w + 11), y0 +
                // r * (h + 10). With w = 30, cell (1, 2) is placed at x0 + 82 and y0 + h + 10.
                this.menus[0].cells[r][c].setPosition(this.menus[0].cells[0][0].bounds.getX() + c * this.menus[0].cells[0][0].bounds.getWidth() + c * 11, this.menus[0].cells[0][0].bounds.getY() + r * this.menus[0].cells[0][0].bounds.getHeight() + r * 10);
            }
        }
        this.menus[0].buildCellData();
        if (sellMode) {
            itemCache.clear();
            // The sell-mode row index comes from shopId. Both the equipment list (drop type 0) and
            // the pet list (drop type 1) of that row are added.
            short idx = GameData.getRectY(this.shopId);
            if (GameData.setEquips != null) {
                for (int i = 0; i < GameData.setEquips[idx].length; ++i) {
                    Equipment equipment = Equipment.createByDropType((byte)0, GameData.setEquips[idx][i]);
                    // Items with the same uid overwrite each other in the table, so a duplicate
                    // appears only once.
                    itemCache.put(String.valueOf(equipment.getUid()), equipment);
                }
            }
            if (GameData.setPets != null) {
                for (int i = 0; i < GameData.setPets[idx].length; ++i) {
                    Equipment equipment = Equipment.createByDropType((byte)1, GameData.setPets[idx][i]);
                    itemCache.put(String.valueOf(equipment.getUid()), equipment);
                }
            }
        } else {
            itemCache.clear();
            // Each chapter table is used only when it has a row for ConstData.chapterIndex and
            // that row is non-null; otherwise that part of the shop stays empty.
            if (GameData.setEquips != null && GameData.setEquips.length - 1 >= ConstData.chapterIndex && GameData.setEquips[ConstData.chapterIndex] != null) {
                for (int i = 0; i < GameData.setEquips[ConstData.chapterIndex].length; ++i) {
                    Equipment equipment = Equipment.createByDropType((byte)0, GameData.setEquips[ConstData.chapterIndex][i]);
                    itemCache.put(String.valueOf(equipment.getUid()), equipment);
                }
            }
            if (GameData.setPets != null && GameData.setPets.length - 1 >= ConstData.chapterIndex && GameData.setPets[ConstData.chapterIndex] != null) {
                for (int i = 0; i < GameData.setPets[ConstData.chapterIndex].length; ++i) {
                    Equipment equipment = Equipment.createByDropType((byte)1, GameData.setPets[ConstData.chapterIndex][i]);
                    itemCache.put(String.valueOf(equipment.getUid()), equipment);
                }
            }
        }
        this.menus[0].setEntries(itemCache, false, false);
        this.menus[0].setIndicator(6, 4, "scrollbar");
        currentItem = this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor];
        // The detail widgets start hidden and sit outside the grid; setDetailVisible shows and
        // hides them together.
        detailPanel = new Button(6, 6);
        quantityLabel = new TextCell(6, 7);
        totalPriceLabel = new TextCell(6, 8);
        detailPanel.setVisible(false);
        detailPanel.refresh();
        quantityLabel.setVisible(false);
        totalPriceLabel.setVisible(false);
    }

    @Override
    public final void paint(Graphics g) {
        // draw the scene with the item graphics, then restore the previous resources
        ItemGroup[] tmp = AnimationData.resources;
        AnimationData.resources = game.GameData.itemTypes;
        GameCanvas.paintOverlay(g);
        AnimationData.resources = tmp;
        super.paint(g);
        ScreenManager.cursor.paint(g);
        paintOverlays(g);
        detailPanel.paint(g);
        quantityLabel.paint(g);
        totalPriceLabel.paint(g);
        // The purchase labels are drawn only while the detail panel is shown.
        if (detailPanel.visible) {
            GameUtils.drawInCell(g, TextTable.purchaseLabels[0], 6, 10, 13149293, -1);
            GameUtils.drawInCell(g, TextTable.purchaseLabels[1], 6, 11, 13149293, -1);
        }
    }

    @Override
    public final void update() {
        // If auxPanel.handleInput consumes the input, the frame ends. Otherwise key 20480 with
        // option 0 selected opens the detail panel.
        if (BaseScreen.auxPanel.visible) {
            if (BaseScreen.auxPanel.handleInput()) {
                return;
            }
            if (KeyState.isPressed(20480)) {
                switch (BaseScreen.auxPanel.selectedOption) {
                    case 0: {
                        this.setDetailVisible(true);
                        return;
                    }
                }
            }
        }
        if (detailPanel.visible) {
            // super.update is not reached while the panel is open, so the grid cursor stays on the
            // item that opened it.
            Equipment selected = ((ItemSlot) BaseScreen.currentItem).getItem();
            if (KeyState.isPressed(1)) {
                return;
            }
            if (KeyState.isPressed(2)) {
                return;
            }
            // Holding key 4 keeps decrementing, once per frame. Going below 1 wraps to 99, so one
            // press from 1 shows 99 with a total of 99 times the base price.
            if (KeyState.isPressed(4) || KeyState.isHeld(4)) {
                --this.buyQuantity;
                if (this.buyQuantity <= 0) {
                    this.buyQuantity = 99;
                }
                quantityLabel.setText(String.valueOf(this.buyQuantity));
                totalPriceLabel.setText(String.valueOf(this.buyQuantity * selected.getBasePrice()));
                return;
            }
            // Incrementing past 99 wraps to 1. For example, quantity 3 at base price 50 shows a
            // total of 150.
            if (KeyState.isPressed(8) || KeyState.isHeld(8)) {
                ++this.buyQuantity;
                if (this.buyQuantity > 99) {
                    this.buyQuantity = 1;
                }
                quantityLabel.setText(String.valueOf(this.buyQuantity));
                totalPriceLabel.setText(String.valueOf(this.buyQuantity * selected.getBasePrice()));
                return;
            }
            if (KeyState.isPressed(8192)) {
                this.setDetailVisible(false);
                return;
            }
            // The panel closes before the purchase. If the result equals Actor.successCode, the
            // coin label is re-read from stats[14] and fadePanel shows the item name with a
            // message; any other result shows a failure message.
            if (KeyState.isPressed(16384) || KeyState.isPressed(4096)) {
                this.setDetailVisible(false);
                if (Actor.consumeResource(GameCanvas.hero, selected, this.buyQuantity) == Actor.successCode) {
                    coinsLabel.setText(Integer.toString(GameCanvas.hero.stats[14]));
                    fadePanel.showCentered(new StringBuffer().append(selected.getFullName()).append("|\u8d2d\u4e70\u6210\u529f!").toString());
                } else {
                    fadePanel.showCentered("\u91d1\u5e01\u4e0d\u8db3!");
                }
                return;
            }
            return;
        }
        super.update();
        if (KeyState.isPressed(4)) {
            int menuIndex = this.currentMenu;
        }
        if (KeyState.isPressed(8)) {
            int menuIndex = this.currentMenu;
        }
        if (!KeyState.isPressed(4) && !KeyState.isPressed(8) && !KeyState.isPressed(1)) {
            KeyState.isPressed(2);
        }
        // Confirm on a slot of type 4 that holds an item hides the main panel and asks in
        // auxPanel. The frame ends after confirm either way.
        if (KeyState.isPressed(20480)) {
            if (currentItem.getType() == 4 && ((ItemSlot) currentItem).getItem() != null) {
                BaseScreen.mainPanel.hide();
                Equipment item = ((ItemSlot) currentItem).getItem();
                BaseScreen.auxPanel.showCentered(new StringBuffer().append("\u8d2d\u4e70").append(item.getFullName()).append("|@\u662f|@\u5426").toString());
            }
            return;
        }
        KeyState.isPressed(4);
        KeyState.isPressed(8);
        // When frameCounter is exactly 10, the main panel is hidden and the slot holds an item,
        // the item's compact text is shown at anchor point 3 of the slot's bounds.
        if (frameCounter == 10 && !BaseScreen.mainPanel.visible && currentItem.getType() == 4 && ((ItemSlot) currentItem).getItem() != null) {
            short[] cp = currentItem.bounds.getAnchorPoint(3);
            BaseScreen.mainPanel.showAtStyled(((ItemSlot) currentItem).getItem().getCompactText(), cp[0], cp[1], ((ItemSlot) currentItem).getItem());
        }
    }

    /**
     * Nulls the static widgets and resets sellMode. The next shop uses chapter items unless
     * sellMode is set again. itemCache is kept for reuse.
     */
    @Override
    public final void dispose() {
        super.dispose();
        selectionCursor = null;
        coinsLabel = null;
        detailPanel = null;
        quantityLabel = null;
        totalPriceLabel = null;
        sellMode = false;
    }

    /**
     * Hides all three overlays and shows or hides the detail panel with its two labels together.
     * When opening, it resets the quantity to 1 and shows the current item's base price as the
     * total, so currentItem must hold an item when visible is true.
     */
    private void setDetailVisible(boolean visible) {
        hideAuxOverlay();
        hideHelpOverlay();
        this.hideMainOverlay();
        detailPanel.setVisible(visible);
        quantityLabel.setVisible(visible);
        totalPriceLabel.setVisible(visible);
        if (visible) {
            this.buyQuantity = 1;
            quantityLabel.setText(String.valueOf(this.buyQuantity));
            this.unitPrice = ((ItemSlot) currentItem).getItem().getBasePrice();
            totalPriceLabel.setText(String.valueOf(this.unitPrice));
        }
    }
}
