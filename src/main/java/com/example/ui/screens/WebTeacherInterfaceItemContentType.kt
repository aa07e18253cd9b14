/*
 * Adapts a per-lecture content-type function into an index-based one by looking up items[index] at
 * each call, so an out-of-range index throws.
 */
package com.example.ui.screens

import com.example.data.model.Lecture

class WebTeacherInterfaceItemContentType(
    private val contentType: (lecture: Any) -> Any?,
    private val items: List<Lecture>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
