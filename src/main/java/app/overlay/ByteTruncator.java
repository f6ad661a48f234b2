/*
 * Maps one byte to exactly two hex characters for use inside a join.
 */
package app.overlay;

import kotlin.jvm.functions.Function1;

/**
 * The per-byte transform of joinToString when a digest is hex-encoded (kind 12): each byte
 * becomes two lowercase hex digits, a negative byte read as unsigned.
 */
public final class ByteTruncator implements Function1<Byte, CharSequence> {
    public final int kind;

    public ByteTruncator(int kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(Byte value) {
        // %x on a Byte prints the unsigned value, so -1 gives "ff" and 10 gives "0a".
        return String.format("%02x", value);
    }
}
