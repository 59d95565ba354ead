/*
 * Builds a screen from two cell grids: grid 0 holds one action item and a side button, and grid 1
 * holds a column of seven text boxes filled from AchievementManager.achievements. The update
 * method gives the base screen control unless key 8 or key 4 is pressed on a usable cell. On grid
 * 0, those keys switch to screen 3 or screen 4. Otherwise, at frame 10, it shows the hovered
 * entry's achievement description in mainPanel.
 */
package unnamed;

import game.AchievementManager;
import game.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseScreen {
   public MenuScreen() {
      this.init();
   }

   /**
    * Cells must be added and positioned before buildCellData runs, and setItems follows it, so the
    * grid's data is built before items are bound.
    */
   public final void init() {
      this.menus = new CellGrid[2];
      this.menus[0] = new CellGrid(0, 1, 1, 5);
      this.menus[1] = new CellGrid(1, 1, 7, 0);
      this.menus[0].addCell(new ActionItem(13, 2, 4, 6));
      this.menus[0].addSideCell(new Button(13, 1));

      TextBox box;
      (box = (TextBox)this.menus[1].setCell(new TextBox(13, 4, null), 0, 0)).setAlignment(0);
      box.refresh();

      for(int i = 1; i < 7; ++i) {
         (box = (TextBox)this.menus[1].setCell(new TextBox(13, 4, null), i, 0)).setAlignment(0);
         box.refresh();
         // Each row takes the first box's x and is offset by i heights plus 2i pixels of gap; with
         // height 20 and i = 3, y = y0 + 66.
         this.menus[1].cells[i][0].setPosition(this.menus[1].cells[0][0].bounds.getX(), this.menus[1].cells[0][0].bounds.getY() + i * this.menus[1].cells[0][0].bounds.getHeight() + (i << 1));
      }

      this.menus[0].buildCellData();
      this.menus[1].buildCellData();
      CellGrid grid = this.menus[1];
      AchievementManager log = GameCanvas.achievementLog;
      grid.setItems(AchievementManager.achievements);
      // update reads currentItem, which starts as the cell under the active grid's cursor.
      currentItem = this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor];
      this.menus[1].setIndicator(13, 7, "scrollbar");
   }

   public final void dispose() {
      super.dispose();
   }

   public final void paint(Graphics g) {
      super.paint(g);
      ScreenManager.cursor.paint(g);
      paintOverlays(g);
   }

   public final void update() {
      // The base update runs only when neither key is pressed, or when the cursor cell is null or
      // of type 5.
      if(!KeyState.isPressed(8) && !KeyState.isPressed(4) || (this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor] == null || this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor].getType() == 5)) {
         super.update();
         if(KeyState.isPressed(4) && this.currentMenu == 0) {
            ScreenManager scene = SceneScreen.scene;
            ScreenManager.switchTo(4);
         } else if(KeyState.isPressed(8) && this.currentMenu == 0) {
            ScreenManager scene = SceneScreen.scene;
            ScreenManager.switchTo(3);
         } else {
            // The description is shown only on the exact frame where the counter equals 10, the
            // panel is hidden, and the item is a type-6 box with non-empty text.
            if(frameCounter == 10 && !mainPanel.visible && currentItem.getType() == 6 && ((TextBox)currentItem).getText() != null && !((TextBox)currentItem).getText().equals("")) {
               short[] rect = currentItem.bounds.getAnchorPoint(3);
               String text = ((TextBox)currentItem).text;
               // strip a trailing "(...)" suffix before the lookup
               if(text.endsWith(")")) {
                  // For example, "Name(3/5)" becomes "Name", which is the key describeAchievement
                  // matches.
                  text = text.substring(0, text.indexOf("("));
               }

               mainPanel.showAt(AchievementManager.describeAchievement(text), rect[0], rect[1]);
            }

         }
      }
   }
}
