/*
 * Binds each CartItem from the list it is handed into an item_cart row showing name, price and
 * quantity. The plus, minus and remove taps never change the list here; they pass the row's item
 * to the checkout activity's updateQuantity or removeItem. Rows change only when the activity
 * supplies new data. The currency is read once when the adapter is built, so a later store change
 * needs a new adapter.
 */
package com.alvedor.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.model.CartItem;
import com.alvedor.util.AppUtils;

import java.util.List;

import app.kaincart.R;

/**
 * The cart's items on the checkout; plus, minus and remove go back to the checkout, which asks
 * the server and redraws the list from its answer.
 */
public class CartItemsAdapter extends RecyclerView.Adapter<CartItemsAdapter.ViewHolder> {

    private final Context context;
    private final OrderPaymentActivity activity;
    /**
     * Held by reference, not copied; a null list is allowed and simply shows no rows.
     */
    private final List<CartItem> items;
    private final String currency;

    public CartItemsAdapter(Context context, OrderPaymentActivity activity, List<CartItem> items) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        // Read once here rather than per bind, so every row uses the currency of the store saved
        // when the adapter was built.
        this.currency = AppUtils.getStore(context).getCurrency();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets item_cart's layout params apply while
        // RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CartItem item = items.get(position);
        holder.txtName.setText(item.getName());
        // The currency is prefixed with no space between it and the formatted price.
        holder.txtPrice.setText(currency + AppUtils.formatPrice(item.getPrice()));
        holder.txtQuantity.setText(String.valueOf(item.getQuantity()));
        // Listeners are set on every bind, so a recycled row acts on the item now bound to it.
        holder.txtPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step goes to the activity as a delta, +1 here and -1 for minus; this adapter
                // keeps no bound on the quantity.
                activity.updateQuantity(item, 1);
            }
        });
        holder.txtMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.updateQuantity(item, -1);
            }
        });
        holder.txtRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.removeItem(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with it.
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The lookups are done once per holder, so binding does not search the view tree each
         * time.
         */
        final TextView txtName, txtPrice, txtQuantity, txtPlus, txtMinus, txtRemove;

        ViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txt_item_name);
            txtPrice = view.findViewById(R.id.txt_item_price);
            txtQuantity = view.findViewById(R.id.txt_item_quantity);
            txtPlus = view.findViewById(R.id.txt_item_plus);
            txtMinus = view.findViewById(R.id.txt_item_minus);
            txtRemove = view.findViewById(R.id.txt_item_remove);
        }
    }
}
