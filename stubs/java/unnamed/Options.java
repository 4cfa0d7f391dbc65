/*
 * Stand-in for a library's options object under its decompiled name.
 */
package unnamed;

public final class Options {
}
