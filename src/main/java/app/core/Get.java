/*
 * Tags a method as a GET call through the RestMethod meta-annotation it carries, along with its
 * single string value.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime for reading on methods. value has no default, so every use must supply it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@RestMethod("GET")
public @interface Get {
    String value();
}
