/*
 * Holds twelve int colours for an overlay as an immutable value. The fields are set once in the
 * constructor, and equals, hashCode and toString each read all twelve in the same order. Two
 * palettes with the same colours therefore match as map keys and in set lookups.
 */
package app.dalbevex;

import app.common.HashCombiner;

public final class OverlayPalette {
    /**
     * Each colour is a plain int with no range check; the class never interprets the value.
     */
    public final int topColor;
    public final int bottomColor;
    public final int titleColor;
    public final int secondaryColor;
    public final int borderColor;
    public final int accentColor;
    public final int buttonColor;
    public final int successBackgroundColor;
    public final int successColor;
    public final int errorBackgroundColor;
    public final int errorColor;
    public final int badgeBackgroundColor;

    /**
     * Arguments are taken in field order, from topColor through badgeBackgroundColor; all twelve
     * are ints, so swapping two of them at a call site still compiles, and call sites must keep
     * this order.
     */
    public OverlayPalette(int topColor, int bottomColor, int titleColor, int secondaryColor, int borderColor, int accentColor, int buttonColor, int successBackgroundColor, int successColor, int errorBackgroundColor, int errorColor, int badgeBackgroundColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        this.titleColor = titleColor;
        this.secondaryColor = secondaryColor;
        this.borderColor = borderColor;
        this.accentColor = accentColor;
        this.buttonColor = buttonColor;
        this.successBackgroundColor = successBackgroundColor;
        this.successColor = successColor;
        this.errorBackgroundColor = errorBackgroundColor;
        this.errorColor = errorColor;
        this.badgeBackgroundColor = badgeBackgroundColor;
    }

    @Override
    public final boolean equals(Object other) {
        // Returns true at once when other is this same object; otherwise it returns false at the
        // first field that differs, checking from topColor to badgeBackgroundColor.
        if (this != other) {
            if (!(other instanceof OverlayPalette)) {
                return false;
            }
            OverlayPalette arg2 = (OverlayPalette) other;
            if (this.topColor != arg2.topColor) {
                return false;
            }
            if (this.bottomColor != arg2.bottomColor) {
                return false;
            }
            if (this.titleColor != arg2.titleColor) {
                return false;
            }
            if (this.secondaryColor != arg2.secondaryColor) {
                return false;
            }
            if (this.borderColor != arg2.borderColor) {
                return false;
            }
            if (this.accentColor != arg2.accentColor) {
                return false;
            }
            if (this.buttonColor != arg2.buttonColor) {
                return false;
            }
            if (this.successBackgroundColor != arg2.successBackgroundColor) {
                return false;
            }
            if (this.successColor != arg2.successColor) {
                return false;
            }
            if (this.errorBackgroundColor != arg2.errorBackgroundColor) {
                return false;
            }
            if (this.errorColor != arg2.errorColor) {
                return false;
            }
            if (this.badgeBackgroundColor != arg2.badgeBackgroundColor) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from topColor's hash times 0x1F (31) and folds in bottomColor through errorColor
        // with HashCombiner.combineInt, then adds badgeBackgroundColor's hash. It reads the same
        // fields that equals compares, so equal palettes always hash equally.
        return Integer.hashCode(this.badgeBackgroundColor) + HashCombiner.combineInt(this.errorColor, HashCombiner.combineInt(this.errorBackgroundColor, HashCombiner.combineInt(this.successColor, HashCombiner.combineInt(this.successBackgroundColor, HashCombiner.combineInt(this.buttonColor, HashCombiner.combineInt(this.accentColor, HashCombiner.combineInt(this.borderColor, HashCombiner.combineInt(this.secondaryColor, HashCombiner.combineInt(this.titleColor, HashCombiner.combineInt(this.bottomColor, Integer.hashCode(this.topColor) * 0x1F, 0x1F), 0x1F), 0x1F), 0x1F), 0x1F), 0x1F), 0x1F), 0x1F), 0x1F), 0x1F);
    }

    @Override
    public final String toString() {
        // Labels drop the Color suffix of the field names, so topColor prints as top=. Values
        // print as signed decimal ints, so a colour with its high bit set shows as a negative
        // number.
        return "OverlayPalette(top=" + this.topColor + ", bottom=" + this.bottomColor + ", title=" + this.titleColor + ", secondary=" + this.secondaryColor + ", border=" + this.borderColor + ", accent=" + this.accentColor + ", button=" + this.buttonColor + ", successBackground=" + this.successBackgroundColor + ", success=" + this.successColor + ", errorBackground=" + this.errorBackgroundColor + ", error=" + this.errorColor + ", badgeBackground=" + this.badgeBackgroundColor + ")";
    }
}
