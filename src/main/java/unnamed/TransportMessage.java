package unnamed;

public abstract class TransportMessage {
  /** Returns the name of the transport. */
  public abstract String getTransportName();

  /** Returns the transport context. */
  public abstract TransportContext getTransportContext();

  /** Returns the encoding of the payload. */
  public abstract EventStoreLogger getEncoding();

  /** Returns the payload bytes. */
  public byte[] getPayload() {
    TransportMessageImpl message = (TransportMessageImpl) this;
    Object payload = message.event.getPayload();
    return (byte[]) message.transformer.apply(payload);
  }
}
