/*
 * Holds one category tile's data: the category value sent when it is tapped, a title and an image
 * resource id.
 */
package com.pelsanex.caloriesinfood.model

class CategoryFood {
    var category: String
    var title: String
    var imageDrawable: Int

    constructor(category: String, title: String, imageDrawable: Int) {
        this.category = category
        this.title = title
        this.imageDrawable = imageDrawable
    }
}
