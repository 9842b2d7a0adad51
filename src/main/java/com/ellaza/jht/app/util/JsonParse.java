package com.ellaza.jht.app.util;

import com.google.gson.Gson;

/**
 * <p/>
 * 作用描述
 * <p/>
 */
public class JsonParse {

    /**
     * 将json 解析为对象<br/>
     * 例如：<br/>
     * Class A гэдэг class ийг дараах маягаар хөрвүүлнэ JsonParse.parseJsonToObj
     * ( A.class,JsonStr )<br/><br/>
     *
     *
     * @param clazz
     *            json 所对象的实体类<br/>
     *
     * @return 实体参数型<br/><br/>
     */
    public static <T> T parseJsonToObj(Class<T> clazz, String json) {
        // A new Gson is built on every call, so no instance is shared between threads.
        Gson gson = new Gson();
        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // JSON.
        return gson.fromJson(json, clazz);
    }
}
