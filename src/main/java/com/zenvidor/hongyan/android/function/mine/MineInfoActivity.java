/*
 * Gives the mine-tab screens one shared form: a subclass calls showInfo once from onCreate, and
 * that call sets the layout, titles the bar, makes back finish the screen and writes the info
 * text.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

/**
 * A screen of the mine tab in its plainest form: a title bar with a back button over what the
 * screen is handed, as text.
 */
public abstract class MineInfoActivity extends IActivity {

    /**
     * Each call replaces the whole content view; a null info shows as empty text, which is what
     * the subclasses that pass null get.
     */
    protected void showInfo(int titleId, CharSequence info) {
        setContentView(R.layout.activity_mine_info);
        SimpleActionBar titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(titleId);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_info)).setText(info);
    }
}
