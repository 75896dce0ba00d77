/*
 * Holds a watch-face list reply: a total count and the list of dials, each with a name and a
 * binUrl. total is stored separately from the list, so nothing here makes it match the list size.
 */
package com.dradanor.osportplus.function.watchface.fitcloud;

import java.util.List;

/**
 * 表盘列表的返回
 */
public class DialBean2 {
    private int total;
    private List<DialBean> list;

    public int getTotal() {
        return total;
    }

    public List<DialBean> getList() {
        return list;
    }

    public static class DialBean {
        private String name;
        private String binUrl;

        public String getName() {
            return name;
        }

        public String getBinUrl() {
            return binUrl;
        }
    }
}
