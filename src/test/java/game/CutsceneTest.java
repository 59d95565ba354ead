package game;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CutsceneTest {

    @Test
    public void theExitReachedWhileTheIntroStillPlaysTakesOverWithNoException() throws Exception {
        Phone.newGame();
        String printed = Phone.printedDuring(() -> {
            ScriptTest.walkIntoCutscene(0); // the forest entrance: the chief comes out
            GameCanvas.hero.posX = 630 << 8; // past the boss, a step from the exit
            ScriptTest.walkIntoCutscene(2);
            Phone.frames(10);
        });
        assertFalse(printed, printed.contains("Exception"));
    }
}
