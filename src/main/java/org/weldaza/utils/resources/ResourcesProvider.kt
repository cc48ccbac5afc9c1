/*
 * Implements ResourcesProviderContract by passing plain, formatted and plural string lookups to
 * the wrapped Context and its Resources.
 */
package org.weldaza.utils.resources

import android.content.Context
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

class ResourcesProvider(private val context: Context) : ResourcesProviderContract {

    override fun getString(@StringRes id: Int) = context.getString(id)

    /**
     * Возвращает строковый ресурс, отформатированный с заданными аргументами формата.
     */
    override fun getString(@StringRes id: Int, vararg params: Any) = context.getString(id, *params)

    /**
     * The quantity picks the plural form, and params fill its placeholders.
     */
    override fun getQuantityString(@PluralsRes id: Int, quantity: Int, vararg params: Any) =
        context.resources.getQuantityString(id, quantity, *params)
}
