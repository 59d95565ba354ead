/*
 * Holds three static nested short-array tables of sprite frames, templates and template groups.
 */
package unnamed;

public final class SpriteData
{
    public static short[][][] frames;

    public static short[][] templates;

    public static short[][][] extraTemplateGroups;
}
