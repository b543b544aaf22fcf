package oracle.tools.jrecreate;

/**
 * Enum names are used verbatim as folder names under lib/<arch> and in jvm.cfg.
 */
public enum Vm {

	/**
	 * Names are lower case, and Enum.valueOf matches exactly, so "Server" fails.
	 */
	minimal,
	client,
	server,
	all,
	invalid;
}
