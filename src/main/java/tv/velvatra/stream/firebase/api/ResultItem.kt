package tv.velvatra.stream.firebase.api

/**
 * Because B is covariant, Failure and NetworkError, typed with Nothing, fit any ResultItem<T>.
 */
sealed class ResultItem<out B> {

    // success scenario will trigger this
    data class Success<B>(val data: B?) : ResultItem<B>()

    // failed API call would return the http status code and a message back. This will be the message if any
    data class Failure(val statusCode: Int?, val errorMessage: String?) : ResultItem<Nothing>()

    // some data loading
    class Loading<B> : ResultItem<B>()

    // network error, for cases where Failure does not apply
    object NetworkError : ResultItem<Nothing>()
}
