// Stand-in for the subscription screen of the maker's billing library (not served): it says that
// premium can't be bought here, and closes.
package com.pelsanex.framework.ui.activities.subscription

import android.os.Bundle
import android.widget.Toast
import com.pelsanex.framework.R
import com.pelsanex.framework.ui.PelsaNexActivity

class SubscriptionActivity : PelsaNexActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Toast.makeText(this, R.string.premium_unavailable, Toast.LENGTH_LONG).show()
        finish()
    }
}
