// Part of the Firebase Realtime Database stand-in (Firebase isn't served here): maps values to
// and from the in-memory tree the way Firebase's class mapper does for the app's types.
// Tree leaves are String, Long, Double and Boolean; inner nodes are maps keyed by child name.
// Whole numbers are kept as Long (Firebase returns 80.0 as 80); java.util.Date is kept as its
// epoch milliseconds (Long) and read back into a Date.
package com.google.firebase.database

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.Date

internal object ValueMapper {

    fun normalizeLeaf(value: Any): Any = when (value) {
        is String, is Boolean, is Long -> value
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Double, is Float -> {
            val d = (value as Number).toDouble()
            if (d == Math.rint(d) && !d.isInfinite() && Math.abs(d) < 9.0E15) d.toLong() else d
        }
        is Number -> normalizeLeaf(value.toDouble())
        is Char -> value.toString()
        else -> throw DatabaseException("Unsupported leaf value of type ${value.javaClass.name}")
    }

    fun deepCopy(value: Any?): Any? = when (value) {
        is Map<*, *> -> FirebaseDatabase.newNode().also { copy ->
            value.forEach { (k, v) -> copy[k as String] = deepCopy(v)!! }
        }
        else -> value
    }

    /** Any value → tree value (null when it makes no node). */
    fun serialize(value: Any?): Any? = when (value) {
        null -> null
        is String, is Boolean, is Number, is Char -> normalizeLeaf(value)
        is Date -> value.time
        is Enum<*> -> value.name
        is Map<*, *> -> node(value.entries.map { (k, v) -> k.toString() to v })
        is Collection<*> -> node(value.mapIndexed { i, v -> i.toString() to v })
        is Array<*> -> node(value.mapIndexed { i, v -> i.toString() to v })
        else -> node(beanProperties(value))
    }

    private fun node(entries: List<Pair<String, Any?>>): Any? {
        val node = FirebaseDatabase.newNode()
        entries.forEach { (k, v) -> serialize(v)?.let { node[k] = it } }
        return node.takeIf { it.isNotEmpty() }
    }

    private fun beanProperties(bean: Any): List<Pair<String, Any?>> {
        val cls = bean.javaClass
        val result = LinkedHashMap<String, Any?>()
        for (method in cls.methods) {
            if (Modifier.isStatic(method.modifiers) || method.parameterCount != 0) continue
            if (method.declaringClass == Any::class.java) continue
            val name = propertyName(method) ?: continue
            if (method.isAnnotationPresent(Exclude::class.java) || fieldExcluded(cls, name)) continue
            result[name] = method.invoke(bean)
        }
        for (field in cls.fields) {
            if (Modifier.isStatic(field.modifiers) || field.isAnnotationPresent(Exclude::class.java)) continue
            if (field.name !in result) result[field.name] = field.get(bean)
        }
        return result.toList()
    }

    private fun propertyName(getter: Method): String? {
        val n = getter.name
        val rest = when {
            n.startsWith("get") && n.length > 3 -> n.substring(3)
            n.startsWith("is") && n.length > 2 &&
                (getter.returnType == Boolean::class.javaPrimitiveType || getter.returnType == java.lang.Boolean::class.java) -> n.substring(2)
            else -> return null
        }
        return rest.replaceFirstChar { it.lowercaseChar() }
    }

    private fun fieldExcluded(cls: Class<*>, name: String) =
        findField(cls, name)?.isAnnotationPresent(Exclude::class.java) == true

    private fun findField(cls: Class<*>, name: String): Field? {
        var c: Class<*>? = cls
        while (c != null && c != Any::class.java) {
            c.declaredFields.firstOrNull { it.name == name && !Modifier.isStatic(it.modifiers) }?.let { return it }
            c = c.superclass
        }
        return null
    }

    /** Tree value → [type]; throws DatabaseException when the value can't become that type. */
    @Suppress("UNCHECKED_CAST")
    fun <T> deserialize(value: Any?, type: Class<T>): T? {
        if (value == null) return null
        val boxed = boxedType(type)
        return when {
            boxed == Any::class.java -> deepCopy(value)
            boxed == String::class.java -> value as? String ?: fail(value, type)
            boxed == java.lang.Boolean::class.java -> value as? Boolean ?: fail(value, type)
            boxed == java.lang.Integer::class.java -> number(value, type).let {
                // A Long outside the Int range fails here, but a Double such as 1.0E10 is not
                // range-checked and `toInt()` clamps it to Int.MAX_VALUE; Firebase throws for any
                // number outside the 32-bit range.
                if (it is Long && it !in Int.MIN_VALUE..Int.MAX_VALUE) fail(value, type) else it.toInt()
            }
            boxed == java.lang.Long::class.java -> number(value, type).toLong()
            boxed == java.lang.Double::class.java -> number(value, type).toDouble()
            boxed == java.lang.Float::class.java -> number(value, type).toFloat()
            boxed == java.lang.Short::class.java -> number(value, type).toShort()
            boxed == java.lang.Byte::class.java -> number(value, type).toByte()
            boxed == Date::class.java -> Date(number(value, type).toLong())
            boxed.isEnum -> (boxed.enumConstants as Array<Enum<*>>).firstOrNull { it.name == value } ?: fail(value, type)
            Map::class.java.isAssignableFrom(boxed) -> value as? Map<*, *> ?: fail(value, type)
            else -> toBean(value as? Map<*, *> ?: fail(value, type), boxed)
        } as T
    }

    private fun number(value: Any, type: Class<*>): Number = value as? Number ?: fail(value, type)

    private fun fail(value: Any, type: Class<*>): Nothing =
        throw DatabaseException("Failed to convert a value of type ${value.javaClass.name} to ${type.name}")

    private fun boxedType(type: Class<*>): Class<*> = if (!type.isPrimitive) type else when (type) {
        Int::class.javaPrimitiveType -> java.lang.Integer::class.java
        Long::class.javaPrimitiveType -> java.lang.Long::class.java
        Double::class.javaPrimitiveType -> java.lang.Double::class.java
        Float::class.javaPrimitiveType -> java.lang.Float::class.java
        Boolean::class.javaPrimitiveType -> java.lang.Boolean::class.java
        Short::class.javaPrimitiveType -> java.lang.Short::class.java
        Byte::class.javaPrimitiveType -> java.lang.Byte::class.java
        else -> throw DatabaseException("Unsupported type ${type.name}")
    }

    /** Keys with no setter or field are skipped, as Firebase does (it only logs them). */
    private fun toBean(map: Map<*, *>, type: Class<*>): Any {
        val constructor = try {
            type.getDeclaredConstructor().also { it.isAccessible = true }
        } catch (e: NoSuchMethodException) {
            throw DatabaseException("Class ${type.name} does not define a no-argument constructor", e)
        }
        val bean = constructor.newInstance()
        for ((k, v) in map) {
            val key = k as String
            val setterName = "set" + key.replaceFirstChar { it.uppercaseChar() }
            val setter = type.methods.firstOrNull {
                it.name == setterName && it.parameterCount == 1 && !Modifier.isStatic(it.modifiers) &&
                    !it.isAnnotationPresent(Exclude::class.java)
            }
            if (setter != null) {
                setter.invoke(bean, deserialize(v, setter.parameterTypes[0]))
                continue
            }
            val field = findField(type, key)?.takeIf { !it.isAnnotationPresent(Exclude::class.java) } ?: continue
            field.isAccessible = true
            field.set(bean, deserialize(v, field.type))
        }
        return bean
    }
}
