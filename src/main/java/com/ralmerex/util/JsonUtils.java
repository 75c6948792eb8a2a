/*
 * Parses JSON into model objects with one shared Gson instance, accepting either JSON text or an
 * already-parsed value. Each typed list method builds a List<T> type with TypeToken and passes it
 * to the common parse routine.
 */
package com.ralmerex.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ralmerex.model.Address;
import com.ralmerex.model.Category;
import com.ralmerex.model.Coupon;
import com.ralmerex.model.CouponModel;
import com.ralmerex.model.Region;
import com.ralmerex.model.Ship;
import com.ralmerex.model.Subscribe;

import java.util.List;

/**
 * JSON 解析（Gson）。参数可以是 JSON 文本，也可以是 ResultData.getData() 给出的 Gson 原始值（Map、List、数字）
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    /** 解析失败或内容为空时返回 null */
    public static <T> T fromJson(Object json, Class<T> type) {
        return parse(json, type);
    }

    public static List<Address> toAddressList(Object json) {
        // getParameterized gives the full List<Address> type, so the elements come back as Address
        // objects rather than plain Gson maps.
        return parse(json, TypeToken.getParameterized(List.class, Address.class).getType());
    }

    public static List<Category> toCategoryList(String json) {
        return parse(json, TypeToken.getParameterized(List.class, Category.class).getType());
    }

    public static List<Coupon> toCouponList(Object json) {
        return parse(json, TypeToken.getParameterized(List.class, Coupon.class).getType());
    }

    public static List<CouponModel> parseCouponList(Object json) {
        return parse(json, TypeToken.getParameterized(List.class, CouponModel.class).getType());
    }

    public static List<Region> parseRegions(String json) {
        return parse(json, TypeToken.getParameterized(List.class, Region.class).getType());
    }

    public static List<Ship> parseShipList(String json) {
        return parse(json, TypeToken.getParameterized(List.class, Ship.class).getType());
    }

    public static List<Subscribe> parseSubscribeList(Object json) {
        return parse(json, TypeToken.getParameterized(List.class, Subscribe.class).getType());
    }

    private static <T> T parse(Object json, java.lang.reflect.Type type) {
        if (json == null) {
            return null;
        }
        try {
            // Text is handed straight to Gson for parsing.
            if (json instanceof String) {
                return gson.fromJson((String) json, type);
            }
            // Any other object is first converted to a JsonElement and then read back as the
            // target type; for example, a map of fields becomes a model instance.
            return gson.fromJson(gson.toJsonTree(json), type);
        } catch (JsonParseException e) {
            CommonUtils.log("JSON 解析失败：" + e.getMessage());
            return null;
        }
    }
}
