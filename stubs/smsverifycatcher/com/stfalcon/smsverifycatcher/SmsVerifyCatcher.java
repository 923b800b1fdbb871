// Plain stand-in for com.stfalcon.smsverifycatcher.SmsVerifyCatcher (the smsverifycatcher
// library, which is not served). There is no SMS on this host, so it catches nothing and never
// calls its listener. Only the called members.
package com.stfalcon.smsverifycatcher;

import android.app.Activity;

public class SmsVerifyCatcher {

    public SmsVerifyCatcher(Activity activity, OnSmsCatchListener<String> onSmsCatchListener) {
    }

    public void setPhoneNumberFilter(String phoneNumberFilter) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
