/*
 * Supplies the row view for native ads shown through NativeAdsWrapperAdapter: it inflates
 * item_sub_category_food_ad and fills its TemplateView when an ad is given.
 */
package com.pelsanex.caloriesinfood.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelsanex.caloriesinfood.R
import com.pelsanex.framework.ads.NativeAdsWrapperAdapter
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.nativead.NativeAd

class FoodAdHolder : NativeAdsWrapperAdapter.CustomNativeAdViewHolder() {

    override fun onCreateViewHolder(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sub_category_food_ad, parent, false)
    }

    override fun fillNative(itemView: View?, nativeAd: NativeAd?) {
        // The bare itemView!! throws if the view is null, and after it the lines below can use
        // itemView as non-null.
        itemView!!
        if (nativeAd != null) {
            itemView.findViewById<TemplateView>(R.id.native_item).setNativeAd(nativeAd)
            itemView.findViewById<TemplateView>(R.id.native_item).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TemplateView>(R.id.native_item).visibility = View.GONE
        }
    }
}
