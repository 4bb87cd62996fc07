/*
 * Builds one shared ObjectEncoding from GeneratedEncoderConfig.CONFIG at class load, and encode
 * turns any object into bytes through it.
 */
package unnamed;

/**
 * Utility for encoding.
 */
public abstract class ObjectEncoder2 {

    public static final ObjectEncoding encoder =
            ObjectEncoding.builder()
                    .configure(GeneratedEncoderConfig.CONFIG).build();

    public static byte[] encode(Object object) {
        return encoder.encodeToByteArray(object);
    }

}
