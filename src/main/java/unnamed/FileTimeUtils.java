/*
 * Converts between FileTime, Date, Unix-epoch values and 100-nanosecond ticks counted from the
 * Windows epoch. It uses BigDecimal so intermediate products cannot overflow. Tick conversions add
 * or subtract windowsEpochTicks to move between the two epochs. millisToTicks clamps at the long
 * range, while toTicks and toInstant throw ArithmeticException when a result does not fit.
 */
package unnamed;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class FileTimeUtils {
  public static final BigDecimal minLong = BigDecimal.valueOf(Long.MIN_VALUE);
  public static final BigDecimal maxLong = BigDecimal.valueOf(Long.MAX_VALUE);
  /**
   * Precision 0 means unlimited digits.
   */
  public static final MathContext floorContext = new MathContext(0, RoundingMode.FLOOR);

  static {
    FileTime.from(Instant.EPOCH);
  }

  // Negated offset between 1601-01-01 and 1970-01-01 in 100 ns ticks
  public static final BigDecimal windowsEpochTicks = BigDecimal.valueOf(-116444736000000000L);
  public static final BigDecimal ticksPerSecond = BigDecimal.valueOf(10000000L);
  public static final BigDecimal ticksPerMillisecond = BigDecimal.valueOf(10000L);
  public static final BigDecimal ticksPerMicrosecond = BigDecimal.valueOf(100L);

  /**
   * True exactly when l lies within the int range, both bounds included.
   */
  public static boolean fitsInt(long l) {
    return l >= -2147483648L && l <= 2147483647L;
  }
  /**
   * Takes ticks since the Windows epoch, shifts them to the Unix epoch, and splits them into whole
   * seconds and leftover ticks. The leftover times 100 becomes the nanosecond adjustment. Example:
   * 116444736015000000 ticks give 1 s plus 5000000 ticks, so 1.5 s after the Unix epoch.
   */
  public static Instant toInstant(BigDecimal bigDecimal) {
    BigDecimal[] res =
        bigDecimal.add(windowsEpochTicks).divideAndRemainder(ticksPerSecond, floorContext);
    return Instant.ofEpochSecond(
            res[0].longValueExact(), res[1].multiply(ticksPerMicrosecond).longValueExact());
  }

  /**
   * Null in gives null out; otherwise the Date keeps millisecond precision and drops finer digits.
   */
  public static Date toDate(FileTime fileTime) {
    return fileTime != null ? new Date(fileTime.toMillis()) : null;
  }

  /**
   * Multiplies milliseconds by 10000 ticks and subtracts the negative offset, which adds the epoch
   * gap; 0 ms gives 116444736000000000. Results at or beyond the long range clamp to
   * Long.MAX_VALUE or Long.MIN_VALUE.
   */
  public static long millisToTicks(long l) {
    BigDecimal bigDecimal =
        BigDecimal.valueOf(l).multiply(ticksPerMillisecond).subtract(windowsEpochTicks);
    if (bigDecimal.compareTo(maxLong) >= 0) {
      return Long.MAX_VALUE;
    }
    if (bigDecimal.compareTo(minLong) <= 0) {
      return Long.MIN_VALUE;
    }
    return bigDecimal.longValue();
  }

  /**
   * Same conversion at 100 ns precision. The nanoseconds are integer-divided by 100, so any
   * sub-tick remainder is dropped. Unlike millisToTicks, this throws when the result exceeds a
   * long.
   */
  public static long toTicks(FileTime fileTime) {
    Instant i = fileTime.toInstant();
    return BigDecimal.valueOf(i.getEpochSecond())
        .multiply(ticksPerSecond)
        .add(BigDecimal.valueOf(i.getNano() / 100))
        .subtract(windowsEpochTicks)
        .longValueExact();
  }

  /**
   * A null FileTime yields 0 seconds.
   */
  public static long toSeconds(FileTime fileTime) {
    return fileTime != null ? fileTime.to(TimeUnit.SECONDS) : 0;
  }

  public static void setLastModifiedTime(Path path) throws IOException {
    FileTime now = FileTime.from(Instant.now());
    Files.setLastModifiedTime(path, now);
  }
}
