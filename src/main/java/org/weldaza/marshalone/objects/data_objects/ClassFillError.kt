package org.weldaza.marshalone.objects.data_objects

import org.weldaza.marshalone.objects.enums.ClassFillErrors

// Object for giving info about errors during the class filling
data class ClassFillError(
    val errorType: ClassFillErrors,
    val errorMessage: String = ""
)
