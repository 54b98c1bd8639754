/*
 * Drives a two-step account registration against a remote web form, picking the step from the
 * action that doExecute switches on. The verify step loads the registration page and then
 * downloads a captcha image to the caller's file_path. The commit step posts the username,
 * password and typed code, then classifies the reply page with PageParser. Both steps report
 * through dispatchResult using the shared msgResult, which is built from the caller's params map;
 * the steps write messages such as errdes and page_content into that map.
 */
package com.dalreren.action.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.action.PayTask;
import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;
import com.dalreren.config.AppConfig;
import com.dalreren.net.FileDownloader;
import com.dalreren.net.HttpMethod;
import com.dalreren.net.HttpRequest;
import com.dalreren.constants.PageType;
import com.dalreren.parse.PageParser;
import com.dalreren.util.DzLogger;
import com.dalreren.util.NetworkChecker;
import com.dalreren.util.PrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class RegisterHandler extends PayTask {
 // 进入注册页面的地址，获取一次才能获取验证码
 String noMsisdnRegisterUrl = "https://wap.cmread.com/sso/p/no_msisdn_register.jsp?layout=1";
 // 获取验证码的地址
 String verifyCodeUrl = "https://wap.cmread.com/sso/vc?layout=1&ln=221_46285___";
 // 用户注册地址
 String registerUrl = "https://wap.cmread.com/sso/oauth2/register?layout=1&ln=221_46285___";
 HttpRequest requestClient;
 FileDownloader imageDownloader;
 MsgResult msgResult;

 /**
  * Each of the three URLs keeps its built-in default unless AppConfig returns a non-empty
  * replacement, so an empty or null config value never blanks a URL.
  */
 public RegisterHandler(Context context, Map params,
  Action action) {
  super(context, params, action);
  AppConfig config = new AppConfig(context);
  // 进入注册页面的地址，获取一次才能获取验证码
  String configUrl = config.getNoMsisdnRegisterUrl();
  if (!TextUtils.isEmpty(configUrl)) {
   this.noMsisdnRegisterUrl = configUrl;
  }
  // 获取验证码的地址
  configUrl = config.getVerifyCodeUrl();
  if (!TextUtils.isEmpty(configUrl)) {
   this.verifyCodeUrl = configUrl;
  }
  // 用户注册地址
  configUrl = config.getRegisterUrl();
  if (!TextUtils.isEmpty(configUrl)) {
   this.registerUrl = configUrl;
  }

  requestClient = new HttpRequest(this.logTag);
  imageDownloader = new FileDownloader();
  msgResult = new MsgResult(params);
 }

 /**
  * Without file_path there is nowhere to save the image, so code 70 is dispatched and no request
  * is made. If the page fetch throws, code 10 is dispatched with an errdes message and the
  * download is skipped.
  */
 private void downloadVerifyImage() {
  if ((params != null) && (params.containsKey("file_path"))) {
   notifyLog("(handlerReConnect)", "entry", "entry");
   try {
    requestClient.execute(context, noMsisdnRegisterUrl, HttpMethod.GET,
      null, false, null);
   } catch (Exception e) {
    DzLogger.logException(e);
    // 初始化失败
    params.put("errdes", "初始化失败！");
    msgResult.errType.setErrCode(action.actionCode(), 10);
    dispatchResult(msgResult);
    return;
   }
   String filePath = (String) params.get("file_path");
   File imageFile = new File(filePath);
   // Removing any earlier image means the exists check after the download can only pass if this
   // download wrote the file; a leftover file would otherwise report success.
   if (imageFile.exists())
    imageFile.delete();
   notifyLog("(downloadVerifyImg)", "entry", verifyCodeUrl);
   try {
    imageDownloader.download(context, verifyCodeUrl, HttpMethod.GET,
      null, filePath, "");
    // Success is judged only by the file existing afterwards; a missing file or an exception both
    // fall through to code 10.
    if (new File(filePath).exists()) {
     msgResult.result = true;
     msgResult.what = 200;
     msgResult.errType.setErrCode(action.actionCode(), 0);
     dispatchResult(msgResult);
     return;
    }
   } catch (Exception e2) {
    DzLogger.logException(e2);
   }
   msgResult.errType.setErrCode(action.actionCode(), 10);
   dispatchResult(msgResult);
   return;
  } else {
   msgResult.errType.setErrCode(action.actionCode(), 70);
   dispatchResult(msgResult);
  }
 }

 /**
  * Reads uname, passwd and verifyNum from params and posts them with an empty redirect_uri and
  * checkreg set to 1. Only a page recognised as success returns early; every other path ends at
  * the failure dispatch at the bottom, with result false and code 10.
  */
 private void commitRegister() {

  try {
   String uName = (String) params.get("uname");
   String password = (String) params.get("passwd");
   String chkCode = (String) params.get("verifyNum");
   List formParams = new ArrayList();
   formParams.add(new BasicNameValuePair("redirect_uri", ""));
   formParams.add(new BasicNameValuePair("uname", uName));
   formParams.add(new BasicNameValuePair("passwd", password));
   formParams.add(new BasicNameValuePair("verifyNum", chkCode));
   formParams.add(new BasicNameValuePair("checkreg", "1"));
   requestClient.setHeaders(null);
   requestClient.execute(context, registerUrl, HttpMethod.POST,
     formParams, false, null);
   notifyLog("(commitRegist)", requestClient.getContent(),
     registerUrl);
   // An empty reply skips classification and sets no errdes, going straight to the code 10
   // failure.
   if (!TextUtils.isEmpty(requestClient.getContent())) {

    PageType type;
    PageParser pParser = PageParser.getInstance(context);
    // The patterns are tried in this order and the first match wins; a page matching none
    // dispatches code 89 and returns without attaching page_content.
    if (pParser.matchesPageType(requestClient.getContent(),
      "type_regist_success")) {
     type = PageType.E_PAGE_TYPE_REGIST_SUCCESS;
    } else if (pParser.matchesPageType(requestClient.getContent(),
      "type_regist_uname_err")) {
     type = PageType.E_PAGE_TYPE_REGIST_UNAME_ERR;
    } else if (pParser.matchesPageType(requestClient.getContent(),
      "type_regist_uname_inv")) {
     type = PageType.E_PAGE_TYPE_REGIST_UNAME_INV;
    } else if (pParser.matchesPageType(requestClient.getContent(),
      "type_regist_pwd_err")) {
     type = PageType.E_PAGE_TYPE_REGIST_PWD_ERR;
    } else if (pParser.matchesPageType(requestClient.getContent(),
      "type_regist_verify_err")) {
     type = PageType.E_PAGE_TYPE_REGIST_VERIFY_ERR;
    } else {
     msgResult.errType.setErrCode(action.actionCode(), 89);
     dispatchResult(msgResult);
     return;
    }

    switch (type) {
    case E_PAGE_TYPE_REGIST_SUCCESS:
     // 注册成功
     PrefsUtil.putString(context, "cm.user.name", uName);
     PrefsUtil.putString(context, "cm.user.password", password);
     msgResult.result = true;
     msgResult.what = 200;
     msgResult.errType.setErrCode(action.actionCode(), 0);
     dispatchResult(msgResult);
     return;
    case E_PAGE_TYPE_REGIST_UNAME_ERR:
     // 注册失败，用户名有误
     params.put("errdes", "您输入的用户名有误，请重新输入");
     break;
    case E_PAGE_TYPE_REGIST_UNAME_INV:
     // 注册失败，用户名已被注册
     params.put("errdes", "此用户名已被注册，请重新输入");
     break;
    case E_PAGE_TYPE_REGIST_PWD_ERR:
     // 注册失败，密码有误
     params.put("errdes", "您设置的密码有误，请重新输入");
     break;
    case E_PAGE_TYPE_REGIST_VERIFY_ERR:
     // 注册失败，验证码有误
     params.put("errdes", "请输入正确的验证码。");
     break;
    default:
     break;
    }
    // For the recognised failure pages, the raw reply is attached as page_content next to the
    // errdes message.
    params.put("page_content", requestClient.getContent());
   }
  } catch (Exception e) {
   // Any exception, from the post or from parsing, sets a generic network message as errdes and
   // records the exception text in err_stack.
   params.put("errdes", "当前网络不给力,请稍后再试!");
   params.put("err_stack", "Exception:" + e);
  }
  msgResult.result = false;
  msgResult.errType.setErrCode(action.actionCode(), 10);
  dispatchResult(msgResult);
 }

 @Override
 public void doExecute() {
  MsgResult msgResult = new MsgResult();
  // With no network, a new result carrying code 96 is dispatched and neither step runs. Actions
  // other than the two registration ones do nothing.
  if (!NetworkChecker.isNetworkAvailable(context)) {
   msgResult.result = false;
   msgResult.errType.setErrCode(action.actionCode(), 96);
   dispatchResult(msgResult);
   return;
  }
  switch (action) {
  case USER_NAME_REGIST_GET_VERIFY:
   downloadVerifyImage();
   break;
  case USER_NAME_REGIST_COMMIT:
   commitRegister();
   break;
  default:
   break;
  }
 }
}
