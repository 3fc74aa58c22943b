/*
 * Holds one major.minor version pair; both parts start at 0.
 */
package app.prerequisite.rule;

public final class OsVersion {
    int major = 0;
    int minor = 0;
}
