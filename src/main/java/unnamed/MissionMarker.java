/*
 * Acts according to the entry value of its type id. Type 30 is a mission marker: it loads its
 * mission and level parameters and shows an icon whose action reflects the quest status and the
 * hero's level. Type 51 focuses when the hero overlaps it on screen 4. Type 72 copies masked flag
 * bits and its frame into stats until a flag stops its tick. paint reloads the parameters whenever
 * ConstData.needsRefresh is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MissionMarker extends Actor {
    private boolean visible;
    private PositionedSprite icon;
    private int missionId;
    private int requiredLevel;

    public final boolean updateAi() {
        if (!super.updateAi()) {
            return false;
        } else {
            MissionMarker marker;
            // The per-type logic runs only when the base updateAi returns true.
            switch (game.GameData.entryValues[this.typeId]) {
                case 30:
                    this.loadState();
                    marker = this;
                    // ensureIcon runs after loadState, so the icon exists whenever missionId is 0
                    // or more before it is used below.
                    this.ensureIcon();
                    if (marker.missionId >= 0) {
                        // If the quest table or the entry is missing, game.Counter is reset and
                        // visibility is left unchanged; the message string is built and discarded.
                        if (QuestTable.rewards == null) {
                            game.Counter.reset();
                        } else if (QuestTable.rewards[marker.missionId] == null) {
                            (new StringBuffer()).append("Mission.missions未获取到").append(marker.missionId).append("编号的任务信息").toString();
                            game.Counter.reset();
                        } else if (QuestTable.rewards[marker.missionId].status == 0) {
                            marker.visible = true;
                            if (ConstData.heroLevel[0] >= marker.requiredLevel) {
                                if (marker.icon.m_actionID != 0) {
                                    marker.icon.setAction(0);
                                }
                            } else if (marker.icon.m_actionID != 1) {
                                marker.icon.setAction(1);
                            }
                        } else if (QuestTable.rewards[marker.missionId].status == 1) {
                            marker.visible = true;
                            if (marker.icon.m_actionID != 3) {
                                marker.icon.setAction(3);
                            }
                        } else if (QuestTable.rewards[marker.missionId].status == 99) {
                            marker.visible = true;
                            if (marker.icon.m_actionID != 2) {
                                marker.icon.setAction(2);
                            }
                        } else {
                            marker.visible = false;
                        }
                    } else {
                        marker.visible = false;
                    }

                    if (this.sprite != null) {
                        this.updateSprite();
                    }
                    break;
                case 51:
                    marker = this;
                    // All three conditions are needed: screen 4, the flag bits clear, and the
                    // hero's box overlapping this actor.
                    if (game.GameCanvas.screenId == 4 && !marker.hasFlag(-2147483646) && marker.hitsBox(game.GameCanvas.hero)) {
                        marker.focusOn();
                    }
                    break;
                case 72:
                    // Once these flag bits are set, tick skips the actor entirely, so the stats
                    // stop updating.
                    if (!this.hasFlag(-2147483616)) {
                        this.setStat((short) 2, this.flagBits & 0x300000ff);
                        this.setStat((short) 7, this.frameIndex);
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    }

    /**
     * The block guarded by flag 1074266112 copies monster stats from itemId once and then clears
     * the flag. The parameters below are reread on every call.
     */
    private void loadState() {
        if (this.hasFlag(1074266112)) {
            if (this.itemId != -1) {
                this.stats[2] = this.stats[1] = Monster.getHp(this.itemId);
                this.stats[5] = Monster.getAttack(this.itemId);
                this.stats[6] = Monster.getDefense(this.itemId);
                this.stats[8] = Monster.getHit(this.itemId);
                this.stats[9] = Monster.getDodge(this.itemId);
                this.stats[10] = Monster.getCrit(this.itemId);
                this.stats[7] = Monster.getDropExp(this.itemId);
                int[] stats = this.stats;
            }

            // nameIndex still holds its value from before, because it is reloaded only further
            // down.
            if (this.nameIndex >= 0) {
                this.showName = true;
            }

            // missionId here is also the earlier value; on the first pass that is the int default
            // 0, so an icon is created.
            this.ensureIcon();
            this.clearFlag(1074266112);
        }

        this.missionId = this.loadParam(16399);
        this.requiredLevel = this.loadParam(16400);
        this.nameIndex = this.loadParam(16401);
        // The value of this parameter is read and discarded.
        this.loadParam(16402);
    }

    public final boolean tick() {
        // A type 72 actor with the flag set returns false before the base tick runs.
        if (game.GameData.entryValues[this.typeId] == 72 && this.hasFlag(-2147483616)) {
            return false;
        } else if (super.tick()) {
            this.updateAi();
            return true;
        } else {
            return false;
        }
    }

    public final void paint(Graphics g) {
        if (ConstData.needsRefresh) {
            this.loadState();
        }

        super.paint(g);
        MissionMarker marker = this;
        // visible is set true only in branches that ran after ensureIcon, so icon is non-null
        // here.
        if (marker.visible) {
            marker.icon.update();
            marker.icon.setPosition(marker.posX >> 8, marker.posY >> 8);
            marker.icon.paint(g, null);
        }

    }

    private void ensureIcon() {
        if (this.missionId >= 0 && this.icon == null) {
            this.icon = new PositionedSprite(game.GameData.objectTypes[67]);
        }

    }
}
