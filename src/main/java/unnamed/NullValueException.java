/*
 * Builds the error for a null value met while parsing, naming the property in quotes or as
 * <UNKNOWN> and taking the location from the parser.
 */
package unnamed;

import java.lang.annotation.Annotation;

public final class NullValueException extends ValueException {
    public static NullValueException nullProperty(Parser parser, PropertyName propName) {
        String err = "Invalid `null` value encountered for property ";

        Annotation[] NO_ANNOTATIONS = EmptyAnnotations.EMPTY;

        // A null name gives a message ending in <UNKNOWN>, while a name foo gives the same text
        // ending in "foo", quotes included.
        String err1 = propName == null ? "<UNKNOWN>" : "\"" + propName + "\"";
        Location2 p = parser.location;
        err = err + err1;
        NullValueException ref1 = new NullValueException(p, err, null);
        return ref1;
    }

    public NullValueException(Location2 loc, String err, Object objectWithoutStack) {
        super(loc, err, objectWithoutStack);
    }
}
