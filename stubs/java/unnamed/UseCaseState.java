/*
 * Stand-in for a camera-stack class under its decompiled name: whether a use case is active and
 * attached.
 */
package unnamed;

public final class UseCaseState {
    public boolean active;
    public boolean attached;
}
