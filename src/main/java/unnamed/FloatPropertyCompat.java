/*
 * Abstracts reading and writing a float value on objects of type T under a stored property name.
 * createFloatPropertyCompat adapts an Android FloatProperty: it takes the property's name,
 * forwards getValue to get and unboxes the Float, and forwards setValue to setValue.
 */
package unnamed;

import android.util.FloatProperty;

public abstract class FloatPropertyCompat<T> {
    final String mPropertyName;

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);

    public FloatPropertyCompat(String propertyName) {
        this.mPropertyName = propertyName;
    }

    public static <T> FloatPropertyCompat<T> createFloatPropertyCompat(final FloatProperty<T> floatProperty) {
        return new FloatPropertyCompat<T>(floatProperty.getName()) {
            @Override
            public float getValue(T object) {
                return floatProperty.get(object).floatValue();
            }

            @Override
            public void setValue(T object, float value) {
                floatProperty.setValue(object, value);
            }
        };
    }
}
