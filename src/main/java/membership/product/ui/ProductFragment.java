/*
 * Shows the product list screen. It builds the views in onCreateView, wires the list, observers
 * and click handlers in onViewCreated, and sends product taps through ProductSelectionHandler to
 * the view model. The ProductViewModel comes from the activity's store, so its LiveData streams
 * (screen state, products, purchase and message events) drive this UI while the view model lives
 * as long as the activity's store. Order matters: onCreate makes the adapter and starts a status
 * refresh, onCreateView fills the view fields, and onViewCreated dereferences them.
 */
package membership.product.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.membership.callback.InsetsListener;
import app.membership.callback.ProductListObserver;
import app.membership.event.PurchaseEventObserver;
import app.membership.message.MessageEventObserver;
import app.membership.product.common.ProductListAdapter;
import app.membership.product.common.PurchaseBundle;
import app.membership.product.common.VisibilityChecker;
import app.membership.state.ScreenStateObserver;
import app.support.ToastHelper;
import app.support.ViewHelper;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.List;

import kr.co.sysavan.pinkfongid.membership.ui.view.NoticeArea;

import kr.co.sysavan.sscore.DisplayUtils;
import kr.co.sysavan.ssgamelib.R;

import membership.common.ui.HeaderClickListener;
import membership.common.ui.RestoreClickListener;

public final class ProductFragment extends Fragment {
    /**
     * The store, extras and factory all come from requireActivity(), so this ProductViewModel is
     * shared with anything else resolving it from there.
     */
    public final Lazy viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ProductViewModel.class), new ViewModelStoreProvider(this), new CreationExtrasProvider(this), new ViewModelFactoryProvider(this));
    /**
     * One checker per fragment instance; HiddenAreaClickListener asks it isTriggered() before it
     * forwards a hidden area tap.
     */
    public final VisibilityChecker visibilityChecker = new VisibilityChecker();
    /**
     * The view fields are assigned only in onCreateView() and dereferenced in onViewCreated(), so
     * onViewCreated() depends on onCreateView() having run.
     */
    public ImageView headerView;
    public ImageView backView;
    public RecyclerView productListView;
    public NoticeArea noticeArea;
    public TextView tosBtnView;
    public TextView restoreBtnView;
    public View hiddenAreaView;
    public TextView pinkfongServiceTosView;
    public TextView pinkfongtvTosView;
    public TextView privacyTosView;
    public ImageView pinkfongStoreImgView;

    public ProductListAdapter productListAdapter;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Glide.with(this) ties a Glide request manager to this fragment's lifecycle; the returned
        // manager is not kept.
        com.bumptech.glide.Glide.with(this);
        ProductViewModel viewModel = getViewModel();
        // A refresh starts on every onCreate, including re-creation after a configuration change.
        // The job runs in the view model's scope, not the fragment's, so leaving the fragment does
        // not cancel it.
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RefreshSubsStatusJob(viewModel));
        // The adapter is created once per fragment instance and attached to the RecyclerView in
        // onViewCreated().
        this.productListAdapter = new ProductListAdapter(new ProductFragment.ProductSelectionHandler());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_product_for_ptv, container, false);
        this.headerView = v.findViewById(R.id.header);
        this.backView = v.findViewById(R.id.back);
        this.productListView = v.findViewById(R.id.product_list);
        this.noticeArea = v.findViewById(R.id.notices_area);
        this.tosBtnView = v.findViewById(R.id.tos_btn);
        this.restoreBtnView = v.findViewById(R.id.restore_btn);
        this.hiddenAreaView = v.findViewById(R.id.hidden_area);
        this.pinkfongServiceTosView = v.findViewById(R.id.pinkfong_service_tos);
        this.pinkfongtvTosView = v.findViewById(R.id.pinkfongtv_tos);
        this.privacyTosView = v.findViewById(R.id.privacy_tos);
        this.pinkfongStoreImgView = v.findViewById(R.id.pinkfong_store_img);
        // 24dp, rounded to the nearest pixel
        // At density 2.75, 24 × 2.75 = 66.0 gives 66 px. At 1.5, 36.0 gives 36 px, and 36.5 would
        // round up to 37.
        ViewHelper.setSize(this.backView, (int) (DisplayUtils.densityLazy.getValue() * 24.0F + 0.5));
        // The listener is registered on back_wrap only, but it is given the whole root view v.
        ViewCompat.setOnApplyWindowInsetsListener(v.findViewById(R.id.back_wrap), new InsetsListener(v));
        return v;
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        RecyclerView listView = this.productListView;
        // The adapter made in onCreate is reattached each time the view is recreated, so it
        // outlives any single RecyclerView.
        listView.setAdapter(this.productListAdapter);
        // Horizontal and not reversed, so products sit side by side in layout order.
        listView.setLayoutManager(new LinearLayoutManager(listView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Observing with getViewLifecycleOwner removes these observers when the view is destroyed
        // and adds them again on the next onViewCreated. This prevents duplicate observers on the
        // long-lived view model.
        this.getViewModel().screenState.observe(this.getViewLifecycleOwner(), new ScreenStateObserver(this));
        this.getViewModel().products.observe(this.getViewLifecycleOwner(), new ProductListObserver(3, this));
        this.getViewModel().purchaseEvent.observe(this.getViewLifecycleOwner(), new PurchaseEventObserver(this));
        this.getViewModel().messageEvent.observe(this.getViewLifecycleOwner(), new MessageEventObserver(this));
        this.backView.setOnClickListener(new BackClickListener(this));
        this.hiddenAreaView.setOnClickListener(new HiddenAreaClickListener(this));
        this.restoreBtnView.setOnClickListener(new RestoreClickListener(1, this));
        // Each linkUrl pairs a view with a URL string resource; the five calls cover the notice,
        // terms, privacy and store views.
        ViewHelper.linkUrl(this.tosBtnView, R.string.pinkfongtv_notice_url);
        ViewHelper.linkUrl(this.pinkfongServiceTosView, R.string.pinkfong_total_service_tos_url);
        ViewHelper.linkUrl(this.pinkfongtvTosView, R.string.pinkfongtv_tos_url);
        ViewHelper.linkUrl(this.privacyTosView, R.string.privacy_tos_url);
        ViewHelper.linkUrl(this.pinkfongStoreImgView, R.string.pinkfong_store_url);
        this.headerView.setOnClickListener(new HeaderClickListener(1, this));
    }

    /**
     * Resolves the lazy delegate on the first call, and later calls return the same
     * activity-scoped instance. The providers call requireActivity(), so a first call before the
     * fragment is attached throws IllegalStateException.
     */
    public final ProductViewModel getViewModel() {
        return (ProductViewModel)this.viewModelDelegate.getValue();
    }

    /**
     * Adapter callback for a product tap. It passes the tapped PurchaseBundle together with the
     * current product list to onProductSelected. If the products LiveData has no value yet or
     * holds an empty list, it shows the item-unavailable toast instead.
     */
    public final class ProductSelectionHandler extends Lambda implements Function1 {
        @Override
        public final Object invoke(Object selected) {
            // The cast expects the adapter to pass only PurchaseBundle; any other type throws
            // ClassCastException.
            PurchaseBundle bundle = (PurchaseBundle) selected;
            ProductFragment fragment = ProductFragment.this;
            // The list is read when the tap happens, so it reflects the latest value the view
            // model has posted.
            List<PurchaseBundle> list = fragment.getViewModel().products.getValue();
            if(list != null && !list.isEmpty()) {
                fragment.getViewModel().onProductSelected(bundle, list);
            } else {
                ToastHelper.showMessageRes(fragment.requireContext(), R.string.membership_item_unavailable);
            }

            // Unit is returned only to satisfy Function1; the adapter gets no result.
            return Unit.INSTANCE;
        }

        public ProductSelectionHandler() {
            super(1);
        }
    }
}
