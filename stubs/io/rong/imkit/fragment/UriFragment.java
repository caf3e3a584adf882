// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A kit screen part driven by a conversation URI (rong://package/conversation/type?targetId=..,
 * rong://package/conversationlist?private=false..): set before the fragment is added, handed to
 * initFragment once its view exists.
 */
public abstract class UriFragment extends Fragment {

    private Uri uri;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    protected abstract void initFragment(Uri uri);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragment(getUri());
    }
}
