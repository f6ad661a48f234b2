/*
 * Immutable value built once per reply entry and handed on whole; all fields are final. data must
 * be checked for null before use, and changed tells consumers whether the stored copy needs
 * updating.
 */
package app.dalbevex;

/**
 * One entry of the batch lookup reply: the number, whether its data changed, the versions the
 * server holds, and the parsed caller, or null when the entry carried no "data" object.
 */
public final class LookupResult {
    public final String phone;
    public final boolean changed;
    public final String dataVersion;
    public final String imageVersion;
    public final CallerLookupResult data;

    public LookupResult(String phone, boolean changed, String dataVersion, String imageVersion, CallerLookupResult data) {
        this.phone = phone;
        this.changed = changed;
        this.dataVersion = dataVersion;
        this.imageVersion = imageVersion;
        this.data = data;
    }
}
