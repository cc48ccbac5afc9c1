/*
 * Declares an empty final class with no fields or methods.
 */
package org.weldaza.marshalone;

public final class App_ComponentTreeDeps {
}
