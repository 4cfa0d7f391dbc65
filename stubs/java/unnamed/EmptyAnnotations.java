/*
 * Stand-in for a library's shared empty annotation array under its decompiled name.
 */
package unnamed;

import java.lang.annotation.Annotation;

public final class EmptyAnnotations {
    public static final Annotation[] EMPTY = new Annotation[0];
}
