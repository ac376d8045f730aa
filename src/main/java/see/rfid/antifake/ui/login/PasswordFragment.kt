/*
 * Changes the account password on a screen opened with "account", "reLaunch" and optionally
 * "token" arguments. The commit click first checks the new password locally for length, strength
 * and confirmation match. It then posts all four fields, each AES-encrypted, to the
 * change-password endpoint with a token cookie. On success it either clears the stored token and
 * restarts the app's launch activity, or just navigates back. Any request failure is shown as an
 * error toast.
 */
package see.rfid.antifake.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.drake.brv.listener.throttleClick
import com.drake.net.Post
import com.drake.net.utils.scopeDialog
import com.google.gson.GsonBuilder
import com.hjq.bar.OnTitleBarListener
import com.yanzhenjie.kalle.JsonBody
import see.rfd.door.models.DoorInfoResult
import see.rfd.door.models.Password
import see.rfd.door.utils.FragmentViewBindingDelegate
import see.rfid.antifake.R
import see.rfid.antifake.core.DoorApp
import see.rfid.antifake.core.showErrorToast
import see.rfid.antifake.databinding.PasswordFragmentBinding
import see.rfid.antifake.network.getErrorMessage
import see.rfid.antifake.utils.EncryptUtil
import see.rfid.antifake.utils.InputTextHelper
import java.util.regex.Pattern

class PasswordFragment : Fragment(R.layout.password_fragment) {
    private val binding by FragmentViewBindingDelegate(PasswordFragmentBinding::class.java, this)

    /**
     * Set from the arguments in onViewCreated and read after a successful change to choose between
     * restarting and navigating back.
     */
    private var reLaunch = false
    private val gson = GsonBuilder().create()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        InputTextHelper.with(requireActivity())
            .addView(binding.etUsername)
            .addView(binding.etNewPassword)
            .addView(binding.etOldPassword)
            .addView(binding.etConfirmPassword)
            .setMain(binding.btnLoginCommit)
            .build()

        // requireArguments throws if the fragment was opened without arguments.
        reLaunch = requireArguments().getBoolean("reLaunch", false)
        binding.etUsername.text = SpannableStringBuilder(requireArguments().getString("account", ""))
        binding.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View) {
                binding.titleBar.findNavController().navigateUp()
            }

            override fun onRightClick(v: View) {}

            override fun onTitleClick(v: View) {}

        })
        binding.btnLoginCommit.throttleClick {
            val account = binding.etUsername.text.toString()
            val oldPassword = binding.etOldPassword.text.toString()
            val newPassword = binding.etNewPassword.text.toString()
            val confirmPassword = binding.etConfirmPassword.text.toString()

            // This is checked before the regex so a short password gets its own message, even
            // though the regex also requires eight or more characters.
            if (newPassword.length < 8) {
                showErrorToast("新密码长度不足8位")
                return@throttleClick
            }
            // The lookaheads require at least 8 characters, one uppercase letter, one lowercase
            // letter and one digit, in any order; "abcdefg1" fails with no uppercase, while
            // "Abcdefg1" passes.
            val matches = Pattern.matches("^(?=.{8,})(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9]).*\$", newPassword)
            if (!matches) {
                showErrorToast("新密码强度不足")
                return@throttleClick
            }

            if (!confirmPassword.contentEquals(newPassword)) {
                showErrorToast("两次密码输入不一致")
                return@throttleClick
            }

            // The request runs inside scopeDialog; await throws on failure, so the code after it
            // runs only on success and errors go to the catch below.
            scopeDialog {
                Post<DoorInfoResult>("Platform/API/ChangePassword") {
                    addHeader("Accept","application/json")
                    // The login screen hands in the token of a forced change (not stored yet);
                    // otherwise the stored one is decrypted before going into the cookie.
                    addHeader("Cookie","token=${requireArguments().getString("token") ?: EncryptUtil.aesDecrypt(DoorApp.defaultDataStore.getString("token", ""))}")
                    // Every field is encrypted separately, including the account and the
                    // confirmation, before gson serializes the Password object.
                    body(JsonBody(gson.toJson(Password(EncryptUtil.aesEncrypt(account), EncryptUtil.aesEncrypt(oldPassword), EncryptUtil.aesEncrypt(newPassword), EncryptUtil.aesEncrypt(confirmPassword)))))
                }.await()
                if(reLaunch){
                    // Emptying the stored token means the restarted app has no saved session and
                    // the new password must be used to log in again.
                    DoorApp.defaultDataStore.putString("token", "")
                    requireActivity()
                        .packageManager
                        .getLaunchIntentForPackage(requireActivity().packageName)
                        ?.apply {
                            // CLEAR_TOP makes the launch activity replace the activities above it
                            // in the task.
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }.let {
                            requireActivity().startActivity(it)
                        }
                }else {
                    binding.titleBar.findNavController().navigateUp()
                }
            }.catch {
                // getErrorMessage turns the thrown exception into the text of the toast.
                showErrorToast(it.getErrorMessage())
            }
        }

    }

}
