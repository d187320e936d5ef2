/*
 * Pairs a list of subscriptions with a layout resource id.
 */
package com.renretec.mag.model;

import java.util.List;

/**
 * 订阅包装实体类
 */
public class SubscriptionWrapper {

    public List<Subscription> mSubsList;

    public int mLayoutResId;

    /**
     * Unset fields keep their defaults: the list stays null and the layout id 0.
     */
    public SubscriptionWrapper() {
    }

    public SubscriptionWrapper(List<Subscription> subsList) {
        mSubsList = subsList;
    }

    public SubscriptionWrapper(List<Subscription> subsList, int layoutResId) {
        this(subsList);
        mLayoutResId = layoutResId;
    }

}
