package oracle.tools.jrecreate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpecBuilder;

/**
 * Enumerates all supported command-line options. NOTE: When "adding"
 * an option ensure it's consumed and appropriately processed elsewhere in the
 * code.
 */
public enum Option {
    /**
     * Causes the help text to be printed.
     */
    help("h", "?"),
    /**
     * Points to the directory the EUC was expanded in.
     */
    ejdk_home(true, File.class),
    /**
     * Where the <code><i>j</i>re</code> should be produced.
     */
    dest(true, File.class, "d"),
    /**
     * The profile to build the JRE for. The accepted names are read from the
     * configuration.
     */
    profile(true, String.class, "p"),
    /**
     * Specifies the VM type to use.
     */
    vm(true, String.class),
    /**
     * Comma-separated values indicating additional functionality
     * (extensions) to be added to the produced JRE. The dependencies of these
     * extensions will be added automatically.
     * <p>
     * Multiple {@code -x} options can be specified in which case the
     * values will be aggregated.
     */
    extension(true, String.class, "x"),
    /**
     * Whether debugging information should be included in the produced runtime.
     */
    debug("g"),
    /**
     * Whether debug information files should be retained while producing the
     * runtime.
     */
    keep_debug_info("k"),
    /**
     * The target for which the jrecreate operation will target.
     */
    target(true, String.class, "t"),

    /**
     * When specified produced runtime will not compress boot class path JAR
     * files.
     */
    no_compression,
    /**
     * Whether dry-run mode should be on.
     */
    dry_run("n"),
    /**
     * Whether "verbose" mode should be on.
     */
    verbose("v");

    /**
     * The type
     */
    private final Class _type;

    /**
     * Whether the option specifies a required argument.
     */
    private final boolean _requiredArg;

    /**
     * Synonyms for the current option (command-line switches).
     */
    private final String[] _synonyms;

    /**
     * Constructs a new instance which does not accept an argument.
     *
     * @param synonyms synonyms for the option's name. May be
     *                 <code>null</code>; defaults to an empty array of
     *                 <code>String</code>s.
     */
    Option(String... synonyms) {
        // Options built here take no argument, so their type stays null and configureParser never
        // calls ofType for them.
        this(false, null, synonyms);
    }

    /**
     * Constructs a new instance which may or may not accept an argument.
     *
     * @param requiredArg whether the option requires an argument.
     * @param type        the type of argument.
     * @param synonyms    synonyms for the option's name. May be
     *                    <code>null</code>; defaults to an empty array of
     *                    <code>String</code>.
     */
    Option(final boolean requiredArg,
           final Class type,
           String... synonyms) {
        // Null synonyms become an empty array, so _synonyms is never null after construction. The
        // clone keeps later changes to the caller's array from reaching this option.
        _synonyms = synonyms == null ? new String[0] : synonyms.clone();
        _requiredArg = requiredArg;
        _type = type;
    }

    /**
     * Configures the given command-parser instance.
     *
     * @param parser the non-<code>null</code> option-parser to configure.
     */
    public static void configureParser(final OptionParser parser) {
        // Registers every constant under its long name plus its synonyms. For example, dest
        // becomes "dest" and "d", and ejdk_home becomes just "ejdk-home".
        for (Option o : Option.values()) {
            // handle the name first
            List names = new ArrayList();
            // The parser key must be the hyphenated long name because specifiedIn, getValue and
            // Options all look values up by longName().
            names.add(o.longName()); // use long name (rather than "name()")

            // handle the synonyms next
            if (o._synonyms != null) {
                for (String s : o._synonyms) {
                    names.add(s);
                }
            }
            // acceptsAll makes all names aliases of one spec, so a value given with "-d" can also
            // be read through "dest".
            OptionSpecBuilder osb = parser.acceptsAll(names);
            if (o._requiredArg) {
                // ofType makes the parser return a File for ejdk_home and dest, and Options casts
                // valueOf results on that basis.
                osb.withRequiredArg().ofType(o.type());
            }
        }
    }

    /**
     * Returns the given synonyms for this option. The result may be empty.
     *
     * @return a cloned array form of the complete set of synonyms for the
     * current option; never <code>null</code>.
     */
    public String[] getSynonyms() {
        return _synonyms.clone();
    }

    /**
     * Returns the <code>Class</code> referenced by the current object.
     *
     * @return the argument type; <code>null</code> for options without an
     * argument.
     */
    public Class<?> type() {
        return _type;
    }

    /**
     * Long name for the "name" (the long-winded version of each token). For
     * example, <code>Option.ejdk_home</code><code>.longName()</code> will
     * return "`ejdk-home`" as the value.
     *
     * @return the long name for the current option.
     */
    public String longName() {
        // For example, keep_debug_info becomes "keep-debug-info".
        return name().toLowerCase().replace('_', '-');
    }

    /**
     * Prepends "--" to the {@link Option#longName} value. For example,
     * <code>Option.ejdk_home.dashDashLongName()</code> will return
     * "--ejdk-home" as the value.
     *
     * @return <code>String</code> of the format "--<i>option-long-name</i>".
     */
    public String dashDashLongName() {
        return "--" + longName();
    }

    /**
     * Returns the display name for this option. For instance,
     * <code>Option.ejdk_home.displayName()</code> will return the literal
     * value {@code Ejdk Home}.
     *
     * @return a non-<code>null</code>, non-empty <code>String</code> with
     * each word capitalized.
     */
    public String displayName() {
        // For example, "keep-debug-info" becomes "Keep Debug Info".
        String s = longName().replace('-', ' ');
        StringTokenizer st = new StringTokenizer(s, " ");
        boolean spaceNeedsToBeAdded = false;
        StringBuilder builder = new StringBuilder();
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (spaceNeedsToBeAdded) {
                builder.append(" ");
            }
            spaceNeedsToBeAdded = true;
            // StringTokenizer never returns an empty token, so charAt(0) cannot fail here.
            builder.append(("" + token.charAt(0)).toUpperCase())
                    .append(token.substring(1));
        }
        return builder.toString();
    }

    /**
     * Determines whether this option is set in the given set of raw options.
     * Note that if even of its synonyms are specified, this method will return
     * <code>true</code>.
     *
     * @param options the non-<code>null</code> options to look in.
     * @return <code>true</code> if the current option is present;
     * <code>false</code> otherwise.
     */
    public boolean specifiedIn(final OptionSet options) {
        boolean present = false;
        if (_synonyms != null) {
            for (String s : _synonyms) {
                if (options.has(s)) {
                    present = true;
                    break;
                }
            }
        }
        // Presence under any synonym or under the long name counts the same.
        return present || options.has(longName());
    }

    /**
     * Generates an error message string for the current option.
     * <p>
     * An error message for each "validation" can be picked up from a relevant
     * resource bundle file using a key of the form:
     * <code>error</code>.<i>option_name</i>.<i>resource_name</i>.
     *
     * @param resourceName Suffix of error message resource key. May be
     *                     <code>null</code> or empty, in which case no suffix
     *                     is added.
     * @param args         the arguments to be formatted into the error
     *                     string.
     * @return the generated error string for the current option.
     */
    public String error(final String resourceName, final Object... args) {
        // For example, dest.error("exists", dest) uses the key "error.dest.exists", and a null or
        // blank resourceName leaves just "error.dest".
        String key = "error." + longName();
        if (resourceName != null && resourceName.trim().length() > 0) {
            key += ("." + resourceName);
        }
        return Util.formatMsg(key, args);
    }

    /**
     * Generates an warning message string for the current option.
     * <p>
     * An warning message for each "validation" can be picked up from a
     * relevant resource bundle file using a key of the form:
     * <code>warning</code>.<i>option_name</i>.<i>resource_name</i>.
     *
     * @param resourceName Suffix of warning message resource key. May be
     *                     <code>null</code> or empty, in which case no suffix
     *                     is added.
     * @param args         the arguments to be formatted into the warning
     *                     string.
     * @return the generated warning string for the current option.
     */
    public String warning(final String resourceName, final Object... args) {
        // Same key rule as error, with the prefix "warning." in place of "error.".
        String key = "warning." + longName();
        if (resourceName != null && resourceName.trim().length() > 0) {
            key += ("." + resourceName);
        }
        return Util.formatMsg(key, args);
    }

    /**
     * Returns the relevant value of this <code>Option</code> instance.
     * Depending on <code>readFromPropertiesFile</code>, it is retrieved
     * either from <code>options</code> or <code>properties</code>.
     *
     * @param readFromPropertiesFile whether to read the value from the given
     *                               <code>properties</code>.
     * @param options                the parsed command-line options.
     * @param properties             the properties to read from.
     * @return the relevant option value read from the given source.
     * May be <code>null</code>.
     */
    public Object getValue(final boolean readFromPropertiesFile,
                           final OptionSet options,
                           Properties properties) {
        Object obj = null;
        if (!readFromPropertiesFile) {
            // Command-line values are already converted by the parser, so this is a File for
            // ejdk_home and dest.
            obj = options.valueOf(longName());
        } else {
            // Properties hold only strings. The two File-valued options are converted here so both
            // sources give the same types, and a missing key yields null.
            String str = properties.getProperty(longName());
            obj = str;
            if (this == ejdk_home || this == dest) {
                if (str == null) {
                    obj = null;
                } else {
                    obj = new File(str);
                }
            }
        }
        return obj;
    }

    /**
     * Returns an alternative name of this <code>Option</code> instance.
     * By default it will be the same as the <code>longName()</code> value.
     *
     * @return the alternative name of this <code>Option</code>.
     */
    public String altName() {
        // Only profile differs, shown as "runtime". Options.toString uses this as the label.
        String alt = null;
        if(this == profile) {
            alt = "runtime";
        } else {
            alt = longName();
        }
        return alt;
    }

} //~
