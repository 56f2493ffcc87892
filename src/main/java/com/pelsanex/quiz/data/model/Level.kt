/*
 * Holds a level's title and question-count text for the level list.
 */
package com.pelsanex.quiz.data.model

class Level (var titleLevel: String, var questionNumber: String)
