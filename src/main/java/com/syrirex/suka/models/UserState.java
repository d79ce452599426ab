/*
 * A TreeNode whose content must be a UsersResponse.User or null. The constructor casts the
 * content, so any other type throws ClassCastException, and keeps it in user for typed reads.
 */
package com.syrirex.suka.models;

import com.amrdeveloper.treeview.TreeNode;
import com.syrirex.suka.models.services.UsersResponse;

public class UserState extends TreeNode {
    UsersResponse.User user;

    public UserState(Object content, int layoutId) {
        super(content, layoutId);
        this.user = (UsersResponse.User) content;
    }

    public UsersResponse.User getUser() {
        return user;
    }

    public void setUser(UsersResponse.User user) {
        this.user = user;
    }
}
