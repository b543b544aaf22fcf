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
	private File r;

	@Before
	public void makeTree() throws IOException {
		source = tmp.newFolder("source");
		r = tmp.newFolder("r");
		for (String path : new String[]{"ctx/dir/top.txt", "ctx/dir/sub/a.txt", "ctx/dir/sub/deep/b.txt"}) {
			File f = new File(source, path);
			f.getParentFile().mkdirs();
			FileUtils.createFile(f, path);
		}
	}

	@Test
	public void copiesWholeDirOrSubPath() throws Exception {
		FileUtils.jrecreateCopy(source, "ctx", "dir~sub", r);
		assertTrue(new File(r, "sub/a.txt").isFile() && new File(r, "sub/deep/b.txt").isFile());
		assertFalse(new File(r, "top.txt").exists());

		FileUtils.jrecreateCopy(source, "ctx", "dir", r);
		assertTrue(new File(r, "top.txt").isFile());
	}

	@Test
	public void deletesWhatTheSameFormCopies() throws Exception {
		FileUtils.jrecreateCopy(source, "ctx", "dir", r);
		FileUtils.createFile(new File(r, "sub/mine.txt"), "kept");

		FileUtils.jrecreateDelete(source, "ctx", r, "dir~sub/deep,dir~sub/a.txt");
		assertFalse(new File(r, "sub/a.txt").exists() || new File(r, "sub/deep/b.txt").exists());
		assertTrue(new File(r, "sub/deep").isDirectory());
		assertTrue(new File(r, "top.txt").exists() && new File(r, "sub/mine.txt").exists());

		FileUtils.jrecreateDelete(source, "ctx", r, "dir");
		assertFalse(new File(r, "top.txt").exists());
		assertTrue(new File(r, "sub/mine.txt").exists());
	}
}
