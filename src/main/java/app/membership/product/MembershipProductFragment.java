/*
 * Shows the membership purchase screen: a horizontal product list, notices, a restore button and
 * terms links, all driven by one activity-scoped ProductViewModel. onCreate starts a
 * subscription-status refresh and builds the list adapter with its click handler. onCreateView
 * inflates the layout and caches its views in fields. onViewCreated then wires the adapter,
 * view-model observers and click listeners to those fields. The cached views exist only after
 * onCreateView, so onViewCreated depends on that lifecycle order.
 */
package app.membership.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.membership.callback.InsetsListener;
import app.membership.callback.ProductListObserver;
import app.membership.product.common.ProductListAdapter;
import app.membership.product.common.PurchaseBundle;
import app.membership.product.common.VisibilityChecker;
import app.membership.state.ScreenStateObserver;
import app.support.ViewHelper;

import kotlin.jvm.internal.Reflection;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.List;

import kr.co.sysavan.pinkfongid.membership.ui.view.NoticeArea;
import kr.co.sysavan.ssgamelib.R;
import kr.co.sysavan.sscore.DisplayUtils;

import membership.common.ui.HeaderClickListener;
import membership.product.ui.BackClickListener;
import membership.product.ui.ProductViewModel;
import membership.product.ui.RefreshSubsStatusJob;

public final class MembershipProductFragment extends androidx.fragment.app.Fragment {
   // ---- Public Constant Area ----

   public static final int DEFAULT_FLAG = 0;

   // ---- Instance Area ----

   public final kotlin.Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ProductViewModel.class),
         new ActivityViewModelStoreProvider(this), new ActivityCreationExtrasProvider(this),
         new ActivityViewModelFactoryProvider(this));
   public final VisibilityChecker visibilityChecker = new VisibilityChecker();

   public ImageView headerView;
   public ImageView backView;
   public RecyclerView productListView;
   public NoticeArea noticeArea;
   public View hiddenAreaView;
   public TextView restoreBtnView;
   public TextView pinkfongServiceTosView;
   public TextView pinkfongAppTosView;
   public TextView privacyTosView;

   public ProductListAdapter productListAdapter;


   // ---- Override Area ----

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      final View view = inflater.inflate(R.layout.fragment_product_for_interactive, container, false);
      this.headerView = view.findViewById(R.id.header);
      this.backView = view.findViewById(R.id.back);
      this.productListView = view.findViewById(R.id.product_list);
      this.noticeArea = view.findViewById(R.id.notices_area);
      this.hiddenAreaView = view.findViewById(R.id.hidden_area);
      this.restoreBtnView = view.findViewById(R.id.restore_btn);
      this.pinkfongServiceTosView = view.findViewById(R.id.pinkfong_service_tos);
      this.pinkfongAppTosView = view.findViewById(R.id.pinkfong_app_tos);
      this.privacyTosView = view.findViewById(R.id.privacy_tos);

      // 24dp converted to pixels, rounded
      ViewHelper.setSize(this.backView,
            (int)(DisplayUtils.densityLazy.getValue() * 24.0f + 0.5));

      ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.back_wrap), new InsetsListener(view));
      return view;
   }

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      com.bumptech.glide.Glide.with(this);

      // This runs in viewModelScope, so the refresh is cancelled only when the view model is
      // cleared, not when this fragment is destroyed. Since the view model is activity-scoped, the
      // refresh can outlive the fragment, and a new one starts each time onCreate runs.
      BuildersKt.launch(ViewModelKt.getViewModelScope(getViewModel()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RefreshSubsStatusJob(getViewModel()));

      // The product list is read at click time rather than captured, so each click checks the view
      // model's latest value.
      final class ProductClickHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
         ProductClickHandler() {
            super(1);
         }

         @Override
         public Object invoke(final Object selected) {
            final var bundle = (PurchaseBundle) selected;

            final List<PurchaseBundle> availableProducts = getViewModel().products.getValue();
            // A click can arrive before products have loaded or after the list becomes empty; in
            // that case the user gets a toast and no selection is made.
            if (availableProducts == null || availableProducts.isEmpty()) {
               app.support.ToastHelper.showMessageRes(requireContext(), R.string.membership_item_unavailable);
            } else {
               getViewModel().onProductSelected(bundle, availableProducts);
            }
            return kotlin.Unit.INSTANCE;
         }
      }

      // The adapter is created in onCreate, not onCreateView, so the same adapter and click
      // handler survive view recreation and are reattached in onViewCreated.
      this.productListAdapter = new ProductListAdapter(new ProductClickHandler());
   }

   @Override
   public void onViewCreated(final View view, final Bundle savedInstanceState) {
      this.productListView.setAdapter(this.productListAdapter);
      this.productListView.setLayoutManager(new LinearLayoutManager(this.productListView.getContext(),
            LinearLayoutManager.HORIZONTAL, false));

      // Observers are bound to the view lifecycle, so they detach when the view is destroyed and
      // registering again after recreation does not stack duplicates.
      getViewModel().screenState.observe(getViewLifecycleOwner(), new ScreenStateObserver(this));
      getViewModel().products.observe(getViewLifecycleOwner(), new ProductListObserver(5, this));
      getViewModel().account.observe(getViewLifecycleOwner(), new app.observers.AccountObserver(this));
      getViewModel().purchaseEvent.observe(getViewLifecycleOwner(), new PurchaseResultObserver(this));

      this.backView.setOnClickListener(new BackClickListener(this));
      this.hiddenAreaView.setOnClickListener(new ui.CloseOrHiddenAreaClickListener(1, this));
      this.restoreBtnView.setOnClickListener(new ui.RetryOrRestoreClickListener(1, this));

      ViewHelper.linkUrl(this.pinkfongServiceTosView, R.string.pinkfong_total_service_tos_url);
      ViewHelper.linkUrl(this.pinkfongAppTosView, R.string.interactive_app_tos_url);
      ViewHelper.linkUrl(this.privacyTosView, R.string.privacy_tos_url);

      this.headerView.setOnClickListener(new HeaderClickListener(0, this));
   }

   public final ProductViewModel getViewModel() {
      // The first call resolves the lazy through the activity providers, which throw if the
      // fragment is not yet attached; later calls return the cached instance.
      return (ProductViewModel) viewModel.getValue();
   }
}
