package cn.lantador.dental;

/**
 * 处理兼容Android N获取文件Uri的需求。
 */
public class FileProvider extends androidx.core.content.FileProvider {

}
