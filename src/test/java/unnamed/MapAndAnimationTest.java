/*
 * Drives sprite animation playback, frame painting and tile map rendering with tiny hand-built
 * data, after the phone starts once for the class; two tests have no assertion and pass if nothing
 * throws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import game.Phone;

public class MapAndAnimationTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    private static Graphics graphics() {
        // A fresh 320 by 240 image per call keeps tests from sharing pixels.
        return Image.createImage(320, 240).getGraphics();
    }

    /** Two actions of two frames each; frame f uses box f, whose left edge is 10 * f. */
    private static AnimationData twoActions() {
        AnimationData data = new AnimationData();
        data.actionFrameCounts = new byte[] { 2, 2 };
        data.partOffsets = new short[] { 0, 4, 8 };
        data.groupData = new short[] { 0, 0, 1, 0, 2, 0, 3, 0 };
        data.frameData = new byte[] { 0, 0, 1, 0, 2, 0, 3, 0 };
        data.boxData = new short[] { 0, 0, 0, 0, 10, 0, 0, 0, 20, 0, 0, 0, 30, 0, 0, 0 };
        data.altBoxData = new short[4];
        return data;
    }

    @Test
    public void reversePlaybackWrapsFromTheFirstFrameToTheLastOfTheSameAction() {
        SpriteAnimator sprite = new SpriteAnimator(twoActions()) { };
        // Flag 2 plays backwards: setAction(0) starts on step 1, updates go to 0 and then wrap to
        // 1 of the same action, whose frame 1 puts box 1's left edge, 10, in transform[0].
        sprite.setFlag(2);
        sprite.setAction(0);
        assertEquals(1, sprite.getSequenceIndex());
        sprite.update();
        assertEquals(0, sprite.getSequenceIndex());
        sprite.update();
        assertEquals(1, sprite.getSequenceIndex());
        assertEquals(10, sprite.transform[0]);
    }

    @Test
    public void aFramePartWhoseImagesAreNotLoadedIsSkipped() {
        // The static table is shared by all animations, so the finally block restores it.
        ItemGroup[] resources = AnimationData.resources;
        AnimationData data = new AnimationData();
        data.entryCount = 1;
        data.entryIds = new short[] { 5 };
        data.entryIndex = new short[] { 5 };
        data.frameIndex = new short[] { 1 };
        data.frameOffsets = new short[] { 0, 1 };
        data.hitData = new int[] { 0 };
        // The part names image 5 in its high 16 bits, and the eight-slot replacement table holds
        // nothing there.
        data.dataValues = new int[] { 5 << 16 };
        AnimationData.resources = new ItemGroup[8];
        try {
            new SpriteAnimator(data) { }.paintFrame(graphics(), 0, 100, 100, true);
        } finally {
            AnimationData.resources = resources;
        }
    }

    @Test
    public void aWideMapQueuesOnlyTheDetailSpritesNearTheView() throws Exception {
        Constructor<TileMap> constructor = TileMap.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        TileMap map = constructor.newInstance();
        map.columns = 400;
        map.rows = 15;
        TileMap.tileWidth = 16;
        TileMap.tileHeight = 16;
        // With 16-pixel tiles a 320-pixel view from x 0 spans columns 0 to 19, while the trees
        // begin at column 40 of row 0.
        map.detailLayer = new byte[map.columns * map.rows];
        java.util.Arrays.fill(map.detailLayer, (byte) -1);
        for (int col = 40; col < map.columns; col++) {
            map.detailLayer[col] = 0; // a row of trees far to the right of the view
        }
        map.bottomTable = new byte[][] { {} };
        TileMapRenderer.init();
        new TileMapRenderer(map).render(graphics(), 0, 0);
    }
}
