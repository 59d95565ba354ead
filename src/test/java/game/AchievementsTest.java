/*
 * JUnit tests that drive the running game through Phone: the class starts one new game shared by
 * every test, kill adds a counter's progress and lets three frames pass, and rewarded polls for
 * the paid flag. The tests check that the kill achievement pays once with its banner and stays
 * paid when AchievementManager is rebuilt, that a counter set past its target still pays, and that
 * elite-kill progress survives another achievement paying and a rebuild.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class AchievementsTest {

    @BeforeClass
    public static void newGame() throws Exception {
        assertTrue(Phone.newGameInPlay()); // the play-time achievement pays once the hero holds gold
    }

    private static Achievement achievement(int id) {
        return (Achievement) AchievementManager.achievements.elementAt(id);
    }

    /** Whether the game loop has paid the achievement, given it a little time. */
    static boolean rewarded(int id) throws InterruptedException {
        // At most 40 single frames; the flag is returned whether or not it came.
        for (int i = 0; i < 40 && !achievement(id).rewarded; i++) {
            Phone.frames(1);
        }
        return achievement(id).rewarded;
    }

    /** What a monster's death adds (Actor.dropLoot), then a few frames for the game loop to pay. */
    private static void kill(byte counter) throws InterruptedException {
        AchievementManager.addProgress(counter);
        Phone.frames(3);
    }

    @Test
    public void killCountAchievementPaysOnceWithABannerAndStaysDoneAfterARestart() throws Exception {
        int gold = GameCanvas.hero.stats[14];
        int exp = GameCanvas.hero.stats[7];
        kill(AchievementManager.enemyKillId);
        kill(AchievementManager.enemyKillId);
        // Two kills are below the target, so no gold yet.
        assertEquals(gold, GameCanvas.hero.stats[14]);
        kill(AchievementManager.enemyKillId);
        assertTrue(rewarded(AchievementManager.enemyKillId));
        assertEquals(gold + 100, GameCanvas.hero.stats[14]);
        assertEquals(exp + 50, GameCanvas.hero.stats[7]);
        assertTrue(QuestsTest.shown((unnamed.OptionBox) Phone.get(GameCanvas.class, "bannerBox")).startsWith("成就1|-|完成目标1|-|获得成就奖励|金钱:100|经验:50|"));
        kill(AchievementManager.enemyKillId);

        // A new AchievementManager plays the part of a restart; the paid flag carries over.
        GameCanvas.achievementLog = new AchievementManager();
        assertTrue(achievement(AchievementManager.enemyKillId).rewarded);
        for (int i = 0; i < 3; i++) {
            kill(AchievementManager.enemyKillId);
        }
        assertEquals(gold + 100, GameCanvas.hero.stats[14]);
    }

    @Test
    public void aCounterThatPassesItsTargetBetweenTwoFramesStillPays() throws Exception {
        // 6 is set in one step, past the target between two frames.
        AchievementManager.setProgress(AchievementManager.typeE, 6);
        assertTrue(rewarded(AchievementManager.typeE));
    }

    @Test
    public void progressIsKeptUnderItsOwnAchievementWhenAnotherPays() throws Exception {
        kill(AchievementManager.eliteKillId);
        kill(AchievementManager.eliteKillId);
        for (int i = 0; i < 5; i++) {
            GameCanvas.addCombo();
        }
        assertTrue(rewarded(AchievementManager.comboType));
        int gold = GameCanvas.hero.stats[14];

        GameCanvas.achievementLog = new AchievementManager();
        // Two elite kills were not enough, yet after the rebuild one more pays, so the earlier
        // progress was kept.
        assertFalse(achievement(AchievementManager.eliteKillId).rewarded);
        kill(AchievementManager.eliteKillId);
        assertTrue(rewarded(AchievementManager.eliteKillId));
        assertEquals(gold + 100, GameCanvas.hero.stats[14]);
    }
}
