/*
 * Shows the app's settings screen: the activity hosts a preference fragment that wires each
 * preference row to an action. In onCreatePreferences the fragment builds the Google sign-in
 * client and sets the click handlers for subscription, policy pages, step counter permissions, ads
 * consent and Firebase login and logout. In onCreateView it starts updateData, which reads the
 * stored profile and reminder values on the IO dispatcher and then binds summaries and dialogs on
 * the main thread. The reminder switch and time picker store their values in localData and
 * schedule or cancel the alarm through NotificationScheduler, always passing the same constant 9.
 * A premium status observer and the asynchronous consent check both write the ads section's
 * visibility, and they share the consentFormAvailable flag.
 */
package com.pelsanex.bmiweighttracker.ui.activities

import android.Manifest
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.app.AppController
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.notifications.AlarmReceiver
import com.pelsanex.bmiweighttracker.notifications.LocalData
import com.pelsanex.bmiweighttracker.notifications.NotificationScheduler
import com.pelsanex.bmiweighttracker.stepcounter.API26Wrapper
import com.pelsanex.bmiweighttracker.ui.inputDialog.DateDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.GenderDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.HeightDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.NameDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.StepGoalDialog
import com.pelsanex.framework.ads.AdsConsent
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.PelsaNexActivity
import com.pelsanex.framework.ui.activities.WebViewActivity
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import com.pelsanex.framework.utils.Utils
import com.fondesa.kpermissions.PermissionStatus
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.pelsanex.bmiweighttracker.utils.Utils.formatHeight

/**
 * Holds only the toolbar and a container; all settings logic lives in the nested SettingsFragment.
 */
class SettingsActivity : PelsaNexActivity() {

    /**
     * The fragment is put in with replace, so after a recreation the restored fragment in
     * R.id.settings is swapped for a new one instead of a second one being stacked on top of it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings, SettingsFragment())
            .commit()
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The toolbar's up arrow is routed to the back handling and reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Each setting is read from PreferencesRepository or localData and written back there from a
     * click, change or dialog listener. The rows are looked up by their keys in
     * R.xml.root_preferences. A missing key only skips that row, because every lookup is
     * null-safe.
     */
    class SettingsFragment : PreferenceFragmentCompat() {

        /**
         * Built from the attached activity on first use.
         */
        val localData by lazy { LocalData(requireContext()) }

        /**
         * This runs before onCreateView, so mGoogleSignInClient is set before any click handler or
         * updateData can use it.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            // The ID token is requested because onActivityResult turns account.idToken into the
            // Firebase credential, and the email is requested too.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()

            mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)

            findPreference<Preference>("get_premium")?.setOnPreferenceClickListener {
                startActivity(Intent(requireContext(), SubscriptionActivity::class.java))
                true
            }
            findPreference<Preference>("privacy_policy")?.setOnPreferenceClickListener {
                WebViewActivity.openPrivacyPolicy(requireContext())
                true
            }
            findPreference<Preference>("terms_of_use")?.setOnPreferenceClickListener {
                WebViewActivity.openTermsOfUse(requireContext())
                true
            }
            findPreference<Preference>("more_apps")?.setOnPreferenceClickListener {
                Utils.openPlayAccount(requireContext())
                true
            }
            findPreference<Preference>("stepcounter")?.setOnPreferenceClickListener {

                // Open the notification settings once the step counter permissions are granted,
                // otherwise ask for them first
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.FOREGROUND_SERVICE
                    ) == PackageManager.PERMISSION_GRANTED
                    &&
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                            || ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.ACTIVITY_RECOGNITION
                    ) == PackageManager.PERMISSION_GRANTED)
                ) {

                    // Reached when FOREGROUND_SERVICE is granted and, on Q and above,
                    // ACTIVITY_RECOGNITION is granted as well. No request is made.
                    API26Wrapper.launchNotificationSettings(requireActivity())

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // On Q and above both permissions are requested in one request. If any of them
                    // is denied, the listener does nothing and the settings stay closed.
                    val request = permissionsBuilder(
                        Manifest.permission.ACTIVITY_RECOGNITION,
                        Manifest.permission.FOREGROUND_SERVICE
                    ).build()
                    request.addListener { result: List<PermissionStatus> ->
                        if (result.allGranted()) {
                            // Once everything is granted the notification settings open.
                            API26Wrapper.launchNotificationSettings(requireActivity())
                        }
                    }
                    request.send()


                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Reached only below Q, so ACTIVITY_RECOGNITION is not requested and only
                    // FOREGROUND_SERVICE is.
                    val request = permissionsBuilder(
                        Manifest.permission.FOREGROUND_SERVICE
                    ).build()
                    request.addListener { result: List<PermissionStatus> ->
                        if (result.allGranted()) {
                            API26Wrapper.launchNotificationSettings(requireActivity())
                        }
                    }
                    request.send()

                } else {
                    // Below P no permission request is made, and the settings open directly.
                    API26Wrapper.launchNotificationSettings(requireActivity())
                }
                true
            }
            // Hidden first, so the section never shows before the consent check has answered.
            findPreference<Preference>("ads_category")?.isVisible = false
            findPreference<Preference>("personalized_ads")?.let {

                // The answer is stored in consentFormAvailable so that the premium observer below
                // can combine it with premium status on its later emissions.
                AdsConsent.isConsentFormAvailable(requireActivity()) { available ->
                    consentFormAvailable = available
                    findPreference<Preference>("ads_category")?.isVisible = available && !SubscriptionHelper.hasPremium()
                }

                // Whether the section is visible or not, this click handler is always attached to
                // the personalized_ads row.
                it.setOnPreferenceClickListener {
                    AdsConsent.openConsentForm(requireActivity())
                    true
                }
            }
            // Login is offered only to premium users. Other users go to the subscription screen.
            // The request code 1 must match the check in onActivityResult.
            findPreference<Preference>("login")?.setOnPreferenceClickListener {

                if (SubscriptionHelper.hasPremium()) {
                    startActivityForResult(mGoogleSignInClient.signInIntent, 1);
                } else {
                    startActivity(Intent(requireContext(), SubscriptionActivity::class.java))
                }
                true
            }

            // Both the Google client and Firebase are signed out. updateUser then runs right away
            // and reads currentUser to swap the login and logout rows.
            findPreference<Preference>("logout")?.setOnPreferenceClickListener {
                mGoogleSignInClient.signOut();
                FirebaseAuth.getInstance().signOut()
                updateUser()
                true
            }

            // Observed with the fragment's lifecycle. Premium users get both the ads section and
            // the upgrade entry hidden.
            // Others see the ads section only when a consent form exists.
            SubscriptionHelper.premiumStatus.observe(this) {
                findPreference<PreferenceCategory>("ads_category")?.isVisible = !it && consentFormAvailable
                findPreference<Preference>("get_premium")?.isVisible = !it
            }

            // Sets the first login/logout state from any Firebase user that already exists, before
            // either click has happened.
            updateUser();
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // The Google sign-in result completes the sign-in with Firebase, whose user the cloud
            // sync works for; a cancelled sign-in is a failed Task and changes nothing.
            if (requestCode == 1) {
                GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener { account ->
                    val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                    FirebaseAuth.getInstance().signInWithCredential(credential).addOnSuccessListener {
                        // The sync runs only after Firebase sign-in succeeds, so the user it works
                        // with is the one that just signed in.
                        AppController.instance.synchronizeSignedInUser()
                        updateUser()
                    }
                }
            }
        }

        /**
         * Keeps exactly one of the login and logout rows visible, depending on whether Firebase
         * has a current user.
         */
        private fun updateUser() {
            if (FirebaseAuth.getInstance().currentUser != null) {
                findPreference<Preference>("login")?.isVisible = false
                findPreference<Preference>("logout")?.isVisible = true
            } else {
                findPreference<Preference>("login")?.isVisible = true
                findPreference<Preference>("logout")?.isVisible = false
            }
        }

        /**
         * The preference views are created by super first. updateData then runs and binds the
         * stored values into them.
         */
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View? {
            val superView = super.onCreateView(inflater, container, savedInstanceState)
            updateData()
            return superView
        }

        /**
         * Assigned in onCreatePreferences. The login and logout handlers read it, and they can
         * only be clicked after that assignment.
         */
        private lateinit var mGoogleSignInClient: GoogleSignInClient
        /**
         * Starts as false, so the ads section stays hidden until the consent callback reports that
         * a form is available.
         */
        private var consentFormAvailable = false

        /**
         * Runs in the view lifecycle scope, so the work is cancelled when the view is destroyed.
         * Reads happen on IO and the UI binding happens in a child coroutine on Main. Each run
         * replaces the summaries and listeners set before it. The local vars are captured by those
         * listeners, so a toggle's state carries from one click to the next.
         */
        private fun updateData(): Job = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {

            var heightImperial = PreferencesRepository.heightImperial
            var weightImperial = PreferencesRepository.weightImperial
            val isMale = PreferencesRepository.male
            val name = PreferencesRepository.name
            // Gets the reminder time ready as display text here, so the time row's title can be
            // set on Main without formatting there.
            val time = getFormattedTime(localData.firstHour, localData.firstMin)
            val stepGoal = PreferencesRepository.stepsGoal
            var date = PreferencesRepository.dateOfBirth
            val height = PreferencesRepository.height


            // Preferences and dialogs may only be touched on the main thread, so all binding
            // happens inside this launch.
            launch(Dispatchers.Main) {
                // Example: heightImperial is false, so the title reads the metric text. One click
                // flips it to true, changes the title and saves true. A second click goes back to
                // false.
                findPreference<Preference>("height_imperial")?.let {
                    it.title =
                        if (heightImperial) "Height - Imperial system" else "Height - Metric system"
                    it.setOnPreferenceClickListener { _ ->
                        heightImperial = !heightImperial
                        it.title =
                            if (heightImperial) "Height - Imperial system" else "Height - Metric system"
                        PreferencesRepository.heightImperial = heightImperial
                        true
                    }
                }
                findPreference<Preference>("weight_imperial")?.let {
                    it.title =
                        if (weightImperial) "Weight - Imperial system" else "Weight - Metric system"
                    it.setOnPreferenceClickListener { _ ->
                        weightImperial = !weightImperial
                        it.title =
                            if (weightImperial) "Weight - Imperial system" else "Weight - Metric system"
                        PreferencesRepository.weightImperial = weightImperial
                        true
                    }
                }
                // The summary shows the stored goal. The dialog is given the current summary as
                // its start value and writes its result back into the summary when it is
                // dismissed.
                findPreference<Preference>("input_steps_goal")?.let {
                    it.summary = "$stepGoal"
                    it.setOnPreferenceClickListener { preference ->
                        val stepGoalDialog = StepGoalDialog()
                        val bundle = Bundle()
                        // The dialog's starting value is parsed back from the summary. The summary
                        // must therefore only ever hold the plain number, set from stepGoal or
                        // the dialog's stepGoal, or toInt() throws.
                        bundle.putInt("stepGoal", it.summary!!.toString().toInt())
                        stepGoalDialog.arguments = bundle
                        stepGoalDialog.onDismissListener = {
                            it.summary = "${stepGoalDialog.stepGoal}"
                        }
                        stepGoalDialog.show(childFragmentManager, "")
                        true
                    }
                }

                // If no birth date is stored, the summary is empty. Otherwise it is formatted as
                // day, short month and year, for example 05 Mar 1990.
                findPreference<Preference>("input_date_of_birth")?.let {
                    it.summary =
                        date?.let { it1 -> SimpleDateFormat("dd MMM yyyy").format(it1.toDate()) }
                            ?: ""
                    it.setOnPreferenceClickListener { preference ->
                        val dateDialog = DateDialog()
                        val bundle = Bundle()

                        bundle.putString("title", "Start date")
                        // Passes the current date, which may be null. This is the closure's date
                        // var, so it reflects the last value picked in this binding.
                        bundle.putSerializable("date", date)
                        dateDialog.arguments = bundle
                        // On dismiss the summary is updated, and the picked date is kept in the
                        // closure and saved to PreferencesRepository.
                        dateDialog.onDismissListener = {
                            it.summary = SimpleDateFormat("dd MMM yyyy").format(dateDialog.date.toDate())
                            date = dateDialog.date
                            PreferencesRepository.dateOfBirth = date
                        }
                        dateDialog.show(childFragmentManager, "")
                        true
                    }
                }
                // The summary uses heightImperial from the closure. The height toggle above
                // updates that same var, so a height picked after a toggle is formatted in the new
                // unit.
                findPreference<Preference>("input_height")?.let {
                    it.summary =
                        height?.let { it1 -> it1.formatHeight(heightImperial) } ?: ""
                    it.setOnPreferenceClickListener { preference ->
                        val heightDialog = HeightDialog()
                        val bundle = Bundle()

                        // The dialog gets save set to true. Unlike the date handler, this one does
                        // not write to PreferencesRepository itself.
                        bundle.putBoolean("save", true)
                        heightDialog.arguments = bundle
                        heightDialog.onDismissListener = {
                            it.summary = heightDialog.height.formatHeight(heightImperial)
                        }
                        heightDialog.show(childFragmentManager, "")
                        true
                    }
                }
                // isMale has three states: true shows Male, false shows Female, and null shows the
                // prompt.
                findPreference<Preference>("gender")?.let {
                    it.summary =
                        if (isMale == true) "Male" else if (isMale == false) "Female" else "Enter your gender"
                    it.setOnPreferenceClickListener { preference ->
                        val genderDialog = GenderDialog()
                        val bundle = Bundle()
                        bundle.putBoolean("save", true)
                        genderDialog.arguments = bundle
                        genderDialog.onDismissListener = {
                            it.summary = if (genderDialog.male) "Male" else "Female"
                        }
                        genderDialog.show(childFragmentManager, "")
                        true
                    }
                }
                findPreference<Preference>("input_name")?.let {
                    it.summary = name
                    it.setOnPreferenceClickListener { preference ->
                        val nameDialog = NameDialog()
                        nameDialog.onDismissListener = {
                            it.summary = nameDialog.name
                        }
                        nameDialog.show(childFragmentManager, "")
                        true
                    }
                }
                // Example: switching it off disables the time row, stores false and cancels the
                // reminder. Switching it on stores true and sets the reminder at localData's
                // stored hour and minute.
                findPreference<SwitchPreferenceCompat>("notification")?.let {
                    it.isChecked = localData.reminderStatus
                    it.setOnPreferenceChangeListener { _, newValue ->
                        findPreference<Preference>("time")?.isEnabled = newValue as Boolean
                        localData.reminderStatus = newValue as Boolean
                        if (!newValue)
                            NotificationScheduler.cancelReminder(
                                requireContext(),
                                AlarmReceiver::class.java,
                                9
                            )
                        else
                            NotificationScheduler.setReminder(
                                requireContext(),
                                AlarmReceiver::class.java,
                                localData.firstHour,
                                localData.firstMin, 9
                            )
                        // Returning true lets the switch keep its new checked state.
                        true
                    }
                }
                // The title shows the formatted reminder time. The row is usable only while the
                // reminder is on, matching what the switch sets on each change.
                findPreference<Preference>("time")?.let {
                    it.title = time
                    it.isEnabled = localData.reminderStatus
                    it.setOnPreferenceClickListener { preference ->
                        showTimePicker(localData.firstHour, localData.firstMin)
                        true
                    }
                }

            }
        }

        /**
         * Opens a 24-hour picker that starts at h:m. On confirm it saves the time, reschedules the
         * reminder with it, and calls updateData again so the time row shows the new value.
         */
        fun showTimePicker(h: Int, m: Int) {
            TimePickerDialog(context, { _, hour, minute ->
                localData.firstHour = hour
                localData.firstMin = minute
                NotificationScheduler.setReminder(
                    requireContext(),
                    AlarmReceiver::class.java,
                    localData.firstHour,
                    localData.firstMin, 9
                )
                updateData()
            }, h, m, true).show()
        }

        /**
         * Turns a 24-hour hour and minute into 12-hour text with an AM/PM marker in the current
         * locale. Example: 14 and 30 build "14:30", which is parsed as HH:mm and formatted as
         * "02:30 PM". If parsing fails, the empty string is returned.
         */
        private fun getFormattedTime(h: Int, m: Int): String {
            var s = ""
            try {
                val sdf = SimpleDateFormat("HH:mm", getCurrentLocale())
                val dateObj: Date = sdf.parse("$h:$m")!!
                // The same formatter is reused: the parsed Date is kept and only the pattern is
                // changed for the output.
                sdf.applyPattern("hh:mm a")
                s = sdf.format(dateObj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return s
        }

        /**
         * The configuration holds a list of locales from N onward, and its first entry is used.
         * Older versions have only the single locale field.
         */
        fun getCurrentLocale(): Locale {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                resources.configuration.locales[0]
            } else {
                resources.configuration.locale
            }
        }


    }
}
