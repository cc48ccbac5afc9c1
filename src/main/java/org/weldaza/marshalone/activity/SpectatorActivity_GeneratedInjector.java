/*
 * Declares the one method through which a SpectatorActivity instance receives its injected
 * dependencies.
 */
package org.weldaza.marshalone.activity;

public interface SpectatorActivity_GeneratedInjector {
    void injectSpectatorActivity(SpectatorActivity spectatorActivity);
}
