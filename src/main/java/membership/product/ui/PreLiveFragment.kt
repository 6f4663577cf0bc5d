/*
 * Shares the product page's view model through activityViewModels, so the switch starts from the
 * dev settings the page's load reads and the list shows that load's products. The list is a
 * snapshot made with the view: it is empty before the page has loaded and does not follow later
 * loads.
 */
package membership.product.ui

import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.support.ToastHelper
import kr.co.sysavan.ssgamelib.R

/**
 * The developers' page behind the product page's hidden area: the pre-live switch, the token
 * request and copy, and the page's products with what was decided for each (a tap shows it).
 */
class PreLiveFragment : Fragment(R.layout.fragment_pre_live) {
    @JvmField
    val viewModelLazy = activityViewModels<ProductViewModel>()

    @JvmField
    val clipboardManagerLazy = lazy { requireContext().getSystemService(ClipboardManager::class.java) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = viewModelLazy.value
        view.findViewById<CompoundButton>(R.id.pre_live)!!.apply {
            // The checked state is set before the listener is attached, so restoring it does not
            // fire a toggle.
            isChecked = viewModel.devSettings.preLive
            setOnCheckedChangeListener(PreLiveToggleListener(this@PreLiveFragment))
        }
        view.findViewById<View>(R.id.copy_token)!!.setOnClickListener(CopyTokenClickListener(this))
        view.findViewById<View>(R.id.request_token)!!.setOnClickListener(RequestClickListener(this))
        // Each row keeps the status's class name, such as Available or Unpurchasable, which the
        // tap shows next to the product id.
        val items = viewModel.products.value.orEmpty().map { ItemAdapter.Item(it.product.productId, it.status.javaClass.simpleName) }
        view.findViewById<RecyclerView>(R.id.items)!!.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ItemAdapter(items) { ToastHelper.showMessage(requireContext(), "${it.productId}: ${it.status}") }
        }
    }

    class ItemAdapter(private val items: List<Item>, private val listener: (Item) -> Unit) : RecyclerView.Adapter<ItemAdapter.ViewHolder>() {
        class Item(val productId: String, val status: String)

        class ViewHolder(val view: TextView, @JvmField val listener: (Item) -> Unit) : RecyclerView.ViewHolder(view)

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(parent.context), listener)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.view.text = items[position].productId
            // Every bind attaches a new click listener built from the holder, which carries the
            // adapter's listener, and from this row's item.
            holder.view.setOnClickListener(ItemClickListener(holder, items[position]))
        }
    }
}
