/*
 * Adds random access to the sequential reader by rewinding to the stream's start and skipping
 * forward, with bytesRead serving as the current position.
 */
package app.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * ExifDataReader that can move to any position: the stream is marked at its start, a backward
 * seek resets to that mark and skips forward. The stream must support mark and reset.
 */
public final class SeekableInput extends ExifDataReader {
   public SeekableInput(InputStream stream) {
      super(stream);
      // The read limit is the largest possible, so reset can always return to the start however
      // far the reader has read.
      this.dataStream.mark(Integer.MAX_VALUE);
   }

   /** Moves to position, counted from the start of the stream. */
   public final void seek(long position) throws IOException {
      // For a target behind the current position, the reader rewinds and skips the full distance;
      // otherwise it skips only the gap. From bytesRead 100, seek(40) resets and skips 40, while
      // seek(150) skips 50.
      if (this.bytesRead > position) {
         this.bytesRead = 0;
         this.dataStream.reset();
      } else {
         position -= this.bytesRead;
      }

      this.skipFully((int)position);
   }
}
