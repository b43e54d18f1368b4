/*
 * Shows the launch screen: applies the saved theme, passes the launch intent to
 * PendingFileOpen.setFrom, fills in the version and status texts, then runs SplashInitCoroutine on
 * the IO dispatcher. Only after its run() returns does navigateNext, on the main thread, open the
 * EULA, privacy policy or main screen and finish the splash.
 */
package ru.caltarel.geotrail

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.ui.eula.EulaActivity
import ru.caltarel.geotrail.ui.eula.EulaManager
import ru.caltarel.geotrail.ui.eula.PrivacyPolicyActivity
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.ui.settings.SettingsActivity
import ru.caltarel.geotrail.utils.PendingFileOpen

import unnamed.SplashInitCoroutine

class SplashActivity : AppCompatActivity() {

    private lateinit var progressBar: ProgressBar
    /**
     * Public, unlike the other views, so code outside this class can set the status text.
     */
    lateinit var tvStatus: TextView
    private lateinit var tvVersion: TextView

    companion object {
        private const val TAG = "SplashActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The stored theme applies from the first screen on.
        SettingsActivity.applyTheme(SettingsManager(this).loadSettings().themeMode)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        PendingFileOpen.setFrom(intent)

        progressBar    = findViewById(R.id.progress_bar)
        tvStatus       = findViewById(R.id.tv_status)
        tvVersion      = findViewById(R.id.tv_version)

        // If the package lookup fails, the literal "1.0" replaces versionName; the build time
        // comes from BuildConfig either way.
        val version = try {
            val pkg = packageManager.getPackageInfo(packageName, 0)
            getString(R.string.splash_version_format, pkg.versionName, BuildConfig.BUILD_TIME)
        } catch (_: PackageManager.NameNotFoundException) {
            getString(R.string.splash_version_format, "1.0", BuildConfig.BUILD_TIME)
        }
        // Three lines: version, developer, website.
        tvVersion.text = "$version\n${getString(R.string.splash_developer)}\n${getString(R.string.splash_website)}"

        tvStatus.text = "Запуск приложения..."
        progressBar.visibility = View.VISIBLE

        // The init steps run off the main thread; the next screen is started on it.
        lifecycleScope.launch(Dispatchers.IO) {
            SplashInitCoroutine(this@SplashActivity).run()
            withContext(Dispatchers.Main) { navigateNext() }
        }
    }

    fun navigateNext() {
        // The first failing check wins: an unaccepted EULA comes before an unaccepted privacy
        // policy, and the main screen opens only when both are accepted.
        when {
            !EulaManager.isAccepted(this) ->
                startActivity(Intent(this, EulaActivity::class.java))
            !EulaManager.isPrivacyPolicyAccepted(this) ->
                startActivity(Intent(this, PrivacyPolicyActivity::class.java))
            else ->
                startActivity(Intent(this, MainActivity::class.java))
        }
        // Runs in every branch, so the splash leaves the back stack and Back from the next screen
        // does not return here.
        finish()
    }
}
