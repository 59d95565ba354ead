/*
 * Builds and runs a grid screen of twelve upgradeable Equipment slots. init lays out a side column
 * and a slot grid, fills each slot from SkillCache.entries, and writes a level counter under each
 * slot. update first gives input to the pop-up action panel, then to the fade message, then to
 * grid navigation, and last opens a per-slot action menu that upgrades the item or binds it to one
 * of GameCanvas.buttons. The slot and label arrays are static and shared by every instance, so
 * init must run before update or refreshSkillCounts reads them, and dispose clears them again.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import game.AchievementManager;
import game.GameCanvas;
import game.GameData;
import game.GameUtils;

public final class SkillTreeScreen extends BaseScreen
{

    /**
     * Shows GameCanvas.hero.stats[34] as text; it is set once in init and rewritten after each
     * refresh.
     */
    private static TextCell skillPointLabel;
    /**
     * Indexed by slot number, not by grid position; init assigns each of the twelve indices
     * exactly once, and slotLabels[i] is the counter for skillSlots[i].
     */
    private static ItemSlot skillSlots[] = new ItemSlot[12];
    private static TextCell slotLabels[] = new TextCell[12];
    /**
     * Nulled by dispose; nothing in this class fills it.
     */
    private static ItemSlot shortcutSlots[] = new ItemSlot[4];

    /**
     * All layout and data loading happens in init, so a new instance is ready to paint and update
     * as soon as it is constructed.
     */
    public SkillTreeScreen()
    {
        init();
    }

    public final void init()
    {
        // The base init runs first, so menus, the panels and the cursor state it provides are in
        // place before this method replaces menus with its own two grids.
        super.init();
        // menus[0] holds the side column and counters, and menus[1] is the navigable slot grid;
        // currentMenu selects between them.
        menus = new CellGrid[2];
        menus[0] = new CellGrid(0, 1, 1, 15);
        menus[1] = new CellGrid(1, 5, 4, 0);
        menus[0].addCell(new ActionItem(2, 15, 2, 6));
        menus[0].addSideCell(new Button(2, 1));
        skillPointLabel = (TextCell)menus[0].addSideCell(new TextCell(2, 2, Integer.toString(GameCanvas.hero.stats[34]), 2));
        // The counter labels are side cells of menus[0], not of the slot grid, so navigation never
        // lands on them; init moves them under their slots afterwards.
        slotLabels[0] = (TextCell)menus[0].addSideCell(new TextCell(2, 16));
        slotLabels[1] = (TextCell)menus[0].addSideCell(new TextCell(2, 17));
        slotLabels[2] = (TextCell)menus[0].addSideCell(new TextCell(2, 18));
        slotLabels[3] = (TextCell)menus[0].addSideCell(new TextCell(2, 19));
        slotLabels[4] = (TextCell)menus[0].addSideCell(new TextCell(2, 20));
        slotLabels[5] = (TextCell)menus[0].addSideCell(new TextCell(2, 21));
        slotLabels[6] = (TextCell)menus[0].addSideCell(new TextCell(2, 26));
        slotLabels[7] = (TextCell)menus[0].addSideCell(new TextCell(2, 27));
        slotLabels[8] = (TextCell)menus[0].addSideCell(new TextCell(2, 27));
        slotLabels[9] = (TextCell)menus[0].addSideCell(new TextCell(2, 27));
        slotLabels[10] = (TextCell)menus[0].addSideCell(new TextCell(2, 27));
        slotLabels[11] = (TextCell)menus[0].addSideCell(new TextCell(2, 27));
        // Slots are placed column by column with setCell, while the array index is an independent
        // numbering that the labels and refresh follow.
        skillSlots[0] = (ItemSlot)menus[1].setCell(new ItemSlot(2, 7, null), 0, 0);
        ((ItemSlot)menus[1].setCell(new ItemSlot(2, 4, null), 0, 1)).visible = false;
        skillSlots[5] = (ItemSlot)menus[1].setCell(new ItemSlot(2, 14, null), 0, 2);
        skillSlots[8] = (ItemSlot)menus[1].setCell(new ItemSlot(2, 5, null), 0, 3);
        skillSlots[10] = (ItemSlot)menus[1].setCell(new ItemSlot(2, 6, null), 0, 4);
        skillSlots[1] = (ItemSlot)menus[1].setCell(new ItemSlot(2, 3, null), 1, 0);
        skillSlots[2] = (ItemSlot)menus[1].setCell(new ItemSlot(2, 4, null), 1, 1);
        skillSlots[6] = (ItemSlot)menus[1].setCell(new ItemSlot(2, 13, null), 1, 2);
        skillSlots[9] = (ItemSlot)menus[1].setCell(new ItemSlot(2, 10, null), 1, 3);
        skillSlots[3] = (ItemSlot)menus[1].setCell(new ItemSlot(2, 8, null), 2, 0);
        ((ItemSlot)menus[1].setCell(new ItemSlot(2, 4, null), 2, 1)).visible = false;
        ((ItemSlot)menus[1].setCell(new ItemSlot(2, 4, null), 2, 2)).visible = false;
        skillSlots[11] = (ItemSlot)menus[1].setCell(new ItemSlot(2, 9, null), 2, 3);
        skillSlots[4] = (ItemSlot)menus[1].setCell(new ItemSlot(2, 11, null), 3, 0);
        skillSlots[7] = (ItemSlot)menus[1].setCell(new ItemSlot(2, 12, null), 3, 1);
        // Each label is moved to the right half of the strip just below its slot. For a 32×32 slot
        // it gets x = baseX+16, y = baseY+32, width 16 and height 8.
        for(int i = 0; i < skillSlots.length; i++)
        {
            short baseX = skillSlots[i].bounds.getX();
            short baseY = skillSlots[i].bounds.getY();
            short w = skillSlots[i].bounds.getWidth();
            short h = skillSlots[i].bounds.getHeight();
            slotLabels[i].bounds.setAll(baseX + (w >> 1), baseY + h, w >> 1, h >> 2);
        }

        // Cell data is built only after every cell and side cell has been added, so the later grid
        // changes are included.
        menus[0].buildCellData();
        menus[1].buildCellData();
        PlayerHero hero = GameCanvas.hero;
        Hashtable skillCache = SkillCache.entries;
        for(int i = 0; i < skillSlots.length; i++)
        {
            // lookup key built from the slot's type and sub codes
            int key = 0x2000000 | Frames.skillIndexOf(skillSlots[i].frameSet, skillSlots[i].unitId) << 8;
            // A slot with no matching cache entry keeps a null item, and the lines that read
            // getItem check for that before using it.
            if(skillCache.containsKey(String.valueOf(key)))
            {
                Equipment skill = (Equipment)skillCache.get(String.valueOf(key));
                skillSlots[i].setItem(skill);
            }
        }

        // Runs after every slot has its item, because the counters read each slot's Equipment.
        refreshSkillCounts();
        // Places the selection on the cell under the active grid's cursor, so the tooltip and
        // context-menu checks in update have a current item from the first frame.
        BaseScreen.currentItem = menus[currentMenu].cells[menus[currentMenu].rowCursor][menus[currentMenu].colCursor];
    }

    /**
     * Rewrites each counter as level minus one over shortStats[3]. A skill at level 4 with
     * shortStats[3] = 10 shows "3/10". The remaining-points label is refreshed last.
     */
    private static void refreshSkillCounts()
    {
        for(int i = 0; i < skillSlots.length; i++)
            if(skillSlots[i] != null)
            {
                Equipment skill = skillSlots[i].getItem();
                slotLabels[i].setText((new StringBuffer()).append(skill.getLevel() - 1).append("/").append(skill.shortStats[3]).toString());
            }

        skillPointLabel.setText(Integer.toString(GameCanvas.hero.stats[34]));
    }

    public final void paint(Graphics g)
    {
        // The base screen paints first, and the fixed captions, the cursor and then the overlays
        // are drawn over it in that order, so the overlays end up on top.
        super.paint(g);
        // The clip is reset to the full 320×240 area in case the base paint left a narrower clip
        // that would cut off the captions.
        g.setClip(0, 0, 320, 240);
        GameUtils.drawInCellLeft(g, "\u5269\u4F59\u6280\u80FD\u70B9", 2, 30, 0xc8a46d, 0x3e2103);
        GameUtils.drawInCellLeft(g, "Lv1", 2, 29, 0xc8a46d, 0x3e2103);
        GameUtils.drawInCellLeft(g, "Lv10", 2, 31, 0xc8a46d, 0x3e2103);
        GameUtils.drawInCellLeft(g, "Lv20", 2, 32, 0xc8a46d, 0x3e2103);
        GameUtils.drawInCellLeft(g, "Lv30", 2, 33, 0xc8a46d, 0x3e2103);
        GameUtils.drawInCellLeft(g, "Lv40", 2, 34, 0xc8a46d, 0x3e2103);
        ScreenManager.cursor.paint(g);
        BaseScreen.paintOverlays(g);
    }

    public final void update()
    {
        // Set when the action panel consumes input; the method then returns early, so no
        // navigation or menu opening happens in that frame.
        boolean actionTaken = false;
        if(auxPanel.handleInput())
            actionTaken = true;
        else
        if(auxPanel.visible && KeyState.isPressed(20480))
        {
            Equipment skillItem = ((ItemSlot)BaseScreen.currentItem).getItem();
            // Only menu 1, the slot grid, has actions; a confirm press while menu 0 is active does
            // nothing here.
            switch(currentMenu)
            {
            default:
                break;

            case 1:
                String action;
                if((action = auxPanel.getSelectedText()).substring(0, 2).equals("\u5347\u7EA7"))
                {
                    // The return code selects the fade message. Only code 3 changes displayed
                    // state: it refreshes the counters and checks whether every cached entry is at
                    // its cap.
                    switch(Equipment.upgradeSkill(GameCanvas.hero, skillItem))
                    {
                    case 0:
                        BaseScreen.fadePanel.showCentered("\u4F4E\u7EA7bug,\u68C0\u67E5");
                        break;

                    case 1:
                        BaseScreen.fadePanel.showCentered("\u6280\u80FD\u70B9\u4E0D\u8DB3!");
                        break;

                    case 2:
                        BaseScreen.fadePanel.showCentered("\u6280\u80FD\u5DF2\u8FBE\u6700\u5927\u7B49\u7EA7!");
                        break;

                    case 3:
                        BaseScreen.fadePanel.showCentered("\u6280\u80FD\u5347\u7EA7\u6210\u529F!");
                        refreshSkillCounts();
                        Enumeration skills;
                        boolean allMaxed = true;
                        // The scan stops at the first entry whose level minus one is still below
                        // shortStats[3], the same comparison the counters display, so the
                        // achievement is marked only when all entries are full.
                        for(skills = SkillCache.entries.keys(); skills.hasMoreElements();)
                        {
                            Equipment e;
                            if((e = (Equipment)SkillCache.entries.get((String)skills.nextElement())).getLevel() - 1 < e.shortStats[3])
                            {
                                allMaxed = false;
                                break;
                            }
                        }

                        if(allMaxed && GameCanvas.achievementLog != null)
                        {
                            AchievementManager am = GameCanvas.achievementLog;
                            AchievementManager.markUnlocked((short)AchievementManager.typeH);
                        }
                        break;

                    case 4:
                        BaseScreen.fadePanel.showCentered("\u82F1\u96C4\u7B49\u7EA7\u4E0D\u8DB3");
                        break;

                    case 5:
                        BaseScreen.fadePanel.showCentered("\u6240\u9700\u524D\u7F6E\u6280\u80FD\u7B49\u7EA7\u4E0D\u8DB3");
                        break;
                    }
                    // The panel is hidden whatever the upgrade result, so a failed upgrade also
                    // closes the menu.
                    auxPanel.hide();
                    actionTaken = true;
                } else
                if(action.equals("1\u952E"))
                {
                    if(GameCanvas.buttons[0].getItem() != null)
                    {
                        GameCanvas.buttons[0].setItem(((ItemSlot)BaseScreen.currentItem).getItem());
                        BaseScreen.fadePanel.showCentered("\u8986\u76D6\u5FEB\u6377\u952E\u6210\u529F!");
                    } else
                    {
                        GameCanvas.buttons[0].setItem(((ItemSlot)BaseScreen.currentItem).getItem());
                        BaseScreen.fadePanel.showCentered("\u8BBE\u7F6E\u5FEB\u6377\u952E\u6210\u529F!");
                    }
                    auxPanel.hide();
                    actionTaken = true;
                } else
                if(action.equals("3\u952E"))
                {
                    if(GameCanvas.buttons[1].getItem() != null)
                    {
                        GameCanvas.buttons[1].setItem(((ItemSlot)BaseScreen.currentItem).getItem());
                        BaseScreen.fadePanel.showCentered("\u8986\u76D6\u5FEB\u6377\u952E\u6210\u529F!");
                    } else
                    {
                        GameCanvas.buttons[1].setItem(((ItemSlot)BaseScreen.currentItem).getItem());
                        BaseScreen.fadePanel.showCentered("\u8BBE\u7F6E\u5FEB\u6377\u952E\u6210\u529F!");
                    }
                    auxPanel.hide();
                    actionTaken = true;
                } else
                if(action.equals("7\u952E"))
                {
                    if(GameCanvas.buttons[2].getItem() != null)
                    {
                        GameCanvas.buttons[2].setItem(((ItemSlot)BaseScreen.currentItem).getItem());
                        BaseScreen.fadePanel.showCentered("\u8986\u76D6\u5FEB\u6377\u952E\u6210\u529F!");
                    } else
                    {
                        GameCanvas.buttons[2].setItem(((ItemSlot)BaseScreen.currentItem).getItem());
                        BaseScreen.fadePanel.showCentered("\u8BBE\u7F6E\u5FEB\u6377\u952E\u6210\u529F!");
                    }
                    auxPanel.hide();
                    actionTaken = true;
                } else
                if(action.equals("9\u952E"))
                {
                    if(GameCanvas.buttons[3].getItem() != null)
                    {
                        GameCanvas.buttons[3].setItem(((ItemSlot)BaseScreen.currentItem).getItem());
                        BaseScreen.fadePanel.showCentered("\u8986\u76D6\u5FEB\u6377\u952E\u6210\u529F!");
                    } else
                    {
                        GameCanvas.buttons[3].setItem(((ItemSlot)BaseScreen.currentItem).getItem());
                        BaseScreen.fadePanel.showCentered("\u8BBE\u7F6E\u5FEB\u6377\u952E\u6210\u529F!");
                    }
                    auxPanel.hide();
                    actionTaken = true;
                }
                break;
            }
        }
        if(actionTaken)
            return;
        navigation:
        if(fadePanel.visible)
        {
            // The message closes on the key mask 20480 or after fadeFrames frames, and its block
            // is removed from BlockGrid by windowId at the same time.
            fadeCounter++;
            if(KeyState.isPressed(20480) || fadeCounter >= fadeFrames)
            {
                fadePanel.visible = false;
                fadeCounter = 0;
                BlockGrid.removeBlock(fadePanel.windowId);
            }
        } else
        {
            if(!auxPanel.visible && !helpPanel.visible)
                frameCounter++;
            if(menus[currentMenu].cells != null)
            {
                if(KeyState.isPressed(1))
                {
                    hideMainOverlay();
                    // moveUp returns false at the grid's top edge. From menu 0 nothing more
                    // happens; from menu 1 the cursor moves back to the previous grid at cell
                    // (0,0).
                    if(!menus[currentMenu].moveUp())
                    {
                        if(currentMenu == 0)
                            break navigation;
                        currentMenu--;
                        menus[currentMenu].rowCursor = 0;
                        menus[currentMenu].colCursor = 0;
                        while(!(menus[currentMenu].cells[menus[currentMenu].rowCursor][menus[currentMenu].colCursor]).isVisible()) 
                            currentMenu--;
                        if(currentMenu < 0)
                            currentMenu = 0;
                    }
                    syncCurrent();
                }
                if(KeyState.isPressed(2))
                {
                    hideMainOverlay();
                    // Leaving the bottom edge moves to the next grid only if it is marked
                    // scrollable; otherwise the cursor stays where it is.
                    if(!menus[currentMenu].moveDown())
                    {
                        if(currentMenu + 1 < menus.length && menus[currentMenu + 1].scrollable)
                        {
                            currentMenu++;
                            menus[currentMenu].colCursor = 0;
                            menus[currentMenu].rowCursor = 0;
                            while(!(menus[currentMenu].cells[menus[currentMenu].rowCursor][menus[currentMenu].colCursor]).isVisible()) 
                                currentMenu++;
                            if(currentMenu >= menus.length)
                                currentMenu = menus.length - 1;
                            syncCurrent();
                        }
                    } else
                    {
                        syncCurrent();
                    }
                } else
                {
                    if(KeyState.isPressed(4))
                    {
                        hideMainOverlay();
                        menus[currentMenu].moveLeft();
                        syncCurrent();
                    }
                    if(KeyState.isPressed(8))
                    {
                        hideMainOverlay();
                        menus[currentMenu].moveRight();
                        syncCurrent();
                    }
                    // In menu 0, back sets AnimationData.resources and switches to screen 101; in
                    // menu 1 it returns to menu 0 with the selection on its cell [0][0].
                    if(KeyState.isPressed(8192))
                        if(currentMenu == 0)
                        {
                            AnimationData.resources = GameData.itemTypes;
                            hideMainOverlay();
                            GameCanvas.setScreen(101);
                        } else
                        {
                            hideMainOverlay();
                            currentMenu--;
                            BaseScreen.currentItem = menus[currentMenu].cells[0][0];
                        }
                }
            }
        }
        // In menu 0, left and right also switch the scene tab, to 1 and 4 respectively, after the
        // side column has already handled the move.
        if(KeyState.isPressed(4) && currentMenu == 0)
        {
            SceneScreen.scene.switchTo(1);
            return;
        }
        if(KeyState.isPressed(8) && currentMenu == 0)
        {
            SceneScreen.scene.switchTo(4);
            return;
        }
        // The tooltip opens once, on exactly the tenth idle frame, and only for a filled slot in
        // menu 1 while no tooltip is showing.
        if(frameCounter == 10L && !mainPanel.visible && BaseScreen.currentItem.getType() == 4 && ((ItemSlot)BaseScreen.currentItem).getItem() != null && currentMenu == 1)
        {
            short coords[] = BaseScreen.currentItem.bounds.getAnchorPoint(3);
            mainPanel.showAtStyled(((ItemSlot)BaseScreen.currentItem).getItem().getTooltip(), coords[0], coords[1], ((ItemSlot)BaseScreen.currentItem).getItem());
        }
        if((KeyState.isPressed(4) || KeyState.isPressed(8) || KeyState.isPressed(1) || KeyState.isPressed(2)) && BaseScreen.currentItem.getType() == 4 && ((ItemSlot)BaseScreen.currentItem).getItem() != null)
        {
            int selectedMenu = currentMenu;
        }
        // A confirm press on a filled slot in menu 1 opens the action menu at the slot's anchor
        // point 3 and returns, so the rest of update does not run.
        if(KeyState.isPressed(20480) && BaseScreen.currentItem.getType() == 4 && ((ItemSlot)BaseScreen.currentItem).getItem() != null && currentMenu == 1)
        {
            hideMainOverlay();
            short coords[] = BaseScreen.currentItem.bounds.getAnchorPoint(3);
            Equipment selected;
            switch((selected = ((ItemSlot)BaseScreen.currentItem).getItem()).getSkillType())
            {
            case 0:
            case 1:
                // Skill types 0 and 1 that have at least one upgrade get the shortcut entries.
                // Type 0 or 1 with no upgrades, and type 2, get only the upgrade and cancel
                // entries.
                if(selected.getUpgradeCount() > 0)
                {
                    String menuText = "#\u8BBE\u7F6E\u5FEB\u6377\u952E";
                    // One entry is appended per button. If a button is already filled, its icon id
                    // and display name are appended right after that entry.
                    for(int i = 0; i < GameCanvas.buttons.length; i++)
                    {
                        switch(i)
                        {
                        case 0:
                            menuText = (new StringBuffer()).append(menuText).append("|@1\u952E").toString();
                            break;

                        case 1:
                            menuText = (new StringBuffer()).append(menuText).append("|@3\u952E").toString();
                            break;

                        case 2:
                            menuText = (new StringBuffer()).append(menuText).append("|@7\u952E").toString();
                            break;

                        case 3:
                            menuText = (new StringBuffer()).append(menuText).append("|@9\u952E").toString();
                            break;
                        }
                        if(GameCanvas.buttons[i].getItem() != null)
                        {
                            Equipment skill = GameCanvas.buttons[i].getItem();
                            menuText = (new StringBuffer()).append(menuText).append("#2,23,").append(skill.getIconId()).append("#").append(skill.getDisplayName()).toString();
                        }
                    }

                    menuText = (new StringBuffer()).append(menuText).append("|-|@\u53D6\u6D88").toString();
                    // The upgrade entry leads the menu string and the shortcut section follows it.
                    // The entry labels match the strings compared in the action-panel branch
                    // above.
                    auxPanel.showAt((new StringBuffer()).append("@\u5347\u7EA7|-|#Equip_Common").append(menuText).toString(), coords[0], coords[1]);
                    return;
                }
                auxPanel.showAt("@\u5347\u7EA7|@\u53D6\u6D88", coords[0], coords[1]);
                return;

            case 2:
                auxPanel.showAt("@\u5347\u7EA7|@\u53D6\u6D88", coords[0], coords[1]);
                break;
            }
            return;
        }
        if(!KeyState.isPressed(1))
            KeyState.isPressed(8192);
    }

    public final void dispose()
    {
        // The static references are cleared after the base dispose, so the next init starts from
        // empty arrays and a new point label.
        super.dispose();
        skillPointLabel = null;
        for(int i = 0; i < skillSlots.length; i++)
            skillSlots[i] = null;

        for(int i = 0; i < slotLabels.length; i++)
            slotLabels[i] = null;

        for(int i = 0; i < shortcutSlots.length; i++)
            shortcutSlots[i] = null;

    }
}
