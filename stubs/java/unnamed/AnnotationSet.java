/*
 * Stand-in for a library's annotation set under its decompiled name: annotations keyed by their
 * type.
 */
package unnamed;

import java.util.Map;

public final class AnnotationSet implements Annotations {
    public Map byType;

    // The byte is the decompiled marker; 5 is the only value used.
    public AnnotationSet(byte kind) {
    }

    public AnnotationSet(Map byType, byte kind) {
        this.byType = byType;
    }
}
