/*
 * Shows the in-game system menu. Grid 1 holds up to eight option buttons, with itemSlot0 present
 * only when GameCanvas.isLoadStage is false, and grid 0 holds a selector plus side cells: two
 * on/off button pairs, a paged help box, its page label, a hint and a confirm button. update runs
 * one of four modes in order of priority: the unavailable notice, a yes/no prompt while
 * confirmItem is visible, the paged help text, and otherwise normal navigation where key 20480
 * acts on the focused slot. paint draws the option labels from TextTable.menuOptions, highlighting
 * selectedRow, and puts a ">" beside whichever button of each pair is visible. The buttons and
 * prompts live in static fields, which dispose clears.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import game.GameCanvas;
import game.GameUtils;

public final class OptionsScreen extends BaseScreen {

   private static Button itemSlot1;
   private static Button itemSlot2;
   private static Button itemSlot3;
   private static Button itemSlot4;
   private static Button itemSlot5;
   private static Button itemSlot6;
   private static Button itemSlot7;
   private static Button itemSlot0;

   private static Button musicOnItem;
   private static Button musicOffItem;
   private static Button vibrateOnItem;
   private static Button vibrateOffItem;

   private static Button hintItem;
   private static Button confirmItem;
   private static TextBox progressBox;
   private static TextCell pageLabel;
   private static TextBox mainPrompt;
   private static TextBox mapPrompt;

   /**
    * Cell index where each menuOptions entry 0 to 7 is drawn; entry i goes to keyRows[i].
    */
   private short[] keyRows = new short[]{20, 21, 26, 29, 27, 28, 24, 25};
   /**
    * Index of the focused option in menuOptions and keyRows; paint draws that label highlighted.
    */
   private int selectedRow = 0;
   /**
    * When false, paint skips the option labels and markers; the help text and prompts turn it off.
    */
   private boolean showMenu = false;
   /**
    * While true, paint shows only the notice and update waits for key 20480 or 8192 to clear it.
    */
   private boolean showUnavailable = false;

   public OptionsScreen() {
      this.init();
   }

   public final void init() {
      super.init();
      this.menus = new CellGrid[2];
      // Grid 1 gets one more row when itemSlot0 is added: 5 rows in a load stage, 6 otherwise.
      this.menus[0] = new CellGrid((byte)0, 1, 1, 9);
      if(GameCanvas.isLoadStage) {
         this.menus[1] = new CellGrid((byte)1, 2, 5, 0);
      } else {
         this.menus[1] = new CellGrid((byte)1, 2, 6, 0);
      }

      this.menus[0].addCell(new ActionItem((byte)3, 2, 5, 6));
      this.menus[0].addSideCell(new Button((byte)3, 1));
      this.showMenu = true;
      // The hint and page label stay hidden until the help text is opened.
      this.hintItem = (Button)this.menus[0].addSideCell(new Button((byte)3, 15));
      this.hintItem.setVisible(false);
      pageLabel = (TextCell)this.menus[0].addSideCell(new TextCell((byte)3, 16));
      pageLabel.setVisible(false);
      this.musicOnItem = (Button)this.menus[0].addSideCell(new Button((byte)3, 11));
      this.musicOffItem = (Button)this.menus[0].addSideCell(new Button((byte)3, 13));
      this.vibrateOnItem = (Button)this.menus[0].addSideCell(new Button((byte)3, 10));
      this.vibrateOffItem = (Button)this.menus[0].addSideCell(new Button((byte)3, 12));
      // Exactly one button of the vibrate pair is visible, matching Settings.enabled; paint places
      // its marker from this.
      if(Settings.enabled) {
         this.vibrateOffItem.setVisible(false);
      } else {
         this.vibrateOnItem.setVisible(false);
      }

      this.vibrateOnItem.setLayer((byte)8);
      this.vibrateOffItem.setLayer((byte)8);
      this.confirmItem = (Button)this.menus[0].addSideCell(new Button((byte)3, 17));
      this.confirmItem.setVisible(false);
      this.confirmItem.refresh();
      // Likewise, one button of the music pair is visible, matching GameCanvas.autoPotion.
      if(GameCanvas.autoPotion) {
         this.musicOffItem.setVisible(false);
      } else {
         this.musicOnItem.setVisible(false);
      }

      this.musicOnItem.setLayer((byte)8);
      this.musicOffItem.setLayer((byte)8);
      // The help text box starts reset and hidden; itemSlot6 shows it.
      progressBox = (TextBox)this.menus[0].addSideCell(new TextBox((byte)3, 14));
      progressBox.reset();
      progressBox.setVisible(false);
      // the remaining rows shift down by one when the extra first entry is present
      int row = 0;
      if(!GameCanvas.isLoadStage) {
         itemSlot0 = (Button)this.menus[1].setCell(new Button((byte)0, 3, 19), 0, 0);
         ++row;
      }

      // Post-increments pair slots 2–3 and 4–5 on one row; in a load stage the layout is slot1
      // (0,0), slot2 (1,0), slot3 (1,1), slot4 (2,0), slot5 (2,1), slot6 (3,0), slot7 (4,0).
      itemSlot1 = (Button)this.menus[1].setCell(new Button((byte)0, 3, 5), row++, 0);
      itemSlot2 = (Button)this.menus[1].setCell(new Button((byte)0, 3, 4), row, 0);
      itemSlot3 = (Button)this.menus[1].setCell(new Button((byte)0, 3, 7), row++, 1);
      itemSlot4 = (Button)this.menus[1].setCell(new Button((byte)0, 3, 3), row, 0);
      itemSlot5 = (Button)this.menus[1].setCell(new Button((byte)0, 3, 6), row++, 1);
      itemSlot6 = (Button)this.menus[1].setCell(new Button((byte)0, 3, 8), row++, 0);
      itemSlot7 = (Button)this.menus[1].setCell(new Button((byte)0, 3, 9), row, 0);
      this.menus[0].buildCellData();
      this.menus[1].buildCellData();
      currentItem = this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor];
      // Control help text, split into pages by the box; '|' appears to mark line breaks.
      progressBox.setText("菜单操作：|左软键(5键或中间键):确 定|右软键:返回|方向键:移动选项|游戏操作:|方向键上下左右(2、4、6、8 键)控制主角移动|中间键(5键)攻击|双击同一方向键跑动,跑动中 按5键跑动攻击,倒地后按5键 起身反击|1、3、7、9键对应主角技能|左软键调出系统菜单，右软键 调出任务菜单|0键在副本中打开小地图");
      progressBox.setColor(6573623);
      // The two confirmation prompts are not in any grid, so paint draws them itself and update
      // toggles their visibility.
      mainPrompt = new TextBox((byte)3, 18);
      mapPrompt = new TextBox((byte)3, 18);
      mainPrompt.setVisible(false);
      mapPrompt.setVisible(false);
      mainPrompt.setText("是否返回主菜单?");
      mapPrompt.setText("是否返回大地图?");
   }

   public final void paint(Graphics g) {
      // The background is repainted only while the help text is showing.
      if(progressBox.visible) {
         GameCanvas.paintBackground(g);
      }

      super.paint(g);
      // The notice reads roughly "this feature is not yet enabled" and replaces everything else,
      // including the cursor and overlays.
      if(this.showUnavailable) {
         GameCanvas.textRenderer.drawText(g, "该功能暂未开启!", 160, 120, 17, 65535, 3416595, (byte)1);
      } else {
         if(this.showMenu) {
            for(int i = 0; i < 8; ++i) {
               // Option 0 is skipped in a load stage because itemSlot0 does not exist there.
               if(GameCanvas.isLoadStage && i == 0) {
                  continue;
               } else if(i == this.selectedRow) {
                  // The selected label is drawn left-aligned with its own text and background
                  // colours; the others use the shared colour and no background.
                  GameUtils.drawInCellLeft(g, TextTable.menuOptions[i], 3, this.keyRows[i], '\uffff', 3416595);
               } else {
                  GameUtils.drawInCell(g, TextTable.menuOptions[i], 3, this.keyRows[i], 13149293, -1);
               }
            }

            // Entries 8 and 9 are fixed labels at cells 22 and 23 and are never highlighted.
            GameUtils.drawInCell(g, TextTable.menuOptions[8], 3, 22, 13149293, -1);
            GameUtils.drawInCell(g, TextTable.menuOptions[9], 3, 23, 13149293, -1);
            // Cells 4 and 7 are those given to itemSlot2 and itemSlot3 in init, so the marker sits
            // beside the slot whose state is active; cells 3 and 6 below do the same for itemSlot4
            // and itemSlot5.
            if(this.musicOnItem.visible) {
               GameUtils.drawInCell(g, ">", 3, 4, 13149293, -1);
            } else {
               GameUtils.drawInCell(g, ">", 3, 7, 13149293, -1);
            }

            if(this.vibrateOnItem.visible) {
               GameUtils.drawInCell(g, ">", 3, 3, 13149293, -1);
            } else {
               GameUtils.drawInCell(g, ">", 3, 6, 13149293, -1);
            }
         }

         // The prompts are drawn after the shared overlays so they stay on top.
         ScreenManager.cursor.paint(g);
         paintOverlays(g);
         mapPrompt.paint(g);
         mainPrompt.paint(g);
      }
   }

   public final void update() {
      if(this.showUnavailable) {
         // No other input is handled while the notice is up.
         if(KeyState.isPressed(20480) || KeyState.isPressed(8192)) {
            this.showUnavailable = false;
         }

         return;
      }

      // Acts only while the canvas screen id is 7, which ScreenManager sets when it opens this
      // screen.
      if(GameCanvas.getScreenId() != 7) {
         return;
      }

      if(this.confirmItem.isVisible()) {
         // Key 8192 cancels either prompt and brings the menu labels back.
         if(KeyState.isPressed(8192)) {
            this.confirmItem.setVisible(false);
            mainPrompt.setVisible(false);
            mapPrompt.setVisible(false);
            this.showMenu = true;
         }

         if(KeyState.isPressed(4096) || KeyState.isPressed(16384)) {
            if(mainPrompt.isVisible()) {
               // Confirming the main-menu prompt unloads the stage before switching to screen 2.
               GameCanvas.unloadStage(true);
               GameCanvas.setScreen(2);
               return;
            }

            if(mapPrompt.isVisible()) {
               // Confirming the map prompt sets screen 2 as the next screen, then changes stage.
               GameCanvas.nextScreenCode = 2;
               GameCanvas.changeStage(GameData.rects[26][1]);
            }
         }

      } else {
         boolean handled = false;
         if(progressBox.isVisible()) {
            // While the help text is up, page turns take priority; e.g. on page index 0 of 3 the
            // label reads "1/3".
            if(progressBox.nextPage()) {
               pageLabel.setText(progressBox.pageIndex + 1 + "/" + progressBox.pageCount);
               handled = true;
            } else if(KeyState.isPressed(8192) || KeyState.isPressed(20480)) {
               progressBox.setVisible(false);
               this.hintItem.setVisible(false);
               pageLabel.setVisible(false);
               this.showMenu = true;
               ScreenManager.cursor.setVisible(true);
               if(GameCanvas.autoPotion) {
                  this.musicOffItem.setVisible(false);
                  this.musicOnItem.setVisible(true);
               } else {
                  this.musicOffItem.setVisible(true);
                  this.musicOnItem.setVisible(false);
               }

               if(Settings.enabled) {
                  this.vibrateOffItem.setVisible(false);
                  this.vibrateOnItem.setVisible(true);
               } else {
                  this.vibrateOffItem.setVisible(true);
                  this.vibrateOnItem.setVisible(false);
               }

               // handled stops the base navigation from also acting on this key press.
               handled = true;
            }
         }

         if(!handled) {
            super.update();
            // Left or right on grid 0 leaves this screen through the scene, to 13 or 0.
            if(KeyState.isPressed(4) && this.currentMenu == 0) {
               SceneScreen.scene.switchTo(13);
               return;
            }

            if(KeyState.isPressed(8) && this.currentMenu == 0) {
               SceneScreen.scene.switchTo(0);
               return;
            }

            // After any arrow key, selectedRow is set from the newly focused slot; an unmatched
            // focus falls back to row 1 in a load stage and row 0 otherwise.
            if(KeyState.isPressed(4) || KeyState.isPressed(8) || KeyState.isPressed(1) || KeyState.isPressed(2)) {
               if(GameCanvas.isLoadStage) {
                  if(currentItem == itemSlot1) {
                     this.selectedRow = 1;
                  } else if(currentItem == itemSlot2) {
                     this.selectedRow = 2;
                  } else if(currentItem == itemSlot3) {
                     this.selectedRow = 3;
                  } else if(currentItem == itemSlot4) {
                     this.selectedRow = 4;
                  } else if(currentItem == itemSlot5) {
                     this.selectedRow = 5;
                  } else if(currentItem == itemSlot6) {
                     this.selectedRow = 6;
                  } else if(currentItem == itemSlot7) {
                     this.selectedRow = 7;
                  } else {
                     this.selectedRow = 1;
                  }
               } else {
                  if(currentItem == itemSlot0) {
                     this.selectedRow = 0;
                  }

                  if(currentItem == itemSlot1) {
                     this.selectedRow = 1;
                  } else if(currentItem == itemSlot2) {
                     this.selectedRow = 2;
                  } else if(currentItem == itemSlot3) {
                     this.selectedRow = 3;
                  } else if(currentItem == itemSlot4) {
                     this.selectedRow = 4;
                  } else if(currentItem == itemSlot5) {
                     this.selectedRow = 5;
                  } else if(currentItem == itemSlot6) {
                     this.selectedRow = 6;
                  } else if(currentItem == itemSlot7) {
                     this.selectedRow = 7;
                  } else {
                     this.selectedRow = 0;
                  }
               }
            }

            if(KeyState.isPressed(20480)) {
               // itemSlot0 has no return, but no later slot test can match, so it reaches the
               // return after the chain.
               if(currentItem == itemSlot0) {
                  if(ConstData.featureLocked) {
                     this.showUnavailable = true;
                  } else {
                     this.confirmItem.setVisible(true);
                     mapPrompt.setVisible(true);
                     this.showMenu = false;
                  }
               }

               if(currentItem == itemSlot1) {
                  if(ConstData.featureLocked) {
                     this.showUnavailable = true;
                     return;
                  }

                  // Unless the feature is locked, itemSlot1 opens screen 15.
                  GameCanvas.setScreen(15);
                  return;
               }

               // itemSlot2 and itemSlot3 set GameCanvas.autoPotion to true and false, swap the
               // visible button and restart its frame at 0.
               if(currentItem == itemSlot2) {
                  this.musicOnItem.setVisible(true);
                  this.musicOffItem.setVisible(false);
                  this.musicOnItem.setFrame(0);
                  GameCanvas.autoPotion = true;
                  return;
               }

               if(currentItem == itemSlot3) {
                  this.musicOnItem.setVisible(false);
                  this.musicOffItem.setVisible(true);
                  this.musicOffItem.setFrame(0);
                  GameCanvas.autoPotion = false;
                  return;
               }

               if(currentItem == itemSlot4) {
                  this.vibrateOffItem.setVisible(false);
                  this.vibrateOnItem.setVisible(true);
                  this.vibrateOnItem.setFrame(0);
                  // play runs only on a switch from disabled to enabled, so repeated presses do
                  // not restart it; loopEnabled is set either way.
                  if(!Settings.enabled) {
                     Settings.enabled = true;
                     Settings.play(Settings.getCurrent());
                  }

                  Settings.loopEnabled = true;
                  return;
               }

               if(currentItem == itemSlot5) {
                  this.vibrateOffItem.setVisible(true);
                  this.vibrateOnItem.setVisible(false);
                  this.vibrateOffItem.setFrame(0);
                  // Disabling clears both flags before stopping the current item.
                  Settings.enabled = false;
                  Settings.loopEnabled = false;
                  Settings.stop2(Settings.getCurrent());
                  return;
               }

               if(currentItem == itemSlot6) {
                  // Opening help hides the cursor, the labels and all four indicator buttons; the
                  // help close branch above restores them.
                  progressBox.setVisible(true);
                  this.hintItem.setVisible(true);
                  pageLabel.setVisible(true);
                  pageLabel.setText(progressBox.pageIndex + 1 + "/" + progressBox.pageCount);
                  this.showMenu = false;
                  ScreenManager.cursor.setVisible(false);
                  this.musicOffItem.setVisible(false);
                  this.musicOnItem.setVisible(false);
                  this.vibrateOnItem.setVisible(false);
                  this.vibrateOffItem.setVisible(false);
                  return;
               }

               if(currentItem == itemSlot7) {
                  if(ConstData.featureLocked) {
                     this.showUnavailable = true;
                     return;
                  }

                  // Unless the feature is locked, itemSlot7 raises the main-menu prompt, which the
                  // confirm branch then handles.
                  this.confirmItem.setVisible(true);
                  mainPrompt.setVisible(true);
                  this.showMenu = false;
               }

               // A press of key 20480 ends the update here whether or not a slot matched.
               return;
            }

            if(KeyState.isPressed(8192)) {
               this.showMenu = true;
               return;
            }
         }

      }
   }

   /**
    * The static fields are cleared so the next init builds fresh buttons and prompts instead of
    * reusing this screen's cells.
    */
   public final void dispose() {
      super.dispose();
      this.showMenu = false;
      itemSlot1 = null;
      itemSlot2 = null;
      itemSlot3 = null;
      itemSlot4 = null;
      itemSlot5 = null;
      itemSlot6 = null;
      itemSlot7 = null;
      this.musicOnItem = null;
      this.musicOffItem = null;
      this.vibrateOnItem = null;
      this.vibrateOffItem = null;
      this.hintItem = null;
      this.confirmItem = null;
      progressBox = null;
      pageLabel = null;
      mapPrompt = null;
      mainPrompt = null;
   }
}
