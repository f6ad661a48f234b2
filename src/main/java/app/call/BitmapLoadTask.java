/*
 * Decodes a profile image file on a worker thread and then shows it in the call banner on the main
 * thread, with one class doing both steps and mode choosing which. Mode 0 decodes the path and, if
 * that succeeds, posts a mode 1 copy of itself to PhoneCallReceiver.mainHandler carrying the
 * bitmap, the same timestamp and the number. Mode 1 swaps the placeholder for the image only while
 * the session for that number and timestamp is still active and a banner exists. A decode that
 * finishes after the call has changed is therefore dropped.
 */
package app.call;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import app.overlay.CallOverlayController;

import com.weltatra.weltatra.PhoneCallReceiver;

public final class BitmapLoadTask implements Runnable {
    /**
     * 0 means decode a file; 1 means show an already decoded bitmap.
     */
    public final int mode;
    public final long timestamp;
    /**
     * In mode 0 text holds the file path and payload the number; in mode 1 text holds the number
     * and payload the Bitmap.
     */
    public final String text;
    public final Object payload;

    public BitmapLoadTask(long timestamp, String path, String number) {
        this.mode = 0;
        this.text = path;
        this.timestamp = timestamp;
        this.payload = number;
    }

    public BitmapLoadTask(long timestamp, String number, Bitmap bitmap) {
        this.mode = 1;
        this.timestamp = timestamp;
        this.text = number;
        this.payload = bitmap;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String text = this.text;
        Object payload = this.payload;
        long timestamp = this.timestamp;
        switch (mode) {
            case 0:
                try {
                    Bitmap decodedBitmap = BitmapFactory.decodeFile(text);
                    if (decodedBitmap != null) {
                        // The number moves from payload into text here, so the mode 1 task can
                        // check the session against it.
                        PhoneCallReceiver.mainHandler.post(new BitmapLoadTask(timestamp, (String) payload, decodedBitmap));
                        return;
                    }
                    // A null decode, such as a missing or unreadable file, shows nothing and the
                    // placeholder stays.
                    return;
                } catch (Exception ignored) {
                    return;
                }
            default:
                Bitmap bitmap = (Bitmap) payload;
                CallSession callSession = PhoneCallReceiver.callConfig;
                // Staleness guard: without it, an image from a previous call could replace the
                // current caller's avatar.
                if (CallOverlayController.isSessionActive(text, timestamp) && PhoneCallReceiver.bannerRoot != null) {
                    ImageView imageView = PhoneCallReceiver.profileImageView;
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                    ImageView shownImageView = PhoneCallReceiver.profileImageView;
                    if (shownImageView != null) {
                        // Visibility 0 shows the image and 8 hides the placeholder, so exactly one
                        // of the two is visible.
                        shownImageView.setVisibility(0);
                    }
                    View view = PhoneCallReceiver.avatarPlaceholder;
                    if (view != null) {
                        view.setVisibility(8);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
