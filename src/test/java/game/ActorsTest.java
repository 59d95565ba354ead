/*
 * Checks two actor behaviours on the emulated phone, running in name order. First, registering an
 * actor again after an earlier slot has been marked dead must not store it twice. Second, the
 * stage 1 rock, reached by travelling there, must rise above its starting posY and come back to
 * exactly that posY in state 4.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Actor;
import unnamed.ActorRegistry;

/** Actors away from stage 0's fights: the actor registry, then the mine's falling rock (entity 5 of stage 1). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActorsTest {

    @Test
    public void a_anActorRegisteredAgainBehindADeadSlotIsKeptOnce() {
        Actor dead = new Actor();
        Actor actor = new Actor();
        ActorRegistry.register(dead);
        ActorRegistry.register(actor);
        // A negative status marks the first slot dead, so the second register call has to find the
        // existing entry past it instead of adding a copy.
        dead.status = -1;
        ActorRegistry.register(actor);
        int kept = 0;
        for (int i = 0; i < ActorRegistry.count; i++) {
            kept += ActorRegistry.actors[i] == actor ? 1 : 0;
        }
        assertEquals(1, kept);
    }

    @Test
    public void b_theMinesRockDropsStraightDownFromAboveToWhereItStood() throws Exception {
        Phone.newGame();
        Phone.travel(1, 40, 150, 2);
        Actor rock = PlayTest.actor(5, 40);
        assertNotNull(rock);
        final int y = rock.posY;
        int highest = y;
        // The loop runs for at most 100 frames and stops early once the rock dies or reaches state
        // 4. highest keeps the smallest posY seen, which is its top point.
        for (int i = 0; i < 100 && rock.status >= 0 && rock.state != 4; i++) {
            highest = Math.min(highest, rock.posY);
            Phone.frames(1);
        }
        assertEquals(4, rock.state);
        assertTrue(highest < y);
        assertEquals(y, rock.posY);
    }
}
