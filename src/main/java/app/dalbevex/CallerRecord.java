/*
 * Immutable snapshot of a caller_cache row that holds the server's caller profile together with
 * local bookkeeping: the image file, seen counters and timestamps. Because every field is final,
 * an update means building a new instance. copyWith does this for the image and bookkeeping fields
 * (indexes 8 to 15) and always keeps the number, the identity flags and the profile texts. Field
 * order matches the constructor, which is the order the bit indexes of copyWith refer to.
 */
package app.dalbevex;

/**
 * One cached caller row of caller_cache. The fields follow the column order of
 * DalbeVex.readEntry and insertRecord.
 */
public final class CallerRecord {
    public final String phone;
    public final String displayName;
    public final String entityType;
    public final boolean isVip;
    public final boolean isRegistered;
    /**
     * Read together with isFound: CallOverlayController treats a hidden record like one that was
     * not found and shows only the number.
     */
    public final boolean isHidden;
    public final boolean isFound;
    public final String dataVersion;
    public final String imageVersion;
    public final String imageUrl;
    public final String imagePath;
    /**
     * The version of the file at imagePath; showPhoto uses that file only when this equals the
     * version it wants.
     */
    public final String cachedImageVersion;
    public final long lastVerifiedAt;
    public final long lastSeenAt;
    public final int timesSeen;
    public final long updatedAt;
    public final boolean isCelebrity;
    public final boolean isOfficialContact;
    public final String officialContactRole;
    public final String celebrityName;
    public final String celebrityTrustText;
    public final String categoryName;
    public final String locationName;
    public final String address;

    public CallerRecord(String phone, String displayName, String entityType, boolean isVip, boolean isRegistered, boolean isHidden, boolean isFound, String dataVersion, String imageVersion, String imageUrl, String imagePath, String cachedImageVersion, long lastVerifiedAt, long lastSeenAt, int timesSeen, long updatedAt, boolean isCelebrity, boolean isOfficialContact, String officialContactRole, String celebrityName, String celebrityTrustText, String categoryName, String locationName, String address) {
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
        this.imagePath = imagePath;
        this.cachedImageVersion = cachedImageVersion;
        this.lastVerifiedAt = lastVerifiedAt;
        this.lastSeenAt = lastSeenAt;
        this.timesSeen = timesSeen;
        this.updatedAt = updatedAt;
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
     * Copies source with fields 8 to 15 (imageVersion .. updatedAt) taken from the arguments. A set
     * bit i of keepMask keeps constructor field i of source instead; fields without an argument are
     * always kept. 0xFF73FF replaces imagePath, cachedImageVersion and updatedAt; 0xFF9FFF replaces
     * lastSeenAt and timesSeen.
     */
    public static CallerRecord copyWith(CallerRecord source, String imageVersion, String imageUrl, String imagePath, String cachedImageVersion, long lastVerifiedAt, long lastSeenAt, int timesSeen, long updatedAt, int keepMask) {
        // Example: 0xFF9FFF has bits 8 to 12 and 15 set, so imageVersion, imageUrl, imagePath,
        // cachedImageVersion, lastVerifiedAt and updatedAt come from source and only the
        // lastSeenAt and timesSeen arguments are used. Bits outside 8 to 15 change nothing, and a
        // mask of 0 takes all eight arguments.
        return new CallerRecord(source.phone, source.displayName, source.entityType, source.isVip,
                source.isRegistered, source.isHidden, source.isFound, source.dataVersion,
                (keepMask & (1 << 8)) != 0 ? source.imageVersion : imageVersion,
                (keepMask & (1 << 9)) != 0 ? source.imageUrl : imageUrl,
                (keepMask & (1 << 10)) != 0 ? source.imagePath : imagePath,
                (keepMask & (1 << 11)) != 0 ? source.cachedImageVersion : cachedImageVersion,
                (keepMask & (1 << 12)) != 0 ? source.lastVerifiedAt : lastVerifiedAt,
                (keepMask & (1 << 13)) != 0 ? source.lastSeenAt : lastSeenAt,
                (keepMask & (1 << 14)) != 0 ? source.timesSeen : timesSeen,
                (keepMask & (1 << 15)) != 0 ? source.updatedAt : updatedAt,
                source.isCelebrity, source.isOfficialContact, source.officialContactRole,
                source.celebrityName, source.celebrityTrustText, source.categoryName,
                source.locationName, source.address);
    }
}
