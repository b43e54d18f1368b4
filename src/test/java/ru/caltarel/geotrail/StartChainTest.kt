package ru.caltarel.geotrail

import android.widget.CheckBox
import android.widget.TextView
import android.view.View

import com.google.android.material.button.MaterialButton

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.caltarel.geotrail.ui.eula.EulaActivity
import ru.caltarel.geotrail.ui.eula.PrivacyPolicyActivity
import ru.caltarel.geotrail.ui.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class StartChainTest {

    @Before
    fun setUp() = AppHost.freshInstall()

    @Test
    fun firstRunWalksSplashEulaPrivacyToMain() {
        val splash = AppHost.launch(SplashActivity::class.java)
        assertTrue(splash.findViewById<TextView>(R.id.tv_version).text.startsWith("Версия"))

        val eula = AppHost.next(splash) as EulaActivity
        assertTrue(eula.isFinishing.not())
        val accept = eula.findViewById<MaterialButton>(R.id.btn_accept)
        assertTrue("accept waits for the checkbox", !accept.isEnabled)
        eula.findViewById<CheckBox>(R.id.cb_accept).isChecked = true
        accept.performClick()

        val privacy = AppHost.next(eula) as PrivacyPolicyActivity
        privacy.findViewById<CheckBox>(R.id.cb_accept).isChecked = true
        privacy.findViewById<MaterialButton>(R.id.btn_accept).performClick()

        val main = AppHost.next(privacy)
        assertTrue(main is MainActivity)
    }
}
