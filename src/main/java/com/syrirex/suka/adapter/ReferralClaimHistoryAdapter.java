/*
 * Shows point-claim history rows with their date, deducted points and status. There are two ways
 * to change the data. updateData swaps in a new list and rebinds all rows. addClaimHistory appends
 * to whichever list is current and reports only the inserted range. Each row's points are shown as
 * a deduction.
 */
package com.syrirex.suka.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.models.services.ReferralClaimHistoryResponse;

import java.util.List;

public class ReferralClaimHistoryAdapter extends RecyclerView.Adapter<ReferralClaimHistoryAdapter.ViewHolder> {

    private List<ReferralClaimHistoryResponse.Data> claimHistoryList;

    public ReferralClaimHistoryAdapter(List<ReferralClaimHistoryResponse.Data> claimHistoryList) {
        this.claimHistoryList = claimHistoryList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_referral_claim_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReferralClaimHistoryResponse.Data data = claimHistoryList.get(position);
        holder.tvClaimDate.setText(data.getCreatedAt());
        // A claim of 50 points is shown as "-50 Points".
        holder.tvPointsClaimed.setText("-" + data.getClaimedPoints() + " Points");
        holder.tvStatus.setText(data.getStatus());
    }

    @Override
    public int getItemCount() {
        return claimHistoryList.size();
    }

    /**
     * Replaces the list reference itself. Later calls to addClaimHistory append to this new list,
     * so it must be modifiable.
     */
    public void updateData(List<ReferralClaimHistoryResponse.Data> claimHistoryList) {
        this.claimHistoryList = claimHistoryList;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvClaimDate;
        TextView tvPointsClaimed;
        TextView tvStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvClaimDate = itemView.findViewById(R.id.tvClaimDate);
            tvPointsClaimed = itemView.findViewById(R.id.tvPointsClaimed);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }
    public void addClaimHistory(List<ReferralClaimHistoryResponse.Data> newClaimHistory) {
        // The first inserted position is the old size. With 20 rows and 10 new entries, positions
        // 20 to 29 are reported as inserted.
        int startPosition = claimHistoryList.size();
        claimHistoryList.addAll(newClaimHistory);
        notifyItemRangeInserted(startPosition, newClaimHistory.size());
    }
}
