package com.welvavan.data.profile.edit;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of schools matching a search.
 */
public class SearchSchool extends BaseMoreInfo {
    public List<SchoolItem> schools = new ArrayList<>();

    public static class SchoolItem {
        public String name;

        public String getName() {
            return name;
        }
    }
}
