/*
 * Lists tracked products and opens a tracking detail screen for the tapped product's barcode. Each
 * row shows the product name, its own barcode and its box's barcode. The four role fields are
 * always filled with "-". addProducts and clearProducts change the same list that was passed into
 * the constructor, so the caller's list changes with them. Both then call notifyDataSetChanged to
 * rebind every row.
 */
package com.syrirex.suka.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.activity.ProductDetailTrackingActivity;
import com.syrirex.suka.models.services.TrackingResponse;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * This is the caller's list, not a copy; this adapter's add and clear methods write into it.
     */
    private List<TrackingResponse.Product> productList;
    private Context context;
    public ProductAdapter(Context context, List<TrackingResponse.Product> productList) {
        this.productList = productList;
        this.context = context;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        TrackingResponse.Product product = productList.get(position);
        holder.textViewProductName.setText(product.getProduct_name());
        holder.textViewProductBarcode.setText("Product Barcode: " + product.getBarcode());
        // Every product must have a box, because its barcode is read without a null check.
        holder.textViewBoxBarcode.setText("Box Barcode: " + product.getBox().getBarcode());
        // These four fields are set to "-" on every bind, so recycled rows never keep older text.
        holder.textViewWarehouse.setText("-");
        holder.textViewDistributor.setText("-");
        holder.textViewAgent.setText("-");
        holder.textViewReseller.setText("-");

        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, ProductDetailTrackingActivity.class);
            // Only the barcode is passed under the key "barcode", so the detail screen must load
            // everything else itself.
            intent.putExtra("barcode", product.getBarcode());
            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * notifyDataSetChanged rebinds all rows, which is simple but redraws rows that did not change.
     */
    public void addProducts(List<TrackingResponse.Product> products) {
        this.productList.addAll(products);
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list, leaving the adapter with zero rows.
     */
    public void clearProducts() {
        this.productList.clear();
        notifyDataSetChanged();
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView textViewProductName, textViewProductBarcode, textViewBoxBarcode, textViewWarehouse, textViewDistributor, textViewAgent, textViewReseller;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewProductName = itemView.findViewById(R.id.textViewProductName);
            textViewProductBarcode = itemView.findViewById(R.id.textViewProductBarcode);
            textViewBoxBarcode = itemView.findViewById(R.id.textViewBoxBarcode);
            textViewWarehouse = itemView.findViewById(R.id.textViewWarehouse);
            textViewDistributor = itemView.findViewById(R.id.textViewDistributor);
            textViewAgent = itemView.findViewById(R.id.textViewAgent);
            textViewReseller = itemView.findViewById(R.id.textViewReseller);
        }
    }
}
