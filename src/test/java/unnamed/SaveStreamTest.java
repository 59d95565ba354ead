/*
 * Round-trips an int and a boolean through a named save record, reading them back in the order
 * they were written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import game.Phone;

public class SaveStreamTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void recordIsWrittenAndReadBack() {
        // The record must not exist yet, so the test needs storage without a record of this name.
        assertFalse(SaveStream.hasRecord("SaveStreamTest"));
        SaveStream rms = SaveStream.getInstance();
        rms.beginWrite("SaveStreamTest");
        rms.writeInt(42);
        rms.writeBool(true);
        assertTrue(rms.commitWrite());
        assertTrue(SaveStream.hasRecord("SaveStreamTest"));
        rms.beginRead("SaveStreamTest");
        assertEquals(42, rms.readInt());
        assertTrue(rms.readBool());
        rms.endRead();
    }
}
