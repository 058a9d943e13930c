/*
 * Holds the process-wide appToken that CookieFetchThread appends to every request body.
 */
package app.settings;

/**
 * 전역 설정 변수들을 모아놓은 클래스
 */
public class AppConfig {
    public static String appToken = "";
}
