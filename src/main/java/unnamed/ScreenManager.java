/*
 * Holds the one active BaseScreen as static state, builds a new screen for each numeric id, and
 * drives it once per frame. tick runs the screen's update and then points the shared cursor sprite
 * at BaseScreen.currentItem; draw paints the background and then the screen. The constructor
 * creates the cursor only once and resets previousId to -1, so the first switchTo disposes
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import game.GameCanvas;

public final class ScreenManager {
   private static int currentId = 0;
   /**
    * -1 marks that no screen has been shown since the manager was built.
    */
   private static int previousId;
   public static Sprite cursor;
   private static BaseScreen currentScreen;

   public ScreenManager() {
      if(cursor == null) {
         cursor = new Sprite("myarrow");
         cursor.init();
      }

      previousId = -1;
      cursor.start();
   }

   /**
    * The old screen is disposed only when the id changes and one existed; switching to the same id
    * builds a new instance without disposing the old one. An unknown id leaves currentScreen
    * unchanged.
    */
   public static void switchTo(int id) {
      previousId = currentId;
      currentId = id;
      if(id != previousId && previousId != -1 && currentScreen != null) {
         currentScreen.dispose();
      }

      switch(currentId) {
      case 0:
         currentScreen = new StatsPage();
         return;
      case 1:
         currentScreen = new ShopScreen2();
         return;
      case 2:
         currentScreen = new SkillTreeScreen();
         return;
      case 3:
      case 105:
         // Ids 3 and 105 both open OptionsScreen and set screenId to 7, which its update requires.
         GameCanvas.screenId = 7;
         currentScreen = new OptionsScreen();
         return;
      case 4:
         currentScreen = new ForgeScreen();
         return;
      case 13:
         currentScreen = new MenuScreen();
         return;
      case 14:
         currentScreen = new DifficultyPage();
         return;
      case 100:
         currentScreen = new ListScreen();
         return;
      case 101:
         currentScreen = new ShopMenu();
         return;
      case 102:
         currentScreen = new SaveMenu((byte)2);
         return;
      case 103:
         currentScreen = new SaveMenu((byte)1);
         return;
      case 104:
         currentScreen = new SaveMenu((byte)0);
         return;
      case 107:
         currentScreen = new ChestPage();
         return;
      default:
      }
   }

   public static void clear() {
      if(currentScreen != null) {
         currentScreen.dispose();
         currentScreen = null;
      }
   }

   /**
    * Requires a current screen; the cursor retargets after update, so a focus change shows in the
    * same frame.
    */
   public static void tick() {
      currentScreen.update();
      cursor.setTarget(BaseScreen.currentItem);
   }

   public static void draw(Graphics g) {
      GameCanvas.paintBackground(g);
      currentScreen.paint(g);
   }
}
