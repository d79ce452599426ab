/*
 * Shows a user's claimed-point records as a scrolling list and opens a detail screen for the
 * tapped record. RecyclerView inflates one item_claim_history row per holder, and onBindViewHolder
 * fills its four text views from the ClaimedPoint at that position. It also attaches a click
 * listener that copies the same four values into Intent extras for ClaimDetailActivity. The list
 * is held by reference, so the row count follows whatever the caller's list contains.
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
import com.syrirex.suka.activity.ClaimDetailActivity;
import com.syrirex.suka.models.ClaimedPoint;

import java.util.List;

/**
 * Binds ClaimedPoint records to rows. The Context passed in is used only to build and start the
 * detail Intent.
 */
public class ClaimHistoryAdapter extends RecyclerView.Adapter<ClaimHistoryAdapter.ClaimHistoryViewHolder> {
    private List<ClaimedPoint> claimedPointsList;
    private Context context;
    public ClaimHistoryAdapter(List<ClaimedPoint> claimedPointsList,Context context) {
        this.claimedPointsList = claimedPointsList;
        this.context = context;
    }

    @NonNull
    @Override
    public ClaimHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_claim_history, parent, false);
        return new ClaimHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClaimHistoryViewHolder holder, int position) {
        // The listener below captures this ClaimedPoint, and it is re-attached on every bind. A
        // recycled row therefore always opens the record it is currently showing.
        ClaimedPoint claimedPoint = claimedPointsList.get(position);
        holder.textViewProductName.setText(claimedPoint.getProductName());
        // A point amount of 150 is shown as "150 Point".
        holder.textViewPointAmount.setText(String.valueOf(claimedPoint.getPointAmount())  + " Point");
        holder.textViewStatus.setText("Status: "  + claimedPoint.getStatus());
        holder.textViewDetails.setText(claimedPoint.getDetails());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ClaimDetailActivity.class);
                // Without this flag, starting an activity from a Context that is not an Activity
                // fails. With it, the start succeeds whatever kind of Context the adapter was
                // given.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Pass the claim details to the detail screen
                intent.putExtra("productName", claimedPoint.getProductName());
                // The keys "productName", "pointAmount", "status" and "details" must match the
                // names the detail screen reads back.
                intent.putExtra("pointAmount", claimedPoint.getPointAmount());
                intent.putExtra("status", claimedPoint.getStatus());
                intent.putExtra("details", claimedPoint.getDetails());

                // Start the activity
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return claimedPointsList.size();
    }

    public static class ClaimHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewProductName;
        public TextView textViewPointAmount;
        public TextView textViewStatus;
        public TextView textViewDetails;

        /**
         * Looks up the four views once, when the holder is created, so that binding only sets
         * text.
         */
        public ClaimHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewProductName = itemView.findViewById(R.id.textViewProductName);
            textViewPointAmount = itemView.findViewById(R.id.textViewPointAmount);
            textViewStatus = itemView.findViewById(R.id.textViewStatus);
            textViewDetails = itemView.findViewById(R.id.textViewDetails);
        }
    }
}
