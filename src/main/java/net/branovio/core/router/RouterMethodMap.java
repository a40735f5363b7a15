/*
 * Runtime-retained method annotation binding a single host string to a method, with a login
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
@Target(ElementType.METHOD)
public @interface RouterMethodMap {

    public String host();

    public boolean needlogin() default false;
}
