/*
 * Runs the contact steps of an incoming call, chosen by mode, against the shared state in
 * PhoneCallReceiver. Mode 2 and above check the device contacts for the number and mark it seen in
 * the DalbeVex cache. They then post a first UI update and submit a CallerLookupTask, keeping its
 * future in bannerTask. Mode 1 posts a cached record to the UI if one exists. Mode 0 replaces a
 * lookup that is still pending with a failure text, but only while the session for that number and
 * time is still active.
 */
package app.call;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.TextView;

import app.dalbevex.DalbeVex;
import app.dalbevex.CallerRecord;
import app.overlay.CallOverlayController;

import com.weltatra.weltatra.PhoneCallReceiver;
import runtime.Intrinsics;
import text.StringUtils;

public final class ContactLookupTask implements Runnable {
   public final int mode;
   public final long time;
   public final String number;
   public final Context context;

   /**
    * This constructor always builds mode 0; the other one takes the mode as an argument.
    */
   public ContactLookupTask(long time, String number, Context context) {
      this.mode = 0;
      this.time = time;
      this.number = number;
      this.context = context;
   }

   public ContactLookupTask(Context context, String number, long time, int mode) {
      this.mode = mode;
      this.context = context;
      this.number = number;
      this.time = time;
   }

   @Override
   public final void run() {
      switch(this.mode) {
         case 0: {
            long time = this.time;
            String number = this.number;
            Context context = this.context;
            CallSession config = PhoneCallReceiver.callConfig;
            // The failure text is written only when four things hold: the session is active, the
            // source is tel_lookup, the banner exists, and no real name has arrived. No real name
            // means the type is still pending, or the name is blank or equals the number itself.
            if (CallOverlayController.isSessionActive(number, time)
               && PhoneCallReceiver.callConfig.snapshot().source.equals("tel_lookup")
               && PhoneCallReceiver.bannerRoot != null
               && (
                  PhoneCallReceiver.contactType.equals("pending")
                     || Intrinsics.areEqual(PhoneCallReceiver.contactName, number)
                     || StringUtils.isBlank(PhoneCallReceiver.contactName)
               )) {
               // A fixed failure message replaces the name, and the type becomes unknown to match
               // the theme applied below.
               PhoneCallReceiver.contactName = "تعذر البحث. حاول مجددًا";
               PhoneCallReceiver.contactType = "unknown";
               TextView primaryText = PhoneCallReceiver.primaryTextView;
               if (primaryText != null) {
                  primaryText.setText(PhoneCallReceiver.contactName);
               }

               CallOverlayController.applyOverlayTheme(context, Boolean.FALSE, "unknown", false);
            }

            return;
         }
         case 1: {
            Context context = this.context;
            String number = this.number;
            long time = this.time;

            try {
               CallOverlayController instances = DalbeVex.phoneLock;
               // Any exception from the cache is swallowed, so a failed read leaves the banner
               // unchanged.
               CallerRecord record = instances.getInstance(context).getCachedRecord(number);
               if (record != null) {
                  // The cached record goes to mode 3 of CallerUiUpdateTask; views are touched only
                  // through the main handler.
                  PhoneCallReceiver.mainHandler.post(new CallerUiUpdateTask(time, number, context, record, 3));
               }
            } catch (Exception e) {
            }

            return;
         }
         default: {
            Context context = this.context;
            String number = this.number;
            long time = this.time;
            CallSession config = PhoneCallReceiver.callConfig;
            boolean inContacts = false;

            // 0 is PackageManager.PERMISSION_GRANTED; without that permission inContacts stays
            // false.
            if (context.checkSelfPermission("android.permission.READ_CONTACTS") == 0) {
               try {
                  // The number is URI-encoded and matched through the PhoneLookup filter URI,
                  // asking only for the _id column.
                  Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                  Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
                  if (cursor != null) {
                     boolean hasMatch;
                     // the cursor is always closed; a failing close after a failed read is kept as suppressed
                     try (Cursor contacts = cursor) {
                        hasMatch = contacts.moveToFirst();
                     }

                     // Any matching row counts as a contact; the number of rows is not used.
                     inContacts = hasMatch;
                  }
               } catch (Exception e) {
                  Log.e("WeltatraApp", "CONTACT LOOKUP ERROR", e);
               }
            }

            DalbeVex cache = DalbeVex.phoneLock.getInstance(context);
            CallerRecord record = null;

            try {
               // A cache failure leaves record null, and the null is still passed to the UI
               // update.
               record = cache.markSeen(number);
            } catch (Exception e) {
            }

            // The UI update with the local results is queued before the lookup task is submitted.
            PhoneCallReceiver.mainHandler.post(new CallerUiUpdateTask(time, number, inContacts, record, context));
            PhoneCallReceiver.bannerTask = PhoneCallReceiver.callExecutor.submit(new CallerLookupTask(context, number, time, inContacts));
            return;
         }
      }
   }
}
