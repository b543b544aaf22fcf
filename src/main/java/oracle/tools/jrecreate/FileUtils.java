package oracle.tools.jrecreate;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class FileUtils {

	/**
	 * A missing path is a no-op. Directories are deleted depth first, so files go before their
	 * directory. An error while listing a directory aborts the walk.
	 */
	public static void rm( File file) throws Exception{
		if (!file.exists()) {
			return;
		}

		try {
			if (file.isFile()) {
				Files.delete( file.toPath());
			} else {
				Files.walkFileTree( file.toPath(), new SimpleFileVisitor<Path>(){
					@Override
					public FileVisitResult visitFile( Path p, BasicFileAttributes a) throws IOException {
						Files.delete(p);
						return FileVisitResult.CONTINUE;
					}
					@Override
					public FileVisitResult visitFileFailed( Path p, IOException e) throws IOException {
						// An entry that could not be read is still deleted.
						Files.delete(p);
						return FileVisitResult.CONTINUE;
					}
					@Override
					public FileVisitResult postVisitDirectory( Path p, IOException e) throws IOException {
						if (e == null) {
							Files.delete(p);
							return FileVisitResult.CONTINUE;
						} else {
							throw e;
						}
					}
				});
			}
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * The fileList is a comma-separated list. "dir" copies source/context/dir into toDir, and
	 * "dir~sub" copies source/context/dir/sub to toDir/sub.
	 */
	public static void jrecreateCopy(File source, String context, String fileList, File toDir) throws BuildException {
		for (String item : fileList.split(",")) {
			int position = item.indexOf("~");

			if (position == -1) {
				File p = new File(new File(source, context), item);
				File o = new File(p, "/");
				File n = new File(toDir, "/");
				cp(o, n, true);
			} else {
				String first = item.substring(0, position);
				File p = new File(new File(source, context), first);

				String second = item.substring(position+1);
				File o = new File(p, second);
				File n = new File(toDir, second);

				cp(o, n, true);
			}
		}
	}

	public static List<String> enumerateFiles( File source, String context, String profile, String r) {
		return enumerateFiles(source, context, profile, r, "", new ArrayList<String>());
	}
	/**
	 * Collects the paths of regular files under source/context/profile/prefix/r, relative to the
	 * profile directory and joined with "/". For example, r "lib" holding a/b.jar gives
	 * "lib/a/b.jar". A non-empty name that is not a directory is added even if it does not exist.
	 * Results accumulate in relpaths, which is also returned.
	 */
	public static List<String> enumerateFiles( File source, String context, String profile, String r, String prefix, List<String> relpaths) {
		File f = new File(new File(source, context + "/" + profile + "/" + prefix), r);
		if (f.isDirectory()) {
			String next = "";
			if (!"".equals(prefix)) {
				next = prefix + "/" + r;
			} else {
				next = r;
			}
			File[] kids = f.listFiles();
			for(File kid: kids) {
				enumerateFiles(source, context, profile, kid.getName(), next, relpaths);
			}
		} else if (!"".equals(r)) {
			String rel;
			if (!"".equals(prefix)) {
				rel = prefix+"/"+r;
			} else {
				rel = r;
			}
			relpaths.add(rel);
		}
		return relpaths;
	}

	/**
	 * Items take the forms of jrecreateCopy: "dir~sub" names source/context/dir/sub. The files
	 * found there are removed from toDir at the same relative paths (sub/...), and directories are
	 * left in place.
	 */
	public static void jrecreateDelete(File source, String context, File toDir, String fileList) throws Exception {
		for (String item : fileList.split(",")) {
			String[] parts = item.split("~");
			if (parts.length > 0) {
				String prefix;
				String pattern = "";
				if (parts.length == 1) {
					prefix = parts[0];
				} else {
					prefix = parts[0];
					pattern = parts[1];
				}
				List<String> relpaths = enumerateFiles(source, context, prefix, pattern);
				for(String relpath: relpaths) {
					File target = new File(toDir, relpath);
					rm(target);
				}
			} else {
				File old = new File(toDir, item);
				rm(old);
			}
		}
	}

	public static void cp(File source, File target) throws BuildException {
		cp(source, target, false);
	}
	/**
	 * A missing source is a no-op. nonRedundant keeps an existing target file, but only for this
	 * call: files copied recursively always overwrite. Symbolic links are copied as links. Every
	 * copied file is recorded in JREBuilder.bomData.
	 */
	public static void cp(File source, File target, boolean nonRedundant) throws BuildException {
		if (!source.exists()) {
			return;
		}

		if (source.isDirectory()) {
			if (!target.exists()) {
				target.mkdirs();
			}
			String files[] = source.list();
			for (String file : files) {
				//construct the src and dest pathname strings
				//and call the recursive copy function
				cp(new File(source, file), new File(target, file));
			}
		} else {
			try {
				if (!target.exists() || !nonRedundant) {
					target.getParentFile().mkdirs();
					Files.copy(source.toPath(), target.toPath(),
							StandardCopyOption.REPLACE_EXISTING, LinkOption.NOFOLLOW_LINKS);
					JREBuilder.bomData.add(source + "\n        => "+target);
				}
			} catch (IOException e) {
				throw new BuildException(e);
			}
		}
	}
	/**
	 * Recursive sum of file lengths. A missing or unreadable directory counts as 0.
	 */
	public static long getDirSize( File d) {
		long res = 0;

		if (d.isFile()) {
			res = d.length();
		} else {
			File[] subs = d.listFiles();
			if (subs == null) {
				return 0;
			}
			for(File s: subs) {
				if (s.isFile()) {
					res += s.length();
				} else {
					res += getDirSize(s);
				}
			}
		}

		return res;
	}

	public static long getDirSizeInMB( File d) {
		// Integer division truncates; e.g. 1,572,864 bytes gives 1.
		return getDirSize(d)/1024/1024;
	}

	public static long getDirSizeInKB( File d) {
		return getDirSize(d)/1024;
	}
	/**
	 * Uses the platform default charset, unlike createUtf8File.
	 */
	public static void createFile(File name, String text) throws IOException{
		try (Writer writer = new FileWriter( name); BufferedWriter bw = new BufferedWriter( writer)){
			bw.write( text);
		}
	}

	public static void createUtf8File(File name, String text) throws IOException{
		try (FileOutputStream writer = new FileOutputStream( name);
			 OutputStreamWriter bw = new OutputStreamWriter( writer, "UTF-8")){
			bw.write( text);
		}
	}

	/** Append a given string to a file unless the file already contains it.
	 *
	 * @param name (file path)
	 */
	public static void appendFile(File name, String text) throws IOException{
		// Compared against read(), which rejoins lines with "\n" and ends every line with one.
		String cur = read(name);
		if (!cur.contains(text)) {
			try (Writer writer = new BufferedWriter(new FileWriter(name, true));) {
				writer.write(text);
			}
		}
	}

	/**
	 * Every line, including the last, gets a trailing "\n", whatever the file's original line
	 * endings. Bytes are decoded with the default charset.
	 */
	static String read(File f) throws IOException{
		final StringBuilder text = new StringBuilder();
		try (Scanner scanner = new Scanner( new FileInputStream( f));){
			while (scanner.hasNextLine()){
			  text.append(scanner.nextLine() + "\n");
			}
		}

		return text.toString();
	}

	public static void translateFileTree(File source, File target, Map<String, String> translations) {
		translateFileTree(source, target, translations, null);
	}

	/**
	 * Recursive function that dives into directories under the given source
	 * directory and creates target directories under the given target directory.
	 * Done to copy a tree of files from source to target.
	 *
	 * @param source - source file object.
	 * @param target - target file object.
	 * @param translations - regex replacements applied to names and text file contents
	 * @param transformer - optional extra transformation of text file contents
	 */
	public static void translateFileTree(File source, File target, Map<String, String> translations, FileTransformer transformer) {
		// Regex replacements apply to every path name and to the contents of text files only.
		// Other files are copied byte for byte.
		if (source.isDirectory()) {
			if (!target.exists()) {
				target.mkdirs();
			}
			String files[] = source.list();
			for (String file : files) {
				//construct the src and dest pathname strings
				String name = replaceAll(file, translations);
				//and call the recursive copy function
				translateFileTree(new File(source, file), new File(target, name), translations, transformer);
			}
		} else {
			try {
				File newFile = new File(target.getAbsolutePath());
				newFile.getParentFile().mkdirs();
				if (isTextFile(source)) {
					// Decoded and re-encoded with the platform default charset.
					String text = new String(java.nio.file.Files.readAllBytes(source.toPath()));
					text = replaceAll(text, translations);
					if (transformer != null) {
						text = transformer.transform(source, text);
					}
					// Overwrites any existing target.
					java.nio.file.Files.write(newFile.toPath(),
									 text.getBytes());
				} else {
					java.nio.file.Files.copy(source.toPath(),
							newFile.toPath(), StandardCopyOption.REPLACE_EXISTING, LinkOption.NOFOLLOW_LINKS);
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Keys are regexes and values are replacement strings, so '$' and '\' in values are special.
	 * Replacements run in map iteration order, and later ones see earlier results. A null map or
	 * value is skipped.
	 */
	private static String replaceAll(String input, Map<String, String> translations) {
		String out = input;
		if (translations != null) {
			for (String key : translations.keySet()) {
				String val = translations.get(key);
				if (val != null) {
					out = out.replaceAll(key, val);
				}
			}
		}
		return out;
	}

	/**
	 * Check whether a file is treated as text.
	 *
	 * @param f - File to be tested for Text/Binary
	 * @return true if File is text, false - binary
	 */
	private static boolean isTextFile(File f) {
		// Decided by extension only, case sensitive.
		String fileName = f.getName();
		//All files of known type are treated as text.
		if (fileName.endsWith(".h")
				|| fileName.endsWith(".m")
				|| fileName.endsWith(".java")
				|| fileName.endsWith(".xml")
				|| fileName.endsWith(".pch")
				|| fileName.endsWith(".plist")
				|| fileName.endsWith(".properties")
				|| fileName.endsWith(".xcworkspacedata")
				|| fileName.endsWith(".pbxproj")
				|| fileName.endsWith(".c")) {
			return true;
		}
		return false;
	}

	public interface FileTransformer {

		String transform(File source, String text);
	}

}
