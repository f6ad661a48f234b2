package app.media;

import android.media.MediaDataSource;

import java.io.IOException;

/**
 * MediaDataSource over a SeekableInput. position is -1 after a failed read, which makes the next
 * read seek again from the stream's start.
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
               // The available bytes are not all that is left, so a position past the end shows only
               // when the seek fails. After a failure bytesRead may be behind the stream.
               if (current < 0L) {
                  input.bytesRead = 0;
                  input.dataStream.reset();
               }

               input.seek(position);
               this.position = position;
            }

            int length;
            // The read is capped at the bytes available; with none yet, it waits for the stream.
            if (size > input.dataStream.available() && input.dataStream.available() > 0) {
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
