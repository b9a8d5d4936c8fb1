package com.evrelio.android.app.data;

import java.util.Map;

/**
 * 快捷登录信息
 */
public class AutoAccountEntity extends BaseEntity<Map> {

}
