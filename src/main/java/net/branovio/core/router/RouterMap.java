/*
 * Runtime-retained type annotation listing one or more host strings for a class, with a login
 * requirement that defaults to false.
 */
package net.branovio.core.router;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RouterMap {

    public String[] host();

    public boolean needlogin() default false;
}
