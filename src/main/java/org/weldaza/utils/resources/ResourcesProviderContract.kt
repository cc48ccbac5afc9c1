package org.weldaza.utils.resources

import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/**
 * Получение строковых ресурсов
 */
interface ResourcesProviderContract {
    /**
     * Returns the string for id without formatting.
     */
    fun getString(@StringRes id: Int): String
    /**
     * Возвращает строковый ресурс, отформатированный с заданными аргументами формата.
     */
    fun getString(@StringRes id: Int, vararg params: Any): String
    /**
     * quantity selects the plural form by locale rules; params are the format arguments.
     */
    fun getQuantityString(@PluralsRes id: Int, quantity: Int, vararg params: Any): String
}
