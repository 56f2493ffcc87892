/*
 * Holds one question's text, its correct answer and three answer options, all nullable.
 */
package com.pelsanex.quiz.data.model

class Question(
    val question: String? = null,
    val correctAnswer: String? = null,
    val answerOne: String? = null,
    val answerTwo: String? = null,
    val answerThree: String? = null,
)
