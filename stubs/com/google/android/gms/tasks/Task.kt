// Stand-in for Google Play services' Task and Tasks (play-services-tasks is not served here): a
// Task is already complete when it is handed out, either with a result or with the exception that
// failed it. A success listener runs at once on a successful Task and never on a failed one.
package com.google.android.gms.tasks

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

class Task<TResult> internal constructor(private val result: TResult?, private val exception: Exception?) {
    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener.onSuccess(result as TResult)
        return this
    }
}

object Tasks {
    @JvmStatic
    fun <TResult> forResult(result: TResult) = Task(result, null)

    @JvmStatic
    fun <TResult> forException(exception: Exception) = Task<TResult>(null, exception)
}
