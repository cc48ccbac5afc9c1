/*
 * Hosts the tracker screen. onCreate sets up the toolbar, registers the activity for fragment
 * back-stack changes and adds a DevicesFragment that carries any "rUID" string from the launching
 * intent. The Up arrow shows only while the back stack has entries, and pressing it goes through
 * the normal back handling.
 */
package org.weldaza.marshalone.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import org.weldaza.marshalone.R
import org.weldaza.marshalone.fragments.DevicesFragment

class TrackerActivity : AppCompatActivity(), FragmentManager.OnBackStackChangedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracker)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportFragmentManager.addOnBackStackChangedListener(this)

        val devFragment = DevicesFragment()
        // The fragment gets an argument only when the intent has extras holding a non-null "rUID"
        // string; otherwise it has no arguments.
        intent.extras?.let { extras ->
            extras.getString("rUID")?.let {
                devFragment.arguments = bundleOf("rUID" to it)
            }
        }

        //Кидаем на нужный фрагмент
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.fragment, devFragment, "devices")
            .commit()
        else onBackStackChanged()
    }

    /**
     * This also runs on recreation from the else branch, because the new action bar must get the
     * Up arrow state of the restored back stack again.
     */
    override fun onBackStackChanged() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(supportFragmentManager.backStackEntryCount>0)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onNewIntent(intent: Intent) {
        if ("android.hardware.usb.action.USB_DEVICE_ATTACHED" == intent.action) {
        }
        super.onNewIntent(intent)
    }
}
