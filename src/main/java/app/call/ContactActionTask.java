/*
 * Handles overlay button clicks, with mode choosing the action. Mode 0 opens the profile target,
 * but only after the overlay has been dismissed and detail text exists; mode 2 opens the report
 * target. Mode 1 opens a wa.me chat for the session's phone number, reduced to digits in the 218
 * form. Mode 3 opens a map search built from the caller name, the caption and the country name.
 * Mode 4 hands the looked-up number to an external dialer and then ends the session.
 */
package app.call;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.Log;
import android.widget.Toast;

import app.overlay.CallOverlayController;
import text.StringPrefixes;
import text.StringUtils;

import com.weltatra.weltatra.PhoneCallReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import kotlin.Unit;
import functions.BackgroundWork;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import java.util.Arrays;

/**
 * Click actions chosen by mode. The default posts an answer-candidate task. invoke always returns
 * Unit.INSTANCE.
 */
public final class ContactActionTask implements BackgroundWork {
    /**
     * 0 opens the profile, 1 WhatsApp, 2 the report, 3 the map, 4 the dialer; any other value
     * answers.
     */
    public final int mode;
    public final Context context;

    public ContactActionTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                Context context = this.context;
                // Both conditions are needed; otherwise the click does nothing.
                if (PhoneCallReceiver.dismissed && !StringUtils.isBlank(PhoneCallReceiver.detailText)) {
                    CallSession callSession = PhoneCallReceiver.callConfig;
                    CallOverlayController.openOverlayTarget(context, "profile");
                }
                break;
            }
            case 1: {
                Context context = this.context;
                CallSession callSession = PhoneCallReceiver.callConfig;
                String phone = PhoneCallReceiver.callConfig.snapshot().phone;
                StringBuilder digits = new StringBuilder();
                // Keeps only the digits, so "+218 91-23" becomes "2189123".
                for (int index = 0; index < phone.length(); index++) {
                    char charAt = phone.charAt(index);
                    if (Character.isDigit(charAt)) {
                        digits.append(charAt);
                    }
                }
                String number = digits.toString();
                // Bring the number into the 218... form used by wa.me links.
                if (StringPrefixes.startsWith(number, "00218", false)) {
                    // For example, 00218911 becomes 218911 and 0911 becomes 218911; a number
                    // already starting with 218, or with no leading 0, is left unchanged.
                    number = StringUtils.removePrefix(number, "00");
                } else if (!StringPrefixes.startsWith(number, "218", false) && StringPrefixes.startsWith(number, "0", false)) {
                    number = "218".concat(StringUtils.drop(1, number));
                }
                // If no digits remain, nothing is opened.
                if (!StringUtils.isBlank(number)) {
                    try {
                        Context applicationContext = context.getApplicationContext();
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://wa.me/" + number));
                        // The new-task flag is required because the activity is started from the
                        // application context rather than an Activity.
                        intent.addFlags(268435456);
                        applicationContext.startActivity(intent);
                        CallOverlayController.runOnMainThread();
                    } catch (Exception e) {
                        // A failed launch is only logged; the overlay is left as it is.
                        Log.e("WeltatraApp", "FAILED TO OPEN WHATSAPP", e);
                    }
                }
                break;
            }
            case 2: {
                Context context = this.context;
                CallSession callSession = PhoneCallReceiver.callConfig;
                CallOverlayController.openOverlayTarget(context, "report");
                break;
            }
            case 3: {
                Context context = this.context;
                CallSession callSession = PhoneCallReceiver.callConfig;
                // The search terms are the caller name, the caption and the country name Libya.
                Iterable parts = Arrays.asList(new String[]{PhoneCallReceiver.callerName, PhoneCallReceiver.caption, "ليبيا"});
                ArrayList trimmedParts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
                for (String part : (Iterable<String>) parts) {
                    trimmedParts.add(StringUtils.trim(part).toString());
                }
                ArrayList nonBlankParts = new ArrayList<>();
                Iterator it = trimmedParts.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    if (!StringUtils.isBlank((String) next)) {
                        nonBlankParts.add(next);
                    }
                }
                // The LinkedHashSet drops repeated terms while keeping first-seen order, and the
                // rest are joined with an Arabic comma; a name and caption that are both "X" give
                // "X، ليبيا".
                String query = CollectionsKt.joinToString(CollectionsKt.toList(new LinkedHashSet<>(nonBlankParts)), "، ", "", "", -1, "...", null);
                if (!StringUtils.isBlank(query)) {
                    try {
                        String encoded = Uri.encode(query);
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("geo:0,0?q=" + encoded));
                        intent.addFlags(268435456);
                        // If no installed app handles the geo: URI, the same encoded query is
                        // opened as a web maps search instead.
                        if (intent.resolveActivity(context.getPackageManager()) == null) {
                            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.google.com/maps/search/?api=1&query=" + encoded));
                            intent.addFlags(268435456);
                        }
                        context.getApplicationContext().startActivity(intent);
                        CallOverlayController.runOnMainThread();
                    } catch (Exception e) {
                        Log.e("WeltatraApp", "FAILED TO OPEN MAP", e);
                    }
                }
                break;
            }
            case 4: {
                Context context = this.context;
                CallSession callSession = PhoneCallReceiver.callConfig;
                CallerOverlaySnapshot snapshot = PhoneCallReceiver.callConfig.snapshot();
                // Only an active session whose source is "tel_lookup" yields a number; otherwise
                // normalize is null and the click does nothing.
                String normalize = (snapshot.active && snapshot.source.equals("tel_lookup")) ? PhoneNumbers.normalize(snapshot.phone) : null;
                dialed:
                {
                    if (normalize != null) {
                        Context applicationContext = context.getApplicationContext();
                        try {
                            Object systemService = applicationContext.getSystemService("telecom");
                            TelecomManager telecomManager = null;
                            if (systemService instanceof TelecomManager) {
                                telecomManager = (TelecomManager) systemService;
                            }
                            // Candidates are the default dialer and, on API 29 and above, the
                            // system dialer, with nulls removed.
                            List candidates = ArraysKt.filterNotNull(new String[]{telecomManager != null ? telecomManager.getDefaultDialerPackage() : null, Build.VERSION.SDK_INT >= 29 ? telecomManager != null ? telecomManager.getSystemDialerPackage() : null : null});
                            ArrayList dialerPackages = new ArrayList<>();
                            Iterator it = candidates.iterator();
                            while (it.hasNext()) {
                                Object next = it.next();
                                String packageName = (String) next;
                                // Blank names and this app's own package are excluded, so the dial
                                // intent never comes back to this app.
                                if (!StringUtils.isBlank(packageName) && !packageName.equals(applicationContext.getPackageName())) {
                                    dialerPackages.add(next);
                                }
                            }
                            // The LinkedHashSet removes a duplicate when the default and system
                            // dialer are the same package, keeping the default first.
                            for (String dialerPackage : (List<String>) CollectionsKt.toList(new LinkedHashSet<>(dialerPackages))) {
                                try {
                                    Intent intent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", normalize, null));
                                    // Pinning the package sends the intent to that dialer; if it
                                    // cannot be found, the loop tries the next candidate.
                                    intent.setPackage(dialerPackage);
                                    intent.addFlags(268435456);
                                    applicationContext.startActivity(intent);
                                    // After the first successful launch the session is reset and
                                    // the pending check and lookup are cancelled; the break skips
                                    // the failure toast.
                                    PhoneCallReceiver.callConfig.reset();
                                    CallOverlayController.cancelPendingCheck("OPEN DIALER", true);
                                    CallOverlayController.cancelCallerLookup();
                                    CallOverlayController.runOnMainThread();
                                    break dialed;
                                } catch (ActivityNotFoundException ignored) {
                                }
                            }
                        } catch (Exception e) {
                            Log.e("WeltatraApp", "FAILED TO OPEN PHONE DIALER", e);
                        }
                        // The toast is reached when no candidate launched or an exception
                        // occurred, but not when there was no number to dial.
                        Toast.makeText(applicationContext, "تعذر فتح تطبيق الاتصال", 0).show();
                    }
                }
                break;
            }
            default:
                PhoneCallReceiver.mainHandler.post(new AnswerCandidateTask(this.context, 0));
                break;
        }
        return Unit.INSTANCE;
    }
}
