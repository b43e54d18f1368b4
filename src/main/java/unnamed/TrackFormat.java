/*
 * Mutable holder for a media track's properties: identity, MIME types, codec initialization data,
 * DRM data, video size and color, and audio layout. The no-argument constructor fills most numeric
 * fields with -1. subsampleOffsetUs gets Long.MAX_VALUE, and pixelRatio and channelMask get 1. The
 * int constructor assigns nothing, so every field keeps its Java default.
 */
package unnamed;

import java.util.List;

public final class TrackFormat {

    public int selectionFlags;
    public String id;
    public String label;
    public String language;
    public String containerMimeType;
    public String sampleMimeType;
    public List initializationData;
    public int roleFlags;
    public DrmInitData drmInitData;
    public int rotation;
    public ContainerType containerType;

    public int bitrate;
    public int maxInputSize;
    public int licenseCount;
    public int pcmChannelCount;
    public long subsampleOffsetUs;
    public int width;
    public int height;
    public int tileCount;
    public int stereoMode;
    public float frameRate;
    public float pixelRatio;

    public int colorSpace;
    public int colorTransfer;
    public int colorRange;
    public int channelCount;
    public int sampleRate;
    public int pcmEncoding;
    public int channelMask;
    public int encoderDelay;
    public int encoderPadding;
    public int flags;

    public TrackFormat() {
        ImmutableListImpl emptyList = ImmutableLists.EMPTY;
        this.containerType = ContainerType.DEFAULT;
        this.bitrate = -1;
        this.maxInputSize = -1;
        this.licenseCount = -1;
        this.pcmChannelCount = -1;
        this.subsampleOffsetUs = Long.MAX_VALUE;
        this.width = -1;
        this.height = -1;
        this.tileCount = -1;
        this.stereoMode = -1;
        this.frameRate = -1.0f;
        // Pixel ratio and channel mask start at 1, not -1; with the int constructor they stay 0.
        this.pixelRatio = 1.0f;
        this.colorSpace = -1;
        this.colorTransfer = -1;
        this.colorRange = -1;
        this.channelCount = -1;
        this.sampleRate = -1;
        this.pcmEncoding = -1;
        this.channelMask = 1;
        this.encoderDelay = -1;
        this.encoderPadding = -1;
        this.flags = 0;
    }

    /**
     * Skips every default above, so numbers stay 0 and references, including containerType and the
     * lists, stay null until set.
     */
    public TrackFormat(int i) {}
}
