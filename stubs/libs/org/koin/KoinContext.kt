// Stand-in for Koin 0.9's org.koin.KoinContext (Koin 0.9 is not served by any registry).
// Written from the app's callers: a small container whose definitions are registered by type and
// resolved by get(); singleton definitions keep the instance they first built.
package org.koin

import org.koin.dsl.module.BeanDefinition
import kotlin.reflect.KClass

class KoinContext {

    private val definitions = mutableListOf<BeanDefinition<*>>()
    private val instances = HashMap<BeanDefinition<*>, Any>()

    internal fun declare(definition: BeanDefinition<*>) {
        synchronized(this) { definitions += definition }
    }

    inline fun <reified T : Any> get(): T = T::class.java.cast(resolve(T::class))

    @PublishedApi
    internal fun resolve(type: KClass<*>): Any = synchronized(this) {
        val definition = definitions.firstOrNull { type in it.types }
                ?: throw IllegalStateException("No definition found for ${type.java.name}")
        if (!definition.isSingleton) definition.create()
        else instances.getOrPut(definition) { definition.create() }
    }
}
