package oracle.tools.jrecreate;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Config is the controller class for the configuration information
 * within JREBuilder.
 */
public class Config {

	public static final String EXTENSIONS_DIR = "extensions";

	public static final String EXT_PATH = File.separator + "ext";
	public static final String LIBEXT_PATH = "lib" + EXT_PATH;

	public static final String CONFIG_FILE_NAME = "jrecreate.config.properties";
	public static final String MESSAGES_BUNDLE = "jrecreate_messages";
	public static final String JRE_EXTENSIONS = "jre.extensions";
	public static final String IGNORE_EXTENSIONS = "extensions.ignore";
	private static final String EJDK_HOME_SYSTEM_PROPERTY = "ejdk.home";
	private static final String EJDK_HOME_ENV = "EJDK_HOME";
	private Properties configProperties;

	/**
	 * Initialize configuration information.
	 *
	 * @param ejdkHome The ejdk home directory.
	 * Existence of jrecreate.config.properties file is verified.
	 */
	public Config(File ejdkHome) {
		this(ejdkHome, null);
	}

	/**
	 * Initialize configuration information.
	 *
	 * @param ejdkHome The ejdk home directory.
	 * Existence of jrecreate.config.properties file is verified.
	 * @param architecture Value for the arch property, or null
	 */
	public Config(File ejdkHome, String architecture) {
		this(ejdkHome, architecture, null);
	}

	/**
	 * Initialize configuration information.
	 *
	 * @param ejdkHome The ejdk home directory.
	 * Existence of jrecreate.config.properties file is verified.
	 * @param architecture Value for the arch property, or null
	 * @param extensionSource Custom or external extension source directory
	 */
	public Config(File ejdkHome, String architecture, File extensionSource) {

		// Any failure here, including one while processing extensions, prints the same message and
		// exits with status 2.
		try {
			configProperties = new MacroProperties();
			File bin = new File(ejdkHome, "bin");
			File configPropertiesFile = new File(bin, CONFIG_FILE_NAME);
			try (FileInputStream in = new FileInputStream(configPropertiesFile)) {
				configProperties.load(in);
			}

			// Set after loading so the given value overrides any arch entry in the file.
			if (architecture != null) {
				configProperties.setProperty("arch", architecture);
			}

			/*
			 * Process external or custom extensions.
			 */
			if (extensionSource != null) {
				// Extension properties are merged into the already loaded configuration, so they
				// can override its entries.
				Util.getExtensionProperties(extensionSource, configProperties);
				Util.addExtensionResources(extensionSource);
			}
		} catch (Exception e) {
			System.err.println(
				"Unable to find configuration file jrecreate.config.properties");
			System.exit(2);
		}
	}

	public String getProperty(String key) {
		return configProperties.getProperty(key);
	}

	/**
	 * Names come from keys of the form "extension.<name>.files" or "extension.<name>.removefiles",
	 * e.g. "extension.foo.files" gives "foo". The name is cut at the first ".files" or
	 * ".removefiles". A name with both keys is listed twice. The order follows the property key
	 * set and is unspecified.
	 */
	public String[] getValidExtensionNames(File targetDir) {
		List<String> validExtensionsList = new ArrayList<>();
		String key;

		Set<Object> keys = configProperties.keySet();
		for (Object keyObject : keys) {
			key = keyObject.toString();

			if (key.startsWith("extension.") &&
				(key.endsWith(".files") || key.endsWith(".removefiles"))) {
				String extension = key.substring("extension.".length(),
					key.endsWith(".files") ? key.indexOf(".files") :
						key.indexOf(".removefiles"));

				if (Util.isValidExtension(targetDir, extension)) {
					validExtensionsList.add(extension);
				}
			}
		}

		return validExtensionsList.toArray(
			new String[validExtensionsList.size()]);
	}

	/**
	 * Joins profile1.name to profile4.name with ", ", skipping missing ones; e.g. only 1 and 3 set
	 * gives "A, C". If none is set, the fallback message is used.
	 */
	public String getValidProfileNamesString() {
		StringBuilder profile = new StringBuilder();
		String profileName = null;

		boolean hasProfileNames = false;
		// There can only be a maximum of four profiles
		for (int i = 1; i <= 4; i++) {
			profileName = configProperties.getProperty("profile" + i + ".name");

			if (profileName != null) {
				if (hasProfileNames) {
					profile.append(", ");
				}
				profile.append(profileName);
				hasProfileNames = true;
			}
		}

		if (profile.length() <= 0) {
			profile.append(Util.formatMsg("fallback.valid.profile.names"));
		}

		return profile.toString();
	}

	/**
	 * The index is not range checked; the fallback message key is built from the same index.
	 */
	public String getProfileNameString(int index) {
		String profileName = configProperties.getProperty(
			"profile" + index + ".name");
		if (profileName == null) {
			profileName = Util.formatMsg("fallback.profile" + index + ".name");
		}
		return profileName;
	}

	/**
	 * EJDK_HOME wins over the ejdk.home system property, and blank values count as unset. If the
	 * chosen path does not exist, the result is null and the property is not tried as a fallback.
	 */
	public static File getEjdkHome() {
		File ejdkHome = null;
		//check system env first
		String ejdkHomeString = System.getenv(EJDK_HOME_ENV);
		if (ejdkHomeString != null && !ejdkHomeString.trim().isEmpty()) {
			ejdkHome = new File(ejdkHomeString);
		}

		//check system properties
		if (ejdkHome == null) {
			ejdkHomeString = System.getProperty(EJDK_HOME_SYSTEM_PROPERTY);
			if (ejdkHomeString != null && !ejdkHomeString.trim().isEmpty()) {
				ejdkHome = new File(ejdkHomeString);
			}
		}

		if (ejdkHome != null) {
			if (ejdkHome.exists()) {
				ejdkHome = ejdkHome.getAbsoluteFile();
			} else {
				ejdkHome = null;
			}
		}
		return ejdkHome;
	}
}
