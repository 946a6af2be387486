package tv.velvatra.affiliates.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import tv.velvatra.affiliates.R

/**
 * Hosts the navigation graph: SplashFragment, then LaunchFragment. The dynamic-link extras that
 * LaunchActivity puts stay on this activity's intent, which VelvatraManager hands to the SDK.
 */
class MainActivity : AppCompatActivity() {

    //Overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
