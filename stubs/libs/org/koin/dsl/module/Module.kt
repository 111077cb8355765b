// Stand-in for Koin 0.9's module DSL (org.koin.dsl.module.applicationContext { provide { } }), which
// is not served by any registry. Written from the app's callers (app/KoinModulesKt.kt).
package org.koin.dsl.module

import org.koin.KoinContext
import kotlin.reflect.KClass

/** A module: its declarations run against a [KoinContext] when Koin is started with it. */
class Module internal constructor(private val declarations: ModuleContext.() -> Unit) {
    internal fun loadInto(koinContext: KoinContext) = ModuleContext(koinContext).declarations()
}

fun applicationContext(declarations: ModuleContext.() -> Unit): Module = Module(declarations)

/** Receiver of a module's block: provide declares a definition, get resolves one from the context. */
class ModuleContext internal constructor(@PublishedApi internal val koinContext: KoinContext) {

    inline fun <reified T : Any> provide(isSingleton: Boolean = true, noinline definition: () -> T): BeanDefinition<T> =
            BeanDefinition(T::class, isSingleton, definition).also { declare(it) }

    @PublishedApi
    internal fun declare(definition: BeanDefinition<*>) = koinContext.declare(definition)

    inline fun <reified T : Any> get(): T = koinContext.get()
}

/** One definition: the types it answers to, whether its instance is shared, and how to build it. */
class BeanDefinition<T : Any>(type: KClass<T>, internal val isSingleton: Boolean, private val definition: () -> T) {

    internal val types = mutableListOf<KClass<*>>(type)

    internal fun create(): T = definition()

    /** Also answers requests for [type] (e.g. an interface the definition's class implements). */
    fun bind(type: KClass<*>): BeanDefinition<T> = apply { types += type }
}
