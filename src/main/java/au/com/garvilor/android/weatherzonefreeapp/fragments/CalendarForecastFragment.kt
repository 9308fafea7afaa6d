/*
 * Shows a forecast calendar screen with two switchable views, a rainfall calendar and a
 * temperature calendar, along with the rainfall issue notes, their issue date, an MREC advert and
 * scroll-based panel analytics. Once the view exists, getViewReferences wires the views, setColors
 * passes the rainfall colour scale, and fetchRainfallData asks the repository for local weather.
 * The callback's started and finished events move a shared counter that checkRefreshing turns into
 * the spinner state. Received weather is split by setRainfallData into calendar rows and script
 * text, while setUpPobBannerView rebuilds the advert on each data arrival or tab change, choosing
 * the ad unit from whichever calendar is visible. The repository and starting location come from
 * onCreate, so fetches depend on it having run first.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import au.com.garvilor.android.weatherzonefreeapp.Injection
import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity
import au.com.garvilor.android.weatherzonefreeapp.R
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics
import au.com.garvilor.android.weatherzonefreeapp.analytics.PanelTracker.PanelClassification
import au.com.garvilor.android.weatherzonefreeapp.interfaces.BottomNavigationViewPage
import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences
import au.com.garvilor.android.weatherzonefreeapp.subscriptions.SubscriptionManager
import au.com.garvilor.android.weatherzonefreeapp.utils.InterstitialAdEvent
import au.com.garvilor.android.weatherzonefreeapp.utils.PobAdUtils
import au.com.garvilor.android.weatherzonefreeapp.views.POBBannerViewWithPlaceholder
import au.com.garvilor.android.weatherzonefreeapp.views.RainfallCalendarView
import au.com.garvilor.android.weatherzonefreeapp.views.TemperatureCalendarView
import au.com.garvilor.android.weatherzonefreeapp.views.WZSwipeRefreshLayout
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource
import au.com.garvilor.weatherzonewebservice.model.LocalWeather
import au.com.garvilor.weatherzonewebservice.model.Location
import au.com.garvilor.weatherzonewebservice.model.Script
import com.PinkiePie
import com.google.android.gms.ads.AdSize
import com.google.android.material.tabs.TabLayout
import com.pubmatic.sdk.openwrap.eventhandler.dfp.DFPBannerEventHandler
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicInteger
import org.greenrobot.eventbus.Subscribe
import org.joda.time.DateTime

class CalendarForecastFragment : BaseLocalWeatherFragment(), SwipeRefreshLayout.OnRefreshListener, BottomNavigationViewPage {

    private var mSwipeRefreshLayout: WZSwipeRefreshLayout? = null
    private var mIsRefreshing: Boolean = false
    private var mListener: LocalWeatherFragment.LocalWeatherFragmentListener? = null
    private var mRainScript: TextView? = null
    private var mHowThisForecastIsMade: TextView? = null
    private var mRainfallCalendarView: RainfallCalendarView? = null
    private var mTemperatureCalendarView: TemperatureCalendarView? = null
    private var calendarTypeTabLayout: TabLayout? = null
    private var mGarvilorRepository: GarvilorDataSource? = null
    /**
     * Number of repository requests currently in flight, raised by onNetworkRequestStarted and
     * lowered by onNetworkRequestFinished; checkRefreshing reads it to decide whether the spinner
     * shows. Atomic, so increments and decrements from callbacks are never lost.
     */
    private val mNetworkRequests = AtomicInteger(0)
    private var mIssueNotesDate: TextView? = null
    private var pobBannerView: POBBannerViewWithPlaceholder? = null
    private var mAdContainer: LinearLayout? = null
    private var mScrollingContentContainer: LinearLayout? = null
    private var mRainfallCalendarHolder: LinearLayout? = null
    private var mRemoveAdvertisingViewContainer: RelativeLayout? = null
    private var mScrollView: ScrollView? = null
    private var mRemoveAdvertising: TextView? = null

    /**
     * Keeps the spinner on while any request is outstanding. For example, two starts give 2
     * (spinning), one finish gives 1 (still spinning) and the second gives 0 (stopped). A count
     * that has gone below zero is put back to 0, so a later start still turns the spinner on.
     */
    private fun checkRefreshing() {
        if (mNetworkRequests.get() > 0) {
            mSwipeRefreshLayout!!.isRefreshing = true
        } else {
            mNetworkRequests.set(0)
            mSwipeRefreshLayout!!.isRefreshing = false
        }
    }

    /**
     * Returns the text of the first script that rainfallScriptIsValid accepts. A null list, or one
     * with no match, gives an empty string, which setRainfallData shows as blank notes.
     */
    private fun extractRainfallScript(scripts: List<Script>?): String {
        scripts?.forEach {
            if (rainfallScriptIsValid(it)) {
                return it.text
            }
        }
        return ""
    }

    /**
     * Only the first valid script is looked at; its yyyy-MM-dd issue date is reformatted as day
     * without a leading zero, full month name, then four-digit year. The month name follows the
     * device's default locale. A missing, empty or unparseable date, or no valid script, leaves
     * the placeholder "-".
     */
    private fun extractRainfallScriptIssueDate(scripts: List<Script>?): String {
        var date = "-"

        scripts?.forEach {
            if (this.rainfallScriptIsValid(it)) {
                val rawDate: String? = it.issued.localIssueDateString
                val rawDateFormatter = SimpleDateFormat("yyyy-MM-dd")
                try {
                    if(!rawDate.isNullOrEmpty()) {
                        date = SimpleDateFormat("d MMMM yyyy").format(rawDateFormatter.parse(rawDate))
                    }
                } catch (exception: ParseException) {
                    return date
                }
                return date
            }
        }

        return date
    }

    /**
     * On a swipe the SwipeRefreshLayout already shows its spinner, so it is only switched on here
     * for programmatic loads. Nothing is requested once the fragment has lost its activity.
     */
    private fun fetchRainfallData(fromSwipe: Boolean) {
        if (!fromSwipe) {
            mSwipeRefreshLayout?.isRefreshing = true
        }

        mIsRefreshing = true

        if (activity == null) {
            return
        }

        val currentlySelectedLocation = LocationPreferences.getCurrentlySelectedLocation(context?.applicationContext)
        // For a follow-me location, the last stored latitude/longitude replaces mLocation, but
        // only when one has been saved. Otherwise the location from onCreate or setNewLocation is
        // used.
        if (currentlySelectedLocation != null && currentlySelectedLocation.isFollowMe
                && LocationPreferences.getLastLocationLatLon(context) != null) {
            mLocation = LocationPreferences.getLastLocationLatLon(context)
        }

        mGarvilorRepository?.getLocalWeather(object : GarvilorDataSource.LocalWeatherCallback {

            override fun onNetworkRequestStarted() {
                mNetworkRequests.incrementAndGet()
                checkRefreshing()
            }

            // The callback can arrive after the fragment is detached, so it stops there when there
            // is no activity. The banner is built from the activity's own local weather rather
            // than from the received object. A null result leaves the calendars as they were and
            // only updates the spinner.
            override fun onLocalWeatherReceived(localWeather: LocalWeather?, fetchedTime: DateTime) {
                if (this@CalendarForecastFragment.activity == null) {
                    return
                }
                val listeningActivity: LocalWeatherActivity? = this@CalendarForecastFragment.activity as LocalWeatherActivity
                setUpPobBannerView(listeningActivity!!.getmLocalWeather())
                if(localWeather != null)
                setRainfallData(localWeather)
                checkRefreshing()
            }

            override fun onNetworkRequestFinished() {
                mNetworkRequests.decrementAndGet()
                checkRefreshing()
            }

            override fun onLocalWeatherNotAvailable() {
                checkRefreshing()
            }
        }, 12, mLocation, UnitPreferences.getRollover(activity as Context))
    }

    /**
     * The casts are unchecked, so the layout must contain each of these ids with the matching view
     * type or view creation throws. The tab layout alone is cast safely and may be absent.
     */
    private fun getViewReferences(view: View) {
        mScrollView = view.findViewById<View>(R.id.scrollView) as ScrollView
        mScrollingContentContainer = view.findViewById<View>(R.id.scrollingContentContainer) as LinearLayout
        mRainfallCalendarView = view.findViewById<View>(R.id.rainfall_calendar) as RainfallCalendarView
        mRainfallCalendarHolder = view.findViewById<View>(R.id.rainfall_calendar_holder) as LinearLayout
        mAdContainer = view.findViewById<View>(R.id.adHolder) as LinearLayout
        mRemoveAdvertisingViewContainer = view.findViewById<View>(R.id.remove_advertising_view_container) as RelativeLayout
        mTemperatureCalendarView = view.findViewById<View>(R.id.temperature_calendar) as TemperatureCalendarView
        mRainScript = view.findViewById<View>(R.id.text_rainfall_script) as TextView
        mHowThisForecastIsMade = view.findViewById<View>(R.id.text_rainfall_explanation) as TextView
        mRemoveAdvertising = view.findViewById<View>(R.id.remove_advertising) as TextView
        mSwipeRefreshLayout = view.findViewById<View>(R.id.calendar_swipe_refresh) as WZSwipeRefreshLayout
        mIssueNotesDate = view.findViewById<View>(R.id.issue_notes_date_label) as TextView

        mSwipeRefreshLayout?.setColorSchemeResources(
                R.color.garvilor_color_refresh_1,
                R.color.garvilor_color_refresh_2,
                R.color.garvilor_color_refresh_3,
                R.color.garvilor_color_refresh_4)

        mSwipeRefreshLayout?.setOnRefreshListener(this)

        mRemoveAdvertising?.setOnClickListener {
            (activity as LocalWeatherActivity).onNavigattionChangeRequest(18)
        }

        // Tab 0 shows the rainfall calendar; every other position, and a null tab, shows the
        // temperature calendar. Because the two views swap visibility, temperatureCalendarIsShown
        // and the ad-unit choice both follow the selected tab.
        calendarTypeTabLayout = view.findViewById<View>(R.id.calendarTypeTabLayout) as? TabLayout
        calendarTypeTabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position){
                    0 -> {
                        mTemperatureCalendarView?.visibility = View.GONE
                        mRainfallCalendarHolder?.visibility = View.VISIBLE
                    } else -> {
                        mTemperatureCalendarView?.visibility = View.VISIBLE
                        mRainfallCalendarHolder?.visibility = View.GONE
                    }
                }
                // The ad unit depends on the selected calendar, so the advert is set up again.
                val listeningActivity: LocalWeatherActivity? = this@CalendarForecastFragment.activity as LocalWeatherActivity
                setUpPobBannerView(listeningActivity!!.getmLocalWeather())
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

        })

    }

    /**
     * The host activity must implement LocalWeatherFragmentListener. Any other activity fails at
     * attach with a ClassCastException that names it.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            mListener = activity as LocalWeatherFragment.LocalWeatherFragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener")
        }

    }

    /**
     * mLocation and the repository are set here, before the view exists. Without a context the
     * repository stays null, and the repository call in fetchRainfallData is then skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLocation = LocationPreferences.getCurrentlySelectedLocation(context?.applicationContext)
        if (context != null) {
            mGarvilorRepository = Injection.provideGarvilorRepository(context!!.applicationContext) as GarvilorDataSource?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forecast_calendar, container, false)
    }

    @Subscribe
    fun onEvent(event: InterstitialAdEvent) {
    }

    override fun onRefresh() {
        fetchRainfallData(true)
    }

    override fun onResume() {
        super.onResume()
        resetPanelTrackingAnalytics()
    }

    /**
     * View references must be collected before setColors and fetchRainfallData, since both work
     * through those fields. Panel tracking needs mScrollView, so it is set up last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getViewReferences(view)
        setColors(view.context)

        fetchRainfallData(false)

        setupPanelTrackingAnalytics()
    }

    private fun setColors(context: Context) {
        val resources = context.resources
        // Both arrays run in the same order, nil, low, moderate and high, so the background and
        // text colour at one index describe the same rainfall band.
        val bgColors = intArrayOf(resources.getColor(R.color.garvilor_color_rainfall_nil), resources.getColor(R.color.garvilor_color_rainfall_low), resources.getColor(R.color.garvilor_color_rainfall_mod), resources.getColor(R.color.garvilor_color_rainfall_high))
        val fgColors = intArrayOf(resources.getColor(R.color.garvilor_color_rainfall_text_nil), resources.getColor(R.color.garvilor_color_rainfall_text_low), resources.getColor(R.color.garvilor_color_rainfall_text_mod), resources.getColor(R.color.garvilor_color_rainfall_text_high))
        mRainfallCalendarView?.setColors(bgColors, fgColors)
    }

    override fun pageTabWasClickedWhenAlreadyOnPage() {
    }

    /**
     * Both forecast lists are passed without their first entry, so [a, b, c] becomes [b, c]. An
     * empty list makes subList(1, 0) throw; the exception is logged and the calendars keep their
     * previous content. Missing rainfall or local forecasts clear only the rainfall calendar.
     */
    private fun setRainfallData(localWeather: LocalWeather?) {
        if (localWeather != null) {
            if (localWeather.rainfallForecasts != null && localWeather.localForecasts != null) {
                try {
                    mRainfallCalendarView?.setRainfallForecasts(localWeather.rainfallForecasts.forecasts.subList(1, localWeather.rainfallForecasts.forecasts.size), localWeather.localForecasts.forecasts.subList(1, localWeather.localForecasts.forecasts.size))
                    mTemperatureCalendarView?.setTemperatureForecasts(localWeather.rainfallForecasts?.forecasts?.subList(1, localWeather.rainfallForecasts.forecasts.size), localWeather.localForecasts.forecasts.subList(1, localWeather.localForecasts.forecasts.size))
                } catch (t: Exception) {
                    Log.e(TAG, t.toString())
                }

            } else {
                mRainfallCalendarView?.setRainfallForecasts(null, null)
            }
            // Without scripts, the notes are blanked and the date falls back to "-", the same
            // placeholder the extractors return when nothing matches.
            if (localWeather.scripts != null) {
                mRainScript?.text = extractRainfallScript(localWeather.scripts)
                mIssueNotesDate?.text = extractRainfallScriptIssueDate(localWeather.scripts)
            } else {
                mRainScript?.text = ""
                mIssueNotesDate?.text = "-"
            }
            mRainfallCalendarView!!.resources
        } else {
            mRainfallCalendarView?.setRainfallForecasts(null, null)
            mRainScript!!.text = ""
            mIssueNotesDate!!.text = "-"
        }
    }

    /**
     * A null location is ignored and the previous one kept. The new location is used only on the
     * next fetch, for example through loadLocalWeatherData.
     */
    fun setNewLocation(location: Location?) {
        if (location != null) {
            mLocation = location
        }
    }

    /**
     * A script counts as the rainfall comment only when its type is exactly "RAIND" and its code
     * is exactly "COMMENT"; the comparisons are case-sensitive.
     */
    private fun rainfallScriptIsValid(scriptInQuestion: Script): Boolean {
        return "RAIND" == scriptInQuestion.type && "COMMENT" == scriptInQuestion.code
    }

    /**
     * Does nothing when no local weather or no context is available, leaving the advert containers
     * as they were.
     */
    private fun setUpPobBannerView(localWeatherObject: LocalWeather?) {
        // Shows the MREC advert when the user should see ads, otherwise hides the advert containers.
        if (localWeatherObject != null && context != null) {
            if (SubscriptionManager.getInstance(context).showAds()) {
                mAdContainer?.visibility = LinearLayout.VISIBLE
                mRemoveAdvertisingViewContainer?.visibility = LinearLayout.VISIBLE
                // We have to set the correct ad unit based on which calendar type is selected.
                var adUnit: String? = UserPreferences.getMrecAdUnitTempForecastScreen(context)
                // Zero is View.VISIBLE, so any state other than visible, meaning the rainfall tab,
                // switches to the rain-screen ad unit.
                if(mTemperatureCalendarView?.visibility != 0) {
                    // Rainfall calendar
                    adUnit = UserPreferences.getMrecAdUnitRainForecastScreen(context)
                }

                // The DFP event handler gets a config listener built from the local weather, which
                // is why this method needs a LocalWeather to run.
                val dfpEventHandler = DFPBannerEventHandler(context!!, adUnit, AdSize.MEDIUM_RECTANGLE)

                // DFP related
                dfpEventHandler.setConfigListener(PobAdUtils.getDFPConfigListener(localWeatherObject, context))

                // Simple PlaceholderAppearance Controller
                val placeholderAppearance = POBBannerViewWithPlaceholder.PlaceholderAppearance.MREC_300_250_LOADING

                // Create a POBBannerViewWithPlaceholder object with specific placement appearance
                pobBannerView = POBBannerViewWithPlaceholder(placeholderAppearance, context!!, "YOUR_PUBMATIC_PUBLISHER_ID", PobAdUtils.profileId, adUnit, dfpEventHandler)
                PinkiePie.DianePie()

                // Load advertising asset
                pobBannerView?.proceedToLoadAd()

                // A new banner is created on each call, so the container is emptied first to keep
                // only one advert. The banner is also detached from any earlier parent, because a
                // view with a parent cannot be added again.
                mAdContainer?.removeAllViews()

                // And finally display the banner view onscreen
                if (pobBannerView?.parent != null) {
                    (pobBannerView?.parent as ViewGroup).removeView(pobBannerView!!)
                }
                mAdContainer?.addView(pobBannerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            } else {
                mAdContainer?.visibility = LinearLayout.GONE
                mRemoveAdvertisingViewContainer?.visibility = LinearLayout.GONE
            }
        }
    }

    /**
     * A view counts as reached once the bottom of the visible scroll area passes the view's top.
     * For example, with a scroll view 800 high, scrollY 300 and the view at y 1000, 1100 > 1000
     * gives true; at scrollY 100, 900 does not pass 1000. Gone or not yet measured views never
     * count.
     */
    private fun hasScrolledDownTo(view: View?): Boolean {
        if (mScrollView == null || view == null) return false
        if (view.visibility == View.GONE) return false
        val mscrollView = mScrollView ?: return false
        return if (view.measuredHeight > 0 && mscrollView.measuredHeight + mscrollView.scrollY > view.y) true else false
    }

    // Sets up scroll listeners for figuring out which panels the user has seen.
    private fun setupPanelTrackingAnalytics() {
        // Clears both calendar trackers so that a new view starts with no panels recorded as seen.
        resetPanelTrackingAnalytics()

        var panelsToSendWithNoSelection = arrayListOf<PanelClassification>()

        // View.setOnScrollChangeListener exists only from API 23, so older devices use a
        // ViewTreeObserver listener that builds the same panel lists.
        if (Build.VERSION.SDK_INT >= 23) {
            // This is the standard thing to do for Marshmallow and later.
            mScrollView?.setOnScrollChangeListener({ v: View,
                                                     scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                if (mScrollView == null) {
                    return@setOnScrollChangeListener
                }

                val panelsToSendWithSelection = arrayListOf<PanelClassification>()
                // The scrolled-past list is replaced with an empty one on every scroll event, so
                // each call passes only the panels found for that event.
                panelsToSendWithNoSelection = arrayListOf<PanelClassification>()

                if (hasScrolledDownTo(mAdContainer)) {
                    // The MREC panel is classified by whether the banner has loaded an advert at
                    // that moment; with no banner created yet it is reported as not loaded.
                    panelsToSendWithSelection.add(if (pobBannerView?.loadedAdvert() == true) PanelClassification.Mrec1WhenAdvertIsLoaded else PanelClassification.Mrec1WhenAdvertIsNotLoaded)
                }

                if (hasScrolledDownTo(mRainScript)) {
                    panelsToSendWithSelection.add(PanelClassification.IssueNotes)
                }

                if (hasScrolledDownTo(mHowThisForecastIsMade)) {
                    panelsToSendWithSelection.add(PanelClassification.HowThisForecastWasMade)
                }

                // Results go to the tracker for whichever calendar is visible, so switching tabs
                // sends later scroll events to the other tracker.
                if (temperatureCalendarIsShown()) {
                    Analytics.Panel.Tracking.CalendarTemperature.trackViewedPanelsAndScrolledPastPanels(panelsToSendWithSelection, panelsToSendWithNoSelection)
                } else {
                    Analytics.Panel.Tracking.CalendarRainfall.trackViewedPanelsAndScrolledPastPanels(panelsToSendWithSelection, panelsToSendWithNoSelection)
                }
            })
        } else if (Build.VERSION.SDK_INT < 23) {
            // This is the backwards compatible approach to instrumenting panel tracking.
            val viewTreeObserver = mScrollView?.viewTreeObserver
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnScrollChangedListener {
                    if (mScrollView == null) {
                        return@addOnScrollChangedListener
                    }

                    val panelsToSendWithSelection = arrayListOf<PanelClassification>()
                    panelsToSendWithNoSelection = arrayListOf<PanelClassification>()

                    if (hasScrolledDownTo(mAdContainer)) {
                        panelsToSendWithSelection.add(if (pobBannerView?.loadedAdvert() == true) PanelClassification.Mrec1WhenAdvertIsLoaded else PanelClassification.Mrec1WhenAdvertIsNotLoaded)
                    }

                    if (hasScrolledDownTo(mRainScript)) {
                        panelsToSendWithSelection.add(PanelClassification.IssueNotes)
                    }

                    if (hasScrolledDownTo(mHowThisForecastIsMade)) {
                        panelsToSendWithSelection.add(PanelClassification.HowThisForecastWasMade)
                    }

                    if (temperatureCalendarIsShown()) {
                        Analytics.Panel.Tracking.CalendarTemperature.trackViewedPanelsAndScrolledPastPanels(panelsToSendWithSelection, panelsToSendWithNoSelection)
                    } else {
                        Analytics.Panel.Tracking.CalendarRainfall.trackViewedPanelsAndScrolledPastPanels(panelsToSendWithSelection, panelsToSendWithNoSelection)
                    }
                }
            }
        }
    }

    /**
     * True only when the temperature calendar is VISIBLE (0); a missing view counts as rainfall.
     */
    private fun temperatureCalendarIsShown(): Boolean {
        return mTemperatureCalendarView?.visibility == 0
    }

    /**
     * Called from onResume and from setupPanelTrackingAnalytics, so tracking starts over each time
     * the screen comes back into view.
     */
    private fun resetPanelTrackingAnalytics() {
        Analytics.Panel.Tracking.CalendarTemperature.reset()
        Analytics.Panel.Tracking.CalendarRainfall.reset()
    }

    override fun pageViewAnalyticsEvent(): Analytics.Event = Analytics.PageView.Calendar

    override fun eventForStickyBannerAdvertWasViewed(): Analytics.Event = Analytics.StickyBanner.Viewed.CalendarForecast

    override fun eventForStickyBannerAdvertWasNotViewed(): Analytics.Event = Analytics.StickyBanner.NotViewed.CalendarForecast

    companion object {
        /**
         * Location arguments are applied by the base class, and the returned fragment is cast back
         * to this type.
         */
        fun newInstance(location: Location?): CalendarForecastFragment {
            return BaseLocalWeatherFragment.applyLocationArguments(location, CalendarForecastFragment()) as CalendarForecastFragment
        }

        private val TAG = "RainfallForecast"
    }

    /**
     * Public entry point to a fetch; passing true leaves the spinner to the swipe gesture, and
     * passing false turns it on here.
     */
    fun loadLocalWeatherData(fromSwipe: Boolean) {
        fetchRainfallData(fromSwipe)
    }

    override fun tag(): String = TAG
}
