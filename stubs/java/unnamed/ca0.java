/* Stand-in for androidx.lifecycle.LifecycleOwner under its decompiled name. */
package unnamed;

import androidx.lifecycle.LifecycleOwner;

public interface ca0 extends LifecycleOwner {}
