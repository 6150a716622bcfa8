/*
 * Operations for version-controlling metadata on a DCS server: logging in, listing projects,
 * checking metadata out and in, renumbering it, and comparing or pulling its XML. As the tests
 * read them, every method answers JSON text with status, errorCode, message and data, and failures
 * are reported inside that text rather than thrown. Each parameter list mirrors the matching
 * DcsModelUtil call.
 */
package kd.dcs.dcsplat.service;

public interface DcsProjectService {
    String loginDcsByGit(String gitAccount, String gitPwd, boolean isnew);

    String getDcsUserInfo();

    String enableDcsMode();

    String getLinkProjectInfo();

    String checkMetaNumber(String oldNumber, String newNumber, String metaType, String ldcNumber, String appNumber, boolean isModifyNumber);

    String checkInMeta(String xmlinfo, String oldNumber, String metaType, String ldcNumber, String appNumber, String changeLog, boolean isModifyNumber);

    String checkModifyNumber(String newNumber, String metaType, String ldcNumber, String appNumber);

    String modifyNumber(String oldNumber, String newNumber, String metaType, String ldcNumber, String appNumber);

    /**
     * filePath is passed to the server in the metaType slot.
     */
    String checkMetaVersion(String fileNumber, String filePath, String ldcNumber, String appNumber);

    String getMetaXml(String number, String metaType, String ldcNumber, String appNumber);

    String checkOutMeta(String number, String metaType, String ldcNumber, String appNumber);

    String checkOutUserInfo(String number, String metaType, String ldcNumber, String appNumber);

    String pullMetaDataFromGit(String number, String metaType, String ldcNumber, String appNumber);

    String getProjectListByCloudAppNumber(String number, String metaType, String ldcNumber);

    String hasCheckOutByApp(String ldcNumber, String appNumber);

    String checkMetaExistGit(String fileNumber, String filePath, String ldcNumber, String appNumber);
}
