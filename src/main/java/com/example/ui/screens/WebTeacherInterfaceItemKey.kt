/*
 * Turns a per-lecture key function into an index lookup over items, so index 2 yields
 * key(items[2]).
 */
package com.example.ui.screens

import com.example.data.model.Lecture

class WebTeacherInterfaceItemKey(
    private val key: (lecture: Any) -> Any,
    private val items: List<Lecture>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
