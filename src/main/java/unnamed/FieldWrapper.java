/*
 * Holds a reflective Field, rejects null at construction and prints as the field's own toString.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * Simple wrapper for a reflective Field.
 */
public final class FieldWrapper {

    public final Field field;

    public FieldWrapper(Field field) {
        Objects.requireNonNull(field);
        this.field = field;
    }

    @Override
    public String toString() {
        return field.toString();
    }

}
