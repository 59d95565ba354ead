/*
 * Tracks 26 achievements built from the game data tables, with their progress counters and whether
 * each reward has been handed out. The constructor builds the list and seeds a zero counter per
 * id. It then overwrites counters and rewarded flags from the saved record. Game code reports
 * events through markUnlocked, addProgress or setProgress. grantPending then pays out every
 * achievement whose condition is met, shows its reward text and saves the whole state at once.
 */
package game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.GameData;
import unnamed.Equipment;
import unnamed.SaveStream;

public final class AchievementManager {

    /**
     * Column indexes into a GameData.unitTargets row; the constructor reads the target,
     * multiplier, gold, experience and two item ids through them.
     */
    private static byte targetIndex = 1;
    private static byte spareIndex = 2;
    private static byte multiplierIndex = 3;
    private static byte goldIndex = 4;
    private static byte expIndex = 5;
    private static byte item1Index = 6;
    private static byte item2Index = 7;
    public static Vector achievements;
    /**
     * Maps each achievement id, as a decimal string, to its progress count, also kept as a decimal
     * string; definitions that repeat an id share one entry.
     */
    private static Hashtable progressByKey;
    public static byte typeA = 4;
    public static byte typeB = 5;
    public static byte typeC = 6;
    public static byte typeD = 7;
    public static byte typeE = 8;
    public static byte typeF = 9;
    public static byte typeG = 10;
    public static byte typeH = 11;
    public static byte typeI = 12;
    public static byte typeJ = 13;
    public static byte typeK = 15;
    public static byte enemyKillId = 0;
    public static byte eliteKillId = 1;
    public static byte timerType = 2;
    public static byte comboType = 3;
    public static byte stageClearId = 14;

    public AchievementManager() {
        progressByKey = new Hashtable();
        achievements = new Vector();
        // achievement definitions occupy rows 20..45 of the data tables
        for (int i = 0; i < 26; i++) {
            // The target passed in is the row's target column times its multiplier column, so a
            // target of 5 with a multiplier of 10 yields 50.
            Achievement achievement = new Achievement(GameData.unitInfo[i + 20][0], GameData.unitInfo[i + 20][1], GameData.unitTargets[i + 20][0], GameData.unitTargets[i + 20][targetIndex] * GameData.unitTargets[i + 20][multiplierIndex], GameData.unitTargets[i + 20][goldIndex], GameData.unitTargets[i + 20][expIndex], GameData.unitTargets[i + 20][item1Index], GameData.unitTargets[i + 20][item2Index]);
            
            // Seeding only absent keys keeps one counter per id, and every defined id gets a key,
            // which grantPending relies on when it parses the count.
            if (!progressByKey.containsKey(String.valueOf(achievement.id))) {
                progressByKey.put(String.valueOf(achievement.id), String.valueOf(0));
            }
            achievements.addElement(achievement);
        }
        // Loading after seeding means saved counters only overwrite ids that are still defined.
        loadProgress();
        // Opens the gate checked by markUnlocked, addProgress and setProgress; calls made before
        // this runs are dropped.
        GameCanvas.isPromoShown = true;
    }

    /**
     * Writes the record as the entry count, then each id and counter as an int pair, then the
     * achievement count and one rewarded flag per achievement in list order. Hashtable key order
     * is not fixed, which works because loading matches counters by id.
     */
    private static void saveProgress() {
        SaveStream rms = SaveStream.getInstance();
        rms.beginWrite("DarkAchevementData");
        Enumeration enumeration = progressByKey.keys();
        rms.writeInt(progressByKey.size());
        int i = 1;
        while (enumeration.hasMoreElements()) {
            String value = (String) enumeration.nextElement();
            rms.writeInt(Integer.parseInt(value));
            rms.writeInt(Integer.parseInt((String) progressByKey.get(value)));
            i++;
        }
        rms.writeInt(achievements.size());
        for (i = 0; i < achievements.size(); i++) {
            rms.writeBool(((Achievement) achievements.elementAt(i)).rewarded);
        }
        rms.commitWrite();
    }

    private static void loadProgress() {
        SaveStream rms = SaveStream.getInstance();
        // Without a saved record, the freshly seeded zero counters and default flags stay as they
        // are.
        if (SaveStream.hasRecord("DarkAchevementData")) {
            rms.beginRead("DarkAchevementData");
            int mapsize = rms.readInt();
            for (int i = 0; i < mapsize; i++) {
                int key = rms.readInt();
                int value = rms.readInt();
                if (progressByKey.containsKey(String.valueOf(key))) {
                    progressByKey.put(String.valueOf(key), String.valueOf(value));
                }
            }
            // Rewarded flags are restored by position, so the saved list order must match the
            // order the constructor builds.
            mapsize = rms.readInt();
            for (int i = 0; i < mapsize; i++) {
                ((Achievement) achievements.elementAt(i)).rewarded = rms.readBool();
            }
            rms.endRead();
        }
    }

    /**
     * Flags the first achievement with this id as triggered, and unknown ids are ignored;
     * grantPending pays out a triggered achievement only if it is not count-based.
     */
    public static void markUnlocked(short achievementId) {
        
        if (GameCanvas.isPromoShown) {
            for (int i = 0; i < achievements.size(); i++) {
                Achievement achievement = (Achievement) achievements.elementAt(i);
                if (achievement.id == achievementId) {
                    achievement.triggered = true;
                    return;
                }
            }
        }
    }

    /**
     * Raises the stored counter by one, for example "3" becomes "4"; ids without a seeded entry
     * are ignored.
     */
    public static void addProgress(short achievementId) {
        
        if (GameCanvas.isPromoShown) {
            String value = (String) progressByKey.get(String.valueOf(achievementId));
            if (value != null) {
                int i = Integer.parseInt(value);
                progressByKey.put(String.valueOf(achievementId), String.valueOf(i + 1));
            }
        }
    }

    /**
     * Overwrites the counter with value instead of incrementing it, but still only for ids the
     * constructor seeded.
     */
    public static void setProgress(short achievementId, int value) {
        
        if (GameCanvas.isPromoShown) {
            String current = (String) progressByKey.get(String.valueOf(achievementId));
            if (current != null) {
                progressByKey.put(String.valueOf(achievementId), String.valueOf(value));
            }
        }
    }

    /**
     * Checks each unrewarded achievement. Count-based ones pay out once their counter reaches
     * targetCount, and the others pay out once triggered. A counter of 7 against a target of 10
     * pays nothing, while 10 or more pays.
     */
    public static void grantPending() {
        
        int size = achievements.size();
        for (int i = 0; i < size; i++) {
            Achievement a = (Achievement) achievements.elementAt(i);
            if (!a.rewarded) {
                Equipment eq1 = null;
                Equipment eq2 = null;
                if (a.requiresCount) {
                    int count = Integer.parseInt((String) progressByKey.get(String.valueOf(a.id)));
                    if (count >= a.targetCount) {
                        // A negative item id means no item; the first item uses drop type 0 and
                        // the second drop type 1, the same as in describeAchievement.
                        if (a.item1Id >= 0) {
                            eq1 = Equipment.createByDropType((byte) 0, (short) a.item1Id);
                        }
                        if (a.item2Id >= 0) {
                            eq2 = Equipment.createByDropType((byte) 1, (short) a.item2Id);
                        }
                        giveRewards(a, eq1, eq2);
                        GameCanvas.showTitle(buildRewardText(a, eq1, eq2));
                        a.rewarded = true;
                        // Saving after each payout stores the rewarded flag, so the reward is not
                        // granted again after a restart.
                        saveProgress();
                    }
                } else if (a.triggered) {
                    if (a.item1Id >= 0) {
                        eq1 = Equipment.createByDropType((byte) 0, (short) a.item1Id);
                    }
                    if (a.item2Id >= 0) {
                        eq2 = Equipment.createByDropType((byte) 1, (short) a.item2Id);
                    }
                    a.rewarded = true;
                    giveRewards(a, eq1, eq2);
                    GameCanvas.showTitle(buildRewardText(a, eq1, eq2));
                    saveProgress();
                }
            }
        }
    }

    /**
     * Adds goldReward to hero stat slot 14 and expReward to slot 7, skipping zero or negative
     * amounts, then applies each item that was created.
     */
    private static void giveRewards(Achievement achievement, Equipment item1, Equipment item2) {
        if (achievement.goldReward > 0) {
            GameCanvas.hero.stats[14] += achievement.goldReward;
        }
        if (achievement.expReward > 0) {
            GameCanvas.hero.stats[7] += achievement.expReward;
        }
        if (item1 != null) {
            unnamed.Actor.applyItem(item1);
        }
        if (item2 != null) {
            unnamed.Actor.applyItem(item2);
        }
    }

    /**
     * Finds the first achievement whose name matches and builds preview text listing the rewards
     * it would give; returns an empty string when no name matches. The items are created here only
     * to read their icon and name.
     */
    public static String describeAchievement(String achievementName) {
        
        Enumeration enumeration = achievements.elements();
        while (enumeration.hasMoreElements()) {
            final Achievement achievement = (Achievement) enumeration.nextElement();
            if (achievement.name.equals(achievementName)) {
                Equipment weapon1 = null;
                Equipment armor1 = null;
                if (achievement.item1Id >= 0) {
                    weapon1 = Equipment.createByDropType((byte) 0, (short) achievement.item1Id);
                }
                if (achievement.item2Id >= 0) {
                    armor1 = Equipment.createByDropType((byte) 1, (short) achievement.item2Id);
                }
                final Equipment item2 = armor1;
                final Equipment item1 = weapon1;
                final Achievement achievement2 = achievement;
                String message = "";
                message += "#Equip_5#" + achievement2.name + "|-|" + achievement2.description;
                // The reward section is added only when there is at least one reward.
                if (achievement2.goldReward > 0 || achievement2.expReward > 0 || item1 != null || item2 != null) {
                    message += "|-|达成成就将获得奖励";
                    if (achievement2.goldReward > 0) {
                        message += "|金钱:" + achievement2.goldReward;
                    }
                    if (achievement2.expReward > 0) {
                        message += "|经验:" + achievement2.expReward;
                    }
                    if (item1 != null) {
                        message += "|#2,23," + item1.getIconId() + "#" + item1.getFullName();
                    }
                    if (item2 != null) {
                        message += "|#2,23," + item2.getIconId() + "#" + item2.getFullName();
                    }
                }
                return message;
            }
        }
        return "";
    }

    /**
     * Builds the same markup as describeAchievement and differs only in the heading line, so both
     * layouts must be changed together.
     */
    private static String buildRewardText(Achievement achievement, Equipment item1, Equipment item2) {
        String message = "";
        message += "#Equip_5#" + achievement.name + "|-|" + achievement.description;
        if (achievement.goldReward > 0 || achievement.expReward > 0 || item1 != null || item2 != null) {
            message += "|-|获得成就奖励";
            if (achievement.goldReward > 0) {
                message += "|金钱:" + achievement.goldReward;
            }
            if (achievement.expReward > 0) {
                message += "|经验:" + achievement.expReward;
            }
            if (item1 != null) {
                message += "|#2,23," + item1.getIconId() + "#" + item1.getFullName();
            }
            if (item2 != null) {
                message += "|#2,23," + item2.getIconId() + "#" + item2.getFullName();
            }
        }
        return message;
    }
}
