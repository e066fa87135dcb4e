/*
 * Wraps a list of Friend objects; the list is null until setFriendList is called.
 */
package com.quarinor.fantabook.data;

import java.util.ArrayList;

public class FriendList {
    private ArrayList<Friend> friendList;

    public ArrayList<Friend> getFriendList() {
        return friendList;
    }

    public void setFriendList(ArrayList<Friend> friendList) {
        this.friendList = friendList;
    }
}
