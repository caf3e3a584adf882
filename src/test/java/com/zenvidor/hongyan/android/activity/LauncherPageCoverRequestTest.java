package com.zenvidor.hongyan.android.activity;

import static org.junit.Assert.assertEquals;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class LauncherPageCoverRequestTest extends AppTestBase {

    private final AtomicReference<LauncherPageCoverRequest.Cover> cover = new AtomicReference<>();
    private final AtomicReference<RequestError> error = new AtomicReference<>();

    private void fetch() throws Exception {
        new LauncherPageCoverRequest("0", new BaseJsonRequest.SimpleCallback<LauncherPageCoverRequest.Cover>() {
            @Override
            public void onSuccess(LauncherPageCoverRequest.Cover data) {
                cover.set(data);
            }

            @Override
            public void onFailure(RequestError requestError) {
                error.set(requestError);
            }
        }).post();
        waitFor(() -> cover.get() != null || error.get() != null);
    }

    @Test
    public void fetchesTheNewestCover() throws Exception {
        fetch();
        assertEquals("7", cover.get().getImg().getId());
        assertEquals(server.image("cover7"), cover.get().getImg().getSrc());
    }

    @Test
    public void serverErrorComesBackWithItsMessage() throws Exception {
        server.state().list("covers").remove(0);
        fetch();
        assertEquals("暂无启动封面", error.get().getFirstMessage());
        assertEquals(1, error.get().getFirstCode());
    }
}
