/*
 * Builds a reduced Java runtime in a destination directory from an embedded JDK source tree, using
 * the settings in Options and the file-list properties in Config. build() runs a fixed pipeline.
 * It copies the profile files, then adds or strips debug files, then copies the requested
 * extensions and deletes the rest. It then drops the VM directories that were not selected,
 * rewrites jvm.cfg, optionally repacks jars with the pack200 driver and deletes the configured
 * leftovers. A real build then writes a bom file and appends extension version lines to the
 * release file. A dry run walks the same steps but only prints them, because verbose output is
 * forced on and each file-changing call checks isDry_run. Each step reads its lists and
 * destinations from Config keys built from the profile and extension names, such as
 * profile.<name>.files and extension.<ext>.files.dest.
 */
package oracle.tools.jrecreate;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JREBuilder {

    /**
     * Name of the file under the destination directory that the release-file step appends to.
     */
    private static final String RELEASEFILE = "release";
    /**
     * MessageFormat pattern for one release-file line: the title, then the specification and
     * implementation versions joined by an underscore. For example, MY_EXT, 1.0 and b12 give
     * MY_EXT_VERSION="1.0_b12".
     */
    private static final String RELEASEFILE_PROPERTY_FORMAT = "{0}_VERSION=\"{1}_{2}\"";

    /**
     * The data used to create the bom-file. The content of bomData will be
     * saved in the bom-file as is.
     *
     * Therefore each line added to bomData should be prepended with a pound sign (#)
     * if it is meant to be a comment
     *
     */

    static ArrayList<String> bomData = new ArrayList<>();
    private final Options options;
    /**
     * root and lib are fixed once in the constructor as the destination and its lib subdirectory;
     * the VM, jvm.cfg and repack steps all work under lib.
     */
    private File root;
    private File lib;
    ArrayList<String> commandsToStore = new ArrayList<>();
    private Config config;

    /**
     * Derives all paths from the options once. The destination becomes the JRE root, and Config is
     * built for the chosen architecture with source root <ejdk_home>/<target>, the same tree the
     * profile and debug copies read from.
     */
    public JREBuilder(Options options) {
        this.options = options;
        this.root = options.getDest();
        this.lib = new File(root, "lib");
        File srcRoot = new File(options.getEjdk_home(), options.getTarget());
        this.config = new Config(options.getEjdk_home(), options.getArchName(), srcRoot);
    }

    /**
     * Build a complete JRE as described by the options.
     *
     * @throws java.lang.Exception
     */
    public void build() throws Exception {
        info("building-jre", options.toString());

        /*
         * Start of the build process
         */
        if (!options.isDry_run()) {
            // Missing source files are reported before anything is written. A dry run skips this
            // check, so it can describe a build whose inputs are absent.
            verifyFilesExist();
        }
        prepareJRE();
        // The later steps edit, delete and repack files inside the destination, so they rely on
        // the copy steps having run first.
        copyProfileFiles();
        
        processDebugFiles();
        
        processExtensionFiles();
        
        // Pruning fails the build with IOException if the selected VM's directory is missing,
        // before jvm.cfg is rewritten to name that VM.
        cleanupVm_Hack();
        createVmConfig();
        
        repackJarFiles();
        
        cleanupDest();
        
        // The bom and the release-file lines are written only on a real build; everything before
        // this point has already run in both modes.
        if (!options.isDry_run()) {
            saveBOM();
            updateReleaseFile();
        }

        printStatistics();
    }

    private void prepareJRE() throws Exception {
        // Only creates the destination tree; a directory that already exists is reused as it is.
        verbose("preparing-jre", options.getDest());
        if (!options.isDry_run()) {
            options.getDest().mkdirs();
        }
    }

    /**
     * Resolves a *.dest property against the destination directory and, on a real build, creates
     * it. A missing property becomes the empty string, so files go to the destination root; spaces
     * are trimmed, so " lib/ext " gives <dest>/lib/ext. If mkdirs leaves no directory, the build
     * stops with BuildException. A dry run returns the File without touching disk.
     */
    private File getFilesToDir(String key) throws BuildException {
        String fileDest = config.getProperty(key);
        if (fileDest == null) {
            fileDest = "";
        }

        fileDest = fileDest.trim();
        File toDir = new File(options.getDest(), fileDest);
        if (!options.isDry_run()) {
            toDir.mkdirs();
            if (!toDir.exists()) {
                throw new BuildException(Util.formatMsg("error.invalid-files-dest", toDir));
            }
        }

        return toDir;
    }

    private void copyProfileFiles() throws BuildException {
        // The list in profile.<profile>.files is copied from <ejdk_home>/<target> into the
        // directory named by that profile's .files.dest property.
        String incl = config.getProperty("profile." + options.getProfile() + ".files");
        File toDir = getFilesToDir("profile." + options.getProfile() + ".files.dest");
        // This header goes into the static, shared bomData even on a dry run; saveBOM writes the
        // collected lines only on a real build.
        bomData.add("#List of files copied from ejdk to this directory");

        verbose("files.copy", incl, new File(options.getEjdk_home(), options.getTarget()), toDir);

        if (!options.isDry_run()) {
            FileUtils.jrecreateCopy(options.getEjdk_home(), options.getTarget(), incl, toDir);
        }
    }

    /**
     * Processes the debug files depending on the debug-info switch. If
     * debug-info is ON, then the debug files will be added, otherwise they
     * will be removed.
     * @throws BuildException
     */
    private void processDebugFiles() throws BuildException {
        String incl = config.getProperty("debug.files");
        File toDir = getFilesToDir("debug.files.dest");

        if (options.isDebug()) {
            verbose("files.copy", incl, new File(options.getEjdk_home(), options.getTarget()), toDir);
            if (!options.isDry_run()) {
                FileUtils.jrecreateCopy(options.getEjdk_home(), options.getTarget(), incl, toDir);
            }
        } else {
            verbose("debug.cleanup");
            // Nothing is deleted when no debug list is configured. A failed delete prints a stack
            // trace and a warning but lets the build continue.
            if (!options.isDry_run() && incl != null) {
                try {
                    FileUtils.jrecreateDelete(options.getEjdk_home(), options.getTarget(), toDir, incl);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println(Util.formatMsg("warning.unable-to-cleanup-debug"));
                }
            }
        }
    }

    /**
     * Copies each requested extension that has an extension.<ext>.files list; a name without one
     * is skipped without a message. The source root here is <target>/<EXTENSIONS_DIR> under the
     * ejdk home, not <target> itself as in the profile copy.
     */
    private void copyExtensionFiles() throws BuildException {
        for (String ext : options.getExtensions()) {
            String incl = config.getProperty("extension." + ext + ".files");
            if (incl != null) {
                File toDir = getFilesToDir("extension." + ext + ".files.dest");

                verbose("files.copy", incl, new File(options.getEjdk_home(), options.getTarget()), toDir);

                if (!options.isDry_run()) {
                    String srcFilesRoot = options.getTarget().concat(File.separator).concat(Config.EXTENSIONS_DIR);
                    FileUtils.jrecreateCopy(options.getEjdk_home(), srcFilesRoot, incl, toDir);
                }
            }
        }
    }

    /**
     * Works from every valid extension name found under the source root, not just the requested
     * ones. On a real build it first deletes each extension's config file and message bundle from
     * that extension's dest directory. It then deletes the files of each extension that was not
     * requested from the profile's dest directory. Delete failures only warn, so leftovers never
     * stop the build.
     */
    private void cleanupExtensionFiles() throws BuildException {
        File srcRoot = new File(options.getEjdk_home(), options.getTarget());
        String[] allExt = config.getValidExtensionNames(srcRoot);

        String excl = "";
        Set<String> extensionExclusions = new HashSet<>();

        // Both names begin with a separator so they can be appended to a dest value. For example,
        // dest lib/ext gives lib/ext/<config file>, and an empty dest gives a path directly under
        // the destination.
        String jcfgName = File.separator.concat(Config.CONFIG_FILE_NAME);
        String jmsgName = File.separator.concat(Config.MESSAGES_BUNDLE + ".properties");

        //loop thru all the extensions.
        //delete the jcfg and jmsg from all the extension files dests.
        //create the ext exclusion file globbing.
        for (String ext : allExt) {
            //add it to exclusions
            extensionExclusions.add(ext);
            // A dry run deletes nothing.
            if (options.isDry_run()) {
                continue;
            }

            String fileDest = config.getProperty("extension." + ext + ".files.dest");
            if (fileDest == null) {
                fileDest = "";
            }
            File jcfgFile = new File(options.getDest(), fileDest.concat(jcfgName));
            try {
                // Failures are ignored, so an extension whose dest holds no such file is not an
                // error.
                FileUtils.rm(jcfgFile);
            } catch (Exception e) {
                /* IGNORE */
            }

            File jmsgFile = new File(options.getDest(), fileDest.concat(jmsgName));
            try {
                FileUtils.rm(jmsgFile);
            } catch (Exception e) {
                /* IGNORE */
            }
        }

        //remove the ones that user wants to keep
        for (String ext : options.getExtensions()) {
            // What remains is every valid extension the user did not ask for; a requested name
            // that is not valid simply removes nothing.
            extensionExclusions.remove(ext);
        }

        // Unrequested extension files are deleted from the profile's dest directory, not from each
        // extension's own dest.
        File toDir = getFilesToDir("profile." + options.getProfile() + ".files.dest");

        verbose("extension.cleanup");

        if (!options.isDry_run()) {

            String srcFilesRoot = options.getTarget().concat(File.separator).concat(Config.EXTENSIONS_DIR);

            for (String ext : extensionExclusions) {
                // Each unrequested extension's list is matched against the extensions source root
                // and removed from toDir; an exception only prints a warning naming the extension
                // and the destination.
                String exclInall = config.getProperty("extension." + ext + ".files");
                try {
                    FileUtils.jrecreateDelete(options.getEjdk_home(), srcFilesRoot, toDir, exclInall);
                } catch (Exception e) {
                    System.err.println(Util.formatMsg("warning.unable-to-cleanup-data", ext, options.getDest()));
                }
            }

            try {
                FileUtils.jrecreateDelete(options.getEjdk_home(), srcFilesRoot, toDir, excl);
            } catch (Exception e) {
                System.err.println(Util.formatMsg("warning.unable-to-cleanup-data", options.getTarget(), options.getDest()));
            }
        }
    }

    private void processExtensionFiles() throws BuildException {
        // The copy must come first: cleanup then removes the config and message files from the
        // dest of every valid extension, including the ones just copied.
        copyExtensionFiles();
        cleanupExtensionFiles();
    }

    /*
     * Removes the VM directories under lib/<arch> that do not belong to the
     * selected VM.
     */
    private void cleanupVm_Hack() throws IOException {
        verbose("organizing-vm");
        // VM directories sit at lib/<arch>/<vm name> inside the destination, for example
        // lib/<arch>/client.
        File archDir = new File(lib, options.getArchName());
        switch (options.getVm()) {
            case minimal:
                verbose("vm.hack", Vm.minimal, Vm.client + " & " + Vm.server);
                if (!options.isDry_run()) {
                    File minimalVm = new File(archDir, "minimal");
                    // The minimal VM must already be in the destination. Then client, server and
                    // lib/classlist are each removed in their own try, so one failure does not
                    // stop the other removals.
                    if (minimalVm.exists()) {
                        for (File file : new File[]{new File(archDir, "client"), new File(archDir, "server"), new File(lib, "classlist")}) {
                            try {
                                FileUtils.rm(file);
                                /*  eat up any exception */
                            } catch (Throwable t) {
                            }
                        }
                    } else {
                        // A missing selected VM ends the build with IOException, which Main
                        // reports as a failed build.
                        throw new IOException(Util.formatMsg("error.vm.minimal-vm-does-not-exist", minimalVm));
                    }
                }
                break;

            case client:
                // The client and server cases mirror the minimal one but remove the other two VM
                // directories and keep lib/classlist.
                verbose("vm.hack", Vm.client, Vm.minimal + " & " + Vm.server);
                if (!options.isDry_run()) {
                    File clientVm = new File(archDir, "client");
                    if (clientVm.exists()) {
                        try {
                            FileUtils.rm(new File(archDir, "minimal"));
                            FileUtils.rm(new File(archDir, "server"));
                        } catch (Throwable t) {
                        }
                    } else {
                        throw new IOException(Util.formatMsg("error.vm.client-vm-does-not-exist", clientVm));
                    }
                }
                break;

            case server:
                verbose("vm.hack", Vm.server, Vm.minimal + " & " + Vm.client);
                if (!options.isDry_run()) {
                    File serverVm = new File(archDir, "server");
                    if (serverVm.exists()) {
                        try {
                            FileUtils.rm(new File(archDir, "minimal"));
                            FileUtils.rm(new File(archDir, "client"));
                        } catch (Throwable t) {
                        }
                    } else {
                        throw new IOException(Util.formatMsg("error.vm.server-vm-does-not-exist", serverVm));
                    }
                }
                break;

            case all:
                /**
                 * Nothing to do here except delete the minimal VM if we're creating
                 * a profile3 or a full JRE
                 */
                JavaRuntime prof = options.getProfile();
                if (prof == JavaRuntime.profile3 || prof == JavaRuntime.jre) {
                    try {
                        verbose("vm.hack-all", Vm.minimal, options.getProfileName());
                        if (!options.isDry_run()) {
                            // The directory name comes from the Vm constant, as in the minimal
                            // case, and jvm.cfg later marks the same entry as an error.
                            FileUtils.rm(new File(archDir, Vm.minimal.toString()));
                        }
                    } catch (Throwable t) {
                    }
                }
                break;
            // Any Vm value not handled above is treated as an invalid configuration.
            default:
                throw new IOException(Util.formatMsg("exp.invcfg"));
        }
        
    }

    /**
     * Writes lib/<arch>/jvm.cfg in the destination. With Vm.all the existing file is read and
     * kept, except that the minimal entry may be disabled. For a single VM the file is replaced
     * with fresh content that names only that VM.
     */
    private void createVmConfig() throws IOException {
        verbose("setup-vmcfg");

        File archDir = new File(lib, options.getArchName());
        final File vmCfg = new File(archDir, "jvm.cfg");
        verbose("vmcfg.update", vmCfg);
        if (!options.isDry_run()) {

            String content;
            if (options.getVm() == Vm.all) {
                content = getMultipleVmJvmCfgContent(vmCfg);
            } else {
                content = getSingleVmJvmCfgContent();
            }

            FileUtils.createFile(vmCfg, content);
        }
    }

    /**
     * Builds a jvm.cfg whose first line is a comment with the current time. The chosen VM is KNOWN
     * and the other flags listed are ALIASED_TO it, so for Vm.client both -client and -server
     * start the client VM. createVmConfig never calls this with Vm.all.
     */
    private String getSingleVmJvmCfgContent() throws IOException {
        StringBuilder strb = new StringBuilder("# @(#)jvm.cfg        1.8 ");
        strb.append(new Date()).append("\n");
        switch (options.getVm()) {
            case minimal:
                strb.append("-minimal KNOWN\n");
                strb.append("-client ALIASED_TO -minimal\n");
                strb.append("-server ALIASED_TO -minimal\n");
                break;
            case client:
                strb.append("-client KNOWN\n");
                strb.append("-server ALIASED_TO -client\n");
                break;
            case server:
                strb.append("-server KNOWN\n");
                strb.append("-client ALIASED_TO -server\n");
                break;
            default:
                throw new IOException(Util.formatMsg("exp.invcfg"));
        }
        return strb.toString();
    }

    /**
     * Keeps the jvm.cfg text already in the destination. For profile3 or a full JRE, whose minimal
     * directory the VM cleanup deletes, it turns the first "-minimal KNOWN" entry into "-minimal
     * ERROR". The replaced range is the last five characters of the match, its KNOWN suffix: a
     * 14-character match at offset 20 gives 20 + 14 - 5 = 29, and characters 29 to 33 are
     * replaced. Text without the entry is returned unchanged.
     */
    private String getMultipleVmJvmCfgContent(final File vmCfg) throws IOException {
        StringBuilder strb = new StringBuilder(FileUtils.read(vmCfg));

        JavaRuntime prof = options.getProfile();
        if (prof == JavaRuntime.profile3 || prof == JavaRuntime.jre) {
            String data = "-" + Vm.minimal + " KNOWN";
            int index = strb.indexOf(data);
            if (index >= 0) {
                int len = data.length();
                index = index + len - 5;
                strb.replace(index, index + 5, "ERROR");
            }
        }
        return strb.toString();
    }

    /**
     * Builds the pack200 driver arguments with the jar path always last. With keep_debug_info off
     * and no_compression on, /x/a.jar gives --repack --strip-debug --deflate-hint=false /x/a.jar.
     */
    private String[] getPack200Args(String jarPath) {
        ArrayList<String> args = new ArrayList<>();
        args.add("--repack");
        if (!options.isKeep_debug_info()) {
            args.add("--strip-debug");
        }
        if (options.isNo_compression()) {
            args.add("--deflate-hint=false");
        }
        args.add(jarPath);

        return args.toArray(new String[]{});
    }

    /**
     * Repacks each unsigned jar that FilesFinder finds for *.jar under the destination lib
     * directory. It does this by calling the pack200 driver's main method through reflection,
     * which strips debug attributes, turns off deflate hints, or both. It returns before any work
     * when neither change is asked for, and a dry run stops after printing. Jars that signed()
     * reports are skipped. Any failure of the reflective call is rethrown as InternalError with
     * the original cause, which ends the build.
     */
    private void repackJarFiles() throws Exception {
        //nothing to repack if debug info is kept and compression is left on.
        if (options.isKeep_debug_info() && !options.isNo_compression()) {
            return;
        }
        verbose("repack-jar-files", Option.keep_debug_info.longName(), options.isKeep_debug_info(),
                Option.no_compression.longName(), options.isNo_compression());

        if (options.isDry_run()) {
            return;
        }

        FilesFinder jarfiles = new FilesFinder(this.lib);
        // Jars are handled one at a time, so the first failure stops the loop and leaves the jars
        // already done repacked.
        List<File> jars = jarfiles.find("*.jar");
        for (File file : jars) {
            try {
                if (!signed(file)) {
                    verbose("repack-jar-files-file", file);

                    // reflection based code that only works when the JRECreate
                    // module is on the boot class path
                    
                    if(this.getClass().getClassLoader() != null) {
                        throw new Error("JRECreate.jar does not appear to be on the bootclasspath");
                    }
                    
                    try {
                        Class<?> pack200DriverCls = Class.forName("com.sun.java.util.jar.pack.Driver");
                        Method main = pack200DriverCls.getDeclaredMethod("main", String[].class);
                        main.setAccessible(true);
                        
                        // Set before each call so the driver takes its pure Java path instead of a
                        // native library.
                        System.setProperty("com.sun.java.util.jar.pack.disable.native", "true");
                        
                        String[] args = getPack200Args(file.getAbsolutePath());
                        // The argument array is wrapped in an Object[] so invoke passes it as the
                        // single String[] parameter instead of spreading it as varargs.
                        main.invoke(null, new Object[]{args});
                    } catch(Throwable t) {
                        Error e = new InternalError();
                        e.initCause(t);
                        throw e;
                    }
                    // end reflection-based code
                } else {
                    verbose("repack-jar-files-skip", file);
                }
            } catch (Exception ex) {
                throw ex;
            }
        }
    }

    /**
     * Deletes files that match the comma-separated patterns in target.cleanup.files. Each pattern
     * is trimmed and searched for from the destination root, so " *.diz, *.map" gives *.diz and
     * *.map. Files.delete throws on any failed delete, and that exception ends the build instead
     * of being turned into a warning.
     */
    private void cleanupDest() throws IOException {
        verbose("cleanup-dest");
        if (options.isDry_run()) {
            return;
        }

        String list = config.getProperty("target.cleanup.files");
        if (list == null) {//no files in the list
            return;
        }

        String[] patterns = list.split(",");
        for (String pattern : patterns) {
            verbose("cleanup-dest-pattern", pattern);
            FilesFinder finder = new FilesFinder(options.getDest());
            List<File> files = finder.find(pattern.trim());
            for (File file : files) {
                Files.delete(file.toPath());
            }
        }
    }

    /**
     * Prints either the dry-run notice or the final size of the destination in KB.
     */
    private void printStatistics() {
        if (options.isDry_run()) {
            info("dry-run");
        } else {
            info("jre-size", FileUtils.getDirSizeInKB(options.getDest()));
        }

    }

    /**
     * Message keys get the verbose. prefix. Printing is forced on in a dry run so that the steps
     * it would take are still listed.
     */
    private void verbose(String msgKey, Object... args) {
        if (options.isVerbose() || options.isDry_run()) {
            System.out.println(Util.formatMsg("verbose." + msgKey, args));
        }
    }

    /**
     * Always prints, using keys with the info. prefix.
     */
    private void info(String msgKey, Object... args) {
        System.out.println(Util.formatMsg("info." + msgKey, args));
    }

    /**
     * A jar counts as signed only when both the .SF and .RSA entries with these fixed names exist.
     * A jar that cannot be opened is logged at SEVERE and reported as unsigned, so repackJarFiles
     * goes on to repack it.
     */
    private boolean signed(File jarFile) {
        try {
            try (JarFile jf = new JarFile(jarFile)) {
                JarEntry sfEnt = jf.getJarEntry("META-INF/ORACLE_J.SF");
                JarEntry rsaEnt = jf.getJarEntry("META-INF/ORACLE_J.RSA");
                return sfEnt != null && rsaEnt != null;
            }
        } catch (Exception ex) {
            Logger.getLogger(JREBuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Turns a comma-separated list into Files under home. A plain element names a directory; an
     * element containing ~ splits at the first ~ into a directory and a file name inside it. With
     * home /e, "bin,lib~rt.jar" gives Files for the bin directory and for rt.jar inside lib. A
     * null list gives an empty result, and elements are not trimmed.
     */
    private ArrayList<File> filesString2Files(String list, File home) {
        ArrayList<File> files = new ArrayList<>();
        if (list == null) {
            return files;
        }

        String elements[] = list.split(",");
        for (String element : elements) {
            int ndx = element.indexOf("~");
            if (ndx == -1) {
                File prof = new File(home, element + "/");
                files.add(new File(prof, "/"));
            } else {
                File prof = new File(home, element.substring(0, ndx) + "/");
                String fName = element.substring(ndx + 1);
                files.add(new File(prof, fName));
            }
        }

        return files;
    }

    /**
     * Checks in the ejdk source tree that everything named by the profile list, the debug list and
     * each requested extension's list exists, stopping at the first one missing. The debug list is
     * checked even when debug info is off. Profile and debug misses throw a plain Exception, while
     * extension misses throw BuildException, which Main reports without a stack trace.
     */
    private void verifyFilesExist() throws Exception {
        verbose("verify-files-exist");

        File fhome = new File(options.getEjdk_home(), options.getTarget());

        /* check the profile files */
        ArrayList<File> profFiles = filesString2Files(config.getProperty("profile." + options.getProfile() + ".files"), fhome);
        for (File f : profFiles) {
            if (!f.exists()) {
                JavaRuntime javaRuntime = options.getProfile();
                // The message shows jre as it is and any other runtime as "<name> profile", for
                // example "profile2 profile".
                throw new Exception(Util.formatMsg("error.missing-file-profile", f, javaRuntime == JavaRuntime.jre ? javaRuntime : javaRuntime.toString() + " profile"));
            }
        }

        /* check the debug files */
        ArrayList<File> debugFiles = filesString2Files(config.getProperty("debug.files"), fhome);
        for (File f : debugFiles) {
            if (!f.exists()) {
                throw new Exception(Util.formatMsg("error.missing-file-debug", f));
            }
        }

        /* check the extension files */
        for (String ext : options.getExtensions()) {
            File extensionsDir = new File(fhome, Config.EXTENSIONS_DIR);
            ArrayList<File> files = filesString2Files(config.getProperty("extension." + ext + ".files"), extensionsDir);
            for (File f : files) {
                if (!f.exists()) {
                    throw new BuildException(Util.formatMsg("error.missing-file-extension", f, ext));
                }
            }
        }
    }

    /**
     * Writes <dest>/bom. It holds a comment line with the current time, a do-not-edit line, the
     * options as properties, the raw command and then every line collected in bomData. A UTF-8
     * write is tried first; on IOException it warns and retries with FileUtils.createFile, and
     * only a second failure becomes a BuildException.
     */
    private void saveBOM() throws BuildException {
        File bomFile = new File(root, "bom");
        StringBuilder strb = new StringBuilder();
        strb.append("#").append(new Date()).append("\n");
        strb.append("#Please DO NOT Modify this file").append("\n");
        strb.append(options.toPropertiesString());
        strb.append("# Some other info").append("\n");
        strb.append("command").append(" = ").append(options.getRawCommand()).append("\n");
        for (String str : bomData) {
            strb.append(str).append("\n");
        }

        /* write the bom-data to the bom-file */
        boolean savedSuccessfully = false;
        try {
            bomFile.getParentFile().mkdirs();
            FileUtils.createUtf8File(bomFile, strb.toString());
            savedSuccessfully = true;
        } catch (IOException ioEx) {
            System.err.println(Util.formatMsg("warning.bom-creation-fallback", ioEx.getMessage()));
        }
        
        if(!savedSuccessfully) { //fall back to the plain file creation
            try {
                FileUtils.createFile(bomFile, strb.toString());
            } catch(IOException ex) {
                //if still fails then thats a failure.
                throw new BuildException(Util.formatMsg("error.bom-creation-failed", ex.getMessage()));
            }
        }
    }

    /**
     * Appends each property as its own line, opening the file in append mode so existing content
     * stays; a null or empty list leaves the file untouched. On failure the exception names the
     * file and the last line attempted, which is none if opening failed. The writer is closed in
     * finally whether or not writing succeeded.
     */
    private void addReleaseFileProperties(File releaseFile, List<String> properties) throws Exception {
        if (properties == null || properties.isEmpty()) {
            return;
        }

        FileWriter relFileHandle = null;
        String txtToAppend = null;
        try {
            relFileHandle = new FileWriter(releaseFile, true);
            for (int i = 0; i < properties.size(); i++) {
                txtToAppend = properties.get(i);
                relFileHandle.append(txtToAppend.concat("\n"));
            }
            relFileHandle.flush();
        } catch (Exception ex) {
            throw new Exception(Util.formatMsg("error.releasefile.updatefailed",
                    releaseFile.getAbsolutePath(), txtToAppend));
        } finally {
            if (relFileHandle != null) {
                relFileHandle.close();
            }
        }
    }

    /*
     * Replace dot,space,colon &equal sign with underscore and convert to uppper case.
     */
    private String formatExtensionTitle(String title) {
        // For example, "My Ext:v1.0" becomes "MY_EXT_V1_0"; other characters such as "-" are kept.
        return title.toUpperCase().replaceAll("[. :=]", "_");
    }

    /**
     * Returns null unless title, specification version and implementation version are all present
     * and non-empty. Each missing one is warned about; a null manifest has none of them.
     */
    private String formatManifestAttributes(Manifest manifest) throws Exception {
        Attributes attributes = manifest == null ? new Attributes() : manifest.getMainAttributes();
        String title = attributes.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
        if (title == null || title.isEmpty()) {
            System.err.println(Util.formatMsg("warning.releasefile.manifestattributenotfound",
                    Attributes.Name.IMPLEMENTATION_TITLE));
            return null; //don't consider the attribute if any one key is not found.
        }

        // Only the title is normalized; both versions go into the line exactly as read.
        title = formatExtensionTitle(title);

        String specificationVersion = attributes.getValue(Attributes.Name.SPECIFICATION_VERSION);
        if (specificationVersion == null || specificationVersion.isEmpty()) {
            System.err.println(Util.formatMsg("warning.releasefile.manifestattributenotfound",
                    Attributes.Name.SPECIFICATION_VERSION));
            return null; //dont consider the attribute if any one key is not found.
        }

        String implementationVersion = attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
        if (implementationVersion == null || implementationVersion.isEmpty()) {
            System.err.println(Util.formatMsg("warning.releasefile.manifestattributenotfound",
                    Attributes.Name.IMPLEMENTATION_VERSION));
            return null; //dont consider the attribute if any one key is not found.
        }

        // For example, title "Foo Bar" with versions 2.1 and 2.1.3 gives
        // FOO_BAR_VERSION="2.1_2.1.3".
        return MessageFormat.format(RELEASEFILE_PROPERTY_FORMAT, title, specificationVersion, implementationVersion);
    }

    /**
     * Builds release-file lines for each requested extension that Util.isJreExtension does not
     * report as a JRE extension. When config gives a title, version and build version, one line is
     * made from them directly. Otherwise the extension's jars are found on disk and the other
     * overload reads their manifests. Config-made lines come first, and manifest-made lines follow
     * in HashSet order, which is not fixed.
     */
    private void updateReleaseFile() throws Exception {
        //get a unique list of all extension jar files. (duplicates are possible if packageVersion.files are repeated among different extensions.)
        Set<File> extensionFiles = new HashSet<>();
        
        /* This array keeps the extension attributes to be populated into the release files.*/
        List<String> releaseFileProperties = new ArrayList<>();

        for (String ext : options.getExtensions()) {
            /* skip JRE extensions, since their files have been copied into the JRE directly.
             */

            if (Util.isJreExtension(config, ext)) {
                continue;
            }

            //check from the extension.<ext>.title & version fields in config, if available uplift the ext properties.
            String title = config.getProperty("extension." + ext + ".title");
            if (title != null && !title.isEmpty()) {
                String version = config.getProperty("extension." + ext + ".version");
                if (version != null && !version.isEmpty()) {
                    String buildVersion = config.getProperty("extension." + ext + ".buildversion");
                    if (buildVersion != null && !buildVersion.isEmpty()) {
                        title = formatExtensionTitle(title); //title
                        String property = MessageFormat.format(RELEASEFILE_PROPERTY_FORMAT, title, version, buildVersion);
                        releaseFileProperties.add(property);
                        continue;
                    }
                } 
            }
            
            // The files list is reused as the directories to scan. Without one, the extension name
            // itself is taken as a directory under the extensions dir, so extension foo scans
            // <extensions dir>/foo.
            String fileDest = config.getProperty("extension." + ext + ".files");
            if (fileDest == null || fileDest.isEmpty()) {
                fileDest = ext;
            }
            /* This array keeps a reference to all the individual jar files from all the group.version.files 
              fields for all valid extensions in ext.conf.
             */

            File fhome = new File(options.getEjdk_home(), options.getTarget());
            File extensionsDir = new File(fhome, Config.EXTENSIONS_DIR);
            ArrayList<File> extLibFiles = filesString2Files(fileDest, extensionsDir);
            for (File extLibDir : extLibFiles) {
                File scanDir;
                //get all the jar files in lib or lib/ext dir
                //'package.version.files' may point to <packageName>/lib or <packageName>/lib/ext.

                if (extLibDir.getName().endsWith("lib")) {
                    scanDir = new File(extLibDir, Config.EXT_PATH);
                } else {
                    scanDir = new File(extLibDir, Config.LIBEXT_PATH);
                }
                // listFiles returns null when scanDir is missing or not a directory, so such
                // entries are skipped.
                File[] jars = scanDir.listFiles();
                if (jars == null || jars.length == 0) {
                    continue;
                }
                //collect every jar file found in the directory.
                for (File currentJar : jars) {
                    if (currentJar.getName().endsWith(".jar")) {
                        extensionFiles.add(currentJar);
                    }
                }
            }
        }//end of extensions.
        updateReleaseFile(options.getDest(), new ArrayList<> (extensionFiles), releaseFileProperties);
    }

    /*
     * Parse out some extension attributes from the Jar files to be populated into release file
     */
    private void updateReleaseFile(File javaLauncherDirectory, List<File> extensionFiles, List<String> releaseFileProperties) throws Exception {
        /* read the attributes from the manifest of each extension jar file and
         * add them to the releaseFileProperties list.
         */
        JarFile jarfile;
        Manifest manifest = null;
        String manifestAttributes;

        for (File extFile : extensionFiles) {
            jarfile = null;
            manifest = null;

            try {
                // A file that cannot be opened as a jar ends the build with an Exception naming
                // it.
                jarfile =new JarFile(extFile);
            } catch (Exception ex) {
                throw new Exception(Util.formatMsg("error.releasefile.badjarfile", extFile));
            }

            try {
                // A manifest read error only warns. manifest stays null, and
                // formatManifestAttributes then warns that the title is missing and returns null,
                // so the jar adds no line.
                manifest = jarfile.getManifest();
            } catch (Exception ex) {
                System.err.println(Util.formatMsg("warning.releasefile.nomanifest", extFile.getAbsolutePath()));
                /* ignore */
            }
            jarfile.close();

            manifestAttributes = formatManifestAttributes(manifest);
            if (manifestAttributes != null) {
                releaseFileProperties.add(manifestAttributes);
            }
        }
        //push the properties into the build jvm's release file.
        File launcherReleaseFile = new File(javaLauncherDirectory, RELEASEFILE);
        // The target is <dest>/release; when no property was collected, the file is left
        // untouched.
        addReleaseFileProperties(launcherReleaseFile, releaseFileProperties);
    }

}
