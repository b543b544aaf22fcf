/*
 * Runtime kinds a build can target: profile1 to profile3, a full jre, or invalid.
 */
package oracle.tools.jrecreate;

public enum JavaRuntime {

    profile1,
    profile2,
    profile3,
    jre,
    invalid;
}
