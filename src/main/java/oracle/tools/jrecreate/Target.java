package oracle.tools.jrecreate;

import java.util.HashMap;
import java.util.Map;

/**
 * A small class that aids in providing utility methods for handling target
 * strings. The target string is split on underscores; the first part is the
 * os and the second part the cpu architecture.
 */
public class Target {

    /**
     * A <code>static</code>, "immutable" container of variants.
     */
    private static Map<String, String> variants = new HashMap<String, String>();

    static {
        // Maps arch spellings used in target names to the names used in runtime directories. An
        // arch with no entry is used as is.
        variants.put("x86", "i386");
        variants.put("i586", "i386");
        variants.put("armv6", "arm");
        variants.put("arm64", "aarch64");
        variants.put("x86_64", "amd64");
    }

    /**
     * The name of the operating system (supported by Java).
     */
    private String os;

    /**
     * The name of the architecture.
     */
    private String arch;

    /**
     * A variant of the "architecture" as used in runtime directory names.
     */
    private String archName;

    /**
     * The target attribute is parsed into its constituent components.
     *
     * @param target the target name.
     */
    public Target(String target) {
        // For example, "linux_x86_64" splits into three parts, giving arch "x86_64" and archName
        // "amd64".
        String[] s = target.split("_");
        // 'os' will be guaranteed to be present for now
        this.os = s[0];

        // 'arch', if present, needs to be populated next - it will always be
        // the 2nd "word"
        if (s.length > 1) {
            // A one-word target leaves arch null, so archName is null too.
            this.arch = s[1];
        }

        // if "x86_64" is specified, we want the words to be joined.
        if (s.length > 2) {
            // Only "x86" followed by "64" is joined; any other third part is ignored.
            if (this.arch.equals("x86") && s[2].equals("64")) {
                this.arch = "x86_64";
            }
        }

        // 'arch' may be "tweaked" to create an 'archName' version of the arch.
        this.archName = variants.get(this.arch);
        if (this.archName == null) {
            this.archName = this.arch;
        }
    }

    /**
     * Returns the {@code Os}.
     *
     * @return the os.
     */
    public String getOs() {
        return os;
    }

    /**
     * Returns the arch.
     *
     * @return the arch. May be <code>null</code>.
     */
    public String getArch() {
        return arch;
    }

    /**
     * Returns the archName.
     *
     * @return the archName. May be <code>null</code>.
     */
    public String getArchName() {
        return archName;
    }
} //~
