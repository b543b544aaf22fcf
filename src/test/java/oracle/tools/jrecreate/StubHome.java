/*
 * Copies the stubs/ejdk folder, relative to the working directory, into a test's temporary folder,
 * so tests can change the copy without touching the stubs.
 */
package oracle.tools.jrecreate;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Copies of the stand-in ejdk home, for tests that change it.
 */
class StubHome {

	static File copy(File to) throws IOException {
		copyTree(new File("stubs/ejdk"), to);
		return to;
	}

	static void copyTree(File from, File to) throws IOException {
		Path source = from.toPath();
		try (Stream<Path> paths = Files.walk(source)) {
			// Files.walk lists each folder before its contents, so parent folders exist before
			// their files are copied; the target must not already exist.
			for (Path p : (Iterable<Path>) paths::iterator) {
				Files.copy(p, to.toPath().resolve(source.relativize(p).toString()));
			}
		}
	}
}
