/*
 * Value holder pairing a Clock with a HashMap of values; equality, hashing and the text form all
 * use exactly these two fields.
 */
package unnamed;

import java.util.HashMap;

public final class SchedulerConfig extends SchedulerConfigBase {

    public final Clock clock;
    public final HashMap values;

    public SchedulerConfig(Clock clock, HashMap values) {
        this.clock = clock;
        this.values = values;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SchedulerConfigBase) {
            SchedulerConfig schedulerConfig = (SchedulerConfig) ((SchedulerConfigBase) obj);
            return clock.equals(schedulerConfig.clock) && values.equals(schedulerConfig.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the 1000003 multiply-and-xor scheme with int overflow; for example, a clock hash of
        // 0 and an empty map give -721379959.
        return ((clock.hashCode() ^ 1000003) * 1000003) ^ values.hashCode();
    }

    @Override
    public final String toString() {
        return "SchedulerConfig{clock=" + clock + ", values=" + values + "}";
    }

}
