package com.zenvidor.hongyan.android.function.account.register;

import com.zenvidor.hongyan.android.activity.IActivity;

/**
 * An account screen: IActivity skips the sign-in check when it is restored.
 */
public class QRegisterActivity extends IActivity {
}
