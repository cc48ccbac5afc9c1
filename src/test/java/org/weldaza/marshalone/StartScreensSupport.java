package org.weldaza.marshalone;


import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;
import org.weldaza.marshalone.objects.race.ClassR;
import org.weldaza.marshalone.objects.race.Race;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.utils.Service;

import java.util.function.BooleanSupplier;

/** Shared by the title, login and settings tests: waiting for the app's threads, its dialogs, a race the user organises. */
final class StartScreensSupport {
    private StartScreensSupport() {
    }

    /** Runs the main looper until the condition holds (the app's work runs on its own threads). */
    static void waitFor(BooleanSupplier condition) {
        AppTestSupport.waitFor(condition::getAsBoolean);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogMessage() {
        AlertDialog d = dialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** A race as RaceListActivity creates it: the race, its ORG class and the user's ORG registration. */
    static Race organisedRace(Context c, String userUID, String name, String date) throws Exception {
        Service.executeSQL(c, "INSERT OR IGNORE INTO Competitors (cUID, Name) VALUES ('" + userUID + "', 'Anna Judge');");
        Race race = Race.createNew(c, date);
        race.name = name;
        race.saveToDB();
        ClassR.createNew(c, "ORG", race.rUID, "Organizers").saveToDB();
        Registration.createNew(c, race.rUID, userUID, "ORG").saveToDB();
        return race;
    }
}
