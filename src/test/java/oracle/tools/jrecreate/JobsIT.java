/*
 * Runs the built jar in a child JVM for each command-line job and checks its exit code, its
 * combined output and the files it leaves in the destination. The stub home is copied afresh
 * before each test, so a test may delete or corrupt files in it. run passes that copy through
 * -Dejdk.home, while runWith lets a test pass another property or none. The exit codes checked are
 * 0 for a build or help, 1 for no arguments, 2 for rejected options and 3 for a failed build.
 */
package oracle.tools.jrecreate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test per job: runs target/jrecreate.jar as the README starts it, on a copy of stubs/ejdk.
 */
public class JobsIT {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;
	private File dest;
	private File runtime;
	private String out;

	@Before
	public void copyHome() throws IOException {
		home = StubHome.copy(new File(tmp.getRoot(), "ejdk"));
		dest = new File(tmp.getRoot(), "out");
		// runtime is the source jre of the one target, used to compare input jars with output
		// jars.
		runtime = new File(home, "linux_i586/jre");
	}

	/** Runs the tool with -Dejdk.home set to the copy and checks its exit code; output in out. */
	private void run(int exitCode, String... args) throws Exception {
		runWith("-Dejdk.home=" + home, exitCode, args);
	}

	private void runWith(String property, int exitCode, String... args) throws Exception {
		String jar = new File("target/jrecreate.jar").getAbsolutePath();
		// The jar is also appended to the boot class path, so the boot loader can load classes
		// from it.
		List<String> cmd = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-Xbootclasspath/a:" + jar));
		if (property != null) {
			cmd.add(property);
		}
		cmd.addAll(Arrays.asList("-jar", jar));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		// EJDK_HOME is removed so that the home comes only from the property or --ejdk-home;
		// targetAndHome relies on this to reach the No ejdk home error.
		pb.environment().remove("EJDK_HOME");
		Process p = pb.start();
		// Output is read to the end of the stream before waitFor, so a full pipe cannot stall the
		// child; error output is merged into it.
		out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
		// The output serves as the failure message, so a wrong exit code shows what the tool
		// printed.
		assertEquals(out, exitCode, p.waitFor());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// With a non-empty buffer, read returns at least one byte or -1 at end of stream, so the
		// loop ends only at end of stream.
		for (int n; (n = in.read(buf)) > 0; ) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(dest, path).toPath()), StandardCharsets.UTF_8);
	}

	private boolean built(String path) {
		return new File(dest, path).exists();
	}

	private static boolean hasLineNumbers(File jar) throws IOException {
		try (ZipFile zip = new ZipFile(jar)) {
			// LineNumberTable is the attribute name a class file stores when it keeps line
			// numbers; ISO_8859_1 maps each byte to one char, so any bytes can be searched.
			byte[] bytes = readAll(zip.getInputStream(zip.getEntry("stub/Hello.class")));
			return new String(bytes, StandardCharsets.ISO_8859_1).contains("LineNumberTable");
		}
	}

	private void assertFails(int code, String message, String... args) throws Exception {
		run(code, args);
		assertTrue(out, out.contains(message));
	}

	@Test
	public void usageAndHelp() throws Exception {
		// No arguments at all prints the usage and exits with 1.
		run(1);
		assertTrue(out, out.contains("Usage:") && out.contains("--dest"));

		for (String help : new String[]{"-h", "--help", "-?"}) {
			// A help option wins over building, so the destination must not be created.
			run(0, help, "--dest", dest.getPath());
			assertTrue(out, out.contains("Usage:") && out.contains("ejdk home: " + home));
			assertTrue(out, out.contains("targets: linux_i586")
					&& out.contains("profiles: compact1, compact2, compact3"));
			assertFalse(dest.exists());
		}
	}

	@Test
	public void fullRuntime() throws Exception {
		run(0, "--dest", dest.getPath());
		assertTrue(out, out.contains(" KB") && out.contains("The runtime was built successfully."));
		// Without -p or --vm, the full jre gets the client and server VMs but no minimal one, and
		// jvm.cfg marks minimal as an error.
		assertFalse(built("lib/i386/minimal"));
		assertTrue(built("lib/i386/client/libjvm.so") && built("lib/i386/server/libjvm.so"));
		assertTrue(read("lib/i386/jvm.cfg").contains("-minimal ERROR\n"));
		assertFalse(built("lib/i386/client/libjvm.debuginfo"));
		assertFalse(built("lib/ext/localedata.jar"));
		// The source rt.jar keeps line numbers and the output's does not, which shows that the
		// default repack strips debug info.
		assertTrue(hasLineNumbers(new File(runtime, "lib/rt.jar")));
		assertFalse(hasLineNumbers(new File(dest, "lib/rt.jar")));
		assertFalse(built("readme.txt") || built("lib/i386/jvm.cfg.bak"));
		String bom = read("bom");
		assertTrue(bom, bom.contains("profile = jre") && bom.contains("command = jrecreate --dest "));
		// The bom names each destination file with a double slash before lib.
		assertTrue(bom, bom.contains("=> " + dest + "//lib/rt.jar"));
	}

	@Test
	public void compactProfile() throws Exception {
		run(0, "--dest", dest.getPath(), "-p", "compact1");
		// compact1 takes only the minimal VM, and jvm.cfg aliases both other names to it.
		assertTrue(built("lib/i386/minimal/libjvm.so"));
		assertFalse(built("lib/i386/client") || built("lib/i386/server") || built("lib/classlist"));
		assertTrue(read("lib/i386/jvm.cfg").endsWith(
				"\n-minimal KNOWN\n-client ALIASED_TO -minimal\n-server ALIASED_TO -minimal\n"));

		// Each run needs a new destination, since an existing one is refused.
		dest = new File(tmp.getRoot(), "compact3");
		run(0, "--dest", dest.getPath(), "-p", "compact3");
		// compact3 takes client and aliases server to it.
		assertFalse(built("lib/i386/minimal") || built("lib/i386/server"));
		assertTrue(built("lib/classlist"));
		assertTrue(read("lib/i386/jvm.cfg").endsWith("\n-client KNOWN\n-server ALIASED_TO -client\n"));
	}

	@Test
	public void vmChoice() throws Exception {
		run(0, "--dest", dest.getPath(), "--vm", "server");
		assertFalse(built("lib/i386/client") || built("lib/i386/minimal"));
		assertTrue(read("lib/i386/jvm.cfg").endsWith("\n-server KNOWN\n-client ALIASED_TO -server\n"));

		File other = new File(tmp.getRoot(), "other");
		// Server with a capital is rejected; the names in Vm are all lower case.
		assertFails(2, "Unknown VM Server", "--dest", other.getPath(), "--vm", "Server");
		assertFails(2, "The minimal VM can not be used with compact3", "--dest", other.getPath(),
				"-p", "compact3", "--vm", "minimal");
		// Removing compact2's server VM makes the request an option error (exit 2, followed by
		// usage) rather than a build failure.
		Files.delete(new File(home, "linux_i586/compact2/lib/i386/server/libjvm.so").toPath());
		Files.delete(new File(home, "linux_i586/compact2/lib/i386/server").toPath());
		assertFails(2, "Target linux_i586 has no server VM", "--dest", other.getPath(),
				"-p", "compact2", "--vm", "server");
		assertTrue(out, out.contains("Usage:"));
		// None of the rejected runs created the destination.
		assertFalse(other.exists());
	}

	@Test
	public void extensions() throws Exception {
		File extDir = new File(home, "linux_i586/extensions/scripting/lib/ext");
		// plain.jar has no manifest and bad.jar has a manifest line without a colon; the build
		// below still succeeds with both present.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(extDir, "plain.jar")))) {
			zip.putNextEntry(new ZipEntry("stub/"));
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(extDir, "bad.jar")))) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write("Manifest-Version: 1.0\nno colon\n".getBytes(StandardCharsets.UTF_8));
		}
		run(0, "--dest", dest.getPath(), "-p", "compact2", "-x", "locales,scripting");
		assertTrue(built("lib/ext/localedata.jar") && built("lib/ext/scripting.jar"));
		// logging is copied though it was not named, because scripting depends on it.
		assertTrue("dependency copied", built("lib/logging.properties"));
		// The extension's config and messages files are not copied into the runtime.
		assertFalse(built("jrecreate.config.properties") || built("jrecreate_messages.properties"));
		String release = read("release");
		// release ends with the extension version lines, logging's first.
		assertTrue(release, release.endsWith("OS_ARCH=\"i586\"\n"
				+ "LOGGING_SUPPORT_VERSION=\"1.1_b07\"\nSCRIPTING_VERSION=\"1.0_b02\"\n"));

		File other = new File(tmp.getRoot(), "other");
		assertFails(2, "Unknown extension nothere", "--dest", other.getPath(),
				"-x", "locales", "-x", "nothere");
		assertFails(2, "With compact1, extension scripting can not be added: it needs compact2",
				"--dest", other.getPath(), "-p", "compact1", "-x", "scripting");
	}

	@Test
	public void debug() throws Exception {
		run(0, "--dest", dest.getPath(), "-p", "compact1", "-g");
		// -g with compact1 swaps minimal for client and only warns, so the exit code stays 0.
		assertTrue(out, out.contains("the minimal VM does not go with --debug; the client VM is used."));
		assertTrue(built("lib/i386/client/libjvm.debuginfo") && built("lib/i386/client/libjvm.so"));
		assertFalse(built("lib/i386/minimal"));
	}

	@Test
	public void repackOptions() throws Exception {
		run(0, "--dest", dest.getPath(), "-k");
		// -k alone leaves rt.jar byte for byte as in the source.
		assertArrayEquals(Files.readAllBytes(new File(runtime, "lib/rt.jar").toPath()),
				Files.readAllBytes(new File(dest, "lib/rt.jar").toPath()));

		dest = new File(tmp.getRoot(), "stored");
		// With --no-compression added, every entry is stored and the line numbers remain.
		run(0, "--dest", dest.getPath(), "-k", "--no-compression");
		try (ZipFile zip = new ZipFile(new File(dest, "lib/rt.jar"))) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				assertEquals(entry.getName(), ZipEntry.STORED, entry.getMethod());
			}
		}
		assertTrue(hasLineNumbers(new File(dest, "lib/rt.jar")));
	}

	@Test
	public void dryRun() throws Exception {
		// -n prints the steps but writes nothing, not even the destination, and leaves out the
		// success line.
		run(0, "--dest", dest.getPath(), "-n");
		assertTrue(out, out.contains("Copying jre from ") && out.contains("Repacking the jar files"));
		assertTrue(out, out.contains("Dry run: nothing was written."));
		assertFalse(out, out.contains("successfully"));
		assertFalse(dest.exists());
	}

	@Test
	public void verbose() throws Exception {
		run(0, "--dest", dest.getPath(), "-v");
		assertTrue(out, out.contains("Checking that the files to copy exist"));
		// -v names each jar as it is repacked.
		assertTrue(out, out.contains("Repacking " + dest + "/lib/rt.jar"));
		assertTrue(out, out.contains("The runtime was built successfully."));
	}

	@Test
	public void targetAndHome() throws Exception {
		// With no property and EJDK_HOME removed, there is no home at all.
		runWith(null, 2, "--dest", dest.getPath());
		assertTrue(out, out.contains("No ejdk home"));
		assertFails(2, "The ejdk home " + home + "/none does not exist.", "--dest", dest.getPath(),
				"--ejdk-home", home + "/none");

		// A second target makes the choice ambiguous until -t is given.
		StubHome.copyTree(new File(home, "linux_i586"), new File(home, "linux_x86"));
		assertFails(2, "choose one with --target", "--dest", dest.getPath());
		assertFails(2, "Unknown target linux_arm", "--dest", dest.getPath(), "-t", "linux_arm");
		// --ejdk-home alone is enough to find the home, and the bom then points at linux_x86's
		// jre.
		runWith(null, 0, "--ejdk-home", home.getPath(), "--dest", dest.getPath(), "-t", "linux_x86");
		assertTrue(read("bom").contains("linux_x86/jre//lib/rt.jar"));

		Files.delete(new File(runtime, "lib/rt.jar").toPath());
		Files.delete(new File(home, "linux_x86/compact1/lib/rt.jar").toPath());
		// After these deletions the home is reported as holding no complete target; dest already
		// exists from the linux_x86 run, hence the new path.
		assertFails(2, "holds no complete target", "--dest", dest.getPath() + "2");
	}

	@Test
	public void optionErrors() throws Exception {
		assertFails(2, "--dest is required.", "-p", "compact1");
		assertTrue(out, out.contains("Usage:"));
		// Creating dest first shows that an existing destination is refused.
		Files.createDirectory(dest.toPath());
		assertFails(2, "The destination " + dest + " already exists.", "--dest", dest.getPath());
		assertFails(2, "bogus is not a recognized option", "--dest", dest.getPath() + "2", "--bogus");
		assertFails(2, "Unexpected argument: extra", "--dest", dest.getPath() + "2", "extra");
		assertTrue(out, out.contains("Usage:"));
		// Even a dry run checks the destination.
		assertFails(2, "already exists", "--dest", "", "-n");
	}

	@Test
	public void failedBuild() throws Exception {
		File debugFile = new File(home, "linux_i586/extensions/debug/lib/i386/client/libjvm.debuginfo");
		Files.delete(debugFile.toPath());
		// A missing debug file fails the build with exit 3, and no destination is left behind.
		assertFails(3, "Debug file " + debugFile + " is missing", "--dest", dest.getPath());
		assertFalse(dest.exists());

		// The debug file is restored as empty, so only the broken rt.jar remains to fail the
		// build.
		Files.write(debugFile.toPath(), new byte[0]);
		Files.write(new File(runtime, "lib/rt.jar").toPath(), "not a jar".getBytes(StandardCharsets.UTF_8));
		assertFails(3, "jrecreate failed:", "--dest", dest.getPath());
		assertFalse(dest.exists());
	}
}
