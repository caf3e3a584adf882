// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Says which conversation type ({@code ConversationType.getName()}, e.g. "private") a conversation
 * provider draws, and on which side its portrait sits.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConversationProviderTag {

    String conversationType();

    int portraitPosition() default 1;
}
