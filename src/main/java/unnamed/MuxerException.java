/*
 * A checked exception with a message and cause. Loading the class adds "media3.muxer" to
 * ModuleRegistry's registered set, and appends it to the summary string only when the add
 * succeeds.
 */
package unnamed;

public final class MuxerException extends Exception {
    static {
        // The set check and the string append happen as one step for all code that locks this same
        // class.
        synchronized (ModuleRegistry.class) {
            if (ModuleRegistry.registeredModules.add("media3.muxer")) {
                ModuleRegistry.registeredModulesString = ModuleRegistry.registeredModulesString + ", media3.muxer";
            }
        }
    }

    public MuxerException(String message, Throwable cause) {
        super(message, cause);
    }
}
