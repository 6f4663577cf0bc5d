/*
 * Binds PurchaseBundle items to plain padded TextViews in a RecyclerView; submit swaps in the
 * whole list at once.
 */
package app.membership.product.common

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The page's products, one line each: title, price and status; a tap hands the product to onClick. */
class ProductListAdapter(private val onClick: (PurchaseBundle) -> Unit) : RecyclerView.Adapter<ProductListAdapter.Holder>() {
    private var items: List<PurchaseBundle> = emptyList()

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    fun submit(list: List<PurchaseBundle>) {
        items = list
        // Every row is rebound, since the old and new lists are not compared.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { setPadding(24, 24, 24, 24) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bundle = items[position]
        // Available and None add no status line.
        val status = when (val s = bundle.status) {
            is StatusResolver.Status.Purchasable -> s.message
            is StatusResolver.Status.Unpurchasable -> s.message
            else -> null
        }
        // Null parts are dropped; e.g. title "Gold", no price and status "Owned" give
        // "Gold\nOwned".
        holder.view.text = listOfNotNull(bundle.product.title, bundle.product.storeDetails?.price, status).joinToString("\n")
        // Set on every bind, so a recycled holder hands over the bundle it now shows.
        holder.view.setOnClickListener { onClick(bundle) }
    }
}
