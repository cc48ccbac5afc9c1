package org.weldaza.marshalone.objects.state_models

import org.weldaza.marshalone.objects.data_objects.ClassFillError
import org.weldaza.marshalone.objects.data_objects.ClassProfile

/**
 * States for loading, checking, saving and deleting a class. Because it is sealed, a when over it
 * can be exhaustive without an else branch, so adding a state makes each such when handle it.
 * Loading and DeleteClassSuccess carry no data.
 */
sealed class ClassLoadState {
    /** Шаблон загрузки данных */
    object Loading : ClassLoadState()

    /** Данные успешно загружены */
    data class LoadClassProfileSuccess(
        val classProfile: ClassProfile,
    ) : ClassLoadState()


    /** Класс успешно проверен */
    data class CheckClassSuccess(
        val classProfile: ClassProfile,
    ) : ClassLoadState()

    /** Проверка перед удалением класса выполнена, с числом участников */
    data class CheckDeleteClassSuccess(
        val competitorsCount: Int,
    ) : ClassLoadState()

    /** Класс успешно сохранён */
    data class SaveClassSuccess(
        val classProfile: ClassProfile,
    ) : ClassLoadState()

    /** Ошибки заполнения класса */
    data class CheckClassError(
        val classProfile: ClassProfile,
        val fillErrors: java.util.ArrayList<ClassFillError>,
    ) : ClassLoadState()

    /** Класс успешно удалён */
    object DeleteClassSuccess : ClassLoadState()

    /** Ошибка во время загрузки */
    data class Error(val error: Throwable) : ClassLoadState()
}
