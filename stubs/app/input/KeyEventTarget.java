// Stand-in for the UI engine's pressed-key record (the key responder's goal): target is the logical key.
package app.input;

public final class KeyEventTarget {
    public final Object target;

    public KeyEventTarget(Object target) {
        this.target = target;
    }
}
