/*
 * Collects arguments in order and runs them as one child process, returning its exit code; the
 * first element added is the program to run.
 */
package oracle.tools.jrecreate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs an external command built from a list of arguments.
 */
public class Command {

	protected static final Runtime rt = Runtime.getRuntime();
	protected ArrayList<String> commandStrings = new ArrayList<>();
	String modulesList;

	public void addElement( final String str)
	{
		this.commandStrings.add( str);
	}

	public String toString()
	{
		return this.commandStrings.toString();
	}

	public int execute( boolean printOutput){
		int res = -1;
		Process pr = null;
		try{
			ProcessBuilder pb = new ProcessBuilder( this.commandStrings);
			// Merging stderr into stdout lets the single reader below print both streams.
			pb.redirectErrorStream( true);
			pr = pb.start();
			try (InputStream is = pr.getInputStream();
				 InputStreamReader isr = new InputStreamReader( is);
				 BufferedReader r = new BufferedReader( isr);) {
				String line;

				if (printOutput) {
					while( (line=r.readLine()) != null) {
						System.out.println( line);
					}
				}
			}
			pr.waitFor();
			return pr.exitValue();
		} catch (InterruptedException | IOException e){
		} finally {
			if (pr != null) {
				pr.destroy();
			}
		}
		// Returned only when starting, reading or waiting throws; the exception itself is not
		// reported.
		return res;
	}
}
