/*
 * Keeps a stack count per item in a shared table keyed by the decimal string of its uid.
 * addItemCount adds n to intStats[2] of an entry that Equipment.isSameUid matches, capping it at
 * 999. With no match it adds n to the passed object and stores that object itself. It always
 * returns true.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ItemCache
{
    public static Hashtable entries = new Hashtable(40);

    public static boolean addItemCount(final Equipment equipment, final int n)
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
}
