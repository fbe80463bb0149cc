package script

/** Any function reference that NativeBridge registers; JsBridge casts it back to its arity. */
typealias JsCallback = Function<Any?>
