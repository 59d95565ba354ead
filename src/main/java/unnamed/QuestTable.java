/*
 * Holds a static table of quest records indexed by a byte id, filled from a binary stream by load.
 * grant applies a record's rewards to the hero, describe builds its reward text, and allCompleted
 * checks type 1 quests for status 100. Each record has two stat reward slots and two item reward
 * slots. After load an empty slot holds -1, and grant and describe test only for -1.
 */
package unnamed;

import game.GameCanvas;
import java.io.DataInputStream;
import java.io.IOException;

public final class QuestTable {
    public static QuestTable[] rewards;
    /**
     * allCompleted treats 100 as done; nothing in this class sets it.
     */
    public short status;
    /**
     * Type 1 marks the quests that allCompleted requires.
     */
    public byte type = -1;
    public String title;
    public String description;
    public String hint;
    public String extra;
    /**
     * load always replaces these initial values with either read data or -1. grant and describe
     * treat only -1 as absent, so they must run after load.
     */
    public short rewardType1 = -32768;
    public short rewardValue1;
    public short rewardType2 = -32768;
    public short rewardValue2;
    public short itemId1 = -32768;
    public short itemCount1;
    public short itemId2 = -32768;
    public short itemCount2;

    /**
     * The stream holds a short count, then for each record: a byte id, a byte type, four UTF
     * strings and four optional blocks, each preceded by a flag byte. Only flag 1 means present. A
     * stat block is a short type, one ignored byte and a short value; an item block is a short id
     * and a short count. A negative id throws ArrayIndexOutOfBoundsException, and a repeated id
     * replaces the earlier record.
     */
    public static void load(DataInputStream stream) throws IOException {
        final short count = stream.readShort();
        for (int i = 0; i < count; i++) {
            final byte id = stream.readByte();
            final byte type = stream.readByte();
            final QuestTable quest = new QuestTable();
            QuestTable.rewards[id] = quest;
            quest.type = type;
            quest.title = stream.readUTF();
            quest.description = stream.readUTF();
            quest.hint = stream.readUTF();
            quest.extra = stream.readUTF();
            if (stream.readByte() == 1) {
                quest.rewardType1 = stream.readShort();
                // The byte between type and value is read and discarded so the stream stays
                // aligned.
                stream.readByte();
                quest.rewardValue1 = stream.readShort();
            } else {
                quest.rewardType1 = -1;
                quest.rewardValue1 = -1;
            }
            if (stream.readByte() == 1) {
                quest.rewardType2 = stream.readShort();
                stream.readByte();
                quest.rewardValue2 = stream.readShort();
            } else {
                quest.rewardType2 = -1;
                quest.rewardValue2 = -1;
            }
            if (stream.readByte() == 1) {
                quest.itemId1 = stream.readShort();
                quest.itemCount1 = stream.readShort();
            } else {
                quest.itemId1 = -1;
                quest.itemCount1 = -1;
            }
            if (stream.readByte() == 1) {
                quest.itemId2 = stream.readShort();
                quest.itemCount2 = stream.readShort();
            } else {
                quest.itemId2 = -1;
                quest.itemCount2 = -1;
            }
        }
    }

    /**
     * Does nothing if no record exists for the id; an id outside 0 to 126 throws. Stat types 7 and
     * 14 add their value to hero.stats at the same index, and other types are ignored. For
     * example, type 14 with value 50 adds 50 to stats[14].
     */
    public static void grant(final int id) {
        if (QuestTable.rewards == null) {
            return;
        }
        if (QuestTable.rewards[id] != null) {
            if (QuestTable.rewards[id].rewardType1 != -1) {
                switch (QuestTable.rewards[id].rewardType1) {
                default: {
                    break;
                }
                case 7: {
                    GameCanvas.hero.stats[7] += QuestTable.rewards[id].rewardValue1;
                    break;
                }
                case 14: {
                    GameCanvas.hero.stats[14] += QuestTable.rewards[id].rewardValue1;
                    break;
                }
                }
            }
            if (QuestTable.rewards[id].rewardType2 != -1) {
                switch (QuestTable.rewards[id].rewardType2) {
                default: {
                    break;
                }
                case 7: {
                    GameCanvas.hero.stats[7] += QuestTable.rewards[id].rewardValue2;
                    break;
                }
                case 14: {
                    GameCanvas.hero.stats[14] += QuestTable.rewards[id].rewardValue2;
                    break;
                }
                }
            }
            if (QuestTable.rewards[id].itemId1 != -1) {
                // The first item uses drop type 1 and the second drop type 0, matching the pet and
                // equipment tables that describe reads for the same slots.
                final Equipment firstItem = Equipment.createByDropType((byte)1, QuestTable.rewards[id].itemId1);
                Actor.applyItem(firstItem, QuestTable.rewards[id].itemCount1);
            }
            if (QuestTable.rewards[id].itemId2 != -1) {
                final Equipment secondItem = Equipment.createByDropType((byte)0, QuestTable.rewards[id].itemId2);
                Actor.applyItem(secondItem, QuestTable.rewards[id].itemCount2);
            }
        }
    }

    /**
     * The scan starts at index 1 and returns true at the first empty slot, so ids after a gap are
     * not checked. It returns false at the first type 1 quest whose status is not 100.
     */
    public static boolean allCompleted() {
        for (int i = 1; i < QuestTable.rewards.length; ++i) {
            if (QuestTable.rewards[i] == null) {
                return true;
            }
            if (QuestTable.rewards[i].type == 1 && QuestTable.rewards[i].status != 100) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns "" when the record is absent. Otherwise it returns the title and, if any slot is
     * filled, a header followed by the entries. A stat entry is written only for types 7 and 14.
     * For example, only rewardType1 = 7 with value 100 gives title, header, then the experience
     * label and "+100".
     */
    public static String describe(final int id) {
        if (QuestTable.rewards != null && QuestTable.rewards[id] != null) {
            String string = "" + QuestTable.rewards[id].title;
            if (QuestTable.rewards[id] == null || QuestTable.rewards[id].rewardType1 != -1 || QuestTable.rewards[id].rewardType2 != -1 || QuestTable.rewards[id].itemId1 != -1 || QuestTable.rewards[id].itemId2 != -1) {
                string += "获得任务奖励:|-|";
                if (QuestTable.rewards[id] != null) {
                    if (QuestTable.rewards[id].rewardType1 != -1) {
                        switch (QuestTable.rewards[id].rewardType1) {
                        default: {
                            break;
                        }
                        case 7: {
                            string = string + "获得经验:+" + QuestTable.rewards[id].rewardValue1;
                            break;
                        }
                        case 14: {
                            string = string + "获得金币:+" + QuestTable.rewards[id].rewardValue1;
                            break;
                        }
                        }
                        // A "|" is appended only when a later entry exists, so the text never ends
                        // with a separator.
                        if (QuestTable.rewards[id].rewardType2 != -1) {
                            string += "|";
                        }
                        else if (QuestTable.rewards[id].itemId1 != -1 || QuestTable.rewards[id].itemId2 != -1) {
                            string += "|";
                        }
                    }
                    if (QuestTable.rewards[id].rewardType2 != -1) {
                        switch (QuestTable.rewards[id].rewardType2) {
                        default: {
                            break;
                        }
                        case 7: {
                            string = string + "获得经验:+" + QuestTable.rewards[id].rewardValue2;
                            break;
                        }
                        case 14: {
                            string = string + "获得金币:+" + QuestTable.rewards[id].rewardValue2;
                            break;
                        }
                        }
                        if (QuestTable.rewards[id].itemId1 != -1 || QuestTable.rewards[id].itemId2 != -1) {
                            string += "|";
                        }
                    }
                    if (QuestTable.rewards[id].itemId1 != -1) {
                        // The name comes from the pet tables; the "#...#" markup carries field 0
                        // of the stat row for the text renderer.
                        string = string + "获得#2,23," + GameData.petStats[QuestTable.rewards[id].itemId1][0] + "#" + Equipment.getTypeLabel(1, QuestTable.rewards[id].itemId1) + GameData.petInfo[QuestTable.rewards[id].itemId1][0] + "x" + QuestTable.rewards[id].itemCount1;
                        if (QuestTable.rewards[id].itemId2 != -1) {
                            string += "|";
                        }
                    }
                    if (QuestTable.rewards[id].itemId2 != -1) {
                        string = string + "获得#2,23," + GameData.equipStats[QuestTable.rewards[id].itemId2][0] + "#" + Equipment.getTypeLabel(10, QuestTable.rewards[id].itemId2) + GameData.equipInfo[QuestTable.rewards[id].itemId2][0] + "x" + QuestTable.rewards[id].itemCount2;
                    }
                }
            }
            return string;
        }
        return "";
    }

    static {
        // 127 slots cover every non-negative byte id that load can read.
        QuestTable.rewards = new QuestTable[127];
    }
}
