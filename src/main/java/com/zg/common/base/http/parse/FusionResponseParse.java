package com.zg.common.base.http.parse;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.error.FusionCommonError;
import com.zg.common.base.utils.FusionGsonUtil;

import java.lang.reflect.Type;

/**
 * 解析服务端的返回 {"code": ..., "msg": ..., "data": ...}
 */
public class FusionResponseParse {

    /**
     * @param dataClass data 的类型，null 时 data 按 Gson 的默认类型解析
     * @throws JsonParseException 响应为空或不是该结构
     */
    public static <T> FusionBaseResponse<T> parse(String json, Class<T> dataClass) {
        Type type = TypeToken.getParameterized(FusionBaseResponse.class, dataClass == null ? Object.class : dataClass).getType();
        FusionBaseResponse<T> response = FusionGsonUtil.getGson().fromJson(json, type);
        if (response == null) {
            throw new JsonParseException("empty response");
        }
        return response;
    }

    /**
     * @return 成功时的 data（按 dataClass 解析）
     * @throws FusionCommonError  code 不是成功，携带服务端的 code 和 msg
     * @throws JsonParseException 响应为空或不是该结构
     */
    public static Object parseRow(String json, Class<?> dataClass) {
        FusionBaseResponse<?> response = parse(json, dataClass);
        if (!response.isSuccess()) {
            throw new FusionCommonError(response.getCode(), response.getMsg());
        }
        return response.getData();
    }

    private FusionResponseParse() {
    }
}
