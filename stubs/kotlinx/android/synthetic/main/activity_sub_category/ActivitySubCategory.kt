// Stand-in for the view properties that the old kotlin-android-extensions (synthetic views)
// compiler plugin generated for layout activity_sub_category; that plugin doesn't exist here.
package kotlinx.android.synthetic.main.activity_sub_category

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.pelsanex.caloriesinfood.R
import com.pelsanex.framework.ui.views.SortView

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.sort_view: SortView get() = findViewById(R.id.sort_view)
val Activity.recycle_sub_categories: RecyclerView get() = findViewById(R.id.recycle_sub_categories)
val Activity.calculate_button: MaterialButton get() = findViewById(R.id.calculate_button)
val Activity.input_grams: EditText get() = findViewById(R.id.input_grams)
