package com.example.data.local

/** Enums are stored by name, mapped inline in the DAO implementations; nothing to convert here. */
class Converters
