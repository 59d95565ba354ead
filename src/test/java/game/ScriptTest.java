/*
 * Uses key presses, frame waits and polls of public statics to check what each part of the script
 * does: the trigger, the dialogs, the two choices, the fight tutorial, the shop, the camera pan,
 * the caption, the story pages, the exit and the quests it sets. Case a accepts by skipping, b
 * restarts and pages the dialog up to the choice, c refuses and comes back to it, d accepts, e
 * takes the forest's exit to the world map, f and g hand in quests in the mine and the wolf king's
 * lair, and h restarts to hold RIGHT through the chief's cutscene. State carries over only through
 * GameCanvas, ConstData, QuestTable and DialogManager statics, and restart is the one way back to
 * a fresh game.
 */
package game;

import static game.Phone.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Actor;
import unnamed.BaseSprite;
import unnamed.Camera;
import unnamed.ConstData;
import unnamed.DialogManager;
import unnamed.KeyState;
import unnamed.OptionBox;
import unnamed.QuestTable;
import unnamed.StageScreen;
import unnamed.TextBox;

/** The stage 0 script (script0.txt) played through the keys: the tests run in name order, each going on from the last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {

    @BeforeClass
    public static void newGame() throws Exception {
        Phone.newGame();
    }

    /** Holds RIGHT until the hero walks into the trigger that plays cutscene track {@code group}. */
    static void walkIntoCutscene(int group) throws Exception {
        // keyPressed with no keyReleased keeps RIGHT held, so the hero walks until currentGroup
        // turns to group or 500 × 20 ms pass.
        CMIDlet.canvas.keyPressed(Phone.RIGHT);
        for (int i = 0; i < 500 && GameCanvas.currentGroup != group; i++) {
            Thread.sleep(20);
        }
        CMIDlet.canvas.keyReleased(Phone.RIGHT);
        // Asserted after the release, so a timeout fails here with the key already up.
        assertEquals(group, GameCanvas.currentGroup);
        assertEquals(4, GameCanvas.screenId);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Goes back to the main menu and starts a new game there. */
    private static void restart() throws Exception {
        ConstData.featureLocked = false; // lifted to start a new game from the main menu, as ScreensTest does
        Phone.quitToMainMenu();
        // Steps the menu to entry 0, new game, before newGame presses through it.
        while (!Integer.valueOf(0).equals(Phone.get(unnamed.MainMenuScreen.class, "selected"))) {
            Phone.press(Phone.RIGHT);
        }
        newGame();
    }

    /** Pages the dialog on screen with 5, each page once it is typed out, until it closes; returns the pages. */
    private static int pageThrough() throws Exception {
        // The text is compared by identity: the loop ends when the screen leaves 102, when
        // DialogManager.text is replaced by another dialog's string, or after 10 pages.
        String text = DialogManager.text;
        int pages = 0;
        for (; GameCanvas.screenId == 102 && DialogManager.text == text && pages < 10; pages++) {
            // Waits up to 4 s for a page break, or for the typed end to reach the text's length on
            // the last page.
            for (int i = 0; i < 200 && !(Boolean) Phone.get(DialogManager.class, "pageBreak")
                    && !Integer.valueOf(text.length()).equals(Phone.get(DialogManager.class, "textEnd")); i++) {
                Thread.sleep(20);
            }
            // While the same dialog stays, scrollStart must grow after each press, showing that
            // FIRE moved on a page.
            int start = (Integer) Phone.get(DialogManager.class, "scrollStart");
            Phone.press(FIRE);
            if (GameCanvas.screenId == 102 && DialogManager.text == text) {
                assertTrue((Integer) Phone.get(DialogManager.class, "scrollStart") > start);
            }
        }
        return pages;
    }

    @Test
    public void a_zeroSkipsTheIntroAndStillAcceptsTheQuest() throws Exception {
        int gold = GameCanvas.hero.stats[14];
        walkIntoCutscene(0);
        Phone.waitForScreen(102);
        // On screen 102 isSkipped is set, and the '0' key skips straight back to play.
        assertTrue(GameCanvas.isSkipped);
        Phone.press('0');
        Phone.waitForScreen(4);
        // Skipping still runs the acceptance: quest 1 goes to 1, while choiceDefaults[0] stays -1
        // because no option was picked and no gold is paid.
        assertEquals(1, QuestTable.rewards[1].status);
        assertEquals(-1, GameData.choiceDefaults[0]);
        assertEquals(gold, GameCanvas.hero.stats[14]);
        assertFalse(ConstData.scriptRunning);
        assertTrue(ConstData.featureLocked); // no way back to the main menu until the stage's exit
    }

    @Test
    public void b_triggerPlaysTheCutsceneThenTheDialogShowsAPortraitAndPagesWithFive() throws Exception {
        restart();
        // restart gives a fresh game, with quest 1 back at 0.
        assertEquals(0, QuestTable.rewards[1].status);

        walkIntoCutscene(0);
        Phone.waitForScreen(102);
        // ConstData.getActor(5) speaks first, with a right portrait.
        assertEquals(ConstData.getActor(5), DialogManager.speaker);
        assertTrue(Phone.get(DialogManager.class, "rightPortrait") != null);
        assertTrue(DialogManager.text, DialogManager.text.endsWith("勇士，你终于来了！森林里出现了许多狼人，村民们都不敢进山了。它们的首领狼王就藏在森林深处。请你收集三颗狼牙，证明你能对付它们。"));
        // The long first text needs at least two pages; then the hero speaks, and screen 103
        // brings the choice.
        assertTrue(pageThrough() >= 2);
        Phone.waitForScreen(102);
        assertEquals(GameCanvas.hero, DialogManager.speaker);
        pageThrough();
        Phone.waitForScreen(103);
    }

    @Test
    public void c_refusingPlaysTheFightTheKeyTutorialAndTheShopThenAsksAgain() throws Exception {
        // UP from the first option wraps to the second, 不愿意, at index 1.
        Phone.press(Phone.UP);
        assertEquals(1, Phone.get(DialogManager.class, "selectedIndex")); // 不愿意
        Phone.press(FIRE);
        // choiceDefaults[0] records the choice index, 1 for the refusal.
        assertEquals(1, GameData.choiceDefaults[0]);
        Phone.waitForScreen(102);
        pageThrough();
        // The refusal goes through one dialog to screen 19, group 1's fight.
        Phone.waitForScreen(19);
        assertEquals(1, GameCanvas.currentGroup);
        // Waits up to 8 s for the tutorial to ask for the attack key (按5键攻击).
        for (int i = 0; i < 400 && !KeyState.actionReady; i++) {
            Thread.sleep(20);
        }
        assertTrue(KeyState.actionReady); // "按5键攻击"
        // hasBonus is set while the tutorial waits and is cleared by the FIRE that answers it.
        assertTrue(ConstData.hasBonus);
        Phone.press(FIRE);
        Phone.waitForScreen(102);
        assertFalse(ConstData.hasBonus);
        pageThrough();
        // The shop, screen 13 for chapter 0, is left with up to three RIGHT_SOFT presses.
        Phone.waitForScreen(13);
        assertEquals(0, ConstData.chapterIndex);
        for (int i = 0; i < 3 && GameCanvas.screenId == 13; i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        Phone.waitForScreen(103);
        // varValues[10] at 1 shows the refusal branch has run; quest 1 is still at 0 when the
        // choice comes back on 103.
        assertEquals(1, ConstData.varValues[10]);
        assertEquals(0, QuestTable.rewards[1].status);
    }

    @Test
    public void d_acceptingPansTheCameraScrollsTheCaptionShowsTheStoryAndReturnsToPlay() throws Exception {
        int gold = GameCanvas.hero.stats[14];
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.get(DialogManager.class, "selectedIndex")); // 愿意, wrapped round
        Phone.press(FIRE);
        // Accepting writes 0 into choiceDefaults[0] and sets quest 1 to 1 at once.
        assertEquals(0, GameData.choiceDefaults[0]);
        assertEquals(1, QuestTable.rewards[1].status);

        // Screen 104 pans the camera, so scrollX grows within 5 frames.
        Phone.waitForScreen(104);
        int x = Camera.scrollX;
        Phone.frames(5);
        assertTrue(Camera.scrollX > x);
        // Screen 105 shows the caption as two lines joined by '|'; its clipHeight grows as it
        // opens, and once phase reads 1, clipY grows.
        Phone.waitForScreen(105);
        assertEquals("幽暗森林|收集三颗狼牙", DialogManager.text);
        int clipHeight = (Integer) Phone.get(StageScreen.class, "clipHeight");
        Phone.frames(10);
        assertTrue((Integer) Phone.get(StageScreen.class, "clipHeight") > clipHeight);
        for (int i = 0; i < 400 && !Integer.valueOf(1).equals(Phone.get(StageScreen.class, "phase")); i++) {
            Thread.sleep(20);
        }
        int clipY = (Integer) Phone.get(StageScreen.class, "clipY");
        Phone.frames(5);
        assertTrue((Integer) Phone.get(StageScreen.class, "clipY") > clipY);

        Phone.waitForScreen(36);
        // Screen 36 comes with 100 more gold.
        assertEquals(gold + 100, GameCanvas.hero.stats[14]);
        // Records each distinct StoryScreen text while screen 36 lasts, polling every 200 ms; the
        // set counts a page once however many polls see it.
        Set pages = new HashSet();
        while (GameCanvas.screenId == 36) {
            Object screen = Phone.get(GameCanvas.class, "currentScreen");
            if (screen instanceof unnamed.StoryScreen) {
                pages.add(((TextBox) field(screen, "textBox")).text);
            }
            Thread.sleep(200);
        }
        assertEquals(3, pages.size());
        assertTrue(pages.contains("勇士踏上了旅程。"));
        Phone.waitForScreen(4);
        assertFalse(ConstData.scriptRunning);
        // Eight frames with RIGHT held must move the hero, showing that control came back once the
        // script stopped.
        x = GameCanvas.hero.posX;
        CMIDlet.canvas.keyPressed(Phone.RIGHT);
        Phone.frames(8);
        CMIDlet.canvas.keyReleased(Phone.RIGHT);
        assertTrue(GameCanvas.hero.posX > x);
    }

    @Test
    public void e_exitCompletesTheQuestUnderTheTaskDoneTitleAndMovesToTheWorldMap() throws Exception {
        int gold = GameCanvas.hero.stats[14];
        // Positions use 8 fraction bits, as travel's x of 40 gives posX 40 << 8, so this puts the
        // hero at pixel 600.
        GameCanvas.hero.posX = 600 << 8; // past the wolves and their boss, a step from the exit
        walkIntoCutscene(2);
        // Polls up to 8 s for quest 1 to reach 100; within 3 frames 200 gold follows.
        for (int i = 0; i < 400 && QuestTable.rewards[1].status != 100; i++) {
            Thread.sleep(20);
        }
        assertEquals(100, QuestTable.rewards[1].status);
        Phone.frames(3);
        assertEquals(gold + 200, GameCanvas.hero.stats[14]);
        assertEquals(4, GameCanvas.screenId); // the 任务完成 title slides in play
        assertTrue(((BaseSprite) Phone.get(GameCanvas.class, "titleBox")).visible);
        // The title hides once the next dialog opens on 102.
        Phone.waitForScreen(102);
        assertFalse(((BaseSprite) Phone.get(GameCanvas.class, "titleBox")).visible);
        Phone.waitForScreen(103); // the chief offers the side quest
        Phone.press(FIRE); // 愿意
        // Accepting the side quest sets quest 3 to 1. By screen 3, blessed is set, featureLocked
        // is lifted and the timer is on, before play resumes on stage 2.
        assertEquals(1, QuestTable.rewards[3].status);
        Phone.waitForScreen(3);
        assertTrue(ConstData.blessed);
        assertFalse(ConstData.featureLocked);
        assertTrue(GameCanvas.isTimerOn);
        Phone.waitForScreen(4);
        assertEquals(2, GameCanvas.stageIndex);
        assertEquals(1, QuestTable.rewards[2].status); // the next quest, which opens the mine's node
    }

    /** Opens the stage rating's chests and goes back to play, as a player does. */
    private static void leaveRating() throws Exception {
        // Repeats four presses, up to 60 times, while the rating screen 34 stays.
        for (int i = 0; i < 60 && GameCanvas.screenId == 34; i++) {
            Phone.press(FIRE); // closes the 您还有宝箱未开启! box, or opens a chest
            Phone.press(FIRE);
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    /** Waits until quest {@code id} has the status. */
    private static void waitForStatus(int id, int status) throws Exception {
        // Polls up to 400 × 20 ms, then asserts, so a timeout fails with the status last seen.
        for (int i = 0; i < 400 && QuestTable.rewards[id].status != status; i++) {
            Thread.sleep(20);
        }
        assertEquals(status, QuestTable.rewards[id].status);
    }

    @Test
    public void f_killsCountOnTheTrackerAndTheMineExitHandsInTheSkeletonKingQuest() throws Exception {
        // Pumps frames and leaves any rating screen until isTimerOn clears, for up to 100 rounds.
        for (int i = 0; i < 100 && GameCanvas.isTimerOn; i++) {
            leaveRating(); // the stage rating that the forest's exit started comes up on the world map
            Phone.frames(1);
        }
        Phone.travel(1, 300, 150, 2);
        OptionBox tracker = (OptionBox) Phone.get(GameCanvas.class, "infoBox");
        // The tracker lists quest 2's 骷髅王 and then quest 3's 狼人 below an empty line.
        assertEquals("任务追踪:||骷髅王:0/1|狼人:0/3|", QuestsTest.shown(tracker));
        // Actor 7 at x = 300 is a 狼人, and killing it counts 1/3.
        PlayTest.fight(PlayTest.actor(7, 300)); // a 狼人
        assertEquals("任务追踪:||骷髅王:0/1|狼人:1/3|", QuestsTest.shown(tracker));
        Actor king = PlayTest.actor(8, 380);
        king.stats[1] = 5;
        PlayTest.fight(king);
        // The king's fall sets quest 2 to 99, waiting for hand-in, and opens a rating that has to
        // be left.
        for (int i = 0; i < 200 && (QuestTable.rewards[2].status != 99 || GameCanvas.isTimerOn); i++) {
            leaveRating(); // the boss's fall opens the stage rating
            Phone.frames(1);
        }
        assertEquals(99, QuestTable.rewards[2].status);
        assertEquals("任务追踪:||骷髅王:1/1|狼人:1/3|", QuestsTest.shown(tracker));
        int gold = GameCanvas.hero.stats[14];
        GameCanvas.hero.posX = 420 << 8; // a step from the exit
        GameCanvas.hero.posY = 150 << 8;
        walkIntoCutscene(0);
        waitForStatus(2, 100);
        assertTrue(GameCanvas.hero.stats[14] >= gold + 500);
        // Once handed in, quest 2's line leaves the tracker, and the wolf count stays.
        assertEquals("任务追踪:||狼人:1/3|", QuestsTest.shown(tracker));
        Phone.waitForScreen(3);
        Phone.waitForScreen(4);
        assertEquals(2, GameCanvas.stageIndex);
    }

    @Test
    public void g_theForestsExitHandsInTheSideQuestOnceThreeWolvesFell() throws Exception {
        Phone.travel(0, 270, 150, 2); // the forest node's 狼王巢穴
        // With the mine's kill, these bring varValues[11] to 3 and quest 3 to 99.
        PlayTest.fight(PlayTest.actor(7, 270));
        PlayTest.fight(PlayTest.actor(9, 400));
        waitForStatus(3, 99);
        assertEquals(3, ConstData.varValues[11]);
        int gold = GameCanvas.hero.stats[14];
        GameCanvas.hero.posX = 630 << 8; // past the boss, a step from the exit
        walkIntoCutscene(2);
        waitForStatus(3, 100);
        assertTrue(GameCanvas.hero.stats[14] >= gold + 100);
        // With every quest done, the tracker is empty, heading included.
        assertEquals("", QuestsTest.shown((OptionBox) Phone.get(GameCanvas.class, "infoBox")));
        Phone.waitForScreen(3);
        Phone.waitForScreen(4);
        assertEquals(2, GameCanvas.stageIndex);
    }

    @Test
    public void h_rightHeldThroughTheChiefsCutsceneStopsTheHeroThereSoTheExitStillHandsInTheQuest() throws Exception {
        restart();
        CMIDlet.canvas.keyPressed(Phone.RIGHT); // held from the forest's start
        // The screen reaches 102 while RIGHT is still held, so the hero is stopped at the chief.
        Phone.waitForScreen(102); // the chief speaks once his cutscene is over
        CMIDlet.canvas.keyReleased(Phone.RIGHT);
        pageThrough();
        Phone.waitForScreen(102);
        pageThrough();
        Phone.waitForScreen(103);
        Phone.press(FIRE); // 愿意
        Phone.waitForScreen(36);
        Phone.waitForScreen(4);
        // The same exit as in case e must still hand in quest 1 after the held key.
        GameCanvas.hero.posX = 600 << 8; // past the wolves and their boss, a step from the exit
        walkIntoCutscene(2);
        waitForStatus(1, 100);
        Phone.waitForScreen(103); // the chief offers the side quest
        Phone.press(FIRE);
        Phone.waitForScreen(3);
        Phone.waitForScreen(4);
        assertEquals(2, GameCanvas.stageIndex);
    }
}
