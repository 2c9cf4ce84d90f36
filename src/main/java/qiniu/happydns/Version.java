/*
 * Holds the library version as one compile-time string constant.
 */
package qiniu.happydns;

public final class Version {
    public static final String VERSION = "0.2.9";
}
