/*
 * Walks a directory tree and gathers every file and directory, the root included, whose own name,
 * not its full path, matches a glob pattern. Each call to find builds a new matcher and clears
 * earlier results before the walk, so one instance can serve repeated searches. The visitor
 * callbacks all feed checkAndAdd, and entries that cannot be read are printed to stderr and
 * skipped.
 */
package oracle.tools.jrecreate;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/** Finds files and directories under a root directory whose names match a glob pattern.
 */
public class FilesFinder extends SimpleFileVisitor<Path> {

	private File dir;
	private PathMatcher matcher;
	private ArrayList<File> files = new ArrayList<>();

	public FilesFinder(File dir) {
		this.dir = dir;
	}

	public List<File> find( String globPattern) {
		files.clear();
		matcher = FileSystems.getDefault().getPathMatcher("glob:" + globPattern);
		try {
			Files.walkFileTree( dir.toPath(), this);
		} catch (IOException e) {
		}

		// The returned list is this instance's own field, so a later find call clears and refills
		// it.
		return files;
	}

	void checkAndAdd(Path pathname) {
		// getFileName is null for a filesystem root, which is therefore never added.
		Path filename = pathname.getFileName();
		if (filename != null && matcher.matches(filename)) {
			files.add(pathname.toFile());
		}
	}

	@Override
	public FileVisitResult visitFile( Path pathname, BasicFileAttributes attrs) {
		checkAndAdd(pathname);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult preVisitDirectory( Path pathname, BasicFileAttributes attrs){
		checkAndAdd(pathname);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFileFailed( Path file, IOException e) {
		System.err.println(e);
		return FileVisitResult.CONTINUE;
	}

	static void usage() {
		System.err.println("java Find <path>" +
				" -name \"<glob_pattern>\"");
		System.exit(-1);
	}

	public static void main(String[] args) throws Exception {
		File dir = new File( "/Volumes/Work/JDK8Tools/test-out9/lib");
		System.out.println( new FilesFinder( dir).find( "*.jar"));
	}
}
