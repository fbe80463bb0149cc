// Stand-in for Play services' API failure: a status code and its message.
package com.google.android.gms.common.api

class ApiException(val statusCode: Int, message: String?) : Exception("$statusCode: $message")
