/*
 * Starts the app. It installs a splash screen that stays visible until a coroutine clears a local
 * flag after 350 ms. It opens the Room database with two migrations and passes that database to
 * the Compose root inside the app theme. The splash condition is a lambda that reads the captured
 * variable, so changing that variable is what releases the splash screen.
 */
package com.priredor.musicalgearvault

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.room.Room
import com.priredor.musicalgearvault.data.AppDatabase
import com.priredor.musicalgearvault.ui.theme.MusicalGearVaultTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private lateinit var database: AppDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen runs before super.onCreate, as the AndroidX splash screen library
        // requires.
        val splashScreen = installSplashScreen()
        var keepSplashVisible = true
        splashScreen.setKeepOnScreenCondition { keepSplashVisible }
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Hold the splash screen for a short moment before releasing it.
        lifecycleScope.launch {
            delay(350)
            keepSplashVisible = false
        }

        database = Room.databaseBuilder(
            applicationContext,
            AppDatabase::class.java,
            "musical_gear_vault_db"
        )
            .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
            .build()

        setContent {
            MusicalGearVaultTheme {
                MusicalGearVaultApp(database)
            }
        }
    }
}
