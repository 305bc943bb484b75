/*
 * Keeps one process-wide list of URLs so that each distinct string can be registered once;
 * tryRegister returns true only on the first call for a given URL.
 */
package app.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于url注册的问题
 * 保证同一个地址只能被注册一次
 */
public class UrlRegistry {
    private List<String> urls;
    private static UrlRegistry instance = new UrlRegistry();

    private UrlRegistry() {
        urls = new ArrayList<>();
    }

    public static UrlRegistry getInstance() {
        return instance;
    }

    /**
     * @param url 注册的url
     * @return 是否注册成功
     */
    public boolean tryRegister(String url) {
        // Lookup is a linear equals scan of the whole list.
        if (!urls.contains(url)) {
            urls.add(url);
            return true;
        }
        return false;
    }
}
