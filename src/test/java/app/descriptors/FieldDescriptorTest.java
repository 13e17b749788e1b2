/*
 * Checks FieldDescriptor's builder, equality, hashing and toString, using a runtime-retained Tag
 * annotation read off two private fields. The Tag values 1 and 2 let the test tell the two
 * annotation instances apart.
 */
package app.descriptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import org.junit.Test;

public class FieldDescriptorTest {
    /**
     * RUNTIME retention is needed for getAnnotation to find Tag. Under the default CLASS
     * retention, tag() would return null.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Tag {
        int value();
    }

    /**
     * These fields are never read; they exist only to carry the Tag annotations.
     */
    @Tag(1) private int one;
    @Tag(2) private int two;

    /**
     * Looks the field up by reflection; an unknown name throws NoSuchFieldException.
     */
    private static Tag tag(String field) throws Exception {
        return FieldDescriptorTest.class.getDeclaredField(field).getAnnotation(Tag.class);
    }

    @Test
    public void builderStoresPropertiesByAnnotationType() throws Exception {
        FieldDescriptor.Builder builder = FieldDescriptor.builder("id").b(tag("one"));
        FieldDescriptor first = builder.build();
        assertEquals("id", first.getName());
        assertEquals(tag("one"), first.c(Tag.class));
        assertNull(first.c(Retention.class));
        // a later property of the same type replaces the earlier one, in new descriptors only
        FieldDescriptor second = builder.b(tag("two")).build();
        assertEquals(2, second.c(Tag.class).value());
        assertEquals(1, first.c(Tag.class).value());
        assertNotEquals(first, second);
        // Descriptors built separately from the same name and the same Tag are expected to be
        // equal and to have equal hash codes, so equality compares contents rather than identity.
        assertEquals(first, FieldDescriptor.builder("id").b(tag("one")).build());
        assertEquals(first.hashCode(), FieldDescriptor.builder("id").b(tag("one")).build().hashCode());
        assertEquals(FieldDescriptor.d("id"), FieldDescriptor.builder("id").build());
        assertNotEquals(FieldDescriptor.d("id"), first);
        // The expected text shows the name, then the properties in brackets, each written in the
        // annotation's own toString form.
        assertEquals("FieldDescriptor{name=id, properties=[" + tag("one") + "]}", first.toString());
    }
}
