/*
 * Carries a user's profile data, with getters that fill gaps from related fields. The id, header
 * image, level and gold each fall back to another field when their own is unset, and the age
 * getter substitutes a default. The nested Honey, BeautyVoice and BeautyRecomendVideo types hold
 * grouped sub-data and are Serializable like the outer class. sortMedals reorders the medal list
 * in place and needs that list set first.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import android.text.TextUtils;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.common.bean.Medal;
import com.zenvidor.hongyan.android.function.common.CommonBeautyPropertyRequest;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.function.common.GiftListV2;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 用户基础信息
 */
public class GirlBean implements IBean, Serializable {

    /**
     * Preferred over the numeric uid; while this is null, getUidStr and getBeauty_uid fall back to
     * uid.
     */
    private String beauty_uid;
    private int uid;// 用户ID
    private String nickname;// 用户昵称
    private String header;// 用户头像
    private String beauty_header;
    private String signature;// 个性签名
    private String bg_img;// 个人主页背景
    private String zodiac_sign;// 星座
    private String job;// 职业
    private String star;// 星级
    /**
     * Kept as text; while null, getGold returns meili converted to a string instead.
     */
    private String gold;
    private String distance;// 距离

    private int svip;// SVIP标识
    /**
     * Returned by getLevel only while beauty_level is -1.
     */
    private int level;// 等级
    private int attention;// 0否1是
    private int attention_num;//关注数量
    private int has_sayhello;// 0:没打招呼 1:打招呼
    private int privatevip;
    private int live;
    private int live_status;
    private int if_first_draw;

    private String city;// 城市
    private String province;// 省
    private String vip_num;

    private boolean isLiving;

    private int height;// 身高
    private int age;// 年龄
    private int photo_style;
    private String bust;// 三围
    private String waist;
    private String hip;
    /**
     * Exposed directly by getHobby and setHobby, so callers share the same list object with this
     * bean.
     */
    private List<String> hobby;

    private QinmiData qinmi_data;
    private int pic_count;
    private int video_count;// 视频数量

    /**
     * When empty, getBWH builds the same B-W-H shape from bust, waist and hip.
     */
    private String BWH;// 三围  格式 B-W-H
    private String aboutsex;// 关于性生活
    private String aiai;// ai爱
    private String lianaiguannian; // 恋爱观念
    private String shoucijian; // 首次见面
    private String yuehuidi; // 约会地
    private String jiaoyoumudi;
    private String qq_show;
    private String weixin_show;
    private String birthday;
    /**
     * -1 marks it as unset; any other value overrides level in getLevel.
     */
    private int beauty_level = -1;

    private BeautyVoice beauty_voice_introduce;
    private int voice_talk_price;
    private String online_text;
    private BeautyRecomendVideo beauty_recommend_video;

    private int beauty_fans_num;

    private int is_others_in_myblacklist;// 1是 0否 已经在我的黑名单
    private int is_in_others_blacklist;// 1是 0否 已经在对方的黑名单
    private ExtInfo u_ext;

    private String talk_text;

    private Honey honey;

    private GiftListV2 gift_list_v2;
    private int tixian_gold;

    /**
     * Returns beauty_uid when present, else uid as decimal text, e.g. null and 1024 give "1024".
     * An empty beauty_uid is returned as is, because only null triggers the fallback.
     */
    public String getUidStr() {
        if (this.beauty_uid == null)
            return Integer.toString(uid);
        return beauty_uid;
    }

    /**
     * Goes through getUidStr rather than the raw field, so a null beauty_uid still yields the
     * numeric id.
     */
    public String getBeauty_uid() {
        return getUidStr();
    }

    public void setBeauty_uid(String beauty_uid) {
        this.beauty_uid = beauty_uid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Example: beauty_level 5 and level 2 give 5, while beauty_level -1 gives 2. Because 0 is not
     * -1, a beauty_level of 0 also wins over level.
     */
    public int getLevel() {
        if (beauty_level != -1)
            return beauty_level;
        return level;
    }

    /**
     * Has no effect on getLevel while beauty_level holds anything other than -1.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Writes 22 into the field when age is zero or negative, so the default persists after the
     * first call, including in serialized form; a positive age is returned unchanged.
     */
    public int getAge() {
        if (age <= 0)
            age = 22;
        return age;
    }

    /**
     * A value of zero or below is replaced with 22 at the next getAge call.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public String getBust() {
        return bust;
    }

    public void setBust(String bust) {
        this.bust = bust;
    }

    public String getWaist() {
        return waist;
    }

    public void setWaist(String waist) {
        this.waist = waist;
    }

    public String getHip() {
        return hip;
    }

    public void setHip(String hip) {
        this.hip = hip;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one builds the string from the parts,
     * e.g. 88, 60 and 90 give 88-60-90; a null part appears as the text null.
     */
    public String getBWH() {
        if (TextUtils.isEmpty(BWH))
            return bust + "-" + waist + "-" + hip;
        return BWH;
    }

    /**
     * Same parts in waist-hip-bust order; unlike getBWH, it never reads the BWH field.
     */
    public String getWHB() {
        return waist + "-" + hip + "-" + bust;
    }

    /**
     * Setting null or an empty string makes getBWH fall back to the separate parts again.
     */
    public void setBWH(String bWH) {
        BWH = bWH;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getPic_count() {
        return pic_count;
    }

    public void setPic_count(int pic_count) {
        this.pic_count = pic_count;
    }

    public int getVideo_count() {
        return video_count;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    public int getMeili() {
        return meili;
    }

    /**
     * Also changes what getGold returns while gold is null.
     */
    public void setMeili(int meili) {
        this.meili = meili;
    }

    public int getSvip() {
        return svip;
    }

    public void setSvip(int svip) {
        this.svip = svip;
    }

    public int getAttention_num() {
        return attention_num;
    }

    public void setAttention_num(int attention_num) {
        this.attention_num = attention_num;
    }

    public int getPrivatevip() {
        return privatevip;
    }

    public void setPrivatevip(int privatevip) {
        this.privatevip = privatevip;
    }

    public String getVip_num() {
        return vip_num;
    }

    public void setVip_num(String vip_num) {
        this.vip_num = vip_num;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    /**
     * header and beauty_header each fall back to the other, so either getter returns null only
     * when both are null.
     */
    public String getHeader() {
        if (header == null) {
            return beauty_header;
        }
        return header;
    }

    /**
     * Setting null makes getHeader return beauty_header instead.
     */
    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Mirror of getHeader with the preference reversed: beauty_header first, header second.
     */
    public String getBeauty_header() {
        if (beauty_header == null) {
            return header;
        }
        return beauty_header;
    }

    public void setBeauty_header(String beauty_header) {
        this.beauty_header = beauty_header;
    }

    /**
     * Fallback uses meili, e.g. gold null and meili 300 give "300"; with meili never set, this is
     * "0".
     */
    public String getGold() {
        if (gold == null) {
            return String.valueOf(meili);
        }
        return gold;
    }

    /**
     * Setting null makes getGold report meili again.
     */
    public void setGold(String gold) {
        this.gold = gold;
    }

    public boolean isLiving() {
        return isLiving;
    }

    public void setIsLiving(boolean isLiving) {
        this.isLiving = isLiving;
    }

    /**
     * Backs getMeili and the getGold fallback; it is declared here rather than with the other
     * fields.
     */
    private int meili;


    public List<String> getHobby() {
        return hobby;
    }

    public void setHobby(List<String> hobby) {
        this.hobby = hobby;
    }


    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public QinmiData getQinmi_data() {
        return qinmi_data;
    }

    public void setQinmi_data(QinmiData qinmi_data) {
        this.qinmi_data = qinmi_data;
    }

    public int getIs_others_in_myblacklist() {
        return is_others_in_myblacklist;
    }

    public void setIs_others_in_myblacklist(int is_others_in_myblacklist) {
        this.is_others_in_myblacklist = is_others_in_myblacklist;
    }

    public int getIs_in_others_blacklist() {
        return is_in_others_blacklist;
    }

    public void setIs_in_others_blacklist(int is_in_others_blacklist) {
        this.is_in_others_blacklist = is_in_others_blacklist;
    }


    public ExtInfo getU_ext() {
        return u_ext;
    }

    public void setU_ext(ExtInfo u_ext) {
        this.u_ext = u_ext;
    }

    public String getTalk_text() {
        return talk_text;
    }

    public void setTalk_text(String talk_text) {
        this.talk_text = talk_text;
    }

    private CommonBeautyPropertyRequest.TalkStatus beauty_talk_status;

    public Honey getHoney() {
        return honey;
    }

    public void setHoney(Honey honey) {
        this.honey = honey;
    }

    public BeautyVoice getBeauty_voice_introduce() {
        return beauty_voice_introduce;
    }

    public void setBeauty_voice_introduce(
            BeautyVoice beauty_voice_introduce) {
        this.beauty_voice_introduce = beauty_voice_introduce;
    }

    public String getOnline_text() {
        return online_text;
    }

    public BeautyRecomendVideo getBeauty_recommend_video() {
        return beauty_recommend_video;
    }

    public void setBeauty_recommend_video(
            BeautyRecomendVideo beauty_recommend_video) {
        this.beauty_recommend_video = beauty_recommend_video;
    }

    public int getVoice_talk_price() {
        return voice_talk_price;
    }

    public void setVoice_talk_price(int voice_talk_price) {
        this.voice_talk_price = voice_talk_price;
    }

    public void setOnline_text(String online_text) {
        this.online_text = online_text;
    }

    /**
     * Must be non-null before sortMedals is called, since Collections.sort works on it directly.
     */
    private List<Medal> medal;

    public List<Medal> getMedal() {
        // Returns the list object itself, so sortMedals also reorders what earlier callers hold.
        return medal;
    }

    public void setMedal(List<Medal> medal) {
        this.medal = medal;
    }

    public GiftListV2 getGift_list_v2() {
        return gift_list_v2;
    }

    public void setGift_list_v2(GiftListV2 gift_list_v2) {
        this.gift_list_v2 = gift_list_v2;
    }

    public int getTixian_gold() {
        return tixian_gold;
    }

    public void setTixian_gold(int tixian_gold) {
        this.tixian_gold = tixian_gold;
    }

    public String getZodiac_sign() {
        return zodiac_sign;
    }

    public void setZodiac_sign(String zodiac_sign) {
        this.zodiac_sign = zodiac_sign;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getLive() {
        return live;
    }

    public void setLive(int live) {
        this.live = live;
    }

    public int getBeauty_fans_num() {
        return beauty_fans_num;
    }

    public void setBeauty_fans_num(int beauty_fans_num) {
        this.beauty_fans_num = beauty_fans_num;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getIf_first_draw() {
        return if_first_draw;
    }

    public void setIf_first_draw(int if_first_draw) {
        this.if_first_draw = if_first_draw;
    }

    public CommonBeautyPropertyRequest.TalkStatus getBeauty_talk_status() {
        return beauty_talk_status;
    }

    public void setBeauty_talk_status(
            CommonBeautyPropertyRequest.TalkStatus beauty_talk_status) {
        this.beauty_talk_status = beauty_talk_status;
    }

    public int getLive_status() {
        return live_status;
    }

    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }

    /**
     * Count plus a list of UserBean entries; both are plain stored values with no derived getters.
     */
    public static class Honey implements IBean, Serializable {
        private int count;
        private List<UserBean> top3;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<UserBean> getTop3() {
            return top3;
        }

        public void setTop3(List<UserBean> top3) {
            this.top3 = top3;
        }
    }

    public int getBeauty_level() {
        return beauty_level;
    }

    /**
     * Setting -1 makes getLevel return level again.
     */
    public void setBeauty_level(int beauty_level) {
        this.beauty_level = beauty_level;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getHas_sayhello() {
        return has_sayhello;
    }

    public void setHas_sayhello(int has_sayhello) {
        this.has_sayhello = has_sayhello;
    }

    public int getPhoto_style() {
        return photo_style;
    }

    public void setPhoto_style(int photoStyle) {
        this.photo_style = photoStyle;
    }

    public String getQq_show() {
        return qq_show;
    }

    public void setQq_show(String qq_show) {
        this.qq_show = qq_show;
    }

    public String getWeixin_show() {
        return weixin_show;
    }

    public void setWeixin_show(String weixin_show) {
        this.weixin_show = weixin_show;
    }

    public String getJiaoyoumudi() {
        return jiaoyoumudi;
    }

    public void setJiaoyoumudi(String jiaoyoumudi) {
        this.jiaoyoumudi = jiaoyoumudi;
    }

    public String getLianaiguannian() {
        return lianaiguannian;
    }

    public void setLianaiguannian(String lianaiguannian) {
        this.lianaiguannian = lianaiguannian;
    }

    public String getShoucijian() {
        return shoucijian;
    }

    public void setShoucijian(String shoucijian) {
        this.shoucijian = shoucijian;
    }

    public String getYuehuidi() {
        return yuehuidi;
    }

    public void setYuehuidi(String yuehuidi) {
        this.yuehuidi = yuehuidi;
    }

    public String getAboutsex() {
        return aboutsex;
    }

    public void setAboutsex(String aboutsex) {
        this.aboutsex = aboutsex;
    }

    public String getAiai() {
        return aiai;
    }

    public void setAiai(String aiai) {
        this.aiai = aiai;
    }

    //自我介绍语音
    public static class BeautyVoice implements IBean, Serializable {
        private int seconds;
        private String url;

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Id and cover image of one recommended video, Serializable so it can be serialized along with
     * the outer object.
     */
    public static class BeautyRecomendVideo implements IBean, Serializable {
        private int video_id;
        private String video_cover;

        public int getVideo_id() {
            return video_id;
        }

        public void setVideo_id(int video_id) {
            this.video_id = video_id;
        }

        public String getVideo_cover() {
            return video_cover;
        }

        public void setVideo_cover(String video_cover) {
            this.video_cover = video_cover;
        }
    }

    public String getBg_img() {
        return bg_img;
    }

    public void setBg_img(String bg_img) {
        this.bg_img = bg_img;
    }

    /**
     * Sorts medal in place by getHave, highest first, e.g. values 0, 1, 0 become 1, 0, 0.
     * Collections.sort is stable, so medals with equal values keep their relative order. A null
     * list throws NullPointerException, and an element that is not a Medal throws
     * ClassCastException.
     */
    public void sortMedals() {
        Collections.sort(medal, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByHave((Medal) o1, (Medal) o2);
            }

            public int compareByHave(Medal c1, Medal c2) {
                // Arguments are swapped so that higher values come first; Integer.compare avoids
                // the overflow that subtracting the two values could cause.
                return Integer.compare(c2.getHave(), c1.getHave());
            }
        });
    }
}
