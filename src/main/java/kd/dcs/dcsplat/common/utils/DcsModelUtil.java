/*
 * Keeps one login for the whole JVM in static fields: login stores the token and user, and every
 * other call sends that token through body() and then post. For that reason login has to succeed
 * first, and a second login replaces the first for every caller. checkIn, pullMetaDataFromGit and
 * checkMetaVersion also read or write the local XML in MetadataDao. The server's data is returned
 * as is or cast, and a code other than 200 reaches callers as the exception that post maps to it.
 */
package kd.dcs.dcsplat.common.utils;

import static kd.dcs.dcsplat.common.utils.DcsApiRequestUtil.post;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.dao.MetadataDao;
import kd.dcs.dcsplat.common.api.exception.NoLoginException;
import kd.dcs.dcsplat.common.response.DuplicateInfo;

/** Asks the DCS server; keeps the current login. */
public class DcsModelUtil {
    /**
     * Package-private so that MetaDataOperationUtil can read it. It is null until a login
     * succeeds, and a refused login leaves the earlier value in place.
     */
    static String token;
    private static Object user;

    /** Answers the server's message when the login is refused, else null. */
    public static String login(String gitAccount, String gitPwd, boolean isnew) {
        // Uses send rather than post, so a refused login returns the message instead of throwing;
        // a network failure still throws NetDownException. The body carries the token of any
        // earlier login.
        Map<String, Object> answer = DcsApiRequestUtil.send("login", body(null, null, null, null, "gitAccount", gitAccount, "gitPwd", gitPwd, "isnew", isnew));
        // Success counts only when the code is the text "200"; any other answer, a missing code
        // included, returns the message and leaves the stored login unchanged.
        if (!"200".equals(answer.get("code"))) {
            return (String) answer.get("message");
        }
        // On success, data must be an object that holds token and user.
        Map<?, ?> data = (Map<?, ?>) answer.get("data");
        token = (String) data.get("token");
        user = data.get("user");
        return null;
    }

    public static Object getCurrentUserInfo() {
        if (user == null) {
            throw new NoLoginException("未登录");
        }
        return user;
    }

    /**
     * True when the url property is set and not empty. The server's reachability is not checked.
     */
    public static boolean enableDcsMode() {
        return !StringUtils.isEmpty(System.getProperty("dcs.server.url"));
    }

    /**
     * The body carries only the token; every other field is null.
     */
    public static Object getProjectList() {
        return post("getProjectList", body(null, null, null, null));
    }

    public static Object getProjectListByCloudAppNumber(String number, String metaType, String ldcNumber) {
        return post("getProjectListByCloudAppNumber", body(number, metaType, ldcNumber, null));
    }

    public static DuplicateInfo checkMetaNumber(String oldNumber, String newNumber, String metaType, String ldcNumber, String appNumber, boolean isModifyNumber) {
        Object data = post("checkMetaNumber", body(oldNumber, metaType, ldcNumber, appNumber, "newNumber", newNumber, "isModifyNumber", isModifyNumber));
        // The data map is turned back into JSON and then parsed into DuplicateInfo, so only keys
        // that match its field names are filled.
        return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(data), DuplicateInfo.class);
    }

    public static void checkIn(String xmlinfo, String oldNumber, String metaType, String ldcNumber, String appNumber, String changeLog, boolean isModifyNumber) {
        // The server must accept the check-in before the local XML is saved. If post throws, the
        // local copy stays as it was.
        post("checkIn", body(oldNumber, metaType, ldcNumber, appNumber, "xmlinfo", xmlinfo, "changeLog", changeLog, "isModifyNumber", isModifyNumber));
        MetadataDao.saveXml(oldNumber, xmlinfo);
    }

    public static boolean checkModifyNumber(String newNumber, String metaType, String ldcNumber, String appNumber) {
        // The data must be a boolean. Null data fails on unboxing with a NullPointerException.
        return (Boolean) post("checkModifyNumber", body(newNumber, metaType, ldcNumber, appNumber));
    }

    public static void modifyNumber(String oldNumber, String newNumber, String metaType, String ldcNumber, String appNumber) {
        post("modifyNumber", body(oldNumber, metaType, ldcNumber, appNumber, "newNumber", newNumber));
    }

    public static boolean checkMetaVersion(String fileNumber, String filePath, String ldcNumber, String appNumber) {
        // The server XML is fetched first, with filePath sent in the metaType slot. The result is
        // true only when the local XML is equal to it, so a number with no local XML gives false.
        return getMetaXml(fileNumber, filePath, ldcNumber, appNumber).equals(MetadataDao.loadXml(fileNumber));
    }

    public static String getMetaXml(String number, String metaType, String ldcNumber, String appNumber) {
        return (String) post("getMetaXml", body(number, metaType, ldcNumber, appNumber));
    }

    public static void checkOut(String number, String metaType, String ldcNumber, String appNumber) {
        post("checkOut", body(number, metaType, ldcNumber, appNumber));
    }

    public static Object checkOutUserInfo(String number, String metaType, String ldcNumber, String appNumber) {
        return post("checkOutUserInfo", body(number, metaType, ldcNumber, appNumber));
    }

    public static void pullMetaDataFromGit(String number, String metaType, String ldcNumber, String appNumber) {
        // Overwrites the local XML with the server copy. A failed fetch throws before anything is
        // saved.
        MetadataDao.saveXml(number, getMetaXml(number, metaType, ldcNumber, appNumber));
    }

    public static boolean hasCheckOutByApp(String ldcNumber, String appNumber) {
        return (Boolean) post("hasCheckOutByApp", body(null, null, ldcNumber, appNumber));
    }

    public static boolean checkMetaExistGit(String fileNumber, String metaType, String ldcNumber, String appNumber) {
        return (Boolean) post("checkMetaExistGit", body(fileNumber, metaType, ldcNumber, appNumber));
    }

    /**
     * Builds the request body. The token comes first, then the four common fields, then the extra
     * arguments, read as key and value pairs. For example, "newNumber", x adds newNumber=x. A key
     * that repeats a fixed field replaces it, because put keeps the last value. An odd number of
     * extras throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> body(String number, String metaType, String ldcNumber, String appNumber, Object... more) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("token", token);
        body.put("number", number);
        body.put("metaType", metaType);
        body.put("ldcNumber", ldcNumber);
        body.put("appNumber", appNumber);
        for (int i = 0; i < more.length; i += 2) {
            body.put((String) more[i], more[i + 1]);
        }
        return body;
    }
}
