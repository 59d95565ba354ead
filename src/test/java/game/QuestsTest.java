/*
 * Drives the quest system through key presses and direct writes to quest status, and checks what
 * the player sees: the quest log's rows and description, the tracker, the paid reward, and the
 * world map's node tooltips and entry. The status helper writes QuestTable.rewards directly, so
 * each case sets every status it relies on before acting. All cases share one game started once,
 * and those that move between screens end back in play or off the world map for whichever case
 * runs next. Widget text is read through reflection: shown joins an OptionBox's line tokens, and
 * row reads a cell of the current screen's second menu.
 */
package game;

import static game.Phone.FIRE;
import static game.Phone.RIGHT_SOFT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.BaseScreen;
import unnamed.DifficultyPage;
import unnamed.EquipPool;
import unnamed.Equipment;
import unnamed.ItemEffectCache;
import unnamed.ListScreen;
import unnamed.MapScene;
import unnamed.MissionTrigger;
import unnamed.OptionBox;
import unnamed.QuestTable;
import unnamed.ScreenManager;
import unnamed.TextBox;
import unnamed.TextLine;

public class QuestsTest {

    @BeforeClass
    public static void newGame() throws Exception {
        Phone.newGame();
    }

    /** The text an OptionBox shows, its lines joined by "|". */
    static String shown(OptionBox box) throws Exception {
        // Reads the private line array and count; entries past lineCount are never read.
        Field lines = OptionBox.class.getDeclaredField("lines");
        Field count = OptionBox.class.getDeclaredField("lineCount");
        lines.setAccessible(true);
        count.setAccessible(true);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count.getInt(box); i++) {
            // A null token adds nothing, and every line ends in '|' even when empty, so lines "a"
            // and "" give "a||".
            for (String token : ((TextLine) ((Object[]) lines.get(box))[i]).tokens) {
                text.append(token == null ? "" : token);
            }
            text.append('|');
        }
        return text.toString();
    }

    /**
     * The values used here are 0, 1, 99 and 100, which the log shows as not listed, unfinished
     * (未完成), not handed in (未提交) and completed (已完成).
     */
    private static void status(int quest, int status) {
        QuestTable.rewards[quest].status = (short) status;
    }

    private static TextBox row(int i) throws Exception {
        // Takes column 0 of row i in menus[1] of the screen ScreenManager holds; if that screen is
        // not a BaseScreen, the cast throws.
        return (TextBox) ((BaseScreen) Phone.get(ScreenManager.class, "currentScreen")).menus[1].cells[i][0];
    }

    @Test
    public void questLogListsAcceptedMainAndSideQuestsWithStatusAndDescription() throws Exception {
        // Quest 1 is completed, quest 2 accepted and quest 3 waiting for hand-in: the first tab
        // lists quest 2 above quest 1, and the second tab lists quest 3 alone.
        status(1, 100);
        status(2, 1);
        status(3, 99);
        Phone.pressUntil(RIGHT_SOFT, 12);
        assertEquals("矿洞探险(未完成)", row(0).text);
        assertEquals(11145232, row(0).getColor());
        assertEquals("村长的请求(已完成)", row(1).text);
        // A null text marks an unused row, so the first tab holds exactly two quests.
        assertEquals(null, row(2).text);
        // RIGHT switches to the side-quest tab.
        Phone.press(Phone.RIGHT);
        assertEquals("清理狼群(未提交)", row(0).text);
        assertEquals(null, row(1).text);
        // Back on the first tab; after two DOWN presses the panel describes quest 1, whose reward
        // is 100 exp and 200 gold.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // The description panel is a private OptionBox of ListScreen.
        Field panel = ListScreen.class.getDeclaredField("listPanel");
        panel.setAccessible(true);
        String description = shown((OptionBox) panel.get(Phone.get(ScreenManager.class, "currentScreen")));
        assertTrue(description, description.contains("|村长请你去幽暗森林收集3颗狼牙。|-|任务完成奖励:|经验:+100  金币:+200|"));
        // Two RIGHT_SOFT presses leave the log, and the wait for screen 4 leaves the game in play.
        Phone.press(RIGHT_SOFT);
        Phone.press(RIGHT_SOFT);
        Phone.waitForScreen(4);
    }

    @Test
    public void questItemsCountOnTheTrackerAndCompletionPaysTheReward() throws Exception {
        // Clears all three quests and both item tables, so the tracker count and the reward item
        // found below come only from this case.
        for (int i = 1; i <= 3; i++) {
            status(i, 0);
        }
        EquipPool.entries.clear();
        ItemEffectCache.entries.clear();
        // accepted and completed as the stage script's "quest" command does; items come as a pickup brings them
        status(1, 1);
        // After a direct status write the tracker is refreshed by hand; quest 1 accepted with no
        // fangs held reads 0/3.
        GameCanvas.refreshTipText();
        OptionBox tracker = (OptionBox) Phone.get(GameCanvas.class, "infoBox");
        assertEquals("任务追踪:|狼牙:0/3|", shown(tracker));
        // Applying a drop of count 2 updates the tracker with no further refresh call, giving 2/3.
        Actor.applyItem(Equipment.createByDropType((byte) 1, (short) 3), 2);
        assertEquals("任务追踪:|狼牙:2/3|", shown(tracker));

        // The reward is checked as +200 in stats[14] and +100 in stats[7], matching the 金币 and 经验
        // figures in the log's description.
        int gold = GameCanvas.hero.stats[14];
        int exp = GameCanvas.hero.stats[7];
        status(1, 100);
        // grant is called once the status reads 100, and it pays the gold, the experience and the
        // items.
        QuestTable.grant(1);
        assertEquals(gold + 200, GameCanvas.hero.stats[14]);
        assertEquals(exp + 100, GameCanvas.hero.stats[7]);
        // After the clear, the only cached item is the reward potion; its level holds its count of
        // 3, matching 小红药x3 in the banner.
        Equipment potion = (Equipment) ItemEffectCache.entries.elements().nextElement();
        assertEquals(3, potion.getLevel());
        String banner = QuestTable.describe(1);
        assertTrue(banner, banner.startsWith("村长的请求获得任务奖励:|-|获得经验:+100|获得金币:+200|"));
        assertTrue(banner, banner.contains("小红药x3|") && banner.endsWith("普通剑x1"));
        // With quest 1 completed, the tracker has no line left, not even its heading.
        GameCanvas.refreshTipText();
        assertEquals("", shown(tracker).replace("|", ""));
    }

    @Test
    public void worldMapNodeOpensWithItsQuestAndFiveLeadsThroughTheDifficultyPageIntoTheStage() throws Exception {
        status(1, 100); // the forest's node opens with quest 1
        status(2, 0);
        // Starts on the world map, stage 2; x = 64 and y = 160 are where the avatar is placed.
        Phone.travel(2, 64, 160, 2); // the stage script's "stage" command
        Phone.frames(5);
        MapScene.getInstance().setPos(256, 96); // the avatar on the node that quest 2 opens
        Phone.frames(5);
        Phone.press(FIRE);
        Phone.frames(5);
        // With quest 2 at 0 its node stays shut: FIRE starts no mission and play continues on
        // screen 4.
        assertFalse(MissionTrigger.active);
        assertEquals(4, GameCanvas.screenId);
        // Accepting quest 2 gives its node a tooltip.
        status(2, 1);
        tooltip("废弃矿洞");
        MapScene.getInstance().setPos(128, 96); // onto the forest's node
        tooltip("幽暗森林");
        MapScene.getInstance().setPos(200, 150); // off the nodes
        Phone.frames(5);
        // Off every node, the tooltip box hides.
        assertFalse(GameCanvas.dialogBox.visible);
        MapScene.getInstance().setPos(256, 96);
        tooltip("废弃矿洞");
        Phone.press(FIRE);
        // FIRE on an open node leads to screen 32, the DifficultyPage; two more FIRE presses lead
        // into stage 1, polled for up to 200 × 50 ms.
        Phone.waitForScreen(32);
        assertTrue(Phone.get(ScreenManager.class, "currentScreen") instanceof DifficultyPage);
        Phone.press(FIRE);
        Phone.press(FIRE);
        for (int i = 0; i < 200 && (GameCanvas.stageIndex != 1 || GameCanvas.screenId != 4); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, GameCanvas.stageIndex);
        assertEquals(4, GameCanvas.screenId);
        assertFalse(GameCanvas.dialogBox.visible);
    }

    @Test
    public void aNodeWhoseFirstEntryIsClosedShowsAndPicksTheOpenOne() throws Exception {
        status(1, 0); // the forest's node: its first entry comes with quest 1, its second with quest 3
        status(2, 0);
        status(3, 1);
        Phone.travel(2, 64, 160, 2);
        Phone.frames(5);
        MapScene.getInstance().setPos(128, 96);
        tooltip("幽暗森林");
        Phone.press(FIRE);
        Phone.waitForScreen(32);
        Object page = Phone.get(ScreenManager.class, "currentScreen");
        // The page's easy label carries the string of the trigger's active row at column 12, which
        // is the open second entry of the forest node.
        assertEquals(GameData.stringsB[MissionTrigger.table[MissionTrigger.activeIndex][12]], ((TextBox) ScriptTest.field(page, "easyLabel")).text);
        Phone.press(FIRE);
        // lastSlot 1 shows that the second entry, quest 3's, was the one taken.
        assertEquals(1, GameCanvas.lastSlot);
        Phone.press(RIGHT_SOFT);
        Phone.press(RIGHT_SOFT);
        Phone.waitForScreen(4);
        Phone.travel(1, 40, 150, 2); // off the world map, as the other cases leave it
    }

    /** Waits for the tooltip of the world-map node the hero stands on. */
    private static void tooltip(String node) throws Exception {
        // Polls for up to 30 frames for the node's name, then asserts that the box is visible and
        // names the node, with its text as the failure message.
        for (int i = 0; i < 30 && !shown(GameCanvas.dialogBox).contains(node); i++) {
            Phone.frames(1);
        }
        assertTrue(shown(GameCanvas.dialogBox), GameCanvas.dialogBox.visible && shown(GameCanvas.dialogBox).contains(node));
    }
}
