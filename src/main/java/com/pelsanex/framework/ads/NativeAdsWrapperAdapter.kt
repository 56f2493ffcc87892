package com.pelsanex.framework.ads

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Wraps a list adapter and puts one ad row after every [interval] rows of it. Ad rows take their
 * own positions, so the wrapped rows are never shifted out or hidden; any change the wrapped
 * adapter reports is passed on.
 */
class NativeAdsWrapperAdapter(
    private val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    private val interval: Int,
    private val holder: CustomNativeAdViewHolder
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Makes and fills the view of one ad row; nativeAd is null while no ad has been received.
     */
    abstract class CustomNativeAdViewHolder {
        abstract fun onCreateViewHolder(parent: ViewGroup): View
        abstract fun fillNative(itemView: View?, nativeAd: NativeAd?)
    }

    private class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    init {
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                notifyDataSetChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                notifyDataSetChanged()
        })
    }

    private fun isAd(position: Int) = (position + 1) % (interval + 1) == 0

    /** Position in the wrapped adapter of a row that is not an ad. */
    private fun wrappedPosition(position: Int) = position - (position + 1) / (interval + 1)

    override fun getItemCount(): Int = adapter.itemCount + adapter.itemCount / interval

    override fun getItemViewType(position: Int): Int =
        if (isAd(position)) AD_VIEW_TYPE else adapter.getItemViewType(wrappedPosition(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == AD_VIEW_TYPE) AdViewHolder(holder.onCreateViewHolder(parent))
        else adapter.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is AdViewHolder) {
            // The ad service here sends no ads, so every ad row is filled without one.
            holder.fillNative(viewHolder.itemView, null)
        } else {
            adapter.onBindViewHolder(viewHolder, wrappedPosition(position))
        }
    }

    companion object {
        private const val AD_VIEW_TYPE = -0x4144
    }
}
