package com.kk.formula;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class GetuiConfig {


    /**
     * 权限
     */
    public static final class GetuiPermissions {
        /**
         * Suffix equals APPLICATION_ID; keep both in step if the package changes.
         */
        public static final String SERVICE_PERMISSION = "getui.permission.GetuiService.com.kk.formula";
    }
}
