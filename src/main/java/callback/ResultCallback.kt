package callback

/** Receives the result of a finished task. */
fun interface ResultCallback<T> {

    fun invoke(result: T)
}
