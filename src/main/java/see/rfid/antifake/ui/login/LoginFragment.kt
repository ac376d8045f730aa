/*
 * Drives the login screen. A saved token skips straight to the main screen; otherwise the form
 * gets handlers for requesting a verification code, opening the privacy page, switching
 * environment and logging in. Login posts encrypted credentials to get a token, then sends that
 * token as a cookie to ask whether the password must change. The answer decides between saving the
 * token and opening the main screen, or passing the token only to the password screen. Each
 * request goes through the private post helper, runs inside scopeNetLife, reports failures in
 * catch and hides the shared loading popup in finally.
 */
package see.rfid.antifake.ui.login

import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.drake.brv.listener.throttleClick
import com.drake.net.NetConfig
import com.drake.net.utils.scopeNetLife
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import com.yanzhenjie.kalle.JsonBody
import com.yanzhenjie.kalle.RequestMethod
import com.yanzhenjie.kalle.Url
import com.yanzhenjie.kalle.simple.SimpleBodyRequest
import com.yanzhenjie.kalle.simple.cache.CacheMode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import see.rfd.door.models.Account
import see.rfd.door.models.DoorInfoResult
import see.rfd.door.utils.FragmentViewBindingDelegate
import see.rfid.antifake.BuildConfig
import see.rfid.antifake.MainActivity
import see.rfid.antifake.R
import see.rfid.antifake.core.DoorApp
import see.rfid.antifake.core.showErrorToast
import see.rfid.antifake.databinding.LoginFragmentBinding
import see.rfid.antifake.network.getErrorMessage
import see.rfid.antifake.utils.EncryptUtil
import see.rfid.antifake.utils.InputTextHelper

class LoginFragment : Fragment(R.layout.login_fragment) {

    /**
     * Set only after the token check, so it stays uninitialized on the early-return path, where no
     * click handler that uses it is ever registered.
     */
    private lateinit var loadingView: LoadingPopupView
    private val binding: LoginFragmentBinding by FragmentViewBindingDelegate(LoginFragmentBinding::class.java, this)
    /**
     * Serializes the Account body sent to PasswordNeedToChange.
     */
    private val gson: Gson = GsonBuilder().create()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvPrivacy.paint.apply {
            //设置下划线
            flags = Paint.UNDERLINE_TEXT_FLAG
            //设置抗锯齿
            isAntiAlias = true
        }
        // The token is stored AES-encrypted, and a non-empty decrypted value counts as a live
        // session. The return skips all form setup because the view is navigating away.
        if (!EncryptUtil.aesDecrypt(DoorApp.defaultDataStore.getString("token", "")).isNullOrEmpty()) {
            findNavController().navigate(R.id.action_loginFragment_to_mainFragment)
            return
        }

        //登录表单输入帮助类
        InputTextHelper.with(requireActivity())
            .addView(binding.etUsername)
            .addView(binding.etLoginPassword)
            .addView(binding.etLoginCode)
            .setMain(binding.btnLoginCommit)
            .build()

        //默认验证码为空
        binding.etLoginCode.setText(SpannableStringBuilder(""))

        // One popup is shared by the code request and the login, so each caller sets its title
        // before showing it.
        loadingView = XPopup.Builder(requireContext()).asLoading()


        //获取验证码
        binding.cvLoginCountdown.throttleClick {
            // The code is requested for a specific account, so an empty username is rejected
            // before any network call.
            if (binding.etUsername.text.toString().isEmpty()) {
                showErrorToast("用户名输入不正确")
                return@throttleClick
            }

            loadingView.setTitle("获取验证码...").show()
            scopeNetLife {
                post<DoorInfoResult>("Platform/API/GetVerifyCode") {
                    urlParam("account", binding.etUsername.text.toString())
                }.await()
                // Runs only after await succeeds, so a failed request leaves the countdown idle
                // and the user can retry.
                binding.cvLoginCountdown.start()
            }.catch {
                showErrorToast(it.getErrorMessage())
            }.finally {
                loadingView.dismiss()
            }
        }


        //隐私政策
        binding.tvPrivacy.throttleClick {
            findNavController().navigate(R.id.action_loginFragment_to_privacyFragment)
        }


        binding.tvEnv.text = MainActivity.env
        //环境设置弹窗
        binding.tvChangeEnv.throttleClick {
            val envArray = arrayOf("PROD", "UAT", "TEST")
            XPopup.Builder(context).isDestroyOnDismiss(true)
                .asCenterList("选择要设置的环境",
                    envArray,
                    OnSelectListener { _, text ->
                        MainActivity.env = text
                        // The environment is assigned and persisted before resetTestV and setNet
                        // run, and the label is refreshed last.
                        DoorApp.defaultDataStore.putString("env", MainActivity.env)
                        MainActivity.instance.resetTestV()
                        DoorApp.instance.setNet()
                        binding.tvEnv.text = MainActivity.env
                    })
                .show()
        }


        //登录
        binding.btnLoginCommit.throttleClick {

            val username = binding.etUsername.text.toString()
            val password = binding.etLoginPassword.text.toString()
            val pinCode = binding.etLoginCode.text.toString()

            // Branches are tested in order and only the first match shows a toast. For example, an
            // empty code and an empty password together report only the code problem. A code such
            // as "5" fails the length test, while "12" passes it.
            when {
                //验证码未获取或长度不够
                binding.etLoginCode.text.toString().length < 2 -> {
                    showErrorToast("验证码未获取或不足6位")
                }
                //密码长度不够
                binding.etLoginPassword.text.toString().isEmpty() -> {
                    showErrorToast("密码输入不正确")
                }
                //账号长度不够
                binding.etUsername.text.toString().isEmpty() -> {
                    showErrorToast("用户名输入不正确")
                }
                //是否勾选协议
                !binding.cbAgree.isChecked -> {
                    showErrorToast("登录需同意 示例防伪APP隐私政策")
                }
                //测试账号直接进入(仅调试版)
                BuildConfig.DEBUG && pinCode == "TEST_VERIFY_CODE" && username == "test" && password == "TEST_PASSWORD" -> {
                    loadingView.setTitle("登录...").show()
                    loadingView.delayDismissWith(2000L) {
                        findNavController().navigate(R.id.action_loginFragment_to_mainFragment)
                    }
                }
                else -> {
                    loadingView.setTitle("登录...").show()
                    scopeNetLife {
                        // Account and password are encrypted but the code is sent as typed. The
                        // token comes back in message.
                        val tokenResult = post<DoorInfoResult>("Platform/API/GetToken") {
                            param("account", EncryptUtil.aesEncrypt(binding.etUsername.text.toString()))
                            param("password", EncryptUtil.aesEncrypt(binding.etLoginPassword.text.toString()))
                            param("verifyCode", binding.etLoginCode.text.toString())
                        }.await()

                        // Saved before the password-change check, so the encrypted username is
                        // stored on both branches below.
                        DoorApp.defaultDataStore.putString("username", EncryptUtil.aesEncrypt(binding.etUsername.text.toString()))

                        val needChangeResult = post<DoorInfoResult>("Platform/API/PasswordNeedToChange") {
                            addHeader("Accept", "application/json")
                            // The token is not saved yet, so it is passed directly as a cookie.
                            addHeader("Cookie", "token=${tokenResult.message}")
                            body(JsonBody(gson.toJson(Account(EncryptUtil.aesEncrypt(username)))))
                        }.await()

                        // message is cast to Boolean. A value of any other type throws inside the
                        // scope and ends up in catch as a toast.
                        if (needChangeResult.message as Boolean) {
                            showErrorToast("需要修改密码才可登录")
                            val data = Bundle()
                            data.putString("account", username)
                            data.putBoolean("reLaunch", true)
                            // 令牌只交给改密页面, 不保存: 未改密码时重启仍需登录
                            data.putString("token", tokenResult.message.toString())
                            this@throttleClick.findNavController().navigate(R.id.action_loginFragment_to_passwordFragment, data)
                        } else {
                            // The only place the token is persisted; onViewCreated reads it on the
                            // next launch.
                            DoorApp.defaultDataStore.putString("token", EncryptUtil.aesEncrypt(tokenResult.message.toString()))
                            this@throttleClick.findNavController().navigate(R.id.action_loginFragment_to_mainFragment)
                        }

                    }.catch {
                        showErrorToast(it.getErrorMessage())
                    }.finally {
                        loadingView.dismiss()
                    }
                }
            }

        }
    }

    //在 IO 线程发起 POST 请求, 连接断开时抛出原异常, 由 catch 提示
    private inline fun <reified M> CoroutineScope.post(
        path: String,
        noinline block: SimpleBodyRequest.Api.() -> Unit
    ): Deferred<M> {
        // The caller's exception handler, which may be null, is read from its context and handed
        // to the request as its uid.
        val uid = coroutineContext[CoroutineExceptionHandler]
        // Supplying a SupervisorJob replaces the caller's job as parent, so a failure here does
        // not cancel the calling scope and instead surfaces when the result is awaited.
        return async(Dispatchers.IO + SupervisorJob()) {
            // Stops before any request is built if the coroutine was already cancelled.
            if (!isActive) throw CancellationException()
            // The path is appended directly to NetConfig.host, for example
            // "Platform/API/GetToken". Because the cache key is the path alone, calls to the same
            // endpoint share one key whatever their parameters.
            val api = SimpleBodyRequest.newApi(Url.newBuilder(NetConfig.host + path).build(), RequestMethod.POST)
                .tag(null)
                .uid(uid)
                .cacheKey(path)
                .cacheMode(CacheMode.HTTP)
            // Runs after the defaults, so the caller's params, headers and body are added on top
            // of them.
            block(api)
            // Blocks on the IO dispatcher and parses the response into M through its reified
            // class.
            api.perform<M>(M::class.java)
        }
    }

}
