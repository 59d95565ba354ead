package unnamed;

public final class SpriteData
{
    public static short[][][] templateGroups;

    public static short[][] templates;

    public static short[][][] extraTemplateGroups;
}
