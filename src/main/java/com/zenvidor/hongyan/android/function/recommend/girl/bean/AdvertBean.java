/*
 * Holds a list of advert entries plus a width-height ratio, and works out what each entry's click
 * should lead to. Advert.getActionUrl picks either a field of the entry's Ext or the entry's own
 * src, based on its action code. The ACTION_TYPE constants at the end name those codes.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.share.ShareBean;

import java.util.List;

public class AdvertBean implements IBean {

    /**
     * Stays null until setAdvert is called, for example when a response carries no advert key.
     */
    private List<Advert> advert;
    private ImgRatio ratio;

    public ImgRatio getRatio() {
        return ratio;
    }

    public void setRatio(ImgRatio ratio) {
        this.ratio = ratio;
    }

    public List<Advert> getAdvert() {
        return advert;
    }

    public void setAdvert(List<Advert> advert) {
        this.advert = advert;
    }

    /**
     * Non-static inner class, so each instance is bound to an enclosing AdvertBean;
     * Advert.getActionUrl reads its private fields directly.
     */
    public class Ext implements IBean {
        private String beauty_uid;// 广告点击的用户uid
        private String url; // 广告点击的链接
        private String live_id;// 进直播间ID

        public String getBeauty_uid() {
            return beauty_uid;
        }

        public void setBeauty_uid(String beauty_uid) {
            this.beauty_uid = beauty_uid;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public String getLive_id() {
            return live_id;
        }

        public void setLive_id(String live_id) {
            this.live_id = live_id;
        }
    }

    public class ImgRatio implements IBean {
        private int h;
        private int w;

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }
    }

    public static class Advert implements IBean {

        private String src;
        /**
         * Compared in getActionUrl against the values named by the ACTION_TYPE constants below.
         */
        private int action;
        private Ext ext;
        private ShareBean share;

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public Ext getExt() {
            return ext;
        }

        public void setExt(Ext ext) {
            this.ext = ext;
        }

        /**
         * Maps the action code to a target: 0 gives ext.beauty_uid, 2 and 3 give ext.url, 100 and
         * 101 give src, and any other code, such as 1, falls through to ext.live_id. Returns null
         * when the object it needs is null, e.g. action 2 with no ext.
         */
        public String getActionUrl() {
            if (action == 0) {
                if (ext != null) {
                    return ext.beauty_uid;
                }
                return null;
            }
            if (action == 2) {
                if (ext != null) {
                    return ext.url;
                }
                return null;
            }
            if (action == 100) {// VIP充值
                if (src != null) {
                    return src;
                }
                return null;
            }

            if (action == 101) {// 有票
                if (src != null) {
                    return src;
                }
                return null;
            }
            if (action == ACTION_TYPE_THIRD_PARTY) {// 第三方活动
                if (ext != null) {
                    return ext.url;
                }
                return null;
            }
            // Catch-all for every code not matched above, so an unrecognised action value also
            // resolves to live_id.
            if (ext != null) {// 进直播间
                return ext.live_id;
            }
            return null;
        }

        public ShareBean getShare() {
            return share;
        }

        public void setShare(ShareBean share) {
            this.share = share;
        }
    }

    /**
     * Codes 0, 2, 100 and 101 are written as literals in getActionUrl, so changing a value here
     * does not change that method's handling of those codes.
     */
    public static final int ACTION_TYPE_SPACE = 0;// 空间页面
    public static final int ACTION_TYPE_LIVE = 1;// 进直播间
    public static final int ACTION_TYPE_ACTIVITY = 2;// 进活动页
    public static final int ACTION_TYPE_THIRD_PARTY = 3;// 第三方活动
    public static final int ACTION_TYPE_VIP_CLICK = 100;// VIP充值
    public static final int ACTION_TYPE_YOUPIAO_CLICK = 101;// 有票

}
