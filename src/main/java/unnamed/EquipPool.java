/*
 * Keeps a shared pool of equipment stacks keyed by the item's uid as a string, with intStats[2] as
 * the stack count. apply merges into an existing stack or adds a new one, and release takes one
 * away.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class EquipPool
{
    public static Hashtable entries = new Hashtable(40);

    public static boolean apply(final Equipment equipment, final int n)
    {
        return stack(entries, equipment, n);
    }

    /** Adds n to the stack of the same item in the pool (at most 999), or puts the item in as a new stack. */
    static boolean stack(final Hashtable entries, final Equipment equipment, final int n)
    {
        // A linear scan that matches by uid, so the key's string form plays no part in finding a
        // match.
        final Enumeration keys = entries.keys();
        while (keys.hasMoreElements())
        {
            final Equipment item = (Equipment) entries.get(keys.nextElement());
            if (Equipment.isSameUid(item, equipment))
            {
                item.intStats[2] += n;
                if (item.intStats[2] > 999)
                {
                    item.intStats[2] = 999;
                }
                return true;
            }
        }
        equipment.intStats[2] += n;
        entries.put(String.valueOf(equipment.getUid()), equipment);
        return true;
    }

    public static void release(final Equipment equipment)
    {
        // At zero or below, the stack is dropped from the pool, but the object itself keeps its
        // count.
        --equipment.intStats[2];
        if (equipment.intStats[2] <= 0)
        {
            entries.remove(String.valueOf(equipment.getUid()));
        }
    }
}
