/*
 * Shows referral bonus point entries with their amount, a description built from the reason, and
 * the time they were created. onBindViewHolder chooses the description text. A "purchase" reason
 * adds the scanned product's barcode when a scan and a product are present. Any other reason is
 * shown after the word "Bonus". addReferralPoints appends to the list it was given and rebinds
 * every row.
 */
package com.syrirex.suka.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.models.ReferralPoint;

import java.util.List;

public class ReferralPointsAdapter extends RecyclerView.Adapter<ReferralPointsAdapter.ViewHolder> {

    private List<ReferralPoint> referralPointsList;

    public ReferralPointsAdapter(List<ReferralPoint> referralPointsList) {
        this.referralPointsList = referralPointsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_referral_points, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReferralPoint referralPoint = referralPointsList.get(position);
        // An entry worth 25 points is shown as "+25 point".
        holder.tvPoint.setText("+"+referralPoint.getPoints() + " point");
        // The reason must not be null, because equals is called on it. A reason of "signup" would
        // be shown as "Bonus signup".
        if (referralPoint.getReason().equals("purchase")) {
            // Both the scan and its product are checked before the barcode is read, so purchase
            // entries without scan data still get the plain label.
            if (referralPoint.getScan() != null && referralPoint.getScan().getProduct() != null) {
                holder.tvKeterangan.setText("Bonus Purchase [" + referralPoint.getScan().getProduct().getBarcode() + "]");
            } else {
                holder.tvKeterangan.setText("Bonus Purchase");
            }
        } else {
            holder.tvKeterangan.setText("Bonus " + referralPoint.getReason());
        }
        holder.tvWaktu.setText(referralPoint.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return referralPointsList.size();
    }

    /**
     * Writes into the list passed to the constructor, so the caller's list grows too.
     * notifyDataSetChanged then rebinds every row.
     */
    public void addReferralPoints(List<ReferralPoint> newReferralPoints) {
        referralPointsList.addAll(newReferralPoints);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPoint, tvKeterangan, tvWaktu;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPoint = itemView.findViewById(R.id.tvPoint);
            tvKeterangan = itemView.findViewById(R.id.tvKeterangan);
            tvWaktu = itemView.findViewById(R.id.tvWaktu);
        }
    }
}
