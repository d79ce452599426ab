/*
 * Provides a plain tree row that shows a node's value as text, plus a nested adapter that lists
 * the children of one root. MyTreeViewAdapter inflates tree_item rows and binds each one to
 * root.getChildren().get(position). It therefore shows only the root's direct children and never
 * their descendants. It also does not track expansion.
 */
package com.syrirex.suka.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amrdeveloper.treeview.TreeNode;
import com.amrdeveloper.treeview.TreeViewHolder;
import com.syrirex.suka.R;

public class MyTreeViewHolder extends TreeViewHolder {

    private final TextView textView;

    public MyTreeViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.node_text);
    }

    @Override
    public void bindTreeNode(TreeNode node) {
        // Relies on toString of the node's value, so a node with a null value throws here.
        textView.setText(node.getValue().toString());
    }

    public static class MyTreeViewAdapter extends RecyclerView.Adapter<MyTreeViewHolder> {

        private final TreeNode root;

        public MyTreeViewAdapter(TreeNode root) {
            this.root = root;
        }

        @NonNull
        @Override
        public MyTreeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tree_item, parent, false);
            return new MyTreeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyTreeViewHolder holder, int position) {
            // Reads the live children list on every call. Changes to the root's children show up
            // after the adapter is notified.
            holder.bindTreeNode(root.getChildren().get(position));
        }

        @Override
        public int getItemCount() {
            return root.getChildren().size();
        }
    }
}
