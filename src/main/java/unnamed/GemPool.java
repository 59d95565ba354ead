/*
 * apply passes this table, the piece and the count to EquipPool.stack and returns its answer.
 */
package unnamed;

import java.util.Hashtable;

public final class GemPool
{
    public static Hashtable entries = new Hashtable(40);

    public static boolean apply(final Equipment equipment, final int n)
    {
        return EquipPool.stack(entries, equipment, n);
    }
}
