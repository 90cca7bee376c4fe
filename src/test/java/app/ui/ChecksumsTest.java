/*
 * Checks the CRC-32 and 16-bit checksum of the standard nine-byte input "123456789" against fixed
 * values, and that a CRC-32 can be computed in two parts.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChecksumsTest {

    private static final byte[] CHECK = "123456789".getBytes();

    @Test
    public void knownCheckValues() {
        assertEquals(0xCBF43926L, Checksums.updateCrc32(0, CHECK, 0, CHECK.length));
        assertEquals(0x31C3, Checksums.checksum16(CHECK, 0, CHECK.length));
    }

    @Test
    public void crc32ContinuesOverParts() {
        long first = Checksums.updateCrc32(0, CHECK, 0, 4);
        // The first call covers bytes 0 to 3; passing its result as the start value over the
        // remaining 5 bytes must equal the one-pass value.
        assertEquals(0xCBF43926L, Checksums.updateCrc32(first, CHECK, 4, CHECK.length - 4));
    }
}
