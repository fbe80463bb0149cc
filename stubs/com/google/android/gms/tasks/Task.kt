// Stand-in for Play services' Task: one that is complete when made, with a result or an
// exception; each listener runs as it is added.
package com.google.android.gms.tasks

import android.app.Activity

class Task<T> private constructor(private val value: T?, val exception: Exception?) {
    val isSuccessful: Boolean
        get() = exception == null

    @Suppress("UNCHECKED_CAST")
    val result: T
        get() = if (exception == null) value as T else throw RuntimeException(exception)

    fun <X : Throwable> getResult(exceptionType: Class<X>): T {
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception)!!
        return result
    }

    fun addOnCompleteListener(listener: (Task<T>) -> Unit) = apply { listener(this) }

    fun addOnSuccessListener(activity: Activity, listener: (T) -> Unit) = apply {
        if (isSuccessful) listener(result)
    }

    fun addOnFailureListener(activity: Activity, listener: (Exception) -> Unit) = apply {
        exception?.let(listener)
    }

    companion object {
        @JvmStatic
        fun <T> forResult(value: T) = Task(value, null)

        @JvmStatic
        fun <T> forException(exception: Exception) = Task<T>(null, exception)
    }
}
