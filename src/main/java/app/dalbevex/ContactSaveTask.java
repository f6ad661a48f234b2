/*
 * Saves an unknown caller as a new device contact, optionally with a photo, as one background job.
 * invoke first obtains avatar bytes when asked, trying ConstraintCallbackTask and then
 * CallerLookupClient.fetchImageBytes, and passes each result through a mode-0 CallerTaskFunction
 * that turns it into a 256x256 JPEG. It then checks that the stored user phone still matches
 * ownerPhone and that the number is not already among the contacts reported by
 * UnknownCallDatabase. After that it writes the contact in one ContentProvider batch and records
 * displayName in FlutterSharedPreferences. Failures surface as IllegalStateException messages or
 * as the rethrown original throwable.
 */
package app.dalbevex;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.provider.ContactsContract;

import java.util.ArrayList;
import runtime.Intrinsics;
import text.StringPrefixes;
import kotlin.Unit;
import functions.BackgroundWork;
import app.constraints.ConstraintCallbackTask;
import kotlin.Result;
import kotlin.ResultKt;
import java.util.Arrays;

public final class ContactSaveTask implements BackgroundWork {
    /**
     * Supplies the context together with the user phone and the contact number checks used before
     * writing.
     */
    public final UnknownCallDatabase database;
    public final String phone;
    /**
     * When false, or when photoUrl does not pass the https prefix check, no photo is fetched and
     * the contact is saved without one.
     */
    public final boolean fetchPhoto;
    public final String photoUrl;
    /**
     * Compared with database.getUserPhone() after any download and before anything is written.
     */
    public final String ownerPhone;
    public final String displayName;

    public ContactSaveTask(UnknownCallDatabase databaseHelper, String phone, boolean fetchPhoto, String photoUrl, String ownerPhone, String displayName) {
        this.database = databaseHelper;
        this.phone = phone;
        this.fetchPhoto = fetchPhoto;
        this.photoUrl = photoUrl;
        this.ownerPhone = ownerPhone;
        this.displayName = displayName;
    }

    @Override
    public final Object invoke() {
        try {
            UnknownCallDatabase database = this.database;
            Context context = database.context;
            Intrinsics.checkNotNullParameter("context", context);
            String photoUrl = this.photoUrl;
            Intrinsics.checkNotNullParameter("url", photoUrl);
            String phone = this.phone;
            // Its invoke result is cast to byte[] below and treated as raw image bytes, or null
            // when it has none.
            ConstraintCallbackTask callerTask = new ConstraintCallbackTask(context, phone, photoUrl, 1);
            // Mode 0 with ImageCompressor.INSTANCE as receiver selects the image branch of
            // CallerTaskFunction, which returns null for input that is too large, undecodable or
            // too big once compressed.
            CallerTaskFunction sprCompressor = new CallerTaskFunction(
                1,
                ImageCompressor.INSTANCE,
                ImageCompressor.class,
                "encode",
                "encode([B)[B",
                0,
                0, 0
            );
            byte[] avatarBytes;
            if (this.fetchPhoto && StringPrefixes.startsWith(photoUrl, "https://", true)) {
                Object downloaded;
                try {
                    byte[] raw = (byte[]) callerTask.invoke();
                    if (raw != null) {
                        byte[] encoded = (byte[]) sprCompressor.invoke(raw);
                        downloaded = encoded;
                        // Null, empty or oversized results all count as a failed download. Any
                        // throwable is turned into a Result.Failure and treated as null too.
                        if (encoded == null || encoded.length == 0) {
                            downloaded = null;
                        }
                    } else {
                        downloaded = null;
                    }
                } catch (Throwable e) {
                    downloaded = ResultKt.createFailure(e);
                }
                avatarBytes = (byte[]) (downloaded instanceof Result.Failure ? null : downloaded);
                if (avatarBytes == null) {
                    // Second attempt through the lookup client
                    Object fetched;
                    try {
                        byte[] raw = CallerLookupClient.fetchImageBytes(photoUrl);
                        if (raw != null) {
                            byte[] encoded = (byte[]) sprCompressor.invoke(raw);
                            fetched = encoded;
                            if (encoded == null || encoded.length == 0) {
                                fetched = null;
                            }
                        } else {
                            fetched = null;
                        }
                    } catch (Throwable e) {
                        fetched = ResultKt.createFailure(e);
                    }
                    avatarBytes = (byte[]) (fetched instanceof Result.Failure ? null : fetched);
                    // When a photo was requested but neither source gave usable bytes, the whole
                    // save is abandoned instead of creating the contact without a photo.
                    if (avatarBytes == null) {
                        throw new IllegalStateException("call_history_contact_photo");
                    }
                }
            } else {
                avatarBytes = null;
            }
            // If the stored user phone no longer equals the owner this task was built with,
            // nothing is written and "call_history_auth" is thrown.
            if (!database.getUserPhone().equals(this.ownerPhone)) {
                throw new IllegalStateException("call_history_auth");
            }
            // A number already present among the normalized contact numbers is a no-op: no batch
            // is applied, the name preference is left as it is, and invoke still returns Unit.
            if (!database.getContactPhoneNumbers().contains(phone)) {
                // Operation 0 inserts the raw contact with aggregation_mode 0, and the name and
                // phone rows take its id through withValueBackReference to index 0, so this insert
                // must stay first. data2 = 2 marks the number as mobile.
                ArrayList operations = new ArrayList(Arrays.asList(new ContentProviderOperation[]{ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("aggregation_mode", 0).build(), ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/name").withValue("data1", this.displayName).build(), ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", phone).withValue("data2", Integer.valueOf(2)).build()}));
                if (avatarBytes != null) {
                    // The photo row stores the JPEG in data15, and is_super_primary 1 makes it the
                    // contact's main photo.
                    operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/photo").withValue("data15", avatarBytes).withValue("is_super_primary", Integer.valueOf(1)).build());
                }
                // applyBatch can throw the checked RemoteException or
                // OperationApplicationException, which leave invoke unchanged through sneakyThrow.
                ContentProviderResult[] results = context.getContentResolver().applyBatch("com.android.contacts", operations);
                Intrinsics.checkNotNullExpressionValue("applyBatch(...)", results);
                ContentProviderResult firstResult;
                if (results.length == 0) {
                    firstResult = null;
                } else {
                    firstResult = results[0];
                }
                // Only the first result, the raw contact insert, is checked; a missing uri there
                // counts as a failed save.
                if ((firstResult != null ? firstResult.uri : null) == null) {
                    throw new IllegalStateException("call_history_contact_save");
                }
                // Stored under "flutter.name_" followed by the phone, only after the raw contact
                // insert returned a uri; apply writes the preference asynchronously.
                context.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.name_".concat(phone), this.displayName).apply();
            }
            return Unit.INSTANCE;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Lets invoke rethrow checked exceptions such as those from applyBatch without declaring them,
     * because the cast to T is erased.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
