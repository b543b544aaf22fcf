/*
 * Checks how Config and Options accept extension names from a target's extensions folder and how
 * they resolve them. Each test starts from a fresh copy of stubs/ejdk. In that copy, extension a
 * ships a jrecreate.config.properties that also describes ghost and b, but only a and b get
 * folders. parse appends the ejdk home and a destination, so each test passes only its -p and -x
 * choices.
 */
package oracle.tools.jrecreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtensionsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;
	private File target;

	@Before
	public void addExtensions() throws IOException {
		home = StubHome.copy(new File(tmp.getRoot(), "ejdk"));
		target = new File(home, "linux_i586");
		new File(target, "extensions/a").mkdirs();
		// Here ghost has entries but no folder, a lists scripting (and itself) as dependencies,
		// and b names a profile that does not exist.
		FileUtils.createFile(new File(target, "extensions/a/jrecreate.config.properties"),
				"extension.a.files=a\nextension.a.depend=scripting,a\n"
				+ "extension.ghost.files=ghost\n"
				+ "extension.b.removefiles=b\nextension.b.profile=nonsense\n");
		new File(target, "extensions/b").mkdirs();
	}

	@Test
	public void validNamesNeedTheirFolder() {
		Config config = new Config(home, "i386", target);
		// The expected names are the stub home's extensions plus a and b; ghost is left out
		// because only a folder makes a name valid.
		assertEquals(new HashSet<>(Arrays.asList("locales", "scripting", "logging", "a", "b")),
				new HashSet<>(Arrays.asList(config.getValidExtensionNames(target))));
	}

	private Options parse(String... args) throws InvalidOptionException {
		List<String> all = new ArrayList<>(Arrays.asList(args));
		all.addAll(Arrays.asList("--ejdk-home", home.getPath(), "--dest", tmp.getRoot() + "/out"));
		Options options = new Options();
		options.parseAndValidate(all.toArray(new String[0]));
		return options;
	}

	@Test
	public void dependChainsAreFollowed() throws Exception {
		// compact2 allows scripting, so a pulls in scripting and, through scripting, logging.
		Options options = parse("-p", "compact2", "-x", "a");
		assertEquals(new HashSet<>(Arrays.asList("a", "scripting", "logging")),
				new HashSet<>(options.getExtensions()));
	}

	@Test
	public void profileLimitsHoldForDependencies() {
		try {
			// Under compact1 the indirect dependency scripting is refused with the same message as
			// when it is named directly.
			parse("-p", "compact1", "-x", "a");
			fail();
		} catch (InvalidOptionException e) {
			assertEquals("With compact1, extension scripting can not be added: it needs compact2.",
					e.getMessage());
		}
	}

	@Test
	public void unknownProfileIsRejected() {
		try {
			// b's profile entry is nonsense, so the options are rejected even though no -p is
			// given.
			parse("-x", "b");
			fail();
		} catch (InvalidOptionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Extension b names an unknown profile nonsense."));
		}
	}
}
