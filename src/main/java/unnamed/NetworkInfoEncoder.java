/*
 * Encodes a NetworkStateInfo by writing its network type and then its mobile subtype into an
 * ObjectEncoderContext, under the field names networkType and mobileSubtype. It keeps no per-call
 * state, so the single INSTANCE serves every call.
 */
package unnamed;

import java.io.IOException;

public final class NetworkInfoEncoder implements ObjectEncoder {
    static final NetworkInfoEncoder INSTANCE = new NetworkInfoEncoder();
    public static final FieldDescriptor NETWORK_TYPE_KEY = FieldDescriptor.of("networkType");
    public static final FieldDescriptor MOBILE_SUBTYPE_KEY = FieldDescriptor.of("mobileSubtype");

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        NetworkStateInfo networkStateInfo = (NetworkStateInfo) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        objectEncoderContext.add(NETWORK_TYPE_KEY, networkStateInfo.getNetworkType());
        objectEncoderContext.add(MOBILE_SUBTYPE_KEY, networkStateInfo.getMobileSubtype());
    }
}
