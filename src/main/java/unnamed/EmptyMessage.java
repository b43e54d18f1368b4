/*
 * Message class with no declared fields. Its static block registers a shared default instance with
 * the base class, and zzg answers the base class's numbered requests.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class EmptyMessage extends zzeh implements zzfn {
  private static final EmptyMessage DEFAULT_INSTANCE;

  static {
    EmptyMessage attributes = new EmptyMessage();
    DEFAULT_INSTANCE = attributes;
    zzeh.zzV(EmptyMessage.class, attributes);
  }

  @Override
  public final Object zzg(int i, Object obj, Object obj2) {
    // Request codes are shifted down by one. Code 1 returns byte 1, 3 the message info, 4 a fresh
    // instance, 5 a builder over the default instance and 6 the default instance; any other code,
    // 2 included, returns null.
    switch (i - 1) {
      case 0:
        return (byte) 1;
      case 2:
        return zzeh.zzS(DEFAULT_INSTANCE, "", null);
      case 3:
        return new EmptyMessage();
      case 4:
        return new MessageBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }
}
