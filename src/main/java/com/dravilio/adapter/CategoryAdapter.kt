/*
 * Shows categories in a RecyclerView from a list that addToList grows. It binds each item_category
 * row by clearing it and then writing the name, logo and card color. Each row forwards clicks to
 * the context it was inflated with and carries the category title as a keyed tag for that listener
 * to read.
 */
package com.dravilio.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravilio.R
import com.dravilio.pojo.CategoryDataPojo
import kotlinx.android.synthetic.main.item_category.view.*

class CategoryAdapter(private val list: MutableList<CategoryDataPojo>, private var ctx: Activity) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        // clear runs first so that a recycled row with a null name or logo does not keep the
        // previous row's values.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category, parent, false)
        return CategoryViewHolder(view)
    }

    internal fun addToList(items: List<CategoryDataPojo>, ctx: Activity) {
        this.list.addAll(items)
        this.ctx = ctx
        notifyDataSetChanged()
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun onBind(position: Int) {
            val (name, title, logoId, backColorId) = list[position]

            inflateData(name, title, logoId, backColorId)
            // The hosting activity handles clicks and reads the category from the tag
            itemView.rl_item.setOnClickListener(itemView.context as View.OnClickListener)
            // The tag key is a resource id, as keyed setTag requires, and the stored title may be
            // null.
            itemView.rl_item.setTag(R.string.category, title)
        }

        fun clear() {
                itemView.iv_cat.setImageDrawable(null)
                itemView.tv_title.text = ""
        }

        private fun inflateData(name: String?, title: String?, logoId: Int?, backColorId: Int?) {
            if (name != null)
                itemView.tv_title.text = name
            if (logoId != null)
                itemView.iv_cat.setImageResource(logoId)
            if(backColorId != null) {
                itemView.cv_cat.setCardBackgroundColor(ctx.resources.getColor(backColorId))
            }
        }
    }
}
