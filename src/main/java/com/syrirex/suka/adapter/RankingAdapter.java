/*
 * Shows a ranked list of users with their available points and contact details. The rank number
 * comes from the row's position, so the order of the list is the ranking. addItems and clear
 * change the list in place and rebind everything, and getRankingItems exposes that same live list.
 */
package com.syrirex.suka.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.models.RankingItem;

import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingViewHolder> {
    private List<RankingItem> rankingItems;

    public RankingAdapter(List<RankingItem> rankingItems) {
        this.rankingItems = rankingItems;
    }

    @NonNull
    @Override
    public RankingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ranking, parent, false);
        return new RankingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RankingViewHolder holder, int position) {
        RankingItem rankingItem = rankingItems.get(position);

        // Position 0 shows "#1". The code computes no rank of its own, so unsorted input shows
        // unsorted ranks.
        holder.tvRanking.setText("#" + (position + 1));
        holder.tvUser.setText(rankingItem.getName());
        // For example, 1200 available points is shown as "1200 Poin".
        holder.tvRewardAmount.setText(rankingItem.getAvailable_points() + " Poin");
        holder.tvEmail.setText(rankingItem.getEmail());
        holder.tvPhone.setText(rankingItem.getPhone());
        holder.tvAddress.setText(rankingItem.getAddress());
    }

    @Override
    public int getItemCount() {
        return rankingItems.size();
    }

    /**
     * Appends after the existing rows, so paged results keep ranking from where the previous page
     * stopped.
     */
    public void addItems(List<RankingItem> newItems) {
        rankingItems.addAll(newItems);
        notifyDataSetChanged();
    }
    public void clear() {
        rankingItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list. Editing it directly skips the notify calls, so the view shows the
     * change only on the next rebind.
     */
    public List<RankingItem> getRankingItems() {
        return rankingItems;
    }

    public static class RankingViewHolder extends RecyclerView.ViewHolder {
        TextView tvRanking, tvUser, tvRewardAmount, tvEmail, tvPhone, tvAddress;

        public RankingViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRanking = itemView.findViewById(R.id.tvRanking);
            tvUser = itemView.findViewById(R.id.tvUser);
            tvRewardAmount = itemView.findViewById(R.id.tvRewardAmount);
            tvEmail = itemView.findViewById(R.id.tvEmail);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            tvAddress = itemView.findViewById(R.id.tvAddress);
        }
    }
}
