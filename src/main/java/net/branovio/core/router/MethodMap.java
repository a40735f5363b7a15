/*
 * Serializable record of a class name, method name and login requirement.
 */
package net.branovio.core.router;

import java.io.Serializable;

public class MethodMap implements Serializable {

    public boolean needLogin;

    public String clazz;
    public String method;

}
