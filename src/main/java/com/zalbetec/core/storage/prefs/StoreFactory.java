/*
 * Each open call builds a separate PrefsStore that reads the file again, so two opens of one name
 * hold separate in-memory maps.
 */
package com.zalbetec.core.storage.prefs;

import java.io.File;

/**
 * 外部存储上的键值文件：open(name) 得到目录下 name.prefs 文件的 PrefsStore
 */
public class StoreFactory {
    private final String dir;

    public StoreFactory(String dir) {
        this.dir = dir;
    }

    public PrefsStore open(String name, int mode) {
        return new PrefsStore(new File(dir, name + ".prefs"));
    }
}
