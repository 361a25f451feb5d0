/*
 * Extension functions on Injector that forward each lookup to Lightsaber's static methods. They
 * turn a KClass into its Java class and can pass an annotation along with the type.
 */
package io.michaelrocks.lightsaber

import java.lang.annotation.Annotation

import javax.inject.Provider

import kotlin.reflect.KClass

fun <T : Any> Injector.getInstance(type: Class<out T>, annotation: Annotation): T {
  return Lightsaber.getInstance(this, type, annotation)
}

fun getLightsaber(): Lightsaber {
  return Lightsaber.get()
}

/**
 * Returns a javax.inject Provider instead of an instance, so the caller can call get() later.
 */
fun <T : Any> Injector.getProvider(type: Class<out T>, annotation: Annotation): Provider<T> {
  return Lightsaber.getProvider(this, type, annotation)
}

/**
 * type.java turns the Kotlin class into a Java class so the Java-facing Lightsaber overloads can
 * be reused.
 */
fun <T : Any> Injector.getInstance(type: KClass<out T>): T {
  return Lightsaber.getInstance(this, type.java)
}

fun <T : Any> Injector.getProvider(type: KClass<out T>): Provider<T> {
  return Lightsaber.getProvider(this, type.java)
}

fun <T : Any> Injector.getInstance(type: KClass<out T>, annotation: Annotation): T {
  return Lightsaber.getInstance(this, type.java, annotation)
}

fun <T : Any> Injector.getProvider(type: KClass<out T>, annotation: Annotation): Provider<T> {
  return Lightsaber.getProvider(this, type.java, annotation)
}

// Placeholder: always yields null.
inline fun <reified T : Any> inject(): T? {
  return null
}
