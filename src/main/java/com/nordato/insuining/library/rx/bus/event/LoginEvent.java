/*
 * Event carrying the AVUser that has just logged in.
 */
package com.nordato.insuining.library.rx.bus.event;

import com.avos.avoscloud.AVUser;

public class LoginEvent {
    public AVUser user;

    public LoginEvent(AVUser user) {
        this.user = user;
    }
}
