/*
 * A content-type function that returns null for any input.
 */
package com.example.ui.screens

object WebTeacherInterfaceNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
