package com.github.valnorex.springx.context;

/**
 * 组件导入器
 */
public interface ImportSelector {


    /**
     * 导入类名
     *
     * @param context 上下文
     * @return 默认返回空数组
     */
    default String[] selectImports(ApplicationContext context) {
        return new String[0];
    }

    /**
     *  导入的包路径
     *
     * @param context 上下文
     * @return 默认返回空数组
     */
    default String[] selectImportPackages(ApplicationContext context) {
        return new String[0];
    }
}
