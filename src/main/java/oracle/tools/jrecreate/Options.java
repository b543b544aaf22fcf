package oracle.tools.jrecreate;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

/**
 * Aggregator of all command-line options.
 */
public class Options {
    /**
     * Internal "parser" instance used for this script.
     */
    private static final OptionParser parser = new OptionParser();

    private static Option optionRef = null;

    static {
        // A single static parser is configured once when the class loads and is shared by every
        // Options instance.
        Option.configureParser(parser);
    }

    /**
     * Used to hold runtime values of all known options.
     */
    public Options() {
        // populate defaults
        this.ejdk_home = Config.getEjdkHome();
    }


    /**
     * Prints usage text.
     */
    public void usage() {
        System.out.format(Util.formatMsg("usage.format"));
        List targets = null;
        // Targets are listed only when a home is known, because getTargetFoldersList needs a
        // non-null directory.
        if (this.getEjdk_home() != null) {
            targets = getTargetFoldersList(this.getEjdk_home());
        }
        System.out.format(Util.formatUsageMsg("usage.details",
                this.getEjdk_home(), targets));
    }

    /**
     * If specified only help/usage information will be produced.
     */
    private boolean help = false;

    /**
     * Reference to where Euc has been expanded.
     */
    private File ejdk_home = null;

    /**
     * Directory where the runtime should be produced.
     */
    private File dest = null;

    /**
     * Name of the target to use for the crteate operation.
     */
    private String target = null;

    /**
     * The <code>JavaRuntime</code> value that decides which <code>JavaRuntime</code>
     * will be used to generate the image.
     */
    private JavaRuntime profile = JavaRuntime.jre;

    /**
     * A reference to the the {@link Vm}
     * to use while creating the runtime.
     */
    private Vm vm = Vm.all;

    /**
     * A set of optional functionalities that the runtime should contain. Note
     * that the final generated runtime might contain "more" extensions than an
     * explicitly-requested set - since dependencies between extensions are
     * automatically resolved.
     */
    private ArrayList<String> extensions = new ArrayList<String>();
    
    /**
     * A standard debug mode should be used.
     */
    private boolean debug = false;

    /**
     * Whether debug information files should be retained.
     */
    private boolean keep_debug_info = false;
    
    /**
     * Whether dry-run mode should be on.
     */
    private boolean dry_run = false;

    /**
     * Whether "verbose" mode should be on.
     */
    private boolean verbose = false;
    
    /**
     * A standard no_compression mode should be used.
     */
    private boolean no_compression = false;

    /**
     * Indicates that the option parse has completed and produces a populated
     * <code>Options</code> instance.
     */
    private boolean proceedToBuild = false;

    /**
     * The <code>OptionSet</code> reference that helps obtain basic values
     * "as-is".
     */
    private OptionSet rawOptions;
    
    /**
     * The command line, reconstructed from the arguments passed to
     * {@link #parseAndValidate(String[])}.
     */
    String rawCommand;

    /**
     * Parses args and fills every field. proceedToBuild becomes true only if all checks pass;
     * help, or any exception, leaves it false.
     */
    public void parseAndValidate(final String[] args) throws InvalidOptionException {
        // when the parser is unable to parse the raw options
        try {
            // Any parser failure becomes an InvalidOptionException that carries the parser's
            // message.
            rawOptions = parser.parse(args);
        } catch (Exception ex) {
            throw new InvalidOptionException(Util.formatMsg("error.parse",
                    ex.getMessage()), true);
        }
        // Verbose is read before anything can throw, so it is known even for runs that fail
        // validation.
        verbose = Option.verbose.specifiedIn(rawOptions);

        InvalidOptionException delayedEx = null;

        // populate and "process" ejdk_home 1st since defaults for other options
        // will depend on ejdk_home.

        // error is delayed so that help can still be shown
        try {
            // ejdk_home goes first because target, profile, vm and extension checks all read files
            // under it. Its error is held back so that help can still be shown without a valid
            // home.
            process_ejdk_home();
        } catch (InvalidOptionException ioe) {
            delayedEx = ioe;
        }

        // Help returns before dest and the rest are checked, so "-h" alone never fails on missing
        // options.
        if (Option.help.specifiedIn(rawOptions)) {
            help = true;
            usage();
            return;
        }

        if (delayedEx != null) {
            throw delayedEx;
        }

        // For example, {"-d", "out"} gives "jrecreate -d out ", with a trailing space.
        StringBuilder command = new StringBuilder("jrecreate ");
        for(String s: args) {
            command.append(s).append(" ");
        }
        rawCommand = command.toString();
       
        List<?> nonOptionArguments = rawOptions.nonOptionArguments();
        // Positional arguments are not accepted; only the first one is reported.
        if (nonOptionArguments.size() > 0) {
            throw new InvalidOptionException(Util.formatMsg("error.parse-extra",
                    nonOptionArguments.get(0)), true);
        }
        // The order matters. The target must be set before profile, because getArchName and
        // reverseMapProfileName need it. Profile picks a default VM that process_vm may replace.
        // Debug runs last because it may switch a minimal VM to client.
        process_dest();
        process_target();
        process_profile();
        process_vm();
        process_extension();
        process_debug();

        keep_debug_info = Option.keep_debug_info.specifiedIn(rawOptions);
        dry_run = Option.dry_run.specifiedIn(rawOptions);
        no_compression = Option.no_compression.specifiedIn(rawOptions);
        proceedToBuild = true;
    }

    /**
     * Returns a list of target names.
     *
     * @param eucDir the EUC location. May not be <code>null</code>.
     * @return list of target names; never contains <code>null</code>
     * elements.
     */
    private List<String> getTargetNamesList(final File eucDir) {
        List<String> targetNames = new ArrayList<String>();

        for(File target : getTargetFoldersList(eucDir)) {
            targetNames.add(target.getName());
        }

        return targetNames;
    }

    /**
     * Returns a list of target folders, i.e. subdirectories that contain
     * every runtime with its <code>lib/rt.jar</code>.
     *
     * @param eucDir the EUC location. May not be <code>null</code>.
     * @return list of target folders.
     */
    public List<File> getTargetFoldersList(final File eucDir) {
        final Config config = new Config(eucDir);
        // A subdirectory counts as a target only when all four runtime directories exist in it,
        // each with lib/rt.jar. The result is a fixed-size list.
        List<File> targetDirs = Arrays.asList(eucDir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                boolean accept = false;
                if (pathname.isDirectory()) {
                    // Directory names come from config keys of the form "<runtime>.name", for
                    // example "profile1.name".
                    File profile1name = new File(pathname, config
                            .getProperty(JavaRuntime.profile1 + ".name"));
                    File profile2name = new File(pathname, config
                            .getProperty(JavaRuntime.profile2 + ".name"));
                    File profile3name = new File(pathname, config
                            .getProperty(JavaRuntime.profile3 + ".name"));
                    File runtimename = new File(pathname, config
                            .getProperty(JavaRuntime.jre + ".name"));

                    File profile1_rt = new File(profile1name,"lib/rt.jar");
                    File profile2_rt = new File(profile2name,"lib/rt.jar");
                    File profile3_rt = new File(profile3name,"lib/rt.jar");
                    File runtime_rt = new File(runtimename,"lib/rt.jar");

                    if (profile1name.isDirectory() && profile1name.exists() &&
                            profile2name.isDirectory() && profile2name.exists() &&
                            profile3name.isDirectory() && profile3name.exists() &&
                            runtimename.isDirectory() && runtimename.exists() &&
                            profile1_rt.isFile() && profile1_rt.exists() &&
                            profile2_rt.isFile() && profile2_rt.exists() &&
                            profile3_rt.isFile() && profile3_rt.exists() &&
                            runtime_rt.isFile() && runtime_rt.exists()) {
                        accept = true;
                    }
                }
                return accept;
            }
        }));
        return targetDirs;
    }

    /**
     * Ensures <code>ejdk_home</code> is present, exists and contains at least
     * one target.
     *
     * @throws oracle.tools.jrecreate.InvalidOptionException
     *          If the "ejdk_home" is <code>null</code> or nonexistent or
     *          contains no targets.
     */
    private void process_ejdk_home() throws InvalidOptionException {
        // A value on the command line overrides the default taken from Config.getEjdkHome() in the
        // constructor.
        File tmp = (File) rawOptions.valueOf(Option.ejdk_home.longName());
        if (tmp != null) {
            ejdk_home = tmp;
        }
        // Checks to see if a valid jrecreate-property file was found or
        // was specified with the local ejdk_home property.
        if (ejdk_home == null) {
            throw new InvalidOptionException(Option.ejdk_home.
                    error("missing"), true);
        }

        //  Checks to see if the ejdk_home exists.
        if (!ejdk_home.exists()) {
            throw new InvalidOptionException(Option.ejdk_home.
                    error("notexists", ejdk_home), true);
        }

        // normalize "ejdk_home" to an absolute filename
        ejdk_home = ejdk_home.getAbsoluteFile();

        // A home with no complete target is rejected here, before any other option is looked at.
        List<File> targetDirs = getTargetFoldersList(ejdk_home);
        if (targetDirs == null || targetDirs.size() <= 0) {
            throw new InvalidOptionException(Util.
                    formatMsg("error.no-targets", ejdk_home), true);
        }
    }


    /**
     * Ensures that {@link Options#dest} is specified and does not exist yet.
     *
     * @throws oracle.tools.jrecreate.InvalidOptionException
     *          if any of the aforementioned conditions are broken.
     */
    private void process_dest() throws InvalidOptionException {
        // dest is mandatory and must not exist yet, so the build never writes into an existing
        // path. Once accepted it is made absolute.
        if (Option.dest.specifiedIn(rawOptions)) {
            dest = (File) rawOptions.valueOf(Option.dest.longName());
            if (dest == null) {
                throw new InvalidOptionException(Option.dest.error("missing"), true);
            }

            if (dest.getAbsoluteFile().exists()) {
                throw new InvalidOptionException(Option.dest.error("exists", dest), true);
            }
            if(dest != null) {
                dest = dest.getAbsoluteFile();
            }
        } else {
            throw new InvalidOptionException(Option.dest.error("missing"), true);
        }
    }

    /**
     * This method is to check & validate the target.
     *
     * @throws oracle.tools.jrecreate.InvalidOptionException
     *          if any of the aforementioned conditions are broken.
     */
    private void process_target() throws InvalidOptionException {
        // With no -t and exactly one target, that target is used. With several targets, -t is
        // required and must match a target directory name.
        List<File> targetDirs = getTargetFoldersList(ejdk_home);
        target = (String) rawOptions.valueOf(Option.target.longName());
        if (targetDirs == null || targetDirs.size() == 0) {
            throw new InvalidOptionException("error.no-targets", true);
        } else {
            if (target == null) {
                // a target is required when there is more than one
                if (targetDirs.size() != 1) {
                    throw new InvalidOptionException(Option.target.error("missing"), true);
                }
                // no target specified and there is exactly one target. Pick that one.
                target = targetDirs.get(0).getName();
            } else {
                if (!getTargetNamesList(ejdk_home).contains(target)) {
                    throw new InvalidOptionException(Option.target.error("invalid", target), true);
                }
            }
        }
    }

    /**
     * Ensures that a specified {@link Options#profile} names a known profile
     * other than the full jre, and picks the default VM for the profile.
     *
     * @throws oracle.tools.jrecreate.InvalidOptionException
     *          if any of the aforementioned conditions are broken.
     */
    protected void process_profile() throws InvalidOptionException {
        // Profiles are given by their configured names, not the enum names. A name that maps to
        // the full jre is rejected, so jre is only reachable as the default.
        if (Option.profile.specifiedIn(rawOptions)) {
            String profileName = (String) rawOptions.valueOf(Option.profile.longName());
            if (profileName != null) {
                try {
                    profile = reverseMapProfileName(profileName);
                } catch (Exception e) {
                    // treated as an invalid profile, reported below
                    profile = JavaRuntime.invalid;
                }
                if (profile.equals(JavaRuntime.jre) || profile.equals(JavaRuntime.invalid)) {
                    //user intended/specified jre as profile. Force this logic to throw invalid profile value
                    profile = JavaRuntime.invalid;
                }
            }
            if (profile.equals(JavaRuntime.invalid)) {
                throw new InvalidOptionException(Option.profile.error("invalid", profileName), true);
            }
        }
        // This runs whether or not -p was given and overwrites vm with the profile's default:
        // profile1 and profile2 get minimal, profile3 gets client, jre gets all. An explicit --vm
        // is applied afterwards in process_vm.
        switch (profile) {
            case profile1:{vm = Vm.minimal;break;}
            case profile2:{vm = Vm.minimal;break;}
            case profile3:{vm = Vm.client;break;}
            case jre:{vm = Vm.all;break;}
        }
    }

    /**
     * Ensures that a specified {@link Options#vm} is valid, fits the profile
     * and is supported by the target.
     *
     * @throws oracle.tools.jrecreate.InvalidOptionException
     *          if any of the aforementioned conditions are broken.
     */
    private void process_vm() throws InvalidOptionException {
        if (Option.vm.specifiedIn(rawOptions)) {
            String vmStr = (String) rawOptions.valueOf(Option.vm.longName());
            if (vmStr != null) {
                try {
                    // Vm.valueOf is case-sensitive and throws on unknown names, so any spelling
                    // that is not a constant name becomes Vm.invalid.
                    vm = Vm.valueOf(vmStr);
                } catch (Exception e) {
                    vm = Vm.invalid;
                }
            }
            if (vm.equals(Vm.invalid)) {
                throw new InvalidOptionException(Option.vm.error("invalid", vmStr), true);
            }
        }
        JavaRuntime profile = this.getProfile();
        // Verify that the Profile and the chosen VM are supported
        if (vm == Vm.minimal && (profile == JavaRuntime.profile3 ||
                profile == JavaRuntime.jre)) {
            throw new InvalidOptionException(Option.vm.error("profile-invalid-vm", vm,
                    this.getProfileName()), true);
        }

        // Verify that the chosen VM is supported for this target
        if (!vm.equals(Vm.all)) {
            // The checked path is <ejdk_home>/<target>/<profileName>/lib/<archName>/<vm>. For
            // example, target "linux_x86" gives archName "i386". Vm.all skips this check.
            File vmdir = new File(this.getEjdk_home(), target+"/"+
                    this.getProfileName()+"/lib/"+getArchName()+"/"+this.vm);
            if(!vmdir.exists() || !vmdir.isDirectory()) {
                throw new InvalidOptionException(Option.vm.error("target-does-not-support",
                        target, vm, vmdir), true);
            }
        }
    }

    /**
     * Collects the requested extensions together with their dependencies and
     * validates them against the configuration and the chosen profile.
     *
     * @throws oracle.tools.jrecreate.InvalidOptionException
     */
    private void process_extension() throws InvalidOptionException {
        Set<String> extensionsFromCommandLine = null;
        if (Option.extension.specifiedIn(rawOptions)) {
            // Looked up through "x", which works because all synonyms share one spec. For example,
            // "-x a,b -x c" gives {a, b, c}. Duplicates collapse and order is lost; parts are not
            // trimmed, so "a, b" yields " b".
            List exts = rawOptions.valuesOf("x");
            if (exts != null && !exts.isEmpty()) {
                extensionsFromCommandLine = new HashSet<String>();
                for (Object extOption : exts) {
                    String[] extStrings = ((String) extOption).split(",");
                    if (extStrings != null) {
                        extensionsFromCommandLine.addAll(Arrays.asList(extStrings));
                    }
                }
            } else {
                throw new InvalidOptionException(Option.extension.error("missing"), true);
            }
        }
        if (extensionsFromCommandLine != null && !extensionsFromCommandLine.isEmpty()) {
            // Extension properties are read from the config of the chosen target and architecture.
            File targetDir = new File(this.getEjdk_home(), target);
            Config config = new Config(this.getEjdk_home(), getArchName(), targetDir);
            // Dependencies go into a separate set so that the set being iterated is not changed
            // during the loop.
            HashSet<String> dependencies = new HashSet<String>();
            for (String ext : extensionsFromCommandLine) {
                getDependentExtensions(ext, config, dependencies);
            }
            extensionsFromCommandLine.addAll(dependencies);
            ArrayList<String> allExt = new ArrayList();
            allExt.addAll(extensionsFromCommandLine);
            this.setExtensions(allExt);
            // Validate
            for (String ext : this.getExtensions()) {
                String prefix = "extension.".concat(ext);
                // 1. valid extension
                if (config.getProperty(prefix.concat(".files")) == null &&
                        config.getProperty(prefix.concat(".removefiles")) == null) {
                    throw new InvalidOptionException(Option.extension.error("unknown", ext), true);
                }
                // 2. extension supported by JRE
                String extProfile = config.getProperty(prefix.concat(".profile"));
                // An extension with no ".profile" property is allowed with any profile.
                if (extProfile == null || extProfile.trim().length() == 0) {
                    continue;// on for loop
                }
                JavaRuntime javaRt = reverseMapProfileName(extProfile);
                if (!javaRt.equals(JavaRuntime.invalid)) {
                    // This compares JavaRuntime declaration order: the extension is rejected when
                    // the selected runtime is declared before the one it names.
                    if (this.getProfile().ordinal() < javaRt.ordinal()) {
                        throw new InvalidOptionException(Option.extension.error(
                                "unsupported", this.getProfileName(), ext,
                                config.getProperty(javaRt.name().concat(".name"))), true);
                    }
                } else {
                    throw new InvalidOptionException(Option.extension.error(
                            "invalid-profile", ext, extProfile), true);
                }
            }
        } else {
            // With no extensions, the list is empty rather than null.
            this.setExtensions(new ArrayList<String>());
        }
    }

    /**
     * If a "debug-mode" is specified, {@link Options#debug} is set <code>true</code>;
     * <code>false</code> otherwise.
     */
    protected void process_debug() throws InvalidOptionException {
        debug = Option.debug.specifiedIn(rawOptions);
        // debug is not used with the minimal VM; switch to the client VM
        if(debug && vm == Vm.minimal) {
            System.err.println(Util.formatMsg("warning.invalid-value-for-vm", vm,
                    Option.debug.dashDashLongName(), Vm.client));
            vm = Vm.client;
        }
    }

    /**
     * Removes any duplicate entries in the given <code>lst</code>.
     *
     * @param lst the <code>List</code> instance containing potentially
     *            duplicate values.
     * @return a non-<code>null</code> <code>List</code> that contains onlly
     * distinct values.
     */
    private ArrayList<String> removeDuplicates(final List<String> lst) {
        ArrayList<String> distinct = new ArrayList<String>();
        for (String s : lst) {
            if (!distinct.contains(s)) {
                distinct.add(s);
            }
        }
        return distinct;
    }

    /**
     * Returns the <code>archName</code> value that is used when files need to
     * be "moved" to a relevant target subhome.
     *
     * @return <code>archName</code> for the runtime target specified through
     * {@link Option#target}, which may not be <code>null</code>.
     */
    public String getArchName() {
        // A new Target is parsed on each call. target must already be set by process_target, since
        // Target splits it.
        return new Target(target).getArchName();
    }

    /**
     * Returns the {@link Options#help} field.
     *
     * @return the help
     */
    public boolean isHelp() {
        return help;
    }

    /**
     * Sets the {@link Options#help} field.
     *
     * @param help the help to set
     */
    public void setHelp(boolean help) {
        this.help = help;
    }

    /**
     * Returns the {@link Options#ejdk_home} field.
     *
     * @return the ejdk_home
     */
    public File getEjdk_home() {
        return ejdk_home;
    }

    /**
     * Sets the {@link Options#ejdk_home} field.
     *
     * @param ejdk_home the ejdk_home to set
     */
    public void setEjdk_home(File ejdk_home) {
        this.ejdk_home = ejdk_home;
    }

    /**
     * Returns the {@link Options#dest} field.
     *
     * @return the produced JRE location.
     */
    public File getDest() {
        return dest;
    }

    /**
     * Sets the {@link Options#dest} field.
     *
     * @param dest the directory location under which the jre should be produced.
     */
    public void setDest(File dest) {
        this.dest = dest;
    }

    /**
     * Returns the {@link Options#target} field.
     *
     * @return the target
     */
    public String getTarget() {
        return target;
    }

    /**
     * Sets the {@link Options#target} field.
     *
     * @param target the target to set
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Returns the {@link Options#vm} field.
     *
     * @return the vm
     */
    public Vm getVm() {
        return vm;
    }

    /**
     * Sets the {@link Options#vm} field.
     *
     * @param vm the vm to set
     */
    public void setVm(Vm vm) {
        this.vm = vm;
    }

    /**
     * Returns the {@link Options#profile} field.
     *
     * @return the profile
     */
    public JavaRuntime getProfile() {
        return profile;
    }
    
    /**
     * Called to fetch and get the profile name.
     *
     * @return the profileName
     */
    public String getProfileName() {
        // Reads config on each call, so both ejdk_home and target must be set.
        Config config = new Config(this.getEjdk_home(), getArchName());
        return config.getProperty(getProfile() + ".name");
    }

    /**
     * Sets the {@link Options#profile} field.
     *
     * @param profile the profile to set
     */
    public void setProfile(JavaRuntime profile) {
        this.profile = profile;
    }

    /**
     * Returns the {@link Options#extensions} field.
     *
     * @return the extensions
     */
    public ArrayList<String> getExtensions() {
        return extensions;
    }

    /**
     * Sets the {@link Options#extensions} field.
     *
     * @param extensions the extensions to set
     */
    public void setExtensions(ArrayList<String> extensions) {
        this.extensions = extensions;
    }

    /**
     * Returns the {@link Options#debug} field.
     *
     * @return the debug
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Sets the {@link Options#debug} field.
     *
     * @param debug the debug to set
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Returns the {@link Options#keep_debug_info} field.
     *
     * @return the keep_debug_info
     */
    public boolean isKeep_debug_info() {
        return keep_debug_info;
    }

    /**
     * Sets the {@link Options#keep_debug_info} field.
     *
     * @param keep_debug_info the keep_debug_info to set
     */
    public void setKeep_debug_info(boolean keep_debug_info) {
        this.keep_debug_info = keep_debug_info;
    }
    
    /**
     * Returns the {@link Options#dry_run} field.
     *
     * @return the dryrun mode
     */
    public boolean isDry_run() {
        return dry_run;
    }

    /**
     * Sets the {@link Options#dry_run} field.
     *
     * @param dry_run
     */
    public void setDry_run(boolean dry_run) {
        this.dry_run = dry_run;
    }
    
    /**
     * Returns the {@link Options#verbose} field.
     *
     * @return the verbose mode
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Sets the verbose {@link Options#verbose} field.
     *
     * @param verbose
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }
    
    /**
     * Returns the {@link Options#no_compression} field.
     *
     * @return no_compression mode
     */
    public boolean isNo_compression() {
        return no_compression;
    }

    /**
     * Sets the {@link Options#no_compression} field.
     *
     * @param no_compression
     */
    public void setNo_compression(boolean no_compression) {
        this.no_compression = no_compression;
    }

    /**
     * Returns the {@link Options#proceedToBuild} field.
     *
     * @return <code>true</code> or <code>false</code>.
     */
    public boolean shouldProceedToBuild() {
        return proceedToBuild;
    }
    
    /**
     * Returns the {@link Options#rawCommand} field.
     *
     */
    public String getRawCommand() {
        return rawCommand;
    }
    /**
     * A reference that helps obtain basic values "as-is".
     *
     * @return Reference to the internal option set.
     */
    protected OptionSet getRawOptions() {
        return rawOptions;
    }

    /**
     * Returns a human-readable text-format for the current instance.
     *
     * @return String representation of this instance.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Options {\n");
        sb.append("    ").append(Option.ejdk_home.longName()).append(": ").append(ejdk_home).append("\n");
        sb.append("    ").append(Option.dest.longName()).append(": ").append(dest).append("\n");
        sb.append("    ").append(Option.target.longName()).append(": ").append(target).append("\n");
        sb.append("    ").append(Option.vm.longName()).append(": ").append(vm).append("\n");
        // Labelled with altName ("runtime"); non-jre values get the suffix " profile".
        sb.append("    ").append(Option.profile.altName()).append(": ").append(getProfileName())
                .append(((this.profile == JavaRuntime.jre)?"\n": " profile\n"));
        sb.append("    ").append(Option.debug.longName()).append(": ").append(debug).append("\n");
        sb.append("    ").append(Option.keep_debug_info.longName()).append(": ").append(keep_debug_info).append("\n");
        sb.append("    ").append(Option.no_compression.longName()).append(": ").append(no_compression).append("\n");
        sb.append("    ").append(Option.dry_run.longName()).append(": ").append(dry_run).append("\n");
        sb.append("    ").append(Option.verbose.longName()).append(": ").append(verbose).append("\n");
        sb.append("    ").append(Option.extension.longName()).append(": ").append(extensions).append("\n");
        sb.append("}\n");

        return sb.toString();
    }

    /**
     * Returns properties-format {@code String} for the current instance.
     *
     * @return Properties-format<code>String</code> representation of this
     * object.
     */
    public String toPropertiesString() {
        StringBuilder sb = new StringBuilder();
        sb.append("#This jre was built using the following options").append("\n");
        sb.append(Option.ejdk_home.longName()).append(" = ").append(ejdk_home).append("\n");
        sb.append(Option.dest.longName()).append(" = ").append(dest).append("\n");
        sb.append(Option.target.longName()).append(" = ").append(target).append("\n");
        // The key here is the enum name "profile", not altName.
        sb.append(Option.profile.toString()).append(" = ").append(getProfileName()).append("\n");
        sb.append(Option.debug.longName()).append(" = ").append(debug).append("\n");
        sb.append(Option.vm.longName()).append(" = ").append(vm).append("\n");
        sb.append(Option.keep_debug_info.longName()).append(" = ").append(keep_debug_info).append("\n");
        sb.append(Option.no_compression.longName()).append(" = ").append(no_compression).append("\n");
        sb.append(Option.dry_run.longName()).append(" = ").append(dry_run).append("\n");
        sb.append(Option.verbose.longName()).append(" = ").append(verbose).append("\n");
        sb.append(Option.extension.longName()).append(" = ").append(extensions).append("\n");

        return sb.toString();
    }
    /**
     * Returns the first non-invalid JavaRuntime whose configured name equals name, or
     * JavaRuntime.invalid if none matches. name must not be null.
     */
    private JavaRuntime reverseMapProfileName(String name) {
        // map a configured profile name back to its JavaRuntime
        Config config = new Config(this.getEjdk_home(), getArchName());
        for (JavaRuntime javaRt : JavaRuntime.values()) {
            if (javaRt.equals(JavaRuntime.invalid)) {
                continue;
            }
            if (name.equals(config.getProperty(javaRt + ".name"))) {
                return javaRt;
            }
        }
        return JavaRuntime.invalid;
    }

    /**
     * This method is to recursively collect the dependent extensions.
     *
     * @param extension
     *            The name of the extension.
     * @param config
     *            The extension config. May not be <code>null</code>.
     * @param depends
     *            The set where the result should be stored. Will be populated
     *            by this method. May not be <code>null</code>.
     */

    private void getDependentExtensions(String extension, Config config,
                                        Set<String> depends) {
        // Depth-first: each dependency is added only after its own dependencies. For example, if a
        // depends on "b,c" and b depends on "c", then c is added, then b. Entries are not trimmed.
        String ext = "extension.".concat(extension);
        String depVal = config.getProperty(ext.concat(".depend"));
        // valid depVal values are: null or empty or<string1>, <string2> etc.
        if (depVal == null || depVal.isEmpty()) {
            return;
        }

        String[] deps = depVal.split(",");

        if (deps.length == 0) {// no dependency
            return;
        }
        for (String s : deps) {
            // Skips dependencies already collected, and a direct reference of an extension to
            // itself.
            if (depends.contains(s) || s.equals(extension)) {
                continue;
            } else {
                getDependentExtensions(s, config, depends);
                depends.add(s);
            }
        }
    }

} // ~
