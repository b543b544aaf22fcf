package oracle.tools.jrecreate;

/**
 * InvalidOptionException provides more control over whether or not to
 * terminate the program.
 */
public class InvalidOptionException extends Exception {

	/**
	 * Only carries the caller's choice; this class never exits.
	 */
	private final boolean terminate;

	public InvalidOptionException(String msg, boolean terminate) {
		super(msg);
		this.terminate = terminate;
	}

	public boolean shouldTerminate() {
		return terminate;
	}
}
