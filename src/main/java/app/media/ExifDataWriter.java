/*
 * Writes bytes and fixed-width integers to a stream, putting multi-byte values in the byte order
 * given at construction. Writes go through a DataOutputStream over the same stream. The unsigned
 * writers check the upper bound, then reuse the signed ones.
 */
package app.media;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public final class ExifDataWriter extends FilterOutputStream {
   public final DataOutputStream dataOut;
   public ByteOrder byteOrder;

   public ExifDataWriter(OutputStream stream, ByteOrder order) {
      super(stream);
      // All writes go through dataOut, which wraps the same stream the FilterOutputStream holds.
      this.dataOut = new DataOutputStream(stream);
      this.byteOrder = order;
   }

   @Override
   public final void write(byte[] bytes) throws IOException {
      this.dataOut.write(bytes);
   }

   @Override
   public final void write(byte[] bytes, int offset, int count) throws IOException {
      this.dataOut.write(bytes, offset, count);
   }

   public final void writeByte(int value) throws IOException {
      this.dataOut.write(value);
   }

   public final void writeInt(int value) throws IOException {
      ByteOrder order = this.byteOrder;
      ByteOrder littleEndian = ByteOrder.LITTLE_ENDIAN;
      DataOutputStream out = this.dataOut;
      if (order == littleEndian) {
         // Little-endian writes the low byte first: 0x01020304 becomes 04 03 02 01, and big-endian
         // gives 01 02 03 04.
         out.write(value >>> 0 & 255);
         out.write(value >>> 8 & 255);
         out.write(value >>> 16 & 255);
         out.write(value >>> 24 & 255);
      } else if (order == ByteOrder.BIG_ENDIAN) {
         out.write(value >>> 24 & 255);
         out.write(value >>> 16 & 255);
         out.write(value >>> 8 & 255);
         out.write(value >>> 0 & 255);
      }
   }

   public final void writeShort(short value) throws IOException {
      if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
         // The short is sign-extended to int, but masking with 255 keeps only the wanted byte, so
         // -1 is written as FF FF.
         this.dataOut.write(value >>> 0 & 255);
         this.dataOut.write(value >>> 8 & 255);
      } else if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
         this.dataOut.write(value >>> 8 & 255);
         this.dataOut.write(value >>> 0 & 255);
      }
   }

   public final void writeUnsignedInt(long value) throws IOException {
      if (value > 4294967295L) {
         throw new IllegalArgumentException("val is larger than the maximum value of a 32-bit unsigned integer");
      } else {
         // The cast keeps the low 32 bits: 4294967295 becomes -1 and is written as FF FF FF FF.
         this.writeInt((int)value);
      }
   }

   public final void writeUnsignedShort(int value) throws IOException {
      if (value > 65535) {
         throw new IllegalArgumentException("val is larger than the maximum value of a 16-bit unsigned integer");
      } else {
         // Example: 65535 casts to the short -1 and is written as FF FF.
         this.writeShort((short)value);
      }
   }
}
