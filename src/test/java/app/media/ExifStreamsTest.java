/*
 * Tests ExifDataWriter and ExifDataReader in both byte orders, then StreamDataSource reading
 * through SeekableInput. Written values must read back exactly, and reading past the end must
 * raise EOFException. skipFully must still advance when the stream's skip does nothing. readAt
 * gives random access over a forward-only stream, including going back to earlier positions. It
 * returns -1 for out-of-range positions or failed reads and works again after a failure.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExifStreamsTest {
    private static final ByteOrder[] ORDERS = {ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN};

    @Test
    public void valuesWrittenInEitherByteOrderReadBack() throws IOException {
        for (ByteOrder order : ORDERS) {
            boolean little = order == ByteOrder.LITTLE_ENDIAN;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ExifDataWriter out = new ExifDataWriter(bytes, order);
            // Writes 4+2+2+4+8+1 = 21 bytes, and the reader later checks that count against
            // bytesRead.
            out.writeInt(0x12345678);
            out.writeShort((short) -2);
            out.writeUnsignedShort(65535);
            out.writeUnsignedInt(0xFFFFFFFEL);
            // a long is two ints, the low one first in little-endian order
            out.writeInt(little ? 0x89ABCDEF : 0x01234567);
            out.writeInt(little ? 0x01234567 : 0x89ABCDEF);
            out.writeByte(0x7F);
            byte[] data = bytes.toByteArray();
            // The first int's four bytes appear reversed in little-endian order and as written in
            // big-endian order.
            assertArrayEquals(little ? new byte[] {0x78, 0x56, 0x34, 0x12} : new byte[] {0x12, 0x34, 0x56, 0x78},
                    Arrays.copyOf(data, 4));

            ExifDataReader in = new ExifDataReader(new ByteArrayInputStream(data), order);
            assertEquals(0x12345678, in.readInt());
            assertEquals(-2, in.readShort());
            assertEquals(65535, in.readUnsignedShort());
            // readInt is signed, and masking with 0xFFFFFFFFL restores the unsigned 0xFFFFFFFE.
            assertEquals(0xFFFFFFFEL, in.readInt() & 0xFFFFFFFFL);
            // The two ints written above must combine into the same long in either order.
            assertEquals(0x0123456789ABCDEFL, in.readLong());
            assertEquals(0x7F, in.readByte());
            assertEquals(data.length, in.bytesRead);
            // a reader over another reader takes on its length
            ExifDataReader outer = new ExifDataReader(new ExifDataReader(data), order);
            // The outer reader is built over a reader of the byte array and reports its 21-byte
            // length.
            assertEquals(data.length, outer.length);
            assertEquals(0x12345678, outer.readInt());
        }
    }

    @Test
    public void writerRejectsValuesAboveTheUnsignedRange() {
        ExifDataWriter out = new ExifDataWriter(new ByteArrayOutputStream(), ByteOrder.BIG_ENDIAN);
        // 65536 and 0x100000000L are each one past the largest unsigned short and unsigned int.
        assertThrows(IllegalArgumentException.class, () -> out.writeUnsignedShort(65536));
        assertThrows(IllegalArgumentException.class, () -> out.writeUnsignedInt(0x100000000L));
    }

    @Test
    public void readingPastTheEndThrowsEof() {
        for (ByteOrder order : ORDERS) {
            // Each stream holds one byte fewer than the read needs: 3 for an int, 7 for a long, 1
            // for a short, none for a byte.
            assertThrows(EOFException.class, () -> new ExifDataReader(new ByteArrayInputStream(new byte[3]), order).readInt());
            assertThrows(EOFException.class, () -> new ExifDataReader(new ByteArrayInputStream(new byte[7]), order).readLong());
            assertThrows(EOFException.class, () -> new ExifDataReader(new ByteArrayInputStream(new byte[1]), order).readShort());
            assertThrows(EOFException.class, () -> new ExifDataReader(new ByteArrayInputStream(new byte[1]), order).readUnsignedShort());
            assertThrows(EOFException.class, () -> new ExifDataReader(new byte[0]).readByte());
        }
    }

    @Test
    public void skipFullySkipsEvenWhenSkipMakesNoProgress() throws IOException {
        byte[] data = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // a stream whose skip never moves, so skipFully must read instead
        ExifDataReader in = new ExifDataReader(new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public long skip(long count) {
                return 0;
            }
        });
        // Since skip always returns 0, the three bytes must be consumed by reading: bytesRead
        // becomes 3 and the next byte read is 3.
        in.skipFully(3);
        assertEquals(3, in.bytesRead);
        assertEquals(3, in.readByte());
        // Only 6 bytes remain, so skipping 10 fails with this message, and bytesRead stays at 4,
        // its value before the skip.
        EOFException eof = assertThrows(EOFException.class, () -> in.skipFully(10));
        assertEquals("Reached EOF while skipping 10 bytes.", eof.getMessage());
        assertEquals(4, in.bytesRead);
    }

    @Test
    public void readAtReturnsTheBytesAtAnyPosition() {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // Each byte equals its index, so a returned byte shows the position it came from.
        StreamDataSource source = new StreamDataSource(new SeekableInput(new ByteArrayInputStream(data)));
        byte[] buffer = new byte[8];
        // Five bytes from position 10 land at buffer offset 1, and the slots around them stay 0.
        assertEquals(5, source.readAt(10, buffer, 1, 5));
        assertArrayEquals(new byte[] {0, 10, 11, 12, 13, 14, 0, 0}, buffer);
        // Position 3 lies before the previous read, so readAt must be able to go backwards.
        assertEquals(4, source.readAt(3, buffer, 0, 4));
        assertArrayEquals(new byte[] {3, 4, 5, 6}, Arrays.copyOf(buffer, 4));
        // Eight bytes are asked for at 95, but only 5 remain, so 5 come back.
        assertEquals(5, source.readAt(95, buffer, 0, 8));
        assertArrayEquals(new byte[] {95, 96, 97, 98, 99}, Arrays.copyOf(buffer, 5));
        // A position past the end or below zero gives -1, while a zero-length read gives 0.
        assertEquals(-1, source.readAt(150, buffer, 0, 8));
        assertEquals(-1, source.readAt(-1, buffer, 0, 8));
        assertEquals(0, source.readAt(20, buffer, 0, 0));
        assertEquals(2, source.readAt(50, buffer, 0, 2));
        assertArrayEquals(new byte[] {50, 51}, Arrays.copyOf(buffer, 2));
    }

    @Test
    public void readAtReachesBytesNotYetAvailable() {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // a stream that has nothing available until it is read, as one from the network
        StreamDataSource source = new StreamDataSource(new SeekableInput(new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int available() {
                return 0;
            }
        }));
        byte[] buffer = new byte[4];
        // Even though available reports 0, readAt still reads the stream to reach position 10.
        assertEquals(4, source.readAt(10, buffer, 0, 4));
        assertArrayEquals(new byte[] {10, 11, 12, 13}, buffer);
        assertEquals(-1, source.readAt(150, buffer, 0, 4));
        // Near the end a 4-byte request returns just the 2 bytes left.
        assertEquals(2, source.readAt(98, buffer, 0, 4));
        assertArrayEquals(new byte[] {98, 99}, Arrays.copyOf(buffer, 2));
    }

    @Test
    public void readAtRecoversAfterAFailedRead() {
        byte[] data = {10, 11, 12, 13, 14, 15, 16, 17};
        // Kept in an array so the anonymous stream can see the flag change.
        boolean[] failing = {false};
        SeekableInput input = new SeekableInput(new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException {
                if (failing[0]) {
                    throw new IOException("read failed");
                }
                return super.read(buffer, offset, count);
            }
        });
        StreamDataSource source = new StreamDataSource(input);
        byte[] buffer = new byte[4];
        assertEquals(4, source.readAt(0, buffer, 0, 4));
        failing[0] = true;
        // A failed read returns -1 and sets the source's position to -1.
        assertEquals(-1, source.readAt(4, buffer, 0, 4));
        assertEquals(-1, source.position);
        failing[0] = false;
        // Once reads work again, readAt succeeds even at an offset before the failed one.
        assertEquals(3, source.readAt(1, buffer, 0, 3));
        assertArrayEquals(new byte[] {11, 12, 13}, Arrays.copyOf(buffer, 3));
        // Only 2 of the 4 requested bytes remain after position 6.
        assertEquals(2, source.readAt(6, buffer, 0, 4));
        assertArrayEquals(new byte[] {16, 17}, Arrays.copyOf(buffer, 2));
    }
}
