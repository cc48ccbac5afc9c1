// Replaces koin-core-ext's singleBy (served only up to 3.0.2, which does not load with Koin 3.1.2).
package org.koin.experimental.builder

import org.koin.core.instance.InstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

/**
 * A single of type R made by T's public constructor, each constructor argument resolved from the
 * graph by its type.
 */
inline fun <reified R : Any, reified T : R> Module.singleBy(
    qualifier: Qualifier? = null,
    createdAtStart: Boolean = false
): Pair<Module, InstanceFactory<R>> = single<R>(qualifier, createdAtStart) { create(T::class) }

/** Builds clazz through its public constructor with the most parameters. */
fun <T : Any> Scope.create(clazz: KClass<T>): T {
    val constructor = clazz.java.constructors.maxByOrNull { it.parameterTypes.size }
        ?: error("${clazz.java.name} has no public constructor")
    val arguments = constructor.parameterTypes.map { get<Any>(it.kotlin, null, null) }
    return clazz.java.cast(constructor.newInstance(*arguments.toTypedArray()))
}
