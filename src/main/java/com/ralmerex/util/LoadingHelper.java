package com.ralmerex.util;

/**
 * 加载提示的持有者：关于页面只声明了这个类型的字段，没有调用任何成员
 */
public class LoadingHelper {
}
