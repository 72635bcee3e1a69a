/*
 * Keeps role-event reports in a local file cache so they can be sent later. The save worker checks
 * that the event type is one the server accepts. It then writes the user id and report as JSON to
 * a uniquely named file and emits that file name. The load worker takes such a name, reads the
 * file, deletes it, and maps the event type to an action string. It emits a flat parameter map for
 * the request, so save must run first to produce the name that load consumes.
 */
package com.zg.fusion.http.api.submit;

import android.text.TextUtils;

import com.zg.common.base.bean.submit.FusionSubmitDataInfo;
import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.common.base.work.FusionWork;
import com.zg.fusion.bean.submit.FusionSDUserInfo;
import com.zg.fusion.utils.initable.FusionFileUtils;
import com.zg.fusion.work.base.worker.IFusionWorker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 渠道信息的上报（SD接口）的请求<br>
 */
public class FusionSubmitDataWorkApi {

    private FusionSubmitDataWorkApi() {
    }

    /**
     * Each outcome ends the dispatcher exactly once: a parameter map followed by finish, or one
     * error.
     */
    public static IFusionWorker<Map<String, String>> getGetSubmitDataFromLocalWorker(final String fileName) {
        return FusionWork.create(dispatcher -> {
            // A null or missing cache directory is reported as FileNotFoundException instead of
            // being created here.
            File tempSubmitDataCacheDir = FusionFileUtils.getFusionSubmitDataCacheDir();
            if (tempSubmitDataCacheDir != null && tempSubmitDataCacheDir.exists()) {
                File file = new File(tempSubmitDataCacheDir, fileName);
                if (file.exists() && file.isFile()) {
                    FusionSDUserInfo tempData = null;

                    //get data
                    try (FileReader fileReader = new FileReader(file)) {
                        // A read or parse failure is only logged and leaves tempData null, which
                        // later becomes a NullPointerException error.
                        tempData = FusionGsonUtil.getGson().fromJson(fileReader, FusionSDUserInfo.class);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    //delete file
                    try {
                        // Deletion runs whether or not parsing succeeded, so a file is consumed
                        // once; a second load with the same name fails with FileNotFoundException.
                        file.delete();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    if (tempData != null) {
                        String userId = tempData.getUserId();
                        FusionSubmitDataInfo dataInfo = tempData.getDataInfo();

                        //目前服务端支持的类型是
                        //2 : 创建角色
                        //3 : 登录游戏
                        //4 : 等级提升
                        int dataType = dataInfo.getDataType();

                        String action = null;
                        // Maps 2 to add, 4 to level and 3 to login; any other type, for example 5,
                        // leaves action null and is rejected just below.
                        switch (dataType) {
                            case 2 : // 创建角色
                                action = "add";
                                break;
                            case 4 : // 等级提升
                                action = "level";
                                break;
                            case 3 : // 登录游戏
                                action = "login";
                                break;
                        }
                        if (TextUtils.isEmpty(action)) {
                            dispatcher.error(new UnsupportedOperationException("服务端暂不支持上报该类型 : " + dataType));
                            return;
                        }

                        //额外的数据
                        HashMap<String, String> spare = dataInfo.getSpare();
                        String oriSpareJson = "";
                        if (spare != null) {
                            try {
                                if (!spare.isEmpty()) {
                                    //把reincamation赋值给transform_level
                                    if (!TextUtils.isEmpty(spare.get("reincamation"))){
                                        String reincamation = spare.get("reincamation");
                                        spare.put("transform_level", reincamation);
                                    }
                                    // A null or empty spare, or a serialization failure, leaves
                                    // spare as the empty string in the request.
                                    oriSpareJson = FusionGsonUtil.toJson(spare);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        // Numeric fields are turned into text with String.valueOf, so the map
                        // holds only String values.
                        Map<String, String> requestParamMap = new HashMap<>();
                        requestParamMap.put("role_id", dataInfo.getRoleId());//角色ID
                        requestParamMap.put("role_name", dataInfo.getRoleName());//角色名
                        requestParamMap.put("role_level", String.valueOf(dataInfo.getRoleLevel()));//角色等级
                        requestParamMap.put("server_id", String.valueOf(dataInfo.getServerId()));//服务器id
                        requestParamMap.put("server_name", dataInfo.getServerName());//服务器名称
                        requestParamMap.put("vip_level", String.valueOf(dataInfo.getVip()));//VIP等级
                        requestParamMap.put("balance", String.valueOf(dataInfo.getRemainCoinNum()));//余额
                        requestParamMap.put("guild_name", dataInfo.getPartyName());//公会名
                        requestParamMap.put("guild_id", String.valueOf(dataInfo.getPartyId()));//公会id
                        requestParamMap.put("fighting", String.valueOf(dataInfo.getPower()));//战力
                        requestParamMap.put("spare", oriSpareJson);//额外参数
                        requestParamMap.put("user_id", userId);//用户id
                        requestParamMap.put("", dataInfo.getBanlance());//角色游戏币余额
                        requestParamMap.put("", dataInfo.getFriendShip());//亲密度
                        requestParamMap.put("action", action);//当前用户操作

                        dispatcher.dispatch(requestParamMap);
                        dispatcher.finish();
                    } else {
                        dispatcher.error(new NullPointerException("temp data from local is null"));
                    }

                } else {
                    dispatcher.error(new FileNotFoundException("file : " + file + " not found"));
                }
            } else {
                dispatcher.error(new FileNotFoundException("submit data cache file dir : " + tempSubmitDataCacheDir + " not found"));
            }
        });
    }

    /**
     * Accepts the same event types as the loader, so an unsupported type is rejected before
     * anything is written.
     */
    public static IFusionWorker<String> getSaveSubmitData2LocalWorker(final FusionSubmitDataInfo submitDataInfo, final String userId) {
        return FusionWork.create(dispatcher -> {

            int dataType = submitDataInfo.getDataType();
            boolean canSubmit = false;

            //目前服务端支持的类型是
            //2 : 创建角色
            //3 : 登录游戏
            //4 : 等级提升
            switch (dataType) {
                case 2 : // 创建角色
                case 4 : // 等级提升
                case 3 : // 登录游戏
                    canSubmit = true;
                    break;
            }
            if (!canSubmit) {
                dispatcher.error(new UnsupportedOperationException("服务端暂不支持上报该类型 : " + dataType));
                return;
            }

            //"sd" + userId + "_" + 时间戳 + "." + json后缀
            String tempSubmitDataFileName = "sd" + userId + "_" + System.currentTimeMillis() + ".json";

            File tempSubmitDataCacheDir = FusionFileUtils.getFusionSubmitDataCacheDir();
            if (tempSubmitDataCacheDir != null && tempSubmitDataCacheDir.exists()) {
                // The user id is stored with the report because the loader needs it for user_id
                // and cannot get it elsewhere.
                FusionSDUserInfo tempData = new FusionSDUserInfo();
                tempData.setUserId(userId);
                tempData.setDataInfo(submitDataInfo);
                String tempDataJson = FusionGsonUtil.toJson(tempData);

                FileWriter fileWriter = new FileWriter(new File(tempSubmitDataCacheDir, tempSubmitDataFileName));
                fileWriter.write(tempDataJson);
                fileWriter.close();

                // The emitted file name is the key the load worker expects.
                dispatcher.dispatch(tempSubmitDataFileName);
                dispatcher.finish();
            } else {
                dispatcher.error(new FileNotFoundException("submit data cache file dir : " + tempSubmitDataCacheDir + " not found"));
            }
        });
    }
}
