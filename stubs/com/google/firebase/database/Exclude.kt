// Stand-in for Firebase Realtime Database's @Exclude (Firebase isn't served here): a getter,
// setter, method or field marked with it is left out when a bean is written or read back.
package com.google.firebase.database

@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.FIELD
)
@Retention(AnnotationRetention.RUNTIME)
annotation class Exclude
