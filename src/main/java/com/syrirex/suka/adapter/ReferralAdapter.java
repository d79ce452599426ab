/*
 * Lists referred users with their email, referral date and the referred user's status.
 * addReferrals appends a page and notifies only the inserted range, so existing rows are not
 * rebound. The isLoading flag is stored and returned here, but binding and counting never read it.
 */
package com.syrirex.suka.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.models.Referral;

import java.util.List;

public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.ReferralViewHolder> {
    private List<Referral> referralList;
    private boolean isLoading;

    public ReferralAdapter(List<Referral> referralList) {
        this.referralList = referralList;
        this.isLoading = false;
    }

    @NonNull
    @Override
    public ReferralViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_referral, parent, false);
        return new ReferralViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReferralViewHolder holder, int position) {
        Referral referral = referralList.get(position);
        holder.tvName.setText(referral.getName());
        holder.tvEmail.setText(referral.getEmail());
        holder.tvReferralDate.setText(referral.getReferralDate());
        // Every referral must have a referred user, because its status is read without a null
        // check.
        holder.tvStatus.setText(referral.getReferredUser().getStatus());
    }

    @Override
    public int getItemCount() {
        return referralList.size();
    }

    public void addReferrals(List<Referral> newReferrals) {
        // The first inserted position is the old size. With 10 rows and 5 new referrals, positions
        // 10 to 14 are reported as inserted.
        int startPosition = referralList.size();
        referralList.addAll(newReferrals);
        notifyItemRangeInserted(startPosition, newReferrals.size());
    }

    /**
     * Only sets the flag. It does not add or remove a loading row, and it does not notify the
     * view.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public static class ReferralViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvEmail, tvReferralDate, tvStatus;

        public ReferralViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvEmail = itemView.findViewById(R.id.tvEmail);
            tvReferralDate = itemView.findViewById(R.id.tvReferralDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }
}
