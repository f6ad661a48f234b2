/*
 * Stateless singleton reached only through INSTANCE, since the constructor is private.
 */
package app.dalbevex;

/**
 * Owner of the photo encoder that ContactSaveTask references as "encode": CallerTaskFunction
 * mode 0 turns image bytes into a 256x256 JPEG.
 */
public final class ImageCompressor {
    public static final ImageCompressor INSTANCE = new ImageCompressor();

    private ImageCompressor() {
    }
}
