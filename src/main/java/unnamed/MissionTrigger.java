/*
 * Each trigger's init appends one row of 27 loaded parameters to a static table of at most 11
 * rows, and any rows beyond that are dropped. Row fields used here are: 0 and 1 are string indices
 * for the dialog, 2 is a mission id, and 3 is a base frame. Field 5 is the object id of the linked
 * actor, 8, 14 and 20 are three mission ids, and 11 allows activation. checkMissions is called
 * each frame with the player's pixel position. It highlights triggers whose missions have started
 * and marks one as active. While a trigger is active it shows a dialog after a delay and releases
 * the trigger when the player leaves. active, activeIndex and timer are shared with the player
 * actor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MissionTrigger extends Actor {
    private PositionedSprite hint;
    private static int entryCount = 0;
    /**
     * Indexed as table[row][field]; the rows are filled in the order triggers run init.
     */
    public static int[][] table = new int[11][27];
    public static boolean active = false;
    public static int activeIndex = -1;
    static int timer = 0;

    public final void init() {
        super.init();
        MissionTrigger trigger = this;
        // entryCount only grows and is never reset here, so at most 11 rows are ever recorded.
        if (entryCount != 11) {
            table[entryCount][0] = trigger.loadParam(16400);
            table[entryCount][1] = trigger.loadParam(16401);
            table[entryCount][2] = trigger.loadParam(16403);
            table[entryCount][3] = trigger.loadParam(16402);
            table[entryCount][4] = trigger.loadParam(16404);
            table[entryCount][5] = trigger.objectId;
            table[entryCount][6] = trigger.loadParam(16405);
            table[entryCount][7] = trigger.loadParam(16406);
            table[entryCount][8] = trigger.loadParam(16407);
            table[entryCount][9] = trigger.loadParam(16408);
            table[entryCount][10] = trigger.loadParam(16409);
            table[entryCount][11] = trigger.loadParam(16399);
            table[entryCount][12] = trigger.loadParam(16410);
            table[entryCount][13] = trigger.loadParam(16411);
            table[entryCount][14] = trigger.loadParam(16412);
            table[entryCount][15] = trigger.loadParam(16413);
            table[entryCount][16] = trigger.loadParam(16414);
            table[entryCount][17] = trigger.loadParam(16399);
            table[entryCount][18] = trigger.loadParam(16415);
            table[entryCount][19] = trigger.loadParam(16416);
            table[entryCount][20] = trigger.loadParam(16417);
            table[entryCount][21] = trigger.loadParam(16418);
            table[entryCount][22] = trigger.loadParam(16419);
            table[entryCount][23] = trigger.loadParam(16399);
            table[entryCount][24] = trigger.loadParam(16420);
            table[entryCount][25] = trigger.loadParam(16421);
            table[entryCount][26] = trigger.loadParam(16422);
            ++entryCount;
        }

        timer = 0;
    }

    public final boolean tick() {
        super.tick();
        // This one-shot sync runs only while the flag is set, and the flag is cleared first.
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            for (int i = 0; i < entryCount; i++) {
                int missionId = table[i][2];
                // A missing quest table or entry resets game.Counter and abandons the rest of the
                // loop.
                if (QuestTable.rewards == null) {
                    game.Counter.reset();
                    return true;
                }

                if (QuestTable.rewards[missionId] == null) {
                    (new StringBuffer()).append("Mission.missions未获取到").append(missionId).append("编号的任务信息").toString();
                    game.Counter.reset();
                    return true;
                }

                // A started mission (status above 0) puts the linked actor on its base frame and
                // sets the flag bits; otherwise the bits are cleared.
                if (QuestTable.rewards[missionId].status > 0) {
                    Actor actor;
                    (actor = ConstData.getActor(table[i][5])).setFrame(table[i][3]);
                    actor.setFlag(-2147483640);
                } else {
                    Actor actor = ConstData.getActor(table[i][5]);
                    Object empty = null;
                    actor.clearFlag(-2147483640);
                }
            }
            return true;
        }

        return true;
    }

    public static void checkMissions(int x, int y) {
        if (active) {
            ++timer;
            // While active, the linked actor's bounds are reloaded into the shared Actor.hitBoxA
            // on each call.
            game.GameCanvas.selectedSlot = table[activeIndex][5];
            Actor actor = ConstData.getActor(table[activeIndex][5]);
            Actor.readBounds(table[activeIndex][5], Actor.hitBoxA);
            // The dialog needs the box hidden, tips enabled and more than 10 calls since the last
            // reset. Because the player's movement zeroes timer, it appears after 11 still frames.
            if (!game.GameCanvas.dialogBox.visible && timer > 10 && game.GameCanvas.isTipsEnabled) {
                game.GameCanvas.dialogBox.clearOptions();
                // The text is two strings from stringsB joined by a separator. It is placed at the
                // actor's screen position: its pixel position minus the camera scroll.
                String text = (new StringBuffer()).append("#Equip_Green#").append(game.GameData.stringsB[table[activeIndex][0]]).append("|-|")
                        .append(game.GameData.stringsB[table[activeIndex][1]]).toString();
                game.GameCanvas.dialogBox.showAt(text, (actor.posX >> 8) - Camera.scrollX, (actor.posY >> 8) - Camera.scrollY);
            }

            // Leaving the hit box releases the active trigger and clears the HUD selection.
            if (!game.GameUtils.rectContainsPoint(Actor.hitBoxA, x, y)) {
                active = false;
                activeIndex = -1;
                game.GameCanvas.selectedSlot = -1;
                game.GameCanvas.refreshHud();
            }
        }

        for (int i = 0; i < entryCount; i++) {
            int missionId = table[i][2];
            int missionA = table[i][8];
            int missionB = table[i][14];
            int missionC = table[i][20];
            if (QuestTable.rewards == null) {
                game.Counter.reset();
                return;
            }

            if (QuestTable.rewards[missionId] == null) {
                (new StringBuffer()).append("Mission.missions未获取到").append(missionId).append("编号的任务信息").toString();
                game.Counter.reset();
                return;
            }

            // A row is processed only if at least one of its three linked missions (a negative id
            // means none) has status above 0.
            if (missionA >= 0 && QuestTable.rewards[missionA].status > 0 || missionB >= 0 && QuestTable.rewards[missionB].status > 0 || missionC >= 0 && QuestTable.rewards[missionC].status > 0) {
                Actor actor = ConstData.getActor(table[i][5]);
                Actor.readBounds(table[i][5], Actor.hitBoxA);
                MissionTrigger trigger;
                // The hint is created once, for a linked mission that has started, is not at
                // status 100 and has type 0. The linked actor is cast to MissionTrigger here.
                if ((missionA >= 0 && QuestTable.rewards[missionA].status != 100 && QuestTable.rewards[missionA].status > 0 && QuestTable.rewards[missionA].type == 0
                        || missionB >= 0 && QuestTable.rewards[missionB].status != 100 && QuestTable.rewards[missionB].status > 0 && QuestTable.rewards[missionB].type == 0
                        || missionC >= 0 && QuestTable.rewards[missionC].status != 100 && QuestTable.rewards[missionC].status > 0 && QuestTable.rewards[missionC].type == 0)
                        && (trigger = (MissionTrigger) actor).hint == null) {
                    trigger.hint = new PositionedSprite(game.GameData.objectTypes[59]);
                    trigger.hint.setAction(0);
                    trigger.hint.clearFlag(15);
                }

                // Frame base+1 marks the player as inside: with base 4 the frame is 5 inside and 4
                // outside. The banner shows only on entry because of the frame check, and the
                // return skips the remaining rows this frame.
                if (game.GameUtils.rectContainsPoint(Actor.hitBoxA, x, y)) {
                    if (actor.frameIndex != table[i][3] + 1) {
                        actor.setFrame(table[i][3] + 1);
                        game.GameCanvas.showTipBanner(table[i][0]);
                        // Only rows whose field 11 is positive become active; others just show the
                        // banner.
                        if (table[i][11] > 0) {
                            active = true;
                            activeIndex = i;
                            return;
                        }
                        return;
                    }
                } else if (actor.frameIndex != table[i][3]) {
                    actor.setFrame(table[i][3]);
                }
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.sprite != null) {
            this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
            this.sprite.paint(g, null);
            // The hint is drawn only on top of an existing sprite, at the same pixel position.
            if (this.hint != null) {
                this.hint.setPosition(this.posX >> 8, this.posY >> 8);
                this.hint.update();
                this.hint.paint(g, null);
            }
        }

    }
}
