/*
 * Shows a new user a two-column grid of up to six recommended profiles loaded once through
 * NewUserPresenter. When the list is null or empty, or the load fails, it opens the main activity
 * and finishes instead. allGirls holds the full result, displayGirls the profiles on screen, and
 * startIndex the position in allGirls of the last one shown, which the change button advances to
 * rotate through the list with wrap-around. The say-hello button sends a private text message to
 * each shown profile, counts each send in the database and always moves on to the main activity.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.component.GridSpacingDecoration;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.GirlCardAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.NewUserRecommendGirlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.request.NewUserPresenter;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class NewUserRecommendGirlFragment extends BaseFragment {
    private NewUserPresenter presenter;

    private TextView titleText;
    private TextView changeButton;
    private TextView sayHelloButton;
    private RecyclerView girlList;
    private GirlCardAdapter adapter;

    private List<NewUserRecommendGirlBean> allGirls;
    private List<NewUserRecommendGirlBean> displayGirls;
    /**
     * Index in allGirls of the last profile currently shown; each change click starts from
     * startIndex + 1.
     */
    private int startIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_newuser_recommend_girl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = (TextView) view.findViewById(R.id.title);
        changeButton = (TextView) view.findViewById(R.id.change_a_lot);
        sayHelloButton = (TextView) view.findViewById(R.id.say_hello);

        girlList = (RecyclerView) view.findViewById(R.id.recylerView);
        girlList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        girlList.addItemDecoration(new GridSpacingDecoration(getActivity()));
        girlList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first so that the setLayoutParams call below does not re-enter this
                // listener, which means the sizing runs once.
                girlList.removeOnLayoutChangeListener(this);
                // Cards are sized from the list height. With a height of 620 and 20dp equal to 40
                // px, (620 - 40) / 3 * 2 gives 386 in integer math, and adding 10dp (20 px) gives
                // a width of 406. A list wider than that is narrowed to it and loses its bottom
                // margin.
                int expectGirlCardHeight = (v.getHeight() - DensityUtils.dp2px(20.0F)) / 3 * 2;
                int expectGirlCardWith = expectGirlCardHeight + DensityUtils.dp2px(10.0F);
                if (v.getWidth() > expectGirlCardWith) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    p.width = expectGirlCardWith;
                    p.bottomMargin = 0;
                    v.setLayoutParams(p);
                }
            }
        });

        loadGirls();
    }

    private void showCount(int count) {
        titleText.setText(Html.fromHtml(getString(R.string.recommend_girl_for_you, count)));
    }

    private void showGirls(List<NewUserRecommendGirlBean> list) {
        // Listeners are attached only once data is shown, so the buttons do nothing before the
        // load succeeds.
        changeButton.setOnClickListener(clickListener);
        sayHelloButton.setOnClickListener(clickListener);

        allGirls = list;
        if (allGirls.size() >= 6) {
            // subList returns a view backed by allGirls that holds its first six entries.
            displayGirls = allGirls.subList(0, 6);
        } else {
            displayGirls = allGirls;
        }
        startIndex = displayGirls.size() - 1;
        adapter = new GirlCardAdapter(getActivity(), displayGirls);
        girlList.setAdapter(adapter);
        showCount(displayGirls.size());
        // With six or fewer profiles there is nothing to rotate, so the change button is hidden
        // but keeps its space.
        changeButton.setVisibility(allGirls.size() > 6 ? View.VISIBLE : View.INVISIBLE);
    }

    private void loadGirls() {
        presenter = new NewUserPresenter(new BaseJsonRequest.SimpleCallback<List<NewUserRecommendGirlBean>>() {
            @Override
            public void onSuccess(List<NewUserRecommendGirlBean> data) {
                // A null or empty list goes straight to the main screen. A fragment no longer
                // attached shows nothing.
                if (data == null || data.size() == 0) {
                    goToMain();
                } else if (getActivity() != null) {
                    showGirls(data);
                }
            }

            @Override
            public void onFailure(RequestError error) {
                goToMain();
            }
        });
        presenter.get();
    }

    private void goToMain() {
        if (getActivity() != null) {
            MainActivity.start(getActivity());
            getActivity().finish();
        }
    }

    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onClickDebounced(View v) {
            switch (v.getId()) {
                case R.id.change_a_lot:
                    if (allGirls.size() > 6) {
                        if (adapter != null) {
                            // Counts the profiles after the last one shown. With 10 profiles and
                            // startIndex 5 after the first page, remaining is 4, so indices 6-9
                            // are followed by 0-1 and startIndex becomes 1. The next click then
                            // has remaining 8 and shows 2-7.
                            int remaining = allGirls.size() - startIndex - 1;
                            if (remaining < 6) {
                                // A remaining count of 0 means the last page ended exactly at the
                                // end of the list, so the first six are shown again.
                                if (remaining == 0) {
                                    displayGirls = allGirls.subList(0, 6);
                                    startIndex = 5;
                                } else {
                                    displayGirls = new ArrayList<>();
                                    List<NewUserRecommendGirlBean> tail = allGirls.subList(startIndex + 1, allGirls.size());
                                    List<NewUserRecommendGirlBean> head = allGirls.subList(0, 6 - remaining);
                                    startIndex = head.size() - 1;
                                    displayGirls.addAll(tail);
                                    displayGirls.addAll(head);
                                }
                            } else {
                                displayGirls = allGirls.subList(startIndex + 1, startIndex + 1 + 6);
                                startIndex += 6;
                            }
                            adapter.setData(displayGirls);
                        }
                    }
                    break;
                case R.id.say_hello:
                    // Sending needs a non-empty display list and a RongIM instance; whether or not
                    // anything is sent, the user is taken to the main activity afterwards.
                    if (displayGirls != null && displayGirls.size() > 0 && RongIM.getInstance() != null) {
                        String text = getString(R.string.say_hello_content);
                        String myUid = AccountManager.getInstance().getUser().getUid();
                        for (NewUserRecommendGirlBean bean : displayGirls) {
                            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, bean.getBeauty_uid(),
                                    new TextMessage(text), null, null, null, null);
                            // Each message sent also increments the stored send count for the pair
                            // of this user's uid and the profile's uid.
                            DatabaseManager.getInstance(getActivity().getApplicationContext())
                                    .incrementSendCount(myUid, bean.getBeauty_uid());
                        }
                    }
                    goToMain();
                    break;
                default:
                    break;
            }
        }
    };
}
