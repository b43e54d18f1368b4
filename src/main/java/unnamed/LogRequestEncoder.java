/*
 * Encoder, shared through INSTANCE, that writes a LogRequest's getLogRequests value under the
 * "logRequest" field descriptor.
 */
package unnamed;

import java.io.IOException;

public final class LogRequestEncoder implements ObjectEncoder {
    static final LogRequestEncoder INSTANCE = new LogRequestEncoder();
    public static final FieldDescriptor logRequestDescriptor = FieldDescriptor.of("logRequest");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both arguments are cast, so arguments of any other type throw ClassCastException.
        LogRequest logRequest = (LogRequest) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        objectEncoderContext.add(logRequestDescriptor, logRequest.getLogRequests());
    }

}
