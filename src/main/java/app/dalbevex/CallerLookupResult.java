/*
 * Immutable value holding one caller profile as parseLookupResult builds it: phone and display
 * name, entity type, status flags, data and image versions, image URL, overlay token, celebrity
 * and official-contact details, and directory category, location and address. equals, hashCode and
 * toString all cover the same nineteen fields in the same order, so two results are equal only
 * when every field matches.
 */
package app.dalbevex;

import app.common.HashCombiner;
import app.helpers.HashUtils;
import runtime.Intrinsics;

public final class CallerLookupResult {
    public final String address;
    public final String categoryName;
    public final String celebrityName;
    public final String celebrityTrustText;
    public final String dataVersion;
    public final String displayName;
    /**
     * When built by parseLookupResult, this is one of person, professional or business.
     */
    public final String entityType;
    /**
     * Trimmed and possibly empty; nothing here checks the scheme, while fetchImageBytes accepts
     * only https URLs.
     */
    public final String imageUrl;
    public final String imageVersion;
    public final boolean isCelebrity;
    /**
     * Either the server's found flag or, when that is absent, whether the display name is
     * non-blank and differs from the phone.
     */
    public final boolean isFound;
    public final boolean isHidden;
    public final boolean isOfficialContact;
    public final boolean isRegistered;
    public final boolean isVip;
    public final String locationName;
    public final String officialContactRole;
    public final String overlayToken;
    public final String phone;

    /**
     * dataVersion and the nine string parameters after it are rejected when null through
     * checkNotNullParameter; parseLookupResult always passes trimmed strings there, defaulting to
     * "". phone, displayName and entityType are stored without that check.
     */
    public CallerLookupResult(String phone, String displayName, String entityType, boolean isVip, boolean isRegistered, boolean isHidden, boolean isFound, String dataVersion, String imageVersion, String imageUrl, String overlayToken, boolean isCelebrity, boolean isOfficialContact, String officialContactRole, String celebrityName, String celebrityTrustText, String categoryName, String locationName, String address) {
        Intrinsics.checkNotNullParameter("dataVersion", dataVersion);
        Intrinsics.checkNotNullParameter("imageVersion", imageVersion);
        Intrinsics.checkNotNullParameter("imageUrl", imageUrl);
        Intrinsics.checkNotNullParameter("overlayToken", overlayToken);
        Intrinsics.checkNotNullParameter("officialContactRole", officialContactRole);
        Intrinsics.checkNotNullParameter("celebrityName", celebrityName);
        Intrinsics.checkNotNullParameter("celebrityTrustText", celebrityTrustText);
        Intrinsics.checkNotNullParameter("categoryName", categoryName);
        Intrinsics.checkNotNullParameter("locationName", locationName);
        Intrinsics.checkNotNullParameter("address", address);
        this.phone = phone;
        this.displayName = displayName;
        this.entityType = entityType;
        this.isVip = isVip;
        this.isRegistered = isRegistered;
        this.isHidden = isHidden;
        this.isFound = isFound;
        this.dataVersion = dataVersion;
        this.imageVersion = imageVersion;
        this.imageUrl = imageUrl;
        this.overlayToken = overlayToken;
        this.isCelebrity = isCelebrity;
        this.isOfficialContact = isOfficialContact;
        this.officialContactRole = officialContactRole;
        this.celebrityName = celebrityName;
        this.celebrityTrustText = celebrityTrustText;
        this.categoryName = categoryName;
        this.locationName = locationName;
        this.address = address;
    }

    /**
     * Strings are compared through Intrinsics.areEqual and booleans with ==; the short-circuit &&
     * stops at the first field that differs.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallerLookupResult)) {
            return false;
        }
        CallerLookupResult callerLookupResult = (CallerLookupResult) other;
        return Intrinsics.areEqual(this.phone, callerLookupResult.phone) && Intrinsics.areEqual(this.displayName, callerLookupResult.displayName) && Intrinsics.areEqual(this.entityType, callerLookupResult.entityType) && this.isVip == callerLookupResult.isVip && this.isRegistered == callerLookupResult.isRegistered && this.isHidden == callerLookupResult.isHidden && this.isFound == callerLookupResult.isFound && Intrinsics.areEqual(this.dataVersion, callerLookupResult.dataVersion) && Intrinsics.areEqual(this.imageVersion, callerLookupResult.imageVersion) && Intrinsics.areEqual(this.imageUrl, callerLookupResult.imageUrl) && Intrinsics.areEqual(this.overlayToken, callerLookupResult.overlayToken) && this.isCelebrity == callerLookupResult.isCelebrity && this.isOfficialContact == callerLookupResult.isOfficialContact && Intrinsics.areEqual(this.officialContactRole, callerLookupResult.officialContactRole) && Intrinsics.areEqual(this.celebrityName, callerLookupResult.celebrityName) && Intrinsics.areEqual(this.celebrityTrustText, callerLookupResult.celebrityTrustText) && Intrinsics.areEqual(this.categoryName, callerLookupResult.categoryName) && Intrinsics.areEqual(this.locationName, callerLookupResult.locationName) && Intrinsics.areEqual(this.address, callerLookupResult.address);
    }

    /**
     * Starts from phone.hashCode() * 31 and folds the fields in with multiplier 31 from the
     * innermost call outwards, using HashCombiner.combine for each string field and
     * HashUtils.hashOf for each boolean. After locationName, the address hash is added last
     * without a further multiply.
     */
    @Override
    public final int hashCode() {
        int result = HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashUtils.hashOf(HashUtils.hashOf(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashUtils.hashOf(HashUtils.hashOf(HashUtils.hashOf(HashUtils.hashOf(HashCombiner.combine(HashCombiner.combine(this.phone.hashCode() * 31, this.displayName, 31), this.entityType, 31), this.isVip, 31), this.isRegistered, 31), this.isHidden, 31), this.isFound, 31), this.dataVersion, 31), this.imageVersion, 31), this.imageUrl, 31), this.overlayToken, 31), this.isCelebrity, 31), this.isOfficialContact, 31), this.officialContactRole, 31), this.celebrityName, 31), this.celebrityTrustText, 31), this.categoryName, 31), this.locationName, 31);
        return this.address.hashCode() + result;
    }

    /**
     * Builds CallerLookupResult(phone=…, …, address=…) with every field; each helper call ends on
     * a label whose value is appended by the next call, as ", entityType=" is followed by
     * entityType.
     */
    @Override
    public final String toString() {
        StringBuilder builder = HashUtils.startBuilder("CallerLookupResult(phone=", this.phone, ", displayName=", this.displayName, ", entityType=");
        builder.append(this.entityType);
        builder.append(", isVip=");
        builder.append(this.isVip);
        builder.append(", isRegistered=");
        builder.append(this.isRegistered);
        builder.append(", isHidden=");
        builder.append(this.isHidden);
        builder.append(", isFound=");
        builder.append(this.isFound);
        builder.append(", dataVersion=");
        builder.append(this.dataVersion);
        builder.append(", imageVersion=");
        HashUtils.appendPairs(builder, this.imageVersion, ", imageUrl=", this.imageUrl, ", overlayToken=");
        builder.append(this.overlayToken);
        builder.append(", isCelebrity=");
        builder.append(this.isCelebrity);
        builder.append(", isOfficialContact=");
        builder.append(this.isOfficialContact);
        builder.append(", officialContactRole=");
        builder.append(this.officialContactRole);
        builder.append(", celebrityName=");
        HashUtils.appendPairs(builder, this.celebrityName, ", celebrityTrustText=", this.celebrityTrustText, ", categoryName=");
        HashUtils.appendPairs(builder, this.categoryName, ", locationName=", this.locationName, ", address=");
        return HashCombiner.finish(builder, this.address, ")");
    }
}
