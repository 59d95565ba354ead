/*
 * One map node: grid position, neighbours, ids, visit bits and values.
 */
package unnamed;

public final class MapNode
{
    public int visitMask;
    public short x;
    public short y;
    public short[] neighbors;
    public short[] nodeIds;
    public int[] values;
    public byte maxValue;
}
