package app.media;

import android.media.MediaDataSource;

import java.io.IOException;

/**
 * MediaDataSource over a SeekableInput. position is -1 after a failed read, which makes the next
 * read seek instead of range-checking.
 */
public final class StreamDataSource extends MediaDataSource {
   public long position;
   public final SeekableInput stream;

   public StreamDataSource(SeekableInput stream) {
      this.stream = stream;
   }

   @Override
   public final void close() {
   }

   @Override
   public final long getSize() {
      // -1 tells the media framework that the size is unknown.
      return -1L;
   }

   @Override
   public final int readAt(long position, byte[] buffer, int offset, int size) {
      if (size == 0) {
         return 0;
      } else if (position < 0L) {
         return -1;
      } else {
         long current = this.position;
         SeekableInput input = this.stream;

         try {
            if (current != position) {
               // A position at or past the current position plus the available bytes is treated as
               // end of data.
               if (current >= 0L && position >= current + (long)input.dataStream.available()) {
                  return -1;
               }

               input.seek(position);
               this.position = position;
            }

            int length;
            // The read is capped at the bytes available.
            if (size > input.dataStream.available()) {
               length = input.dataStream.available();
            } else {
               length = size;
            }

            int read = input.read(buffer, offset, length);
            if (read >= 0) {
               this.position += (long)read;
               return read;
            }
         } catch (IOException e) {
         }

         this.position = -1L;
         return -1;
      }
   }
}
