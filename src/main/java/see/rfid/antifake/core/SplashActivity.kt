package see.rfid.antifake.core

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drake.net.Post
import com.drake.net.utils.scopeNetLife
import see.rfd.door.models.DoorInfoResult
import see.rfid.antifake.MainActivity
import see.rfid.antifake.utils.EncryptUtil

/**
 * 启动页：校验本地保存的 token，随后进入主页
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any failure reading or decrypting the stored token clears it; finally always opens
        // MainActivity and closes this screen. The check is bound to the process, not to this
        // screen, so closing the screen does not cancel it.
        try {
            val ciphertext = DoorApp.defaultDataStore.getString("token", "")
            val token = EncryptUtil.aesDecrypt(ciphertext)
            if (!token.isNullOrEmpty()) {
                ProcessLifecycleOwner.get().scopeNetLife {
                    // The token goes both in the cookie and as a URL parameter; a failed check
                    // empties the stored token.
                    Post<DoorInfoResult>("Platform/API/CheckToken") {
                        addHeader("Cookie", "token=$token")
                        urlParam("token",token)
                    }.await()
                }.catch {
                    DoorApp.defaultDataStore.putString("token","")
                }
            }
        } catch (e: Throwable) {
            DoorApp.defaultDataStore.putString("token","")
        } finally {
            startActivity(Intent(this,MainActivity::class.java))
            finish()
        }
    }
}
