/*
 * Runs the service against a local Python server that a script starts from a JSON data file. The
 * tests read the server's port from the first line of its output and point dcs.server.url at it.
 * All tests share one server and one static login in DcsModelUtil, and JUnit does not fix their
 * order, so each test logs in first. Each test also uses its own metadata numbers, so the server's
 * stored state and the in-memory MetadataDao carry no clashes between tests. Assertions go through
 * has, which checks fragments of the JSON reply.
 */
package kd.dcs.dcsplat.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import kd.bos.metadata.dao.MetadataDao;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DcsProjectServiceImplTest {
    /**
     * A reply fragment that marks a successful call.
     */
    private static final String OK = "status:true";
    private static Process server;
    /**
     * JUnit makes a new instance for each test, but the login lives in static fields and is
     * shared.
     */
    private final DcsProjectServiceImpl service = new DcsProjectServiceImpl();

    @BeforeAll
    static void startServer() throws Exception {
        server = new ProcessBuilder("python3", "stubs/dcs_server.py", "0", "stubs/dcs-server.json")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Set before any call, since each request reads this property.
        System.setProperty("dcs.server.url", "http://127.0.0.1:" + port);
        // Before any login, getCurrentUserInfo throws NoLoginException("未登录"), which the reply
        // shows as code 401 with that message. With no token, the server also refuses the project
        // list.
        has(new DcsProjectServiceImpl().getDcsUserInfo(), "errorCode:401,message:未登录");
        has(new DcsProjectServiceImpl().getLinkProjectInfo(), "errorCode:401,message:未登录");
    }

    /** Once the server has stopped, nothing listens at the url. */
    @AfterAll
    static void stopServer() throws Exception {
        server.destroy();
        // Waiting until the process ends makes sure the port is closed before the next call.
        server.waitFor();
        // The failed connection throws NetDownException, which the reply shows as code 408.
        has(new DcsProjectServiceImpl().getLinkProjectInfo(), "errorCode:408");
    }

    /** Each part, with the quotes left out, is in the json; a part that starts with ! is not. */
    private static void has(String json, String... parts) {
        for (String part : parts) {
            // For example, the reply {"data":[{"number":"P001"}]} becomes data:[{number:P001}].
            // With it, "data:[{number:P001" passes, and "!P002" passes because P002 is absent.
            // Every "!" is removed from the part, not only the leading one.
            assertEquals(!part.startsWith("!"), json.replace("\"", "").contains(part.replace("!", "")), json);
        }
    }

    private void login(String account, String password) {
        // Fails the test unless the login succeeds.
        has(service.loginDcsByGit(account, password, false), OK);
    }

    @Test
    void signsIn() {
        // A wrong password is refused with code 402. The earlier login, if any, stays in place.
        has(service.loginDcsByGit("zhangsan", "bad", false), "errorCode:402,message:账号或密码错误");
        login("zhangsan", "zs123");
        has(service.getDcsUserInfo(), "data:{gitAccount:zhangsan}");
        // True because startServer has set the url.
        has(service.enableDcsMode(), "data:true");
    }

    @Test
    void listsOnlyTheAccountsProjects() {
        login("lisi", "ls123");
        has(service.getLinkProjectInfo(), "data:[{number:P001", "!P002");
        login("zhangsan", "zs123");
        // After this login, the list holds only the projects that match the cloud app, and
        // zhangsan's matches differ from lisi's.
        has(service.getProjectListByCloudAppNumber("pm", "", "scm"), "data:[{number:P002", "!P001");
        has(service.getProjectListByCloudAppNumber("fi", "cloud", null), "data:[{number:P001", "!P002");
    }

    @Test
    void checksOutAndIn() {
        login("zhangsan", "zs123");
        // Checking in a new number creates it, so it can then be checked out.
        has(service.checkInMeta("<a/>", "gl_out", "meta", "fi", "gl", "new", false), OK);
        has(service.checkOutMeta("gl_out", "", "fi", "gl"), OK);
        // An unknown number gives 404, and an unknown app gives 501.
        has(service.checkOutMeta("missing", "", "fi", "gl"), "errorCode:404");
        has(service.checkOutMeta("gl_out", "", "fi", "none"), "errorCode:501");
        has(service.checkOutUserInfo("gl_out", "", "fi", "gl"), "data:{gitAccount:zhangsan}");
        has(service.hasCheckOutByApp("fi", "gl"), "data:true");
        login("lisi", "ls123");
        has(service.hasCheckOutByApp("fi", "gl"), "data:false");
        // lisi is blocked while zhangsan holds the checkout. The message names the holder, and
        // lisi's check-in is refused with 304.
        has(service.checkOutMeta("gl_out", "", "fi", "gl"), "errorCode:303,message:已被zhangsan签出");
        has(service.checkInMeta("<b/>", "gl_out", "meta", "fi", "gl", "edit", false), "errorCode:304");
        login("zhangsan", "zs123");
        has(service.checkInMeta("<b/>", "gl_out", "meta", "fi", "gl", "edit", false), OK);
        // zhangsan's check-in releases the checkout, so the reply has no data key at all.
        has(service.checkOutUserInfo("gl_out", "", "fi", "gl"), OK, "!data");
        login("wangwu", "ww123");
        // wangwu is refused with 403.
        has(service.checkOutMeta("gl_out", "", "fi", "gl"), "errorCode:403");
    }

    @Test
    void readsAndRenumbers() {
        login("zhangsan", "zs123");
        has(service.checkInMeta("<gl/>", "gl_num", "meta", "fi", "gl", "new", false), OK);
        has(service.checkInMeta("<pm/>", "pm_num", "meta", "scm", "pm", "new", false), OK);
        has(service.getMetaXml("pm_num", "meta", "scm", "pm"), "data:<pm/>");
        has(service.checkMetaNumber("pm_num", "gl_num", "meta", "scm", "pm", true),
                "errorCode:407", "data:{number:gl_num,metaType:meta,ldcNumber:fi,appNumber:gl}");
        has(service.checkMetaNumber("pm_num", "gl_num", "meta", "scm", "pm", false), OK);
        has(service.checkModifyNumber("gl_num", "meta", "scm", "pm"), "errorCode:407");
        has(service.checkModifyNumber("pm_free", "meta", "scm", "pm"), OK);
        has(service.modifyNumber("pm_num", "pm_new", "meta", "scm", "pm"), OK);
        // The two replies are joined. "data:true}{" can only match where the first reply ends and
        // the second begins, which ties true to pm_new, so pm_num must give false.
        has(service.checkMetaExistGit("pm_new", "", "scm", "pm") + service.checkMetaExistGit("pm_num", "", "scm", "pm"),
                "data:true}{", "data:false");
    }

    @Test
    void pullsTheVersionInGit() {
        login("zhangsan", "zs123");
        has(service.checkInMeta("<v2/>", "gl_pull", "meta", "fi", "gl", "new", false), OK);
        // Right after the check-in, the local XML and the server XML are both <v2/>.
        has(service.checkMetaVersion("gl_pull", "meta", "fi", "gl"), "data:true");
        // The local copy now differs from the server, which still holds <v2/>.
        MetadataDao.saveXml("gl_pull", "<v1/>");
        login("lisi", "ls123");
        has(service.checkMetaVersion("gl_pull", "meta", "fi", "gl"), "data:false");
        // Pulling restores the server's <v2/> locally, so the versions match again.
        has(service.pullMetaDataFromGit("gl_pull", "", "fi", "gl"), OK);
        has(service.checkMetaVersion("gl_pull", "meta", "fi", "gl"), "data:true");
        assertEquals("<v2/>", MetadataDao.loadXml("gl_pull"));
        // The fetch fails before anything is saved, so the error code reaches the reply.
        has(service.pullMetaDataFromGit("missing", "", "fi", "gl"), "errorCode:404");
    }
}
