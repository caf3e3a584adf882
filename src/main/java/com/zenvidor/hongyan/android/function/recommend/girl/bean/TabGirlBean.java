/*
 * Collects pages in one list: setGirls starts over, addGirls appends, and a null page changes
 * nothing.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The beauties a list tab shows, page after page.
 */
public class TabGirlBean implements IBean {

    private final List<GirlBean> girls = new ArrayList<>();

    public void setGirls(List<GirlBean> list) {
        girls.clear();
        addGirls(list);
    }

    public void addGirls(List<GirlBean> list) {
        if (list != null) {
            girls.addAll(list);
        }
    }

    /**
     * Returns the live list, not a copy, so callers that keep it see later pages.
     */
    public List<GirlBean> getGirls() {
        return girls;
    }

    public int getItemCount() {
        return girls.size();
    }

    public Set<String> getBeautyUids() {
        // The LinkedHashSet keeps the list's order and drops a uid that appears on two pages.
        Set<String> uids = new LinkedHashSet<>();
        for (GirlBean girl : girls) {
            uids.add(girl.getUidStr());
        }
        return uids;
    }
}
