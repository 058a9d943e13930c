/*
 * Process-wide flags that CookieFetchThread overwrites from response headers; they stay false
 * until set.
 */
package app.settings;

/**
 * 서버 응답 헤더의 A_FG, I_FG, D_FG 플래그 값을 담아두는 클래스
 */
public class FlagSettings {
    public static boolean flagA    = false;
    public static boolean flagI    = false;
    public static boolean flagD    = false;
}
