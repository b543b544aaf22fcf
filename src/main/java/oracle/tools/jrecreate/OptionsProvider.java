package oracle.tools.jrecreate;

/**
 * Creates new {@link Options} instances.
 */
public class OptionsProvider {
    /**
     * Each call returns a new instance with the constructor's defaults; nothing is cached.
     */
    public static Options newOptions() {
        return new Options();
    }
}
