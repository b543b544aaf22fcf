/*
 * A Properties whose getProperty(key) expands ${name} references in a value with other properties,
 * resolving them recursively through the same method. A shared stack of names being resolved stops
 * cycles, and synchronization guards that stack.
 */
package oracle.tools.jrecreate;

import java.util.Properties;
import java.util.Stack;

public class MacroProperties extends Properties {

    public MacroProperties() {
        super();
    }

    public MacroProperties(Properties defaults) {
        super(defaults);
    }

    @Override
    public synchronized String getProperty(String key) {
        return getExpandedProperty(key);
    }

    private Stack<String> macroNamesInProcess = new Stack<>();

    /**
     * Scans the raw value from left to right for ${...} and replaces each reference with the
     * looked-up value. The scan resumes after the inserted text, so that text is not rescanned:
     * a=x and b=${a}/y give x/y for b. An unclosed ${ or a name already on the stack ends the scan
     * there. An undefined name returns the text expanded so far.
     */
    synchronized private String getExpandedProperty(String key) {
        String rawValue = super.getProperty(key);

        if (rawValue != null) {
            int ndx = 0;
            while (true) {
                int currIndx = rawValue.indexOf("${", ndx);
                if (currIndx >= 0) {
                    int endIndx = rawValue.indexOf("}", currIndx);
                    if (endIndx == -1) {
                        break;
                    } else {
                        String macroName = rawValue.substring(currIndx + 2, endIndx);
                        // For a=${a}, the inner lookup of a finds a on the stack and returns ${a}
                        // unexpanded.
                        if (macroNamesInProcess.contains(macroName)) {
                            //means cyclic reference
                            break;
                        }

                        macroNamesInProcess.push(macroName);
                        String macroValue = getProperty(macroName); //get recursively.
                        macroNamesInProcess.pop();

                        /*
                         * macro value could be null If the macro name does not
                         * exist (is not previously defined) then we don't expand at all
                         */
                        if (macroValue == null) {
                            return rawValue;
                        } else {
                            String str1 = rawValue.substring(0, currIndx);
                            str1 += macroValue;
                            ndx = str1.length();
                            rawValue = str1 + rawValue.substring(endIndx + 1);
                        }
                    }
                } else {
                    break;
                }
            }
        }
        return rawValue;
    }
}
