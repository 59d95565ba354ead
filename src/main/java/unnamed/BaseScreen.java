/*
 * Runs a menu screen built from a stack of CellGrid menus with one focused cell, and serves as the
 * base for the screens below. Four OptionBox panels and the focused cell currentItem are static,
 * so every screen shares them; the panels are created only on the first init and then reused.
 * While the fade panel is visible, update counts frames and ignores navigation. Otherwise the
 * arrow keys move the focus inside the current grid and spill over into the grid before or after
 * it, and key 8192 steps back one grid or, on grid 0, leaves for screen 101. Subclasses must fill
 * menus before update or setCursor run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import game.GameCanvas;

public class BaseScreen {

   /**
    * Counts update frames spent while both the aux and help panels are hidden; init and
    * hideMainOverlay reset it to 0.
    */
   public int frameCounter;
   public static OptionBox mainPanel;
   public static OptionBox auxPanel;
   /**
    * Number of update calls the fade panel stays up when no key closes it first.
    */
   public static int fadeFrames = 12;
   /**
    * Static, so a fade started on one screen keeps counting on the next.
    */
   public static int fadeCounter = 0;
   public static OptionBox fadePanel;
   public static OptionBox helpPanel;
   /**
    * Grids in focus order: key 1 moves toward index 0, key 2 toward the end.
    */
   public CellGrid[] menus;
   public static BaseSprite currentItem;
   public int currentMenu;

   /**
    * Releases each grid and clears the array; handles a null array and null entries.
    */
   public void dispose() {
      if(this.menus != null) {
         for(int i = 0; i < this.menus.length; ++i) {
            if(this.menus[i] != null) {
               this.menus[i].release();
               this.menus[i] = null;
            }
         }
      }

      this.menus = null;
   }

   /**
    * Instance fields reset on every call, but each static panel is built only while it is still
    * null, so later screens reuse the same four objects.
    */
   public void init() {
      AnimationData.resources = Frames.groups;
      this.frameCounter = 0;
      this.currentMenu = 0;
      if(mainPanel == null) {
         mainPanel = new OptionBox((byte)0, 6);
         mainPanel.setOutlined();
      }

      if(auxPanel == null) {
         auxPanel = new OptionBox((byte)1, 3);
      }

      if(fadePanel == null) {
         fadePanel = new OptionBox((byte)2, 3);
      }

      if(helpPanel == null) {
         helpPanel = new OptionBox((byte)1, 3);
      }

   }

   /**
    * Precondition: menus[menu] exists and (row, col) lies inside its cells, otherwise the array
    * access throws.
    */
   public final void setCursor(int menu, int col, int row) {
      this.menus[menu].colCursor = col;
      this.menus[menu].rowCursor = row;
      // cells is indexed row first, then column.
      currentItem = this.menus[menu].cells[this.menus[menu].rowCursor][this.menus[menu].colCursor];
      this.currentMenu = menu;
   }

   /**
    * Hiding a panel also removes its block from BlockGrid by windowId, so paintBlocks stops
    * drawing its frame.
    */
   public static void hideHelpOverlay() {
      helpPanel.visible = false;
      BlockGrid.removeBlock(helpPanel.windowId);
   }

   public final void hideMainOverlay() {
      this.frameCounter = 0;
      mainPanel.visible = false;
      BlockGrid.removeBlock(mainPanel.windowId);
   }

   public static void hideAuxOverlay() {
      auxPanel.visible = false;
      BlockGrid.removeBlock(auxPanel.windowId);
   }

   /**
    * The loop re-checks menus for null on each pass and skips null grids.
    */
   public void paint(Graphics g) {
      for(int i = 0; this.menus != null && i < this.menus.length; ++i) {
         if(this.menus[i] != null) {
            this.menus[i].paint(g);
         }
      }

   }

   /**
    * Draw order sets stacking: blocks go under the panels, and the help panel is drawn last, on
    * top.
    */
   public static void paintOverlays(Graphics g) {
      BlockGrid.paintBlocks(g);
      mainPanel.paint(g);
      auxPanel.paint(g);
      fadePanel.paint(g);
      helpPanel.paint(g);
   }

   /**
    * Each branch that moves the focus also hides the main panel and refreshes currentItem through
    * syncCurrent.
    */
   public void update() {
      if(fadePanel.visible) {
         ++fadeCounter;
         // With fadeFrames at 12, the panel closes on the 12th update unless key 20480 is pressed
         // earlier; the counter is reset for the next fade.
         if(KeyState.isPressed(20480) || fadeCounter >= fadeFrames) {
            fadePanel.visible = false;
            fadeCounter = 0;
            BlockGrid.removeBlock(fadePanel.windowId);
         }

      } else {
         if(!auxPanel.visible && !helpPanel.visible) {
            ++this.frameCounter;
         }

         // A current grid with no cells ends the update before any key is read.
         if(this.menus[this.currentMenu].cells == null) {
            return;
         }

         if(KeyState.isPressed(1)) {
            this.hideMainOverlay();
            // When moveUp reports false, the focus leaves this grid for the one before it,
            // starting at its cell [0][0]; at grid 0 nothing changes.
            if(!this.menus[this.currentMenu].moveUp()) {
               if(this.currentMenu == 0) {
                  return;
               }

               --this.currentMenu;
               this.menus[this.currentMenu].rowCursor = 0;
               this.menus[this.currentMenu].colCursor = 0;

               // skip back over grids whose first cell cannot be focused
               for(; this.currentMenu >= 0 && !this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor].isVisible(); --this.currentMenu) {
                  ;
               }

               // If every earlier grid's first cell is hidden, the search runs to -1 and is
               // clamped back to grid 0.
               if(this.currentMenu < 0) {
                  this.currentMenu = 0;
               }
            }

            this.syncCurrent();
         }

         if(KeyState.isPressed(2)) {
            this.hideMainOverlay();
            if(!this.menus[this.currentMenu].moveDown()) {
               // Moving down past the last grid, or into a grid that is not scrollable, is
               // ignored.
               if(this.currentMenu + 1 >= this.menus.length) {
                  return;
               }

               if(!this.menus[this.currentMenu + 1].scrollable) {
                  return;
               }

               ++this.currentMenu;
               this.menus[this.currentMenu].colCursor = 0;
               this.menus[this.currentMenu].rowCursor = 0;

               // skip forward over grids whose first cell cannot be focused
               for(; this.currentMenu < this.menus.length && !this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor].isVisible(); ++this.currentMenu) {
                  ;
               }

               // If the search for a visible first cell runs past the end, the focus is clamped to
               // the last grid.
               if(this.currentMenu >= this.menus.length) {
                  this.currentMenu = this.menus.length - 1;
               }
            }

            this.syncCurrent();
         }

         if(KeyState.isPressed(4)) {
            this.hideMainOverlay();
            this.menus[this.currentMenu].moveLeft();
            this.syncCurrent();
         }

         if(KeyState.isPressed(8)) {
            this.hideMainOverlay();
            this.menus[this.currentMenu].moveRight();
            this.syncCurrent();
         }

         if(KeyState.isPressed(8192)) {
            if(this.currentMenu == 0) {
               // init set AnimationData.resources to Frames.groups; it is switched to the item
               // types before screen 101 opens.
               AnimationData.resources = game.GameData.itemTypes;
               this.hideMainOverlay();
               GameCanvas.setScreen(101);
               return;
            }

            this.hideMainOverlay();
            --this.currentMenu;
            // Sets currentItem to the earlier grid's cell [0][0] directly, without changing that
            // grid's cursor fields.
            currentItem = this.menus[this.currentMenu].cells[0][0];
         }

      }
   }

   /**
    * Reads the current grid's cursor as [row][col]; call this after any cursor move so
    * ScreenManager aims the cursor sprite at the right cell.
    */
   final void syncCurrent() {
      currentItem = this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor];
   }
}
