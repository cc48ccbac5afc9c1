// Replaces the removed Kotlin synthetic plugin: activity_race_select views looked up by id.
package kotlinx.android.synthetic.main.activity_race_select

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import org.weldaza.marshalone.R

val Activity.btnOK: Button get() = findViewById(R.id.btnOK)
val Activity.txtRaceDate: EditText get() = findViewById(R.id.txtRaceDate)
val Activity.lstRaces: Spinner get() = findViewById(R.id.lstRaces)
val Activity.lstClasses: Spinner get() = findViewById(R.id.lstClasses)
