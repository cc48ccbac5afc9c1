package org.weldaza.marshalone.activity;

/**
 * Generated entry point for injection.
 */
public interface RaceTabActivity_GeneratedInjector {
    /**
     * Implementations populate the injected members of the given activity.
     */
    void injectRaceTabActivity(RaceTabActivity raceTabActivity);
}
