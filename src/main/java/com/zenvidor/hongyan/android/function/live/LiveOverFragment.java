/*
 * Shows an overlay when a live broadcast or replay ends, with a title for which of the two ended,
 * the watch count, and close and replay buttons. newInstance packs the flags and bean into
 * arguments that onViewCreated unpacks. Close finishes the hosting activity, and replay is handed
 * to an OnReplayListener, but only while the network is available.
 */
package com.zenvidor.hongyan.android.function.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.function.live.bean.LiveGirlBean;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;

public class LiveOverFragment extends BaseFragment implements View.OnClickListener {
    private TextView closeView;
    private TextView replayView;
    private TextView watchCountView;
    private TextView titleView;
    private boolean isLive = true;
    private int watchCount = 0;
    private OnReplayListener replayListener;
    /**
     * The keys "islive", "watch_count" and "livegrilbean" must match those read in onViewCreated.
     */
    public static LiveOverFragment newInstance(boolean isLive, int watchCount, LiveGirlBean liveGirlBean){
        LiveOverFragment fragment = new LiveOverFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("islive", isLive);
        bundle.putInt("watch_count", watchCount);
        bundle.putSerializable("livegrilbean", liveGirlBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setReplayListener(OnReplayListener replayListener) {
        this.replayListener = replayListener;
    }

    /**
     * Called when the user taps replay with the network available; the host decides how playback
     * restarts.
     */
    public interface OnReplayListener{
        void onReplay();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_over, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeView = (TextView) view.findViewById(R.id.close);
        titleView = (TextView) view.findViewById(R.id.over_title);
        watchCountView = (TextView) view.findViewById(R.id.watch_count);
        replayView = (TextView) view.findViewById(R.id.replay);
        closeView.setOnClickListener(this);
        replayView.setOnClickListener(this);
        // Consumes every touch so taps on the overlay never reach the views beneath it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null){
            // Defaults when a key is missing: treated as a live broadcast with 0 viewers.
            isLive = bundle.getBoolean("islive", true);
            watchCount = bundle.getInt("watch_count", 0);
            // When arguments exist, this replaces any bean passed earlier to setLiveGirlBean, with
            // null if the key is absent.
            liveGirlBean = (LiveGirlBean)bundle.getSerializable("livegrilbean");
        }
        if (isLive){
            titleView.setText(R.string.live_over);
        } else {
            titleView.setText(R.string.replay_over);
        }
        // The watch count is formatted into the people_watch_count string, e.g. 0 when no count
        // was given.
        watchCountView.setText(getString(R.string.people_watch_count, watchCount));
    }

    private LiveGirlBean liveGirlBean;
    public void setLiveGirlBean(LiveGirlBean liveGirlBean){
        this.liveGirlBean = liveGirlBean;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                // Close ends the whole hosting activity, not just this overlay.
                this.getActivity().finish();
                break;
            case R.id.replay:
                // Without a network only a toast is shown; with a network but no listener set, the
                // tap does nothing.
                if (NetworkUtils.isNetworkAvailable(getActivity())){
                    if (replayListener != null){
                        replayListener.onReplay();
                    }
                } else {
                    ToastUtils.show(R.string.network_unconnected);
                }
                break;
        }
    }
}
