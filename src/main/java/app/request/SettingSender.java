/*
 * Sends the user's token and a typesetting and fgSetting pair to a fixed settings endpoint on a
 * background thread, then reports the outcome to the handler. The reply is read as JSON. The
 * Message carries what 1 when its result equals SUCCESS and 2 otherwise, with obj holding the
 * server's message or a fixed error text.
 */
package app.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SettingSender extends Thread {
    public String token    = "";
    public String typesetting   = "";
    public int fgSetting   = 0;
    public Handler handler;

    /**
     * 생성자
     * @param token 요청에 담아 보낼 토큰
     * @param h 백그라운드 스레드의 결과를 메인스레드로 전달하기 위한 핸들러
     */
    public SettingSender(String token, String tp, int fg, Handler h){
        this.token = token;
        this.typesetting = tp;
        this.fgSetting = fg;
        this.handler    = h;
    }
    /**
     * 서버의 app_setting.asp 페이지에 요청을 보내 결과를 전송받습니다.
     */
    @Override
    public void run(){
        String header = "Token="+this.token+"&typesetting="+this.typesetting+"&fgSetting="+this.fgSetting; // HTTP Request Body
        StringBuilder sb = new StringBuilder();

        // The Message is obtained before the try, so the success and failure paths fill and send
        // the same object.
        Message msg = handler.obtainMessage();
        try {
            //연결 및 콘텐츠 작성
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("https://app.academy.example/app/comm/app_setting.asp").openConnection();
            httpURLConnection.setDefaultUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);

            //Request Body 작성
            BufferedOutputStream buffer = new BufferedOutputStream(httpURLConnection.getOutputStream());
            buffer.write(header.getBytes());
            buffer.flush();
            buffer.close();

            //Response 확인 StringBuilder 로 작성
            BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
            String line;
            // Reading stops at the end of the stream or at the first empty line, so any lines
            // after a blank one are not parsed.
            while(!TextUtils.isEmpty((line = br.readLine()))){
                sb.append(line);
            }

            br.close();

            String res = sb.toString();
            httpURLConnection.disconnect();

            //Recevie한 결과 JsonObject Parsing
            JSONObject json = new JSONObject(res);
                    msg.what = (TextUtils.equals(json.getString("result"), "SUCCESS"))?1:2;
                    msg.obj = json.getString("message");

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here reports what 2 with the fixed error text. That covers network
            // errors, a body that is not JSON, and a missing result or message key.
            msg.what = 2;
            msg.obj = "통신오류";
        }

        //메인 스레드에게 전송
        handler.sendMessage(msg);
    }
}
