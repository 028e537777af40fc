/*
 * Runs the home dashboard: a navigation drawer, a two-column grid of task categories, a list of
 * links and a wallet summary with a pie chart. When the screen opens, it shows the transaction
 * password dialog once, builds the static views, and starts the profile picture and link requests.
 * Each onResume fetches the wallet again. That response fills the five wallet string fields,
 * rebuilds the bonus list and, when any balance is non-zero, calls setPieChart, which reads those
 * same fields. All three requests run on the io scheduler, deliver results on the main thread and
 * are added to the inherited disposables.
 */
package com.dravilio.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.dravilio.R
import com.dravilio.adapter.BonusSummaryAdapter
import com.dravilio.adapter.CategoryAdapter
import com.dravilio.adapter.ImportantLinkAdapter
import com.dravilio.adapter.TaskBonusAdapter
import com.dravilio.dialog.TransactionPasswordDialog
import com.dravilio.pojo.BasePojo
import com.dravilio.pojo.BonusPieChart
import com.dravilio.pojo.BonusSummaryPojo
import com.dravilio.pojo.CategoryDataPojo
import com.dravilio.pojo.ImportantLinkPojo
import com.dravilio.pojo.LinkPojo
import com.dravilio.pojo.Tag
import com.dravilio.pojo.WalletPojo
import com.dravilio.util.AppConstant
import com.dravilio.util.ConnectionDetector
import com.dravilio.util.network.ApiClient
import com.dravilio.util.network.ApiEndPoint
import com.dravilio.util.network.RequestInterface
import com.nispok.snackbar.Snackbar
import com.nispok.snackbar.SnackbarManager
import com.nispok.snackbar.enums.SnackbarType
import com.nispok.snackbar.listeners.ActionClickListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TreeMap

import kotlinx.android.synthetic.main.activity_main.*

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SelectedValue
import lecho.lib.hellocharts.model.SliceValue

/**
 * SimpleDateFormat is built with the default locale on purpose, so the lint warning is suppressed
 * for the whole class.
 */
@SuppressLint("SimpleDateFormat")
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Built once in initialize from a fixed list of four categories. Item clicks come back to this
     * activity's onClick.
     */
    internal lateinit var categoryAdapter: CategoryAdapter
    lateinit var headerImage: ImageView
    internal lateinit var taskBonusAdapter: TaskBonusAdapter
    internal lateinit var taskWalletAdapter: TaskBonusAdapter
    internal lateinit var bonusSummaryAdapter: BonusSummaryAdapter
    internal lateinit var importantLinkAdapter: ImportantLinkAdapter
    private var dialogTitle: String? = null

    /**
     * Reassigned by both getWallet and getLinks. Each RecyclerView needs its own LayoutManager
     * instance, which is why a new one is created every time rather than shared.
     */
    internal lateinit var layoutManger2: LinearLayoutManager

    //for pie chart
    private var TagExpanse: Map<Int, Double>? = null
    private var Sum: Double= 0.0
    /**
     * Index of the slice the user last selected, or -1 before any selection. When set, the arrow
     * buttons start from it instead of pieSelectedPosition.
     */
    private var lastPieSelectedPosition = -1
    private var dateShownString: String? = null
    /**
     * When true, setPieChart hides the arrows and the chart wrapper instead of drawing slices.
     */
    internal var IS_EMPTY = false
    /**
     * Index into the current sliceValues list, moved by the arrow buttons with wrap-around.
     */
    private var pieSelectedPosition = 0
    private var Expanse: Map<Int, List<BonusPieChart>>? = null
    /**
     * Holds the tag id parsed back from the label of the slice selected most recently, so 1 to 4
     * once a slice has been picked.
     */
    private var tagId = -1
    private var originalTargets: FloatArray? = null

    /**
     * These wallet strings stay empty until the first successful wallet response. setPieChart and
     * the withdrawal menu item read them, so they reflect the latest response.
     */
    var cwallet =""
    var ewallet =""
    var uwallet =""
    var totaLearning =""
    var withdrawal =""

    /**
     * Sets up the progress bar before any request can call showProgress. initialize runs before
     * setListener, so views such as headerImage are bound before listeners and network callbacks
     * use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        val progressBar=findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)

        // The fragment manager restores an attached dialog after recreation, for example on
        // rotation. This check keeps a second copy from stacking on top of it.
        if (!hasOpenedDialogs()){
            val dialog = TransactionPasswordDialog.newInstance()
            dialog?.show(supportFragmentManager)
        }

        initialize()
        setListener()
    }

    private fun setListener() {
        nav_view.setNavigationItemSelectedListener(this)

        iv_profile.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity, ProfileActivity::class.java))
            }
        })
    }

    /**
     * The header greeting is built by string concatenation, so the i18n lint check is suppressed
     * here.
     */
    @SuppressLint("SetTextI18n")
    private fun initialize() {
        setDashboardHeader("HOME")
        iv_profile.visibility=View.VISIBLE


        // Clearing the tint list lets the menu icons keep their own colors instead of the default
        // tint.
        nav_view.itemIconTintList = null
        val toggle = ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        // Syncs the hamburger icon with the current drawer state. The toggle only animates because
        // it was registered as a drawer listener on the line above.
        toggle.syncState()

        val headerView = nav_view.getHeaderView(0)
        val tv_title = headerView.findViewById<TextView>(R.id.tv_dialog_title)
        // Assigned here, before getProfilePic runs below. The picture response writes into this
        // view, so this order has to be kept.
        headerImage = headerView.findViewById<ImageView>(R.id.imageView)
        tv_title.text = "Hi ${getFromPrefs(AppConstant.NAME)}"

        // The second argument of each entry is the key that onClick compares against. "level1" to
        // "level3" open ad screens, and any other key opens the daily task detail. With two grid
        // columns, these four entries form two rows.
        val categoryList=ArrayList<CategoryDataPojo>()
        categoryList.add(CategoryDataPojo("Level 1","level1",R.drawable.ic_quiz1,R.color.cat_color_1))
        categoryList.add(CategoryDataPojo("Level 2","level2",R.drawable.ic_quiz2,R.color.cat_color_2))
        categoryList.add(CategoryDataPojo("Level 3","level3",R.drawable.ic_quiz3,R.color.cat_color_3))
        categoryList.add(CategoryDataPojo("Daily Task Detail","3",R.drawable.ic_calendar_daily,R.color.cat_color_4))

        categoryAdapter = CategoryAdapter(categoryList, this@MainActivity)

        val mLayoutManager = GridLayoutManager(applicationContext, 2)

        rv_category.layoutManager = mLayoutManager
        rv_category.itemAnimator = DefaultItemAnimator()
        rv_category.adapter = categoryAdapter

        tv_go_to_web.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val i = Intent()
                i.action = Intent.ACTION_VIEW
                i.addCategory(Intent.CATEGORY_BROWSABLE)
                i.data = Uri.parse("https://company-site.example/")
                startActivity(i)
            }
        })

        getProfilePic()
        getLinks()
    }

    /**
     * Fetching the wallet on every resume means balances are refreshed after the user returns from
     * any screen, for example withdrawal.
     */
    override fun onResume() {
        getWallet()
        super.onResume()
    }

    /**
     * Scans every attached fragment instead of looking one up by tag. It returns true as soon as
     * any fragment is a TransactionPasswordDialog, and false when none is attached or the list is
     * null.
     */
    fun hasOpenedDialogs(): Boolean {
        val fragmentList: List<Fragment>? = supportFragmentManager.fragments
        if (fragmentList != null) {
            for (fragment in fragmentList) {
                if (fragment is TransactionPasswordDialog) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Rebuilds the chart from the current wallet strings each time getWallet finds a non-zero
     * balance. The TreeMap keeps tag ids in ascending order (1 to 4), so slice indexes follow that
     * order after zero entries are dropped.
     */
    private fun setPieChart() {
        var data: MutableMap<Int, Double?> = TreeMap()
        val expanse = HashMap<Int, MutableList<BonusPieChart>>()
        originalTargets = FloatArray(3)

        for (i in 0 until 3) {
            originalTargets!![i] = 0f
        }

        val list= ArrayList<Tag>()
        list.add(Tag(1,"Un-confirm Bonus","1",uwallet))
        list.add(Tag(2,"Confirm Bonus","2",cwallet))
        list.add(Tag(3,"Extra Bonus","3",ewallet))
        list.add(Tag(4,"Withdrawal","4",withdrawal))

        // Every tag id maps to the number parsed from that Tag's dragId. Zero-valued entries are
        // still stored here and filtered out when the slices are built.
        for (i in list.indices) {
            data.put(list.get(i).id, java.lang.Double.valueOf(list.get(i).dragId))
            expanse.put(list.get(i).id, mutableListOf<BonusPieChart>())
        }

        val c = Calendar.getInstance().time

        val df = SimpleDateFormat("dd/MM/yyyy")
        val formatedDate = df.format(c)

        tv_bonus_date.text =formatedDate
        tv_expanse.text =totaLearning

        if (IS_EMPTY) {
            tv_empty_tip.text =""
            icon_left.visibility =View.GONE
            icon_right.visibility =View.GONE
            all.visibility =View.GONE

        }else {
            tv_empty_tip.visibility =View.GONE
            val sliceValues = ArrayList<SliceValue>()

            // Only values of at least 1 become slices, and each slice is labelled with its tag id.
            // For example, with the four values 0, 150, 20 and 0, only ids 2 and 3 become slices,
            // so sliceValues has size 2 and index 0 is the confirm bonus.
            for (entry in data.entries) {
                if (entry.value!! >= 1) {
                    sliceValues.add(SliceValue(entry.value!!.toFloat(), resources.getColor(AppConstant.GetTagColorResource(entry.key))).setLabel(entry.key.toString()))
                }
            }

            val mPieChartData = PieChartData(sliceValues)
            mPieChartData.setHasLabels(false)
            mPieChartData.setHasLabelsOnlyForSelected(false)
            mPieChartData.setHasLabelsOutside(false)
            mPieChartData.setHasCenterCircle(true)

            pie_chart.setPieChartData(mPieChartData)
            pie_chart.setChartRotationEnabled(false)

            icon_right.visibility=View.VISIBLE
            // Steps backwards with wrap-around. Adding size before the modulo keeps the result
            // non-negative: with size 3 and position 0, (0 - 1 + 3) % 3 = 2.
            icon_right.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (lastPieSelectedPosition != -1) pieSelectedPosition = lastPieSelectedPosition

                    // sliceValues.size is never zero here, because getWallet only calls
                    // setPieChart when at least one balance is non-zero.
                    pieSelectedPosition = (pieSelectedPosition - 1 + sliceValues.size) % sliceValues.size

                    pie_chart.selectValue(SelectedValue(pieSelectedPosition, 0, SelectedValue.SelectedValueType.NONE))
                }
            })

            icon_left.visibility=View.VISIBLE
            // Steps forwards with wrap-around: with size 3 and position 2, (2 + 1) % 3 = 0.
            icon_left.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (lastPieSelectedPosition != -1) pieSelectedPosition = lastPieSelectedPosition
                    pieSelectedPosition = (pieSelectedPosition + 1) % sliceValues.size

                    pie_chart.selectValue(SelectedValue(pieSelectedPosition, 0, SelectedValue.SelectedValueType.NONE))
                }
            })

            pie_chart.onValueTouchListener = object : PieChartOnValueSelectListener {

                override fun onValueSelected(p: Int, sliceValue: SliceValue) {
                    // The label set when building the slices is the tag id as text, so parsing it
                    // recovers which bonus type was touched.
                    tagId=String(sliceValue.labelAsChars).toInt()
                    val slicePercentage = ((sliceValue.value / Sum) * 100f).toString()
                    // The value is truncated, not rounded: a slice of 150.7 shows "Bonus 150".
                    val msg = "Bonus ${sliceValue.value.toInt()}"

                    SnackbarManager.show(Snackbar.with(this@MainActivity)
                            .type(SnackbarType.MULTI_LINE)
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .margin(15, 15)
                            .backgroundDrawable(AppConstant.GetSnackBarBackground(-2))
                            .text(msg)
                            .textColor(Color.WHITE)
                            .actionColor(Color.WHITE)
                            .actionListener(mActionClickListenerForPie()))

                    // This only records p as the last selection when it differs from the stored
                    // one. The arrow buttons then continue from the slice the user touched.
                    if (p == lastPieSelectedPosition) {

                    } else {
                        lastPieSelectedPosition = p
                    }
                }
                override fun onValueDeselected() {

                }
            }
        }
    }

    private inner class mActionClickListenerForPie : ActionClickListener {
        override fun onActionClicked(snackbar: Snackbar) {

        }
    }
    /**
     * Back first closes an open drawer. The activity only finishes when the drawer is already
     * closed.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Every branch falls through to closing the drawer. Returning true marks the tapped item as
     * handled and selected, including ids not listed here.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {

            R.id.nav_invite -> {
               startActivity(Intent(this@MainActivity, ShareEarnActivity::class.java))
            }

            R.id.nav_terms -> {
                val i = Intent()
                i.action = Intent.ACTION_VIEW
                i.addCategory(Intent.CATEGORY_BROWSABLE)
                i.data = Uri.parse("http://company-site.example/panels/trems&con.php")
                startActivity(i)
            }

            R.id.nav_view_ads -> {
                startActivity(Intent(this@MainActivity, StartAppAdsActivity::class.java)
                        .putExtra("LEVEL","level1")
                        .putExtra("USER_ID",getFromPrefs(AppConstant.USER_ID)))
            }

            R.id.nav_support -> {
                startActivity(Intent(this@MainActivity, SupportActivity::class.java))
            }

            // Passes the confirmed balance as an Int. Before the first wallet response cwallet is
            // empty, so toIntOrNull yields null and 0 is sent.
            R.id.nav_withdrawal -> {
                startActivity(Intent(this@MainActivity, WithdrawalActivity::class.java)
                        .putExtra("Confirm_Wallet",cwallet.toIntOrNull() ?: 0))
            }


            R.id.nav_change_password -> {
                startActivity(Intent(this@MainActivity, ChangePasswordActivity::class.java))
            }

            R.id.nav_change_txn_password -> {
                startActivity(Intent(this@MainActivity, ChangeTransactionPasswordActivity::class.java))
            }
            R.id.nav_profile -> {
                startActivity(Intent(this@MainActivity, ProfileActivity::class.java))
            }
            R.id.nav_log_out -> {
                appLogout()
            }

        }

        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Reacts only to category grid items. It reads the key stored on the clicked view under
     * R.string.category and picks the target screen from it. Clicks on any other view id do
     * nothing.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.rl_item) {
            val level=v.getTag(R.string.category) as String
            if(level == "level1"){
                startActivity(Intent(this@MainActivity, StartAppAdsActivity::class.java)
                        .putExtra("LEVEL",level)
                        .putExtra("USER_ID",getFromPrefs(AppConstant.USER_ID)))
            }
            else if(level =="level2"){
                startActivity(Intent(this@MainActivity, FacebookAdsActivity::class.java)
                        .putExtra("LEVEL",level)
                        .putExtra("USER_ID",getFromPrefs(AppConstant.USER_ID)))
            }
            else if(level =="level3"){
                startActivity(Intent(this@MainActivity, StartAppAdsActivity::class.java)
                        .putExtra("LEVEL",level)
                        .putExtra("USER_ID",getFromPrefs(AppConstant.USER_ID)))
            }
            else{
                startActivity(Intent(this@MainActivity, DailyTaskDetailActivity::class.java))
            }


        }
    }

    /**
     * Sends the stored user id and password with the "wallet" action. On a status of "0", it
     * copies the five balances into the fields and then rebuilds the summary list and chart. Any
     * other status shows the server message as a toast.
     */
    private fun getWallet() {
        val isInternet = ConnectionDetector.isConnected(this)
        val userId = getFromPrefs(AppConstant.USER_ID)
        val password = getFromPrefs(AppConstant.PASSWORD)
        if (!isInternet) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {

            showProgress()
            // subscribeOn moves the network call onto the io scheduler, and observeOn delivers
            // both callbacks on the main thread. Both are needed because the callbacks touch views
            // directly.
            disposables.add(
                    ApiClient.getClient().create(RequestInterface::class.java)
                            .getWallet("wallet", userId, password)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(Consumer<WalletPojo> {

                                // hideProgress is called on both the success path and the error
                                // path, so the indicator shown above is always dismissed.
                                hideProgress()

                                if (it.status == "0") {
                                    cwallet = it.cwallet.toString()
                                    ewallet = it.ewallet.toString()
                                    uwallet = it.uwallet.toString()
                                    totaLearning = it.totalearning.toString()
                                    withdrawal = it.withdrawal.toString()

                                    val c = Calendar.getInstance().time

                                    val df = SimpleDateFormat("dd/MM/yyyy")
                                    val formatedDate = df.format(c)

                                    tv_bonus_date.text =formatedDate

                                    // Rebuilt on every response, so the list shows the latest
                                    // balances and today's date after each resume.
                                    val bonusList = ArrayList<BonusSummaryPojo>()
                                    bonusList.add(BonusSummaryPojo("Un-confirm Bonus","1",
                                            "Till Date $formatedDate",R.drawable.ring_white, uwallet,R.color.book_header))
                                    bonusList.add(BonusSummaryPojo("Confirm Bonus","2",
                                            "Till Date $formatedDate",R.drawable.ring_white, cwallet,R.color.closet_header))
                                    bonusList.add(BonusSummaryPojo("Extra Bonus","3",
                                            "Till Date $formatedDate",R.drawable.ring_white, ewallet,R.color.internet_header))
                                    bonusList.add(BonusSummaryPojo("Withdrawal","6",
                                            "Till Date $formatedDate",R.drawable.ring_white, withdrawal,R.color.my_blue))



                                    bonusSummaryAdapter = BonusSummaryAdapter(bonusList, this)

                                    layoutManger2 = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                                    rv_bonus_summary.layoutManager = layoutManger2
                                    rv_bonus_summary.itemAnimator = DefaultItemAnimator()
                                    rv_bonus_summary.adapter = bonusSummaryAdapter

                                    // The chart is drawn only when at least one of the four
                                    // balances is non-zero. Otherwise the whole card is hidden,
                                    // which also keeps the arrow handlers from ever seeing an
                                    // empty slice list.
                                    if (uwallet.toInt()==0&&cwallet.toInt()==0&&ewallet.toInt()==0&&withdrawal.toInt()==0){
                                        card_view.visibility =View.GONE
                                    }else{
                                        card_view.visibility =View.VISIBLE
                                        setPieChart()
                                    }


                                } else {
                                    showToast(it.message!!)
                                }
                            }, Consumer<Throwable> {
                                hideProgress()
                                println(it)
                                showToast(getString(R.string.request_failure))
                            })
            )
        }

    }

    /**
     * On a status of "0", the returned message is appended to the image base endpoint and loaded
     * into the drawer header image. Any other status is ignored without a message.
     */
    private fun getProfilePic() {
        val userId = getFromPrefs(AppConstant.USER_ID)
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            disposables.add(
                    ApiClient.getClient().create(RequestInterface::class.java)
                            .getProfilePic("profile", userId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(Consumer<BasePojo> {
                                hideProgress()
                                if (it.status == "0") {
                                    setProfileImageInLayout(ApiEndPoint.ENDPOINT_SERVER_IMAGE_BASE + it.message,headerImage)
                                }
                            }, Consumer<Throwable> {
                                hideProgress()
                                println(it)
                                showToast(getString(R.string.request_failure))
                            })
            )
        }
    }

    /**
     * Requests the link list with the "links" action. On success, the adapter is built from the
     * response's data list.
     */
    private fun getLinks() {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            disposables.add(
                    ApiClient.getClient().create(RequestInterface::class.java)
                            .getLink("links","links")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(Consumer<LinkPojo> {
                                hideProgress()
                                if (it.status == "0") {

                                    val list=ArrayList<ImportantLinkPojo>()
                                    list.add(ImportantLinkPojo("Google","1","www.google.com",R.drawable.ic_google))
                                    list.add(ImportantLinkPojo("Yahoo","2","www.yahoo.com",R.drawable.ic_yahoo))
                                    list.add(ImportantLinkPojo("Apple","3","www.apple.com",R.drawable.ic_apple))
                                    list.add(ImportantLinkPojo("Partner","3","www.partner-site.example",R.drawable.ic_download))

                                    importantLinkAdapter = ImportantLinkAdapter(it.data!!, this)

                                    layoutManger2 = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                                    rv_important_link.layoutManager = layoutManger2
                                    rv_important_link.itemAnimator = DefaultItemAnimator()
                                    rv_important_link.adapter = importantLinkAdapter

                                } else {
                                    // On a non-"0" status, the message is shown and the link
                                    // section views are passed to showHide.
                                    showToast(it.message!!)
                                    showHide(rl_link)
                                    showHide(fl_links)
                                }
                            }, Consumer<Throwable> {
                                hideProgress()
                                println(it)
                                showToast(getString(R.string.request_failure))
                            })
            )
        }
    }
}
