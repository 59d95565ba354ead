package game;

import java.io.DataInputStream;
import java.io.IOException;

import unnamed.ResourceLoader;
import unnamed.ItemGroup;
import unnamed.AnimationData;
import unnamed.TileMap;
import unnamed.SpriteData;

/**
 * Static tables parsed from the bundled binary files. Each loader reads fields in a fixed order,
 * so any change to the read sequence must match the file layout exactly.
 */
public final class GameData {

  public static int objectTypeCount;
  public static short mapFrameCount;
  public static short itemTypeCount;


  /**
   * Reads config.bin: an unsigned byte section count, count+1 int scene offsets, seven size
   * shorts, the section tables, then the entry table. On any exception, Counter.reset() runs and
   * fields already read stay set.
   */
  public static void loadConfig() {
    DataInputStream dataInputStream = null;
    try {
      dataInputStream = ResourceLoader.openStream("config.bin");
      // One more offset than sections is read; for example, a count of 3 reads 4 ints.
      sceneOffsets = new int[(sectionCount = dataInputStream.readUnsignedByte()) + 1];
      for (int i2 = 0; i2 < sceneOffsets.length; i2++) {
        sceneOffsets[i2] = dataInputStream.readInt();
      }
      gridWidth = dataInputStream.readShort();
      gridHeight = dataInputStream.readShort();
      tileSize = dataInputStream.readShort();
      tileCount = dataInputStream.readShort();
      objectTypeCount = dataInputStream.readShort();
      mapFrameCount = dataInputStream.readShort();
      itemTypeCount = dataInputStream.readShort();
      // TileMap.frames is replaced on every call. The two type arrays are created only while null,
      // so a second load keeps their earlier length.
      TileMap.frames = new ItemGroup[mapFrameCount];
      if ( itemTypes == null)
        itemTypes = new ItemGroup[itemTypeCount];
      if ( objectTypes == null)
        objectTypes = new AnimationData[objectTypeCount];
      sectionData =new short[sectionCount][];
      for (int i2 = 0; i2 < sectionCount; i2++) {
       sectionData[i2] = new short[dataInputStream.readShort()];
        for (int i3 = 0; i3 < sectionData[i2].length; i3++)
         sectionData[i2][i3] = dataInputStream.readShort();
      }
      // The entry count is a signed byte, so a stored value above 127 becomes negative and the
      // array creation throws into the catch.
      entryKeys = new short[entryCount = dataInputStream.readByte()];
      entryValues = new short[entryCount];
      entryFlagsA = new byte[entryCount];
      entryTypes = new byte[entryCount];
      entryFlagsB = new byte[entryCount];
      for (int i4 = 0; i4 < entryCount; i4++) {
        entryKeys[i4] = dataInputStream.readShort();
        entryValues[i4] = dataInputStream.readShort();
        entryFlagsA[i4] = dataInputStream.readByte();
        entryTypes[i4] = dataInputStream.readByte();
        entryFlagsB[i4] = dataInputStream.readByte();
      }
      ResourceLoader.closeStream();
      return;
    } catch (Exception ex) {
     Counter.reset();
      ex.printStackTrace();
     
    }
  }

  /**
   * Reads one scene from scenes.bin, starting at sceneOffsets[sceneIndex], so loadConfig must have
   * run first. It also reloads strings and sprites, and key arrays when sceneFlagB is not
   * negative.
   */
  public static void loadScene(int sceneIndex) {
    try {
      DataInputStream dataInputStream = null;
      dataInputStream = ResourceLoader.openStream("scenes.bin");
      dataInputStream.skip(sceneOffsets[sceneIndex]);
      sceneFlagA = dataInputStream.readShort();
      sceneFlagB = dataInputStream.readShort();
      // Consumed only to advance the stream to the node count.
      dataInputStream.readInt();
      dataInputStream.readShort();
      GameCanvas.entityZ = new short[nodeCount = dataInputStream.readShort()];
     int[] nodeOffsetsTemp = new int[nodeCount + 1];
    nodeOffsets = new short[nodeCount + 1];
      GameCanvas.entityMask = new long[nodeCount];
      for (int i2 = 0; i2 < nodeOffsetsTemp.length; i2++) {
        nodeOffsetsTemp[i2] = dataInputStream.readInt();
        // Offsets are byte offsets halved into short indexes; for example, byte offset 40 becomes
        // index 20 in edgeData.
        nodeOffsets[i2] = (short)(nodeOffsetsTemp[i2] >> 1);
      }
     // The last of the nodeCount+1 offsets is the total byte length of the edge data, so half of
     // it is the number of shorts.
     edgeData = new short[nodeOffsetsTemp[nodeCount] >> 1];
      for (int i3 = 0; i3 < edgeData.length; i3++)
        edgeData[i3] = dataInputStream.readShort();
      DataInputStream dataInputStream2 = dataInputStream;
      DataInputStream dataInputStream3 = dataInputStream;
      // Both the layer count and the tile count per layer are signed bytes.
      layerIds = new short[layerCount = dataInputStream.readByte()];
      layerFlags = new byte[layerCount];
     layerTiles = new short[layerCount][];
     layerBlocks = new byte[layerCount][][];
      for (int i4 = 0; i4 < layerCount; i4++) {
        layerIds[i4] = dataInputStream2.readShort();
        byte b2 = dataInputStream2.readByte();
        layerFlags[i4] = (byte)b2;
      layerTiles[i4] = new short[b2];
      layerBlocks[i4] = new byte[b2][];
        for (int i5 = 0; i5 < b2; i5++) {
            
               layerTiles[i4][i5] = dataInputStream3.readShort();
          byte b3 = dataInputStream3.readByte();
         // Each block record is 9 bytes; for example, 4 blocks fill 36 bytes.
         layerBlocks[i4][i5] = new byte[b3 * 9];
          dataInputStream3.read( layerBlocks[i4][i5]);
          
        } 
      } 
      ResourceLoader.closeStream();
      
      int i6 = sceneFlagA;
      // Called on every scene load. loadStrings fills only tables that are still null.
      loadStrings();
      loadSprites();
      if (sceneFlagB >= 0) {
    int i7 = sceneFlagB;
        try {
          DataInputStream dataInputStream4 = ResourceLoader.openStream("keyArray.bin");
          int i9 = 0;
        
    // keyArray.bin starts with a short count and count+1 int offsets. The offset for sceneFlagB is
    // skipped from the position just after that table.
    short s = dataInputStream4.readShort();
    int[] arrayOfInt = new int[s + 1];
          for (int i8 = 0; i8 < arrayOfInt.length; i8++)
            arrayOfInt[i8] = dataInputStream4.readInt();
        
          dataInputStream4.skip(arrayOfInt[i9 + i7]);
           keyArrays = new int[dataInputStream4.readShort()][];
         for (int i10 = 0; i10 < keyArrays.length; i10++) {
    // The row length is the stored count times four; for example, 5 gives 20 ints. A stored count
    // of 8192 or more wraps the short negative.
    short s2 = (short)(dataInputStream4.readShort() << 2);
           keyArrays[i10] = new int[s2];
            for (int i11 = 0; i11 < s2; i11++)
              keyArrays[i10][i11] = dataInputStream4.readInt();
          } 
          ResourceLoader.closeStream();
        } catch (IOException iOException) {
          iOException.printStackTrace();
        } 
      } 
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }

  // SpriteData.frames (projectile templates of the ranged attacks) from sprite.bin: short n; n x (short k; k x 14 shorts)
  public static void loadSprites() {
    try {
      DataInputStream in = ResourceLoader.openStream("sprite.bin");
      SpriteData.frames = new short[in.readShort()][][];
      for (int i = 0; i < SpriteData.frames.length; i++) {
        SpriteData.frames[i] = new short[in.readShort()][14];
        for (int j = 0; j < SpriteData.frames[i].length; j++)
          for (int k = 0; k < 14; k++)
            SpriteData.frames[i][j][k] = in.readShort();
      }
      ResourceLoader.closeStream();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads choice.bin: a short count, count+1 int offsets, then records read in sequence. Each
   * record has its refs, a UTF label, and options that each hold links and a UTF text.
   */
  public static void loadChoices() {
    try {
      DataInputStream dataInputStream = ResourceLoader.openStream("choice.bin");
      short count = dataInputStream.readShort();
      choiceDefaults = new int[count];
      for (int i = 0; i < choiceDefaults.length; i++)
        choiceDefaults[i] = -1;
      int[] offsets = new int[count + 1];
      choiceLabels = new String[count];
      choiceRefs = new short[count][];
      choiceTexts = new String[count][];
      choiceLinks = new short[count][][];
      // The whole offset table is consumed so that the first record starts at the right position.
      for (int c2 = 0; c2 < count + 1; c2++)
        offsets[c2] = dataInputStream.readInt();
      for (int c3 = 0; c3 < count; c3++) {
        short refCount = dataInputStream.readShort();
        choiceRefs[c3] = new short[refCount];
        for (int c = 0; c < refCount; c++)
          choiceRefs[c3][c] = dataInputStream.readShort();
        String label = dataInputStream.readUTF();
        choiceLabels[c3] = label;
        short optCount = dataInputStream.readShort();
        choiceTexts[c3] = new String[optCount];
        choiceLinks[c3] = new short[optCount][];
        for (int c = 0; c < optCount; c++) {
          short linkCount = dataInputStream.readShort();
          choiceLinks[c3][c] = new short[linkCount];
          for (int l = 0; l < linkCount; l++)
            choiceLinks[c3][c][l] = dataInputStream.readShort();
          String text = dataInputStream.readUTF();
          choiceTexts[c3][c] = text;
        }
      }
      ResourceLoader.closeStream();
    } catch (IOException iOException) {
      iOException.printStackTrace();
    } 
  }

  /**
   * Reads CSS.bin: a short count, then three shorts per style. FontPalette reads column 0 as a
   * colour code and column 1 as a font code.
   */
  public static void loadStyles() {
    try {
      DataInputStream dataInputStream = ResourceLoader.openStream("CSS.bin");
      styleTable = new short[dataInputStream.readShort()][3];
      for (int i6 = 0; i6 < styleTable.length; i6++) {
        for (int i7 = 0; i7 < 3; i7++)
          styleTable[i6][i7] = dataInputStream.readShort();
      }
      ResourceLoader.closeStream();
    } catch (IOException ex7) {
      ex7.printStackTrace();
    } 
  }

  /**
   * Reads string.bin: a short count and count+1 int offsets, then three tables, each a short count
   * followed by UTF strings. A table that is already loaded is skipped by byte length instead of
   * read again.
   */
  public static void loadStrings() {
    DataInputStream dataInputStream = null;
    try {
      dataInputStream = ResourceLoader.openStream("string.bin");
      int[] offsets = new int[dataInputStream.readShort() + 1];
      for (int i6 = 0; i6 < offsets.length; i6++) {
        offsets[i6] = dataInputStream.readInt();
      }
      if (stringsA == null) {
        stringsA = new String[dataInputStream.readShort()];
        for (int i7 = 0; i7 < stringsA.length; i7++)
          stringsA[i7] = dataInputStream.readUTF();
      } else {
        // offsets[0] is skipped for table A and offsets[1] for table B. Table C needs no skip
        // because nothing is read after it.
        dataInputStream.skip(offsets[0]);
      }
      if (stringsB == null) {
        stringsB = new String[dataInputStream.readShort()];
        for (int i8 = 0; i8 < stringsB.length; i8++)
          stringsB[i8] = dataInputStream.readUTF();
      } else {
        dataInputStream.skip(offsets[1]);
      }
      if (stringsC == null) {
        stringsC = new String[dataInputStream.readShort()];
        for (int i9 = 0; i9 < stringsC.length; i9++)
          stringsC[i9] = dataInputStream.readUTF();
      }
      ResourceLoader.closeStream();
    } catch (Exception ex9) {
      ex9.printStackTrace();
     
   }
  }

  private static int sectionCount = 0;
  private static int[] sceneOffsets;
  public static short gridWidth;
  public static short gridHeight;
  public static short tileSize;
  public static short tileCount;
  public static AnimationData[] objectTypes;
  public static ItemGroup[] itemTypes;
   public static short[][] sectionData;

  private static int entryCount = 0;
  public static short[] entryKeys;
  public static short[] entryValues;
  private static byte[] entryFlagsA;
  public static byte[] entryTypes;
  private static byte[] entryFlagsB;

  private static int sceneFlagA;
  private static int sceneFlagB;

  public static int nodeCount;
  public static short[] edgeData;
  public static short[] nodeOffsets;

  public static int layerCount;
  public static short[] layerIds;
  public static byte[] layerFlags;
  public static short[][] layerTiles;
  public static byte[][][] layerBlocks;

  public static int[][] keyArrays;
  public static String[][] choiceTexts;
  private static short[][][] choiceLinks;
  public static String[] choiceLabels;
  public static short[][] choiceRefs;
  public static int[] choiceDefaults;
  public static short[][] styleTable;
  public static String[] stringsA;
  public static String[] stringsB;
  public static String[] stringsC;
}
