// Stand-in of the BranoBex platform: marks a class written as XML.
package branobex.tools.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that is written as XML. A marker only: the stand-in's XML writer does not read it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XMLClass {
}
