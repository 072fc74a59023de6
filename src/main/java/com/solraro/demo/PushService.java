/*
 * Declares an empty subclass of JPush's JCommonService, inheriting its behaviour unchanged.
 */
package com.solraro.demo;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {}
