/*
 * Provides an activity that implements LoadEvent with an empty setLoadComplete callback.
 */
package org.weldaza.marshalone.activity;

import androidx.appcompat.app.AppCompatActivity;

import org.weldaza.marshalone.event_interfaces.LoadEvent;

public class UserRegistrationActivity extends AppCompatActivity implements LoadEvent {

    @Override
    public void setLoadComplete() {

    }
}
