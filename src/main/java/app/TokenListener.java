/*
 * Receives the messaging token from a successful task and stores it in the static
 * AppConfig.appToken, where later screens read it.
 */
package app;

import com.google.android.gms.tasks.OnSuccessListener;

import app.settings.AppConfig;

import com.milenix.app.onlinelecture.IntroActivity;

/**
 * 메시징 토큰을 받아 AppConfig.appToken 에 저장
 */
public class TokenListener implements OnSuccessListener<String> {
    public TokenListener(IntroActivity activity) {
    }

    @Override
    public void onSuccess(String token) {
        AppConfig.appToken = token;
    }
}
