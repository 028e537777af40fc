/*
 * Lists LinkDataPojo entries as rows showing a name and a link, and opens the link in a browsable
 * activity when a row is tapped. Binding blanks both text views, then fills them from the entry at
 * that position and sets the click handler. addToList appends to the same list the adapter reads,
 * so entries only accumulate, and then redraws every row.
 */
package com.dravilio.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dravilio.R
import com.dravilio.pojo.LinkDataPojo

class ImportantLinkAdapter(private val list: MutableList<LinkDataPojo>, private var ctx: Activity) : RecyclerView.Adapter<ImportantLinkAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size // returns list size
    }

    /**
     * Clearing comes first because inflateData skips null fields; without it a recycled row whose
     * new entry has a null name would still show the previous entry's name.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear() // clean views status
        holder.onBind(position) // populate data in views
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_important_link, parent, false))
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_name).setText("")
            itemView.findViewById<TextView>(R.id.tv_link).setText("")
        }

        fun onBind(position: Int) {
            // Takes the entry's first three components, in that order, as logo, link and name;
            // logo is passed on but not displayed.
            val (logo, link, name) = list[position]

            inflateData(name, logo, link)

            setItemClickListener(link)
        }



        private fun setItemClickListener(url: String?) {
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // A null url makes the tap do nothing; any exception from parsing or starting
                    // the activity is caught, so a link that no activity can open is also ignored.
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

        private fun inflateData(name: String?, logo: String?, link: String?) {
            if(name != null) {
                itemView.findViewById<TextView>(R.id.tv_name).setText(name)
            }
            if(link != null) {
                itemView.findViewById<TextView>(R.id.tv_link).setText(link)
            }
        }
    }

    /**
     * Adds items to the current list and refreshes the views
     * @param items : items to append
     * @param ctx : parent class reference
     */
    internal fun addToList(items: List<LinkDataPojo>, ctx: Activity) {
        list.addAll(items)
        this.ctx = ctx
        notifyDataSetChanged()
    }
}
