/*
 * Stand-in for the Kotlin stdlib EmptySet object under its decompiled name.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptySetInstance {
    public static final Set INSTANCE = Collections.emptySet();
}
