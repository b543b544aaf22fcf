/*
 * Supplies message bundle base names; callers get a copy of the array.
 */
package oracle.tools.jrecreate;

public class MessageFiles {

    private static final String[] msgFiles = new String[]{
        "oracle/tools/jrecreate/Messages",};

    public static String[] getMessageFileNames() {
        return msgFiles.clone();
    }
}
