/*
 * Holds the profile that UserInfoRequest maps from JSON with Gson, with field names matching the
 * answer's keys. It is Serializable, as are the nested types declared here, so activities pass it
 * whole as an intent extra. Most getters return fields as received, so absent objects and lists
 * come back null; only getHobby substitutes an empty array. sortMedals reorders the medal list in
 * place by its have value.
 */
package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.common.bean.Medal;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.function.common.GiftListV2;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A user's profile, as the profile answers give it. Age and height "0" mean unset, the other
 * texts are empty when unset.
 */
public class UserBean implements IBean, Serializable {

    private String uid;
    private String nickname;
    private String header;
    /**
     * level, exp and next_exp are shown together by MyLevelActivity as progress toward the next
     * level.
     */
    private int level;
    private int exp;
    private int next_exp;
    /**
     * The coin count as of this profile answer; WalletBalanceRequest reads the balance separately.
     */
    private int gold;
    /**
     * Count values; Gson leaves them at 0 when the answer omits them.
     */
    private int attent_num;
    private int fans_num;
    private String expire_time;
    /**
     * Null when the answer has no svip_remain object.
     */
    private SvipRemain svip_remain;
    private String signature;
    /**
     * Age and height are text, so parse them before any numeric comparison.
     */
    private String age;
    private String job;
    private String height;
    private String star;
    private String city;
    private String income;
    private String chengjiu;
    /**
     * Both checks share Auth, and either may be null when the answer omits it.
     */
    private Auth car_id;
    private Auth id_card;
    /**
     * May be null from Gson; read it through getHobby, which never returns null.
     */
    private String[] hobby;
    private YoupiaoData youpiao_data;
    private ExtInfo u_ext;
    private GiftListV2 gift_list_v2;
    private List<Medal> medal;
    /**
     * medal and photos may be null when absent, and sortMedals needs medal to be set.
     */
    private List<Photo> photos;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }

    public int getLevel() {
        return level;
    }

    public int getExp() {
        return exp;
    }

    public int getNext_exp() {
        return next_exp;
    }

    public int getGold() {
        return gold;
    }

    public int getAttent_num() {
        return attent_num;
    }

    public int getFans_num() {
        return fans_num;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public SvipRemain getSvip_remain() {
        return svip_remain;
    }

    public String getSignature() {
        return signature;
    }

    public String getAge() {
        return age;
    }

    public String getJob() {
        return job;
    }

    public String getHeight() {
        return height;
    }

    public String getStar() {
        return star;
    }

    public String getCity() {
        return city;
    }

    public String getIncome() {
        return income;
    }

    public String getChengjiu() {
        return chengjiu;
    }

    public Auth getCar_id() {
        return car_id;
    }

    public Auth getId_card() {
        return id_card;
    }

    /**
     * The hobbies; empty when the user has none.
     */
    public String[] getHobby() {
        // A null field yields a new empty array on each call, so writes to it are not kept.
        return hobby != null ? hobby : new String[0];
    }

    public YoupiaoData getYoupiao_data() {
        return youpiao_data;
    }

    public ExtInfo getU_ext() {
        return u_ext;
    }

    public GiftListV2 getGift_list_v2() {
        return gift_list_v2;
    }

    public List<Medal> getMedal() {
        return medal;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * Sorts medal in place, owned ones first.
     */
    public void sortMedals() {
        // Collections.sort is stable, so medals with equal have keep their order. medal must be
        // non-null here.
        Collections.sort(medal, new Comparator<Medal>() {
            @Override
            public int compare(Medal c1, Medal c2) {
                // The larger have sorts first: with c1 at 1 and c2 at 0, 0 - 1 gives -1, so c1
                // sorts ahead.
                return c2.getHave() - c1.getHave();
            }
        });
    }

    /**
     * A car or identity check: status 1 passed, 3 under review (msg tells), else not asked for.
     */
    public static class Auth implements IBean, Serializable {
        private int status;
        private String msg;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * The stamps bought (num, -1 when there is no stamp data) and whether chatting is free forever.
     */
    public static class YoupiaoData implements IBean, Serializable {
        private int num;
        private int forever_chat;

        public int getNum() {
            return num;
        }

        public int getForever_chat() {
            return forever_chat;
        }
    }

    /**
     * A photo of the user's album: verify_status 0 under review, 1 passed, 2 refused.
     */
    public static class Photo implements IBean, Serializable {
        /**
         * MyPicItemView.setPhoto shows its review label only when this is 0.
         */
        private int verify_status;
        private String src;
        private String src_lit;

        public int getVerify_status() {
            return verify_status;
        }

        public String getSrc() {
            return src;
        }

        public String getSrc_lit() {
            return src_lit;
        }
    }
}
