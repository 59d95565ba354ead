/*
 * Holds skill entries keyed by uid string, with a count in intStats[2] and a counter in
 * intStats[9], and writes their effects into actor stats. addSkillCount and incrementCount merge
 * counts like the item caches. addSkillCount also clamps the merged count to 1..999 and, by the
 * effect type in GameData.unitTargets, sets fields on GameCanvas.hero. applySkill raises a cached
 * skill by one and reapplies its bonus, and tickCooldowns lowers the counters of cached skills
 * whose type is not 2.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import game.GameCanvas;

public final class SkillCache
{
    public static Hashtable entries = new Hashtable(10);

    /**
     * Only the merge path touches the hero: a new entry gets n added and is stored with no clamp
     * and no hero change. The effect type is index 1 of the unitTargets row for the entry's sub
     * kind, so that row needs at least two values, and at least eight for types 9 and 10.
     */
    public static boolean addSkillCount(final Equipment equipment, final int n)
    {
        final Enumeration<String> keys = entries.keys();
        while (keys.hasMoreElements())
        {
            final String key = keys.nextElement();
            final Equipment equipment2;
            if (Equipment.isSameUid(equipment2 = (Equipment) entries.get(key), equipment))
            {
                final Equipment equipment3 = equipment2;
                equipment3.intStats[2] += n;
                if (equipment2.intStats[2] <= 1)
                {
                    equipment2.intStats[2] = 1;
                }
                if (equipment2.intStats[2] > 999)
                {
                    equipment2.intStats[2] = 999;
                }
                // Scaled values below use upgradeCount - 1, so the first upgrade adds nothing:
                // with unitStats[k][7] of 10, [8] of 5 and upgrade count 3, stats[43] becomes 10 +
                // 5*2 = 20.
                final int subKind = equipment2.getSubKind();
                if (GameData.unitTargets[subKind][1] > 0)
                {
                    switch (GameData.unitTargets[subKind][1])
                    {
                        case 5:
                            // Type 5 lifts stats[36] to 1 only from 1 or below, so a 2 set by type
                            // 6 is kept.
                            if (GameCanvas.hero.stats[36] <= 1)
                            {
                                GameCanvas.hero.stats[36] = 1;
                                break;
                            }
                            break;
                        case 6:
                            GameCanvas.hero.stats[36] = 2;
                            break;
                        case 7:
                            GameCanvas.hero.stats[37] = 1;
                            GameCanvas.hero.stats[42] = GameData.unitStats[subKind][10];
                            GameCanvas.hero.stats[43] = GameData.unitStats[subKind][7] + GameData.unitStats[subKind][8] * (equipment2.getUpgradeCount() - 1);
                            GameCanvas.hero.stats[44] = GameData.unitStats[subKind][9] + GameData.unitStats[subKind][6] * (equipment2.getUpgradeCount() - 1);
                            GameCanvas.hero.stats[45] = GameData.unitStats[subKind][11] * (equipment2.getUpgradeCount() - 1);
                            break;
                        case 9:
                            GameCanvas.hero.stats[46] = GameData.unitStats[subKind][10] + GameData.unitStats[subKind][7] * (equipment2.getUpgradeCount() - 1);
                            GameCanvas.hero.stats[47] = GameData.unitTargets[subKind][6] + GameData.unitTargets[subKind][7] * (equipment2.getUpgradeCount() - 1);
                            GameCanvas.hero.stats[48] = GameData.unitStats[subKind][11] + GameData.unitStats[subKind][8] * (equipment2.getUpgradeCount() - 1);
                            break;
                        case 10:
                            GameCanvas.hero.stats[50] = GameData.unitTargets[subKind][6] + GameData.unitTargets[subKind][7] * (equipment2.getUpgradeCount() - 1);
                            break;
                    }
                }
                return true;
            }
        }
        final Equipment item = equipment;
        item.intStats[2] += n;
        entries.put(String.valueOf(equipment.getUid()), equipment);
        return true;
    }

    /**
     * Same merge as addSkillCount with n of 1, keeping only the 999 cap and touching no hero
     * stats.
     */
    public static boolean incrementCount(final Equipment equipment)
    {
        final Enumeration<String> keys = entries.keys();
        while (keys.hasMoreElements())
        {
            final String key = keys.nextElement();
            final Equipment equipment2;
            if (Equipment.isSameUid(equipment2 = (Equipment) entries.get(key), equipment))
            {
                final Equipment equipment3 = equipment2;
                ++equipment3.intStats[2];
                if (equipment2.intStats[2] > 999)
                {
                    equipment2.intStats[2] = 999;
                }
                return true;
            }
        }
        final Equipment equipment4 = equipment;
        ++equipment4.intStats[2];
        entries.put(String.valueOf(equipment.getUid()), equipment);
        return true;
    }

    /**
     * Returns false and changes nothing when the uid is not cached; otherwise the merged count
     * rises by one and applySkillBonus runs.
     */
    public static boolean applySkill(final Actor actor, final Equipment equipment)
    {
        final int uid = equipment.getUid();
        if (entries.containsKey(String.valueOf(uid)))
        {
            addSkillCount(equipment, 1);
            applySkillBonus(actor, equipment);
            return true;
        }
        return false;
    }

    /**
     * Acts only on a cached kind-2 entry of skill type 2, and only when the passed object's
     * upgrade count is positive. Stat values come from the cached entry's shortStats, while the
     * unit row and upgrade count come from the passed object. Slots 4 and 5 add to stats[5] and
     * stats[6] on every call, so repeated calls stack. Stats 39 to 41 are overwritten only when
     * the scaled value is positive: shortStats[7] of 4 at upgrade count 3 sets stats[41] to 12.
     */
    public static void applySkillBonus(final Actor actor, final Equipment equipment)
    {
        final int uid = equipment.getUid();
        if (equipment.getKind() == 2 && equipment.getSkillType() == 2 && entries.containsKey(String.valueOf(uid)))
        {
            final Equipment equipment2 = (Equipment) entries.get(String.valueOf(uid));
            if (equipment.getUpgradeCount() <= 0)
            {
                return;
            }
            // Of the twelve slots only 4, 5 and 7 have effects.
            for (int n = 0; n < 12; ++n)
            {
                switch (n)
                {
                    case 4:
                        actor.stats[5] += equipment2.shortStats[n];
                        if (GameData.unitStats[equipment.intStats[1]][10] + GameData.unitStats[equipment.intStats[1]][7] * (equipment.getUpgradeCount() - 1) > 0)
                        {
                            actor.stats[39] = GameData.unitStats[equipment.intStats[1]][10] + GameData.unitStats[equipment.intStats[1]][7] * (equipment.getUpgradeCount() - 1);
                        }
                        break;
                    case 5:
                        actor.stats[6] += equipment2.shortStats[n];
                        if (GameData.unitStats[equipment.intStats[1]][11] + GameData.unitStats[equipment.intStats[1]][8] * (equipment.getUpgradeCount() - 1) > 0)
                        {
                            actor.stats[40] = GameData.unitStats[equipment.intStats[1]][11] + GameData.unitStats[equipment.intStats[1]][8] * (equipment.getUpgradeCount() - 1);
                        }
                        break;
                    case 7:
                        if (equipment2.shortStats[n] * equipment.getUpgradeCount() > 0)
                        {
                            actor.stats[41] = equipment2.shortStats[n] * equipment.getUpgradeCount();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Lowers intStats[9] by one for each cached entry with a positive upgrade count, a skill type
     * other than 2 and a counter above zero, so counters stop at zero; type-2 entries, the ones
     * applySkillBonus acts on, are skipped.
     */
    public static void tickCooldowns()
    {
        final Enumeration<String> keys = entries.keys();
        while (keys.hasMoreElements())
        {
            final String key = keys.nextElement();
            final Equipment equipment;
            if ((equipment = (Equipment) entries.get(key)).getUpgradeCount() > 0 && equipment.getSkillType() != 2 && equipment.intStats[9] > 0)
            {
                final Equipment equipment2 = equipment;
                --equipment2.intStats[9];
                if (equipment.intStats[9] < 0)
                {
                    equipment.intStats[9] = 0;
                }
            }
        }
    }
}
