/*
 * Holds the permission names the app declares, grouped by feature; the push group has one message
 * permission.
 */
package com.example.online;

/**
 * app 声明的权限名
 */

public final class PermissionConstants {

    /**
     * ---------------- 推送相关 -----------------
     */
    public static final class PushPermissions {
        public static final String JPUSH_PERMISSION = "com.example.online.permission.JPUSH_MESSAGE";
    }


}
