package game;

import static game.Phone.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Actor;
import unnamed.BaseScreen;
import unnamed.Camera;
import unnamed.ChestPage;
import unnamed.Equipment;
import unnamed.ItemEffectCache;
import unnamed.ItemSlot;
import unnamed.LootDrop;
import unnamed.Monster2;
import unnamed.Monster3;
import unnamed.PlayerHero;
import unnamed.ScreenManager;
import unnamed.SkillCache;
import unnamed.SpriteAnimator;

/** Play on stage 0 through the keys; the tests run in name order, each going on from the last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    private static PlayerHero hero;

    @BeforeClass
    public static void newGame() throws Exception {
        Phone.newGame();
        hero = GameCanvas.hero;
    }

    /** The live actor of stage entity {@code id}, once the camera has brought it in (the hero waits at x). */
    static Actor actor(int id, int x) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Walks the live list from firstEntity through nextEntity. A negative index ends it.
            for (int k = GameCanvas.firstEntity; k >= 0; k = GameCanvas.nextEntity[k]) {
                // A negative status marks an actor that is no longer live.
                if (GameCanvas.actorPool[k].objectId == id && GameCanvas.actorPool[k].status >= 0) {
                    return GameCanvas.actorPool[k];
                }
            }
            // Positions are fixed point with 8 fractional bits, so x = 270 is stored as 270 << 8 =
            // 69120.
            GameCanvas.hero.posX = x << 8;
            Phone.frames(1);
        }
        return null;
    }

    /** Stands the hero, at full HP, just left of the monster (facing it) and presses 5 until it is dead. */
    static void fight(Actor monster) throws Exception {
        // Up to 60 presses, refilling the hero's HP each time so the hero outlasts the monster.
        for (int i = 0; i < 60 && monster.stats[1] > 0; i++) {
            GameCanvas.hero.posX = monster.posX - (30 << 8);
            GameCanvas.hero.posY = monster.posY;
            GameCanvas.hero.stats[1] = GameCanvas.hero.stats[2];
            Phone.press(FIRE);
        }
        assertTrue(monster.stats[1] <= 0);
        // Waits up to 100 frames for the dead monster to leave the live list.
        for (int i = 0; i < 100 && monster.status >= 0; i++) {
            Phone.frames(1);
        }
    }

    @Test
    public void a_heroWalksRightAndTheCameraFollows() throws Exception {
        int x = hero.posX;
        CMIDlet.canvas.keyPressed(Phone.RIGHT);
        // Holds RIGHT until x reaches 140 px or 40 frames pass.
        for (int i = 0; i < 40 && hero.posX < 140 << 8; i++) {
            Phone.frames(1);
        }
        CMIDlet.canvas.keyReleased(Phone.RIGHT);
        assertTrue(hero.posX > x + (60 << 8));
        assertTrue(Camera.scrollX > 0);
        assertSame(hero, actor(0, hero.posX >> 8)); // still an actor of the stage once the view has scrolled
    }

    @Test
    public void b_attacksKillAMonster3AndAMonster2AndShowTheirHp() throws Exception {
        Actor wolf = actor(7, 270);
        Actor skeleton = actor(8, 270);
        assertTrue(wolf instanceof Monster3);
        assertTrue(skeleton instanceof Monster2);
        // Attacks until the wolf first loses HP, which makes it the hero's target.
        for (int i = 0; i < 10 && wolf.stats[1] == wolf.stats[2]; i++) {
            hero.posX = wolf.posX - (30 << 8);
            hero.posY = wolf.posY;
            Phone.press(FIRE);
        }
        assertEquals("狼人", Phone.get(GameCanvas.class, "popupName")); // over the HP bar of the hero's target
        assertSame(wolf, hero.target);
        fight(wolf);
        fight(skeleton);
    }

    @Test
    public void c_aKilledMonstersDropIsPickedUpWithFiveIntoTheBag() throws Exception {
        Actor wolf = actor(9, 400);
        if (wolf == null) {
            wolf = actor(10, 460); // the second wolf came to the last fight and fell there
        }
        wolf.tier = 1; // an elite always drops an item
        fight(wolf);
        LootDrop drop = null;
        for (int k = GameCanvas.firstEntity; k >= 0; k = GameCanvas.nextEntity[k]) {
            Actor a = GameCanvas.actorPool[k];
            // Skips type-5 drops (the kind that pays gold in ItemsTest), empty drops and anything
            // within 100 px of the start.
            if (a instanceof LootDrop && ((LootDrop) a).dropType != 5 && ((LootDrop) a).dropId >= 0 && (a.posX >> 8) > 100) {
                drop = (LootDrop) a;
            }
        }
        assertNotNull(drop);
        int before = ItemsTest.held();
        hero.posX = drop.posX;
        hero.posY = drop.posY;
        // Gives the game a few frames to offer the loot before it is taken.
        Phone.frames(3);
        assertNotNull(hero.getPendingLoot());
        for (int i = 0; i < 3 && hero.getPendingLoot() != null; i++) {
            Phone.press(FIRE);
            Phone.frames(5);
        }
        assertTrue(ItemsTest.held() > before);
    }

    @Test
    public void d_aSkillInSlotNineFires() throws Exception {
        for (Enumeration e = SkillCache.entries.elements(); e.hasMoreElements();) {
            Equipment skill = (Equipment) e.nextElement();
            if (skill.getSubKind() == 1) { // 重斩
                GameCanvas.buttons[3].setItem(skill);
            }
        }
        hero.stats[3] = hero.stats[4];
        // Up to four tries, each allowing 10 frames for the skill's frame 24 to appear.
        for (int i = 0; i < 4 && hero.frameIndex != 24; i++) { // again if a monster's hit had the hero busy
            CMIDlet.canvas.keyPressed('9');
            for (int k = 0; k < 10 && hero.frameIndex != 24; k++) {
                Phone.frames(1);
            }
            CMIDlet.canvas.keyReleased('9');
        }
        assertEquals(24, hero.frameIndex);
        assertTrue(hero.stats[3] < hero.stats[4]);
    }

    @Test
    public void d_shieldAndSlowWearOffWithNoEnchantedItemWorn() throws Exception {
        // No worn enchantment may be adding turns, or the counts below might not fall.
        assertEquals(0, PlayerHero.buffTotal);
        hero.shieldTurns = 20;
        hero.slowTurns = 20;
        Phone.frames(10);
        assertTrue(hero.shieldTurns < 20 && hero.slowTurns < 20);
    }

    @Test
    public void d_teleportWithNoEnemyInViewLandsInsideTheView() throws Exception {
        for (Enumeration e = SkillCache.entries.elements(); e.hasMoreElements();) {
            Equipment skill = (Equipment) e.nextElement();
            if (skill.getSubKind() == 4) { // 冲锋
                GameCanvas.buttons[3].setItem(skill);
            }
        }
        hero.posX = 100 << 8; // the monsters left alive are out of view
        int y = hero.posY;
        Phone.frames(3);
        hero.stats[3] = hero.stats[4];
        int lowest = -1;
        CMIDlet.canvas.keyPressed('9');
        // Polls every 5 ms to catch the short teleport frame (29). lowest stays -1 until that
        // frame is seen, and the loop ends once the frame has passed.
        for (int i = 0; i < 1000 && (lowest < 0 || hero.frameIndex == 29); i++) {
            if (hero.frameIndex == 29) {
                // The hero's y on screen, taken as the deepest point reached during the teleport.
                lowest = Math.max(lowest, (hero.posY >> 8) - Camera.scrollY);
            }
            Thread.sleep(5);
        }
        CMIDlet.canvas.keyReleased('9');
        assertTrue(lowest >= 0);
        assertTrue("at " + lowest, lowest <= 220);
        hero.posY = y; // back off the chief's row, where the next cases stand
        Phone.frames(3);
        if (GameCanvas.currentGroup == 0) { // it landed on the intro's trigger: skip the intro as a player would
            Phone.waitForScreen(102);
            Phone.press('0');
            Phone.waitForScreen(4);
        }
    }

    @Test
    public void d_anEffectOverAnActorShowsAgainOnceTheLastHasPlayed() throws Exception {
        hero.spawnEffect(0);
        Field shown = Actor.class.getDeclaredField("healthBar");
        shown.setAccessible(true);
        // healthBar goes back to null once the effect has finished.
        for (int i = 0; i < 100 && shown.get(hero) != null; i++) {
            Phone.frames(1);
        }
        assertNull(shown.get(hero));
        hero.spawnEffect(1);
        assertNotNull(shown.get(hero));
    }

    @Test
    public void e_autoPotionIsDrunkUnderThirtyPercentHp() throws Exception {
        GameCanvas.autoPotion = true;
        Actor.applyItem(Equipment.createByDropType((byte) 1, (short) 0), 2); // 小红药, +30 HP
        // 0x1000000 is 1 << 24, the uid under which this drop-type 1, id 0 potion is held.
        Equipment potion = (Equipment) ItemEffectCache.entries.get(String.valueOf(0x1000000));
        int count = potion.getLevel();
        hero.posX = 100 << 8; // out of the reach of the monsters left alive
        // A fifth of full HP, below the thirty-percent line.
        hero.stats[1] = hero.stats[2] / 5;
        for (int i = 0; i < 20 && potion.getLevel() == count; i++) {
            Phone.frames(1);
        }
        assertTrue(hero.stats[1] >= hero.stats[2] / 5 + 30);
        assertEquals(count - 1, potion.getLevel());
    }

    @Test
    public void f_theHeroDiesAndTheDeathMenuReturnsToTheWorldMapLosingExp() throws Exception {
        GameCanvas.autoPotion = false; // no auto-potion
        Actor archer = actor(10, 440);
        // After death this drops from 20 to 18.
        hero.stats[7] = 20;
        for (int i = 0; i < 200 && GameCanvas.screenId == 4; i++) {
            hero.posX = archer.posX + (90 << 8); // in its line of fire
            hero.posY = archer.posY;
            // Keeps HP at 1 or less, so one hit from the archer kills.
            hero.stats[1] = Math.min(hero.stats[1], 1);
            Phone.frames(1);
        }
        Phone.waitForScreen(23);
        // Steps down until the death menu's cursor is on entry 2.
        for (int i = 0; i < 6 && !Integer.valueOf(2).equals(Phone.get(GameCanvas.class, "menuCursor")); i++) {
            Phone.press(Phone.DOWN); // to 返回大地图
        }
        Phone.press(FIRE); // asks
        Phone.pressUntil(FIRE, 4); // yes
        assertEquals(2, GameCanvas.stageIndex);
        assertEquals(hero.stats[2], hero.stats[1]);
        assertEquals(18, hero.stats[7]);
    }

    @Test
    public void g_aBossKillSlowsTimeAndLeadsToTheRatingScreenWhereAChestGivesAnItem() throws Exception {
        Phone.travel(0, 540, 150, 2);
        Actor boss = actor(11, 540);
        // tier reads -1 until the boss's parameters load. The boss must turn out to be tier 2.
        for (int i = 0; i < 20 && boss.tier == -1; i++) {
            Phone.frames(1); // its parameters load on its first tick
        }
        assertEquals(2, boss.tier);
        // Leaves the boss 5 HP, so a few hits finish it.
        boss.stats[1] = 5;
        GameCanvas.potionUsed = false; // as on a run with no potion used: the stage-clear achievement pays
        boolean slow = false;
        for (int i = 0; i < 60 && GameCanvas.screenId != 34; i++) {
            if (boss.stats[1] > 0) {
                hero.posX = boss.posX - (30 << 8);
                hero.posY = boss.posY;
                Phone.press(FIRE);
            } else {
                Phone.frames(1);
            }
            // Slow motion can be brief, so any frame showing it counts.
            slow |= SpriteAnimator.slowMotion;
        }
        assertTrue(slow);
        Phone.waitForScreen(34);
        assertTrue(Phone.get(ScreenManager.class, "currentScreen") instanceof ChestPage);
        Phone.frames(3);
        assertTrue(((Achievement) AchievementManager.achievements.elementAt(AchievementManager.stageClearId)).rewarded);
        for (int i = 0; i < 60 && ((ItemSlot) BaseScreen.currentItem).getItem() == null; i++) {
            Phone.press(FIRE); // opens a chest once the ratings, the chest and its five slots have slid in
        }
        assertNotNull(((ItemSlot) BaseScreen.currentItem).getItem());
    }
}
