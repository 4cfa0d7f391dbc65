/*
 * Declares an empty final class that has no members at all.
 */
package app.openmatch.pc;

public final class WryActivityKt {}
