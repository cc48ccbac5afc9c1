package org.weldaza.osm.clean.presentation.service

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Keeps a fragment property in its arguments under the property's name, so the value survives
 * the fragment being recreated. Setting null removes the entry.
 */
class FragmentArgumentDelegate<T : Any> : ReadWriteProperty<Fragment, T?> {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T? =
        thisRef.arguments?.get(property.name) as T?

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T?) {
        val args = thisRef.arguments ?: Bundle().also { thisRef.arguments = it }
        if (value == null) args.remove(property.name)
        else args.putAll(bundleOf(property.name to value))
    }
}
