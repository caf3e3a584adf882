// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a message type ({@code value}, its object name) and says what the hub does with it
 * ({@code flag}): NONE only hands it to the receiver; ISPERSISTED also stores it in the
 * conversation; ISCOUNTED stores it and counts it as unread until read.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {

    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 2;

    String value();

    int flag();
}
