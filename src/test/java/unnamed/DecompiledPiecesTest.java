/*
 * Robolectric tests of helper classes in the unnamed package, checked only through their
 * behaviour: a builder that keeps one annotation per type, a read-only list iterator, the message
 * of a null-value exception, and a listener that hands a frame to a provider before its other
 * listeners.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecompiledPiecesTest {

    @Test
    public void annotationBuilderKeysByTypeLaterWins() {
        // Each lambda is an Annotation whose annotationType is the given class. a and b share a
        // type, so only the later one should be kept.
        Annotation a = () -> Deprecated.class, b = () -> Deprecated.class, c = () -> Override.class, d = () -> Test.class;
        AnnotationBuilder m = new AnnotationBuilder(Deprecated.class, a, Deprecated.class, b);
        // With a single type, simplify yields an AnnotationSet. With two types it yields a
        // TwoAnnotations whose slot order is not fixed, so the asserts match by type.
        assertSame(b, ((AnnotationSet) m.simplify()).byType.get(Deprecated.class));
        m.addAnnotation(c);
        TwoAnnotations t = (TwoAnnotations) m.simplify();
        assertSame(t.type1 == Override.class ? c : b, t.annotation1);
        assertSame(t.type2 == Override.class ? c : b, t.annotation2);
        assertNotSame(t.type1, t.type2);
        // has compares by annotation type rather than identity, so a new Override lambda counts.
        assertTrue(m.has(() -> Override.class));
        assertFalse(m.has(d));
        // Adding a again after b makes a the Deprecated entry once more, and three types are now
        // held.
        m.addAnnotation(d).addAnnotation(a);
        AnnotationSet s = m.build();
        assertEquals(3, s.byType.size());
        assertSame(a, s.byType.get(Deprecated.class));
        assertSame(d, s.byType.get(Test.class));
        assertEquals(3, ((AnnotationSet) m.simplify()).byType.size());
    }

    @Test
    public void immutableListIteratorWalksBothWaysAndRejects() {
        ImmutableList l = new ImmutableList("a", "b", "c");
        // Index 1 puts the cursor between "a" and "b", so previousIndex is 0.
        ImmutableListIterator it = new ImmutableListIterator(l, 1);
        assertEquals(0, it.previousIndex());
        assertEquals("b", it.next());
        assertEquals("c", it.next());
        assertEquals(3, it.nextIndex());
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
        // Starting at the size, 3, is allowed and walks back to index -1. Starting at 4 or -1 is
        // rejected.
        it = new ImmutableListIterator(l, 3);
        assertEquals("c", it.previous());
        assertEquals("b", it.previous());
        assertEquals("a", it.previous());
        assertEquals(-1, it.previousIndex());
        assertEquals(0, it.nextIndex());
        assertThrows(NoSuchElementException.class, it::previous);
        ImmutableListIterator i = it;
        // The iterator is read-only: add and set both throw.
        assertThrows(UnsupportedOperationException.class, () -> i.add("x"));
        assertThrows(UnsupportedOperationException.class, () -> i.set("x"));
        assertThrows(IndexOutOfBoundsException.class, () -> new ImmutableListIterator(l, 4));
        assertThrows(IndexOutOfBoundsException.class, () -> new ImmutableListIterator(l, -1));
    }

    @Test
    public void nullPropertyNamesPropertyAtLocation() {
        Parser p = new Parser();
        p.location = new Location2();
        // The message quotes the property name, and the exception keeps the parser's location
        // object.
        NullValueException e = NullValueException.nullProperty(p, new PropertyName("foo"));
        assertEquals("Invalid `null` value encountered for property \"foo\"", e.getMessage());
        assertSame(p.location, e.location);
        // Without a name, the message ends in "property <UNKNOWN>".
        assertTrue(NullValueException.nullProperty(p, null).getMessage().endsWith("property <UNKNOWN>"));
    }

    @Test
    public void compositeListenerCallsProviderFirst() {
        ArrayList<Object> seen = new ArrayList<>();
        FramePipeline f = new FramePipeline();
        // The pipeline's sink and the added listener write into the same list, so the order of
        // calls is visible.
        f.sink = (FrameSink) seen::add;
        CompositeListener c = new CompositeListener(RuntimeEnvironment.getApplication(), new Options());
        c.listeners.add((ResultListener) seen::add);
        // One call yields two entries: first a Frame from the provider path, then the pipeline
        // itself handed to the added listener.
        c.onFrame(f);
        assertEquals(2, seen.size());
        assertTrue(seen.get(0) instanceof Frame);
        assertSame(f, seen.get(1));
    }
}
