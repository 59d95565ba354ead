package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import game.GameCanvas;
import game.Phone;

public class ItemsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startGame();
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(16);
        Phone.press('5');
        long t = System.currentTimeMillis();
        for (int i = 0; i < 600 && GameCanvas.screenId != 4; i++) Thread.sleep(50);
        System.out.println("ELAPSED " + (System.currentTimeMillis() - t) + " screen " + GameCanvas.screenId);
    }

    @Test
    public void explore() throws Exception {
        PlayerHero h = GameCanvas.hero;
        System.out.println("HERO " + java.util.Arrays.toString(h.stats));
        System.out.println("POOLS " + BuffPool.entries + " " + ItemEffectCache.entries.size() + " " + SkillCache.entries.size() + " " + EquipPool.entries.size());
        GameCanvas.setScreen(7);
        Phone.frames(20);
        System.out.println("SCR " + GameCanvas.screenId + " " + Phone.get(ScreenManager.class, "currentScreen"));
        Phone.frames(20);
        System.out.println("HERO " + java.util.Arrays.toString(h.stats));
    }
}
