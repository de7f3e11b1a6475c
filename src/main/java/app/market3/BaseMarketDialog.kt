/*
 * A base dialog for market screens. When its view is created while the network is down, it shows a
 * retry toast and registers a default-network callback with ConnectivityManager. When a later
 * capabilities change finds the network available and the activity still running, it calls the
 * subclass's onNetworkRestored on the UI thread. onDestroyView unregisters the callback if one is
 * held. The remaining methods expose the base class's getLiveData and setData under the names the
 * presenters use.
 */
package app.market3

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import app.ui.base2.BaseDialogFragment
import app.ui.base2.BaseView
import androidx.lifecycle.LiveData
import com.soldaza.R
import app.util6.ToastUtils
import app.network.NetworkUtils

abstract class BaseMarketDialog : BaseDialogFragment() {
    /**
     * Non-null only while registered; it is nulled after unregistering, or when registration
     * throws.
     */
    private var networkCallback: NetworkStateCallback? = null
    /**
     * Never reset to false, so onNetworkRestored runs at most once per dialog instance.
     */
    private var hasNetwork: Boolean = false
    override fun onDestroyView() {
        super.onDestroyView()
        if (networkCallback != null) {
            val manager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            manager.unregisterNetworkCallback(networkCallback!!)
            networkCallback = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            ToastUtils.showToast(requireContext(), R.string.network_error_try_again)
            try {
                networkCallback = NetworkStateCallback()
                val manager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                manager.registerDefaultNetworkCallback(networkCallback!!)
            } catch (ignored: RuntimeException) {
                networkCallback = null
            }
        }
    }

    inner class NetworkStateCallback : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // These callbacks can arrive off the main thread, which is why the restore call is
            // posted with runOnUiThread. A missing or finishing activity ends the check.
            val activity: Activity? = activity
            if (activity == null || activity.isFinishing) {
                return
            }
            if (!hasNetwork && NetworkUtils.isNetworkAvailable(activity)) {
                hasNetwork = true
                this@BaseMarketDialog.activity!!.runOnUiThread { onNetworkRestored() }
            }
        }
    }

    abstract fun onNetworkRestored()

    /** The LiveData holding this dialog's view, which its detail presenter binds to (the dialogs use these names). */
    fun getLifecycleProvider(): LiveData<out BaseView> = getLiveData()

    fun getDetailView(): LiveData<out BaseView> = getLiveData()

    fun getPresenterOwner(): LiveData<out BaseView> = getLiveData()

    /** Publishes the dialog's view to the presenter bound to it. */
    fun attachView(view: BaseView) = setData(view)

    /**
     * Same as attachView.
     */
    fun attachPresenter(view: BaseView) = setData(view)
}
