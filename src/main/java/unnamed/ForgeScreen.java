/*
 * Runs an equipment forging screen. The player moves items from a tabbed 4x4 inventory grid into
 * equipment, stone and luck slots, sees a success rate and cost, and confirms. update first checks
 * the choice with a dry-run Equipment.tryUpgrade and asks through the aux panel. It then fills a
 * progress bar one step per update and makes the real tryUpgrade call once the bar is full. The
 * slot widgets are static fields that init assigns and the static helpers read, so init must run
 * before update, paint or refreshLabels.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ForgeScreen extends BaseScreen {
	/**
	 * The selected index picks the inventory source in refreshGrid: 0 is BuffPool, 1 is ItemCache
	 * and 2 is GemPool.
	 */
	private static ActionItem categoryTab;
	private static TextCell successRateText;
	private static TextCell costText;
	/**
	 * The three forge slots are read together by tryUpgrade and refreshLabels; their tag fields
	 * travel with the item when it is placed.
	 */
	private static ItemSlot equipSlot;
	private static ItemSlot stoneSlot;
	private static ItemSlot luckSlot;
	private static Button confirmButton;
	private static TextCell currencyText;
	private static Button progressFrame;
	private static BarSprite progressBar;
	private static Button previewFrame;
	private static ItemSlot previewSlot;
	private Image hpBorder;

	public ForgeScreen() { this.init(); }

	public final void init() {
		super.init();
		this.menus = new CellGrid[4];
		this.menus[0] = new CellGrid(0, 1, 1, 11);
		this.menus[1] = new CellGrid(1, 2, 3, 0);
		this.menus[2] = new CellGrid(2, 1, 1, 0);
		this.menus[3] = new CellGrid(3, 4, 4, 0);
		this.menus[0].addCell(new ActionItem(4, 11, 3, 6));
		this.menus[0].addSideCell(new Button(4, 1));
		successRateText = (TextCell)this.menus[0].addSideCell(new TextCell(4, 2));
		costText = (TextCell)this.menus[0].addSideCell(new TextCell(4, 3));
		// Starts from hero stat 14 and is rewritten from the same stat after each completed
		// upgrade, since the upgrade can change it.
		currencyText = (TextCell)this.menus[0].addSideCell(new TextCell(4, 5, Integer.toString(game.GameCanvas.hero.stats[14]), 2));
		// setCell fills cells[row][col], while setCursor takes the column before the row, so the
		// stone slot at cells[0][1] is reached with setCursor(1, 1, 0).
		equipSlot = (ItemSlot)this.menus[1].setCell(new ItemSlot(4, 6, null), 0, 0);
		stoneSlot = (ItemSlot)this.menus[1].setCell(new ItemSlot(4, 8, null), 0, 1);
		luckSlot = (ItemSlot)this.menus[1].setCell(new ItemSlot(4, 7, null), 2, 0);
		confirmButton = (Button)this.menus[1].setCell(new Button(4, 9), 1, 0);
		confirmButton.setVisible(true);
		confirmButton.setFrame(1);
		categoryTab = (ActionItem)this.menus[2].addCell(new ActionItem(4, 14, 0, 3));
		// lay out the 4x4 inventory grid relative to its first cell
		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 4; ++j) {
				this.menus[3].setCell(new ItemSlot(4, 12, null), i, j);
				// Each cell is offset from cell [0][0] by its width plus 6 per column and its
				// height plus 8 per row (i << 3). Row 2, column 3 therefore sits 3*(w+6) right and
				// 2*(h+8) down.
				this.menus[3].cells[i][j].setPosition(this.menus[3].cells[0][0].bounds.getX() + j * this.menus[3].cells[0][0].bounds.getWidth() + j * 6, this.menus[3].cells[0][0].bounds.getY() + i * this.menus[3].cells[0][0].bounds.getHeight() + (i << 3));
			}
		}
		this.menus[0].buildCellData();
		this.menus[1].buildCellData();
		this.menus[2].buildCellData();
		this.menus[3].buildCellData();
		Hashtable entries = BuffPool.entries;
		this.menus[3].setEntries(entries, false, true);
		this.menus[3].setIndicator(4, 10, "scrollbar");
		// The cursor starts on the first cell of the current menu.
		this.currentItem = this.menus[this.currentMenu].cells[0][0];
		progressFrame = new Button(4, 15);
		progressFrame.setVisible(false);
		this.hpBorder = game.GameUtils.loadImage("hpBorder");
		progressBar = new BarSprite(4, 16, 0, 200, this.hpBorder);
		previewFrame = new Button(4, 17, 23, 126);
		previewSlot = new ItemSlot(4, 12, null);
		// The preview slot sits 6 px right and 5 px down inside the preview frame, with the
		// frame's size.
		previewSlot.bounds.setAll(previewFrame.bounds.getX() + 6, previewFrame.bounds.getY() + 5, previewFrame.bounds.getWidth(), previewFrame.bounds.getHeight());
		previewSlot.refresh();
		// The progress controls start hidden; update treats a visible bar as "upgrade in
		// progress".
		setControlsVisible(false);
	}

	private static void setControlsVisible(boolean visible) {
		// The preview always mirrors the equipment slot, refreshed each time visibility changes.
		if (equipSlot.getItem() != null) previewSlot.setItem(equipSlot.getItem());
		else previewSlot.setItem((Equipment)null);
		progressFrame.setVisible(visible);
		progressBar.setVisible(visible);
		previewFrame.setVisible(visible);
		previewSlot.setVisible(visible);
	}

	public final void paint(Graphics g) {
		super.paint(g);
		game.GameUtils.drawInCell(g, "装备", 4, 19, 15779658, 0);
		game.GameUtils.drawInCell(g, "符文/宝石", 4, 22, 15779658, 0);
		game.GameUtils.drawInCell(g, "幸运石", 4, 4, 15779658, 0);
		game.GameUtils.drawInCell(g, "成功率", 4, 20, 13149293, 4071683);
		game.GameUtils.drawInCell(g, "所需金钱", 4, 21, 13149293, 4071683);
		ScreenManager.cursor.paint(g);
		this.paintOverlays(g);
		progressFrame.paint(g);
		progressBar.paint(g);
		previewSlot.paint(g);
		previewFrame.paint(g);
		// The effect is requested on every paint while the preview frame is shown, that is, for
		// the whole progress run.
		if (previewFrame.isVisible()) game.GameCanvas.instance.playEffect(3, 0, 2);
	}

	public final void update() {
		// while the progress bar runs, advance it and apply the upgrade once it is full
		if (progressBar.isVisible()) {
			// The bar advances one step per update. Its maximum was chosen when the player
			// confirmed, so it sets how many updates the wait lasts.
			progressBar.setValue(progressBar.getValue() + 1);
			if (progressBar.getValue() == progressBar.getMaxValue()) {
				// Resetting to 0 lets the next confirmation start from an empty bar.
				progressBar.setValue(0);
				setControlsVisible(false);
				// Passing true commits the upgrade. Result 3 is failure, 4 is success, 9 is cursed
				// equipment and 0 is missing materials; other codes just end the run.
				int result = Equipment.tryUpgrade(game.GameCanvas.hero, equipSlot.getItem(), stoneSlot.getItem(), true, luckSlot.getItem());
				switch(result) {
					case 3: {
						this.fadePanel.showCentered("#Equip_Red#强化失败!");
						refreshGrid(categoryTab, true);
						// After a success or failure, stone or luck entries whose level reports 0
						// are removed from their slots before the labels are recomputed.
						clearStoneIfEmpty();
						clearExtraIfEmpty();
						refreshLabels();
						currencyText.setText(String.valueOf(game.GameCanvas.hero.stats[14]));
						return;
					}
					case 4: {
						this.fadePanel.showCentered("#Equip_Red#强化成功!");
						refreshGrid(categoryTab, true);
						this.setCursor(1, 0, 0);
						clearStoneIfEmpty();
						clearExtraIfEmpty();
						refreshLabels();
						currencyText.setText(String.valueOf(game.GameCanvas.hero.stats[14]));
						return;
					}
					case 9: {
						this.fadePanel.showCentered("#Equip_Red#诅咒装备不能进行强化镶嵌!|需要净化!");
						return;
					}
					case 0: {
						this.fadePanel.showCentered("#Equip_Red#材料不足!");
						return;
					}
				}
			}
			// All input is ignored while the bar is running.
			return;
		}
		if (this.currentItem == confirmButton) confirmButton.setFrame(1);
		else confirmButton.setFrame(0);
		BaseScreen screen = this;
		boolean handled = false;
		// While the aux panel is open it takes the keys: 1 and 2 move its selection, and 4 and 8
		// are swallowed.
		if (this.auxPanel.visible) {
			if (KeyState.isPressed(1)) {
				this.auxPanel.previousOption();
				handled = true;
			} else if (KeyState.isPressed(2)) {
				this.auxPanel.nextOption();
				handled = true;
			} else if (KeyState.isPressed(4)) handled = true;
			else if (KeyState.isPressed(8)) handled = true;
			else if (KeyState.isPressed(8192)) {
				// Closing leaves handled false, so the base update still runs this frame.
				this.auxPanel.visible = false;
				BlockGrid.removeBlock(this.auxPanel.windowId);
			} else if (KeyState.isPressed(20480)) {
				// The last option is the cancel entry; choosing it closes both overlays.
				if (this.auxPanel.optionCount - 1 == this.auxPanel.selectedOption) {
					this.hideAuxOverlay();
					screen.hideMainOverlay();
					handled = true;
				} else if (screen.currentMenu == 1) {
					this.hideAuxOverlay();
					screen.hideMainOverlay();
					Equipment equip = equipSlot.getItem();
					Equipment stone = stoneSlot.getItem();
					Equipment target = equip;
					// progress duration depends on the stone type and the current level
					if (stone != null && target != null) {
						// Duration in updates. Blessed mode takes 2. A kind-4 stone of power type
						// 0 takes (enchant level + 1) * 20, so level 2 gives 60. Power types 1 to
						// 5 take (refine level + 1) * 50. A kind-8 stone takes 100. Any other case
						// keeps the previous maximum.
						if (ConstData.blessed) progressBar.setMaxValue(2);
						else if (stone.getKind() == 4) {
							switch(GameData.petPower[stone.intStats[1]][0]) {
								case 0: {
									byte enchantLevel = target.getEnchantLevel();
									progressBar.setMaxValue((enchantLevel + 1) * 20);
									break;
								}
								case 2:
								case 5: case 4:
								case 3:case 1:{
									byte refineLevel = target.getRefineLevel();
									progressBar.setMaxValue((refineLevel + 1) * 50);
								}
							}
						} else if (stone.getKind() == 8) progressBar.setMaxValue(100);
					}
					setControlsVisible(true);
					handled = true;
				} else {
					// Accepting in the inventory moves the item into a slot by kind. Kind 10 goes
					// to equipment. Kind 4 with power type 6 goes to luck. Other kind 4 and kind 8
					// go to the stone slot. Kind 1 is only consumed.
					switch(((ItemSlot)this.currentItem).getItem().getKind()) {
						case 1: {
							handled = true;
							break;
						}
						case 10: {
							screen.menus[1].cells[0][0].tag = this.currentItem.tag;
							((ItemSlot)screen.menus[1].cells[0][0]).setItem(((ItemSlot)this.currentItem).getItem());
							screen.setCursor(1, 0, 0);
							this.hideAuxOverlay();
							refreshLabels();
							handled = true;
							break;
						}
						case 4: {
							if (GameData.petPower[((ItemSlot)this.currentItem).getItem().intStats[1]][0] == 6) {
								screen.menus[1].cells[2][0].tag = this.currentItem.tag;
								((ItemSlot)screen.menus[1].cells[2][0]).setItem(((ItemSlot)this.currentItem).getItem());
								screen.setCursor(1, 0, 2);
							} else {
								screen.menus[1].cells[0][1].tag = this.currentItem.tag;
								((ItemSlot)screen.menus[1].cells[0][1]).setItem(((ItemSlot)this.currentItem).getItem());
								screen.setCursor(1, 1, 0);
							}
							this.hideAuxOverlay();
							refreshLabels();
							handled = true;
							break;
						}
						case 8: {
							screen.menus[1].cells[0][1].tag = this.currentItem.tag;
							((ItemSlot)screen.menus[1].cells[0][1]).setItem(((ItemSlot)this.currentItem).getItem());
							screen.setCursor(1, 1, 0);
							this.hideAuxOverlay();
							refreshLabels();
							handled = true;
						}
					}
				}
			}
		}
		if (handled) return;
		super.update();
		// After 10 frames on a filled item slot with no main panel open, its detail text is shown
		// beside the cell.
		if (this.frameCounter == 10 && !this.mainPanel.visible && this.currentItem.getType() == 4 && ((ItemSlot)this.currentItem).getItem() != null) {
			short[] coords = this.currentItem.bounds.getAnchorPoint(3);
			this.mainPanel.showAtStyled(((ItemSlot)this.currentItem).getItem().getDetailText(), coords[0], coords[1], ((ItemSlot)this.currentItem).getItem());
		}
		BaseSprite cell = null;
		if (KeyState.isPressed(4)) {
			cell = this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor];
			// Type 5 cells are ActionItems. In menu 0 they switch screens; elsewhere they cycle
			// the category and reload the grid without keeping the selection.
			if (cell != null && cell.getType() == 5) {
				if (this.currentMenu == 0) {
					ScreenManager manager = SceneScreen.scene;
					ScreenManager.switchTo(2);
					return;
				}
				((ActionItem)cell).cycle();
				refreshGrid((ActionItem)cell, false);
			}
		}
		if (KeyState.isPressed(8) && (cell = this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor]) != null && cell.getType() == 5) {
			if (this.currentMenu == 0) {
				ScreenManager manager = SceneScreen.scene;
				ScreenManager.switchTo(13);
				return;
			}
			((ActionItem)cell).cycle();
			refreshGrid((ActionItem)cell, false);
		}
		// The else-if chain below binds to this inner if, so every branch needs the 20480 key.
		// That cell is the confirm button.
		if (KeyState.isPressed(20480)) if (this.currentMenu == 1 && this.currentItem.slotX == 0 && this.currentItem.slotY == 1) {
			// confirm button: validate the upgrade before asking the player
			short stoneType = -1;
			int stoneKind = -1;
			if (stoneSlot.getItem() != null) {
				stoneKind = stoneSlot.getItem().getKind();
				if (stoneKind == 8) {
					short[][] powers = GameData.equipPower;
					int[] stats = stoneSlot.getItem().intStats;
				} else {
					stoneType = GameData.petPower[stoneSlot.getItem().intStats[1]][0];
				}
			}
			// Passing false only checks the upgrade. Code 5 means it can proceed; other codes
			// explain why not.
			int check = Equipment.tryUpgrade(game.GameCanvas.hero, equipSlot.getItem(), stoneSlot.getItem(), false, luckSlot.getItem());
			switch(check) {
				case 3: {
					return;
				}
				case 4: {
					return;
				}
				case 5: {
					if (stoneKind == 8) this.auxPanel.showCentered("是否镶嵌?|@是|@否");
					else if (stoneType == 0) this.auxPanel.showCentered("是否强化?|@是|@否");
					else this.auxPanel.showCentered("是否强化?|@是|@否");
					return;
				}
				case 8: {
					this.fadePanel.showCentered("#Equip_Red#装备符文镶嵌孔洞已满|#Equip_Red#无法镶嵌");
					return;
				}
				case 7: {
					this.fadePanel.showCentered("#Equip_Red#装备无符文镶嵌孔洞|#Equip_Red#无法镶嵌");
					return;
				}
				// The stone's power type decides whether the maximum level refers to enhancing
				// (type 0) or socketing.
				case 6: {
					if (stoneType == 0) this.fadePanel.showCentered("强化等级已满|无法强化");
					else this.fadePanel.showCentered("镶嵌等级已满|无法镶嵌");
					return;
				}
				case 2: {
					this.fadePanel.showCentered("#Equip_Red#金钱不足");
					return;
				}
				case 1: {
					this.fadePanel.showCentered("#Equip_Red#镶嵌部位不对!");
					return;
				}
				case 9: {
					this.fadePanel.showCentered("#Equip_Red#诅咒装备不能进行强化镶嵌!|#Equip_Red#需要净化!");
					return;
				}
				case 0: {
					this.fadePanel.showCentered("#Equip_Red#材料不足!");
					refreshGrid(categoryTab, true);
				}
			}
			return;
		} else if (this.currentItem.getType() == 4 && ((ItemSlot)this.currentItem).getItem() != null) {
			this.hideMainOverlay();
			short[] coords = this.currentItem.bounds.getAnchorPoint(3);
			Equipment selected = ((ItemSlot)this.currentItem).getItem();
			// Selecting a filled forge slot jumps to the matching inventory tab with that item
			// under the cursor. In the inventory, a placement menu is offered instead.
			if (this.currentMenu == 1) {
				this.placeItem(this.menus[1].colCursor, this.menus[1].rowCursor, selected);
			} else switch(((ItemSlot)this.currentItem).getItem().getKind()) {
				case 10: {
					this.auxPanel.showAt("@放置装备栏|@取消", coords[0], coords[1]);
					break;
				}
				case 4: {
					this.auxPanel.showAt("@放置宝石符石栏|@取消", coords[0], coords[1]);
					break;
				}
				case 8: {
					this.auxPanel.showAt("@放置宝石符石栏|@取消", coords[0], coords[1]);
					break;
				}
			}
		} else if (this.currentMenu == 1 && this.currentItem.getType() == 4 && ((ItemSlot)this.currentItem).getItem() == null) this.placeItem(this.menus[1].colCursor, this.menus[1].rowCursor, null);
		KeyState.isPressed(4);
		KeyState.isPressed(8);
		KeyState.isPressed(1);
		KeyState.isPressed(2);
	}

	public final void dispose() {
		super.dispose();
		// The widgets are static and outlive the instance; the next init assigns them again.
		categoryTab = null;
		successRateText = null;
		costText = null;
		equipSlot = null;
		stoneSlot = null;
		currencyText = null;
		progressFrame = null;
		progressBar = null;
		previewFrame = null;
	}

	private void refreshGrid(ActionItem tab, boolean keepSelection) {
		Hashtable entries = null;
		// Indices without a case leave the grid unchanged.
		switch(tab.getSelectedIndex()) {
			case 0: {
				entries = BuffPool.entries;
				this.menus[3].setEntries(entries, keepSelection, true);
				return;
			}
			case 2: {
				entries = GemPool.entries;
				this.menus[3].setEntries(entries, keepSelection, true);
				break;
			}
			case 1: {
				entries = ItemCache.entries;
				this.menus[3].setEntries(entries, keepSelection, true);
			}
		}
	}

	private void placeItem(int col, int row, Equipment item) {
		this.hideMainOverlay();
		boolean luckTarget = false;
		// Column 0, row 0 is the equipment slot. Column 1, row 0 is the stone slot, which uses tab
		// 2 for non-kind-4 items and tab 1 otherwise. Column 0, row 2 is the luck slot. Any other
		// cell, such as the confirm button, does nothing.
		if (col == 0 && row == 0) {
			categoryTab.setSelectedIndex(0);
			this.refreshGrid(categoryTab, false);
		} else if (col == 1 && row == 0) {
			if (item != null) {
				int kind = item.getKind();
				if (kind != 4) {
					categoryTab.setSelectedIndex(2);
				} else {
					categoryTab.setSelectedIndex(1);
				}
			} else categoryTab.setSelectedIndex(1);
			this.refreshGrid(categoryTab, false);
		} else {
			if (col == 0 && row == 2) {
				luckTarget = true;
				categoryTab.setSelectedIndex(1);
				this.refreshGrid(categoryTab, false);
			} else return;
		}
		// find the inventory entry to put the cursor on
		int found = -1;
		if (luckTarget) {
			if (item == null) {
				// An empty luck slot points at the first entry with power type 6, or at entry 0 if
				// none exists.
				int matched = 0;
				found = 0;
				for (int i = 0; i < this.menus[3].items.length; ++i) if (GameData.petPower[((ItemSlot)this.menus[3].items[i]).getItem().intStats[1]][0] == 6) {
					found = i;
					matched = 1;
					break;
				}
				if (matched == 0) found = 0;
			} else for (int i = 0; i < this.menus[3].items.length; ++i) if (((ItemSlot)this.menus[3].items[i]).getItem().getUid() == item.getUid()) {
				found = i;
				break;
			}
		} else if (item != null) {
			// If the item's uid is no longer in the list, found stays -1 and the cursor does not
			// move.
			for (int i = 0; i < this.menus[3].items.length; ++i) if (((ItemSlot)this.menus[3].items[i]).getItem().getUid() == item.getUid()) {
				found = i;
				break;
			}
		} else {
			int index = 0;
			found = index;
			// A nonzero GameCanvas.scrollY selects the first entry whose sub-kind equals it;
			// otherwise the first entry is used.
			if (game.GameCanvas.scrollY != 0) {
				index = 0;
				while (index < this.menus[3].items.length) {
					if (((ItemSlot)this.menus[3].items[index]).getItem().getSubKind() == game.GameCanvas.scrollY) {
						found = index;
						break;
					}
					++index;
				}
			}
		}
		if (found == -1) return;
		int foundCol = found % this.menus[3].cols;
		int foundRow = found / this.menus[3].cols;
		// Scroll so that the found row is visible but never past the last page. With 4 columns, 4
		// rows, 22 entries and found = 21: column 1 and row 5. The highest offset is 22/4 - 4 + 1
		// = 2, so the offset is min(5, 2) = 2 and the cursor row is (21 - 8)/4 = 3.
		int partialRow = this.menus[3].items.length % this.menus[3].cols == 0 ? 0 : 1;
		int scrollRow;
		if ((scrollRow = this.menus[3].items.length / this.menus[3].cols - this.menus[3].rows + partialRow) < 0) scrollRow = 0;
		scrollRow = foundRow > scrollRow ? scrollRow : foundRow;
		int cursorRow = (found - scrollRow * this.menus[3].cols) / this.menus[3].cols;
		this.menus[3].scrollOffset = scrollRow;
		this.menus[3].refreshItems();
		this.setCursor(3, foundCol, cursorRow);
	}

	private static void clearExtraIfEmpty() {
		// The luck slot is emptied only when it holds an item whose level reports 0.
		if (luckSlot.getItem() != null && luckSlot.getItem().getLevel() == 0) {
			luckSlot.tag = null;
			luckSlot.setItem((Equipment)null);
		}
	}

	private static void clearStoneIfEmpty() {
		// Expects the stone slot to be filled, as it is after an upgrade that returned 3 or 4.
		if (stoneSlot.getItem().getLevel() == 0) {
			stoneSlot.tag = null;
			stoneSlot.setItem((Equipment)null);
		}
	}

	private static void refreshLabels() {
		Equipment equip = equipSlot.getItem();
		Equipment stone = stoneSlot.getItem();
		Equipment luck = luckSlot.getItem();
		int bonus = 0;
		// The luck item's shortStats[9] is added as flat points to the displayed rate.
		if (luck != null) bonus = 0 + luck.shortStats[9];
		int emptySlots = 0;
		// A dry run decides what to show. Codes 2 (not enough money) and 5 (ready) show rate and
		// cost, while every other code blanks both texts.
		switch(Equipment.tryUpgrade(game.GameCanvas.hero, equipSlot.getItem(), stoneSlot.getItem(), false, luckSlot.getItem())) {
			case 2:
			case 5: {
				int kind = stone.intStats[0];
				confirmButton.setVisible(true);
				switch(kind) {
					case 8: {
						// Counts sockets up to and including the first negative, empty, entry. For
						// gemSlots {12, -1, -1} the count stops at 2, so socketChances[1] is used.
						// If every socket is filled, the count equals the length.
						for (int i = 0; i < equip.gemSlots.length; ++i) {
							++emptySlots;
							if (equip.gemSlots[i] < 0) break;
						}
						successRateText.text = String.valueOf(Equipment.socketChances[emptySlots - 1] + bonus);
						costText.setText(String.valueOf(GameData.equipPower[stone.intStats[1]][11]));
						break;
					}
					case 4: {
						// Power type 0 reads the rate from enchantChances by enchant level; any
						// other type reads refineChances by refine level.
						if (GameData.petPower[stone.intStats[1]][0] == 0) {
							byte enchantLevel = equip.getEnchantLevel();
							successRateText.text = String.valueOf(Equipment.enchantChances[enchantLevel] + bonus);
						} else {
							byte refineLevel = equip.getRefineLevel();
							successRateText.text = String.valueOf(Equipment.refineChances[refineLevel] + bonus);
						}
						costText.setText(String.valueOf(GameData.petPower[stone.intStats[1]][11]));
					}
				}
				return;
			}
			default: {
				successRateText.text = "";
				costText.setText("");
			}
		}
	}
}
