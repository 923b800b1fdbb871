// Plain stand-in for com.stfalcon.smsverifycatcher.OnSmsCatchListener (the smsverifycatcher
// library, which is not served). Only the called member.
package com.stfalcon.smsverifycatcher;

public interface OnSmsCatchListener<T> {
    void onSmsCatch(String message);
}
