/*
 * Stand-in for the pack200 driver of the Java runtime that jrecreate was written for; that class is
 * gone from Java 14 on. It keeps the one call JREBuilder.repackJarFiles makes and hands the work to
 * the Pack200 code of Apache Commons Compress.
 */
package com.sun.java.util.jar.pack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.apache.commons.compress.harmony.pack200.Archive;
import org.apache.commons.compress.harmony.pack200.Pack200Exception;
import org.apache.commons.compress.harmony.pack200.PackingOptions;

public class Driver {

	/**
	 * Takes --repack [--strip-debug] [--deflate-hint=true|false] <jar> and repacks the jar in
	 * place: packed to pack200 and unpacked again.
	 */
	public static void main(String[] args) throws IOException, Pack200Exception {
		PackingOptions options = new PackingOptions();
		String jarPath = null;
		for (String arg : args) {
			if (arg.equals("--strip-debug")) {
				options.setStripDebug(true);
			} else if (arg.startsWith("--deflate-hint=")) {
				options.setDeflateHint(arg.substring("--deflate-hint=".length()));
			} else if (!arg.equals("--repack")) {
				jarPath = arg;
			}
		}

		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (JarFile jar = new JarFile(jarPath)) {
			new Archive(jar, packed, options).pack();
		}
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jarPath))) {
			new org.apache.commons.compress.harmony.unpack200.Archive(
					new ByteArrayInputStream(packed.toByteArray()), out).unpack();
		}
	}
}
