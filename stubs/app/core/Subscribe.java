// Stand-in for the event-bus library's subscriber annotation (Otto @Subscribe): marks a public
// one-argument method that receives events of its parameter type.
package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
