/*
 * One map area: its grid rectangle, contained node indices and link ids.
 */
package unnamed;

public final class MapArea
{
    public short left;
    public short top;
    public short width;
    public short height;
    public short[] nodeIndices;
    public short[] linkIds;
}
