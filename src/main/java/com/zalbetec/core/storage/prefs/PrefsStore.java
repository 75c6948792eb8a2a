/*
 * Keeps a whole key-value file in a HashMap. The constructor loads it once through Properties,
 * reads come from the map, and edits are staged in a StoreEditor until its commit applies them and
 * rewrites the entire file. Each stored string carries a type letter and a colon, so decode
 * restores Integer, Long, Float, Boolean or String. Map access is synchronized on the store, which
 * the editor's commit also locks.
 */
package com.zalbetec.core.storage.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 外部存储上的一个键值文件，用法同 SharedPreferences。值带类型写入（如 L:123、S:文本），
 * 打开时读入内存；编辑器的 commit 写回文件
 */
public class PrefsStore {
    private final File file;
    private final Map<String, Object> values = new HashMap<>();

    /**
     * If reading fails the store starts empty, and the next commit overwrites the file with only
     * what was put since.
     */
    PrefsStore(File file) {
        this.file = file;
        if (file.exists()) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                return;
            }
            for (String key : properties.stringPropertyNames()) {
                values.put(key, decode(properties.getProperty(key)));
            }
        }
    }

    /**
     * The value starts after the two-character prefix; an unknown letter, such as S, keeps the
     * rest as a String.
     */
    private static Object decode(String text) {
        String value = text.substring(2);
        switch (text.charAt(0)) {
            case 'I':
                return Integer.valueOf(value);
            case 'L':
                return Long.valueOf(value);
            case 'F':
                return Float.valueOf(value);
            case 'B':
                return Boolean.valueOf(value);
            default:
                return value;
        }
    }

    private static String encode(Object value) {
        // Example: 123L becomes "L:123", true becomes "B:true", and any other type is written
        // through toString under S.
        char type = value instanceof Integer ? 'I' : value instanceof Long ? 'L' : value instanceof Float ? 'F' : value instanceof Boolean ? 'B' : 'S';
        return type + ":" + value;
    }

    public synchronized long getLong(String key, long defaultValue) {
        Object value = values.get(key);
        // Values keep the type they were put with, so an entry written by putInt is an Integer and
        // getLong returns defaultValue for it.
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public synchronized String getString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public synchronized Map<String, ?> getAll() {
        // Returns a copy, so changing the result does not touch the store.
        return new HashMap<>(values);
    }

    public StoreEditor edit() {
        return new StoreEditor();
    }

    /** 把内存中的值写入文件 */
    public synchronized boolean commit() {
        Properties properties = new Properties();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            properties.setProperty(entry.getKey(), encode(entry.getValue()));
        }
        // Creates missing parent directories; the file is replaced in full on every commit.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 修改先记下，commit 时一并生效并写入文件 */
    public class StoreEditor {
        private final Map<String, Object> changes = new HashMap<>();
        /**
         * When set, commit empties the store before applying changes, so puts made after clear()
         * in the same editor survive.
         */
        private boolean clear;

        public StoreEditor clear() {
            clear = true;
            // Also drops changes staged earlier in this editor.
            changes.clear();
            return this;
        }

        public StoreEditor putString(String key, String value) {
            changes.put(key, value);
            return this;
        }

        public StoreEditor putInt(String key, int value) {
            changes.put(key, value);
            return this;
        }

        public StoreEditor putLong(String key, long value) {
            changes.put(key, value);
            return this;
        }

        public StoreEditor putFloat(String key, float value) {
            changes.put(key, value);
            return this;
        }

        public StoreEditor putBoolean(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        /** 记为删除（值为编辑器本身） */
        public StoreEditor remove(String key) {
            // The editor itself marks a removal; no put method can store an editor, so the marker
            // never collides with a real value.
            changes.put(key, this);
            return this;
        }

        public boolean commit() {
            synchronized (PrefsStore.this) {
                if (clear) {
                    values.clear();
                    clear = false;
                }
                for (Map.Entry<String, Object> change : changes.entrySet()) {
                    if (change.getValue() == this || change.getValue() == null) {
                        values.remove(change.getKey());
                    } else {
                        values.put(change.getKey(), change.getValue());
                    }
                }
                // Emptying the staged changes lets the same editor be reused; the map is already
                // updated even if the file write then fails and false is returned.
                changes.clear();
                return PrefsStore.this.commit();
            }
        }
    }
}
