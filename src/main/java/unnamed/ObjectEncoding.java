/*
 * Encodes objects to protobuf bytes using encoders registered per class. A Builder collects object
 * encoders, either directly through create or through configuration modules that call back into
 * it. build copies the builder's maps, so later builder changes do not reach the built instance.
 * encode hands those maps and the fallback encoder to a ProtobufDataEncoderContext, which writes
 * to the given stream.
 */
package unnamed;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.proto.ProtobufDataEncoderContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ObjectEncoding {

  public static final class Builder implements ProviderFactory {
    public final Map objectEncoders = new HashMap();
    public final Map valueEncoders = new HashMap();
    /**
     * Used for any class with no registered encoder; unless replaced, it throws an
     * EncodingException naming the object's class.
     */
    public ObjectEncoder fallbackEncoder = defaultEncoder;

    public static final ObjectEncoder defaultEncoder =
        (obj, objectEncoderContext) -> {
          throw new EncodingException(
              "Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        };

    public Builder configure(ConfigurationModule configurationModule) {
      configurationModule.configure(this);
      return this;
    }

    @Override
    public Builder create(Class cls, ObjectEncoder objectEncoder) {
      objectEncoders.put(cls, objectEncoder);
      // Removes the class from the value-encoder map so that it is not kept as a value encoder as
      // well.
      valueEncoders.remove(cls);
      return this;
    }

    public ObjectEncoding build() {
      return new ObjectEncoding(
          new HashMap(objectEncoders), new HashMap(valueEncoders), fallbackEncoder);
    }
  }

  public final Map objectEncoders;

  public final Map valueEncoders;

  public final ObjectEncoder fallbackEncoder;

  public ObjectEncoding(
      Map objectEncoders,
      Map valueEncoders,
      ObjectEncoder fallbackEncoder) {
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  public static Builder builder() {
    return new Builder();
  }

  public void encode(Object obj, OutputStream outputStream) throws IOException {

    final ProtobufDataEncoderContext encoder =
        new ProtobufDataEncoderContext(
            outputStream,
            objectEncoders,
            valueEncoders,
            fallbackEncoder);

    encoder.encode(obj);
  }

  public byte[] encodeToByteArray(Object obj) {
    final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

    // An IOException is ignored, and the bytes written up to that point are returned.
    try {
      encode(obj, bytesOut);
    } catch (IOException ignored) {
      // no-op
    }

    return bytesOut.toByteArray();
  }
}
