/*
 * Shows the privacy policy in a WebView, loaded from a page bundled with the app, under a title
 * bar whose left button goes back up the navigation stack.
 */
package see.rfid.antifake.ui

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.hjq.bar.OnTitleBarListener

import see.rfd.door.utils.FragmentViewBindingDelegate
import see.rfid.antifake.R
import see.rfid.antifake.databinding.PrivacyFragmentBinding

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class PrivacyFragment : Fragment(R.layout.privacy_fragment) {

    /**
     * The binding is used only in onViewCreated, after the fragment's layout has been inflated.
     */
    private val binding by FragmentViewBindingDelegate(PrivacyFragmentBinding::class.java, this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the left click acts; title and right clicks are ignored.
        binding.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View) {
                findNavController().navigateUp()
            }

            override fun onTitleClick(v: View) {

            }

            override fun onRightClick(v: View) {

            }

        })
        binding.webView.loadUrl("file:///android_asset/web/APP_Privacy_Policy_Clean_RFD.html")

    }




}
