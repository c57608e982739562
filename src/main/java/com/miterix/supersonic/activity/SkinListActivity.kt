/*
 * Lists the saved themes as selectable cards followed by a footer row, and lets the user pick the
 * current theme or open one for editing. The activity sets up the recycler once after creation and
 * redraws it on each later resume. The nested adapter reads each theme from ThemeDataUtil by its
 * row position, keeps the selected index in memory, and writes it back through ThemeDataUtil when
 * a card is tapped.
 */
package com.miterix.supersonic.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.miterix.supersonic.R
import com.miterix.supersonic.ThemeConst
import com.miterix.supersonic.ThemeDataUtil
import com.miterix.supersonic.utils.ImageUtils
import kotlinx.android.synthetic.main.activity_skin_list.*

class SkinListActivity : BaseTitleActivity() {

    val mSkinList: List<String> by lazy {
        mutableListOf<String>().also {
            (1..10).forEach {
                index -> it.add("样式$index")
            }
        }
    }

    override fun afterCreate() {
        super.afterCreate()
        initView()
    }

    private fun initView() {
        recycleSkin.layoutManager = LinearLayoutManager(this)
        recycleSkin.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(resources.getDrawable(R.drawable.driver_list))
        })
        recycleSkin.adapter = SkinAdapter(this)
    }

    private var mIsInit = true

    // The first resume comes right after afterCreate has attached a fresh adapter, so only later
    // resumes, such as returning from the edit screen, redraw the rows to show changed themes.
    override fun onResume() {
        super.onResume()
        if (!mIsInit) {
            recycleSkin.adapter?.notifyDataSetChanged()
        }
        mIsInit = false
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_skin_list
    }

    override fun getPageTitle(): Int {
        return R.string.theme_setting
    }

    class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvType: TextView = itemView.findViewById<TextView>(R.id.tvType)
        val btnEdit: View = itemView.findViewById<View>(R.id.btnEdit)
        val ivLogo: ImageView = itemView.findViewById<ImageView>(R.id.ivLogo)
        val tvTitle: TextView = itemView.findViewById<TextView>(R.id.tvTitle)
        val parentLayout: View = itemView.findViewById<View>(R.id.parentLayout)
        val ivSelected: ImageView = itemView.findViewById<ImageView>(R.id.ivSelected)
    }

    class FootHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    // Row positions double as theme indexes for ThemeDataUtil.readTheme and SkinEditActivity, so
    // the row order must match the order the themes are stored in.
    class SkinAdapter(val context: Context) : RecyclerView.Adapter<ViewHolder>() {
        private var ITEM_TYPE_THEME = 0
        private val ITEM_TYPE_FOOT = 1
        /**
         * Read once when the adapter is built; after that the card click handler keeps it in step
         * instead of reading it again.
         */
        private var mCurrentIndex = ThemeDataUtil.getCurrentIndex()
        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): ViewHolder {
            return when (viewType) {
                ITEM_TYPE_FOOT -> FootHolder(LayoutInflater.from(context).inflate(R.layout.foot_theme_list, group, false))
                else -> ThemeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_skin_list, group, false))
            }
        }

        override fun getItemCount(): Int {
            // One extra row for the footer: with 3 theme keys the count is 4, positions 0 to 2 are
            // themes and position 3 is the footer.
            return ThemeConst.THEME_KEY_LIST.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return when {
                // Only the last position maps to the footer type.
                position < itemCount - 1 -> ITEM_TYPE_THEME
                else -> ITEM_TYPE_FOOT
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Footer holders match no branch, so they have nothing to bind.
            when (holder) {
                is ThemeViewHolder -> {
                    val theme = ThemeDataUtil.readTheme(position)
                    // Style values other than the three listed fall back to the first template
                    // background.
                    holder.ivLogo.setBackgroundResource(when (theme!!.style) {
                        ThemeConst.THEME_STYLE_ONE -> R.drawable.bg_template_one
                        ThemeConst.THEME_STYLE_TOW -> R.drawable.bg_template_two
                        ThemeConst.THEME_STYLE_THREE -> R.drawable.bg_template_three
                        else -> R.drawable.bg_template_one
                    })
                    // A custom logo Uri takes priority; without one the built-in resource id is
                    // shown.
                    if (theme.logoUri.isNullOrEmpty()) {
                        holder.ivLogo.setImageResource(theme.logoResId)
                    } else {
                        ImageUtils.showImage(context, Uri.parse(theme.logoUri), holder.ivLogo)
                    }
                    holder.tvType.text = theme.name
                    holder.tvTitle.text = theme.title

                    // The listeners are set on every bind so they capture the position this holder
                    // currently shows.
                    holder.btnEdit.setOnClickListener {
                        SkinEditActivity.startActivity(context, position)
                    }
                    holder.parentLayout.setOnClickListener {
                        ThemeDataUtil.saveCurrentIndex(position)
                        mCurrentIndex = position
                        // A full refresh is needed because both the previously selected row and
                        // the new one change their check mark and background.
                        notifyDataSetChanged()
                    }

                    // The first two themes cannot be edited; INVISIBLE keeps the button's space in
                    // the layout.
                    holder.btnEdit.visibility = if (position < 2) View.INVISIBLE else View.VISIBLE
                    holder.ivSelected.visibility = if (position == mCurrentIndex) View.VISIBLE else View.INVISIBLE
                    holder.parentLayout.setBackgroundResource(if (position == mCurrentIndex) R.drawable.shape_bg_item_theme_selected else R.drawable.shape_bg_item_theme_normal)
                }
            }
        }
    }

    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, SkinListActivity::class.java))
        }
    }

}
