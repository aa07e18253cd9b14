/*
 * Tells online students apart from those who attend physically.
 */
package com.example.data.model

enum class StudentType {
    ONLINE,
    PHYSICAL
}
