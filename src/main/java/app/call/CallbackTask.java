/*
 * Runs one of three kinds of deferred work, chosen by the mode each constructor fixes, and reuses
 * the same generic slots for each. Mode 0 runs on the main thread after ProfileLoader has stored a
 * caller image, and shows that image in the call banner if the call is still current. Mode 1
 * forwards a key event and its timestamps to a KeyEventDispatcher. Mode 2 creates a background
 * FlutterEngine, binds the Firebase messaging background channel and runs the registered Dart
 * callback; ProfileLoader builds this task and runs it once Flutter initialization is complete.
 */
package app.call;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import app.background.BackgroundIsolate;
import messaging.Dispatcher;
import app.dart.DartRunner;
import app.engine.FlutterEngineHolder;
import app.flutter.FlutterInitState;
import app.input.KeyEventDispatcher;
import app.input.KeyEventTarget;
import app.messaging.CallbackArgs;
import app.overlay.CallOverlayController;
import app.sync.ContactSyncScheduler;

import com.weltatra.weltatra.PhoneCallReceiver;

import io.flutter.view.FlutterCallbackInformation;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import runtime.Intrinsics;

public final class CallbackTask implements Runnable {
   public final int mode;
   public final long timestamp;
   public final Object subject;
   public final Object detail;
   public final Object payload;

   /**
    * Mode 0: the timestamp identifies the call session the image was fetched for, so a late image
    * is not applied to a newer call.
    */
   public CallbackTask(long timestamp, String number, String imageUrl, Bitmap bitmap) {
      this.mode = 0;
      this.timestamp = timestamp;
      this.subject = number;
      this.detail = imageUrl;
      this.payload = bitmap;
   }

   public CallbackTask(KeyEventDispatcher dispatcher, KeyEventTarget target, long timestamp, KeyEvent event) {
      this.mode = 1;
      this.subject = dispatcher;
      this.detail = target;
      this.timestamp = timestamp;
      this.payload = event;
   }

   /**
    * Mode 2: the long is a Flutter callback handle, not a time, and run() looks it up with
    * FlutterCallbackInformation.
    */
   public CallbackTask(BackgroundIsolate isolate, FlutterInitState initState, CallbackArgs args, long timestamp) {
      this.mode = 2;
      this.subject = isolate;
      this.detail = initState;
      this.payload = args;
      this.timestamp = timestamp;
   }

   @Override
   public final void run() {
      switch(this.mode) {
         case 0:
            long sessionTime = this.timestamp;
            String number = (String)this.subject;
            String imageUrl = (String)this.detail;
            Bitmap bitmap = (Bitmap)this.payload;
            CallSession config = PhoneCallReceiver.callConfig;
            // The bitmap is applied only if all of these hold: the same number and session time
            // are still active, the banner view still exists, and statusText still equals this
            // task's URL. Otherwise the bitmap is dropped.
            if (CallOverlayController.isSessionActive(number, sessionTime)
               && PhoneCallReceiver.bannerRoot != null
               && Intrinsics.areEqual(PhoneCallReceiver.statusText, imageUrl)) {
               ImageView imageView = PhoneCallReceiver.profileImageView;
               if (imageView != null) {
                  imageView.setImageBitmap(bitmap);
               }

               ImageView shownImage = PhoneCallReceiver.profileImageView;
               if (shownImage != null) {
                  // 0 is View.VISIBLE; the placeholder below is set to 8, View.GONE, so only the
                  // photo shows.
                  shownImage.setVisibility(0);
               }

               View placeholder = PhoneCallReceiver.avatarPlaceholder;
               if (placeholder != null) {
                  placeholder.setVisibility(8);
               }
            }

            return;
         case 1:
            KeyEventDispatcher dispatcher = (KeyEventDispatcher)this.subject;
            KeyEventTarget target = (KeyEventTarget)this.detail;
            long eventTime = this.timestamp;
            KeyEvent event = (KeyEvent)this.payload;
            // Passes false, the target's own target field, the timestamp given at construction and
            // the key event's own event time.
            dispatcher.dispatch(false, target.target, eventTime, event.getEventTime());
            return;
         default:
            BackgroundIsolate isolate = (BackgroundIsolate)this.subject;
            FlutterInitState initState = (FlutterInitState)this.detail;
            CallbackArgs args = (CallbackArgs)this.payload;
            long callbackHandle = this.timestamp;
            String entrypoint = (String)initState.entrypointInfo.entrypointName;
            AssetManager assets = ContactSyncScheduler.appContext.getAssets();
            // When the isolate's started flag is already set, the task returns without creating an
            // engine.
            if (!((AtomicBoolean)isolate.started).get()) {
               if (args != null) {
                  Log.i(
                     "FLTFireBGExecutor", "Creating background FlutterEngine instance, with args: " + Arrays.toString(args.getArgs())
                  );
                  // The engine is stored on the isolate before the callback lookup, so it exists
                  // even when that lookup fails.
                  isolate.engine = new FlutterEngineHolder(ContactSyncScheduler.appContext, args.getArgs());
               } else {
                  Log.i("FLTFireBGExecutor", "Creating background FlutterEngine instance.");
                  isolate.engine = new FlutterEngineHolder(ContactSyncScheduler.appContext, null);
               }

               FlutterCallbackInformation information = FlutterCallbackInformation.lookupCallbackInformation(callbackHandle);
               // A null result means no callback is registered for this handle; it is only logged,
               // and neither a channel nor a Dart entry is started.
               if (information == null) {
                  Log.e("FLTFireBGExecutor", "Failed to find registered callback");
               } else {
                  DartRunner runner = ((FlutterEngineHolder)isolate.engine).dartExecutor;
                  // The isolate is made the channel's method-call handler before the Dart callback
                  // is executed, so the handler is in place before any Dart code starts.
                  Dispatcher channel = new Dispatcher(runner, "plugins.flutter.io/firebase_messaging_background");
                  isolate.channel = channel;
                  channel.setMethodCallHandler(isolate);
                  // The object handed to executeDartCallback bundles the app assets, the
                  // entrypoint name from the init state and the callback information.
                  runner.executeDartCallback(new BackgroundIsolate(assets, entrypoint, information, 9));
               }

               return;
            } else {
               return;
            }
      }
   }
}
