package com.zaltedex.express.smc.model;

/**
 * 
 * @category 运行环境定义
 */
public enum Environment2 {

	/**
	 * 测试环境
	 */
	TEST,
	/**
	 * 生产环境
	 */
	PROD,
	/**
	 * 预生产环境
	 */
	PREPROD;

}
