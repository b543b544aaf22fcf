package oracle.tools.jrecreate;

/**
 * Signals a failed build; Main reports its message and exits with status 3.
 */
public class BuildException extends Exception {

	public BuildException(String msg) {
		super(msg);
	}

	/**
	 * The cause's toString becomes the message, which Main prints.
	 */
	public BuildException(Throwable cause) {
		super(cause);
	}
}
