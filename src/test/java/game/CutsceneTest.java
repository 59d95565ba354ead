package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CutsceneTest {

    /** Holds right until the cutscene group starts. */
    private static void walkInto(int group) throws Exception {
        CMIDlet.canvas.keyPressed(Phone.RIGHT);
        for (int i = 0; i < 300 && !(GameCanvas.currentGroup == group && GameCanvas.currentIndex >= 0); i++) {
            Thread.sleep(20);
        }
        CMIDlet.canvas.keyReleased(Phone.RIGHT);
        assertEquals(group, GameCanvas.currentGroup);
    }

    @Test
    public void theExitReachedWhileTheIntroStillPlaysTakesOverWithNoException() throws Exception {
        Phone.startGame();
        PlayTest.pressUntil(Phone.FIRE, 16);
        PlayTest.pressUntil(Phone.FIRE, 4);
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(printed, true));
        try {
            walkInto(0); // the forest entrance: the chief comes out
            GameCanvas.hero.posX = 630 << 8; // past the boss, a step from the exit
            walkInto(2);
            Phone.frames(10);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertFalse(printed.toString(), printed.toString().contains("Exception"));
    }
}
