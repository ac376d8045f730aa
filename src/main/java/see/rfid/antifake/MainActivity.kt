/*
 * Activity that shows a label for non-production environments, plays short sounds and passes
 * back-key presses on as events. Its companion keeps the most recently created instance and an
 * environment string read from DoorApp.defaultDataStore when the companion is first used.
 * DoorApp.onCreate must therefore have run before this class is touched. initSound runs in
 * onCreate and must come before playSound, and onDestroy releases the pool.
 */
package see.rfid.antifake

import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.drake.channel.sendEvent
import see.rfid.antifake.core.BaseActivity
import see.rfid.antifake.core.DoorApp

class MainActivity : BaseActivity() {

    private lateinit var testV: TextView
    private var soundPool: SoundPool? = null
    private val soundMap: HashMap<Int, Int> = HashMap()
    private var volumnRatio = 0f
    private var am: AudioManager? = null

    companion object {
        /**
         * Assigned in onCreate; reading it before any instance is created throws.
         */
        lateinit var instance: MainActivity

        /**
         * Read once with a "PROD" default; later store changes show up only if this is reassigned.
         */
        var env: String? = DoorApp.defaultDataStore.getString("env", "PROD")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        setContentView(R.layout.main_activity)
        testV = findViewById<TextView>(R.id.test_v)
        resetTestV()
        initSound()
    }

    override fun onDestroy() {
        soundPool?.release()
        soundPool = null
        super.onDestroy()
    }

    private fun initSound() {
        soundPool =
            SoundPool.Builder().setMaxStreams(10).setAudioAttributes(
                AudioAttributes.Builder().setLegacyStreamType(
                    AudioManager.STREAM_MUSIC
                ).build()
            ).build()
        // Keys 1 to 3 are the ids playSound accepts. SoundPool loads samples asynchronously, so
        // playing right after this may give no sound.
        soundMap[1] = soundPool?.load(this, R.raw.barcodebeep, 1)!!
        soundMap[2] = soundPool?.load(this, R.raw.serror, 1)!!
        soundMap[3] = soundPool?.load(this, R.raw.success, 1)!!
        am = getSystemService(AUDIO_SERVICE) as AudioManager
    }

    fun resetTestV() {
        testV.text = env
        // The label shows only for a non-null value other than "PROD", such as "TEST".
        testV.visibility = if (env == null || env == "PROD") View.GONE else View.VISIBLE
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A repeat count of 0 forwards only the first down event of a held key, and super still
        // runs the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
            sendEvent(event)
        }
        return super.onKeyDown(keyCode, event)
    }

    fun backHome() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    fun playSound(id: Int) {
        val audioMaxVolumn = am!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        val volumnCurrent = am!!.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        // Matches the music stream level: current 5 of max 15 plays at about 0.33 on both
        // channels.
        volumnRatio = volumnCurrent / audioMaxVolumn
        try {
            // An id outside 1 to 3, or a pool released by onDestroy, throws here and is caught.
            soundPool!!.play(soundMap[id]!!, volumnRatio, volumnRatio, 1, 0, 1f)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
