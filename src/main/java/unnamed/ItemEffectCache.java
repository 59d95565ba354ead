/*
 * Tracks counts of consumable items keyed by uid string and applies one item's effects to an actor
 * per use. addEffectCount merges stacks the same way as ItemCache.addItemCount, capping a merged
 * count at 999 and otherwise storing the passed object. applyItemEffects spends one unit of a
 * stored stack and applies its nonzero stat slots to the actor. It then clamps the actor through
 * clampStats and drops the entry once its count reaches zero.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import game.GameCanvas;

public final class ItemEffectCache
{
    public static Hashtable entries = new Hashtable(40);

    public static boolean addEffectCount(final Equipment equipment, final int n)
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
                if (equipment2.intStats[2] > 999)
                {
                    equipment2.intStats[2] = 999;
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
     * The item must already be cached under its uid; a missing entry gives null and the field
     * access throws. Returns false, changing nothing, when the stored count is zero or less.
     */
    public static boolean applyItemEffects(final Actor actor, final Equipment equipment)
    {
        final int uid = equipment.getUid();
        final Equipment equipment2 = (Equipment) entries.get(String.valueOf(uid));
        if (equipment2.intStats[2] > 0)
        {
            final Equipment equipment3 = equipment2;
            --equipment3.intStats[2];
            final short[] stats = equipment2.getStats();
            for (int i = 0; i < stats.length; ++i)
            {
                if (stats[i] != 0)
                {
                    switch (i)
                    {
                        case 0:
                            // Slot 0 is a percentage of actor.stats[2] added to stats[1]: a value
                            // of 30 with stats[2] at 200 adds 30*200/100 = 60, and integer
                            // division drops fractions.
                            actor.stats[1] = stats[i] * actor.stats[2] / 100 + actor.stats[1];
                            GameCanvas.potionUsed = true;
                            continue;
                        case 2:
                            actor.stats[1] += stats[i];
                            GameCanvas.potionUsed = true;
                            continue;
                        // Slots 4 to 7 raise both a bonus counter and the matching actor stat, so
                        // bonuses 0 to 3 record how much was added to stats 5, 6, 9 and 10.
                        case 4:
                            actor.bonuses[0] += stats[i];
                            actor.stats[5] += stats[i];
                            continue;
                        case 5:
                            actor.bonuses[1] += stats[i];
                            actor.stats[6] += stats[i];
                            continue;
                        case 6:
                            actor.bonuses[2] += stats[i];
                            actor.stats[9] += stats[i];
                            continue;
                        case 7:
                            actor.bonuses[3] += stats[i];
                            actor.stats[10] += stats[i];
                            continue;
                        default:
                            continue;
                    }
                }
            }
            actor.clampStats();
            if (equipment2.intStats[2] <= 0)
            {
                entries.remove(String.valueOf(uid));
            }
            return true;
        }
        return false;
    }

}
