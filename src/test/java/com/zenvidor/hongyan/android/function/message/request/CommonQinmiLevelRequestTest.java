package com.zenvidor.hongyan.android.function.message.request;

import static org.junit.Assert.assertEquals;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.function.message.bean.CommonQinmiLevelBean;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * A token-protected answer: the stand-in encrypts it under the request's tk, the app decrypts it.
 */
public class CommonQinmiLevelRequestTest extends AppTestBase {

    @Test
    public void decryptsAndParsesTheTokenProtectedAnswer() throws Exception {
        String token = server.state().signIn(server.state().user("10001"));
        storeAccount("{\"uid\":\"10001\",\"role\":0,\"token\":\"" + token + "\"}");
        server.state().pair("qinmi", "10001", "20001").addProperty("num", 35);
        server.state().pair("qinmi", "10001", "20001").addProperty("level", 2);
        final AtomicReference<CommonQinmiLevelBean> bean = new AtomicReference<>();
        final AtomicReference<RequestError> error = new AtomicReference<>();

        new CommonQinmiLevelRequest("20001", new BaseJsonRequest.SimpleCallback<CommonQinmiLevelBean>() {
            @Override
            public void onSuccess(CommonQinmiLevelBean data) {
                bean.set(data);
            }

            @Override
            public void onFailure(RequestError requestError) {
                error.set(requestError);
            }
        }).post();
        waitFor(() -> bean.get() != null || error.get() != null);

        assertEquals(35, bean.get().getQinmi_num());
        assertEquals(2, bean.get().getQinmi().getLevel());
    }
}
