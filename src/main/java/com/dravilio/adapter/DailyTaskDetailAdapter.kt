/*
 * Shows daily task entries in a RecyclerView, each row giving a date and three level texts from a
 * DailyTaskDetailPojo. addToList grows the adapter's list and refreshes every row. On each bind
 * the holder blanks its four texts, writes the non-null ones, and paints the row with a color
 * drawn from colorArr and resolved through the Activity's resources.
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
import com.dravilio.pojo.DailyTaskDetailPojo
import kotlinx.android.synthetic.main.item_daily_task.view.*

class DailyTaskDetailAdapter(private val list: MutableList<DailyTaskDetailPojo>, private var ctx: Activity) : RecyclerView.Adapter<DailyTaskDetailAdapter.ViewHolder>() {

    // Color resource ids: cat_color_1 and cat_color_4 each appear twice among five entries, so
    // each is picked with chance 2/5 and cat_color_3 with 1/5.
    var colorArr = arrayOf(R.color.cat_color_1, R.color.cat_color_4, R.color.cat_color_3, R.color.cat_color_4, R.color.cat_color_1)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_daily_task, parent, false)
        return ViewHolder(view)
    }

    internal fun addToList(items: List<DailyTaskDetailPojo>, ctx: Activity) {
        this.list.addAll(items)
        this.ctx = ctx
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun onBind(position: Int) {
            // The four names bind by component position in the pojo, so date, level1, level2 and
            // level3 follow its property order rather than its property names.
            val (date, level1, level2, level3) = list[position]

            inflateData(date, level1, level2, level3)
        }

        fun clear() {
            itemView.tv_date.text = ""
            itemView.tv_level1.text = ""
            itemView.tv_level2.text = ""
            itemView.tv_level3.text = ""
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

        private fun inflateData(date: String?, level1: String?, level2: String?, level3: String?
        ) {
            if (date != null)
                itemView.tv_date.text = date
            if (level1 != null)
                itemView.tv_level1.text = level1
            if (level2 != null)
                itemView.tv_level2.text = level2
            if (level3 != null)
                itemView.tv_level3.text = level3

            // Pick a random background color from the palette for each row
            itemView.rl_item.setBackgroundColor(ctx.resources.getColor(colorArr.random()))

        }
    }
}
