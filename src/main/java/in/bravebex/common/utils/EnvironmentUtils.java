/*
 * Declares an empty public utility class with no members.
 */
package in.bravebex.common.utils;

public class EnvironmentUtils {
}
