/*
 * Shows reward point records in a RecyclerView, one row per record. onCreateViewHolder inflates a
 * row and its view holder looks up the four text views once. onBindViewHolder then fills them with
 * labelled values from the record at the same position. The list is held by reference, and the row
 * count is read from its size each time it is asked.
 */
package com.syrirex.suka.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.models.RewardPoint;

import java.util.List;

public class RewardPointsAdapter extends RecyclerView.Adapter<RewardPointsAdapter.RewardPointsViewHolder> {

    /**
     * Kept as passed, not copied, so changes made to this list by the caller show up here once the
     * adapter is notified of them.
     */
    private List<RewardPoint> rewardPointsList;

    public RewardPointsAdapter(List<RewardPoint> rewardPointsList) {
        this.rewardPointsList = rewardPointsList;
    }

    @Override
    public RewardPointsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false: the parent only supplies layout parameters, because RecyclerView
        // attaches the row itself.
        View view = inflater.inflate(R.layout.item_reward_point, parent, false);
        return new RewardPointsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RewardPointsViewHolder holder, int position) {
        RewardPoint rewardPoint = rewardPointsList.get(position);
        holder.textViewProductBarcode.setText("Product Barcode:" +rewardPoint.getProductBarcode());
        // For example, an amount of 50 is shown as "Reward Amount:50 Point", with no space after
        // the colon.
        holder.textViewPointAmount.setText("Reward Amount:" + rewardPoint.getPointAmount() +" Point");
        holder.tvProductName.setText("Product Name: " + rewardPoint.getProductName());
        holder.textViewRewardTime.setText("Reward At: " + rewardPoint.getRewardedAt());
    }

    @Override
    public int getItemCount() {
        return rewardPointsList.size();
    }

    static class RewardPointsViewHolder extends RecyclerView.ViewHolder {
        TextView textViewProductBarcode;
        TextView textViewPointAmount;
        TextView tvProductName;
        TextView textViewRewardTime;

        public RewardPointsViewHolder(View itemView) {
            super(itemView);
            // The lookups run once per inflated row, so binding a recycled row reuses these
            // references instead of searching again.
            textViewProductBarcode = itemView.findViewById(R.id.textViewProductBarcode);
            textViewPointAmount = itemView.findViewById(R.id.textViewPointAmount);
            tvProductName = itemView.findViewById(R.id.textViewProductName);
            textViewRewardTime = itemView.findViewById(R.id.textViewRewardTime);
        }
    }
}
