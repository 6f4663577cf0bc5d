/*
 * Binds one list Item to its ViewHolder, so a tap hands that Item to the holder's listener
 * callback.
 */
package membership.product.ui;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final PreLiveFragment.ItemAdapter.ViewHolder holder;
    public final PreLiveFragment.ItemAdapter.Item item;

    @Override
    public final void onClick(View view) {
        // The callback's return value is ignored.
        holder.listener.invoke(item);
    }

    public ItemClickListener(PreLiveFragment.ItemAdapter.ViewHolder holder, PreLiveFragment.ItemAdapter.Item item) {
        this.holder = holder;
        this.item = item;
    }
}
