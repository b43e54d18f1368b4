package unnamed;

import java.util.stream.Stream;

/**
 * StreamIterable wrapper around a {@link Stream}
 *
 *
 * <p>Instances of StreamWrapper should be created using {@link #fromStream}; a null stream
 * is treated as an empty one.
 */
public final class StreamWrapper<T> extends StreamIterableBase<T> implements StreamIterable<T> {
  public static <T> StreamIterable<T> fromStream(Stream<T> stream) {
    if (stream != null) {
      return new StreamWrapper<>(stream);
    } else {
      return StreamWrapper.<T> fromStream(Stream.empty());
    }
  }

  public StreamWrapper(Stream<T> s) {
    super(s);
  }
}
