package com.dalvenor.app.Common;

/** Keys of what MainApplication.getCache() keeps. */
public class CacheKeys {

    public static String detailKey(String newsId) {
        return "detail_" + newsId;
    }
}
