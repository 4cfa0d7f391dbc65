/*
 * Collects annotations keyed by their annotation type, so adding a second annotation of the same
 * type replaces the first. It starts with two entries and accepts more through addAnnotation.
 * build() and simplify() turn the map into an AnnotationSet or a more compact form. has() tests by
 * type only.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AnnotationBuilder extends AnnotationMap {
    public final HashMap annotations = new HashMap();

    /**
     * If cls1 equals cls2, the second annotation overwrites the first and the map holds one entry.
     */
    public AnnotationBuilder(Class cls1, Annotation ann1, Class cls2, Annotation ann2) {
        annotations.put(cls1, ann1);
        annotations.put(cls2, ann2);
    }

    @Override
    public final AnnotationMap addAnnotation(Annotation annotation) {
        annotations.put(annotation.annotationType(), annotation);
        return this;
    }

    @Override
    public final AnnotationSet build() {
        AnnotationSet set = new AnnotationSet((byte) 5);
        for (Annotation value : (Collection<Annotation>) annotations.values()) {
            // The set's byType map is created on the first value, so an empty builder returns a
            // set whose byType is never assigned here.
            HashMap map = (HashMap) set.byType;
            if (map == null) {
                map = new HashMap();
                set.byType = map;
            }
            Annotation prev = (Annotation) map.put(value.annotationType(), value);
            if (prev != null) {
                prev.equals(value);
            }
        }
        return set;
    }

    @Override
    public final Annotations simplify() {
        HashMap mapping = this.annotations;
        // Exactly two entries give the two-slot form, taken in the HashMap's iteration order. Any
        // other count, including one left after the constructor's keys collided, passes this map
        // to a new AnnotationSet.
        if (mapping.size() == 2) {
            Iterator iterator = mapping.entrySet().iterator();
            Map.Entry entry1 = (Map.Entry) iterator.next();
            Map.Entry entry2 = (Map.Entry) iterator.next();
            return new TwoAnnotations((Class) entry1.getKey(), (Annotation) entry1.getValue(), (Class) entry2.getKey(), (Annotation) entry2.getValue());
        }
        return new AnnotationSet(mapping, (byte) 5);
    }

    @Override
    public final boolean has(Annotation annotation) {
        return this.annotations.containsKey(annotation.annotationType());
    }
}
