// Stand-in for the HTTP client library's RestMethod meta-annotation (Retrofit 1), which its GET
// annotation copy (Get) carries: the HTTP method of the annotated request annotation.
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface RestMethod {
    /**
     * Retrofit's RestMethod also declares hasBody(), defaulting to false, while this stub has only
     * the method name.
     */
    String value();
}
