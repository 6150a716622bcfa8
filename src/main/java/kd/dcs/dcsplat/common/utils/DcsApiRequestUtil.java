/*
 * Every call goes through send, which posts one JSON body to the base url followed by "/" and the
 * api name, then parses the reply into a map. post then reads that map's code and either returns
 * its data or throws the exception that matches the code. Callers therefore get the payload of a
 * successful answer and never see the envelope.
 */
package kd.dcs.dcsplat.common.utils;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.dcs.dcsplat.common.api.exception.*;
import kd.dcs.dcsplat.common.request.DcsModLogRequest;

/** Posts JSON to the DCS server at the setting dcs.server.url. */
public class DcsApiRequestUtil {
    /**
     * One client is shared by all calls and all threads, so connections can be reused.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /**
     * Any data in the answer is dropped, but a code other than 200 still throws.
     */
    public static void sendDcsModLog(DcsModLogRequest request) {
        post("sendDcsModLog", request);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> send(String api, Object body) {
        // The url setting is read on every call, so changing the property affects the next request
        // without a restart.
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("dcs.server.url") + "/" + api))
                .POST(HttpRequest.BodyPublishers.ofString(SerializationUtils.toJsonString(body))).build();
        try {
            String json = CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body();
            return SerializationUtils.fromJsonString(json, Map.class);
        } catch (IOException | InterruptedException e) {
            // Both network errors and interruption reach callers as the one unchecked
            // NetDownException.
            throw new NetDownException("DCS服务无法访问：" + e);
        }
    }

    public static Object post(String api, Object body) {
        Map<String, Object> answer = send(api, body);
        String message = (String) answer.get("message");
        // The code is matched by its text, so a code that reads "200" returns data. A missing code
        // becomes "null" and, like any code not listed, throws IllegalStateException with the
        // message.
        switch (String.valueOf(answer.get("code"))) {
            case "200": return answer.get("data");
            case "401": throw new NoLoginException(message);
            case "403": throw new NoPermissionException(message);
            case "404": throw new NoFoundMetaException(message);
            case "303": throw new CheckOutException(message);
            case "304": throw new CheckInException(message);
            case "305": throw new NoFoundBranchException(message);
            case "405": throw new ParameterException(message);
            case "406": throw new FliePathErrorException(message);
            case "501": throw new ProjectNoFoundException(message);
            default: throw new IllegalStateException(message);
        }
    }
}
