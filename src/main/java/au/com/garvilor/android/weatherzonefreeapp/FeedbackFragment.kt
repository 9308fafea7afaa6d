/*
 * Shows a feedback form, fills it from stored user data and device details, and sends what the
 * user enters through AmazonSESSender, with an optional screenshot path. onViewCreated binds the
 * views, prefills the name, email and the location that newInstance set, builds the debug text,
 * and wires the add screenshot, remove screenshot, close and submit buttons. Picking a screenshot
 * runs through attachScreenshot, a runtime permission request when needed, and onActivityResult,
 * which keeps the chosen path in the hidden filePath view. Submitting checks the fields, builds an
 * HTML body with buildEmailMessage and hands it to the sender. onResponse then closes the screen,
 * or onError lets the user submit again.
 */
package au.com.garvilor.android.weatherzonefreeapp

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import au.com.garvilor.android.weatherzonefreeapp.fragments.NavigationFragmentUIChangeListener
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences
import au.com.garvilor.android.weatherzonefreeapp.utils.AmazonSESSender
import au.com.garvilor.android.weatherzonefreeapp.utils.RealPathUtil
import au.com.garvilor.android.weatherzonefreeapp.utils.StringUtils
import au.com.garvilor.weatherzonewebservice.model.Location

import com.bumptech.glide.Glide

import java.io.File

/**
 * Implements EmailProcessListener so that the sender registered in onViewCreated can call back
 * into onResponse or onError.
 */
class FeedbackFragment : Fragment(), AmazonSESSender.EmailProcessListener {

    /**
     * Request codes passed to startActivityForResult and requestPermissions; the result callbacks
     * match on them to tell the picker result from the permission result.
     */
    private val PICKFILE_RESULT_CODE = 7001
    private val EXTERNAL_FILE_PERMISSION: Int = 7002
    private var closeActivity: AppCompatImageButton? = null
    private var addScreenshot: AppCompatButton? = null
    private var removeScreenshot: AppCompatButton? = null
    private var removeScreenshotLayout: LinearLayout? = null
    private var supportInfoTable: TableLayout? = null

    /**
     * Set from outside. It gets true before the fragment hands control to the picker or the
     * permission dialog, and false when any result comes back.
     */
    var imageSelectListener: NavigationFragmentUIChangeListener? = null

    private var amazonSESSender: AmazonSESSender? = null

    private var progressBar: ProgressBar? = null
    private var userName: AppCompatEditText? = null
    private var emailId: AppCompatEditText? = null
    private var userFeedback: AppCompatEditText? = null
    private var userLocation: AppCompatEditText? = null
    private var deviceId: AppCompatTextView? = null
    private var device: AppCompatTextView? = null
    private var deviceOS: AppCompatTextView? = null
    private var appVersion: AppCompatTextView? = null
    /**
     * Hidden view whose text holds the chosen screenshot path. Empty text means no screenshot,
     * both in the email body and in the list handed to the sender.
     */
    private var filePath: AppCompatTextView? = null
    private var mandatoryWarning: AppCompatTextView? = null
    private var thumbnail: AppCompatImageView? = null
    private var submitFeedback: AppCompatButton? = null
    /**
     * HTML debug block filled by setDebugInfoText. The clipboard copy and the email body both
     * reuse it, so it must be built before either runs.
     */
    private var supportDetails = ""

    /**
     * Labels carry bold tags because the body and the debug text are built as HTML; the values
     * appended after them are inserted as typed.
     */
    private val NAME = "<b>Name</b>"
    private val EMAIL = "<b>Email</b>"
    private val MESSAGE = "<b>Message</b>"
    private val LOCATION = "<b>Location</b>"
    private val DEBUG_INFORMATION = "<b>Debug Information</b>"
    private val DEVICE_ID = "<b>Device ID</b>"
    private val DEVICE = "<b>Device</b>"
    private val OS = "<b>OS</b>"
    private val OS_ANDROID = "Android - "
    private val APP_VERSION = "<b>App Version</b>"
    private val SCREENSHOT = "<b>Screenshot</b>"
    private val SCREENSHOT_ADDED = "<b>Screenshot Attached</b>"
    private val SCREENSHOT_NOT_ADDED = "<b>No Screenshot</b>"
    private val LINE_BREAK = "<br/>"


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The back-stack flag is cleared for every result, including cancelled or unrelated ones,
        // before the request code is checked.
        imageSelectListener?.keepBackStack(false)
        if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            // A URI that RealPathUtil cannot resolve gives an empty path, which leaves filePath
            // blank so buildEmailMessage reports no screenshot.
            val sourcePath = RealPathUtil.getRealPath(context, data?.data) ?: ""
            Glide.with(this).load(File(sourcePath)).transform().into(thumbnail!!)
            removeScreenshotLayout?.visibility = View.VISIBLE
            addScreenshot?.visibility = View.GONE
            filePath?.setText(sourcePath)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById<ProgressBar>(R.id.feedback_progress)
        userName = view.findViewById<AppCompatEditText>(R.id.user_name)
        emailId = view.findViewById<AppCompatEditText>(R.id.user_email_id)
        userLocation = view.findViewById<AppCompatEditText>(R.id.user_location)
        userFeedback = view.findViewById<AppCompatEditText>(R.id.user_feedback)
        deviceId = view.findViewById<AppCompatTextView>(R.id.device_id)
        device = view.findViewById<AppCompatTextView>(R.id.device)
        deviceOS = view.findViewById<AppCompatTextView>(R.id.device_os)
        appVersion = view.findViewById<AppCompatTextView>(R.id.app_version)
        mandatoryWarning = view.findViewById<AppCompatTextView>(R.id.mandatory_warning_message)
        filePath = view.findViewById<AppCompatTextView>(R.id.file_path)
        addScreenshot = view.findViewById<AppCompatButton>(R.id.add_screenshot)
        removeScreenshot = view.findViewById<AppCompatButton>(R.id.remove_screenshot)
        removeScreenshotLayout = view.findViewById<LinearLayout>(R.id.remove_screenshot_layout)
        supportInfoTable = view.findViewById<TableLayout>(R.id.support_info_table)
        thumbnail = view.findViewById<AppCompatImageView>(R.id.thumbnail)
        submitFeedback = view.findViewById<AppCompatButton>(R.id.submit_button)

        // Removing clears the stored path and swaps the buttons back, so the next submit is
        // treated as having no screenshot.
        removeScreenshot?.setOnClickListener {
            filePath?.setText("")
            removeScreenshotLayout?.visibility = View.GONE
            addScreenshot?.visibility = View.VISIBLE
        }

        // Copies the debug block as plain text: Html.fromHtml turns the <br/> tags into line
        // breaks and drops the bold tags. Returning true consumes the long press.
        supportInfoTable?.setOnLongClickListener{
            with(context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            {
                val clip = ClipData.newPlainText("support-information", Html.fromHtml(supportDetails))
                this.setPrimaryClip(clip)
            }
            Toast.makeText(context, "Text copied to clipboard", Toast.LENGTH_SHORT).show()
            true
        }

        // Prefills only for a logged-in user. The account username goes into the email field, and
        // a null first name leaves the name field for the user to type.
        val user = UserPreferences.getUser(context!!)
        if (user?.isLoggedIn() == true) {
            if (user.firstName != null) userName?.setText(user.firstName)
            emailId?.setText(user.username)
        }
        // appLocation lives in the companion object, so it holds whatever the latest newInstance
        // call stored.
        userLocation?.setText(appLocation)


        addScreenshot?.setOnClickListener {
            attachScreenshot()
        }

        // Runs before any long press or submit can happen, since both read supportDetails.
        setDebugInfoText()

        closeActivity = view.findViewById(R.id.btn_close)
        closeActivity?.setOnClickListener() {
            fragmentManager!!.popBackStackImmediate()
        }

        // Nothing here makes the path view visible; it serves as storage for the chosen path, not
        // as display.
        filePath?.visibility = View.GONE
        amazonSESSender = AmazonSESSender.getInstance(context)
        // Registers this fragment so that the sender's results reach onResponse and onError.
        amazonSESSender?.setEmailProcessListener(this)
        submitFeedback?.setOnClickListener {

            // If any required field is blank, all four hints turn red and the warning shows, not
            // just the empty field's, and nothing is sent.
            if (userName?.text.isNullOrBlank() || emailId?.text.isNullOrBlank() || userLocation?.text.isNullOrBlank() || userFeedback?.text.isNullOrBlank()) {
                userName?.setHintTextColor(resources.getColor(R.color.colorRed))
                emailId?.setHintTextColor(resources.getColor(R.color.colorRed))
                userFeedback?.setHintTextColor(resources.getColor(R.color.colorRed))
                userLocation?.setHintTextColor(resources.getColor(R.color.colorRed))
                mandatoryWarning?.visibility = View.VISIBLE
                return@setOnClickListener
            }
            // The email format is checked only after all four fields are filled.
            if (!StringUtils.isEmailValid(emailId?.text.toString())) {
                Toast.makeText(context, R.string.invalid_email, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            progressBar?.visibility = View.VISIBLE
            // Disabling the button blocks a second send while this one is pending.
            submitFeedback?.isEnabled = false
            val body = buildEmailMessage(
                userName?.text.toString(),
                emailId?.text.toString(),
                userFeedback?.text.toString()
            )
            // Order passed to sendEmail: the HTML body, the screenshot path (an empty string when
            // there is none), then the sender's email.
            val list_attach = arrayListOf(body, filePath?.text.toString(), emailId?.text.toString())
            amazonSESSender?.sendEmail(emailId?.text.toString(), list_attach)
            Toast.makeText(context, R.string.sending_feedback, Toast.LENGTH_SHORT).show()
            // Re-enable the feedback button only on sending of feedback failure

        }
    }


    override fun onResponse() {
        // Returns early once the fragment is no longer attached, so context and fragmentManager
        // are only used while attached.
        if (!isAdded) return
        Toast.makeText(context, R.string.feedback_sent, Toast.LENGTH_SHORT).show()
        // Success closes the form by popping it off the back stack.
        fragmentManager!!.popBackStackImmediate()
    }

    override fun onError() {
        if (!isAdded) return
        progressBar?.visibility = View.GONE
        submitFeedback?.isEnabled =true
        Toast.makeText(context, R.string.feedback_failure, Toast.LENGTH_SHORT).show()
    }

    /**
     * Each section is a bold label, <br/>, the value, then two <br/>. For example, name "Ann"
     * gives "<b>Name</b><br/>Ann<br/><br/>". Location is read from the view, not from a parameter.
     */
    private fun buildEmailMessage(nameText: String, emailText: String, messageText: String): String {
        val builder = StringBuilder()
        builder.append(NAME)
            .append(LINE_BREAK)
            .append(nameText)
            .append(LINE_BREAK)
            .append(LINE_BREAK)
        builder.append(EMAIL)
            .append(LINE_BREAK)
            .append(emailText)
            .append(LINE_BREAK)
            .append(LINE_BREAK)
        builder.append(MESSAGE)
            .append(LINE_BREAK)
            .append(messageText)
            .append(LINE_BREAK)
            .append(LINE_BREAK)

        builder.append(LOCATION)
            .append(LINE_BREAK)
            .append(userLocation?.text.toString())
            .append(LINE_BREAK)
            .append(LINE_BREAK)

        // Only whether a path exists is reported here; the path itself goes to the sender in the
        // attachment list.
        if (filePath?.text.toString().isBlank()) {
            builder.append(SCREENSHOT)
                .append(LINE_BREAK)
                .append(SCREENSHOT_NOT_ADDED)
                .append(LINE_BREAK)
                .append(LINE_BREAK)
        } else {
            builder.append(SCREENSHOT)
                .append(LINE_BREAK)
                .append(SCREENSHOT_ADDED)
                .append(LINE_BREAK)
                .append(LINE_BREAK)
        }

        // supportDetails is already HTML and is embedded unchanged.
        builder.append(DEBUG_INFORMATION)
            .append(LINE_BREAK)
            .append(supportDetails)
            .append(LINE_BREAK)
            .append(LINE_BREAK)

        return builder.toString()

    }

    /**
     * Sets the back-stack flag before leaving for either the picker or the permission dialog,
     * because both come back through a result callback that clears it.
     */
    private fun attachScreenshot() {
        if (checkPermissionForReadExternalStorage()) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            imageSelectListener?.keepBackStack(true)
            startActivityForResult(intent, PICKFILE_RESULT_CODE)
        } else {
            try {
                imageSelectListener?.keepBackStack(true)
                // When permission is granted, onRequestPermissionsResult calls this method again,
                // which then opens the picker. A denial ends the flow. Exceptions are printed and
                // rethrown.
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    EXTERNAL_FILE_PERMISSION
                )
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        imageSelectListener?.keepBackStack(false)
        when (requestCode) {
            EXTERNAL_FILE_PERMISSION -> {
                // An empty grant array, as with an interrupted request, is treated like a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    attachScreenshot()
                }
            }
        }
    }

    private fun setDebugInfoText() {
        val pInfo = context?.packageManager?.getPackageInfo(context!!.packageName, 0)  //versionName

        var codeName = ""
        // Reads each public int constant of Build.VERSION_CODES by reflection and compares it with
        // SDK_INT. A field that fails to read stays at -1 and never matches, and if several match,
        // the last one visited wins.
        for (field in Build.VERSION_CODES::class.java.fields) {
            var fieldValue = -1

            try {
                fieldValue = field.getInt(Any())
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                codeName = field.name
            }
        }

        // Same section layout as buildEmailMessage; the OS entry reads as the code name followed
        // by the release in brackets.
        supportDetails = StringBuilder().append(DEVICE_ID).append(LINE_BREAK)
            .append(UserPreferences.getDeviceId(context)).append(LINE_BREAK).append(LINE_BREAK).append(DEVICE)
            .append(LINE_BREAK).append(Build.MODEL).append(LINE_BREAK)
            .append(LINE_BREAK).append(OS).append(LINE_BREAK)
            .append(codeName).append(" (").append(Build.VERSION.RELEASE).append(")").append(LINE_BREAK)
            .append(LINE_BREAK).append(APP_VERSION).append(LINE_BREAK)
            .append(pInfo?.versionName).append(" - ").append(2149).append(LINE_BREAK)
            .toString()

        // The visible table shows the same values as plain text.
        deviceId?.text = UserPreferences.getDeviceId(context)
        device?.text = Build.MODEL
        deviceOS?.text = codeName + " (" + Build.VERSION.RELEASE + ")"
        appVersion?.text = pInfo?.versionName + " - " + 2149
    }

    /**
     * On API 23 and above, a null context gives a null result, which is not PERMISSION_GRANTED, so
     * the method returns false.
     */
    fun checkPermissionForReadExternalStorage(): Boolean {
        // Runtime permission is checked only from API 23; earlier versions grant it at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val result = context?.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            return result == PackageManager.PERMISSION_GRANTED
        } else {
            return true
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_feedback, container, false)
    }

    companion object {
        /**
         * Shared by all instances. newInstance must run before the view is created for the prefill
         * to show this value, and a null location or field appears as the text "null" through the
         * string template.
         */
        private var appLocation = ""
        fun newInstance(location: Location?): FeedbackFragment {
            appLocation = "${location?.name}, ${location?.state}"
            return FeedbackFragment()
        }
    }

    override fun onResume() {
        super.onResume()
    }

}
