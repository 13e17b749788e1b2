/*
 * Holds a field name together with annotation instances keyed by their annotation type. A
 * descriptor is made either empty through d, or through a Builder that collects annotations with b
 * and copies them when build is called. Lookup by type goes through c. Equality, hashing and the
 * text form all rest on the name and that map.
 */
package app.descriptors;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
    private final String name;
    /**
     * Maps each annotation's type to the instance. The constructor is private, and its only
     * callers (d and build) pass maps that cannot be modified, so this map never changes after
     * construction.
     */
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static FieldDescriptor d(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the stored annotation whose type key equals annotationClass, or null when none was
     * added. The unchecked cast holds because b keys each instance by its own annotationType.
     */
    public <T extends Annotation> T c(Class<T> annotationClass) {
        return (T) this.properties.get(annotationClass);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fieldDescriptor = (FieldDescriptor) obj;
        // Two descriptors match only when both the name and the whole type-to-annotation map are
        // equal, so the same name with different annotations counts as different.
        if (!this.name.equals(fieldDescriptor.name) || !this.properties.equals(fieldDescriptor.properties)) {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the name and map hashes with a factor of 31, so descriptors that are equal
        // under equals produce equal hashes.
        return (this.name.hashCode() * 31) + this.properties.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FieldDescriptor{name=");
        sb.append(this.name);
        sb.append(", properties=");
        // Only the annotation instances are printed; their type keys are left out.
        sb.append(this.properties.values());
        sb.append("}");
        return sb.toString();
    }

    public static final class Builder {
        /**
         * Stays null until the first b call, so a builder with no annotations never allocates a
         * map and build falls back to the shared empty map.
         */
        private Map<Class<?>, Object> annotations = null;
        private final String name;

        Builder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            Map<Class<?>, Object> map;
            String str = this.name;
            if (this.annotations == null) {
                map = Collections.emptyMap();
            } else {
                // Copying before wrapping means later b calls on this builder do not change
                // descriptors already built, so one builder can produce several independent
                // snapshots.
                map = Collections.unmodifiableMap(new HashMap<>(this.annotations));
            }
            return new FieldDescriptor(str, map);
        }

        public <T extends Annotation> Builder b(T annotation) {
            if (this.annotations == null) {
                this.annotations = new HashMap<>();
            }
            // Keyed by annotationType, so adding a second annotation of the same type replaces the
            // first.
            this.annotations.put(annotation.annotationType(), annotation);
            return this;
        }
    }
}
