/*
 * Runs a shop screen through mutually exclusive modes chosen by flags. update checks them in this
 * order: the level-cap and double-drop notices, the gift-pack confirm dialog, the level-max
 * notice, the gift-pack tabs, the suit list, and finally the scrolling main list. render draws the
 * matching notice or dialog, or else the list and any open panel. init must run before update or
 * render, because it creates the panels, loads the tables and reads the spend total. Gift packs
 * unlock once totalSpent reaches a per-pack threshold; each can be claimed once, and the claimed
 * flags are saved through SmsPayCanvas.
 */
package unnamed;

import game.GameCanvas;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen implements Screen {
   private Button headerPanel;
   /**
    * Row within the four visible main-list rows, clamped to 0..3.
    */
   private int cursor;
   /**
    * Selected gift-pack tab, 0..3, wrapping at both ends.
    */
   private int tabIndex;
   /**
    * Selected suit in the suit list, 0..3, wrapping at both ends.
    */
   private int subIndex;
   private Button listPanel;
   private TextBox descBox;
   /**
    * Filled by init: for each of four suits, the first five equipPower columns of that suit's row,
    * which showSuit reads as item ids.
    */
   private short[][] itemIds;
   private String[] itemNames;
   private Equipment[] itemSlots = new Equipment[4];
   private Image upImage = null;
   private Image downImage = null;
   private boolean subMenuOpen = false;
   /**
    * The main list is drawn only while this is true; it is cleared when a sub-panel opens and set
    * again when that panel closes.
    */
   private boolean refreshPending = false;
   private boolean detailOpen = false;
   /**
    * Base row in equipInfo for suit descriptions; suit index 2 reads row 202.
    */
   private int suitInfoRow = 200;
   /**
    * Per-pack claimed flags, loaded in init and saved on each claim.
    */
   private boolean[] upgraded = new boolean[4];
   /**
    * Spend needed per pack; with totalSpent 7, only packs 0 and 1 are affordable.
    */
   private int[] priceThresholds = new int[]{4, 6, 8, 16};
   private boolean maxReached = false;
   private boolean maxBought = false;
   private boolean doubleBought = false;
   /**
    * Static, so the value set by init or setTotalSpent is shared by every instance.
    */
   private static int totalSpent = 0;
   /**
    * Cycles 0, 1, 2 to make the gift-pack entry blink.
    */
   private int blinkTick = 0;
   /**
    * Added to tab * 4 to pick the rect whose y gives a pack's first row; tab 2 uses index 79.
    */
   private short baseIndex = 71;
   private boolean confirming = false;
   private TextBox messageBox = null;
   private StringBuffer textBuffer = new StringBuffer();
   /**
    * Ranges 0..5, so cursor plus offset spans entries 0..8.
    */
   private int scrollOffset = 0;

   /**
    * Keeps no state; all setup happens in init.
    */
   public ShopScreen() {
      short[] ids = new short[]{10, 15, 16, 17, 18};
   }

   public final void update() {
      // While either notice is up, only the two keys at the end do anything, and they clear both
      // flags.
      if(!this.maxBought && !this.doubleBought) {
         if(this.confirming) {
            if(KeyState.isPressed(8192)) {
               this.confirming = false;
               this.messageBox.setVisible(false);
            }

            if(KeyState.isPressed(20480)) {
               this.confirming = false;
               this.messageBox.setVisible(false);
               // The flag is set and saved before the items are granted.
               this.upgraded[this.tabIndex] = true;
               SmsPayCanvas.saveLibaoFlags(this.upgraded);
               int tab = this.tabIndex;
               // Tab 1 reads getRectY(75); the pack then spans rows firstRow through firstRow + 3.
               short firstRow = GameData.getRectY((int)this.baseIndex + (tab << 2));

               // each gift pack spans four rows of up to four (kind, id, count) triples
               for(int offset = 0; offset < 4; ++offset) {
                  int row = firstRow + offset;

                  for(int slot = 0; slot < 4; ++slot) {
                     Equipment item;
                     // Columns slot*3, +1 and +2 hold the kind, id and count; a count of 0 marks
                     // an empty slot, so slot 2 uses columns 6, 7 and 8.
                     if(GameData.equipPower[row][slot * 3 + 2] > 0) {
                        // Kind 0 builds a drop-type-0 item and any other kind a drop-type-1 item;
                        // the same object is passed to applyItem once for each unit of count.
                        if(GameData.equipPower[row][slot * 3] == 0) {
                           item = Equipment.createByDropType((byte)0, GameData.equipPower[row][slot * 3 + 1]);

                           for(int n = 0; n < GameData.equipPower[row][slot * 3 + 2]; ++n) {
                              Actor.applyItem(item);
                           }
                        } else {
                           item = Equipment.createByDropType((byte)1, GameData.equipPower[row][slot * 3 + 1]);

                           for(int n = 0; n < GameData.equipPower[row][slot * 3 + 2]; ++n) {
                              Actor.applyItem(item);
                           }
                        }
                     }
                  }
               }
            }

         } else if(this.maxReached) {
            if(KeyState.isPressed(20480) || KeyState.isPressed(8192)) {
               this.maxReached = false;
            }

         } else if(this.detailOpen) {
            // Moving up from tab 0 goes to 3, and moving down from 3 goes to 0.
            if(KeyState.isPressed(1)) {
               --this.tabIndex;
               if(this.tabIndex < 0) {
                  this.tabIndex = 3;
               }
            }

            if(KeyState.isPressed(2)) {
               ++this.tabIndex;
               if(this.tabIndex >= 4) {
                  this.tabIndex = 0;
               }
            }

            // Closing returns to the main list and re-enables its drawing.
            if(KeyState.isPressed(8192)) {
               this.refreshPending = true;
               this.detailOpen = false;
            }

            if(KeyState.isPressed(20480)) {
               // Only an unclaimed pack that meets its threshold opens the dialog. The text is the
               // pack name from the first row's column 1, followed by "|name*count" for each
               // filled slot.
               if(this.canAfford(this.tabIndex)) {
                  this.confirming = true;
                  this.textBuffer.delete(0, this.textBuffer.length());
                  short firstRow = GameData.getRectY((int)this.baseIndex + (this.tabIndex << 2));
                  this.textBuffer.append(GameData.equipInfo[firstRow][1]);

                  for(int offset = 0; offset < 4; ++offset) {
                     int row = firstRow + offset;

                     for(int slot = 0; slot < 4; ++slot) {
                        if(GameData.equipPower[row][slot * 3 + 2] > 0) {
                           this.textBuffer.append("|");
                           // Kind 0 takes the name from equipInfo and other kinds from petInfo,
                           // mirroring the two drop types used when granting.
                           if(GameData.equipPower[row][slot * 3] == 0) {
                              this.textBuffer.append(GameData.equipInfo[GameData.equipPower[row][slot * 3 + 1]][0]);
                              this.textBuffer.append("*");
                              this.textBuffer.append(GameData.equipPower[row][slot * 3 + 2]);
                           } else {
                              this.textBuffer.append(GameData.petInfo[GameData.equipPower[row][slot * 3 + 1]][0]);
                              this.textBuffer.append("*");
                              this.textBuffer.append(GameData.equipPower[row][slot * 3 + 2]);
                           }
                        }
                     }
                  }

                  this.messageBox.setText(this.textBuffer.toString());
                  this.messageBox.setVisible(true);
               }

            }
         } else if(this.subMenuOpen) {
            if(KeyState.isPressed(1)) {
               --this.subIndex;
               if(this.subIndex < 0) {
                  this.subIndex = 3;
               }

               // The preview sprite and description are redrawn on each move.
               this.showSuit(this.subIndex);
            }

            if(KeyState.isPressed(2)) {
               ++this.subIndex;
               if(this.subIndex >= 4) {
                  this.subIndex = 0;
               }

               this.showSuit(this.subIndex);
            }

            if(KeyState.isPressed(8192)) {
               this.refreshPending = true;
               this.subMenuOpen = false;
               this.listPanel.setVisible(false);
            }

            if(KeyState.isPressed(20480)) {
               // Purchase type 0 carries the selected suit index.
               GameCanvas.startPurchase((byte)0, this.subIndex);
            }

         } else {
            // When the cursor would pass row 0 or row 3, it stays put and the list scrolls
            // instead, until the offset reaches 0 or 5.
            if(KeyState.isPressed(1)) {
               --this.cursor;
               if(this.cursor < 0) {
                  this.cursor = 0;
                  if(this.scrollOffset > 0) {
                     --this.scrollOffset;
                  }
               }
            }

            if(KeyState.isPressed(2)) {
               ++this.cursor;
               if(this.cursor >= 4) {
                  this.cursor = 3;
                  if(this.scrollOffset < 5) {
                     ++this.scrollOffset;
                  }
               }
            }

            if(KeyState.isPressed(8192)) {
               GameCanvas.setScreen(4);
            }

            if(KeyState.isPressed(20480)) {
               // The chosen entry is cursor + offset; cursor 2 with offset 3 selects case 5.
               switch(this.cursor + this.scrollOffset) {
               case 0:
                  ShopMenu.sellMode = true;
                  GameCanvas.setScreen(13);
                  return;
               case 1:
                  GameCanvas.startPurchase((byte)1, -1);
                  return;
               case 2:
                  // At or above the level cap, a notice is shown instead of starting the purchase.
                  if(GameCanvas.hero.getLevelValue() >= Actor.maxLevel) {
                     this.maxReached = true;
                     return;
                  }

                  GameCanvas.startPurchase((byte)3, -1);
                  return;
               case 3:
                  this.refreshPending = false;
                  this.subMenuOpen = true;
                  this.listPanel.setVisible(true);
                  this.descBox.setVisible(true);
                  this.descBox.setText(GameData.equipInfo[this.suitInfoRow][2]);
                  return;
               case 4:
                  this.refreshPending = false;
                  this.detailOpen = true;
                  return;
               case 5:
                  // If the flag is already set, a notice replaces the purchase; case 7 works the
                  // same way with hasRevived.
                  if(GameCanvas.hasUnlimited) {
                     this.maxBought = true;
                     return;
                  }

                  GameCanvas.startPurchase((byte)4, -1);
                  return;
               case 6:
                  GameCanvas.startPurchase((byte)5, -1);
                  return;
               case 7:
                  if(GameCanvas.hasRevived) {
                     this.doubleBought = true;
                     return;
                  }

                  GameCanvas.startPurchase((byte)6, -1);
                  return;
               case 8:
                  GameCanvas.startPurchase((byte)7, -1);
               }
            }

         }
      } else {
         if(KeyState.isPressed(20480) || KeyState.isPressed(8192)) {
            this.maxBought = false;
            this.doubleBought = false;
         }

      }
   }

   public final void dispose() {
      this.upImage = null;
      this.downImage = null;
   }

   public final void init() {
      // Re-read on every init, so the header total and the pack thresholds reflect the current pay
      // flag.
      totalSpent = GameCanvas.getPayFlag();
      this.upgraded = SmsPayCanvas.loadLibaoFlags();
      this.maxBought = false;
      this.scrollOffset = 0;
      this.doubleBought = false;
      this.upImage = GameUtils.loadImage("shopUP");
      this.downImage = GameUtils.loadImage("showDown");
      // Animation data for object type 21 is loaded only when it is absent, with stageIds reset to
      // that single id.
      if(game.GameData.objectTypes[21] == null) {
         GameCanvas.stageIds = null;
         GameCanvas.stageIds = new int[1];
         GameCanvas.stageIds[0] = 21;
         AnimationData.load("animation.bin", GameCanvas.stageIds, game.GameData.objectTypes, game.GameData.itemTypes);
      }

      this.itemIds = new short[4][5];
      this.itemNames = new String[4];

      for(int i = 0; i < this.itemIds.length; ++i) {
         // Suit i takes its equipment id from rect row i + 21; the name string is
         // "name|-|description" from that id's equipInfo row.
         short id = GameData.rects[i + 21][1];
         this.itemSlots[i] = Equipment.createByDropType((byte)0, (short)id);
         this.itemNames[i] = (new StringBuffer()).append(GameData.equipInfo[id][0]).append("|-|").append(GameData.equipInfo[id][1]).toString();

         for(int j = 0; j < this.itemIds[i].length; ++j) {
            this.itemIds[i][j] = GameData.equipPower[id][j];
         }
      }

      // update and render dereference these panels, which is why init must come first.
      this.listPanel = new Button(7, 5, 21, 5);
      this.listPanel.anchor = 33;
      this.listPanel.sprite.setDelay(5);
      this.headerPanel = new Button(19, 1);
      this.headerPanel.refresh();
      this.descBox = new TextBox(19, 5);
      this.descBox.setVisible(false);
      this.listPanel.setVisible(false);
      this.messageBox = new TextBox(19, 19);
      this.messageBox.setVisible(false);
      this.cursor = 0;
      this.tabIndex = 0;
      this.subIndex = 0;
      // Starts on the main list with the cursor, tab and suit all at 0.
      this.refreshPending = true;
   }

   private void showSuit(int index) {
      // For each of the suit's five item ids, a frame is set on the list sprite, using the rect
      // from equipPower column 11 and the stat from equipStats column 4.
      for(int j = 0; j < this.itemIds[index].length; ++j) {
         short stat = GameData.equipStats[this.itemIds[index][j]][4];
         short rectIndex = GameData.equipPower[this.itemIds[index][j]][11];
         this.listPanel.sprite.setFrame(GameData.rects[rectIndex][1], (short)stat);
      }

      this.descBox.setText(GameData.equipInfo[index + this.suitInfoRow][2]);
   }

   public final void render(Graphics g) {
      this.headerPanel.paint(g);
      // The title "商城" is centered at x 160, and the spend total is drawn near the bottom left.
      GameCanvas.textRenderer.drawText(g, "商城", 160, 15, 17, 13149293, 4071683, (byte)1);
      GameCanvas.textRenderer.drawText(g, (new StringBuffer()).append("您总共花费:").append(totalSpent).append("元").toString(), 30, 227, 36, 16753152, 9830420, (byte)1);
      String message;
      short[] rect;
      // Exactly one notice, or the confirm dialog, replaces the list; the checks run in a
      // different order here than in update.
      if(this.doubleBought) {
         message = "已经购买了<双倍掉宝率>!";
         GameCanvas.textRenderer.drawText(g, message, 160, 120, 17, 13149293, 4071683, (byte)1);
      } else if(this.maxBought) {
         message = "您已经购买了<等级上限>!";
         GameCanvas.textRenderer.drawText(g, message, 160, 120, 17, 13149293, 4071683, (byte)1);
      } else if(this.maxReached) {
         message = "您已达到了等级上限若想继续升级";
         GameCanvas.textRenderer.drawText(g, message, 160, 120, 17, 13149293, 4071683, (byte)1);
         String hint = "请在商城购买<购买等级上限>";
         GameCanvas.textRenderer.drawText(g, hint, 160, 155, 17, 13149293, 4071683, (byte)1);
      } else if(this.confirming) {
         this.messageBox.paint(g);
      } else {
         // Four rows are drawn from y 70 in 35-pixel steps, showing entries offset through offset
         // + 3. The cursor row uses its own color.
         if(this.refreshPending) {
            for(int i = 0; i < 4; ++i) {
               if(i == this.cursor) {
                  GameCanvas.textRenderer.drawText(g, TextTable.shopItems[i + this.scrollOffset], 160, 70 + i * 35, 17, '\uffff', 4071683, (byte)1);
               } else if(i + this.scrollOffset == 4 && (this.canAfford(0) || this.canAfford(1) || this.canAfford(2) || this.canAfford(3))) {
                  // The tick advances only while entry 4 is drawn and some pack is affordable, so
                  // it shows red one frame in three.
                  this.blinkTick = ++this.blinkTick % 3;
                  if(this.blinkTick == 0) {
                     GameCanvas.textRenderer.drawText(g, TextTable.shopItems[i + this.scrollOffset], 160, 70 + i * 35, 17, 16711680, 4071683, (byte)1);
                  } else {
                     GameCanvas.textRenderer.drawText(g, TextTable.shopItems[i + this.scrollOffset], 160, 70 + i * 35, 17, 13149293, 4071683, (byte)1);
                  }
               } else {
                  GameCanvas.textRenderer.drawText(g, TextTable.shopItems[i + this.scrollOffset], 160, 70 + i * 35, 17, 13149293, 4071683, (byte)1);
               }
            }
         }

         if(this.detailOpen) {
            for(int i = 0; i < 4; ++i) {
               // Status text uses index i + 8 when the pack is affordable, i when it is unclaimed
               // but not affordable, and i + 4 when it is claimed; a claimed tab 1 reads
               // giftStatus[5]. The selected tab only changes the colors.
               if(i == this.tabIndex) {
                  rect = Frames.getRect(19, i + 11);
                  if(this.canAfford(i)) {
                     GameCanvas.textRenderer.drawText(g, TextTable.giftStatus[i + 8], rect[0] + rect[2] / 2, rect[1], 17, '\uffff', '\uffff', (byte)0);
                  } else if(!this.upgraded[i]) {
                     GameCanvas.textRenderer.drawText(g, TextTable.giftStatus[i], rect[0] + rect[2] / 2, rect[1], 17, '\uffff', '\uffff', (byte)0);
                  } else {
                     GameCanvas.textRenderer.drawText(g, TextTable.giftStatus[i + 4], rect[0] + rect[2] / 2, rect[1], 17, '\uffff', '\uffff', (byte)0);
                  }
               } else {
                  rect = Frames.getRect(19, i + 11);
                  if(this.canAfford(i)) {
                     GameCanvas.textRenderer.drawText(g, TextTable.giftStatus[i + 8], rect[0] + rect[2] / 2, rect[1], 17, 13149293, 4071683, (byte)0);
                  } else if(!this.upgraded[i]) {
                     GameCanvas.textRenderer.drawText(g, TextTable.giftStatus[i], rect[0] + rect[2] / 2, rect[1], 17, 13149293, 4071683, (byte)0);
                  } else {
                     GameCanvas.textRenderer.drawText(g, TextTable.giftStatus[i + 4], rect[0] + rect[2] / 2, rect[1], 17, 13149293, 4071683, (byte)0);
                  }
               }
            }
         }

         if(this.subMenuOpen) {
            for(int i = 0; i < 4; ++i) {
               // The selected suit name is drawn with drawInCell and the others with
               // drawInCellLeft, in cells 6..9 of frame 19.
               if(i == this.subIndex) {
                  GameUtils.drawInCell(g, TextTable.setNames[i], 19, i + 6, '\uffff', '\uffff');
               } else {
                  GameUtils.drawInCellLeft(g, TextTable.setNames[i], 19, i + 6, 13149293, 4071683);
               }
            }

            this.descBox.paint(g);
         }

         this.listPanel.paint(g);
         // Arrows appear only on the main list. downImage sits at y 60 once the entry index is
         // above 0, and upImage at y 200 until the last entry is reached.
         if(!this.subMenuOpen && !this.detailOpen) {
            if(this.cursor + this.scrollOffset > 0) {
               g.drawImage(this.downImage, 160, 60, 3);
            }

            if(this.cursor + this.scrollOffset != TextTable.shopItems.length - 1) {
               g.drawImage(this.upImage, 160, 200, 3);
            }
         }

      }
   }

   /**
    * Updates the shared total read by canAfford and by the header text.
    */
   public static void setTotalSpent(int amount) {
      totalSpent = amount;
   }

   /**
    * True only for an unclaimed pack whose threshold is met; totalSpent 10 allows packs 0 to 2,
    * while pack 3 needs 16.
    */
   private boolean canAfford(int index) {
      return !this.upgraded[index] && totalSpent >= this.priceThresholds[index];
   }
}
