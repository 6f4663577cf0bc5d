/*
 * Hosts the membership page as a fragment over a data source from createRemote; subclasses can
 * replace either one. onCreate gives the view model its remote before anything reads it, then adds
 * the page once per fresh start. The sign-in launcher and the hidden-area overlay both lead back
 * to the same view model, and a finished sign-in refreshes the subscription status there.
 */
package kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.membership.product.common.ProductHost
import auth.PinkfongID
import kotlinx.coroutines.launch
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductApiService
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductRemote
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.pinkfongtv.PtvProductRemoteImpl
import membership.product.ui.BackStackListener
import membership.product.ui.PreLiveFragment
import membership.product.ui.ProductFragment
import membership.product.ui.ProductViewModel

/**
 * The membership page of the TV service (ProductFragment); its hidden area opens the developers'
 * page over it, and the page loads again when that closes. The header opens the account.
 */
open class ProductActivity : AppCompatActivity(), ProductHost {
    /**
     * Exposed as the Lazy itself, so Java callers read it through value. The view model is made on
     * first access and outlives configuration changes.
     */
    @JvmField
    val viewModel = viewModels<ProductViewModel>()

    /**
     * Registered while the activity is being constructed, as result launchers must be before it
     * starts. When the sign-in screen returns, the result goes to authResult and the status
     * reloads in the lifecycle scope, which is cancelled when the activity is destroyed.
     */
    private val login = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        PinkfongID.authResult(it.resultCode, it.data)
        lifecycleScope.launch { viewModel.value.refreshSubsStatus() }
    }

    protected open fun createPage(): Fragment = ProductFragment()

    protected open fun createRemote(): ProductRemote = PtvProductRemoteImpl(ProductApiService())

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, because that call recreates saved fragments, which may read
        // the remote at once.
        viewModel.value.remote = createRemote()
        super.onCreate(savedInstanceState)
        supportFragmentManager.addOnBackStackChangedListener(BackStackListener(supportFragmentManager, this))
        // On recreation the fragment manager restores the page itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, createPage(), "product_fragment").commit()
        }
    }

    override fun onHiddenAreaTriggered() {
        // Added over the page with a back-stack entry, so Back removes only the overlay and the
        // listener added in onCreate hears the change.
        supportFragmentManager.beginTransaction().add(android.R.id.content, PreLiveFragment()).addToBackStack(null).commit()
    }

    /** Signed out: the sign-in screen; signed in: the profile. */
    fun openAccount() {
        if (PinkfongID.isLoggedIn()) PinkfongID.showProfile(::startActivity) else login.launch(PinkfongID.loginIntent(false))
    }
}
