// Stand-in for Firebase Realtime Database's DataSnapshot (Firebase isn't served here): an
// immutable copy of one node of the in-memory tree, read at the time the listener was called.
package com.google.firebase.database

class DataSnapshot internal constructor(val ref: DatabaseReference, private val value: Any?) {

    val key: String? get() = ref.key

    fun exists() = value != null

    /** The snapshot of a (possibly deeper, '/'-separated) child; it does not exist if absent. */
    fun child(path: String): DataSnapshot {
        var node = value
        val segments = path.split('/').filter { it.isNotEmpty() }
        for (segment in segments) node = (node as? Map<*, *>)?.get(segment)
        return DataSnapshot(ref.child(path), node)
    }

    /** The direct children in Firebase's key order. */
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { (k, v) -> DataSnapshot(ref.child(k as String), v) } ?: emptyList()

    val childrenCount: Long get() = (value as? Map<*, *>)?.size?.toLong() ?: 0L

    fun hasChildren() = childrenCount > 0

    /** The value as plain data: String, Long, Double, Boolean or Map of those; null if absent. */
    fun getValue(): Any? = ValueMapper.deepCopy(value)

    /**
     * The value converted to [valueType]: String, Boolean, numbers (Int, Long, Double, ...), or a
     * bean with a no-arg constructor filled through its setters or fields by key. Null if absent.
     */
    fun <T> getValue(valueType: Class<T>): T? = ValueMapper.deserialize(value, valueType)

    override fun toString() = "DataSnapshot { key = $key, value = $value }"
}
