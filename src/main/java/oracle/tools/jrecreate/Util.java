package oracle.tools.jrecreate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Message formatting and the lookups of a target's extensions.
 */
public class Util {

	/**
	 * Messages of the extensions, searched after the bundles that MessageFiles names.
	 */
	private static final Properties extensionMessages = new Properties();

	/**
	 * Formats the text for key with MessageFormat. A key found nowhere comes back as the key
	 * itself.
	 */
	public static String formatMsg(String key, Object... args) {
		String text = null;
		// Bundles are tried in the order MessageFiles gives and the first that holds the key wins.
		// Extension messages are read only when no bundle has it, so an extension can't override a
		// built-in text.
		for (String name : MessageFiles.getMessageFileNames()) {
			// A name with no bundle behind it throws MissingResourceException instead of being
			// skipped.
			ResourceBundle bundle = ResourceBundle.getBundle(name);
			if (bundle.containsKey(key)) {
				text = bundle.getString(key);
				break;
			}
		}
		if (text == null) {
			text = extensionMessages.getProperty(key);
		}
		// A missing key is returned unformatted, with args dropped. In found texts MessageFormat
		// treats a single quote as an escape, so "can't" must be written "can''t".
		return text == null ? key : MessageFormat.format(text, args);
	}

	/**
	 * Formats the usage details: the ejdk home, the names of its targets and the profile names.
	 */
	public static String formatUsageMsg(String key, File ejdkHome, List targets) {
		List<String> targetNames = new ArrayList<>();
		if (targets != null) {
			for (Object target : targets) {
				// Every element must be a File, or this throws ClassCastException.
				targetNames.add(((File) target).getName());
			}
		}
		// Without an ejdk home no Config can be built, so the names come from a message.
		String profileNames = ejdkHome == null ? formatMsg("fallback.valid.profile.names")
				: new Config(ejdkHome).getValidProfileNamesString();
		return formatMsg(key, ejdkHome == null ? "(none)" : ejdkHome,
				String.join(", ", targetNames), profileNames);
	}

	/**
	 * Loads each extension's jrecreate.config.properties under targetDir/extensions into the
	 * given properties.
	 */
	public static void getExtensionProperties(File targetDir, Properties into) throws IOException {
		for (File file : getExtensionFiles(targetDir, Config.CONFIG_FILE_NAME)) {
			load(file, into);
		}
	}

	/**
	 * Adds each extension's jrecreate_messages.properties under targetDir/extensions to what
	 * formatMsg looks in.
	 */
	public static void addExtensionResources(File targetDir) throws IOException {
		for (File file : getExtensionFiles(targetDir, Config.MESSAGES_BUNDLE + ".properties")) {
			load(file, extensionMessages);
		}
	}

	public static boolean isValidExtension(File targetDir, String name) {
		return new File(new File(targetDir, Config.EXTENSIONS_DIR), name).isDirectory();
	}

	/**
	 * True when name is listed in the comma-separated jre.extensions value.
	 */
	public static boolean isJreExtension(Config config, String name) {
		String list = config.getProperty(Config.JRE_EXTENSIONS);
		if (list != null) {
			// Entries are trimmed, so "a, b" matches b. With the key unset the answer is false.
			for (String ext : list.split(",")) {
				if (ext.trim().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	private static List<File> getExtensionFiles(File targetDir, String fileName) {
		List<File> files = new ArrayList<>();
		// listFiles gives null when the extensions folder is missing, which counts as no
		// extensions. Its order is unspecified, so which extension wins a duplicate key is not
		// fixed.
		File[] extensions = new File(targetDir, Config.EXTENSIONS_DIR).listFiles();
		if (extensions != null) {
			for (File extension : extensions) {
				File file = new File(extension, fileName);
				if (file.isFile()) {
					files.add(file);
				}
			}
		}
		return files;
	}

	private static void load(File file, Properties into) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			into.load(in);
		}
	}
}
