/*
 * Stand-in for a library's annotation collector under its decompiled name: collects annotations
 * and turns them into an Annotations form.
 */
package unnamed;

import java.lang.annotation.Annotation;

public abstract class AnnotationMap {
    public abstract AnnotationMap addAnnotation(Annotation annotation);

    public abstract AnnotationSet build();

    public abstract Annotations simplify();

    public abstract boolean has(Annotation annotation);
}
