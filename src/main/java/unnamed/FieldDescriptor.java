/*
 * Immutable field name paired with annotations keyed by their annotation type. The create method
 * gives a descriptor with an empty property map, and the Builder gathers annotations and snapshots
 * them into an unmodifiable copy on build. Equality and hashing use both the name and the map.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Encodes field name and the property of the field. */
public final class FieldDescriptor {
  public final String name;
  /**
   * Each key is an annotation's own type, so the map holds at most one annotation per type.
   */
  public final Map<Class<?>, Annotation> properties;

  /**
   * Stores the given map without copying it. Only the Builder and create guarantee an unmodifiable
   * map.
   */
  public FieldDescriptor(final String name, final Map<Class<?>, Annotation> properties) {
    this.name = name;
    this.properties = properties;
  }

  public static Builder builder(final String name) {
    return new Builder(name);
  }

  public static FieldDescriptor create(final String name) {
    return new FieldDescriptor(name, Collections.emptyMap());
  }

  /**
   * {@code getName} returns the name of the field.
   */
  public String getName() {
    return name;
  }

  /**
   * {@code getProperty} returns a values for a given concrete annotation type.
   */
  public <T extends Annotation> T getProperty(final Class<T> annotationType) {
    // Returns null when no annotation of that type was added. The unchecked cast holds because
    // each key equals its value's annotationType.
    return (T) properties.get(annotationType);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof FieldDescriptor)) return false;
    final FieldDescriptor that = (FieldDescriptor)o;
    // Two descriptors with the same name but different annotations are not equal.
    return name.equals(that.name) && properties.equals(that.properties);
  }

  @Override
  public int hashCode() {
    // The hash combines the same two parts that equals compares, keeping the two methods
    // consistent.
    return 31 * name.hashCode() + properties.hashCode();
  }

  @Override
  public String toString() {
    return "FieldDescriptor{"
        + "name=" + name + ", properties=" + properties.values() + "}";
  }

  public static final class Builder {
    public final String name;
    /**
     * Stays null until the first addProperty, which lets build use the shared empty map.
     */
    public Map<Class<?>, Annotation> properties = null;

    public Builder(final String name) {
      this.name = name;
    }

    /**
     * Each call copies the current map, so adding properties after build does not change
     * descriptors already built.
     */
    public FieldDescriptor build() {
      return new FieldDescriptor(
          name,
          properties == null
              ? Collections.emptyMap()
              : Collections.unmodifiableMap(new HashMap<>(properties)));
    }

    public Builder addProperty(final Annotation annotation) {
      if (properties == null) {
        properties = new HashMap<>();
      }
      // A second annotation of the same type replaces the first.
      properties.put(annotation.annotationType(), annotation);
      return this;
    }
  }
}
