/*
 * Reuses PullBlackRequest's black_id parameter and blacklist parsing, and changes only the
 * endpoint piece passed to the protected constructor.
 */
package com.zenvidor.hongyan.android.function.message.request;

/**
 * GETs common_blacklist_del: takes the user off the signed-in user's blacklist. The result is the
 * new state, 0 not blacklisted.
 */
public class RemovePullBlackRequest extends PullBlackRequest {

    public RemovePullBlackRequest(String userId, SimpleCallback<Integer> callback) {
        super("common_blacklist_del", userId, callback);
    }
}
