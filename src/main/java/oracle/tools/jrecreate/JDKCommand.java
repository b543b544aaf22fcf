/*
 * Starts a command whose program is the named tool under JAVA_HOME/bin, and fails with the
 * jdk.command.notfound message when no such file exists.
 */
package oracle.tools.jrecreate;

import java.io.File;

public class JDKCommand extends Command {

	public JDKCommand( final String cmd) throws Exception {
		File exe = null;
		try {
			exe = new File(System.getenv( "JAVA_HOME"), "bin/" + cmd);
		} catch (Exception e) {
		}
		if (exe == null || !exe.exists() || !exe.isFile()){
			throw new Exception( Util.formatMsg( "jdk.command.notfound", cmd));
		}
		super.addElement( exe.toString());
	}
}
