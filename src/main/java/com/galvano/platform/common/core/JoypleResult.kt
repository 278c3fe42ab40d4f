/*
 * Wraps an API outcome as a status flag, optional content and an error code and message, built
 * only through the nested Builder by the companion factories. Success results carry API_SUCCESS
 * and optional content. Failure results carry API_FAILED and error details, with a null message
 * turned into an empty one. The callback helpers build a result and pass it straight to the given
 * callback, and once limits a callback to its first call.
 */
package com.galvano.platform.common.core

class JoypleResult<T> private constructor(builder: Builder<T>) {
    val status = builder.status
    val content: T? = builder.content
    val errorCode = builder.errorCode
    val errorMessage = builder.errorMessage
    /**
     * Set once at construction; any status other than API_SUCCESS counts as failure, including the
     * Builder's default of 0.
     */
    val isSuccess: Boolean = (status == API_SUCCESS)

    companion object {
        const val API_SUCCESS       = 1
        const val API_FAILED        = 0

        @JvmStatic
        fun GetSuccessResult(): JoypleResult<Void> {
            return Builder<Void>().status(API_SUCCESS).build()
        }

        @JvmStatic
        fun <T> GetSuccessResult(content : T): JoypleResult<T> {
            return Builder<T>().status(API_SUCCESS).content(content).build()
        }

        @JvmStatic
        fun <T> GetFailResult(errorCode: Int, errorMessage: String?): JoypleResult<T> {
            return Builder<T>()
                    .status(API_FAILED)
                    .error(errorCode, errorMessage ?: "")
                    .build()
        }

        @JvmStatic
        fun <T, V> GetFailResult(v: JoypleResult<V>): JoypleResult<T> {
            return Builder<T>()
                    .status(API_FAILED)
                    .error(v.errorCode, v.errorMessage)
                    .build()
        }

        @JvmStatic
        fun <T> GetFailResult(content: T, errorCode: Int, errorMessage: String?): JoypleResult<T> {
            return Builder<T>()
                    .status(API_FAILED)
                    .error(content, errorCode, errorMessage ?: "")
                    .build()
        }

        fun <T> ((JoypleResult<T>) -> Unit).onSuccess(content: T) {
            this(GetSuccessResult(content))
        }

        fun ((JoypleResult<Void>) -> Unit).onSuccess() {
            this(GetSuccessResult())
        }

        fun <T> ((JoypleResult<T>) -> Unit).onError(code: Int, message: String) {
            this(GetFailResult(code, message))
        }

        // A null code becomes 0 and a null message becomes empty, so onError(null, null) gives
        // errorCode 0 with an empty errorMessage.
        fun <T> ((JoypleResult<T>) -> Unit).onError(code: Int?, message: String?) {
            this(GetFailResult(code ?: 0, message))
        }

        fun <T, V> ((JoypleResult<T>) -> Unit).onError(result: JoypleResult<V>) {
            this(GetFailResult(result))
        }

        // JvmName gives these plain overloads their own JVM names, since they would compile to the
        // same parameters as the extension versions above.
        @JvmName("notifySuccess")
        fun <T> onSuccess(callback: (JoypleResult<T>) -> Unit, content: T) {
            callback(GetSuccessResult(content))
        }

        @JvmName("notifySuccess")
        fun onSuccess(callback: (JoypleResult<Void>) -> Unit) {
            callback(GetSuccessResult())
        }

        @JvmName("notifyError")
        fun <T> onError(callback: (JoypleResult<T>) -> Unit, code: Int, message: String?) {
            callback(GetFailResult(code, message))
        }

        @JvmName("notifyError")
        fun <T, V> onError(callback: (JoypleResult<T>) -> Unit, result: JoypleResult<V>) {
            callback(GetFailResult(result))
        }

        // The returned lambda closes over isCalled, so the first invocation runs callback and
        // every later one is ignored.
        fun <T> once(callback: (T) -> Unit): (T) -> Unit {
            var isCalled = false
            return { value -> if (!isCalled) {
                    isCalled = true
                    callback(value)
                }
            }
        }
    }

    /**
     * build hands this Builder to the private constructor, which reads its fields at that moment,
     * so later builder changes don't alter a built result.
     */
    class Builder<T> {
        var content: T? = null
        var errorCode = 0
        var status = 0
        var errorMessage = ""

        fun status(status: Int): Builder<T> {
            this.status = status
            return this
        }

        fun content(content: T): Builder<T> {
            this.content = content
            return this
        }

        fun error(errorCode: Int, errorMessage: String): Builder<T> {
            this.errorCode = errorCode
            this.errorMessage = errorMessage
            return this
        }

        fun error(content: T, errorCode: Int, errorMessage: String): Builder<T> {
            this.content = content
            this.errorCode = errorCode
            this.errorMessage = errorMessage
            return this
        }

        fun build(): JoypleResult<T> {
            return JoypleResult(this)
        }
    }
}
