/*
 * Shows a two-section quest list with a detail panel. Grid 0 holds an ActionItem selector and a
 * side button, and grid 1 holds five TextBox rows. Cycling the selector with left or right loads
 * section 0 or 1 into the rows. When the focus lands on a cell whose getType() is 6, that cell's
 * text goes to QuestManager.describeQuest and the result is shown in listPanel; any other focus
 * hides the panel. The constructor creates GameCanvas.questManager if it is still missing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import game.GameCanvas;

public final class ListScreen extends BaseScreen {

   private OptionBox listPanel;

   /**
    * The quest manager must exist before init fills the rows from it through loadSection.
    */
   public ListScreen() {
      if(GameCanvas.questManager == null) {
         GameCanvas.questManager = new QuestManager();
      }

      this.init();
   }

   public final void init() {
      super.init();
      // Two grids: index 0 for the selector, index 1 for the five list rows.
      this.menus = new CellGrid[2];
      this.menus[0] = new CellGrid((byte)0, 1, 1, 2);
      this.menus[1] = new CellGrid((byte)1, 1, 5, 0);
      this.menus[0].addCell(new ActionItem((byte)5, 4, 0, 2));
      this.menus[0].addSideCell(new Button((byte)5, 1));
      TextBox box;
      (box = (TextBox)this.menus[1].setCell(new TextBox((byte)5, 3, (String)null), 0, 0)).setColor(0);
      box.refresh();

      // stack the remaining rows below the first one
      for(int i = 1; i < 5; ++i) {
         (box = (TextBox)this.menus[1].setCell(new TextBox((byte)5, 3, (String)null), i, 0)).setColor(0);
         box.refresh();
         // Each row sits below row 0 at y0 + height*i + 2*i; with a row height of 20, row 3 lands
         // at y0 + 66, leaving a 2-pixel gap between rows.
         this.menus[1].cells[i][0].setPosition(this.menus[1].cells[0][0].bounds.getX(), this.menus[1].cells[0][0].bounds.getY() + this.menus[1].cells[0][0].bounds.getHeight() * i + (i << 1));
      }

      this.menus[0].buildCellData();
      this.menus[1].buildCellData();
      // The list opens on section 0, matching activateItem's case 0.
      this.menus[1].loadSection(0);
      this.menus[1].setIndicator((byte)5, 2, "scrollbar");
      // currentMenu is 0 after init, so the focus starts on the selector.
      currentItem = this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor];
      // A separate panel, not one of the shared static ones, painted last in paint so it sits
      // above them.
      this.listPanel = new OptionBox((byte)5, 5, 20);
      this.listPanel.separatorColor = 12625026;
   }

   /**
    * Paint order: grids, then the cursor sprite, then the shared overlays, then listPanel on top.
    */
   public final void paint(Graphics g) {
      super.paint(g);
      ScreenManager.cursor.paint(g);
      paintOverlays(g);
      this.listPanel.paint(g);
   }

   public final void update() {
      BaseSprite selected;
      // Left or right does nothing unless the focused cell is the selector (type 5); returning
      // before super.update also stops moveLeft or moveRight on list rows.
      if((KeyState.isPressed(8) || KeyState.isPressed(4)) && (selected = this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor]) != null && selected.getType() != 5) {
         return;
      }

      // Runs the base navigation first, so currentItem below already points at the newly focused
      // cell.
      super.update();
      if(KeyState.isPressed(2) || KeyState.isPressed(8)) {
         // Only row 0 is checked: with no text there, the list is treated as empty and the panel
         // is left as it was.
         if(currentItem.getType() == 6 && (((TextBox)this.menus[1].cells[0][0]).text == null || ((TextBox)this.menus[1].cells[0][0]).text == "")) {
            return;
         }

         if(currentItem.getType() == 6) {
            // Type 6 cells are cast to TextBox, and their text is the key passed to describeQuest.
            this.listPanel.showCentered(QuestManager.describeQuest(((TextBox)currentItem).text));
         } else {
            this.listPanel.hide();
         }
      }

      if(KeyState.isPressed(1) || KeyState.isPressed(4)) {
         if(currentItem.getType() == 6) {
            this.listPanel.showCentered(QuestManager.describeQuest(((TextBox)currentItem).text));
         } else {
            this.listPanel.hide();
         }
      }

      if(KeyState.isPressed(4)) {
         int menu = this.currentMenu;
      }

      if(KeyState.isPressed(8)) {
         int menu = this.currentMenu;
      }

      if(!KeyState.isPressed(4) && !KeyState.isPressed(8) && !KeyState.isPressed(1)) {
         KeyState.isPressed(2);
      }

      KeyState.isPressed(20480);

      if(KeyState.isPressed(4)) {
         BaseSprite cell;
         // The cell is read again after super.update, so this is the selector only when the focus
         // is still on it; cycle advances its index and activateItem reloads the list.
         if((cell = this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor]) != null && cell.getType() == 5) {
            ((ActionItem)cell).cycle();
            this.activateItem((ActionItem)cell);
         } else {
            if(currentItem.getType() == 6 && (((TextBox)this.menus[1].cells[0][0]).text == null || ((TextBox)this.menus[1].cells[0][0]).text == "")) {
               return;
            }

            if(currentItem.getType() == 6) {
               this.listPanel.showCentered(QuestManager.describeQuest(((TextBox)currentItem).text));
            } else {
               this.listPanel.hide();
            }
         }
      }

      // Key 8192 also closes the detail panel; the base update has already handled the step back.
      if(KeyState.isPressed(8192) && this.listPanel != null) {
         this.listPanel.hide();
      }

      if(KeyState.isPressed(8)) {
         BaseSprite cell;
         if((cell = this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor]) != null && cell.getType() == 5) {
            ((ActionItem)cell).cycle();
            this.activateItem((ActionItem)cell);
         } else {
            if(currentItem.getType() == 6 && (((TextBox)this.menus[1].cells[0][0]).text == null || ((TextBox)this.menus[1].cells[0][0]).text == "")) {
               return;
            }

            if(currentItem.getType() == 6) {
               this.listPanel.showCentered(QuestManager.describeQuest(((TextBox)currentItem).text));
            } else {
               this.listPanel.hide();
            }
         }
      }

      int frames = this.frameCounter;
   }

   /**
    * Maps the selector's index to a section of grid 1: 0 loads section 0, 1 loads section 1, and
    * any other index changes nothing.
    */
   private void activateItem(ActionItem item) {
      switch(item.getSelectedIndex()) {
      case 0:
         this.menus[1].loadSection(0);
         return;
      case 1:
         this.menus[1].loadSection(1);
         return;
      default:
      }
   }

   /**
    * Clears the panel reference after the base class releases the grids.
    */
   public final void dispose() {
      super.dispose();
      this.listPanel = null;
   }
}
