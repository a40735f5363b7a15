/*
 * Immutable pairing of a target class with a login flag, set once in the constructor and read
 * through getters.
 */
package net.branovio.core.router;

public class RouteTarget {
    private Class<?> targetClass;
    private Boolean needLogin;

    public RouteTarget(Class<?> cls, Boolean needLogin) {
        this.targetClass = cls;
        this.needLogin = needLogin;

    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public Boolean getNeedLogin() {
        return needLogin;
    }
}
