/*
 * Parses the packed binary table file gameData.bin into static arrays that the rest of the game
 * reads by row index. load() is the only entry point. It skips a header, reads the string lists
 * and rectangles, then the unit records, then hands the same stream to the section readers for
 * equipment, pets, buffs, skills, sets and items. That call order is fixed because each reader
 * starts exactly where the previous one stopped. Counts are length prefixes of one byte or one
 * short. Equipment takes its record count from a rectangle row, and sets sum power values from the
 * equipment and pet tables.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameData
{
    private static String[] names;
    private static String[] tags;
    private static String[] rectNames;
    /**
     * Four shorts per row, parallel to rectNames; row statRow also supplies the equipment record
     * count.
     */
    public static short[][] rects;
    /**
     * Number of entries in names; it also sizes the second dimension of skillLevelStats, so it
     * caps how many level rows a skill can store.
     */
    private static int levelCount;
    private static int weaponCount;
    private static int itemCount;
    /**
     * Row of rects whose fourth value fixes how many equipment records readEquipment parses; the
     * rect table needs more than 15 rows or that lookup throws.
     */
    private static int statRow = 15;
    public static String[][] unitInfo;
    public static short[][] unitStats;
    private static short[][] unitFrames;
    private static short[][] unitExtras;
    public static short[][] unitTargets;
    public static String[][] equipInfo;
    public static short[][] equipStats;
    private static short[][] equipSkills;
    public static short[][] equipPower;
    public static String[][] petInfo;
    public static short[][] petStats;
    public static short[][] petPower;
    private static short[][] petEffects;
    private static String[][] buffInfo;
    private static short[][] buffStats;
    private static short[][] buffData;
    private static String[][] skillInfo;
    private static short[][] skillLevels;
    /**
     * Per skill, levelCount rows of four shorts; rows past the count stored for that skill stay
     * zero.
     */
    public static short[][][] skillLevelStats;
    private static short[][] skillCosts;
    private static short[][] skillEffects;
    private static short[][] skillExtras;
    private static String[][] setInfo;
    private static short[][] setStats;
    private static short[][] setBonusA;
    public static short[][] setEquips;
    public static short[][] setPets;
    private static String[] descriptions;
    public static String[][] itemInfo;
    public static short[][] itemStats;
    public static short[][] itemExtras;
    public static short[][] monsterStats;
    /**
     * Per set, the sum of index 8 of equipPower and petPower over the set's members, computed
     * while loading.
     */
    public static int[] setPower;

    /**
     * Must run before any other class reads these tables. Any exception, including one from a
     * malformed file, is caught and printed, so tables filled before the failure keep their values
     * and sections not reached stay as they were (null on a first call).
     */
    public static void load()
    {
        try
        {
            final DataInputStream dataInputStream;
            // header table, read and skipped
            final int[] array = new int[(dataInputStream = ResourceLoader.openStream("gameData.bin")).readByte() + 1];
            for (int i = 0; i < array.length; ++i)
            {
                array[i] = dataInputStream.readInt();
            }
            // One byte between the header and the name list is consumed and not kept.
            dataInputStream.readByte();
            // Each string list is a signed byte count followed by that many modified UTF-8 strings
            // in DataOutputStream.writeUTF format.
            GameData.names = new String[GameData.levelCount = dataInputStream.readByte()];
            for (int j = 0; j < GameData.levelCount; ++j)
            {
                GameData.names[j] = dataInputStream.readUTF();
            }
            GameData.tags = new String[dataInputStream.readByte()];
            for (int k = 0; k < GameData.tags.length; ++k)
            {
                GameData.tags[k] = dataInputStream.readUTF();
            }
            GameData.descriptions = new String[GameData.weaponCount = dataInputStream.readByte()];
            for (int l = 0; l < GameData.weaponCount; ++l)
            {
                GameData.descriptions[l] = dataInputStream.readUTF();
            }
            GameData.rectNames = new String[GameData.itemCount = dataInputStream.readByte()];
            // Each rect row is one name followed by four shorts, stored at indexes 0 to 3 in read
            // order.
            GameData.rects = new short[GameData.itemCount][4];
            for (int n = 0; n < GameData.itemCount; ++n)
            {
                GameData.rectNames[n] = dataInputStream.readUTF();
                GameData.rects[n][0] = dataInputStream.readShort();
                GameData.rects[n][1] = dataInputStream.readShort();
                GameData.rects[n][2] = dataInputStream.readShort();
                GameData.rects[n][3] = dataInputStream.readShort();
            }
            final byte unitCountByte;
            final int unitCount;
            // The unit count byte is widened as unsigned here, so a stored 200 reads as byte -56
            // and becomes -56 & 0xFF = 200; the other byte counts in this method are not widened
            // and must stay within 0 to 127 or array creation throws.
            GameData.unitInfo = new String[unitCount = (unitCountByte = dataInputStream.readByte()) < 0 ? unitCountByte & 0xFF : unitCountByte][3];
            GameData.unitStats = new short[unitCount][12];
            GameData.unitFrames = new short[unitCount][];
            GameData.unitExtras = new short[unitCount][];
            GameData.unitTargets = new short[unitCount][];
            final Vector vector = new Vector<Object>();
            // Per unit the record is three strings, twelve shorts, then three variable lists in
            // the order frames, targets, extras; that order differs from the field order and must
            // match the file.
            for (int n3 = 0; n3 < unitCount; ++n3)
            {
                vector.addElement(String.valueOf(n3));
                GameData.unitInfo[n3][0] = dataInputStream.readUTF();
                GameData.unitInfo[n3][1] = dataInputStream.readUTF();
                GameData.unitInfo[n3][2] = dataInputStream.readUTF();
                GameData.unitStats[n3][0] = dataInputStream.readShort();
                GameData.unitStats[n3][1] = dataInputStream.readShort();
                GameData.unitStats[n3][2] = dataInputStream.readShort();
                GameData.unitStats[n3][3] = dataInputStream.readShort();
                GameData.unitStats[n3][4] = dataInputStream.readShort();
                GameData.unitStats[n3][5] = dataInputStream.readShort();
                GameData.unitStats[n3][6] = dataInputStream.readShort();
                GameData.unitStats[n3][7] = dataInputStream.readShort();
                GameData.unitStats[n3][8] = dataInputStream.readShort();
                GameData.unitStats[n3][9] = dataInputStream.readShort();
                GameData.unitStats[n3][10] = dataInputStream.readShort();
                GameData.unitStats[n3][11] = dataInputStream.readShort();
                GameData.unitFrames[n3] = readLengthPrefixedShorts(dataInputStream);
                GameData.unitTargets[n3] = readShortArray(dataInputStream);
                GameData.unitExtras[n3] = readDoubledShortArray(dataInputStream);
            }
            // The remaining sections follow back to back in the stream, so this call order is the
            // file layout; readSets also needs equipPower and petPower filled by the calls before
            // it.
            readEquipment(dataInputStream);
            readPets(dataInputStream);
            readBuffs(dataInputStream);
            readSkills(dataInputStream);
            readSets(dataInputStream);
            readItems(dataInputStream);
            // Reached only when every section has been read, so the resource is released once
            // parsing completes.
            ResourceLoader.release();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a signed byte length and then that many shorts; a length of 0 gives an empty array,
     * and stored values above 127 read as negative and make the allocation throw.
     */
    private static short[] readShortArray(final DataInputStream dataInputStream) throws IOException
    {
        final short[] array = new short[dataInputStream.readByte()];
        for (int i = 0; i < array.length; ++i)
        {
            array[i] = dataInputStream.readShort();
        }
        return array;
    }

    /**
     * The byte count is doubled by the shift, so the list holds pairs: a stored 3 reads six
     * shorts.
     */
    private static short[] readDoubledShortArray(final DataInputStream dataInputStream) throws IOException
    {
        final short[] array = new short[dataInputStream.readByte() << 1];
        for (int i = 0; i < array.length; ++i)
        {
            array[i] = dataInputStream.readShort();
        }
        return array;
    }

    /**
     * Same layout as readShortArray: one signed length byte, then that many shorts.
     */
    private static short[] readLengthPrefixedShorts(final DataInputStream dataInputStream) throws IOException
    {
        final short[] array = new short[dataInputStream.readByte()];
        for (int i = 0; i < array.length; ++i)
        {
            array[i] = dataInputStream.readShort();
        }
        return array;
    }

    /**
     * Reads equipment records, each three strings, nine shorts, a skill list and a power list. The
     * count in the stream is consumed but replaced by rects[statRow][3] whenever the two differ,
     * with a printed notice; a stream count of 40 against a rect value of 42 parses 42 records, so
     * the file must actually hold that many.
     */
    private static void readEquipment(final DataInputStream dataInputStream) throws IOException
    {
        int equipCount = dataInputStream.readByte();
        final short n = GameData.rects[GameData.statRow][3];
        if (n != equipCount)
        {
            System.out.println(new StringBuffer().append("当前装备数量与策划所定不一致 已定为").append(n).toString());
            equipCount = n;
        }
        // A negative count is taken as an unsigned byte, so -56 becomes 200.
        if (equipCount < 0)
        {
            equipCount += 256;
        }
        GameData.equipInfo = new String[equipCount][3];
        GameData.equipStats = new short[equipCount][9];
        GameData.equipSkills = new short[equipCount][];
        GameData.equipPower = new short[equipCount][];
        for (int i = 0; i < equipCount; ++i)
        {
            GameData.equipInfo[i][0] = dataInputStream.readUTF();
            GameData.equipInfo[i][1] = dataInputStream.readUTF();
            GameData.equipInfo[i][2] = dataInputStream.readUTF();

            GameData.equipStats[i][0] = dataInputStream.readShort();
            GameData.equipStats[i][1] = dataInputStream.readShort();
            GameData.equipStats[i][2] = dataInputStream.readShort();
            GameData.equipStats[i][3] = dataInputStream.readShort();
            GameData.equipStats[i][4] = dataInputStream.readShort();
            GameData.equipStats[i][5] = dataInputStream.readShort();
            GameData.equipStats[i][6] = dataInputStream.readShort();
            GameData.equipStats[i][7] = dataInputStream.readShort();
            GameData.equipStats[i][8] = dataInputStream.readShort();

            GameData.equipSkills[i] = readLengthPrefixedShorts(dataInputStream);
            // readSets reads index 8 of these power lists, so any equipment a set refers to needs
            // at least nine entries here.
            GameData.equipPower[i] = readShortArray(dataInputStream);
        }
    }

    /**
     * Pet records are three strings, eight shorts, a power list and a list of pairs; like
     * equipPower, petPower rows are read at index 8 by readSets.
     */
    private static void readPets(final DataInputStream dataInputStream) throws IOException
    {
        final int n;
        GameData.petInfo = new String[n = dataInputStream.readByte()][3];
        GameData.petStats = new short[n][8];
        GameData.petPower = new short[n][];
        GameData.petEffects = new short[n][];
        for (int i = 0; i < n; ++i)
        {
            GameData.petInfo[i][0] = dataInputStream.readUTF();
            GameData.petInfo[i][1] = dataInputStream.readUTF();
            GameData.petInfo[i][2] = dataInputStream.readUTF();
            GameData.petStats[i][0] = dataInputStream.readShort();
            GameData.petStats[i][1] = dataInputStream.readShort();
            GameData.petStats[i][2] = dataInputStream.readShort();
            GameData.petStats[i][3] = dataInputStream.readShort();
            GameData.petStats[i][4] = dataInputStream.readShort();
            GameData.petStats[i][5] = dataInputStream.readShort();
            GameData.petStats[i][6] = dataInputStream.readShort();
            GameData.petStats[i][7] = dataInputStream.readShort();
            GameData.petPower[i] = readShortArray(dataInputStream);
            GameData.petEffects[i] = readDoubledShortArray(dataInputStream);
        }
    }

    /**
     * Each buff record holds one name, a short-counted stats list and a short-counted pair list;
     * only the first of the two name slots is filled, so buffInfo[i][1] stays null.
     */
    private static void readBuffs(final DataInputStream dataInputStream) throws IOException
    {
        final int n;
        GameData.buffInfo = new String[n = dataInputStream.readByte()][2];
        GameData.buffStats = new short[n][8];
        GameData.buffData = new short[n][];
        for (int i = 0; i < n; ++i)
        {
            GameData.buffInfo[i][0] = dataInputStream.readUTF();
            final short short1 = dataInputStream.readShort();
            // The eight-wide row allocated above is replaced by one of the stored length, so rows
            // may be shorter or longer than eight.
            GameData.buffStats[i] = new short[short1];
            for (int j = 0; j < short1; ++j)
            {
                GameData.buffStats[i][j] = dataInputStream.readShort();
            }
            // The short count is doubled, so buffData holds pairs: a stored 2 reads four shorts.
            final int short2 = dataInputStream.readShort() << 1;
            GameData.buffData[i] = new short[short2];
            for (int k = 0; k < short2; ++k)
            {
                GameData.buffData[i][k] = dataInputStream.readShort();
            }
        }
    }

    /**
     * Skill records are two strings, fifteen level shorts, a counted block of four-short level
     * rows, five cost shorts, a short-counted pair list and a byte-counted extra list.
     */
    private static void readSkills(final DataInputStream dataInputStream) throws IOException
    {
        final int n;
        GameData.skillInfo = new String[n = dataInputStream.readByte()][2];
        GameData.skillLevels = new short[n][15];
        GameData.skillLevelStats = new short[n][GameData.levelCount][4];
        GameData.skillCosts = new short[n][5];
        GameData.skillEffects = new short[n][];
        GameData.skillExtras = new short[n][];
        for (int i = 0; i < n; ++i)
        {
            GameData.skillInfo[i][0] = dataInputStream.readUTF();
            GameData.skillInfo[i][1] = dataInputStream.readUTF();
            GameData.skillLevels[i][0] = dataInputStream.readShort();
            GameData.skillLevels[i][1] = dataInputStream.readShort();
            GameData.skillLevels[i][2] = dataInputStream.readShort();
            GameData.skillLevels[i][3] = dataInputStream.readShort();
            GameData.skillLevels[i][4] = dataInputStream.readShort();
            GameData.skillLevels[i][5] = dataInputStream.readShort();
            GameData.skillLevels[i][6] = dataInputStream.readShort();
            GameData.skillLevels[i][7] = dataInputStream.readShort();
            GameData.skillLevels[i][8] = dataInputStream.readShort();
            GameData.skillLevels[i][9] = dataInputStream.readShort();
            GameData.skillLevels[i][10] = dataInputStream.readShort();
            GameData.skillLevels[i][11] = dataInputStream.readShort();
            GameData.skillLevels[i][12] = dataInputStream.readShort();
            GameData.skillLevels[i][13] = dataInputStream.readShort();
            GameData.skillLevels[i][14] = dataInputStream.readShort();
            // The stored row count must not exceed levelCount, since rows go into the fixed
            // levelCount-row array allocated above; with levelCount 10 and a stored 4, rows 4 to 9
            // stay zero.
            for (short short1 = dataInputStream.readShort(), n2 = 0; n2 < short1; ++n2)
            {
                GameData.skillLevelStats[i][n2][0] = dataInputStream.readShort();
                GameData.skillLevelStats[i][n2][1] = dataInputStream.readShort();
                GameData.skillLevelStats[i][n2][2] = dataInputStream.readShort();
                GameData.skillLevelStats[i][n2][3] = dataInputStream.readShort();
            }
            GameData.skillCosts[i][0] = dataInputStream.readShort();
            GameData.skillCosts[i][1] = dataInputStream.readShort();
            GameData.skillCosts[i][2] = dataInputStream.readShort();
            GameData.skillCosts[i][3] = dataInputStream.readShort();
            GameData.skillCosts[i][4] = dataInputStream.readShort();
            // Doubled count again: the effect list holds pairs of shorts.
            final int short2 = dataInputStream.readShort() << 1;
            GameData.skillEffects[i] = new short[short2];
            for (int k = 0; k < short2; ++k)
            {
                GameData.skillEffects[i][k] = dataInputStream.readShort();
            }
            GameData.skillExtras[i] = readLengthPrefixedShorts(dataInputStream);
        }
    }

    /**
     * Set records are two strings, two shorts, then three short-counted lists of bonus values,
     * equipment ids and pet ids. The count is read unsigned, so 0 to 255 sets are allowed.
     */
    private static void readSets(final DataInputStream dataInputStream) throws IOException
    {
        final int n;
        GameData.setPower = new int[n = dataInputStream.readUnsignedByte()];
        GameData.setInfo = new String[n][2];
        GameData.setStats = new short[n][2];
        GameData.setBonusA = new short[n][];
        GameData.setEquips = new short[n][];
        GameData.setPets = new short[n][];
        for (int i = 0; i < n; ++i)
        {
            // setPower starts at zero and accumulates the index 8 power of each member; equipment
            // ids 3 and 7 with values 100 and 50 plus pet id 2 with 30 give 180.
            GameData.setPower[i] = 0;
            GameData.setInfo[i][0] = dataInputStream.readUTF();
            GameData.setInfo[i][1] = dataInputStream.readUTF();
            GameData.setStats[i][0] = dataInputStream.readShort();
            GameData.setStats[i][1] = dataInputStream.readShort();
            GameData.setBonusA[i] = new short[dataInputStream.readShort()];
            for (int j = 0; j < GameData.setBonusA[i].length; ++j)
            {
                GameData.setBonusA[i][j] = dataInputStream.readShort();
            }
            GameData.setEquips[i] = new short[dataInputStream.readShort()];
            for (int k = 0; k < GameData.setEquips[i].length; ++k)
            {
                GameData.setEquips[i][k] = dataInputStream.readShort();
                final int[] setPower = GameData.setPower;
                final int n2 = i;
                // Each equipment id must be a valid index into equipPower as loaded by
                // readEquipment, whose count may have come from rects rather than the stream.
                setPower[n2] += GameData.equipPower[GameData.setEquips[i][k]][8];
            }
            GameData.setPets[i] = new short[dataInputStream.readShort()];
            for (int n3 = 0; n3 < GameData.setPets[i].length; ++n3)
            {
                GameData.setPets[i][n3] = dataInputStream.readShort();
                final int[] setPower2 = GameData.setPower;
                final int n4 = i;
                // Pet ids index petPower the same way and must be below the pet count.
                setPower2[n4] += GameData.petPower[GameData.setPets[i][n3]][8];
            }
        }
    }

    /**
     * Item records are two strings, sixteen shorts, an extra list and a monster stat list; the
     * count byte is unsigned, allowing up to 255 items.
     */
    private static void readItems(final DataInputStream dataInputStream) throws IOException
    {
        final int n;
        GameData.itemInfo = new String[n = dataInputStream.readUnsignedByte()][2];
        GameData.itemStats = new short[n][16];
        GameData.itemExtras = new short[n][];
        GameData.monsterStats = new short[n][];
        for (int i = 0; i < n; ++i)
        {
            GameData.itemInfo[i][0] = dataInputStream.readUTF();
            GameData.itemInfo[i][1] = dataInputStream.readUTF();
            GameData.itemStats[i][0] = dataInputStream.readShort();
            GameData.itemStats[i][1] = dataInputStream.readShort();
            GameData.itemStats[i][2] = dataInputStream.readShort();
            GameData.itemStats[i][3] = dataInputStream.readShort();
            GameData.itemStats[i][4] = dataInputStream.readShort();
            GameData.itemStats[i][5] = dataInputStream.readShort();
            GameData.itemStats[i][6] = dataInputStream.readShort();
            GameData.itemStats[i][7] = dataInputStream.readShort();
            GameData.itemStats[i][8] = dataInputStream.readShort();
            GameData.itemStats[i][9] = dataInputStream.readShort();
            GameData.itemStats[i][10] = dataInputStream.readShort();
            GameData.itemStats[i][11] = dataInputStream.readShort();
            GameData.itemStats[i][12] = dataInputStream.readShort();
            GameData.itemStats[i][13] = dataInputStream.readShort();
            GameData.itemStats[i][14] = dataInputStream.readShort();
            GameData.itemStats[i][15] = dataInputStream.readShort();
            GameData.itemExtras[i] = readLengthPrefixedShorts(dataInputStream);
            // The Monster getters read indexes up to 11 of these lists, so rows used that way need
            // at least twelve entries.
            GameData.monsterStats[i] = readShortArray(dataInputStream);
        }
    }

    /**
     * Returns the second value of rect row n, or -1 when n is at or past the end of the table; a
     * negative n is not checked and makes the array access throw.
     */
    public static short getRectY(final int n)
    {
        if (n < GameData.rects.length && 1 < GameData.rects[n].length)
        {
            return GameData.rects[n][1];
        }
        return -1;
    }

}
