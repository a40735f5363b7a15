/*
 * Checks that ObjectPrefs writes an object as hex text and reads it back, and that a missing key
 * yields the given default. Its hex helpers are expected to give two upper-case digits per byte,
 * accept lower-case input, and return null for odd-length or non-hex text.
 */
package net.branovio.ticket.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.branovio.ticket.model.BusyTypeV0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectPrefsTest {

    @Test
    public void storedObjectsComeBackThroughTheirHexForm() {
        BusyTypeV0 busy = new BusyTypeV0();
        busy.id = 12;
        busy.stat_reason = "会议";
        ObjectPrefs.put("call_busy", busy);
        BusyTypeV0 read = (BusyTypeV0) ObjectPrefs.getObject("call_busy", null);
        assertEquals(12, read.id);
        assertEquals("会议", read.stat_reason);
        assertEquals("default", ObjectPrefs.getObject("missing", "default"));
    }

    @Test
    public void hexKeepsTwoDigitsPerByteAndRefusesBadInput() {
        byte[] bytes = {0x05, (byte) 0xFF, 0x3F, 0};
        // Each byte keeps its leading zero: 0x05 gives 05, 0xFF gives FF and 0 gives 00, so four
        // bytes make eight digits.
        assertEquals("05FF3F00", ObjectPrefs.bytesToHex(bytes));
        assertArrayEquals(bytes, ObjectPrefs.hexToBytes("05ff3f00"));
        assertNull(ObjectPrefs.hexToBytes("ABC"));
        assertNull(ObjectPrefs.hexToBytes("0G"));
    }
}
