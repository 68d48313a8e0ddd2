package com.welvavan.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a paged detail list, with the paging state (start of the next page, more pages left)
 * and the users reminded by the post the list belongs to.
 */
public class PageList extends ArrayList<Object> {
    public int start;
    public int more;
    private List<UserBaseInfo> remindUsers = new ArrayList<>();

    public List<UserBaseInfo> getRemindUsers() {
        return remindUsers;
    }

    public void setRemindUsers(List<UserBaseInfo> remindUsers) {
        this.remindUsers = remindUsers == null ? new ArrayList<UserBaseInfo>() : remindUsers;
    }
}
