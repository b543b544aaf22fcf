/*
 * Checks FileUtils.jrecreateCopy and jrecreateDelete on a small tree, source/ctx/dir, with one
 * file at each of three depths. A path such as dir~sub names the folder sub below ctx/dir and
 * places it as sub in the destination, while a plain dir copies the contents of dir itself.
 * Deletion takes the same forms, comma-separated.
 */
package oracle.tools.jrecreate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File source;
	private File toDir;

	@Before
	public void makeTree() throws IOException {
		source = tmp.newFolder("source");
		toDir = tmp.newFolder("toDir");
		for (String path : new String[]{"ctx/dir/top.txt", "ctx/dir/sub/a.txt", "ctx/dir/sub/deep/b.txt"}) {
			File f = new File(source, path);
			f.getParentFile().mkdirs();
			FileUtils.createFile(f, path);
		}
	}

	@Test
	public void copiesWholeDirOrSubPath() throws Exception {
		FileUtils.jrecreateCopy(source, "ctx", "dir~sub", toDir);
		assertTrue(new File(toDir, "sub/a.txt").isFile() && new File(toDir, "sub/deep/b.txt").isFile());
		assertFalse(new File(toDir, "top.txt").exists());

		FileUtils.jrecreateCopy(source, "ctx", "dir", toDir);
		assertTrue(new File(toDir, "top.txt").isFile());
	}

	@Test
	public void deletesWhatTheSameFormCopies() throws Exception {
		FileUtils.jrecreateCopy(source, "ctx", "dir", toDir);
		FileUtils.createFile(new File(toDir, "sub/mine.txt"), "kept");

		// Deleting dir~sub/deep removes the files in it but, as the next checks show, leaves the
		// folder itself in place.
		FileUtils.jrecreateDelete(source, "ctx", toDir, "dir~sub/deep,dir~sub/a.txt");
		assertFalse(new File(toDir, "sub/a.txt").exists() || new File(toDir, "sub/deep/b.txt").exists());
		assertTrue(new File(toDir, "sub/deep").isDirectory());
		assertTrue(new File(toDir, "top.txt").exists() && new File(toDir, "sub/mine.txt").exists());

		// Deleting the plain dir form removes only files the source has, so sub/mine.txt, which
		// the source lacks, survives.
		FileUtils.jrecreateDelete(source, "ctx", toDir, "dir");
		assertFalse(new File(toDir, "top.txt").exists());
		assertTrue(new File(toDir, "sub/mine.txt").exists());
	}
}
