// Stand-in of the BranoBex platform: marks a property written as XML.
package branobex.tools.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter whose property is written as XML. A marker only: the stand-in's XML writer
 * does not read it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XMLProperty {

    SerializationMode mode() default SerializationMode.UNQUALIFIED;
}
