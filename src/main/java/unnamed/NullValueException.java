/*
 * Builds the error for a null value met while parsing, naming the property in quotes or as
 * <UNKNOWN> and taking the location from the parser.
 */
package unnamed;

public final class NullValueException extends ValueException {
    public static NullValueException nullProperty(Parser parser, PropertyName propName) {
        String err = "Invalid `null` value encountered for property ";

        // A null name gives a message ending in <UNKNOWN>, while a name foo gives the same text
        // ending in "foo", quotes included.
        String name = propName == null ? "<UNKNOWN>" : "\"" + propName + "\"";
        return new NullValueException(parser.location, err + name, null);
    }

    public NullValueException(Location2 loc, String err, Object objectWithoutStack) {
        super(loc, err, objectWithoutStack);
    }
}
