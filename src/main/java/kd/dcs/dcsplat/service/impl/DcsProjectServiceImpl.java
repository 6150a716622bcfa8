/*
 * Exposes DCS metadata operations such as login, check-in, check-out, number checks and project
 * lookups as service methods that each return a JSON string. Every public method packs its
 * arguments for logging and passes a lambda to execute, which runs it, converts a thrown exception
 * into a failed result with a fixed code, sends a call log through sendDcsApiLog, and serializes
 * the result. The real work happens in DcsModelUtil, so these methods only shape arguments and
 * results.
 */
package kd.dcs.dcsplat.service.impl;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.dcs.dcsplat.common.api.exception.CheckInException;
import kd.dcs.dcsplat.common.api.exception.CheckOutException;
import kd.dcs.dcsplat.common.api.exception.FliePathErrorException;
import kd.dcs.dcsplat.common.api.exception.NetDownException;
import kd.dcs.dcsplat.common.api.exception.NoFoundBranchException;
import kd.dcs.dcsplat.common.api.exception.NoFoundMetaException;
import kd.dcs.dcsplat.common.api.exception.NoLoginException;
import kd.dcs.dcsplat.common.api.exception.NoPermissionException;
import kd.dcs.dcsplat.common.api.exception.ParameterException;
import kd.dcs.dcsplat.common.api.exception.ProjectNoFoundException;
import kd.dcs.dcsplat.common.request.DcsModLogRequest;
import kd.dcs.dcsplat.common.response.DuplicateInfo;
import kd.dcs.dcsplat.common.utils.DcsApiRequestUtil;
import kd.dcs.dcsplat.common.utils.DcsModelUtil;
import kd.dcs.dcsplat.common.utils.MetaDataOperationUtil;
import kd.dcs.dcsplat.service.DcsProjectService;

public class DcsProjectServiceImpl implements DcsProjectService {
    /**
     * Shared by all instances and by the static sendDcsApiLog, which writes the request it sends
     * and any send failure here.
     */
    private static final Log logger = LogFactory.getLog(DcsProjectServiceImpl.class);

    /**
     * 统一处理，如果有异常不影响Dcs界面操作
     * @param sourceMethod 方法
     * @param source 入参
     * @param supplier 执行 lambda
     * @return 返回
     */
    private String execute(String sourceMethod, Object source, ServiceCall supplier) {

        // Runs the call and always answers with a serialized result instead of throwing. A result
        // the lambda returns is logged with its own status, and its message only when it failed. A
        // thrown exception is mapped to a failed result and logged with success false. For
        // example, a ParameterException with message "bad ldc" becomes fail("405", "bad ldc"), is
        // logged with that message, and is returned as JSON. An exception thrown inside the try
        // after the call, for example while logging or serializing, also reaches the catch chain
        // and replaces the result.
        CustomApiResult<?> serviceResult;
        try {
            serviceResult = supplier.call();
            sendDcsApiLog(sourceMethod, source, serviceResult, serviceResult.isStatus(), serviceResult.isStatus() ? null : serviceResult.getMessage());
            return SerializationUtils.toJsonString(serviceResult);
        } catch (NoLoginException e) {
            // The exception text is dropped here and a localized not-logged-in message is used
            // instead.
            serviceResult = CustomApiResult.fail("401", ResManager.loadKDString("未登录", "DcsProjectServiceImpl_6", "dcs-dcsplat-mservice", new Object[0]));
        } catch (ProjectNoFoundException e) {
            serviceResult = CustomApiResult.fail("501", e.getMessage());
        } catch (CheckOutException e) {
            serviceResult = CustomApiResult.fail("303", e.getMessage());
        } catch (CheckInException e) {
            serviceResult = CustomApiResult.fail("304", e.getMessage());
        } catch (ParameterException e) {
            serviceResult = CustomApiResult.fail("405", e.getMessage());
        } catch (FliePathErrorException e) {
            serviceResult = CustomApiResult.fail("406", e.getMessage());
        } catch (NoFoundMetaException e) {
            serviceResult = CustomApiResult.fail("404", e.getMessage());
        } catch (NoFoundBranchException e) {
            serviceResult = CustomApiResult.fail("305", e.getMessage());
        } catch (NetDownException e) {
            serviceResult = CustomApiResult.fail("408", e.getMessage());
        } catch (NoPermissionException e) {
            serviceResult = CustomApiResult.fail("403", e.getMessage());
        } catch (Exception e) {
            // Placed last so that the specific mappings above are tried first. Any other exception
            // becomes code "999" carrying its own message.
            serviceResult = CustomApiResult.fail("999", e.getMessage());
        }
        sendDcsApiLog(sourceMethod, source, serviceResult, false, serviceResult.getMessage());
        return SerializationUtils.toJsonString(serviceResult);
    }

    @Override
    public String loginDcsByGit(String gitAccount, String gitPwd, boolean isnew) {
        // The logged arguments hold only the account and the isnew flag, so the password is not
        // part of the request parameters that are sent to the log.
        return execute("loginDcsByGit", new Object[]{gitAccount, isnew}, () -> {
            // A non-null string from login is an error text and becomes a "402" failure. A null
            // return counts as success with no data.
            String errorMsg = DcsModelUtil.login(gitAccount, gitPwd, isnew);
            if (errorMsg != null) {
                return CustomApiResult.fail("402", errorMsg);
            }
            return CustomApiResult.success(null);
        });
    }

    @Override
    public String getDcsUserInfo() {
        // DcsModelUtil provides the data in each of these one-line methods, and execute only wraps
        // it in a success result.
        return execute("getDcsUserInfo", null, () -> CustomApiResult.success(DcsModelUtil.getCurrentUserInfo()));
    }

    @Override
    public String enableDcsMode() {
        return execute("enableDcsMode", null, () -> CustomApiResult.success(DcsModelUtil.enableDcsMode()));
    }

    @Override
    public String getLinkProjectInfo() {
        return execute("getLinkProjectInfo", null, () -> CustomApiResult.success(DcsModelUtil.getProjectList()));

    }

    @Override
    public String checkMetaNumber(String oldNumber, String newNumber, String metaType, String ldcNumber, String appNumber, boolean isModifyNumber) {
        Object[] args = new Object[]{oldNumber, newNumber, metaType, ldcNumber, appNumber, isModifyNumber};
        return execute("checkMetaNumber", args, () -> {
            // A null DuplicateInfo means the number is free. Otherwise the answer is a "407"
            // failure that still carries the duplicate details as its data, so the caller can show
            // them.
            DuplicateInfo duplicateInfo = DcsModelUtil.checkMetaNumber(oldNumber, newNumber, metaType, ldcNumber, appNumber, isModifyNumber);
            if (duplicateInfo == null) {
                return CustomApiResult.success(null);
            }
            CustomApiResult<DuplicateInfo> result = CustomApiResult.fail("407", ResManager.loadKDString("元数据编号重复。", "DcsProjectServiceImpl_1", "dcs-dcsplat-mservice", new Object[0]));
            result.setData(duplicateInfo);
            return result;
        });
    }

    @Override
    public String checkInMeta(String xmlinfo, String oldNumber, String metaType, String ldcNumber, String appNumber, String changeLog, boolean isModifyNumber) {
        // The XML content is left out of the logged arguments, so only the identifying fields and
        // the change log reach the log.
        Object[] args = new Object[]{oldNumber, metaType, ldcNumber, appNumber, changeLog, isModifyNumber};
        return execute("checkInMeta", args, () -> {
            DcsModelUtil.checkIn(xmlinfo, oldNumber, metaType, ldcNumber, appNumber, changeLog, isModifyNumber);
            return CustomApiResult.success(null);
        });
    }

    @Override
    public String checkModifyNumber(String newNumber, String metaType, String ldcNumber, String appNumber) {
        Object[] args = new Object[]{newNumber, metaType, ldcNumber, appNumber};
        return execute("checkModifyNumber", args, () -> {
            // A true return means no metadata with the new number exists. False becomes a "407"
            // failure with a localized message.
            if (DcsModelUtil.checkModifyNumber(newNumber, metaType, ldcNumber, appNumber)) {
                return CustomApiResult.success(null);
            }
            return CustomApiResult.fail("407", ResManager.loadKDString("已存在相同编码的元数据。", "DcsProjectServiceImpl_7", "dcs-dcsplat-mservice", new Object[0]));
        });

    }

    @Override
    public String modifyNumber(String oldNumber, String newNumber, String metaType, String ldcNumber, String appNumber) {
        Object[] args = new Object[]{oldNumber, newNumber, metaType, ldcNumber, appNumber};
        return execute("modifyNumber", args, () -> {
            // The call returns nothing, so success here only means no exception was thrown. Any
            // failure reaches the caller through the exception codes in execute.
            DcsModelUtil.modifyNumber(oldNumber, newNumber, metaType, ldcNumber, appNumber);
            return CustomApiResult.success(null);
        });

    }

    @Override
    public String checkMetaVersion(String fileNumber, String filePath, String ldcNumber, String appNumber) {
        Object[] args = new Object[]{fileNumber, filePath, ldcNumber, appNumber};
        return execute("checkMetaVersion", args, () -> CustomApiResult.success(DcsModelUtil.checkMetaVersion(fileNumber, filePath, ldcNumber, appNumber)));
    }

    @Override
    public String getMetaXml(String number, String metaType, String ldcNumber, String appNumber) {
        Object[] args = new Object[]{number, metaType, ldcNumber, appNumber};
        return execute("getMetaXml", args, () -> CustomApiResult.success(DcsModelUtil.getMetaXml(number, metaType, ldcNumber, appNumber)));
    }


    @Override
    public String checkOutMeta(String number, String metaType, String ldcNumber, String appNumber) {

        // An empty or null type falls back to "meta". The logged arguments record this defaulted
        // value, not the raw input.
        if (StringUtils.isEmpty(metaType)) {
            metaType = "meta";
        }
        // The lambda can capture only an effectively final local, and metaType is reassigned
        // above, so the defaulted value is copied here.
        String finalMetaType = metaType;

        Object[] args = new Object[]{number, metaType, ldcNumber, appNumber};
        return execute("checkOutMeta", args, () -> {
            DcsModelUtil.checkOut(number, finalMetaType, ldcNumber, appNumber);
            return CustomApiResult.success(null);
        });

    }

    @Override
    public String checkOutUserInfo(String number, String metaType, String ldcNumber, String appNumber) {
        // Same defaulting as in checkOutMeta: an empty type is treated as "meta".
        if (StringUtils.isEmpty(metaType)) {
            metaType = "meta";
        }
        String finalMetaType = metaType;

        Object[] args = new Object[]{number, metaType, ldcNumber, appNumber};
        return execute("checkOutUserInfo", args, () -> CustomApiResult.success(DcsModelUtil.checkOutUserInfo(number, finalMetaType, ldcNumber, appNumber)));

    }

    @Override
    public String pullMetaDataFromGit(String number, String metaType, String ldcNumber, String appNumber) {
        // Same defaulting as in checkOutMeta: an empty type is treated as "meta" before the pull.
        if (StringUtils.isEmpty(metaType)) {
            metaType = "meta";
        }
        String finalMetaType = metaType;

        Object[] args = new Object[]{number, metaType, ldcNumber, appNumber};
        return execute("pullMetaDataFromGit", args, () -> {
            DcsModelUtil.pullMetaDataFromGit(number, finalMetaType, ldcNumber, appNumber);
            return CustomApiResult.success(null);
        });

    }

    @Override
    public String getProjectListByCloudAppNumber(String number, String metaType, String ldcNumber) {
        // For this lookup, an empty type defaults to "app" rather than "meta".
        if (StringUtils.isEmpty(metaType)) {
            metaType = "app";
        }
        String finalMetaType = metaType;

        Object[] args = new Object[]{number, metaType, ldcNumber};
        return execute("getProjectListByCloudAppNumber", args, () -> CustomApiResult.success(DcsModelUtil.getProjectListByCloudAppNumber(number, finalMetaType, ldcNumber)));

    }

    @Override
    public String hasCheckOutByApp(String ldcNumber, String appNumber) {
        Object[] args = new Object[]{ldcNumber, appNumber};
        // The result of hasCheckOutByApp is returned as the success data. This method takes no
        // type parameter and applies no default.
        return execute("hasCheckOutByApp", args, () -> CustomApiResult.success(DcsModelUtil.hasCheckOutByApp(ldcNumber, appNumber)));

    }

    @Override
    public String checkMetaExistGit(String fileNumber, String filePath, String ldcNumber, String appNumber) {
        // Here the path parameter gets the "meta" default and is passed to checkMetaExistGit in
        // the type position, through finalMetaType.
        if (StringUtils.isEmpty(filePath)) {
            filePath = "meta";
        }
        String finalMetaType = filePath;

        Object[] args = new Object[]{fileNumber, filePath, ldcNumber, appNumber};
        return execute("checkMetaExistGit", args, () -> CustomApiResult.success(DcsModelUtil.checkMetaExistGit(fileNumber, finalMetaType, ldcNumber, appNumber)));

    }

    /**
     * Builds one log record per service call from the method name, the serialized arguments and
     * response, the success flag and the failure message, then writes it locally and sends it on.
     * The method is public and static, so it can be called without a service instance.
     */
    public static void sendDcsApiLog(String method, Object request, Object response, boolean success, String message) {
        DcsModLogRequest dcsModLogRequest = new DcsModLogRequest();
        dcsModLogRequest.setRequestParam(SerializationUtils.toJsonString(request));
        dcsModLogRequest.setResponseJson(SerializationUtils.toJsonString(response));
        dcsModLogRequest.setInvokeResult(success);
        dcsModLogRequest.setMethod(method);
        dcsModLogRequest.setFailMessage(message);
        // Called after all fields are set, so the record it receives is complete.
        MetaDataOperationUtil.getRequestBody(dcsModLogRequest);
        logger.info("sendDcsApiLog", SerializationUtils.toJsonString(dcsModLogRequest));
        try {
            // A failure while sending is caught and only logged, so a logging outage cannot change
            // or break the service response.
            DcsApiRequestUtil.sendDcsModLog(dcsModLogRequest);
        }catch (Exception e){
            logger.error("sendDcsApiLog", e);
        }
    }

    /**
     * Used instead of Supplier because call may throw checked exceptions, which execute then maps
     * to result codes.
     */
    @FunctionalInterface
    private interface ServiceCall {
        CustomApiResult<?> call() throws Exception;
    }

}
