/*
 * Lists TaskBonusPojo entries as cards with a title, a task text and an image resource, and tints
 * each card's background by the from value given at construction. Binding blanks the image and
 * both texts, then fills them from the entry at that position. addToList appends to the adapter's
 * own list, so entries accumulate, and then redraws all rows.
 */
package com.dravilio.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dravilio.R
import com.dravilio.pojo.TaskBonusPojo

class TaskBonusAdapter(private val list: MutableList<TaskBonusPojo>, private var ctx: Activity, private var from:String) : RecyclerView.Adapter<TaskBonusAdapter.CategoryViewHolder>() {

    override fun getItemCount(): Int {
        return list.size // returns list size
    }

    /**
     * Clearing first matters because inflateData only sets non-null fields; without it a recycled
     * card would keep the old image or text when the new entry's value is null.
     */
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.clear() // clean views status
        holder.onBind(position) // populate data in views
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_task_bonus, parent, false))
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.findViewById<ImageView>(R.id.iv_task).setImageDrawable(null)
            itemView.findViewById<TextView>(R.id.tv_task_title).setText("")
            itemView.findViewById<TextView>(R.id.tv_task).setText("")
        }

        fun onBind(position: Int) {
            // Takes the entry's first four components in order; earning is passed to inflateData
            // but not shown.
            val (taskTitle, earning, image, task) = list[position]

            inflateData(taskTitle, earning, image, task)
        }

        private fun inflateData(taskTitle: String?, earning: String?, image: Int?, task: String?) {
            if(taskTitle != null) {
                itemView.findViewById<TextView>(R.id.tv_task_title).setText(taskTitle)
            }
            if(task != null) {
                itemView.findViewById<TextView>(R.id.tv_task).setText(task)
            }
            if(image != null) {
                // image is treated as a drawable resource id rather than a url or bitmap.
                itemView.findViewById<ImageView>(R.id.iv_task).setImageResource(image)
            }
            // The background depends only on from, not on the entry, so every card in one adapter
            // shares it: from = "money" gives the green gradient, and any other value, such as
            // "task", gives the blue one. equals is case-sensitive, so "Money" also gives blue.
            if(from.equals("money")) {
                itemView.findViewById<LinearLayout>(R.id.ll_main_task).setBackgroundResource(R.drawable.background_grad_green)
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_main_task).setBackgroundResource(R.drawable.background_grad_blue)
            }
        }

        private fun setItemClickListener(url: String?) {
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    if(url != null) {
                        try {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(url)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            itemView.context.startActivity(intent)
                        } catch (e: Exception) {

                        }
                    }
                }
            })

        }
    }

    /**
     * Adds items to the current list and refreshes the views
     * @param items : items to append
     * @param ctx : parent class reference
     */
    internal fun addToList(items: List<TaskBonusPojo>, ctx: Activity) {
        list.addAll(items)
        this.ctx = ctx
        notifyDataSetChanged()
    }
}
