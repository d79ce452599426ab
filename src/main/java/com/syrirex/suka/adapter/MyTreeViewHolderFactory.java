/*
 * Chooses the holder class for each tree row from its layout id. item_loading gets a holder with a
 * progress bar, and every other layout gets a CustomViewHolder.
 */
package com.syrirex.suka.adapter;

import android.view.View;
import android.widget.ProgressBar;

import com.amrdeveloper.treeview.TreeViewHolder;
import com.amrdeveloper.treeview.TreeViewHolderFactory;
import com.syrirex.suka.R;

public class MyTreeViewHolderFactory implements TreeViewHolderFactory {

    @Override
    public TreeViewHolder getTreeViewHolder(View itemView, int layout) {
        if (layout == R.layout.item_loading) {
            return new LoadingViewHolder(itemView);
        } else {
            // Any layout other than item_loading lands here, so the nodes for those rows must be
            // UserState instances.
            return new CustomViewHolder(itemView,itemView.getContext());
        }
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int layout) {
    }

    private class LoadingViewHolder extends TreeViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
