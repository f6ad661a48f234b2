/*
 * Two thin wrappers over platform calls: one leaves a screened call unsilenced on the given
 * response builder, the other reports whether this app holds the call-screening role.
 */
package compat;

import android.app.role.RoleManager;
import android.telecom.CallScreeningService;

/**
 * The API 29 calls, kept apart from their callers.
 */
public final class RoleHelper {
    public static CallScreeningService.CallResponse.Builder configure(CallScreeningService.CallResponse.Builder builder) {
        return builder.setSilenceCall(false);
    }

    public static boolean isHolding(RoleManager roleManager) {
        return roleManager.isRoleHeld("android.app.role.CALL_SCREENING");
    }
}
