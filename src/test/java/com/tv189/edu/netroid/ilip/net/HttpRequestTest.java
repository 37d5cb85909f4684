package com.tv189.edu.netroid.ilip.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.tv189.edu.netroid.LocalServer;
import com.tv189.edu.netroid.ilip.entity.School;
import com.tv189.edu.netroid.ilip.request.HttpRequestBaseBuilder;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;
import com.tv189.edu.util.Md5Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zalvafen.tv189.AppTestRunner;

@RunWith(AppTestRunner.class)
public class HttpRequestTest {

    /**
     * Exposes the builder's steps to produce a signed GET URL for a given host.
     */
    static class UrlBuilder extends HttpRequestBaseBuilder {
        String url(String host, String path, String... keyValues) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < keyValues.length; i += 2) {
                params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
            }
            setUrlHost(host);
            return buildGetUrlPath(path, addTimeAndSignParams(params));
        }
    }

    static class Answer<T> extends HttpRequest.OnResponseListener<T> {
        T success;
        Response error;

        @Override
        public void responseSuccess(T response) {
            success = response;
        }

        @Override
        public void responseError(Response response) {
            error = response;
        }
    }

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Answer<ResponseInfo<School>> get(String path) {
        Answer<ResponseInfo<School>> answer = new Answer<ResponseInfo<School>>();
        String url = new UrlBuilder().url(server.url("/"), path, "schoolNo", "S1", "appId", "A");
        LocalServer.queue().add(new HttpRequest<ResponseInfo<School>>(answer)
                .createGetGsonRequest(url, new TypeToken<ResponseInfo<School>>() {}));
        return answer;
    }

    @Test
    public void signedGetGivesTypedAnswer() throws Exception {
        server.reply("/school.json", "{\"code\":0,\"msg\":\"ok\",\"info\":{\"grades\":[{\"gradeId\":\"7\","
                + "\"gradeName\":\"初一\",\"classes\":[{\"classId\":\"71\",\"className\":\"一班\"}]}]}}");
        final Answer<ResponseInfo<School>> answer = get("school.json");
        LocalServer.await(() -> answer.success != null);

        assertEquals("一班", answer.success.getInfo().getGrades().get(0).getClasses().get(0).getClassName());
        String uri = server.hits.get(0).uri;
        // Parameters come out sorted by key (appId before schoolNo, although given the other way
        // round), followed by time.
        assertTrue(uri, uri.startsWith("/school.json?appId=A&schoolNo=S1&time="));
        // The sign is the MD5 of the sorted pairs, each followed by "&", with time left out:
        // "appId=A&schoolNo=S1&".
        assertTrue(uri, uri.endsWith("&sign=" + Md5Helper.encode("appId=A&schoolNo=S1&")));
    }

    @Test
    public void failuresReachResponseError() throws Exception {
        server.reply("/down.json", 500, "text/plain", "down".getBytes());
        server.reply("/refused.json", "{\"code\":2,\"msg\":\"no such school\"}");
        server.reply("/expired.json", "{\"code\":1004,\"msg\":\"token expired\",\"info\":\"\"}");
        final Answer<ResponseInfo<School>> down = get("down.json");
        final Answer<ResponseInfo<School>> refused = get("refused.json");
        final Answer<ResponseInfo<School>> expired = get("expired.json");
        LocalServer.await(() -> down.error != null && refused.error != null && expired.error != null);

        // An HTTP 500 gives code 500 and the fixed message 服务异常, not the body text.
        assertEquals(500, down.error.getCode());
        assertEquals("服务异常", down.error.getMsg());
        // HTTP 200 with a non-zero code still reaches responseError, carrying the server's code
        // and msg.
        assertEquals(2, refused.error.getCode());
        assertEquals("no such school", refused.error.getMsg());
        // An empty-string info with code 1004 also ends in responseError with the server's code
        // and msg.
        assertEquals(1004, expired.error.getCode());
        assertEquals("token expired", expired.error.getMsg());
    }
}
