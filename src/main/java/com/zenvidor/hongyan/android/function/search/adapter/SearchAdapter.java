/*
 * Backs a ListView of search results. The paging code delivers lists through updateList,
 * setKeyword changes which text is highlighted, and the adapter also serves as the list's item
 * click listener that opens a profile.
 */
package com.zenvidor.hongyan.android.function.search.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.paging.ListUpdater;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results: avatar, nickname (the searched keyword marked in it) and signature. A tap on a
 * row opens her profile.
 */
public class SearchAdapter extends BaseAdapter implements ListUpdater<GirlBean>, AdapterView.OnItemClickListener {

    private final Context context;
    /**
     * Replaced, not copied, by updateList, so the rows read the caller's list. It must not be
     * null, since getCount calls size() on it.
     */
    private List<GirlBean> girls = new ArrayList<>();
    private String keyword;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void updateList(List<GirlBean> list) {
        girls = list;
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void release() {
        girls = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return girls.size();
    }

    @Override
    public GirlBean getItem(int position) {
        return girls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its old views, but every field is set again below, so nothing
            // from the old row shows.
            convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false);
        }
        GirlBean girl = getItem(position);
        ImageLoader.getInstance().displayImage(girl.getHeader(), (ImageView) convertView.findViewById(R.id.iv_header));
        ((TextView) convertView.findViewById(R.id.tv_nickname)).setText(markKeyword(girl.getNickname()));
        ((TextView) convertView.findViewById(R.id.tv_signature)).setText(girl.getSignature());
        return convertView;
    }

    private CharSequence markKeyword(String nickname) {
        // A null name shows nothing, and a missing keyword leaves the name unmarked.
        if (nickname == null || TextUtils.isEmpty(keyword)) {
            return nickname;
        }
        SpannableString text = new SpannableString(nickname);
        int color = context.getResources().getColor(R.color.search_keyword);
        // The search resumes after each match, so matches never overlap and the loop always ends;
        // matching is case-sensitive. For "banana" and the keyword "an", it marks 1 to 3 and 3 to
        // 5, then indexOf returns -1.
        for (int at = nickname.indexOf(keyword); at >= 0; at = nickname.indexOf(keyword, at + keyword.length())) {
            // Each match needs its own span object, because setting one span twice would only move
            // it to the later range.
            text.setSpan(new ForegroundColorSpan(color), at, at + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's footer row lies past the results.
        if (position < getCount()) {
            GirlDetailActivity.start(context, getItem(position).getUidStr());
        }
    }
}
