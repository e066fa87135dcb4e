/*
 * Holds a list of email strings, starting empty; callers change it through getUsers.
 */
package com.quarinor.fantabook.data;

import java.util.ArrayList;
import java.util.List;

public class UserList {
    private List<String> users = new ArrayList<>();

    public List<String> getUsers() {
        return users;
    }
}
