/*
 * Static wrappers around platform Android APIs. Each method passes its arguments unchanged to the
 * platform call or constructor and returns the platform result, so callers can reach these APIs
 * through one class.
 */
package unnamed;

import android.app.Notification;
import android.hardware.camera2.MultiResolutionImageReader;
import android.os.flagging.AconfigStorageReadException;

import java.util.Set;

public abstract class PlatformApiCompat {

  public static int errorCodeOf(AconfigStorageReadException exception) {
    return exception.getErrorCode();
  }

  public static Notification.ProgressStyle newProgressStyle() {
    return new Notification.ProgressStyle();
  }

  public static MultiResolutionImageReader newMultiResolutionImageReader(Set imageReaders, int format, int maxImages, long usage) {
    return new MultiResolutionImageReader(imageReaders, format, maxImages, usage);
  }
}
