/*
 * Shows a list of users as rows of list_item_user. Each view holder looks up its three TextViews
 * once, so binding only sets text on them. The adapter keeps the list it was given, and the row
 * count follows that list's size.
 */
package com.syrirex.suka.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.models.services.UsersResponse;

import java.util.List;

/**
 * Shows one row per user: name and role, address and last scan.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    private List<UsersResponse.User> userList;

    public UserAdapter(List<UsersResponse.User> userList) {
        // The caller's list is stored, not copied. Later changes to it show only after the caller
        // calls one of the adapter's notify methods.
        this.userList = userList;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        UsersResponse.User user = userList.get(position);
        holder.textViewName.setText("Nama: " + user.getName() + " [" + user.getRole() + "]");
        holder.textViewAddress.setText("Alamat: " + user.getAddress());
        // A null date shows a placeholder instead: null becomes "Scan Terakhir: [Belum Pernah
        // Scan]".
        holder.textViewLastOrder.setText("Scan Terakhir: " + (user.getLastOrderDate() != null ? user.getLastOrderDate() : "[Belum Pernah Scan]"));
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * Caches the row's views so findViewById runs once per holder, not once per bind.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName, textViewAddress, textViewLastOrder;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.node_text);
            textViewAddress = itemView.findViewById(R.id.textViewAddress);
            textViewLastOrder = itemView.findViewById(R.id.textViewLastOrder);
        }
    }
}
