/*
 * Holder exposed as Ipc.Companion; it declares no members.
 */
package app.openmatch.pc;

public final class Ipc$Companion {
}
