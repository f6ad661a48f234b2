/*
 * Runs one of two kinds of background work, chosen by mode, with slots whose meaning depends on
 * that mode. Mode 0 downloads a caller's profile image and stores it in the DalbeVex cache. It
 * then decodes the image from the stored file and posts a mode 0 CallbackTask to the main handler
 * to show it. Other modes start Flutter initialization and build a mode 2 CallbackTask. That task
 * is posted at once if Flutter is already initialized; otherwise a FlutterInitTask receives it.
 */
package app.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.background.BackgroundIsolate;
import app.dalbevex.DalbeVex;
import app.dalbevex.CallerLookupClient;
import app.flutter.FlutterInitState;
import app.flutter.FlutterInitTask;
import app.messaging.CallbackArgs;
import app.sync.ContactSyncScheduler;

import com.weltatra.weltatra.PhoneCallReceiver;

public final class ProfileLoader implements Runnable {
   public final int mode;
   public final Object owner;
   public final Object subject;
   public final Object detail;
   public final Object payload;
   public final long timestamp;

   public ProfileLoader(Object owner, Object subject, Object detail, Object payload, long timestamp, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.subject = subject;
      this.detail = detail;
      this.payload = payload;
      this.timestamp = timestamp;
   }

   @Override
   public final void run() {
      switch(this.mode) {
         case 0:
            Context context = (Context)this.owner;
            String imageUrl = (String)this.subject;
            String number = (String)this.detail;
            String imageKey = (String)this.payload;
            long sessionTime = this.timestamp;

            try {
               // Interruption is checked here and again after the download, so a cancelled load
               // posts nothing.
               if (Thread.currentThread().isInterrupted()) {
                  return;
               }

               DalbeVex cache = DalbeVex.phoneLock.getInstance(context);
               // The cache generation is read before the fetch and checked after it; if the cache
               // moved to another generation in between, the bytes are not stored.
               long generation = cache.getGeneration();
               byte[] imageBytes = CallerLookupClient.fetchImageBytes(imageUrl);
               if (imageBytes != null && !Thread.currentThread().isInterrupted() && cache.isGeneration(generation)) {
                  String imagePath = cache.cacheImage(imageBytes, number, imageKey);
                  if (imagePath != null) {
                     // The bitmap is decoded from the cached file, not from the downloaded bytes.
                     Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                     if (bitmap != null) {
                        PhoneCallReceiver.mainHandler.post(new CallbackTask(sessionTime, number, imageUrl, bitmap));
                     }

                     return;
                  }
               }
            } catch (Exception e) {
               // Failures are only logged at debug level, and no UI update is posted.
               Log.d("WeltatraApp", "PROFILE IMAGE LOAD FAILED: " + e.getMessage());
            }

            return;
         default:
            BackgroundIsolate isolate = (BackgroundIsolate)this.owner;
            FlutterInitState initState = (FlutterInitState)this.subject;
            Handler handler = (Handler)this.detail;
            CallbackArgs args = (CallbackArgs)this.payload;
            // In this mode timestamp carries the Dart callback handle.
            long callbackHandle = this.timestamp;
            initState.startInitialization(ContactSyncScheduler.appContext);
            Context appContext = ContactSyncScheduler.appContext;
            CallbackTask task = new CallbackTask(isolate, initState, args, callbackHandle);
            // These checks run after startInitialization and throw when called off the main thread
            // or when config is still null.
            if (Looper.myLooper() != Looper.getMainLooper()) {
               throw new IllegalStateException("ensureInitializationComplete must be called on the main thread");
            } else if (initState.config == null) {
               throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
            } else {
               // If initialization is already done, the task is posted straight to the handler;
               // otherwise the handler and task go to a FlutterInitTask on the init executor.
               if (initState.initialized) {
                  handler.post(task);
               } else {
                  initState.executor.execute(new FlutterInitTask(initState, appContext, handler, task, 0));
               }

               return;
            }
      }
   }
}
