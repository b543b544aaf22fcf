/*
 * Command-line entry point: parses and validates options, runs JREBuilder and maps each outcome to
 * an exit code. No arguments print usage and exit 1, and invalid options print the error and usage
 * and exit 2. When the options say not to build, it returns normally. A BuildException or any
 * other Throwable prints an error, sets exit code 3 and deletes the destination; only the
 * non-BuildException cases also print a stack trace.
 */
package oracle.tools.jrecreate;

public class Main {

    public static void main(String[] args) {
        Options options = OptionsProvider.newOptions();

        // if no args were specified, just print usage and exit
        if (args.length == 0) {
            options.usage();
            System.exit(1);
        }

        try {
            options.parseAndValidate(args);
        } catch (InvalidOptionException ioex) {
            System.err.println(Util.formatMsg("error.build-failed", ioex.getMessage()));
            options.usage();
            System.exit(2);
        }

        boolean errorOccurred = false;
        int exitCode = 0;

        if (options.shouldProceedToBuild()) {

            JREBuilder builder = new JREBuilder(options);
            try {
                builder.build();
                if (!options.isDry_run()) {
                    System.out.println(Util.formatMsg("build.success"));
                }
            } catch (BuildException ex) {
                errorOccurred = true;
                System.err.println(Util.formatMsg("error.build-failed", ex.getMessage()));
                exitCode = 3;
            } catch (Throwable t) {
                // Catching VirtualMachineError as well
                errorOccurred = true;
                System.err.println(Util.formatMsg("error.build-failed", t.getMessage()));
                t.printStackTrace();
                exitCode = 3;
            }
        }

        if (errorOccurred) {
            try {
                // A failure to remove the destination is ignored; the exit code is already set.
                FileUtils.rm(options.getDest());
            } catch (Exception ignore) {
                /*
                 * why care anymore
                 */
            }
        }

        if (exitCode != 0) {
            System.exit(exitCode);
        }
    }
}
