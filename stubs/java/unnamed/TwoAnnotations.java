/*
 * Stand-in for a library's two-slot annotations form under its decompiled name.
 */
package unnamed;

import java.lang.annotation.Annotation;

public final class TwoAnnotations implements Annotations {
    public final Class type1;
    public final Annotation annotation1;
    public final Class type2;
    public final Annotation annotation2;

    public TwoAnnotations(Class type1, Annotation annotation1, Class type2, Annotation annotation2) {
        this.type1 = type1;
        this.annotation1 = annotation1;
        this.type2 = type2;
        this.annotation2 = annotation2;
    }
}
