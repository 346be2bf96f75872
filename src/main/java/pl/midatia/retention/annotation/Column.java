/*
 * Field annotation kept at runtime so reflection can read it, carrying per-column settings: an
 * ignore flag, decimal places (default 2), caption, editability, and names of methods or fields
 * that supply captions, descriptions, editability and user edits.
 */
package pl.midatia.retention.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    boolean ignore() default false;

    int decimalPlaces() default 2;

    String caption() default "";

    String captionMethod() default "";

    String descriptionField() default "";
    boolean editable() default true;
    String editableMethod() default "";

    String popupGraphicWhileEditing() default "";

    boolean applyValueToLaterSections() default false;

    String userEditField() default "";
}
