/*
 * Reads primitive values from a stream in a chosen byte order and keeps a running count of
 * consumed bytes in bytesRead. Short, int and long values are assembled here from single bytes in
 * that order. Other reads delegate to the wrapped DataInputStream and ignore byteOrder. The total
 * length is known when the reader is built from a byte array or wraps another reader, and is -1
 * otherwise. mark, reset and skipBytes throw and readLine returns null, so callers move forward
 * with skipFully.
 */
package app.media;

import android.util.Log;

import app.helpers.HashUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class ExifDataReader extends InputStream implements DataInput {
   public final DataInputStream dataStream;
   /**
    * Each read method adds its width here, and skipFully adds the total it skipped.
    */
   public int bytesRead;
   /**
    * Scratch buffer for skipFully, allocated on first need and reused afterwards.
    */
   public byte[] skipBuffer;
   public ByteOrder byteOrder;
   /**
    * Total input size in bytes, or -1 when unknown.
    */
   public int length;

   public ExifDataReader(InputStream stream) {
      this(stream, ByteOrder.BIG_ENDIAN);
   }

   public ExifDataReader(InputStream stream, ByteOrder order) {
      this.dataStream = new DataInputStream(stream);
      this.bytesRead = 0;
      this.byteOrder = order;
      // Wrapping another reader carries over its known length; that reader cannot be marked.
      if (stream instanceof ExifDataReader) {
         this.length = ((ExifDataReader)stream).length;
      } else {
         // Marks the stream start so that dataStream.reset() can return to it later, as
         // StreamDataSource does after a failed read.
         this.dataStream.mark(0);
         this.length = -1;
      }
   }

   public ExifDataReader(byte[] bytes) {
      this(new ByteArrayInputStream(bytes), ByteOrder.BIG_ENDIAN);
      // A byte array gives an exact length, which overwrites the -1 set by the delegating
      // constructor.
      this.length = bytes.length;
   }

   @Override
   public final int available() throws IOException {
      return this.dataStream.available();
   }

   @Override
   public final void mark(int readLimit) {
      throw new UnsupportedOperationException("Mark is currently unsupported");
   }

   @Override
   public final int read() throws IOException {
      ++this.bytesRead;
      return this.dataStream.read();
   }

   @Override
   public final int read(byte[] buffer, int offset, int count) throws IOException {
      int read = this.dataStream.read(buffer, offset, count);
      this.bytesRead += read;
      return read;
   }

   @Override
   public final boolean readBoolean() throws IOException {
      ++this.bytesRead;
      return this.dataStream.readBoolean();
   }

   @Override
   public final byte readByte() throws IOException {
      ++this.bytesRead;
      // The raw int lets end of stream (-1) be told apart from a byte value and turned into
      // EOFException.
      int value = this.dataStream.read();
      if (value < 0) {
         throw new EOFException();
      } else {
         return (byte)value;
      }
   }

   @Override
   public final char readChar() throws IOException {
      this.bytesRead += 2;
      return this.dataStream.readChar();
   }

   @Override
   public final double readDouble() throws IOException {
      // Built on readLong, so it follows byteOrder and adds 8 to bytesRead.
      return Double.longBitsToDouble(this.readLong());
   }

   @Override
   public final float readFloat() throws IOException {
      // Built on readInt, so it follows byteOrder and adds 4 to bytesRead.
      return Float.intBitsToFloat(this.readInt());
   }

   @Override
   public final void readFully(byte[] buffer) throws IOException {
      this.bytesRead += buffer.length;
      this.dataStream.readFully(buffer);
   }

   @Override
   public final void readFully(byte[] buffer, int offset, int count) throws IOException {
      this.bytesRead += count;
      this.dataStream.readFully(buffer, offset, count);
   }

   @Override
   public final int readInt() throws IOException {
      this.bytesRead += 4;
      DataInputStream input = this.dataStream;
      int b0 = input.read();
      int b1 = input.read();
      int b2 = input.read();
      int b3 = input.read();
      // read() returns -1 at end of stream, and OR-ing the results is negative if any one of them
      // is, so a single test covers all four bytes.
      if ((b2 | b3 | b0 | b1) < 0) {
         throw new EOFException();
      } else {
         ByteOrder order = this.byteOrder;
         if (order == ByteOrder.LITTLE_ENDIAN) {
            // Example: bytes 01 02 03 04 give 0x04030201 little-endian and 0x01020304 big-endian.
            return (b3 << 24) + (b2 << 16) + (b1 << 8) + b0;
         } else if (order == ByteOrder.BIG_ENDIAN) {
            return (b0 << 24) + (b1 << 16) + (b2 << 8) + b3;
         } else {
            StringBuilder message = new StringBuilder();
            message.append("Invalid byte order: ");
            message.append(this.byteOrder);
            throw new IOException(message.toString());
         }
      }
   }

   @Override
   public final String readLine() {
      Log.d("ExifInterface", "Currently unsupported");
      return null;
   }

   @Override
   public final long readLong() throws IOException {
      this.bytesRead += 8;
      DataInputStream input = this.dataStream;
      int b0 = input.read();
      int b1 = input.read();
      int b2 = input.read();
      int b3 = input.read();
      int b4 = input.read();
      int b5 = input.read();
      int b6 = input.read();
      int b7 = input.read();
      if ((b3 | b4 | b5 | b6 | b7 | b2 | b0 | b1) < 0) {
         throw new EOFException();
      } else {
         ByteOrder order = this.byteOrder;
         if (order == ByteOrder.LITTLE_ENDIAN) {
            // Each byte is widened to long before shifting, because an int shift of 32 or more
            // would wrap the shift distance.
            return ((long)b7 << 56)
               + ((long)b6 << 48)
               + ((long)b5 << 40)
               + ((long)b4 << 32)
               + ((long)b3 << 24)
               + ((long)b2 << 16)
               + ((long)b1 << 8)
               + (long)b0;
         } else if (order == ByteOrder.BIG_ENDIAN) {
            return ((long)b0 << 56)
               + ((long)b1 << 48)
               + ((long)b2 << 40)
               + ((long)b3 << 32)
               + ((long)b4 << 24)
               + ((long)b5 << 16)
               + ((long)b6 << 8)
               + (long)b7;
         } else {
            StringBuilder message = new StringBuilder();
            message.append("Invalid byte order: ");
            message.append(this.byteOrder);
            throw new IOException(message.toString());
         }
      }
   }

   @Override
   public final short readShort() throws IOException {
      this.bytesRead += 2;
      DataInputStream input = this.dataStream;
      int b0 = input.read();
      int b1 = input.read();
      if ((b0 | b1) < 0) {
         throw new EOFException();
      } else {
         ByteOrder order = this.byteOrder;
         if (order == ByteOrder.LITTLE_ENDIAN) {
            // Example: bytes FF 7F give 0x7FFF = 32767 little-endian; big-endian they give 0xFF7F,
            // which the cast turns into -129.
            return (short)((b1 << 8) + b0);
         } else if (order == ByteOrder.BIG_ENDIAN) {
            return (short)((b0 << 8) + b1);
         } else {
            StringBuilder message = new StringBuilder();
            message.append("Invalid byte order: ");
            message.append(this.byteOrder);
            throw new IOException(message.toString());
         }
      }
   }

   @Override
   public final String readUTF() throws IOException {
      this.bytesRead += 2;
      return this.dataStream.readUTF();
   }

   @Override
   public final int readUnsignedByte() throws IOException {
      ++this.bytesRead;
      return this.dataStream.readUnsignedByte();
   }

   @Override
   public final int readUnsignedShort() throws IOException {
      this.bytesRead += 2;
      DataInputStream input = this.dataStream;
      int b0 = input.read();
      int b1 = input.read();
      if ((b0 | b1) < 0) {
         throw new EOFException();
      } else {
         ByteOrder order = this.byteOrder;
         if (order == ByteOrder.LITTLE_ENDIAN) {
            // Unlike readShort there is no cast, so the result stays in 0..65535; bytes FF FF give
            // 65535.
            return (b1 << 8) + b0;
         } else if (order == ByteOrder.BIG_ENDIAN) {
            return (b0 << 8) + b1;
         } else {
            StringBuilder message = new StringBuilder();
            message.append("Invalid byte order: ");
            message.append(this.byteOrder);
            throw new IOException(message.toString());
         }
      }
   }

   @Override
   public final void reset() {
      throw new UnsupportedOperationException("Reset is currently unsupported");
   }

   @Override
   public final int skipBytes(int count) {
      throw new UnsupportedOperationException("skipBytes is currently unsupported");
   }

   public final void skipFully(int count) throws IOException {
      int skipped = 0;

      while(skipped < count) {
         int remaining = count - skipped;
         DataInputStream input = this.dataStream;
         // skip() may pass fewer bytes than asked for, so the loop repeats until count bytes are
         // consumed.
         int skippedNow = (int)input.skip((long)remaining);
         int step = skippedNow;
         if (skippedNow <= 0) {
            // skip() made no progress, so read into a scratch buffer instead
            if (this.skipBuffer == null) {
               this.skipBuffer = new byte[8192];
            }

            // Example: to skip 10000 bytes when skip() makes no progress, the first pass reads
            // 8192 bytes and the next reads 1808.
            step = Math.min(8192, remaining);
            step = input.read(this.skipBuffer, 0, step);
            // Reaching end of stream during a skip is an error, not a short skip.
            if (step == -1) {
               throw new EOFException(HashUtils.buildMessage("Reached EOF while skipping ", count, " bytes."));
            }
         }

         skipped += step;
      }

      // bytesRead is updated once, only after the whole skip has succeeded.
      this.bytesRead += skipped;
   }
}
