/*
 * Declares the method through which a component injects App's fields.
 */
package org.weldaza.marshalone;

public interface App_GeneratedInjector {
    void injectApp(App app);
}
