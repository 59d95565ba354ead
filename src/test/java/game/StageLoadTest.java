/*
 * Starts a new game on stage 0 and checks the hero's start, some actor classes and the projectile
 * frames. It then travels to stage 1 and checks that the stage loaded into play with its own
 * actors and that nothing printed meanwhile contains "Exception".
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.Monster2;
import unnamed.Monster3;
import unnamed.SpriteData;

public class StageLoadTest {

    /** The classes of the stage's actors, in list order. */
    private static String actors() {
        StringBuilder s = new StringBuilder();
        // Follows nextEntity links from firstEntity until a negative index. Each actor adds its
        // objectId, a class tag and a space, so " 7M3 " can only match an entry that is not first.
        for (int k = GameCanvas.firstEntity; k >= 0; k = GameCanvas.nextEntity[k]) {
            Actor a = GameCanvas.actorPool[k];
            s.append(a.objectId).append(a instanceof Monster3 ? "M3" : a instanceof Monster2 ? "M2" : "").append(' ');
        }
        return s.toString();
    }

    @Test
    public void aNewGameLoadsStageZeroThenTheNextStageLoadsWithNoException() throws Exception {
        Phone.newGame();
        assertEquals(0, GameCanvas.stageIndex);
        // 48 << 8 is pixel 48 in the 8-fraction-bit positions.
        assertEquals(48 << 8, GameCanvas.hero.posX);
        assertTrue(actors(), actors().contains(" 7M3 ") && actors().contains(" 8M2 "));
        assertEquals(14, SpriteData.frames[0][0].length); // the ranged attacks' projectiles, loaded with the stage

        // Collects everything printed while travelling to stage 1 and running 20 frames.
        String printed = Phone.printedDuring(() -> {
            Phone.travel(1, 40, 150, 2); // as the stage's exit script does
            Phone.frames(20);
        });
        assertEquals(1, GameCanvas.stageIndex);
        assertEquals(4, GameCanvas.screenId);
        assertEquals(40 << 8, GameCanvas.hero.posX);
        assertTrue(actors(), actors().contains(" 6M2 ") && actors().contains(" 7M3 "));
        assertFalse(printed, printed.contains("Exception"));
    }
}
