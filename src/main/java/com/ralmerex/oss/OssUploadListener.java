package com.ralmerex.oss;

/**
 * 上传管理器的监听（界面传入 null 时不监听）
 */
public interface OssUploadListener {
}
