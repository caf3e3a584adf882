/*
 * Counts one user's clicks and purchases inside one conversation and writes the totals to the
 * local database for later upload. The constructor records the conversation entry at once. The
 * record methods raise counters, some only when the account lacks VIP or youpiao. uploadStats
 * turns the counters into one click row with timestamp "0", which ClickUploader later stamps and
 * sends.
 */
package com.zenvidor.hongyan.android.function.message.task;

import android.content.Context;

import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.bean.UploadUserClickBean;
import com.zenvidor.hongyan.android.function.message.bean.UserYoupiaoInfo;

public class ClickStatistics {
    private Context context;
    /**
     * Any counted event sets this flag; while it stays false, uploadStats writes no row at all.
     */
    private boolean dirty = false;
    private String beautyUid;
    private int click1Count;
    private int click2Count;
    private int click3Count;
    private int buyVipCount;
    private int buyYoupiaoCount;
    private int unpaidClickCount;
    private int noYoupiaoClickCount;
    private UserYoupiaoInfo youpiaoInfo;

    public ClickStatistics(Context context, String beautyUid) {
        this.beautyUid = beautyUid;
        this.context = context;
        // The entry is stored even when no click is ever counted, so entering the chat is reported
        // on its own.
        DatabaseManager.getInstance(context).addEntryBeauty(beautyUid);
    }

    public void setYoupiaoInfo(UserYoupiaoInfo info){
        youpiaoInfo = info;
    }

    /**
     * Counted only for users without youpiao; the check runs on every click, so a status change
     * takes effect at once.
     */
    public void recordClick1(){
        if (!AccountManager.getInstance().hasYoupiao()) {
            click1Count++;
            dirty = true;
        }
    }

    /**
     * Counted only while the account is not VIP.
     */
    public void recordClick2(){
        if (!AccountManager.getInstance().isVip()) {
            click2Count++;
            dirty = true;
        }
    }

    public void recordClick3(){
        if (!AccountManager.getInstance().isVip()) {
            click3Count++;
            dirty = true;
        }
    }

    /**
     * Unpaid clicks go to one of two counters. With no youpiao the click counts as noYoupiao. With
     * youpiao it counts as unpaid only for a non-VIP, and only when youpiaoInfo is null or reports
     * enough youpiao. Example: youpiao held, not VIP, youpiaoInfo null leads to unpaidClickCount.
     */
    public void recordUnpaidClick(){
        if (!AccountManager.getInstance().hasYoupiao()) {
            noYoupiaoClickCount++;
            dirty = true;
        } else {
            if (youpiaoInfo == null || youpiaoInfo.isYoupiaoEnough()) {
                if (!AccountManager.getInstance().isVip()) {
                    unpaidClickCount++;
                    dirty = true;
                }
            }
        }
    }

    /**
     * Purchases are counted whatever the account status.
     */
    public void recordBuyVip(){
        buyVipCount++;
        dirty = true;
    }

    public void recordBuyYoupiao(){
        buyYoupiaoCount++;
        dirty = true;
    }

    /**
     * Counters are not reset, so each call passes the running totals since construction to
     * mergeUserClick.
     */
    public void uploadStats(){
        if (dirty) {
            UploadUserClickBean.UserClick clickBean = new UploadUserClickBean.UserClick();
            clickBean.setUid(AccountManager.getInstance().getUserInfo().getUid());
            clickBean.setBeauty_uid(beautyUid);
            clickBean.setClick1(click1Count);
            clickBean.setClick2(click2Count);
            clickBean.setClick3(click3Count);
            clickBean.setBuyVip(buyVipCount);
            clickBean.setBuyYoupiao(buyYoupiaoCount);
            clickBean.setClick_novip(unpaidClickCount);
            clickBean.setClick_noyoupiao(noYoupiaoClickCount);

            // "0" is the key uploadNext treats as not yet sent; there it is replaced by the
            // current time in seconds.
            clickBean.setTimestamp("0");
            DatabaseManager.getInstance(context).mergeUserClick(clickBean);
        }
    }
}
