package com.bradalia.secret810.http;

import android.content.Context;

import com.bradalia.http810.http.HttpSender;
import com.bradalia.secret810.R;

// :: NOTICE -------------------------------------------------------
// :: Http 통신 공통사항을 기술하는 추상 클래스
// -----------------------------------------------------------------
public abstract class Secret810HttpSender extends HttpSender {
    
    // :: NOTICE IMPLEMENT -------------------------------------------------- //
    private final static String tag = "Secret810HttpSender"; // 로깅에서 태그
    // ---------------------------------------------------------------------- //

    
    // :: NOTICE IMPLEMENT -------------------------------------------------- //
    // :: Http 안전 통신 검증 아이피 식별 (동적 할당)
    // ---------------------------------------------------------------------- //
    @Override
    protected String onHttpVerifiedHostAddress() 
            { return context.getString(R.string.server_ip); }
    
    
    // :: NOTICE IMPLEMENT -------------------------------------------------- //
    // :: Http 공통 헤더값
    // ---------------------------------------------------------------------- //
    public final static String HEADER_APP_VERSION = "App-Version"; // ex) "1.00"
    // ---------------------------------------------------------------------- //

    
    // :: NOTICE IMPLEMENT -------------------------------------------------- //
    // :: 기본 생성자
    // ---------------------------------------------------------------------- //
    public Secret810HttpSender(Context context) { super(context); }

    
    // :: NOTICE IMPLEMENT -------------------------------------------------- //
    // :: 리소스의 프로토콜, 호스트, 포트로 서버 기본 URL 을 만든다.
    // ---------------------------------------------------------------------- //
    protected String getUrl() {
        return context.getString(R.string.server_protocol) + "://" + 
                // :: 호스트 주소 (도메인도 포함)
                context.getString(R.string.server_ip) + ":" + 
                // :: 포트 번호
                context.getString(R.string.server_port);
    }
    
}
