/*
 * Shows bonus summaries in a RecyclerView as one card per BonusSummaryPojo. addToList grows the
 * adapter's own mutable list. For each position, RecyclerView gets a holder inflated from
 * item_bonus_summary, and the adapter clears it and then fills it from the list entry. The
 * Activity held in ctx resolves card background colors, and addToList swaps it for the one passed
 * in.
 */
package com.dravilio.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravilio.R
import com.dravilio.pojo.BonusSummaryPojo
import kotlinx.android.synthetic.main.item_bonus_summary.view.*

class BonusSummaryAdapter(private val list: MutableList<BonusSummaryPojo>, private var ctx: Activity) : RecyclerView.Adapter<BonusSummaryAdapter.CategoryViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    // Clearing first matters because holders are recycled and inflateData writes only non-null
    // fields, so a null field would otherwise keep the text or image of the row that used this
    // holder before.
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bonus_summary, parent, false)
        return CategoryViewHolder(view)
    }

    // Appends rather than replaces and keeps duplicates, and it redraws every row even when items
    // is empty.
    internal fun addToList(items: List<BonusSummaryPojo>, ctx: Activity) {
        this.list.addAll(items)
        this.ctx = ctx
        notifyDataSetChanged()
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun onBind(position: Int) {
            // Destructuring binds by the pojo's component order, not by name, so these six values
            // take their meaning from the order of its properties.
            val (name, title, date, logoId, bonus, backColor) = list[position]

            inflateData(name, title, date, logoId, bonus, backColor)
        }

        fun clear() {
                itemView.iv_summary.setImageDrawable(null)
                itemView.tv_title_summary.text = ""
            itemView.tv_date.text = ""
            itemView.tv_bonus.text = ""
        }

        private fun setItemClickListener(url: String?) {
            itemView.setOnClickListener {
                try {
                    if (url != null) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        itemView.context.startActivity(intent)
                    }

                } catch (ignored: Exception) {

                }
            }
        }

        private fun inflateData(name: String?, title: String?, date: String?, logoId: Int?,
                                bonus: String?, backColor: Int?) {
            if (name != null)
                itemView.tv_title_summary.text = name
            if(date != null)
                itemView.tv_date.text = date
            if(bonus != null)
                itemView.tv_bonus.text = bonus
            if (logoId != null)
                itemView.iv_summary.setImageResource(logoId)
            if(backColor != null) {
                // backColor is a color resource id resolved through the Activity, not a packed
                // ARGB value.
                itemView.cv_bonus_sum.setCardBackgroundColor(ctx.resources.getColor(backColor))
            }
        }
    }
}
