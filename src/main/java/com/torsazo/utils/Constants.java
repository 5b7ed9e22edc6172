/*
 * Shared constants that implementing classes, such as the HTTP client factories and the JavaScript
 * bridge, use without qualification: the configuration server URL, the SDK version string and
 * parameter names for payment requests.
 */
package com.torsazo.utils;

/**
 * 常量定义接口
 */
public interface Constants {
    //Config server URL
    String CONFIG_SERVER_URL = "https://stage.paysdk.example/sdkServer/download.do";
    //Native code version
    String SDK_VERSION_ANDROID = "android_sdk_v1.2.3";

    //Config lib parameter
    String REQUEST_TYPE = "requestType";
    /**
     * Constant names and their string values are spelled differently in places, e.g. PROJECTSUM is
     * "projectSum" and SECRET_KEY is "secretkey", so search by value when tracing a key.
     */
    String REQUEST_ID = "requestId";
    String MERCHANT_CODE = "merchantCode";
    String USER_ID_IDENTITY = "userIdIdentity";
    String PAY_TYPE = "payType";
    String USER_NAME = "userName";
    String ID_NUMBER = "idNumber";
    String MOBILE_NO = "mobileNo";
    String EMAIL = "email";
    String REAL_NAME_TOKEN = "realNameToken";
    String NOTICE_URL = "noticeUrl";
    String SUCCESS_RETURN_URL = "successReturnUrl";
    String FAIL_RETURN_URL = "failReturnUrl";
    String SIGNATURE = "signature";
    String MAIN_ACCOUNT_TYPE = "mainAccountType";
    String MAIN_ACCOUNT_CODE = "mainAccountCode";
    String PASS_THROUGH = "passThrough";
    String SUM = "sum";
    String PROJECTSUM = "projectSum";
    String PROJECTCODE = "projectCode";
    String GIFTFLAG = "giftFlag";
    String SUBLEDGERLIST = "subledgerList";
    String PROTOCOLCODE = "protocolCode";
    String CONTRACTFUND = "contractFund";
    String SECRET_KEY = "secretkey";
    String REMARKS = "remarks";
    String CYCLE = "cycle";
    String REPAYLIMIT = "repayLimit";

    String ORIGINAL_REQUEST_ID = "originalRequestId";
    String ORIGINAL_ORDER_SUM = "originalOrderSum";
    String ASSIGNMENT_SUM = "assignmentSum";
    String UNDERTAKE_SUM = "undertakeSum";
    String CREDIT_VALUE = "creditValue";
    String UNDER_TAKE_PERCENTAGE = "undertakePercentage";
    String PROJECT_DESCRIPTION = "projectDescription";
}
