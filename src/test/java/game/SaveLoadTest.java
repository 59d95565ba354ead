/*
 * Checks saving and loading across two slots through the save point, SaveManager calls, the main
 * menu's continue entry and the save page. The game starts once, in play in slot one. The first
 * case makes a distinct hero, autosaves it by travelling onto the world map, writes a different
 * hero into the second slot with saveSlot(1), and expects continue to bring back the first hero's
 * level, gold, potions, equipped sword and skill button. The other cases write slot 0 and read it
 * back, either through readRecord or through the save page's labels.
 */
package game;

import static game.Phone.FIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.BuffPool;
import unnamed.ConstData;
import unnamed.Equipment;
import unnamed.ItemEffectCache;
import unnamed.MainMenuScreen;
import unnamed.PlayerHero;
import unnamed.QuestTable;
import unnamed.SaveManager;
import unnamed.ScreenManager;
import unnamed.SkillCache;
import unnamed.TextBox;

public class SaveLoadTest {

    @BeforeClass
    public static void newGameInSlotOne() throws Exception {
        Phone.newGameInPlay();
    }

    private static String label(String name) throws Exception {
        // Reads a label of the save menu by field name; slot one's labels end in 1 and slot two's
        // in 2.
        return ((TextBox) Phone.get(unnamed.SaveMenu.class, name)).text;
    }

    @Test
    public void continueRestoresTheHeroSavedOnTheWorldMapAndSlotTwoStaysApart() throws Exception {
        PlayerHero hero = GameCanvas.hero;
        // Level 4, 4321 in stats[14], five potions, an equipped sword and a skill on button 1 make
        // up the state that continue must restore.
        hero.setLevel(4, true);
        hero.stats[14] = 4321;
        ItemEffectCache.entries.clear();
        Actor.applyItem(Equipment.createByDropType((byte) 1, (short) 0), 5);
        Equipment sword = Equipment.createByDropType((byte) 0, (short) 0);
        Actor.applyItem(sword);
        BuffPool.equip(hero, sword);
        // The first skill found in SkillCache goes on button 1, and its uid is compared after the
        // load.
        Equipment skill = (Equipment) SkillCache.entries.elements().nextElement();
        GameCanvas.buttons[1].setItem(skill);
        // the world map's save point autosaves into the slot chosen for the new game
        Phone.travel(2, 64, 160, 2);
        Phone.frames(5);

        // slot 2 gets another hero, as the save point does when slot 2 was chosen
        hero.setLevel(2, true);
        hero.stats[14] = 7;
        ItemEffectCache.entries.clear();
        BuffPool.unequip(hero, sword);
        GameCanvas.buttons[1].setItem((Equipment) null);
        // saveSlot takes a zero-based index, so 1 writes the second slot and leaves the autosave
        // in slot one.
        SaveManager.saveSlot(1);

        Phone.quitToMainMenu();
        // Steps the main menu until its private selection reads 1, the continue entry.
        while (!Integer.valueOf(1).equals(Phone.get(MainMenuScreen.class, "selected"))) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(FIRE);
        // Screen 15 lists both slots, and the labels show that each kept its own hero.
        Phone.waitForScreen(15);
        assertEquals("人物等级:4级", label("levelLabel1"));
        assertEquals("金币:4321", label("goldLabel1"));
        assertEquals("人物等级:2级", label("levelLabel2"));
        assertEquals("金币:7", label("goldLabel2"));
        // Two FIRE presses load slot one; the loop then waits up to 10 s for play with the saved
        // gold.
        Phone.press(FIRE);
        Phone.press(FIRE);
        for (int i = 0; i < 200 && (GameCanvas.screenId != 4 || GameCanvas.hero.stats[14] != 4321); i++) {
            Thread.sleep(50);
        }
        // Reread, because the check must be made on the hero the load put in GameCanvas.
        hero = GameCanvas.hero;
        assertEquals(2, GameCanvas.stageIndex);
        // stats[19] carries the level given to setLevel, 4.
        assertEquals(4, hero.stats[19]);
        assertEquals(4321, hero.stats[14]);
        assertEquals(5, ((Equipment) ItemEffectCache.entries.elements().nextElement()).getLevel());
        // The sword's uid sits in stats at 20 plus its effect type, so the equip survives the
        // load, along with its BuffPool entry.
        assertEquals(sword.getUid(), hero.stats[20 + sword.getEffectType()]);
        assertEquals(1, ((Equipment) BuffPool.entries.get(String.valueOf(sword.getUid()))).intStats[7]);
        assertEquals(skill.getUid(), GameCanvas.buttons[1].getItem().getUid());
    }

    @Test
    public void slotRecordReadsBackInStep() throws Exception {
        // Each value is set, saved and then cleared, so what comes back can only come from the
        // record: var values and stats land in savedVarValues and savedState, while quest status
        // and both canvas indices are written back into the live fields.
        ConstData.varValues[7] = 1234;
        QuestTable.rewards[3].status = 99;
        GameCanvas.hoverIndex = 111;
        GameCanvas.pressIndex = 222;
        GameCanvas.hero.stats[14] = 2468;
        SaveManager.saveSlot(0);
        ConstData.varValues[7] = 0;
        QuestTable.rewards[3].status = 0;
        GameCanvas.hoverIndex = -1;
        GameCanvas.pressIndex = -1;
        // anHei_GAME_1 is the record that saveSlot(0) writes.
        SaveManager.readRecord("anHei_GAME_1");
        assertEquals(1234, SaveManager.savedVarValues[7]);
        assertEquals(99, QuestTable.rewards[3].status);
        assertEquals(GameCanvas.hero.stats.length, SaveManager.savedState.stats.length);
        assertEquals(2468, SaveManager.savedState.stats[14]);
        assertEquals(111, GameCanvas.hoverIndex);
        assertEquals(222, GameCanvas.pressIndex);
    }

    @Test
    public void overwritingASaveClosesTheQuestionAndShowsTheNewSave() throws Exception {
        // The saved gold is 111 and the live gold is 222, so the page shows 111 until the
        // overwrite.
        GameCanvas.hero.stats[14] = 111;
        SaveManager.saveSlot(0);
        GameCanvas.hero.stats[14] = 222;
        // setScreen runs on the display's event thread.
        Display.getDisplay(CMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                GameCanvas.setScreen(14); // the save page
            }
        });
        Phone.waitForScreen(14);
        assertEquals("金币:111", label("goldLabel1"));
        Phone.press(FIRE); // 是否覆盖存档?
        // The second FIRE confirms; the label then reads the new 222, and the question box is
        // hidden.
        Phone.press(FIRE);
        assertEquals("金币:222", label("goldLabel1"));
        assertFalse(((TextBox) ScriptTest.field(Phone.get(ScreenManager.class, "currentScreen"), "messageBox")).isVisible());
        // RIGHT_SOFT leaves the save page back to play.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(4);
    }
}
