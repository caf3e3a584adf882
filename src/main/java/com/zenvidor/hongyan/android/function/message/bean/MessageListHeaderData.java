/*
 * Adds only chat_banner to what AdvertBean carries; it is null when the data has none, so check it
 * before reading either banner.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;

/**
 * The conversation list's banner: the adverts and their image ratio, plus the stamp and VIP
 * banners offered to those who have neither.
 */
public class MessageListHeaderData extends AdvertBean {

    private ChatBanner chat_banner;

    public ChatBanner getChat_banner() {
        return chat_banner;
    }
}
