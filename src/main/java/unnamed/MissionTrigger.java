package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MissionTrigger extends Actor {
    private PositionedSprite hint;
    private static int entryCount = 0;
    public static int[][] table = new int[11][27];
    public static boolean active = false;
    public static int activeIndex = -1;
    static int timer = 0;

    public final void init() {
        super.init();
        MissionTrigger trigger = this;
        if (entryCount != 11) {
            table[entryCount][0] = trigger.getValue(16400);
            table[entryCount][1] = trigger.getValue(16401);
            table[entryCount][2] = trigger.getValue(16403);
            table[entryCount][3] = trigger.getValue(16402);
            table[entryCount][4] = trigger.getValue(16404);
            table[entryCount][5] = trigger.actorId;
            table[entryCount][6] = trigger.getValue(16405);
            table[entryCount][7] = trigger.getValue(16406);
            table[entryCount][8] = trigger.getValue(16407);
            table[entryCount][9] = trigger.getValue(16408);
            table[entryCount][10] = trigger.getValue(16409);
            table[entryCount][11] = trigger.getValue(16399);
            table[entryCount][12] = trigger.getValue(16410);
            table[entryCount][13] = trigger.getValue(16411);
            table[entryCount][14] = trigger.getValue(16412);
            table[entryCount][15] = trigger.getValue(16413);
            table[entryCount][16] = trigger.getValue(16414);
            table[entryCount][17] = trigger.getValue(16399);
            table[entryCount][18] = trigger.getValue(16415);
            table[entryCount][19] = trigger.getValue(16416);
            table[entryCount][20] = trigger.getValue(16417);
            table[entryCount][21] = trigger.getValue(16418);
            table[entryCount][22] = trigger.getValue(16419);
            table[entryCount][23] = trigger.getValue(16399);
            table[entryCount][24] = trigger.getValue(16420);
            table[entryCount][25] = trigger.getValue(16421);
            table[entryCount][26] = trigger.getValue(16422);
            ++entryCount;
        }

        timer = 0;
    }

    public final boolean tick() {
        super.tick();
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            for (int i = 0; i < table.length; i++) {
                int missionId = table[i][2];
                if (QuestTable.missions == null) {
                    game.Counter.reset();
                    return true;
                }

                if (QuestTable.missions[missionId] == null) {
                    (new StringBuffer()).append("Mission.missions未获取到").append(missionId).append("编号的任务信息").toString();
                    game.Counter.reset();
                    return true;
                }

                if (QuestTable.missions[missionId].state > 0) {
                    Actor actor;
                    (actor = ConstData.getActor(table[i][5])).setStage(table[i][3]);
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
            game.GameCanvas.selectedSlot = table[activeIndex][5];
            Actor actor = ConstData.getActor(table[activeIndex][5]);
            Actor.assignHitBox(table[activeIndex][5], Actor.hitBoxA);
            if (!game.GameCanvas.dialogBox.visible && timer > 10 && game.GameCanvas.isTipsEnabled) {
                game.GameCanvas.dialogBox.clear();
                String text = (new StringBuffer()).append("#Equip_Green#").append(game.GameData.stringsB[table[activeIndex][0]]).append("|-|")
                        .append(game.GameData.stringsB[table[activeIndex][1]]).toString();
                game.GameCanvas.dialogBox.showText(text, (actor.posX >> 8) - Camera.scrollX, (actor.posY >> 8) - Camera.scrollY);
            }

            if (!game.GameUtils.rectContainsPoint(Actor.hitBoxA, x, y)) {
                active = false;
                activeIndex = -1;
                game.GameCanvas.selectedSlot = -1;
                game.GameCanvas.refreshHud();
            }
        }

        for (int i = 0; i < table.length; i++) {
            int missionId = table[i][2];
            int missionA = table[i][8];
            int missionB = table[i][14];
            int missionC = table[i][20];
            if (QuestTable.missions == null) {
                game.Counter.reset();
                return;
            }

            if (QuestTable.missions[missionId] == null) {
                (new StringBuffer()).append("Mission.missions未获取到").append(missionId).append("编号的任务信息").toString();
                game.Counter.reset();
                return;
            }

            if (missionA >= 0 && QuestTable.missions[missionA].state > 0 || missionB >= 0 && QuestTable.missions[missionB].state > 0 || missionC >= 0 && QuestTable.missions[missionC].state > 0) {
                Actor actor = ConstData.getActor(table[i][5]);
                Actor.assignHitBox(table[i][5], Actor.hitBoxA);
                MissionTrigger trigger;
                if ((missionA >= 0 && QuestTable.missions[missionA].state != 100 && QuestTable.missions[missionA].state > 0 && QuestTable.missions[missionA].flagValue == 0
                        || missionB >= 0 && QuestTable.missions[missionB].state != 100 && QuestTable.missions[missionB].state > 0 && QuestTable.missions[missionB].flagValue == 0
                        || missionC >= 0 && QuestTable.missions[missionC].state != 100 && QuestTable.missions[missionC].state > 0 && QuestTable.missions[missionC].flagValue == 0)
                        && (trigger = (MissionTrigger) actor).hint == null) {
                    trigger.hint = new PositionedSprite(game.GameData.objectTypes[59]);
                    trigger.hint.setOpacity(0);
                    trigger.hint.setSpeed(15);
                }

                if (game.GameUtils.rectContainsPoint(Actor.hitBoxA, x, y)) {
                    if (actor.stage != table[i][3] + 1) {
                        actor.setStage(table[i][3] + 1);
                        game.GameCanvas.openScreen(table[i][0]);
                        if (table[i][11] > 0) {
                            active = true;
                            activeIndex = i;
                            return;
                        }
                        return;
                    }
                } else if (actor.stage != table[i][3]) {
                    actor.setStage(table[i][3]);
                }
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.sprite != null) {
            this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
            this.sprite.paintAtViewport(g, null);
            if (this.hint != null) {
                this.hint.setPosition(this.posX >> 8, this.posY >> 8);
                this.hint.update();
                this.hint.paintAtViewport(g, null);
            }
        }

    }
}
